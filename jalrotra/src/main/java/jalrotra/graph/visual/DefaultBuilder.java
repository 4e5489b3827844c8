/*
 * Builds the visual vertices and edges of a graph view. Each vertex becomes a box labelled with
 * its toString text and drawn over a stepped shadow. Each edge paints whatever EdgeShape was given
 * to it. The vertices read the builder's font, colours, paint and box shape when they are painted,
 * so a setter called later changes how every vertex already built is drawn. begin and end do
 * nothing here.
 */
package jalrotra.graph.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

import jalrotra.graph.DiGraph;

/**
 * Default visual builder.
 *
 */
public class DefaultBuilder<V, E> implements VisualBuilder<V, E> {
	
	// Constants
	static final int PADDING = 4;
	/**
	 * One shadow layer per entry, from faint to dark. The shadow loop shifts by one pixel per
	 * entry, so its length must stay equal to PADDING for the box to end up back at its own place.
	 */
	static final Color[] GRADIENT = new Color[] {
		new Color(0, 0, 0, 32),
		new Color(0, 0, 0, 64),
		new Color(0, 0, 0, 128),
		new Color(0, 0, 0, 196)};
	
	// Properties
	Font font = new Font("SansSerif", Font.PLAIN, 12);
	Color text_color = Color.BLACK;
	Color box_color = Color.BLACK;
	Paint box_paint = Color.WHITE;
	Color box_border = Color.BLACK;
	/**
	 * A single shape object is reframed by each vertex before it is drawn, so vertices share it
	 * and only its frame at paint time matters.
	 */
	RectangularShape box_shape = new RoundRectangle2D.Float(0, 0, 10, 10, 10, 10);
	Arrow arrow = Arrow.ROUND_ARROW;


