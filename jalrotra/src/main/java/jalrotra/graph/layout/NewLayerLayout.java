/*
 * Lays out a directed graph in horizontal layers. layout copies the visual graph into an integer
 * work graph and gives it a single entry. It then runs BackEdgeInverter, marking each replacement
 * edge as inverted, sets self loops aside and splits edges through added vertices, and lets
 * CrossingMinimizer fix the layers and their order. setNodePositions packs each layer left to
 * right, then repeatedly shifts vertices toward their neighbours, keeping the placement with the
 * lowest fZ score, and pushes layers down by their edge overlap. setEdgePositions threads each
 * visual edge through attachment points and added vertices; all steps share per-run fields that
 * layout resets first.
 */
package jalrotra.graph.layout;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import jalrotra.graph.algo.CrossingMinimizer;
import jalrotra.graph.algo.EndFinder;
import jalrotra.graph.algo.LayerPartition;
import jalrotra.graph.algo.StopCase;
import jalrotra.graph.trans.BackEdgeInverter;
import jalrotra.graph.trans.EdgeFactory;
import jalrotra.graph.trans.EdgeSplitter;
import jalrotra.graph.trans.GraphFactory;
import jalrotra.graph.trans.SingleLoopRemover;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;
import jalrotra.graph.work.IntGraph;
import jalrotra.graph.work.IntGraph.Edge;
import jalrotra.graph.work.IntGraphBuilder;
import jalrotra.graph.work.WorkGraph;

/**
 * Work data lives in fields that each layout call resets, so an instance handles one layout at a
 * time and getBest reflects the most recent run.
 */
public class NewLayerLayout<V, E> implements Layout<V, E> {
	/**
	 * Passed to StopCase.StopCaseZ, which decides when the position iteration in setNodePositions
	 * ends.
	 */
	static final long timeZ = 2000;
	VisualGraph<V, E> graph;
	IntGraph wgraph;			// work graph
	/**
	 * The split factory moves or copies this mark onto each piece of a split edge, so
	 * setEdgePositions can pass it to addPoint.
	 */
	HashSet<Edge> inverted = new HashSet<Edge>();	// inverted edges
	/**
	 * Loops taken out of wgraph by SingleLoopRemover; they get no layer geometry and are drawn as
	 * a fixed loop on the right of their vertex.
	 */
	HashSet<Edge> self = new HashSet<Edge>();	// single loop
	HashSet<Integer> self_vertices = new HashSet<Integer>(); /* vertices
		 with a self looping edge */
	CrossingMinimizer<Integer, Edge> min;
	Graphics2D g;
	/**
	 * Sized by wgraph.countVertices() after splitting, so it also covers added vertices, which get
	 * half the average real size.
	 */
	int[] boundWidth;				// Width of node
	int[] boundHeight;				// Height of node
	/**
	 * Box centres, changed in place by the locators while iterating.
	 */
	Point[] pos;					// Position of each box
	/**
	 * Copy of pos taken whenever fZ reaches a new low; only best feeds the final bounds and edge
	 * points.
	 */
	Point best[]; 	// best position found for each box
	/**
	 * Maps work vertices and edges back to visual ones; the replace and duplicate calls keep this
	 * map valid as edges are reversed and split.
	 */
	IntGraphBuilder<VisualVertex, VisualEdge> builder;
	LinkedList<LayoutObserver> observers = new LinkedList<LayoutObserver>();

	/** minimal vertical space between nodes (pixels) */
	int minimal_layer_space = 80;

	/** space added between different overlaps (pixels). */
	int overlap_added_space = 5;
	
	/** size of the reflexive edge. */
	int ref_edge_size = 40;

	/** minimal distance between two adjacant node of the same level */
	int minimal_node_space = 40;

	/** overlap space (pixels) added for each overlap level. */
	int overlap_space = 10;

	/**
	 * Read during setNodePositions, so a change takes effect on the next layout call.
	 */
	public void setMinimalLayerSpace(int space) {
		minimal_layer_space = space;
	};
	
	public void setOverlapAddedSpace(int space) {
		overlap_added_space = space;
	};
	
	public void setReflexiveEdgeSize(int size) {
		ref_edge_size = size;
	}

