package jalrotra.graph.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;

import jalrotra.graph.layout.Layout;
import jalrotra.graph.layout.LayoutObserver;

/**
 * Panel that lays out the graph pane and two scroll bars itself in doLayout. The graph layout runs
 * on a background thread, and a progress box is shown until it ends.
 */
public class GraphViewer<V, E> extends JPanel {
	static final int PADDING = 10;
	private static final long serialVersionUID = 1L;
	protected VisualGraph<V, E> graph;
	public Layout<V, E> layout;
	private LinkedList<Artifact> artifacts = new LinkedList<Artifact>();
	/**
	 * preparing blocks a second layout thread while one is running. prepared gates painting, bar
	 * updates and input handlers. Both are written by the layout thread and read by others.
	 */
	private volatile boolean prepared = false, preparing = false;
	private Vector<VisualComponent> selection = new Vector<VisualComponent>();
	RenderingHints hints = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
	GraphPane gpane = new GraphPane();
	JScrollBar hbar = new JScrollBar(JScrollBar.HORIZONTAL),
			vbar = new JScrollBar(JScrollBar.VERTICAL);
	protected Vector<InputHandler<V, E>> inputs = new Vector<InputHandler<V, E>>();
	/* transformation management */
	AffineTransform at = new AffineTransform(), at_aux = new AffineTransform(), back_at;
	Color backgroundColor;
	/* graphics */
	JLabel preparing_label = new JLabel("Preparing ...");
	JProgressBar preparing_progress = new JProgressBar();
	Box preparing_info = new Box(BoxLayout.Y_AXIS);

	/* visualization state */
	int dx, dy; // display position
	/**
	 * Graph bounds under at_aux, grown by PADDING on each side. The field is null from the start
	 * of a layout until init runs.
	 */
	java.awt.Rectangle gbounds; // graph bounds
	/** Vertex to show once the graph is laid out, or null. */
	private VisualVertex shown;

	/**
	 * Build a graph viewer for the given graph and layout.
	 * @param graph		Graph to display.
	 * @param layout	Layout to use.
	 */
	public GraphViewer(VisualGraph<V, E> graph, Layout<V, E> layout) {
		this.graph = graph;
		this.layout = layout;
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		layout.addObserver(new LayoutObserver() {
			public void begin(int max) {
				preparing_progress.setMaximum(max);
				preparing_progress.setValue(0);
				preparing_progress.setIndeterminate(false);
			}

			public void end() {
				preparing_progress.setValue(preparing_progress.getMaximum());
			}

			public void next(String msg) {
				preparing_progress.setValue(preparing_progress.getValue() + 1);
				preparing_label.setText(msg);
				// Percentage of the steps reported so far, e.g. 3 of 12 steps gives "25%".
				preparing_progress.setString(""
						+ (preparing_progress.getValue() * 100 / preparing_progress
								.getMaximum()) + "%");
			}

			public void warning(String msg) {
				preparing_label.setText("WARNING: " + msg);
			}

		});
		/* build interface */
		add(gpane);
		add(vbar);
		add(hbar);
		gpane.setBackground(backgroundColor);
		hbar.addAdjustmentListener(new GraphAdjustmentListener());
		vbar.addAdjustmentListener(new GraphAdjustmentListener());
		preparing_progress.setStringPainted(true);
		preparing_info.add(preparing_progress);
		preparing_info.add(preparing_label);
		gpane.setLayout(new GridBagLayout());
		// The viewer starts in progress mode, with the bars disabled until the first layout ends.
		setProgressDisplay();
	}

	/**
	 * Called from the layout thread once prepared is set.
	 */
	private void setGraphDisplay() {
		hbar.setEnabled(true);
		vbar.setEnabled(true);
		gpane.remove(preparing_info);
		updateDisplay();
	}

	private void setProgressDisplay() {
		hbar.setEnabled(false);
		vbar.setEnabled(false);
		gpane.add(preparing_info);
		gpane.repaint();
	}

