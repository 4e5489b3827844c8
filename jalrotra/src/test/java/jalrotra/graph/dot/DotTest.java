/*
 * Checks how Attributes converts colours and pos strings, how Text justifies a line ended by \l,
 * and that a BSpline with a start point draws only its curve and moves its arrow with it.
 */
package jalrotra.graph.dot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;

class DotTest {
	/**
	 * An off-screen image supplies the font metrics.
	 */
	Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();

	@Test
	void colorsAndPos() throws Exception {
		Attributes attrs = new Attributes();
		// HSB form with mixed space and comma separators; the next value is RGBA, with alpha 0x80
		// = 128.
		attrs.add("bgcolor", "0.5 1,1");
		assertEquals(Color.getHSBColor(0.5f, 1, 1), attrs.get("bgcolor"));
		attrs.add("bgcolor", "#ff000080");
		assertEquals(new Color(255, 0, 0, 128), attrs.get("bgcolor"));
		// Graphviz writes the start point before the end point
		attrs.add("pos", "s,1,2 e,3,4 5,6 7,8 9,10 11,12");
		// getEnd() returns the e point even though the s point comes first.
		assertEquals(new Point2D.Float(3, 4), ((BSpline)attrs.get("pos")).getEnd());
	}

	@Test
	void lineEndsGiveTheirJustification() {
		// In Java source "\\l" is a backslash and an l, DOT's left-justify line end, so the first
		// line must have zero indent.
		Text text = new Text(new DotBuilder().new Vertex(new DotVertex("v", new Attributes())), "x\\lwide line");
		text.prepare(g, new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		assertEquals(0, text.indent[0]);
	}

	@Test
	void splineWithStart() {
		List<Point2D> tip = new ArrayList<Point2D>();
		// Stub arrow that records the tip and the direction point it was last placed with.
		Arrow arrow = new Arrow() {
			public int getJoinDist() { return 0; }
			public void draw(Graphics2D graph) { }
			public boolean contains(Point2D point) { return false; }
			public void move(int dx, int dy) { }
			public AbstractArrowShape make(Point2D point, Point2D source) {
				AbstractArrowShape shape = new AbstractArrowShape() {
					@Override
					public void setPoint(Point2D point, Point2D source) {
						tip.clear();
						tip.add(point);
						tip.add(source);
					}
				};
				shape.setPoint(point, source);
				return shape;
			}
		};
		// Start point (0,0), no end point, and four curve points.
		BSpline spline = new BSpline(new Point2D.Float(0, 0), null, List.of(new Point2D.Float(0, 10),
			new Point2D.Float(10, 10), new Point2D.Float(20, 10), new Point2D.Float(30, 10)));
		EdgeShape shape = spline.toShape(g, arrow, Arrow.NONE);
		// no line from the curve's end (30, -10) back to the start (0, 0)
		assertFalse(new BasicStroke(2).createStrokedShape((Shape)shape).contains(15, -5));
		shape.move(5, 5);
		// After move(5,5), the arrow tip is the start (0,0) moved to (5,5), and its direction
		// point is the first curve point, with y flipped to (0,-10), moved to (5,-5).
		assertEquals(List.of(new Point2D.Float(5, 5), new Point2D.Float(5, -5)), tip);
	}
}
