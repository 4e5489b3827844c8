/*
 * Renames a task through an input dialog. selectionChanged remembers the first selected ViewItem
 * and its object, and enables the action only when that object is a TaskCell. run asks for the new
 * name and, on OK, writes it both to the task's label and to the view item's name, then refreshes
 * the view.
 */
package adtree.views.task.actions;

import adtree.ViewItems.ViewItem;
import adtree.views.task.TaskCell;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class EditTaskName implements IViewActionDelegate {
	ViewTask viewT;
	ViewItem tskCellItem;
	Object tskCell;
	IAction action;
	
	public void run(IAction action) { 
		InputDialog dlg = new InputDialog(
				Display.getCurrent().getActiveShell(),
				"",
				"Edit task name (1-25 characters)",
				"", new LengthValidator());
		if (dlg.open() == Window.OK) {
			((TaskCell)tskCell).getTask().setLabel(dlg.getValue());
			tskCellItem.setName(dlg.getValue());
			viewT.refresh();
		}
	}	
	class LengthValidator implements IInputValidator {
		public String isValid(String newText) {
			// Returning null means the text is accepted: "" gives "Too short", 26 characters give
			// "Too long", and 1 to 25 characters pass.
			int len = newText.length();

			if (len < 1) return "Too short";
			if (len > 25) return "Too long";

			return null;
		}
	}	
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;	
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) { // selection is not empty
			Object o = ((IStructuredSelection)selection).getFirstElement();
			if (o instanceof ViewItem) {
				tskCellItem = (ViewItem)o;
				tskCell = tskCellItem.getObject();
				// Other selections keep the previous item and the previous enabled state.
				this.action.setEnabled(isEnable());
			}
		}
	} 

	public boolean isEnable() {
		if (tskCell instanceof TaskCell) return true;
		return false;
	}

	public void init(IViewPart view) {
		viewT = (ViewTask)view;
	}
}