	/**
	 * Perform a layout of the graph layers.
	 */
	public void layout(Graphics2D g, VisualGraph<V, E> graph) throws Exception {
		// The count of eight matches the eight next() calls made below.
		for (LayoutObserver observer: observers)
			observer.begin(8);
		
		// Clearing the per-run fields keeps sets and arrays of a previous graph out of this run.
		inverted.clear();
		self.clear();
		self_vertices.clear();
		builder = new IntGraphBuilder<VisualVertex, VisualEdge>(graph);
		min = null;
		boundWidth = null;
		boundHeight = null;
		pos = null;
		best = null;
		
		for (LayoutObserver observer: observers)
			observer.next("build the work graph");
		
		// initialize fields
		this.g = g;
		this.graph = graph;
		this.wgraph = builder.get();
		
		// find the entry
		for (LayoutObserver observer: observers)
			observer.next("look for the entry");
		EndFinder<Integer, Edge> ends = new EndFinder<Integer, Edge>(wgraph);
		ends.run();
		assert !ends.getEntries().isEmpty();
		int entry;
		// With several entries a new vertex is added with an edge to each, giving the later passes
		// the single root they take; the assertion only checks when assertions are enabled.
		if (ends.getEntries().size() != 1) {
			entry = wgraph.addVertex();
			for (int vertex: ends.getEntries())
				wgraph.addEdge(wgraph.makeEdge(entry, vertex));
		}
		else
			entry = ends.getEntries().iterator().next();

		//inverse the back edge
		for (LayoutObserver observer: observers)
			observer.next("invert back edges");
		// Only the three-argument form is expected here: it builds the reversed edge, points the
		// builder's mapping at it and marks it inverted.
		EdgeFactory<Integer, Edge> efact = new EdgeFactory<Integer, Edge>() {
			public Edge makeEdge(Integer src, Integer snk) {
				assert false;
				return null;	// not called
			}
			public Edge makeEdge(Edge edge, Integer src, Integer snk) {
				Edge redge = wgraph.makeEdge(src, snk);
				builder.replace(edge, redge);
				inverted.add(redge);
				return redge;
			}
		};
		BackEdgeInverter<Integer, Edge> inverter_trans = new BackEdgeInverter<Integer, Edge>(wgraph, entry, efact);
		inverter_trans.run();
		// Remove self loops
		for (LayoutObserver observer: observers)
			observer.next("remove self loops");
		SingleLoopRemover<Integer, Edge> single = new SingleLoopRemover<Integer, Edge>(wgraph);
		single.run(self);
		// Sources of the removed loops get extra width in setNodePositions.
		for (Edge e: self)
			self_vertices.add(wgraph.getSource(e));
		
		// split long edges
		for (LayoutObserver observer: observers)
			observer.next("split multi-layer edges");
		// The two-argument makeEdge copies nedge's visual mapping and inverted mark, so it relies
		// on a prior three-argument call having set nedge for the same split edge.
		GraphFactory<Integer, Edge> factory = new GraphFactory<Integer, Edge>() {
			Edge nedge;
			public Integer makeVertex() {
				return wgraph.addVertex();
			}
			public Integer makeVertex(Integer src) {
				return wgraph.addVertex();
			}
			public Edge makeEdge(Integer src, Integer snk) {
				Edge e = wgraph.makeEdge(src, snk);
				builder.duplicate(nedge, e);
				if (inverted.contains(nedge))
					inverted.add(e);
				return e;
			}
			public Edge makeEdge(Edge edge, Integer src, Integer snk) {
				nedge = wgraph.makeEdge(src, snk);
				if (inverted.contains(edge)){
					inverted.remove(edge);
					inverted.add(nedge);
				}
				builder.replace(edge, nedge);
				return nedge;
			}
		};
		EdgeSplitter<Integer, Edge> splitter_trans = new EdgeSplitter<Integer, Edge>(wgraph, factory, entry);	
		splitter_trans.run();
		// minimize edge crossing
		for (LayoutObserver observer: observers)
			observer.next("minimize edge crossing");
		// Runs on the split graph; every later step reads the layers and orders it computes.
		min = new CrossingMinimizer<Integer, Edge>(wgraph, entry);
		min.run();
		
		// layout vertices
		for (LayoutObserver observer: observers)
			observer.next("compute node positions");
		setNodePositions();
		
		// layout edges
		for (LayoutObserver observer: observers)
			observer.next("compute edge positions");
		setEdgePositions();
		
		// finish
		for (LayoutObserver observer: observers)
			observer.end();
	}
	
	/**
	 * Sum of the difference of the position between the input nodes of the given node minus
	 * the position of the node.
	 */
	private double sumOfDiffP(int i) {
		// Adds each predecessor's x offset from vertex i; i at 100 with predecessors at 80 and 130
		// gives -20 + 30 = 10, a net pull to the right.
		double sum = 0;
		int j;
		for (Edge edge: wgraph.getPredecessors(i)) {
			j = edge.src;
			sum += pos[j].getX() - pos[i].getX();
		}
		return sum;
	}
	
