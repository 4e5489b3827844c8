/*
 * Shows the C source for the selected CFG by passing its program and its address to the inherited
 * showSource. selectionChanged keeps the last selected CFGCell and setActivePart sets the
 * inherited window from the part.
 */
package adtree.views.hierarchy.actions;

import adtree.actions.AbstractShowSourceAction;
import adtree.views.hierarchy.CFGCell;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CFGOpenCSource extends AbstractShowSourceAction implements IObjectActionDelegate {
	
	CFGCell sel;


	public void run(IAction action) {
		
		showSource(sel.getProgram(),sel.getCFG().getAddress());
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection){
			if (!selection.isEmpty()){

				Object obj = ((IStructuredSelection)selection).getFirstElement();
				
				// Elements that are not CFGCell, and empty selections, keep the earlier cell. run
				// then shows the source of that earlier cell.
				if (obj instanceof CFGCell){
					sel=(CFGCell)obj;
				}
			}
		}

	}


	@Override
	public void setActivePart(IAction action, IWorkbenchPart part) {
		window=part.getSite().getWorkbenchWindow();
	}

}
