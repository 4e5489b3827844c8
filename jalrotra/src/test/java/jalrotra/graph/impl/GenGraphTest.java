/*
 * Checks that removing a vertex from a WorkGraph also removes the edge leaving it, so its former
 * successor is left with no predecessors.
 */
package jalrotra.graph.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jalrotra.graph.work.WorkGraph;

class GenGraphTest {

	@Test
	void removeVertexDropsItsOutEdges() {
		WorkGraph graph = new WorkGraph();
		WorkGraph.Vertex a = new WorkGraph.Vertex(), b = new WorkGraph.Vertex();
		graph.addVertex(a);
		graph.addVertex(b);
		graph.addEdge(new WorkGraph.Edge(a, b));
		graph.removeVertex(a);
		assertTrue(graph.getPredecessors(b).isEmpty());
	}
}
