package jalrotra.graph.trans;

/**
 * Interface for a factory of vertices.
 *
 * @param <V> Vertex class.
 */
public interface VertexFactory<V> {
	
	/**
	 * Make a new empty vertex.
	 * @return Built vertex.
	 */
	public V makeVertex();
	
	
	/**
	 * Make a new vertex based on the given model.
	 * @param model	Model vertex.
	 * @return		New vertex.
	 */
	public V makeVertex(V model);
}
