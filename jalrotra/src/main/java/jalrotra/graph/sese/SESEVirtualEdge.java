/*
 * Draws a dotted edge labelled "call", used for edges of a virtual vertex. The shape comes from
 * setEdgeShape and must be set before getRect, paint, paintHighlight or contains are called.
 * prepare and paintHighlight recompute where the label goes. paintHighlight also chooses the label
 * colour that the next paint uses, so the two calls work as a pair.
 */
package jalrotra.graph.sese;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.UIManager;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Edges for virtual vertex.
 */

public class SESEVirtualEdge extends VisualEdge {
	/**
	 * Supplies the bounds, the drawn outline and the hit area.
	 */
	EdgeShape shape;
	Rectangle bounds;
	Arrow arrow = Arrow.ROUND_ARROW;
	Point2D labelPos;
	Font font = new Font("Times-Roman", Font.PLAIN, 12);
	/**
	 * Dash pattern of 8 units drawn followed by 8 units skipped.
	 */
	private static final float dotted[] = { 8, 8 };
	static final BasicStroke dottedStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dotted,
			0.0f);
	int labelX = 0;
	int labelY = 0;
	/**
	 * Pixel width of "call", measured in prepare and used to push the label left of negative
	 * positions.
	 */
	int sizeLabel = 0;
	boolean highlight = false;
	boolean colorEdge = false;
	static final Stroke highlight_stroke = new BasicStroke(8);
	Color default_highlight_color = UIManager.getColor("ScrollBar.thumbShadow");
	Color default_edge_color = Color.BLACK;
	Color label_edge_color = Color.BLACK;

	/**
	 * Build an edges.
	 * 
	 * @param source
	 *            Source vertex.
	 * @param sink
	 *            Sink vertex.
	 */
	public SESEVirtualEdge(VisualVertex source, VisualVertex sink) {
		super(source, sink);
	}

	public Rectangle getRect() {
		return shape.getBounds();
	}

	public void move(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}

	/**
	 * The stroke is restored before the label is drawn, so the text is not dotted and later
	 * drawing keeps the caller's stroke.
	 */
	public void paint(Graphics2D g) {
		Stroke bs = g.getStroke();
		g.setStroke(dottedStroke);
		if (colorEdge) {
			g.setColor(new Color(227, 124, 108));
		} else {
			g.setColor(default_edge_color);
		}
		shape.draw(g);
		g.setStroke(bs);
		g.setColor(label_edge_color);
		g.drawString("call", labelX, labelY);
	}

	/**
	 * The label colour set here, blue or the default edge colour, only takes effect on the next
	 * paint.
	 */
	public void paintHighlight(Graphics2D g) {
		computePositionLabel();

		if (highlight) {
			Stroke old = g.getStroke();
			g.setStroke(highlight_stroke);
			g.setColor(default_highlight_color);
			shape.draw(g);
			g.setStroke(old);
			label_edge_color = Color.blue;
		} else {
			label_edge_color = default_edge_color;
		}
	}

	/**
	 * Source rect y=10 and height=30 give yDeb=40, and sink y=100 gives labelY=70. With labelPos
	 * x=-5 and sizeLabel=20, labelX=-35; with x=50 it is 60. A null labelPos leaves labelX
	 * unchanged.
	 */
	public void computePositionLabel() {
		int yDeb = getSource().getRect().y + getSource().getRect().height;
		int yEnd = getSink().getRect().y;
		labelY = yDeb + (yEnd - yDeb) / 2;

		if (labelPos != null) {
			if ((int) labelPos.getX() < 0) {
				labelX = (int) labelPos.getX() - sizeLabel - 10;
			} else {
				labelX = (int) labelPos.getX() + 10;
			}
		}
	}

	/**
	 * The position is computed before the width is measured, so a left-side label uses the
	 * previous width, which is 0 on the first call.
	 */
	public void prepare(Graphics2D g) {
		computePositionLabel();
		sizeLabel = (int) font.getStringBounds("call", g.getFontRenderContext()).getWidth();
	}

	public void resize(int w, int h) {
		bounds.width = w;
		bounds.height = h;
	}

	/**
	 * Returns null rather than a size, so callers must not dereference the result.
	 */
	public Dimension getLabelSize(Graphics2D g) {
		return null;
	}

	public void setLabelPos(Point pos) {
		this.labelPos = pos;
	}

	public void setEdgeShape(EdgeShape shape) {
		this.shape = shape;
	}

	public boolean hasLabel() {
		return true;
	}

	public boolean isHighlighted() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public boolean contains(Point2D point) {
		return shape.contains(point);
	}

	public Arrow getSinkArrow() {
		return arrow;
	}

	/**
	 * Passing null throws NullPointerException when the Boolean is unboxed.
	 */
	public void computeColorEdge(Boolean b){
		colorEdge = b;
	}
}
