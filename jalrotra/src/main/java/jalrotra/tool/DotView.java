/*
 * A Swing desktop viewer that opens DOT graph files, each in its own tab. Opening or re-opening a
 * file parses it on a background OpenThread with a DotParser subclass and wraps the result in a
 * VisualGraph. A first open adds a new MyViewer tab whose layout selectLayout picks; a re-open
 * swaps the new graph into the selected tab. Menu entries are Action objects whose enabled state
 * is tied, through dependencies, to the tab pane or to the shared found holder. run must be called
 * once after construction to build the menus and show the frame; only then are files named in argv
 * opened.
 */
package jalrotra.tool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import java_cup.runtime.Symbol;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import jalrotra.graph.dot.DotBuilder;
import jalrotra.graph.dot.DotEdge;
import jalrotra.graph.dot.DotGraph;
import jalrotra.graph.dot.DotLayout;
import jalrotra.graph.dot.DotVertex;
import jalrotra.graph.dotparser.DotParser;
import jalrotra.graph.dotparser.Scanner;
import jalrotra.graph.layout.LayerLayout;
import jalrotra.graph.layout.Layout;
import jalrotra.graph.layout.LayoutObserver;
import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.MoveHandler;
import jalrotra.graph.visual.SelectionHandler;
import jalrotra.graph.visual.ToolBarArtifact;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;
import jalrotra.graph.visual.ZoomHandler;
import jalrotra.swing.Action;
import jalrotra.swing.Data;
import jalrotra.swing.StatusBar;

public class DotView {
	
	static final String VERSION= "0.9.0";
	/**
	 * Text shown by the About dialog.
	 */
	static final String ABOUT = 
		"ODot " + VERSION + "\n" +
		"Copyright (c) 2008-09, Example Lab\n\n" +
		"oDot is part of JALROTRA project <http://www.project.example>\n\n" +
		"Written by A. Dupont <adupont@mail.example>,\n"+
		"B. Martin <bmartin@mail.example>,\n" +
		"C. Bernard <cbernard@mail.example>,\n" +
		"D. Petit <dpetit@mail.example>";

	
	JFrame frame;

	JTabbedPane tab = new JTabbedPane();
	JFileChooser file_chooser = new JFileChooser();
	StatusBar status_bar = new StatusBar();
	JLabel status_label = new JLabel(" ");
	/**
	 * Iterator over the matches of the last search that have not been shown yet; null means
	 * nothing is pending, and that keeps Next disabled.
	 */
	final Data<Iterator<VisualVertex>> found = new Data<Iterator<VisualVertex>>();
	/**
	 * The tab that the iterator in found belongs to; Next is enabled only while this tab is
	 * selected, so matches are never selected in another tab's graph.
	 */
	MyViewer find_viewer;

	Action file_open_action = new Action() {
		public String getLabel() { return "Open"; }
		public int getControl() { return KeyEvent.VK_O; }
		public String getHelp() { return "Open a new DOT file"; }
		public int getMnemonic() { return KeyEvent.VK_O; }
		public void run() {
			int returnVal = file_chooser.showOpenDialog(tab);
			if(returnVal == JFileChooser.APPROVE_OPTION)
				open(file_chooser.getSelectedFile());
		}
	};

	Action file_reopen_action = new Action() {
		public String getLabel() { return "Re-open"; }
		public int getControl() { return KeyEvent.VK_R; }
		public String getHelp() { return "Refresh the content of a DOT file"; }
		public int getMnemonic() { return KeyEvent.VK_R; }
		// getSelectedIndex returns -1 when no tab is open, so Re-open is usable only with a tab
		// present.
		public boolean isEnabled() { if(tab.getSelectedIndex() != -1) return true; else return false; }
		public Dependency[] getDependencies() { return new Dependency[] { new ChangedDependency(tab) }; }
				
		public void run() {
			// Reuses the file path stored in the selected viewer; the background thread later
			// replaces the graph of whichever tab is selected when parsing ends.
			MyViewer viewer = (MyViewer)tab.getSelectedComponent();
			status_bar.setBlockingMessage("Re-opening " + viewer.path.getName() + "...");
			OpenThread thread = new OpenThread(viewer.path, true);
			thread.start();
		}
	};

	Action file_close_action = new Action() {
		public String getLabel() { return "Close"; }
		public int getControl() { return KeyEvent.VK_C; }
		public String getHelp() { return "Close the current opened file"; }
		public int getMnemonic() { return KeyEvent.VK_C; }
		public boolean isEnabled() { if(tab.getSelectedIndex() != -1) return true; else return false; }
		public Dependency[] getDependencies() { return new Dependency[] { new ChangedDependency(tab) }; }
				
		public void run() {
			// The title is read before the tab is removed, because afterwards the index no longer
			// refers to this tab.
			status_bar.setMessage(tab.getTitleAt(tab.getSelectedIndex()) + " closed.");
			tab.removeTabAt(tab.getSelectedIndex());
		}
	};

