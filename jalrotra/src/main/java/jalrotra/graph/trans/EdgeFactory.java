package jalrotra.graph.trans;

/**
 * Interface of factories for building new edges.
 * @param <V> Vertex class.
 * @param <E> Edge class.
 */
public interface EdgeFactory<V, E> {

	/**
	 * Build an edge based on the content of another.
	 * @param edge		Edge to use as model.
	 * @param source	Edge source.
	 * @param sink		Edge sink.
	 * @return			Built edge.
	 */
	public E makeEdge(E edge, V source, V sink);

	
	/**
	 * Build an edge linking the two given vertices.
	 * @param source	Edge source.
	 * @param sink		Edge sink.
	 * @return Built edge.
	 */
	public E makeEdge(V source, V sink);
}
