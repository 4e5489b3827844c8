/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.List;

/**
 * One value of a property list, possibly valid only in a context (see ContextualPath).
 */
public class Property {
	final Identifier id;
	Object value;
	final List<Long> context;

	Property(Identifier id, Object value, List<Long> context) {
		this.id = id;
		this.value = value;
		this.context = context;
	}

	/** @return the identifier. */
	public Identifier getIdentifier() {
		return id;
	}

	/** @return the value as text. */
	public String getStringValue() {
		return id.getValue(this);
	}

	/** @param v	New boolean value. */
	public void setBool(boolean v) {
		value = v;
	}

	/** @param v	New int value. */
	public void setInt(int v) {
		value = v;
	}

	/** @param v	New string value. */
	public void setString(String v) {
		value = v;
	}
}
