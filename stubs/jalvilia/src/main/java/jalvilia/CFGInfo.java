/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * CFGs of all functions of a process: those of the function symbols and of every call target.
 * Blocks are split at branch targets and after control instructions; the control properties of
 * instructions (NO_CALL, IS_RETURN, IGNORE_CONTROL, BRANCH_TARGET, CALL_TARGET) are honoured.
 */
public class CFGInfo {
	final Map<Integer, CFG> cfgs = new TreeMap<Integer, CFG>();
	private final Process proc;
	private final Deque<Integer> todo = new ArrayDeque<Integer>();

	/** Control flow of one instruction. */
	private static class Flow {
		List<Integer> branches = new ArrayList<Integer>(), calls = new ArrayList<Integer>();
		boolean fall, exit, unresolved;
	}

	CFGInfo(Process proc) {
		this.proc = proc;
		todo.addAll(proc.functions.keySet());
		List<Object[]> calls = new ArrayList<Object[]>();
		while(!todo.isEmpty()) {
			int a = todo.poll();
			if(!cfgs.containsKey(a) && proc.insts.containsKey(a))
				cfgs.put(a, make(a, calls));
		}
		for(Object[] c : calls) {
			CFG g = cfgs.get(c[1]);
			if(g != null)
				new Edge(Edge.Kind.CALL, (BasicBlock)c[0], g.bbs.get(1), g);
		}
	}

	/** @return all CFGs, by address. */
	public Iterable<CFG> getCFGs() {
		return cfgs.values();
	}

	/** @return the CFG labelled name, or null. */
	CFG find(String name) {
		for(CFG g : cfgs.values())
			if(g.label.equals(name))
				return g;
		return null;
	}

	private static boolean is(Inst i, String id) {
		return Boolean.TRUE.equals(i.get(Identifier.get(id)));
	}

	private static List<Integer> targets(Inst i, String id) {
		List<Integer> r = new ArrayList<Integer>();
		for(Property p : i.getAll(Identifier.get(id)))
			r.add(((Address)p.value).getValue());
		if(r.isEmpty() && i.target != null)
			r.add(i.target);
		return r;
	}

	private Flow flow(Inst i, int start) {
		Flow f = new Flow();
		if((i.kind & Inst.CONTROL) == 0 || is(i, "jalrotra::IGNORE_CONTROL") || i.isCall() && is(i, "jalrotra::NO_CALL"))
			f.fall = true;
		else if(is(i, "jalrotra::IS_RETURN") || (i.kind & Inst.RETURN) != 0)
			f.exit = true;
		else if(i.isCall()) {
			f.calls = targets(i, "jalrotra::CALL_TARGET");
			f.fall = true;
			f.unresolved = f.calls.isEmpty();
			// NO_CALL on the first instruction of a function: calls to it are not followed
			f.calls.removeIf(t -> proc.insts.containsKey(t) && is(proc.insts.get(t), "jalrotra::NO_CALL"));
		}
		else if((i.kind & Inst.TRAP) == 0) {
			f.branches = targets(i, "jalrotra::BRANCH_TARGET");
			f.fall = (i.kind & Inst.COND) != 0;
			f.unresolved = f.branches.isEmpty();
			if(!f.fall && f.branches.size() == 1 && f.branches.get(0) != start && proc.functions.containsKey(f.branches.get(0))) {
				f.calls = f.branches;
				f.branches = new ArrayList<Integer>();
				f.exit = true;
			}
		}
		return f;
	}

	private boolean inside(int a, int start) {
		return proc.insts.containsKey(a) && (a == start || !proc.functions.containsKey(a));
	}

