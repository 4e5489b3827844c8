/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * Control flow graph of a function.
 */
public class CFG extends PropList {
	final String label;
	final Address address;
	final List<BasicBlock> bbs = new ArrayList<BasicBlock>();
	/** Indirect branches or calls without known targets. */
	final List<Inst> unresolved = new ArrayList<Inst>();
	private final long pointer = Edge.POINTERS.getAndIncrement();

	CFG(String label, int address) {
		this.label = label;
		this.address = new Address(address);
	}

	/** @return the entry address. */
	public Address getAddress() {
		return address;
	}

	/** @return every block, entry first and exit last. */
	public Iterable<BasicBlock> getBbs() {
		return bbs;
	}

	/** @return the synthetic entry block. */
	public BasicBlock getEntry() {
		return bbs.get(0);
	}

	/** @return the synthetic exit block. */
	public BasicBlock getExit() {
		return bbs.get(bbs.size() - 1);
	}

	/** @return the function name. */
	public String getLabel() {
		return label;
	}

	/** @return a number unique to this CFG. */
	public long getPointer() {
		return pointer;
	}

	/**
	 * @param props	Property list.
	 * @param id	Identifier of a CFG-valued property.
	 * @return		The CFG, or null.
	 */
	public static CFG fromProp(PropList props, Identifier id) {
		Object v = props == null || id == null ? null : props.get(id);
		return v instanceof CFG ? (CFG)v : null;
	}
}
