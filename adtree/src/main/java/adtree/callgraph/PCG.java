package adtree.callgraph;

import adtree.Task;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;
import jalvilia.Identifier;

import jalrotra.graph.DiGraph;

/**
 *  PCG is the data structure of the PCG Graph
 */

public class PCG implements DiGraph<CVertex, CEdge> {
		
	private CFG m_cfg;
	
	private PCGEditorInput m_input;
	
	// Entry vertex of the PCG Graph
	private CVertex m_entry;

	// List of all vertices in the PCG
	private Vector<CVertex> m_vertices;
	
	// List of all edges in the PCG
	private Vector<CEdge> m_edges;
	
	private HashMap<CVertex, Integer> m_dotmap;
	
	
	public PCG(PCGEditorInput in) {
		m_input = in;
		m_cfg = in.getCFG();
		
		m_vertices = new Vector<CVertex>();
		m_edges = new Vector<CEdge>();
		// The entry vertex is always at index 0 of m_vertices.
		m_entry = new CEntryVertex(m_cfg.getAddress(), m_cfg, m_input.getProgram());
		
		m_vertices.add(m_entry);
		
		computePCG();
	}
	
	/**
	 * The walk starts at the target of the entry's first out-edge. If the entry has no out-edge,
	 * the graph holds only the entry vertex.
	 */
	public void computePCG() {
		Iterator<Edge> iterator = m_cfg.getEntry().getOutEdges().iterator();
		if(iterator.hasNext()){
			Edge e = iterator.next();
			computePCGRec(m_entry, e.getTarget());
		}
	}
	
	/**
	 * Adds a CALL edge to the callee vertex and creates that vertex on the first call. Callees are
	 * matched by CFG identity. The callee's time is returned only the first time this source calls
	 * it; repeats return 0.
	 */
	private float processCall(CVertex source, Edge succ) {
		boolean existe = false;
		CVertex vcurr = null;
		
		// Getting cfg from graph
		CFG cfg = succ.getCalledCFG();

		// Looking for the sink in the list of vertices
		for(CVertex cv : m_vertices) {
			if (cv.getCFG() == cfg) {
				vcurr = cv;
				existe = true;
				break;
			}
		}
		
		// If the sink is new we create a new Vertex
		if (existe) {
			existe = false;
			for(CEdge ce : m_edges) {			
				if(ce.getSource().equals(source) &&  ce.getSink().equals(vcurr) && ce.getKind() == Edge.Kind.CALL) {
					existe = true;
					break;
				}
			}
		}else {
			vcurr = new CVertex(cfg.getLabel(), succ.getTarget().getAddress(), succ.getCalledCFG(), m_input.getProgram());
			m_vertices.add(vcurr);
		}
		
		// Create a new edge CALL regardless
		CEdge e = new CEdge(source, vcurr, Edge.Kind.CALL);
		source.addSuccessor(e);
		vcurr.addPredecessor(e);
		// The edge is registered before descending. A recursive cycle then finds it on the next
		// visit and stops, for example A calls B calls A.
		m_edges.add(e);

		// if the edge already exists, we should not enter the function again
		if(existe)
			return 0.0f;
		//else return the calling time
		else{
			return computePCGRec(vcurr, succ.getCalledCFG().getEntry().getOutEdges().iterator().next().getTarget());
		}
	}


	/**
	 * Every virtual call gets a new vertex that is never shared. Its body is walked with the
	 * caller's lists, so the targets of its returns continue in the caller's walk.
	 */
	private float processVirtualCall(CVertex source, Edge succ, Vector<BasicBlock> wl, Vector<BasicBlock> sl) {
		BasicBlock bbsucc = succ.getTarget();
		
		// The name is the FUNCTION_LABEL property of the target block's first instruction.
		Identifier id = Identifier.get("jalrotra::FUNCTION_LABEL");
		String function = succ.getTarget().getInsts().iterator().next().getString(id);
		CVertex vcurr = new CVertex(function, bbsucc.getAddress(), m_cfg, m_input.getTask(), succ, source.getInput());
		m_vertices.add(vcurr);
		
		// Create a new edge VIRTUAL_CALL regardless
		CEdge e = new CEdge(source, vcurr, Edge.Kind.VIRTUAL_CALL);
		source.addSuccessor(e);
		vcurr.addPredecessor(e);		
		m_edges.add(e);

		// The time is cut to a whole number before it is returned.
		return (long) computePCGRecVirtual(vcurr, bbsucc, wl, sl);
	}

	
	/*
	 * Private functions to create the PCG graph thanks to the cfg which is a recursive structure.
	 * Successive function into a tree, it will create a node for each unique successor in order to
	 * create the graph version of the CFG.
	 * @param BasicBlock entry: entry basic block or the cfg of the function
	 * @return total time spent in the level by walking thru its sons
	 */
	
