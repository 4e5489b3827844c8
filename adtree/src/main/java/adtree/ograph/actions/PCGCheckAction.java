/*
 * Same mechanism as CheckAction, but for PCGEditorPart. It follows the active editor, listens to
 * it and collects the actions handed to it. Whenever the editor reports a display change, it
 * re-syncs their checked state via setAction.
 */
package adtree.ograph.actions;

import adtree.callgraph.PCGEditorPart;

import java.util.LinkedList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class PCGCheckAction implements IEditorActionDelegate, PCGEditorPart.Listener {
	protected PCGEditorPart m_editor;
	protected LinkedList<IAction> m_actions = new LinkedList<IAction>();

	protected abstract void setAction(IAction action);

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Detach from the old editor and drop its actions before binding the new one; a null
		// target leaves the action disabled below.
		if(targetEditor != m_editor) {
			if(m_editor != null) { m_editor.removeListener(this); }
			m_actions.clear();
			m_editor = (PCGEditorPart)targetEditor;
			if(m_editor != null) { m_editor.addListener(this); }
		}
		
		if(m_editor == null) {  
			action.setEnabled(false);
		} else { 
			m_actions.add(action);
			setAction(action);
			action.setEnabled(true);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) { }

	@Override
	public void run(IAction action) {
		if(m_editor != null) { m_editor.setColorEdge(!m_editor.getColorEdge()); }
	}

	@Override
	public void onDisplayChange(final PCGEditorPart editor) {
		for(IAction action:m_actions)
			setAction(action);
	}	
}
