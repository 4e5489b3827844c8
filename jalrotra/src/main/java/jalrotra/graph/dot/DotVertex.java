package jalrotra.graph.dot;

import jalrotra.graph.impl.GenGraph;

/**
 * Vertex of a DOT graph.
 */
public class DotVertex extends GenGraph.Vertex<DotEdge> {
	String id;
	Attributes attrs;

	/**
	 * Build a DOT vertex.
	 * @param id	Vertex identifier.
	 * @param attrs	Vertex attributes.
	 */
	public DotVertex(String id, Attributes attrs) {
		this.id = id;
		this.attrs = attrs;
	}

	/**
	 * Get the attributes of the vertex.
	 * @return	Vertex attributes.
	 */
	public Attributes getAttributes() {
		return attrs;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return id;
	}
}
