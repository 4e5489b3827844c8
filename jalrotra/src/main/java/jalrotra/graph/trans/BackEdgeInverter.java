package jalrotra.graph.trans;

import java.util.Vector;

import jalrotra.graph.MutableDiGraph;
import jalrotra.graph.algo.BackInfo;
import jalrotra.graph.algo.SpanningTree;

/**
 * Remove the back edges by inverting them.
 * @param <V>	Vertex underlying class.
 * @param <E>	Edge underlying class.
 */
public class BackEdgeInverter<V, E> {
	V entry;
	private MutableDiGraph<V, E> graph;
	EdgeFactory<V, E> factory;
	private BackInfo<E> back;

	
	/**
	 * Build a back edge inverter.
	 * @param graph		Graph to transform.
	 * @param entry		Entry vertex of the graph.
	 * @param factory	Factory used to build the inverted edges.
	 */
	public BackEdgeInverter(MutableDiGraph<V, E> graph, V entry, EdgeFactory<V, E> factory) {
		this.graph = graph;
		this.factory = factory;
		this.entry = entry;
	}
	
	
	public void setBackInfo(BackInfo<E> back) {
		this.back = back;
	}
	
	
	/**
	 * Actually invert the back edges.
	 */
	public void run() {
		
		// Without injected back info, a spanning tree is built from the entry and kept in back, so
		// later runs reuse it.
		if(back == null) {
			SpanningTree<V, E> span = new SpanningTree<V, E>(graph, entry);
			span.run();
			back = span;
		}
		
		// build the list of back edges
		Vector<E> to_invert = new Vector<E>();
		// Back edges are collected first so that the graph is not modified while its successors
		// are being walked.
		for(V vertex :  graph.getVertices()) {
			for(E edge : graph.getSuccessors(vertex))
				if(back.isBackEdge(edge))
					to_invert.add(edge);
		}
		
		// invert the back edges
		for(E edge : to_invert) {
			V source = graph.getSource(edge);
			V sink = graph.getSink(edge);
			// The new edge copies the model edge's content with source and sink swapped, and is
			// added only after the original is removed.
			E iedge = factory.makeEdge(edge, sink, source);
			graph.removeEdge(edge);
			graph.addEdge(iedge);
		}
	}
	
}
