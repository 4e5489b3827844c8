/*
 * Editor action delegate that remembers the active editor as a CFGEditorPart; running the action
 * and selection changes do nothing.
 */
package adtree.editor.jung;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class PickActionDelegate 
implements IEditorActionDelegate {

	CFGEditorPart editor;
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor is stored as is, but any other kind of editor makes this cast throw
		// ClassCastException.
		editor = (CFGEditorPart)targetEditor;
	}
	
	public void run(IAction action) {
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
