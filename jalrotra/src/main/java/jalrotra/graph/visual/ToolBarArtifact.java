/*
 * Draws a rounded, translucent row of buttons beside a visual component and fires the hovered
 * button when the user clicks. Adding or removing buttons only sets need_remap, and show, display
 * and getBounds lay the buttons out again before using the bounds. show registers the bar as an
 * artifact and as a mouse listener on the viewer's pane, and hide undoes all three. A click hides
 * the bar, then fires the hovered button with the component the bar was shown for.
 */
package jalrotra.graph.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.LinkedList;

/**
 * This artifact displays a tool bar above the graph.
 */
public class ToolBarArtifact<V, E> implements Artifact, MouseMotionListener, MouseListener {
	/**
	 * Returns false so AWT sends no further updates; image sizes read through it are -1 while
	 * still unknown.
	 */
	static final ImageObserver NULL_IMAGE_OBSERVER = new ImageObserver() {
		@Override
		public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
			return false;
		}
	};
	static int DEFAULT_CURVE = 16;
	static int DEFAULT_SPACE = 8;
	static Color DEFAULT_BACKGROUND = new Color(0, 0, 0, 128);
	static Color DEFAULT_HIGH = Color.WHITE;
	static Color DEFAULT_NORMAL = new Color(196, 196, 196);
	
	Color background = DEFAULT_BACKGROUND;
	Color high_color = DEFAULT_HIGH;
	Color normal_color = DEFAULT_NORMAL;
	int curve = DEFAULT_CURVE;
	int space = DEFAULT_SPACE;
	
	/**
	 * Display-space position and size of the bar; remap replaces width and height, so the 64 by 24
	 * default only survives while no button was ever added.
	 */
	Rectangle bounds = new Rectangle(0, 0, 64, 24);
	GraphViewer<V, E> viewer;
	LinkedList<AbstractButton> buttons = new LinkedList<AbstractButton>();
	boolean need_remap = false;
	/**
	 * Button under the mouse, set and cleared only by mouseMoved; mouseClicked fires it.
	 */
	AbstractButton over = null;
	Point p = new Point();
	VisualComponent current_component;
	
	public ToolBarArtifact(GraphViewer<V, E> viewer) {
		this.viewer = viewer;
	}
	
	
	public void add(AbstractButton button) {
		buttons.add(button);
		need_remap = true;
		// Back-reference through which Button reads the bar's highlight and normal colors when
		// painting.
		button.bar = this;
	}
	
	
	public void remove(AbstractButton button) {
		buttons.remove(button);
		need_remap = true;
		button.bar = null;
	}
	
	
	/**
	 * Display the tool bar over the passed visual component.
	 * @param comp	Visual component to display bar above.
	 */
	public void show(VisualComponent comp) {
		current_component = comp;
		if(need_remap)
			remap();
		Rectangle g_rect = comp.getRect();
		Rectangle d_rect = new Rectangle();
		viewer.graphToDisplay(g_rect, d_rect);
		// Centers the bar on the component's top-right corner: a display rect at x 100, y 50,
		// width 80 with a 64 by 24 bar gives x 148 and y 38.
		bounds.x = d_rect.x + d_rect.width - bounds.width / 2;
		bounds.y = d_rect.y - bounds.height / 2;
		Rectangle r = viewer.getGraphComponent().getBounds();
		if(bounds.x < r.x)
			bounds.x = r.x;
		if(bounds.y < r.y)
			bounds.y = r.y;
		if(bounds.x + bounds.width > r.x + r.width)
			bounds.x = r.x + r.width - bounds.width;
		if(bounds.y + bounds.height > r.y + r.height)
			bounds.y = r.y + r.height - bounds.height;
		viewer.add(this);
		viewer.gpane.addMouseMotionListener(this);
		viewer.gpane.addMouseListener(this);
	}
	
	
	/**
	 * Hide the bar. In other words, remove it from the graph viewer
	 * and remove listener for mouse events.
	 */
	public void hide() {
		viewer.gpane.removeMouseListener(this);
		viewer.gpane.removeMouseMotionListener(this);
		viewer.remove(this);
	}
	
	
	/**
	 * Lays buttons left to right with curve/2 padding around them and space between: with curve
	 * 16, space 8 and buttons of 20x20 and 30x24, they land at x 8 and 36, and the bar becomes 74
	 * wide and 40 tall.
	 */
	private void remap() {
		need_remap = false;
		int height = 0;
		int x = curve / 2;
		int y = curve / 2;
		for(AbstractButton button : buttons) {
			button.move(x, y);
			Dimension d = button.getSize();
			x += d.width + space;
			height = Math.max(height, d.height);
		}
		bounds.height = height + curve;
		bounds.width = x - space + curve / 2;
	}
	
	/**
	 * Display the tool bar.
	 */
	public void display(Graphics2D g2) {
		if(need_remap)
			remap();
		g2.setColor(background);
		g2.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, curve, curve);
		// Button positions are relative to the bar, so the bar origin is added; only the hovered
		// button is highlighted.
		for(AbstractButton button : buttons)
			button.paint(g2, button.x + bounds.x, button.y + bounds.y, button == over);
	}
	
	
	@Override
	public Rectangle getBounds() {
		if(need_remap)
			remap();
		return bounds;
	}
	
	
	
	public static abstract class AbstractButton {
		ToolBarArtifact<?, ?> bar;
		int x;
		int y;
		
		public void move(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		public abstract void paint(Graphics2D g2, int x, int y, boolean highlight);
		
		public abstract Dimension getSize();
		
		public abstract void fired(VisualComponent comp);
		
		/**
		 * Tested in the same bar-relative frame that remap fills in, with right and bottom edges
		 * excluded.
		 */
		public boolean contains(Point p) {
			Dimension d = getSize();
			if(x <= p.x && p.x < x + d.width
			&& y <= p.y && p.y < y + d.height)
				return true;
			else
				return false;
		}
	};
	
	public static abstract class Button extends AbstractButton {
		public abstract void paint(Graphics2D g2, int x, int y);

		@Override
		public void paint(Graphics2D g2, int x, int y, boolean highlight) {
			if(highlight)
				g2.setColor(bar.high_color);
			else
				g2.setColor(bar.normal_color);
			paint(g2, x, y);
		}
	}
	
	
	public static abstract class ImageButton extends AbstractButton {
		Image normal_image;
		Image high_image;
		Dimension d;
		
		public ImageButton(Image normal_image) {
			this.normal_image = normal_image;
			high_image = normal_image;
		}
		
		public ImageButton(Image normal_image, Image high_image) {
			this.normal_image = normal_image;
			this.high_image = high_image;
		}
		
		@Override
		public void paint(Graphics2D g2, int x, int y, boolean highlight) {
			g2.drawImage(highlight ? high_image : normal_image, x, y, NULL_IMAGE_OBSERVER);
		}

		@Override
		public Dimension getSize() {
			// Computed once as the larger of the two images in each direction, then reused.
			if(d == null)
				d = new Dimension(
					Math.max(normal_image.getWidth(NULL_IMAGE_OBSERVER), high_image.getWidth(NULL_IMAGE_OBSERVER)),
					Math.max(normal_image.getHeight(NULL_IMAGE_OBSERVER), high_image.getHeight(NULL_IMAGE_OBSERVER)));
			return d;
		}
	}
	
	
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	
	@Override
	public void mouseMoved(MouseEvent e) {
		boolean changed = false;
		//	outer bar ?
		if(!bounds.contains(e.getPoint())){
			// Leaving the bar clears the hovered button, so a later click does not fire it.
			if(over != null) {
				over = null;
				changed = true;
			}
		}
		
		// inside the bar
		else {
			p.x = e.getPoint().x - bounds.x;
			p.y = e.getPoint().y - bounds.y;
			if(over != null) {
				if(over.contains(p))
					return;
				else {
					over = null;
					changed = true;
				}
			}

			// find a new button
			for(AbstractButton button : buttons)
				if(button.contains(p)) {
					// The first button in insertion order that contains the point becomes the
					// hovered one.
					over = button;
					changed = true;
					break;
				}
		}
		
		// perform repainting
		if(changed)
			viewer.repaint(this);
	}


	@Override
	public void mouseClicked(MouseEvent e) {
		if(over != null) {
			// Hiding first removes the listeners before the button's action runs; clearing over
			// afterwards keeps a second click without a mouse move from firing again.
			hide();
			over.fired(current_component);
			over = null;
		}
	}


	@Override
	public void mouseEntered(MouseEvent e) {
	}


	@Override
	public void mouseExited(MouseEvent e) {
	}


	@Override
	public void mousePressed(MouseEvent e) {
	}


	@Override
	public void mouseReleased(MouseEvent e) {
	}


	public Color getBackground() {
		return background;
	}


	public void setBackground(Color background) {
		this.background = background;
	}


	public Color getHighColor() {
		return high_color;
	}


	public void setHighColor(Color high_color) {
		this.high_color = high_color;
	}


	public Color getNormalColor() {
		return normal_color;
	}


	public void setNormalColor(Color normal_color) {
		this.normal_color = normal_color;
	}


	public int getCurve() {
		return curve;
	}


	public void setCurve(int curve) {
		// Curve and space changes don't set need_remap, so they reach the layout only after the
		// next add or remove.
		this.curve = curve;
	}


	public int getSpace() {
		return space;
	}


	public void setSpace(int space) {
		this.space = space;
	}

	
}
