/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Property identifier, canonical per name: only the names the stand-in knows exist.
 */
public class Identifier {
	private static final Map<String, Identifier> IDS = new ConcurrentHashMap<String, Identifier>();
	static {
		def(Type.STRING, true, "LOAD_PARAM");
		def(Type.STRING, false, "ENTRY_TASK", "FUNCTION_LABEL", "LABEL", "script::PATH");
		def(Type.INT, false, "CHECKSUM", "ipet::COUNT", "ipet::TIME", "MAX_ITERATION", "MIN_ITERATION", "TOTAL_ITERATION");
		def(Type.BOOL, false, "LOOP_HEADER", "NO_CALL", "IS_RETURN", "IGNORE_CONTROL", "Processor::VERBOSE",
			"Processor::COLLECT_STATS");
		def(Type.POINTER, false, "CALLED_CFG", "VIRTUAL_RETURN_BLOCK", "OUTPUT", "LOG", "hard::PROCESSOR",
			"hard::CACHE_CONFIGURATION", "hard::MEMORY");
		def(Type.ADDRESS, true, "CALL_TARGET", "BRANCH_TARGET");
		def(Type.PAIR, true, "script::PARAM");
		def(Type.LONG, false, "ipet::WCET");
	}
	private final String name;
	private final Type type;
	private boolean multi;

	private static void def(Type type, boolean multi, String... names) {
		for(String n : names) {
			Identifier id = new Identifier("jalrotra::" + n, type);
			id.multi = multi;
			IDS.put(id.name, id);
		}
	}

	private Identifier(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @param name	Full name, as "jalrotra::MAX_ITERATION".
	 * @return		The identifier, or null if the name is unknown.
	 */
	public static Identifier get(String name) {
		return name == null ? null : IDS.get(name);
	}

	/** @return true if a property list may hold several values of this identifier. */
	boolean isMulti() {
		return multi;
	}

	/** @return the full name. */
	public String getName() {
		return name;
	}

	/** @return a readable label, as "max iteration". */
	public String getLabel() {
		return name.substring(name.lastIndexOf(':') + 1).replace('_', ' ').toLowerCase();
	}

	/** @return the description (always empty). */
	public String getDescription() {
		return "";
	}

	/** @return the value type. */
	public Type getType() {
		return type;
	}

	/**
	 * @param p	Property of this identifier.
	 * @return	Its value as text.
	 */
	public String getValue(Property p) {
		Object v = p.value;
		if(v instanceof String[])
			return ((String[])v)[0] + "=" + ((String[])v)[1];
		if(v instanceof CFG)
			return ((CFG)v).getLabel();
		if(v instanceof BasicBlock)
			return "BB " + ((BasicBlock)v).getNumber();
		return type == Type.POINTER && !(v instanceof Number) ? v.getClass().getSimpleName() : String.valueOf(v);
	}

	@Override
	public String toString() {
		return name;
	}
}