	/**
	 * Sum of the difference of the position between the output nodes of the given node minus
	 * the position of the node.
	 */
	private double sumOfDiffS(int i) {
		// Same sum as sumOfDiffP, taken over successors.
		double sum = 0;
		int j;
		for (Edge edge: wgraph.getSuccessors(i)){
			j = edge.snk;
			sum += pos[j].getX() - pos[i].getX();
		}
		return sum;
	}
	
	/**
	 * Average of fF(i,j) over all input nodes j of node i.
	 */
	public double fFpendDown(int i){
		// Dividing by at least 1 makes a vertex with no predecessors give 0 instead of dividing by
		// zero.
		return sumOfDiffP(i)/Math.max(wgraph.inDegree(i) , 1);
	}
	
	/**
	 * Average of fF(i,j) over all output nodes j of node i.
	 */
	public double fFpendUp(int i){
		return sumOfDiffS(i)/Math.max(wgraph.outDegree(i), 1 );
	}
	
	/**
	 * Represents the value of the magnetic strength.
	 */
	private final int fZ() {
		// Sums |sumOfDiffP + sumOfDiffS| over every placed vertex; pulls on opposite sides cancel,
		// so 0 means each vertex sits balanced among its neighbours. The compound += turns each
		// running total back into an int, dropping fractions.
		int Z = 0;
		for(int i = 0; i < min.getLayerCount(); i++)
			for (int x: min.getOrderedVertices(i) )
				Z += Math.abs(sumOfDiffP(x) + sumOfDiffS(x));
		return Z;
	}
	
	/*
	 * Implement a magnetic strength algorithm to set the position of the nodes. Each arc between
	 * a couple of linked nodes, is represented as an elastic spring, pulling them together.  
	 * The link is supposed to be point to point. Then, a position that should be inherently better
	 * is the one for which sum of the magnetic strength between the linked of the nodes is minimal.
	 */
	private void setNodePositions() throws Exception {
		int nbLevel = min.getLayerCount();
		int maxVertex = 0;			// height of the tallest vertex of the layer
		// The number of node + virtual edges nodes
		int nb = wgraph.countVertices();	
		boundWidth = new int[nb];	// Width of node
		boundHeight = new int[nb];	// Height of node
		pos = new Point[nb];		// Position of each box
		best = new Point[nb];	// best position found for each box
		
		int averageHeightNode = 0, averageWidthNode = 0, nbNode = 0;
		int nbVertex = 0;
		Vector<Integer> bigestVertex = new Vector<Integer>();
		Vector<Integer> nbVertexNextLayer = new Vector<Integer>();

		for(int layer = 0; layer < nbLevel; layer++){ 
			maxVertex = 0;
			nbVertex = 0;
			for (int v: min.getOrderedVertices(layer)){
				// Numbers at or above graph.countVertices() are treated as vertices added by the
				// layout, which have no visual vertex and are skipped here.
				if (v < graph.countVertices()) {
					VisualVertex vertex = builder.get(v);
					nbVertex++;
					
					// get global min size
					Dimension dim = vertex.getMinSize(g);
					
					// The tallest real vertex sets the layer's vertical extent.
					maxVertex = Math.max(maxVertex,(int) dim.getHeight());
					boundWidth[wgraph.getIndex(v)] = dim.width;
					boundHeight[wgraph.getIndex(v)] = dim.height;
					averageHeightNode += dim.height;
					averageWidthNode += dim.width;
					nbNode++;
				}
			}
			nbVertexNextLayer.add(nbVertex);
			bigestVertex.add(maxVertex);

		}
		// Averages over real vertices only; they size the added vertices below.
		averageHeightNode /= nbNode;
		averageWidthNode /= nbNode;
		// initial layout nodes
		int x, y = 0;
		// y is the layer centre: half the tallest vertex, then the other half plus
		// minimal_layer_space before the next layer. x packs boxes left to right: widths 60 then
		// 40 with spacing 40 give centres 30 and 30 + 30 + 40 + 20 = 120.
		for(int i = 0; i < nbLevel; i++) {
			x = 0;
			y += (bigestVertex.get(i) / 2);
			for (int v: min.getOrderedVertices(i)) {
				int it = wgraph.getIndex(v);
				// virtual vertex
				if (v >= graph.countVertices()) {
					boundWidth[it]	= averageWidthNode / 2;
					boundHeight[it] = averageHeightNode / 2;
				}
				// extra space for reflexive edges
				else if (self_vertices.contains(v)) {
					// Widening reserves room for the loop drawn on the right; it is taken back
					// before the bounds are set.
					boundWidth[it] += ref_edge_size;
				}
				// set the position at minimal size
				x += boundWidth[it] / 2;
				pos[it] = new Point(x, y);
				best[it] = new Point(pos[it]);
				x += boundWidth[it] / 2 + minimal_node_space;
			}
			y += (bigestVertex.get(i) / 2 + minimal_layer_space);
		}
		
		int newFz = fZ();
		// oldFz starts one above the score so the first stop check sees a change; bestFz starts
		// there too, so the first pass scoring no worse than the start replaces best, which
		// already holds the start positions.
		int oldFz = newFz +1, bestFz = oldFz;

		StopCase.StopCaseZ sCZ = new StopCase.StopCaseZ(timeZ);
		//Magnetic work algorithm STEPS
		NodeLocator loc = new BiPassLocator();
		// Each round runs one BiPassLocator pass over pos and rescores; StopCaseZ compares the new
		// and previous score to decide when to stop.
		while(!sCZ.satisfactory(newFz, oldFz)) {
			loc.process();
			
			// check if it is the best configuraiton
			oldFz = newFz;
			newFz = fZ();
			if (newFz < bestFz) {
				for(int i =0; i < nb; i++)
					best[i].setLocation(pos[i]);
				bestFz = newFz;
			}
		}
		
		// update down position to include overlap
		int overlap;
		int space = 0;
		// space accumulates, so each lower layer also moves by the overlap of every gap above it:
		// overlaps 2 and 1 with overlap_space 10 shift layer 1 by 20 and layer 2 by 30.
		for(int l = 0; l < min.getLayerCount() - 1; l++) {
			overlap = computeMaxHorizOverlap(l);
			space += overlap_space * overlap;
			for(int vertex: min.getOrderedVertices(l + 1))
				best[vertex].y += space;
		}
		
		// layout vertices
		Rectangle bounds = new Rectangle();
		for(int l = 0; l < min.getLayerCount(); l++)
			for (int theNode: min.getOrderedVertices(l))
				if (theNode < graph.countVertices()) {
					VisualVertex vertex = builder.get(theNode);
					int it = wgraph.getIndex(theNode);
					// Removes the loop allowance and moves the centre left by half of it, so the
					// box keeps its left edge and the loop room ends up on its right.
					if (self_vertices.contains(theNode)) {
						boundWidth[it] -= ref_edge_size;
						best[it].x -= ref_edge_size / 2;
					}
					// Bounds are given by their top-left corner, found as centre minus half the
					// size.
					bounds.setBounds(best[it].x - boundWidth[it] / 2,
							 		 best[it].y - boundHeight[it] / 2,
							 		 boundWidth[it], boundHeight[it]);
					vertex.setBounds(g, bounds);
				}
	}
	
