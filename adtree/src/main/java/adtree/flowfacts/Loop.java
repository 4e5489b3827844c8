/*
 * Represents a loop as a flow fact carrying iteration bounds: an upper limit per entry, a lower
 * limit per entry and a total count. The value -1 means a bound is unset, and only set bounds are
 * written to a memento or to the program. Install first installs the children, then stores each
 * bound as an integer property on the instruction at the loop's address. That property is plain
 * when the contextual path is empty and scoped to the path otherwise. Uninstall removes all three
 * properties the same way.
 */
package adtree.flowfacts;

import adtree.ADTREEPlugin;
import adtree.Monitor;
import adtree.SymAddress;
import adtree.SymAddress.BadAddressException;

import java.io.IOException;
import java.util.Collection;

import jalvilia.Address;
import jalvilia.ContextualPath;
import jalvilia.Identifier;
import jalvilia.Inst;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;

/**
 * Represents a loop flow fact.
 */
public class Loop extends Container {
	/**
	 * Cached property identifiers, created on first use by the get*ID methods and shared by all
	 * loops.
	 */
	static Identifier MAX_ID, MIN_ID, TOTAL_ID;
	int max = -1, total = -1, min = -1;
	
	public Loop(String id, SymAddress address) {
		super(id, address);
	}
	
	public Loop(String id, SymAddress address, Collection<FlowFact> ffs) {
		super(id, address, ffs);
	}
	
	Loop(IMemento memento)
	throws IOException {
		super(memento);
		// The upper limit is stored under "limit"; a bound missing from the memento keeps its -1
		// default.
		if(memento.getInteger("limit")!=null)
			max = memento.getInteger("limit");
		if(memento.getInteger("min")!=null)
			min = memento.getInteger("min");
		if(memento.getInteger("total")!=null)
			total = memento.getInteger("total");
	}
	
	@Override
	public void save(IMemento memento) {
		IMemento lp = save(memento, "loop");
		saveChildren(lp);
		// The upper limit is written only when non-negative, while min and total are written
		// whenever they differ from -1.
		if (max >= 0)
			lp.putInteger("limit", max);
		if (min != -1)
			lp.putInteger("min", min);
		if (total != -1)
			lp.putInteger("total", total);
	}
	
	/**
	 * Get the loop upper limit.
	 * @return	Upper limit.
	 */
	public int getMax() {
		return max;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	/**
	 * Get the loop maximal total iteration.
	 * @return	Total iteration.
	 */
	public int getTotal() {
		return total;
	}
	
	/**
	 * Set the total iteration count.
	 * @param total	Total iteration count.
	 */
	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * Get the minimal iteration for one entry.
	 * @return	Minimal iteration.
	 */
	public int getMin() {
		return min;
	}
	
	public void setMin(int min) {
		this.min = min;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void install(WorkSpace ws, ContextualPath path, Monitor monitor) {
		// Children are installed before the try, so nested facts are installed even when this
		// loop's own address cannot be resolved.
		installChildren(ws, path, monitor);
		try {
			Address addr = getActualAddress(ws);
			// For example, with max 10, min -1 and total 50, only MAX_ITERATION=10 and
			// TOTAL_ITERATION=50 are set.
			if(max >= 0)
				set(ws, addr, path, getMaxID(), max);
			if(min >= 0)
				set(ws, addr, path, getMinID(), min);
			if(total >= 0)
				set(ws, addr, path, getTotalID(), total);
		} catch (BadAddressException exn) {
			logBadAddress(monitor, exn);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void uninstall(WorkSpace ws, ContextualPath path) {
		try {
			Address addr = getActualAddress(ws);
			// All three properties are removed whether or not they were set.
			remove(ws, addr, path, getMaxID());
			remove(ws, addr, path, getMinID());
			remove(ws, addr, path, getTotalID());
		} catch (BadAddressException exn) {
		}
	}
	
	private void set(WorkSpace ws, Address address, ContextualPath path, Identifier id, int v) {
		if(id == null)
			return;
		if(v < 0)
			return;
		// A missing instruction is only logged, not reported through the monitor.
		Inst inst = ws.getProcess().findInstAt(address);
		if(inst == null) {
			ADTREEPlugin.logError("no instruction matching the loop " + getName(), null);
			return;
	    }
	    // An empty path means no enclosing function or call context, so the value goes directly on
	    // the instruction; otherwise the value is attached only for that path.
	    if(path.isEmpty())
	    	inst.setIntProp(id, v);
	    else
	    	path.setInt(id, inst, v);
	}
	
	private void remove(WorkSpace ws, Address address, ContextualPath path, Identifier id) {
		if(id == null)
			return;
		Inst inst = ws.getProcess().findInstAt(address);
		if(inst == null)
			return;
		if(path.isEmpty())
			inst.removeProp(id);
		else
			path.remove(id, inst);
	}
	
	/**
	 * Looked up by name once, then reused from the static field.
	 */
	private Identifier getMaxID() {
		if(MAX_ID == null)
			MAX_ID = Identifier.get("jalrotra::MAX_ITERATION");
		return MAX_ID;
	}
	
	private Identifier getMinID() {
		if(MIN_ID == null)
			MIN_ID = Identifier.get("jalrotra::MIN_ITERATION");
		return MIN_ID;
	}
	
	private Identifier getTotalID() {
		if(TOTAL_ID == null)
			TOTAL_ID = Identifier.get("jalrotra::TOTAL_ITERATION");
		return TOTAL_ID;
	}

	public void visit(Visitor visitor, boolean deep) {
		visitor.onLoop(this);
		super.visit(visitor, deep);
	}
}
