package jalrotra.graph.algo;

/**
 * Tells which edges of a graph are back edges.
 * @param E type of edges
 */
public interface BackInfo<E> {

	/**
	 * Test if an edge is a back edge.
	 * @param edge	Tested edge.
	 * @return		True if it is a back edge.
	 */
	boolean isBackEdge(E edge);
}
