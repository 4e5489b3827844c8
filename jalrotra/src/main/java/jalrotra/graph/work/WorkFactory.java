package jalrotra.graph.work;

/**
 * Facility for WorkBuilder to build the vertices and the edges
 * of a work graph.
 * A constructor class may extend this class to implement some
 * specific edge or vertex or both.
 *
 * @param <V> Type of vertices of the original graph.
 * @param <E> Type of edges of the original graph.
 */
public class WorkFactory<V, E> {

	/**
	 * Make a vertex for the given original vertex.
	 * This implementation creates basic vertices that just give
	 * graph topology.
	 * 
	 * @param vertex	Original vertex.
	 * @return			New vertex.
	 */
	public WorkGraph.Vertex makeVertex(V vertex) {
		// The original vertex is ignored; every call returns a new vertex.
		return new WorkGraph.Vertex();
	}
	
	/**
	 * Make an edge between to already built vertices.
	 * This implementation creates basic edges only representing the topology
	 * of the graph.
	 * 
	 * @param edge		Original edge to mock.
	 * @param source	New source vertex.
	 * @param sink		New sink vertex.
	 * @return			New edge.
	 */
	public WorkGraph.Edge makeEdge(E edge, WorkGraph.Vertex source, WorkGraph.Vertex sink) {
		// The original edge is ignored, and the edge is not added to any graph; the caller adds
		// it.
		return new WorkGraph.Edge(source, sink);
	}
}
