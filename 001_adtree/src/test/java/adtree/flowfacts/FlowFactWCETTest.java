package adtree.flowfacts;

import static adtree.Programs.load;
import static adtree.Task.findCFG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adtree.Monitor;
import adtree.SymAddress;
import adtree.Task;

import java.nio.file.Path;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Feature;
import jalvilia.Identifier;
import jalvilia.Jalrotra;
import jalvilia.PropList;
import jalvilia.Property;
import jalvilia.Registry;
import jalvilia.WorkSpace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Flow facts of a task (J10, J11) drive the next WCET computation.
 */
class FlowFactWCETTest {

	@Test
	void loopBoundsAndNoCallDriveTheWCET(@TempDir Path dir) throws Exception {
		WorkSpace prog = load(dir, "int leaf(int x) { return 2 * x; }\nint main(void) {\n"
			+ "\tint s = 0;\n\tfor(int i = 0; i < 8; i++)\n\t\ts += leaf(i);\n\treturn s;\n}\n");
		prog.require(Feature.get_2("jalrotra::LOOP_HEADERS_FEATURE"), entry());
		CFG main = findCFG(prog, "main");
		Address header = null;
		for(BasicBlock bb : main.getBbs())
			for(Property p : bb)
				if(p.getIdentifier() == Identifier.get("jalrotra::LOOP_HEADER"))
					header = bb.getAddress();
		Task task = new Task(null, "main", main.getAddress(), main);
		Loop loop = new Loop("loop", new SymAddress.AbsoluteAddress(header));
		task.add(loop);
		assertEquals(-1, wcet(prog, task));

		loop.setMax(10);
		long max = wcet(prog, task);
		loop.setTotal(4);
		long total = wcet(prog, task);
		task.add(new NoCall("no call to leaf", SymAddress.make("leaf")));
		long noCall = wcet(prog, task);
		assertTrue(0 < noCall && noCall < total && total < max, noCall + " " + total + " " + max);
	}

	private static PropList entry() {
		PropList pl = new PropList();
		pl.setStringProp(Jalrotra.ENTRY_TASK, "main");
		return pl;
	}

	/** Computes the WCET of the task as the computation job does. */
	private static long wcet(WorkSpace prog, Task task) throws Exception {
		WorkSpace ws = new WorkSpace(prog);
		task.install(ws, new Monitor() {
			public void error(String message) { throw new AssertionError(message); }
			public void warn(String message) { throw new AssertionError(message); }
			public void info(String message) { }
		});
		Registry.find("jalrotra::ipet::WCETComputation").make().process(ws, entry());
		task.uninstall(ws);
		return ws.getLong(Identifier.get("jalrotra::ipet::WCET"));
	}
}
