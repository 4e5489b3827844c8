/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * CFGs of a task: the entry's CFG first, then those it calls, directly or not.
 */
public class CFGCollection {
	final List<CFG> cfgs = new ArrayList<CFG>();

	CFGCollection(CFG entry) {
		cfgs.add(entry);
		for(int i = 0; i < cfgs.size(); i++)
			for(BasicBlock b : cfgs.get(i).bbs)
				for(Edge e : b.outs)
					if(e.kind == Edge.Kind.CALL && !cfgs.contains(e.called))
						cfgs.add(e.called);
	}

	/**
	 * @param ws	Workspace.
	 * @return		Its task CFGs, or null if no task was computed there.
	 */
	public static CFGCollection get(WorkSpace ws) {
		return ws.collection;
	}

	/** @return the number of CFGs. */
	public int count() {
		return cfgs.size();
	}

	/**
	 * @param i	Index (0 for the task entry).
	 * @return	The CFG.
	 */
	public CFG get(int i) {
		return cfgs.get(i);
	}
}
