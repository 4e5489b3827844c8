package adtree.ViewItems;

import adtree.Prog;
import adtree.SpecialControl;
import adtree.SymAddress;
import adtree.Task;
import adtree.gui.TextCellEditorWithContentProposal;

import java.io.IOException;
import java.util.Vector;

import jalvilia.WorkSpace;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;

/**
 * Control item for branch using special control.
 */
public class BranchControlItem extends ViewItem.StringItem {

	/** string used if the target is undefined */
	public static final String UNDEFINED = "undefined";

	/** associated task */
	Task task;
	/** parent item */
	ControlItem parent = null;
	/** index of the target */
	int numberItem;
	/**
	 * The control whose target list this item edits. The address stays null while the branch is
	 * undefined.
	 */
	SpecialControl control;
	SymAddress address;
	boolean init = false;

	/**
	 * Create a branch control item.
	 * 
	 * @param task
	 *            the associated task
	 * @param control
	 *            the control
	 * @param address
	 *            the target
	 * @param parent
	 *            the parent item
	 */
	public BranchControlItem(Task task, SpecialControl control, SymAddress address, ControlItem parent) {
		this.task = task;
		this.parent = parent;
		this.address = address;
		this.control = control;
	}

	/**
	 * Make an empty branch control item (for new branches).
	 * 
	 * @param task
	 *            the task
	 * @param parent
	 *            the parent
	 * @param control
	 *            the control
	 */
	public BranchControlItem(Task task, SpecialControl control, ControlItem parent) {
		// The address stays null, so this row shows UNDEFINED and cannot be deleted until a target
		// is entered.
		this.task = task;
		this.parent = parent;
		this.control = control;
	}

	/**
	 * Get the address attached to this item.
	 * 
	 * @return the address
	 */
	public SymAddress getAddress() {
		return address;
	}

	/**
	 * Get the name of this item.
	 * 
	 * @return the name
	 */
	public String getName() {
		return "branch to";
	}

	/**
	 * Get the parent item.
	 * 
	 * @return the parent
	 */
	public ViewItem getParent() {
		return parent;
	}

	/**
	 * Get the string version of the value.
	 * 
	 * @return the string value
	 */
	public String getStringValue() {
		if (address == null)
			return UNDEFINED;
		else
			return address.toString();
	}

	public Object getValue() {
		return getString();
	}

	/**
	 * Null clears the address without touching the control's targets. The literal UNDEFINED on a
	 * row holding a target deletes the row and its target, as delete() does. Any other string
	 * goes through setString.
	 */
	public void setValue(Object value) {
		if (value == null)
			address = null;
		else {
			String str = (String) value;
			if (str.equals(UNDEFINED)) {
				if (address != null) {
					delete();
					parent.getMonitor().refresh(parent);
				}
				address = null;
			} else {
				setString(str);
			}
		}
	}

	/**
	 * Get the string representing the address.
	 * 
	 * @return the value of the value
	 */
	public String getString() {
		if (address == null)
			return UNDEFINED;
		else
			return address.toString();
	}

	/**
	 * Set the value of the address.
	 * 
	 * @param value
	 *            the address value
	 */
	public void setString(String value) {
		// A string that fails to parse leaves both the address and the control unchanged. The old
		// target is removed before the new one is added, so the control never keeps both. When the
		// row was the blank one, the parent appends a fresh blank row and starts editing it.
		try {
			SymAddress new_addr = SymAddress.make(value);
			boolean undef = address == null;
			if (!undef)
				control.removeTarget(address);
			address = new_addr;
			control.addTarget(new_addr);
			if (undef)
				parent.addEntryAndEdit();
		} catch (IOException e) {
		}
	}

	/**
	 * Get if the branch can be removed.
	 * 
	 * @return true if it can be removed, false else
	 */
	public boolean isDeletable() {
		// Only rows holding an address can be deleted, so the trailing blank row always stays.
		if (address != null)
			return true;
		else
			return false;
	}

