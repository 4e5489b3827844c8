/*
 * Shows the source for a task, loop, flow fact or control selected in a view. selectionChanged
 * turns the first selected element into a program and address through the record overloads, and
 * run passes them to the inherited showSource. window is likewise an inherited field, set by init
 * and setActivePart.
 */
package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.SymAddress;
import adtree.ViewItems.ControlItem;
import adtree.ViewItems.FlowFactItem;
import adtree.ViewItems.TaskCellItem;
import adtree.ViewItems.TaskLoopItem;
import adtree.actions.AbstractShowSourceAction;
import adtree.flowfacts.FlowFact;

import jalvilia.Address;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class OpenCSource extends AbstractShowSourceAction implements IViewActionDelegate, IObjectActionDelegate {
	Prog prog;
	Address addr;

	/**
	 * Resolves the flow fact's symbolic address against its program's workspace; on failure only
	 * addr is cleared and an error dialog is shown, leaving prog from an earlier selection.
	 */
	private void record(FlowFact ff) {
		try {
			addr = ff.getActualAddress(ff.getTask().getProgram().getWorkSpace());
			prog = ff.getTask().getProgram();
		} catch (SymAddress.BadAddressException e) {
			addr = null;
			ADTREEPlugin.getDefault().doErrorDialog("can not resolve the address");
		}

	}

	private void record(ControlItem ci) {
		addr = ci.getControl().getAddress();
		prog = ci.getTask().getProgram();
	}

	@Override
	public void run(IAction action) {
		// A null address, from an unresolved flow fact or an unsupported selection, makes run do
		// nothing.
		if (addr == null) {
			return;
		}

		showSource(prog, addr);
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction,
	 *      ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object sel = ((IStructuredSelection) selection).getFirstElement();
			if (sel instanceof TaskCellItem) {
				// Tasks and loops have no overload of their own and go through one of the two
				// record methods.
				record(((TaskCellItem) sel).getTask());
			} else if (sel instanceof TaskLoopItem) {
				record(((TaskLoopItem) sel).getLoop());
			} else if (sel instanceof FlowFactItem) {
				record(((FlowFactItem) sel).getFlowFact());
			} else if (sel instanceof ControlItem) {
				record(((ControlItem) sel));
			} else {
				addr = null;
				action.setEnabled(false);
			}
		}
	}

	public void init(IViewPart view) {
		window = view.getSite().getWorkbenchWindow();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		window = targetPart.getSite().getWorkbenchWindow();
	}
}
