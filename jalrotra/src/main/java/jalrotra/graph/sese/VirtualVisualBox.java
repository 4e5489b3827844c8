package jalrotra.graph.sese;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import jalrotra.graph.layout.CurveEdgeBuilder;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

/**
 * Vertex drawn as a red box for a subgraph. Moving it places the subgraph around the box centre
 * and reroutes the entry and exit edges.
 */
public class VirtualVisualBox<V,E> extends VisualVertex{
    
	Rectangle virtualBox = new Rectangle(0, 0, 20, 20);
	private VisualEdge entry = null;
	private VisualEdge exit = null;
	private VisualGraph<V,E> biGraph = null;
	private VisualGraph<V,E> myGraph = null;
	private Graphics2D g;
	/**
	 * Centre around which move last placed the subgraph.
	 */
	private Point placed = new Point();

	public VirtualVisualBox(VisualGraph<V,E> biGraph, VisualGraph<V,E> myGraph, VisualEdge entry, VisualEdge exit) {
		this.entry = entry;
		this.exit = exit;
		this.biGraph = biGraph;
		this.myGraph = myGraph;//subgraph du bigraph
	}

	public VirtualVisualBox(){}

	@Override
	public Dimension getMinSize(Graphics2D g) {
		// Kept for move, which passes it to setBounds and toShape, so getMinSize must run before
		// move.
		this.g = g;
		return new Dimension((int)virtualBox.getWidth(), (int)virtualBox.getHeight());
	}

	@Override
	public void setBounds(Graphics2D g, Rectangle rect) {
		virtualBox.setRect(rect);
	}

	@Override
	public boolean contains(Point2D point) {
		// Point tests never hit the box.
		return false;
	}

	@Override
	public Rectangle getRect() {
		return virtualBox;
	}

	/**
	 * x and y are ignored; the current rectangle centre is used instead.
	 */
	@Override
	public void move(int x, int y) {

		//si la box est vide pas besoin de déplacer les edges
		if(entry == null || exit == null)
			return;
		
		//le centre de la boite, moins celui où le sous-graphe est déjà placé
		int dx = (int)getRect().getCenterX() - placed.x;
		int dy = (int)getRect().getCenterY() - placed.y;
		placed.translate(dx, dy);

		//déplacement des sommets de la boîte
		//pour chaque sommet du graph on le déplace centrée à la boite 
		for (VisualVertex ver : myGraph.getVertices()) {
			// Vertex coordinates are taken as offsets from the centre on the first call. Centre
			// (50,40) and vertex (-10,5) give (40,45); a later call adds only the centre's change.
			Rectangle rec = new Rectangle((int) ver.getRect().getX() +dx, (int)ver.getRect().getY() +dy, ver.getRect().width, ver.getRect().height);
			ver.setBounds(g, rec);
			//déplacement des edges à la sortie de cette boite
			for (VisualEdge edge : myGraph.getSuccessors(ver)) {
				// Virtual edges are not shifted.
				if (!(edge instanceof SESEVirtualEdge))
					edge.move(dx, dy);
			}
		}

		//déplacement des bouts d'edges d'entrée de la boite virtuelle
		CurveEdgeBuilder builderEntry = new CurveEdgeBuilder();
		// Both edges are looked up in the outer graph. The curve runs from the source bottom
		// centre, through the subgraph entry's top-left corner, to the sink top centre, so
		// vertices must move first.
		VisualVertex source = biGraph.getSource(getEntryEdge());
		VisualVertex sink = biGraph.getSink(getEntryEdge());
		builderEntry.addPoint(new Point2D.Float((int)(source.getRect().x+source.getRect().getWidth()/2), (int)(source.getRect().y + source.getRect().getHeight())), false);
		builderEntry.addPoint(new Point2D.Float((int)myGraph.getEntry().getRect().getX(), (int)myGraph.getEntry().getRect().getY()), false);
		builderEntry.addPoint(new Point2D.Float((int)(sink.getRect().getX()+sink.getRect().width/2), (int)sink.getRect().getY()), false);
		getEntryEdge().setEdgeShape(builderEntry.toShape(g, getEntryEdge().getSourceArrow(), getEntryEdge().getSinkArrow()));

		//déplacement des bouts d'edges de sortie de la boite virtuelle
		CurveEdgeBuilder builderExit = new CurveEdgeBuilder();
		source = biGraph.getSource(getExitEdge());
		sink = biGraph.getSink(getExitEdge());
		builderExit.addPoint(new Point2D.Float((int)(source.getRect().getX() + source.getRect().getWidth()/2), (int)(source.getRect().y + source.getRect().getHeight())), false);
		builderExit.addPoint(new Point2D.Float((int)myGraph.getExit().getRect().getX(), (int)myGraph.getExit().getRect().getY()), false);
		builderExit.addPoint(new Point2D.Float((int)(sink.getRect().getX() + sink.getRect().getWidth()/2), (int)sink.getRect().getY()), false);
		getExitEdge().setEdgeShape(builderExit.toShape(g, getExitEdge().getSourceArrow(), getExitEdge().getSinkArrow()));
	}

	@Override
	public void paint(Graphics2D g) {
		// Leaves the colour red on g.
		g.setColor(Color.RED);
		g.draw(virtualBox);
	}

	@Override
	public void paintHighlight(Graphics2D graph) {
		return;
	}

	@Override
	public void prepare(Graphics2D g) {
		System.out.println("prépare virtual");
	}

	@Override
	public void resize(int w, int h) {
		return;
	}

	public void setSize(Rectangle rect){
		virtualBox.setRect(rect);
	}

	public String toString(){
		return "virtual";
	}
	
	public VisualEdge getEntryEdge() {
		return entry;
	}

	public VisualEdge getExitEdge() {
		return exit;
	}
	
}
