/*
 * Implements the Layout interface around a layer layout built per instance. Calling layout creates
 * a builder over the given graph and empty working collections but changes neither graph.
 * Observers are neither stored nor notified.
 */
package jalrotra.graph.sese;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jalrotra.graph.layout.LayerLayout;
import jalrotra.graph.layout.Layout;
import jalrotra.graph.layout.LayoutObserver;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

public class SESELayout<V, E> implements Layout<V, E> {

	LayerLayout<V, E> layer;

	public SESELayout() {
		layer = new LayerLayout<V, E>();
	}

	/**
	 * The builder, vertex list, vertex map and new graph are local, so none of them outlive the
	 * call.
	 */
	public void layout(Graphics2D g, VisualGraph<V, E> graph) throws Exception {

		SESEVisualBuilder<V, E> builder = new SESEVisualBuilder<V, E>(graph);
		Vector<VisualVertex> layers = new Vector<VisualVertex>();
		HashMap<V, VisualVertex> map = new HashMap<V, VisualVertex>();
		VisualGraph<V, E> newGraph = new VisualGraph<V, E>();

		// Hashtable rejects null keys and values, so any later insert needs a non-null vertex and
		// edge.
		Hashtable<VisualVertex, VisualEdge> edgeToEntry = new Hashtable<VisualVertex, VisualEdge>();
		Hashtable<VisualVertex, VisualEdge> edgeToExit = new Hashtable<VisualVertex, VisualEdge>();
	}

	/**
	 * Registrations are not kept, so removing an observer has no effect.
	 */
	public void removeObserver(LayoutObserver observer) {
	}

	public void addObserver(LayoutObserver observer) {
	}
}
