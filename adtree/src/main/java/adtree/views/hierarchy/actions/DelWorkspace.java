/*
 * Saves the program of the selected workspace node and then removes it from the plugin.
 * setActivePart casts the part to the hierarchy view and selectionChanged keeps the selection for
 * run.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.treenode.FrameWorkTreeNode;
import adtree.views.hierarchy.ViewHierarchy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DelWorkspace  implements IObjectActionDelegate{

	 
	
	ViewHierarchy view;
	 
	 private ISelection selection;

	public DelWorkspace() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		view= (ViewHierarchy) targetPart;
	}

	public void run(IAction action) {
		IStructuredSelection ssel;
		ssel = (IStructuredSelection) selection;
		// The first selected element must be a FrameWorkTreeNode, or the cast fails.
		FrameWorkTreeNode ws_node = (FrameWorkTreeNode) ssel.getFirstElement();
		Prog prog = ws_node.getProgram();
		// Saving happens before removal, so the program's state is written while the plugin still
		// holds it.
		prog.save();
		ADTREEPlugin.getDefault().removeProgram(prog);
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	
}
