/*
 * Registers default values in the plugin preference store for a boolean flag, the block color
 * choice, font and highlight colors, edge-type colors, nine vertex colors and five display
 * toggles. These defaults apply only where no value is stored. The preference page's radio group
 * and color editors read the choice and vertex keys set here.
 */
package adtree.preferences;

import adtree.ADTREEPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;

/**
 * Class used to initialize default preference values.
 */

public class AdtreePreferenceInitializer extends AbstractPreferenceInitializer {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = ADTREEPlugin.getDefault().getPreferenceStore();
		store.setDefault("booleanPreference", true);
		// "choice1" is the Default option of the page's radio group, so on first use both color
		// editor groups start disabled.
		store.setDefault("choicePreference", "choice1");

		PreferenceConverter.setDefault(store, "font_color", PreferenceConstants.DEFAULT_COLOR_FONT);

		// The key "colorBlock " ends with a space, so any reader must use exactly this string to
		// find the value.
		PreferenceConverter.setDefault(store, "colorBlock ", PreferenceConstants.DEFAULT_COLOR_BLOCK_HIGHLIGHT);

		PreferenceConverter.setDefault(store, "colorEdge", PreferenceConstants.DEFAULT_COLOR_EDGE_HIGHLIGHT);
		
		PreferenceConverter.setDefault(store, "fontPolicy", PreferenceConstants.DEFAULT_FONT_POLICY);
		
		PreferenceConverter.setDefault(store, "taken_color", PreferenceConstants.DEFAULT_COLOR_TAKEN);

		PreferenceConverter.setDefault(store, "virtual_color", PreferenceConstants.DEFAULT_COLOR_VIRTUAL);

		PreferenceConverter.setDefault(store, "call_color", PreferenceConstants.DEFAULT_COLOR_CALL);

		PreferenceConverter.setDefault(store, "virtual_call_color", PreferenceConstants.DEFAULT_COLOR_VIRTUAL_CALL);
		
		PreferenceConverter.setDefault(store, "virtual_return_color", PreferenceConstants.DEFAULT_COLOR_VIRTUAL_RETURN);

		PreferenceConverter.setDefault(store, "edge_default_color", PreferenceConstants.DEFAULT_COLOR_EDGE);

		// The same nine PreferenceConstants vertex defaults are also registered by the page's
		// initColors and performDefaults, so a changed constant takes effect in all three places.
		PreferenceConverter.setDefault(store, "vertex0_color", PreferenceConstants.DEFAULT_COLOR_VERTEX0);
		PreferenceConverter.setDefault(store, "vertex1_color", PreferenceConstants.DEFAULT_COLOR_VERTEX1);
		PreferenceConverter.setDefault(store, "vertex2_color", PreferenceConstants.DEFAULT_COLOR_VERTEX2);
		PreferenceConverter.setDefault(store, "vertex3_color", PreferenceConstants.DEFAULT_COLOR_VERTEX3);
		PreferenceConverter.setDefault(store, "vertex4_color", PreferenceConstants.DEFAULT_COLOR_VERTEX4);
		PreferenceConverter.setDefault(store, "vertex5_color", PreferenceConstants.DEFAULT_COLOR_VERTEX5);
		PreferenceConverter.setDefault(store, "vertex6_color", PreferenceConstants.DEFAULT_COLOR_VERTEX6);
		PreferenceConverter.setDefault(store, "vertex7_color", PreferenceConstants.DEFAULT_COLOR_VERTEX7);
		PreferenceConverter.setDefault(store, "vertex8_color", PreferenceConstants.DEFAULT_COLOR_VERTEX8);
		store.setDefault("display_unnamed", false);
		store.setDefault("display_unlabeled", true);
		store.setDefault("display_debug", true);
		store.setDefault("display_source", true);
		store.setDefault("display_bytes", false);
		
	}
}
