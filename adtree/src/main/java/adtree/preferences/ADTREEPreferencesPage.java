/*
 * Builds a grid preference page that edits block colors in the plugin preference store: a radio
 * group picks default, main-color or custom mode, one editor sets a main color and nine editors
 * set per-vertex colors. The constructor seeds any missing vertex color keys before the editors
 * exist, and createFieldEditors enables each editor group according to the choice already stored.
 * propertyChange then enables and disables the groups as the radio selection moves. Picking a main
 * color rewrites all nine vertex keys as darker and darker shades and reloads the custom editors
 * so they show them. performDefaults re-registers the vertex defaults and disables every color
 * editor before the base class reloads the fields.
 */
package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ADTREEPreferencesPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Writes "choicePreference" as "choice1", "choice2" or "choice3"; propertyChange keys the
	 * enabled state of the other editors off these three values.
	 */
	RadioGroupFieldEditor colorSelect;
	/**
	 * Bound to "vertex8_color", the same key as vertexCustColor8, so the main color and custom
	 * vertex 8 share one stored value.
	 */
	ColorFieldEditor mainColor;
	/**
	 * Each of the nine custom editors is bound to the vertex key with its own index, from
	 * "vertex0_color" to "vertex8_color", and is meant to be enabled only in "choice3".
	 */
	ColorFieldEditor vertexCustColor0;
	ColorFieldEditor vertexCustColor1;
	ColorFieldEditor vertexCustColor2;
	ColorFieldEditor vertexCustColor3;
	ColorFieldEditor vertexCustColor4;
	ColorFieldEditor vertexCustColor5;
	ColorFieldEditor vertexCustColor6;
	ColorFieldEditor vertexCustColor7;
	ColorFieldEditor vertexCustColor8;
	/**
	 * Parent composites of the color editors; every setEnabled call passes the same group the
	 * editor was created in.
	 */
	Group mainGroup;
	Group colorGroup;

	/**
	 * The store must be set before initColors, because initColorEntry reads getPreferenceStore()
	 * for every key.
	 */
	public ADTREEPreferencesPage() {
		super(GRID);
		setPreferenceStore(ADTREEPlugin.getDefault().getPreferenceStore());
		setDescription("Color of graph elements");
		initColors();
	}

	protected void createFieldEditors() {
		colorSelect = new RadioGroupFieldEditor("choicePreference",
				"Colors of block ", 1, new String[][] {
						{ "Default", "choice1" },
						{ "Use main colo", "choice2" },
						{ "Custom color", "choice3" } }, getFieldEditorParent());
		addField(colorSelect);

		IPreferenceStore store = ADTREEPlugin.getDefault().getPreferenceStore();
		// Reads the stored choice, not the radio editor, once when the controls are built; with
		// the initializer's default "choice1" both flags are false and every color editor starts
		// disabled.
		boolean main = store.getString("choicePreference").equals("choice2");
		boolean custom = store.getString("choicePreference").equals("choice3");

		mainGroup = new Group(getFieldEditorParent(), SWT.NONE);
		// Sharing "vertex8_color" with vertexCustColor8 means a main color picked here is also the
		// value stored for custom vertex 8.
		mainColor = new ColorFieldEditor(
				"vertex8_color",
				" Main color : ", mainGroup);
		mainColor.setEnabled(main, mainGroup);
		addField(mainColor);

		// Separate group so all nine vertex editors can be enabled or disabled as one block in
		// "choice3".
		colorGroup = new Group(getFieldEditorParent(), SWT.NONE);
		vertexCustColor0 = new ColorFieldEditor(
				"vertex0_color",
				" Vertex color : ", colorGroup);
		vertexCustColor0.setEnabled(custom, colorGroup);
		addField(vertexCustColor0);
		vertexCustColor1 = new ColorFieldEditor(
				"vertex1_color",
				" Vertex color : ", colorGroup);
		vertexCustColor1.setEnabled(custom, colorGroup);
		addField(vertexCustColor1);
		vertexCustColor2 = new ColorFieldEditor(
				"vertex2_color",
				" Vertex color : ", colorGroup);
		vertexCustColor2.setEnabled(custom, colorGroup);
		addField(vertexCustColor2);
		vertexCustColor3 = new ColorFieldEditor(
				"vertex3_color",
				" Vertex color : ", colorGroup);
		vertexCustColor3.setEnabled(custom, colorGroup);
		addField(vertexCustColor3);
		vertexCustColor4 = new ColorFieldEditor(
				"vertex4_color",
				" Vertex color : ", colorGroup);
		vertexCustColor4.setEnabled(custom, colorGroup);
		addField(vertexCustColor4);
		vertexCustColor5 = new ColorFieldEditor(
				"vertex5_color",
				" Vertex color : ", colorGroup);
		vertexCustColor5.setEnabled(custom, colorGroup);
		addField(vertexCustColor5);
		vertexCustColor6 = new ColorFieldEditor(
				"vertex6_color",
				" Vertex color : ", colorGroup);
		vertexCustColor6.setEnabled(custom, colorGroup);
		addField(vertexCustColor6);
		vertexCustColor7 = new ColorFieldEditor(
				"vertex7_color",
				" Vertex color : ", colorGroup);
		vertexCustColor7.setEnabled(custom, colorGroup);
		addField(vertexCustColor7);
		vertexCustColor8 = new ColorFieldEditor(
				"vertex8_color",
				" Vertex color : ", colorGroup);
		vertexCustColor8.setEnabled(custom, colorGroup);
		addField(vertexCustColor8);
	}

	/**
	 * Nothing to set up here; the preference store is already assigned in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Seeds the nine vertex color keys from the PreferenceConstants defaults.
	 */
	private void initColors() {
		initColorEntry("vertex0_color", PreferenceConstants.DEFAULT_COLOR_VERTEX0);
		initColorEntry("vertex1_color", PreferenceConstants.DEFAULT_COLOR_VERTEX1);
		initColorEntry("vertex2_color", PreferenceConstants.DEFAULT_COLOR_VERTEX2);
		initColorEntry("vertex3_color", PreferenceConstants.DEFAULT_COLOR_VERTEX3);
		initColorEntry("vertex4_color", PreferenceConstants.DEFAULT_COLOR_VERTEX4);
		initColorEntry("vertex5_color", PreferenceConstants.DEFAULT_COLOR_VERTEX5);
		initColorEntry("vertex6_color", PreferenceConstants.DEFAULT_COLOR_VERTEX6);
		initColorEntry("vertex7_color", PreferenceConstants.DEFAULT_COLOR_VERTEX7);
		initColorEntry("vertex8_color", PreferenceConstants.DEFAULT_COLOR_VERTEX8);
	}

	/**
	 * Returns without change when the store already knows the key, from a stored value or a
	 * default, so existing colors are left as they are; otherwise it writes the color as both
	 * current value and default.
	 */
	private void initColorEntry(final String key, final RGB colorInfo) {
		if (getPreferenceStore().contains(key))
			return;

		// Set the initial value in the pref store
		PreferenceConverter.setValue(getPreferenceStore(), key, colorInfo);

		// Set the default for future calls to performDefaults
		PreferenceConverter.setDefault(getPreferenceStore(), key, colorInfo);
	}

	/**
	 * Re-registers the nine vertex defaults so the super.performDefaults call at the end reloads
	 * every editor from them.
	 */
	protected void performDefaults() {
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex0_color", PreferenceConstants.DEFAULT_COLOR_VERTEX0);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex1_color", PreferenceConstants.DEFAULT_COLOR_VERTEX1);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex2_color", PreferenceConstants.DEFAULT_COLOR_VERTEX2);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex3_color", PreferenceConstants.DEFAULT_COLOR_VERTEX3);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex4_color", PreferenceConstants.DEFAULT_COLOR_VERTEX4);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex5_color", PreferenceConstants.DEFAULT_COLOR_VERTEX5);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex6_color", PreferenceConstants.DEFAULT_COLOR_VERTEX6);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex7_color", PreferenceConstants.DEFAULT_COLOR_VERTEX7);
		PreferenceConverter.setDefault(getPreferenceStore(), "vertex8_color", PreferenceConstants.DEFAULT_COLOR_VERTEX8);

		// Disabling every editor matches "choice1", the default set by the initializer, which
		// super.performDefaults then reloads into the radio group.
		mainColor.setEnabled(false, mainGroup);
		vertexCustColor0.setEnabled(false, colorGroup);
		vertexCustColor1.setEnabled(false, colorGroup);
		vertexCustColor2.setEnabled(false, colorGroup);
		vertexCustColor3.setEnabled(false, colorGroup);
		vertexCustColor4.setEnabled(false, colorGroup);
		vertexCustColor5.setEnabled(false, colorGroup);
		vertexCustColor6.setEnabled(false, colorGroup);
		vertexCustColor7.setEnabled(false, colorGroup);
		vertexCustColor8.setEnabled(false, colorGroup);
		super.performDefaults();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			// Mode "choice1": neither the main color nor any custom vertex color can be edited.
			if (event.getSource() instanceof RadioGroupFieldEditor
					&& event.getNewValue().equals("choice1")
					&& event.getNewValue() != event.getOldValue()) {
					mainColor.setEnabled(false, mainGroup);
					vertexCustColor0.setEnabled(false, colorGroup);
					vertexCustColor1.setEnabled(false, colorGroup);
					vertexCustColor2.setEnabled(false, colorGroup);
					vertexCustColor3.setEnabled(false, colorGroup);
					vertexCustColor4.setEnabled(false, colorGroup);
					vertexCustColor5.setEnabled(false, colorGroup);
					vertexCustColor6.setEnabled(false, colorGroup);
					vertexCustColor7.setEnabled(false, colorGroup);
					vertexCustColor8.setEnabled(false, colorGroup);	
			}else if (event.getSource() instanceof RadioGroupFieldEditor
					&& event.getNewValue().equals("choice2")
					&& event.getNewValue() != event.getOldValue()) {			
					// Mode "choice2": only the main editor is enabled; the custom editors need
					// disabling only when leaving "choice3", since from "choice1" they are already
					// off.
					mainColor.setEnabled(true, mainGroup);
					if (event.getOldValue().equals("choice3")){
						vertexCustColor0.setEnabled(false, colorGroup);
						vertexCustColor1.setEnabled(false, colorGroup);
						vertexCustColor2.setEnabled(false, colorGroup);
						vertexCustColor3.setEnabled(false, colorGroup);
						vertexCustColor4.setEnabled(false, colorGroup);
						vertexCustColor5.setEnabled(false, colorGroup);
						vertexCustColor6.setEnabled(false, colorGroup);
						vertexCustColor7.setEnabled(false, colorGroup);
						vertexCustColor8.setEnabled(false, colorGroup);	
					}
			}else if (event.getSource() instanceof RadioGroupFieldEditor
					&& event.getNewValue().equals("choice3")
					&& event.getNewValue() != event.getOldValue()) {				
					// Mode "choice3": the main editor is disabled only when coming from "choice2",
					// the one mode where it was on, and all nine custom editors are enabled.
					if (event.getOldValue().equals("choice2"))
						mainColor.setEnabled(false, mainGroup);
					vertexCustColor0.setEnabled(true, colorGroup);
					vertexCustColor1.setEnabled(true, colorGroup);
					vertexCustColor2.setEnabled(true, colorGroup);
					vertexCustColor3.setEnabled(true, colorGroup);
					vertexCustColor4.setEnabled(true, colorGroup);
					vertexCustColor5.setEnabled(true, colorGroup);
					vertexCustColor6.setEnabled(true, colorGroup);
					vertexCustColor7.setEnabled(true, colorGroup);
					vertexCustColor8.setEnabled(true, colorGroup);
					}
			}
			// Changing the main color derives all nine vertex colors from it, whichever radio mode
			// is selected.
			if (event.getSource() == mainColor) {
				// Derive the vertex colors from the main color, each step darker by 20
				RGB main = (RGB) event.getNewValue();
				// Vertex 8 gets the main color unchanged; each lower index subtracts 20 more from
				// every channel, down to 160 for vertex 0.
				PreferenceConverter.setValue(getPreferenceStore(), "vertex8_color", new RGB(main.red, main.green, main.blue));
				// Each channel is clamped at 0 because SWT's RGB rejects negative components; for
				// example main (200,150,90) gives vertex7 (180,130,70) and vertex0 (40,0,0).
				PreferenceConverter.setValue(getPreferenceStore(), "vertex7_color", new RGB(main.red-20<0?0:main.red-20, main.green-20<0?0:main.green-20, main.blue-20<0?0:main.blue-20));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex6_color", new RGB(main.red-40<0?0:main.red-40, main.green-40<0?0:main.green-40, main.blue-40<0?0:main.blue-40));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex5_color", new RGB(main.red-60<0?0:main.red-60, main.green-60<0?0:main.green-60, main.blue-60<0?0:main.blue-60));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex4_color", new RGB(main.red-80<0?0:main.red-80, main.green-80<0?0:main.green-80, main.blue-80<0?0:main.blue-80));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex3_color", new RGB(main.red-100<0?0:main.red-100, main.green-100<0?0:main.green-100, main.blue-100<0?0:main.blue-100));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex2_color", new RGB(main.red-120<0?0:main.red-120, main.green-120<0?0:main.green-120, main.blue-120<0?0:main.blue-120));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex1_color", new RGB(main.red-140<0?0:main.red-140, main.green-140<0?0:main.green-140, main.blue-140<0?0:main.blue-140));
				PreferenceConverter.setValue(getPreferenceStore(), "vertex0_color", new RGB(main.red-160<0?0:main.red-160, main.green-160<0?0:main.green-160, main.blue-160<0?0:main.blue-160));
				// The custom editors show the derived colors, so storing them on OK keeps these values.
				vertexCustColor0.load();
				vertexCustColor1.load();
				vertexCustColor2.load();
				vertexCustColor3.load();
				vertexCustColor4.load();
				vertexCustColor5.load();
				vertexCustColor6.load();
				vertexCustColor7.load();
				vertexCustColor8.load();
				}
		}
	}
