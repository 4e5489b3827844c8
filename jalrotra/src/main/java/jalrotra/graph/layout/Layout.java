package jalrotra.graph.layout;

import java.awt.Graphics2D;

import jalrotra.graph.visual.VisualGraph;

/**
 * Representation of a layout algorithm.
 *
 * @param <V> Type of nodes.
 * @param <E> Type of edges.
 */
public interface Layout<V, E> {

	/**
	 * Perform the layout.
	 *
	 * @param g			Graphic context to use.
	 * @param graph		Input graph.
	 * @exception	Exception if an exception occurs.
	 */
	public void layout(Graphics2D g, VisualGraph<V, E> graph) throws Exception;

	/**
	 * Add observer reporting the current layout.
	 * @param observer	Observer to add.
	 */
	public void addObserver(LayoutObserver observer);

	/**
	 * Remove the given observer.
	 * @param observer	Observer to remove.
	 */
	public void removeObserver(LayoutObserver observer);
}