	/**
	 * Get the configuration of the nodes minimizing the energy.
	 * @return	Best node configuration.
	 */
	final Point getBest(int vertex) {
		// Returns the stored point itself, not a copy; meaningful only after layout has run.
		return best[vertex];
	}
	
	
	
	/**
	 * Compute the edge shape basing on the node location.
	 */
	private void setEdgePositions() {
		// build the curve line list
		Hashtable<VisualEdge, EdgeShapeBuilder> CurveLineList
			= new Hashtable<VisualEdge, EdgeShapeBuilder>();
		// One shape builder per visual edge leaving a real vertex; split pieces map to the same
		// visual edge through builder, so their points land in that same shape.
		for (int v: wgraph.getVertices())
			if (v < graph.countVertices())
			for (Edge ew: wgraph.getSuccessors(v))
				CurveLineList.put(builder.get(ew), new CurveEdgeBuilder());
		
		// compute horizontal order of edge start/sink
		Comparator<Edge> entering_comparator = new Comparator<Edge>() {
			// Sorting by the column of the other end makes attachment points along a box follow
			// the left-to-right order of the neighbours, so edges do not cross at the box.
			public int compare(Edge o1, Edge o2) {
				return min.getColumn(o1.src) - min.getColumn(o2.src);
			}
		};
		Comparator<Edge> leaving_comparator = new Comparator<Edge>() {
			public int compare(Edge o1, Edge o2) {
				return min.getColumn(o1.snk) - min.getColumn(o2.snk);
			}
		};
		
		// size line list
		for(int l = 0; l < min.getLayerCount(); l++) {
			// Layers run top to bottom and, per vertex, entering points come before leaving ones,
			// so a shape collects source bottom, added vertex centres, then sink top in order.
			for (int theNode: min.getOrderedVertices(l)) {
				int i = wgraph.getIndex(theNode);
		
				// sort entering edges
				Point point = best[i];
				int width = boundWidth[i];
				int height = boundHeight[i];
				Edge inEdges[] = new Edge[wgraph.inDegree(theNode)];
				int in_index = 0;
				for (Edge edge: wgraph.getPredecessors(theNode))
					inEdges[in_index++] = edge;
				Arrays.sort(inEdges, entering_comparator);
				
				// entering edges
				float step = width / (inEdges.length + 1);
				float x = point.x - width / 2 + step;
				float y = point.y - height / 2;
				for (Edge edge: inEdges) {
					VisualEdge vedge = builder.get(edge);
					// Edges with no visual counterpart get no points.
					if(vedge != null) {
						EdgeShapeBuilder theCurveLine = CurveLineList.get(vedge);
						// An edge passing an added vertex bends at its centre rather than at a
						// spread point.
						if (theNode >= graph.countVertices())
							theCurveLine.addPoint(
									new Point2D.Float(point.x, point.y),
									inverted.contains(edge));
						else {
							theCurveLine.addPoint(
									new  Point2D.Float(x, y),
									inverted.contains(edge));
							x += step;
						}
					}
				}
				
				// sort leaving edges
				Edge[] outEdges = new Edge[wgraph.outDegree(theNode)];
				int out_index = 0;
				for (Edge edge: wgraph.getSuccessors(theNode))
					outEdges[out_index++] = edge;
				Arrays.sort(outEdges, leaving_comparator);
				
				// leaving edges
				step = width / (outEdges.length + 1);
				x = point.x - width / 2 + step;
				y = point.y + height / 2;
				for (Edge edge: outEdges) {
					VisualEdge vedge = builder.get(edge);
					if(vedge != null) {
						EdgeShapeBuilder theCurveLine = CurveLineList.get(vedge);
						// Added vertices add nothing here: their single point was placed when the
						// edge entered them.
						if (theNode < graph.countVertices()) {
							theCurveLine.addPoint(
									new  Point2D.Float(x, y),
									inverted.contains(edge));
							x += step;
						}
					}
				}
				
			}
				
			//  build line for reflexive edges
			for (Edge edge: self) {
				// Each loop is three sides of a rectangle on the right of its box, ref_edge_size
				// wide, from a quarter height above the centre to a quarter below, with no
				// inverted mark.
				int v = edge.src;
				int i = wgraph.getIndex(v);
				CurveEdgeBuilder builder = new CurveEdgeBuilder();
				CurveLineList.put(this.builder.get(edge), builder);
				builder.addPoint(new  Point2D.Float(
						best[i].x + boundWidth[i] / 2,
						best[i].y - boundHeight[i] / 4), false);
				builder.addPoint(new  Point2D.Float(
						best[i].x + boundWidth[i] / 2 + ref_edge_size,
						best[i].y - boundHeight[i] / 4), false);
				builder.addPoint(new  Point2D.Float(
						best[i].x + boundWidth[i] / 2 + ref_edge_size,
						best[i].y + boundHeight[i] / 4), false);
				builder.addPoint(new  Point2D.Float(
						best[i].x + boundWidth[i] / 2,
						best[i].y + boundHeight[i] / 4), false);
			}
		}

		// set edge shape
		for (VisualEdge edge: CurveLineList.keySet()) {
			EdgeShapeBuilder builder = CurveLineList.get(edge);		
			edge.setEdgeShape(builder.toShape(g, edge.getSourceArrow(), edge.getSinkArrow()));
			
			// set label if any
			if (edge.hasLabel()) {
				// The label goes mid-path: a count of 1 gives the midpoint of points 0 and 1, an
				// odd count such as 3 the midpoint of points 1 and 2, an even count such as 4
				// point 2 itself.
				int len = builder.getEdgeCount();
				double labx, laby;
				if (len == 1) {
					Point2D start = builder.getPoint(0);
					Point2D end = builder.getPoint(1);
					labx = (start.getX() + end.getX()) / 2;
					laby = (start.getY() + end.getY()) / 2;
				}
				else if ((len & 1) == 1) {
					Point2D start = builder.getPoint(len / 2);
					Point2D end = builder.getPoint(len / 2 + 1);
					labx = (start.getX() + end.getX()) / 2;
					laby = (start.getY() + end.getY()) / 2;
				}
				else {
					Point2D point = builder.getPoint(builder.getEdgeCount() / 2);
					labx = point.getX();
					laby = point.getY();
				}
				edge.setLabelPos(new java.awt.Point((int) labx, (int) laby));
			}
		}
	}
			
