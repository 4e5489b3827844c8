/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Processors by name.
 */
public class Registry {
	/**
	 * @param name	"jalrotra::ipet::WCETComputation" or "jalrotra::script::Script".
	 * @return		Its registration, or null for another name.
	 */
	public static Registration find(String name) {
		return Processor.WCET.equals(name) || Processor.SCRIPT.equals(name) ? new Registration(name) : null;
	}
}
