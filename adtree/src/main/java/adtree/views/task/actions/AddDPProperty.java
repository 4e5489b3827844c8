/*
 * Adds a path or substitution entry to the debug-path data of a task. selectionChanged turns the
 * action id into m_kind and, when the first selected row is a PropertyCustomItem under a
 * DebugInfoItem, remembers that parent. run hands m_kind to the parent's addDPPropertyItem, then
 * refreshes the parent, reveals the returned item and opens it for editing.
 */
package adtree.views.task.actions;

import adtree.ViewItems.DebugInfoItem;
import adtree.ViewItems.PropertyCustomItem;
import adtree.ViewItems.ViewItem;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class AddDPProperty implements IViewActionDelegate,IObjectActionDelegate  {
	private ViewTask m_viewTask;
	private DebugInfoItem m_tskDPCellItem;
	/**
	 * Passed unchanged to addDPPropertyItem, including -1 for an unknown action id.
	 */
	private int m_kind = -1;
	
	public void init(IViewPart view) { m_viewTask = (ViewTask)view; }

	public void run(IAction action) {
		ViewItem newItem = m_tskDPCellItem.addDPPropertyItem(m_kind);

		// refresh display
		m_viewTask.refresh(m_tskDPCellItem);
		m_viewTask.reveal(newItem,1);
		m_viewTask.edit(newItem);
	}	

	public void selectionChanged(IAction action, ISelection selection) {
		// detect kind of property action: 1 = path, 2 = substitution
		if 		(action.getId().equals("adtree.actions.TaskDPPathItem")) 	m_kind = 1;
		else if (action.getId().equals("adtree.actions.TaskDPSubstitutionItem")) m_kind = 2;
		
		else	  m_kind = -1; // Unknown action

		if (selection instanceof IStructuredSelection && !selection.isEmpty()) { // selection is not empty
			Object o = ((IStructuredSelection)selection).getFirstElement();
			// Only the rows under "Debug Paths" have a DebugInfoItem parent; the task rows are
			// ignored.
			if (o instanceof PropertyCustomItem && ((PropertyCustomItem)o).getParent() instanceof DebugInfoItem) {
				// A selection that doesn't match keeps the DebugInfoItem from the last matching
				// selection.
				m_tskDPCellItem = (DebugInfoItem)((PropertyCustomItem)o).getParent();
			}
		}

	} 

	public void setActivePart(IAction action, IWorkbenchPart targetPart) { m_viewTask = (ViewTask)targetPart; }

}