	/**
	 * Set the graph to display.
	 * @param graph	Graph to display
	 */
	public void setVisualGraph(VisualGraph<V, E> graph) {
		selection.clear();
		// Handlers are disabled before prepared is cleared. at_aux is reset so the new graph
		// starts unzoomed, and doLayout then starts prepare because prepared is false.
		setProgressDisplay();
		for (InputHandler<V, E> handler : inputs)
			handler.disable();
		this.graph = graph;
		prepared = false;
		preparing_progress.setIndeterminate(true);
		at_aux.setToIdentity();
		doLayout();
		updateDisplay();
	}

	/**
	 * Add a drawable item to the viewer.
	 * @param artifact	Item to add.
	 */
	void add(Artifact artifact) {
		artifacts.add(artifact);
		// Before prepare ends the pane paints nothing, so the repaint would be wasted.
		if (prepared)
			repaint(artifact);
	}

	/**
	 * Remove a drawable item from the viewer.
	 * @param artifact	Item to remove.
	 */
	void remove(Artifact artifact) {
		artifacts.remove(artifact);
		if (prepared)
			repaint(artifact);
	}

	/**
	 * Called when a drawable artifact changes and requires a repaint.
	 * @param artifact Changed artifact.
	 */
	void repaint(Artifact artifact) {
		// Artifact bounds are in pane coordinates, since artifacts are drawn after the graph
		// transform is restored.
		gpane.repaint(artifact.getBounds());
	}

	/**
	 * Get the currently displayed graph.
	 * @return	Displayed graph.
	 */
	public VisualGraph<V, E> getVisualGraph() {
		return graph;
	}

	/**
	 * Get the component displaying the graph. It may be put into a window
	 * or derived with JScrollPane if necessary.
	 */
	public JComponent getGraphComponent() {
		return gpane;
	}

	public void addInput(InputHandler<V, E> input) {
		// Locked against the layout thread's walk over inputs. A handler added before that walk
		// stays disabled until the walk enables all handlers.
		synchronized (inputs) {
			inputs.add(input);
			input.install(this);
			if (!prepared || preparing)
				input.disable();
		}
	}

	public void removeInput(InputHandler<V, E> input) {
		synchronized (inputs) {
			inputs.remove(input);
			input.uninstall();
		}
	}

