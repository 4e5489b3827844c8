package jalrotra.swing;

import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * A user command that builds its own menu item. The item is enabled as isEnabled() tells,
 * re-checked each time one of the dependencies changes.
 */
public abstract class Action {

	/**
	 * Get the menu text.
	 * @return	Label.
	 */
	public abstract String getLabel();

	/**
	 * Get the help text, shown as tooltip.
	 * @return	Help text or null.
	 */
	public String getHelp() {
		return null;
	}

	/**
	 * Get the key that, with Ctrl, runs the action.
	 * @return	KeyEvent.VK_ code or 0 for none.
	 */
	public int getControl() {
		return 0;
	}

	/**
	 * Get the menu mnemonic.
	 * @return	KeyEvent.VK_ code or 0 for none.
	 */
	public int getMnemonic() {
		return 0;
	}

	/**
	 * Test if the action may run now.
	 * @return	True if enabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Get the changes after which isEnabled() must be checked again.
	 * @return	Dependencies.
	 */
	public Dependency[] getDependencies() {
		return new Dependency[0];
	}

	/**
	 * Perform the action.
	 */
	public abstract void run();

	/**
	 * Build a menu item running this action.
	 * @return	Menu item.
	 */
	public JMenuItem makeMenuItem() {
		final JMenuItem item = new JMenuItem(getLabel());
		if(getMnemonic() != 0)
			item.setMnemonic(getMnemonic());
		if(getControl() != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(getControl(), InputEvent.CTRL_DOWN_MASK));
		item.setToolTipText(getHelp());
		item.setEnabled(isEnabled());
		item.addActionListener(e -> run());
		for(Dependency dep: getDependencies())
			dep.addListener(() -> item.setEnabled(isEnabled()));
		return item;
	}

	/**
	 * Something whose changes may change the enabled state of an action.
	 */
	public static abstract class Dependency {
		/**
		 * Call the listener on each change.
		 * @param listener	Listener to call.
		 */
		public abstract void addListener(Runnable listener);
	}

	/**
	 * Changes of a tabbed pane (tab added, removed or selected).
	 */
	public static class ChangedDependency extends Dependency {
		JTabbedPane source;

		/**
		 * @param source	Observed tabbed pane.
		 */
		public ChangedDependency(JTabbedPane source) {
			this.source = source;
		}

		@Override
		public void addListener(Runnable listener) {
			source.addChangeListener(e -> listener.run());
		}
	}

	/**
	 * Each set() of a data.
	 *
	 * @param <T>	Type of the data.
	 */
	public static class DataDependency<T> extends Dependency {
		Data<T> data;

		/**
		 * @param data	Observed data.
		 */
		public DataDependency(Data<T> data) {
			this.data = data;
		}

		@Override
		public void addListener(Runnable listener) {
			data.addListener(listener);
		}
	}
}
