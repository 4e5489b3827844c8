package jalrotra.graph.algo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jalrotra.graph.DiGraph;

/**
 * Longest-path layering: a vertex lies one layer below its lowest predecessor, so on an acyclic
 * graph every edge goes down at least one layer. Vertices left in cycles are still placed, each
 * below its already placed predecessors, so every vertex gets exactly one layer.
 * @param <V>	Vertex type.
 * @param <E>	Edge type.
 */
public class LayerPartition<V, E> {
	DiGraph<V, E> graph;
	V entry;
	int[] layers;
	ArrayList<List<V>> parts = new ArrayList<List<V>>();

	/**
	 * Build a layer partition.
	 * @param graph	Graph to partition.
	 * @param entry	Entry vertex, put in layer 0.
	 */
	public LayerPartition(DiGraph<V, E> graph, V entry) {
		this.graph = graph;
		this.entry = entry;
	}

	/**
	 * Compute the layers.
	 */
	public void run() {
		int cnt = graph.countVertices();
		layers = new int[cnt];
		int[] waiting = new int[cnt];
		boolean[] done = new boolean[cnt];
		parts.clear();
		ArrayList<V> vertices = new ArrayList<V>();
		vertices.add(entry);
		for(V vertex : graph.getVertices())
			if(graph.getIndex(vertex) != graph.getIndex(entry))
				vertices.add(vertex);
		LinkedList<V> todo = new LinkedList<V>();
		for(V vertex : vertices) {
			for(E edge : graph.getPredecessors(vertex))
				waiting[graph.getIndex(vertex)]++;
			if(waiting[graph.getIndex(vertex)] == 0)
				todo.add(vertex);
		}
		int next = 0;
		for(int placed = 0; placed < cnt; placed++) {
			// When only cycles remain, their first vertex is placed without waiting for them.
			if(todo.isEmpty()) {
				while(done[graph.getIndex(vertices.get(next))])
					next++;
				todo.add(vertices.get(next));
			}
			V vertex = todo.remove();
			int index = graph.getIndex(vertex);
			done[index] = true;
			while(parts.size() <= layers[index])
				parts.add(new ArrayList<V>());
			parts.get(layers[index]).add(vertex);
			for(E edge : graph.getSuccessors(vertex)) {
				int sink = graph.getIndex(graph.getSink(edge));
				if(done[sink])
					continue;
				layers[sink] = Math.max(layers[sink], layers[index] + 1);
				if(--waiting[sink] == 0)
					todo.add(graph.getSink(edge));
			}
		}
	}

	/**
	 * Get the number of layers.
	 * @return	Layer count.
	 */
	public int getLayerCount() {
		return parts.size();
	}

	/**
	 * Get the layer of a vertex.
	 * @param vertex	Vertex.
	 * @return			Its layer, 0 for the entry.
	 */
	public int getLayer(V vertex) {
		return layers[graph.getIndex(vertex)];
	}

	/**
	 * Get the vertices of a layer.
	 * @param layer	Layer number.
	 * @return		Its vertices.
	 */
	public List<V> getLayer(int layer) {
		return parts.get(layer);
	}
}
