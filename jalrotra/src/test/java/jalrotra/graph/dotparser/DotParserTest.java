/*
 * Parses DOT text through Scanner and DotParser, then checks the graph that results. Each
 * recoverable syntax error is recorded as line:column, and the unrecoverable error report is
 * silenced, so a test can check both the errors and the part of the graph that was still built.
 */
package jalrotra.graph.dotparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalrotra.graph.dot.DotEdge;
import jalrotra.graph.dot.DotGraph;
import jalrotra.graph.dot.DotVertex;
import java_cup.runtime.Symbol;

/**
 * Tests of DotParser with the DOT Scanner.
 */
public class DotParserTest {
	private final List<String> errors = new ArrayList<String>();

	private DotGraph parse(String text) throws Exception {
		DotParser parser = new DotParser(new Scanner(new StringReader(text))) {
			@Override
			public void syntax_error(Symbol cur_token) {
				// left holds the line and right the column of the bad token.
				errors.add(cur_token.left + ":" + cur_token.right);
			}
			@Override
			public void unrecovered_syntax_error(Symbol cur_token) {
			}
		};
		parser.parse();
		return parser.getGraph();
	}

	/**
	 * Gathers edges through the successors of each vertex, in vertex order.
	 */
	private static List<DotEdge> edges(DotGraph graph) {
		List<DotEdge> edges = new ArrayList<DotEdge>();
		for(DotVertex v: graph.getVertices())
			edges.addAll(graph.getSuccessors(v));
		return edges;
	}

	@Test
	public void laidOut() throws Exception {
		DotGraph graph = parse("/* laid out */ digraph G {\n"
			+ "\tgraph [bb=\"0,0,54,180\"];\n\tnode [label=\"\\N\"];\n"
			+ "\ta [pos=\"27,162\", width=0.75];\n"
			+ "\ta:s -> b:n -> e [label=x];\n}\n");
		assertEquals(new Rectangle2D.Float(0, 0, 55, 181), graph.getAttr("bb"));
		assertEquals("[a, b, e]", graph.getVertices().toString());
		DotVertex a = graph.getVertices().iterator().next();
		assertEquals(0.75, a.getAttributes().get("width"));
		assertEquals("\\N", a.getAttributes().get("label"));
		List<DotEdge> edges = edges(graph);
		assertEquals("[a->b, b->e]", edges.toString());
		// The edges of one chain share a single Attributes object, so the label given to the chain
		// is on every edge of it.
		assertSame(edges.get(0).getAttributes(), edges.get(1).getAttributes());
		assertEquals("x", edges.get(1).getAttributes().get("label"));
	}

	@Test
	public void syntaxError() throws Exception {
		DotGraph graph = parse("digraph { a -> b; c -> ; }");
		// Column 24 is the ';' that follows "c -> ", where a target is missing.
		assertEquals(List.of("1:24"), errors);
		// c is still created as a vertex, but the unfinished edge is dropped and parsing goes on.
		assertEquals("[a, b, c]", graph.getVertices().toString());
		assertEquals("[a->b]", edges(graph).toString());
	}
}
