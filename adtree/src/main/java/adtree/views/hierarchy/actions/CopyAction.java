/*
 * Stores an address string in the plugin controller's copy slot. For a CFG cell the CFG's address
 * is used. For instruction-editor input the editor's current address is used, and only when the
 * active part is an InstEditorPart.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.editor.instEditor.InstEditorInput;
import adtree.editor.instEditor.InstEditorPart;
import adtree.views.hierarchy.CFGCell;

import jalvilia.Address;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class CopyAction implements IObjectActionDelegate {

	IWorkbenchWindow window;
	Object obj;
	IWorkbenchPart part;
	
	public CopyAction(){
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
		
	}

	public void run(IAction action) {
		if (obj instanceof CFGCell) {
			// The string is "0x" followed by the address's string form.
			ADTREEPlugin.controler.setCopy("0x"+((CFGCell) obj).getCFG().getAddress());
		} else if (obj instanceof InstEditorInput) { 
			if(part instanceof InstEditorPart){
				Address adr;
				adr = ((InstEditorPart) part).getCurrentAddress();
				// With no current address in the editor, nothing is copied.
				if(adr!=null){
					ADTREEPlugin.controler.setCopy("0x" + adr);
				}
			}
		}
		
		
	}


	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection){
			if (!selection.isEmpty()){

				// An empty selection leaves the previously stored element in place.
				obj = ((IStructuredSelection)selection).getFirstElement();
				
			}
		}

		
	}

}
