package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for six edge colors. Each color's initial value and default are put into the
 * store when the page is constructed.
 */
public class EdgeColorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	ColorFieldEditor edgeCustColor0;
	ColorFieldEditor edgeCustColor1;
	ColorFieldEditor edgeCustColor2;
	ColorFieldEditor edgeCustColor3;
	ColorFieldEditor edgeCustColor4;
	ColorFieldEditor edgeCustColor5;
	
	Group colorGroup;
	
	public EdgeColorPreferencePage(){
		super(GRID);
		setPreferenceStore(ADTREEPlugin.getDefault().getPreferenceStore());
		// initColors writes through getPreferenceStore(), so the store must be set before it runs.
		initColors();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {

		
		//.Create group
		colorGroup = new Group(getFieldEditorParent(), SWT.NULL);
		
		
		//.Create custom color editor
		this.edgeCustColor0 = new ColorFieldEditor("taken_color"," Taken : ",colorGroup);		
		addField(edgeCustColor0);
		
		this.edgeCustColor1 = new ColorFieldEditor("virtual_color"," Virtual: ",colorGroup);
		addField(edgeCustColor1);
		
		this.edgeCustColor2 = new ColorFieldEditor("call_color"," Call : ",colorGroup);
		addField(edgeCustColor2);
		
		this.edgeCustColor3 = new ColorFieldEditor("virtual_call_color"," Virtual call : ",colorGroup);
		addField(edgeCustColor3);
		
		this.edgeCustColor4 = new ColorFieldEditor("virtual_return_color"," Virtual return : ",colorGroup);
		addField(edgeCustColor4);
		
		this.edgeCustColor5 = new ColorFieldEditor("edge_default_color"," Default edge : ",colorGroup);
		addField(edgeCustColor5);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {}

	
	/**
	 * Initialise all color map
	 */
	private void initColors(){
		initColorEntry("taken_color",PreferenceConstants.DEFAULT_COLOR_TAKEN);
		initColorEntry("virtual_color",PreferenceConstants.DEFAULT_COLOR_VIRTUAL);
		initColorEntry("call_color",PreferenceConstants.DEFAULT_COLOR_CALL);	
		initColorEntry("virtual_call_color",PreferenceConstants.DEFAULT_COLOR_VIRTUAL_CALL);
		initColorEntry("virtual_return_color",PreferenceConstants.DEFAULT_COLOR_VIRTUAL_RETURN);
		initColorEntry("edge_default_color", PreferenceConstants.DEFAULT_COLOR_EDGE);;
	}

	/**
	 * Initiate an entry for in the color map
	 * @param key : The preference value key
	 * @param colorInfo : the color info
	 */
	private void initColorEntry(String key, RGB colorInfo){
		// test if already the color value exists into the preference store
		if (getPreferenceStore().contains(key))
			return;
		// set the color value in preference store
		PreferenceConverter.setValue(getPreferenceStore(), key, colorInfo);
		// Runs only for a key the store does not already know, so a stored color is never
		// overwritten.
		PreferenceConverter.setDefault(getPreferenceStore(), key, colorInfo);
	}
	
	/**
	 * Perform apply
	 */
	@Override
	public void performApply() {
		// Listeners get code 1, the edge color notice, after super.performApply has stored every
		// editor.
		super.performApply();
		ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.EDGE_COLOR_CHANGE_KEY);
	}
	
}
