/*
 * Represents a call site as a flow fact whose children apply only in the context of that call.
 * Installing or uninstalling pushes the call's address onto the contextual path at level 2, hands
 * the same path to each child, then pops it. If the call cannot be resolved, the children of any
 * nested Function facts are installed directly on the unchanged path instead.
 */
package adtree.flowfacts;

import adtree.Monitor;
import adtree.SymAddress;
import adtree.SymAddress.BadAddressException;
import adtree.SymAddress.DuplicateCallException;

import java.io.IOException;
import java.util.Collection;

import jalvilia.Address;
import jalvilia.ContextualPath;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;

/**
 * Represents a call flow fact.
 */
public class Call extends Container {
	
	public Call(String name, SymAddress address) {
		super(name, address);
	}
	
	public Call(String name, SymAddress address, Collection<FlowFact> ffs) {
		super(name, address, ffs);
	}
	
	public Call(IMemento m) throws IOException {
		super(m);
	}
	
	@Override
	public void save(IMemento parent) {
		IMemento m = save(parent, "call");
		saveChildren(m);
	}
	
	@Override
	public Address getActualAddress(WorkSpace ws)
	throws BadAddressException {
		return address.getCallAddress(ws);
	}
	
	
	@Override
	public void install(WorkSpace ws, ContextualPath path, Monitor monitor) {
		try {
			// The push comes before the children so their properties are set in this call's
			// context, and the pop lets sibling facts reuse the same path.
			path.push(2, getActualAddress(ws));
			installChildren(ws, path, monitor);
			path.pop();
		} catch (DuplicateCallException exn) {
			logBadAddress(monitor, exn);
		} catch (BadAddressException exn) {
			// Without a call site, only the bodies of nested Function facts are installed; other
			// children are skipped and nothing is pushed, so they land in the caller's context.
			monitor.warn("call for " + name + " cannot be found: assuming compiler inlining.");
			for(FlowFact ff: getChildren())
				if(ff instanceof Function)
					((Function)ff).installChildren(ws, path, monitor);
		}
	}
	
	 
	@Override
	public void uninstall(WorkSpace ws, ContextualPath path) {
		try {
			path.push(2, getActualAddress(ws));
			uninstallChildren(ws, path);
			path.pop();
		} catch (DuplicateCallException exn) {
		} catch (BadAddressException exn) {
			// Mirrors the inlining fallback of install so the same properties are removed from the
			// caller's context.
			for(FlowFact ff: getChildren())
				if(ff instanceof Function)
					((Function)ff).uninstallChildren(ws, path);
		}
	}
	
	public void visit(Visitor visitor, boolean deep) {
		visitor.onCall(this);
		super.visit(visitor, deep);
	}
	
}
