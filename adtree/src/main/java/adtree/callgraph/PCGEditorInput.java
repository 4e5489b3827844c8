/*
 * Editor input naming the CFG to show in the call-graph editor, together with its program, an
 * optional task and, for nested editors, a parent input. The name is the CFG label. For a nested
 * input it is the parent's name plus "/" and the called CFG's label, or the call source's address
 * if that CFG is unknown. equals and hashCode both rely only on the CFG's native pointer, so
 * inputs for the same CFG match whatever their name, task or parent.
 */
package adtree.callgraph;

import adtree.Prog;
import adtree.Task;

import java.util.Collection;

import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;
import jalvilia.Identifier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PCGEditorInput implements IEditorInput {
	/**
	 * Property read from the entry edge to find the CFG that the call reaches.
	 */
	private static Identifier CALLED_CFG = Identifier.get("jalrotra::CALLED_CFG");
	private String m_name;
	private CFG m_cfg;
	private Task m_task;
	private Prog m_prog;
	private PCGEditorInput m_parent;
	
	/**
	 * Task and parent stay null, so getTask and getParent return null for this input.
	 */
	public PCGEditorInput(CFG cfg, Prog prog) {
		m_cfg = cfg;
		m_prog = prog;
		m_name = cfg.getLabel();
	}

	public PCGEditorInput(CFG cfg, Task task) {
		m_cfg = cfg;
		m_prog = task.getProgram();
		m_task = task;
		m_name = cfg.getLabel();
	}
	
	/**
	 * Constructor of the parameter for sub-PCGEditor.
	 * @param cfg		CFG to use.
	 * @param task		Current task.
	 * @param entry		Entry edge coming to the CFG.
	 * @param exit		Exit basic block (unused).
	 * @param parent	Parent editor input of these.
	 */
	public PCGEditorInput(CFG cfg, Task task, Edge entry, BasicBlock exit, PCGEditorInput parent) {
		// basic initialization
		m_cfg = cfg;
		m_prog = task.getProgram();
		m_task = task;
		m_parent = parent;
		
		// built name
		CFG called_cfg = CFG.fromProp(entry, CALLED_CFG);
		// Falls back to the address of the calling block when the edge carries no CALLED_CFG.
		String called_name;
		if(called_cfg == null)
			called_name = entry.getSource().getAddress().toString();
		else
			called_name = called_cfg.getLabel();
		// A call from "main" into "foo" gives "main/foo", and each further level of nesting
		// appends another segment.
		m_name = parent.getName() + "/" + called_name;
	}
	
	@Override
	public boolean equals(Object arg) {
		if(arg instanceof PCGEditorInput) {
			PCGEditorInput input = (PCGEditorInput) arg;
			// Identity is the underlying native CFG, so the same CFG opened under different tasks
			// or parents counts as equal.
			if(m_cfg.getPointer() == input.m_cfg.getPointer()) return true;
			else return false;
		}
		else return false;
	}

	/**
	 * Hashes the native CFG pointer that equals compares.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(m_cfg.getPointer());
	}
	
	@Override
	public boolean exists() {
		// Any input built with a non-null CFG reports that it exists.
		if(m_cfg != null) return true;
		else return false;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	public CFG getCFG() {
		return m_cfg;
	}
	
	public BasicBlock getEntry() {return null;}
	public Edge getEntryEdge() {return null;}
	public BasicBlock getExit() {return null;}
	public String getName() {return m_name;}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	
	public PCGEditorInput getParent() {
		return m_parent;
	}
	
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}
	public Collection<Edge> getPredecessors(BasicBlock bb) { return null; }	

	public Prog getProgram() {
		return m_prog;
	}
	
	public BasicBlock getSink(Edge edge) {return null;}
	public BasicBlock getSource(Edge edge) {return null;}
	public Collection<Edge> getSuccessors(BasicBlock bb) { return null; }

	public Task getTask() {
		return m_task;
	}
	
	@Override
	public String getToolTipText() {
		return getName();
	}
	
	public Collection<BasicBlock> getVertices() {return null;}
	public BasicBlock getVirtualReturn(Edge edge) {return null;}		
}
