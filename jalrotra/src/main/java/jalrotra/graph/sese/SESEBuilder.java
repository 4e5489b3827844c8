/*
 * Splits a directed graph with one entry and one exit into nested single-entry single-exit
 * regions, then keeps those of a chosen size. run converts the graph into a work graph and closes
 * it with an edge from exit to entry. It numbers vertices by an undirected depth-first search, and
 * assignClasses groups edges into cycle-equivalence classes through bracket lists kept in the
 * shared tables. buildTree follows directed edges from the entry and uses each class's edge order
 * to open, chain and close regions in a first-child/next-sibling Tree. treatResult then keeps the
 * outermost regions whose vertex count fits the bounds; depthFirstSearch, assignClasses and
 * buildTree must run in that order.
 */
package jalrotra.graph.sese;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jalrotra.graph.NetGraph;
import jalrotra.graph.work.RecordFactory;
import jalrotra.graph.work.WorkBuilder;
import jalrotra.graph.work.WorkGraph;

public class SESEBuilder<G extends NetGraph<V, E>, V, E> {
	
	/**
	 * DFS preorder number of each work vertex; buildTree deletes entries as it visits, and the -1
	 * that getPST_DFSNUM then returns serves as its visited mark.
	 */
	Hashtable<WorkGraph.Vertex,Integer> PST_DFSNUM = new Hashtable<WorkGraph.Vertex,Integer>();
	/**
	 * Smallest DFS number reachable from a vertex's DFS subtree through one backedge.
	 */
	Hashtable<WorkGraph.Vertex,Integer> PST_HI = new Hashtable<WorkGraph.Vertex,Integer>();
	/**
	 * Bracket list per vertex: the backedges and capping edges spanning the tree edge to its
	 * parent, most recent at the end.
	 */
	Hashtable<WorkGraph.Vertex,Vector<WorkGraph.Edge>> PST_BSET = new Hashtable<WorkGraph.Vertex,Vector<WorkGraph.Edge>>();
	/**
	 * Size of the list when this bracket was last on top; with PST_RECENTCLASS it gives two tree
	 * edges one class only when their lists share both top bracket and size.
	 */
	Hashtable<WorkGraph.Edge,Integer> PST_RECENTSIZE = new Hashtable<WorkGraph.Edge,Integer>();
	Hashtable<WorkGraph.Edge,CEClass> PST_CLASS = new Hashtable<WorkGraph.Edge,CEClass>();
	Hashtable<WorkGraph.Edge,CEClass> PST_RECENTCLASS = new Hashtable<WorkGraph.Edge,CEClass>();
	Hashtable<WorkGraph.Edge,Boolean> PST_IS_CAPPING = new Hashtable<WorkGraph.Edge,Boolean>();
	/**
	 * Holds false for tree edges only; getDFS_IS_BACKEDGE treats every absent edge as a backedge.
	 */
	Hashtable<WorkGraph.Edge,Boolean> DFS_IS_BACKEDGE = new Hashtable<WorkGraph.Edge,Boolean>();
	Hashtable<Object,Tree<SESERegion>> PROGRAM_STRUCTURE_TREE = new Hashtable<Object,Tree<SESERegion>>();
	int cur_dfsnum;
	/**
	 * Index i holds the vertex numbered i, so node.get(hi2) turns a DFS number back into a vertex.
	 */
	Vector<WorkGraph.Vertex> node = new Vector<WorkGraph.Vertex>();
	Tree<SESERegion> pst;
	WorkGraph workGraph;
	RecordFactory<V, E> record;
	WorkGraph.Edge fakeEdge;
	
	private Vector<Tree<SESERegion>> goodRegions = new Vector<Tree<SESERegion>>();
	
	public SESEBuilder() {
		
	}
	
