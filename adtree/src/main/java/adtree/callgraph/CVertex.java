package adtree.callgraph;

import adtree.Prog;
import adtree.Task;
import adtree.editor.jung.CFGEditorInput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;
import jalvilia.Identifier;
import jalvilia.Inst;

import org.eclipse.swt.graphics.Color;

/**
 * 
 * CVertex is the data structure of a vertex in the PCG Graph. A Vertex matches to
 * a CFG (Control Flow Graph) as defined in Jalrotra.
 * 
 */

public class CVertex {
	
	// Name of this function
	private String m_name;
	
	// Begin address
	private Address m_addressBegin;
	
	// End address
	private Address m_addressEnd;
	
	// List of all the predecessors of this vertex
	Vector<CEdge> m_predecessors;
	
	// List of all the successors of this vertex
	Vector<CEdge> m_successors;
	
	// Code of this function
	ArrayList<String> code;
	
	// Color of the vertex
	Color m_color;
	
	// time passed in this function + the call to its sons
	long totalTime ;
	
	// time to call other function
	long totalTimeCall ;
	
	/**
	 * Stays -1 only until a constructor reads the COUNT property of the function's first block.
	 */
	long totalCall = -1;
	
	public long getTotalCall(){
		return totalCall;
	}
	
	// percent of wcet taken by this vertex alone (without the time passed in the children)
	double percent;
	
	// percent of wcet taken by this vertex including the time passed in the children
	double percentWithCall;
	
	private CFG m_cfg;
	
	private CFGEditorInput m_input;

	/**
	 * Looked up once, on first use, and shared by all vertices.
	 */
	static Identifier count_id = null;
	
	/**
	 * Reads the integer property jalrotra::ipet::COUNT attached to the given block.
	 */
	private static long computeTotalCall(BasicBlock bb) {
		if(count_id == null)
			count_id = Identifier.get("jalrotra::ipet::COUNT");
		
		return bb.getInt(count_id);
		
	}
	
	/**
	 * Constructor 
	 * @param name: Name of the function
	 * @param address: begining address of the vertex
	 * @param cfg: CFG of this Vertex (object provided by jalrotra, contains all information about the CVertex)
	 */
	public CVertex(String name, Address address, CFG cfg, Prog program) {
		m_name = name;
		
		m_addressBegin = address;
		m_addressEnd = address;
				
		m_cfg = cfg;		
		
		m_input = new CFGEditorInput(cfg, program);
		
		// Set initial color
		m_color = new Color(null, 0, 0, 0);
		
		totalTime = 0;
		totalTimeCall = 0;
		percent = 0;

		m_predecessors = new Vector<CEdge>();
		m_successors = new Vector<CEdge>();
		code = new ArrayList<String>();
		// The first out-edge of the entry leads to the function's first block. An entry with no
		// out-edge makes next() throw NoSuchElementException.
		totalCall = computeTotalCall(cfg.getEntry().getOutEdges().iterator().next().getTarget());		
	}

	/**
	 * Vertex for a virtual call walked inside the caller's CFG. Its editor input is the called
	 * function from the call edge to the return point in the caller, under the caller's input.
	 */
	public CVertex(String name, Address address, CFG cfg, Task task, Edge edge, CFGEditorInput input) {
		m_name = name;
		
		m_addressBegin = address;
		m_addressEnd = address;
				
		m_cfg = cfg;		
		
		m_input = new CFGEditorInput(cfg, task, edge, input.getVirtualReturn(edge), input);
		
		// Set initial color
		m_color = new Color(null, 0, 0, 0);
		
		totalTime = 0;
		totalTimeCall = 0;
		percent = 0;

		m_predecessors = new Vector<CEdge>();
		m_successors = new Vector<CEdge>();
		code = new ArrayList<String>();
		
		// The count is read from the block the virtual-call edge leads to.
		totalCall = computeTotalCall(edge.getTarget());

	}
	
	
	
	/**
	 * Add a CEdge to the list of all the predecessors of this vertex 
	 */
	public void addPredecessor(CEdge e ) {
		m_predecessors.add(e);
	}
	
	/**
	 * Add a CEdge to the list of all the successors of this vertex
	 */
	public void addSuccessor(CEdge e) {
		m_successors.add(e);
	}
	
	/**
	 * Test the equality of two CVertex
	 */
	public boolean equals(CVertex cv) {
		// Equality uses the name only, so two functions with the same name match. PCG.processCall
		// relies on this to find existing edges.
		return m_name.equals(cv.m_name);
	}

	/**
	 * Getter for the begin address
	 */
	public Address getAddressBegin() {
		return m_addressBegin;
	}
	
	/**
	 * Getter for the end address
	 */
	public Address getAddressEnd() {
		return m_addressEnd;
	}
	
	/**
	 * Getter for the CFG
	 */
	public CFG getCFG() {
		return m_cfg;
	}
	
	/**
	 * Getter for the color
	 */
	public Color getColor() {
		return m_color;
	}
	
	/**
	 * Getter for the editor input
	 */
	public CFGEditorInput getInput() {
		return m_input;
	}
	
	/**
	 * withCall selects the share that includes the time spent in callees.
	 */
	public double getPercent(boolean withCall) {
		if(withCall)
			return percentWithCall;
		else
			return percent;
	}
	
	/**
	 * Getter for the list of the predecessors
	 */
	public Iterable<CEdge> getPredecessors() {
		return m_predecessors;
	}
	
	/**
	 * Getter for the list of the successors
	 */
	public Iterable<CEdge> getSuccessors() {
		return m_successors;
	}
	
	/**
	 * Getter for the time passed in the function and in the calling functions
	 */
	public long getTotalTime() {
		return totalTime;
	}
	
	public long getTotalTimeCall() {
		return totalTimeCall;
	}
	
	
	/**
	 * Called on a double click on the vertex; does nothing
	 * @param editor: The PCGEditorPart on which the graph is drawn
	 */
	public void onDoubleClick(PCGEditorPart editor) {
	}
	
	
	public void setAddressEnd(BasicBlock bb) {
		Iterator<Inst> it = bb.getInsts().iterator() ;
		while(it.hasNext()) {
			Inst inst = it.next();
			Address address = inst.getAddress();
			// Keeps the highest instruction address seen. The end starts equal to the begin and
			// only grows.
			if(address.getValue() > m_addressEnd.getValue())
				m_addressEnd = address;			
		}
	}
	
	@Override
	public String toString() {
		return m_name;
	}
}
