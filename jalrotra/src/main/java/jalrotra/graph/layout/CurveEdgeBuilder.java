/*
 * Builds drawable edge shapes from the builder's point list: two points give a straight line, and
 * more give a chain of cubic curves through every point. Both shapes build an arrow at each end
 * from the end segments and hit-test with an 8-pixel tolerance. When moved, they translate their
 * geometry and reset the arrows. Mark draws one curve point together with its control point.
 */
package jalrotra.graph.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;

public class CurveEdgeBuilder extends EdgeShapeBuilder {
	/**
	 * Scales the neighbor differences that place the spline control points; larger values push
	 * control points further from each point.
	 */
	static final float DEFAULT_SLACK = 0.2f;
	/**
	 * Selection tolerance in pixels; it is squared in SELECT_SQ (64) so hit tests can compare
	 * squared distances without a square root.
	 */
	static final int SELECT = 8;
	static final int SELECT_SQ = SELECT * SELECT;

	@Override
	public EdgeShape toShape(Graphics2D g, Arrow source, Arrow sink) {
		// One edge means exactly two points, which are drawn straight; cardinalSpline reads
		// pts[2], so it needs at least three.
		if(getEdgeCount() == 1)
			return new LineShape(g, this, source, sink);
		else
			return new CurveLineShape(g, this, source, sink);
	}
		
	// AbstractEdgeShape class
	private static abstract class AbstractEdgeShape implements EdgeShape {
		Arrow.AbstractArrowShape source_ar;
		Arrow.AbstractArrowShape sink_ar;
		Point2D.Float entrySource;
		Point2D.Float entryPoint;
		Point2D.Float exitSource;
		Point2D.Float exitPoint;
		
		public AbstractEdgeShape(Graphics2D g, CurveEdgeBuilder curve, Arrow source, Arrow sink) {
			Point2D.Float source_pt = curve.getPoint(0);
			int source_dist = source.getJoinDist();
			if(source_dist != 0) {
				Point2D.Float new_source = new Point2D.Float(source_pt.x, source_pt.y);
				Point2D.Float next = curve.getPoint(1);
				double xdist = next.x - source_pt.x, ydist = next.y - source_pt.y;
				double dist = Math.sqrt(xdist * xdist + ydist * ydist);
				source_pt.x += source_dist * xdist / dist;
				source_pt.y += source_dist * ydist / dist;
				source_pt = new_source;
			}
			// Built from the first point and its neighbor, just as sink_ar is built from the last
			// point and the one before it.
			source_ar = source.make(source_pt, curve.getPoint(1));

			Point2D.Float sink_pt = curve.getPoint(curve.getEdgeCount());
			int sink_dist = sink.getJoinDist();
			if(sink_dist != 0) {
				Point2D.Float new_sink = new Point2D.Float(sink_pt.x, sink_pt.y);
				Point2D.Float next = curve.getPoint(curve.getEdgeCount() - 1);
				double xdist = next.x - sink_pt.x, ydist = next.y - sink_pt.y;
				double dist = Math.sqrt(xdist * xdist + ydist * ydist);
				sink_pt.x += sink_dist * xdist / dist;
				sink_pt.y += sink_dist * ydist / dist;
				sink_pt = new_sink;
			}
			sink_ar = sink.make(sink_pt, curve.getPoint(curve.getEdgeCount() - 1));
		}
		
		@Override
		public void draw(Graphics2D g) {
			source_ar.draw(g);
			sink_ar.draw(g);
		}
	}


	// LineShape class
	private static class LineShape extends AbstractEdgeShape {
		Line2D line;

		public LineShape(Graphics2D g, CurveEdgeBuilder curve, Arrow source, Arrow sink) {
			super(g, curve, source, sink);
			line = new Line2D.Float(
				curve.getPoint(0).x, curve.getPoint(0).y,
				curve.getPoint(1).x, curve.getPoint(1).y);
		}

		@Override
		public boolean contains(Point2D point) {
			if(line.ptLineDistSq(point) < SELECT_SQ)
				return true;
			return false;
		}

		@Override
		public void draw(Graphics2D g) {
			g.draw(line);
			super.draw(g);
		}

		@Override
		public Rectangle getBounds() {
			return line.getBounds();
		}

		@Override
		public void move(int dx, int dy) {
			line.setLine(
				line.getX1() + dx, line.getY1() + dy,
				line.getX2() + dx, line.getY2() + dy);
			// The arrows are reset from the shifted line: the sink arrow gets the end point first
			// and the start second, and the source arrow gets the reverse.
			sink_ar.setPoint(
					new Point2D.Double(line.getX2(), line.getY2()),
					new Point2D.Double(line.getX1(), line.getY1()));
			source_ar.setPoint(
					new Point2D.Double(line.getX1(), line.getY1()),
					new Point2D.Double(line.getX2(), line.getY2()));
		}
	}
	

	// CurveLineShape class
	private static class CurveLineShape extends AbstractEdgeShape {
		Path2D.Float path = new Path2D.Float();
		Point2D.Float pointSave[];
		
		public CurveLineShape(Graphics2D g, CurveEdgeBuilder curve, Arrow source, Arrow sink) {
			super(g, curve, source, sink);
			
			path.moveTo(curve.getPoint(0).x, curve.getPoint(0).y);
			cardinalSpline(curve.points, DEFAULT_SLACK);
			// Keeps its own copies of the points for contains, independent of later changes to the
			// builder's point objects.
			pointSave = new Point2D.Float[curve.points.length];
			for(int i = 0; i < curve.points.length; i++) {
				Point2D.Float current = curve.points[i];
				pointSave[i] = new Point2D.Float(current.x, current.y);
			}
		}
		
