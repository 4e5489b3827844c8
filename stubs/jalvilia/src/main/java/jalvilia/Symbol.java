/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Symbol of a file.
 */
public class Symbol {
	final String name;
	final Address address;
	final boolean function;

	Symbol(String name, int address, boolean function) {
		this.name = name;
		this.address = new Address(address);
		this.function = function;
	}

	/** @return the name. */
	public String getName() {
		return name;
	}
}
