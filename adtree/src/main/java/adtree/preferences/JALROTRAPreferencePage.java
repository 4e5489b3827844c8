/*
 * Preference page with no field editors that only shows a description line. It uses the ADTREE
 * plugin preference store.
 */
package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * JALROTRA preference page.
 */
public class JALROTRAPreferencePage extends FieldEditorPreferencePage
						implements IWorkbenchPreferencePage {
	
	public JALROTRAPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(ADTREEPlugin.getDefault().getPreferenceStore());
		// The description is the only content shown, because createFieldEditors adds no fields.
		setDescription("Preference page for JALROTRA Plugin");
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Left empty, so this page holds no values to load, store or restore.
	 */
	@Override
	public void createFieldEditors() {
	}

}
