/*
 * Keeps a mutable directed graph whose adjacency lives in the vertex and edge objects. Each vertex
 * holds its slot in the vector and lists of outgoing and incoming edges, and each edge holds its
 * two ends. Edge lists are filled from the raw end fields, while the ends that get reported follow
 * each edge's reverse flag.
 */
package jalrotra.graph.impl;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import jalrotra.graph.MutableDiGraph;

/**
 * Generic graph implementation.
 * @param V type of vertices
 * @param E type of edges
 */
public class GenGraph<V extends GenGraph.Vertex<E>, E extends GenGraph.Edge<V>> implements MutableDiGraph<V, E> {
	Vector<V> vertices = new Vector<V>();

	public V getSink(E edge) {
		return edge.getSink();
	}

	public V getSource(E edge) {
		return edge.getSource();
	}

	public void addVertex(V vertex) {
		// The new vertex's index equals its slot, because it is set before the append.
		vertex.index = vertices.size();
		vertices.add(vertex);
		// Clearing both lists means a vertex that is added again starts with no edges.
		vertex.succs.clear();
		vertex.preds.clear();
	}

	public void removeVertex(V vertex) {
		// update indexes on vertices
		V last = vertices.lastElement();
		if(vertex != last) {
			last.index = vertex.index;
			vertices.set(last.index, last);
		}
		vertices.setSize(vertices.size() - 1);
		
		// remove edges
		Vector<E> remove = new Vector<E>();
		// Drops every edge in the remaining vertices that points to or from the removed vertex.
		for(V cur: vertices) {
			
			// match out edges
			for(E edge: cur.succs) {
				if(edge.sink == vertex)
					remove.add(edge);
			}
			if(!remove.isEmpty())
				for(E edge: remove)
					cur.succs.remove(edge);
			remove.clear();				

			// match in edges
			for(E edge: cur.preds) {
				if(edge.source == vertex)
					remove.add(edge);
			}
			cur.preds.removeAll(remove);
			remove.clear();
		}		
	}

	public void addEdge(E edge) {
		// Uses the raw source and sink fields, so an edge added after reverseEdge still sits in
		// its original lists.
		edge.source.succs.add(edge);
		edge.sink.preds.add(edge);
	}

	public void removeEdge(E edge) {
		edge.source.succs.remove(edge);
		edge.sink.preds.remove(edge);
	}

	public Collection<V> getVertices() {
		return vertices;
	}

	public Collection<E> getSuccessors(V vertex) {
		return vertex.succs;
	}

	public Collection<E> getPredecessors(V vertex) {
		return vertex.preds;
	}
	
	
	/**
	 * Vertex of the raw graph.
	 * @param E edge type
	 */
	public static class Vertex<E> {
		int index;
		LinkedList<E> succs = new LinkedList<E>();
		LinkedList<E> preds = new LinkedList<E>();
	}
	
	
	/**
	 * Edge of the raw graph.
	 * @param V vertex type
	 */
	public static class Edge<V> {
		V source;
		V sink;
		boolean reverse = false;
		boolean dfsIsBackedge = true;
		
		/**
		 * Returns sink instead of source while reverse is set.
		 */
		public V getSource() {
			if(!reverse)
				return source;
			else
				return sink;
		}
		
		public V getSink() {
			if(!reverse)
				return sink;
			else
				return source;
		}
		
		public void reverseEdge() {
			reverse = !reverse;
		}
		
		public Edge(V source, V sink) {
			this.source = source;
			this.sink = sink;
			reverse = false;
		}

		public boolean getReverse() {
			return this.reverse;
		}
		
		
		public boolean isDfsIsBackedge() {
			return dfsIsBackedge;
		}

		public void setDfsIsBackedge(boolean dfsIsBackedge) {
			this.dfsIsBackedge = dfsIsBackedge;
		}


	}

	@Override
	public int countVertices() {
		return vertices.size();
	}


	@Override
	public int getIndex(V vertex) {
		return vertex.index;
	}
	
}
