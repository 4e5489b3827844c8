/*
 * Abstract edge between two visual vertices, kept in the generic graph with its own depth and ID;
 * it has no arrow at either end unless a subclass overrides the getters, and subclasses supply
 * label and shape.
 */
package jalrotra.graph.visual;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

import jalrotra.graph.impl.GenGraph;

/**
 * Class for edges. No spatial information is permitted for that class.
 */
public abstract class VisualEdge
extends			GenGraph.Edge<VisualVertex>
implements 		VisualComponent
{
	int depth = 0;
	
	/**
	 * Taken from the same counter as vertices and decorators when the edge is created.
	 */
	final int uid = VisualGraph.uid++;
	
	
	public VisualEdge(VisualVertex source, VisualVertex sink) {
		super(source,sink);
	}

	public Arrow getSourceArrow() {
		return Arrow.NONE;
	}

	public Arrow getSinkArrow() {
		return Arrow.NONE;
	}

	public int getDepth() {
		return depth;
	}
	
	public void setDepth(int d) {
		depth = d;
	}
	
	public int getID() {
		return uid;
	}
	
	public abstract Dimension getLabelSize(Graphics2D g2);
	public abstract boolean hasLabel();
	public abstract void setLabelPos(Point p);
	
	public abstract void setEdgeShape(EdgeShape shape);
	public abstract void computePositionLabel();

}