	Action file_quit_action = new Action() {
		public String getLabel() { return "Quit"; }
		public int getControl() { return KeyEvent.VK_Q; }
		public String getHelp() { return "Quit ODot"; }
		public int getMnemonic() { return KeyEvent.VK_Q; }
		public void run() {
			frame.setVisible(false);
			// Hiding the frame first removes the window from the screen before the JVM shuts down.
			System.exit(0);
		}
	};

	Action help_about_action = new Action() {
		public String getLabel() { return "About"; }
		public String getHelp() { return "Information about ODot"; }
		public void run() { JOptionPane.showMessageDialog(tab, ABOUT, "About", JOptionPane.INFORMATION_MESSAGE); }		
	};
	
	Action navigate_next_action = new Action() {
		public String getLabel() { return "Next"; }
		public int getControl() { return KeyEvent.VK_N; }
		public String getHelp() { return "Find the next vertex"; }
		public int getMnemonic() { return KeyEvent.VK_N; }
	
		public boolean isEnabled() {
			// Both conditions must hold: a search is pending, and its tab is still the selected
			// one.
			if(tab.getSelectedComponent() == find_viewer && found.get() != null)
				return true;
			else
				return false;
		}
		
		public Dependency[] getDependencies() {
			return new Dependency[] {
					new DataDependency<Iterator<VisualVertex>>(found),
					new ChangedDependency(tab)
			};
		}
		
		public void run() {
			// Once the iterator is exhausted, found is cleared, which disables Next. With two
			// matches, Find shows the first, Next shows the second, and a further Next reports
			// that none are left.
			if(!found.get().hasNext()) {
				found.set(null);
				status_bar.setMessage("no more vertex to find");
			}
			else {
				VisualVertex vertex = found.get().next();
				// Clearing first leaves only the current match selected, so the view shows one hit
				// at a time.
				find_viewer.clearSelection();
				find_viewer.addSelection(vertex);
				find_viewer.centerVertex(vertex);
				status_bar.setMessage("vertex found");
			}
		}
	};
	
	Action navigate_find_action = new Action() {
		public String getLabel() { return "Find"; }
		public int getControl() { return KeyEvent.VK_F; }
		public String getHelp() { return "Find a vertex containing a text"; }
		public int getMnemonic() { return KeyEvent.VK_F; }
			
		public boolean isEnabled() {
			if(tab.getSelectedIndex() != -1)
				return true;
			else
				return false;
		}

		public Dependency[] getDependencies() {
			return new Dependency[] { new ChangedDependency(tab) };
		}
		
		public void run() {
			String text = JOptionPane.showInputDialog(frame,
					"Enter text to search",
					"Search",
					JOptionPane.QUESTION_MESSAGE);
			// A cancelled dialog (null) or empty text returns early and leaves any earlier search
			// untouched.
			if(text == null || text.length() == 0)
				return;
			
			List<VisualVertex> vertices = new LinkedList<VisualVertex>();
			// Records which tab this search belongs to, for Next's enabled check.
			find_viewer = (MyViewer)tab.getSelectedComponent();
			VisualGraph<DotVertex, DotEdge> graph = find_viewer.getVisualGraph();
			for(VisualVertex vertex: graph.getVertices())
				if(vertex.contains(text))
					vertices.add(vertex);
			// With no match, found is reset so that a stale iterator from an earlier search cannot
			// be followed.
			if(vertices.isEmpty()) {
				found.set(null);
				status_bar.setMessage("no vertex found containing \"" + text + "\"");
			}
			else {
				found.set(vertices.iterator());
				// Runs Next at once, so the first match is selected and centered without a second
				// key press.
				navigate_next_action.run();
			}
		}
	};

	/**
	 * Parses and builds the graph off the Swing event thread, so a large file does not freeze the
	 * window; the status bar shows a blocking message meanwhile.
	 */
	private class OpenThread extends Thread {
		File path;
		boolean reopen;
		
