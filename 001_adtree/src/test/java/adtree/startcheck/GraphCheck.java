package adtree.startcheck;

import static adtree.startcheck.StartCheck.compile;
import static adtree.startcheck.StartCheck.expect;
import static adtree.startcheck.StartCheck.run;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.callgraph.PCGEditorInput;
import adtree.callgraph.PCGEditorPart;
import adtree.callgraph.PCGVertex;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalvilia.CFG;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Graph and source jobs of the start test (adtree notes §9 J17, J19, J20, J22) on a program
 * compiled with gcc: the CFG and call-graph editors lay out their vertices apart, Graphviz relays
 * out the call graph, and a function's source opens at its line.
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
		CFG main = null;
		for(CFG c: prog.getWorkSpace().getCFGInfo().getCFGs())
			if(c.getLabel().equals("main"))
				main = c;

		// J19 blocks and call vertices lie apart, with and without instructions
		CFGEditorPart cfg = (CFGEditorPart) page.openEditor(new CFGEditorInput(main, prog), "adtree.editor.jung.CFGEditorPart");
		expectApart(cfg.pane.getViewer(), "J19");
		cfg.setSeeInstruction(false);
		expectApart(cfg.pane.getViewer(), "J19 no instructions");

		// J17 the source of a function opens at its line; an unknown file is not found
		prog.getSourceManager().moveToSource(main.getAddress(), page.getWorkbenchWindow());
		ITextEditor text = (ITextEditor) page.getActiveEditor();
		IDocument doc = text.getDocumentProvider().getDocument(text.getEditorInput());
		expect(text.getEditorInput().getName().equals("g.c") && doc.getLineOfOffset(text.getHighlightRange().getOffset()) == 3
			&& prog.getSourceManager().findSource("none.c") == null, "J17");

		// J20 call graph with coloured edges, J22 relaid out by dot
		PCGEditorPart pcg = (PCGEditorPart) page.openEditor(new PCGEditorInput(main, prog), "adtree.editor.jung.PCGEditorPart");
		GraphViewer<?, ?> viewer = pcg.m_pane.getViewer();
		expectApart(viewer, "J20");
		pcg.setColorEdge(true);
		pcg.m_pane.getPCG().toDot(dir.resolve("g.dot").toString());
		run(dir, "sh", "-c", "dot -y g.dot > relayout.dot");
		pcg.m_pane.redoLayout(dir.resolve("relayout.dot").toString());
		for(VisualEdge e: viewer.getVisualGraph().getEdges())
			expect(!e.isHighlighted(), "J20 coloured edges are drawn");
		Matcher pos = Pattern.compile("\\s0\\s+\\[[^\\]]*pos=\"([\\d.]+),([\\d.]+)\"").matcher(Files.readString(dir.resolve("relayout.dot")));
		Rectangle main0 = null;
		for(VisualVertex v: viewer.getVisualGraph().getVertices())
			if(v.toString().equals("main"))
				main0 = ((PCGVertex) v).getRect();
		expect(pos.find() && Math.abs(main0.getCenterX() - Float.parseFloat(pos.group(1))) <= 1
			&& Math.abs(main0.getCenterY() - Float.parseFloat(pos.group(2))) <= 1, "J22 " + main0);
		page.closeAllEditors(false);
		ADTREEPlugin.getDefault().removeProgram(prog);
	}

	/** Waits for the layout to put the vertices apart. */
	private static void expectApart(GraphViewer<?, ?> viewer, String what) throws InterruptedException {
		Display display = Display.getCurrent();
		for(long end = System.currentTimeMillis() + 5000; (viewer.isLayouting() || overlap(viewer) != null) && System.currentTimeMillis() < end; )
			if(!display.readAndDispatch())
				Thread.sleep(10);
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
