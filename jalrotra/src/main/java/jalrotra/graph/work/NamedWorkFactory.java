package jalrotra.graph.work;

/**
 * A continuation of WorkFactory that uses names for vertices.
 * This kind of work factory is useful when building work
 * graph from string graph description or that control failure can be frequent.
 *
 * @param <V> Type of vertices of the original graph.
 * @param <E> Type of edges of the original graph.
 */
public class NamedWorkFactory<V, E> extends WorkFactory<V, E> {

	/**
	 * The name is taken from the original vertex's toString at construction, so that vertex must
	 * not be null.
	 */
	public static class Vertex<V, E> extends WorkGraph.Vertex {
		String name;
		
		public Vertex(V vertex) {
			name = vertex.toString();
		}
		
		public Vertex(String name) { this.name = name; }
		
		public String toString() { return name; }
		
	}
	
	/**
	 * Only vertices are named; edges come from WorkFactory unchanged.
	 */
	@Override
	public Vertex<V, E> makeVertex(V vertex) {
		return new Vertex<V, E>(vertex);
	}

}
