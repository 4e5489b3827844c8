package jalrotra.graph.trans;

/**
 * A builder is used by a loader to build a graph
 * according to a representation.
 *
 * @param <V>	Class represented vertex.
 * @param <E>	Class represented edge.
 */
public interface Builder<V, E> {
	
	/**
	 * Build a vertex.
	 * @return	Built vertex.
	 */
	public V buildVertex();
	
	/**
	 * Build an edge between the given vertices.
	 * @param source	Edge source.
	 * @param sink		Edge sink.
	 * @return			Built edge.
	 */
	public E buildEdge(V source, V sink);

}
