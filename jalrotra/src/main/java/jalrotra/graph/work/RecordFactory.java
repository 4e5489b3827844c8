package jalrotra.graph.work;

import java.util.Hashtable;

/**
 * In order to be built, a work graph records the original edges and node from which it
 * has been built. It is possible to know, for each edges, to which original
 * edge it corresponds.
 *
 * @param <V> Type of vertices of the original graph.
 * @param <E> Type of edges of the original graph.
 */
public class RecordFactory<V, E> extends WorkFactory<V, E> {
	Hashtable<WorkGraph.Vertex, V> vertices;
	/**
	 * Hashtable rejects null values, so the original vertex or edge passed to the factory must not
	 * be null.
	 */
	Hashtable<WorkGraph.Edge, E> edges;
	WorkFactory<V, E> fact;
	
	public RecordFactory() {
		vertices = new Hashtable<WorkGraph.Vertex, V>();
		edges = new Hashtable<WorkGraph.Edge, E>();
		fact = new WorkFactory<V, E>(); 
	}
	
	/**
	 * Records whatever the wrapped factory builds, so its subclasses' vertex and edge types are
	 * kept.
	 */
	public RecordFactory(WorkFactory<V, E> fact) {
		vertices = new Hashtable<WorkGraph.Vertex, V>();
		edges = new Hashtable<WorkGraph.Edge, E>();
		this.fact = fact;
	}
	
	@Override
	public WorkGraph.Edge makeEdge(E edge, WorkGraph.Vertex source, WorkGraph.Vertex sink) {
		WorkGraph.Edge wedge = fact.makeEdge(edge, source, sink);
		edges.put(wedge, edge);
		return wedge;
	}

	@Override
	public WorkGraph.Vertex makeVertex(V vertex) {
		WorkGraph.Vertex wvertex = fact.makeVertex(vertex);
		vertices.put(wvertex, vertex);
		return wvertex;
	}

	/**
	 * Get the original vertex of the given work vertex.
	 * @param vertex	Work vertex to get original edge from.
	 * @return			Original vertex.
	 */
	public V getVertex(WorkGraph.Vertex vertex) { return vertices.get(vertex); }
	
	/**
	 * Get the original edge of the given work edge in the work graph.
	 * @param edge	Work edge to get original edge from.
	 * @return		Orriginal edge.
	 */
	public E getEdge(WorkGraph.Edge edge) { return edges.get(edge); }
	
	/**
	 * Repace in work vertices and edges references to the old edge
	 * by the new edge.
	 * @param oedge		Old edge.
	 * @param nedge		Replacing edge.
	 */
	public void replace(WorkGraph.Edge oedge, WorkGraph.Edge nedge) {
		// oedge must be recorded, or the null value throws, and it must differ from nedge, or the
		// remove drops the mapping just written.
		edges.put(nedge, edges.get(oedge));
		edges.remove(oedge);
	}
	
	/**
	 * Duplicate an edge during transformation.
	 * @param oedge		Original edge.
	 * @param nedge		New edge.
	 */
	public void duplicate(WorkGraph.Edge oedge,WorkGraph.Edge nedge) {
		// oedge keeps its mapping, so both edges resolve to the same original edge; oedge must be
		// recorded.
		edges.put(nedge, edges.get(oedge));
	}
}
