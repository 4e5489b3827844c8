/*
 * Checkbox that toggles the call-graph editor's figure-calls flag and keeps its checked state
 * equal to that flag.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class PCGFigureCalls extends PCGCheckAction {
	@Override
	public void run(IAction action) {
		if(m_editor != null) { m_editor.setFigureCalls(!m_editor.getFigureCalls()); }
	}

	@Override
	protected void setAction(IAction action) {
		if(m_editor != null) { action.setChecked(m_editor.getFigureCalls()); }
	}
}
