/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Common identifiers and the engine version.
 */
public class Jalrotra {
	/** Name of the task entry function (string). */
	public static final Identifier ENTRY_TASK = Identifier.get("jalrotra::ENTRY_TASK");
	/** Function name on its first instruction (string). */
	public static final Identifier FUNCTION_LABEL = Identifier.get("jalrotra::FUNCTION_LABEL");
	/** Other code label on an instruction (string). */
	public static final Identifier LABEL = Identifier.get("jalrotra::LABEL");

	/** @return the version. */
	public static String version() {
		return "1.0.0-stand-in";
	}

	/** @return the build date. */
	public static String date() {
		return "stand-in";
	}
}
