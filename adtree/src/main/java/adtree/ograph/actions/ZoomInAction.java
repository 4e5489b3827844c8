/*
 * Editor action that passes itself to the viewer's zoomAction, for whichever graph editor is
 * active: call graph or CFG.
 */
package adtree.ograph.actions;

import adtree.callgraph.PCGEditorPart;
import adtree.editor.jung.AbstractEditor;
import adtree.editor.jung.CFGEditorPart;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ZoomInAction implements IEditorActionDelegate {
	AbstractEditor editor;
	
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Any other editor type keeps the previous reference, so the action still targets the last
		// graph editor that was activated.
		if (targetEditor instanceof PCGEditorPart)
			this.editor = (PCGEditorPart)targetEditor;
		else if (targetEditor instanceof CFGEditorPart) 
			this.editor = (CFGEditorPart)targetEditor;
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) { }
	
	@Override
	public void run(IAction action) {
		// The two editors expose their pane under different field names. With no editor set yet,
		// both type tests fail and nothing happens.
		if (editor instanceof PCGEditorPart)
			((PCGEditorPart) editor).m_pane.getViewer().zoomAction(this);
		else if (editor instanceof CFGEditorPart)
			((CFGEditorPart) editor).pane.getViewer().zoomAction(this);
	}
}
