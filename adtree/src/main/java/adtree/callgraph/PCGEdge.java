/*
 * Draws one call-graph edge between two visual vertices and wraps a CEdge, using a dotted stroke
 * for virtual calls. When coloring is on, it also draws a bar beside the label that shows the
 * sink's percentage. relayout only stores the route points, and the next paint turns them into the
 * curve. prepare measures the label width from the preference font, and computePositionLabel uses
 * that width to place the label. paint and paintHighlight each reset m_label_edge_color, from the
 * sink's color or from the preference store.
 */
package adtree.callgraph;

import adtree.ADTREEPlugin;
import adtree.ViewItems.PCGEdgeItem;
import adtree.ViewItems.ViewItem;
import adtree.ViewItems.ViewItemProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import jalvilia.Edge;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import jalrotra.graph.layout.CurveEdgeBuilder;
import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

public class PCGEdge extends VisualEdge implements ViewItemProvider {
	CEdge m_edge;
	// paramètres pour les pointillés
	private static final float[] dotted =  { 8, 8};
	/**
	 * Lines one pixel wide, made of 8-pixel dashes with 8-pixel gaps; paint uses it only for
	 * VIRTUAL_CALL edges.
	 */
	static final BasicStroke dottedStroke = new BasicStroke(1,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER, 1.f, dotted, 0);
	
	Font m_font;
	EdgeShape m_shape;
	Arrow m_arrow = Arrow.ROUND_ARROW;
	static final Stroke highlight_stroke = new BasicStroke(8.0f);

	/**
	 * Only the width and height are read: paint draws the bar 50 by 5 at the label position, not
	 * at this rectangle's origin.
	 */
	private Rectangle2D m_rectBar = new Rectangle2D.Double(0,0,50,5); // largeur de la barre de couleur pour le label
	
	Color m_label_edge_color;
	
	/**
	 * Copy of the points from the last accepted relayout, read by the next paint to build the
	 * curve.
	 */
	private Vector<Point2D.Float> m_newPoints;
	
	int m_labelX = 0; // position du label
	int m_labelY = 0;
	int m_sizeLabel = 0;
	Rectangle m_bounds = new Rectangle(); // dimensions de l'arc
	
	/**
	 * The sign of X chooses the side of the label in computePositionLabel; it stays null until
	 * setLabelPos is called.
	 */
	Point2D m_labelPos; // position de la souris durant un move du label par l'utilisateur
	
	boolean m_highlight = false;
	boolean m_colorEdge = false;
	boolean m_needRelayout = false;
	boolean m_blockSize = false;


	PCGEdge(CEdge edge, VisualVertex source, VisualVertex sink) {
		super(source, sink);
		m_edge = edge;
	}
	
	public void computeColorEdge(Boolean b) {
		m_colorEdge = b;
	}
	
	/**
	 * m_labelY is the midpoint of the gap between the source's bottom and the sink's top: a source
	 * at y=100 with height 40 and a sink at y=200 give 170. m_labelX changes only once a label
	 * position has been set; until then it keeps its last value, which starts at 0.
	 */
	public void computePositionLabel() {
		int yDeb = getSource().getRect().y + getSource().getRect().height;
		int yEnd = getSink().getRect().y;
		m_labelY = yDeb + (yEnd - yDeb) / 2 ;
		if(m_labelPos != null ) { // Si l'utilisateur a déplacé le label, on mets le label selon sa nouvelle position
			// A negative X puts the label to the left, pushed out by its width: X=-30 with
			// m_sizeLabel 40 gives -80, while X=30 gives 40.
			if((int) m_labelPos.getX() < 0) { // si X < 0, il faut soustraire la taille du label à X
				m_labelX = ((int) m_labelPos.getX() - m_sizeLabel) - 10;
			} else
				m_labelX = (int) m_labelPos.getX() + 10;
		}
	}
	
	public boolean contains(Point2D point) {
		// contains and getRect both dereference m_shape, so setEdgeShape, or a paint after
		// relayout, must have run first.
		return m_shape.contains(point);
	}
	
	@Override
	public ViewItem getViewItem(ViewItem parent) {
		return new PCGEdgeItem(m_edge, parent);
	}
		
	public CEdge getEdge() {
		return m_edge;
	}
	
	@Override
	public Dimension getLabelSize(Graphics2D graphic) {
		return null;
	}
	
	@Override
	public Rectangle getRect() {
		return m_shape.getBounds();
	}
	
	@Override
	public Arrow getSinkArrow() {
		return m_arrow;
	}
	
	@Override
	public boolean hasLabel() {
		return true;
	}
	
	@Override
	public boolean isHighlighted() {
		return m_highlight;
	}
	
	@Override
	public void move(int x, int y) {
		if (!m_blockSize) m_shape.move(x, y);
	}
	
