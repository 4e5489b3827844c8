/*
 * Wraps a flow fact as a tree item whose children are built lazily from the fact's own children.
 * The first call to getProperties or add runs fillProperties, which feeds each child fact through
 * add; add uses a visitor to choose the item class for each kind of fact. remove and delete keep
 * the model and the child list in step, and the tooltip is built once and then cached.
 */
package adtree.ViewItems;

import adtree.SourceManager;
import adtree.SymAddress;
import adtree.Task;
import adtree.flowfacts.Call;
import adtree.flowfacts.FlowFact;
import adtree.flowfacts.Function;
import adtree.flowfacts.Loop;
import adtree.flowfacts.NoCall;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jalvilia.Address;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;

public class FlowFactItem extends ViewItem.DisplayItem {

	FlowFact ff;
	/**
	 * Stays null until fillProperties runs, so getChildren returns null before any properties are
	 * requested.
	 */
	LinkedList<FlowFactItem> children;
	/**
	 * Filled on the first getToolTip call and never rebuilt, so later address or source changes
	 * are not reflected.
	 */
	String tooltip;
	
	public FlowFactItem(ViewItem parent, FlowFact ff) {
		super(parent, ff.getName(), "");
		this.ff = ff;
	}

	public Iterable<FlowFactItem> getChildren() {
		return children;
	}

	@Override
	public void delete() {
		ff.getParent().remove(ff);
	}

	@Override
	public boolean isDeletable() {
		return true;
	}
	
	/**
	 * Replaces the list on every call, so calling it again rebuilds the children from the flow
	 * fact. The field is assigned before add runs, so add's null check does not re-enter here.
	 */
	public void fillProperties() {
		children = new LinkedList<FlowFactItem>();
		for(FlowFact cff: ff.getChildren())
			add(cff);
	}
	
	public List<ViewItem> getProperties() {
		if(children == null) fillProperties();
		LinkedList<ViewItem> res = new LinkedList<ViewItem>();
		res.addAll(children);
		return res;
	}
	
	public FlowFact getFlowFact() {
		return ff;
	}
	
	public Object getObject() {
		return ff;
	}
	
	public Image getImage() {
		if(getObject() instanceof Function)
			return  TaskCellItem.imageRegistry.get("orange");
		else if(getObject() instanceof Call)
			return  TaskCellItem.imageRegistry.get("callArrow");
		else
			return super.getImage();
	}

	/**
	 * Root node holding a task's flow facts; it cannot be deleted and has a fixed name and icon.
	 */
	public static class Collection extends FlowFactItem {
		Task task;
		
		public Collection(ViewItem parent, Task task) {
			super(parent, task);
			this.task = task;
		}
		
		@Override
		public void delete() {
		}
		
		@Override
		public boolean isDeletable() {
			return false;
		}
		
		@Override
		public Image getImage() {
			return TaskCellItem.imageRegistry.get("flowfact");
		}
		
		@Override
		public String getToolTip(IViewPart part) {
			return "Collection of flow facts applied on this task.";
		}		
		
		@Override
		public void removeProperty(ViewItem item) {
			// Drops the view item from the list directly, without touching the underlying flow
			// fact.
			children.remove(item);
		}
		
		public String getName() {
			return "Flow Facts";
		}
	}

	public void add(FlowFact ff) {
		if(children == null) fillProperties();
		// Loops become TaskLoopItem and NoCall facts become NoCallItem; calls, functions and tasks
		// all become plain FlowFactItem children.
		ff.visit(new FlowFact.Visitor() {
			public void onCall(Call call) {
				children.add(new FlowFactItem(FlowFactItem.this, call));
			}
			public void onFunction(Function fun) {
				children.add(new FlowFactItem(FlowFactItem.this, fun));
			}
			public void onLoop(Loop loop) {
				children.add(new TaskLoopItem(FlowFactItem.this, loop));
			}
			public void onNoCall(NoCall nocall) {
				children.add(new NoCallItem(FlowFactItem.this, nocall));
			}
			public void onTask(Task task) {
				children.add(new FlowFactItem(FlowFactItem.this, task));				
			}
		}, false);
		sortChildren();
	}
	
	/**
	 * Moves the first Function item whose parent is a Collection to the front.
	 */
	public void sortChildren() {
		// The list is modified during the for-each loop, which is only allowed because the method
		// returns at once and never touches the iterator again.
		for(FlowFactItem child : children ) {
			if(child.getObject() instanceof Function) {
				if(child.getParent() instanceof Collection) {
					children.remove(child);
					children.addFirst(child);
					return;
				}
			}	
		}
	}

	public void remove(FlowFact ff) {		
		if(children == null) return;
		for(FlowFactItem child: children) {
			// Matches by identity, and only the first matching item is removed.
			if(child.getObject() == ff) {
				children.remove(child);
				return;
			}
		}
	}

	@Override
	public String getToolTip(IViewPart part) {
		if(tooltip == null) {
			StringBuffer buf = new StringBuffer();			
			buf.append("Flow Fact " + ff.getName() + "\n");				
			Address addr = null;				
			try{					
				// If the address cannot be resolved, the exception text goes into the tooltip and
				// addr stays null, so neither the source line nor the address line is added.
				addr = ff.getActualAddress(ff.getTask().getProgram().getWorkSpace());
			}
			catch(SymAddress.BadAddressException e) {
				buf.append("Can not determine address: " + e.getLocalizedMessage() + "\n\n");
			}
			// The source file, line and text are shown only when a view part is passed.
			if(part != null && addr != null) {
				SourceManager man = ff.getTask().getProgram().getSourceManager();					
				String text = man.getLineText(addr);
				if(text != null) {
					buf.append("\n" + man.getFile(addr) + ":" + man.getLine(addr) + "\n");
					buf.append("\t" + text);
				}
			}
			if(addr != null)
				buf.append("\n@ 0x" + addr);	
			tooltip = buf.toString();
		}
		return tooltip;		
	}

	public void revealProblems() {
		// Expects children to be already filled. Each child with undefined properties is shown
		// through the monitor, and the search recurses into its properties, which are cast to
		// FlowFactItem.
		for(ViewItem vi : children) {
			if(!vi.arePropertiesDefined()) {
				getMonitor().show(vi);
				for(ViewItem vii: vi.getProperties()) 
					((FlowFactItem) vii).revealProblems();
			}
		}
	}

	public static class NoCallItem extends FlowFactItem {
		
		public NoCallItem(ViewItem parent, NoCall nocall) {
			super(parent, nocall);
		}
		
		@Override
		public String getToolTip(IViewPart part) {
			return "Informs JALROTRA that the calls to the addressed function will be ignored.";
		}
	}	
}
