package jalrotra.graph.trans;

import java.util.Collection;
import java.util.Vector;

import jalrotra.graph.MutableDiGraph;

/**
 * Remove edges whose source and sink is the same vertex.
 * @param <V>	Class of the represented vertices.
 * @param <E>	Class of the represented edges.
 */
public class SingleLoopRemover<V, E> {
	MutableDiGraph<V, E> graph;
	
	/**
	 * Build a single loop remover.
	 * @param graph
	 */ 
	public SingleLoopRemover(MutableDiGraph<V, E> graph) {
		this.graph = graph;
	}
	
	public void run() {
		run(new Vector<E>());
	}
	
	/**
	 * Self-loops are appended to removed so the caller gets them back. Anything already in the
	 * collection is removed from the graph too.
	 */
	public void run(Collection<E> removed) {
		
		// Build the list of edges to remove
		for(V vertex: graph.getVertices()) {
			for(E edge: graph.getSuccessors(vertex)) {
				// This compares identity, so only the very same vertex object counts as a loop.
				if (graph.getSink(edge) == vertex)
					removed.add(edge);
			}
		}
		
		// Remove edges
		for (E edge: removed)
			graph.removeEdge(edge);
	}
}
