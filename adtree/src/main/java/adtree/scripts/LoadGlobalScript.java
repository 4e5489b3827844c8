/*
 * Runs a view action that opens the script selection dialog for the task view's current program.
 * It passes in the program's current script and the platform architecture. A script that comes
 * back different from the current one becomes the program's global script, and the view is then
 * refreshed.
 */
package adtree.scripts;

import adtree.ViewItems.TaskCellItem;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class LoadGlobalScript implements IViewActionDelegate {
	ViewTask viewT;
	TaskCellItem tskCell;
	IAction action;

	@Override
	public void init(IViewPart view) {
		this.viewT = (ViewTask) view;
	}

	@Override
	public void run(IAction action) {
		Script script =
			ScriptDialog.run(
				viewT.getSite().getShell(),
				viewT.getCurrentProgram().getScript(),
				viewT.getCurrentProgram().getWorkSpace().getPlatform().getIdentification().getArchitecture());
		// This compares references, not contents. Cancel hands back the very same object, so it
		// changes nothing.
		if(script != viewT.getCurrentProgram().getScript()) {
			viewT.getCurrentProgram().setGlobalScript(script);
			viewT.refresh();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public boolean isEnable() {
		if (viewT.getCurrentProgram()!=null) return true;
		else return false;
	}
}
