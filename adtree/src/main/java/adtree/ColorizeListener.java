package adtree;

import java.util.EventListener;

/**
 * Listener called when source colorization is
 * requested by the user.
 *
 */
public interface ColorizeListener extends EventListener {
	
	/**
	 * Called to set the colorization or not.
	 * @param enabled	Enabled state.
	 * @param task		colorized task.
	 */
	public void setColorization(boolean enabled, Task task);
	
	
	/**
	 * Called when the colorized task changes.
	 * @param task		New colorized task.
	 */
	public void changeTask(Task task);
	
	
	/**
	 * Called when the colorization should be refreshed.
	 */
	public void refresh();

}
