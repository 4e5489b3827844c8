package adtree.ViewItems;

import adtree.SourceManager;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;

/**
 * This class represents an editable path.
 */
public  class DebugPathItem extends ViewItem.DisplayItem {

	/**
	 * Built on the first request and reused afterwards.
	 */
	private String m_tooltip;

	private ViewItem m_parent;
	private SourceManager m_srcManager;
	private String m_path;

	/**
	 * Constructor
	 * @param parent the parent item of the path item
	 * @param srcman the source manager that will manage the paths in the debug
	 * @param path the path that will be added
	 */
	public DebugPathItem(ViewItem parent, SourceManager srcman, String path) {
		// The path is the item's name. The item has no value.
		super(parent, path, null);
		m_parent = parent;
		m_srcManager = srcman;
		m_path = path;
		m_tooltip = null;
	}

	/**
	 * Remove this item from the list of paths
	 */
	public void delete() {
		m_srcManager.remove(m_path);
		m_parent.removeProperty(this);
	}

	/**
	 * Tell to the GUI wether this item can be deleted or not
	 */
	public boolean isDeletable() {
		return true;
	}

	/**
	 * This is a uneditable path by selecting the cell but this can be edited by using the name editing (F2)
	 */
	public boolean canEdit() {
		return false;
	}

	public boolean canEditName() {
		return true;
	}

	/**
	 * Create the editor cell used for the editing of this item name
	 * @param parent the parent view
	 * @param monitor the monitor the will manage this item
	 */
	public CellEditor getCellEditor(Composite parent, Monitor monitor) {
		return new MyDialogCellEditor(parent);
	}

	public ViewItem getParent() {
		return m_parent;
	}

	/**
	 * Set the name of this item
	 */
	public void setName(Object name) {
		// The old path is removed from the source manager before the new one is added. Null
		// becomes the string "null" through the concatenation.
		String val = "" + name;
		super.setName(name);
		m_srcManager.remove(m_path);
		m_path = val;
		m_srcManager.add(m_path);
	}

	/**
	 * Get the tooltip to show over this object
	 */
	public String getToolTip(IViewPart part) {
		if (m_tooltip == null) {
			 m_tooltip = "Path: " + m_path;
		}
		return m_tooltip;
	}

	/**
	 * Get the type of this item
	 * @return the type of this item
	 */
	public int getKind() {
		// Matches the kind 1 that DebugInfoItem.addDPPropertyItem uses for paths.
		return 1;
	}

	/**
	 * Move the current path up in the order of the sources (the priority) 
	 */
	public void moveUp() {
		m_srcManager.moveUp(m_path);
	}

	/**
	 * Move the current path down in the order of the sources (the priority) 
	 */
	public void moveDown() {
		m_srcManager.moveDown(m_path);
	}

	/**
	 * The dialog editor used to select a directory.
	 */
	private  class MyDialogCellEditor extends DialogCellEditor {
		Text text;
		private FocusListener buttonFocusListener;

		public MyDialogCellEditor(Composite parent) {
			super(parent);
		}

		/**
		 * Enter commits the typed text and ends editing, the same way a focus loss does.
		 */
		private void onStop() {
			doSetValue(text.getText());
			focusLost();
		}

		/**
		 * The placeholder "path" opens the dialog with no starting directory. Cancelling returns
		 * the current path, so the value is unchanged.
		 */
		protected Object openDialogBox(Control cellEditorWindow) {
			DirectoryDialog fd = new DirectoryDialog(cellEditorWindow.getShell(), SWT.OPEN	);
			fd.setText("Select the path...");
			fd.setMessage("Select the debugging path to retrieve sources.");
			if(m_path.equals("path"))
				fd.setFilterPath(null);
			else
				fd.setFilterPath(m_path);
			String selected = fd.open();
			if (selected == null) {
				return m_path;				
			}
			else {
				return selected;
			}
		}


		protected Control createContents(Composite cell) {
			text = new Text(cell, getStyle() | SWT.SINGLE | SWT.FLAT);
			text.setText(m_path);			
			text.addFocusListener(getButtonFocusListener());
			text.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {}

				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.CR) {
						onStop();
					}}
			});
			return text;
		}

		protected void doSetFocus() {
			text.setFocus();
		}
 
		/**
		 * Created once per editor, so it reads that editor's own text widget.
		 */
		private FocusListener getButtonFocusListener() {

			if (buttonFocusListener == null) {

				buttonFocusListener = new FocusListener() {

					public void focusLost(FocusEvent e) {
						doSetValue(text.getText());
						MyDialogCellEditor.this.focusLost();
					}

					public void focusGained(FocusEvent e) {
					}
				};
			}

			return buttonFocusListener;
		}
	}
}
