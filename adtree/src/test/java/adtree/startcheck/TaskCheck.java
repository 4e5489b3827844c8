/*
 * Drives one end-to-end scenario in a running workbench on a small C program in which main calls
 * leaf eight times through a function pointer. It compiles and opens the program, creates a task
 * on main, and checks renaming, WCET computation, editing of controls and flow facts, script
 * handling, the log, platform and source views, colouring, and restoring after the program is
 * closed and reopened. `compute` runs the task view's launcher and pumps the SWT event loop until
 * the task gets a new workspace, closing any dialog on a timer and keeping its label text. Later
 * steps build on state left by earlier ones (the task, its loop fact, its control and the
 * scripts), so the steps must run in this order.
 */
package adtree.startcheck;

import static adtree.startcheck.StartCheck.compile;
import static adtree.startcheck.StartCheck.expect;
import static adtree.startcheck.StartCheck.find;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.SpecialControl;
import adtree.StringHandler;
import adtree.SymAddress;
import adtree.Task;
import adtree.ViewItems.BranchControlItem;
import adtree.ViewItems.ControlItem;
import adtree.ViewItems.DebugPathItem;
import adtree.ViewItems.FlowFactItem;
import adtree.ViewItems.ScriptItem;
import adtree.ViewItems.TaskCellItem;
import adtree.ViewItems.TaskLoopItem;
import adtree.ViewItems.ViewItem;
import adtree.flowfacts.FlowFact;
import adtree.flowfacts.Loop;
import adtree.flowfacts.NoCall;
import adtree.scripts.Script;
import adtree.scripts.ScriptDialog;
import adtree.scripts.XMLScriptParser;
import adtree.treenode.FrameWorkTreeNode;
import adtree.treenode.TreeNode;
import adtree.views.hierarchy.ViewHierarchy;
import adtree.views.hierarchy.actions.DelWorkspace;
import adtree.views.log.LogView;
import adtree.views.platform.NewPlatformView;
import adtree.views.task.ViewTask;
import adtree.views.task.actions.AddAction;
import adtree.views.task.actions.ColorTask;
import adtree.views.task.actions.ComputeWCET;
import adtree.views.task.actions.PasteAction;
import adtree.views.task.actions.RemoveBranchAction;
import adtree.views.task.actions.StatisticsMenuAction;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import jalvilia.CFG;
import jalvilia.Jalrotra;
import jalvilia.PropList;
import jalvilia.WorkSpace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Task jobs of the start test on a program compiled with gcc: a task
 * renamed in its name cell, computed by the task view's launcher while the log view follows it,
 * its proposals completed, its flow facts lowering the WCET, then saved and restored.
 */
class TaskCheck {
	/**
	 * leaf is reached only through the pointer fp, so main's loop makes an indirect call eight
	 * times; the first computation is expected to propose exactly one Loop fact and one control
	 * for that call.
	 */
	static final String C = "int leaf(int x) { return 2 * x; }\nint (*fp)(int) = leaf;\n"
		+ "int main(void) {\n\tint s = 0;\n\tfor(int i = 0; i < 8; i++)\n\t\ts += fp(i);\n\treturn s;\n}\n";