	public void run(G graph) {
		// Vertex numbers and regions of an earlier run belong to another work graph.
		node.clear();
		goodRegions.clear();
		record = new RecordFactory<V, E>();
		WorkBuilder<V, E> builder = new WorkBuilder<V, E>(record);
		// record maps each work vertex and edge back to the input graph's V and E; all printing
		// and getVs rely on it.
		workGraph = builder.make(graph);
		WorkGraph.Vertex entry=null, exit=null;
		for(WorkGraph.Vertex v: workGraph.getVertices()) {
			if (record.getVertex(v).equals(graph.getEntry()))
				entry=v;
			else if (record.getVertex(v).equals(graph.getExit()))
				exit=v;
		}
		// An exit with no incoming edges ends the run before any tree is built.
		if(workGraph.getPredecessors(exit).isEmpty()) {
			System.out.println("C'est vide !");
			return;
		}
		
		// Any vertex other than exit with no outgoing edge also ends the run.
		for (WorkGraph.Vertex vertex : workGraph.getVertices()) {
			if(workGraph.getSuccessors(vertex).isEmpty() && !vertex.equals(exit)) {
				System.out.println("Pas de SESE pour moi !");
				return;
			}
		}
		
		// close the graph with an edge from exit back to entry
		fakeEdge = new WorkGraph.Edge(exit,entry);
		// The added edge turns every entry-to-exit path into a cycle, which the class computation
		// needs; buildTree also meets it as a successor of exit.
		workGraph.addEdge(fakeEdge);
		
		// Starting at 0 keeps DFS numbers equal to the indices in node.
		cur_dfsnum=0;
		depthFirstSearch(entry);
		assignClasses();
		
		SESERegion rootRegion = new SESERegion();
		this.pst = new Tree<SESERegion>(rootRegion);
		buildTree(entry,pst);
		PROGRAM_STRUCTURE_TREE.put(graph, pst);
		// Keeps regions holding 2 to 15 vertices, nested ones included.
		this.treatResult(this.pst,0,false,2,15);
		this.printGoodRegions();
	}
	
	/**
	 * Prints each region's vertices on one line in preorder, with "Root region." for the root; col
	 * is the depth.
	 */
	public int displayTree(Tree<SESERegion> node, int col, boolean ending) {
		int total= 0;
		if(col != 0) {
			String result = "";
			for(int i=0; i<col-1; i++) {
				result += "  ";
			}
			if(ending)
				result += " /";
			else result += " |";
			for (WorkGraph.Vertex vertex : node.getValue().getBBs()) {
				System.out.print(record.getVertex(vertex) + " ;");
			}
			System.out.println("");
		}
		else {
			System.out.println("Root region.");
		}
		Tree<SESERegion> child = node.getChildren();
		while(child != null) {
			total += displayTree(child, col+1, (child.getSibling() == null));
			child = child.getSibling();
		}
		return total;
	}
	
	public static class Tree<T> {

		 T value;
		 Tree<T> children;
		 Tree<T> sibling;

		 public Tree(T value) {
		  this.value = value;
		  children=null;
		  sibling=null;
		 }

		 public T getValue() {
		  return value;
		 }
		 
		 public Tree<T> getChildren() {
		  return children;
		 }
		 
		 public Tree<T> getSibling() {
			  return sibling;
		 }
		 
		 public void setSibling(Tree<T> sibling) {
			  this.sibling = sibling;
		 }
		 
		 /**
		  * Inserts newSibling directly after this node, ahead of its old next sibling.
		  */
		 public void addSibling(Tree<T> newSibling) {
			 Tree<T> oldSibling=this.sibling;
			 newSibling.sibling=oldSibling;
			 this.sibling=newSibling;
		 }
		 
		 /**
		  * child goes to the front; any sibling chain it already had is replaced.
		  */
		 public void addChild(Tree<T> child) {
			 child.sibling=this.children;
			 this.children=child;
		 }
		 
		 /**
		  * Walks to the last child, so the cost grows with the number of children.
		  */
		 public void appendChild(Tree<T> child) {
			 if (this.children != null) {
				Tree<T> cur;
				for (cur=this.children; cur.sibling !=null; cur=cur.sibling);
				cur.sibling=child;
			}
			 else
				 this.children = child;
		 }
		 public void prependChild(Tree<T> child) {
			 if (this.children==null)
				 this.children=child;
			 else {
			 Tree<T> cur=this.getChildren();
			 this.children=child;
			 child.setSibling(cur);
			 }
		 }
	}
	
