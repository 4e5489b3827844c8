/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import jalvilia.hard.Bank;
import jalvilia.hard.Memory;

/**
 * Analysis space over a loaded program. Copies share the program (instructions and their
 * properties) but have their own CFGs, task results and platform description.
 */
public class WorkSpace extends PropList {
	private static final Map<Long, ConsoleStream> STREAMS = new ConcurrentHashMap<Long, ConsoleStream>();
	private static final AtomicLong HANDLES = new AtomicLong(1);
	final Process proc;
	private CFGInfo info;
	CFGCollection collection;
	volatile boolean cancelled;

	WorkSpace(Process proc) {
		this.proc = proc;
		setProcessor(new jalvilia.hard.Processor(proc.platform.getIdentification().getArchitecture(), 1));
		set(Identifier.get("jalrotra::hard::CACHE_CONFIGURATION"), new CacheConfiguration(), null);
		List<Bank> banks = new ArrayList<Bank>();
		for(File f : proc.files)
			for(Segment s : f.segments)
				banks.add(new Bank(s.name, s.address, s.size, s.writable));
		set(Identifier.get("jalrotra::hard::MEMORY"), new Memory(banks), null);
	}

	/**
	 * Build a new workspace over the program of ws.
	 * @param ws	Workspace.
	 */
	public WorkSpace(WorkSpace ws) {
		this(ws.proc);
	}

	void setProcessor(jalvilia.hard.Processor p) {
		set(Identifier.get("jalrotra::hard::PROCESSOR"), p, null);
	}

	/** @return the program. */
	public Process getProcess() {
		return proc;
	}

	/** @return the CFGs of all functions, built on first call. */
	public synchronized CFGInfo getCFGInfo() {
		if(info == null)
			info = new CFGInfo(proc);
		return info;
	}

	/** Rebuild the CFGs (after control properties were set on instructions). */
	synchronized void rebuild() {
		info = null;
		collection = null;
	}

	/**
	 * Compute the CFG collection of the task (ENTRY_TASK in props) and the feature:
	 * jalrotra::CHECKSUM on its CFGs or jalrotra::LOOP_HEADER on their loop headers.
	 * @param f		Feature.
	 * @param props	Configuration.
	 * @throws JalrotraException	Unknown feature or task entry.
	 */
	public void require(Feature f, PropList props) throws JalrotraException {
		if(f == null)
			throw new JalrotraException("unknown feature");
		for(CFG g : task(props).cfgs)
			if(f.name.endsWith("CHECKSUM_FEATURE")) {
				CRC32 crc = new CRC32();
				for(BasicBlock b : g.bbs)
					for(Inst i : b.insts)
						for(int k = 0; k < i.size; k++)
							crc.update(proc.getByte(i.address.add(k)));
				g.setIntProp(Identifier.get("jalrotra::CHECKSUM"), (int)crc.getValue());
			}
			else
				for(BasicBlock h : CFGInfo.loops(g, new java.util.HashMap<BasicBlock, List<Edge>>()).keySet())
					h.setBoolProp(Identifier.get("jalrotra::LOOP_HEADER"), true);
	}

	/** Make the CFG collection of the ENTRY_TASK of props. */
	CFGCollection task(PropList props) throws JalrotraException {
		String name = props == null ? null : props.getString(Jalrotra.ENTRY_TASK);
		if(name == null)
			throw new JalrotraException("no task entry (jalrotra::ENTRY_TASK) given");
		CFG g = getCFGInfo().find(name);
		if(g == null)
			throw new JalrotraException("cannot find the task entry \"" + name + "\"");
		collection = new CFGCollection(g);
		return collection;
	}

	/** Add a reference (the garbage collector frees workspaces: no count is kept). */
	public void lock() {
	}

	/** Remove a reference (the garbage collector frees workspaces: no count is kept). */
	public void unlock() {
	}

	/** Ask a running processor on this workspace to stop (callable from any thread). */
	public void cancel() {
		cancelled = true;
	}

	/** Does nothing in the stand-in: the counts are set by the WCET computation. */
	public void count() {
	}

	/** @return the platform. */
	public Platform getPlatform() {
		return proc.platform;
	}

	/**
	 * @param s	Stream.
	 * @return	Handle to set as jalrotra::OUTPUT or jalrotra::LOG.
	 */
	public static long newStream(ConsoleStream s) {
		long h = HANDLES.getAndIncrement();
		STREAMS.put(h, s);
		return h;
	}

	/** @param h	Handle to release. */
	public static void deleteStream(long h) {
		STREAMS.remove(h);
	}

	static ConsoleStream stream(long h) {
		return STREAMS.get(h);
	}
}
