/*
 * Lays out a visual graph in horizontal layers. layout() copies the graph into a work graph, gives
 * it a single entry vertex, reverses back edges, takes out self loops, splits edges that span
 * several layers with dummy vertices, and lets a CrossingMinimizer order each layer.
 * setNodePositions places vertices on a packed grid, then repeatedly pulls each vertex toward its
 * neighbours' mean x, keeping the snapshot with the lowest total offset, and pushes layers apart
 * where edges overlap horizontally. setEdgePositions threads each visual edge through border
 * points and dummy centres, draws self loops as four-point hooks, and places labels. The fields
 * carry state between these steps and are reset at the start of each layout() call; observers get
 * begin, one next per step, then end.
 */
package jalrotra.graph.layout;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import jalrotra.graph.algo.CrossingMinimizer;
import jalrotra.graph.algo.EndFinder;
import jalrotra.graph.algo.LayerPartition;
import jalrotra.graph.algo.StopCase;
import jalrotra.graph.trans.BackEdgeInverter;
import jalrotra.graph.trans.EdgeFactory;
import jalrotra.graph.trans.EdgeSplitter;
import jalrotra.graph.trans.SingleLoopRemover;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;
import jalrotra.graph.work.NamedWorkFactory;
import jalrotra.graph.work.RecordFactory;
import jalrotra.graph.work.WorkBuilder;
import jalrotra.graph.work.WorkGraph;
import jalrotra.graph.work.WorkGraphFactory;

public class LayerLayout<V, E> implements Layout<V, E> {
	/**
	 * Passed to StopCase.StopCaseZ, which decides when the position refinement loop in
	 * setNodePositions ends.
	 */
	static final long timeZ = 2000L;
	
	VisualGraph<V, E> graph;
	WorkGraph wgraph;
	/**
	 * Work edges that were reversed to break cycles; kept in step as edges are replaced or split,
	 * so that edge points can be flagged as reversed when the edge is drawn.
	 */
	HashSet<WorkGraph.Edge> inverted = new HashSet<WorkGraph.Edge>();
	/**
	 * Self loops taken out of the work graph before splitting; they are drawn separately as hooks
	 * on the right of their vertex.
	 */
	HashSet<WorkGraph.Edge> self = new HashSet<WorkGraph.Edge>();
	/**
	 * Sources of the self loops; these vertices get ref_edge_size of extra width while positions
	 * are computed, so neighbours keep clear of the hook.
	 */
	HashSet<WorkGraph.Vertex> self_vertices = new HashSet<WorkGraph.Vertex>();
	/**
	 * Maps work vertices and edges to visual ones; lookups that return null mark vertices and
	 * edges the layout added itself, which are treated as dummies.
	 */
	RecordFactory<VisualVertex, VisualEdge> record = new RecordFactory<VisualVertex, VisualEdge>(new NamedWorkFactory());
	CrossingMinimizer<WorkGraph.Vertex, WorkGraph.Edge> min;
	Graphics2D g;
	/**
	 * Indexed by wgraph.getIndex; real vertices hold their minimum size, dummies half the average
	 * real size.
	 */
	int[] boundWidth, boundHeight;
	/**
	 * Working positions moved by the locator; best holds the positions with the lowest fZ seen,
	 * and only best is used for the output.
	 */
	Point[] pos;
	Point[] best;
	/**
	 * Added below the tallest vertex of each layer before the next layer starts.
	 */
	int minimal_layer_space = 80;
	int overlap_added_space = 5;
	int ref_edge_size = 40;
	/**
	 * Required horizontal gap between the borders of two neighbours in a layer; move() never lets
	 * a vertex come closer than this.
	 */
	int minimal_node_space = 40;
	/**
	 * Extra vertical space per overlapping edge between two layers, as counted by
	 * computeMaxHorizOverlap.
	 */
	int overlap_space = 10;
	LinkedList<LayoutObserver> observers = new LinkedList<LayoutObserver>();
	
	/**
	 * Set the minimal vertical space between layers.
	 * @param space	Space between each layer.
	 */
	public void setMinimalLayerSpace(int space) {
		this.minimal_layer_space = space;
	}
	
	/**
	 * Set the size of the overlapping space between to different nodes in a same layer.
	 * @param space	Overlapping space.
	 */
	public void setOverlapAddedSpace(int space) {
		this.overlap_added_space = space;
	}
	
	/**
	 * Set the size of the space for reflexive edges.
	 * @param size	Size of space for reflexive edges.
	 */
	public void setReflexiveEdgeSize(int size) {
		// Also sets how far a self loop hook reaches to the right of its vertex.
		this.ref_edge_size = size;
	}
	
