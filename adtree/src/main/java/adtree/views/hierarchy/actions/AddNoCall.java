/*
 * Adds a "no call" flow fact for the selected CFG to the task that is current in the task view.
 * The workbench calls setActivePart and selectionChanged first, and run relies on the part and
 * selection they store. run reports an error and stops when there is no current task.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.SymAddress;
import adtree.Task;
import adtree.flowfacts.NoCall;
import adtree.views.hierarchy.CFGCell;
import adtree.views.task.ViewTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddNoCall implements IObjectActionDelegate {
	
	IWorkbenchPart part;
	
	ISelection select;
	
	ViewTask view;
	
	public void run(IAction action) {
		Task task=null;
		ViewTask view = (ViewTask) part.getSite().getPage()
		.findView("adtree.views.task.ViewTask");
		if (view==null){		
		view = (ViewTask) part.getSite().getPage().findView("adtree.views.task.ViewTask");
		}
		
		if (view != null && view.getCurrentTask() != null) {
			task = view.getCurrentTask().getTask();
		}
		if  (task == null){
			ADTREEPlugin.getDefault().doErrorDialog("ERROR: no selected task !");
			return;
		}
		
		IStructuredSelection sel = (IStructuredSelection) select;
		
		CFGCell cell=(CFGCell)sel.getFirstElement();
		String lab=cell.getCFG().getLabel();
		SymAddress addr;
		// A non-empty label gives a label address with offset 0. Otherwise the CFG's absolute
		// address is used. The fact's text is built from the cell's name.
		if(lab.length()!=0){
			addr=new SymAddress.LabelAddress(lab,0);
		}
		else{
			addr= new SymAddress.AbsoluteAddress(cell.getCFG().getAddress());
		}
			task.add(new NoCall("no call to "+cell.getName(),addr));
	}

	public void selectionChanged(IAction action, ISelection selection) {
		select = selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}


}
