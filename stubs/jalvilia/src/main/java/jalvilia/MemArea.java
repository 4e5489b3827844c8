/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Memory area: start and size.
 */
public class MemArea {
	private final Address address;
	private final int size;

	MemArea(Address address, int size) {
		this.address = address;
		this.size = size;
	}

	/** @return the start address. */
	public Address getAddress() {
		return address;
	}

	/** @return the size in bytes. */
	public int getSize() {
		return size;
	}
}
