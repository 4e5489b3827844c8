package jalrotra.graph.dot;

/**
 * Provide some contextual information to give more info when printing
 * a DOT file.
 */
public interface Context {
	
	/**
	 * Get the current graph.
	 * @return	Current graph.
	 */
	public DotGraph getGraph();
	
	/**
	 * Get the current vertex.
	 * @return	Current vertex.
	 */
	public DotVertex getVertex();

	/**
	 * Get the current edge.
	 * @return	Current edge.
	 */
	public DotEdge getEdge();
	
	/**
	 * Get the default justification.
	 * @return	Default justification of the graph.
	 */
	public int getDefaultJustification();
	
}
