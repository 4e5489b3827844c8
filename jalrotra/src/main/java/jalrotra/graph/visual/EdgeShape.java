package jalrotra.graph.visual;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Interface used by objects implementing the appearance
 * of an edge (line, poly-line, arc, etc).
 *
 */
public interface EdgeShape {
	
	/**
	 * Draw the shape for the given graphics.
	 * @param graph	Graph to draw in.
	 */
	public void draw(Graphics2D graph);
	
	/**
	 * Get the bounding box of the edge.
	 * @return	Bounding box.
	 */
	public Rectangle getBounds();
	
	/**
	 * Test if the cursor is on the edge.
	 * @param  cursor   Position of the cursor
	 * @return boolean  True if the cursor is on the edge, false otherwise.    
	 */
	public boolean contains(Point2D cursor);
	
	/**
	 * Translation of the edge by the given deltas.
	 * @param dx
	 * @param dy
	 */
	public void move(int dx, int dy);
}
