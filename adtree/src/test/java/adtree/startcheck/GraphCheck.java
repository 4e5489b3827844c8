package adtree.startcheck;

import static adtree.startcheck.StartCheck.compile;
import static adtree.startcheck.StartCheck.expect;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.Task;
import adtree.callgraph.CVertex;
import adtree.callgraph.PCGEditorInput;
import adtree.callgraph.PCGEditorPart;
import adtree.callgraph.PCGVertex;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;
import adtree.ograph.OVertex;
import adtree.ograph.OVertexBack;
import adtree.ograph.OVertexSSProg;
import adtree.ograph.actions.ExportToDot;
import adtree.preferences.ADTREEPreferencesListener;
import adtree.views.task.ViewTask;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import jalvilia.CFG;
import jalvilia.CFGCollection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.VisualComponent;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Graph and source jobs of the start test on a program compiled with gcc: the
 * CFG and call-graph editors lay out their vertices apart, a task's call graph opens the CFG of a
 * call and leads back to the caller, figures its calls and is relaid out by Graphviz through its
 * export action, keeping its edges when it shows statistics, a function's source opens at its
 * line, and closed editors leave no preference listener.
 */
class GraphCheck {
	static final String C = "int f(int x) { return 2 * x; }\nint g(int x) { return x ? f(x) : 1; }\n"
		+ "int main(void)\n{\n\treturn f(1) + g(3);\n}\n";

