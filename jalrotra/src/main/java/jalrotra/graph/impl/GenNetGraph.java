package jalrotra.graph.impl;

import jalrotra.graph.NetGraph;

/**
 * Implementation of a generic graph supporting the net graph interface.
 *
 *
 * @param <V>	Type of vertex.
 * @param <E>	Type of edge.
 */
public class GenNetGraph<V extends GenGraph.Vertex<E>, E extends GenGraph.Edge<V>> extends GenGraph<V, E>  implements NetGraph<V, E> {

	/**
	 * Both stay null until set. The setters do not add the vertex to the vertex list.
	 */
	V entry;
	V exit;

	@Override
	public V getEntry() {
		return entry;
	}

	@Override
	public V getExit() {
		return exit;
	}

	/**
	 * Set internal entry.
	 * @param entry
	 */
	public void setEntry(V entry) {
		this.entry = entry;
	}

	/**
	 * Set internal exit.
	 * @param exit
	 */
	public void setExit(V exit) {
		this.exit = exit;
	}

}