	/**
	 * Follows both successor and predecessor edges, so the search treats the graph as undirected
	 * and numbers every vertex connected to bb either way. Only the edge that first reaches a
	 * vertex is marked as a tree edge; recursion depth grows with the depth of the search tree.
	 */
	public void depthFirstSearch(WorkGraph.Vertex bb) {
		PST_DFSNUM.put(bb, cur_dfsnum);
		node.add(bb);
		cur_dfsnum++;
		for (WorkGraph.Edge edge : workGraph.getSuccessors(bb)) {
			if (getPST_DFSNUM(edge.getSink())==-1) {
				DFS_IS_BACKEDGE.put(edge, false);
				depthFirstSearch(edge.getSink());
			}
		}
		for (WorkGraph.Edge edge : workGraph.getPredecessors(bb)) {
			if (getPST_DFSNUM(edge.getSource())==-1) {
				DFS_IS_BACKEDGE.put(edge, false);
				depthFirstSearch(edge.getSource());
			}
		}
	}
	
	/**
	 * Counts the edges of one class so buildTree can tell the first, middle and last edge it meets
	 * in it.
	 */
	class CEClass {
		
		int count = 0;
		boolean first = true;
		WorkGraph.Edge backEdge = null;
		
		public CEClass() {
			super();
		}
		
		public void inc() {
			this.count++;
		}
		
		/**
		 * A repeated call with the same bracket does not count it twice.
		 */
		public void inc(WorkGraph.Edge bracket) {
			assert(backEdge == null || backEdge == bracket);
			if (backEdge == null)
				count++;
			backEdge = bracket;
		}
		
		/**
		 * Called by buildTree after each edge of the class. Example: a class of three edges shows
		 * count 3, 2, then 1, so only the first visit is first and only the third is last.
		 */
		public void dec() {
			this.count--;
			first = false;
		}
		
		public boolean isLast() {
			if (count==1)
				return true;
			return false;
		}
		
		public boolean isFirst() {
			return first;
		}
		
		public int getCount() {
			return count;
		}
		
	}
	
