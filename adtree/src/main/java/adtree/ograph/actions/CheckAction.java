/*
 * Base for checkbox actions bound to a CFGEditorPart. It follows the active editor, registers
 * itself as that editor's listener, and keeps each action it was handed. On every display change,
 * subclasses re-sync those actions' checked state through setAction.
 */
package adtree.ograph.actions;

import adtree.editor.jung.CFGEditorPart;

import java.util.LinkedList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class CheckAction implements IEditorActionDelegate, CFGEditorPart.Listener {
	protected CFGEditorPart editor;
	protected LinkedList<IAction> actions = new LinkedList<IAction>();

	protected abstract void setAction(IAction action);

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// The listener and the action list belong to one editor at a time, so both are reset
		// before switching; a null target leaves the action disabled below.
		if(targetEditor != editor) {
			if(editor != null) { editor.removeListener(this); }
			actions.clear();
			editor = (CFGEditorPart)targetEditor;
			if(editor != null) { editor.addListener(this); }
		}
		
		if(editor == null) {  
			action.setEnabled(false);
		} else { 
			actions.add(action);
			setAction(action);
			action.setEnabled(true);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) { }

	@Override
	public void run(IAction action) {
		if(editor != null) { editor.setColorEdge(!editor.getColorEdge()); }
	}

	@Override
	public void onDisplayChange(final CFGEditorPart editor) {
		for(IAction action:actions)
			setAction(action);
	}	
}
