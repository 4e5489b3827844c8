/*
 * Records one control-flow annotation on a code address: its kind, an optional name and, for
 * branch and call kinds, a list of symbolic targets. Instances are built directly or from an
 * IMemento written by save, which stores kind and address as integers and each target in its
 * textual symbolic form.
 */
package adtree;

import java.io.IOException;
import java.util.Vector;

import jalvilia.Address;

import org.eclipse.ui.IMemento;

/**
 * This class is used to represent special control data in the code:
 * either a limited set of target of a branch, a target of a call or
 * and instruction that should be ignored in the control.
 */
public class SpecialControl {
	
	/**
	 * Kind codes; each is also the index of its label in KIND_NAMES, e.g. BRANCH (3) gives
	 * "branch".
	 */
	public static final int UNDEF = 0;
	public static final int IGNORE = 1;
	public static final int RETURN = 2;
	public static final int BRANCH = 3;
	public static final int CALL = 4;
	
	public static final String[] KIND_NAMES = {
		"undefined",
		"ignore",
		"return",
		"branch",
		"call",
	};
	
	public static final String CONTROL_TAG = "control";
	public static final String NAME_ATT = "name";
	public static final String ADDRESS_ATT = "address";
	public static final String KIND_ATT = "kind";
	public static final String TARGET_TAG = "target";
	
	int kind;
	private String name;
	private Address addr;
	private Vector<SymAddress> targets;
	
	public SpecialControl(int kind, String name, Address addr) {
		this.kind = kind;
		this.name = name;
		this.addr = addr;
		// Only branch and call kinds get a target list; other kinds keep it null, and save skips
		// the target loop for them.
		if(kind == BRANCH || kind == CALL)
			targets = new Vector<SymAddress>();
	}
	
	public SpecialControl(IMemento mem) throws IOException {
		
		// mandatory address
		Integer address = mem.getInteger(ADDRESS_ATT);
		// The address is the integer offset that save writes with getOffset.
		if(address == null)
			throw new IOException(ADDRESS_ATT  + " attribute is mandatory");
		addr = new Address(address.intValue());
		
		// others
		Integer kind_value = mem.getInteger(KIND_ATT);
		// A missing kind reads as UNDEF, which gets no target list.
		if(kind_value == null)
			kind = UNDEF;
		else
			kind = kind_value;
		name = mem.getString(NAME_ATT);
		
		// get targets
		if(kind == BRANCH || kind == CALL) {
			targets = new Vector<SymAddress>();
			for(IMemento target: mem.getChildren(TARGET_TAG)) {
				// Each target's text is parsed by SymAddress.make, whose IOException on bad syntax
				// ends this constructor.
				String t = target.getString(ADDRESS_ATT);
				if(t == null)
					ADTREEPlugin.logWarning("control target without address");
				else
					targets.add(SymAddress.make(t));
			}
		}
	}
	
	public void addTarget(SymAddress target) {
		targets.add(target);
	}
	
	public void removeTarget(SymAddress target) {
		// Only the first equal target is removed; the break leaves the loop before the iterator
		// sees the changed list, which would otherwise throw ConcurrentModificationException.
		for(SymAddress t: targets)
			if(t.equals(target)) {
				targets.remove(t);
				break;
			}
	}
	
	public int getKind() {
		return kind;
	}
	
	public String getName() {
		return name;
	}
	
	public Address getAddress() {
		return addr;
	}
	
	public Iterable<SymAddress> getTargets() {
		return targets;
	}
	
	public void save(IMemento parent) {
		IMemento child = parent.createChild(CONTROL_TAG);
		child.putInteger(KIND_ATT, kind);
		child.putString(NAME_ATT, name);
		child.putInteger(ADDRESS_ATT, addr.getOffset());
		if(targets != null) 
			for(SymAddress target: targets) {
				IMemento tchild = child.createChild(TARGET_TAG);
				tchild.putString(ADDRESS_ATT, target.toString());
			}
	}
}
