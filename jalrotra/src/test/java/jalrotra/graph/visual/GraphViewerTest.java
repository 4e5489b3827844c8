/*
 * Exercises the visual graph layer from its smallest parts up: edge hit tests, the R-tree search
 * base, font-based vertex sizing, tool bar hovering, then a live GraphViewer. Tests needing a
 * shown viewer go through show(), which places it in the shared frame on the event thread and
 * polls isLayouting from the test thread. Checks on live Swing state run inside invokeAndWait. The
 * class-wide timeout bounds every polling loop.
 */
package jalrotra.graph.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import jalrotra.graph.layout.NullLayout;
import jalrotra.graph.work.NamedWorkFactory;
import jalrotra.graph.work.WorkGraph;

/** Edge lines, the search base, the builder's boxes and the viewer with its zoom and tool bar. */
@Timeout(20)
class GraphViewerTest {
	/**
	 * JUnit's default lifecycle makes a new test instance, and so a new frame, for each test;
	 * dispose() closes it afterwards.
	 */
	JFrame frame = new JFrame();

	@AfterEach
	void dispose() {
		frame.dispose();
	}

	/** @return	Visual graph of one vertex whose label is wider than the viewer's pane. */
	static VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> graph() {
		WorkGraph graph = new WorkGraph();
		graph.addVertex(new NamedWorkFactory.Vertex<Object, Object>("a vertex label wider than the pane"));
		return new VisualGraph<WorkGraph.Vertex, WorkGraph.Edge>(graph, new DefaultBuilder<WorkGraph.Vertex, WorkGraph.Edge>());
	}

	/** Shows a 150x100 viewer at x 40 in a frame and waits for its layout. */
	GraphViewer<WorkGraph.Vertex, WorkGraph.Edge> show(VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> graph) throws Exception {
		GraphViewer<WorkGraph.Vertex, WorkGraph.Edge> viewer = new GraphViewer<>(graph, new NullLayout<>());
		SwingUtilities.invokeAndWait(() -> {
			frame.getContentPane().setLayout(null);
			// With the null layout the viewer is fixed at x 40 and 150 wide inside a 300-wide
			// frame. So its own coordinates differ from the frame's by 40.
			frame.getContentPane().add(viewer).setBounds(40, 0, 150, 100);
			frame.setSize(300, 200);
			frame.setVisible(true);
		});
		// Layout is not finished when the frame shows, and tests read positions only once
		// isLayouting turns false.
		while(viewer.isLayouting())
			Thread.sleep(10);
		return viewer;
	}

	@Test
	void edgeLineIsHitAndMovesItsArrows() {
		EdgeLine line = new EdgeLine(new Point(0, 0), new Point(0, 100), Arrow.ROUND_ARROW, Arrow.ROUND_ARROW);
		// The point lies 2 pixels off the vertical line and must still count as a hit, so
		// containment allows some distance from the line.
		assertTrue(line.contains(new Point(2, 50)));
		line.move(10, 0);
		// Moving by 10 in x shifts the sink arrow from the line's end (0, 100) to (10, 100).
		assertEquals(new Point2D.Float(10, 100), ((Arrow.ArrowShape)line.sink_ar).point);
	}

	@Test
	void baseFindsDeepestAndRemovesEdge() {
		DefaultBuilder<String, String> builder = new DefaultBuilder<String, String>();
		VisualVertex a = builder.buildVertex("a"), b = builder.buildVertex("b");
		a.resize(20, 20);
		b.resize(20, 20);
		// a and b are built and sized alike; the depth of 1 marks b as the one the point search
		// must return.
		b.setDepth(1);
		VisualEdge edge = builder.buildEdge(null, a, b);
		edge.setEdgeShape(new EdgeLine(new Point(0, 0), new Point(0, 50), Arrow.NONE, Arrow.NONE));
		RTreeBase base = new RTreeBase();
		base.add(a);
		base.add(b);
		base.add(edge);
		assertSame(b, base.find(new Point(110, 110)));
		base.remove(edge);
		// The removed edge's line ran along this rectangle, so an empty result shows the edge left
		// the base.
		assertTrue(base.find(new Rectangle(0, 0, 1, 50)).isEmpty());
	}

