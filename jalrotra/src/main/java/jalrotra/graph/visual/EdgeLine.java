package jalrotra.graph.visual;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Line edge plus arrow at ends.
 *
 */
public class EdgeLine extends Line2D.Float implements EdgeShape {
	private static final long serialVersionUID = 1L;
	/** Squared distance in pixels under which a point is on the line. */
	static final int SELECT_SQ = 8 * 8;
	Arrow.AbstractArrowShape source_ar;
	Arrow.AbstractArrowShape sink_ar;
	
	/**
	 * Simple constructor.
	 * @param source	Point of source.
	 * @param sink		Point of sink.
	 * @param source_ar	Arrow for the source side.
	 * @param sink_ar	Arrow for the sink side.
	 */
	public EdgeLine(Point source, Point sink, Arrow source_ar, Arrow sink_ar) {
		super(source, sink);
		// Each arrow gets the opposite end as its reference, so both arrows are oriented along the
		// line.
		this.source_ar = source_ar.make(source, sink);
		this.sink_ar = sink_ar.make(sink, source);
	}
	
	@Override
	public void draw(Graphics2D graph) {
		graph.draw(this);
		// The arrows are drawn after the line so that they cover its ends.
		source_ar.draw(graph);
		sink_ar.draw(graph);
	}

	@Override
	public boolean contains(Point2D point) {
		// A line has no inside, so a point is on the edge when it is near the segment.
		return ptSegDistSq(point) < SELECT_SQ;
	}

	@Override
	public void move(int dx, int dy){
		setLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
		source_ar.setPoint(getP1(), getP2());
		sink_ar.setPoint(getP2(), getP1());
	}
}
