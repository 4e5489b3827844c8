package jalrotra.graph.dot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalrotra.graph.dotparser.DotParser;
import jalrotra.graph.dotparser.Scanner;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

/**
 * ODot jobs on a parsed DOT text: keeping a computed layout, finding vertices by text.
 */
public class DotBuilderTest {

	private static VisualGraph<DotVertex, DotEdge> build(String text) throws Exception {
		DotParser parser = new DotParser(new Scanner(new StringReader(text)));
		parser.parse();
		return new VisualGraph<DotVertex, DotEdge>(parser.getGraph(), new DotBuilder());
	}

	@Test
	public void laidOutFileKeepsPositions() throws Exception {
		VisualGraph<DotVertex, DotEdge> graph = build("digraph G { graph [bb=\"0,0,100,200\"];"
			+ " a [pos=\"50,150\", width=1, height=0.5]; b [pos=\"50,50\", width=1, height=0.5];"
			+ " a -> b [pos=\"e,50,68 50,132 50,110 50,90 50,78\"]; }");
		new DotLayout().layout(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), graph);
		Iterator<VisualVertex> vertices = graph.getVertices().iterator();
		VisualVertex va = vertices.next();
		Rectangle a = va.getRect(), b = vertices.next().getRect();
		// DOT y points up: 72 points per inch, centred on pos.
		assertEquals(new Rectangle(14, -168, 72, 36), a);
		assertEquals(new Rectangle(14, -68, 72, 36), b);
		Rectangle edge = graph.getSuccessors(va).iterator().next().getRect();
		assertTrue(edge.y >= a.y + a.height && edge.y + edge.height <= b.y, edge.toString());
	}

	@Test
	public void findMatchesVertexText() throws Exception {
		VisualGraph<DotVertex, DotEdge> graph = build("digraph { a [label=\"hello world\"]; b -> a; }");
		assertEquals(List.of("a"), find(graph, "world"));
		assertEquals(List.of("b"), find(graph, "b"));
	}

	private static List<String> find(VisualGraph<DotVertex, DotEdge> graph, String text) {
		List<String> found = new ArrayList<String>();
		for(VisualVertex vertex: graph.getVertices())
			if(vertex.contains(text))
				found.add(((DotBuilder.Vertex)vertex).vertex.toString());
		return found;
	}
}