	@Test
	void vertexIsSizedForBuilderFont() {
		DefaultBuilder<String, String> builder = new DefaultBuilder<String, String>();
		builder.setFont(new Font("SansSerif", Font.PLAIN, 40));
		VisualVertex vertex = builder.buildVertex("a");
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();
		// The vertex gets its height only when prepared with a Graphics2D: the font's line height
		// plus padding above and below.
		vertex.prepare(g);
		assertEquals(g.getFontMetrics(builder.getFont()).getHeight() + 2 * DefaultBuilder.PADDING, vertex.getRect().height);
	}

	@Test
	void toolBarForgetsButtonLeftBehind() {
		ToolBarArtifact<WorkGraph.Vertex, WorkGraph.Edge> bar = new ToolBarArtifact<>(new GraphViewer<>(graph(), new NullLayout<>()));
		boolean[] fired = { false };
		bar.add(new ToolBarArtifact.Button() {
			public void paint(Graphics2D g2, int x, int y) { }
			public Dimension getSize() { return new Dimension(10, 10); }
			public void fired(VisualComponent comp) { fired[0] = true; }
		});
		// The first move at (5, 5) hovers the 10x10 button; the second, at (90, 90), leaves it.
		bar.mouseMoved(new MouseEvent(bar.viewer.gpane, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
		bar.mouseMoved(new MouseEvent(bar.viewer.gpane, MouseEvent.MOUSE_MOVED, 0, 0, 90, 90, 0, false));
		bar.mouseClicked(new MouseEvent(bar.viewer.gpane, MouseEvent.MOUSE_CLICKED, 0, 0, 90, 90, 1, false));
		// A click away from the button must not fire the button hovered before.
		assertFalse(fired[0]);
	}

	/** The bars fill the viewer's own right and bottom sides, and a bar's click scrolls the view. */
	@Test
	void barsSitInViewerAndScrollIt() throws Exception {
		GraphViewer<WorkGraph.Vertex, WorkGraph.Edge> viewer = show(graph());
		SwingUtilities.invokeAndWait(() -> {
			// The vertical bar's right edge equals the viewer's width, in the viewer's own
			// coordinates, not the frame's, where it would be 40 more.
			assertEquals(viewer.getWidth(), viewer.vbar.getX() + viewer.vbar.getWidth());
			viewer.hbar.setValue(viewer.hbar.getValue() - 5);
			// Changing the horizontal bar must carry its value into the view's x offset dx.
			assertEquals(viewer.hbar.getValue(), viewer.dx);
		});
	}

	/** Two wheel notches out, or zoomOut(2), shrink the view by two steps; a zero rotation keeps it. */
	@Test
	void wheelZoomsOutByNotches() throws Exception {
		GraphViewer<WorkGraph.Vertex, WorkGraph.Edge> viewer = show(graph());
		ZoomHandler<WorkGraph.Vertex, WorkGraph.Edge> zoom = new ZoomHandler<>();
		SwingUtilities.invokeAndWait(() -> {
			viewer.addInput(zoom);
			for(int rotation = -2; rotation <= 0; rotation += 2)
				zoom.mouseWheelMoved(new MouseWheelEvent(viewer.gpane, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
			// Rotation -2 zooms out two notches at a factor 1.1 each: 1 / (1.1 * 1.1) = 1 / 1.21;
			// the following rotation 0 leaves the scale alone.
			assertEquals(1 / 1.21, zoom.scale, 1e-9);
			zoom.zoomOut(2);
			// zoomOut(2) applies the same two steps again, giving 1 / 1.21 / 1.21.
			assertEquals(1 / 1.21 / 1.21, zoom.scale, 1e-9);
		});
	}

	/** A layout that fails, here on an empty graph, lets a later graph be laid out. */
	@Test
	void failedLayoutLetsNextGraphIn() throws Exception {
		// An empty visual graph makes the first layout fail.
		GraphViewer<WorkGraph.Vertex, WorkGraph.Edge> viewer = show(new VisualGraph<WorkGraph.Vertex, WorkGraph.Edge>());
		SwingUtilities.invokeAndWait(() -> viewer.setVisualGraph(graph()));
		// No assertion follows: the test passes once layout ends with bounds set, and fails by
		// timing out otherwise.
		while(viewer.isLayouting() || viewer.gbounds == null)
			Thread.sleep(10);
	}
}