	/**
	 * One placement pass over pos; move is shared by all passes so no pass pushes a vertex into
	 * its layer neighbour.
	 */
	private abstract class NodeLocator {
		public abstract void process();
		/* compute pull/push effect between the node v and the neighbourhood nodes*/
		protected final void move(int v, int Frub) {
			// The shift is capped by the room left before the nearest neighbour on that side: v at
			// 200 width 40, left neighbour at 100 width 60, spacing 40 leaves 100 - 20 - 30 - 40 =
			// 10, so a force of -25 moves v only 10. With no neighbour the whole force applies.
			int xv = pos[v].x;		// actual position of node
			if (Frub < 0) {	// left force
				Integer u = min.getLeft(v);
				if (u == null)
					pos[v].x -=  -Frub;
				else {
					int ui = wgraph.getIndex(u);
					pos[v].x -= Math.min(-Frub, 
							(xv - pos[ui].x)
								- boundWidth[v] / 2
								- boundWidth[ui] / 2
								- minimal_node_space);
				}
			}
			else {			// right force
				Integer u = min.getRight(v);
				if (u == null)
					pos[v].x += Frub;
				else {
					int ui = wgraph.getIndex(u);
					pos[v].x += Math.min(Frub, 
							(pos[ui].x - xv) 
								- boundWidth[v] / 2
								- boundWidth[ui] / 2
								- minimal_node_space);
				}
			}
		}
	}

