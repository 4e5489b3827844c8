/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia.hard;

import java.util.List;

/**
 * Memory: its banks.
 */
public class Memory {
	private final List<Bank> banks;

	/**
	 * @param banks	Banks.
	 */
	public Memory(List<Bank> banks) {
		this.banks = banks;
	}

	/** @return the banks. */
	public Iterable<Bank> getBanks() {
		return banks;
	}

	/**
	 * @param props	Property list (a workspace).
	 * @param id	jalrotra::hard::MEMORY.
	 * @return		The memory, or null.
	 */
	public static Memory fromProp(jalvilia.PropList props, jalvilia.Identifier id) {
		Object v = props == null || id == null ? null : props.getProp(id);
		return v instanceof Memory ? (Memory)v : null;
	}
}
