/*
 * Checkbox that toggles the call-graph editor's show-stats flag and reflects that flag in its
 * checked state.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class PCGShowStats extends PCGCheckAction {
	@Override
	public void run(IAction action) {
		if(m_editor != null) { m_editor.setShowStats(!m_editor.getShowStats());  }
	}

	@Override
	protected void setAction(IAction action) {
		if(m_editor != null) { action.setChecked(m_editor.getShowStats()); }
	}
}
