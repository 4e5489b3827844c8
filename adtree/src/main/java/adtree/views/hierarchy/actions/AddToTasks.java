/*
 * Adds every selected CFG cell as a task in the task view, opening that view first if it is
 * missing. setActivePart keeps the workbench window of the hierarchy view and selectionChanged
 * keeps the selection. run reads both, so both must be called before it.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.views.hierarchy.CFGCell;
import adtree.views.hierarchy.ViewHierarchy;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class AddToTasks implements IObjectActionDelegate {



	private ISelection selection;
	
	IWorkbenchWindow window;
	
	public AddToTasks(){
		super();		
	}

	public void run(IAction action) {
		addOnTaskList();
	}
	
	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel;
		
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The cast means this action can only be contributed to the hierarchy view; any other part
		// throws ClassCastException.
		window= ((ViewHierarchy) targetPart).getSite().getWorkbenchWindow();
		
	}


	
	private void addOnTaskList() {
		
		IStructuredSelection ssel;
		try {

			IWorkbenchPage page = window.getActivePage();
			ViewTask view = (ViewTask) page
					.findView("adtree.views.task.ViewTask");
			// When the task view is not found, the task perspective is shown first. If the view is
			// still absent, it is opened explicitly and looked up again on the same page.
			if (view == null) {			
				IWorkbench workbench = window.getWorkbench();			
				workbench.showPerspective(
						"adtree.perspective1", window);
				view = (ViewTask) page.findView("adtree.views.task.ViewTask");
				if (view == null) {			
					
					window.getActivePage().showView("adtree.views.task.ViewTask");
					view= (ViewTask) page
							.findView("adtree.views.task.ViewTask");
				}
			}

			ssel = (IStructuredSelection) selection;

			// Each selected element must be a CFGCell, or the cast fails. Each one becomes a task
			// built from its CFG and its name.
			for (Object o: ssel.toArray()) {
				CFGCell select = (CFGCell) o;
				view.addTask(select.getCFG(), select.getName());
			}

		} catch (WorkbenchException e) {
			// Failures from showing the perspective or the view are only logged, so the user sees
			// no dialog.
			ADTREEPlugin.logError("cannot add this task", e);
		}

	}
}
