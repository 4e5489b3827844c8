package adtree.startcheck;

import adtree.ADTREEPerspective;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.osgi.framework.Bundle;

/**
 * Test-only start-up hook of the start test: prints one "ADTREE-CHECK" line per check, then
 * closes the workbench.
 */
public class StartCheck implements IStartup {
	/**
	 * Runs the checks on the UI thread once the workbench is up.
	 */
	@Override
	public void earlyStartup() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// no quick diff job in the source editors the checks open: it may outlive the workspace
		EditorsUI.getPreferenceStore().setValue(AbstractDecoratedTextEditorPreferenceConstants.QUICK_DIFF_ALWAYS_ON, false);
		workbench.getDisplay().asyncExec(() -> {
			try {
				check(workbench);
			}
			catch(Exception e) {
				e.printStackTrace(System.out);
				report("no exception", false);
			}
			workbench.close();
		});
	}

	private static void check(IWorkbench workbench) throws Exception {
		Bundle bundle = Platform.getBundle("ADTREE");
		report("ADTREE active", bundle != null && bundle.getState() == Bundle.ACTIVE);
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		report("perspective", "adtree.perspective1".equals(page.getPerspective().getId()));
		for(String id: ADTREEPerspective.VIEWS) {
			boolean laid = page.findViewReference(id) != null;
			IViewPart view = page.showView(id);
			// a view whose creation fails is replaced by the workbench's error part
			report("view " + id, laid && view.getClass().getName().equals(id));
		}
		report("programs", page, ProgramCheck::check);
		report("settings", page, SettingsCheck::check);
		report("tasks", page, TaskCheck::check);
		report("graphs", page, GraphCheck::check);
	}

	/** One check of the start test: it throws when a job misbehaves. */
	interface Check {
		void check(IWorkbenchPage page) throws Exception;
	}

	private static void report(String what, IWorkbenchPage page, Check check) {
		boolean ok = true;
		try {
			check.check(page);
		}
		catch(Throwable e) {
			e.printStackTrace(System.out);
			ok = false;
		}
		report(what, ok);
	}

	static void expect(boolean ok, String what) {
		if(!ok)
			throw new AssertionError(what);
	}

	/** @return	The first control under the given one, itself included, that the test accepts, or null. */
	static Control find(Control control, Predicate<Control> test) {
		if(test.test(control))
			return control;
		if(control instanceof Composite)
			for(Control child: ((Composite) control).getChildren()) {
				Control found = find(child, test);
				if(found != null)
					return found;
			}
		return null;
	}

	static void run(Path dir, String... command) throws Exception {
		expect(new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor() == 0, String.join(" ", command));
	}

	/** Makes a project with a C file and the program gcc -g builds from it. */
	static IProject compile(String name, String file, String source, String exe) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		Path dir = Path.of(project.getLocation().toOSString());
		Files.writeString(dir.resolve(file), source);
		run(dir, "gcc", "-g", "-o", exe, file);
		return project;
	}

	private static void report(String what, boolean ok) {
		System.out.println("ADTREE-CHECK " + (ok ? "ok " : "FAILED ") + what);
	}
}
