/*
 * Deletes the selected rows of the task view. selectionChanged gathers the selected ViewItems and
 * sets the action's text and enabled state from them. run passes each gathered item to the view's
 * delete.
 */
package adtree.views.task.actions;

import adtree.ViewItems.ViewItem;
import adtree.views.task.ViewTask;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class DeleteItem implements IViewActionDelegate, IObjectActionDelegate {
	ArrayList<ViewItem> m_itemList = new ArrayList<ViewItem>();
	IWorkbenchWindow window;
	IAction action;
	ViewTask view;
	/**
	 * While true, selectionChanged leaves the list and the action alone, so a selection change
	 * during run does not clear the list being iterated.
	 */
	boolean deleting;
			
	public void init(IViewPart view) {
		this.view=(ViewTask)view;
		this.window=this.view.getSite().getWorkbenchWindow();
	}

	public void run(IAction action) { 
		if (m_itemList.size() == 0) return;

		deleting = true;
		for (ViewItem item : m_itemList)
			view.delete(item);
		deleting = false;		
	}

	public void selectionChanged(IAction action, ISelection selection) { 
		this.action = action;

		// A non-structured selection, or one arriving during deletion, leaves the list, text and
		// enabled state as they were.
		if (selection instanceof IStructuredSelection && !deleting) {
			m_itemList.clear();
			
			// An empty selection clears the list, so run returns straight away, but the text and
			// enabled state are kept.
			if (!selection.isEmpty()) { // selection is not empty
				Object[] selectionArray = ((IStructuredSelection)selection).toArray();
				if (selectionArray.length > 1) action.setText("Delete these items");
				else action.setText("Delete this item");
				
				for (Object sel : selectionArray){
					// A selection that includes any non-ViewItem disables the action; items
					// already gathered remain in the list.
					if (!(sel instanceof ViewItem)) { // not a view item
						action.setEnabled(false);
						break;
					}	
					else {
						ViewItem item = ((ViewItem) sel);
						m_itemList.add(item);
						action.setEnabled(item.isDeletable());
						// The first non-deletable item disables the action and stops the scan;
						// when every item is deletable, the action ends enabled.
						if (!item.isDeletable()) return;
					}
				} // end of for
				return;
			} // end of if
		}	
	} 

	public void setActivePart(IAction action, IWorkbenchPart targetPart) { view = (ViewTask)targetPart; }

}
