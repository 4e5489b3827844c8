package jalrotra.graph.layout;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;

public abstract class EdgeShapeBuilder {
	/**
	 * A shared empty array gives a new builder zero points. addPoint always replaces the array and
	 * never writes into it.
	 */
	static final Point2D.Float EMPTY[] = new Point2D.Float[0];
	Point2D.Float[] points = EMPTY;
	
	/**
	 * Get the count of points in the line.
	 * @return	Point count.
	 */
	public int length() {
		return points.length;
	}
	
	/**
	 * Add a point to the path.
	 * @param point		Point to add.
	 * @param reverse	True to insert the point at the start, false to append it at the end.
	 */
	public void addPoint(Point2D.Float point, boolean reverse) {
		// Each call copies into a new array one slot longer, so adding n points copies O(n²)
		// elements.
		Point2D.Float[] aux = new Point2D.Float[points.length + 1];
		if(reverse) {
			aux[0] = point;
			for(int i = 0; i < points.length; i++)
				aux[i + 1] = points[i];
		}
		else {
			aux[points.length] = point;
			for(int i = 0; i < points.length; i++)
				aux[i] = points[i];			
		}
		points = aux;
	}
	
	
	/**
	 * Get the count of edges.
	 * @return	Edge count.
	 */
	final public int getEdgeCount() {
		// 4 points make 3 edges. An empty builder returns -1.
		return points.length - 1;
	}
	
	
	/**
	 * Get the index-th point.
	 * @param index		Index of the point (0, ....).
	 * @return			Corresponding point.
	 */
	final public Point2D.Float getPoint(int index) {
		return points[index];
	}
	
	
	/**	
	 * Prepare the shape using the current builder.
	 * @param g			Graphic context.
	 * @param source	Arrow at the source end.
	 * @param sink		Arrow at the sink end.
	 * @return			Built edge shape.
	 */
	public abstract EdgeShape toShape(Graphics2D g, Arrow source, Arrow sink);

}