	public String getToolTip(IViewPart part) {
		return "Address of the target of this branch as an absolute (hexa)decimal address or as a label (+|-) offset.";
	}

	/**
	 * Label completion uses the program's symbols. Validation resolves against the workspace of
	 * the enclosing task.
	 */
	public CellEditor getCellEditor(Composite parent, Monitor monitor) {
		TextCellEditorWithContentProposal editor = new TextCellEditorWithContentProposal(parent, new MyContentProposalProvider(task.getProgram()), null, null);
		editor.setValidator(new AddressValidator(monitor, editor, getWorkSpace()));
		return editor;
	}

	/**
	 * Requires a TaskCellItem among the ancestors. Without one, the walk reaches a null parent and
	 * fails.
	 */
	private WorkSpace getWorkSpace() {
		ViewItem item = getParent();
		while (!(item instanceof TaskCellItem))
			item = item.getParent();
		TaskCellItem task = (TaskCellItem) item;
		return task.getTask().getProgram().getWorkSpace();
	}

	/**
	 * Manage validation of an address.
	 */
	private static class AddressValidator implements ICellEditorValidator {

		Monitor monitor;
		CellEditor editor;
		WorkSpace ws;

		public AddressValidator(Monitor monitor, CellEditor editor, WorkSpace ws) {
			this.monitor = monitor;
			this.editor = editor;
			this.ws = ws;
		}

		private String escape(String str) {
			return "'" + str + "'";
		}

		/**
		 * Returning null accepts the input and clears the error shown on the monitor. Failures
		 * show the message, turn the text red, and return the message in quotes. The literal
		 * UNDEFINED is parsed but not resolved against the workspace.
		 */
		public String isValid(Object value) {
			String str = (String) value;
			try {
				SymAddress addr = SymAddress.make(str);
				if (!str.equals(UNDEFINED))
					addr.getRealAddress(ws);
				monitor.resetMessage();
				editor.getControl().setForeground(null);
				return null;
			} catch (IOException e) {
				String msg = "ERROR: " + e.getMessage() + ". "
						+ "decimal integer, hexadecimal integer or label {+|-} offset";
				monitor.displayError(msg);
				editor.getControl().setForeground(
						Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				return escape(msg);
			} catch (SymAddress.BadAddressException e) {
				String msg = "ERROR: " + e.getMessage();
				monitor.displayError(msg);
				editor.getControl().setForeground(
						Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				return escape(msg);
			}
		}

	}

	/**
	 * Provide a list of completion for addresses, based on label.
	 */
	private static class MyContentProposalProvider implements IContentProposalProvider {

		Vector<IContentProposal> props = new Vector<IContentProposal>();
		Prog prog;

		public MyContentProposalProvider(Prog prog) {
			this.prog = prog;
		}

		/**
		 * The vector is reused and cleared on every call. Empty text gives no proposals. Otherwise
		 * labels are matched against the text before the cursor: with "ma" and pos 1, the prefix
		 * is "m".
		 */
		public IContentProposal[] getProposals(String text, int pos) {

			props.clear();
			if (!text.equals("")) {
				String prefix = text.substring(0, pos);
				for (String label : prog.getSymbols().keySet())
					if (label.startsWith(prefix))
						props.add(new MyContentProposal(label));
			}

			IContentProposal[] res = new IContentProposal[props.size()];
			props.toArray(res);

			return res;
		}

	}

	/**
	 * Complete a label in address.
	 */
	private static class MyContentProposal implements IContentProposal {

		String content;

		public MyContentProposal(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Puts the cursor right after the inserted label.
		 */
		public int getCursorPosition() {
			return content.length();
		}

		public String getDescription() {
			return null;
		}

		public String getLabel() {
			return content;
		}

	}

	/**
	 * The parent drops the row from its list and removes the target from the control.
	 */
	public void delete() {
		parent.removeABranch(this);
	}

}
