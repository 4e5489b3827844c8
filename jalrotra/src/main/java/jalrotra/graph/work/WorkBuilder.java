package jalrotra.graph.work;

import java.util.Hashtable;

import jalrotra.graph.DiGraph;

/**
 * A work builder is responsible to make a work graph
 * from a graph implementing DiGraph interface.
 * <p>It as to be provided a WorkFactory to decide if it uses
 * specific continuation of work vertex and edge subclasses.
 * 
 * @param <V> Type of vertices of the original graph.
 * @param <E> Tyde of edges of the original graph.
 */
public class WorkBuilder<V, E> {
	WorkFactory<V, E> factory;
	
	public WorkBuilder() {
		factory = new WorkFactory<V, E>();
	}
	
	public WorkBuilder(WorkFactory<V, E> factory) {
		this.factory = factory;
	}
	
	/**
	 * Work on the whole DiGraph.
	 * @param graph	Graph to process.
	 * @return		Built work graph.
	 */
	public WorkGraph make(DiGraph<V, E> graph) { 
		return make(graph, graph.getVertices());
	}

	/**
	 * Work on a subset of a graph. Edges leading to vertices
	 * outside of the subset are ignored.
	 * There is no limitation on the mean to get this subset from the original graph.
	 * 
	 * @param graph		Graph to process.
	 * @param vertices	Vertices to include in the work graph.
	 * @return			Built work graph.
	 */
	public WorkGraph make(DiGraph<V, E> graph, Iterable<V> vertices) {
	
		// prepare work graph
		WorkGraph wgraph = new WorkGraph();
		// Lookups rely on equals and hashCode of the original vertices.
		Hashtable<V, WorkGraph.Vertex> tab = new Hashtable<V, WorkGraph.Vertex>();
	
		// put the vertices
		for(V vertex: vertices) {
			WorkGraph.Vertex wvertex = factory.makeVertex(vertex);
			wgraph.addVertex(wvertex);
			tab.put(vertex, wvertex);
		}
		
		// put the edges		
		for(V source: vertices) {			
			for(E edge: graph.getSuccessors(source)) {
				// Never null, since every source was entered by the first loop.
				WorkGraph.Vertex wsource = tab.get(source);
				WorkGraph.Vertex wsink = tab.get(graph.getSink(edge));
				// Edges leaving the subset are dropped here.
				if(wsink != null) {
					WorkGraph.Edge wedge = factory.makeEdge(edge, wsource, wsink);
					wgraph.addEdge(wedge);
				}
			}
		}
			
		// result
		return wgraph;
	}
}
