/*
 * Stores a directed graph whose vertices are the integers 0 to cnt-1. For each vertex, outs holds
 * the head of a linked list of its outgoing edges and ins the head of a list of its incoming
 * edges. Each Edge sits in both lists at once, chained through out_link and in_link. Edges made by
 * makeEdge enter the graph only through addEdge, and removeEdge unlinks them from both lists.
 */
package jalrotra.graph.work;

import java.util.Arrays;
import java.util.Iterator;

import jalrotra.graph.MutableDiGraph;

/**
 * Graph based on integer values for vertices.
 * 
 */
public class IntGraph implements MutableDiGraph<Integer, IntGraph.Edge> {
	/**
	 * Default capacity, and the step by which addVertex grows the arrays.
	 */
	public static final int SIZE_INC = 16;
	
	public static class Edge {
		public int src, snk;
		/**
		 * Next edge in the source's out list and in the sink's in list; null ends each list.
		 */
		Edge out_link, in_link;
		
		public Edge(int src, int snk) {
			this.src = src;
			this.snk = snk;
		}
	}
	
	/**
	 * Serves as its own iterator, so each instance can be walked once, and the count is fixed when
	 * it is created.
	 */
	private static class Vertices implements Iterable<Integer>, Iterator<Integer> {
		int i = 0;
		int cnt;
		
		public Vertices(int cnt) { this.cnt = cnt; }
		
		@Override
		public Iterator<Integer> iterator() { return this; }
		
		@Override
		public boolean hasNext() {
			if(i < cnt)
				return true;
			else
				return false;
		}

		@Override
		public Integer next() { return i++; }

		@Override
		public void remove() { }		
	}
	
	/**
	 * next reads the following link before it returns, so the caller may removeEdge the returned
	 * edge and carry on, because removeEdge leaves that edge's own links unchanged.
	 */
	private static class Successors implements Iterable<Edge>, Iterator<Edge> {
		Edge edge;

		public Successors(Edge edge) { this.edge = edge; }
		
		@Override
		public boolean hasNext() {
			if(edge != null)
				return true;
			else
				return false;
		}

		@Override
		public Edge next() {
			Edge res = edge;
			edge = edge.out_link;
			return res;
		}

		@Override
		public void remove() { }

		@Override
		public Iterator<Edge> iterator() { return this; }
		
	}

	private static class Predecessors implements Iterable<Edge>, Iterator<Edge> {
		Edge edge;

		public Predecessors(Edge edge) { this.edge = edge; }
		
		@Override
		public boolean hasNext() {
			if(edge != null)
				return true;
			else
				return false;
		}

		@Override
		public Edge next() {
			Edge res = edge;
			edge = edge.in_link;
			return res;
		}

		@Override
		public void remove() { }

		@Override
		public Iterator<Edge> iterator() { return this; }
		
	}
	
	/**
	 * Number of vertices so far, and the index the next addVertex returns; outs and ins may be
	 * longer.
	 */
	int cnt = 0;
	Edge[] outs = new Edge[SIZE_INC];
	Edge[] ins = new Edge[SIZE_INC];
	
	
	public IntGraph() {
		outs = new Edge[SIZE_INC];
		ins = new Edge[SIZE_INC];
	}
	
	public IntGraph(int size) {
		outs = new Edge[size];
		ins = new Edge[size];
	}
	
	/**
	 * @return New vertex.
	 */
	public int addVertex() {
		// With 16 slots and cnt 16, both arrays grow to 32 and 16 is returned.
		if(cnt >= outs.length) {
			outs = Arrays.copyOf(outs, outs.length + SIZE_INC);
			ins = Arrays.copyOf(ins, ins.length + SIZE_INC);
		}
		return cnt++;
	}
	
	public Edge makeEdge(int src, int snk) {
		return new Edge(src, snk);
	}
	
	@Override
	public void removeEdge(Edge edge) {
		
		// remove edge from outs
		Edge cur = outs[edge.src];
		// The edge must be in both lists. Unlinking the head or an inner node keeps the rest of
		// the chain in order.
		if(cur != edge) {
			while(cur.out_link != edge)
				cur = cur.out_link;
			cur.out_link = edge.out_link;
		}
		else
			outs[edge.src] = edge.out_link;
		
		// remove from ins
		cur = ins[edge.snk];
		if(cur != edge) {
			while(cur.in_link != edge)
				cur = cur.in_link;
			cur.in_link = edge.in_link;
		}
		else
			ins[edge.snk] = edge.in_link;
		
	}
	
	/**
	 * Get the out-degree of the given vertex.
	 * @param v	Vertex to get degree for.
	 * @return	Vertex out-degree.
	 */
	public int outDegree(int v) { 
		int c = 0;
		Edge cur = outs[v];
		while(cur != null) {
			c++;
			cur = cur.out_link;
		}
		return c;
	}
	
	public boolean hasOut(int v) {
		if(outs[v] != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Get the in-degree of the given vertex.
	 * @param v	Vertex to get degree for.
	 * @return	Vertex in-degree.
	 */
	public int inDegree(int v) {
		int c = 0;
		Edge cur = ins[v];
		while(cur != null) {
			c++;
			cur = cur.in_link;
		}
		return c;
	}
	
	public boolean hasIn(int v) {
		if(ins[v] != null)
			return true;
		else
			return false;
	}
	
	@Override
	public int countVertices() {
		return cnt;
	}

	@Override
	public void addEdge(Edge edge) {
		
		// out vertex list
		edge.out_link = outs[edge.src];
		outs[edge.src] = edge;
		
		// in vertex list
		edge.in_link = ins[edge.snk];
		ins[edge.snk] = edge;
	}

	/**
	 * Leaves the graph unchanged; vertices come from the no-argument addVertex.
	 */
	@Override
	public void addVertex(Integer vertex) {
	}

	@Override
	public int getIndex(Integer vertex) {
		return vertex;
	}

	@Override
	public Iterable<Edge> getPredecessors(Integer vertex) {
		return new Predecessors(ins[vertex]);
	}

	@Override
	public Integer getSink(Edge edge) {
		return edge.snk;
	}

	@Override
	public Integer getSource(Edge edge) {
		return edge.src;
	}

	@Override
	public Iterable<Edge> getSuccessors(Integer vertex) {
		return new Successors(outs[vertex]);
	}

	@Override
	public Iterable<Integer> getVertices() {
		return new Vertices(cnt);
	}

	@Override
	public void removeVertex(Integer vertex) { }
}
