package jalrotra.graph.algo;

import java.util.ArrayList;
import java.util.List;

import jalrotra.graph.DiGraph;

/**
 * Orders the vertices inside each layer to reduce edge crossings, by barycenter sweeps going down
 * then up, as long as the crossing count drops (StopCase.StopCaseCrossNumber ends it earlier when
 * no crossing remains or time is out). Only edges between adjacent layers are counted and used.
 * @param <V>	Vertex type.
 * @param <E>	Edge type.
 */
public class CrossingMinimizer<V, E> {
	/**
	 * Time limit in milliseconds given to StopCase.StopCaseCrossNumber.
	 */
	static final long timeCross = 1000L;

	DiGraph<V, E> graph;
	V entry;
	LayerPartition<V, E> part;
	ArrayList<ArrayList<V>> layers = new ArrayList<ArrayList<V>>();
	int[] columns;
	double[] keys;

	/**
	 * Build a crossing minimizer.
	 * @param graph	Graph whose edges all span at most one layer.
	 * @param entry	Entry vertex.
	 */
	public CrossingMinimizer(DiGraph<V, E> graph, V entry) {
		this.graph = graph;
		this.entry = entry;
	}

	/**
	 * Compute the layers and order them.
	 */
	public void run() {
		part = new LayerPartition<V, E>(graph, entry);
		part.run();
		int cnt = graph.countVertices();
		columns = new int[cnt];
		keys = new double[cnt];
		layers.clear();
		for(int i = 0; i < part.getLayerCount(); i++)
			layers.add(new ArrayList<V>(part.getLayer(i)));
		renumber();
		int cross = countCrossings();
		ArrayList<ArrayList<V>> best = copy();
		StopCase.StopCaseCrossNumber stop = new StopCase.StopCaseCrossNumber(timeCross);
		while(!stop.satisfactory(cross)) {
			for(int i = 1; i < layers.size(); i++)
				sort(i, i - 1, false);
			for(int i = layers.size() - 2; i >= 0; i--)
				sort(i, i + 1, true);
			int ncross = countCrossings();
			if(ncross >= cross)
				break;
			cross = ncross;
			best = copy();
		}
		layers = best;
		renumber();
	}

	private ArrayList<ArrayList<V>> copy() {
		ArrayList<ArrayList<V>> res = new ArrayList<ArrayList<V>>();
		for(ArrayList<V> layer : layers)
			res.add(new ArrayList<V>(layer));
		return res;
	}

	private void renumber() {
		for(ArrayList<V> layer : layers)
			for(int i = 0; i < layer.size(); i++)
				columns[graph.getIndex(layer.get(i))] = i;
	}

	/**
	 * Sort a layer by the mean column of its neighbours in the other layer (successors if down is
	 * true, else predecessors); a vertex without such neighbour keeps its column.
	 */
	private void sort(int layer, int other, boolean down) {
		for(V vertex : layers.get(layer)) {
			double sum = 0;
			int n = 0;
			for(E edge : down ? graph.getSuccessors(vertex) : graph.getPredecessors(vertex)) {
				V end = down ? graph.getSink(edge) : graph.getSource(edge);
				if(part.getLayer(end) == other) {
					sum += columns[graph.getIndex(end)];
					n++;
				}
			}
			int index = graph.getIndex(vertex);
			keys[index] = n == 0 ? columns[index] : sum / n;
		}
		// The sort is stable, so ties keep their current order.
		layers.get(layer).sort((a, b) -> Double.compare(keys[graph.getIndex(a)], keys[graph.getIndex(b)]));
		renumber();
	}

	/**
	 * Count the crossings of the edges going from each layer to the next one.
	 */
	private int countCrossings() {
		int cross = 0;
		for(int l = 0; l + 1 < layers.size(); l++) {
			ArrayList<int[]> edges = new ArrayList<int[]>();
			for(V vertex : layers.get(l))
				for(E edge : graph.getSuccessors(vertex))
					if(part.getLayer(graph.getSink(edge)) == l + 1)
						edges.add(new int[] { getColumn(vertex), getColumn(graph.getSink(edge)) });
			for(int i = 0; i < edges.size(); i++)
				for(int j = i + 1; j < edges.size(); j++)
					if((edges.get(i)[0] - edges.get(j)[0]) * (edges.get(i)[1] - edges.get(j)[1]) < 0)
						cross++;
		}
		return cross;
	}

	/**
	 * Get the number of layers.
	 * @return	Layer count.
	 */
	public int getLayerCount() {
		return layers.size();
	}

	/**
	 * Get the vertices of a layer, from left to right.
	 * @param layer	Layer number.
	 * @return		Ordered vertices.
	 */
	public List<V> getOrderedVertices(int layer) {
		return layers.get(layer);
	}

	/**
	 * Get the position of a vertex inside its layer.
	 * @param vertex	Vertex.
	 * @return			Column, 0 for the leftmost.
	 */
	public int getColumn(V vertex) {
		return columns[graph.getIndex(vertex)];
	}

	/**
	 * Get the left neighbour of a vertex in its layer.
	 * @param vertex	Vertex.
	 * @return			Left neighbour or null at the left end.
	 */
	public V getLeft(V vertex) {
		int column = getColumn(vertex);
		return column == 0 ? null : layers.get(part.getLayer(vertex)).get(column - 1);
	}

	/**
	 * Get the right neighbour of a vertex in its layer.
	 * @param vertex	Vertex.
	 * @return			Right neighbour or null at the right end.
	 */
	public V getRight(V vertex) {
		List<V> layer = layers.get(part.getLayer(vertex));
		int column = getColumn(vertex);
		return column + 1 == layer.size() ? null : layer.get(column + 1);
	}

	/**
	 * Get the layer partition the layers come from.
	 * @return	Layer partition.
	 */
	public LayerPartition<V, E> getLayerPartition() {
		return part;
	}
}