		@Override
		public void draw(Graphics2D g) {
			g.draw(path);
			super.draw(g);
		}
		
		public void cardinalSpline(Point2D.Float[] pts, float slack) {
			int len = pts.length;
			float 	dx2 = pts[2].x - pts[0].x, dy2 = pts[2].y - pts[0].y, 
						dx1 = pts[1].x - pts[0].x, dy1 = pts[1].y - pts[0].y;
			
			// First segment: the control points are p0 + slack*(p1-p0) and p1 - slack*(p2-p0)/2.
			// With slack 0.2 and points (0,0), (10,0), (20,10) they are (2,0) and (8,-1), ending
			// at (10,0).
			path.curveTo(pts[0].x + slack * dx1, pts[0].y + slack * dy1, pts[1].x - slack * dx2 / 2, pts[1].y - slack * dy2 / 2, pts[1].x, pts[1].y);
			entrySource = pts[0];
			entryPoint = pts[1];

			int i;
			// Each middle segment ends at pts[i]; dx2/dy2 carry the previous difference over to
			// become the first tangent.
			for (i = 2; i < len - 1; i++) {
				dx1 = dx2;
				dy1 = dy2;
				dx2 = pts[i + 1].x - pts[i - 1].x;
				dy2 = pts[i + 1].y - pts[i - 1].y;
				path.curveTo(pts[i - 1].x + slack * dx1 / 2, pts[i - 1].y + slack * dy1 / 2,
						pts[i].x - slack * dx2, pts[i].y - slack * dy2, pts[i].x, pts[i].y);
			}

			// After the loop i is len - 1, the last point. For the three points above the loop is
			// skipped, and the final control points come out as (14,2) and (18,8), ending at
			// (20,10).
			dx1 = pts[i].x - pts[i - 1].x;
			dy1 = pts[i].y - pts[i - 1].y;
			path.curveTo(pts[i - 1].x + slack * dx2, pts[i - 1].y + slack * dy2,
					pts[i].x - slack * dx1, pts[i].y - slack * dy1, pts[i].x, pts[i].y);
			
			// These pairs are kept so that move can place the arrows again at both ends.
			exitPoint = pts[i - 1];
			exitSource = pts[i];
		}

		@Override
		public boolean contains(Point2D point) {
			// Tests the polyline through the saved points, not the drawn curve. ptLineDistSq
			// measures to the whole line, so the box around each segment, widened by SELECT, keeps
			// hits near that segment.
			for(int i = 0; i < pointSave.length - 1; i++) {
				Line2D.Float line = new Line2D.Float(pointSave[i].x, pointSave[i].y, pointSave[i+1].x, pointSave[i+1].y);
				
				float minx = Math.min(pointSave[i].x, pointSave[i+1].x) - SELECT;
				float maxx = Math.max(pointSave[i].x, pointSave[i+1].x) + SELECT;
				float miny = Math.min(pointSave[i].y, pointSave[i+1].y) - SELECT;
				float maxy = Math.max(pointSave[i].y, pointSave[i+1].y) + SELECT;
				
				if(minx <= point.getX() && point.getX() <= maxx && miny <= point.getY() && point.getY() <= maxy)
					if(line.ptLineDistSq(point) < SELECT_SQ)
						return true;
			}
			return false;
		}

		@Override
		public Rectangle getBounds() {
			return path.getBounds();
		}

		@Override
		public void move(int dx, int dy) {
			// Translates the path in place, then rebuilds the four anchor points as new objects,
			// so the points shared with the builder are left untouched.
			AffineTransform at = new AffineTransform();
			at.translate(dx,  dy);
			path.transform(at);

			entrySource = new Point2D.Float((float) (entrySource.getX() + dx), (float)(entrySource.getY() + dy));
			entryPoint = new Point2D.Float((float)(entryPoint.getX() + dx), (float)(entryPoint.getY() + dy));
			exitSource = new Point2D.Float((float)(exitSource.getX() + dx), (float)(exitSource.getY() + dy));
			exitPoint = new Point2D.Float((float)(exitPoint.getX() + dx), (float)(exitPoint.getY() + dy));
			
			source_ar.setPoint(entrySource, entryPoint);
			sink_ar.setPoint(exitSource, exitPoint);
		}
	}


	/**
	 * Cubic curve point representation.
	 */
	public static class Mark {
		Point2D.Float pt;
		Point2D.Float control;
		boolean end;
		
		public Mark(Point2D.Float pt, Point2D.Float control, boolean end) {
			this.pt = pt;
			this.control = control;
			this.end = end;
		}
		
		/**
		 * Draws a 10-pixel marker centered on the control point, a red circle for an end mark and
		 * a blue square otherwise, then a line back to the curve point; g keeps that color
		 * afterwards.
		 */
		public void draw(Graphics2D g) {
			if (end) {
				g.setColor(Color.RED);
				g.drawOval((int) control.x - 5, (int) control.y - 5, 10, 10);
			}
			else {
				g.setColor(Color.BLUE);
				g.drawRect((int) control.x - 5, (int) control.y - 5, 10, 10);
			}
			g.drawLine((int) pt.x, (int) pt.y, (int) control.x, (int) control.y);
		}
	}
}
