/*
 * Gives flow facts an ordered list of child flow facts, whose parent field points back to this
 * container. Children come from a constructor argument, from "flowfact" child entries of a
 * memento, or from add and remove, which also notify the owning task. Saving, installing,
 * uninstalling and deep visiting walk the children in list order, and subclasses supply their own
 * record around those walks.
 */
package adtree.flowfacts;

import adtree.Monitor;
import adtree.SymAddress;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import jalvilia.ContextualPath;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;

/**
 * A type of flow fact that may contain other flow facts.
 */
public abstract class Container extends FlowFact {
	private Collection<FlowFact> ffs = new LinkedList<FlowFact>();
	
	Container() {
	}
	
	public Container(String name, SymAddress address) {
		super(name, address);
	}
	
	public Container(String name, SymAddress address, Collection<FlowFact> ffs) {
		super(name, address);
		this.ffs.addAll(ffs);
		for (FlowFact ff : ffs)
			ff.parent = this;
	}
	
	public Container(IMemento m) throws IOException {
		super(m);
		// Entries that FlowFact.make cannot build come back null and are dropped, so loading keeps
		// going past an unknown kind.
		for (IMemento mm : m.getChildren("flowfact")) {
			FlowFact ff = FlowFact.make(mm);
			if (ff != null) {
				ffs.add(ff);
				ff.parent = this;
			}
		}
	}
	
	public void saveChildren(IMemento m) {
		for (FlowFact ff : ffs)
			ff.save(m);
	}
	
	@Override
	public Iterable<FlowFact> getChildren() {
		// Hands out the live list, not a copy.
		return ffs;
	}
	
	/**
	 * Add a new flow fact contained in the current container.
	 * @param ff	Added flow fact.
	 */
	public void add(FlowFact ff) {
		ffs.add(ff);
		// The parent must be set before the event fires, because getTask goes through the parent
		// to find the task.
		ff.parent = this;
		ff.getTask().fireFlowFactAdd(ff);
	}
	
	/**
	 * Remove a contained flow fact.
	 * @param ff	Flow fact to remove.
	 */
	public void remove(FlowFact ff) {
		ffs.remove(ff);
		// The event fires while the parent link is still in place so getTask can still reach the
		// task, and only then is the link cleared.
		ff.getTask().fireFlowFactRemove(ff);
		ff.parent = FlowFact.NULL;
	}

	@SuppressWarnings("deprecation")
	protected void installChildren(WorkSpace ws, ContextualPath path, Monitor monitor) {
		for (FlowFact ff : ffs)
			ff.install(ws, path, monitor);
	}
	
	protected void uninstallChildren(WorkSpace ws, ContextualPath path) {
		for (FlowFact ff : ffs)
			ff.uninstall(ws, path);
	}
	
	@Override
	public FlowFact lookup(SymAddress address) {
		// Only direct children are searched, not this container itself or deeper levels; the first
		// equal address wins, and null means none matched.
		for(FlowFact ff: ffs)
			if(ff.getSymAddress().equals(address))
				return ff;
		return null;
	}
	
	@Override
	public void visit(Visitor visitor, boolean deep) {
		// The container never calls the visitor for itself; subclasses do that and then call this
		// to reach the children.
		if(deep)
			for(FlowFact ff: ffs)
				ff.visit(visitor, deep);
	}
	
}
