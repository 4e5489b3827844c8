/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * Path of contexts (function entries and call sites) from the task entry, used to give property
 * values valid only in that context.
 */
public class ContextualPath {
	private final List<Long> path = new ArrayList<Long>();

	static long item(int kind, int address) {
		return (long)kind << 32 | address & 0xffffffffL;
	}

	/** @return true if no context was pushed. */
	public boolean isEmpty() {
		return path.isEmpty();
	}

	/**
	 * @param kind	1 function entry, 2 call site.
	 * @param a		Its address.
	 */
	public void push(int kind, Address a) {
		path.add(item(kind, a.getValue()));
	}

	/** Leave the last context. */
	public void pop() {
		path.remove(path.size() - 1);
	}

	/**
	 * @param id	Identifier.
	 * @param props	Property list (an instruction).
	 * @param v		Value in the current context.
	 */
	public void setInt(Identifier id, PropList props, int v) {
		props.set(id, v, new ArrayList<Long>(path));
	}

	/**
	 * @param id	Identifier.
	 * @param props	Property list whose value in the current context is removed.
	 */
	public void remove(Identifier id, PropList props) {
		props.remove(id, path, false);
	}
}
