/*
 * Preference page for the graph font color, the highlight colors of blocks and edges, and the
 * font. The constructor seeds default RGB values for the three color keys in the plugin store. The
 * editors sit in one group, and performOk stores them all and then fires GENERAL_CHANGE_KEY
 * through ADTREEPlugin.controler. propertyChange writes only the font and the font color into the
 * store as soon as they change.
 */
package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GENERALColorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Bound to key font_color, which propertyChange writes immediately.
	 */
	ColorFieldEditor fontColor;
	/**
	 * Bound to the key "colorBlock " with its trailing space, the same string initColors seeds.
	 */
	ColorFieldEditor highlightVertexColor;
	ColorFieldEditor highlightEdgeColor;
	
	/**
	 * Bound to fontPolicy, which has no default seeded in initColors.
	 */
	FontFieldEditor fontEditor;
	
	/**
	 * Parent composite of all four editors.
	 */
	Group globalGroup;
	
	public GENERALColorPreferencePage(){
		
		super(GRID);
		// The store must be set before initColors, which reads and writes through it.
		setPreferenceStore(ADTREEPlugin.getDefault().getPreferenceStore());
		initColors();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
		
		//.Create group
		globalGroup = new Group(getFieldEditorParent(), SWT.NULL);
		// Group title shown above the four editors.
		globalGroup.setText("Color Graph : ");
		
		//.Create custom color editor
		this.fontColor = new ColorFieldEditor("font_color"," Font color : ",globalGroup);
		addField(fontColor);
		
		// The trailing space is part of the key, so any reader of this color must use "colorBlock
		// " exactly.
		this.highlightVertexColor = new ColorFieldEditor("colorBlock "," Highlight block color : ",globalGroup);
		addField(highlightVertexColor);

		
		this.highlightEdgeColor = new ColorFieldEditor("colorEdge", " Highlight edge color : ",globalGroup);
		addField(highlightEdgeColor);
	
		//.Create font editor
		this.fontEditor = new FontFieldEditor("fontPolicy", " Font : ", globalGroup);
		// Registered like the color editors, so OK stores the chosen font under fontPolicy as
		// well.
		addField(fontEditor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {}

	/**
	 * Initialize colors
	 */
	private void initColors(){
		
		// Defaults come from PreferenceConstants, and only for keys the store does not yet know.
		initColorEntry("font_color",PreferenceConstants.DEFAULT_COLOR_FONT);
		initColorEntry("colorBlock ",PreferenceConstants.DEFAULT_COLOR_BLOCK_HIGHLIGHT);
		initColorEntry("colorEdge",PreferenceConstants.DEFAULT_COLOR_EDGE_HIGHLIGHT);

	}

	
	/**
	 * Returns early when the store already knows the key, so a saved user color survives each new
	 * page.
	 */
	private void initColorEntry(String key, RGB colorInfo){
		// test if already the color value exists into the preference store
		if (getPreferenceStore().contains(key))
			return;
		// set the color value in preference store
		PreferenceConverter.setValue(getPreferenceStore(), key, colorInfo);
		// Sets the default as well as the value, so a reset to default returns this constant.
		PreferenceConverter.setDefault(getPreferenceStore(), key, colorInfo);
	}
	
	/**
	 * Perform OK, also run by Apply
	 */
	@Override
	public boolean performOk() {
		// The base result is kept so that the dialog reacts to a refusal, but listeners are
		// notified either way.
		boolean ok = super.performOk();
		// Prints to standard output on each OK or Apply.
		System.out.println("apply");
		// Listeners get code 3, after super.performOk has stored every editor.
		ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.GENERAL_CHANGE_KEY);
		// Returns the base result after the listeners have run.
		return ok;
	}
	
	
	/**
	 * Listener on selected FontData
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Base handling, such as validity updates, runs before the immediate store writes below.
		super.propertyChange(event);
		
		//.Click on fontEditor
		if(event.getSource()==this.fontEditor){
			
			System.out.println("prop change fontEd");
			// The new value is cast to FontData and written to fontPolicy before OK, with no check
			// that it changed.
			FontData font = (FontData)(event.getNewValue());
			
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"fontPolicy",
				font
			);
		}
		
		else if(event.getSource() == fontColor && event.getNewValue()!=event.getOldValue()) {
				
			// Only fontColor is written here; the highlight colors reach the store only through
			// performOk.
			RGB col = (RGB)(event.getNewValue());
			// set the color value in preference store
			ColorFieldEditor colf = (ColorFieldEditor)event.getSource();
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				colf.getPreferenceName(),
				col
			);
		}
	}
	
	
	}
