/*
 * A plain JFace Action carrying only a name.
 */
package adtree.views.task.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class NullAction extends Action implements IAction{
	
	public NullAction(String name) {
		super(name);
	}

}
