/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Feature a workspace can compute for a task: CFG checksums or loop headers.
 */
public class Feature {
	final String name;

	private Feature(String name) {
		this.name = name;
	}

	/**
	 * @param name	"jalrotra::CFG_CHECKSUM_FEATURE" or "jalrotra::LOOP_HEADERS_FEATURE".
	 * @return		The feature, or null for another name.
	 */
	public static Feature get_2(String name) {
		return "jalrotra::CFG_CHECKSUM_FEATURE".equals(name) || "jalrotra::LOOP_HEADERS_FEATURE".equals(name) ? new Feature(name) : null;
	}
}