	@Override
	public void layout(Graphics2D g, VisualGraph<V, E> graph) throws Exception {
		for(LayoutObserver observer : observers)
			observer.begin(8);
		// Resets all per-run state so the same instance can lay out another graph.
		inverted.clear();
		self.clear();
		self_vertices.clear();
		record = new RecordFactory<VisualVertex, VisualEdge>();
		min = null;
		boundWidth = null;
		boundHeight = null;
		pos = null;
		best = null;
		for(LayoutObserver observer : observers)
			observer.next("build the work graph");
		// g is needed later for getMinSize, setBounds and toShape.
		this.g = g;
		this.graph = graph;
		WorkBuilder<VisualVertex, VisualEdge> builder = new WorkBuilder<VisualVertex, VisualEdge>(record);
		wgraph = builder.make(graph);
		for(LayoutObserver observer : observers)
			observer.next("look for the entry");
		WorkGraph.Vertex entry;
		EndFinder<WorkGraph.Vertex, WorkGraph.Edge> ends = new EndFinder<WorkGraph.Vertex, WorkGraph.Edge>(wgraph);
		ends.run();
		assert(!ends.getEntries().isEmpty());
		// Several entries get a new common root with an edge to each, because the inverter,
		// splitter and minimizer take a single entry; for entries A and B a vertex R is added with
		// R->A and R->B. R has no visual vertex, so it is placed as a dummy.
		if(ends.getEntries().size() != 1) {
			entry = new WorkGraph.Vertex();
			wgraph.addVertex(entry);
			for(WorkGraph.Vertex vertex : ends.getEntries())
				wgraph.addEdge(new WorkGraph.Edge(entry, vertex));
		}
		else
			entry = ends.getEntries().iterator().next();
		for(LayoutObserver observer : observers)
			observer.next("invert back edges");
		// Called by BackEdgeInverter to build the reversed edge; it records the edge as inverted
		// and moves the visual edge mapping from the old edge to the new one. The two-vertex form
		// asserts, as this factory only supports replacing an existing edge.
		EdgeFactory<WorkGraph.Vertex, WorkGraph.Edge> efact = new EdgeFactory<WorkGraph.Vertex, WorkGraph.Edge>() {
			@Override
			public WorkGraph.Edge makeEdge(WorkGraph.Edge edge, WorkGraph.Vertex source, WorkGraph.Vertex sink) {
				WorkGraph.Edge redge = new WorkGraph.Edge(source, sink);
				inverted.add(redge);
				record.replace(edge, redge);
				return redge;
			}
			@Override
			public WorkGraph.Edge makeEdge(WorkGraph.Vertex source, WorkGraph.Vertex sink) {
				assert(false);
				return null;
			}};
		BackEdgeInverter<WorkGraph.Vertex, WorkGraph.Edge> inverter_trans = new BackEdgeInverter<WorkGraph.Vertex, WorkGraph.Edge>(wgraph, entry, efact);
		inverter_trans.run();
		for(LayoutObserver observer : observers)
			observer.next("remove self loops");
		SingleLoopRemover<WorkGraph.Vertex, WorkGraph.Edge> single = new SingleLoopRemover<WorkGraph.Vertex, WorkGraph.Edge>(wgraph);
		// Fills self with the loops taken out of wgraph.
		single.run(self);
		for(WorkGraph.Edge edge : self) {
			self_vertices.add(wgraph.getSource(edge));
		}
		for(LayoutObserver observer : observers)
			observer.next("split multi-layer edges");
		// Used by EdgeSplitter. The three-argument form replaces an original edge and moves its
		// inverted flag and visual mapping; the two-argument form makes further segments that
		// share the visual edge and inverted flag of the last replaced edge, held in nedge, so
		// segments must be made after the replacement of their own edge.
		WorkGraphFactory factory = new WorkGraphFactory() {
			int i;
			WorkGraph.Edge nedge;
			@Override
			public WorkGraph.Edge makeEdge(WorkGraph.Edge edge, WorkGraph.Vertex source, WorkGraph.Vertex sink) {
				nedge = super.makeEdge(edge, source, sink);
				if(inverted.contains(edge)) {
					inverted.remove(edge);
					inverted.add(nedge);
				}
				record.replace(edge, nedge);
				return nedge;
			}
			@Override
			public WorkGraph.Edge makeEdge(WorkGraph.Vertex source, WorkGraph.Vertex sink) {
				WorkGraph.Edge aedge = super.makeEdge(source, sink);
				record.duplicate(nedge, aedge);
				if(inverted.contains(nedge))
					inverted.add(aedge);
				return aedge;
			}
			@Override
			public WorkGraph.Vertex makeVertex() {
				return new NamedWorkFactory.Vertex<WorkGraph.Vertex, WorkGraph.Edge>("t" + i++);
			}
		};
		EdgeSplitter<WorkGraph.Vertex, WorkGraph.Edge> splitter_trans = new EdgeSplitter<WorkGraph.Vertex, WorkGraph.Edge>(wgraph, factory, entry);
		splitter_trans.run();
		for(LayoutObserver observer : observers)
			observer.next("minimize edge crossing");
		// From here on min supplies the layers, their order, columns and left and right
		// neighbours.
		min = new CrossingMinimizer<WorkGraph.Vertex, WorkGraph.Edge>(wgraph, entry);
		min.run();
		for(LayoutObserver observer : observers)
			observer.next("compute node positions");
		setNodePositions();
		for(LayoutObserver observer : observers)
			observer.next("compute edge positions");
		setEdgePositions();
		for(LayoutObserver observer : observers)
			observer.end();
	}
	
