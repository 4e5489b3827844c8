package jalrotra.graph.algo;

import java.io.PrintStream;
import java.util.LinkedList;

import jalrotra.graph.DiGraph;

/**
 * Computes a spanning tree for a graph, that is a sub-graph where any vertex
 * can be accessed once from the top of graph.
 */
public class SpanningTree <V, E> implements BackInfo<E>{
	DiGraph<V, E> graph;
	V entry;
	int[] ranks;
	int[] parents;
	
	/**
	 * Build a spanning tree iterator.
	 * @param graph		Graph to cover.
	 * @param entry		Entry point to the sub-graph to cover.
	 */
	public SpanningTree(DiGraph<V, E> graph, V entry) {
		this.graph = graph;
		this.entry = entry;
	}
	
	/**
	 * Run the spanning tree algorithm.
	 */
	public void run() {
		
		// initialization
		int cnt = graph.countVertices();
		// A rank of -1 marks a vertex not reached yet; after run, vertices unreachable from the
		// entry keep rank -1 and parent 0.
		ranks = new int[cnt];
		parents = new int[cnt];
		// Used as a stack through push and pop, so the walk is depth-first and ranks follow that
		// visiting order.
		LinkedList<V> todo = new LinkedList<V>();
		for(int i = 0; i < cnt; i++)
			ranks[i] = -1;
		todo.push(entry);
		int ientry = graph.getIndex(entry);
		// The entry is its own parent; isParentOf stops climbing there.
		parents[ientry] = ientry;
		
		// traverse the graph
		int n = 0;
		while(!todo.isEmpty()) {
			V vertex = todo.pop();
			int ivertex = graph.getIndex(vertex);
			// A vertex is pushed once per predecessor seen before its visit, so later copies are
			// skipped here.
			if(ranks[ivertex] != -1)
				continue;
			ranks[ivertex] = n;
			n++;
			for(E edge: graph.getSuccessors(vertex)) {
				V sink = graph.getSink(edge);
				int isink = graph.getIndex(sink);
				if(ranks[isink] == -1) {
					// A later push overwrites this parent and lies above the older copy, so the
					// kept parent is the vertex whose push gets popped first.
					parents[isink] = ivertex;
					todo.push(sink);
				}
			}
		}
	}
	
	/**
	 * Get the rank associated to the generic vertex.
	 * @param vertex	Concerned vertex.
	 * @return			Its rank.
	 */
	public int getRank(V vertex) {
		return ranks[graph.getIndex(vertex)];
	}

	/**
	 * Tests if a vertex is parent of another vertex.
	 * @param parent	Vertex that may be a parent.
	 * @param child		Vertex that is a child.
	 * @return			True if parent is a parent of child, else it is not.
	 */
	public boolean isParentOf(V parent, V child) {
		// Climbs from child through parents until the entry; a vertex counts as its own parent.
		// Child must be reachable from the entry, since only such chains are known to end there.
		int ientry = graph.getIndex(entry);
		int iparent = graph.getIndex(parent);
		int ichild = graph.getIndex(child);
		while(true) {
			if(iparent == ichild)
				return true;
			else if(ichild != ientry) {
				ichild = parents[ichild];
				continue;
			}
			else
				return false;
		}
	}
	
	/**
	 * Tests if an edges is a back one.
	 * @param edge		Edge to test.
	 * @return			True if it is a back-edge, false else.
	 */
	@Override
	public boolean isBackEdge(E edge) {
		V source = graph.getSource(edge);
		V sink = graph.getSink(edge);
		// Back edge: the sink was ranked earlier and lies on the tree path to the source. A
		// self-loop has equal ranks and is not reported.
		if(getRank(sink) < getRank(source)
		&& isParentOf(sink, source))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Dump information on the spanning tree.
	 * @param out	Output.
	 */
	public void dump(PrintStream out) {
		for(int i = 0; i < ranks.length; i++)
			out.println("v" +  i
				+ ", rank=" + ranks[i]
				+ ", parent=" + parents[i]);
	}
	
	
	/**
	 * Output the graph in DOT format with rank indicated.
	 * @param out	Where output.
	 */
	public void dumpMelted(PrintStream out) {		
		out.println("digraph melted {");
		for(V vertex: graph.getVertices()) {
			int i = graph.getIndex(vertex);
			out.println(i + "[label=\"" + i+ " (" + ranks[i] + ")\"];");
			for(E edge: graph.getSuccessors(vertex)) {
				int j = graph.getIndex(graph.getSink(edge));
				out.print(i + " -> " + j);
				// Tree edges are drawn solid, all others dashed.
				if(parents[j] != i)
					out.print(" [ style=dashed ]");
				out.println(";");
			}
		}
		out.println("}");
	}
	
	
}
