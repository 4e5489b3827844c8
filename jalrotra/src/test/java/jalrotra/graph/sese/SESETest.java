/*
 * Tests SESEBuilder and VirtualVisualBox on the six-vertex net graph that diamond() builds anew on
 * each call. The first test checks that reusing a builder gives the same regions as a fresh one.
 * It runs one builder once and another twice, then compares their region lists, each region turned
 * into its vertex's string by regions(). The second test wraps a second diamond as the subgraph of
 * a box placed on the outer graph's first edge. It then checks that moving the box by zero twice
 * still leaves the subgraph's vertex where one move puts it.
 */
package jalrotra.graph.sese;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalrotra.graph.NetGraph;
import jalrotra.graph.impl.GenNetGraph;
import jalrotra.graph.visual.DefaultBuilder;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;
import jalrotra.graph.work.NamedWorkFactory;
import jalrotra.graph.work.WorkGraph;

class SESETest {
	Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();

	/** s -> a, a -> b | c -> d, d -> t: the region a, b, c, d lies between s -> a and d -> t. */
	static GenNetGraph<WorkGraph.Vertex, WorkGraph.Edge> diamond() {
		GenNetGraph<WorkGraph.Vertex, WorkGraph.Edge> graph = new GenNetGraph<WorkGraph.Vertex, WorkGraph.Edge>();
		List<WorkGraph.Vertex> v = new ArrayList<WorkGraph.Vertex>();
		for(String name : "s a b c d t".split(" ")) {
			v.add(new NamedWorkFactory.Vertex<Object, Object>(name));
			graph.addVertex(v.get(v.size() - 1));
		}
		// Indices follow the name order s=0, a=1, b=2, c=3, d=4, t=5, so {1, 3} is a -> c.
		for(int[] e : new int[][] { { 0, 1 }, { 1, 2 }, { 1, 3 }, { 2, 4 }, { 3, 4 }, { 4, 5 } })
			graph.addEdge(new WorkGraph.Edge(v.get(e[0]), v.get(e[1])));
		graph.setEntry(v.get(0));
		graph.setExit(v.get(5));
		return graph;
	}

	/**
	 * The list keeps the builder's region order, so equal lists need the same regions in the same
	 * order.
	 */
	static <G extends NetGraph<V, E>, V, E> List<String> regions(SESEBuilder<G, V, E> builder) {
		List<String> regions = new ArrayList<String>();
		for(var region : builder.getRegions())
			regions.add(builder.getVertex(region).toString());
		return regions;
	}

	@Test
	void secondRunFindsTheRegionsOfItsGraph() {
		var fresh = new SESEBuilder<GenNetGraph<WorkGraph.Vertex, WorkGraph.Edge>, WorkGraph.Vertex, WorkGraph.Edge>();
		var used = new SESEBuilder<GenNetGraph<WorkGraph.Vertex, WorkGraph.Edge>, WorkGraph.Vertex, WorkGraph.Edge>();
		fresh.run(diamond());
		used.run(diamond());
		used.run(diamond());
		assertEquals(regions(fresh), regions(used));
	}

	@Test
	void movingTheBoxAgainKeepsItsSubgraph() {
		VisualGraph<WorkGraph.Vertex, WorkGraph.Edge> outer = new VisualGraph<WorkGraph.Vertex, WorkGraph.Edge>(diamond(), new DefaultBuilder<WorkGraph.Vertex, WorkGraph.Edge>()),
			sub = new VisualGraph<WorkGraph.Vertex, WorkGraph.Edge>(diamond(), new DefaultBuilder<WorkGraph.Vertex, WorkGraph.Edge>());
		VisualVertex first = sub.getEntry();
		sub.setExit(first);
		// The edge from the entry s, to a, serves as both the box's entry and exit edge.
		VisualEdge edge = outer.getSuccessors(outer.getEntry()).iterator().next();
		var box = new VirtualVisualBox<WorkGraph.Vertex, WorkGraph.Edge>(outer, sub, edge, edge);
		box.getMinSize(g);
		box.setBounds(g, new Rectangle(40, 30, 20, 20));
		// After both moves, the vertex is expected 50 right and 40 down of where it sat after
		// setBounds; a second move by zero must not shift it again.
		Point place = first.getRect().getLocation();
		place.translate(50, 40);
		box.move(0, 0);
		box.move(0, 0);
		assertEquals(place, first.getRect().getLocation());
	}
}
