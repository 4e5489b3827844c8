/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WCET by IPET: each edge of each CFG instance gets an execution count; the WCET maximises the
 * cycles of the executed blocks under the flow constraints and the loop bounds (MAX_ITERATION per
 * entry, TOTAL_ITERATION over the task, both as numbers of back edges taken). A CFG has one
 * instance per call context. The linear program is solved by the simplex method. The task's
 * collection then holds the entry CFG with every call inlined, counted per context.
 */
class IPET {
	private static final String TOOL = Processor.WCET + " 1.0.0:", CHECKER = "jalrotra::CFGChecker", LOADER = "jalrotra::ipet::FlowFactLoader";
	private final WorkSpace ws;
	private final PropList props;
	private final ConsoleStream out;
	private final List<Instance> instances = new ArrayList<Instance>();
	private final Map<Object, Instance> keys = new HashMap<Object, Instance>();
	private final List<Map<Integer, Integer>> rows = new ArrayList<Map<Integer, Integer>>();
	private final List<Integer> rhss = new ArrayList<Integer>();
	private final List<Boolean> eqs = new ArrayList<Boolean>();
	private int vars;

	/** A CFG in a call context. */
	private class Instance {
		final CFG cfg;
		final List<Long> ctx;
		final Map<Edge, Integer> var = new HashMap<Edge, Integer>();
		final Map<Edge, Instance> callees = new HashMap<Edge, Instance>();
		final List<Integer> callers = new ArrayList<Integer>();
		final Map<BasicBlock, Long> counts = new HashMap<BasicBlock, Long>();

		Instance(CFG cfg, List<Long> ctx) {
			this.cfg = cfg;
			this.ctx = ctx;
			for(BasicBlock b : cfg.bbs)
				for(Edge e : b.outs)
					var.put(e, vars++);
		}

		int entry() {
			return var.get(cfg.getEntry().outs.get(0));
		}
	}

	IPET(WorkSpace ws, PropList props, ConsoleStream out) {
		this.ws = ws;
		this.props = props;
		this.out = out;
	}

	void run() throws JalrotraException {
		out.println("Starting " + Processor.WCET + " (1.0.0)");
		try {
			compute();
		}
		finally {
			out.println("Ending " + Processor.WCET);
		}
	}

	private Instance instance(CFG cfg, List<Long> ctx, Set<CFG> chain) throws JalrotraException {
		if(ws.cancelled)
			throw new JalrotraException("computation cancelled");
		if(chain.contains(cfg))
			throw new JalrotraException("recursive call to " + cfg.label + " is not supported");
		Object key = List.of(cfg, ctx);
		Instance in = keys.get(key);
		if(in != null)
			return in;
		in = new Instance(cfg, ctx);
		keys.put(key, in);
		instances.add(in);
		chain.add(cfg);
		for(BasicBlock b : cfg.bbs)
			for(Edge e : b.outs)
				if(e.called != null) {
					List<Long> c = new ArrayList<Long>(ctx);
					c.add(ContextualPath.item(2, b.controlInst().address.getValue()));
					c.add(ContextualPath.item(1, e.called.address.getValue()));
					Instance j = instance(e.called, c, chain);
					in.callees.put(e, j);
					j.callers.add(in.var.get(e));
				}
		chain.remove(cfg);
		return in;
	}

