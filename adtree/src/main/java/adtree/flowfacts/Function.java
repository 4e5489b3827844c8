/*
 * Represents a function as a flow fact whose children apply only in that function's context.
 * Installing or uninstalling pushes the function's resolved address onto the contextual path at
 * level 1, processes the children with that path, then pops it. If the address cannot be resolved,
 * the children are skipped and an error is logged on install only.
 */
package adtree.flowfacts;

import adtree.Monitor;
import adtree.SymAddress;
import adtree.SymAddress.BadAddressException;

import java.io.IOException;
import java.util.Collection;

import jalvilia.ContextualPath;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;

public class Function extends Container {
	
	public Function(String label, SymAddress address) {
		super(label, address);
	}
	
	public Function(IMemento m) throws IOException {
		super(m);
	}
	
	public Function(String name, SymAddress address, Collection<FlowFact> ffs) {
		super(name, address, ffs);
	}
	
	@Override
	public void save(IMemento parent) {
		IMemento m = save(parent, "function");
		saveChildren(m);
	}
	
	@Override
	public void install(WorkSpace ws, ContextualPath path, Monitor monitor) {
		try {
			// If the address fails, the push never happens, so the path is left untouched for
			// siblings.
			path.push(1, getActualAddress(ws));
			installChildren(ws, path, monitor);
			path.pop();
		} catch (BadAddressException exn) {
			logBadAddress(monitor, exn);
		}
	}
	
	
	@Override
	public void uninstall(WorkSpace ws, ContextualPath path) {
		try {
			path.push(1, getActualAddress(ws));
			uninstallChildren(ws, path);
			path.pop();
		} catch (BadAddressException exn) {
		}
	}

	public void visit(Visitor visitor, boolean deep) {
		visitor.onFunction(this);
		super.visit(visitor, deep);
	}
}
