/*
 * Runs one end-to-end check of the plug-in on a small C program that gcc builds in a fresh
 * project. The program is opened through the open actions and browsed in the hierarchy and
 * Properties views, then copied from, shown as assembly and filtered. It is then rebuilt, reloaded
 * and finally closed, while a raw dump of its .text section goes through the loader-options path
 * alongside. Every step ends in expect, which throws an AssertionError naming the step, so the
 * first mismatch ends check. The steps must run in this order, because later ones reuse the Prog,
 * tree node, filters and editor made by earlier ones, along with the plug-in's program list and
 * preference store.
 */
package adtree.startcheck;

import static adtree.startcheck.StartCheck.compile;
import static adtree.startcheck.StartCheck.expect;
import static adtree.startcheck.StartCheck.run;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.SymAddress;
import adtree.actions.OpenAbstractAction;
import adtree.actions.OpenFileAction;
import adtree.editor.instEditor.InstEditorPart;
import adtree.treenode.FilterTreeNode;
import adtree.treenode.FrameWorkTreeNode;
import adtree.treenode.TreeNode;
import adtree.views.hierarchy.CFGCell;
import adtree.views.hierarchy.CFGList;
import adtree.views.hierarchy.ViewHierarchy;
import adtree.views.hierarchy.actions.CopyAction;
import adtree.views.hierarchy.actions.DelWorkspace;
import adtree.views.hierarchy.actions.ManageFilter;
import adtree.views.hierarchy.actions.ReloadProgram;
import adtree.views.property.ViewProperty;
import adtree.views.task.ViewTask;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jalvilia.Address;
import jalvilia.CFG;
import jalvilia.WorkSpace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Program jobs of the start test on a program compiled with
 * gcc: open, browse, filter, copy, assembly, reload and close through the plug-in's own classes.
 */
class ProgramCheck {
	/**
	 * Source built into the test program. The filter step below relies on its names: "tw" occurs
	 * only in twice, "ck" only in pick, "sum" only in sum and "ain" only in main, while inc and
	 * dec match no filter text.
	 */
	static final String C = "int sum(int n) {\n\tint s = 0;\n\tfor(int i = 0; i < n; i++)\n\t\ts += i;\n"
		+ "\treturn s;\n}\nint twice(int n) { return 2 * sum(n); }\n"
		+ "static int inc(int x) { return x + 1; }\nstatic int dec(int x) { return x - 1; }\n"
		+ "int pick(int k, int x) {\n\tint (*f)(int) = k ? inc : dec;\n\tswitch(k) {\n\tcase 0: x += 3; break;\n"
		+ "\tcase 1: x *= 5; break;\n\tcase 2: x -= 7; break;\n\tcase 3: x ^= 9; break;\n\tdefault: x = 0;\n"
		+ "\t}\n\treturn f(x);\n}\nint main(void) { return twice(10) + pick(2, 4); }\n";
	/**
	 * Placeholder IAction passed to the action delegates below; its own enablement is never
	 * checked.
	 */
	static final Action ANY = new Action() { };

	/** Opener that records errors and wizard requests instead of showing dialogs. */
	static class Opener extends OpenAbstractAction {
		/**
		 * Messages given to error, in order; the refusal step expects exactly two.
		 */
		List<String> errors = new ArrayList<String>();
		/**
		 * Last configuration passed to openConfigurationWizard, or null while none was asked for;
		 * check resets it before the second raw open.
		 */
		String wizard;

		/**
		 * Fills the inherited window field directly instead of going through a workbench action
		 * init.
		 */
		Opener(IWorkbenchWindow window) { this.window = window; }

		/**
		 * Sets the inherited file and runs the inherited load, so one Opener can try several files
		 * in turn.
		 */
		void open(IFile file) { this.file = file; load(); }

		@Override
		protected void error(String message) { errors.add(message); }

		@Override
		public void openConfigurationWizard(String conf) { wizard = conf; }
	}

