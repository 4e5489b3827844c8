/*
 * Left and right clicks both replace the viewer's selection with the clicked component, or just
 * clear it when nothing was hit; double clicks are ignored.
 */
package jalrotra.graph.visual;

/**
 * Input handler matching selection mode.
 */
public class SelectionHandler<V, E> extends ClickHandler<V, E> {
	
	protected void onClickRight(
		VisualGraph<V, E> graph,
		VisualComponent comp)
	{
		onClickLeft(graph, comp);
	}
	
	
	protected void onClickLeft(
		VisualGraph<V, E> graph,
		VisualComponent comp)
	{
		viewer.clearSelection();
		if(comp != null)
			viewer.addSelection(comp);
	}
	
	
	protected void onDoubleClick(
		VisualGraph<V, E> graph,
		VisualComponent comp)
	{
	}
}