	static void check(IWorkbenchPage page) throws Exception {
		IProject project = compile("gprog", "g.c", C, "g");
		Path dir = Path.of(project.getLocation().toOSString());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile exe = project.getFile("g");
		new ProgramCheck.Opener(page.getWorkbenchWindow()).open(exe);
		Prog prog = ADTREEPlugin.getDefault().getProgram(exe);
		int listeners = ADTREEPlugin.controler.preflisteners.getListenerCount(ADTREEPreferencesListener.class);
		CFG main = Task.findCFG(prog.getWorkSpace(), "main");

		// blocks and call vertices lie apart, with and without instructions
		CFGEditorPart cfg = (CFGEditorPart) page.openEditor(new CFGEditorInput(main, prog), "adtree.editor.jung.CFGEditorPart");
		expectApart(cfg.pane.getViewer(), "CFG");
		cfg.setSeeInstruction(false);
		expectApart(cfg.pane.getViewer(), "CFG without instructions");

		// the source of a function opens at its line; an unknown file is not found
		prog.getSourceManager().moveToSource(main.getAddress(), page.getWorkbenchWindow());
		ITextEditor text = (ITextEditor) page.getActiveEditor();
		IDocument doc = text.getDocumentProvider().getDocument(text.getEditorInput());
		expect(text.getEditorInput().getName().equals("g.c") && doc.getLineOfOffset(text.getHighlightRange().getOffset()) == 3
			&& prog.getSourceManager().findSource("none.c") == null, "source");
		ADTREEPlugin.getDefault().showAssembly(prog, main.getAddress());

		// call graph of a computed task, its calls figured in the colours
		ViewTask tasks = (ViewTask) page.showView("adtree.views.task.ViewTask");
		tasks.addTask(main, "main");
		TaskCheck.compute(tasks, tasks.getCurrentTask());
		Task task = tasks.getCurrentTask().getTask();
		PCGEditorPart pcg = (PCGEditorPart) page.openEditor(new PCGEditorInput(CFGCollection.get(task.getWorkSpace()).get(0), task),
			"adtree.editor.jung.PCGEditorPart");
		GraphViewer<?, ?> viewer = pcg.m_pane.getViewer();
		expectApart(viewer, "call graph");
		PCGVertex top = vertex(viewer, "main"), called = vertex(viewer, "g");
		top.setColorization(true);
		int own = fill(top);
		pcg.setFigureCalls(true);
		expect(own != fill(top) && fill(top) == prog.getSWINGColor(1).getRGB(), "figure calls");

		// the CFG of a call opened from the call graph is the one of the call vertex in the
		// task's CFG, and leads back to the call in its caller
		CFGEditorInput input = called.getCVertex().getInput(), clicked = null;
		CFGEditorPart whole = (CFGEditorPart) page.openEditor(new CFGEditorInput(CFGCollection.get(task.getWorkSpace()).get(0), task),
			"adtree.editor.jung.CFGEditorPart");
		for(VisualVertex v: whole.pane.getViewer().getVisualGraph().getVertices())
			if(v instanceof OVertexSSProg && ((OVertexSSProg) v).getAddress().equals(input.getEntryEdge().getTarget().getAddress()))
				clicked = ((OVertexSSProg) v).getInput();
		expect(input.equals(clicked), "from the call graph " + input.getName());
		CFGEditorPart callee = (CFGEditorPart) page.openEditor(input, "adtree.editor.jung.CFGEditorPart");
		for(VisualVertex v: callee.pane.getViewer().getVisualGraph().getVertices())
			if(v instanceof OVertexBack)
				((OVertexBack) v).onDoubleClick(callee);
		CFGEditorPart caller = (CFGEditorPart) page.getActiveEditor();
		List<VisualComponent> selected = new ArrayList<VisualComponent>();
		caller.pane.getViewer().getSelection().forEach(selected::add);
		expect(caller.getEditorInput().equals(input.getParent()) && selected.size() == 1
			&& ((OVertexSSProg) selected.get(0)).getAddress().equals(input.getEntryEdge().getTarget().getAddress()), "back " + selected);

		// exported through the editor's action and relaid out by dot: every vertex at its place
		page.activate(pcg);
		export(pcg, dir.resolve("g.dot"));
		String dot = Files.readString(dir.resolve("relayout.dot"));
		Matcher pos = Pattern.compile("\\s(\\d+)\\s+\\[[^\\]]*?pos=\"([\\d.]+),([\\d.]+)\"").matcher(dot);
		int moved = 0;
		for(; pos.find(); moved++) {
			CVertex cv = pcg.m_pane.getPCG().getVertexDot(Integer.parseInt(pos.group(1)));
			Rectangle r = null;
			for(VisualVertex v: viewer.getVisualGraph().getVertices())
				if(((PCGVertex) v).getCVertex() == cv)
					r = v.getRect();
			expect(Math.abs(r.getCenterX() - Float.parseFloat(pos.group(2))) <= 1
				&& Math.abs(r.getCenterY() - Float.parseFloat(pos.group(3))) <= 1, "relaid out " + cv + " " + r);
		}
		expect(moved == viewer.getVisualGraph().getVertices().size() && dot.contains("dashed"), "exported " + dot);
		// statistics shown on the relaid-out graph leave Graphviz's edges in place
		List<Rectangle> edges = edges(viewer);
		pcg.setShowStats(true);
		settle(viewer, false);
		expect(edges.equals(edges(viewer)), "statistics " + edges + " " + edges(viewer));
		pcg.setColorEdge(true);
		for(VisualEdge e: viewer.getVisualGraph().getEdges())
			expect(!e.isHighlighted(), "coloured edges are drawn");

		// edge positions without an end point, moved 1000 to the right, are read whole
		String shifted = Pattern.compile("pos=\"e,\\S+ ([^\"]*)\"").matcher(dot.replace("\\\n", "")).replaceAll(m -> "pos=\""
			+ Pattern.compile("([\\d.]+),").matcher(m.group(1)).replaceAll(p -> (Float.parseFloat(p.group(1)) + 1000) + ",") + "\"");
		Files.writeString(dir.resolve("shifted.dot"), shifted);
		pcg.m_pane.redoLayout(dir.resolve("shifted.dot").toString());
		settle(viewer, false);
		for(Rectangle r: edges(viewer))
			expect(r.x > 900, "no end point " + r);

		// a call vertex built on an edge without called CFG is named by its target
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		CFGEditorInput plain = new CFGEditorInput(main, prog);
		OVertexSSProg unnamed = new OVertexSSProg(plain.getEntryEdge(), plain.getExit(), plain);
		unnamed.prepare(g);
		expect(unnamed.getMinSize(g).width > 0, "no called CFG");

		// closed editors no longer hear the preferences
		page.closeAllEditors(false);
		expect(listeners == ADTREEPlugin.controler.preflisteners.getListenerCount(ADTREEPreferencesListener.class), "listeners");
		ADTREEPlugin.getDefault().removeProgram(prog);

		// a block whose source is gone shrinks when the debug lines are hidden, to the size of
		// one built so, which keeps its instructions inside; the tip of its function keeps
		// its header whole
		IProject gone = compile("hprog", "h.c", C, "h");
		Files.delete(Path.of(gone.getLocation().toOSString(), "h.c"));
		gone.refreshLocal(IResource.DEPTH_INFINITE, null);
		new ProgramCheck.Opener(page.getWorkbenchWindow()).open(gone.getFile("h"));
		Prog hprog = ADTREEPlugin.getDefault().getProgram(gone.getFile("h"));
		CFG hmain = Task.findCFG(hprog.getWorkSpace(), "main");
		CFGEditorPart h = (CFGEditorPart) page.openEditor(new CFGEditorInput(hmain, hprog), "adtree.editor.jung.CFGEditorPart");
		settle(h.pane.getViewer(), true);
		OVertex block = null;
		for(VisualVertex v: h.pane.getViewer().getVisualGraph().getVertices())
			if(v instanceof OVertex && (block == null || v.getRect().height > block.getRect().height))
				block = (OVertex) v;
		OVertex shown = new OVertex(block.getBB(), h, null), hidden = new OVertex(block.getBB(), h, null);
		shown.prepare(g);
		int tall = shown.getMinSize(g).height;
		ADTREEPlugin.getDefault().getPreferenceStore().setValue("display_debug", false);
		shown.prepare(g);
		hidden.prepare(g);
		expect(shown.getMinSize(g).height < tall && shown.getMinSize(g).height == hidden.getMinSize(g).height && inside(hidden),
			"debug hidden " + tall + " " + shown.getMinSize(g) + " " + hidden.getMinSize(g));
		ADTREEPlugin.getDefault().getPreferenceStore().setValue("display_debug", true);
		PCGEditorPart hpcg = (PCGEditorPart) page.openEditor(new PCGEditorInput(hmain, hprog), "adtree.editor.jung.PCGEditorPart");
		settle(hpcg.m_pane.getViewer(), true);
		PCGVertex tipped = vertex(hpcg.m_pane.getViewer(), "main");
		hpcg.m_pane.getViewer().stayedOnto(tipped);
		Display display = Display.getCurrent();
		while(display.readAndDispatch());
		String tip = null;
		for(Shell s: display.getShells())
			if(s.getParent() != null && s.isVisible() && StartCheck.find(s, c -> c instanceof StyledText) instanceof StyledText t)
				tip = t.getText();
		expect(tip != null && tip.endsWith("----------"), "tip " + tip);
		tipped.disposeToolTip();
		while(display.readAndDispatch());
		ADTREEPlugin.getDefault().removeProgram(hprog);
	}

