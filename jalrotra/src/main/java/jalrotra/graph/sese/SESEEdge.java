/*
 * Wraps an existing visual edge so it can be placed in a graph under new endpoints. The endpoints
 * go to the superclass, while every drawing, geometry, label and highlight method shown is
 * forwarded to the wrapped edge.
 */
package jalrotra.graph.sese;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

public class SESEEdge extends VisualEdge {

	/**
	 * The wrapped edge that supplies all appearance and geometry; moving or highlighting this
	 * wrapper changes that edge directly.
	 */
	VisualEdge ref;

	/**
	 * Source and sink may differ from the wrapped edge's own endpoints; only these are stored on
	 * the wrapper.
	 */
	public SESEEdge(VisualVertex source, VisualVertex sink, VisualEdge ref) {
		super(source, sink);
		this.ref = ref;
	}

	public Rectangle getRect() {
		return ref.getRect();
	}

	public void move(int x, int y) {
		ref.move(x, y);
	}

	public void paint(Graphics2D g) {
		ref.paint(g);
	}

	public void paintHighlight(Graphics2D g) {
		ref.paintHighlight(g);
	}

	public void computePositionLabel() {
		ref.computePositionLabel();
	}

	public void prepare(Graphics2D g) {
		ref.prepare(g);
	}

	public void resize(int w, int h) {
		ref.resize(w, h);
	}

	public Dimension getLabelSize(Graphics2D g) {
		return ref.getLabelSize(g);
	}

	public void setLabelPos(Point pos) {
		ref.setLabelPos(pos);
	}

	public void setEdgeShape(EdgeShape shape) {
		ref.setEdgeShape(shape);
	}

	public boolean hasLabel() {
		return ref.hasLabel();
	}

	public boolean isHighlighted() {
		return ref.isHighlighted();
	}

	public void setHighlight(boolean highlight) {
		ref.setHighlight(highlight);
	}

	public boolean contains(Point2D point) {
		return ref.contains(point);
	}

	public Arrow getSinkArrow() {
		return ref.getSinkArrow();
	}
}
