package adtree.views.task;

import adtree.Task;
import adtree.ViewItems.TaskCellListener;

import java.util.Vector;

import jalvilia.CFG;

/**
 * Model of a task row of the task view (the object of its TaskCellItem).
 */
public class TaskCell {
	private Task task;
	Vector<TaskCellListener> itemListener = new Vector<TaskCellListener>();

	/**
	 * Build the cell of a task.
	 * @param task	Task.
	 */
	public TaskCell(Task task) {
		this.task = task;
	}

	/**
	 * Get the task.
	 * @return	Task.
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * Add a listener told of script changes and unresolved controls.
	 * @param listener	Listener.
	 */
	public void addItemListener(TaskCellListener listener) {
		itemListener.add(listener);
	}

	/**
	 * Get the WCET of the task.
	 * @return	0 if not computed, -1 if unbounded, else cycles.
	 */
	public long getWCET() {
		return task.getWCET();
	}

	/**
	 * Get the entry CFG in the program workspace.
	 * @return	Entry CFG or null.
	 */
	public CFG getEntry() {
		return Task.findCFG(task.getProgram().getWorkSpace(), task.getName());
	}
}
