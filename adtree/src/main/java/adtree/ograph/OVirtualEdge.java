/*
 * Draws a dotted edge labelled "call" between two vertices, with its color taken from one of two
 * preference keys chosen by computeColorEdge. The edge shape comes from setEdgeShape and must be
 * set before painting, moving or hit tests, which all delegate to it. The label sits vertically
 * midway between source and sink, to the side of the layout's label point. It is recomputed on
 * each paint so that it follows moved vertices.
 */
package adtree.ograph;

import adtree.ADTREEPlugin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.UIManager;

import jalvilia.Edge;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import jalrotra.graph.visual.Arrow;
import jalrotra.graph.visual.EdgeShape;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Edge to represent call (pointed by arrow)
 */
public class OVirtualEdge extends OEdge{
	
	/** shape of the edge */
	EdgeShape shape;
	Rectangle bounds;
	Arrow arrow=Arrow.ROUND_ARROW;
	
		
	Point2D labelPos; //Position for the label of the edge
	/**
	 * Font used to measure the label width in prepare.
	 */
	Font font=new Font("Times-Roman", Font.PLAIN, 12);
	/**
	 * Dash pattern of 8 pixels drawn then 8 skipped, giving a thin dotted line.
	 */
	private static final float dotted[]={8,8};
	static final BasicStroke dottedStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 1f, dotted, 0f);
	
	int labelX=0;
	int labelY=0;
	int sizeLabel=0;
	boolean highlight=false;
	boolean colorEdge=false;
	static final Stroke highlight_stroke = new BasicStroke(8f);
	Color default_highlight_color = UIManager.getColor("ScrollBar.thumbShadow");
	Color default_edge_color = Color.BLACK;
	Color label_edge_color = Color.BLACK;
	/**
	 * @param source The source vertex of the edge
	 * @param sink The target vertex of the edge
	 */
	public OVirtualEdge(VisualVertex source, VisualVertex sink) {
		super(source, sink);
	}

	@Override
	public Rectangle getRect() {
		return shape.getBounds();
	}

	@Override
	public void move(int x, int y) {
		shape.move(x, y);
	}

	/**
	 * Paint the edge and its label
	 */
	@Override
	public void paint(Graphics2D g) {
		// Keeps the caller's stroke so the dotted style applies only to the shape and not to the
		// label text.
		Stroke bs = g.getStroke();
		g.setStroke(dottedStroke);
		// The same preference color is stored for the label so that the text and the line match.
		if(colorEdge){
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "virtual_color");
			g.setColor(new Color(col.red, col.green, col.blue));
			label_edge_color=new Color(col.red, col.green, col.blue);
		}
		else{
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "edge_default_color");
			g.setColor(new Color(col.red, col.green, col.blue));
			label_edge_color=new Color(col.red, col.green, col.blue);
		}		
		shape.draw(g);
		g.setStroke(bs);
		//Draw edge label, placed after the layout moved the vertices
		computePositionLabel();
		g.setColor(label_edge_color);
		g.drawString("call", labelX, labelY);
			
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		computePositionLabel();
		// The highlight draws an 8-pixel band over the shape in the look-and-feel scroll bar
		// shadow color, then restores the stroke.
		if(highlight){
			//Draw edge highlighted
			Stroke old = g.getStroke();
			g.setStroke(highlight_stroke);
			g.setColor(default_highlight_color);
			shape.draw(g);
			g.setStroke(old);
			label_edge_color=Color.blue;
		}
		else{
			label_edge_color=default_edge_color;
		}
		
		
	}
	
	/**
	 * Compute the label edge position
	 */
	public void computePositionLabel(){
		
		int yDeb=getSource().getRect().y+getSource().getRect().height;
		int yEnd=getSink().getRect().y;
		// Label y is midway between the bottom of the source and the top of the sink: a source at
		// y 40 with height 30 and a sink at y 130 give 70 + 30 = 100.
		labelY=yDeb+(yEnd-yDeb)/2;
		
		// Without a layout label point, labelX keeps its previous value.
		if(labelPos!=null ){
			
			// A negative x puts the label to the left, ending 10 pixels before the point (x -
			// sizeLabel - 10); otherwise it starts 10 pixels to the right.
			if(((int)labelPos.getX())<0){
				labelX=((int)labelPos.getX())-sizeLabel-10;
			}else{
				labelX=((int)labelPos.getX())+10;
			}			
		}
		
	}
	@Override
	public void prepare(Graphics2D g) {
		computePositionLabel();
		// Label width, measured with the font field, is used when the label is placed to the left
		// of the point.
		sizeLabel=(int)font.getStringBounds("call", g.getFontRenderContext()).getWidth();
	}

	@Override
	public void resize(int w, int h) {
		bounds.width = w;
		bounds.height = h;
	}

	@Override
	public Dimension getLabelSize(Graphics2D g) {	
		return null;
	}

	@Override
	public void setLabelPos(Point pos) {
		labelPos=pos;
	}

	@Override
	public void setEdgeShape(EdgeShape shape) {
		this.shape = shape;
	}

	@Override
	public boolean hasLabel() {
		return true;
	}

	@Override
	public boolean isHighlighted() {
		return highlight;
	}

	@Override
	public void setHighlight(boolean h) {
		highlight = h;
	}

	@Override
	public boolean contains(Point2D p) {
		return shape.contains(p);
	}

	@Override
	public Arrow getSinkArrow() {
		return arrow;
	}

	/** Always returns null */
	@Override
	public Edge getEdge() {
		return null;
	}
	
	/**
	 * True selects the virtual_color preference for the line and the label, and false selects the
	 * default edge color; the change takes effect on the next paint. A null argument fails on
	 * unboxing.
	 */
	public void computeColorEdge(Boolean b){
		colorEdge=b;
	}


}
