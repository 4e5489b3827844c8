package adtree.ograph;

import adtree.editor.jung.CFGEditorInput;

import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;

import org.eclipse.swt.widgets.Composite;

import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * {@link OGraphBuilder} creates the visual vertices and edges of a CFG displayed by {@link OGraphPane}.
 */
public class OGraphBuilder {
	private CFGEditorInput input;
	private WCETProvider provider;
	private Composite composite;

	/**
	 * Builds the builder.
	 * @param input		Displayed CFG.
	 * @param provider	Gives the task, the program and the block colours.
	 * @param composite	SWT parent of the editor.
	 */
	public OGraphBuilder(CFGEditorInput input, WCETProvider provider, Composite composite) {
		this.input = input;
		this.provider = provider;
		this.composite = composite;
	}

	/**
	 * Build the entry vertex: a way back to the caller when the CFG is opened from a call.
	 * @return	Entry vertex.
	 */
	public VisualVertex buildEntryVertex() {
		if (input.getParent() != null)
			return new OVertexBack(input.getParent(), input.getEntryEdge());
		return new OVertexEntry();
	}

	/**
	 * Build the exit vertex: a way back to the caller when the CFG is opened from a call.
	 * @return	Exit vertex.
	 */
	public VisualVertex buildExitVertex() {
		if (input.getParent() != null)
			return new OVertexNext(input.getParent(), input.getEntryEdge());
		return new OVertexExit();
	}

	/**
	 * Build the vertex of a basic block.
	 * @param bb	Basic block.
	 * @return		Its vertex.
	 */
	public VisualVertex buildNormalVertex(BasicBlock bb) {
		return new OVertex(bb, provider, composite);
	}

	/**
	 * Build the vertex of a called CFG.
	 * @param cfg	Called CFG.
	 * @return		Its vertex.
	 */
	public VisualVertex buildSSVertex(CFG cfg) {
		return new OVertexSSProg(cfg, input);
	}

	/**
	 * Build the vertex of a virtual call.
	 * @param virtualCall	Virtual call edge.
	 * @param virtualReturn	Block the call returns to.
	 * @return				Its vertex.
	 */
	public VisualVertex buildSSVertex(Edge virtualCall, BasicBlock virtualReturn) {
		return new OVertexSSProg(virtualCall, virtualReturn, input);
	}

	/**
	 * Build the visual edge of a CFG edge.
	 * @param edge		CFG edge.
	 * @param source	Source vertex.
	 * @param sink		Sink vertex.
	 * @return			Visual edge.
	 */
	public VisualEdge buildEdge(Edge edge, VisualVertex source, VisualVertex sink) {
		OEdge e = new OEdge(edge, source, sink);
		e.provider = provider;
		return e;
	}

	/**
	 * Build the edge returning from a called CFG vertex.
	 * @param source	Called CFG vertex.
	 * @param sink		Vertex after the call.
	 * @return			Visual edge.
	 */
	public VisualEdge buildEdge(VisualVertex source, VisualVertex sink) {
		return new OVirtualEdge(source, sink);
	}
}
