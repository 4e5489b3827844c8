/*
 * Event listener with callbacks for a WCET computation and a selected task cell.
 */
package adtree.controler;

import adtree.views.task.TaskCell;

import java.util.EventListener;

public interface EditorColorListener extends EventListener
{	
	public void wcetCompute();

	public void selectedTask(TaskCell tc);
}