	private float computePCGRec(CVertex source, BasicBlock entry) {

		// Breadth-first walk over the blocks of one function; seenList keeps each block from being
		// queued twice.
		Vector<BasicBlock> workingList = new Vector<BasicBlock>();
		Vector<BasicBlock> seenList = new Vector<BasicBlock>();
		int totalTime = 0;
		int totalTimeCall = 0;
		int cpt = 0;
		Task task = m_input.getTask();
		workingList.add(entry);
		seenList.add(entry);
		
		while(!(workingList.isEmpty())) {
			
			// Get the first basic block
			BasicBlock curr = workingList.firstElement();
			// Removes the head, since a block is queued only once.
			workingList.remove(curr);
			cpt++;

			// For each of its successors
			for(Edge succ : curr.getOutEdges()){
				
				// Get source and sink
				BasicBlock bbsucc = succ.getTarget();					
				Edge.Kind kindcurr = succ.getKind();

				// If the successor  exists in the CFG
				if(bbsucc != null) {

					// If the successors is new and not a call, we check it
					if(!seenList.contains(bbsucc) && kindcurr != Edge.Kind.CALL && kindcurr != Edge.Kind.VIRTUAL_CALL) {
						// Call targets are not queued, because their blocks are handled by
						// processCall or processVirtualCall.
						workingList.add(bbsucc);
						seenList.add(bbsucc);
					}
					
					// If it is a call
					if(kindcurr == Edge.Kind.CALL){
						// The compound assignment casts the float back to int.
						totalTimeCall += processCall(source, succ);
					}

					else if(kindcurr == Edge.Kind.VIRTUAL_CALL){
						totalTimeCall += processVirtualCall(source, succ, workingList, seenList);
					}
					
					else
						source.setAddressEnd(bbsucc);
				}
			}
			// Blocks with a time of 0 or less add nothing.
			if(task != null) {
				long time = task.getTotalTime(curr);
				if(time > 0) {
					totalTime+=time;
				}
			}

		}
		// Without a task the vertex keeps times of 0 and shares of 0.
		if(cpt != 0 && task != null) {
			source.totalTime = totalTime+totalTimeCall;
			source.totalTimeCall = totalTimeCall;
			// Example: 250 own cycles with a WCET of 1000 gives 25.0; with 250 more in callees,
			// percentWithCall is 50.0.
			source.percent = (totalTime * 100.0)/task.getWCET();
			source.percentWithCall = (source.totalTime * 100.0)/task.getWCET();

		}
		// The stored total is returned, so it is 0 for a new vertex when no task is set.
		return source.totalTime;
	}
	
	/**
	 * Same walk as computePCGRec, for the body of a virtual call. VIRTUAL_RETURN edges are not
	 * followed here; their targets are handed to the parent lists so the caller's walk resumes
	 * after the call.
	 */
	public float computePCGRecVirtual(CVertex source,BasicBlock entry, Vector<BasicBlock> parentWL, Vector<BasicBlock> parentSL) {
		
		Vector<BasicBlock> workingList = new Vector<BasicBlock>();
		Vector<BasicBlock> seenList = new Vector<BasicBlock>();

        int totalTime = 0;
        int totalTimeCall = 0;
		int cpt = 0;
        Task task = m_input.getTask();
		workingList.add(entry);
		seenList.add(entry);	
		
		while(!(workingList.isEmpty())) {

			// Get the first basic block
			BasicBlock curr = workingList.firstElement();
			workingList.remove(curr);
			cpt++;
 
			// For each of its successors
			for(Edge succ : curr.getOutEdges()){
				
				// Get source and sink
				BasicBlock bbsucc = succ.getTarget();		
				Edge.Kind kindcurr = succ.getKind();

				// If the successor  exists in the CFG
				if(bbsucc != null) {

					// If the successors is new and not a call, we check it
					if(!seenList.contains(bbsucc) && kindcurr != Edge.Kind.CALL && kindcurr != Edge.Kind.VIRTUAL_CALL && kindcurr != Edge.Kind.VIRTUAL_RETURN) {
						workingList.add(bbsucc);
						seenList.add(bbsucc);
					}
					
					// If it is a call
					if(kindcurr == Edge.Kind.CALL){
						// The callee's returned time is not added to totalTimeCall here.
						processCall(source, succ);
					}

					else if(kindcurr == Edge.Kind.VIRTUAL_CALL){
						totalTimeCall+= processVirtualCall(source, succ, workingList, seenList);
					}
					
					//we back from the virtual
					else if(kindcurr == Edge.Kind.VIRTUAL_RETURN){
						// A return point the parent has already seen is not queued again, and the
						// end address is then left as it is.
						if(!(parentSL.contains(succ.getTarget()))){
							//we should continue to run the parent
							parentWL.add(succ.getTarget());
							parentSL.add(succ.getTarget());
							
							// The block that returns ends the virtual body, so its instructions
							// set the end address.
							source.setAddressEnd(curr);
						}
					}

				}
			}
			
			if(task != null) {
				long time = task.getTotalTime(curr);
				if(time > 0) {
					totalTime+=time;
				}
			}
		}
		if(cpt != 0 && task != null) {
			source.totalTime = totalTime+totalTimeCall;
			source.totalTimeCall = totalTimeCall;
			source.percent = (totalTime * 100.0)/task.getWCET();
			source.percentWithCall = (source.totalTime * 100.0)/task.getWCET();
		}
		return source.totalTime;
	}

