package jalrotra.graph;

/**
 * Read-only view of a directed graph.
 * @param V type of vertices
 * @param E type of edges
 */
public interface DiGraph<V, E> {

	/**
	 * Get the vertices of the graph.
	 * @return	Vertices.
	 */
	Iterable<V> getVertices();

	/**
	 * Get the out-edges of a vertex.
	 * @param vertex	Source vertex.
	 * @return			Out-edges.
	 */
	Iterable<E> getSuccessors(V vertex);

	/**
	 * Get the in-edges of a vertex.
	 * @param vertex	Sink vertex.
	 * @return			In-edges.
	 */
	Iterable<E> getPredecessors(V vertex);

	/**
	 * Get the source of an edge.
	 * @param edge	Edge.
	 * @return		Source vertex.
	 */
	V getSource(E edge);

	/**
	 * Get the sink of an edge.
	 * @param edge	Edge.
	 * @return		Sink vertex.
	 */
	V getSink(E edge);

	/**
	 * Count the vertices.
	 * @return	Vertex count.
	 */
	int countVertices();

	/**
	 * Get the index of a vertex, in [0, countVertices()).
	 * @param vertex	Vertex.
	 * @return			Index.
	 */
	int getIndex(V vertex);
}
