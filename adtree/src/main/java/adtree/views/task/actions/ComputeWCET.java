package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.ViewItems.TaskCellItem;
import adtree.views.task.ViewTask;
import adtree.views.task.WCETJob;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Starts the WCET computation of the task selected in the task view: creates a {@link WCETJob}
 * and schedules it; the job fires {@code Task.fireWCETCompute} once its log parser exists.
 */
public class ComputeWCET implements IViewActionDelegate {
	ViewTask view;
	TaskCellItem item;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IViewPart view) {
		this.view = (ViewTask)view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(IAction action) {
		if(item == null)
			return;
		WCETJob job = new WCETJob("WCET of " + item.getTask().getLabel(), view, item,
			ADTREEPlugin.getDefault().getSpy());
		job.schedule();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		item = null;
		if(selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection)selection).getFirstElement();
			if(first instanceof TaskCellItem)
				item = (TaskCellItem)first;
		}
		action.setEnabled(item != null);
	}

}
