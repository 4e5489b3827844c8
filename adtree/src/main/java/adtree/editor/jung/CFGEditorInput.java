package adtree.editor.jung;

import adtree.Prog;
import adtree.Task;
import adtree.statistics.Path;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;
import jalvilia.Identifier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import jalrotra.graph.NetGraph;

/**
 * Editor input that also serves as the graph view of a CFG. A called CFG can be opened under a
 * parent input, starting at a given call edge and exit block.
 */
public class CFGEditorInput implements IEditorInput, NetGraph<BasicBlock, Edge> {

	// properties
	static private Identifier VIRTUAL_RETURN_BLOCK = Identifier
			.get("jalrotra::VIRTUAL_RETURN_BLOCK");
	static private Identifier CALLED_CFG = Identifier.get("jalrotra::CALLED_CFG");
	/**
	 * Shared by every instance and returned to callers, so callers must never modify it.
	 */
	static private final LinkedList<Edge> EMPTY = new LinkedList<Edge>();
	private String name;
	private CFG cfg;
	private Task task;
	private Prog prog;
	
	// attributes for call graph
	private Edge entry;
	private BasicBlock exit;
	private CFGEditorInput parent;
	private TreeMap<BasicBlock, Integer> vertices;

	// attributes for path
	private Path path;
	

	// constructor
	public CFGEditorInput(CFG cfg, Prog program) {
		super();
		this.cfg = cfg;
		this.prog = program;
		// The first out-edge of the entry block is the entry edge. If the entry block has no
		// out-edge, this throws NoSuchElementException.
		this.entry = cfg.getEntry().getOutEdges().iterator().next();
		this.exit = cfg.getExit();
		this.name = cfg.getLabel();
		this.path = new Path(1, cfg.getAddress());
	}
	
	public CFGEditorInput(CFG cfg, Task t) {
		super();
		this.cfg = cfg;
		this.prog = t.getProgram();
		this.task = t;
		this.entry = cfg.getEntry().getOutEdges().iterator().next();
		this.exit = cfg.getExit();
		this.name = cfg.getLabel();
		this.path = new Path(1, cfg.getAddress());
	}

	// constructor
	public CFGEditorInput(CFG cfg, Task task, Edge call, BasicBlock aExit,
			CFGEditorInput aParent) {
		this.cfg = cfg;
		this.prog = task.getProgram();
		this.task = task;
		this.entry = call;
		this.exit = aExit;
		this.parent = aParent;
		// Without a called-CFG property, the target block's address is used for both the name and
		// the path.
		CFG called_cfg = CFG.fromProp(call, CALLED_CFG);
		String called_name;
		Address addr;
		if (called_cfg == null) {
			called_name = call.getTarget().getAddress().toString();
			addr = call.getTarget().getAddress();
		} else {
			called_name = called_cfg.getLabel();
			addr = called_cfg.getAddress();
		}
		// The name grows with each nesting level, as in "main/<call-site address>/callee" and then
		// "main/<call-site address>/callee/<call-site address>/sub".
		this.name = aParent.getName() + "/"
				+ call.getSource().getAddress() + "/" + called_name;
		// The path chains level 1 (callee address), then level 2 (address of the call
		// instruction), then the parent's whole path.
		this.path = new Path(1, addr, new Path(2, call.getSource().controlInst().getAddress(), aParent.getPath()));
	}

	// accessor to the calling path
	public Path getPath() {
		return path;
	}

	// accessor to the parent
	public CFGEditorInput getParent() {
		return parent;
	}
	
	// accessor to the program
	public Prog getProgram() {
		return prog;
	}
	
	// accessor to the task
	public Task getTask() {
		return task;
	}
	
