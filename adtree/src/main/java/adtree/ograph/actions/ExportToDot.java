package adtree.ograph.actions;

import adtree.callgraph.PCGEditorPart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ExportToDot implements IEditorActionDelegate {

	/**
	 * Holds the last PCGEditorPart that was made active; activating other editor types leaves it
	 * unchanged.
	 */
	PCGEditorPart editor;
	Shell m_shell;
	CCombo m_combo;
	Button m_button;
	/**
	 * Program name chosen in the dialog, written by getSelectionAndDispose just before the shell
	 * is disposed.
	 */
	String m_selection;

	@Override
	public void run(IAction action) {
		try {
			String s = null;
			String command = null;

			JFileChooser fc = new JFileChooser();
			// Any answer other than approve skips the export and the dialog.
			int returnVal = fc.showOpenDialog(null);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				// Export to Dot
				File file = fc.getSelectedFile();
				editor.toDot(file.getCanonicalPath());

				// Display and wait for a relayout command
				Display display = editor.getComposite().getDisplay();
				m_shell = new Shell(display, SWT.ON_TOP);

				m_shell.setLayout(new GridLayout(2, true));
				Label label = new Label(m_shell, SWT.NONE);
				label.setText("Choose relayout command :");
				label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

				m_combo = new CCombo(m_shell, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY);
				m_combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				m_combo.add("dot");
				m_combo.add("neato");
				m_combo.add("twopi");
				m_combo.add("circo");
				m_combo.add("fdp");
				m_combo.add("sfdp");
				m_combo.setText("dot");
				m_combo.setToolTipText("Classic balanced tree layout");
				m_combo.computeSize(SWT.DEFAULT, SWT.DEFAULT);

				m_button = new Button(m_shell, 12);
				m_button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				m_button.setText("Ok");

				SelectionListener actionListener = new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Events are ignored once the shell is hidden. Combo changes only update
						// the tooltip, while the button commits the choice and closes the shell.
						if (m_shell.isVisible()) {
							if (e.widget.equals(m_combo)) {
								int i = m_combo.getSelectionIndex();
								if (i >= 0) {
									String select = m_combo.getItem(i);
									if (select.equals("dot")) {
										m_combo.setToolTipText("Classic balanced tree layout");
									} else if (select.equals("neato")) {
										m_combo.setToolTipText("Radial layout using 'spring' model");
									} else if (select.equals("twopi")) {
										m_combo.setToolTipText(
												"Layout using sequence of concentric circles centered about the origin");
									} else if (select.equals("circo")) {
										m_combo.setToolTipText("Layout using recursive radial algorithm");
									} else if (select.equals("fdp")) {
										m_combo.setToolTipText(
												"Semi-radial layout using force-directed approach");
									} else if (select.equals("sfdp")) {
										m_combo.setToolTipText("Semi-radial layout using multi-scale approach");
									}
								}
							} else if (e.widget.equals(m_button)) {
								getSelectionAndDispose();
							}
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				};
				m_combo.addSelectionListener(actionListener);
				m_button.addSelectionListener(actionListener);

				m_shell.pack();

				Rectangle bounds = display.getBounds();
				// Centres horizontally and places the shell a third of the way down. For example,
				// bounds 0,0,1920,1080 and a 300x100 shell give x = 960 - 150 = 810 and y = 360 -
				// 50 = 310.
				m_shell.setLocation(bounds.x + bounds.width / 2 - m_shell.getSize().x / 2,
						bounds.y + bounds.height / 3 - m_shell.getSize().y / 2);

				m_shell.setVisible(true);

				// run blocks here while still dispatching UI events, until getSelectionAndDispose
				// disposes the shell.
				while (!m_shell.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}

				// Compute new layout and load
				if (m_selection.equals("dot")) {
					command = "dot";
				} else if (m_selection.equals("neato")) {
					command = "neato";
				} else if (m_selection.equals("twopi")) {
					command = "twopi";
				} else if (m_selection.equals("circo")) {
					command = "circo";
				} else if (m_selection.equals("fdp")) {
					command = "fdp";
				} else if (m_selection.equals("sfdp")) {
					command = "sfdp";
				}

				// command stays null if the selection is none of the six names, and then nothing
				// is run.
				if (command != null) {
					// Arguments passed separately so paths containing spaces stay intact; -y gives
					// y coordinates growing downwards, as in the editor
					Process p = Runtime.getRuntime().exec(new String[] { command, "-y", "-Gfixedsize=false",
							"-Gsplines=true", "-Goverlap=false", file.getCanonicalPath() });
					// The program's standard output is copied line by line into relayout.dot
					// beside the exported file, replacing any earlier file of that name.
					BufferedReader stdInput = new BufferedReader(
							new InputStreamReader(p.getInputStream()));
					File fileO = new File(file.getParent(), "relayout.dot");
					FileWriter output = new FileWriter(fileO, false);

					while ((s = stdInput.readLine()) != null) {
						output.write(s + "\n");
						output.flush();
					}
					output.close();

					// The pane receives the path of the newly written file.
					editor.m_pane.redoLayout(fileO.getCanonicalPath());
				}
			}

		} catch (Exception e) {
			// Any failure in the dialog, export, process or file writing is only printed, and the
			// action then returns.
			e.printStackTrace();
		}
	}

	public void getSelectionAndDispose() {
		// With no selected entry the shell stays open, and the loop in run keeps waiting.
		int i = m_combo.getSelectionIndex();
		if (i >= 0) {
			m_selection = m_combo.getItem(i);
			m_shell.dispose();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Other editor types leave the previously stored editor in place.
		if (targetEditor instanceof PCGEditorPart) {
			editor = (PCGEditorPart) targetEditor;
		}
	}

}