	/**
	 * Visits vertices from the highest DFS number down, so each vertex's children already have hi
	 * and bracket lists. For vertex n numbered i it finds hi0 from n's own backedges, hi1 and hi2
	 * as the lowest and second-lowest child hi, then n's hi and bracket list, and finally
	 * classifies the tree edge to n's parent.
	 */
	public void assignClasses() {
		for (int i=workGraph.countVertices()-1; i>=0; i--) {
			// countVertices acts as "none", above any DFS number.
			int hi0 = workGraph.countVertices(), hi1=workGraph.countVertices(), hi2=workGraph.countVertices();
			WorkGraph.Vertex n = node.get(i);
			for (WorkGraph.Edge outedge : workGraph.getSuccessors(n)) {
				if (getDFS_IS_BACKEDGE(outedge)==true && getPST_DFSNUM(outedge.getSink())<i && getPST_DFSNUM(outedge.getSink())<hi0) {
					hi0=getPST_DFSNUM(outedge.getSink());
				}
			}
			for (WorkGraph.Edge inedge : workGraph.getPredecessors(n)) {
				if (getDFS_IS_BACKEDGE(inedge)==true && getPST_DFSNUM(inedge.getSource())<i && getPST_DFSNUM(inedge.getSource())<hi0) {
					hi0=getPST_DFSNUM(inedge.getSource());
				}
			}
			WorkGraph.Vertex hichild=null;
			// hichild is the child giving hi1; the hi2 search skips it.
			for (WorkGraph.Edge outedge : workGraph.getSuccessors(n)) {
				if (getDFS_IS_BACKEDGE(outedge)==false && getPST_HI(outedge.getSink())<i && getPST_HI(outedge.getSink())<hi1 && getPST_DFSNUM(outedge.getSink())>i) {
					hi1=getPST_HI(outedge.getSink());
					hichild=outedge.getSink();
				}
			}
			for (WorkGraph.Edge inedge : workGraph.getPredecessors(n)) {
				if (getDFS_IS_BACKEDGE(inedge)==false && getPST_HI(inedge.getSource())<i && getPST_HI(inedge.getSource())<hi1 && getPST_DFSNUM(inedge.getSource())>i) {
					hi1=getPST_HI(inedge.getSource());
					hichild=inedge.getSource();
				}
			}
			assert(hichild!=null || hi1==workGraph.countVertices());
			// Example: a backedge to vertex 1 gives hi0 1, children with hi 0 and 2 give hi1 0 and
			// hi2 2, so hi is 0 and, as 2 is not below 1, no capping edge is made.
			if (hi0>hi1)
				PST_HI.put(n, hi1);
			else PST_HI.put(n, hi0);
			if (hichild!=null) {
				for (WorkGraph.Edge outedge : workGraph.getSuccessors(n)) {
					if (getPST_HI(outedge.getSink())<i && getDFS_IS_BACKEDGE(outedge)==false && getPST_HI(outedge.getSink())<hi2 && getPST_DFSNUM(outedge.getSink())>i && !outedge.getSink().equals(hichild))
						hi2=getPST_HI(outedge.getSink());
				}
				for (WorkGraph.Edge inedge : workGraph.getPredecessors(n)) {
					if (getDFS_IS_BACKEDGE(inedge)==false && getPST_HI(inedge.getSource())<i && getPST_HI(inedge.getSource())<hi2 && getPST_DFSNUM(inedge.getSource())>i && !inedge.getSource().equals(hichild))
						hi2=getPST_HI(inedge.getSource());
				}
			}
			// The list starts as the concatenation of the children's lists.
			PST_BSET.put(n, new Vector<WorkGraph.Edge>());
			for (WorkGraph.Edge outedge : workGraph.getSuccessors(n)) {
				if (getDFS_IS_BACKEDGE(outedge)==false && getPST_DFSNUM(outedge.getSink())>i) {
					for (WorkGraph.Edge iter : getPST_BSET(outedge.getSink())) {
						getPST_BSET(n).add(iter);
					}
				}
			}
			for (WorkGraph.Edge inedge : workGraph.getPredecessors(n)) {
				if (getDFS_IS_BACKEDGE(inedge)==false && getPST_DFSNUM(inedge.getSource())>i) {
					for (WorkGraph.Edge iter : getPST_BSET(inedge.getSource())) {
						getPST_BSET(n).add(iter);
					}
				}
			}
			// Backedges from descendants that end at n are collected first and removed afterward,
			// so the vector is not changed while it is iterated.
			Vector<WorkGraph.Edge> todel= new Vector<WorkGraph.Edge>();
			for (WorkGraph.Edge bracket : getPST_BSET(n)) {
				if ( (bracket.getSource().equals(n) && getPST_DFSNUM(bracket.getSink())>i) || (bracket.getSink().equals(n) && getPST_DFSNUM(bracket.getSource())>i))
					todel.add(bracket);
			}
			for (WorkGraph.Edge edge : todel) {
				getPST_BSET(n).remove(edge);
			}
			for (WorkGraph.Edge outedge : workGraph.getSuccessors(n)) {
				if (getDFS_IS_BACKEDGE(outedge)==true && getPST_DFSNUM(outedge.getSink())<i) {
					getPST_BSET(n).add(outedge);
				}
			}
			for (WorkGraph.Edge inedge : workGraph.getPredecessors(n)) {
				if (getDFS_IS_BACKEDGE(inedge)==true && getPST_DFSNUM(inedge.getSource())<i) {
					getPST_BSET(n).add(inedge);
				}
			}
			// A capping edge from n to vertex hi2 is pushed when a second child reaches above n's
			// own backedges; it lives only in bracket lists and is removed again at vertex hi2 by
			// the check above. Example: no backedges (hi0 = count) and children with hi 0 and 1
			// give a capping edge to node 1.
			if (hi2<hi0) {
				WorkGraph.Edge capping = new WorkGraph.Edge(n,node.get(hi2));
				PST_IS_CAPPING.put(capping, true);
				getPST_BSET(n).add(capping);
			}
			// Vertex 0 is the root and has no parent tree edge.
			if (i!=0) {
				WorkGraph.Edge edge=null;
				// The parent tree edge is the non-backedge whose other end has a lower number; the
				// assertions expect exactly one.
				for (WorkGraph.Edge outedge : workGraph.getSuccessors(n)) {
					if (getDFS_IS_BACKEDGE(outedge)==false && getPST_DFSNUM(outedge.getSink())<i) {
						assert(edge==null);
						edge=outedge;
					}
				}
				for (WorkGraph.Edge inedge : workGraph.getPredecessors(n)) {
					if (getDFS_IS_BACKEDGE(inedge)==false && getPST_DFSNUM(inedge.getSource())<i) {
						assert(edge==null);
						edge=inedge;
					}
				}
				assert(edge!=null);
				WorkGraph.Edge topBracket = null;
				if (getPST_BSET(n).size()>0)
					topBracket = getPST_BSET(n).get(getPST_BSET(n).size()-1);
				assert(topBracket!=null);
				int currentSize = getPST_BSET(n).size();
				// A new class starts whenever the size differs from the one recorded for this top
				// bracket; the default 0 means a bracket's first appearance always starts one.
				if (getPST_RECENTSIZE(topBracket)!=currentSize) {
					PST_RECENTSIZE.put(topBracket, currentSize);
					PST_RECENTCLASS.put(topBracket, new CEClass());
				}
				PST_CLASS.put(edge, getPST_RECENTCLASS(topBracket));
				getPST_CLASS(edge).inc();
				assert(getPST_RECENTSIZE(topBracket) == getPST_BSET(n).size());
				// With a single bracket, that bracket joins the edge's class; the fake edge joins
				// without raising the count.
				if (getPST_RECENTSIZE(topBracket)==1) {
					PST_CLASS.put(topBracket, getPST_CLASS(edge));
					if (!topBracket.equals(fakeEdge))
						getPST_CLASS(topBracket).inc(topBracket);
				}
			}
		}
	}
	
