package jalrotra.graph.visual;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import jalrotra.graph.DiGraph;
import jalrotra.graph.impl.GenGraph;

/**
 * A visual graph is a DiGraph (see class DiGraph) of visual objects:
 * VisualVertex and VisualEdge (see theirs classes). It be also kept in a
 * data structure allowing to search for specific visual objects.
 *
 * @param <V>	Source vertex type.
 * @param <E>	Source edge type.
 */
public class VisualGraph<V, E> implements DiGraph<VisualVertex, VisualEdge> {
	
	/**
	 * Global counter for every visual component of every graph; it is only ever incremented, never
	 * reset.
	 */
	static int uid = 0;
	
	private int nbLevel = 1;
	
	public GenGraph<VisualVertex,VisualEdge> vgraph = new GenGraph<VisualVertex,VisualEdge>();
	Rectangle bounds;
	
	VisualBase base;
	
	private Vector<VisualEdge> edges;
	private Vector<VisualEdge> selfEdges;
	private VisualVertex exit;
	
	
	public void setExit(VisualVertex e){
		exit = e;
	}
	
	/**
	 * Build a VisualGraph from a source graph with
	 * the default builder.
	 * @param graph	Source graph.
	 * @see DefaultBuilder
	 */
	public VisualGraph(DiGraph<V, E> graph) {
		this(graph, new DefaultBuilder<V, E>());
	}
	
	
	/**
	 * Build a VisualGraph from a source graph.
	 * @param graph	Source graph.
	 * @param builder	Visual builder to use.
	 */
	public VisualGraph(DiGraph<V, E> graph, VisualBuilder<V, E> builder) {
		// Maps each source vertex to its visual vertex so that edges can be wired to them.
		Hashtable<V, VisualVertex> map = new Hashtable<V, VisualVertex>();   
		base = new RTreeBase();
		builder.begin(graph);
		
		// build vertices
		for(V v : graph.getVertices()) {
			VisualVertex vvertex = builder.buildVertex(v);
			map.put(v, vvertex);
			vgraph.addVertex(vvertex);
		}
			
		// build edges
		for(V v : graph.getVertices())
			for(E edge : graph.getSuccessors(v)) {
				V source = graph.getSource(edge);
				V sink = graph.getSink(edge);
				// Edges whose sink is not listed by getVertices get no visual counterpart and are
				// dropped.
				if(map.get(sink) != null) {
					vgraph.addEdge(builder.buildEdge(edge, map.get(source), map.get(sink)));
				}
			}
		builder.end();
	}


	
	/**
	 * Create an empty graph.
	 */
	public VisualGraph() {
	 	base = new RTreeBase();
	}
	
	/**
	 * Does not update the search base; refresh() must be called before lookups see the change.
	 */
	public void addVert(VisualVertex v){
		vgraph.addVertex(v);
	}
	
	public void removeVert(VisualVertex v){
		vgraph.removeVertex(v);
	}
	
	public void addEdg(VisualEdge e){
		vgraph.addEdge(e);
	}
	
	public void removeEdg(VisualEdge e){
		vgraph.removeEdge(e);
	}
	
	/**
	 * Get the bounds of the graph, that is the rectangle
	 * containing all components.
	 * @return	Graph rectangle bounds.
	 */
	public Rectangle getBounds() {
		// Computed once and cached; later moves or additions do not enlarge it. An empty graph
		// yields null.
		if(bounds == null) {
			for(VisualVertex v : getVertices()) {
				if(bounds != null)
					Rectangle.union(bounds, v.getRect(), bounds);
				else
					bounds = new Rectangle(v.getRect());
				for(VisualEdge e : vgraph.getSuccessors(v))
					Rectangle.union(bounds, e.getRect(), bounds);
			}
		}
		// The search base is rebuilt on every call, even when the bounds come from the cache.
		refresh();
		return bounds;
	}
	
	
	/**
	 * Should be called in case of graph modification.
	 */
	public void refresh() {
		// Rebuilt from scratch instead of updated, so vertices and edges added, removed or moved
		// since the last build are taken into account.
		base = new RTreeBase();
		for(VisualVertex v : getVertices()) {
			base.add(v);
			for(VisualEdge e : vgraph.getSuccessors(v))
				base.add(e);
		}
	}
	
	
	public Collection<VisualComponent> getInBox(Rectangle rect) {
		return base.find(rect);
	}

	/**
	 * A point on an edge yields null here, not the edge.
	 */
	public VisualVertex getContainerVertex(Point point) {
		VisualComponent comp = base.find(point);
		if(comp == null)
			return null;
		if(comp instanceof VisualVertex)
			return (VisualVertex)comp;
		else
			return null;
	}

	
	public VisualEdge getContainerEdge(Point point) {
		VisualComponent comp = base.find(point);
		if(comp == null)
			return null;
		if(comp instanceof VisualEdge)
			return (VisualEdge)comp;
		else
			return null;
	}
	
	
	/**
	 * Get any sensitive VisualComponent containing the current point (vertex or edge)
	 * @param point	Point to look for components.
	 * @return	Found component or null.
	 */
	public VisualComponent getContainerComponent(Point point) {
		VisualComponent comp = base.find(point);
		if(comp != null)
			return comp;
		return null;
	}

	
	// DiGraph implementation
	@Override
	public VisualVertex getSink(VisualEdge edge){
		return vgraph.getSink(edge);
	}
	@Override
	public VisualVertex getSource(VisualEdge edge) {
		return vgraph.getSource(edge);
	}
	@Override
	public Collection<VisualEdge> getSuccessors(VisualVertex vertex) {
		return vgraph.getSuccessors(vertex);
	}
	@Override
	public Collection<VisualVertex> getVertices() {
		return vgraph.getVertices();
	}
	@Override
	public Collection<VisualEdge> getPredecessors(VisualVertex vertex) {
		return vgraph.getPredecessors(vertex);
	}

	/**
	 * Null until initEdges() has been called; not updated when the graph changes afterwards.
	 */
	public Vector<VisualEdge> getEdges() {
		return edges;
	}

	public Vector<VisualEdge> getSelfEdges() {
		return selfEdges;
	}

	/**
	 * Splits the edges into self-loops (source equals sink) and all others.
	 */
	public void initEdges(){
		edges = new Vector<VisualEdge>();
		selfEdges = new Vector<VisualEdge>();

		for(VisualVertex source : getVertices()) {

			for(VisualEdge edge : getSuccessors(source)) {
				
				if(getSource(edge) != getSink(edge)) edges.add(edge);
				else selfEdges.add(edge);
			}
		}

	}

	public int getNbLevel() {
		return nbLevel;
	}

	public void setNbLevel(int nbLevel) {
		this.nbLevel = nbLevel;
	}

	
	// DiGraph Implementation
	@Override
	public int countVertices() {
		return vgraph.countVertices();
	}
	@Override
	public int getIndex(VisualVertex vertex) {
		return vgraph.getIndex(vertex);
	}



	public GenGraph<VisualVertex, VisualEdge> getVgraph() {
		return vgraph;
	}
	

	/**
	 * Get the unique entry of the graph.
	 * @return	Unique entry or null.
	 */
	public VisualVertex getEntry() {
		// Returns the first vertex without predecessors in iteration order; with several such
		// vertices the choice depends on that order.
		for(VisualVertex vbb : getVertices())
			if(getPredecessors(vbb).size() == 0)
				return vbb;
		return null;
	}
	
	/**
	 * Get the unique exit of the graph.
	 * @return	Unique exit or null.
	 */
	public VisualVertex getExit(){
		
		// Only returns what setExit stored; it is never computed from the graph.
		return exit;
	}
}
