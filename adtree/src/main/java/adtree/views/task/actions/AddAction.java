/*
 * Adds a loop bound property (maximum, minimum or total) under a selected loop node of the task
 * view. selectionChanged maps the invoking action's id to a kind and remembers the selected
 * TaskLoopItem; enable then greys the action out when that loop already has a property of that
 * kind. run builds the LoopPropertyItem, attaches it to the loop node, and asks the view to
 * refresh, reveal and start editing it. kind, taskLoopItem and action are shared between these
 * calls, so run works on whatever selectionChanged last stored.
 */
package adtree.views.task.actions;

import adtree.ViewItems.LoopPropertyItem;
import adtree.ViewItems.TaskLoopItem;
import adtree.ViewItems.ViewItem;
import adtree.flowfacts.Loop;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class AddAction implements IViewActionDelegate, IObjectActionDelegate {
	TaskLoopItem taskLoopItem;
	IAction action;
	/**
	 * -1 marks an unrecognised action id: run then returns without adding anything, and enable
	 * disables the action.
	 */
	int kind = -1;

	ViewTask view;
	
	public void init(IViewPart view) { this.view = (ViewTask)view; }	

	public void run(IAction action) {
		LoopPropertyItem item;
		// 0 = max, 1 = min, 2 = total
		switch (kind) {
		case LoopPropertyItem.MAX:
			item = new LoopPropertyItem(taskLoopItem,(Loop)taskLoopItem.getObject(),LoopPropertyItem.MAX);
			break;
		case LoopPropertyItem.MIN:
			item = new LoopPropertyItem(taskLoopItem,(Loop)taskLoopItem.getObject(),LoopPropertyItem.MIN);
			break;
		case LoopPropertyItem.TOTAL:
			item = new LoopPropertyItem(taskLoopItem,(Loop)taskLoopItem.getObject(),LoopPropertyItem.TOTAL);
			break;
		default:
			return;
		}
		
		// add the new property item to the taskLoopitem node
		taskLoopItem.addLoopItem(item);

		// refresh display
		view.refresh(taskLoopItem);
		// Reveals the new item at level 1 and opens it for editing so its value can be typed
		// straight away.
		view.reveal(item,1);
		view.edit(item);		
	}	

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		// detect kind of propery action
		if (action.getId().equals("adtree.actions.TaskLoopItem.addmax")) kind = LoopPropertyItem.MAX;
		else if (action.getId().equals("adtree.actions.TaskLoopItem.addmin")) kind = LoopPropertyItem.MIN;
		else if (action.getId().equals("adtree.actions.TaskLoopItem.addtotal")) kind = LoopPropertyItem.TOTAL;
		
		else kind = -1; // Unknown action

		if (selection instanceof IStructuredSelection) { 
			if (selection.isEmpty()) { // selection is empty
				return;
			} else {
				Object o = ((IStructuredSelection)selection).getFirstElement();
				// Any other first element leaves the previous taskLoopItem and the enabled state
				// untouched.
				if (o instanceof TaskLoopItem) {
					taskLoopItem = (TaskLoopItem)o;
					this.enable();
				}
			}
		}

	} 

	// active or not the menu
	public void enable () {
		// The action is enabled unless a property of the same kind is already present.
		if (kind == -1) action.setEnabled(false); 
		else { action.setEnabled(true);
			for (ViewItem item: taskLoopItem.getProperties()) {
				if (!(item instanceof LoopPropertyItem)) continue;
				else {
					LoopPropertyItem prop = (LoopPropertyItem)item;
					// For example, a loop that already holds a MAX property greys out the add-max
					// entry, while add-min and add-total stay enabled.
					if (prop.getKind() == kind) {
						action.setEnabled(false);
						break;
					}	
				}
			}
		}
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) { view = (ViewTask)targetPart; }

}
