/*
 * Tests CFGEditorInput on a C program where main calls f twice and g once, and g calls f. Opened
 * on main's own CFG, the input draws only main's blocks and keeps each CALL edge. The input opened
 * from such an edge equals one built directly on the callee. Opened on the task CFG from the IPET
 * computation, VIRTUAL_CALL edges are followed down to g and then to f. Each nested input has a
 * back vertex and a next vertex at its ends and its parent as parent.
 */
package adtree.ograph;

import static adtree.Programs.load;
import static adtree.Task.findCFG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adtree.Prog;
import adtree.Task;
import adtree.editor.jung.CFGEditorInput;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.CFGCollection;
import jalvilia.Edge;
import jalvilia.Identifier;
import jalvilia.Jalrotra;
import jalvilia.PropList;
import jalvilia.Registry;
import jalvilia.WorkSpace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph behind the CFG editor on a program compiled with gcc.
 */
class GraphModelTest {
	/**
	 * The first test expects main's CALL edges to name the callees in source order, f, f, g.
	 */
	static final String C = "int f(int x) { return 2 * x; }\nint g(int x) { return x ? f(x) : 1; }\n"
		+ "int main(void) { return f(1) + f(2) + g(3); }\n";

	@Test
	void cfgEditorShowsOneFunctionAndOpensItsCallees(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, C);
		CFG main = findCFG(ws, "main"), f = findCFG(ws, "f");
		CFGEditorInput input = new CFGEditorInput(main, (Prog) null);
		List<CFG> called = new ArrayList<CFG>();
		for(BasicBlock bb: input.getVertices())
			for(Edge edge: input.getSuccessors(bb))
				if(edge.getKind() == Edge.Kind.CALL) {
					// A CALL edge leads into another function's CFG, so its sink must stay outside
					// this input's vertices.
					assertFalse(input.getVertices().contains(input.getSink(edge)), "callee blocks are not drawn");
					called.add(edge.getCalledCFG());
				}
		assertEquals(List.of("f", "f", "g"), called.stream().map(CFG::getLabel).toList());
		assertTrue(input.getVertices().contains(input.getEntry()) && input.getVertices().contains(input.getExit()));
		// the call vertex opens the callee's editor; the same function opens the same editor
		CFGEditorInput callee = new OVertexSSProg(called.get(0), input).getInput();
		// Inputs compare by the CFG shown, so the one opened from the call vertex equals a fresh
		// input on f and differs from main's.
		assertEquals(new CFGEditorInput(f, (Prog) null), callee);
		assertEquals("f", callee.getName());
		assertNotEquals(input, callee);
		ws.unlock();
	}

	@Test
	void taskCfgOpensInlinedCallsBetweenBackAndNext(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, C);
		PropList pl = new PropList();
		pl.setStringProp(Jalrotra.ENTRY_TASK, "main");
		// The IPET computation on main produces the task CFG collection, whose first CFG the
		// second test walks for VIRTUAL_CALL edges.
		Registry.find("jalrotra::ipet::WCETComputation").make().process(ws, pl);
		CFGEditorInput in = new CFGEditorInput(CFGCollection.get(ws).get(0), new Task(null, "main", findCFG(ws, "main").getAddress(), null));
		// the call vertex of g, then that of f in g's editor, open nested editors
		for(String callee: List.of("g", "f")) {
			// parent is fixed before the scan so that in can be replaced by the nested input while
			// the loop still walks the parent's vertices.
			CFGEditorInput parent = in;
			for(BasicBlock bb: parent.getVertices())
				for(Edge edge: parent.getSuccessors(bb))
					if(edge.getKind() == Edge.Kind.VIRTUAL_CALL && CFG.fromProp(edge, Identifier.get("jalrotra::CALLED_CFG")).getLabel().equals(callee))
						in = new OVertexSSProg(edge, parent.getVirtualReturn(edge), parent).getInput();
			// back and next lead to the call edge drawn in the parent editor
			OGraphBuilder builder = new OGraphBuilder(in, null, null);
			// The entry becomes a back vertex and the exit a next vertex, the two ways out to the
			// enclosing editor.
			assertTrue(builder.buildEntryVertex() instanceof OVertexBack && builder.buildExitVertex() instanceof OVertexNext);
			assertSame(parent, in.getParent());
			// The nested entry is the call's own block: the parent's call edge leaves it, and the
			// nested exit is drawn.
			assertTrue(parent.getSuccessors(in.getEntry()).contains(in.getEntryEdge()) && in.getVertices().contains(in.getExit()));
			// the call's block starts the callee's graph: it has no predecessor there
			assertTrue(in.getPredecessors(in.getEntry()).isEmpty());
		}
		// The name chains each level, with one word between the function names main, g and f. More
		// than two vertices means the inlined f shows more than its entry and exit.
		assertTrue(in.getName().matches("main/\\w+/g/\\w+/f") && in.countVertices() > 2, in.getName());
		ws.unlock();
	}

}
