package jalrotra.graph.dot;

import jalrotra.graph.impl.GenGraph;

/**
 * Graph read from a DOT file.
 */
public class DotGraph extends GenGraph<DotVertex, DotEdge> {
	String id;
	boolean directed;
	Attributes attrs = new Attributes();

	/**
	 * Build a DOT graph.
	 * @param id		Graph name ("" if none).
	 * @param directed	True for a "digraph", false for a "graph".
	 */
	public DotGraph(String id, boolean directed) {
		this.id = id;
		this.directed = directed;
	}

	/**
	 * Get the attributes of the graph.
	 * @return	Graph attributes.
	 */
	public Attributes getAttributes() {
		return attrs;
	}

	/**
	 * Get an attribute of the graph.
	 * @param name	Attribute name.
	 * @return		Converted attribute value or null.
	 */
	public Object getAttr(String name) {
		return attrs.get(name);
	}
}
