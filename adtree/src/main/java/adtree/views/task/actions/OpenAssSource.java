/*
 * Opens the instruction editor at the address of a loop, task or control selected in a view.
 * selectionChanged turns the first selected element into a program and an address and stores them
 * in the fields. run then walks each file and segment of that program's process, opens an
 * InstEditorInput on the segment holding the address and moves the cursor there. run depends on
 * selectionChanged having stored both values first.
 */
package adtree.views.task.actions;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.SymAddress;
import adtree.Task;
import adtree.ViewItems.ControlItem;
import adtree.ViewItems.TaskCellItem;
import adtree.ViewItems.TaskLoopItem;
import adtree.editor.instEditor.InstEditorInput;
import adtree.editor.instEditor.InstEditorPart;
import adtree.flowfacts.Loop;

import java.util.Iterator;

import jalvilia.Address;
import jalvilia.File;
import jalvilia.Segment;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenAssSource implements IViewActionDelegate, IObjectActionDelegate {
	/**
	 * Program and address of the last usable selection; both are cleared together when the
	 * selection cannot be resolved.
	 */
	Prog prog;
	Address addr;
	IWorkbenchWindow window;

	/**
	 * Opens the instruction editor on the segment containing the selected
	 * address and moves the cursor to it.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		jalvilia.Process proc = prog.getWorkSpace().getProcess();
		File f;
		for (Iterator i = proc.getFiles().iterator(); i.hasNext();) {
			f = (File) i.next();
			/* search all segments */
			for (Iterator it = f.getSegments().iterator(); it.hasNext();) {
				Segment s = (Segment) it.next();
				// Skips segments that do not cover the address: a segment spans from its start to
				// start + size - 4, so with a start of 1000 and size 16, addresses 1000 to 1012
				// match and 1016 does not.
				if (addr.getValue() > s.getAddress().add(s.getSize() - 4).getValue() || addr.getValue() < s.getAddress().getValue()) {
					continue;
				}
				InstEditorInput instEditorInput = new InstEditorInput(prog, f, s);
				InstEditorPart editor;
				try {
					editor = (InstEditorPart) ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(instEditorInput, "adtree.editor.instEditor.InstEditorPart");
					editor.moveCursor(addr);
				} catch (PartInitException e) {
					ADTREEPlugin.getDefault().doErrorDialog("Source can not be open");
				}
				// Stops at the first covering segment, whether or not the editor opened, so the
				// not-found dialog below appears only when no segment of any file matches.
				return;
			}
		}
		ADTREEPlugin.getDefault().doErrorDialog("Source not found");
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction,
	 *      ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		Loop loop;
		Task task;
		// An empty or unstructured selection leaves the stored program and address as they were.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object sel = ((IStructuredSelection) selection).getFirstElement();
			if (sel instanceof TaskLoopItem) {
				loop = ((TaskLoopItem) sel).getLoop();
				try {
					// A loop's address is symbolic and is resolved against the workspace of its
					// task's program; failure clears both fields and disables the action.
					addr = loop.getActualAddress(loop.getTask().getProgram().getWorkSpace());
					prog = loop.getTask().getProgram();

				} catch (SymAddress.BadAddressException e) {
					addr = null;
					prog = null;
					action.setEnabled(false);
				}
			} else if (sel instanceof TaskCellItem) {
				task = ((TaskCellItem) sel).getTask();
				addr = task.getAddress();
				prog = task.getProgram();
			} else if (sel instanceof ControlItem) {
				addr = ((ControlItem) sel).getControl().getAddress();
				prog = ((ControlItem) sel).getTask().getProgram();
			} else {
				addr = null;
				prog = null;
				action.setEnabled(false);
			}
		}
	}

	@Override
	public void init(IViewPart view) {
		window = view.getSite().getWorkbenchWindow();
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		window = targetPart.getSite().getWorkbenchWindow();
	}
}
