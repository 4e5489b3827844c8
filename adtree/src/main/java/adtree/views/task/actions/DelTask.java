/*
 * Removes the selected tasks from their programs. selectionChanged collects every selected
 * TaskCellItem, words the menu entry in singular or plural, and enables it only when at least one
 * was found. run removes each collected task through the program that owns it.
 */
package adtree.views.task.actions;

import adtree.ViewItems.TaskCellItem;
import adtree.views.task.ViewTask;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class DelTask implements IObjectActionDelegate, IViewActionDelegate {
	ViewTask view;
	ArrayList<TaskCellItem> m_taskCellItemList = new ArrayList<TaskCellItem>();
	/**
	 * Set only while run's loop is removing tasks.
	 */
	boolean deleting = false;
			
	public void run(IAction action) { 
		if (m_taskCellItemList.size() == 0) return;

		deleting = true;
		for (TaskCellItem cellItem : m_taskCellItemList)
			cellItem.getTask().getProgram().removeTask(cellItem.getTask());
		deleting = false;
	}	

	public void selectionChanged(IAction action, ISelection selection) { 
		// While deleting, selectionChanged does not clear the list that the removal loop is
		// iterating; it only disables the action.
		if (!deleting) {
			action.setEnabled(true);
			m_taskCellItemList.clear();
			if (selection instanceof IStructuredSelection && !selection.isEmpty()) { // selection is not empty
				Object[] selectionArray = ((IStructuredSelection)selection).toArray();
				// The text counts every selected element, including ones that are not
				// TaskCellItems.
				if (selectionArray.length > 1) action.setText("Delete these tasks");
				else action.setText("Delete this task");

				for (Object sel : selectionArray){
					if (sel instanceof TaskCellItem) {
						m_taskCellItemList.add((TaskCellItem)sel);
					}
				} // end of for
				action.setEnabled(m_taskCellItemList.size()!=0);
				return;
			}
		}
		// Reached for an empty or non-structured selection, and during deletion.
		action.setEnabled(false);
	} 

	public void setActivePart(IAction action, IWorkbenchPart targetPart) { view = (ViewTask)targetPart; }

	public void init(IViewPart view) { this.view = (ViewTask)view; }
}
