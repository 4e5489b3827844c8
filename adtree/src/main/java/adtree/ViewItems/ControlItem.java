package adtree.ViewItems;

import adtree.SpecialControl;
import adtree.SymAddress;
import adtree.Task;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;

/**
 * Special control item.
 */
public class ControlItem extends ViewItem.EnumItem {

	/** list of targets */
	List<ViewItem> propList = new ArrayList<ViewItem>();
	/** parent item */
	ViewItem parent = null;
	/** the task */
	Task task;
	/** the special control */
	SpecialControl control;
	/** number of branches */
	int numberBranch = 0;
	/** the view of this item */
	TreeViewer tree;

	/**
	 * Build a control item.
	 * 
	 * @param control
	 *            the associated control
	 * @param task
	 *            the associated task
	 * @param parent
	 *            the parent item
	 */
	public ControlItem(SpecialControl control, Task task, ViewItem parent) {
		super(SpecialControl.KIND_NAMES);
		this.parent = parent;
		this.control = control;
		this.task = task;
		// kinds 3 and 4 are the branching kinds, which carry targets
		if (control.getKind() == SpecialControl.BRANCH
				|| control.getKind() == SpecialControl.CALL) {
			// One row per existing target, plus a trailing blank row for entering a new one. No
			// refresh happens here because the item is not shown yet.
			for (SymAddress target : control.getTargets())
				propList.add(new BranchControlItem(task, control, target, this));
			addEntry();
		}
	}

	/**
	 * Get the associated control.
	 * 
	 * @return the control
	 */
	public SpecialControl getControl() {
		return control;
	}

	/**
	 * Get the associated task.
	 * 
	 * @return the task
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * Get the name of this item.
	 */
	public String getName() {
		return control.getName();
	}

	/**
	 * Get the object associated to this item.
	 */
	public Object getObject() {
		return control;
	}

	/**
	 * Get the parent of this item.
	 * 
	 * @return the parent
	 */
	public ViewItem getParent() {
		return parent;
	}

	/**
	 * Get properties of this item.
	 */
	public List<ViewItem> getProperties() {
		return propList;
	}

	/**
	 * Get the value of this items (as a string).
	 * 
	 * @return the kind of this item
	 */
	public String getStringValue() {
		// The kind is used directly as an index, so it must lie within KIND_NAMES.
		return SpecialControl.KIND_NAMES[control.getKind()];
	}

	/**
	 * Remove a branch from special control.
	 * 
	 * @param item
	 *            the branch to remove
	 */
	public void removeABranch(BranchControlItem item) {
		if (!item.address.equals(BranchControlItem.UNDEFINED))
			control.removeTarget(item.getAddress());
		propList.remove(item);
	}

	public int getEnum() {
		return control.getKind();
	}

	/**
	 * Builds a replacement control with the same name and address. Targets carry over only when
	 * both the old and the new kind are branching kinds. The task swaps controls before the field
	 * changes, so replaceControl still receives the old instance.
	 */
	public void setEnum(int value) {
		SpecialControl ncont = new SpecialControl(value, control.getName(), control.getAddress());
		if ((ncont.getKind() == SpecialControl.BRANCH || ncont.getKind() == SpecialControl.CALL)
				&& (control.getKind() == SpecialControl.BRANCH || control.getKind() == SpecialControl.CALL))
			for (SymAddress target : control.getTargets())
				ncont.addTarget(target);
		task.replaceControl(control, ncont);
		control = ncont;
		// The rows are rebuilt for the new control, because the old rows still point at the
		// replaced one.
		propList.clear();
		if (value == SpecialControl.BRANCH || value == SpecialControl.CALL) {
			for (SymAddress target : control.getTargets())
				propList.add(new BranchControlItem(task, control, target, this));
			addEntryAndEdit();
		}
		getMonitor().refresh(this);
	}

	/**
	 * Add an empty branch entry and start editing it.
	 */
	protected void addEntryAndEdit() {
		// The refresh comes before the edit so the new row exists in the view when editing starts.
		ViewItem new_item = addEntry();
		getMonitor().refresh(this);
		getMonitor().edit(new_item);
	}

	protected ViewItem addEntry() {
		ViewItem new_item = new BranchControlItem(task, control, this);
		propList.add(new_item);
		return new_item;
	}

	public boolean isDeletable() {
		return true;
	}

	public String getToolTip(IViewPart part) {
		return "" + control.getAddress();
	}

	/**
	 * Removes the row from the view and the control from the task.
	 */
	public void delete() {
		getParent().removeProperty(this);
		task.removeControl(control);
	}
}
