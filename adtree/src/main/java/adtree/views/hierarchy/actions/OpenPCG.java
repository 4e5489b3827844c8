/*
 * Opens the program call graph editor rooted at the selected CFG cell. The input is tied to the
 * task of a parent WorkingTreeNode when there is one, and to the cell's program otherwise.
 * selectionChanged records the cell and disables the action when the first element is of another
 * type.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.callgraph.PCGEditorInput;
import adtree.treenode.WorkingTreeNode;
import adtree.views.hierarchy.CFGCell;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

public class OpenPCG  implements IViewActionDelegate{
	
	CFGCell sel;
	
		
	public void run(IAction action) {
		
		PCGEditorInput input;
		if (sel.getParent() instanceof WorkingTreeNode){
			WorkingTreeNode wnode = (WorkingTreeNode)sel.getParent();
			 input = new PCGEditorInput(sel.getCFG(),wnode.getTask());
		} else {
			 input = new PCGEditorInput(sel.getCFG(),sel.getProgram());
		}
		
		try {
			ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input,"adtree.editor.jung.PCGEditorPart");
		} catch (PartInitException e) {
			// If the call graph editor cannot be opened, the error is logged and no dialog is
			// shown.
			ADTREEPlugin.logError("Can not open ProgramCallGraph editor", e);
		}
		
		
		
	}
	public void selectionChanged(IAction action, ISelection selection) {
		 if (selection instanceof IStructuredSelection){
			if (!selection.isEmpty()){
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				if (obj instanceof CFGCell){
					sel=(CFGCell)obj;
				} else {
					// Disabling does not clear the earlier cell, and this method never enables the
					// action again.
					action.setEnabled(false);						
				}
			}
		 }
	}
	public void init(IViewPart view) {
		
	}
}