	private static PCGVertex vertex(GraphViewer<?, ?> viewer, String name) {
		for(VisualVertex v: viewer.getVisualGraph().getVertices())
			if(v.toString().equals(name))
				return (PCGVertex) v;
		return null;
	}

	/** @return	The bounds of the edges, painted as the viewer paints them. */
	private static List<Rectangle> edges(GraphViewer<?, ?> viewer) {
		List<Rectangle> rects = new ArrayList<Rectangle>();
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		for(VisualEdge e: viewer.getVisualGraph().getEdges()) {
			e.paint(g);
			rects.add(e.getRect());
		}
		return rects;
	}

	/** @return	Whether a vertex paints nothing below its box. */
	private static boolean inside(VisualVertex vertex) {
		Rectangle r = vertex.getRect();
		BufferedImage image = new BufferedImage(r.x + r.width + 1, r.y + r.height + 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		vertex.paint(g);
		for(int y = r.y + r.height + 2; y < image.getHeight(); y++)
			for(int x = 0; x < image.getWidth(); x++)
				if(image.getRGB(x, y) != Color.WHITE.getRGB())
					return false;
		return true;
	}

	/** @return	The colour a vertex is filled with, beside its title. */
	private static int fill(PCGVertex vertex) {
		Rectangle r = vertex.getRect();
		BufferedImage image = new BufferedImage(r.x + r.width + 1, r.y + r.height + 1, BufferedImage.TYPE_INT_RGB);
		vertex.paint(image.createGraphics());
		return image.getRGB(r.x + 6, r.y + r.height / 2);
	}

	/** Runs the export action, answering its file chooser with a file and its prompt with dot. */
	private static void export(PCGEditorPart pcg, Path file) throws InterruptedException {
		Display display = Display.getCurrent();
		Timer chooser = new Timer(100, null);
		chooser.addActionListener(e -> {
			for(Window w: Window.getWindows())
				if(w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JFileChooser c) {
					c.setSelectedFile(file.toFile());
					c.approveSelection();
					chooser.stop();
				}
		});
		chooser.start();
		ExportToDot export = new ExportToDot();
		display.timerExec(100, new Runnable() {
			public void run() {
				for(Shell s: display.getShells())
					if(s.getChildren().length > 1 && s.getChildren()[1] instanceof CCombo) {
						((CCombo) s.getChildren()[1]).select(0);
						export.getSelectionAndDispose();
						return;
					}
				display.timerExec(100, this);
			}
		});
		export.setActiveEditor(ProgramCheck.ANY, pcg);
		export.run(ProgramCheck.ANY);
		settle(pcg.m_pane.getViewer(), false);
	}

	/** Waits for the layout to end, and with apart for the vertices to lie apart. */
	private static void settle(GraphViewer<?, ?> viewer, boolean apart) throws InterruptedException {
		Display display = Display.getCurrent();
		for(long end = System.currentTimeMillis() + 5000; (viewer.isLayouting() || apart && overlap(viewer) != null) && System.currentTimeMillis() < end; )
			if(!display.readAndDispatch())
				Thread.sleep(10);
	}

	/** Waits for the layout to put the vertices apart. */
	private static void expectApart(GraphViewer<?, ?> viewer, String what) throws InterruptedException {
		settle(viewer, true);
		expect(!viewer.isLayouting() && overlap(viewer) == null && viewer.getVisualGraph().getVertices().size() >= 3, what + " " + overlap(viewer));
	}

	/** @return	Two overlapping vertices, or null. */
	private static String overlap(GraphViewer<?, ?> viewer) {
		List<Rectangle> rects = new ArrayList<Rectangle>();
		for(VisualVertex v: viewer.getVisualGraph().getVertices()) {
			for(Rectangle r: rects)
				if(r.intersects(v.getRect()))
					return r + " " + v.getRect();
			rects.add(v.getRect());
		}
		return null;
	}
}
