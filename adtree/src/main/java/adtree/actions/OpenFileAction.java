/*
 * Context-menu action that enables itself only when the first selected element is a file in a
 * project with the C nature that ADTREEPlugin.isSupported accepts. It records that file in the
 * inherited file field and passes it to the inherited load() when run. setActivePart stores the
 * target part and its workbench window. selectionChanged sets or clears file. run proceeds only
 * when both a file and a part are present; with no file it shows an error, and with no part it
 * does nothing.
 */
package adtree.actions;

import adtree.ADTREEPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The ADTREE OpenFile Action.
 * 
 */
public class OpenFileAction extends OpenAbstractAction implements
		IObjectActionDelegate {

	IAction action;
	
	IWorkbenchPart m_part;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.action = action;
		m_part = targetPart;
		// window is an inherited field, taken from the part's site each time the active part
		// changes.
		window = targetPart.getSite().getWorkbenchWindow();
	}

	@Override
	/**
	 * The method executed (once the action is selected in the menu)
	 */
	public void run(IAction action) {
		// file is set only by selectionChanged, so null means the latest selection was rejected.
		if (file != null) {
			// If no part has been set yet, run does nothing and reports no error.
			if (m_part != null) {
				try {
					load();
				} 
				catch (Exception e) {
					// Failures from load are only printed to the console; the user sees no
					// message.
					e.printStackTrace();
				}
			}
		} 
		else {
			error("Select an executable first !");
		}
	}

	@Override
	/**
	 * Manages the enabling of the action (in the context menu)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			// Only the first selected element is checked; any further elements are ignored.
			if (first instanceof IFile) {
				try {
					IFile f = (IFile) first;
					IProject project = f.getProject();
					if (project != null) {
						IProjectNature nature = project
								.getNature("org.eclipse.cdt.core.cnature");
						if (nature != null) 
							// Verify that the selected file is supported
							if(ADTREEPlugin.isSupported(f)){
								file = f;
								action.setEnabled(true);
								return;
							}
					}
				}

				catch (CoreException e) {
				}
			}

		}

		// Every path that does not return above ends here, so a rejected selection also clears
		// file and run will report the error.
		action.setEnabled(false);
		file = null;
	}

}