	/**
	 * Must run on the UI thread, since spin needs Display.getCurrent() to be non-null, with gcc
	 * and objcopy on the path; it leaves a cprog project in the workspace.
	 */
	static void check(IWorkbenchPage page) throws Exception {
		ADTREEPlugin plugin = ADTREEPlugin.getDefault();
		IProject project = compile("cprog", "main.c", C, "prog");
		Path dir = Path.of(project.getLocation().toOSString());
		// The raw file holds only the .text bytes, with no headers or symbols, so its architecture
		// and load address must come from loader options.
		run(dir, "mkdir", "raw");
		run(dir, "objcopy", "-O", "binary", "--only-section=.text", "prog", "raw/code.bin");
		// Files written by external commands stay unknown to the workspace until this refresh.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile exe = project.getFile("prog"), raw = project.getFile("raw/code.bin");

		// "Open with JALROTRA" is offered on files of C projects only; refuse an open program,
		// report an unreadable file
		OpenFileAction open = new OpenFileAction();
		// A fresh action whose enablement OpenFileAction.selectionChanged sets; plain records it
		// before the project has the C nature.
		Action offered = new Action() { };
		open.setActivePart(offered, page.showView("adtree.views.hierarchy.ViewHierarchy"));
		open.selectionChanged(offered, new StructuredSelection(exe));
		boolean plain = offered.isEnabled();
		IProjectDescription desc = project.getDescription();
		// setNatureIds replaces the whole list, so the project now has the C nature only.
		desc.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(desc, null);
		open.selectionChanged(offered, new StructuredSelection(exe));
		open.run(offered);
		Prog prog = plugin.getProgram(exe);
		expect(!plain && offered.isEnabled() && prog != null
			&& plugin.getRecentFiles().iterator().next().equals(exe.getLocation().toOSString()), "open");
		// The first open is refused because exe is already loaded and the second because the file
		// does not exist; both messages go to errors instead of dialogs.
		Opener opener = new Opener(page.getWorkbenchWindow());
		opener.open(exe);
		opener.open(project.getFile("missing"));
		expect(opener.errors.size() == 2 && opener.errors.get(0).equals("This program is already loaded !")
			&& opener.errors.get(1).startsWith("ERROR: cannot load the file: "), "refusals " + opener.errors);

		// raw code asks for loader options, then loads with the saved ones
		opener.open(raw);
		// With no options file beside it, the raw file is not loaded and the wizard is requested
		// instead.
		expect(opener.wizard != null && plugin.getProgram(raw) == null, "wizard");
		// The options name the host's architecture so that the .text bytes compiled here can be
		// decoded: aarch64 on aarch64 hosts, x86-64 otherwise.
		String arch = System.getProperty("os.arch").equals("aarch64") ? "aarch64" : "i386:x86-64";
		Files.writeString(dir.resolve("raw/jalrotra.xml"), "<wcet><binary><item name=\"arch\" type=\"string\" value=\""
			+ arch + "\"/><item name=\"address\" type=\"string\" value=\"0x1000\"/></binary></wcet>");
		opener.wizard = null;
		opener.open(raw);
		Prog code = plugin.getProgram(raw);
		boolean start = false;
		// When loading failed, the empty list leaves start false, so the && below stops before
		// code.getColors() and reports "saved options" instead of a NullPointerException.
		for(CFG c: code == null ? List.<CFG>of() : code.getWorkSpace().getCFGInfo().getCFGs())
			start |= c.getLabel().equals("_start") && c.getAddress().getValue() == 0x1000;
		// its colours are there too, though jalrotra.xml has no <program> yet
		expect(opener.wizard == null && start && code.getColors().size() == 9, "saved options");

		// hierarchy: files, segments, filters and the shown functions
		ViewHierarchy hier = (ViewHierarchy) page.showView("adtree.views.hierarchy.ViewHierarchy");
		// node stays null if no top-level node holds the program opened from exe, and the next
		// line then fails.
		FrameWorkTreeNode node = null;
		for(TreeNode n: hier.invisibleRoot.getChildren())
			if(n.getProgram() == prog)
				node = (FrameWorkTreeNode) n;
		// A program node's children are expected as the file at 0, its filters at 1 and the shown
		// functions at 2; the casts fail on any other order.
		TreeNode[] kids = node.hasChildren() ? node.getChildren() : null;
		kids[0].hasChildren();
		FilterTreeNode filters = (FilterTreeNode) kids[1];
		// _start exists in the gcc binary but must not be among the shown functions.
		expect(kids[0].toString().equals("prog") && names(kids[0].getChildren()).contains(".text")
			&& names(node).containsAll(List.of("main", "sum", "twice", "pick")) && !names(node).contains("_start"), "tree");
		CFGCell main = null;
		for(CFGCell cell: ((CFGList) kids[2]).getCFGList())
			if(cell.getName().equals("main"))
				main = cell;
		CFG cfg = main.getCFG();
		// a selection drives the task and properties views
		ViewTask tasks = (ViewTask) page.showView("adtree.views.task.ViewTask");
		page.showView("adtree.views.property.ViewProperty");
		// Each row pairs a tree element with the title the Properties view must show for it in its
		// Selection item.
		Object[][] shown = { { node, "Workspace - \"prog\"" }, { kids[0], "File \"prog\"" },
			{ kids[0].getChildren()[0], "Segment - " + kids[0].getChildren()[0] }, { main, "CFG - main" } };
		for(Object[] s: shown)
			expectShown(page, hier, s[0], (String) s[1]);
		expect(tasks.getCurrentProgram() == prog, "task view");

		// copy from the hierarchy, assembly at the function, copy from the editor
		CopyAction copy = new CopyAction();
		copy.selectionChanged(ANY, new StructuredSelection(main));
		copy.run(ANY);
		// The copy slot holds text that SymAddress.make must parse back to main's absolute
		// address.
		expect(new SymAddress.AbsoluteAddress(cfg.getAddress()).equals(SymAddress.make(ADTREEPlugin.controler.getCopy())), "hierarchy");
		// 0x80001000 sets the top bit of a 32-bit int, since as an int literal it is negative, so
		// this checks that printing and parsing round-trip such an address.
		SymAddress high = new SymAddress.AbsoluteAddress(new Address(0x80001000));
		expect(high.equals(SymAddress.make(high.toString())), "high address");
		plugin.showAssembly(prog, cfg.getAddress());
		InstEditorPart editor = (InstEditorPart) page.getActiveEditor();
		// Keeps the event loop running until the Properties view names the instruction at main, or
		// five seconds pass.
		spin(() -> shows("Inst - " + cfg.getAddress()));
		expect(cfg.getAddress().equals(editor.getCurrentAddress()) && shows("Inst - " + cfg.getAddress()), "cursor, inst");
		// Clearing the slot makes the next comparison see only what the editor copy writes, not
		// the hierarchy's value.
		ADTREEPlugin.controler.setCopy(null);
		copy.setActivePart(ANY, editor);
		copy.selectionChanged(ANY, new StructuredSelection(editor.getEditorInput()));
		copy.run(ANY);
		expect(new SymAddress.AbsoluteAddress(cfg.getAddress()).equals(SymAddress.make(ADTREEPlugin.controler.getCopy())), "assembly");

		// display options: debug lines and source, then the bytes in their own column
		expect(text(editor).contains("#line main.c:") && text(editor).contains("int main(void)"), "debug, source");
		// Exactly one source line maps to main's start address.
		expect(prog.getSourceManager().getLineTextFromTo(cfg.getAddress(), cfg.getAddress()).size() == 1, "source lines");
		plugin.getPreferenceStore().setValue("display_bytes", true);
		editor.onDisplayChange();
		// Width of the bytes column in characters, two hex digits per byte of instruction size,
		// with 8 bytes taken when the size is 0: size 4 gives 8 and size 0 gives 16.
		int size = prog.getWorkSpace().getProcess().getInstSize(), width = 2 * (size == 0 ? 8 : size);
		String inst = prog.getWorkSpace().getProcess().findInstAt(cfg.getAddress()).toString();
		boolean aligned = false;
		// On a line starting with main's address the instruction must begin at column 9 + width +
		// 8, so 25 for width 8; the last such line decides aligned. A "main:" label line not at
		// column 10 + width fails at once.
		for(String line: text(editor).split("\n"))
			if(line.startsWith(cfg.getAddress().toString()))
				aligned = line.indexOf(inst) == 9 + width + 8;
			else if(line.trim().equals("main:") && line.indexOf("main:") != 10 + width)
				throw new AssertionError("bytes: label " + line);
		// Reset before expect, so a failure leaves no byte column for later checks.
		plugin.getPreferenceStore().setToDefault("display_bytes");
		expect(aligned, "bytes");

		// filters of each kind, shown, deleted
		String[] texts = { "tw", "ck", "sum", "ain" };
		for(int kind = 0; kind < texts.length; kind++)
			filters.addFilter(kind, texts[kind]);
		hier.refresh(node);
		// Every kind hides what it matches, while inc, which matches none, stays.
		expect(names(node).contains("inc") && !names(node).contains("twice") && !names(node).contains("pick")
			&& !names(node).contains("sum") && !names(node).contains("main"), "filter kinds " + names(node));
		// By this check and the one at close, index 3 holds the kind-2 "sum" filter and index 1
		// the "tw" filter, so list order differs from adding order.
		filters.getFilterList().get(3).setActive(false);
		Action delete = new Action() { };
		// ManageFilter is run with this id as its action, asking for deletion.
		delete.setId("adtree.views.filter.actions.delete");
		ManageFilter manage = new ManageFilter();
		manage.setActivePart(delete, hier);
		manage.selectionChanged(delete, new StructuredSelection(filters.getFilterList().get(1)));
		manage.run(delete);
		expect(names(node).contains("sum") && names(node).contains("twice") && !names(node).contains("main"), "show, delete " + names(node));

		// reload a rebuilt program, and raw code with its loader options; close and save
		Files.writeString(dir.resolve("main.c"), C + "int extra(void) { return 3; }\n");
		run(dir, "gcc", "-g", "-o", "prog", "main.c");
		reload(hier, prog);
		expect(names(node).contains("extra") && page.getActiveEditor() == editor && text(editor).contains("extra:"), "reload");
		// Reloading the raw code must build a new WorkSpace from the saved loader options, so the
		// old object must be gone.
		WorkSpace loaded = code.getWorkSpace();
		reload(hier, code);
		expect(code.getWorkSpace() != loaded, "loader options");
		plugin.removeProgram(code);
		DelWorkspace close = new DelWorkspace();
		close.setActivePart(ANY, hier);
		close.selectionChanged(ANY, new StructuredSelection(node));
		close.run(ANY);
		// Closing saves the project's jalrotra.xml, whose filters must keep the inactive "sum" and
		// "ain" but not the deleted "tw".
		String xml = Files.readString(dir.resolve("jalrotra.xml"));
		expect(plugin.getProgram(exe) == null && page.getEditorReferences().length == 0 && hier.invisibleRoot.getChildren().length == 1
			&& xml.contains("active=\"false\" type=\"2\" value=\"sum\"") && xml.contains("value=\"ain\"") && !xml.contains("\"tw\""), "close " + xml);
	}