	/**
	 * Must run on the SWT UI thread, because compute and the dialog timers rely on
	 * Display.getCurrent().
	 */
	static void check(IWorkbenchPage page) throws Exception {
		IProject project = compile("ctask", "t.c", C, "prog");
		Path dir = Path.of(project.getLocation().toOSString());
		// The refresh makes the workspace see the executable written on disk, so getFile("prog")
		// refers to an existing resource.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile exe = project.getFile("prog");
		ProgramCheck.Opener opener = new ProgramCheck.Opener(page.getWorkbenchWindow());
		opener.open(exe);
		Prog prog = ADTREEPlugin.getDefault().getProgram(exe);
		// Both CFGs are looked up by name in the program's workspace; main gets the first task
		// here and leaf the second one further down.
		CFG main = Task.findCFG(prog.getWorkSpace(), "main"), leaf = Task.findCFG(prog.getWorkSpace(), "leaf");

		// a task on a function, renamed in its name cell
		ViewTask tasks = (ViewTask) page.showView("adtree.views.task.ViewTask");
		LogView log = (LogView) page.showView("adtree.views.log.LogView");
		// addTask makes the new task current; renaming its cell item must change the Task's label,
		// and the task must be registered in the program.
		tasks.addTask(main, "main");
		TaskCellItem item = tasks.getCurrentTask();
		Task task = item.getTask();
		item.setName("Main task");
		expect(prog.getTasks().contains(task) && task.getLabel().equals("Main task"), "name cell");

		// the launcher computes the renamed task, the log view follows it, console:
		// the loop and the indirect call are proposed, the unbounded WCET is reported
		log.selectionChanged(tasks, new StructuredSelection(item));
		// shown gathers the labels of the dialogs opened during the run; with the loop unbounded
		// the WCET stays -1 and a dialog says "unbounded".
		String shown = compute(tasks, item);
		List<FlowFact> facts = facts(task);
		expect(task.getWCET() == -1 && shown.contains("unbounded") && facts.size() == 1 && facts.get(0) instanceof Loop
			&& task.getControls().size() == 1 && !task.getLog().getChildren().isEmpty()
			&& console().contains("no limit for the loop"), "unbounded " + shown + " " + facts);

		// the call's kind and target, a pasted target removed; a bound; a script
		ViewItem controls = item.getProperties().get(item.getProperties().size() - 1);
		ControlItem call = (ControlItem) controls.getProperties().get(0);
		// Kind 4 is the value the restored control must still have after the program is reopened.
		call.setEnum(4);
		((BranchControlItem) call.getProperties().get(0)).setValue("leaf");
		// The control's second branch is pasted the text "0x" followed by main's address, which
		// must give it an address, and is then removed again.
		BranchControlItem pasted = (BranchControlItem) call.getProperties().get(1);
		ADTREEPlugin.controler.setCopy("0x" + main.getAddress());
		PasteAction paste = new PasteAction();
		paste.selectionChanged(ProgramCheck.ANY, new StructuredSelection(pasted));
		paste.run(ProgramCheck.ANY);
		// The branch is revealed so that testFindItem can find its tree item; seen records that it
		// was shown, and after removal testFindItem must return null.
		TreeViewer viewer = (TreeViewer) tasks.getSite().getSelectionProvider();
		viewer.reveal(pasted);
		boolean seen = viewer.testFindItem(pasted) != null;
		RemoveBranchAction remove = new RemoveBranchAction();
		remove.init(tasks);
		remove.selectionChanged(ProgramCheck.ANY, new StructuredSelection(pasted));
		remove.run(ProgramCheck.ANY);
		// Once the pasted branch is gone, the control's targets must be leaf alone.
		SpecialControl control = task.getControls().iterator().next();
		expect(control.getTargets().equals(List.of(SymAddress.make("leaf"))) && seen && pasted.getAddress() != null && viewer.testFindItem(pasted) == null, "remove target");
		// a bound can be added again once the loop's bounds are deleted
		TaskLoopItem loopItem = new TaskLoopItem(null, (Loop) facts.get(0));
		Action addMax = new Action() { };
		addMax.setId("adtree.actions.TaskLoopItem.addmax");
		AddAction add = new AddAction();
		add.selectionChanged(addMax, new StructuredSelection(loopItem));
		for(ViewItem bound: loopItem.getProperties())
			loopItem.removeProperty(bound);
		// After every bound property has been removed, selecting the item again must enable adding
		// a maximum.
		add.selectionChanged(addMax, new StructuredSelection(loopItem));
		expect(addMax.isEnabled(), "add max");
		// a source path edited a second time, a text property edited in its cell
		Shell shell = new Shell(page.getWorkbenchWindow().getShell());
		DebugPathItem path = new DebugPathItem(null, prog.getSourceManager(), "p");
		// The first editor is disposed at once, so the second call tests that a path item can be
		// edited a second time.
		path.getCellEditor(shell, null).dispose();
		CellEditor second = path.getCellEditor(shell, null);
		// find locates the Text inside the editor's control; sending it FocusOut is what commits
		// "q" as the editor's value.
		Text typed = (Text) find(second.getControl(), c -> c instanceof Text);
		typed.setText("q");
		typed.notifyListeners(SWT.FocusOut, new Event());
		// A property list with a LABEL string is edited through the string handler's cell editor;
		// DefaultSelection on the Text (the Enter key) commits "b" to the property.
		PropList props = new PropList();
		props.setStringProp(Jalrotra.LABEL, "a");
		CellEditor cell = StringHandler.HANDLER.edit(props.iterator().next(), shell);
		((Text) cell.getControl()).setText("b");
		cell.getControl().notifyListeners(SWT.DefaultSelection, new Event());
		shell.dispose();
		expect("q".equals(second.getValue()) && "b".equals(props.getString(Jalrotra.LABEL)), "path, text " + props.getString(Jalrotra.LABEL));
		((Loop) facts.get(0)).setMax(8);
		// the script of all tasks, with each task's own parameters; a browsed script
		tasks.addTask(leaf, "leaf");
		TaskCellItem otherItem = tasks.getCurrentTask();
		Task other = otherItem.getTask();
		// With "plain" as the global script each task still keeps its own values: setting main's
		// first parameter to "2" must leave leaf's at "1".
		Script plain = ADTREEPlugin.getDefault().getScripts().get("plain");
		prog.setGlobalScript(plain);
		task.getScript().getItems().get(0).setValue("2");
		expect(other.getScript().getItems().get(0).getRealValue().equals("1"), "own parameters");
		// A copy of the plain script's file with its name element changed to fast, written to the
		// project folder, is parsed as a second script for the leaf task, whose first parameter is
		// then set to "4".
		Path fast = dir.resolve("fast.osx");
		Files.writeString(fast, Files.readString(Path.of(plain.getPath())).replace("<name>plain", "<name>fast"));
		other.setScript(new XMLScriptParser().parse(fast.toFile()));
		other.getScript().getItems().get(0).setValue("4");
		// OK in the script dialog of the task's Configuration cell keeps its script and values
		for(ViewItem p: otherItem.getProperties())
			if(p instanceof ScriptItem) {
				viewer.reveal(p);
				viewer.editElement(p, 1);
			}
		Display display = Display.getCurrent();
		// The timer runs every 100 ms until some shell holds a ScriptDialog and its OK button is
		// pressed; it is armed before "..." is pressed so it can answer a dialog opened from
		// inside that press.
		display.timerExec(100, new Runnable() {
			public void run() {
				for(Shell s: display.getShells())
					if(s.getData() instanceof ScriptDialog && press(s, IDialogConstants.OK_LABEL))
						return;
				display.timerExec(100, this);
			}
		});
		// Pressing OK must keep the browsed script named fast and its value "4", not reset them.
		expect(press(viewer.getTree(), "...") && other.getScript().getName().equals("fast")
			&& other.getScript().getItems().get(0).getRealValue().equals("4"), "dialog OK " + other.getScript().getName());

		// a bounded WCET with the controls; a loop total and a "no call" each lower it
		shown = compute(tasks, item);
		long max = task.getWCET();
		expect(max > 0 && shown.isEmpty() && !console().contains("unresolved")
			&& console().contains("2 cycles per instruction"), "bounded " + shown + console());
		((Loop) facts.get(0)).setTotal(4);
		compute(tasks, item);
		long total = task.getWCET();
		task.add(new NoCall("no call to leaf", SymAddress.make("leaf")));
		compute(tasks, item);
		long noCall = task.getWCET();
		// the flow fact deleted from the view no longer counts
		for(ViewItem ff: List.copyOf(item.getLoops().getProperties()))
			if(((FlowFactItem) ff).getFlowFact() instanceof NoCall)
				tasks.delete(ff);
		// Once the NoCall item is deleted, the WCET must fall back to the value bounded by the
		// total alone, and only the Loop fact may remain.
		compute(tasks, item);
		expect(0 < noCall && noCall < total && total < max && task.getWCET() == total && facts(task).size() == 1,
			"flow facts " + noCall + " " + total + " " + max + " " + task.getWCET());

		// the assembly text is read whole again
		ADTREEPlugin.getDefault().showAssembly(prog, main.getAddress());
		IEditorPart asm = page.getActiveEditor();
		String again = new String(((IStorageEditorInput) asm.getEditorInput()).getStorage().getContents().readAllBytes());
		page.closeEditor(asm, false);
		expect(again.contains("main:"), "read again");

		// the platform view shows the result's platform, the source coloured by the
		// statistic chosen in the task view's menu
		NewPlatformView platform = (NewPlatformView) page.showView("adtree.views.platform.NewPlatformView");
		page.activate(tasks);
		viewer.setSelection(new StructuredSelection(item));
		List<String> rows = new ArrayList<String>();
		for(TreeItem row: ((TreeViewer) field(platform, "viewer")).getTree().getItems())
			rows.add(row.getText(0));
		expect(rows.containsAll(List.of("platform", "processor")), "platform " + rows);
		// moveToSource opens main's source in an editor, which becomes the active editor that the
		// colouring annotates.
		prog.getSourceManager().moveToSource(main.getAddress(), page.getWorkbenchWindow());
		ITextEditor source = (ITextEditor) page.getActiveEditor();
		// The statistics action is bound to a drop-down action and the task view; selecting the
		// second menu item and firing Selection must make it the task's current statistic.
		StatisticsMenuAction stats = new StatisticsMenuAction();
		stats.init(new Action("Statistics", IAction.AS_DROP_DOWN_MENU) { });
		stats.init(tasks);
		MenuItem count = stats.getMenu(tasks.getSite().getShell()).getItem(1);
		count.setSelection(true);
		count.notifyListeners(SWT.Selection, new Event());
		ColorTask colorize = new ColorTask();
		colorize.init(tasks);
		Action toggle = new Action("Colorize", IAction.AS_CHECK_BOX) { };
		toggle.setId("adtree.views.task.actions.ColorTask");
		// Running the check-box action colours the source; the types of the editor's annotations
		// are gathered, and "adtree.color8" must be among them before the action is run a second
		// time.
		colorize.run(toggle);
		List<String> levels = new ArrayList<String>();
		source.getDocumentProvider().getAnnotationModel(source.getEditorInput()).getAnnotationIterator()
			.forEachRemaining(a -> levels.add(a.getType()));
		colorize.run(toggle);
		expect(task.getCurrentStat().getName().equals(count.getText()) && levels.contains("adtree.color8"), "colouring " + levels);
		// closed, the log and platform views no longer listen to the task
		log.selectionChanged(tasks, new StructuredSelection(item));
		platform.selectionChanged(tasks, new StructuredSelection(item));
		page.hideView(log);
		page.hideView(platform);
		List<Object> listening = List.of(listeners(task));
		expect(!listening.contains(log) && !listening.contains(platform), "log, platform closed " + listening);

		// the task, its flow facts, controls and script come back with the program
		ViewHierarchy hier = (ViewHierarchy) page.showView("adtree.views.hierarchy.ViewHierarchy");
		for(TreeNode n: hier.invisibleRoot.getChildren())
			if(n instanceof FrameWorkTreeNode && n.getProgram() == prog) {
				DelWorkspace close = new DelWorkspace();
				close.setActivePart(ProgramCheck.ANY, hier);
				close.selectionChanged(ProgramCheck.ANY, new StructuredSelection(n));
				close.run(ProgramCheck.ANY);
			}
		opener.open(exe);
		// Tasks come back in creation order: index 0 is main's renamed task and index 1 is leaf's
		// task with the browsed script.
		Task back = ADTREEPlugin.getDefault().getProgram(exe).getTasks().get(0);
		Script browsed = ADTREEPlugin.getDefault().getProgram(exe).getTasks().get(1).getScript();
		SpecialControl restored = back.getControls().iterator().next();
		Loop loop = (Loop) back.getChildren().iterator().next();
		// After reopening, the plain script must be listed exactly once among the plugin's
		// scripts.
		int plains = 0;
		for(Script s: ADTREEPlugin.getDefault().getScripts().getScripts())
			plains += s.getName().equals("plain") ? 1 : 0;
		// The restored task must keep its label, the control's kind and targets, the loop max of
		// 8, and each task's own script and parameter value.
		expect(back.getLabel().equals("Main task") && restored.getKind() == 4 && restored.getTargets().equals(control.getTargets())
			&& loop.getMax() == 8 && back.getScript().getName().equals("plain") && back.getScript().getItems().get(0).getRealValue().equals("2")
			&& browsed.getName().equals("fast") && browsed.getItems().get(0).getRealValue().equals("4")
			&& plains == 1, "persistence, listed scripts " + plains);
		// the hierarchy leaves the closed program and, closed, the open one and the colouring
		page.hideView(hier);
		// Once hidden, the hierarchy view must be absent from the listeners of the closed program,
		// the reopened program and the plugin.
		List<Object> heard = new ArrayList<Object>(List.of(listeners(prog)));
		heard.addAll(List.of(listeners(ADTREEPlugin.getDefault().getProgram(exe))));
		heard.addAll(List.of(listeners(ADTREEPlugin.getDefault())));
		expect(!heard.contains(hier), "closed hierarchy");
		// The three views are shown again at the end of the scenario.
		for(String id: List.of("adtree.views.hierarchy.ViewHierarchy", "adtree.views.log.LogView", "adtree.views.platform.NewPlatformView"))
			page.showView(id);
	}

