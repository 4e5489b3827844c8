package adtree.callgraph;

import adtree.SourceManager;
import adtree.Task;

import org.eclipse.swt.widgets.Composite;

import jalrotra.graph.DiGraph;
import jalrotra.graph.visual.VisualBuilder;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * {@link PCGBuilder} is in charge of creating the representation of a PCG when a {@link PCGEditorPart} is opened.
 * 
 */
public class PCGBuilder implements VisualBuilder<CVertex, CEdge>{

	public void begin(DiGraph<CVertex, CEdge> graph) {
		// Nothing to do here
		
	}

	@Override
	public VisualEdge buildEdge(CEdge e, VisualVertex vv1, VisualVertex vv2) {
		return new PCGEdge(e, vv1, vv2);
	}

	@Override
	@Deprecated
	public VisualVertex buildVertex(CVertex cv) {
		// Returns null, because a vertex needs a source manager, a parent composite and a task;
		// the four-argument overload builds it instead.
		return null;
	}
	
	public VisualVertex buildVertex(CVertex cv, SourceManager sm, Composite p, Task t) {
		// Each vertex gets the source manager, parent composite and task it needs to display.
		return new PCGVertex(cv, sm, p, t);
	}

	public void end() {
		// Nothing to do here		
	}
	
}
