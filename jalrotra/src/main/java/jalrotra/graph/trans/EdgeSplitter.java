/*
 * Breaks each edge that jumps more than one layer down into a chain of one-layer edges through new
 * vertices. run first computes a LayerPartition from the entry vertex if none was supplied by
 * setLayerPartition. It then collects the long edges, and after that rewrites them, so that the
 * graph is not modified while its successor lists are being walked.
 */
package jalrotra.graph.trans;

import java.util.LinkedList;

import jalrotra.graph.MutableDiGraph;
import jalrotra.graph.algo.LayerPartition;

/**
 * Split all edges spanning more than one layer.
 *
 */
public class EdgeSplitter<V, E> {
	V entry;
	MutableDiGraph<V, E> graph;
	LayerPartition<V, E> layers;
	GraphFactory<V, E> factory;
	
	public EdgeSplitter(MutableDiGraph<V, E> graph, GraphFactory<V, E> factory, V entry) {
		this.graph = graph;
		this.factory = factory;
		this.entry = entry;
	}
	
	public void setLayerPartition(LayerPartition<V, E> layers) {
		this.layers = layers;
	}
	
	public void run() {
		if(layers == null) {
			layers = new LayerPartition<V, E>(graph, entry);
			layers.run();
		}
		
		// find the edges to split
		LinkedList<E> todo = new LinkedList<E>();
		for(V vertex : graph.getVertices()) {
			for(E edge : graph.getSuccessors(vertex)) {
				V sink = graph.getSink(edge);
				// Only edges going down by two or more layers are kept, so edges within a layer or
				// going up stay as they are.
				if(layers.getLayer(sink) - layers.getLayer(vertex) > 1)
					todo.add(edge);
			}			
		}
		
		// split the edges
		for(E edge : todo) {
			V sink = graph.getSink(edge);
			V source = graph.getSource(edge);
			// Number of new vertices: a source on layer 1 and a sink on layer 4 give 2 new
			// vertices and 3 edges (source to v1, v1 to v2, v2 to sink). Only the first edge is
			// modelled on the old one.
			int count = layers.getLayer(sink) - layers.getLayer(source) - 1;
			
			// adjust first edge
			V prev = factory.makeVertex();
			graph.addVertex(prev);
			E aedge = factory.makeEdge(edge, source, prev);
			graph.addEdge(aedge);
			
			// sequence further edges
			for(int i = 1; i < count; i++) {
				V vertex = factory.makeVertex();
				graph.addVertex(vertex);
				aedge = factory.makeEdge(prev, vertex);
				graph.addEdge(aedge);
				prev = vertex;
			}
			
			// final edge
			aedge = factory.makeEdge(prev, sink);
			graph.addEdge(aedge);
			graph.removeEdge(edge);
		}
	}
}
