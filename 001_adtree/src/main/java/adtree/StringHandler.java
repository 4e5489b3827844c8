package adtree;

import jalvilia.Property;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Handler for string properties.
 */
public class StringHandler extends PropHandler.DefaultHandler {
	
	/**
	 * Shared instance; the handler keeps no state of its own.
	 */
	public static final PropHandler HANDLER = new StringHandler();
	
	@Override
	public CellEditor edit(Property prop, Composite parent) {
		TextCellEditor edit =  new TextCellEditor(parent);
		edit.addPropertyChangeListener(new Listener(prop));
		return edit;
	}
	
	private static class Listener implements IPropertyChangeListener {
		
		Property prop;
		
		public Listener(Property prop) {
			this.prop = prop;
		}

		/**
		 * Each change in the text editor is written straight to the property, and its value is
		 * taken to be a String.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			prop.setString((String)event.getNewValue());
		}
		
	}
	
}
