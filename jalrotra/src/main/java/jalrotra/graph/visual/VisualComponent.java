/*
 * Common contract for vertices, edges and decorators: identity, geometry, painting, hit testing,
 * highlight state and depth.
 */
package jalrotra.graph.visual;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Interface for all objects of a visual graph.
 */
public interface VisualComponent {

	public int getID();
	
	public void prepare(Graphics2D g2);
	public Rectangle getRect();

	public void move(int x, int y);
	public void resize(int w, int h);
	
	public void paint(Graphics2D g2);
	public void paintHighlight(Graphics2D g2);
	public boolean contains(Point2D p);
	
	public boolean isHighlighted();
	public void setHighlight(boolean on);
	
	public void setDepth(int depth);
	public int getDepth();

	
	/**
	 * Comparator listing component with ascending depth.
	 */
	public static class DepthComparator implements Comparator<VisualComponent> {
		
		public int compare(VisualComponent c1, VisualComponent c2) {
			// Lower depth sorts first, e.g. depth 2 before depth 5 since 2 - 5 is negative; equal
			// depths fall back to the ID, so components with distinct IDs don't tie.
			int res = c1.getDepth() - c2.getDepth();
			if(res == 0)
				res = c1.getID() - c2.getID();
			return res;
		}
	}
	
}
