/*
 * Creates plain work-graph vertices and edges that carry only topology.
 */
package jalrotra.graph.work;

import jalrotra.graph.trans.GraphFactory;

/**
 * Basic factory for work graphs.
 *
 */
public class WorkGraphFactory implements GraphFactory<WorkGraph.Vertex, WorkGraph.Edge> {

	@Override
	public WorkGraph.Vertex makeVertex() {
		return new WorkGraph.Vertex();
	}

	@Override
	public WorkGraph.Vertex makeVertex(WorkGraph.Vertex vertex) {
		// The given vertex is ignored; the result is a fresh, empty vertex.
		return new WorkGraph.Vertex();
	}

	@Override
	public WorkGraph.Edge makeEdge(WorkGraph.Edge edge, WorkGraph.Vertex source, WorkGraph.Vertex sink) {
		// The original edge is ignored; only the new endpoints are used.
		return new WorkGraph.Edge(source, sink);
	}

	@Override
	public WorkGraph.Edge makeEdge(WorkGraph.Vertex source, WorkGraph.Vertex sink) {
		return new WorkGraph.Edge(source, sink);
	}

}
