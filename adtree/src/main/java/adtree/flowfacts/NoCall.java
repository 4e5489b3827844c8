package adtree.flowfacts;

import adtree.Monitor;
import adtree.SymAddress;
import adtree.SymAddress.BadAddressException;

import java.io.IOException;

import jalvilia.Address;
import jalvilia.ContextualPath;
import jalvilia.Identifier;
import jalvilia.Inst;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;

/**
 * Marks the instruction at a resolved address with a boolean NO_CALL property, and removes that
 * property on uninstall. Unlike the other flow facts it has no children, and it ignores the
 * contextual path: the property goes on the instruction itself in every context. Unresolvable
 * addresses and missing instructions are reported through the monitor on install and ignored
 * silently on uninstall.
 */
public class NoCall extends FlowFact {
	/**
	 * Created on the first install and shared by every NoCall.
	 */
	static Identifier NO_CALL = null;

	public NoCall(String name, SymAddress addr) {
		super(name, addr);
	}
	
	NoCall(IMemento m) throws IOException {
		super(m);
	}
	
	@Override
	public void install(WorkSpace ws, ContextualPath path, Monitor monitor) {
		
		// get no call property
	    if(NO_CALL == null)
	    	NO_CALL = Identifier.get("jalrotra::NO_CALL");
	    
	    // resolve the call
	    try {
	    	// The real address is used directly, not the call-site address that Call resolves.
	    	Address addr = address.getRealAddress(ws);
	    	Inst inst = ws.getProcess().findInstAt(addr);
	    	if(inst == null) {
	    		monitor.error("can not set no-call at " + address
	    		+ ": no instruction here");
	    		return;
	    	}
	    	inst.setBoolProp(NO_CALL, true);
	    } catch(BadAddressException exn) {
	    	logBadAddress(monitor, exn);
	    }
	}

	@Override
	public void save(IMemento m) {
		super.save(m, "no_call");
	}
	
	@Override
	public void uninstall(WorkSpace ws, ContextualPath path) {
		try {
	    	Address addr = address.getRealAddress(ws);
	    	Inst inst = ws.getProcess().findInstAt(addr);
	    	if(inst == null)
	    		return;
	    	// Clears the property for every context, since install never scoped it to the path.
	    	inst.removeProp(NO_CALL);
		} catch(BadAddressException exn) {
		}
	}
	
	public void visit(FlowFact.Visitor visitor, boolean deep) {
		// The deep flag is ignored because this fact has no children.
		visitor.onNoCall(this);
	}
}
