/*
 * Lists the CFGs computed for the current Task as CFGCells, with one cell per entry in the
 * CFGCollection of the task's workspace. getCFGList builds the cells lazily and rebuilds them
 * after setTask. reset drops both the task and the cells. hasChildren goes through getCFGList,
 * while getChildren returns null.
 */
package adtree.treenode;

import adtree.Prog;
import adtree.Task;
import adtree.ViewItems.ViewItem;
import adtree.views.hierarchy.CFGCell;

import java.util.ArrayList;

import jalvilia.CFGCollection;
import jalvilia.PropList;
import jalvilia.WorkSpace;

public class WorkingTreeNode implements TreeNode {
	Task 					   task;
	protected TreeNode	       parent=null;
	protected ArrayList<CFGCell> children ;
	protected boolean		   setChild = false;
	
	
	public WorkingTreeNode()
	{
		super();
		children = new ArrayList<CFGCell>();
	}
	public void setTask(Task task)
	{
		this.task = task;
		// Until the next getCFGList call, the cells of the previous task remain in the list.
		setChild  = false;
	}
	public Task getTask()
	{
		return task;
	}
	public void reset()
	{
		this.task = null;
		setChild  = false;
		children.clear();
	}
	public TreeNode[] getChildren() {
		return null;
	}
	
	public ArrayList<CFGCell> getCFGList()
	{
		// With no task set, this returns the current list without rebuilding it; after reset that
		// list is empty.
		if (task!=null && !setChild ) setChildren();;
		return children;
		
	}
	/**
	 * Returns the WorkSpace in relation between the work node.
	 */
	public WorkSpace getWorkSpace()
	{
			// A task must be set before this is called.
			return task.getWorkSpace();
		}

	public TreeNode getParent() {
		return null;
	}
	public PropList getProgObjet() {
		return null;
	}
	public boolean hasChildren() {
		return getCFGList().size()!=0;
	}
	
	public Object getAdapter(Class adapter) 
	{
		return null;
	}
	
	private void setChildren()
	{
		children.clear();
		// Returning before setChild is set makes every later getCFGList call try again. The same
		// happens when no collection exists.
		if (task.getWorkSpace()==null) return;
		CFGCollection col = CFGCollection.get(task.getWorkSpace());
		if (col!=null)
		{
			// For example, a collection with count 3 yields cells for indices 0, 1 and 2, in that
			// order.
			for (int i=0;i<col.count();i++){
				CFGCell cell = new CFGCell(col.get(i),this);
				children.add(cell);
			}
		}
		else return;
		setChild=true;
	}
	
	@Override
	public String toString() {
		// The label reflects only cells that getCFGList has already built.
		if(children.isEmpty()) return "No Computed functions";
		return "["+task.getProgram().getFile().getName()+"]"+task.getLabel()+" computations";
	}
	
	public Prog getProgram()
	{
		if (task==null) return null;
		return task.getProgram();
	}
	@Override
	public ViewItem getViewItem(ViewItem parent) {
		return null;
	}
	public String getToolTip() {
		return "List of computed functions for the selected task";
	}
}
