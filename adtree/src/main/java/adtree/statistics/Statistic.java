package adtree.statistics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.CFGCollection;
import jalvilia.Edge;
import jalvilia.Identifier;
import jalvilia.Inst;
import jalvilia.MemArea;
import jalvilia.PropList;
import jalvilia.Property;
import jalvilia.WorkSpace;

/**
 * One statistic of a WCET result: a value per basic block of the task's CFGs, read from
 * jalrotra::ipet::COUNT (times jalrotra::ipet::TIME for the execution time), and its ratios in
 * [0, 1] of the largest value per instruction, used to colour code and sources (0 = no colour).
 */
public class Statistic {

	/** Statistic without values: every ratio is 0. */
	public static final Statistic EMPTY = new Statistic("none", null, false);

	private final String name;
	private final WorkSpace ws;
	private final HashMap<Long, Long> blocks = new HashMap<Long, Long>();
	private final HashMap<List<Object>, Long> contexts = new HashMap<List<Object>, Long>();
	private final HashMap<Address, Long> insts = new HashMap<Address, Long>();
	private long max;

	/**
	 * Build the statistics of a WCET workspace: execution time first, then execution count.
	 * @param ws	WCET workspace.
	 * @return		Statistics.
	 */
	public static Vector<Statistic> make(WorkSpace ws) {
		Vector<Statistic> res = new Vector<Statistic>();
		res.add(new Statistic("Execution time", ws, true));
		res.add(new Statistic("Execution count", ws, false));
		return res;
	}

	private Statistic(String name, WorkSpace ws, boolean timed) {
		this.name = name;
		this.ws = ws;
		CFGCollection coll = ws == null ? null : CFGCollection.get(ws);
		for (int i = 0; coll != null && i < coll.count(); i++)
			collect(coll.get(i), timed);
		for (long v : insts.values())
			max = Math.max(max, v);
	}

	/** A block to walk, in its context. */
	private record Work(BasicBlock bb, Path ctx) { }

	/**
	 * Walk the blocks of a CFG with their contexts, as CFGEditorInput builds them: CALL edges are
	 * not followed (the callee is a CFG of its own), a VIRTUAL_CALL enters the inlined callee,
	 * a VIRTUAL_RETURN leaves it.
	 */
	private void collect(CFG cfg, boolean timed) {
		Identifier called_id = Identifier.get("jalrotra::CALLED_CFG");
		HashSet<Long> done = new HashSet<Long>();
		LinkedList<Work> todo = new LinkedList<Work>();
		todo.add(new Work(cfg.getEntry(), new Path(1, cfg.getAddress())));
		while (!todo.isEmpty()) {
			Work work = todo.removeLast();
			BasicBlock bb = work.bb();
			Path ctx = work.ctx();
			if (!done.add(bb.getPointer()))
				continue;
			record(bb, ctx, timed);
			for (Edge edge : bb.getOutEdges()) {
				BasicBlock target = edge.getTarget();
				Path next = ctx;
				if (target == null || edge.getKind() == Edge.Kind.CALL)
					continue;
				else if (edge.getKind() == Edge.Kind.VIRTUAL_CALL) {
					CFG called = CFG.fromProp(edge, called_id);
					Inst call = bb.controlInst();
					next = new Path(1, called != null ? called.getAddress() : target.getAddress(),
						new Path(2, call != null ? call.getAddress() : bb.getAddress(), ctx));
				}
				else if (edge.getKind() == Edge.Kind.VIRTUAL_RETURN && ctx.parent != null && ctx.parent.parent != null)
					next = ctx.parent.parent;
				todo.add(new Work(target, next));
			}
		}
	}

	private void record(BasicBlock bb, Path ctx, boolean timed) {
		long v = get(bb, "jalrotra::ipet::COUNT");
		if (timed && v >= 0) {
			long t = get(bb, "jalrotra::ipet::TIME");
			v = t < 0 ? -1 : v * t;
		}
		if (v < 0 || !bb.getInsts().iterator().hasNext())	// synthetic entry or exit
			return;
		blocks.put(bb.getPointer(), v);
		contexts.merge(List.of(bb.getAddress(), ctx), v, Long::sum);
		for (Inst inst : bb.getInsts())
			insts.merge(inst.getAddress(), v, Long::sum);
	}

	/** Int property of a property list, or -1 if it is missing. */
	private static long get(PropList props, String name) {
		Identifier id = Identifier.get(name);
		for (Property prop : props)
			if (id != null && prop.getIdentifier() == id)
				return props.getInt(id);
		return -1;
	}

	private double ratio(Long v) {
		return v == null || max <= 0 ? 0 : Math.min(1., (double) v / max);
	}

	/**
	 * Get the display name.
	 * @return	Name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the value of a block.
	 * @param bb	Block of the WCET workspace.
	 * @return		Value or -1 if unknown.
	 */
	public long getValue(BasicBlock bb) {
		Long v = blocks.get(bb.getPointer());
		return v == null ? -1 : v;
	}

	/**
	 * Get the value at an instruction address, summed over the blocks and contexts holding it.
	 * @param address	Instruction address.
	 * @return			Value or -1 if unknown.
	 */
	public long getValue(Address address) {
		Long v = insts.get(address);
		return v == null ? -1 : v;
	}

	/**
	 * Get the ratio of a block of the WCET workspace.
	 * @param bb	Basic block.
	 * @return		Ratio in [0, 1].
	 */
	public double getRatio(BasicBlock bb) {
		return ratio(blocks.get(bb.getPointer()));
	}

	/**
	 * Get the ratio of a block in a context.
	 * @param bb	Block address (any instruction address with Path.EMPTY).
	 * @param ctx	Calling context, Path.EMPTY for all contexts.
	 * @return		Ratio in [0, 1].
	 */
	public double getRatio(Address bb, Path ctx) {
		return ratio(ctx.equals(Path.EMPTY) ? insts.get(bb) : contexts.get(List.of(bb, ctx)));
	}

	/**
	 * Get the ratio of the hottest instruction of a source line.
	 * @param exePath	Source file as the executable names it.
	 * @param line		Line, from 1.
	 * @return			Ratio in [0, 1].
	 */
	public double getGlobalRelativeRatio(String exePath, int line) {
		double r = 0;
		if (ws == null || max <= 0)
			return r;
		for (MemArea area : ws.getProcess().getAddress(exePath, line)) {
			Inst inst = ws.getProcess().findInstAt(area.getAddress());
			for (int off = 0; inst != null && off < area.getSize(); off += inst.getSize(), inst = inst.getNextInst())
				r = Math.max(r, ratio(insts.get(inst.getAddress())));
		}
		return r;
	}
}
