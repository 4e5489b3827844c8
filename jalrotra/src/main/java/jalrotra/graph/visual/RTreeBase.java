/*
 * Spatial index of visual vertices and edges built on a JSI R-tree. Each component is wrapped in
 * an Item appended to comps, and that item's index is the integer id stored in the tree, so query
 * callbacks map ids back to items. Point lookups keep the deepest component whose item holds the
 * point; rectangle lookups return every component whose box meets the rectangle, ordered by depth.
 */
package jalrotra.graph.visual;

import com.infomatiq.jsi.IntProcedure;
import com.infomatiq.jsi.Rectangle;
import com.infomatiq.jsi.rtree.RTree;

import java.util.ArrayList;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

public class RTreeBase implements VisualBase {

	/**
	 * Margin added on each side of an edge's box so points near a thin edge still match; with 8, a
	 * 100x0 box becomes 116x16.
	 */
	public int edge_pad = 8;
	/**
	 * Items are only appended or all cleared, so a tree id stays a valid index here.
	 */
	ArrayList<Item> comps = new ArrayList<Item>();
	RTree tree = new RTree();
	
	abstract static class Item {
		public abstract boolean inside(java.awt.Point point); 
		public abstract VisualComponent component(); 
	}
	
	static class VertexItem extends Item {
	
		VisualVertex vertex;
		
		public VertexItem(VisualVertex vertex) {
			this.vertex = vertex;
		}
		
		/**
		 * A vertex's box is its whole hit area, so any box match counts.
		 */
		public boolean inside(java.awt.Point point) {
			return true;
		}
		
		public VisualComponent component() {
			return vertex;
		}
	}
	
	static class EdgeItem extends Item {
		
		VisualEdge edge;
		
		public EdgeItem(VisualEdge edge) {
			this.edge = edge;
		}
		
		public boolean inside(java.awt.Point point) {
			return edge.contains(point);
		}
		
		public VisualComponent component() {
			return edge;
		}
	}

	public RTreeBase() {
		tree.init(new Properties());
	}
	
	public RTreeBase(int edge_pad) {
		this.edge_pad = edge_pad;
		tree.init(new Properties());
	}
	
	/**
	 * The JSI rectangle takes two corners; x 10, y 20, width 30, height 40 becomes
	 * (10,20)-(40,60).
	 */
	static Rectangle toRect(java.awt.Rectangle jrect) {
		return new Rectangle(jrect.x, jrect.y, jrect.x + jrect.width, jrect.y + jrect.height);
	}

	static Rectangle toRect(java.awt.Point point) {
		return new Rectangle(point.x, point.y, point.x + 1, point.y + 1);
	}

	@Override
	public void add(VisualEdge edge) {
		
		java.awt.Rectangle bounds = edge.getRect();
		bounds.x -= edge_pad;
		bounds.y -= edge_pad;
		bounds.width += 2 * edge_pad;
		bounds.height += 2 * edge_pad;
		// The size before appending is the new item's index, which the assert checks.
		int id = comps.size();
		EdgeItem iedge = new EdgeItem(edge);
		comps.add(iedge);
		tree.add(toRect(bounds), id);
		assert(comps.indexOf(iedge) == id); 
	}

	@Override
	public void add(VisualVertex vertex) {
		
		int id = comps.size();
		VertexItem ivertex = new VertexItem(vertex);
		comps.add(ivertex);
		tree.add(toRect(vertex.getRect()), id);
		assert(comps.indexOf(ivertex) == id);
	}

	@Override
	public void clear() {
		comps.clear();
		// A fresh tree is initialised as in the constructors; ids restart at 0 because comps is
		// empty.
		tree = new RTree();
		tree.init(new Properties());
	}

	@Override
	public VisualComponent find(java.awt.Point point) {
		PointProcedure proc = new PointProcedure(point);
		tree.intersects(toRect(point), proc);
		if(proc.found == null)
			return null;
		else
			return proc.found;
	}
	
	class PointProcedure implements IntProcedure {
		
		VisualComponent found;
		java.awt.Point point;
		
		public PointProcedure(java.awt.Point point) {
			this.point = point;
		}
		
		/**
		 * Always returns true, so every item containing the point is compared and the deepest
		 * one is kept.
		 */
		public boolean execute(int id) {
			Item item = comps.get(id);
			if(item.inside(point)) {
				VisualComponent comp = item.component();
				// Strict comparison keeps the first item visited among equal depths.
				if(found == null || found.getDepth() < comp.getDepth())
					found = comp;
			}
			return true;
		}
		
	}

	@Override
	public SortedSet<VisualComponent> find(java.awt.Rectangle rect) {
		RectProcedure proc = new RectProcedure();
		tree.intersects(toRect(rect), proc);
		return proc.result;
	}

	class RectProcedure implements IntProcedure {
		
		/**
		 * Components that DepthComparator ranks equal count as one, so only the first of them is
		 * kept.
		 */
		TreeSet<VisualComponent> result = new TreeSet<VisualComponent>(new VisualComponent.DepthComparator());
		
		public boolean execute(int id) {
			// Only boxes are tested here, with no inside check, so padded edge boxes can add edges
			// that do not touch the rectangle.
			result.add(comps.get(id).component());
			return true;
		}
	}

	public void remove(VisualComponent component) {
		// the tree ids are the indexes of the items wrapping the components
		int id = -1;
		for(int i = 0; i < comps.size(); i++)
			if(comps.get(i).component() == component) {
				id = i;
				break;
			}
		// A copy is grown so the component's own rectangle is left as is.
		java.awt.Rectangle bounds = new java.awt.Rectangle(component.getRect());
		// An edge was added with its box grown by edge_pad, as in add.
		if(component instanceof VisualEdge)
			bounds.grow(edge_pad, edge_pad);
		// The tree deletes an entry only when both box and id match those given to add.
		tree.delete(toRect(bounds), id);
	}
	
}
