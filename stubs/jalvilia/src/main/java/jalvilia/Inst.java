/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Machine instruction, as objdump disassembles it.
 */
public class Inst extends PropList implements ProgItem {
	static final int COND = 0x1, CONTROL = 0x2, CALL = 0x4, RETURN = 0x8, TRAP = 0x2000, INDIRECT = 0x20000;
	final Address address;
	final int size, kind;
	final String text;
	/** Direct branch or call target, or null. */
	final Integer target;
	Inst next;
	/** Source file (absolute) and line, or null and 0. */
	String source;
	int line;

	Inst(int address, int size, String text, int kind, Integer target) {
		this.address = new Address(address);
		this.size = size;
		this.text = text;
		this.kind = kind;
		this.target = target;
	}

	/** @return the address. */
	public Address getAddress() {
		return address;
	}

	/** @return the kind bits (COND 0x1, CONTROL 0x2, CALL 0x4, RETURN 0x8, TRAP 0x2000, INDIRECT 0x20000). */
	public int getKind() {
		return kind;
	}

	/** @return the next instruction in memory, or null. */
	public Inst getNextInst() {
		return next;
	}

	/** @return the size in bytes. */
	public int getSize() {
		return size;
	}

	/** @return true for a call. */
	public boolean isCall() {
		return (kind & CALL) != 0;
	}

	/** @return this. */
	public Inst toInst() {
		return this;
	}

	/** @return the disassembly. */
	@Override
	public String toString() {
		return text;
	}
}