	// Accessors
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}
	

	/**
	 * @return the text_color
	 */
	public Color getText_color() {
		return text_color;
	}

	/**
	 * @param text_color the text_color to set
	 */
	public void setText_color(Color text_color) {
		this.text_color = text_color;
	}

	/**
	 * @return the box_color
	 */
	public Color getBox_color() {
		return box_color;
	}

	/**
	 * @param box_color the box_color to set
	 */
	public void setBox_color(Color box_color) {
		this.box_color = box_color;
	}

	/**
	 * @return the box_paint
	 */
	public Paint getBox_paint() {
		return box_paint;
	}

	/**
	 * @param box_paint the box_paint to set
	 */
	public void setBox_paint(Paint box_paint) {
		this.box_paint = box_paint;
	}

	/**
	 * @return the box_border
	 */
	public Color getBox_border() {
		return box_border;
	}

	/**
	 * @param box_border the box_border to set
	 */
	public void setBox_border(Color box_border) {
		this.box_border = box_border;
	}

	/**
	 * @return the box_shape
	 */
	public RectangularShape getBox_shape() {
		return box_shape;
	}

	/**
	 * @param box_shape the box_shape to set
	 */
	public void setBox_shape(RectangularShape box_shape) {
		this.box_shape = box_shape;
	}

	/**
	 * @return the arrow
	 */
	public Arrow getArrow() {
		return arrow;
	}

	/**
	 * @param arrow the arrow to set
	 */
	public void setArrow(Arrow arrow) {
		this.arrow = arrow;
	}

	// VisualBuilder facilities.
	/**
	 * Default vertex.
	 */
	class DefaultVertex extends VisualVertex {
		String label;
		Rectangle rect = new Rectangle();
		
		DefaultVertex(V vertex) {
			this.label = vertex.toString();
			// A new vertex starts at (100, 100) until move or setBounds places it.
			this.rect.x = 100;
			this.rect.y = 100;
		}

		@Override
		public void paintHighlight(Graphics2D graph) {
		}
		
		@Override
		public Dimension getMinSize(Graphics2D graph) {
			// Minimum size is the label's bounds plus PADDING on every side: a label 30 wide and
			// 14 high gives 38 by 22.
			Rectangle2D rect = font.getStringBounds(label, graph.getFontRenderContext());
			return new Dimension((int)rect.getWidth() + 2 * PADDING, (int)rect.getHeight() + 2 * PADDING);
		}

		@Override
		public void setBounds(Graphics2D graph, Rectangle rect) {
			this.rect.setBounds(rect);
		}
		
		@Override
		public void prepare(Graphics2D graph) {
			// Measured with font, which paint draws the label in.
			rect.width = graph.getFontMetrics(font).stringWidth(label) + 2 * PADDING;
			rect.height = graph.getFontMetrics(font).getHeight() + 2 * PADDING;
		}
		

		@Override
		public Rectangle getRect() {
			return rect;
		}

		@Override
		public void move(int x, int y) {
			rect.x = x;
			rect.y = y;
		}

		@Override
		public void paint(Graphics2D graph) {	
			
			// draw box shape
			box_shape.setFrame(rect);
			// Starts the shadow at (4, 4). Each of the four layers then steps back by (-1, -1),
			// drawing at offsets 4, 3, 2 and 1, which leaves the translation at zero for the box
			// and label.
			graph.translate(PADDING, PADDING);
			
			// display shadow
			for(int i = 0; i < GRADIENT.length;i++) {
				graph.setColor(GRADIENT[i]);
				graph.fill(box_shape);
				graph.translate(-1, -1);
			}
			
			// display box
			graph.setColor(box_color);
			graph.setPaint(box_paint);
			graph.fill(box_shape);
			graph.setColor(box_border);
			graph.draw(box_shape);
			
			// draw label
			graph.setFont(font);
			graph.setColor(text_color);
			// drawString takes the baseline, so the ascent is added to put the top of the text
			// PADDING below the box's top.
			graph.drawString(label, rect.x + PADDING, rect.y + PADDING + graph.getFontMetrics().getAscent());
		}

		@Override
		public void resize(int w, int h) {
			rect.width = w;
			rect.height = h;
		}

		@Override
		public boolean contains(Point2D point) {
			return rect.contains(point);
		}
	}



	/**
	 * Default edge.
	 */
	class DefaultEdge extends VisualEdge {
		/**
		 * Null until setEdgeShape is called, and getRect, paint and contains all use it, so the
		 * shape must be set before the edge is laid out or drawn.
		 */
		EdgeShape shape;
		
		DefaultEdge(VisualVertex source, VisualVertex sink) {
			super(source, sink);
		}
		
		@Override
		public void setEdgeShape(EdgeShape shape) {
			this.shape = shape;
		}
		
		@Override
		public void paintHighlight(Graphics2D graph) {
		}

		@Override
		public Rectangle getRect() {
			return shape.getBounds();
		}

		@Override
		public boolean hasLabel(){
			return false;
		}

		@Override
		public void move(int x, int y) {	
		}

		@Override
		public void paint(Graphics2D graph) {
			graph.setColor(Color.BLACK);
			shape.draw(graph);
		}

		@Override
		public void prepare(Graphics2D graph) {	
		}

		@Override
		public void resize(int w, int h) {	
		}
		
		@Override
		public Dimension getLabelSize(Graphics2D g2d){
			return null;
		}
		
		@Override
		public void computePositionLabel(){
			
		}
		
		@Override
		public void setLabelPos(Point pos){
			
		}

		@Override
		public boolean contains(Point2D point) {
			return shape.contains(point);
		}

		@Override
		public void setHighlight(boolean highlight) {
		}

		@Override
		public boolean isHighlighted() {
			return false;
		}
	}
	
	@Override
	public void begin(DiGraph<V, E> graph) {	
	}
	
	@Override
	public void end() {	
	}

	/**
	 * Do the effective building of the edges.
	 */
	@Override
	public VisualEdge buildEdge(E edge, VisualVertex source, VisualVertex sink) {
		// The model edge is not used, and the new edge has no shape yet.
		return new DefaultEdge(source, sink);
	}


	@Override
	public VisualVertex buildVertex(V vertex) {
		return new DefaultVertex(vertex);
	}
	
}
