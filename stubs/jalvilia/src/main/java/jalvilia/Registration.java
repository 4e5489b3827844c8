/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Registered processor.
 */
public class Registration {
	private final String name;

	Registration(String name) {
		this.name = name;
	}

	/** @return a new instance of the processor. */
	public Processor make() {
		return new Processor(name);
	}
}
