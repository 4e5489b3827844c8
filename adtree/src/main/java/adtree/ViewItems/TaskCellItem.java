/*
 * Represents one task as the top row of its subtree in the task view and keeps that subtree in
 * step with the task. The constructor builds the children in a fixed order: a WCET row, the
 * configuration row, the flow-fact loop collection, and a group seeded with one row per existing
 * control. It then listens to the task cell, for script changes and new unresolved controls, and
 * to the task, for edits, flow-fact changes and removal. Each callback updates the matching child
 * and refreshes it through the monitor. The WCET text is recomputed on every getProperties call.
 */
package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.SpecialControl;
import adtree.Task;
import adtree.flowfacts.FlowFact;
import adtree.scripts.Script;
import adtree.util.Unit;
import adtree.views.task.TaskCell;
import adtree.views.task.WCETJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jalvilia.Address;
import jalvilia.Identifier;
import jalvilia.WorkSpace;
import jalvilia.hard.Processor;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

public class TaskCellItem extends ViewItem.DisplayItem implements TaskCellListener, Task.Listener {

	List<ViewItem> propList = new ArrayList<ViewItem>();

	static ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();

	final static private String TASK_IMAGE = "task", WCET_IMAGE = "WCET", CONTROL_IMAGE = "control";
	final static String FLOWFACT_IMAGE = "flowfact";

	/**
	 * Image to display a loop.
	 */
	final static String LOOP_IMAGE = "loop";
	final static String ORANGE_IMAGE = "orange";
	final static String CALL_IMAGE = "callArrow";
	final static String TRANSPARENT_IMAGE = "transparentBackground";
	
	/**
	 * Image to display the properties of a loop.
	 */
	final static String LOOPPROPERTY_IMAGE = "loopProperty";
	
	/**
	 * Images to load in order to have them cached.
	 */
	final static private String[] IMAGES = {
			TASK_IMAGE, "stock_book_blue.png",
			WCET_IMAGE, "wcet.png",
			CONTROL_IMAGE, "string.png",
			FLOWFACT_IMAGE, "loop_obj.png",
			LOOP_IMAGE, "loop.png",
			ORANGE_IMAGE,"orange.png",
			CALL_IMAGE,"callArrow.png",
			TRANSPARENT_IMAGE,"transparentBackground.png",
			LOOPPROPERTY_IMAGE,"loopProperty.png"
		};

	static {
		// IMAGES lists keys and file names in pairs; declaring them at class load runs before the
		// field initializers below read an image by key.
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	}

	private PropertyCustomItem wcet = new PropertyCustomItem(null, "WCET", null, null, TaskCellItem.imageRegistry
			.get(WCET_IMAGE), this);

	private ScriptItem scriptItem;

	FlowFactItem.Collection loops;

	/**
	 * Holds one ControlItem per control on the task; unresolvedFound and removeUnresolved keep it
	 * in step with the task's control list.
	 */
	private PropertyCustomItem unresolved = new PropertyCustomItem(null, "Unresolved controls", null, null,
			TaskCellItem.imageRegistry.get(CONTROL_IMAGE), this);

	private TaskCell tskC;

	private ViewItem parent = null;

	public TaskCellItem(TaskCell tskC, ViewItem parent) {
		super(tskC.getTask().getLabel(),null);
		this.tskC = tskC;
		// Created after tskC is set, because the ScriptItem constructor fills itself by calling
		// back into getScript on this item.
		scriptItem=new ScriptItem(this,tskC.getTask());
		this.tskC.addItemListener(this);
		this.parent = parent;
		wcet.setObject(this);
		propList.add(wcet);
		propList.add(scriptItem);
		loops = new FlowFactItem.Collection(this, tskC.getTask());
		propList.add(loops);
		if (tskC.getTask().getControls() != null) {
			for (SpecialControl control : tskC.getTask().getControls()) {
				ControlItem item = new ControlItem(control, tskC.getTask(), unresolved);
				unresolved.addProperty(item);
			}
		}

		unresolved.setParent(this);
		propList.add(unresolved);
		fillProperties();
		// Registered last, so task events arrive only after every child exists.
		tskC.getTask().addListener(this);
	}

	public void showLoops() {
		getMonitor().show(loops);
	}

	public FlowFactItem.Collection getLoops() {
		return loops;
	}

	public void revealProblems() {
		loops.revealProblems();
	}
	
	public TaskCell getTaskCell() {
		return tskC;
	}
	
	public void dispose() {
		tskC.getTask().removeListener(this);
	}

	public Task getTask() {
		return tskC.getTask();
	}

	public Image getImage() {
		return TaskCellItem.imageRegistry.get(TASK_IMAGE);
	}

	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(Object name) {
      // The value is turned into text with "" + name, so null becomes "null"; the view label and
      // the task label get the same text.
      super.setName("" + name);
      tskC.getTask().setLabel("" + name);
	}

    static Identifier PROC_ID;
	/**
	 * Looks up the processor identifier lazily and caches it in PROC_ID; if the lookup yields
	 * null, it is retried on the next call and null is returned.
	 */
	public static Processor getProcessor(WorkSpace ws) {
    if(PROC_ID == null) {
      PROC_ID = Identifier.get("jalrotra::hard::PROCESSOR");
    }
    if(PROC_ID != null)
      return Processor.fromProp(ws, PROC_ID);
    else
      return null;
  }
	
