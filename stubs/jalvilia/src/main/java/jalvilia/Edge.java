/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Edge of a CFG.
 */
public class Edge extends PropList {
	static final AtomicLong POINTERS = new AtomicLong(1);

	/**
	 * Edge kinds: TAKEN and NOT_TAKEN for the code flow, CALL from a call block to the callee,
	 * VIRTUAL for the edges of the synthetic entry and exit blocks.
	 */
	public enum Kind { TAKEN, NOT_TAKEN, CALL, VIRTUAL, VIRTUAL_CALL, VIRTUAL_RETURN }

	final Kind kind;
	final BasicBlock source, target;
	final CFG called;
	private final long pointer = POINTERS.getAndIncrement();

	Edge(Kind kind, BasicBlock source, BasicBlock target, CFG called) {
		this.kind = kind;
		this.source = source;
		this.target = target;
		this.called = called;
		source.outs.add(this);
		if(called != null)
			set(Identifier.get("jalrotra::CALLED_CFG"), called, null);
		else
			target.ins.add(this);
	}

	/** @return the kind. */
	public Kind getKind() {
		return kind;
	}

	/** @return the source block. */
	public BasicBlock getSource() {
		return source;
	}

	/** @return the target block (for a call, the first block of the callee). */
	public BasicBlock getTarget() {
		return target;
	}

	/** @return the called CFG of a call edge, else null. */
	public CFG getCalledCFG() {
		return called;
	}

	/** @return a number unique to this edge. */
	public long getPointer() {
		return pointer;
	}
}
