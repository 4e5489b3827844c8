package adtree;

import jalvilia.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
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
		edit.addListener(new Listener(prop, edit));
		return edit;
	}
	
	private static class Listener implements ICellEditorListener {
		
		Property prop;
		CellEditor edit;
		
		public Listener(Property prop, CellEditor edit) {
			this.prop = prop;
			this.edit = edit;
		}

		/**
		 * The text applied in the text editor is written to the property; a text editor's value is
		 * a String.
		 */
		public void applyEditorValue() {
			prop.setString((String)edit.getValue());
		}

		public void cancelEditor() {
		}

		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		}
		
	}
	
}