	/** Runs the task view's launcher and waits for the result; returns the texts of the dialogs it opened. */
	static String compute(ViewTask tasks, TaskCellItem item) throws InterruptedException {
		// A result is detected by the task's workspace changing, so the workspace before the
		// launch is kept for comparison.
		Display display = Display.getCurrent();
		WorkSpace before = item.getTask().getWorkSpace();
		StringBuilder shown = new StringBuilder();
		// done is a one-element array so the anonymous closer can read the flag set after waiting;
		// until it is true, the closer reschedules itself every 100 ms.
		boolean[] done = { false };
		Runnable closer = new Runnable() {
			public void run() {
				for(Shell s: display.getShells())
					if(s.getData() instanceof Dialog && s.isVisible()) {
						shown.append(labels(s));
						((Dialog) s.getData()).close();
					}
				if(!done[0])
					display.timerExec(100, this);
			}
		};
		// The closer is started before the launch, so dialogs opened as soon as run is called are
		// also handled.
		display.timerExec(100, closer);
		ComputeWCET launch = new ComputeWCET();
		launch.init(tasks);
		launch.selectionChanged(ProgramCheck.ANY, new StructuredSelection(item));
		launch.run(ProgramCheck.ANY);
		// Events are pumped for up to 20 s until the workspace changes, with a 10 ms sleep
		// whenever the queue is empty.
		for(long end = System.currentTimeMillis() + 20000; item.getTask().getWorkSpace() == before && System.currentTimeMillis() < end; )
			if(!display.readAndDispatch())
				Thread.sleep(10);
		// the console shows its text a little later
		for(long end = System.currentTimeMillis() + 5000; !console().contains("Ending jalrotra::ipet::WCETComputation")
			&& System.currentTimeMillis() < end; )
			if(!display.readAndDispatch())
				Thread.sleep(10);
		// Set once the console shows the end marker or 5 s have passed; the closer then stops
		// rescheduling, and the events left are drained so the views take in the result.
		done[0] = true;
		// the views take the result
		while(display.readAndDispatch())
			;
		// Fails if 20 s passed without a new workspace.
		expect(item.getTask().getWorkSpace() != before, "no result");
		return shown.toString();
	}

