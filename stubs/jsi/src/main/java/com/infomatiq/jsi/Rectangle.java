// Stand-in for JSI (com.infomatiq.jsi), which no registry serves: only what jalrotra's RTreeBase calls.
package com.infomatiq.jsi;

/**
 * Axis-aligned rectangle given by two corners.
 */
public class Rectangle {
	/** Bounds; min is never above max. */
	public final float minX, minY, maxX, maxY;

	/**
	 * Build a rectangle from two opposite corners, in any order.
	 * @param x1	First corner x.
	 * @param y1	First corner y.
	 * @param x2	Second corner x.
	 * @param y2	Second corner y.
	 */
	public Rectangle(float x1, float y1, float x2, float y2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
	}
}
