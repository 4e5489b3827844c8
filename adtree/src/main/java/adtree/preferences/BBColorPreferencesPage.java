/*
 * Preference page for the block colors of nine vertex levels, where the user picks either the
 * default colors or custom ones. The constructor seeds the plugin preference store with default
 * RGB values for keys vertex0_color to vertex8_color. createFieldEditors builds a radio choice
 * bound to choicePreference, then a main color editor and nine per-level editors inside one group,
 * all enabled only when the stored choice is choice2. propertyChange writes each change into the
 * store at once and fires BB_COLOR_LOAD_KEY through ADTREEPlugin.controler, and performApply fires
 * BB_COLOR_APPLY_KEY. switchColorEnable and performDefaults use the editor fields, so
 * createFieldEditors must have run first.
 */
package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.jface.preference.ColorFieldEditor;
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

public class BBColorPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Radio editor bound to key choicePreference, whose stored value is "choice1" for Default or
	 * "choice2" for Custom color.
	 */
	RadioGroupFieldEditor colorSelect;
	
	/**
	 * Bound to the same key, vertex8_color, as vertexCustColor8, so both editors load and store
	 * one value; changing it also recomputes the other eight levels in propertyChange.
	 */
	ColorFieldEditor mainColor;
	
	/**
	 * Per-level editors, each bound to vertexN_color with the same N; their labels mark level 8 as
	 * hight WCET and level 0 as low WCET.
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
	 * Parent of every editor on this page, and the composite passed to each setEnabled call, so it
	 * must exist before any enable switch.
	 */
	Group colorGroup;
	
	public BBColorPreferencesPage(){
		// GRID lays the field editors out in a grid.
		super(GRID);
		// The store is set before initColors because initColorEntry reads and writes through
		// getPreferenceStore.
		setPreferenceStore(ADTREEPlugin.getDefault().getPreferenceStore());
		// Runs on every construction, but initColorEntry leaves keys the store already knows
		// untouched.
		initColors();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {

		
		//.Create group
		colorGroup = new Group(getFieldEditorParent(), SWT.NULL);
		colorGroup.setText("Colors of block :");
		
		//.Create radio group
		colorSelect = new RadioGroupFieldEditor(
			"choicePreference",
			"",
			1,
			new String[][] { 
				{ "Default", "choice1" 	}, 
				{ "Custom color", "choice2" } 
			},
			colorGroup
		);
		
		// addField makes the page load and store this editor and receive its value-change events
		// in propertyChange.
		addField(colorSelect);

		// Prints the stored choice to standard output each time the editors are built.
		System.out.println("je suis créé avec "+ADTREEPlugin.getDefault().getPreferenceStore().getString("choicePreference"));
		
		// Only the exact string "choice2" gives true, so an unset or empty choicePreference leaves
		// all color editors disabled.
		boolean custom = ADTREEPlugin.getDefault().getPreferenceStore().getString("choicePreference").equals("choice2")?true:false;

		//.Create main color editor
		this.mainColor= new ColorFieldEditor("vertex8_color","Use Main color : ",colorGroup);
		// Every color editor starts disabled while the choice is Default, and the radio group is
		// what enables them.
		mainColor.setEnabled(custom,colorGroup);
		addField(mainColor);
		
		//.Create custom color editor
		this.vertexCustColor8 = new ColorFieldEditor("vertex8_color"," Vertex 8 (hight WCET) : ",colorGroup);
		vertexCustColor8.setEnabled(custom,colorGroup);
		addField(vertexCustColor8);
		
		this.vertexCustColor7 = new ColorFieldEditor("vertex7_color"," Vertex 7 : ",colorGroup);
		vertexCustColor7.setEnabled(custom,colorGroup);
		addField(vertexCustColor7);
		
		this.vertexCustColor6 = new ColorFieldEditor("vertex6_color"," Vertex 6 : ",colorGroup);
		vertexCustColor6.setEnabled(custom,colorGroup);
		addField(vertexCustColor6);
		
		this.vertexCustColor5 = new ColorFieldEditor("vertex5_color"," Vertex 5 : ",colorGroup);
		vertexCustColor5.setEnabled(custom,colorGroup);
		addField(vertexCustColor5);
		
		this.vertexCustColor4 = new ColorFieldEditor("vertex4_color"," Vertex 4 : ",colorGroup);
		vertexCustColor4.setEnabled(custom,colorGroup);
		addField(vertexCustColor4);
		
		this.vertexCustColor3 = new ColorFieldEditor("vertex3_color"," Vertex 3 : ",colorGroup);
		vertexCustColor3.setEnabled(custom,colorGroup);
		addField(vertexCustColor3);
		
		this.vertexCustColor2 = new ColorFieldEditor("vertex2_color"," Vertex 2 : ",colorGroup);
		vertexCustColor2.setEnabled(custom,colorGroup);
		addField(vertexCustColor2);
		
		this.vertexCustColor1 = new ColorFieldEditor("vertex1_color"," Vertex 1 : ",colorGroup);
		vertexCustColor1.setEnabled(custom,colorGroup);
		addField(vertexCustColor1);
		
		// Level 0 is the last of nine editors added, in order from 8 down to 0.
		this.vertexCustColor0 = new ColorFieldEditor("vertex0_color"," Vertex 0 (low WCET) : ",colorGroup);
		vertexCustColor0.setEnabled(custom,colorGroup);
		addField(vertexCustColor0);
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
		// Each key gets its default from the matching PreferenceConstants entry; the keys must
		// match the names used by the editors and by performDefaults.
		initColorEntry("vertex0_color",PreferenceConstants.DEFAULT_COLOR_VERTEX0);
		initColorEntry("vertex1_color",PreferenceConstants.DEFAULT_COLOR_VERTEX1);
		initColorEntry("vertex2_color",PreferenceConstants.DEFAULT_COLOR_VERTEX2);
		initColorEntry("vertex3_color",PreferenceConstants.DEFAULT_COLOR_VERTEX3);
		initColorEntry("vertex4_color",PreferenceConstants.DEFAULT_COLOR_VERTEX4);
		initColorEntry("vertex5_color",PreferenceConstants.DEFAULT_COLOR_VERTEX5);
		initColorEntry("vertex6_color",PreferenceConstants.DEFAULT_COLOR_VERTEX6);
		initColorEntry("vertex7_color",PreferenceConstants.DEFAULT_COLOR_VERTEX7);
		initColorEntry("vertex8_color",PreferenceConstants.DEFAULT_COLOR_VERTEX8);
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
		// Also sets the store default, so a reset to default gives this constant; both writes are
		// skipped once the key is known.
		PreferenceConverter.setDefault(getPreferenceStore(), key, colorInfo);
	}
	
	/**
	 * Restaure all default value for color
	 */
	@Override
	protected void performDefaults() {
		
		// Writes the constants as current values directly, without calling super.performDefaults,
		// so the radio choice is not reset here.
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex0_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX0
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex1_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX1
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex2_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX2
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex3_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX3
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex4_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX4
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex5_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX5
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex6_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX6
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex7_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX7
		);
		PreferenceConverter.setValue( 
			getPreferenceStore(),
			"vertex8_color",
			PreferenceConstants.DEFAULT_COLOR_VERTEX8
		);
		
		// Each editor reloads from the store so that it shows the values just written; mainColor
		// reloads too because it shares vertex8_color.
		this.vertexCustColor0.load();
		this.vertexCustColor1.load();
		this.vertexCustColor2.load();
		this.vertexCustColor3.load();
		this.vertexCustColor4.load();
		this.vertexCustColor5.load();
		this.vertexCustColor6.load();
		this.vertexCustColor7.load();
		this.vertexCustColor8.load();
		this.mainColor.load();
		// Listeners get the load key after the store already holds the default colors.
		ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.BB_COLOR_LOAD_KEY);
		// The stored choice is read again, unchanged by this method, so the editors end up enabled
		// only if it is still choice2.
		boolean custom = ADTREEPlugin.getDefault().getPreferenceStore().getString("choicePreference").equals("choice2")?true:false;
		
		switchColorEnable(custom);
	}
		
	/**
	 * Listener on RadioGroup and color editors
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// Keeps the base page's handling of the event, such as validity updates, before this
		// page's own checks.
		super.propertyChange(event);
		
			
	// "field_editor_value" is the value-change property of field editors; only the radio branches
	// inside this if depend on it.
	if(event.getProperty().equals("field_editor_value")){		
		//.User click on RadioGroup
		if(event.getSource() instanceof RadioGroupFieldEditor  && event.getNewValue().equals("choice1") && event.getNewValue()!=event.getOldValue() ){
				
			//.swtich color enable for new choice
			this.switchColorEnable(false);
				
			//.Set the new value in the store
			IPreferenceStore store = ADTREEPlugin.getDefault().getPreferenceStore();
			// The choice is stored right away, so listeners reacting to the event below read the
			// new choice without waiting for OK or Apply.
			store.setValue("choicePreference", "choice1");
			//.Dispach event for preference change
			ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.BB_COLOR_LOAD_KEY);
			
		}
		
		//.User click on RadioGroup
		else if(event.getSource() instanceof RadioGroupFieldEditor 
				&& (event.getNewValue()).equals("choice2") 
				&& event.getNewValue()!=event.getOldValue() ){

			//.Change bool
			this.switchColorEnable(true);
				
			//.Set the new value in the store
			IPreferenceStore store = ADTREEPlugin.getDefault().getPreferenceStore();
			// Same immediate store write as the Default branch, with choice2 enabling the color
			// editors.
			store.setValue("choicePreference", "choice2");
				
			//.Dispach event for preference change
			ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.BB_COLOR_LOAD_KEY);
				
		}
	}
		
		//.User change the main color
		
		if(event.getSource()==this.mainColor && event.getNewValue()!=event.getOldValue()){
			
			// The main color becomes level 8 exactly; each lower level adds 20 more per channel,
			// up to +160 at level 0, capped at 255.
			RGB main = (RGB)(event.getNewValue());
			// set the color value in preference store
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex8_color",
				new RGB(main.red,main.green,main.blue)
			);
			
			// Worked case: main (200,100,30) gives level 7 (220,120,50); level 0 becomes
			// (255,255,190) because 360 and 260 are capped and 30+160=190.
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex7_color",
				new RGB(
						( ( main.red+20 )  > 255 ) ? 255 : (main.red+20 ), 
						( ( main.green+20 ) > 255) ? 255 : (main.green+20 ), 
						( ( main.blue+20 )  > 255) ? 255 : (main.blue+20)
				)
			);
			
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex6_color",
				new RGB(
						( ( main.red+40 )  > 255 ) ? 255 : (main.red+40 ), 
						( ( main.green+40 ) > 255) ? 255 : (main.green+40 ), 
						( ( main.blue+40 )  > 255) ? 255 : (main.blue+40)
				)
			);
			
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex5_color",
				new RGB(
						( ( main.red+60 )  > 255 ) ? 255 : (main.red+60 ), 
						( ( main.green+60 ) > 255) ? 255 : (main.green+60 ), 
						( ( main.blue+60 )  > 255) ? 255 : (main.blue+60)
				)
			);
			
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex4_color",
				new RGB(
						( ( main.red+80 )  > 255 ) ? 255 : (main.red+80 ), 
						( ( main.green+80 ) > 255) ? 255 : (main.green+80 ), 
						( ( main.blue+80 )  > 255) ? 255 : (main.blue+80)
				)
			);
			
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex3_color",
				new RGB(
						( ( main.red+100 )  > 255 ) ? 255 : (main.red+100 ), 
						( ( main.green+100 ) > 255) ? 255 : (main.green+100 ), 
						( ( main.blue+100 )  > 255) ? 255 : (main.blue+100)
				)
			);
			
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex2_color",
				new RGB(
						( ( main.red+120 )  > 255 ) ? 255 : (main.red+120 ), 
						( ( main.green+120 ) > 255) ? 255 : (main.green+120 ), 
						( ( main.blue+120 )  > 255) ? 255 : (main.blue+120)
				)
			);
			

			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex1_color",
				new RGB(
						( ( main.red+140 )  > 255 ) ? 255 : (main.red+140 ), 
						( ( main.green+140 ) > 255) ? 255 : (main.green+140 ), 
						( ( main.blue+140 )  > 255) ? 255 : (main.blue+140)
				)
			);

			// The largest offset, +160, so any channel at 95 or above is capped at 255 for level
			// 0.
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				"vertex0_color",
				new RGB(
						( ( main.red+160 )  > 255) ? 255 : (main.red+160 ), 
						( ( main.green+160 ) > 255) ? 255 : (main.green+160 ), 
						( ( main.blue+160 )  > 255) ? 255 : (main.blue+160)
				)
			);
			
			// Reloading shows the derived colors in the nine level editors; mainColor is the event
			// source and already shows its value.
			this.vertexCustColor0.load();
			this.vertexCustColor1.load();
			this.vertexCustColor2.load();
			this.vertexCustColor3.load();
			this.vertexCustColor4.load();
			this.vertexCustColor5.load();
			this.vertexCustColor6.load();
			this.vertexCustColor7.load();
			this.vertexCustColor8.load();
			
			//.Dispach event for preference change
			ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.BB_COLOR_LOAD_KEY);
		
		}
		
	//	User change color for field
		
		else if(event.getSource() instanceof ColorFieldEditor && event.getNewValue()!=event.getOldValue()) {

			//.Set the new value in the store
			
			RGB col = (RGB)(event.getNewValue());
			// set the color value in preference store
			ColorFieldEditor colf = (ColorFieldEditor)event.getSource();
			// Any other color editor writes its own key at once, so a single level change does not
			// touch the other levels.
			PreferenceConverter.setValue( 
				getPreferenceStore(),
				colf.getPreferenceName(),
				col
			);
			// Reloads the editor from the store it just wrote, keeping the editor and the store in
			// step before listeners are told.
			colf.load();

			//.Dispach event for preference change
			ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.BB_COLOR_LOAD_KEY);
				
		}
	}
	
	/**
	 * Perform apply
	 */
	@Override
	public void performApply() {
		// The base apply stores every editor before listeners are told through the apply key.
		super.performApply();
		// Uses the apply key, not the load key used for the immediate updates in propertyChange.
		ADTREEPlugin.controler.firePreferenceChange(ADTREEPreferencesListener.BB_COLOR_APPLY_KEY);
	}
	
	/**
	 * switch color enable beetwen disable/enable 
	 * @param bool : true is enable 
	 */
	private void switchColorEnable(boolean bool ){
		// One flag drives mainColor and all nine level editors; the editors are null until
		// createFieldEditors has run.
		this.mainColor.setEnabled(bool, colorGroup);
		this.vertexCustColor0.setEnabled(bool, colorGroup);
		this.vertexCustColor1.setEnabled(bool, colorGroup);
		this.vertexCustColor2.setEnabled(bool, colorGroup);
		this.vertexCustColor3.setEnabled(bool, colorGroup);
		this.vertexCustColor4.setEnabled(bool, colorGroup);
		this.vertexCustColor5.setEnabled(bool, colorGroup);
		this.vertexCustColor6.setEnabled(bool, colorGroup);
		this.vertexCustColor7.setEnabled(bool, colorGroup);
		this.vertexCustColor8.setEnabled(bool, colorGroup);
	}
	
	}