		public OpenThread(File path, boolean reopen) {
			this.path = path;
			this.reopen = reopen;
		}
		public void run() {

			DotGraph graph = null;
			try {
				MyParser parser = new MyParser(path.getPath());
				parser.parse();				
				graph = parser.getGraph();
				VisualGraph<DotVertex, DotEdge> vgraph = new VisualGraph<DotVertex, DotEdge>(
						graph,
						new DotBuilder());
				// Only a first open picks a layout, attaches the progress observer and builds a
				// viewer; a re-open keeps the viewer and its layout.
				if(!reopen) {
					Layout<DotVertex, DotEdge> layout = selectLayout(graph);
					layout.addObserver(new MyObserver());
					MyViewer viewer = new MyViewer(path, vgraph, layout);
					// invokeAndWait runs the tab insertion on the event thread and blocks until it
					// is done, so the new tab exists and is selected before the layouting message
					// appears.
					SwingUtilities.invokeAndWait(() -> {
						tab.addTab(path.getName(), viewer);
						tab.setSelectedIndex(tab.getTabCount() - 1);
					});
					status_bar.setBlockingMessage("Layouting...");
				}
				else {
					// Reads the selected tab when parsing finishes, not when Re-open was chosen,
					// so switching tabs in between changes which viewer receives the graph.
					MyViewer viewer = (MyViewer)tab.getSelectedComponent();
					viewer.setVisualGraph(vgraph);
				}
			}
			catch (Throwable e) {
				// Any failure, including a missing file or a parse error, is printed and shown in
				// a dialog, and no tab is added.
				e.printStackTrace();
				JOptionPane.showMessageDialog(tab, e.getMessage(), "Open error", JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	
	/**
	 * Sets the status message, then returns at once while OpenThread does the loading.
	 */
	void open(File path) {
		status_bar.setBlockingMessage("Opening " + path.getName() + "...");
		OpenThread thread = new OpenThread(path, false);
		thread.start();
	}

	JMenuBar menu_bar = new JMenuBar();
		JMenu file_menu = new JMenu("File");
		JMenu help_menu = new JMenu("Help");
		JMenu navigate_menu = new JMenu("Navigate");

	public DotView() {
		frame = new JFrame("ODot " + VERSION);
	}
	
	/**
	 * Builds the file chooser, menus and content pane, then shows the frame.
	 */
	void run(String[] argv) {

		// File chooser
		file_chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		// The chooser starts in the working directory and lists only files ending in ".dot".
		FileNameExtensionFilter filter = new FileNameExtensionFilter("DOT graph", "dot");
		file_chooser.setFileFilter(filter);
		
		// Menubar
		frame.setJMenuBar(menu_bar);
		menu_bar.add(file_menu);
			file_menu.add(file_open_action.makeMenuItem());
			file_menu.add(file_reopen_action.makeMenuItem());
			file_menu.add(file_close_action.makeMenuItem());
			file_menu.add(new JSeparator());
			file_menu.add(file_quit_action.makeMenuItem());
		menu_bar.add(navigate_menu);
			navigate_menu.add(navigate_find_action.makeMenuItem());
			navigate_menu.add(navigate_next_action.makeMenuItem());
		menu_bar.add(help_menu);
			help_menu.add(new JSeparator());
			help_menu.add(help_about_action.makeMenuItem());

		// Content pane
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
			frame.getContentPane().add(tab, BorderLayout.CENTER);
			frame.getContentPane().add(status_bar, BorderLayout.SOUTH);

		// Show the frame
		frame.setPreferredSize(new Dimension(
				(int)frame.getToolkit().getScreenSize().getWidth(),
				(int)frame.getToolkit().getScreenSize().getHeight() / 2));
		// pack uses the preferred size set just above: the full screen width and half the screen
		// height.
		frame.pack();
		frame.setVisible(true);
		status_bar.setMessage("Welcome in ODot !");
		
		// open viewers
		for(int i = 0; i < argv.length; i++)
			open(new File(argv[i]));
	}
	
	public static void main(String args[]) {
		DotView view = new DotView();
		view.run(args);
	}
	
	/**
	 * Reads straight from the file path; a missing file throws FileNotFoundException, which
	 * OpenThread turns into an error dialog. Both error hooks pass the token's left and right
	 * positions to report_error.
	 */
	static class MyParser extends DotParser {
		public MyParser(String path) throws FileNotFoundException {
			super(new Scanner(new FileReader(path)));
		}
		public void syntax_error(Symbol cur_token) {
			report_error("syntax error at " + cur_token.left + ":" + cur_token.right, null);
		}
		public void unrecovered_syntax_error(Symbol cur_token) {
			report_error("syntax error at " + cur_token.left, null);

		}
	};

	/**
	 * A graph that carries the DOT "bb" (bounding box) attribute is given to DotLayout; a graph
	 * without it gets a LayerLayout.
	 */
	private static Layout<DotVertex, DotEdge> selectLayout(DotGraph graph) {
		if(graph.getAttr("bb") == null)
			return new LayerLayout<DotVertex, DotEdge>();
		else
			return new DotLayout();
	}
	
	/**
	 * Forwards layout progress to the status bar: begin gives the step count, each next call moves
	 * one step, and end closes the process.
	 */
	private class MyObserver implements LayoutObserver {
		public void begin(int count) {
			status_bar.startProcess("Layouting...", count);
		}
		public void end() {
			status_bar.endProcess("Layout done.");
		}
		public void next(String message) {
			status_bar.nextStep(message);
		}
		public void warning(String message) {
			status_bar.setMessage("WARNING: " + message);
		}
	}
	
	/**
	 * A graph tab that remembers its source file for Re-open, with mouse handlers for moving,
	 * zooming and selecting.
	 */
	private class MyViewer extends GraphViewer<DotVertex, DotEdge> {
		private static final long serialVersionUID = 1L;
		File path;
		ToolBarArtifact<DotVertex, DotEdge> bar;
		
		public MyViewer(File path, VisualGraph<DotVertex, DotEdge> vgraph, Layout<DotVertex, DotEdge> layout) {
			super(vgraph, layout);
			addInput(new MoveHandler<DotVertex, DotEdge>());
			addInput(new ZoomHandler<DotVertex, DotEdge>());
			addInput(new SelectionHandler<DotVertex, DotEdge>());
			this.path = path;
		}
		/**
		 * Called once the viewer is prepared; replaces the layout progress text with a final
		 * message.
		 */
		protected void onPrepared() {
			status_bar.setMessage("Done.");
		}
	}
}