	/** Presses the button of the label under the control; false if there is none. */
	private static boolean press(Control control, String label) {
		Control button = find(control, c -> c instanceof Button && ((Button) c).getText().equals(label));
		if(button != null)
			button.notifyListeners(SWT.Selection, new Event());
		// The caller's timer reads false as "not there yet" and tries again 100 ms later.
		return button != null;
	}

	/**
	 * The task's children are its flow facts; copying them into a list lets the checks count and
	 * index them.
	 */
	private static List<FlowFact> facts(Task task) {
		List<FlowFact> facts = new ArrayList<FlowFact>();
		task.getChildren().forEach(facts::add);
		return facts;
	}

	/**
	 * getDeclaredField looks only in the object's own class, not its superclasses; setAccessible
	 * opens private fields.
	 */
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** @return	The listeners of the object's "listeners" field, each after its class. */
	private static Object[] listeners(Object object) throws ReflectiveOperationException {
		return ((EventListenerList) field(object, "listeners")).getListenerList();
	}

	/**
	 * Depth-first, each Label's text is appended followed by a space; for example, a shell holding
	 * labels "No" and "limit" gives "No limit ".
	 */
	private static String labels(Control control) {
		String text = control instanceof Label ? ((Label) control).getText() + " " : "";
		if(control instanceof Composite)
			for(Control child: ((Composite) control).getChildren())
				text += labels(child);
		return text;
	}

	/** @return	Text of the computation console. */
	private static String console() {
		// The console is found by name; until it exists the method returns "", so every contains
		// check on it fails.
		for(IConsole c: ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if(c.getName().equals("JALROTRA Computation"))
				return ((MessageConsole) c).getDocument().get();
		return "";
	}
}
