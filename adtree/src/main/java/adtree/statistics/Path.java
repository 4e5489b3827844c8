package adtree.statistics;

import java.util.Objects;

import jalvilia.Address;

/**
 * Immutable calling context of a basic block: (kind, address) steps, innermost first, with the
 * kinds of ContextualPath.push (1 = in the function at the address, 2 = through the call
 * instruction at the address). Used as a lookup key, so equality is structural.
 */
public final class Path {

	/** Empty context: statistics summed over every context. */
	public static final Path EMPTY = new Path(0, null, null);

	final int kind;
	final Address address;
	final Path parent;

	/**
	 * Build a one-step path.
	 * @param kind		Step kind (1 function, 2 call).
	 * @param address	Function or call address.
	 */
	public Path(int kind, Address address) {
		this(kind, address, EMPTY);
	}

	/**
	 * Build a path whose outer steps are given by parent.
	 * @param kind		Step kind (1 function, 2 call).
	 * @param address	Function or call address.
	 * @param parent	Outer context.
	 */
	public Path(int kind, Address address, Path parent) {
		this.kind = kind;
		this.address = address;
		this.parent = parent;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Path))
			return false;
		Path p = (Path) obj;
		return kind == p.kind && Objects.equals(address, p.address) && Objects.equals(parent, p.parent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, address, parent);
	}
}