	/**
	 * Each edge whose class has two or more edges opens a child region if it is the first met,
	 * closes the current region and opens a sibling if it is a middle one, or closes it and
	 * returns to the parent if it is the last; single-edge classes change nothing. A vertex is
	 * entered only while its DFS number is present, and the number is removed first, so each
	 * vertex lands in one region.
	 */
	public void buildTree(WorkGraph.Vertex bb, Tree<SESERegion> subtree) {
		if (subtree==null)
			return;
		subtree.getValue().addBB(bb);
		for (WorkGraph.Edge edge : workGraph.getSuccessors(bb)) {
			WorkGraph.Vertex newbb = edge.getSink();
			CEClass cl = getPST_CLASS(edge);
			PST_CLASS.remove(newbb);
			PST_RECENTCLASS.remove(newbb);
			PST_RECENTSIZE.remove(newbb);
			assert(getPST_IS_CAPPING(edge)==false);
			DFS_IS_BACKEDGE.remove(newbb);
			Tree<SESERegion> newSubtree = subtree;
			if (cl != null && (!cl.isFirst() || !cl.isLast())) {
				if (cl.isFirst()) {
					newSubtree = new Tree<SESERegion>(new SESERegion(edge,subtree,true,cl));
					subtree.prependChild(newSubtree);
				}
				else if (!cl.isLast()) {
					subtree.getValue().setExit(edge);
					// The sibling shares the closed region's parent.
					newSubtree = new Tree<SESERegion>(new SESERegion(edge,subtree.getValue().getParent(),false,cl));
					subtree.addSibling(newSubtree);
				}
				else {
					subtree.getValue().setExit(edge);
					subtree.getValue().setLast();
					newSubtree = subtree.getValue().getParent();
				}
				cl.dec();
			}
			if (getPST_DFSNUM(newbb)!=-1) {
				PST_DFSNUM.remove(newbb);
				PST_HI.remove(newbb);
				PST_BSET.remove(newbb);
				buildTree(newbb,newSubtree);
			}
		}
	}
	