	/**
	 * Get the number of all vertices in the graph
	 * @return size of the list of entries
	 */
	public int countVertices() {
		return m_vertices.size();
	}
	
	/**
	 * Get the entry vertex
	 */
	public CVertex getEntry() {
		return m_entry;
	}
	
	/**
	 * Get the index of the entry
	 */
	public int getIndex(CVertex v) {
		return m_vertices.indexOf(v);
	}
	
	/**
	 * Get the predecessors' list of the given vertex
	 * @param the  vertex  to get the predecessors' list
	 * @return A list of all the predecessors of the given vertex
	 */
	@Override
	public Iterable<CEdge> getPredecessors(CVertex v) {
		return v.getPredecessors();
	}
	
	/**
	 * Get the source of the given edge
	 */
	public CVertex getSource(CEdge e) {
		return e.getSource();
	}
	
	/**
	 * Get the sink of the given edge
	 */
	public CVertex getSink(CEdge e) {
		return e.getSink();
	}
	
	/**
	 * Get the the successors' list of the given vertex
	 * @param the vertex to get the successors' list
	 * @return A list of all the successors of the given vertex
	 */
	public Iterable<CEdge> getSuccessors(CVertex v) {
		return v.getSuccessors();
	}

	
	/**
	 * Get the list of all the vertices in the PCGGraph 
	 */
	public Iterable<CVertex> getVertices() {
		return m_vertices;
	}
	
	/**
	 * Get a vertex by its dot index
	 * @param n: The dot index of the vertex
	 * @return the vertex
	 */
	public CVertex getVertexDot(int n) {
		for(CVertex cv : m_vertices) {
			if(m_dotmap.get(cv) == n)
				return cv;
		}
		return null;
	}
	
	
	/**
	 *	Prints the representation in dot language inside a file
	 *  @param path: path of the file in which this representation will be written. If it is null, a new file with the name PCGdot.dot will be created (example : ./PCGdot.dot). 
	 *  If a file with the same name exists, then the new file name will be "PCGdot (1).dot", "PCGdot (n).dot", ...
	 */
	public void toDot(String path) {
		try {
			int i = 1;
			File file;
			
			if (path == null) {
				file = new File("./PCGdot.dot");
				
				// createNewFile returns false when the name exists, so this tries "PCGdot
				// (1).dot", "PCGdot (2).dot" and so on until one is created.
				while(!file.createNewFile()) {
					file = new File("./PCGdot (" + i + ").dot");
					++i;
				}
			}
			else 
				file = new File(path);		
			
			// A file at an explicit path is overwritten, not appended to.
			FileWriter output = new FileWriter(file,false);
			output.write("digraph PCG {\n");
			output.flush();
			m_dotmap = new HashMap<CVertex, Integer>(m_vertices.size());
			
			int j = 0;
			for(CVertex cv : m_vertices) {				
				// The width grows by 0.2 per character: "main" gives 0.8, or 1.5 when the vertex
				// has a time share.
				float width = cv.toString().length() * 0.2f;
				if(cv.getPercent(true) > 0)
					width += 0.7f;
				// Node ids are positions in m_vertices, so the entry vertex is node 0.
				output.write("\t" + j + " [label=\"" + cv.toString() + "\", shape=ellipse, width=\""+ width +"\", height=\"0.6\"] ;\n");
				output.flush();
				m_dotmap.put(cv, j);
				j++;
			}
			
			output.write("\n");
			output.flush();
			// Then writes edges source
			
			for(CVertex cv : m_vertices) {
								
				int curr = m_dotmap.get(cv);
				// CALL edges are written solid and VIRTUAL_CALL edges dashed. Repeated edges give
				// repeated dot lines.
				for(CEdge ce : cv.m_successors){
					
					if(ce.getKind() == Edge.Kind.CALL){
						output.write("\t" + curr + " -> " + m_dotmap.get(ce.getSink()) + " ;\n");
						output.flush();
					}
					else if(ce.getKind() == Edge.Kind.VIRTUAL_CALL){
						output.write("\t" + curr + " -> " + m_dotmap.get(ce.getSink()) + " [style=dashed] ;\n");
						output.flush();
					}
				}
			}
			
			output.write("}");
			
			output.flush();
			output.close();
		}catch (IOException e){
			// IO errors are only printed, and a partly written file may remain.
			e.printStackTrace();
		}
	}
	
	
}
