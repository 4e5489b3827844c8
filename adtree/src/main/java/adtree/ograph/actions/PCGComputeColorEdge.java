/*
 * Checkbox that toggles edge colouring in the call-graph editor and shows the current flag as its
 * checked state.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class PCGComputeColorEdge extends PCGCheckAction {
	@Override
	public void run(IAction action) {
		if(m_editor != null) { m_editor.setColorEdge(!m_editor.getColorEdge()); }
	}

	@Override
	protected void setAction(IAction action) {
		if(m_editor != null) { action.setChecked(m_editor.getColorEdge()); }
	}
}
