package jalrotra.graph.dot;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Collection;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;

/**
 * Representation of a b-spline.
 */
public class BSpline {
	
	static final Point2D.Float[] EMPTY = new Point2D.Float[0];
	
	Point2D.Float start;
	Point2D.Float end;
	/**
	 * Laid out as p0 c1 c2 p1 c1 c2 p2 ...: on-curve points every third slot with two control
	 * points between, so a full spline holds 3n+1 points.
	 */
	Point2D.Float points[] = EMPTY;

	BSpline(Point2D.Float start, Point2D.Float end, Collection<Point2D.Float> points) {
		this.start = start;
		this.end = end;
		this.points = new Point2D.Float[points.size()];
		points.toArray(this.points);
	}

	BSpline(Point2D.Float p) {
		this.points = new Point2D.Float[1];
		this.points[0] = p;
	}
	
	/**
	 * Get the start point, if any.
	 * @return	Start point or null.
	 */
	public final Point2D.Float getStart() {
		return start;
	}

	/**
	 * Get the end point, if any.
	 * @return	End point or null.
	 */
	public final Point2D.Float getEnd() {
		return end;
	}

	
	/**
	 * Get the count of degree 3 Bezier curve in the b-spline.
	 */
	public int getEdgeCount() {
		// For example 7 points give 2 curves; the single-point form gives 0.
		return (points.length - 1) / 3;
	}
	
	/**
	 * Get an edge point.
	 * @param index	Index in the b-spline.
	 * @return		Corresponding point.
	 */
	public Point2D.Float getPoint(int index) {
		// The index counts curves, so getPoint(getEdgeCount()) is the last on-curve point.
		return points[index * 3];
	}
	
	public Point2D.Float getControl1(int index) {
		return points[index * 3 + 1];
	}

	public Point2D.Float getControl2(int index) {
		return points[index * 3 + 2];
	}
	

	/**
	 * Get the shape representing the b-spline.
	 */
	public EdgeShape toShape(Graphics2D g, Arrow source, Arrow sink) {
		
		// get transform to use
		AffineTransform trans = g.getDeviceConfiguration().getNormalizingTransform();
		
		// build result shape
		BSplineShape path = new BSplineShape(g, this, source, sink);
		// y is negated because DOT's y axis points up and Java2D's points down. Points past the
		// last full group of three are ignored.
		for(int i = 0; i < points.length - 1; i += 3) {
			// Curve controls blend the two stored ones 2:1 and 1:2: with stored x values 0 and 6
			// the curve uses 2 and 4.
			Shape part = new CubicCurve2D.Float(
					  	points[i].x,
					  	-points[i].y,
					  	(points[i + 1].x * 4 + points[i + 2].x * 2) / 6,
					  	-(points[i + 1].y * 4 + points[i + 2].y * 2) / 6,
					  	(points[i + 1].x * 2 + points[i + 2].x * 4) / 6,
					  	-(points[i + 1].y * 2 + points[i + 2].y * 4) / 6,
					  	points[i + 3].x,
					  	-points[i + 3].y
			);
			// The normalizing transform makes 72 user units one inch on the device, the size of
			// DOT's point unit. With connect true each piece joins the current path end.
			path.append(trans.createTransformedShape(part), true);
		}
		
		// add start segment; the segments are subpaths of their own, since joining them to the
		// current path end would draw a line from the curve's last point or from points[0]
		if(start != null)
			path.append(trans.createTransformedShape(new Line2D.Float(
					start.x,
					-start.y,
					points[0].x,
					-points[0].y
			)), false);

		// add end segment
		if(end != null)
			path.append(trans.createTransformedShape(new Line2D.Float(
					points[points.length - 1].x,
					-points[points.length - 1].y,
					end.x,
					-end.y
			)), false);

		return path;
	}


	/**
	 * A B-spline is represented by a set of cubic Bezier curves.
	 */
	private static class BSplineShape extends Path2D.Float implements EdgeShape {
		private static final long serialVersionUID = 1L;
		
		Arrow.AbstractArrowShape source_ar, sink_ar;
		/**
		 * Arrow points and the points they are oriented toward, kept for move; null without arrow.
		 */
		Point2D source_pt, c1, sink_pt, c2;
		
		public BSplineShape(Graphics2D g, BSpline spline, Arrow source, Arrow sink) {
			AffineTransform trans = g.getDeviceConfiguration().getNormalizingTransform();
			
			// build source arrow shape
			Point2D.Float p = spline.getStart();
			// A missing endpoint gives NO_SHAPE so draw needs no null check.
			if(p == null)
				source_ar = Arrow.NO_SHAPE;
			else {
				// The source arrow is oriented from the first on-curve point toward the start point.
				c1 = trans.transform(spline.getPoint(0), null);
				c1.setLocation(c1.getX(), -c1.getY());
				source_pt = trans.transform(p, null);
				source_pt.setLocation(source_pt.getX(), -source_pt.getY());
				source_ar = source.make(source_pt, c1);
			}
			
			// build sink arrow shape
			p = spline.getEnd();
			if(p == null)
				sink_ar = Arrow.NO_SHAPE;
			else {
				// The sink arrow is oriented from the last on-curve point toward the end point.
				c2 = trans.transform(spline.getPoint(spline.getEdgeCount()), null);
				c2.setLocation(c2.getX(), -c2.getY());
				sink_pt = trans.transform(p, null);
				sink_pt.setLocation(sink_pt.getX(), -sink_pt.getY());
				sink_ar = sink.make(sink_pt, c2);
			}
		}
		
		@Override
		public void draw(Graphics2D g) {
			g.draw(this);
			source_ar.draw(g);
			sink_ar.draw(g);
		}
		
		@Override
		public void move(int dx, int dy) {
			AffineTransform at = new AffineTransform();
			at.translate(dx, dy);
			transform(at);
			if(source_pt != null)
				source_ar.setPoint(at.transform(source_pt, source_pt), at.transform(c1, c1));
			if(sink_pt != null)
				sink_ar.setPoint(at.transform(sink_pt, sink_pt), at.transform(c2, c2));
		}
	}
}
