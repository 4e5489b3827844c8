package jalrotra.graph.work;

import java.io.PrintStream;

import jalrotra.graph.impl.GenGraph;

/**
 * This class supports a special implementation of
 * graphs working on a DiGraph. It can be used to perform
 * reduction on the graph.
 * <p>For that, it transforms the edges of the original graph
 * into new edges so the user is not allowed to directly create
 * new vertices or new edges.
 * It is the responsibility of WorkBuilder to create the work graph
 * and WorkFactory to build new edges and new vertices.
 * <p>However, the user has the possibility to remove edges and vertices.
 * Specific Edge and Vertex may be used to store any relevant information
 * to the work in process.
 * 
 */
public class WorkGraph
	extends GenGraph<WorkGraph.Vertex, WorkGraph.Edge> {

	public static class Vertex
		extends GenGraph.Vertex<Edge> {
	}
	
	public static class Edge
		extends GenGraph.Edge<Vertex> {
		
		public Edge(Vertex source, Vertex sink) {
			super(source, sink);
		}
	}
	
	/**
	 * Writes Graphviz dot, naming vertices by getIndex; vertices without edges do not appear in
	 * the output.
	 */
	public void dump(PrintStream out) {
		out.println("digraph work {");
		for(Vertex v: getVertices())
			for(Edge e: getSuccessors(v))
				out.println(getIndex(v) + " -> " + getIndex(getSink(e)) + ";");
		out.println("}");
	}
}
