/*
 * Builds an edge shape that joins the builder's points with straight segments, stored as a Path2D
 * that draws and moves as a whole.
 */
package jalrotra.graph.layout;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;

public class PolygonShape extends EdgeShapeBuilder {

	@Override
	public EdgeShape toShape(Graphics2D g, Arrow source, Arrow sink) {
		return new CurveLineShape(g, this, source, sink);
	}
	
	private class CurveLineShape extends Path2D.Float implements EdgeShape {
		private static final long serialVersionUID = 1L;

		public CurveLineShape(Graphics2D g, PolygonShape curve, Arrow source_ar, Arrow sink_ar) {
			for(int i = 0; i < curve.points.length - 1; i++)
				append(new Line2D.Float(curve.points[i], curve.points[i + 1]), false);
			source_ar.make(curve.getPoint(0), curve.getPoint(1));
			sink_ar.make(curve.getPoint(curve.getEdgeCount()), curve.getPoint(curve.getEdgeCount() - 1));
		}

		@Override
		public void draw(Graphics2D g) {
			g.draw(this);
		}

		@Override
		public void move(int dx, int dy) {
			AffineTransform at = new AffineTransform();
			at.translate(dx,  dy);
			// Shifts the whole path in place by the given offsets.
			transform(at);
		}
	}
}
