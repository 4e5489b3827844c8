/*
 * Opens the assembly editor on the segment that holds the selected CFG's address and places the
 * cursor on that CFG. selectionChanged keeps the last selected CFGCell. run walks every file of
 * the workspace's process and each file's segments, and acts on the first segment whose range
 * covers the address. The cursor is placed by label first and by address second.
 */
package adtree.views.hierarchy.actions;

import adtree.ADTREEPlugin;
import adtree.editor.instEditor.InstEditorInput;
import adtree.editor.instEditor.InstEditorPart;
import adtree.views.hierarchy.CFGCell;

import java.util.Iterator;

import jalvilia.Address;
import jalvilia.File;
import jalvilia.Segment;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * this class is the controler for an assembly level editor display. Selecting
 * this menu generate an assembly editor view
 *
 *
*/
public class CFGOpenAssSource implements IViewActionDelegate {
	CFGCell sel;

	/**
	 * Set by init; run does not read it and opens the editor through the plugin's active window.
	 */
	IWorkbenchWindow window;


	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}


	public void run(IAction action) {
		Address adr = sel.getCFG().getAddress();
		jalvilia.Process process= sel.getWorkSpace().getProcess();
		boolean trouve= false;
		for(Iterator<File> itFile=process.getFiles().iterator(); itFile.hasNext();){
			File file = itFile.next();
			for(Iterator<Segment> itSeg=file.getSegments().iterator(); itSeg.hasNext();){
				Segment seg = itSeg.next();
				// The covered range runs from the segment start to start + size - 4 inclusive. For
				// example, a segment at 0x1000 with size 0x100 accepts 0x1000 through 0x10FC.
				if(adr.getValue()<=(seg.getAddress().add(seg.getSize()-4)).getValue()&& adr.getValue()>=seg.getAddress().getValue()){					
					InstEditorInput instEditorInput = new InstEditorInput(sel.getProgram(),file,seg);
					InstEditorPart ed;
					try {
						ed = (InstEditorPart)ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(instEditorInput,"adtree.editor.instEditor.InstEditorPart");
						// The flag is reset here so that only the cursor moves below decide the
						// result.
						trouve= false;
					
						//test if the cfg has a label
						String label= sel.getCFG().getLabel();
						if (label!=null && label.length()!=0){
							trouve=ed.moveCursor(label);
						}
						
						// If there is no label, or the label is not found, the address is tried
						// instead.
						if (!trouve)
							trouve= ed.moveCursor(adr);
							
						// A failed match is only logged and the editor stays open.
						if(!trouve)
							ADTREEPlugin.logError("ERROR: CFG address and disassembly does not match", null);
					} catch (PartInitException e) {
						ADTREEPlugin.getDefault().doErrorDialog("Source can not be open");
					}
					// The search ends at the first covering segment, even when the editor failed
					// to open. If no segment matches, run returns without any message.
					return;
				}				
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

		if (selection instanceof IStructuredSelection){
			if (!selection.isEmpty()){

				Object obj = ((IStructuredSelection)selection).getFirstElement();
				
				if (obj instanceof CFGCell){
					// Other elements, and empty selections, leave the previous cell in place.
					sel=(CFGCell)obj;
				}

			}
		}

	}

	public void init(IViewPart view) {
		window = view.getSite().getWorkbenchWindow();
	}

	


}
