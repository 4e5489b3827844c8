package adtree.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import jalvilia.Address;

/** 
 * Map of address for fast retrieval.
 * @param T	Item to put in the map.
 */
public class AddressMap<T extends AddressMap.Area> {
	
	public static interface Area {
		public Address getAddress();
		public int getSize();
	}

	/**
	 * A leaf holding more than this many areas is split into a Map, unless it is already at bit
	 * position 0.
	 */
	private static final int THRESHOLD = 16;
	/**
	 * Each Map level indexes 8 address bits, so a Map has at most 256 slots.
	 */
	private static final int SHIFT = 8;
	
	private static abstract class Page<T extends Area> {
		abstract T find(Address address);
		abstract Page<T> add(T area, int pos);
		abstract void find(Area area, Collection<T> coll);
	}
	
	
	private static class Leaf<T extends Area> extends Page<T> {
		LinkedList<T> areas = new LinkedList<T>();
		int count = 0;
		
		@Override
		T find(Address address) {
			int loff = address.getValue();
			for(T area: areas) {
				int aoff = area.getAddress().getValue();
				// Areas are half-open ranges: an area at 0x100 of size 0x10 contains 0x100 to
				// 0x10F. The first match in insertion order is returned.
				if(aoff <= loff && loff < aoff + area.getSize())
					return area;
			}
			return null;
		}

		@Override
		Page<T> add(T area, int pos) {
			areas.add(area);
			count++;
			if(count > THRESHOLD && pos != 0)
				return new Map<T>(areas, pos - SHIFT);
			else
				return this;
		}

		@Override
		void find(Area area, Collection<T> coll) {
			int roff = area.getAddress().getValue();
			int rsize = area.getSize();
			for(T t: areas) {
				int toff = t.getAddress().getValue();
				int tsize = t.getSize();
				// Overlap holds when the stored area starts inside the searched one, or starts
				// before it and still covers its first address.
				if((roff <= toff && toff < roff + rsize)
				|| (toff < roff && roff < toff + tsize))
					coll.add(t);
			}
		}		
	}
	
	
	private static class Map<T extends Area> extends Page<T> {
		int pos;
		Vector<Page<T>> pages = new Vector<Page<T>>();
		Map(Collection<T> areas, int pos) {
			this.pos = pos;
			for(T area: areas)
				add(area, pos);
		}
		
		private final int getIndex(int off) {
			// For example, offset 0x12345678 with pos 24 gives slot 0x12. The mask also drops any
			// sign bits carried in by the shift.
			return (off >> pos) & 0xff; 
		}

		/**
		 * For example, an area from 0x12ff to 0x1300 with pos 8 touches 1 slot after its first one.
		 * @return	Count of the slots the area touches after its first one, at most 0xff.
		 */
		private final int slots(Area area) {
			int off = area.getAddress().getValue();
			return (int) Math.min(((off - 1L + area.getSize()) >> pos) - (off >> pos), 0xff);
		}
		
		Page<T> add(T area, int pos) {
			int base_index = getIndex(area.getAddress().getValue());
			// The last covered byte decides how many slots follow the first, so an area crossing
			// slot boundaries is stored in every slot it touches. Counted on the whole address, the
			// slots wrap past 0xff when the area crosses into the next slot of a higher level.
			int top_index = base_index + slots(area);
			for(int j = base_index; j <= top_index; j++) {
				int i = j & 0xff;
				Page<T> page = null;			
				// setSize fills the new slots with null, and the leaves for those slots are
				// created only when first needed.
				if(i >= pages.size())
					pages.setSize(i + 1);
				else
					page = pages.get(i);
				if(page == null) {
					page = new Leaf<T>();
					pages.set(i, page);					
				}
				pages.set(i, page.add(area, pos));
			}
			return this;
		}
		
		@Override
		T find(Address address) {
			int index = getIndex(address.getValue());
			if(index >= pages.size())
				return null;
			Page<T> page = pages.get(index);
			if(page == null)
				return null;
			else
				return page.find(address);
		}

		@Override
		void find(Area area, Collection<T> coll) {
			int first = getIndex(area.getAddress().getValue());
			int last = first + slots(area);
			for(int j = first; j <= last; j++) {
				int i = j & 0xff;
				if(i >= pages.size())
					continue;
				else {
					Page<T> page = pages.get(i);
					if(page != null)
						page.find(area, coll);
				}
			}
		}
		
	}

	
	private Page<T> page = new Leaf<T>();
	private LinkedList<T> areas = new LinkedList<T>();
	
	/** Find the area containing the given address.
	 * @param addr	Searched address.
	 * @return		Matching area or null. */
	public T find(Address addr) {
		return page.find(addr);
	}
	
	/** Find all the areas intersecting with the given area.
	 * @param area	Searched area.
	 * @return		Whole collection of intersecting areas. 
	 */
	public Collection<T> find(Area area) {
	    LinkedList<T> coll = new LinkedList<T>();
	    page.find(area, coll);
	    return coll;
	}
	
	/** Add an area to the address map.
	 * @param area	Area to add. */
	public void add(T area) {
		// Starting at 32 makes the first split index address bits 24 to 31.
		page = page.add(area, Integer.SIZE);
		areas.add(area);
	}
	
	/** Get an iterator on the areas of this map.
	 * @return	All areas. */
	public Iterable<T> getAreas() {
		return areas;
	}
}
