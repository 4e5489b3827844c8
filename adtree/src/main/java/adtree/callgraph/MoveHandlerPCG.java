package adtree.callgraph;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.InputHandler;
import jalrotra.graph.visual.VisualComponent;

/**
 * mouseMoved starts the timer over a PCG vertex. When it fires, the viewer is told which vertex
 * the mouse rested on.
 */
public  class MoveHandlerPCG <V, E> extends MouseAdapter
		implements InputHandler<V, E>{
	
	private final ActionListener delayTimeOutListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// A one-shot timer; it is stopped so it waits for the next move over a vertex.
			delay.stop();
			m_viewer.stayedOnto(m_current);
		}
	};
	protected PCGPane.PCGViewer m_viewer;
	// Handler delay, one per handler so that each pane reports to its own viewer
	public Timer delay;
	public static boolean isOnGraph;
	
	public VisualComponent m_current;

	public void disable() {
		m_viewer.getGraphComponent().removeMouseMotionListener(this);
		m_viewer.getGraphComponent().removeMouseListener(this);
	}

	public void enable() {
		m_viewer.getGraphComponent().addMouseListener(this);
		m_viewer.getGraphComponent().addMouseMotionListener(this);
	}

	public void graphChanged() {
		// Nothing to do here
	}

	public void install(GraphViewer<V, E> v) {
		
		m_viewer = (PCGPane.PCGViewer) v;
		
		// Init delay
		delay = new Timer(1250, delayTimeOutListener);
		delay.stop();
		// Fires once, 1250 ms after start.
		delay.setRepeats(false);

		enable();
	}
	
		
	@Override
	public void mouseEntered(MouseEvent e) {
		// Nothing to do for now
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		// Checking if the mouse is out of the space of the graph pane and then, 
		// if it is the case, kill the timer and then the tooltip
		Point pos = e.getPoint();
		// Stops only when the point is on or beyond the pane border.
		if (pos.x <= 0 || pos.y <= 0 || pos.x >= m_viewer.getSize().width || pos.y >= m_viewer.getSize().height) 
			delay.stop();
	}
	

	@Override
	public void mouseMoved(MouseEvent e) {
		// Get the point from the mouse event
		Point pt = e.getPoint();
		// Then transform it
		m_viewer.displayToGraph(e.getPoint(), pt);
		// The lookup needs pt in graph coordinates, which displayToGraph has just written.
		VisualComponent comp = m_viewer.getVisualGraph().getContainerComponent(pt);
		// Empty space cancels; other components, such as edges, leave the timer as it is.
		if (comp == null)
			delay.stop();
		else if(comp instanceof PCGVertex){
			// Records the vertex that the timer will report; each move over a vertex starts the
			// 1250 ms wait again, so the timer fires only once the mouse rests.
			m_current = comp;
			delay.restart();
		}		
	}

	public void uninstall()  {
		disable();
	}
}