	/**
	 * Sum of horizontal offsets from node to each predecessor; positive means they lie to the
	 * right. For node at x 100 with predecessors at 80 and 150 the sum is -20 + 50 = 30.
	 */
	private double sumOfDiffP(WorkGraph.Vertex node) {
		double sum = 0;
		for(Iterator<WorkGraph.Edge> iterate = wgraph.getPredecessors(node).iterator(); iterate.hasNext();) {
			WorkGraph.Vertex source = wgraph.getSource(iterate.next());
			sum += pos[wgraph.getIndex(source)].getX() - pos[wgraph.getIndex(node)].getX();
		}
		return sum;
	}
	private double sumOfDiffS(WorkGraph.Vertex node) {
		double sum = 0;
		for(Iterator<WorkGraph.Edge> iterate = wgraph.getSuccessors(node).iterator(); iterate.hasNext();) {
			WorkGraph.Vertex sink = wgraph.getSink(iterate.next());
			sum += pos[wgraph.getIndex(sink)].getX() - pos[wgraph.getIndex(node)].getX();
		}
		return sum;
	}
	/**
	 * Mean offset to predecessors; dividing by at least 1 makes a vertex without predecessors give
	 * 0.
	 */
	public double fFpendDown(WorkGraph.Vertex vertex) {
		return sumOfDiffP(vertex)/Math.max(wgraph.getPredecessors(vertex).size(), 1.);
	}
	public double fFpendUp(WorkGraph.Vertex vertex) {
		return sumOfDiffS(vertex)/Math.max(wgraph.getSuccessors(vertex).size(), 1.);
	}
	/**
	 * Total imbalance of the layout: for each vertex, the absolute sum of its offsets to both
	 * predecessors and successors. The running total is cast back to int on each addition, and the
	 * refinement loop compares this value between iterations.
	 */
	private final int fZ() {
		int Z = 0;
		for(int i = 0; i < min.getLayerCount(); i++) {
			for(WorkGraph.Vertex node : min.getOrderedVertices(i)) {
				Z += Math.abs(sumOfDiffP(node)+sumOfDiffS(node));
			}
		}
		return Z;
	}
	private void setNodePositions() throws Exception {
		int nbLevel = min.getLayerCount();
		int nb = wgraph.countVertices();
		boundWidth = new int[nb];
		boundHeight = new int[nb];
		pos = new Point[nb];
		best = new Point[nb];
		int averageHeightNode = 0;
		int averageWidthNode = 0;
		int nbNode = 0;
		Vector<Integer> bigestVertex = new Vector<Integer>();
		Vector<Integer> nbVertexNextLayer = new Vector<Integer>();
		// Measures real vertices only: their minimum size, the tallest height per layer, and the
		// running totals for the average size given to dummies.
		for(int layer= 0; layer< nbLevel;layer++) {
			int maxVertex = 0;
			int nbVertex = 0;
			for(WorkGraph.Vertex vertex : min.getOrderedVertices(layer)) {
				VisualVertex vvertex = record.getVertex(vertex);
				if(vvertex != null) {
					nbVertex++;
					Dimension dim = vvertex.getMinSize(g);
					maxVertex = Math.max(maxVertex, (int) dim.getHeight());
					boundWidth[wgraph.getIndex(vertex)] = dim.width;
					boundHeight[wgraph.getIndex(vertex)] = dim.height;
					averageHeightNode += dim.height;
					averageWidthNode += dim.width;
					nbNode ++;
				}
			}
			nbVertexNextLayer.add(nbVertex);
			bigestVertex.add(maxVertex);
		}
		// Needs at least one real vertex; with nbNode zero the integer division throws
		// ArithmeticException.
		averageHeightNode = averageHeightNode/nbNode;
		averageWidthNode = averageWidthNode/nbNode;
		// Initial grid: each layer's y is its centre, half its tallest vertex below the previous
		// layer's band; with tallest heights 40 and 60 and layer space 80, layer 0 sits at y 20
		// and layer 1 at 20 + 20 + 80 + 30 = 150.
		int y = 0;
		for(int i = 0; i < nbLevel; i++) {
			int	x = 0;
			y += bigestVertex.get(i)/2;
			for(WorkGraph.Vertex node : min.getOrderedVertices(i)) {
				VisualVertex vvertex = record.getVertex(node);
				int index = wgraph.getIndex(node);
				// Dummies take half the average real size; self-loop vertices widen by
				// ref_edge_size so their hook is kept free of neighbours.
				if(vvertex == null) {
					boundWidth[index] = averageWidthNode/2;
					boundHeight[index] = averageHeightNode/2;
				}
				else {
					if (self_vertices.contains(node) ) boundWidth[index] += ref_edge_size;
				}
				// Vertices are packed left to right at their centres; widths 60 and 40 with node
				// space 40 put the first at x 30 and the second at 30 + 30 + 40 + 20 = 120.
				x += boundWidth[index]/2;
				pos[index] = new Point(x,y);
				// best starts as a copy, so the grid is the result if no iteration improves on it.
				best[index] = new Point(pos[index]);
				x += boundWidth[index]/2 + minimal_node_space;
			}
			y += (bigestVertex.get(i)/2) + minimal_layer_space;
		}
		int newFz =fZ();
		// oldFz starts one above newFz so the first stop test sees a change; bestFz starts there
		// too, so the first iteration's positions replace the grid unless they are worse.
		int oldFz = newFz + 1;
		int bestFz=oldFz;
		StopCase.StopCaseZ sCZ = new StopCase.StopCaseZ(timeZ);
		LayerLayout<V, E>.NodeLocator loc = new BiPassLocator();
		// Each round moves every vertex with BiPassLocator and snapshots pos into best whenever fZ
		// drops below the best so far; StopCaseZ alone decides when to stop.
		while (!sCZ.satisfactory(newFz,oldFz)) {
			loc.process();
			oldFz=newFz;
			newFz=fZ();
			if (newFz<bestFz) {
				for(int i=0;i<nb;i++)
					best[i].setLocation(pos[i]);
				bestFz=newFz;
			}
			
			}
		// The extra space accumulates, so every later layer is also pushed down: overlap counts 2
		// then 1 with overlap space 10 move layer 1 by 20 and layer 2 by 30.
		int space = 0;
		for(int i=0; i<min.getLayerCount()-1;i++) {
			int overlap = computeMaxHorizOverlap(i);
			space += overlap_space * overlap;
			for(WorkGraph.Vertex vertex : min.getOrderedVertices(i+1))
				best[wgraph.getIndex(vertex)].y += space;
		}
		// Writes bounds for real vertices only, centred on their best point.
		Rectangle bounds = new Rectangle();
		for(int i=0; i<min.getLayerCount();i++) {
			for(WorkGraph.Vertex theNode : min.getOrderedVertices(i)) {
				VisualVertex vvertex = record.getVertex(theNode);
				if(vvertex != null) {
					int index = wgraph.getIndex(theNode);
					// Removing the extra width and shifting the centre left by half of it keeps
					// the left edge where it was up to rounding, leaving ref_edge_size free on the
					// right for the hook.
					if(self_vertices.contains(theNode)) {
						boundWidth[index] -= ref_edge_size;
						best[index].x -= ref_edge_size/2;
					}
					bounds.setBounds(
						best[index].x - boundWidth[index]/2,
						best[index].y - boundHeight[index]/2,
						boundWidth[index],
						boundHeight[index]);
					vvertex.setBounds(g, bounds);
				}
			}
		}
	}
		
