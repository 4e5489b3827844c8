/*
 * Keeps the hierarchy view given as the active part; run and selectionChanged have empty bodies,
 * so choosing the action changes nothing.
 */
package adtree.views.hierarchy.actions;

import adtree.views.hierarchy.ViewHierarchy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CFGDesactivate implements IObjectActionDelegate {
	ViewHierarchy view;

	public CFGDesactivate() {
	}

	public void run(IAction action) {
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		view = (ViewHierarchy) targetPart;
	}

}
