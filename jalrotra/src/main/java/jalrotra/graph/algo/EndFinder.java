package jalrotra.graph.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import jalrotra.graph.DiGraph;

/**
 * Finds the entries of a graph: the vertices without predecessors plus, for each group of cycles
 * that no such vertex reaches, one of its vertices, so that every vertex is reachable from an entry.
 * @param <V>	Vertex type.
 * @param <E>	Edge type.
 */
public class EndFinder<V, E> {
	DiGraph<V, E> graph;
	ArrayList<V> entries = new ArrayList<V>();

	/**
	 * Build an end finder.
	 * @param graph	Graph to look in.
	 */
	public EndFinder(DiGraph<V, E> graph) {
		this.graph = graph;
	}

	/**
	 * Find the entries.
	 */
	public void run() {
		entries.clear();
		boolean[] seen = new boolean[graph.countVertices()];
		ArrayList<V> vertices = new ArrayList<V>();
		for(V vertex : graph.getVertices())
			vertices.add(vertex);
		for(V vertex : vertices)
			if(!graph.getPredecessors(vertex).iterator().hasNext()) {
				entries.add(vertex);
				mark(vertex, seen);
			}
		// Candidates are picked in vertex order among the vertices still unreached; walking them
		// backwards drops those reached from a later one, leaving one vertex per source cycle group.
		ArrayList<V> cands = new ArrayList<V>();
		for(V vertex : vertices)
			if(!seen[graph.getIndex(vertex)]) {
				cands.add(vertex);
				mark(vertex, seen);
			}
		boolean[] kept = new boolean[seen.length];
		for(int i = cands.size() - 1; i >= 0; i--)
			if(!kept[graph.getIndex(cands.get(i))]) {
				entries.add(cands.get(i));
				mark(cands.get(i), kept);
			}
	}

	/**
	 * Mark every vertex reachable from start.
	 */
	private void mark(V start, boolean[] seen) {
		LinkedList<V> todo = new LinkedList<V>();
		todo.push(start);
		seen[graph.getIndex(start)] = true;
		while(!todo.isEmpty()) {
			V vertex = todo.pop();
			for(E edge : graph.getSuccessors(vertex)) {
				V sink = graph.getSink(edge);
				if(!seen[graph.getIndex(sink)]) {
					seen[graph.getIndex(sink)] = true;
					todo.push(sink);
				}
			}
		}
	}

	/**
	 * Get the entries found by run().
	 * @return	Entries.
	 */
	public Collection<V> getEntries() {
		return entries;
	}
}
