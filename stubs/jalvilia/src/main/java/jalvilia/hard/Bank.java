/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia.hard;

import jalvilia.Address;

/**
 * Memory bank: here one per loaded section.
 */
public class Bank {
	private final String name;
	private final Address address;
	private final int size;
	private final boolean writable;

	/**
	 * @param name		Name.
	 * @param address	First address.
	 * @param size		Size in bytes.
	 * @param writable	True for RAM, false for ROM.
	 */
	public Bank(String name, Address address, int size, boolean writable) {
		this.name = name;
		this.address = address;
		this.size = size;
		this.writable = writable;
	}

	/** @return the first address. */
	public Address getAddress() {
		return address;
	}

	/** @return the first address after the bank. */
	public Address getTopAddress() {
		return address.add(size);
	}

	/** @return the read latency in cycles. */
	public int getLatency() {
		return 10;
	}

	/** @return the write latency in cycles. */
	public int getWriteLatency() {
		return writable ? 10 : 0;
	}

	/** @return the name. */
	public String getName() {
		return name;
	}

	/** @return the size in bytes. */
	public int getSize() {
		return size;
	}

	/** @return the type (1 DRAM, 3 ROM). */
	public int getType() {
		return writable ? 1 : 3;
	}

	/** @return true: accesses go through the caches. */
	public boolean isCached() {
		return true;
	}

	/** @return false: off-chip. */
	public boolean isOnChip() {
		return false;
	}

	/** @return true for RAM. */
	public boolean isWritable() {
		return writable;
	}
}
