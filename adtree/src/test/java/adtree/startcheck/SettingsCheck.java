/*
 * Checks the plug-in's settings paths, starting with how FilteredViewItem drops properties
 * according to the display preferences. It then checks that the edge, general and block colour
 * pages store colours and call preference listeners in order, that the About dialog shows the
 * bundle version with all its controls inside it, and that tracing writes to a log under
 * user.home. Each step ends in expect, which throws on a mismatch. Preferences changed on the way
 * go back to their defaults, for the colour pages in a finally block, so later checks start from
 * defaults.
 */
package adtree.startcheck;

import static adtree.startcheck.StartCheck.expect;
import static adtree.startcheck.StartCheck.find;

import adtree.ADTREEPlugin;
import adtree.ViewItems.ViewItem;
import adtree.actions.AboutAction;
import adtree.preferences.ADTREEPreferencesListener;
import adtree.preferences.ADTREEPreferencesPage;
import adtree.preferences.EdgeColorPreferencePage;
import adtree.preferences.GENERALColorPreferencePage;
import adtree.util.Spy;
import adtree.views.property.FilteredViewItem;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Settings jobs of the start test: preference pages, About dialog and
 * tracing (the start test sets JALROTRA_SPY and user.home).
 */
class SettingsCheck {

	static void check(IWorkbenchPage page) throws Exception {
		ADTREEPlugin plugin = ADTREEPlugin.getDefault();
		IPreferenceStore store = plugin.getPreferenceStore();

		// the properties filter follows the display preferences
		List<ViewItem> kids = List.of(item(""), item("jalrotra::X"), item("label"));
		ViewItem props = new ViewItem.Default() {
			@Override
			public List<ViewItem> getProperties() { return kids; }
		};
		store.setValue("display_unlabeled", false);
		int hidden = new FilteredViewItem(props).getProperties().size();
		store.setValue("display_unnamed", true);
		store.setValue("display_unlabeled", true);
		int shown = new FilteredViewItem(props).getProperties().size();
		// Reset before expect, so a failed check leaves no changed preference.
		store.setToDefault("display_unnamed");
		store.setToDefault("display_unlabeled");
		expect(hidden == 1 && shown == 3, "display " + hidden + " " + shown);

		// Apply of the edge colours stores them, OK of the general page tells the editors
		List<String> calls = new ArrayList<String>();
		// Records each callback in call order; after Apply and OK the list must be exactly edge,
		// font, wcet, so load and display must not fire.
		ADTREEPreferencesListener listener = new ADTREEPreferencesListener() {
			public void BlockLOADColorChange() { calls.add("load"); }
			public void EdgeTypeColorChange() { calls.add("edge"); }
			public void BlockWCETColorChange() { calls.add("wcet"); }
			public void fontColorChange() { calls.add("font"); }
			public void onDisplayChange() { calls.add("display"); }
		};
		// Child shell hosting the pages' controls, disposed in the finally block.
		Shell shell = new Shell(page.getWorkbenchWindow().getShell());
		ADTREEPlugin.controler.addPrefrenceListener(listener);
		try {
			EdgeColorPreferencePage edges = new EdgeColorPreferencePage();
			edges.createControl(shell);
			// The colour editor is private, so reflection reaches it and sets the value as a user
			// pick would.
			Field field = EdgeColorPreferencePage.class.getDeclaredField("edgeCustColor2");
			field.setAccessible(true);
			((ColorFieldEditor) field.get(edges)).getColorSelector().setColorValue(new RGB(1, 2, 3));
			edges.performApply();
			GENERALColorPreferencePage general = new GENERALColorPreferencePage();
			general.createControl(shell);
			general.performOk();
			expect(new RGB(1, 2, 3).equals(PreferenceConverter.getColor(store, "call_color"))
				&& calls.equals(List.of("edge", "font", "wcet")), "apply, OK " + calls);
			// OK in main-colour mode keeps the main colour and its shades
			store.setValue("choicePreference", "choice2");
			ADTREEPreferencesPage blocks = new ADTREEPreferencesPage();
			blocks.createControl(shell);
			field = ADTREEPreferencesPage.class.getDeclaredField("mainColor");
			field.setAccessible(true);
			ColorFieldEditor main = (ColorFieldEditor) field.get(blocks);
			main.getColorSelector().setColorValue(new RGB(200, 100, 30));
			// Sends the page the VALUE change from the main-colour editor, carrying the new RGB.
			blocks.propertyChange(new PropertyChangeEvent(main, FieldEditor.VALUE, null, new RGB(200, 100, 30)));
			blocks.performOk();
			// vertex8 gets the main colour and vertex7 a shade 20 lower in each channel: (200,
			// 100, 30) gives (180, 80, 10).
			expect(new RGB(200, 100, 30).equals(PreferenceConverter.getColor(store, "vertex8_color"))
				&& new RGB(180, 80, 10).equals(PreferenceConverter.getColor(store, "vertex7_color")), "main colour");
		}
		finally {
			ADTREEPlugin.controler.removePrefrenceListener(listener);
			store.setToDefault("call_color");
			store.setToDefault("choicePreference");
			// Resets all nine vertex colours, vertex0 to vertex8.
			for(int i = 0; i < 9; i++)
				store.setToDefault("vertex" + i + "_color");
			shell.dispose();
		}

		// About: the title shows the Bundle-Version and every part fits in the dialog
		String title = "About JALROTRA plug-in V" + plugin.getBundle().getHeaders().get("Bundle-Version");
		Display display = page.getWorkbenchWindow().getShell().getDisplay();
		// One-cell array so the timer runnable can write the result; it stays "no dialog" if none
		// opens.
		String[] about = { "no dialog" };
		// Polls every 100 ms for a shell holding a TitleAreaDialog and records "" when the title
		// label is found and every control fits its client area in display coordinates. It then
		// closes the dialog so the modal run below can return.
		Runnable close = new Runnable() {
			public void run() {
				for(Shell s: display.getShells())
					if(s.getData() instanceof TitleAreaDialog) {
						boolean titled = find(s, c -> c instanceof Label && title.equals(((Label) c).getText())) != null;
						about[0] = titled ? fits(s, display.map(s, null, s.getClientArea())) : "no title";
						((TitleAreaDialog) s.getData()).close();
						return;
					}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, close);
		AboutAction action = new AboutAction();
		action.init(page.getWorkbenchWindow());
		// Opens the dialog and returns once the timer runnable closes it.
		action.run(new Action() { });
		expect(about[0].isEmpty(), "about: " + about[0]);

		// tracing: the keywords of JALROTRA_SPY are on and lines go to ~/jalrotra-log.txt
		Spy spy = plugin.getSpy();
		// Writes one line under the task keyword, which must then appear in the log as "task:
		// start check".
		new Spy.Client(spy, ADTREEPlugin.SPY_TASK).spy("start check");
		String log = Files.readString(Path.of(System.getProperty("user.home"), "jalrotra-log.txt"));
		expect(spy.isActivated(ADTREEPlugin.SPY_SOURCE) && spy.isActivated(ADTREEPlugin.SPY_EDIT)
			&& log.contains("task: start check\n"), "spy " + log);
	}

	/**
	 * Property item whose only overridden member is its name.
	 */
	private static ViewItem item(String name) {
		return new ViewItem.Default() {
			@Override
			public String getName() { return name; }
		};
	}

	/** @return	"" if every shown leaf control lies in the area (display coordinates), else the first one out. */
	private static String fits(Control control, Rectangle area) {
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		// Bounds mapped from the parent to display coordinates, the same space as area.
		Rectangle r = control.getDisplay().map(control.getParent(), null, control.getBounds());
		// Only visible leaves with non-empty bounds are tested, and one fits when its intersection
		// with area equals itself; composites are judged by their children alone.
		if(children.length == 0 && control.isVisible() && !r.isEmpty() && !area.intersection(r).equals(r))
			return control + " at " + r + " out of " + area;
		for(Control child: children) {
			String out = fits(child, area);
			if(!out.isEmpty())
				return out;
		}
		return "";
	}
}
