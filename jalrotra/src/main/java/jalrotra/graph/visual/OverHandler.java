package jalrotra.graph.visual;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * This class is an helper that let handle enter and exit events
 * on the visual components.
 * 
 * To use it, it has to be subclasses (for easier use) and
 * methods entered() and exited() may be redefined.
 */
public class OverHandler<V, E> implements InputHandler<V, E>, MouseMotionListener {

	GraphViewer<V, E> viewer;
	Point pt = new Point();
	VisualComponent comp;

	public void install(GraphViewer<V, E> viewer) {
		this.viewer = viewer;
		enable();
	}
	
	public void uninstall() {
		disable();
		// Cleared after disable, which still needs the viewer.
		viewer = null;
	}
	
	public void enable() {
		viewer.gpane.addMouseMotionListener(this);
	}
	
	public void disable() {
		viewer.gpane.removeMouseMotionListener(this);
	}
	
	public void graphChanged() { }

	public void mouseDragged(MouseEvent event) { }

	public void mouseMoved(MouseEvent event) {
		// The pointer is converted to graph space before the lookup.
		viewer.displayToGraph(event.getPoint(), pt);
		VisualComponent new_comp
			= viewer.getVisualGraph().getContainerComponent(pt);
		// Callbacks fire only when the component under the pointer changes. exited always comes
		// before entered, and null means no component.
		if(comp != new_comp) {
			if(comp != null)
				exited(comp);
			comp = new_comp;
			if(comp != null)
				entered(comp);
		}
	}

	/**
	 * Called when the pointer enters a visual component.
	 * @param component	Visual component entered.
	 */ 
	protected void entered(VisualComponent component) { }
	
	/**
	 * Called when the pointer exits a visual component.
	 * @param component	Visual component exited.
	 */ 
	protected void exited(VisualComponent component) { }
	
	protected GraphViewer<V, E> getViewer() {
		return viewer;
	}
}
