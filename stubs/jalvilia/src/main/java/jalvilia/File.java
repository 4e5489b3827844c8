/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * Loaded file: its sections and symbols.
 */
public class File extends PropList {
	final String name;
	final List<Segment> segments = new ArrayList<Segment>();
	final List<Symbol> symbols = new ArrayList<Symbol>();

	File(String name) {
		this.name = name;
	}

	/** @return the path of the file. */
	public String getName() {
		return name;
	}

	/** @return the sections. */
	public Iterable<Segment> getSegments() {
		return segments;
	}

	/** @return the symbols. */
	public Iterable<Symbol> getSymbols() {
		return symbols;
	}

	/**
	 * @param label	Symbol name.
	 * @return		Its address, or null.
	 */
	public Address findLabel(String label) {
		for(Symbol s : symbols)
			if(s.name.equals(label))
				return s.address;
		return null;
	}
}