	// equality
	public boolean equals(Object o) {
		if (o instanceof CFGEditorInput) {
			CFGEditorInput in = (CFGEditorInput)o;
			// Two inputs are equal when the native pointers of their CFG, entry edge and exit
			// block all match. Java object identity is not used.
			if (cfg.getPointer() == in.cfg.getPointer()
			&&  entry.getPointer() == in.entry.getPointer()
			&&  exit.getPointer() == in.exit.getPointer())
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Hashes the native CFG pointer that equals compares.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(cfg.getPointer());
	}

	// accessor to name
	public String getName() {
		return name;
	}

	// accessor to the CFG
	public CFG getCFG() {
		return cfg;
	}

	// implementation of IEditorInput
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	public IPersistableElement getPersistable() {
		return null;
	}
	public String getToolTipText() {
		return getName();
	}
	public Object getAdapter(Class adapter) {
		return null;
	}
	public boolean exists() {
		if (cfg != null)
			return true;
		else
			return false;
	}

	// collection management
	private void collect() {
		// Built once, on first use. Later changes to the CFG are not reflected.
		if (vertices != null)
			return;
		// Blocks are ordered by native pointer, so separate Java wrappers of the same block share
		// one key.
		vertices = new TreeMap<BasicBlock, Integer>(
			new Comparator<BasicBlock>() {
				public int compare(BasicBlock bb1, BasicBlock bb2){
					if (bb1.getPointer() == bb2.getPointer())
						return 0;
					else if (bb1.getPointer() < bb2.getPointer())
						return -1;
					else
						return 1;
				}
			}
		);
		VertexCollector collector = new VertexCollector();
		collector.collect();
	}

	// collector class
	private class VertexCollector {
		LinkedList<BasicBlock> todo;
		int cnt = 0;

		public VertexCollector() {
			todo = new LinkedList<BasicBlock>();
		}

		// add a block to the vertices
		private final void add(BasicBlock bb) {
			// Duplicates are ignored. A block's index is its discovery order.
			if (vertices.containsKey(bb))
				return;
			todo.add(bb);
			vertices.put(bb, cnt++);
		}

		// add the target of an edge to the vertices
		private final void addTarget(Edge edge) {
			BasicBlock bb = edge.getTarget();
			// edges without target are skipped
			if(bb==null) return;
			add(bb);
		}

		// add virtual return of an edge to the vertices
		private final void addVirtualReturn(Edge edge) {
			BasicBlock bb = getVirtualReturn(edge);
			if (bb != null)
				add(bb);
		}

		// perform the collection
		public final void collect() {

			// insert entry
			vertices.put(entry.getSource(), cnt++);
			// The entry source takes index 0 and is never queued, so traversal starts at the entry
			// edge's target.
			add(entry.getTarget());

			// collect
			while (!todo.isEmpty()) {
				// Blocks are processed in FIFO order, so indices follow breadth-first discovery.
				BasicBlock bb = todo.poll();

				//The latest block (e.g. exit) needs to be excluded
				if(bb.getPointer()!=exit.getPointer()){
					// process edges
					for (Edge edge : bb.getOutEdges()) {
						// A virtual call is replaced by its virtual return block, if there is one.
						// Plain call edges are not followed at all.
						if (edge.getKind() == Edge.Kind.VIRTUAL_CALL)
							addVirtualReturn(edge);
						else if (edge.getKind() == Edge.Kind.CALL) {
							// call edges are not followed
						} else
							// normal case
							addTarget(edge);
					}
				}
			}
		}
	}

	/**
	 * Get the virtual return basic block corresponding to a call or virtual call edge.
	 * This is normally the after-call code added by the compiler.
	 * @param edge	Calling edge.
	 * @return		Associated virtual return basic block.
	 */
	public BasicBlock getVirtualReturn(Edge edge) {
		return BasicBlock.fromProp(edge.getSource(), VIRTUAL_RETURN_BLOCK);
	}

	
	// Graph implementation
	public BasicBlock getEntry() {
		return entry.getSource();
	}
	
	public BasicBlock getExit() {
		return exit;
	}
	
	public Edge getEntryEdge() {
		return entry;
	}
	
	public int countVertices() {
		collect();
		return vertices.size();
	}
	
	public int getIndex(BasicBlock bb) {
		// Only valid after collect() has run through countVertices or getVertices. A block that
		// was not collected makes the unboxing throw NullPointerException.
		return vertices.get(bb);
	}
	
	public Collection<Edge> getPredecessors(BasicBlock bb) {
		if (bb.getPointer() == entry.getSource().getPointer())
			return EMPTY;
		else {
			Vector<Edge> edges = new Vector<Edge>();
			for (Edge edge : bb.getInEdges()) {
				edges.add(edge);
			}
			return edges;
		}
	}
	
	public BasicBlock getSink(Edge edge) {
		return edge.getTarget();
	}
	
	public BasicBlock getSource(Edge edge) {
		return edge.getSource();
	}
	
	public Collection<Edge> getSuccessors(BasicBlock bb) {
		// The exit has no successors, and the entry source has only the entry edge, even if it has
		// more out-edges.
		if (bb.getPointer() == exit.getPointer())
			return EMPTY;
		else if (bb.getPointer() == entry.getSource().getPointer()) {
			Vector<Edge> edges = new Vector<Edge>();
			edges.add(entry);
			return edges;
		}
		else {
			Vector<Edge> edges = new Vector<Edge>();
			for (Edge edge : bb.getOutEdges()) {
				edges.add(edge);
			}
			return edges;
		}
	}
	
	public Collection<BasicBlock> getVertices() {
		collect();
		return vertices.keySet();
	}
}
