/*
 * Shows a resizable dialog with script names on the left and the selected script's HTML
 * documentation on the right. The names come from the plug-in's script list plus the caller's
 * initial script. correspondance maps each row's text to its Script. It is filled when the dialog
 * area is built and grows when Browse... parses a .osx file. Clicking a row sets result and
 * enables OK only if the script's architecture is "*" or its generic part equals the executable's.
 * The static run method opens the dialog and returns the initial script on Cancel, otherwise
 * result.
 */
package adtree.scripts;

import adtree.ADTREEPlugin;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 *
 * Dialog to select a script.
 */

public class ScriptDialog extends TitleAreaDialog {

	/**
	 * These names are registered once, when the class is loaded. "select-script" is later used as
	 * the title image key in create().
	 */
	private static String[] ICONS = {
		"select-script",
		"select-script-page.png",
	};
	static {
		ADTREEPlugin.getDefault().declareImages(ICONS);
	}
	
	/**
	 * Keyed by displayed name. A later put under the same name replaces the earlier script.
	 */
	private Hashtable <String,Script> correspondance = new Hashtable<String,Script>();
	private XMLScriptParser parse = new XMLScriptParser();
	private Table tbCFG;
	private Browser browser;
	private Script result;
	private Script initial;
	private String arch;
	
	/**
	 * result stays null when OK is pressed with no row selected and no initial script given.
	 */
	static public Script run(Shell shell, Script initial, String arch) {
		ScriptDialog dialog = new ScriptDialog(shell, initial, arch);
		int res = dialog.open();
		// Cancelling yields the initial script unchanged,
		// otherwise the last script clicked in the table, or the pre-selected initial one.
		if(res == Dialog.CANCEL)
			return initial;
		else
			return dialog.result;
	}

	/**
	 * Creates the script selection dialog.
	 */
	public ScriptDialog(Shell shell, Script initial, String isa) {
		// Adds SWT.RESIZE so the user can enlarge the documentation pane.
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.initial = initial;
		arch = isa;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Script selection");
		setMessage("Select the script to compute the WCET");
		setTitleImage(ADTREEPlugin.getDefault().getImage("select-script"));
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(final Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout());
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Setup left part: table
		tbCFG = new Table(sashForm, SWT.BORDER | SWT.READ_ONLY);
		TableColumn column1 = new TableColumn(tbCFG, SWT.NONE);
		column1.setText("CFG");
		column1.pack();
		// Each installed script gets its own row. Scripts that share a name get separate rows but
		// resolve to the last script put under that name.
		for(Script script:  ADTREEPlugin.getDefault().getScripts().getScripts()) {
			TableItem item = new TableItem(tbCFG, SWT.NONE);
			item.setText(script.getName());
			correspondance.put(script.getName(), script);
		}
		// The task's own script stands for its name, so that OK keeps it and its values; a browsed
		// script gets its row here.
		if(initial != null) {
			if(!correspondance.containsKey(initial.getName()))
				new TableItem(tbCFG, SWT.NONE).setText(initial.getName());
			correspondance.put(initial.getName(), initial);
		}



		// Setup right part: documentation
		browser = new Browser(sashForm, SWT.READ_ONLY);
		browser.setVisible(true);
		browser.setText("<html><body><i>Select a script on the left list.</i></body></html>");
		
		// Select the item in list if required
		if(initial != null)
			for(int i = 0; i < tbCFG.getItemCount(); i++)
				if(tbCFG.getItem(i).getText().equals(initial.getName())) {
					// Pre-selects it and shows its documentation; OK without a click returns it.
					tbCFG.select(i);
					// The architecture check runs only on clicks, so this pre-selected initial
					// script leaves OK enabled whatever its architecture.
					result = initial;
					browser.setText(initial.getDoc());
					break;
				}

		tbCFG.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each click swaps the documentation and re-checks the architecture.
				int indice = tbCFG.getSelectionIndex();
				String id = tbCFG.getItem(indice).getText();
				// A row named "default" changes neither the result nor the OK button.
				if (!id.equals("default")) {
					result = correspondance.get(id);
					browser.setText(result.getDoc());
					boolean activate;
					// With an executable architecture of "arm", a script declaring "arm/eabi" or
					// "*" enables OK. A script declaring "ppc" disables OK and shows the error
					// message.
					if (result.getArch().equals("*")
						||result.getGenArch().equals(arch)) {
						activate = true;
						setErrorMessage(null);
					}
					else {
						activate=false;
						setErrorMessage("Script architecture \"" + result.getArch() + "\" does not match executable architecture \"" + arch + "\".");
					}
					Button ok=getButton(IDialogConstants.OK_ID);
					ok.setEnabled(activate);
				}
			}
		});
		// The table gets one third of the width and the browser two thirds.
		sashForm.setWeights(new int[] {1, 2});
		return sashForm;
	}

	

	protected void createButtonsForButtonBar(Composite parent) {
		// The id CANCEL+1 is neither OK nor Cancel, and JFace's Dialog.buttonPressed acts only on
		// those two, so pressing Browse... keeps the dialog open. Creating the button before
		// calling super places it ahead of OK and Cancel.
		Button browse_but = createButton(parent,
				Dialog.CANCEL+1, "Browse...", false);
		super.createButtonsForButtonBar(parent);
		browse_but.addSelectionListener(new SelectionListener() {
		
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setText("Choose a script");
				String[] filterExt = { "*.osx" };
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if(selected != null) {
					// A null result means the file could not be parsed into a script.
					Script res = parse.parse(new File(selected));
					if(res != null) {
						String s = res.getName();
						// An already listed name keeps its earlier script. The newly parsed one is
						// discarded.
						if(!correspondance.containsKey(s)) {
							TableItem item = new TableItem(tbCFG, SWT.NONE);
							item.setText(s);
							correspondance.put(s, res);
							setMessage("script loaded", IMessageProvider.INFORMATION);
						}
						else
							setMessage("script already loaded", IMessageProvider.WARNING);
					}
					else
						setMessage("malformed script file", IMessageProvider.ERROR);
				}
			}
	
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
}
