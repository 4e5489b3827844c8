package jalrotra.graph.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalrotra.graph.visual.DefaultBuilder;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;
import jalrotra.graph.work.NamedWorkFactory;
import jalrotra.graph.work.WorkGraph;

class LayerLayoutTest {

	Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();

	static VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> visual(int count, int[][] edges) {
		WorkGraph graph = new WorkGraph();
		WorkGraph.Vertex[] v = new WorkGraph.Vertex[count];
		for(int i = 0; i < v.length; i++) {
			v[i] = new NamedWorkFactory.Vertex<Object, Object>("v" + i);
			graph.addVertex(v[i]);
		}
		for(int[] e : edges)
			graph.addEdge(new WorkGraph.Edge(v[e[0]], v[e[1]]));
		return new VisualGraph<WorkGraph.Vertex, WorkGraph.Edge>(graph, new DefaultBuilder<WorkGraph.Vertex, WorkGraph.Edge>());
	}

	/**
	 * Cycle v0->v1->v2->v3->v0, where every vertex has a predecessor, plus v0->v2: v3->v0 is
	 * inverted, so v0->v2 and the inverted edge span several layers and are split.
	 */
	@Test
	void laysOutCycleAndLongEdges() throws Exception {
		int[][] edges = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 }, { 0, 2 } };
		VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> vgraph = visual(4, edges);
		new LayerLayout<WorkGraph.Vertex, WorkGraph.Edge>().layout(g, vgraph);

		List<VisualVertex> w = new ArrayList<VisualVertex>(vgraph.getVertices());
		int last = Integer.MIN_VALUE;
		for(VisualVertex vertex : w) {
			// longest-path layers: one vertex per layer, in cycle order from v0 down
			assertTrue(vertex.getRect().width > 0 && vertex.getRect().y > last, vertex + " " + vertex.getRect());
			last = vertex.getRect().y;
			for(VisualEdge edge : vgraph.getSuccessors(vertex)) {
				// inverted or not, an edge runs from the box of its upper end to the box of its
				// lower end, beside the vertices of the layers between them
				int top = Math.min(w.indexOf(vertex), w.indexOf(vgraph.getSink(edge)));
				int bottom = Math.max(w.indexOf(vertex), w.indexOf(vgraph.getSink(edge)));
				Rectangle r = edge.getRect();
				assertTrue(r.y < w.get(top).getRect().getMaxY() && r.getMaxY() >= w.get(bottom).getRect().y, r.toString());
				for(int i = top + 1; i < bottom; i++) {
					Rectangle between = w.get(i).getRect();
					assertFalse(edge.contains(new Point2D.Double(between.getCenterX(), between.getCenterY())), r.toString());
				}
			}
		}
	}

	@Test
	void newLayoutForgetsSelfLoopsOfAnEarlierGraph() throws Exception {
		NewLayerLayout<WorkGraph.Vertex, WorkGraph.Edge> used = new NewLayerLayout<WorkGraph.Vertex, WorkGraph.Edge>();
		used.layout(g, visual(2, new int[][] { { 0, 0 }, { 0, 1 } }));
		VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> again = visual(2, new int[][] { { 0, 1 } });
		used.layout(g, again);
		VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> fresh = visual(2, new int[][] { { 0, 1 } });
		new NewLayerLayout<WorkGraph.Vertex, WorkGraph.Edge>().layout(g, fresh);
		for(Iterator<VisualVertex> f = fresh.getVertices().iterator(), a = again.getVertices().iterator(); f.hasNext(); )
			assertEquals(f.next().getRect(), a.next().getRect());
	}
}
