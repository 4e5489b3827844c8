package adtree.callgraph;

import static adtree.Programs.load;
import static adtree.Task.findCFG;
import static org.junit.jupiter.api.Assertions.assertEquals;

import adtree.Prog;
import adtree.SourceManager;
import adtree.util.Spy;

import java.awt.Color;
import java.nio.file.Path;

import jalvilia.Address;
import jalvilia.WorkSpace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The call-graph vertex of a function of a program compiled with gcc.
 */
class PCGVertexTest {

	@Test
	void shareAboveAllTakesTheDarkestColour(@TempDir Path dir) throws Exception {
		WorkSpace ws = load(dir, "int main(void) { return 0; }\n");
		CVertex cv = new CVertex("main", null, findCFG(ws, "main"), (Prog) null);
		cv.percentWithCall = 150;
		// a function with no source lines, whose tip is empty
		SourceManager none = new SourceManager(null, new Spy("ADTREE_TEST_SPY", new String[] { "source" })) {
			public String getFile(Address address) { return null; }
			public int getLine(Address address) { return 0; }
		};
		assertEquals(Color.BLACK, new PCGVertex(cv, none, null, null).getBasicColor());
		ws.unlock();
	}
}
