/*
 * Turns script parameter items into editable view items, chosen by the item's type string. Each
 * nested class adapts one value kind to the base item's getter and setter. All values are read
 * from and written back to the script item as text.
 */
package adtree.ViewItems;

import adtree.gui.RangeCellEditor;
import adtree.scripts.Script;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

public abstract class ItemItem {

	/**
	 * Accepts "bool", "int", "range", "enum" and "string"; any other type returns null, which
	 * callers must handle. The range and enum cases cast the item, so it must be of that subclass.
	 */
	public static ViewItem make(ViewItem parent, Script.Item it) {
		String type = it.getType();
		if(type.equals("bool"))
			return new BoolParam(parent, it);
		else if(type.equals("int"))
			return new IntParam(parent, it);
		else if(type.equals("range"))
			return new RangeParam(parent, (Script.RangeItem)it);
		else if(type.equals("enum"))
			return new EnumParam(parent, (Script.EnumItem)it);
		else if(type.equals("string"))
			return new StringParam(parent, it);
		else
			return null;
	}

	private static class StringParam extends ViewItem.StringItem {

		Script.Item item;
		ViewItem parent;
		
		private StringParam(ViewItem parent, Script.Item it){
			item = it;
			this.parent = parent;
		}

		@Override
		public ViewItem getParent() {
			return parent;
		}
		
		@Override
		public String getName() {
			return item.getName();
		}

		@Override
		public Object getObject() {
			return item;
		}

		@Override
		public String getToolTip(IViewPart part) {
			return item.getHelp();
		}

		@Override
		public String getString() {
			return item.getValue();
		}

		@Override
		public void setString(String value) {
			item.setValue(value);
		}		
	}

	private static class IntParam extends ViewItem.IntItem {

		Script.Item item;
		ViewItem parent;

		private IntParam(ViewItem parent, Script.Item it){
			item = it;
			this.parent = parent;
		}

		@Override
		public ViewItem getParent() {
			return parent;
		}
		
		@Override
		public String getName() {
			return item.getName();
		}

		@Override
		public Object getObject() {
			return item;
		}

		@Override
		public int getInt() {
			// Throws NumberFormatException if the stored text is not an integer.
			return Integer.parseInt(item.getValue());
		}

		@Override
		public void setInt(int value) {
			item.setValue(Integer.toString(value));
		}

		@Override
		public String getToolTip(IViewPart part) {
			return item.getHelp();
		}		
	}


	/**
	 * Narrows the item to a RangeItem and listens to its own cell editor so it can report validity
	 * on the status line.
	 */
	private static class RangeParam extends IntParam implements ICellEditorListener {

		Script.RangeItem item;
		ViewItem parent;
		CellEditor editor;
		
		private RangeParam(ViewItem parent, Script.RangeItem it){
			super(parent, it);
			item = it;
			this.parent = parent;
		}
		
		@Override
		public Object getObject() {
			return item;
		}
		
		/**
		 * A value outside the item's range is ignored without any message, leaving the stored
		 * value unchanged.
		 */
		@Override
		public void setInt(int value) {
			if(item.isInRange(value))
				super.setInt(value);
		}

		@Override
		public CellEditor getCellEditor(Composite parent, Monitor monitor) {
			// A new editor is built for each edit and kept in a field so that editorValueChanged
			// can read its error message.
			editor = new RangeCellEditor(parent, item.low, item.high);
			editor.addListener(this);
			return editor;
		}

		@Override
		public ViewItem getParent() {
			return parent;
		}

		public void applyEditorValue() {
		}

		public void cancelEditor() {
		}

		/**
		 * Shows the editor's error text while the input is invalid and clears the status line once
		 * it becomes valid.
		 */
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			if (!newValidState) {
				getMonitor().displayError("ERROR: " + editor.getErrorMessage());
			}
			else
				getMonitor().resetMessage();
		}		
	}
	
	private static class EnumParam extends ViewItem.EnumItem {
		
		Script.EnumItem item;
		ViewItem parent; 
		
		/**
		 * The array follows the key iteration order of the returned map; setEnum maps an index
		 * back through this same array.
		 */
		private static String[] buildEnum(Script.EnumItem item) {
			Map<String, String> map = item.getChoose();
			String[] values = new String[map.size()];
			int i = 0;
			for(String key: map.keySet())
				values[i++] = key;
			return values;				
		}
		
		private EnumParam(ViewItem parent, Script.EnumItem it){
			super(buildEnum(it));
			item = it;
			this.parent = parent;
		}
		
		@Override
		public ViewItem getParent() {
			return parent;
		}
		
		@Override
		public String getName() {
			return item.getName();
		}

		@Override
		public Object getObject() {
			return item;
		}

		@Override
		public int getEnum() {
			return item.getIndexSelectedValue();
		}

		@Override
		public void setEnum(int value) {
			// The value must be a valid index into the key array.
			item.setSelectedItem(getValues()[value]);
		}
	}


	private static class BoolParam extends ViewItem.BoolItem {

		Script.Item item;
		ViewItem parent;
		
		private BoolParam(ViewItem parent, Script.Item it){
			this.parent = parent;
			item = it;
		}
		
		@Override
		public String getName() {
			return item.getName();
		}

		@Override
		public Object getObject() {
			return item;
		}
		
		@Override
		public ViewItem getParent() {
			return parent;
		}

		@Override
		public boolean getBool() {
			// Only the exact text "true" reads as true, and setBool writes either "true" or
			// "false".
			return item.getValue().equals("true");
		}

		@Override
		public void setBool(boolean value) {
			if(value)
				item.setValue("true");
			else
				item.setValue("false");				
		}

		@Override
		public String getToolTip(IViewPart part) {
			return item.getHelp();
		}
	}
}
