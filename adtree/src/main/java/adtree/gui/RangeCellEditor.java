package adtree.gui;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor accepting only integers in an inclusive range.
 */
public class RangeCellEditor extends TextCellEditor {

	/**
	 * Builds the editor.
	 * @param parent	Parent composite.
	 * @param low		Lowest accepted value.
	 * @param high		Highest accepted value.
	 */
	public RangeCellEditor(Composite parent, final int low, final int high) {
		super(parent);
		setValidator(new ICellEditorValidator() {
			@Override
			public String isValid(Object value) {
				try {
					int i = Integer.parseInt(((String) value).trim());
					if (i >= low && i <= high)
						return null;
				} catch (NumberFormatException e) {
				}
				return "value must be an integer in [" + low + ", " + high + "]";
			}
		});
	}
}