	@Override
	public void paint(Graphics2D graphic) {
		// Rebuilding the curve waits for paint because toShape needs the Graphics2D. The shape is
		// then frozen, so later move, resize, relayout and setEdgeShape calls are ignored.
		if (m_needRelayout) {
			CurveEdgeBuilder builder = new CurveEdgeBuilder();
			for(Point2D.Float pt: m_newPoints)
				builder.addPoint(pt, false);
			setEdgeShape(builder.toShape(graphic, Arrow.NONE, m_arrow));
			setBlockSize(true);
		    m_needRelayout = false;
		}
		// save attributes
		Stroke bs = graphic.getStroke();
		Color bc = graphic.getColor();
		
		// paint
		if( m_edge.getKind() == Edge.Kind.VIRTUAL_CALL)
			graphic.setStroke(dottedStroke);
		else graphic.setStroke(new BasicStroke((float) 0.5));
		// Read once and used twice, for the stroke color below and for the bar's fill.
		double percent = m_edge.getSink().getPercent(true);
		if(m_colorEdge) {
			if(percent > 0) {
				graphic.setStroke(new BasicStroke((float) 1.0));
				PCGVertex sink = (PCGVertex)getSink();
				Color col = sink.getBasicColor();
				// If the sink has no basic color, the graphics color and m_label_edge_color keep
				// their earlier values.
				if(col != null) {
					graphic.setColor(col);
					m_label_edge_color = col;
				}	
			} else graphic.setColor(Color.BLACK);
		} else {
			// With coloring off, every edge takes the "edge_default_color" preference, read again
			// on each paint.
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "edge_default_color");
			graphic.setColor(new Color(col.red, col.green, col.blue));
			m_label_edge_color = new Color(col.red, col.green, col.blue);
		}
		m_shape.draw(graphic);
		
		// Affichage du label
		computePositionLabel();
		if(m_colorEdge && percent > 0) {
			graphic.setPaint(Color.BLACK);
			// Outline first, then a white background, then the filled share on top.
			graphic.draw(new Rectangle2D.Double(m_labelX, m_labelY, m_rectBar.getWidth(), m_rectBar.getHeight()));
			graphic.setPaint(Color.WHITE);
			graphic.fill(new Rectangle2D.Double(m_labelX, m_labelY, m_rectBar.getWidth(), m_rectBar.getHeight()));
			// Percent is capped at 100, and ratio is the unfilled fraction. For 40 percent, ratio
			// is 0.6, the color is (117, 153, 0) and the filled width is 20 of 50, so low shares
			// lean green and 100 percent gives pure red (255, 0, 0).
			if(percent > 100) percent = 100;
			double ratio = (100-percent)/ 100;
			graphic.setPaint(new Color((int)((1-ratio)*230) + 25, (int) (ratio*255), 0));
			graphic.fill(new Rectangle2D.Double(m_labelX, m_labelY, (m_rectBar.getWidth() * (1-ratio)), m_rectBar.getHeight()));
		}
		
		//restore attributes
		graphic.setStroke(bs);
		// Restoring the stroke and color keeps this edge's settings from leaking into whatever is
		// painted next.
		graphic.setColor(bc);
	}

	@Override
	public void paintHighlight(Graphics2D graphic) {
		// When highlighted, a stroke 8 pixels wide in the "colorEdge" preference color is drawn
		// along the curve. In both branches the label color follows the highlight state.
		computePositionLabel();
		if(m_highlight) {
			Stroke old = graphic.getStroke();
			graphic.setStroke(highlight_stroke);
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "colorEdge");
			graphic.setColor(new Color(col.red, col.green, col.blue));
			m_shape.draw(graphic);
			graphic.setStroke(old);
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "colorEdge");
			m_label_edge_color = new Color(col.red, col.green, col.blue);
		} else {
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "edge_default_color");
			m_label_edge_color = new Color(col.red, col.green, col.blue);
		}
	}
	
	@Override
	public void prepare(Graphics2D g) {
		computePositionLabel();
		FontData fontData = PreferenceConverter.getFontData(ADTREEPlugin.getDefault().getPreferenceStore(), "fontPolicy");
		int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
		// Converts points to pixels using the screen's dpi: 10 pt at 96 dpi gives round(13.33),
		// which is 13.
		int awtFontSize = (int) java.lang.Math.round((double) fontData.getHeight()*resolution/72.);
		// The AWT font is rebuilt only when the preference name, style or pixel size differs from
		// the cached one.
		if(m_font == null || !fontData.getName().equals(m_font.getName()) || (fontData.getStyle() != m_font.getStyle()) || awtFontSize != m_font.getSize()) {
			m_font = new Font(fontData.getName(), fontData.getStyle(), awtFontSize);
			g.setFont(m_font);
			// m_sizeLabel is the pixel width of "CALL" in this font; computePositionLabel
			// subtracts it for left-side labels.
			m_sizeLabel = (int) (m_font.getStringBounds("CALL", g.getFontRenderContext()).getWidth());
		}
		else {
			m_sizeLabel = (int) (m_font.getStringBounds("CALL", g.getFontRenderContext()).getWidth());
		}
	}
	
	public void relayout(Vector<Point2D.Float> points) {
		if (!m_blockSize) {
			m_needRelayout = true;
			// Vector.clone is shallow: a later change to the caller's vector is not seen here, but
			// the Point2D objects are shared.
			m_newPoints = (Vector<Point2D.Float>) points.clone();
		}
	}
	
	@Override
	public void resize(int width, int height) {
		if (!m_blockSize){
			m_bounds.width = width;
			m_bounds.height = height;
		}
	}
	
	public void setEdgeShape(EdgeShape shape) {
		if (!m_blockSize) m_shape = shape;
	}
	
	public void setHighlight(boolean highlight) {
		m_highlight = highlight;
	}
	
	public void setLabelPos(Point pos) {
		// Takes effect at the next computePositionLabel, which prepare, paint and paintHighlight
		// each call.
		m_labelPos = pos;
	}
	
	public void setBlockSize(boolean b ) {
		m_blockSize = b;
	}
}
