/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of properties, safe to read while another thread changes it. Setting a single-valued
 * identifier replaces its value; multi-valued ones (LOAD_PARAM, targets, script parameters) add.
 */
public class PropList implements Iterable<Property> {
	private final List<Property> props = new ArrayList<Property>();

	/** Build an empty list. */
	public PropList() {
	}

	/** @return an iterator over a snapshot of the properties, in list order. */
	public synchronized Iterator<Property> iterator() {
		return new ArrayList<Property>(props).iterator();
	}

	synchronized void set(Identifier id, Object v, List<Long> context) {
		if(id == null)
			return;
		if(!id.isMulti())
			for(Property p : props)
				if(p.id == id && java.util.Objects.equals(p.context, context)) {
					p.value = v;
					return;
				}
		props.add(new Property(id, v, context));
	}

	/**
	 * Used by jalvilia.hard to read the descriptions a workspace holds.
	 * @param id	Identifier.
	 * @return		The first context-free value of id, or null.
	 */
	public Object getProp(Identifier id) {
		return get(id);
	}

	/** @return the first context-free value of id, or null. */
	synchronized Object get(Identifier id) {
		for(Property p : props)
			if(p.id == id && p.context == null)
				return p.value;
		return null;
	}

	/** @return every value of id, contextual or not. */
	synchronized List<Property> getAll(Identifier id) {
		List<Property> r = new ArrayList<Property>();
		for(Property p : props)
			if(p.id == id)
				r.add(p);
		return r;
	}

	synchronized void remove(Identifier id, List<Long> context, boolean all) {
		for(Iterator<Property> i = props.iterator(); i.hasNext(); ) {
			Property p = i.next();
			if(p.id == id && java.util.Objects.equals(p.context, context)) {
				i.remove();
				if(!all)
					return;
			}
		}
	}

	/**
	 * @param id	Identifier.
	 * @param v	String value.
	 */
	public void setStringProp(Identifier id, String v) {
		set(id, v, null);
	}

	/**
	 * @param id	Identifier.
	 * @param v	Boolean value.
	 */
	public void setBoolProp(Identifier id, boolean v) {
		set(id, v, null);
	}

	/**
	 * @param id	Identifier.
	 * @param v	Int value.
	 */
	public void setIntProp(Identifier id, int v) {
		set(id, v, null);
	}

	/**
	 * @param id	Identifier.
	 * @param v	Pointer value (a stream handle).
	 */
	public void setPtrProp(Identifier id, long v) {
		set(id, v, null);
	}

	/**
	 * Add a (name, value) pair.
	 * @param id	Identifier.
	 * @param name	Name.
	 * @param value	Value.
	 */
	public void addStringPairProp(Identifier id, String name, String value) {
		set(id, new String[] { name, value }, null);
	}

	/**
	 * Add an address value.
	 * @param id	Identifier.
	 * @param a	Address.
	 */
	public void addAddressProp(Identifier id, Address a) {
		set(id, a, null);
	}

	/**
	 * @param id	Identifier.
	 * @return its int value, 0 if absent.
	 */
	public int getInt(Identifier id) {
		Object v = get(id);
		return v instanceof Number ? ((Number)v).intValue() : 0;
	}

	/**
	 * @param id	Identifier.
	 * @return its long value, 0 if absent.
	 */
	public long getLong(Identifier id) {
		Object v = get(id);
		return v instanceof Number ? ((Number)v).longValue() : 0;
	}

	/**
	 * @param id	Identifier.
	 * @return its string value, null if absent.
	 */
	public String getString(Identifier id) {
		Object v = get(id);
		return v == null ? null : v.toString();
	}

	/** Remove the first context-free value. @param id	Identifier. */
	public void removeProp(Identifier id) {
		remove(id, null, false);
	}

	/** Remove every context-free value. @param id	Identifier. */
	public void removeAllProps(Identifier id) {
		remove(id, null, true);
	}
}
