/*
 * Wraps an existing visual vertex and forwards sizing, bounds, hit testing, painting and text to
 * it. Layout code that positions the wrapper therefore moves the wrapped vertex too.
 */
package jalrotra.graph.sese;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import jalrotra.graph.visual.VisualVertex;

public class SESEVertex extends VisualVertex {

	/**
	 * Set only by the constructor; a null reference makes every forwarded call throw.
	 */
	private VisualVertex ref;

	public SESEVertex(VisualVertex ref) {
		this.ref = ref;
	}

	public Dimension getMinSize(Graphics2D g) {
		return ref.getMinSize(g);
	}

	public void setBounds(Graphics2D g, Rectangle rect) {
		ref.setBounds(g, rect);
	}

	public boolean contains(Point2D point) {
		return ref.contains(point);
	}

	public Rectangle getRect() {
		return ref.getRect();
	}

	public void move(int x, int y) {
		ref.move(x, y);
	}

	public void paint(Graphics2D graph) {
		ref.paint(graph);
	}

	public void paintHighlight(Graphics2D graph) {
		ref.paintHighlight(graph);
	}

	public void prepare(Graphics2D g) {
		ref.prepare(g);
	}

	public void resize(int w, int h) {
		ref.resize(w, h);
	}

	/**
	 * Forwarding toString makes the wrapper show the same text as the vertex it wraps.
	 */
	public String toString() {
		return ref.toString();
	}

}
