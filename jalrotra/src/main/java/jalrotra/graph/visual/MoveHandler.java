/*
 * Pans the graph view by dragging with the left mouse button. enable registers the handler as a
 * mouse listener on the viewer's graph component. A left press stores the pointer position, adds
 * the handler as a motion listener and shows the move cursor. Each drag passes the position change
 * to moveRel, and a left release restores the cursor and removes the motion listener.
 */
package jalrotra.graph.visual;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class MoveHandler<V, E> extends MouseAdapter implements InputHandler<V, E> {

	GraphViewer<V, E> viewer;
	int x, y;
	Cursor old;
	
	/**
	 * The viewer must be stored before enable, which reads it to find the component.
	 */
	public void install(GraphViewer<V, E> viewer) {
		this.viewer = viewer;
		enable();
	}

	public void uninstall() {
		disable();
	}
	
	public void mousePressed(MouseEvent e) {		
		if(e.getButton() == MouseEvent.BUTTON1) {
			x = e.getX();
			y = e.getY();
			JComponent component = viewer.getGraphComponent();
			component.addMouseMotionListener(this);
			old = component.getCursor();
			component.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1) {
			JComponent component = viewer.getGraphComponent();
			component.setCursor(old);
			component.removeMouseMotionListener(this);
		}
	}

	public void mouseDragged(MouseEvent e) {
		// The delta is previous minus current, so dragging 5 right gives dx = -5; moveRel lowers
		// the display origin and the graph follows the pointer.
		int dx = x - e.getX(), dy = y - e.getY();
		if(dx != 0 || dy != 0)
			viewer.moveRel(dx, dy);
		// Storing each position makes the next delta relative to the last drag event, not to the
		// press.
		x = e.getX();
		y = e.getY();
	}

	public void disable() {
		viewer.getGraphComponent().removeMouseListener(this);
	}

	public void enable() {
		viewer.getGraphComponent().addMouseListener(this);
	}
	
	public void graphChanged() {
	}
}
