package jalrotra.graph.visual;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.SortedSet;

/**
 * This interface is implemented by all spatial organization.
 *
 */
public interface VisualBase {

	/**
	 *	Add a vertex visualization to the base.
	 *	@param	v	Vertex to add.
	 */
	public void add(VisualVertex v);

	
	/**
	 *	Add an edge visualization to the base.
	 *	@param	e	Edge to add.
	 */
	public void add(VisualEdge e);
	
	
	/**
	 * Remove all elements from the base.
	 */
	public void clear();

	
	/**
	 * Remove the element from the base.
	 * @param comp	Component to remove.
	 */
	public void remove(VisualComponent comp);
	
	
	/**
	 *	Search for the component at the given position.
	 *	@param p	Position to search for.
	 *	@return	Component or null.
	 */
	public VisualComponent find(Point p);
	
	
	/**
	 *	Search components containing or intersecting the rectangle.
	 *	@param r	Rectangle to search in.
	 *	@return		Elements sorted by ascending depth.
	 */
	public SortedSet<VisualComponent> find(Rectangle r);
}
