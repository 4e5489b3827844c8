/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Symbol of a file.
 */
public class Symbol {
	final String name;
	final Address address;

	Symbol(String name, int address) {
		this.name = name;
		this.address = new Address(address);
	}

	/** @return the name. */
	public String getName() {
		return name;
	}
}