	private void compute() throws JalrotraException {
		ws.rebuild();
		CFGCollection coll = ws.task(props);
		boolean verbose = Boolean.TRUE.equals(props.get(Processor.VERBOSE));
		out.println("Starting " + CHECKER + " (1.0.0)");
		for(CFG g : coll.cfgs)
			for(Inst i : g.unresolved)
				out.println("WARNING:" + CHECKER + " 1.0.0:" + g.label + " contains an unresolved indirect branch ("
					+ sym(g, i.address) + " (" + i.address + "))");
		out.println("Ending " + CHECKER);
		CFG entry = coll.cfgs.get(0);
		Instance root = instance(entry, List.of(ContextualPath.item(1, entry.address.getValue())), new HashSet<CFG>());
		row(1, false).put(root.entry(), 1);

		// flow: a block is left (by flow or call edges) as often as it is entered; a callee is
		// entered as often as it is called; blocks without successor end the path
		for(Instance in : instances) {
			if(in != root) {
				Map<Integer, Integer> r = row(0, true);
				r.put(in.entry(), 1);
				for(int c : in.callers)
					r.merge(c, -1, Integer::sum);
			}
			for(BasicBlock b : in.cfg.bbs.subList(1, in.cfg.bbs.size() - 1))
				for(boolean call : new boolean[] { false, true }) {
					Map<Integer, Integer> r = new HashMap<Integer, Integer>();
					for(Edge e : b.outs)
						if((e.called != null) == call)
							r.put(in.var.get(e), 1);
					if(!r.isEmpty()) {
						for(Edge e : b.ins)
							r.put(in.var.get(e), -1);
						row(0, true).putAll(r);
					}
				}
		}

		// loop bounds
		out.println("Starting " + LOADER + " (1.1.1)");
		boolean unbounded = false;
		Map<Property, Map<Integer, Integer>> totals = new IdentityHashMap<Property, Map<Integer, Integer>>();
		Set<Address> warned = new LinkedHashSet<Address>();
		for(Instance in : instances)
			for(Map.Entry<BasicBlock, Set<BasicBlock>> l : CFGInfo.loops(in.cfg, new HashMap<BasicBlock, List<Edge>>()).entrySet()) {
				BasicBlock h = l.getKey();
				Property max = bound(h, "jalrotra::MAX_ITERATION", in.ctx), total = bound(h, "jalrotra::TOTAL_ITERATION", in.ctx);
				String at = sym(in.cfg, h.getAddress());
				if(max == null && total == null) {
					unbounded = true;
					if(warned.add(h.getAddress()))
						out.println("WARNING:" + LOADER + " 1.1.1:no limit for the loop at " + at + "(" + h.getAddress() + ").");
					continue;
				}
				if(verbose)
					out.println("INFO:" + LOADER + " 1.1.1:loop at " + at + ": max " + (max == null ? "-" : max.value)
						+ ", total " + (total == null ? "-" : total.value));
				Map<Integer, Integer> r = max == null ? null : row(0, false);
				Map<Integer, Integer> t = total == null ? null : totals.get(total);
				if(total != null && t == null) {
					t = row(((Number)total.value).intValue(), false);
					totals.put(total, t);
				}
				for(Edge e : h.ins)
					if(!l.getValue().contains(e.source)) {
						if(r != null)
							r.put(in.var.get(e), -((Number)max.value).intValue());
					}
					else {
						if(r != null)
							r.put(in.var.get(e), 1);
						if(t != null)
							t.put(in.var.get(e), 1);
					}
			}
		out.println("Ending " + LOADER);
		Identifier wcet = Identifier.get("jalrotra::ipet::WCET");
		if(unbounded) {
			ws.set(wcet, -1L, null);
			out.println("WARNING:" + TOOL + "no WCET for " + entry.label + ": some loop has no limit");
			return;
		}

		// objective: cycles of the executed blocks
		int cycles = jalvilia.hard.Processor.fromProp(ws, Identifier.get("jalrotra::hard::PROCESSOR")).getCycles();
		double[] c = new double[vars];
		for(Instance in : instances)
			for(Map.Entry<Edge, Integer> e : in.var.entrySet())
				if(e.getKey().called == null)
					c[e.getValue()] = e.getKey().target.cost(cycles);
		double[] x = simplex(c);
		if(x == null)
			throw new JalrotraException("the WCET of " + entry.label + " is not bounded");
		if(x[root.entry()] < 0.5)
			throw new JalrotraException("no execution of " + entry.label + " meets the flow facts (endless loop?)");
		double obj = 0;
		for(int i = 0; i < vars; i++)
			obj += c[i] * x[i];
		long w = (long)Math.ceil(obj - 1e-6);
		ws.set(wcet, w, null);

		// block counts
		Map<BasicBlock, Long> counts = new HashMap<BasicBlock, Long>();
		for(Instance in : instances) {
			Map<BasicBlock, Long> local = in.counts;
			local.put(in.cfg.getEntry(), Math.round(x[in.entry()]));
			for(Map.Entry<Edge, Integer> e : in.var.entrySet())
				if(e.getKey().called == null && e.getKey().target != in.cfg.getExit())
					local.merge(e.getKey().target, Math.round(x[e.getValue()]), Long::sum);
			for(Edge e : in.cfg.getExit().ins)
				local.merge(e.target, local.getOrDefault(e.source, 0L), Long::sum);
			local.forEach((b, n) -> counts.merge(b, n, Long::sum));
		}
		for(CFG g : coll.cfgs)
			for(BasicBlock b : g.bbs) {
				b.setIntProp(Identifier.get("jalrotra::ipet::COUNT"), counts.getOrDefault(b, 0L).intValue());
				b.setIntProp(Identifier.get("jalrotra::ipet::TIME"), b.cost(cycles));
			}
		CFG v = new CFG(entry.label, entry.address.getValue());
		Map<List<Object>, BasicBlock> copies = new HashMap<List<Object>, BasicBlock>();
		copy(v, root, root.cfg.getEntry(), copies, cycles);
		for(Instance in : instances)
			for(BasicBlock b : in.cfg.bbs.subList(1, in.cfg.bbs.size() - 1))
				copy(v, in, b, copies, cycles);
		BasicBlock exit = copy(v, root, root.cfg.getExit(), copies, cycles);
		new Edge(Edge.Kind.VIRTUAL, v.getEntry(), copies.get(List.of(root, root.cfg.bbs.get(1))), null);
		inline(root, exit, Edge.Kind.VIRTUAL, copies);
		ws.collection = new CFGCollection(v);
		if(verbose)
			out.println("INFO:" + TOOL + instances.size() + " CFG instances, " + vars + " edge counts, " + rows.size() + " constraints");
		out.println("INFO:" + TOOL + "WCET[" + entry.label + "] = " + w + " cycles");
	}

