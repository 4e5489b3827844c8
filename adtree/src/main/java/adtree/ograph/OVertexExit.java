/*
 * Draws the exit of a CFG as a black dot inside a white ring. When highlighted, it outlines the
 * ring thickly in the preference block color. move and resize change the single bounds rectangle
 * directly.
 */
package adtree.ograph;

import adtree.ADTREEPlugin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import jalrotra.graph.visual.VisualVertex;

/**
 * Vertex used for the exit of the CFG
 */
public class OVertexExit extends VisualVertex {
	private Rectangle rect = new Rectangle(20, 20, 20, 20);
	boolean highlight = false;
	static final Stroke highlight_stroke = new BasicStroke(8f);

	public OVertexExit() {
	}

	@Override
	public Dimension getMinSize(Graphics2D g) {
		return new Dimension(rect.height, rect.width);
	}

	@Override
	public void setBounds(Graphics2D g, Rectangle r) {
		rect.setBounds(r);
	}

	@Override
	public boolean contains(Point2D p) {
		return false;
	}

	@Override
	public Rectangle getRect() {
		// Returns the live rectangle, so a caller changing it also changes where this vertex is
		// painted.
		return rect;
	}

	@Override
	public void paint(Graphics2D g) {
		g.setPaint(Color.WHITE);
		// The 24-pixel white circle spans x-2 to x+22. The 16-pixel dot at x+2, y+4 shares its
		// centre at x+10, y+12, which leaves a 4-pixel ring.
		g.fillOval(rect.x-2, rect.y, 24, 24);
		
		g.setPaint(Color.BLACK);
		g.drawOval(rect.x-2, rect.y, 24, 24);
		
		g.setColor(Color.BLACK);
		g.fillOval(rect.x+2, rect.y+4, 16, 16);
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		if (isHighlighted()) {
			Stroke old = g.getStroke();
			g.setStroke(highlight_stroke);
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault()
					.getPreferenceStore(), "colorBlock ");
			g.setColor(new Color(col.red, col.green, col.blue));
			g.drawOval(rect.x-2, rect.y, 24, 24);
			g.setStroke(old);
		}
	}

	@Override
	public void prepare(Graphics2D g) {

	}

	@Override
	public void resize(int w, int h) {
		rect.width = w;
		rect.height = h;
	}

	@Override
	public void move(int x, int y) {
		rect.x = x;
		rect.y = y;
	}

	@Override
	public boolean isHighlighted() {
		return highlight;
	}

	@Override
	public void setHighlight(boolean h) {
		highlight = h;
	}
	
	public String toString(){
		return "exit";
	}
}