	/**
	 * Holds entry and exit edges, the vertices placed directly in it (nested regions hold their
	 * own) and the tree node above it.
	 */
	public class SESERegion {
		
		WorkGraph.Edge entry;
		WorkGraph.Edge exit;
		
		G graph;
		Tree<SESERegion> parent;
		Vector<WorkGraph.Vertex> bbs = new Vector<WorkGraph.Vertex>();
		boolean first, last;
		CEClass _class;
		
		public SESERegion(WorkGraph.Edge entry, Tree<SESERegion> parent, boolean first, CEClass _class) {
			super();
			this.entry=entry;
			this.exit=null;
			this.parent=parent;
			this.first=first;
			this.last=false;
			this._class=_class;
		}
		
		public SESERegion() {
			super();
			this.entry=null;
			this.exit=null;
			this.parent=null;
			this._class=null;
		}
		
		public Tree<SESERegion> getParent() {
			return parent;
		}
		
		public int countBB() {
			return bbs.size();
		}
		
		public void addBB(WorkGraph.Vertex _bb) {
			bbs.add(_bb);
		}
		
		public void setExit(WorkGraph.Edge exit) {
			this.exit=exit;
		}
		
		public void print() {
			for(V ver : this.getVs()) {
				System.out.println("on a " + ver.toString());
			}
			
		}
		public WorkGraph.Edge getEntry() {
			return entry;
		}
		
		public WorkGraph.Edge getExit() {
			return exit;
		}
		
		public void setLast() {
			last=true;
		}
		
		public boolean isFirst() {
			return first;
		}
		
		public G getGraph() {
			return graph;
		}
		
		public Vector<WorkGraph.Vertex> getBBs() {
			return bbs; 
		}
		
		public boolean isLast() {
			return last;
		}
		
		public boolean isRoot() {
			if (parent==null)
				return true;
			return false;
		}
		
		public CEClass _getClass() {
			return _class;
		}
		
		/**
		 * Maps only this region's own vertices, not nested ones.
		 */
		public Vector<V> getVs() {
			Vector<V> vec = new Vector<V>();
			for (WorkGraph.Vertex vertex : this.getBBs()) {
				vec.add(record.getVertex(vertex));
			}
			return vec;
		}
		
		public E getEEntry() {
			return record.getEdge(this.entry);
		}
		
		public E getEExit() {
			return record.getEdge(this.exit);
		}
	}
	
	/**
	 * Null or absent gives -1, meaning both "not numbered" and "already placed by buildTree".
	 */
	private int getPST_DFSNUM(WorkGraph.Vertex vertex) {
		if (vertex==null)
			return -1;
		if (!PST_DFSNUM.containsKey(vertex))
			return -1;
		return PST_DFSNUM.get(vertex);
	}
	
	private int getPST_HI(WorkGraph.Vertex vertex) {
		if (vertex==null)
			return -1;
		if (!PST_HI.containsKey(vertex))
			return -1;
		return PST_HI.get(vertex);
	}
	
	private Vector<WorkGraph.Edge> getPST_BSET(WorkGraph.Vertex vertex) {
		if (vertex==null)
			return null;
		if (!PST_BSET.containsKey(vertex))
			return null;
		return PST_BSET.get(vertex);
	}
	
	/**
	 * 0 when unknown, so a fresh bracket never matches a real list size.
	 */
	private int getPST_RECENTSIZE(WorkGraph.Edge edge) {
		if (edge==null)
			return 0;
		if (!PST_RECENTSIZE.containsKey(edge))
			return 0;
		return PST_RECENTSIZE.get(edge);
	}
	
	private CEClass getPST_CLASS(WorkGraph.Edge edge) {
		if (!PST_CLASS.containsKey(edge))
			return null;
		return PST_CLASS.get(edge);
	}
	
	private CEClass getPST_RECENTCLASS(WorkGraph.Edge edge) {
		if (!PST_RECENTCLASS.containsKey(edge))
			return null;
		return PST_RECENTCLASS.get(edge);
	}
	