	/** Copy a block of an instance into the virtual CFG v, with its count and time. */
	private static BasicBlock copy(CFG v, Instance in, BasicBlock b, Map<List<Object>, BasicBlock> copies, int cycles) {
		BasicBlock c = new BasicBlock(v, v.bbs.size());
		c.insts.addAll(b.insts);
		c.setIntProp(Identifier.get("jalrotra::ipet::COUNT"), in.counts.getOrDefault(b, 0L).intValue());
		c.setIntProp(Identifier.get("jalrotra::ipet::TIME"), b.cost(cycles));
		v.bbs.add(c);
		copies.put(List.of(in, b), c);
		return c;
	}

	/**
	 * Link the copied blocks of an instance: a call becomes a VIRTUAL_CALL to the inlined callee,
	 * whose exits return (VIRTUAL_RETURN) to the block after the call (VIRTUAL_RETURN_BLOCK).
	 * @param ret	Copy the instance's exits go to (the virtual exit for the entry CFG).
	 * @param kind	Kind of the edges to ret.
	 */
	private static void inline(Instance in, BasicBlock ret, Edge.Kind kind, Map<List<Object>, BasicBlock> copies) {
		for(BasicBlock b : in.cfg.bbs.subList(1, in.cfg.bbs.size() - 1)) {
			BasicBlock src = copies.get(List.of(in, b)), next = null;
			for(Edge e : b.outs)
				if(e.called == null)
					next = e.target == in.cfg.getExit() ? ret : copies.get(List.of(in, e.target));
			for(Edge e : b.outs)
				if(e.called != null) {
					Instance j = in.callees.get(e);
					new Edge(Edge.Kind.VIRTUAL_CALL, src, copies.get(List.of(j, e.target)), e.called);
					src.set(Identifier.get("jalrotra::VIRTUAL_RETURN_BLOCK"), next, null);
					inline(j, next, Edge.Kind.VIRTUAL_RETURN, copies);
				}
			if(src.get(Identifier.get("jalrotra::VIRTUAL_RETURN_BLOCK")) == null)
				for(Edge e : b.outs)
					if(e.target == in.cfg.getExit())
						new Edge(kind, src, ret, null);
					else
						new Edge(e.kind, src, copies.get(List.of(in, e.target)), null);
		}
	}