	/** Reloads a program from its node in the hierarchy. */
	private static void reload(ViewHierarchy hier, Prog prog) {
		// Runs ReloadProgram on each top-level program node holding prog; nothing happens if there
		// is none.
		for(TreeNode n: hier.invisibleRoot.getChildren())
			if(n instanceof FrameWorkTreeNode && n.getProgram() == prog) {
				ReloadProgram reload = new ReloadProgram();
				reload.setActivePart(ANY, hier);
				reload.selectionChanged(ANY, new StructuredSelection(n));
				reload.run(ANY);
			}
	}

	/**
	 * Display texts of the given nodes, in order.
	 */
	private static List<String> names(TreeNode[] nodes) {
		List<String> names = new ArrayList<String>();
		for(TreeNode node: nodes)
			names.add(node.toString());
		return names;
	}

	/** Names of the functions shown under a program node (its children rebuilt after a reload). */
	private static List<String> names(FrameWorkTreeNode node) {
		List<String> names = new ArrayList<String>();
		node.hasChildren();
		for(CFGCell cell: ((CFGList) node.getChildren()[2]).getCFGList())
			names.add(cell.getName());
		return names;
	}

	/**
	 * Full text of the editor's document as its provider holds it.
	 */
	private static String text(InstEditorPart editor) {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	private static void expectShown(IWorkbenchPage page, ViewHierarchy hier, Object element, String name) throws Exception {
		// The hierarchy is activated first so that it is the part whose selection the Properties
		// view follows.
		page.activate(hier);
		hier.viewer.setSelection(new StructuredSelection(element));
		spin(() -> shows(name));
		expect(shows(name), "properties " + name);
	}

	/** @return	True if the Properties view shows the named item under "Selection". */
	private static boolean shows(String name) {
		try {
			// ViewProperty's viewer is private; get(null) works only because the field is static.
			Field field = ViewProperty.class.getDeclaredField("viewer");
			field.setAccessible(true);
			Tree tree = ((TreeViewer) field.get(null)).getTree();
			// Only the first child of the first top-level item is compared; an empty tree gives
			// false rather than an exception.
			return tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0 && tree.getItem(0).getItem(0).getText(0).equals(name);
		}
		catch(ReflectiveOperationException e) {
			// A renamed or missing field turns into a failed check.
			throw new AssertionError(e);
		}
	}

	/**
	 * Dispatches UI events until done holds or 5000 ms pass, sleeping 10 ms whenever none is
	 * waiting. A timeout returns quietly, so each caller checks again with expect.
	 */
	private static void spin(BooleanSupplier done) throws InterruptedException {
		Display display = Display.getCurrent();
		for(long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			if(!display.readAndDispatch())
				Thread.sleep(10);
	}
}
