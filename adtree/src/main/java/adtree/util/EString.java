package adtree.util;

import java.util.Collection;

public class EString {

	/** Join a collection into a string. Items are separated
	 * by the separator given in argument.
	 * @param sep		Separator between items.
	 * @param objects	Items to join.
	 * @return			Joined string. */
	public static String join(String sep, Collection<?> objects) {
		StringBuffer buf = new StringBuffer();
		boolean first = true;
		for(Object obj: objects) {
			if(first)
				first = false;
			else
				buf.append(sep);
			// An empty collection gives an empty string, and a null item throws
			// NullPointerException.
			buf.append(obj.toString());
		}
		return buf.toString();
	}
}
