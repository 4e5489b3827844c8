/*
 * Pastes the copy held by the plugin's controler onto a selected branch item: selectionChanged
 * stores the branch, and run sets its value to the current copy.
 */
package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.ViewItems.BranchControlItem;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PasteAction implements IObjectActionDelegate {

    /**
     * Set only when the selected element is a branch and a copy exists; run relies on it being
     * non-null.
     */
    BranchControlItem branchItem = null;
    IAction action;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }



    @Override
    public void run(IAction action) {
        branchItem.setValue(ADTREEPlugin.controler.getCopy());
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction,
     *      ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.action = action;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            // With no copy available, or for any other element, the action is disabled and the
            // branch from an earlier selection is kept.
            if (obj instanceof BranchControlItem && ADTREEPlugin.controler.getCopy() != null) {
                branchItem = (BranchControlItem) obj;
            } else {
                action.setEnabled(false);
            }
        }
    }

}
