package jalrotra.graph.visual;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * This is an abstract inputer used to handle click action on the graph area.
 *
 */
public abstract class ClickHandler<V, E> extends MouseAdapter implements InputHandler<V, E> {
	/**
	 * viewer is null until install, and enable and disable dereference it.
	 */
	protected GraphViewer<V, E> viewer;
	protected MouseEvent event;
	
	/**
	 * This event provides a getPoint() method to get the position on which the click happened
	 * @return : last click event
	 */
	public MouseEvent getEvent() {
		return event;
	}

	/**
	 * The event is stored before the callbacks run, so subclasses can read the click position
	 * through getEvent.
	 */
	public void setEvent(MouseEvent event) {
		this.event = event;
	}
	
	/**
	 * This method is called by GraphViewer to register the graph-viewer in this input-handler.
	 * @param viewer: The graph-viewer for which the input-handler is used.
	 */
	@Override
	public void install(GraphViewer<V, E> viewer){
		this.viewer = viewer;
		this.enable();
	}
	
	@Override
	public void uninstall() {
		// Only the mouse listener is removed; viewer is kept, so enable can re-register it later.
		this.disable();
	}
	
	/************** From Mouse Adapter **************/

	/**
	 * Overriding of the MouseAdapter method. Used to get the visual component, the
	 * position where the click happened and to call the right method.  
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Update the position of the point
		Point pt = e.getPoint();
		
		// compute the point in the graph
		setEvent(e);
		// The event keeps display coordinates. Only pt is passed as the second argument and then
		// used for the component lookup.
		viewer.displayToGraph(e.getPoint(), pt);
		
		// test which object is selected
		VisualComponent comp = viewer.getVisualGraph().getContainerComponent(pt);	
		// Any click count above 1 goes to onDoubleClick, whatever the button, and triple clicks
		// do too. Single clicks with other buttons are ignored.
		if (e.getClickCount() > 1 ) {
			onDoubleClick(viewer.getVisualGraph(), comp);
		} else {
				
			// Right button
			if (SwingUtilities.isRightMouseButton(e))
				onClickRight(viewer.getVisualGraph(), comp);
			// Left button
			else if(SwingUtilities.isLeftMouseButton(e))
				onClickLeft(viewer.getVisualGraph(), comp);
		}
	}

	/************** To define **************/
	
	/**
	 * This method is called when the mouse is clicked with the right button on the graph area.
	 * Define it in the inherited class.
	 * @param graph : the visual graph on which the click happened
	 * @param component : the component which is on the click position
	 */
	protected abstract void onClickRight(VisualGraph<V, E> graph, VisualComponent component);
	
	/**
	 * This method is called when the mouse is clicked with the left button on the graph area.
	 * Define it in the inherited class.
	 * @param graph : the visual graph on which the click happened
	 * @param component : the component which is on the click position
	 */
	protected abstract void onClickLeft(VisualGraph<V, E> graph, VisualComponent component);
	
	/**
	 * This method is called when the mouse is double-clicked on the graph area.
	 * Define it in the inherited class.
	 * @param graph : the visual graph on which the click happened
	 * @param component : the component which is on the click position
	 */
	protected abstract void onDoubleClick(VisualGraph<V, E> graph, VisualComponent component);
	
	
	@Override
	public void disable() {
		viewer.getGraphComponent().removeMouseListener(this);
	}

	@Override
	public void enable() {
		viewer.getGraphComponent().addMouseListener(this);
	}
	
	/**
	 * Nothing with the graphs
	 */
	@Override
	public void graphChanged(){};

}
