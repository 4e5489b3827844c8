/*
 * Turns each DotVertex and DotEdge into a drawable element whose look comes from its DOT
 * attributes. begin() keeps the graph, which every built element returns from getGraph(). A vertex
 * sizes itself from its measured text and its width and height attributes, and re-centres its text
 * after each prepare, setBounds, move or resize. An edge gets its geometry only from setEdgeShape
 * and setLabelPos. Both kinds paint with the stroke of their style, in their color attribute or in
 * red when highlighted, and draw nothing at all when the style maps to a null stroke.
 */
package jalrotra.graph.dot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import jalrotra.graph.DiGraph;
import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;
import jalrotra.graph.visual.VisualBuilder;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Visual builder drawing DOT vertices and edges from their attributes
 * (label, shape, style, color, fontname, fontsize, fontcolor).
 */
public class DotBuilder implements VisualBuilder<DotVertex, DotEdge> {
	/**
	 * Margin in pixels around a vertex's text: the width gets it on both sides, the height only
	 * once in total.
	 */
	static final int PADDING = 8;
	static final Color HIGHLIGHT = Color.RED;
	/**
	 * Strokes indexed by the Attributes.STYLE_ constants; null for invisible.
	 */
	static final Stroke[] STROKES = {
		new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 6, 4 }, 0),
		new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 1, 3 }, 0),
		new BasicStroke(1),
		null,
		new BasicStroke(2)
	};
	/**
	 * A stroke 8 wide reaches 4 pixels on each side of a path, so a click that close to an edge
	 * selects it.
	 */
	static final Stroke SELECT = new BasicStroke(8);

	/**
	 * Set by begin(); vertices and edges read this field when getGraph() is called, so they report
	 * the graph of the latest begin().
	 */
	DotGraph graph;

	/**
	 * Convert a colour attribute.
	 * @param attrs	Attributes.
	 * @param name	Attribute name.
	 * @param def	Value if unset or not understood.
	 * @return		Colour.
	 */
	static Color getColor(Attributes attrs, String name, Color def) {
		// An unset attribute gives def without any conversion.
		Object value = attrs.get(name);
		if(value == null)
			return def;
		// Any exception, from the conversion or from the cast to Color, also falls back to def.
		try {
			// bgcolor is the attribute Attributes converts to a colour.
			Attributes conv = new Attributes();
			conv.add("bgcolor", value.toString());
			return (Color)conv.get("bgcolor");
		}
		catch(Exception e) {
			return def;
		}
	}

	/**
	 * Get the text information from the font attributes.
	 */
	static TextInfo getTextInfo(Attributes attrs) {
		TextInfo info = new TextInfo();
		// The size defaults to 14. The font is made at size 1 and then derived with the float
		// size, because the Font constructor takes only an int size, so a size such as 10.5 keeps
		// its fraction.
		Double size = (Double)attrs.get("fontsize", 14.);
		info.font = new Font((String)attrs.get("fontname", TextInfo.DEFAULT_FONT_NAME), Font.PLAIN, 1)
			.deriveFont(size.floatValue());
		info.color = getColor(attrs, "fontcolor", TextInfo.DEFAULT_COLOR);
		return info;
	}

	/**
	 * Get the stroke of the style attribute (null if invisible).
	 */
	static Stroke getStroke(Attributes attrs) {
		// A missing style counts as solid; the Integer value is used directly as the index into
		// STROKES.
		return STROKES[(Integer)attrs.get("style", Attributes.STYLE_SOLID)];
	}

	/**
	 * Visual vertex of a DOT vertex.
	 */
	class Vertex extends VisualVertex implements Context {
		DotVertex vertex;
		Attributes attrs;
		TextInfo info;
		Text text;
		/**
		 * One of the Attributes.SHAPE_ constants, ellipse by default; it selects the outline in
		 * getShape() and the size factor in getMinSize().
		 */
		int shape;
		Rectangle rect = new Rectangle();
		boolean highlight;

		Vertex(DotVertex vertex) {
			this.vertex = vertex;
			attrs = vertex.getAttributes();
			info = getTextInfo(attrs);
			// With no label attribute, the DOT escape \N is given to Text unchanged.
			text = new Text(this, (String)attrs.get("label", "\\N"));
			shape = (Integer)attrs.get("shape", Attributes.SHAPE_ELLIPSE);
		}

		boolean isBox() {
			return shape == Attributes.SHAPE_BOX || shape == Attributes.SHAPE_RECT
				|| shape == Attributes.SHAPE_RECTANGLE || shape == Attributes.SHAPE_RECORD
				|| shape == Attributes.SHAPE_MRECORD || shape == Attributes.SHAPE_PLAINTEXT
				|| shape == Attributes.SHAPE_NONE;
		}

		@Override
		public Dimension getMinSize(Graphics2D g) {
			// Measures the text first, because the size below needs text.bounds.
			text.prepare(g, info.font);
			// An ellipse or a diamond needs more room around the same text.
			double k = isBox() ? 1 : Math.sqrt(2);
			// Width and height are in inches and become points at 72 per inch, so the defaults are
			// 54 by 36. For example, an ellipse around text 40 by 14 gets max(54, 40·1.414+16 ≈
			// 72.6) = 72 by max(36, 14·1.414+8 ≈ 27.8) = 36.
			double w = (Double)attrs.get("width", 0.75) * 72, h = (Double)attrs.get("height", 0.5) * 72;
			return new Dimension(
				(int)Math.max(w, text.bounds.width * k + 2 * PADDING),
				(int)Math.max(h, text.bounds.height * k + PADDING));
		}

		@Override
		public void setBounds(Graphics2D g, Rectangle r) {
			rect.setBounds(r);
			place();
		}

		@Override
		public void prepare(Graphics2D g) {
			// Keeps the current location and only takes the minimum size.
			rect.setSize(getMinSize(g));
			place();
		}

		/**
		 * Center the text in the vertex.
		 */
		void place() {
			// Integer centring: a rect at x=10 with width 72 and text 40 wide puts the text at
			// x=26.
			text.move(rect.x + (rect.width - text.bounds.width) / 2, rect.y + (rect.height - text.bounds.height) / 2);
		}

		@Override
		public Rectangle getRect() {
			return rect;
		}

		@Override
		public void move(int x, int y) {
			rect.setLocation(x, y);
			place();
		}

		@Override
		public void resize(int w, int h) {
			rect.setSize(w, h);
			place();
		}

		/**
		 * Get the outline of the vertex.
		 */
		Shape getShape() {
			// Gives the rect field itself, not a copy.
			if(isBox())
				return rect;
			if(shape == Attributes.SHAPE_DIAMOND || shape == Attributes.SHAPE_MDIAMOND) {
				int cx = rect.x + rect.width / 2, cy = rect.y + rect.height / 2;
				// The points are the middles of the top, right, bottom and left sides.
				return new Polygon(new int[] { cx, rect.x + rect.width, cx, rect.x },
					new int[] { rect.y, cy, rect.y + rect.height, cy }, 4);
			}
			return new Ellipse2D.Float(rect.x, rect.y, rect.width, rect.height);
		}

		void paint(Graphics2D g, Color color) {
			Stroke stroke = getStroke(attrs);
			// An invisible style skips the label too.
			if(stroke == null)
				return;
			g.setStroke(stroke);
			g.setColor(color);
			// Plaintext and none shapes still draw their text, just without an outline.
			if(shape != Attributes.SHAPE_PLAINTEXT && shape != Attributes.SHAPE_NONE)
				g.draw(getShape());
			// When highlighted, the text takes the outline colour; otherwise it takes fontcolor.
			g.setColor(highlight ? color : info.color);
			text.paint(g, info.font);
		}

		@Override
		public void paint(Graphics2D g) {
			paint(g, getColor(attrs, "color", Color.BLACK));
		}

		@Override
		public void paintHighlight(Graphics2D g) {
			paint(g, HIGHLIGHT);
		}

		@Override
		public boolean contains(Point2D point) {
			// Tests the bounding rectangle, not the outline, so the corners outside an ellipse or
			// diamond count as hits.
			return rect.contains(point);
		}

		@Override
		public boolean contains(String str) {
			return text.contains(str);
		}

		@Override
		public void setHighlight(boolean highlight) {
			this.highlight = highlight;
		}

		@Override
		public boolean isHighlighted() {
			return highlight;
		}

		@Override
		public DotGraph getGraph() {
			return graph;
		}

		@Override
		public DotVertex getVertex() {
			return vertex;
		}

		@Override
		public DotEdge getEdge() {
			return null;
		}

		@Override
		public int getDefaultJustification() {
			return Attributes.CENTER;
		}
	}

	/**
	 * Visual edge of a DOT edge.
	 */
	class Edge extends VisualEdge implements Context {
		DotEdge edge;
		Attributes attrs;
		TextInfo info;
		Text label;
		EdgeShape shape;
		boolean highlight;

		Edge(DotEdge edge, VisualVertex source, VisualVertex sink) {
			super(source, sink);
			this.edge = edge;
			attrs = edge.getAttributes();
			info = getTextInfo(attrs);
			// With no label attribute, label stays null; getLabelSize and setLabelPos dereference
			// it, so callers must check hasLabel() first.
			if(attrs.get("label") != null)
				label = new Text(this, (String)attrs.get("label"));
		}

		@Override
		public Arrow getSinkArrow() {
			// Only undirected edges go without an arrow; the source end keeps what VisualEdge
			// gives.
			return edge.isDirected() ? Arrow.ROUND_ARROW : Arrow.NONE;
		}

		@Override
		public void setEdgeShape(EdgeShape shape) {
			this.shape = shape;
		}

		@Override
		public Rectangle getRect() {
			// Needs setEdgeShape() to have been called, since shape starts out null.
			Rectangle r = new Rectangle(shape.getBounds());
			if(label != null)
				r.add(label.bounds);
			return r;
		}

		@Override
		public void prepare(Graphics2D g) {
			if(label != null)
				label.prepare(g, info.font);
		}

		@Override
		public boolean hasLabel() {
			return label != null;
		}

		@Override
		public Dimension getLabelSize(Graphics2D g) {
			return label.bounds.getSize();
		}

		@Override
		public void setLabelPos(Point p) {
			// Centres the label on p: with p=(100,50) and a 20 by 10 label, the label moves to
			// (90,45).
			label.move(p.x - label.bounds.width / 2, p.y - label.bounds.height / 2);
		}

		/**
		 * This edge's position comes only from the layout through setEdgeShape and setLabelPos, so
		 * this method and the move and resize overrides below do nothing.
		 */
		@Override
		public void computePositionLabel() {
		}

		@Override
		public void move(int x, int y) {
		}

		@Override
		public void resize(int w, int h) {
		}

		void paint(Graphics2D g, Color color) {
			Stroke stroke = getStroke(attrs);
			if(stroke == null)
				return;
			g.setStroke(stroke);
			g.setColor(color);
			shape.draw(g);
			if(label != null) {
				g.setColor(highlight ? color : info.color);
				label.paint(g, info.font);
			}
		}

		@Override
		public void paint(Graphics2D g) {
			paint(g, getColor(attrs, "color", Color.BLACK));
		}

		@Override
		public void paintHighlight(Graphics2D g) {
			paint(g, HIGHLIGHT);
		}

		@Override
		public boolean contains(Point2D point) {
			// A path contains only the area it encloses: its stroke is tested instead.
			if(shape instanceof Shape)
				return SELECT.createStrokedShape((Shape)shape).contains(point);
			// Edge shapes that are not java.awt.Shape do their own hit test.
			return shape.contains(point);
		}

		@Override
		public void setHighlight(boolean highlight) {
			this.highlight = highlight;
		}

		@Override
		public boolean isHighlighted() {
			return highlight;
		}

		@Override
		public DotGraph getGraph() {
			return graph;
		}

		@Override
		public DotVertex getVertex() {
			return null;
		}

		@Override
		public DotEdge getEdge() {
			return edge;
		}

		@Override
		public int getDefaultJustification() {
			return Attributes.CENTER;
		}
	}

	/**
	 * Build a DOT visual builder.
	 */
	public DotBuilder() {
	}

	@Override
	public void begin(DiGraph<DotVertex, DotEdge> graph) {
		// Only a DotGraph is accepted; any other DiGraph fails this cast.
		this.graph = (DotGraph)graph;
	}

	@Override
	public VisualVertex buildVertex(DotVertex vertex) {
		return new Vertex(vertex);
	}

	@Override
	public VisualEdge buildEdge(DotEdge edge, VisualVertex source, VisualVertex sink) {
		return new Edge(edge, source, sink);
	}

	@Override
	public void end() {
	}
}
