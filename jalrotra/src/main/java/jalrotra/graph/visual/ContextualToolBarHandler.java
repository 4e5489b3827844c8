package jalrotra.graph.visual;

import java.awt.event.MouseEvent;

/**
 * OverHandler showing a toolbar as soon as the mouse
 * is over a component of the graph.
 *
 */
public class ContextualToolBarHandler<V, E> extends OverHandler<V, E> {
	ToolBarArtifact<V, E> bar;
	boolean shown = false;
	
	/**
	 * Select a bar according to the given component.
	 * @param component
	 * @return
	 */
	protected ToolBarArtifact<V, E> getBar(VisualComponent component) {
		// This returns null by default, so no bar is ever shown unless a subclass overrides it.
		return null;
	}
	
	/**
	 * Keep display if the current bar is on display.
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		// While a bar is shown, moves inside its bounds are swallowed, so moving from the
		// component onto the bar does not hide it.
		if(shown && bar.getBounds().contains(event.getPoint()))
			return;
		else
			super.mouseMoved(event);
	}
		

	
	@Override
	public void install(GraphViewer<V, E> viewer) {
		bar = new ToolBarArtifact<V, E>(viewer);
		super.install(viewer);
	}
	
	@Override
	public void uninstall() {
		super.uninstall();
		bar = null;
	}
	
	@Override
	public void entered(VisualComponent component) {
		// This replaces the bar built in install with getBar's result, which may be null. The
		// shown flag keeps exited from touching a null bar.
		bar = getBar(component);
		if(bar != null) {
			bar.show(component);
			shown = true;
		}
	}

	@Override
	public void exited(VisualComponent component) {
		if(shown) {
			bar.hide();
			shown = false;
		}
	}
	

}
