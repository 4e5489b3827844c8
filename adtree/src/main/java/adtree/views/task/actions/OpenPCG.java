/*
 * Opens a PCGEditorInput editor for a task or CFG cell picked in a view. selectionChanged keeps
 * the first selected element, unwrapped from a ViewItem, in m_selection and enables the action
 * only for a TaskCell or CFGCell. run builds the input from it, opens the editor registered under
 * the id given below and sets the editor's m_fillData flag.
 */
package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.ViewItems.ViewItem;
import adtree.callgraph.PCGEditorInput;
import adtree.callgraph.PCGEditorPart;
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

public class OpenPCG implements IViewActionDelegate, IObjectActionDelegate {
    ViewTask m_viewtask;
    /**
     * Last usable selected object; a selection whose first element is neither a ViewItem nor a
     * CFGCell leaves it unchanged.
     */
    Object m_selection = null;
    IAction m_action;

    @Override
    public void run(IAction action) {
        PCGEditorInput cgInput = null;
        if (m_selection instanceof TaskCell) {
            TaskCell tskCell = (TaskCell) m_selection;
            // A task with a workspace and a CFG collection is shown from the collection's first
            // CFG together with the task; otherwise the cell's entry and the task's program form
            // the input.
            if (tskCell.getTask().getWorkSpace() != null) {
                CFGCollection coll = CFGCollection.get(tskCell.getTask()
                        .getWorkSpace());
                if (coll != null) {
                    cgInput = new PCGEditorInput(coll.get(0), tskCell.getTask());
                }
            }
            if (cgInput == null) {
                cgInput = new PCGEditorInput(tskCell.getEntry(), tskCell.getTask().getProgram());
            }
        } else if (m_selection instanceof CFGCell) {
            CFGCell cfgCell = (CFGCell) m_selection;
            cgInput = new PCGEditorInput(cfgCell.getCFG(), cfgCell.getProgram());
        }

        if (cgInput == null) {
            return;
        }

        Object editor = null;
        try {
            editor = ADTREEPlugin.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage()
                    .openEditor(cgInput, "adtree.editor.jung.PCGEditorPart");
        } catch (PartInitException e) {
            // If opening fails, editor stays null and the flag below is not set.
            e.printStackTrace();
        }

        // mark the editor to fill in its data
        if (editor instanceof PCGEditorPart) {
            PCGEditorPart cgEditor = (PCGEditorPart) editor;
            // Setting m_fillData marks the opened editor to fill in its data; an editor that
            // already has the flag is left as is.
            if (!cgEditor.m_fillData) {
                cgEditor.m_fillData = true;
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        m_action = action;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            Object first = ((IStructuredSelection) selection).getFirstElement();
            if (first instanceof ViewItem) {
                m_selection = ((ViewItem) first).getObject();
            } else if (first instanceof CFGCell) {
                m_selection = first;
            }
            m_action.setEnabled(isEnable());
        }
    }

    public boolean isEnable() {
        if ((m_selection instanceof TaskCell) || (m_selection instanceof CFGCell)) {
            return true;
        }
        return false;
    }

    @Override
    public void init(IViewPart view) {
        // The view, like the target part in setActivePart, must be a ViewTask or the cast throws
        // ClassCastException.
        m_viewtask = (ViewTask)view;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        m_viewtask = (ViewTask)targetPart;
    }
}