	private CFG make(int start, List<Object[]> calls) {
		String name = proc.functions.get(start);
		if(name == null)
			name = proc.names.getOrDefault(start, ".");
		if(name.startsWith("."))
			name = String.format("sub_%x", start);
		CFG g = new CFG(name, start);
		Inst first = proc.insts.get(start);
		if(first.getString(Jalrotra.FUNCTION_LABEL) == null)
			first.setStringProp(Jalrotra.FUNCTION_LABEL, name);
		Set<Integer> leaders = new HashSet<Integer>(List.of(start));
		TreeSet<Integer> body = new TreeSet<Integer>();
		Deque<Integer> work = new ArrayDeque<Integer>(List.of(start));
		while(!work.isEmpty())
			for(int a = work.pop(); inside(a, start) && body.add(a); ) {
				Inst i = proc.insts.get(a);
				Flow f = flow(i, start);
				for(int t : f.branches)
					if(inside(t, start)) {
						leaders.add(t);
						work.push(t);
					}
				for(int t : f.calls)
					todo.add(t);
				a += i.size;
				if((i.kind & Inst.CONTROL) != 0)
					leaders.add(a);
				if(!f.fall)
					break;
			}
		g.bbs.add(new BasicBlock(g, 0));
		Map<Integer, BasicBlock> at = new HashMap<Integer, BasicBlock>();
		BasicBlock bb = null;
		Inst prev = null;
		for(int a : body) {
			Inst i = proc.insts.get(a);
			if(bb == null || leaders.contains(a) || prev.address.getValue() + prev.size != a) {
				bb = new BasicBlock(g, g.bbs.size());
				g.bbs.add(bb);
				at.put(a, bb);
			}
			bb.insts.add(i);
			prev = i;
		}
		BasicBlock exit = new BasicBlock(g, g.bbs.size());
		g.bbs.add(exit);
		new Edge(Edge.Kind.VIRTUAL, g.bbs.get(0), g.bbs.get(1), null);
		for(BasicBlock b : g.bbs.subList(1, g.bbs.size() - 1)) {
			Inst last = b.insts.get(b.insts.size() - 1);
			Flow f = flow(last, start);
			for(int t : f.branches)
				if(at.containsKey(t))
					new Edge(Edge.Kind.TAKEN, b, at.get(t), null);
			for(int t : f.calls)
				calls.add(new Object[] { b, t });
			int next = last.address.getValue() + last.size;
			if(f.fall && at.containsKey(next))
				new Edge(Edge.Kind.NOT_TAKEN, b, at.get(next), null);
			else if(f.exit || f.fall)
				new Edge(Edge.Kind.VIRTUAL, b, exit, null);
			if(f.unresolved)
				g.unresolved.add(last);
		}
		return g;
	}

	/**
	 * Find the loops of a CFG from its back edges (depth-first search from the entry).
	 * @param g	CFG.
	 * @return	Loop bodies by header, and their back edges under the header key in backs.
	 */
	static Map<BasicBlock, Set<BasicBlock>> loops(CFG g, Map<BasicBlock, List<Edge>> backs) {
		Map<BasicBlock, Set<BasicBlock>> loops = new LinkedHashMap<BasicBlock, Set<BasicBlock>>();
		Set<BasicBlock> done = new HashSet<BasicBlock>(), onStack = new HashSet<BasicBlock>();
		dfs(g.getEntry(), done, onStack, backs);
		for(Map.Entry<BasicBlock, List<Edge>> e : backs.entrySet()) {
			Set<BasicBlock> body = new HashSet<BasicBlock>(List.of(e.getKey()));
			Deque<BasicBlock> work = new ArrayDeque<BasicBlock>();
			for(Edge b : e.getValue())
				if(body.add(b.source))
					work.push(b.source);
			while(!work.isEmpty())
				for(Edge in : work.pop().ins)
					if(body.add(in.source))
						work.push(in.source);
			loops.put(e.getKey(), body);
		}
		return loops;
	}

	private static void dfs(BasicBlock b, Set<BasicBlock> done, Set<BasicBlock> onStack, Map<BasicBlock, List<Edge>> backs) {
		done.add(b);
		onStack.add(b);
		for(Edge e : b.outs)
			if(e.kind != Edge.Kind.CALL) {
				if(onStack.contains(e.target))
					backs.computeIfAbsent(e.target, k -> new ArrayList<Edge>()).add(e);
				else if(!done.contains(e.target))
					dfs(e.target, done, onStack, backs);
			}
		onStack.remove(b);
	}
}
