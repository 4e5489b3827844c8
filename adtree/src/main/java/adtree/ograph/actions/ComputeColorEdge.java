/*
 * Checkbox that flips the CFG editor's edge colouring when run and mirrors that flag in its
 * checked state.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class ComputeColorEdge extends CheckAction {
	@Override
	public void run(IAction action) {
		if(editor != null) { editor.setColorEdge(!editor.getColorEdge()); }
	}

	@Override
	protected void setAction(IAction action) {
		if(editor != null) { action.setChecked(editor.getColorEdge()); }
	}
}