	public int getOverlapSpace() {
		return overlap_space;
	}
	public void setOverlapSpace(int overlapSpace) {
		overlap_space = overlapSpace;
	}
	
	/**
	 * Measures how deeply the horizontal spans of edges leaving layer l stack; edges with equal
	 * end x have no span and are skipped.
	 */
	private final int computeMaxHorizOverlap(int l) {
		// This start node at Integer.MAX_VALUE is a tail marker, so each real span is inserted
		// before it.
		OverlapCounter counter = new OverlapCounter(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for(int vertex: min.getOrderedVertices(l)) {
			Point src = best[vertex];
			for (Edge e: wgraph.getSuccessors(vertex)) {
				Point snk = best[wgraph.getIndex(e.snk)];
				if (snk.x == src.x)
					continue;
				int left = Math.min(src.x, snk.x);
				int right = Math.max(src.x, snk.x);
				counter = counter.overlap(left, right);
			}
		}
		if (counter == null)
			return 0;
		else
			return counter.getMax();
	}
	
	/**
	 * Sorted list of disjoint x intervals, each counting the spans covering it beyond the first; a
	 * span lying alone gives count 0, so getMax is the deepest stacking minus one.
	 */
	private static class OverlapCounter {
		OverlapCounter next;
		int count;
		int left, right;
		
		public OverlapCounter(int left, int right) {
			this.left = left;
			this.right = right;
		}
		public OverlapCounter(int left, int right, OverlapCounter next) {
			this.left = left;
			this.right = right;
			this.next = next;
		}
		
		public final int getMax() {
			if (next == null)
				return count;
			else
				return Math.max(count, next.getMax());
		}
		
		/**
		 * Inserts span [x1, x2], splitting intervals at its ends and raising counts where it lies
		 * over one; it returns a new head when the span lies wholly before this interval. Spans
		 * that only touch at an end do not overlap: [0,10] then [5,15] gives [0,5]:0, [5,10]:1,
		 * [10,15]:0.
		 */
		public final OverlapCounter overlap(int x1, int x2) {
			// disjoint and before
			if (x2 <= left)
				return new OverlapCounter(x1, x2, this);

			// disjoint and after
			else if (x1 >= right) {
				if (next == null)
					next = new OverlapCounter(x1, x2);
				else
					next = next.overlap(x1, x2);
			}
			
			// case 1
			else if (x1 < left) {
				// Span starts before this interval: this node keeps the uncovered part [x1, left]
				// with count 0 and a copy of the old interval takes the rest of the span.
				next = new OverlapCounter(left, right, next);
				next.count = count;
				right = left;
				left = x1;
				count = 0;
				next = next.overlap(right, x2);
			}
			
			// case 2
			else if (x1 > left) {
				// Span starts inside: split at x1 and hand the span to the right half.
				next = new OverlapCounter(x1, right, next);
				next.count = count;
				right = x1;
				next = next.overlap(x1, x2);
			}
			
			// case 3
			else if (x2 < right) {
				// Starts at left and ends inside: split at x2 and count the left half.
				next = new OverlapCounter(x2, right, next);
				next.count = count;
				right = x2;
				count++;				
			}
			
			// case 4
			else if (x2 > right) {
				// Covers this interval and goes beyond: count it and pass on the part past right.
				count++;
				if (next == null)
					next = new OverlapCounter(right, x2);
				else
					next = next.overlap(right, x2);
			}
			
			// case 5 x1 == left && x2 == right
			else
				count++;
			
			return this;
		}
		
		public void print() {
			// Skips the tail marker.
			if (left == Integer.MAX_VALUE)
				return;
			System.out.print("[" + left + ", " + right + "]:" + count + " ");
			if (next != null)
				next.print();
		}
	};

	/**
	 * Moves each vertex toward the mean x of all its neighbours, both directions at once, layer by
	 * layer.
	 */
	class SimpleLocator extends NodeLocator {
		public void process() {
			
			for(int i = 0; i < min.getLayerCount(); i++)
				for (int v: min.getOrderedVertices(i)) {
					int Frub =  0, cnt = 0;
					int xv = pos[v].x;
					for (Edge w: wgraph.getPredecessors(v)) {
						cnt++;
						Frub += pos[w.src].x - xv;
					}
					for (Edge w: wgraph.getSuccessors(v)) {
						cnt++;
						Frub += pos[w.snk].x - xv;
					}
					Frub /= cnt;
					move(v, Frub);
				}
		}
	}
	
	/**
	 * Like BiPassLocator, but the means are weighted: a predecessor weighs straight_weight if it
	 * has outgoing edges, a successor if it has incoming ones, and 1 otherwise.
	 */
	class StraightBiPassLocator extends NodeLocator {
		public static final int INF = Integer.MIN_VALUE;
		int straight_weight;
		int[] down_weights, up_weights;
		
		public StraightBiPassLocator() {
			straight_weight = 10;

			// compute the weights of the vertices pulling down
			down_weights = new int[wgraph.countVertices()];
			for (int v: wgraph.getVertices()) {
				int w = 1;
				if (wgraph.hasOut(v))
					w = straight_weight;
				down_weights[v] = w;
			}

			// compute the weights of the vertices pulling up
			up_weights = new int[wgraph.countVertices()];
			for (int v: wgraph.getVertices()) {
				int w = 1;
				if (wgraph.hasIn(v))
					w = straight_weight;
				up_weights[v] = w;
			}
		}
		
		/**
		 * Returns Integer.MIN_VALUE for a vertex without predecessors so process leaves it in
		 * place.
		 */
		protected final int fPendulateDown(int v) {
			int Frub =  0, cnt = 0;
			int xv = pos[v].x;
			for (Edge e: wgraph.getPredecessors(v)) {
				int iw = wgraph.getIndex(wgraph.getSource(e));
				int Ww = down_weights[iw];
				cnt += Ww;
				Frub += Ww * (pos[iw].x - xv);
			}
			if (cnt == 0)
				return Integer.MIN_VALUE;
			return Frub / cnt;
		}
		
		protected final int fPendulateUp(int v) {
			int Frub =  0, cnt = 0;
			int xv = pos[v].x;
			for (Edge e: wgraph.getSuccessors(v)) {
				int iw = wgraph.getIndex(wgraph.getSink(e));
				int Ww = up_weights[iw];
				cnt += Ww;
				Frub += Ww * (pos[iw].x - xv);
			}
			if (cnt == 0)
				return Integer.MIN_VALUE;
			else
				return Frub / cnt;
		}
		
		@Override
		public void process() {
			
			// move to down
			for(int i = 1; i < min.getLayerCount(); i++)
				for (int v: min.getOrderedVertices(i)) {
					int Frub = fPendulateDown(v);
					if (Frub != Integer.MIN_VALUE)
						move(v, Frub);
				}
			
			// move to up
			for(int i = min.getLayerCount() - 2; i >= 0; i--)
				for (int v: min.getOrderedVertices(i)) {
					int Frub = fPendulateUp(v);
					if (Frub != Integer.MIN_VALUE)
						move(v, Frub);
				}
		}
	}
		
	/**
	 * The down pass from layer 1 moves each vertex toward the mean x of its predecessors, using
	 * positions already moved in this pass; the up pass from the second-to-last layer moves toward
	 * successors. The first layer gets no down force and the last no up force.
	 */
	private class BiPassLocator extends NodeLocator {
		public static final int INF = Integer.MIN_VALUE;
		
		protected final int fPendulateDown(int v) {
			int Frub =  0, cnt = 0;
			int xv = pos[v].x;
			for (Edge w: wgraph.getPredecessors(v)) {
				cnt++;
				Frub += pos[w.src].x - xv;
			}
			if (cnt == 0)
				return Integer.MIN_VALUE;
			// Integer division truncates toward zero: offsets -5 and 2 give -3 / 2 = -1.
			return Frub / cnt;
		}
		
		protected final int fPendulateUp(int v) {
			int Frub =  0, cnt = 0;
			int xv = pos[v].x;
			for (Edge w: wgraph.getSuccessors(v)) {
				cnt++;
				Frub += pos[w.snk].x - xv;
			}
			if (cnt == 0)
				return Integer.MIN_VALUE;
			else
				return Frub / cnt;
		}
		
		@Override
		public void process() {
			for(int i = 1; i < min.getLayerCount(); i++)
				for (int v: min.getOrderedVertices(i)) {
					int Frub = fPendulateDown(v);
					if (Frub != Integer.MIN_VALUE)
						move(v, Frub);
				}
			for(int i = min.getLayerCount() - 2; i >= 0; i--)
				for (int v: min.getOrderedVertices(i)) {
					int Frub = fPendulateUp(v);
					if (Frub != Integer.MIN_VALUE)
						move(v, Frub);
				}
		}
	}
	
	/**
	 * Moves runs of touching vertices together by their mean force, so a vertex pressing into its
	 * neighbour carries it along instead of stopping at it.
	 */
	class RegionLocator extends BiPassLocator {
		int[] frubs, inds, verts;
		
		public RegionLocator(LayerPartition<WorkGraph.Vertex, WorkGraph.Edge> part) {
			// Arrays are sized to the largest layer of the given partition; process assumes the
			// layers of min fit in them.
			int max = 0;
			for (int i = 0; i < part.getLayerCount(); i++)
				if (part.getLayer(i).size() > max)
					max = part.getLayer(i).size();
			frubs = new int[max];
			inds = new int[max];
			verts = new int[max];
		}
		
		private final void move(int li, int ri, int frub) {
			for(int j = li; j <= ri; j++)
				move(verts[j], frub);
		}
		
		private final boolean isTouching(int i) {
			// Touching means the gap beyond the minimal spacing between positions i - 1 and i is
			// under 2 pixels.
			int dist = pos[inds[i]].x - pos[inds[i - 1]].x
					- minimal_node_space
					- boundWidth[inds[i]] / 2 - boundWidth[inds[i - 1]] / 2;
			if (dist < 2)
				return true;
			else
				return false;
		}
		
		private final void moveRegion(int l) {
			// A run grows while neighbours touch and the left force is at least the right one, so
			// they would press together; a vertex without force joins a touching run, adding
			// nothing to the sum but still counting in the divisor. Touching forces 6 and 2 move
			// both by 4.
			int ncnt = min.getLayerPartition().getLayer(l).size();
			int li = 0, sum = 0;
			if (frubs[0] != Integer.MIN_VALUE)
				sum = frubs[0];
			for(int i = 1; i < ncnt; i++) {
				if (isTouching(i)) {
					if (frubs[i] == Integer.MIN_VALUE)
						continue;
					if (frubs[i - 1] >= frubs[i]) {
						sum += frubs[i];
						continue;
					}
				}
				
				// update the region and start a new one
				move(li, i - 1, sum / (i - li));
				sum = 0;
				li = i;
				if (frubs[i] != Integer.MIN_VALUE)
					sum = frubs[i];
			}
			move(li, ncnt - 1, sum / (ncnt - li));
		}
		
		@Override
		public void process() {
			
			// move to down
			for(int l = 1; l < min.getLayerCount(); l++) {
				int p = 0;
				for (int v: min.getOrderedVertices(l)) {
					frubs[p] = fPendulateDown(v);
					verts[p] = v;
					inds[p] = wgraph.getIndex(v);
					p++;
				}
				moveRegion(l);
			}
			
			// move to up
			for(int l = 1; l < min.getLayerCount(); l++) {
				int p = 0;
				for (int v: min.getOrderedVertices(l)) {
					frubs[p] = fPendulateUp(v);
					verts[p] = v;
					inds[p] = wgraph.getIndex(v);
					p++;
				}
				moveRegion(l);
			}			
		}
	}
	
	/**
	 * Observers receive begin, next and end calls during layout.
	 */
	public void removeObserver(LayoutObserver observer) {
		observers.remove(observer);
	}
	
	public void addObserver(LayoutObserver observer) {
		observers.add(observer);
	}
	
}
