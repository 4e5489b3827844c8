/*
 * Shows one prefix-to-text substitution of a SourceManager as a tree row whose name is the prefix
 * and whose value is the text. Name edits replace the prefix and value edits replace the text,
 * each then adding the same substitution object to the manager. Deleting or moving the row acts on
 * the manager first and, for delete, the parent list after.
 */
package adtree.ViewItems;

import adtree.SourceManager;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

/**
 * Edition of a substitution in the debugging informations.
 */
public  class DebugSubstitutionItem extends ViewItem.DisplayItem {

	private String m_tooltip;

	private ViewItem m_parent;
	private SourceManager m_srcManager;
	private SourceManager.Substitution m_subs;

	public DebugSubstitutionItem(ViewItem parent, SourceManager srcman, SourceManager.Substitution subs) {
		// The displayed name starts as the prefix and the displayed value as the text.
		super(parent, subs.getPrefix(), subs.getText());
		m_parent = parent;
		m_srcManager = srcman;
		m_subs = subs;
		m_tooltip = null;
	}

	public void delete() {
		m_srcManager.remove(m_subs);
		m_parent.removeProperty(this);
	}

	public boolean isDeletable() {
		return true;
	}

	public boolean canEdit() {
		return true;
	}

	public boolean canEditName() {
		return true;
	}

	public CellEditor getCellEditor(Composite parent, Monitor monitor) {
		return new TextCellEditor(parent);
	}

	public ViewItem getParent() {
		return m_parent;
	}

	public void setValue(Object value) {
		// Concatenation turns a null value into the string "null".
		String val = "" + value;
		m_subs.edit(m_subs.getPrefix(), val);
		// added again so that names the manager could not find before are looked up again
		m_srcManager.add(m_subs);
		super.setValue(value);
	}

	public void setName(Object name) {
		String val = "" + name;
		m_subs.edit(val, m_subs.getText());
		m_srcManager.add(m_subs);
		super.setName(name);
	}

	public String getToolTip(IViewPart part) {
		if (m_tooltip == null) {
			m_tooltip = "Substitue " + m_subs.getText() + " for " + m_subs.getPrefix();
		}
		return m_tooltip;
	}

	public int getKind() {
		// 2 marks a substitution row and 1 a path row; the debug-info add method builds a
		// substitution for any kind other than 1.
		return 2;
	}

	public void moveUp() {
		m_srcManager.moveUp(m_subs);
	}

	public void moveDown() {
		m_srcManager.moveDown(m_subs);
	}
}
