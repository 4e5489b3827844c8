/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia.hard;

/**
 * Pipeline stage.
 */
public class Stage {
	private final String name;
	private final int type, latency;

	/**
	 * @param name		Name.
	 * @param type		Type code (0 fetch, 1 execute).
	 * @param latency	Latency in cycles.
	 */
	public Stage(String name, int type, int latency) {
		this.name = name;
		this.type = type;
		this.latency = latency;
	}

	/** @return the latency in cycles. */
	public int getLatency() {
		return latency;
	}

	/** @return the name. */
	public String getName() {
		return name;
	}

	/** @return the type code. */
	public int getType() {
		return type;
	}

	/** @return the number of instructions per cycle. */
	public int getWidth() {
		return 1;
	}

	/**
	 * @param t	Type code.
	 * @return	Its name.
	 */
	public static String getTypeName(int t) {
		return t == 0 ? "FETCH" : t == 1 ? "EXEC" : "unknown";
	}
}
