/*
 * Checkbox that toggles instruction display in the CFG editor and mirrors that flag as its checked
 * state.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class SeeInstruction extends CheckAction {
	@Override
	public void run(IAction action) {
		if(editor != null) { editor.setSeeInstruction(!editor.getSeeInstruction()); }
	}

	@Override
	protected void setAction(IAction action) {
		if(editor != null) { action.setChecked(editor.getSeeInstruction()); }
	}
}
