/*
 * A tool-bar pull-down that lists the statistics of one task as radio items and makes the chosen
 * one the task's current statistic. init(IViewPart) hands this object to the task view through
 * setStatsMenu and takes its task from the view's current row. From then on, setCurrentTask keeps
 * the action enabled only while a task is set. init(IAction) makes this object the action's menu
 * creator. Each getMenu call disposes the previously built menu before filling a new one, so the
 * field refers to at most one live menu.
 */
package adtree.views.task.actions;

import adtree.Task;
import adtree.statistics.Statistic;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Pull-down of the task view tool bar listing the statistics of the selected task; the chosen
 * one colours code and sources.
 */
public class StatisticsMenuAction implements IViewActionDelegate, IActionDelegate2, IMenuCreator {
	private IAction action;
	private Task task;
	private Menu menu;

	/**
	 * Select the task whose statistics are listed.
	 * @param task	Task or null.
	 */
	public void setCurrentTask(Task task) {
		this.task = task;
		// The action is null until init(IAction) has run, so a task set before that leaves the
		// enabled state untouched.
		if (action != null)
			action.setEnabled(task != null);
	}

	@Override
	public void init(IAction action) {
		this.action = action;
		action.setMenuCreator(this);
	}

	@Override
	public void init(IViewPart view) {
		ViewTask vt = (ViewTask) view;
		vt.setStatsMenu(this);
		setCurrentTask(vt.getCurrentTask() == null ? null : vt.getCurrentTask().getTask());
	}

	/**
	 * Nothing: the statistics are chosen in the pull-down menu.
	 */
	@Override
	public void run(IAction action) {
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public Menu getMenu(Control parent) {
		// Dropping the previous menu first keeps reopened pull-downs from piling up Menu widgets;
		// fill stores the new one for the next dispose.
		dispose();
		return fill(new Menu(parent));
	}

	@Override
	public Menu getMenu(Menu parent) {
		dispose();
		return fill(new Menu(parent));
	}

	private Menu fill(Menu m) {
		menu = m;
		// With no task, or a task whose statistics list is empty, a single disabled item says why
		// nothing can be chosen.
		if (task == null || task.getStats().isEmpty()) {
			MenuItem item = new MenuItem(m, SWT.PUSH);
			item.setText("No statistics: compute the WCET first");
			item.setEnabled(false);
		}
		else
			for (final Statistic stat : task.getStats()) {
				// t captures the task when the menu is built, so a later setCurrentTask does not
				// redirect clicks on a menu already shown.
				final Task t = task;
				MenuItem item = new MenuItem(m, SWT.RADIO);
				item.setText(stat.getName());
				// The radio mark starts on the task's current statistic, compared by identity.
				item.setSelection(stat == t.getCurrentStat());
				item.addListener(SWT.Selection, e -> {
					// SWT sends Selection to the radio item losing its mark as well as to the one
					// gaining it, so only the newly selected item sets the statistic.
					if (((MenuItem) e.widget).getSelection())
						t.setCurrentStat(stat);
				});
			}
		return m;
	}

	@Override
	public void dispose() {
		if (menu != null && !menu.isDisposed())
			menu.dispose();
		// Clearing the field makes a second dispose do nothing.
		menu = null;
	}
}
