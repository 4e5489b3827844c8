package adtree;

import static adtree.Programs.cfg;
import static adtree.Programs.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import adtree.flowfacts.Function;
import adtree.flowfacts.Loop;
import adtree.statistics.Statistic;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;

import jalvilia.Address;
import jalvilia.CFG;
import jalvilia.CFGCollection;
import jalvilia.Identifier;
import jalvilia.Inst;
import jalvilia.Jalrotra;
import jalvilia.PropList;
import jalvilia.Property;
import jalvilia.Registry;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskTest {

	@Test
	void savedTaskReadsBack() throws Exception {
		Task task = new Task(null, "main", new Address(0x1000), null);
		task.setLabel("first");
		Function fun = new Function("f", SymAddress.make("f"));
		task.add(fun);
		Loop loop = new Loop("loop", SymAddress.make("0x1010"));
		loop.setMax(10);
		fun.add(loop);
		SpecialControl branch = new SpecialControl(SpecialControl.BRANCH, "b", new Address(0x1020));
		branch.addTarget(SymAddress.make("0x1030"));
		task.addControl(branch);

		XMLMemento out = XMLMemento.createWriteRoot("program");
		task.save(out);
		StringWriter text = new StringWriter();
		out.save(text);
		IMemento cell = XMLMemento.createReadRoot(new StringReader(text.toString())).getChild("task");
		assertEquals("main", cell.getString("name"));
		assertEquals(Integer.valueOf(0x1000), cell.getInteger("addr"));

		Task back = new Task(null, cell);
		assertEquals("first", back.getLabel());
		assertEquals(new Address(0x1000), back.getAddress());
		Loop loop2 = (Loop) back.getChildren().iterator().next().getChildren().iterator().next();
		assertEquals(10, loop2.getMax());
		assertSame(back, loop2.getTask());
		SpecialControl branch2 = back.getControls().iterator().next();
		assertEquals(new Address(0x1020), branch2.getAddress());
		assertEquals(SymAddress.make("0x1030"), branch2.getTargets().iterator().next());
	}

	@Test
	void loopBoundInstalledAndRemoved(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, "int main(void) {\n\tint s = 0;\n"
			+ "\tfor(int i = 0; i < 10; i++)\n\t\ts += i;\n\treturn s;\n}\n");
		CFG main = cfg(ws, "main");
		Task task = new Task(null, "main", main.getAddress(), main);
		Loop loop = new Loop("loop", new SymAddress.AbsoluteAddress(main.getAddress()));
		loop.setMax(10);
		task.add(loop);
		Inst inst = ws.getProcess().findInstAt(main.getAddress());
		Identifier max = Identifier.get("jalrotra::MAX_ITERATION");

		task.install(ws, new Monitor() {
			public void error(String message) { fail(message); }
			public void warn(String message) { fail(message); }
			public void info(String message) { }
		});
		assertTrue(has(inst, max));
		assertEquals(10, inst.getInt(max));
		task.uninstall(ws);
		assertFalse(has(inst, max));
		ws.unlock();
	}

	@Test
	void statisticsFollowTheCounts(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, "int f(int x) { return 2 * x; }\nint main(void) { return f(1) + f(2); }\n");
		PropList pl = new PropList();
		pl.setStringProp(Jalrotra.ENTRY_TASK, "main");
		Registry.find("jalrotra::ipet::WCETComputation").make().process(ws, pl);
		Task task = new Task(null, "main", cfg(ws, "main").getAddress(), null);
		task.setWCET(ws, ws.getLong(Identifier.get("jalrotra::ipet::WCET")));
		task.setStatsList();

		Address main = cfg(ws, "main").getAddress(), f = cfg(ws, "f").getAddress();
		Statistic count = task.getStats().toArray(new Statistic[2])[1];
		assertEquals(1., count.getRatio(f, adtree.statistics.Path.EMPTY));
		// f inlined at each call: counted in the context of the first call
		Address call = CFGCollection.get(ws).get(0).getEntry().getOutEdges().iterator().next().getTarget().controlInst().getAddress();
		assertEquals(.5, count.getRatio(f, new adtree.statistics.Path(1, f, new adtree.statistics.Path(2, call, new adtree.statistics.Path(1, main)))));
		assertEquals(.5, count.getRatio(main, new adtree.statistics.Path(1, main)));
		assertEquals(1., count.getGlobalRelativeRatio("t.c", 1));
		assertTrue(task.getTotalTime(f) > 0);
		task.remove();
	}

	private static boolean has(Inst inst, Identifier id) {
		for (Property prop : inst)
			if (prop.getIdentifier() == id)
				return true;
		return false;
	}
}
