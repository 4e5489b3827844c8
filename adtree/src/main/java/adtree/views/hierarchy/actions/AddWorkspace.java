/*
 * Lets the user pick a file with a file dialog and loads it through OpenAbstractAction. The chosen
 * path becomes the inherited file and then load is called. init keeps the view's page and window;
 * setActivePart has an empty body.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.actions.OpenAbstractAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class AddWorkspace  extends OpenAbstractAction implements IObjectActionDelegate, IViewActionDelegate{

	IWorkbenchPage page;
	
	public AddWorkspace(){
		super();
	}
	
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
	@Override
	public void run(IAction action) {
		add();

	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// isEnabled returns true, so every selection change enables the action.
		action.setEnabled(isEnabled());
	}
	
	public void init(IViewPart view) {
		page = view.getViewSite().getPage();
		window = view.getSite().getWorkbenchWindow();
	}

	private boolean isEnabled() {
		return true;
	}

	public void add() {
	 	FileDialog fd= new FileDialog(new Shell());
	 	String chemin = fd.open();
		// open returns null when the dialog is cancelled, and then nothing is loaded.
		if (chemin != null) {
			file=ADTREEPlugin.getDefault().getFile(chemin);
			load();
		}
	  } 
	
	
}
