/*
 * Moves a debug path entry one place up or down among its siblings. selectionChanged maps the
 * action id to m_move and, when the first selected row is a DebugPathItem, stores it together with
 * its parent PropertyCustomItem. run asks the parent to move the entry, then refreshes the parent
 * and reveals the entry so it stays in sight at its new place.
 */
package adtree.views.task.actions;

import adtree.ViewItems.DebugPathItem;
import adtree.ViewItems.PropertyCustomItem;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class ChangePropertyOrder implements IViewActionDelegate, IObjectActionDelegate {
	private ViewTask m_viewTask;
	private DebugPathItem m_tskDPPropertyItem;
	private PropertyCustomItem m_propertyCustomItem;
	/**
	 * 1 moves up, 2 moves down, and -1 marks an unknown action id.
	 */
	private int m_move = -1;
	
	public void init(IViewPart view) { m_viewTask = (ViewTask)view; }

	public void run(IAction action) {
		// 1 = up, 2 = down
		switch(m_move) {
		case 1:
			m_propertyCustomItem.moveUp(m_tskDPPropertyItem);
			break;
		case 2:
			m_propertyCustomItem.moveDown(m_tskDPPropertyItem);
			break;
		default:
			// An unknown move changes nothing, but the refresh and reveal below still run.
			break;				
		}
		
		m_viewTask.refresh(m_propertyCustomItem);
		m_viewTask.reveal(m_tskDPPropertyItem,1);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// detect kind of move action
		if 		(action.getId().equals("adtree.views.task.actions.ChangePropertyOrderUp"))
			m_move = 1;
		else if (action.getId().equals("adtree.views.task.actions.ChangePropertyOrderDown"))
			m_move = 2;
		else	  m_move = -1; // Unknown action

		if (selection instanceof IStructuredSelection) {
			if (!selection.isEmpty()) { // selection is not empty
				Object o = ((IStructuredSelection)selection).getFirstElement();
				if (o instanceof DebugPathItem) {
					m_tskDPPropertyItem = (DebugPathItem)o;
					// The parent is cast to PropertyCustomItem, so a DebugPathItem is expected to
					// sit directly under one.
					m_propertyCustomItem = (PropertyCustomItem)m_tskDPPropertyItem.getParent();
				}
			}
		}
	} 

	public void setActivePart(IAction action, IWorkbenchPart targetPart) { m_viewTask = (ViewTask)targetPart; }
}
