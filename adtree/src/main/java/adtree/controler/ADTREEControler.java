package adtree.controler;

import adtree.preferences.ADTREEPreferencesListener;
import adtree.views.task.TaskCell;

import javax.swing.event.EventListenerList;

public class ADTREEControler{

	/**
	 * Shared instance through which views and editors register listeners and exchange the selected
	 * task cell and copy text.
	 */
	public static final ADTREEControler SINGLETON = new ADTREEControler();
	
	/**
	 * The list of layer listeners.
	 */
	private final EventListenerList layerlisteners = new EventListenerList();
	
	/**
	 * The list of listeners for preferences value
	 * changed
	 */
	public final EventListenerList preflisteners = new EventListenerList();

	/** The currently selected task cell, or null if none is selected. */
	private TaskCell selectedTaskCell = null;

	/**
	 * Stays null until setCopy is called.
	 */
	private String copy = null;

	/**
	 * Returns the currently selected task cell.
	 */
	public TaskCell getSelectedTaskCell() {
		return selectedTaskCell;
	}

	/**
	 * Add a Layer listener. If this listener has already been added, it will be
	 * ignored.
	 * @param listener
	 *            the listener
	 */
	public void addLayerListener(LayerListener listener) {
		layerlisteners.add(LayerListener.class, listener);
	}

	/**
	 * Removes a Layer listener.
	 */
	public void removeLayerListener(LayerListener listener) {
		layerlisteners.remove(LayerListener.class, listener);
	}

	/**
	 * Enables the buttons of all layer listeners.
	 */
	public void fireEnableButton(){
		// getListeners returns an array snapshot, so a listener may add or remove listeners while
		// being notified.
		for( LayerListener l : layerlisteners.getListeners(LayerListener.class)){

			l.enableButton();

		}
	}

	public void fireDisableButton(){
		for( LayerListener l : layerlisteners.getListeners(LayerListener.class)){

			l.disableButton();

		}
	}

	/**
	 * choose the button to compute
	 */
	public void fireComputeButton(int _typeButton) {

		LayerListener bl = null;
		for( LayerListener l : layerlisteners.getListeners(LayerListener.class))
			if(l.getTypeButton() == _typeButton){
				bl = l;
				break;
			}					

		if(bl != null)
			bl.computeButon();

	}

	/**
	 * Sets the current copy selection
	 */
	public void setCopy(String _copy){
		copy = _copy;
	}

	/**
	 * Returns the current copy selection
	 */
	public String getCopy(){ 
		return copy; 
	}
	
	/**
	 * @param listener Add a preference listener. If this listener has already been added, it will be
	 * ignored.
	 */
	public void addPrefrenceListener(ADTREEPreferencesListener listener) {
		preflisteners.add(ADTREEPreferencesListener.class, listener);
	}

	/**
	 * @param listener Removes a preference listener.
	 */
	public void removePrefrenceListener(ADTREEPreferencesListener listener) {
		preflisteners.remove(ADTREEPreferencesListener.class, listener);
	}
	
	
	/**
	 * Notifies the preference listeners of the change identified by key.
	 */
	public void firePreferenceChange(int key){
		// Keys run from 0 to 3; any other key notifies no one. Key 3 sends a font change followed
		// by a WCET color change to each listener.
		switch(key){
		case ADTREEPreferencesListener.BB_COLOR_APPLY_KEY:
			for( ADTREEPreferencesListener l : preflisteners.getListeners(ADTREEPreferencesListener.class)){
				l.BlockWCETColorChange();
			}
			break;
		case ADTREEPreferencesListener.EDGE_COLOR_CHANGE_KEY:
			for( ADTREEPreferencesListener l : preflisteners.getListeners(ADTREEPreferencesListener.class)){
				l.EdgeTypeColorChange();
			}
			break;

		case ADTREEPreferencesListener.BB_COLOR_LOAD_KEY:
			for( ADTREEPreferencesListener l : preflisteners.getListeners(ADTREEPreferencesListener.class)){
				l.BlockLOADColorChange();
			}
			
			break;
		case ADTREEPreferencesListener.GENERAL_CHANGE_KEY:
			for( ADTREEPreferencesListener l : preflisteners.getListeners(ADTREEPreferencesListener.class)){
				l.fontColorChange();
				l.BlockWCETColorChange();
			}
			break;
		}
		
	}
}
