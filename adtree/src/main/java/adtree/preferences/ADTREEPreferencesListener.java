/*
 * Declares a listener contract with five callbacks for block, edge, font and display preference
 * changes, plus integer message keys numbered 0 to 4.
 */
package adtree.preferences;

import java.util.EventListener;

public interface ADTREEPreferencesListener extends EventListener {
	final static int BB_COLOR_APPLY_KEY = 0; // Message function key for colors
												// change
	final static int EDGE_COLOR_CHANGE_KEY = 1;
	final static int BB_COLOR_LOAD_KEY = 2;
	final static int GENERAL_CHANGE_KEY = 3;
	final static int DISPLAY_CHANGE_KEY = 4;

	public void BlockLOADColorChange();

	public void EdgeTypeColorChange();
	
	public void BlockWCETColorChange();
	
	public void fontColorChange();
	
	public void onDisplayChange();
}
