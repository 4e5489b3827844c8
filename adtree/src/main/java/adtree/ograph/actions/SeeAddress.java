/*
 * Checkbox that toggles address display in the CFG editor; setAction ties its availability to the
 * instruction-display flag.
 */
package adtree.ograph.actions;

import org.eclipse.jface.action.IAction;

public class SeeAddress extends CheckAction {
	@Override
	public void run(IAction action) {
		if(editor != null) { editor.setSeeAddress(!editor.getSeeAddress()); }
	}

	@Override
	protected void setAction(IAction action) {
		if(editor != null) {
			// The item is enabled, and its checked state refreshed, only while instructions are
			// shown.
			if(editor.getSeeInstruction()) {
				action.setChecked(editor.getSeeAddress());
				action.setEnabled(true);
			} else { 
				action.setEnabled(false);
			}
		}
	}
}
