/*
 * Opens an executable for analysis, either chosen in a file dialog or picked from a pulldown of
 * recently opened files. Both paths resolve the chosen path to a workspace file, store it in the
 * inherited file field and call the inherited load. A helper also finds C source files near a
 * given path. It returns their names relative to that path.
 */
package adtree.actions;

import adtree.ADTREEPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

/**
 * This is an action for opening executable to analyze with JALROTRA.
 * 
 */
public class OpenAction extends OpenAbstractAction implements
		IWorkbenchWindowPulldownDelegate, IObjectActionDelegate {

	public void run(IAction action) {
		FileDialog fd = new FileDialog(new Shell());
		String chemin = fd.open();
		// A null result means the dialog was cancelled, so nothing is loaded.
		if (chemin == null)
			return;
		// load reads this field, so it has to be set before load is called.
		file = ADTREEPlugin.getDefault().getFile(chemin);
		if (file == null) {
			error("Bad file format.");
		}
		else load();
	}

	public String[] findFileC(String chemin) {
		File fb = new File(chemin);
		File[] fcs = null;
		CFileFilter cfilter = new CFileFilter();
		int point = 0;
		// climb up until a directory containing C files is found
		while (fb.getParentFile().listFiles(cfilter).length == 0) {
			point++;
			fb = fb.getParentFile();
		}
		fcs = fb.getParentFile().listFiles(cfilter);
		Vector<String> fcss = new Vector<String>();
		String cpth = "";
		for (int i = 0; i < point; i++)
			cpth += "../";
		for (File f : fcs) {
			fcss.add(cpth + f.getName());
		}
		return fcss.toArray(new String[0]);
	}

	public class CFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			String extension = "";
			int periodIndex = name.lastIndexOf('.');
			boolean accepted = false;

			// The dot must be neither first nor last: "main.C" is accepted, because case is
			// ignored, while ".c" and "main." are rejected.
			if (periodIndex > 0 && periodIndex < name.length() - 1) {
				extension = name.substring(periodIndex + 1).toLowerCase();
				if (extension.equals("c"))
					accepted = true;
			}
			return accepted;
		}

	}

	/**
	 * @see *IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// Stored for loadProgram, which uses this window to show the JALROTRA perspective.
		this.window = window;
	}

	public Menu getMenu(Control parent) {
		// create a menu listing the recently opened files
		Menu menu = new Menu(parent);

		Collection<String> recents = ADTREEPlugin.getDefault().getRecentFiles();
		for (final String recent : recents) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(recent);
			// The path is stored on the item so that the shared listener can read it back from the
			// event source.
			item.setData(recent);
			item.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					String path = (String) (((MenuItem) e.getSource())).getData();
					file = ADTREEPlugin.getDefault().getFile(path);
					// Recent paths that no longer resolve to a file are ignored, and no error is
					// shown.
					if (file != null)
						load();
				}
			});
		}

		return menu;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}
}
