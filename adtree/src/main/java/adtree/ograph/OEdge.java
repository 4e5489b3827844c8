package adtree.ograph;

import adtree.ADTREEPlugin;
import adtree.ViewItems.EdgeItem;
import adtree.ViewItems.ViewItem;
import adtree.ViewItems.ViewItemProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import jalvilia.Edge;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Edge of a CFG graph; when edge colouring is on, it takes the colour of its kind.
 */
public class OEdge extends VisualEdge implements ViewItemProvider {
	static final Stroke highlight_stroke = new BasicStroke(8f);
	private Edge edge;
	private EdgeShape shape;
	private boolean highlight = false;
	private boolean colorEdge = false;
	/** Gives the task of the properties; set by {@link OGraphBuilder}. */
	WCETProvider provider;

	/**
	 * Builds an edge with no CFG edge behind it.
	 * @param source	Source vertex.
	 * @param sink		Sink vertex.
	 */
	public OEdge(VisualVertex source, VisualVertex sink) {
		this(null, source, sink);
	}

	/**
	 * Builds the edge displaying a CFG edge.
	 * @param edge		Displayed CFG edge.
	 * @param source	Source vertex.
	 * @param sink		Sink vertex.
	 */
	public OEdge(Edge edge, VisualVertex source, VisualVertex sink) {
		super(source, sink);
		this.edge = edge;
	}

	/**
	 * Get the displayed CFG edge.
	 * @return	CFG edge or null.
	 */
	public Edge getEdge() {
		return edge;
	}

	/**
	 * Switch the colouring by edge kind.
	 * @param b	True to colour by kind, false for the default edge colour.
	 */
	public void computeColorEdge(Boolean b) {
		colorEdge = b;
	}

	@Override
	public ViewItem getViewItem(ViewItem parent) {
		if (getEdge() == null)
			return null;
		return new EdgeItem(getEdge(), provider == null ? null : provider.getTask(), parent);
	}

	private static Color prefColor(String key) {
		RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), key);
		return new Color(col.red, col.green, col.blue);
	}

	@Override
	public void paint(Graphics2D g) {
		String key = "edge_default_color";
		if (colorEdge && edge != null) {
			Edge.Kind kind = edge.getKind();
			if (kind == Edge.Kind.CALL)
				key = "call_color";
			else if (kind == Edge.Kind.VIRTUAL)
				key = "virtual_color";
			else if (kind == Edge.Kind.VIRTUAL_CALL)
				key = "virtual_call_color";
			else if (kind == Edge.Kind.VIRTUAL_RETURN)
				key = "virtual_return_color";
			else
				key = "taken_color";
		}
		g.setColor(prefColor(key));
		shape.draw(g);
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		if (highlight) {
			Stroke old = g.getStroke();
			g.setStroke(highlight_stroke);
			g.setColor(prefColor("colorEdge"));
			shape.draw(g);
			g.setStroke(old);
		}
	}

	@Override
	public void prepare(Graphics2D g) {
	}

	@Override
	public Rectangle getRect() {
		return shape.getBounds();
	}

	@Override
	public void move(int x, int y) {
		shape.move(x, y);
	}

	@Override
	public void resize(int w, int h) {
	}

	@Override
	public boolean contains(Point2D p) {
		return shape.contains(p);
	}

	@Override
	public boolean isHighlighted() {
		return highlight;
	}

	@Override
	public void setHighlight(boolean on) {
		highlight = on;
	}

	@Override
	public Arrow getSinkArrow() {
		return Arrow.ROUND_ARROW;
	}

	@Override
	public Dimension getLabelSize(Graphics2D g) {
		return null;
	}

	@Override
	public boolean hasLabel() {
		return false;
	}

	@Override
	public void setLabelPos(Point p) {
	}

	@Override
	public void setEdgeShape(EdgeShape shape) {
		this.shape = shape;
	}

	@Override
	public void computePositionLabel() {
	}
}
