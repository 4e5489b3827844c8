// Stand-in for JSI (com.infomatiq.jsi), which no registry serves: only what jalrotra's RTreeBase calls.
package com.infomatiq.jsi;

/**
 * Callback receiving the ids found by a spatial search.
 */
public interface IntProcedure {

	/**
	 * Receive one found id.
	 * @param id	Id given when the rectangle was added.
	 * @return		True to go on searching, false to stop.
	 */
	boolean execute(int id);
}
