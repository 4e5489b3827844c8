/*
 * Abstract vertex with depth and an ID from the shared counter; intersect clips an edge endpoint
 * to its rectangle, highlighting stays off, and toString prints the ID.
 */
package jalrotra.graph.visual;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import jalrotra.graph.impl.GenGraph;

/**
 * Common class for all vertices.
 * This class has no visualization information.
 */
public abstract class VisualVertex
extends GenGraph.Vertex<VisualEdge>
implements 	VisualComponent
{

	int depth = 0;
	final int uid;

	public VisualVertex() {
		uid = VisualGraph.uid++;
	}


	public void computeBound() {
	}


	/**
	 * Moves in to where the line from in toward out crosses the rectangle: with rect (0,0,100,50),
	 * in (50,25) and out (250,75), the slope is 0.25 and the bottom edge would be hit at x 150,
	 * outside the rectangle, so the right side is used and in becomes (100,38).
	 */
	public final void intersect(Point in, Point out) {
		Rectangle rect = getRect();
		float div = (out.x - in.x);
		// Vertical line: only y moves, to the top or bottom edge.
		if(div == 0) {
			if(out.y <= in.y)
				in.y = rect.y;
			else
				in.y = rect.y + rect.height;
			return;
		}
		float a = (out.y - in.y) / div;
		// horizontal line: intersect with the left or right side
		if(a == 0) {
			if(out.x <= in.x)
				in.x = rect.x;
			else
				in.x = rect.x + rect.width;
			return;
		}
		float b = in.y - a * in.x;
		float y = (in.y >= out.y ? rect.y : rect.y + rect.height);
		float x = (y - b) / a;
		if(x < rect.x || x >= rect.x + rect.width) {
			x = in.x >= out.x ? rect.x : rect.x + rect.width;
			y = a * x + b;
		}
		in.x = Math.round(x);
		in.y = Math.round(y);
	}





	public abstract Dimension getMinSize(Graphics2D g2);
	public abstract void setBounds(Graphics2D g2, Rectangle r);

	public int getDepth() {
		return depth;
	}
	
	public void setDepth(int d) {
		depth = d;
	}
	
	public boolean contains(String str){
		return false;
	}
	
	public int getID() {
		return uid;
	}

	public void setHighlight(boolean v){}

	public boolean isHighlighted(){
		return false;
	}
	
	public String toString(){
		return  Integer.toString(this.getID());
	}

}
