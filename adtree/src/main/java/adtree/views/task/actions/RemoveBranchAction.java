/*
 * Removes a selected branch from its parent control: selectionChanged stores the branch and sets
 * enablement from its address, and run detaches it and refreshes the parent in its monitor.
 */
package adtree.views.task.actions;

import adtree.ViewItems.BranchControlItem;
import adtree.ViewItems.ControlItem;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

public class RemoveBranchAction implements IViewActionDelegate {

    BranchControlItem sel;
    IWorkbenchWindow window;
    IAction action;

    public void init(IViewPart view) {
        window = view.getSite().getWorkbenchWindow();
    }

    public void run(IAction action) {
        // The branch's parent must be a ControlItem, otherwise the cast throws ClassCastException.
        ControlItem parentItem = (ControlItem) sel.getParent();
        parentItem.removeABranch(sel);
        parentItem.getMonitor().refresh(parentItem);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.action = action;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            // Other elements leave sel and the action's enabled state from the previous selection.
            if (obj instanceof BranchControlItem) {
                sel = (BranchControlItem) obj;
                enable();
            }
        }
    }

    public void enable() {
        // Only a branch with an address can be removed.
        if (sel.getAddress() == null) {
            action.setEnabled(false);
        } else {
            action.setEnabled(true);
        }
    }
}
