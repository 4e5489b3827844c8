/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * Section of a file (objdump -h), with its instructions when it holds code.
 */
public class Segment extends PropList {
	final String name;
	final Address address;
	final int size;
	final boolean writable;
	final List<ProgItem> items = new ArrayList<ProgItem>();

	Segment(String name, int address, int size, boolean writable) {
		this.name = name;
		this.address = new Address(address);
		this.size = size;
		this.writable = writable;
	}

	/** @return the start address. */
	public Address getAddress() {
		return address;
	}

	/** @return the instructions, in address order. */
	public Iterable<ProgItem> getItems() {
		return items;
	}

	/** @return the name, as ".text". */
	public String getName() {
		return name;
	}

	/** @return the size in bytes. */
	public int getSize() {
		return size;
	}
}
