/*
 * Fills an AddressMap with 17 four-byte areas, 8 bytes apart from 0x00ffff00, then adds one area
 * inside the block and one that crosses into 0x01000000. Looking up an address and an overlapping
 * area must find them across that boundary.
 */
package adtree.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvilia.Address;

import org.junit.jupiter.api.Test;

class AddressMapTest {
	record A(Address getAddress, int getSize) implements AddressMap.Area { }

	/** Areas crossing from 0x00ffffff to 0x01000000 once the map has split below its first level. */
	@Test
	void areasAcrossAHigherSlot() {
		AddressMap<A> map = new AddressMap<A>();
		for(int i = 0; i < 17; i++)
			map.add(new A(new Address(0x00ffff00 + 8 * i), 4));
		// across covers 0x00fffff8 to 0x01000007; the query area covers 0x00fffff2 to 0x01000011
		// and so overlaps inside at 0x00fffff2 and 0x00fffff3.
		A inside = new A(new Address(0x00fffff0), 4), across = new A(new Address(0x00fffff8), 0x10);
		map.add(inside);
		map.add(across);
		assertEquals(across, map.find(new Address(0x00fffffc)));
		assertTrue(map.find(new A(new Address(0x00fffff2), 0x20)).contains(inside));
	}
}
