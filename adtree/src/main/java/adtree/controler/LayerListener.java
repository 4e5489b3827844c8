package adtree.controler;

import java.util.EventListener;

public interface LayerListener extends EventListener{

	/**
	 * Values returned by getTypeButton; ADTREEControler.fireComputeButton compares them against
	 * its argument.
	 */
	static final int _seeAddress = 0;
	static final int _seeInstruction = 1;
	static final int _seeProperties = 2;	

	/**
	 * Returns the kind of button this LayerListener must update
	 * @return	The kind of the button associate.
	 */
	public abstract int getTypeButton();
	
	/**
	 * Enables the button.
	 */
	public abstract void enableButton();
	
	/**
	 * Disables the button.
	 */
	public abstract void disableButton();

	/**
	 * Runs the computation associated with the button.
	 */
	public abstract void computeButon();
}