	/** Add a constraint (sum = 0 or sum <= rhs): the returned map gets the coefficients. */
	private Map<Integer, Integer> row(int rhs, boolean eq) {
		Map<Integer, Integer> r = new HashMap<Integer, Integer>();
		rows.add(r);
		rhss.add(rhs);
		eqs.add(eq);
		return r;
	}

	/** Bound property of the header instructions: the one of the longest matching context, else the context-free one. */
	private static Property bound(BasicBlock h, String id, List<Long> ctx) {
		Property best = null;
		for(Inst i : h.insts)
			for(Property p : i.getAll(Identifier.get(id)))
				if(p.context == null) {
					if(best == null)
						best = p;
				}
				else if(matches(p.context, ctx) && (best == null || best.context == null || best.context.size() < p.context.size()))
					best = p;
		return best;
	}

	/** @return true if path is a subsequence of the context. */
	private static boolean matches(List<Long> path, List<Long> ctx) {
		int k = 0;
		for(long c : ctx)
			if(k < path.size() && path.get(k) == c)
				k++;
		return k == path.size();
	}

	/** Symbolic form of an address the plug-in parses back: label+0xoffset, or 0xaddress. */
	private static String sym(CFG g, Address a) {
		int off = a.getValue() - g.address.getValue();
		if(!g.label.matches("\\w+") || off < 0)
			return "0x" + a;
		return off == 0 ? g.label : g.label + "+0x" + Integer.toHexString(off);
	}

	/**
	 * Maximise c.x under the rows, x >= 0. A row "sum <= rhs" gets a slack variable; a row
	 * "sum = 0" starts with no basic variable (an artificial one at 0, leaving at the first pivot
	 * touching the row). Bland's rule avoids cycling.
	 * @return	The solution, or null if unbounded.
	 */
	private double[] simplex(double[] c) throws JalrotraException {
		int m = rows.size(), n = vars, w = n + 1;
		for(boolean eq : eqs)
			w += eq ? 0 : 1;
		double[][] t = new double[m + 1][w];
		int[] basis = new int[m];
		for(int i = 0, s = n; i < m; i++) {
			for(Map.Entry<Integer, Integer> e : rows.get(i).entrySet())
				t[i][e.getKey()] += e.getValue();
			t[i][w - 1] = rhss.get(i);
			basis[i] = eqs.get(i) ? -1 : s;
			if(!eqs.get(i))
				t[i][s++] = 1;
		}
		System.arraycopy(c, 0, t[m], 0, n);
		int[] cols = new int[w];
		while(true) {
			if(ws.cancelled)
				throw new JalrotraException("computation cancelled");
			int e = -1, l = -1;
			for(int j = 0; j < w - 1 && e < 0; j++)
				if(t[m][j] > 1e-9)
					e = j;
			if(e < 0)
				break;
			double best = Double.MAX_VALUE;
			for(int i = 0; i < m; i++) {
				double a = t[i][e];
				if(basis[i] < 0 ? Math.abs(a) > 1e-9 : a > 1e-9) {
					double r = basis[i] < 0 ? 0 : t[i][w - 1] / a;
					if(r < best - 1e-9 || r < best + 1e-9 && basis[i] < basis[l]) {
						best = r;
						l = i;
					}
				}
			}
			if(l < 0)
				return null;
			double p = t[l][e];
			int nc = 0;
			for(int j = 0; j < w; j++)
				if(t[l][j] != 0) {
					t[l][j] /= p;
					cols[nc++] = j;
				}
			for(int i = 0; i <= m; i++) {
				double f = t[i][e];
				if(i != l && f != 0)
					for(int k = 0; k < nc; k++)
						t[i][cols[k]] -= f * t[l][cols[k]];
			}
			basis[l] = e;
		}
		double[] x = new double[n];
		for(int i = 0; i < m; i++)
			if(basis[i] >= 0 && basis[i] < n)
				x[basis[i]] = t[i][w - 1];
		return x;
	}
}
