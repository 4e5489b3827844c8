/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Immutable address: a page (always 0 here) and a 32-bit offset.
 */
public class Address {
	private final int page, offset;

	/**
	 * Build an address in the default page.
	 * @param value	Address value.
	 */
	public Address(int value) {
		this(0, value);
	}

	/**
	 * Build an address in a page.
	 * @param page		Page.
	 * @param offset	Offset in the page.
	 */
	public Address(int page, int offset) {
		this.page = page;
		this.offset = offset;
	}

	/** @return the address value (its offset). */
	public int getValue() {
		return offset;
	}

	/** @return the page. */
	public int getPage() {
		return page;
	}

	/** @return the offset in the page. */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param offset	Offset to add (may be negative).
	 * @return			New address.
	 */
	public Address add(int offset) {
		return new Address(page, this.offset + offset);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Address && ((Address)o).page == page && ((Address)o).offset == offset;
	}

	@Override
	public int hashCode() {
		return offset * 31 + page;
	}

	/** @return 8 lower-case hexadecimal digits. */
	@Override
	public String toString() {
		return String.format("%08x", offset);
	}
}
