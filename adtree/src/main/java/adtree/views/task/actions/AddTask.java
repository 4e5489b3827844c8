/*
 * Opens the dialog for choosing a CFG to turn into a new task of the view's current program. run
 * does nothing when no program is current. Otherwise it rebuilds the cached CFGList from the
 * program's workspace, first rebinding the list to the program if the program has changed, and
 * hands the list to AddTaskDialog.
 */
package adtree.views.task.actions;

import adtree.Prog;
import adtree.views.hierarchy.CFGList;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class AddTask implements IObjectActionDelegate, IViewActionDelegate {
	
	ViewTask view;
	private Prog prog;
	private CFGList pl = new CFGList();

	public void init(IViewPart view) { this.view = (ViewTask)view; }
	
	public void run(IAction action) { 
		Prog cur_prog = view.getCurrentProgram();
		if (cur_prog == null) return;
		if (prog != cur_prog) {
			prog = cur_prog;
			pl.clearList();
			pl.setProg(prog);
			pl.fillList(prog.getWorkSpace());
		}
		else {
			pl.clearList();
			pl.fillList(prog.getWorkSpace());
		}
		// The dialog opens its own shell and returns, so run ends without waiting for a choice.
		new AddTaskDialog(view,pl);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {  }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) { }

}