	/**
	 * Final position of a work vertex; only meaningful after setNodePositions has filled best.
	 */
	final Point getBest(WorkGraph.Vertex vertex) {
		return best[wgraph.getIndex(vertex)];
	}
	
	private void setEdgePositions() {
		/* Edge management */
		Hashtable<VisualEdge, EdgeShapeBuilder> CurveLineList = new Hashtable<VisualEdge, EdgeShapeBuilder>();
		// One builder per visual edge, made for edges leaving real vertices; split segments reach
		// the same builder through the record, so all their points add up along one shape.
		for(WorkGraph.Vertex source : wgraph.getVertices()) {
			VisualVertex vvertex = record.getVertex(source);
			if(vvertex != null) {
				for(WorkGraph.Edge edge : wgraph.getSuccessors(source))
					CurveLineList.put(record.getEdge(edge), new CurveEdgeBuilder());
			}
		}
		// Ordering edges by the column of their other end keeps the attachment points on a vertex
		// border in layer order, so edges do not cross at the vertex.
		Comparator<WorkGraph.Edge> entering_comparator = new Comparator<WorkGraph.Edge>() {
			public int compare(WorkGraph.Edge o1, WorkGraph.Edge o2) {
				return min.getColumn(o1.getSource()) - min.getColumn(o2.getSource());
			}
		};
		Comparator<WorkGraph.Edge> leaving_comparator = new Comparator<WorkGraph.Edge>() {
			public int compare(WorkGraph.Edge o1, WorkGraph.Edge o2) {
				return min.getColumn(o1.getSink()) - min.getColumn(o2.getSink());
			}
		};
		for(int i = 0; i < min.getLayerCount(); i++) {
			for(WorkGraph.Vertex theNode : min.getOrderedVertices(i)) {
				VisualVertex vvertex = record.getVertex(theNode);
				Point point;
				int index = wgraph.getIndex(theNode);
				point = best[index];
				int width = boundWidth[index];
				int height = boundHeight[index];
				
				/* Entering edges management */
				{
					/* sort the edges */
					Collection<WorkGraph.Edge> coll = wgraph.getPredecessors(theNode);
					// Entering edges attach evenly along the top border; step is width / (n + 1)
					// in integer arithmetic, so width 60 with 2 edges gives points at x - 10 and x
					// + 10. Because layers are visited top down, each edge receives its points in
					// order from source to sink.
					WorkGraph.Edge [] edges = new WorkGraph.Edge[coll.size()];
					coll.toArray(edges);
					Arrays.sort(edges, entering_comparator);
				
					/* linkup the edges*/
					float step = width / (edges.length + 1);
					float x = point.x - width/2 + step;
					float y = point.y - height / 2;
					for(WorkGraph.Edge edge : edges) {
						VisualEdge vedge = record.getEdge(edge);
						if(vedge != null) {
							EdgeShapeBuilder theCurveLine = CurveLineList.get(vedge);
							// A dummy adds its centre once, as the bend of the single edge passing
							// through it.
							if(vvertex == null){
								theCurveLine.addPoint(new Point2D.Float(point.x, point.y), inverted.contains(edge));
							}
							else{
								theCurveLine.addPoint(new Point2D.Float(x, y), inverted.contains(edge));
								x += step;
							}
						}
					}
				}
				
				/* Leaving edges management */
				{
					/* sort the edges */
					Collection<WorkGraph.Edge> coll = wgraph.getSuccessors(theNode);
					// Leaving edges attach evenly along the bottom border; dummies add nothing
					// here, as their centre was added on entry.
					WorkGraph.Edge [] edges = new WorkGraph.Edge[coll.size()];
					coll.toArray(edges);
					Arrays.sort(edges, leaving_comparator);
				
					/* linkup the edges*/
					float step = width / (edges.length + 1);
					float x = point.x - width/2 + step;
					float y = point.y + height / 2;
					for(WorkGraph.Edge edge : edges) {
						VisualEdge vedge = record.getEdge(edge);
						if(vedge != null) {
							EdgeShapeBuilder theCurveLine = CurveLineList.get(vedge);
							if(vvertex != null) {
								theCurveLine.addPoint(new Point2D.Float(x, y), inverted.contains(edge));
								x += step;
							}
						}
					}
				}
			}
				
			/* Self loops management */
			for(WorkGraph.Edge edge : self) {
				// Each hook runs from a quarter height above the centre on the right border, out
				// by ref_edge_size, down to a quarter height below, and back to the border.
				WorkGraph.Vertex vertex = wgraph.getSource(edge);
				int ind = wgraph.getIndex(vertex);
				CurveEdgeBuilder builder = new CurveEdgeBuilder();
				CurveLineList.put(record.getEdge(edge), builder);
				builder.addPoint(new Point2D.Float(best[ind].x + boundWidth[ind] / 2, best[ind].y - boundHeight[ind] / 4), false);
				builder.addPoint(new Point2D.Float(best[ind].x + boundWidth[ind] / 2 + ref_edge_size, best[ind].y - boundHeight[ind] / 4), false);
				builder.addPoint(new Point2D.Float(best[ind].x + boundWidth[ind] / 2 + ref_edge_size, best[ind].y + boundHeight[ind] / 4), false);
				builder.addPoint(new Point2D.Float(best[ind].x + boundWidth[ind] / 2, best[ind].y + boundHeight[ind] / 4), false);
			}
		}
		
		// Each builder becomes the edge's shape, with the arrows the visual edge asks for.
		for(VisualEdge vedge : CurveLineList.keySet()) {
			EdgeShapeBuilder builder = CurveLineList.get(vedge);
			vedge.setEdgeShape(builder.toShape(g,vedge.getSourceArrow(), vedge.getSinkArrow()));
			
			// set the edge label
			if(vedge.hasLabel()) {
				// The label goes on the middle of the path: with one segment or an odd count, the
				// midpoint of the middle segment (3 segments use points 1 and 2); with an even
				// count, the middle point itself.
				double labx;
				double laby;
				int len = builder.getEdgeCount();
				if(len == 1) {
					Point2D start = builder.getPoint(0);
					Point2D end = builder.getPoint(1);
					labx = (start.getX() + end.getX()) / 2;
					laby = (start.getY() + end.getY()) / 2;
				} else if((len & 1) == 1) {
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
				vedge.setLabelPos(new Point((int)labx, (int)laby));
			}
		}
	}
	
	/**
	 * Base of the strategies that move vertices horizontally inside their layer without changing
	 * their order.
	 */
	abstract private class NodeLocator {
		public abstract void process();
	
		/**
	     * Moves a node by Frub if the new Frub does not break the order of the layer.
	     * @param       v a Node. The node to move.
	     * @param       Frub an int. Frub
	     */
		protected final void move(WorkGraph.Vertex v, int Frub) {
			// The shift is capped so the vertex stays at least minimal_node_space from its layer
			// neighbour on that side; with v at 200 and u at 120, both width 40, space 40, the
			// room is 200 - 120 - 20 - 20 - 40 = 0, so a pull of -30 moves v by 0. A vertex
			// without a neighbour on that side moves by the full amount.
			int vi = wgraph.getIndex(v);
			int xv = pos[vi].x;
			if(Frub < 0) {
				WorkGraph.Vertex u = min.getLeft(v);
				if(u == null)
					pos[vi].x -= -Frub;
				else {
					int ui = wgraph.getIndex(u);
					pos[vi].x -= Math.min(-Frub, xv - pos[ui].x - (boundWidth[vi]/2) - (boundWidth[ui]/2) - minimal_node_space);
				}
			}
			else {
				WorkGraph.Vertex u = min.getRight(v);
				if(u == null)
					pos[vi].x += Frub;
				else {
					int ui = wgraph.getIndex(u);
					pos[vi].x += Math.min(Frub, pos[ui].x - xv - (boundWidth[vi]/2) - (boundWidth[ui]/2) -minimal_node_space);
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
	 * Each non-vertical edge leaving layer l adds its x span to an interval list; the result is
	 * the highest count found, which is one less than the most spans covering one stretch, so two
	 * overlapping edges give 1 and disjoint ones give 0.
	 */
	private final int computeMaxHorizOverlap(int l) {
		OverlapCounter counter = new OverlapCounter(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for(WorkGraph.Vertex vertex : min.getOrderedVertices(l)) {
			Point src = best[wgraph.getIndex(vertex)];
			for(WorkGraph.Edge edge : wgraph.getSuccessors(vertex)) {
				Point snk = best[wgraph.getIndex(edge.getSink())];
				if(snk.x != src.x) {
					int left = Math.min(src.x, snk.x);
					int right = Math.max(src.x, snk.x);
					counter = counter.overlap(left, right);
				}
			}
		}
		if(counter == null)
			return 0;
		else
			return counter.getMax();
	}
			
	/**
	 * Sorted singly linked list of disjoint intervals, each with a count; inserting a span splits
	 * intervals so every piece has a uniform count. The head made with Integer.MAX_VALUE bounds
	 * sorts after every real span and is skipped by print.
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
			if(next == null)
				return count;
			else
				return Math.max(count, next.getMax());
		}
		
		/**
		 * Returns the new head of this sublist, as a span that lies fully to the left becomes a
		 * new node in front. A fresh piece starts at count 0 and each further span covering it
		 * adds 1.
		 */
		public final OverlapCounter overlap(int x1, int x2) {
			// insert before the node
			if(x2 <= left)
				return new OverlapCounter(x1, x2, this);
			
			// insert after the node
			else if(x1 >= right) {
				// Spans starting at or after this right bound are passed down the list.
				if(next == null)
					next = new OverlapCounter(x1, x2);
				else
					next = next.overlap(x1, x2);
				return this;
			}
			
			// left part is outside, right part is inside
			else if(x1 < left) {
				// The part left of this interval becomes this node with count 0; the old interval
				// moves to a new next node with its count, and the rest of the span is inserted
				// from there.
				next = new OverlapCounter(left, right, next);
				next.count = count;
				right = left;
				left = x1;
				count = 0;
				next = next.overlap(right, x2);
				return this;
			}
			
			// left part is inside, right part is outside
			else if(x1 > left) {
				// This interval is split at x1; the right piece keeps the count and the span is
				// inserted into it.
				next = new OverlapCounter(x1, right, next);
				next.count = count;
				right = x1;
				next = next.overlap(x1, x2);
				return this;
			}
			
			// first node is too big
			else if(x2 < right) {
				// Span starts here and ends inside: split at x2 and count only the left piece.
				next = new OverlapCounter(x2, right, next);
				next.count = count;
				right = x2;
				count++;
				return this;
			}
			
			// second node is too big
			else if(x2 > right) {
				// Span covers this whole interval; count it and insert the remainder past right.
				count++;
				if(next == null)
					next = new OverlapCounter(right, x2);
				else
					next = next.overlap(right, x2);
				return this;
			}
			
			// the two nodes are equal
			else {
				count++;
				return this;
			}
		}
		
		/**
		 * Prints each interval with its count, for inspection.
		 */
		public void print() {
			if(left == Integer.MAX_VALUE)
				return;
			System.out.print("[" + left + ", " + right + "]:" + count + " ");
			if(next != null)
				next.print();
		}
	}
	
	/**
	 * Moves each vertex by the mean offset to all its neighbours, layer by layer from the top.
	 */
	class SimpleLocator extends NodeLocator {
		public void process() {
		    for(int i = 0; i < min.getLayerCount(); i++) {
	   			for (WorkGraph.Vertex v : min.getOrderedVertices(i)){
				    int Frub = 0;
				    int cnt = 0;
				    int vi = wgraph.getIndex(v);
				    int xv = pos[vi].x;
				    // iteration on predecessors
				    for (WorkGraph.Edge w : wgraph.getPredecessors(v)) {
				    	cnt++;
						int wi = wgraph.getIndex(w.getSource());
						Frub += pos[wi].x - xv;
				    }
				    // iteration on successors
				    for(WorkGraph.Edge w : wgraph.getSuccessors(v)) {
				    	cnt++;
						int wi = wgraph.getIndex(w.getSink());
						Frub += pos[wi].x - xv;
				    }
				    // A vertex with neither predecessors nor successors makes cnt zero, and the
				    // division throws ArithmeticException.
				    Frub = Frub/(cnt);
				    // Move the node
				    move(v, Frub);
				}
		    }
		}
	}
	
	/**
	 * Like BiPassLocator, but neighbours that branch pull harder, which tends to straighten the
	 * edges around branch points.
	 */
	class StraightBiPassLocator extends NodeLocator {
		/**
		 * Returned when a vertex has no neighbour on that side, so process leaves it in place.
		 */
		public final static int INF = Integer.MIN_VALUE;
		/**
		 * Weight of a neighbour that has more than one successor in the down pass or more than one
		 * predecessor in the up pass; others weigh 1.
		 */
		int straight_weight = 10;
		int[] down_weights;
		int[] up_weights;
		public StraightBiPassLocator() {
			down_weights = new int[wgraph.countVertices()];
			for(WorkGraph.Vertex v : wgraph.getVertices()) {
				int w = 1;
				if(wgraph.getSuccessors(v).size() > 1)
					w = straight_weight;
				down_weights[wgraph.getIndex(v)] = w;
			}
			up_weights = new int[wgraph.countVertices()];
			for(WorkGraph.Vertex v : wgraph.getVertices()) {
				int w = 1;
				if(wgraph.getPredecessors(v).size() > 1)
					w = straight_weight;
				up_weights[wgraph.getIndex(v)] = w;
			}
		}
		/**
		 * Weighted mean offset to predecessors; offsets -20 with weight 1 and +40 with weight 10
		 * give (-20 + 400) / 11 = 34.
		 */
		protected final int fPendulateDown(WorkGraph.Vertex v) {
		    int Frub = 0;
		    int cnt = 0;
		    int vi = wgraph.getIndex(v);
		    int xv = pos[vi].x;
		    // iteration on predecessors
		    for (WorkGraph.Edge edge : wgraph.getPredecessors(v)) {
				int iw = wgraph.getIndex(wgraph.getSource(edge));
				int Ww = down_weights[iw];
				cnt += Ww;
				Frub += Ww * (pos[iw].x - xv);
		    }
		    if(cnt == 0)
		    	return INF;
		    else
		    	return Frub/cnt;
		}
		protected final int fPendulateUp(WorkGraph.Vertex v) {
		    int Frub = 0;
		    int cnt = 0;
		    int vi = wgraph.getIndex(v);
		    int xv = pos[vi].x;
		    // iteration on successors
		    for (WorkGraph.Edge edge : wgraph.getSuccessors(v)) {
				int iw = wgraph.getIndex(wgraph.getSink(edge));
				int Ww = up_weights[iw];
				cnt += Ww;
				Frub += Ww * (pos[iw].x - xv);
		    }
		    if(cnt == 0)
		    	return INF;
		    else
		    	return Frub/cnt;
		}
		/**
		 * Down pass from layer 1 pulls vertices toward their predecessors; up pass from the
		 * second-last layer pulls them toward their successors, so both passes see the positions
		 * just moved.
		 */
		@Override
		public void process() {
			// downward pass
		    for(int i = 1; i <min.getLayerCount(); i++) {
		    	for (WorkGraph.Vertex v : min.getOrderedVertices(i)){
				    int Frub = fPendulateDown(v);	
				    if(Frub != INF) {
					    // Move the node
					    move(v, Frub);			
				    }
				}
			}
			// upward pass
			for(int i = min.getLayerCount() - 2; i >= 0; i--) {
		    	for (WorkGraph.Vertex v : min.getOrderedVertices(i)){
				    int Frub = fPendulateUp(v);
				    if(Frub != INF) {
					    // Move the node
					    move(v, Frub);
				    }
				}
	    	}
	    }
	}

	/**
	 * Strategy used by setNodePositions: a down pass toward predecessors, then an up pass toward
	 * successors, each vertex moving by the plain mean offset.
	 */
	private class BiPassLocator extends NodeLocator {
		public final static int INF = Integer.MIN_VALUE;
		
		/**
		 * At x 100 with predecessors at 60 and 160 the pull is (-40 + 60) / 2 = 10, to the right,
		 * before move() caps it.
		 */
		protected final int fPendulateDown(WorkGraph.Vertex v) {
		    int Frub = 0;
		    int cnt = 0;
		    int vi = wgraph.getIndex(v);
		    int xv = pos[vi].x;
		    // iteration on predecessors
		    for (WorkGraph.Edge w : wgraph.getPredecessors(v)) {
		    	cnt++;
				int wi = wgraph.getIndex(w.getSource());
				Frub += pos[wi].x - xv;
		    }
		    if(cnt == 0)
		    	return INF;
		    else
		    	return Frub/cnt;
		}
		protected final int fPendulateUp(WorkGraph.Vertex v) {
		    int Frub = 0;
		    int cnt = 0;
		    int vi = wgraph.getIndex(v);
		    int xv = pos[vi].x;
		    // iteration on successors
		    for (WorkGraph.Edge w : wgraph.getSuccessors(v)) {
		    	cnt++;
        		int wi = wgraph.getIndex(w.getSink());
				Frub += pos[wi].x - xv;
		    }
		    if(cnt == 0)
		    	return INF;
		    else
		    	return Frub/cnt;
		}
		@Override
		public void process() {
			// downward pass
		    for(int i = 1; i <min.getLayerCount(); i++) {
		    	for (WorkGraph.Vertex v : min.getOrderedVertices(i)){
				    int Frub = fPendulateDown(v);	
				    if(Frub != INF) {
					    // Move the node
					    move(v, Frub);			
				    }
				}
			}
			// upward pass
			for(int i = min.getLayerCount() - 2; i >= 0; i--) {
		    	for (WorkGraph.Vertex v : min.getOrderedVertices(i)){
				    int Frub = fPendulateUp(v);
				    if(Frub != INF) {
					    // Move the node
					    move(v, Frub);
				    }
				}
	    	}
	    }
	}
	
	/**
	 * Moves runs of touching vertices as one region by their average pull, so a vertex blocked by
	 * its neighbour can still shift with it.
	 */
	class RegionLocator extends BiPassLocator {
		/**
		 * Per-layer scratch arrays sized to the largest layer of the partition and filled again
		 * for each layer.
		 */
		int [] frubs;
		int[] inds;
		WorkGraph.Vertex[] verts;
		public RegionLocator(LayerPartition<WorkGraph.Vertex, WorkGraph.Edge> part) {
			int max = 0;
			for(int i = 0; i < part.getLayerCount(); i++)
				if(part.getLayer(i).size() > max)
					max = part.getLayer(i).size();
			frubs = new int[max];
			inds = new int[max];
			verts = new WorkGraph.Vertex[max];
		}
		/**
		 * Moves vertices li to ri by the same amount, each still capped by move().
		 */
		private final void move(int li, int ri, int frub) {
			for(int j = li; j <= ri; j++)
				move(verts[j], frub);
		}
		/**
		 * Touching means the gap to the left neighbour exceeds the required spacing by less than 2
		 * pixels.
		 */
		private final boolean isTouching(int i) {
			int dist = pos[inds[i]].x - pos[inds[i - 1]].x - minimal_node_space - boundWidth[inds[i]]/2 - boundWidth[inds[i - 1]]/2;
			if(dist < 2)
				return true;
			else
				return false;
		}
		/**
		 * A vertex joins the current region when it touches its left neighbour and either has no
		 * pull or pulls no further right than that neighbour; it then adds its pull to the sum,
		 * while a vertex without pull adds nothing but still counts in the divisor. Pulls 10 and 5
		 * on touching vertices move both by 15 / 2 = 7.
		 */
		private final void moveRegion(int l) {
			
			int ncnt = min.getLayerPartition().getLayer(l).size();
			int li = 0;
			int sum = 0;
			if(frubs[0] != INF)
				sum = frubs[0];
			for(int i = 1; i < ncnt; i++) {
				if(isTouching(i)) {
					if(frubs[i] == INF)
						continue;
					if(frubs[i - 1] >= frubs[i]) {
						sum += frubs[i];
						continue;
					}
				}
				// flush the region
				move(li, i - 1, sum / (i - li));
				// start a new region
				sum = 0;
				li = i;
				if(frubs[i] != INF)
					sum = frubs[i];
			}
			// The last open region is flushed after the loop.
			move(li, ncnt - 1, sum / (ncnt - li));
			
		}
		@Override
		public void process() {
			// downward pass
		    for(int l = 1; l <min.getLayerCount(); l++) {
		    	// Gathers the predecessor pulls of layer l before moving, so every vertex in the
		    	// layer is judged from the same positions.
		    	int p = 0;
		    	for (WorkGraph.Vertex v : min.getOrderedVertices(l)) {
				    frubs[p] = fPendulateDown(v);
				    verts[p] = v;
				    inds[p] = wgraph.getIndex(v);
				    p++;
		    	}
				moveRegion(l);
			}
			// upward pass
			for(int l = 1; l < min.getLayerCount(); l++) {
				// This pass visits layers from 1 in the same order as the first, using successor
				// pulls.
				int p = 0;
				for (WorkGraph.Vertex v : min.getOrderedVertices(l)) {
				    frubs[p] = fPendulateUp(v);
				    verts[p] =  v;
				    inds[p] = wgraph.getIndex(v);
				    p++;
		    	}
				moveRegion(l);
	    	}
	    }
	}

	@Override
	public void removeObserver(LayoutObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Observers are told of each layout step in the order they were added.
	 */
	@Override
	public void addObserver(LayoutObserver observer) {
		observers.add(observer);	
	}

}
