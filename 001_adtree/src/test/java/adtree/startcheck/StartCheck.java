package adtree.startcheck;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Test-only start-up hook of the start test: prints one "ADTREE-CHECK" line per check, then
 * closes the workbench.
 */
public class StartCheck implements IStartup {
	static final String[] VIEWS = {
		"adtree.views.hierarchy.ViewHierarchy",
		"adtree.views.task.ViewTask",
		"adtree.views.property.ViewProperty",
		"adtree.views.log.LogView",
		"adtree.views.platform.NewPlatformView"
	};

	/**
	 * Runs the checks on the UI thread once the workbench is up.
	 */
	@Override
	public void earlyStartup() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> {
			try {
				check(workbench);
				settle(workbench.getDisplay());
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
		for(String id: VIEWS) {
			boolean laid = page.findViewReference(id) != null;
			IViewPart view = page.showView(id);
			// a view whose creation fails is replaced by the workbench's error part
			report("view " + id, laid && view.getClass().getName().equals(id));
		}
		report("programs", ProgramCheck.passes(page));
		report("settings", SettingsCheck.passes(page));
		report("tasks", TaskCheck.passes(page));
		report("graphs", GraphCheck.passes(page));
	}

	/** Lets the jobs the checks started (an editor's quick diff) end before the workbench closes. */
	private static void settle(Display display) throws InterruptedException {
		for(long end = System.currentTimeMillis() + 10000; !Job.getJobManager().isIdle() && System.currentTimeMillis() < end; )
			if(!display.readAndDispatch())
				Thread.sleep(10);
	}

	private static void report(String what, boolean ok) {
		System.out.println("ADTREE-CHECK " + (ok ? "ok " : "FAILED ") + what);
	}
}
