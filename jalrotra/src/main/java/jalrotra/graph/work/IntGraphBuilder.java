/*
 * Converts a DiGraph into an IntGraph once, numbering vertices in the order getVertices yields
 * them. It keeps tables from each index and each IntGraph.Edge back to the original vertex and
 * edge, which the lookup, replace and duplicate methods read after get() has run.
 */
package jalrotra.graph.work;

import java.util.Hashtable;
import java.util.Vector;

import jalrotra.graph.DiGraph;

/**
 * Build an IntGraph.
 *
 * @param <V> Type of vertices.
 * @param <E> Type of edges.
 */
public class IntGraphBuilder<V, E> {
	DiGraph<V, E> graph;
	IntGraph igraph;
	Vector<V> map;
	Hashtable<IntGraph.Edge, E> edge_map;
	
	public IntGraphBuilder(DiGraph<V, E> graph) {
		this.graph = graph;
	}
	
	public IntGraph get() {
		// Built on the first call and then cached, so later changes to the source graph are not
		// seen. getVertices is iterated twice, and every sink must be one of its vertices.
		if(igraph == null) {
			igraph = new IntGraph(graph.countVertices());
			map = new Vector<V>(graph.countVertices());
			map.setSize(graph.countVertices());
			edge_map = new Hashtable<IntGraph.Edge, E>();
			Hashtable<V, Integer> map_i = new Hashtable<V, Integer>();
			int i;
			for(V vertex: graph.getVertices()) {
				i = igraph.addVertex();
				map.set(i, vertex);
				map_i.put(vertex, i);
			}
			for(V vertex: graph.getVertices()) {
				int src_i = map_i.get(vertex);
				for(E edge: graph.getSuccessors(vertex)) {
					IntGraph.Edge iedge = igraph.makeEdge(src_i, map_i.get(graph.getSink(edge)));
					igraph.addEdge(iedge);
					edge_map.put(iedge, edge);
				}
			}
		}
		return igraph;
	}
	
	public V get(int i) {
		return map.get(i); 
	}
	
	public E get(IntGraph.Edge edge) {
		return edge_map.get(edge);
	}
	
	/**
	 * Keys are IntGraph.Edge objects compared by identity; replace moves the original edge to
	 * new_edge, while duplicate shares it.
	 */
	public void replace(IntGraph.Edge old_edge, IntGraph.Edge new_edge) {
		E orig_edge = edge_map.get(old_edge);
		edge_map.remove(old_edge);
		edge_map.put(new_edge, orig_edge);
	}

	public void duplicate(IntGraph.Edge oedge, IntGraph.Edge nedge) {
		edge_map.put(nedge, edge_map.get(oedge));
	}
}
