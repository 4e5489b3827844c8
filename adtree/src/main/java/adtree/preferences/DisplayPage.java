/*
 * Preference page with five on/off display options stored in the plugin preference store under
 * display_unnamed, display_unlabeled, display_debug, display_source and display_bytes. On OK it
 * stores them and then calls onDisplayChange on each ADTREEPreferencesListener registered with
 * ADTREEPlugin.controler.
 */
package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The display page for option.
 */
public class DisplayPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Constructor
	 */
	public DisplayPage() {
		super(GRID);
		setPreferenceStore(ADTREEPlugin.getDefault().getPreferenceStore());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
		// Each checkbox is bound to the key given as its first argument; the views that read these
		// keys must use the same strings.
		addField(new BooleanFieldEditor("display_unnamed", "display unnamed properties", getFieldEditorParent()));
		addField(new BooleanFieldEditor("display_unlabeled", "display unlabelled properties", getFieldEditorParent()));
		addField(new BooleanFieldEditor("display_debug", "display debug information", getFieldEditorParent()));
		addField(new BooleanFieldEditor("display_source", "display source lines", getFieldEditorParent()));
		addField(new BooleanFieldEditor("display_bytes", "display instruction bytes", getFieldEditorParent()));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk() {
		// When the base page refuses, because a field is invalid, listeners are not called and the
		// dialog stays open.
		if(!super.performOk())
			return false;
		
		/* launch listener */
		for(ADTREEPreferencesListener listener: ADTREEPlugin.controler.preflisteners.getListeners(ADTREEPreferencesListener.class))
			listener.onDisplayChange();
		
		// Listeners are called only after the values are stored, so they read the new settings.
		return true;
	}
}
