package adtree.ograph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adtree.Prog;
import adtree.editor.jung.CFGEditorInput;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;
import jalvilia.Manager;
import jalvilia.WorkSpace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph behind the CFG editor (adtree notes §9 J19) on a program compiled with gcc.
 */
class GraphModelTest {
	static final String C = "int f(int x) { return 2 * x; }\nint g(int x) { return x ? f(x) : 1; }\n"
		+ "int main(void) { return f(1) + f(2) + g(3); }\n";

	@Test
	void cfgEditorShowsOneFunctionAndOpensItsCallees(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir);
		CFG main = cfg(ws, "main"), f = cfg(ws, "f");
		CFGEditorInput input = new CFGEditorInput(main, (Prog) null);
		List<CFG> called = new ArrayList<CFG>();
		for(BasicBlock bb: input.getVertices())
			for(Edge edge: input.getSuccessors(bb))
				if(edge.getKind() == Edge.Kind.CALL) {
					assertFalse(input.getVertices().contains(input.getSink(edge)), "callee blocks are not drawn");
					called.add(edge.getCalledCFG());
				}
		assertEquals(List.of("f", "f", "g"), called.stream().map(CFG::getLabel).toList());
		assertTrue(input.getVertices().contains(input.getEntry()) && input.getVertices().contains(input.getExit()));
		// the call vertex opens the callee's editor; the same function opens the same editor
		CFGEditorInput callee = new OVertexSSProg(called.get(0), input).getInput();
		assertEquals(new CFGEditorInput(f, (Prog) null), callee);
		assertEquals("f", callee.getName());
		assertNotEquals(input, callee);
		ws.unlock();
	}

	private static WorkSpace load(Path dir) throws Exception {
		Files.writeString(dir.resolve("t.c"), C);
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", "t", "t.c").directory(dir.toFile())
			.inheritIO().start().waitFor());
		return Manager.DEFAULT.load(dir.resolve("t").toString(), null);
	}

	private static CFG cfg(WorkSpace ws, String name) {
		for(CFG cfg: ws.getCFGInfo().getCFGs())
			if(cfg.getLabel().equals(name))
				return cfg;
		return null;
	}
}
