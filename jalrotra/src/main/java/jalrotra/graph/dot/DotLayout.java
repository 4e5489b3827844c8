/*
 * Sets the positions a DOT layout program has already written into the attributes, instead of
 * computing a layout. Vertices are placed first, from their pos, width and height; then each
 * successor edge gets its shape from its pos spline and its label point from lp. Observers are
 * told that there are two steps, are advanced after each phase and are ended at the close. DOT
 * coordinates have y going up, so y is negated before the device normalizing transform. Every
 * vertex and edge must come from a DotBuilder.
 */
package jalrotra.graph.dot;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import jalrotra.graph.layout.Layout;
import jalrotra.graph.layout.LayoutObserver;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

/**
 * Layout keeping the positions already computed by a DOT layout program
 * (pos, width, height and lp attributes). The graph must be built with a DotBuilder.
 */
public class DotLayout implements Layout<DotVertex, DotEdge> {
	Vector<LayoutObserver> observers = new Vector<LayoutObserver>();

	/**
	 * Build a DOT layout.
	 */
	public DotLayout() {
	}

	@Override
	public void layout(Graphics2D g, VisualGraph<DotVertex, DotEdge> graph) throws Exception {
		// Same transform and y flip as BSpline.toShape so that vertices and edges line up.
		AffineTransform trans = g.getDeviceConfiguration().getNormalizingTransform();
		for(LayoutObserver observer: observers)
			observer.begin(2);

		for(VisualVertex vertex: graph.getVertices()) {
			Attributes attrs = ((DotBuilder.Vertex)vertex).attrs;
			// A vertex without pos keeps the bounds it already had.
			BSpline pos = (BSpline)attrs.get("pos");
			if(pos != null) {
				Point2D.Float p = pos.getPoint(0);
				// The first pos point is the centre. For example, pos 27,162 with the default
				// sizes gives a 54 by 36 box whose corner is at (0,-180) before the transform.
				double w = (Double)attrs.get("width", 0.75) * 72, h = (Double)attrs.get("height", 0.5) * 72;
				vertex.setBounds(g, trans.createTransformedShape(
					new Rectangle2D.Double(p.x - w / 2, -p.y - h / 2, w, h)).getBounds());
			}
		}
		for(LayoutObserver observer: observers)
			observer.next("Vertices placed");

		for(VisualVertex vertex: graph.getVertices())
			for(VisualEdge edge: graph.getSuccessors(vertex)) {
				Attributes attrs = ((DotBuilder.Edge)edge).attrs;
				// Every edge must have a pos, or this line fails.
				edge.setEdgeShape(((BSpline)attrs.get("pos")).toShape(g, edge.getSourceArrow(), edge.getSinkArrow()));
				Point2D.Float lp = (Point2D.Float)attrs.get("lp");
				if(lp != null && edge.hasLabel()) {
					// The label point gets the same flip and transform as vertices and is then
					// truncated to int.
					Point2D p = trans.transform(new Point2D.Float(lp.x, -lp.y), null);
					edge.setLabelPos(new Point((int)p.getX(), (int)p.getY()));
				}
			}
		for(LayoutObserver observer: observers) {
			observer.next("Edges placed");
			observer.end();
		}
	}

	@Override
	public void addObserver(LayoutObserver observer) {
		observers.add(observer);
	}

	@Override
	public void removeObserver(LayoutObserver observer) {
		observers.remove(observer);
	}
}
