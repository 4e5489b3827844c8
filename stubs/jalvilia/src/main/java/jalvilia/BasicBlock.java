/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic block of a CFG; the synthetic entry and exit blocks have no instruction.
 */
public class BasicBlock extends PropList {
	final CFG cfg;
	final int number;
	final List<Inst> insts = new ArrayList<Inst>();
	final List<Edge> ins = new ArrayList<Edge>(), outs = new ArrayList<Edge>();
	private final long pointer = Edge.POINTERS.getAndIncrement();

	BasicBlock(CFG cfg, int number) {
		this.cfg = cfg;
		this.number = number;
	}

	/** @return the address of the first instruction (the CFG's for entry and exit). */
	public Address getAddress() {
		return insts.isEmpty() ? cfg.getAddress() : insts.get(0).address;
	}

	/** @return the incoming edges (call edges excluded). */
	public Iterable<Edge> getInEdges() {
		return ins;
	}

	/** @return the outgoing edges. */
	public Iterable<Edge> getOutEdges() {
		return outs;
	}

	/** @return the instructions, in address order. */
	public Iterable<Inst> getInsts() {
		return insts;
	}

	/** @return the index in the CFG (entry 0, exit last). */
	public int getNumber() {
		return number;
	}

	/** @return a number unique to this block. */
	public long getPointer() {
		return pointer;
	}

	/** @return the control instruction ending the block, or null. */
	public Inst controlInst() {
		Inst i = insts.isEmpty() ? null : insts.get(insts.size() - 1);
		return i != null && (i.kind & Inst.CONTROL) != 0 ? i : null;
	}

	int cost(int cycles) {
		return insts.size() * cycles;
	}

	/**
	 * @param props	Property list.
	 * @param id	Identifier of a block-valued property.
	 * @return		The block, or null.
	 */
	public static BasicBlock fromProp(PropList props, Identifier id) {
		Object v = props == null || id == null ? null : props.get(id);
		return v instanceof BasicBlock ? (BasicBlock)v : null;
	}
}
