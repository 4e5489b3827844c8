/*
 * Edits integer properties in a table cell. edit builds a text cell editor whose validator rejects
 * any text Integer.parseInt cannot read, and attaches a listener that parses the new value and
 * stores it in the property with setInt.
 */
package adtree;

import jalvilia.Property;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Handler used to display integer properties.
 */
public class IntHandler extends PropHandler.DefaultHandler {
	/**
	 * Shared instance, registered by PropHandler for base type 8.
	 */
	public static final PropHandler HANDLER = new IntHandler();
	
	@Override
	public CellEditor edit(Property prop, Composite parent) {
		TextCellEditor cell = new TextCellEditor(parent);
		cell.addPropertyChangeListener(new Listener(prop));
		// The validator returns null to accept a value and the message text to reject it.
		cell.setValidator(new ICellEditorValidator() {			
			@Override
			public String isValid(Object value) {
				String str = (String)value;
				try {
					Integer.parseInt(str);
					return null;
				}
				catch (NumberFormatException e) {
					return "must be an integer";
				}
			}
		});
		return cell;
	}	
	
	private static class Listener implements IPropertyChangeListener {
		Property prop;
		
		public Listener(Property prop) {this.prop = prop; }
				
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Events whose new value is not a String are ignored. A string such as "42" is stored
			// as the int 42, while text parseInt cannot read throws NumberFormatException out of
			// the listener.
			if (event.getNewValue() instanceof String) {
				int value = Integer.parseInt((String)event.getNewValue());
				prop.setInt(value);
			}
		}
	}
}
