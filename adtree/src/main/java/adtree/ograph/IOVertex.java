package adtree.ograph;

import adtree.editor.jung.CFGEditorPart;

/**
 * Vertex of a CFG editor that reacts to a double-click.
 */
public interface IOVertex {

	/**
	 * Called on the UI thread when the vertex is double-clicked.
	 * @param editor	Editor displaying the vertex.
	 */
	public void onDoubleClick(CFGEditorPart editor);
}
