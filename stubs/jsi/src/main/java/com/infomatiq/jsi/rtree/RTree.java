// Stand-in for JSI (com.infomatiq.jsi), which no registry serves: only what jalrotra's RTreeBase calls.
package com.infomatiq.jsi.rtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.index.quadtree.Quadtree;

import com.infomatiq.jsi.IntProcedure;
import com.infomatiq.jsi.Rectangle;

/**
 * Spatial index of rectangles with integer ids, backed by a JTS quadtree.
 */
public class RTree {

	/** Stored rectangle and its id. */
	private static class Entry {
		final Envelope env;
		final int id;

		Entry(Envelope env, int id) {
			this.env = env;
			this.id = id;
		}
	}

	private final Quadtree tree = new Quadtree();

	private static Envelope toEnvelope(Rectangle r) {
		return new Envelope(r.minX, r.maxX, r.minY, r.maxY);
	}

	/**
	 * Configure the tree; nothing is configurable here, so the tree also works without it.
	 * @param props	Ignored.
	 */
	public void init(Properties props) {
	}

	/**
	 * Add a rectangle.
	 * @param r		Rectangle.
	 * @param id	Id passed back by searches.
	 */
	public void add(Rectangle r, int id) {
		Envelope env = toEnvelope(r);
		tree.insert(env, new Entry(env, id));
	}

	/**
	 * Remove a rectangle added with the same bounds and id.
	 * @param r		Rectangle.
	 * @param id	Id.
	 * @return		True if it was found.
	 */
	public boolean delete(Rectangle r, int id) {
		Envelope env = toEnvelope(r);
		for(Object o : tree.query(env)) {
			Entry e = (Entry)o;
			if(e.id == id && e.env.equals(env))
				return tree.remove(e.env, e);
		}
		return false;
	}

	/**
	 * Pass the id of every rectangle intersecting r (bounds included) to p, by increasing id,
	 * until p returns false.
	 * @param r	Searched rectangle.
	 * @param p	Receives the ids.
	 */
	public void intersects(Rectangle r, IntProcedure p) {
		Envelope env = toEnvelope(r);
		List<Entry> found = new ArrayList<Entry>();
		for(Object o : tree.query(env))
			if(((Entry)o).env.intersects(env))
				found.add((Entry)o);
		found.sort((a, b) -> Integer.compare(a.id, b.id));
		for(Entry e : found)
			if(!p.execute(e.id))
				return;
	}
}
