/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Item of a segment: here always an instruction.
 */
public interface ProgItem {
	/** @return the item as an instruction, or null for data. */
	Inst toInst();
}
