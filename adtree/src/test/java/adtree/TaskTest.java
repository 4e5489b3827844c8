/*
 * Tests Task on small C programs built by Programs.load. One test runs the IPET WCET computation
 * on a main that calls f twice. It checks the execution-count ratios over all contexts, in one
 * call's context and on a source line. Another checks that a flow fact's note survives saving. The
 * last installs a Call whose address resolves nowhere and checks that the nested NoCall property
 * appears on f's instruction and goes away on uninstall.
 */
package adtree;

import static adtree.Programs.load;
import static adtree.Task.findCFG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adtree.flowfacts.Call;
import adtree.flowfacts.FlowFact;
import adtree.flowfacts.Function;
import adtree.flowfacts.NoCall;
import adtree.statistics.Statistic;

import java.nio.file.Path;
import java.util.List;

import jalvilia.Address;
import jalvilia.CFGCollection;
import jalvilia.ContextualPath;
import jalvilia.Identifier;
import jalvilia.Inst;
import jalvilia.Jalrotra;
import jalvilia.PropList;
import jalvilia.Registry;
import jalvilia.WorkSpace;

import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskTest {

	@Test
	void statisticsFollowTheCounts(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, "int f(int x) { return 2 * x; }\nint main(void) { return f(1) + f(2); }\n");
		PropList pl = new PropList();
		pl.setStringProp(Jalrotra.ENTRY_TASK, "main");
		Registry.find("jalrotra::ipet::WCETComputation").make().process(ws, pl);
		Task task = new Task(null, "main", findCFG(ws, "main").getAddress(), null);
		// setWCET takes the WCET stored in ws by the computation, and setStatsList builds the
		// statistics the assertions read.
		task.setWCET(ws, ws.getLong(Identifier.get("jalrotra::ipet::WCET")));
		task.setStatsList();

		Address main = findCFG(ws, "main").getAddress(), f = findCFG(ws, "f").getAddress();
		// Index 1 is the execution count, because Statistic.make lists time first and count
		// second.
		Statistic count = task.getStats().toArray(new Statistic[2])[1];
		// With Path.EMPTY the value is summed over contexts: f's instructions count 1 in each of
		// the two calls, so 2, which is the maximum and gives 1.
		assertEquals(1., count.getRatio(f, adtree.statistics.Path.EMPTY));
		// f inlined at each call: counted in the context of the first call
		Address call = CFGCollection.get(ws).get(0).getEntry().getOutEdges().iterator().next().getTarget().controlInst().getAddress();
		// The context nests as Path(1, callee, Path(2, call instruction, Path(1, main))), the
		// shape Statistic.collect builds on a VIRTUAL_CALL; one call counts 1 of the maximum 2,
		// giving .5.
		assertEquals(.5, count.getRatio(f, new adtree.statistics.Path(1, f, new adtree.statistics.Path(2, call, new adtree.statistics.Path(1, main)))));
		// main runs once, so its entry block counts 1 of 2.
		assertEquals(.5, count.getRatio(main, new adtree.statistics.Path(1, main)));
		assertEquals(1., count.getGlobalRelativeRatio("t.c", 1));
		assertTrue(task.getTotalTime(f) > 0);
		task.remove();
	}

	@Test
	void noteIsSavedWithItsFlowFact() throws Exception {
		// The note is set after construction, so it must be written by save and read back by
		// FlowFact.make from the flowfact child.
		NoCall ff = new NoCall("f", SymAddress.make("f"));
		ff.setNote("checked by hand");
		XMLMemento m = XMLMemento.createWriteRoot("wcet");
		ff.save(m);
		assertEquals("checked by hand", FlowFact.make(m.getChild("flowfact")).getNote());
	}

	/** A call not found is taken as inlined: its function's flow facts go in and out directly. */
	@Test
	void inlinedCallIsUninstalled(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, "int f(int x) { return 2 * x; }\nint main(void) { return f(1); }\n");
		Inst inst = ws.getProcess().findInstAt(findCFG(ws, "f").getAddress());
		Call call = new Call("f", SymAddress.make("nowhere"),
			List.of(new Function("f", SymAddress.make("f"), List.of(new NoCall("f", SymAddress.make("f"))))));
		ContextualPath path = new ContextualPath();
		// The monitor drops every message; only the property on f's first instruction is checked.
		call.install(ws, path, new Monitor() {
			public void error(String message) { }
			public void warn(String message) { }
			public void info(String message) { }
		});
		// NO_CALL lands on the instruction at f's address, looked up before install.
		assertNotNull(inst.getProp(Identifier.get("jalrotra::NO_CALL")));
		call.uninstall(ws, path);
		assertNull(inst.getProp(Identifier.get("jalrotra::NO_CALL")));
	}
}