	private Boolean getPST_IS_CAPPING(WorkGraph.Edge edge) {
		if (edge==null)
			return false;
		if (!PST_IS_CAPPING.containsKey(edge))
			return false;
		return PST_IS_CAPPING.get(edge);
	}
	
	private Boolean getDFS_IS_BACKEDGE(WorkGraph.Edge edge) {
		if (edge==null)
			return true;
		if (!DFS_IS_BACKEDGE.containsKey(edge))
			return true;
		return DFS_IS_BACKEDGE.get(edge);
	}
	
	/**
	 * Descends through regions whose subtree holds more than max vertices; the first region on
	 * each path with min to max vertices goes to goodRegions, and smaller ones are dropped with
	 * their nested regions. The root gets max+1 so it is always split, never kept.
	 */
	private void treatResult(Tree<SESERegion> node, int col, boolean ending, int min, int max) {
		int count;
		if(col != 0) {
			String result = "";
			for(int i=0; i<col-1; i++) {
				result += "  ";
			}
			if(ending)
				result += " /";
			else result += " |";
			count = countVertex(node,(node.getSibling() == null));
		}
		else {
			System.out.println("Root region.");
			count = max+1;
		}
		if (count > max) {
			Tree<SESERegion> child = node.getChildren();
			while(child != null) {
				treatResult(child, col+1, (child.getSibling() == null), min, max);
				child = child.getSibling();
			}
		}
		else if (count >= min) {
			goodRegions.add(node);
		}
	}
	
	/**
	 * Sums bbs over the region and every region nested in it.
	 */
	public int countVertex(Tree<SESERegion> node, boolean end) {
		int nbVertex = node.getValue().countBB();
		Tree<SESERegion> child = node.getChildren();
		while(child != null) {
			nbVertex += countVertex(child, (child.getSibling() == null));
			child = child.getSibling();
		}
		return nbVertex;
	}

	/**
	 * Prints each kept region's size, the vertex its entry edge leads into, the vertex its exit
	 * edge leaves, then all its vertices; kept regions are never the root.
	 */
	public void printGoodRegions() {
		for (Tree<SESERegion> region : goodRegions) {
			System.out.println("======================> Region");
			System.out.println("Nb de vertex : "+countVertex(region,false));
			System.out.println("Entry : "+record.getVertex(region.getValue().getEntry().getSink()).toString());
			System.out.println("Exit : "+record.getVertex(region.getValue().getExit().getSource()).toString());
			getNodeOfRegion(region);
		}	
	}
	
	private void getNodeOfRegion(Tree<SESERegion> node) {
		for (WorkGraph.Vertex vertex : node.getValue().getBBs()) {
			System.out.println("-> On a : "+record.getVertex(vertex));
		}
		Tree<SESERegion> child = node.getChildren();
		while(child != null) {
			getNodeOfRegion(child);
			child = child.getSibling();
		}
		
		
	}
	
	/**
	 * Collects the input-graph vertices of a region and all nested regions, in preorder, into one
	 * vector.
	 */
	public Vector<V> getVertex(Tree<SESERegion> node) {
		Vector<V> vertexVector = new Vector<V>();
		vertexVector = recurseGetVertex(node, vertexVector);
		return vertexVector;
	}
	
	private Vector<V> recurseGetVertex(Tree<SESERegion> node, Vector<V> vertexVector) {
		for (WorkGraph.Vertex vertex : node.getValue().getBBs()) {
			vertexVector.add(record.getVertex(vertex));
		}
		Tree<SESERegion> child = node.getChildren();
		while(child != null) {
			recurseGetVertex(child, vertexVector);
			child = child.getSibling();
		}
		return vertexVector;
		
	}
	
	/**
	 * A new vector with the same tree nodes, so changing it leaves goodRegions as it is.
	 */
	public Vector<Tree<SESERegion>> getRegions(){
		Vector<Tree<SESERegion>> regions = new Vector<Tree<SESERegion>>();
		Enumeration<Tree<SESERegion>> e = goodRegions.elements();
		while(e.hasMoreElements()) {
			regions.add(e.nextElement());
		}
		return regions;
	}
	
}
