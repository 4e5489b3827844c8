/*
 * Gives every edge a straight line between its end vertices without moving any vertex. Each line
 * starts from the centers of the two vertex rectangles, passed through each end vertex's
 * intersect, and carries no arrows.
 */
package jalrotra.graph.layout;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import jalrotra.graph.visual.EdgeLine;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

/**
 * Empty layout used to put a raw layout into a graph.
 */
public class NullLayout<V, E> implements Layout<V, E> {

	@Override
	public void layout(Graphics2D g, VisualGraph<V, E> graph) {
		for(VisualVertex vertex: graph.getVertices())
			for(VisualEdge edge: graph.getSuccessors(vertex)) {
				Point source = new Point();
				Point sink = new Point();
				Rectangle sorect = graph.getSource(edge).getRect();
				Rectangle sirect = graph.getSink(edge).getRect();
				// Centers use integer division: a rectangle at (10,20) sized 30 by 11 gives
				// (25,25).
				source.x = sorect.x + sorect.width / 2;
				source.y = sorect.y + sorect.height / 2;
				sink.x = sirect.x + sirect.width / 2;
				sink.y = sirect.y + sirect.height / 2;
				// Each end vertex gets its own point first and the other end's point second.
				graph.getSource(edge).intersect(source, sink);
				graph.getSink(edge).intersect(sink, source);
				edge.setEdgeShape(new EdgeLine(source, sink, null, null));
			}
	}

	@Override
	public void removeObserver(LayoutObserver observer) {
	}

	@Override
	public void addObserver(LayoutObserver observer) {
	}

}
