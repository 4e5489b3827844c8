/*
 * Draws the entry point of a CFG as a small black disc. When highlighted, it adds a thick outline
 * in the block color from the preferences. prepare loads nothing, so the vertex can be painted as
 * soon as setBounds has placed it.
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
import java.awt.geom.RoundRectangle2D;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import jalrotra.graph.visual.VisualVertex;

/**
 * Vertex used for the entry of the CFG
 */
public class OVertexEntry extends VisualVertex {
	/**
	 * Bounds with 10-pixel rounded corners; its initial 20x20 size is what getMinSize reports
	 * before layout.
	 */
	private RoundRectangle2D rect = new RoundRectangle2D.Double(0,0,20,20,10, 10);
	int x = 0;
	int y = 0;
	int height = 0;
	int width = 0;
	boolean highlight = false;
	static final Stroke highlight_stroke = new BasicStroke(8f);

	public OVertexEntry() {
	}

	@Override
	public Dimension getMinSize(Graphics2D g) {
		return new Dimension((int) rect.getWidth(), (int) rect.getHeight());
	}

	@Override
	public void setBounds(Graphics2D g, Rectangle r) {
		// Replaces the shape rather than changing it in place, and keeps the 10-pixel corner arcs.
		rect=new RoundRectangle2D.Double(r.x,r.y,r.getWidth(),r.getHeight(),10d,10d);
	}

	@Override
	public boolean contains(Point2D p) {
		return false;
	}

	@Override
	public Rectangle getRect() {
		return new Rectangle((int)rect.getX(),(int)rect.getY(), (int)rect.getWidth(),(int) rect.getHeight());
	}

	@Override
	public void paint(Graphics2D g) {
		g.setPaint(Color.BLACK);
		// The disc is always 20 pixels across at the bounds origin, whatever size layout assigned.
		g.fillOval((int)rect.getX(), (int)rect.getY(), 20, 20);
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		if (isHighlighted()) {
			Stroke old = g.getStroke();
			// The stroke is swapped for an 8-pixel one and put back afterwards, so later drawing
			// keeps its own width.
			g.setStroke(highlight_stroke);
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault()
					.getPreferenceStore(), "colorBlock ");
			g.setColor(new Color(col.red, col.green, col.blue));
			g.drawOval((int)rect.getX(), (int)rect.getY(), 20, 20);
			g.setStroke(old);
		}
	}

	@Override
	public void prepare(Graphics2D g) {

	}

	@Override
	public void resize(int w, int h) {
		width = w;
		height = h;
	}

	@Override
	public void move(int x, int y) {
		this.x=x;
		this.y=y;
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
		return "entry";
	}
}
