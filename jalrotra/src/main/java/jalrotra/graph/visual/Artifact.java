package jalrotra.graph.visual;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Artifact added to a component to make it more
 * visible.
 *
 */
public interface Artifact {

	/**
	 * Ask for displaying the artifact.
	 * @param graph		Graph through which the display is done.
	 */
	public void display(Graphics2D graph);
	
	/**
	 * Get the bounds of the artifact on the visual graph.
	 * @return	Bounding box of the artifact.
	 */
	public Rectangle getBounds();
	
}
