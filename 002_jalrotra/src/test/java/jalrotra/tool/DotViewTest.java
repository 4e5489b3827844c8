package jalrotra.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.VisualVertex;

/**
 * ODot jobs through DotView's own code: opening a DOT file, finding its vertices. Without a
 * window the tabs sit in a panel drawing on an image, so the viewers lay out headless.
 */
@Timeout(10)
class DotViewTest {
	/** x1 -> y -> x2 as laid out by "dot -Tdot". */
	static final String LAID = """
		digraph { graph [bb="0,0,54,180"];
			x1 [height=0.5, pos="27,162", width=0.75]; y [height=0.5, pos="27,90", width=0.75];
			x2 [height=0.5, pos="27,18", width=0.75];
			x1 -> y [pos="e,27,108.1 27,143.7 27,135.98 27,126.71 27,118.11"];
			y -> x2 [pos="e,27,36.104 27,71.697 27,63.983 27,54.712 27,46.112"]; }
		""";
	@TempDir
	Path dir;
	DotView view = new DotView();
	JPanel screen = new JPanel(new BorderLayout()) {
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);

		@Override
		public Graphics getGraphics() {
			return image.createGraphics();
		}
	};

	DotViewTest() {
		screen.add(view.tab);
		screen.setSize(800, 600);
		screen.addNotify();
	}

	/**
	 * Open a DOT text as ODot does and wait for the layout of its new tab.
	 * @return	Vertices of the opened graph.
	 */
	List<VisualVertex> open(String text) throws Exception {
		int index = view.tab.getTabCount();
		view.open(Files.writeString(dir.resolve(index + ".dot"), text).toFile());
		while(view.tab.getSelectedIndex() != index)
			Thread.sleep(10);
		GraphViewer<?, ?> viewer = (GraphViewer<?, ?>)view.tab.getSelectedComponent();
		SwingUtilities.invokeAndWait(screen::validate);
		while(viewer.isLayouting())
			Thread.sleep(10);
		return new ArrayList<VisualVertex>(viewer.getVisualGraph().getVertices());
	}

	/**
	 * Without bb the graph gets LayerLayout, one layer per vertex down the path; with the bb of
	 * Graphviz it keeps Graphviz's positions (y flipped, 72 points per inch).
	 */
	@Test
	void openPicksLayoutByBoundingBox() throws Exception {
		List<VisualVertex> v = open("digraph { x1 -> y -> x2; }");
		assertTrue(v.get(0).getRect().getMaxY() < v.get(1).getRect().y
			&& v.get(1).getRect().getMaxY() < v.get(2).getRect().y);
		assertEquals(new Rectangle(0, -180, 54, 36), open(LAID).get(0).getRect());
	}

	/**
	 * Find, enabled once a file is open, selects the first vertex containing the text and enables
	 * Next, which selects the others in turn and disables itself when none is left.
	 */
	@Test
	void findAndNextSelectMatches() throws Exception {
		JMenuItem find = view.navigate_find_action.makeMenuItem(), next = view.navigate_next_action.makeMenuItem();
		assertFalse(find.isEnabled());
		List<VisualVertex> v = open("digraph { x1 -> y -> x2; }");
		assertTrue(find.isEnabled() && !next.isEnabled());
		view.find("x");
		assertTrue(v.get(0).isHighlighted() && !v.get(2).isHighlighted() && next.isEnabled());
		next.doClick(0);
		assertTrue(!v.get(0).isHighlighted() && v.get(2).isHighlighted() && next.isEnabled());
		next.doClick(0);
		assertFalse(next.isEnabled());
	}
}
