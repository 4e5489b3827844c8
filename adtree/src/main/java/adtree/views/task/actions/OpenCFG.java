/*
 * Opens the CFG editor for a task or CFG cell picked in a view. selectionChanged unwraps the first
 * selected element into sel and enables the action only for a TaskCell or CFGCell. run builds a
 * CFGEditorInput from it, opens the editor and then sets the editor's fillData flag.
 */
package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.ViewItems.ViewItem;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;
import adtree.views.hierarchy.CFGCell;
import adtree.views.task.TaskCell;
import adtree.views.task.ViewTask;

import jalvilia.CFGCollection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class OpenCFG implements IViewActionDelegate, IObjectActionDelegate {
    ViewTask vt;
    /**
     * Underlying object of the last selection; it is kept across selections whose first element is
     * neither a ViewItem nor a CFGCell.
     */
    Object sel = null;
    IAction action;

    @Override
    public void run(IAction action) {
        CFGEditorInput cfgInput = null;
        if (sel instanceof TaskCell) {
            TaskCell tskCell = (TaskCell) sel;
            // For a task with a workspace, the first CFG of that workspace's collection is paired
            // with the task; when there is no workspace or no collection, the cell's entry CFG and
            // the task's program are used instead.
            if (tskCell.getTask().getWorkSpace() != null) {
                CFGCollection coll = CFGCollection.get(tskCell.getTask()
                        .getWorkSpace());
                if (coll != null) {
                    cfgInput = new CFGEditorInput(coll.get(0), tskCell.getTask());
                }
            }
            if (cfgInput == null) {
                cfgInput = new CFGEditorInput(tskCell.getEntry(), tskCell.getTask().getProgram());
            }
        } else if (sel instanceof CFGCell) {
            CFGCell cfgCell = (CFGCell) sel;
            cfgInput = new CFGEditorInput(cfgCell.getCFG(), cfgCell.getProgram());
        }

        // Any other selection yields no input, so nothing is opened.
        if (cfgInput == null) {
            return;
        }

        Object editor = null;
        try {
            editor = ADTREEPlugin.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage()
                    .openEditor(cfgInput, "adtree.editor.jung.CFGEditorPart");
        } catch (PartInitException e) {
            // On failure editor stays null, so the fillData step below is skipped.
            e.printStackTrace();
        }

        // mark the editor to fill in its data
        if (editor instanceof CFGEditorPart) {
            CFGEditorPart cfgEditor = (CFGEditorPart) editor;
            if (!cfgEditor.fillData) {
                cfgEditor.fillData = true;
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.action = action;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            Object first = ((IStructuredSelection) selection).getFirstElement();
            if (first instanceof ViewItem) {
                sel = ((ViewItem) first).getObject();
            } else if (first instanceof CFGCell) {
                sel = first;
            }
            // Enablement is recomputed from sel even when this element did not replace it.
            action.setEnabled(isEnable());
        }
    }

    public boolean isEnable() {
        if ((sel instanceof TaskCell) || (sel instanceof CFGCell)) {

            return true;
        }
        return false;
    }

    @Override
    public void init(IViewPart view) {
        // The view must be a ViewTask or this cast throws ClassCastException; setActivePart has
        // the same requirement for the target part.
        vt = (ViewTask)view;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        vt = (ViewTask)targetPart;
    }
}
