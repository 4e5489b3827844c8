package jalrotra.graph;

/**
 * Directed graph with a single entry and a single exit.
 * @param V type of vertices
 * @param E type of edges
 */
public interface NetGraph<V, E> extends DiGraph<V, E> {

	/**
	 * Get the entry vertex.
	 * @return	Entry vertex.
	 */
	V getEntry();

	/**
	 * Get the exit vertex.
	 * @return	Exit vertex.
	 */
	V getExit();
}
