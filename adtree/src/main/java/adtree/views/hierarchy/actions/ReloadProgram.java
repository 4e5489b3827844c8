package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.treenode.FrameWorkTreeNode;
import adtree.views.hierarchy.ViewHierarchy;

import jalvilia.Manager;
import jalvilia.JalrotraException;
import jalvilia.WorkSpace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ReloadProgram implements IObjectActionDelegate {
 
	
	ViewHierarchy view;
	 
	private ISelection selection;


	public ReloadProgram() {

	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		view= (ViewHierarchy) targetPart;
	}

	/**
	 * Reloads the selected program from its OS path with the default manager and the load
	 * parameters it was opened with, and hands the new workspace to the program. If loading
	 * fails, an error dialog is shown and reload is not called.
	 */
	public void run(IAction action) {
		IStructuredSelection ssel;
		ssel = (IStructuredSelection) selection;
		FrameWorkTreeNode ws_node = (FrameWorkTreeNode) ssel.getFirstElement();
		Prog prog = ws_node.getProgram();
		WorkSpace ws;
		try {
			ws = Manager.DEFAULT.load(prog.getOSPath(), prog.getLoadParams());
			prog.reload(ws);
		} catch (JalrotraException e) {
			ADTREEPlugin.getDefault().doErrorDialog("ERROR: cannot load the file: " +e.getMessage());
		}
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	
}
