/*
 * Deletes or adds function-name filters in the hierarchy view. selectionChanged picks the
 * operation from the action id and records the filter cell, its filter node and that node's
 * framework parent. run then removes the cell, or opens a small shell where the user picks a match
 * mode and text. Both paths refresh the framework node, so selectionChanged must run first to fill
 * these fields.
 */
package adtree.views.hierarchy.actions;

import adtree.treenode.FilterTreeNode;
import adtree.treenode.FrameWorkTreeNode;
import adtree.views.hierarchy.FilterCell;
import adtree.views.hierarchy.ViewHierarchy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class ManageFilter implements IViewActionDelegate,
		IObjectActionDelegate {
	
	private ViewHierarchy m_viewHierarchy;
	
	private FilterTreeNode m_filterTreeNode;
	
	private FrameWorkTreeNode m_frameworkTreeNode;
	
	private FilterCell m_filterCell;
	
	/**
	 * Operation chosen in selectionChanged: 1 deletes a filter, 2 adds one, and -1 does nothing.
	 */
	private int m_kind = -1;
	
	private Shell m_shell;
	
	private Combo m_combo;
	
	private Text m_filter;
	
	public ManageFilter() {
		
	}
	
	public void init(IViewPart view) {
		// For ViewActionDelegate: delete, new function filter
		m_viewHierarchy = (ViewHierarchy) view;
	}

	public void run(IAction action) {
		switch (m_kind) {
		case 1:
			// Removes the selected cell from its filter node, then redraws the subtree of the
			// framework node above it.
			m_filterTreeNode.removeFilter(m_filterCell);
			m_viewHierarchy.refresh(m_frameworkTreeNode);
			break;
		case 2:
			final Display display = m_viewHierarchy.getParent().getShell()
					.getDisplay();
			m_shell = new Shell(display);
			Monitor primary = display.getPrimaryMonitor();
			Rectangle bounds = primary.getBounds();
			Rectangle rect = m_shell.getBounds();
			// The shell is centred on the primary monitor using its size before pack. For example,
			// a monitor at x 0 that is 1920 wide and a shell 400 wide give x = (1920 - 400) / 2 =
			// 760.
			int x = bounds.x + (bounds.width - rect.width) / 2;
			int y = bounds.y + (bounds.height - rect.height) / 2;
			m_shell.setLocation(x, y);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			m_shell.setLayout(gridLayout);
			m_shell.setText("New functions filter");
			GridData comboGridData = new GridData();
			comboGridData.widthHint = 150;
			comboGridData.heightHint = 20;
			m_combo = new Combo(m_shell, SWT.READ_ONLY);
			// The index of the chosen entry goes to addFilter: 0 is "Starting with", 1
			// "Containing", 2 "Being equal to" and 3 "Ending with".
			m_combo.setItems(new String[] { "Starting with", "Containing", "Being equal to", "Ending with" });
			m_combo.setLayoutData(comboGridData);
			GridData textGridData = new GridData();
			textGridData.widthHint = 150;
			textGridData.heightHint = 20;
			m_filter = new Text(m_shell, SWT.SINGLE | SWT.BORDER);
			m_filter.setText("");
			m_filter.setLayoutData(textGridData);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.END;
			Button cancel = new Button(m_shell, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.setLayoutData(gridData);
			GridData gridData2 = new GridData();
			gridData2.horizontalAlignment = GridData.BEGINNING;
			Button addfilter = new Button(m_shell, SWT.PUSH);
			addfilter.setText("Add filter");
			addfilter.setLayoutData(gridData2);
			
			addfilter.addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent event) {
		    		// Both a mode and non-empty text are required. Otherwise the click is ignored
		    		// and the shell stays open.
		    		if (m_combo.getSelectionIndex() != -1 && !m_filter.getText().equals("")) {
			    		m_filterTreeNode.addFilter(m_combo.getSelectionIndex(), m_filter.getText());
						m_shell.dispose();
						m_viewHierarchy.refresh(m_frameworkTreeNode);
						m_viewHierarchy.reveal(m_filterTreeNode, 1);
		    		}
		    	}
		    });

			cancel.addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent event) {
		    		m_shell.dispose();
		    	}
		    });
			
			m_shell.pack();
			m_shell.open();
			// This local event loop blocks run until the shell is disposed by Add filter, by
			// Cancel or by closing it.
			while (! m_shell.isDisposed ()) {
				if (! display.readAndDispatch ()) display.sleep ();
			}

		// Case 2 falls through to here, and the default only breaks.
		default:
			break;
		}
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		// For ViewActionDelegate: delete, new function filter
		// For ObjectActionDelegate: add new filter (popup menu)
		if (action.getId().equals("adtree.views.filter.actions.delete")) {
			m_kind = 1;
		} else if (action.getId().equals("adtree.views.filter.actions.add") ||
				action.getId().equals("adtree.views.filter.actions.add2")) {
			m_kind = 2;
		} else {
			m_kind = -1;
		}
		
		if (selection instanceof IStructuredSelection) {
			if (! selection.isEmpty()) {
				Object first = ((IStructuredSelection) selection)
						.getFirstElement();
				// For a FilterCell, the filter node is its parent and the framework node is its
				// grandparent. For a FilterTreeNode, the framework node is its parent. Other
				// elements keep the earlier fields.
				if (first instanceof FilterCell) {
					m_filterCell = (FilterCell) first;
					m_filterTreeNode = (FilterTreeNode) m_filterCell.getParent();
					m_frameworkTreeNode = (FrameWorkTreeNode) m_filterTreeNode.getParent();
				} else if (first instanceof FilterTreeNode) {
					m_filterTreeNode = (FilterTreeNode) first;
					m_frameworkTreeNode = (FrameWorkTreeNode) m_filterTreeNode.getParent();
				}
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		// As an object contribution, the active part must be the hierarchy view, or the cast
		// fails.
		m_viewHierarchy = (ViewHierarchy) part;
	}

}
