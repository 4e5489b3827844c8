/*
 * Gives boolean properties a checkbox cell editor whose changes are written straight back to the
 * property: edit creates the checkbox and attaches a listener bound to that one Property.
 */
package adtree;

import jalvilia.Property;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Property handler for booleans.
 */
public class BoolHandler extends PropHandler.DefaultHandler {
	
	public static final PropHandler HANDLER = new BoolHandler();

	
	/**
	 * Listener attached to an editor to change the value of a Boolean property.
	 */
	private static class Listener implements IPropertyChangeListener {
		Property prop;
		
		public Listener(Property prop) {
			this.prop = prop;
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			// Only a Boolean new value is applied through setBool; null or any other type leaves
			// the property unchanged.
			if(event.getNewValue() instanceof Boolean)
				prop.setBool((Boolean)event.getNewValue());
		}		
	}
	
	
	@Override
	public CellEditor edit(Property property, Composite parent) {
		CheckboxCellEditor cell = new CheckboxCellEditor(parent);
		cell.addPropertyChangeListener(new Listener(property));
		return cell;
	}

}
