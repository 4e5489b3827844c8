/*
 * Builds the SESE visual elements. Ordinary vertices and edges are wrapped in forwarding objects.
 * Virtual boxes stand for a subgraph inside the graph given at construction. Dotted virtual edges
 * connect to such boxes. begin and end do nothing, so the build methods can be called in any
 * order.
 */
package jalrotra.graph.sese;

import jalrotra.graph.DiGraph;
import jalrotra.graph.visual.VisualBuilder;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

public class SESEVisualBuilder<V, E> implements VisualBuilder<VisualVertex, VisualEdge> {

	VisualGraph<V, E> graph;
	
	public SESEVisualBuilder(VisualGraph<V, E> graph) {
		this.graph = graph;
	}
	
	public void begin(DiGraph<VisualVertex, VisualEdge> graph) {
	}

	/**
	 * The given edge stays the wrapped reference, so its look and geometry are shared.
	 */
	public VisualEdge buildEdge(VisualVertex source, VisualVertex sink, VisualEdge edge) {
		return new SESEEdge(source, sink, edge);
	}

	public VisualVertex buildVertex(VisualVertex vertex) {
		return new SESEVertex(vertex);
	}

	public void end() {
	}

	/**
	 * The stored graph becomes the box's outer graph and myGraph its subgraph; entry and exit are
	 * reshaped whenever the box moves.
	 */
	public VirtualVisualBox<V, E> buildVirtualVertex(VisualGraph<V,E> myGraph, VisualEdge entry, VisualEdge exit){
		return new VirtualVisualBox<V, E>(graph, myGraph, entry, exit);
	}

	/**
	 * The box has no entry or exit edge, so its move returns at once.
	 */
	public VirtualVisualBox<V, E> buildVirtualVertex(){
		return new VirtualVisualBox<V, E>();
	}

	/**
	 * Differs from the other buildEdge only in argument order; the passed edge is ignored and a
	 * new dotted edge is made.
	 */
	@Override
	public VisualEdge buildEdge(VisualEdge edge, VisualVertex source, VisualVertex sink) {
		return new SESEVirtualEdge(source, sink);
	}


}