	// preparation method
	protected void prepare() {
		// Components are prepared on the calling thread, then layout runs on a new thread. The
		// method returns at once; completion is signalled by onPrepared and by enabling the
		// handlers.
		if (preparing)
			return;
		if (!prepared) {
			preparing = true;

			// prepare vertexes
			Graphics2D g = (Graphics2D) getGraphics();
			for (VisualVertex vertex : graph.vgraph.getVertices()) {
				vertex.prepare(g);
			}

			// prepare edges
			for (VisualVertex vertex : graph.vgraph.getVertices()) {
				for (VisualEdge edge : graph.vgraph.getSuccessors(vertex)) {
					edge.prepare(g);
				}
			}

			// start layout
			Thread thread = new Thread() {
				public void run() {
					try {
						Graphics2D g = (Graphics2D) getGraphics();
						layout.layout(g, graph);
						gbounds = null; // gbounds will be computed in init()
						init();
						// prepared is set before setGraphDisplay so the repaint draws the graph.
						// preparing is cleared only afterwards, so prepare calls made in between
						// return at once.
						prepared = true;
						if (shown != null)
							centerVertex(shown);
						shown = null;
						onPrepared();
						setGraphDisplay();
						synchronized (inputs) {
							preparing = false;
							for (InputHandler<V, E> input : inputs)
								input.enable();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A later prepare, as after setVisualGraph or relayout, starts a new layout.
						preparing = false;
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Has no effect on a layout that is already running, because prepare returns early.
	 */
	protected void relayout() {
		prepared = false;
		for (InputHandler<V, E> handler : inputs)
			handler.disable();
		prepare();
	}

	public boolean isLayouting() {
		return preparing;
	}

	protected void onPrepared() {
		// default do nothing
	}

	// initialization method
	protected void init() {
		// Example: graph bounds (0,0,200,100) become (-10,-10,220,120). With a 100x50 pane, dx =
		// -10 + (220-100)/2 = 50 and dy = -10 + (120-50)/2 = 25, which centres the graph.
		gbounds = new java.awt.Rectangle(graph.getBounds());
		gbounds.x -= PADDING;
		gbounds.y -= PADDING;
		gbounds.width += 2 * PADDING;
		gbounds.height += 2 * PADDING;
		dx = gbounds.x + (gbounds.width - gpane.getWidth()) / 2;
		dy = gbounds.y + (gbounds.height - gpane.getHeight()) / 2;
		updateBars();
	}

	public void doLayout() {
		java.awt.Rectangle rect = getBounds();
		Dimension hd = hbar.getPreferredSize();
		Dimension vd = vbar.getPreferredSize();
		// The vertical bar sits on the right edge and the horizontal bar on the bottom edge. Each
		// takes its preferred thickness, and the pane gets the rest.
		// The children are placed in this panel's own coordinates, which start at (0, 0).
		vbar.setBounds(rect.width - vd.width, 0, vd.width,
				rect.height - hd.height);
		hbar.setBounds(0, rect.height - hd.height, rect.width - vd.width,
				hd.height);
		gpane.setBounds(0, 0, rect.width - vd.width, rect.height
				- hd.height);
		if (!prepared)
			prepare();
		else {
			hbar.setValues(dx, gpane.getWidth(), hbar.getMinimum(), Math.max(
					gbounds.x + gbounds.width - 1, dx + gpane.getWidth() - 1));
			vbar.setValues(dy, gpane.getHeight(), vbar.getMinimum(), Math.max(
					gbounds.y + gbounds.height - 1, dy + gpane.getHeight() - 1));
		}
	}

	/**
	 * A graph point is mapped by at_aux first and then shifted by the pane origin minus (dx,dy).
	 * back_at is the inverse, used to map display points back into the graph. If at_aux is not
	 * invertible, back_at keeps its previous value.
	 */
	protected void updateDisplay() {
		at.setToIdentity();
		int tx = gpane.getX() - dx, ty = gpane.getY() - dy;
		at.translate(tx, ty);
		at.concatenate(at_aux);
		try {
			back_at = at.createInverse();
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			e.printStackTrace();
			assert false;
		}
		gpane.repaint();
	}

	/**
	 * The offsets are in display pixels.
	 */
	public void moveRel(int mx, int my) {
		dx += mx;
		dy += my;
		updateBars();
		updateDisplay();
	}

	/**
	 * x,y are graph coordinates. Only at_aux is applied, because dx,dy are in that zoomed space;
	 * the point is then placed at the pane centre.
	 */
	public void moveAbs(int x, int y) {
		java.awt.Point src = new java.awt.Point(x, y);
		java.awt.Point dst = new java.awt.Point();
		at_aux.transform(src, dst);
		dx = dst.x - gpane.getWidth() / 2;
		dy = dst.y - gpane.getHeight() / 2;
		updateBars();
		updateDisplay();
	}

	public AffineTransform getTransform() {
		return at_aux;
	}

	public void setTransform(AffineTransform at) {
		// Zooms about the centre of the pane.
		setTransform(at, dx + gpane.getWidth() / 2, dy + gpane.getHeight() / 2);
	}

	public void setTransform(AffineTransform at, java.awt.Point mouse) {
		// mouse is in viewer coordinates, so the pane position is subtracted.
		setTransform(at, dx + mouse.x - gpane.getX(), dy + mouse.y - gpane.getY());
	}

	/**
	 * Applies a new zoom while keeping the display point (cx,cy) at the same place in the pane.
	 * gbounds must already be set by init.
	 */
	public void setTransform(AffineTransform at, int cx, int cy) {

		java.awt.Rectangle bounds = graph.getBounds();
		java.awt.Point src = new java.awt.Point(), dst = new java.awt.Point();

		/* compute bounds after transformation */
		float rx = (float) (cx - gbounds.x) / gbounds.width;
		float ry = (float) (cy - gbounds.y) / gbounds.height;
		int offx = cx - dx, offy = cy - dy;

		// Only two corners are mapped, which gives the right box for scaling and translation.
		src.x = bounds.x;
		src.y = bounds.y;
		at.transform(src, dst);
		gbounds.x = dst.x;
		gbounds.y = dst.y;

		src.x = bounds.x + bounds.width;
		src.y = bounds.y + bounds.height;
		at.transform(src, dst);
		gbounds.width = dst.x - gbounds.x;
		gbounds.height = dst.y - gbounds.y;

		gbounds.x -= PADDING;
		gbounds.y -= PADDING;
		gbounds.width += 2 * PADDING;
		gbounds.height += 2 * PADDING;

		/* compute display position */
		dx = (int) (gbounds.x + rx * gbounds.width) - offx;
		dy = (int) (gbounds.y + ry * gbounds.height) - offy;

		// The given object itself is kept and returned by getTransform.
		at_aux = at;
		updateBars();
		updateDisplay();
	}

	/**
	 * Update the bar to the current coordinates.
	 */
	public void updateBars() {
		// min and max are widened to cover the current view, so the value always stays in range.
		// The extent is the pane size.
		hbar.setValues(dx, gpane.getWidth(), Math.min(gbounds.x, dx), Math.max(
				gbounds.x + gbounds.width - 1, dx + gpane.getWidth() - 1));
		vbar.setValues(dy, gpane.getHeight(), Math.min(gbounds.y, dy), Math
				.max(gbounds.y + gbounds.height - 1, dy + gpane.getHeight()
						- 1));
	}

	/**
	 * Convert a rectangle from graph space to display space (not view space !).
	 * @param src	Graph space rectangle.
	 * @param dst	Display space rectangle (output).
	 */
	public void graphToDisplay(java.awt.Rectangle src, java.awt.Rectangle dst) {
		float[] stab = { src.x, src.y, src.x + src.width, src.y + src.height };
		float[] dtab = { 0, 0, 0, 0 };
		// The two corners are mapped and truncated to int. The width is exact only without
		// rotation.
		at.transform(stab, 0, dtab, 0, 2);
		dst.x = (int) dtab[0];
		dst.y = (int) dtab[1];
		dst.width = (int) (dtab[2] - dtab[0]);
		dst.height = (int) (dtab[3] - dtab[1]);
	}

	/**
	 * Convert a rectangle from display space to graph space.
	 * @param src	Display space rectangle.
	 * @param dst	Graph space rectangle (output).
	 */
	public void displayToGraph(java.awt.Rectangle src, java.awt.Rectangle dst) {
		float[] stab = { src.x, src.y, src.x + src.width, src.y + src.height };
		float[] dtab = { 0, 0, 0, 0 };
		// back_at is set by updateDisplay and must be run first.
		back_at.transform(stab, 0, dtab, 0, 2);
		dst.x = (int) dtab[0];
		dst.y = (int) dtab[1];
		dst.width = (int) (dtab[2] - dtab[0]);
		dst.height = (int) (dtab[3] - dtab[1]);
	}

	/**
	 * Convert a point from display space to graph space.
	 * @param src	Display space point.
	 * @param dst	Graph space point (output).
	 */
	public void displayToGraph(java.awt.Point src, java.awt.Point dst) {
		back_at.transform(src, dst);
	}

	/**
	 * Ensure that the given vertex is into the displayed part of the graph; before the graph is
	 * laid out, it is centred once it is.
	 * @param vertex	Vertex to display.
	 */
	public void showVertex(VisualVertex vertex) {
		if (!prepared) {
			shown = vertex;
			return;
		}
		java.awt.Rectangle grect = new java.awt.Rectangle();
		displayToGraph(gpane.getBounds(), grect);
		java.awt.Rectangle vrect = vertex.getRect();
		// The view moves only when the vertex is entirely outside the visible area; a partly
		// visible vertex leaves the view unchanged.
		if (!grect.intersects(vrect))
			centerVertex(vertex);
	}

	/**
	 * Scroll the view to center the given vertex.
	 * @param vertex	Vertex to center in the view.
	 */
	public void centerVertex(VisualVertex vertex) {
		java.awt.Rectangle vrect = vertex.getRect();
		moveAbs(vrect.x + vrect.width / 2, vrect.y + vrect.height / 2);
		gpane.repaint(vrect);
	}

	/**
	 * This pane embeds the presentation of the graph.
	 */
	public class GraphPane extends JPanel {
		private static final long serialVersionUID = 1L;
		AffineTransform old_at = new AffineTransform();

		/**
		 * rect is in display space. Components are looked up in graph space, drawn under at, and
		 * the transform is restored before artifacts are drawn in pane coordinates.
		 */
		public void paint(Graphics g, java.awt.Rectangle rect) {

			// display neighboors components
			Graphics2D g2 = (Graphics2D) g;
			java.awt.Rectangle grect = new java.awt.Rectangle();
			displayToGraph(rect, grect);
			Collection<VisualComponent> comps = graph.getInBox(grect);
			old_at.setTransform(g2.getTransform());
			g2.transform(at);
			g2.setRenderingHints(hints);

			for (VisualComponent comp : comps) {
				if (comp.isHighlighted()) {
					comp.paintHighlight(g2);
				} else
					comp.paint(g2);
			}

			g2.setTransform(old_at);

			// display artifacts
			for (Artifact artifact : artifacts)
				artifact.display(g2);
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (!prepared)
				return;
			paint(g, g.getClipBounds());
		}
	}

	class GraphAdjustmentListener implements AdjustmentListener {

		boolean working = false;

		public void adjustmentValueChanged(AdjustmentEvent e) {
			// updateBars fires further adjustment events, and this flag keeps them from
			// re-entering.
			if (working)
				return;
			working = true;
			// Only the bar that fired is read: when updateBars fires this event, the other bar
			// does not hold the new position yet.
			if (e.getAdjustable() == hbar)
				dx = hbar.getValue();
			else
				dy = vbar.getValue();
			updateBars();
			updateDisplay();
			working = false;
		}
	}

	public Graphics getGraphics() {
		// Falls back to the graphics field when the component has no graphics of its own.
		if(super.getGraphics() == null){
			return graphics;
		} 
		else{
			return super.getGraphics();
		}
	}
	
	/****************************************************
	 * Selection management
	 ****************************************************/
	
	public void refresh(VisualComponent comp){
		repaint();
	}
	
	/**
	 * Add a visual component to the current selection. If the component
	 * is an edge, the top and bottom vertexes are added to the selection
	 * too.
	 * @param comp		Component to add.
	 */
	public void addSelection(VisualComponent comp) {
		// Components already selected are ignored. For an edge, the sink and source are
		// highlighted and added before the edge itself.
		if (!selection.contains(comp)) {
			if (comp instanceof VisualEdge) {
				VisualEdge vedge = (VisualEdge) comp;
				graph.getSink(vedge).setHighlight(true);
				selection.add(graph.getSink(vedge));
				graph.getSource(vedge).setHighlight(true);
				selection.add(graph.getSource(vedge));
			}
			selection.add(comp);
			comp.setHighlight(true);
			refresh(comp);
		}

	}
	
	/**
	 * Get the current selection.
	 * @return The visual components selected.
	 */
	public Iterable<VisualComponent> getSelection() {
		return selection;
	}
	
	/**
	 * Clear the current selection.
	 */
	public void clearSelection(){
		for(VisualComponent comp : selection){
			comp.setHighlight(false);
		}
		repaint();		
		selection.clear();
	}
	
	public GraphPane getGpane(){
		return gpane;
	}
	
	/**
	 * Get the current components of the graph
	 * @return	a Vector<VisualComponent> with the components.
	 */
	public Vector<VisualComponent> getVisualComponents(){
		Vector<VisualComponent> vec = new Vector<VisualComponent>();
		// graph.base must be an RTreeBase, or the cast fails.
		ArrayList<RTreeBase.Item> itList = ((RTreeBase) graph.base).comps;
		for(RTreeBase.Item it : itList){
			vec.add(it.component());
		}
		return vec;
	}
	
	public void setBackgroundColor(Color color){
		// Sets the graph pane background.
		gpane.setBackground(color);
	}
	
	private Graphics2D graphics =  null;
}
