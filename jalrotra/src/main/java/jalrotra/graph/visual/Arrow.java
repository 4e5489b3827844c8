package jalrotra.graph.visual;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Represents an arrow that can be drawn on an edge,
 * (source or sink).
 * 
 */
public interface Arrow {
	
	/**
	 * NONE draws nothing, has join distance 0, never contains a point and always yields the shared
	 * NO_SHAPE, whose draw and setPoint do nothing.
	 */
	public final static Arrow NONE = new NullArrow();
	public final static AbstractArrowShape NO_SHAPE = new AbstractArrowShape();
	public final static Arrow ROUND_ARROW = new RoundArrow();
	
	/**
	 * Get the dist from the actual end-point to the 
	 * tip to join the linked edge to avoid "double join"
	 * appearance.
	 * @return	Distance from actual end-point to the real drawn tip.
	 */
	public int getJoinDist();
	
	/**
	 * Draw the arrow.
	 * @param graph
	 */
	public void draw(Graphics2D graph);
	
	/**
	 * Test if the given point is inside the arrow.
	 * @param point
	 * @return
	 */
	public boolean contains(Point2D point);
	
	public static class AbstractArrowShape {
		
		/**
		 * Draw the arrow shape.
		 * @param graph	
		 */
		public void draw(Graphics2D graph){
		};
		
		/**
		 * Set the point to draw the arrow.
		 * @param point: point to draw the arrow.
		 * @param source: The point of the other end of the edge (its source or sink)
		 */
		public void setPoint(Point2D point, Point2D source){		
		};		
	}
	
	public class ArrowShape extends AbstractArrowShape {
		
		// Built-in properties
		float ang;
		Point2D point;
		Arrow arrow;
		
		/**
		 * Build a new Arrow shape.
		 * @param arrow: Arrow used for this shape.
		 * @param point: point to draw the arrow.
		 * @param source: The point of the other end of the edge (its source or sink)
		 */
		public ArrowShape(Arrow arrow, Point2D point, Point2D source) {
			this.arrow = arrow;
			this.point = point;
			// This is the direction from point toward the other end. For point (0, 0) and source
			// (10, 0) it is 0, so the arrow's local +x axis runs along the edge.
			ang = (float) Math.atan2(-(point.getY() - source.getY()), -(point.getX() - source.getX()));
		}
		
		/**
		 * Set the point and compute the angle of the arrow.
		 * @param point: point to draw the arrow.
		 * @param source: The point of the other end of the edge (its source or sink)
		 */
		@Override
		public void setPoint(Point2D point, Point2D source){
			this.point = point;
			ang = (float) Math.atan2(-(point.getY() - source.getY()), -(point.getX() - source.getX()));
			
		}
		
		/**
		 * Draw the arrow, with its given angle.
		 * @param graph
		 */
		@Override
		public void draw(Graphics2D graph) {
			// The transform is saved and restored so that the translation and rotation do not leak
			// into later drawing.
			AffineTransform old = graph.getTransform();
			// This starts from a copy of the current transform, so any existing scaling still
			// applies; the rotation then turns around the end point.
			AffineTransform at = new AffineTransform(old); 
			at.translate(point.getX(), point.getY());
			AffineTransform post = new AffineTransform();
			post.rotate(ang);
			at.concatenate(post);
			graph.setTransform(at);
			arrow.draw(graph);
			graph.setTransform(old);
		}
		
		
	}
	
	/****** ARROW SHAPE MAKING *******/
	
	/**
	 * Build a new arrow shape.
	 * @param point: point to draw the arrow.
	 * @param source: The point of the other end of the edge (its source or sink)
	 * @return		arrow shape.
	 */
	public AbstractArrowShape make(Point2D point, Point2D source);
	
	
	public void move(int dx, int dy);
	
	/****** ARROW IMPLEMENTATIONS ********/
	
	static class RoundArrow extends Path2D.Float implements Arrow {
		private static final long serialVersionUID = 1L;

		RoundArrow() {
			// The shape is in arrow-local coordinates, with the tip at the origin and the body
			// extending to x = 20, with a curved base between (20, 5) and (20, -5).
			moveTo(0, 0);
			lineTo(20, 5);
			curveTo(20, 5, 15, 0, 20, -5);
			lineTo(0, 0);
		}
	
		@Override
		public void draw(Graphics2D graph) {
			// The outline is stroked after the fill so that it stays visible over it.
			graph.fill(this);
			graph.draw(this);
		}
	
		@Override
		public int getJoinDist() {
			// 15 is less than the 20-unit body length, so a line joined there ends inside the
			// filled arrow.
			return 15;
		}
		
		@Override
		public AbstractArrowShape make(Point2D point, Point2D source) {
			return new ArrowShape(this, point, source);
		}

		@Override
		public void move(int dx, int dy){
			
		}

	}
	
	
	/**
	 * contains is not overridden in RoundArrow; it comes from Path2D and tests arrow-local
	 * coordinates.
	 */
	static class NullArrow implements Arrow {
	
		@Override
		public void draw(Graphics2D graph) {
		}
	
		@Override
		public int getJoinDist() {
			return 0;
		}

		@Override
		public AbstractArrowShape make(Point2D point, Point2D source) {
			return NO_SHAPE;
		}

		@Override
		public boolean contains(Point2D point) {
			return false;
		}

		@Override
		public void move(int dx, int dy) {
			// do nothing !
		}
		
	}
	

}
