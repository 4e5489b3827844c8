/*
 * Checks that CrossingMinimizer's ordered layers agree with its LayerPartition and have no
 * crossings, and that EndFinder reports only the cycles that have no incoming edge from outside.
 */
package jalrotra.graph.algo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalrotra.graph.work.IntGraph;

class LayeringTest {

	/**
	 * Layers 0 | 1 2 3 | 5 4 as first found, where 1->4 crosses 2->5; IntGraph's iterables are
	 * single-use.
	 */
	@Test
	void ordersLayersWithoutCrossing() {
		IntGraph graph = new IntGraph();
		for(int i = 0; i < 6; i++)
			graph.addVertex();
		int[][] edges = { { 0, 3 }, { 0, 2 }, { 0, 1 }, { 1, 4 }, { 3, 4 }, { 2, 5 } };
		for(int[] e : edges)
			graph.addEdge(graph.makeEdge(e[0], e[1]));
		// Vertex 0 is the entry.
		CrossingMinimizer<Integer, IntGraph.Edge> min = new CrossingMinimizer<Integer, IntGraph.Edge>(graph, 0);
		min.run();
		LayerPartition<Integer, IntGraph.Edge> part = min.getLayerPartition();

		int seen = 0;
		// For each vertex in each ordered layer, checks that its layer, its column and its left
		// and right neighbours all match its position in the list.
		for(int l = 0; l < min.getLayerCount(); l++) {
			List<Integer> layer = min.getOrderedVertices(l);
			for(int c = 0; c < layer.size(); c++) {
				int v = layer.get(c);
				seen++;
				// The cast selects the vertex overload of getLayer instead of the one that returns
				// a layer's list.
				assertEquals(l, part.getLayer((Integer) v));
				assertEquals(c, min.getColumn(v));
				assertEquals(c == 0 ? null : layer.get(c - 1), min.getLeft(v));
				assertEquals(c == layer.size() - 1 ? null : layer.get(c + 1), min.getRight(v));
			}
		}
		assertEquals(6, seen);
		for(int[] e : edges) {
			// Each edge must go down exactly one layer. For two edges leaving the same layer, the
			// column differences at both ends must never have opposite signs, since opposite signs
			// mean the edges cross.
			assertEquals(part.getLayer((Integer) e[0]) + 1, part.getLayer((Integer) e[1]));
			for(int[] f : edges)
				if(part.getLayer((Integer) e[0]) == part.getLayer((Integer) f[0]))
					assertFalse((min.getColumn(e[0]) - min.getColumn(f[0])) * (min.getColumn(e[1]) - min.getColumn(f[1])) < 0);
		}
	}

	/**
	 * Every vertex has a predecessor: cycles 0<->1 and 2<->3 with 2->0, so only the second cycle
	 * needs an entry.
	 */
	@Test
	void findsOneEntryPerSourceCycle() {
		IntGraph graph = new IntGraph();
		for(int i = 0; i < 4; i++)
			graph.addVertex();
		for(int[] e : new int[][] { { 0, 1 }, { 1, 0 }, { 2, 3 }, { 3, 2 }, { 2, 0 } })
			graph.addEdge(graph.makeEdge(e[0], e[1]));
		EndFinder<Integer, IntGraph.Edge> ends = new EndFinder<Integer, IntGraph.Edge>(graph);
		ends.run();
		assertEquals(Arrays.asList(2), ends.getEntries());
	}
}
