package jalrotra.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.VisualVertex;

/**
 * ODot jobs through the program's own path, on a display: DotView started with DOT files opens
 * a tab each, and Find, answered in its input dialog, and Next select the matching vertices.
 */
@Timeout(20)
class DotViewTest {
	/** x1 -> y -> x2 as laid out by "dot -Tdot". */
	static final String LAID = """
		digraph { graph [bb="0,0,54,180"];
			x1 [height=0.5, pos="27,162", width=0.75]; y [height=0.5, pos="27,90", width=0.75];
			x2 [height=0.5, pos="27,18", width=0.75];
			x1 -> y [pos="e,27,108.1 27,143.7 27,135.98 27,126.71 27,118.11"];
			y -> x2 [pos="e,27,36.104 27,71.697 27,63.983 27,54.712 27,46.112"]; }
		""";
	static final String PLAIN = "digraph { x1 -> y -> x2; }";
	@TempDir
	Path dir;
	DotView view = new DotView();

	@AfterEach
	void quit() {
		view.frame.dispose();
	}

	/**
	 * Start ODot with the DOT texts as its files, named 0.dot, 1.dot..., and wait for their layouts.
	 * @return	Vertices of each file's tab, in the files' order.
	 */
	List<List<VisualVertex>> run(String... texts) throws Exception {
		String[] argv = new String[texts.length];
		for(int i = 0; i < texts.length; i++)
			argv[i] = Files.writeString(dir.resolve(i + ".dot"), texts[i]).toString();
		view.run(argv);
		List<List<VisualVertex>> vertices = new ArrayList<List<VisualVertex>>();
		for(int i = 0; i < texts.length; i++) {
			String name = i + ".dot";
			while(view.tab.indexOfTab(name) < 0)
				Thread.sleep(10);
			// a tab lays its graph out once it is selected and laid out itself
			SwingUtilities.invokeAndWait(() -> {
				view.tab.setSelectedIndex(view.tab.indexOfTab(name));
				view.frame.validate();
			});
			GraphViewer<?, ?> viewer = (GraphViewer<?, ?>)view.tab.getSelectedComponent();
			while(viewer.isLayouting())
				Thread.sleep(10);
			vertices.add(new ArrayList<VisualVertex>(viewer.getVisualGraph().getVertices()));
		}
		return vertices;
	}

	/**
	 * Without bb the graph gets LayerLayout, one layer per vertex down the path; with the bb of
	 * Graphviz it keeps Graphviz's positions (y flipped, 72 points per inch of the screen).
	 */
	@Test
	void openPicksLayoutByBoundingBox() throws Exception {
		List<List<VisualVertex>> tabs = run(PLAIN, LAID);
		List<VisualVertex> v = tabs.get(0);
		assertTrue(v.get(0).getRect().getMaxY() < v.get(1).getRect().y
			&& v.get(1).getRect().getMaxY() < v.get(2).getRect().y);
		AffineTransform inch = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
			.getDefaultConfiguration().getNormalizingTransform();
		assertEquals(inch.createTransformedShape(new Rectangle(0, -180, 54, 36)).getBounds(), tabs.get(1).get(0).getRect());
	}

	/**
	 * Find, enabled once a file is open, selects the first vertex containing the text and enables
	 * Next, which selects the others in turn and disables itself when none is left.
	 */
	@Test
	void findAndNextSelectMatches() throws Exception {
		List<VisualVertex> v = run(PLAIN).get(0);
		JMenuItem find = view.navigate_menu.getItem(0), next = view.navigate_menu.getItem(1);
		assertTrue(find.isEnabled() && !next.isEnabled());
		answer("x");
		SwingUtilities.invokeAndWait(find::doClick);
		assertTrue(v.get(0).isHighlighted() && !v.get(2).isHighlighted() && next.isEnabled());
		SwingUtilities.invokeAndWait(next::doClick);
		assertTrue(!v.get(0).isHighlighted() && v.get(2).isHighlighted() && next.isEnabled());
		SwingUtilities.invokeAndWait(next::doClick);
		assertFalse(next.isEnabled());
	}

	/** Answers the next input dialog with the text and its OK button. */
	private static void answer(String text) {
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for(Window w: Window.getWindows())
				if(w.isShowing() && w instanceof JDialog d) {
					String ok = UIManager.getString("OptionPane.okButtonText");
					((JTextField)find(d, c -> c instanceof JTextField)).setText(text);
					((JButton)find(d, c -> c instanceof JButton && ((JButton)c).getText().equals(ok))).doClick();
					timer.stop();
				}
		});
		timer.start();
	}

	/** @return	The first component under the container that the test accepts, or null. */
	private static Component find(Container container, Predicate<Component> test) {
		for(Component c: container.getComponents()) {
			if(test.test(c))
				return c;
			Component found = c instanceof Container sub ? find(sub, test) : null;
			if(found != null)
				return found;
		}
		return null;
	}
}
