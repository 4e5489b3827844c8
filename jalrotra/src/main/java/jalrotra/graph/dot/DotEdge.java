package jalrotra.graph.dot;

import jalrotra.graph.impl.GenGraph;

/**
 * Edge of a DOT graph.
 */
public class DotEdge extends GenGraph.Edge<DotVertex> {
	boolean directed;
	Attributes attrs;

	/**
	 * Build a DOT edge.
	 * @param source	Source vertex.
	 * @param sink		Sink vertex.
	 * @param directed	True for "->", false for "--".
	 * @param attrs		Edge attributes (shared by the edges of one chain).
	 */
	public DotEdge(DotVertex source, DotVertex sink, boolean directed, Attributes attrs) {
		super(source, sink);
		this.directed = directed;
		this.attrs = attrs;
	}

	/**
	 * Get the attributes of the edge.
	 * @return	Edge attributes.
	 */
	public Attributes getAttributes() {
		return attrs;
	}

	/**
	 * Test if the edge is directed.
	 * @return	True if directed.
	 */
	public boolean isDirected() {
		return directed;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getSource() + (directed ? "->" : "--") + getSink();
	}
}
