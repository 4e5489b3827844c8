/*
 * Picks the navigation focus, an edge or a vertex, from the viewer's current selection and records
 * it with one of the state constants. Only handleSelection does any work; the InputHandler methods
 * have empty bodies.
 */
package jalrotra.graph.visual;

import java.util.Vector;

public class NavigatorHandler<V, E> implements InputHandler<V, E> {

	public static final int
		NONE = 0,
		EDGE = 1,
		UP = 2,
		DOWN = 3;
	
	VisualVertex vertex;
	VisualEdge edge;
	Vector<VisualEdge>
		up = new Vector<VisualEdge>(),
		down = new Vector<VisualEdge>();
	GraphViewer<V, E> viewer;
	int state = NONE;
	
	/**
	 * The first edge found wins and ends the scan; otherwise the last vertex seen is used. A new
	 * edge gives EDGE and drops the vertex, a new vertex gives DOWN, the same one keeps the state,
	 * and neither gives NONE.
	 */
	protected void handleSelection() {
		VisualVertex v = null;
		VisualEdge e = null;
		for(VisualComponent comp: viewer.getSelection()) {
			if(comp instanceof VisualEdge) {
				e  = (VisualEdge)comp;
				break;
			}
			else if(comp instanceof VisualVertex)
				v = (VisualVertex)comp;
		}
		if(e != null) {
			if(e != edge) {
				edge = e;
				state = EDGE;
				vertex = null;
			}	
		}
		else if(v != null) {
			if(v != vertex) {
				vertex = v;
				state = DOWN;	
			}
		}
		else
			state = NONE;
	}
					
	public void disable() {
	}

	public void enable() {
	}

	public void graphChanged() {
	}

	public void install(GraphViewer<V, E> viewer) {
	}

	public void uninstall() {
	}

}
