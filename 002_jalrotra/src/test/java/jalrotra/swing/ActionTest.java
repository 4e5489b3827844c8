package jalrotra.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * A menu item follows isEnabled() each time a dependency changes.
 */
public class ActionTest {

	@Test
	public void menuItemFollowsDependencies() {
		Data<String> data = new Data<String>();
		JTabbedPane tab = new JTabbedPane();
		JMenuItem item = new Action() {
			public String getLabel() { return "Next"; }
			public boolean isEnabled() { return data.get() != null && tab.getSelectedIndex() != -1; }
			public Dependency[] getDependencies() {
				return new Dependency[] { new DataDependency<String>(data), new ChangedDependency(tab) };
			}
			public void run() { }
		}.makeMenuItem();
		data.set("x");
		assertFalse(item.isEnabled());
		tab.addTab("t", new JPanel());
		assertTrue(item.isEnabled());
		data.set(null);
		assertFalse(item.isEnabled());
	}
}