	@Override
	public List<ViewItem> getProperties() {
		// A value of -1 shows "unbounded" and 0 shows "not computed"; any other value is passed
		// with the workspace's processor to Unit.cyclesToString.
		long wcet = tskC.getWCET();
		if (wcet == -1) {
			this.wcet.setValue("unbounded");
		} else if (wcet == 0) {
			this.wcet.setValue("not computed");
		} else {
			this.wcet.setValue(Unit.cyclesToString(wcet, getProcessor(tskC.getTask().getWorkSpace())));
		}
		return propList;
	}

	public String getType() {
		return null;
	}

	public String getStringValue() {
		return null;
	}

	public Object getObject() {
		return tskC;
	}

	@Override
	public boolean canEditName() {
		return true;
	}

	@Override
	public CellEditor getCellEditor(Composite parent, Monitor monitor) {
		return new TextCellEditor(parent);
	}

	public ViewItem getParent() {
		return parent;
	}

	/**
	 * @return the script associated to this task.
	 */
	public Script getScript() {
		return tskC.getTask().getScript();
	}

	@Override
	public void scriptChange(Script scr) {
		scriptItem.scriptChange(scr);
	}

	public void unresolvedFound(String name, String address) {
		// The address text is hex: "8000" gives 32768. Text that is not hex, or that exceeds
		// ffffffff, throws NumberFormatException. A control already at that address is ignored.
		Address addr = new Address(Integer.parseUnsignedInt(address, 16));
		if (tskC.getTask().getControls() != null) {
			for (SpecialControl control: tskC.getTask().getControls()) {
				if (control.getAddress().equals(addr)) {
					return;
				}
			}
		}

		// New controls start as SpecialControl.UNDEF and are added both to the task and as a row
		// under the control group.
		SpecialControl control = new SpecialControl(SpecialControl.UNDEF, name, addr);
		tskC.getTask().addControl(control);
		unresolved.addProperty(new ControlItem(control, tskC.getTask(), unresolved));
	}

	public void removeUnresolved(SpecialControl control) {
		tskC.getTask().removeControl(control);
		// Removes the first matching ControlItem and returns at once, so the list is never changed
		// while the loop is still iterating it.
		for (ViewItem it : unresolved.getProperties()) {
			if (!(it instanceof ControlItem))
				continue;
			SpecialControl spcont = (SpecialControl) (((ControlItem) it).getObject());
			if (control.equals(spcont)) {
				unresolved.getProperties().remove(it);
				return;
			}
		}
	}
	
	  /**
   * Overridden to give some information to user.
   * Currently only shows the symbol address.
   */
  public String getToolTip(IViewPart part) {
    return "" + tskC.getTask().getSymAddress();
  }

	public void onControlAdd(SpecialControl control) {
	}

	public void onControlRemove(SpecialControl control) {
	}

	/**
	 * Any task change rebuilds the script children and this item's properties before the monitor
	 * refreshes the subtree.
	 */
	public void onChange(Task task) {
		scriptItem.refresh();
		fillProperties();
		getMonitor().refresh(this);
	}

	/**
	 * Walks from ff's parent up to the task, stacking each flow fact it passes, then descends from
	 * loops, matching children by identity from the outermost level down. For example, ff in loop
	 * L2 inside loop L1 under the task gives the stack [L2, L1]; L1 is matched under loops, then
	 * L2 under it, and L2's item is returned. A level with null children yields null, and a level
	 * with no match leaves the result at the last match.
	 */
	private FlowFactItem findParent(FlowFact ff) {
		Vector<FlowFact> stack = new Vector<FlowFact>();
		FlowFact parent;
		for (parent = ff.getParent(); parent != this.getTask(); parent = parent.getParent()) {
			stack.add(parent);
		}
		FlowFactItem item = loops;
		for (int i = stack.size() - 1; i >= 0; --i) {
			Iterable<FlowFactItem> children = item.getChildren();
			if ( children == null)
				return null;
			for (FlowFactItem child : item.getChildren()) {
				if (child.getObject() == stack.get(i)) {
					item = child;
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Only the found parent's subtree is refreshed; when no parent is found, the view is left
	 * unchanged.
	 */
	public void onAdd(FlowFact ff) {
		FlowFactItem parent = findParent(ff);
		if (parent != null) {
			parent.add(ff);
			getMonitor().refresh(parent);
		}
	}

	public void onRemove(FlowFact ff) {
		FlowFactItem parent = findParent(ff);
		if (parent != null) {
			parent.remove(ff);
			getMonitor().refresh(parent);
		}
	}

	public void onRemove(Task task) {
		task.removeListener(this);
		this.getParent().removeProperty(this);
	}

	public void onWCET(Task task) {
	}

	public void onStatChange(Task task) {
	}

	public void onFlowfactAdd(Task task) {
		fillProperties();
		try {
			getMonitor().refresh(this);
		} catch (Exception e) {
			// refresh failures are ignored
		}
	}

  public void onWCETCompute(WCETJob job) {
  }
}
