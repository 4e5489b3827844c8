package jalrotra.graph;

/**
 * Directed graph that may be modified.
 * @param V type of vertices
 * @param E type of edges
 */
public interface MutableDiGraph<V, E> extends DiGraph<V, E> {

	/**
	 * Add a vertex.
	 * @param vertex	Added vertex.
	 */
	void addVertex(V vertex);

	/**
	 * Remove a vertex.
	 * @param vertex	Removed vertex.
	 */
	void removeVertex(V vertex);

	/**
	 * Add an edge (that already knows its source and sink).
	 * @param edge	Added edge.
	 */
	void addEdge(E edge);

	/**
	 * Remove an edge.
	 * @param edge	Removed edge.
	 */
	void removeEdge(E edge);
}
