/*
 * Shows a small window listing the CFGs of a CFGList and adds the chosen one as a task of the task
 * view. Selecting a row stores the matching CFG in cfg; OK or a double-click then passes it to
 * ViewTask.addTask and closes the window. Cancel closes it without adding anything. The table rows
 * are built in the list's order, so a row index is also an index into pl.getCFGList().
 */
package adtree.views.task.actions;

import adtree.views.hierarchy.CFGList;
import adtree.views.task.ViewTask;

import jalvilia.CFG;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AddTaskDialog {

	private ViewTask viewer;
	private Table tbCFG;
	private final Shell shell;
	private final Label info;
	private CFG cfg;
	/**
	 * Shared by the OK button and the double-click listener; disposing the shell ends the dialog
	 * once the task is handed over.
	 */
	private void addTask() {
		viewer.addTask(cfg);
		shell.dispose();
	}

	public AddTaskDialog(ViewTask view, CFGList pl)  {

		viewer = view;

		// Frame --------------------------------------------------------------
		shell = new Shell();
		shell.setText("Add a new Task");
		// Opens at (200, 200) with a size of 400 by 300 pixels.
		shell.setBounds( 200, 200, 400, 300 );
		shell.setLayout( new FormLayout() );

		// Boutton Annuler ----------------------------------------------------
		Button BCancel = new Button(shell, SWT.PUSH);
		BCancel.setText("Cancel");
		FormData formData = new FormData();
		// Cancel is pinned 5 pixels from the bottom-right corner, and OK is placed 5 pixels to its
		// left.
		formData.bottom = new FormAttachment(100, -5);
		formData.right  = new FormAttachment(100, -5);
		BCancel.setLayoutData(formData);

		// Boutton OK ---------------------------------------------------------
		Button BOK = new Button(shell, SWT.PUSH);
		BOK.setText("OK");
		formData = new FormData();
		formData.bottom = new FormAttachment(100, -5);
		formData.right  = new FormAttachment(BCancel, -5);
		BOK.setLayoutData(formData);

		// TableCFG ---------------------------------------------------------------
		tbCFG = new Table(shell, SWT.PUSH);
		TableColumn column1 = new TableColumn(tbCFG, SWT.NONE);
		column1.setText("CFG"); 
		column1.pack();
		
		// One row per list entry, labelled with the entry's name; an empty list gives an empty
		// table.
		int length = pl.getCFGList().size();
		for (int i=0; i<length; i++) {
			String s = pl.getCFGList().get(i).getName();
			TableItem tbChain = new TableItem(tbCFG, SWT.NONE);
			tbChain.setText(s);
		}

		formData = new FormData();
		formData.bottom = new FormAttachment(BOK, -5);
		formData.right  = new FormAttachment(100, -5);
		formData.left   = new FormAttachment(0 ,   5);
		// The table fills the width from 30 pixels below the top down to just above OK; the label
		// takes the 30-pixel band above it.
		formData.top    = new FormAttachment(0 ,   30);
		tbCFG.setLayoutData(formData);

		// Info ---------------------------------------------------------------
		info = new Label(shell,SWT.PUSH);
		formData = new FormData();
		formData.top    = new FormAttachment(0 ,5);
		formData.left   = new FormAttachment(0 ,5);
		formData.right  = new FormAttachment(100, -5);
		formData.bottom = new FormAttachment(tbCFG, -5);
		info.setText("   Select a CFG.....");
		info.setLayoutData(formData);
		
		tbCFG.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {  }
			public void widgetSelected(SelectionEvent e) {
				int indice = tbCFG.getSelectionIndex();
				// For example, clicking the third row gives index 2, which picks the CFG of the
				// third list entry.
				cfg = pl.getCFGList().get(indice).getCFG();
			}
		});

		tbCFG.addMouseListener(new GestionDoubleClick());

		BOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addTask();
			}
		});

		// Gestion du cancel --------------------------------------------------
		BCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.dispose();
			}
		});

		// open shows the window and returns; the listeners above do the rest of the work.
		shell.open();
	}	// end of constructor

	private class GestionDoubleClick implements MouseListener
	{
		/**
		 * Uses whatever cfg the row selection last stored.
		 */
		public void mouseDoubleClick(MouseEvent e) { addTask(); }
		public void mouseDown(MouseEvent e)        { }
		public void mouseUp(MouseEvent e)          { }
	}
}	// end of class
