/*
 * Base for rectangle-based components, keeping depth, a bounds rectangle that move shifts in place
 * and a fixed ID.
 */
package jalrotra.graph.visual;

import java.awt.Rectangle;

/**
 * Visual components consisting of a rectangle.
 * @param	<V>	Type of represented components.
 */
public abstract class VisualDecorator<V> implements VisualComponent {
	int depth;
	final int uid;
	Rectangle bounds = new Rectangle();
	
	protected VisualDecorator() {
		// Drawn from the counter vertices and edges also use, so the depth comparator can tell
		// decorators apart from them.
		uid = VisualGraph.uid++;
	}
	
	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public int getID() {
		return uid;
	}

	@Override
	public Rectangle getRect() {
		return bounds;
	}

	@Override
	public void move(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}

	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}
}
