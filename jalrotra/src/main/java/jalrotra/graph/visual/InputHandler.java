/*
 * Plug-in contract for viewer input: GraphViewer installs each handler, then disables and enables
 * it around layout.
 */
package jalrotra.graph.visual;

public interface InputHandler<V, E> {
	
	public void install(GraphViewer<V, E> viewer);
	public void uninstall();
	public void enable();
	public void disable();
	public void graphChanged();

}
