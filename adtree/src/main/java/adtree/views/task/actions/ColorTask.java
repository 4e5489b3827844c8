/*
 * Toggles task colorization, kept as one plugin-wide state. Each run records its action in a
 * shared list and logs the request through the spy. It then flips the static state, pushes it to
 * the plugin, and sets the checked mark of every recorded action with this id to match.
 */
package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.util.Spy;
import adtree.views.task.ViewTask;

import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ColorTask extends Spy.Client implements IViewActionDelegate {
	ViewTask view;
	/**
	 * Static, so all instances share it; for example, starting from false, one run sets it to true
	 * and checks every recorded copy.
	 */
	public static boolean state = false;
	/**
	 * Only actions that have already run are in here, so a copy that never ran is not
	 * resynchronised.
	 */
	static Vector<IAction> actions = new Vector<IAction>(2);

	public void init(IViewPart view) { 
		this.view = (ViewTask)view; 
		initialize(ADTREEPlugin.getDefault().getSpy(), ADTREEPlugin.SPY_TASK);
	}

	public void run(IAction action) {
		if (!actions.contains(action)) actions.add(action);
		if (spying())spy("set colorization("+action.isChecked()+")");
		state = !state;
		ADTREEPlugin.getDefault().setColorization(state);
		for (IAction ac: actions) {
			if (ac.getId().equals("adtree.views.task.actions.ColorTask"))
				  ac.setChecked(state);
		}
	}	

	public void selectionChanged(IAction action, ISelection selection) { 	}
	
}
