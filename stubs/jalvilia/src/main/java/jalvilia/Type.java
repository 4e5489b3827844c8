/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of property values, canonical per code.
 */
public class Type {
	private static final Map<Integer, Type> TYPES = new HashMap<Integer, Type>();
	static final Type BOOL = new Type(2, "bool"), INT = new Type(8, "int"), LONG = new Type(9, "long"),
		STRING = new Type(17, "string"), ADDRESS = new Type(20, "address"), POINTER = new Type(21, "pointer"),
		PAIR = new Type(22, "string pair");
	private final String name;

	private Type(int code, String name) {
		this.name = name;
		TYPES.put(code, this);
	}

	/**
	 * @param code	Type code (2 bool, 8 int, 17 string).
	 * @return		Canonical type, or null for an unknown code.
	 */
	public static Type getBaseType(int code) {
		return TYPES.get(code);
	}

	/** @return the type name. */
	@Override
	public String toString() {
		return name;
	}
}
