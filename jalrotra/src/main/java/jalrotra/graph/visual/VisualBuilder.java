package jalrotra.graph.visual;

import jalrotra.graph.DiGraph;

/**
 * Interface for a visualization builder.
 *
 * @param <V>	Source vertex type.
 * @param <E>	Source edge type.
 */
public interface VisualBuilder<V, E> {

	/**
	 * Called once before any vertex or edge is built; end() is called once after all edges.
	 */
	void begin(DiGraph<V, E> graph);
	VisualVertex buildVertex(V v);
	VisualEdge buildEdge(E e, VisualVertex src, VisualVertex sink);
	void end();
	
}
