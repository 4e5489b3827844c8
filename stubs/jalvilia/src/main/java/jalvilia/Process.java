/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loaded program: files, instructions, bytes and debug lines. Read-only once loaded.
 */
public class Process {
	final List<File> files = new ArrayList<File>();
	final TreeMap<Integer, Inst> insts = new TreeMap<Integer, Inst>();
	/** Function entries (address to name) known from the symbols. */
	final Map<Integer, String> functions = new TreeMap<Integer, String>();
	/** Names of every symbol or disassembly label, by address. */
	final Map<Integer, String> names = new TreeMap<Integer, String>();
	/** Per section with contents: start address, size and offset in image. */
	final List<int[]> contents = new ArrayList<int[]>();
	byte[] image;
	Path dir;
	int instSize;
	Platform platform;

	/** @return the files (the loaded executable). */
	public Iterable<File> getFiles() {
		return files;
	}

	/**
	 * @param a	Address.
	 * @return	The instruction starting there, or null.
	 */
	public Inst findInstAt(Address a) {
		return insts.get(a.getValue());
	}

	private Inst covering(Address a) {
		Map.Entry<Integer, Inst> e = insts.floorEntry(a.getValue());
		return e != null && a.getValue() < e.getKey() + e.getValue().size ? e.getValue() : null;
	}

	/**
	 * @param file	Source file, absolute or relative to the executable's folder.
	 * @param line	Line (from 1).
	 * @return		Code areas of the line, empty if none.
	 */
	public MemArea[] getAddress(String file, int line) {
		String abs = dir.resolve(file).normalize().toString();
		List<MemArea> areas = new ArrayList<MemArea>();
		Inst start = null;
		int size = 0;
		for(Inst i : insts.values()) {
			boolean in = i.line == line && i.source != null && (i.source.equals(abs) || file.equals(getFile(i.address)));
			if(in && start != null && start.address.getValue() + size == i.address.getValue())
				size += i.size;
			else {
				if(start != null)
					areas.add(new MemArea(start.address, size));
				start = in ? i : null;
				size = in ? i.size : 0;
			}
		}
		if(start != null)
			areas.add(new MemArea(start.address, size));
		return areas.toArray(new MemArea[areas.size()]);
	}

	/**
	 * @param a	Address.
	 * @return	Source file of the code there (relative to the executable's folder when inside it),
	 * 			or null without debug information.
	 */
	public String getFile(Address a) {
		Inst i = covering(a);
		if(i == null || i.source == null)
			return null;
		return i.source.startsWith(dir.toString() + "/") ? dir.relativize(Path.of(i.source)).toString() : i.source;
	}

	/**
	 * @param a	Address.
	 * @return	Source line (from 1), 0 if unknown.
	 */
	public int getLine(Address a) {
		Inst i = covering(a);
		return i == null ? 0 : i.line;
	}

	/**
	 * @param a	Address.
	 * @return	Byte of the image there (0 outside).
	 */
	public int getByte(Address a) {
		for(int[] c : contents)
			if(Integer.compareUnsigned(a.getValue() - c[0], c[1]) < 0)
				return image[c[2] + a.getValue() - c[0]];
		return 0;
	}

	/** @return the fixed instruction size, 0 when variable. */
	public int getInstSize() {
		return instSize;
	}
}
