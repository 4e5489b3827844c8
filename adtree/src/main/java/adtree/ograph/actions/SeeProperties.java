/*
 * Checkbox that toggles property display in the CFG editor, with its checked state mirroring that
 * flag.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class SeeProperties extends CheckAction {
	@Override
	public void run(IAction action) {
		if(editor != null) { editor.setSeeProperties(!editor.getSeeProperties()); }
	}

	@Override
	protected void setAction(IAction action) {
		if(editor != null) { action.setChecked(editor.getSeeProperties()); }
	}
}
