/*
 * Editor input that names one segment of a file in a loaded program. Its contents come from an
 * InstStorage that is built on first request and renders the segment's instructions as text. Two
 * inputs are equal when their segments are equal.
 */
package adtree.editor.instEditor;

import adtree.Prog;

import jalvilia.File;
import jalvilia.Segment;
import jalvilia.WorkSpace;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class InstEditorInput implements IStorageEditorInput {
	
	private Prog prog;
	File file;
	private Segment segment;
	IStorage storage;
	
	public InstEditorInput(Prog prog, File file, Segment segment){
		this.prog = prog;
		this.file = file;
		this.segment = segment;
	}
	
	public Prog getProgram(){
		return prog;
	}
	
	public File getFile(){
		return file;
	}

	/**
	 * Only the segment is compared, so two inputs for the same segment are equal even when they
	 * hold different Prog or File objects.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof InstEditorInput){
			InstEditorInput editorInput = (InstEditorInput)other;
			return editorInput.getSegment().equals(getSegment());
		}
		return false;
	}
	
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * The segment name serves as both the editor tab title and the tooltip.
	 */
	public String getName() {
		return segment.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	
	public Segment getSegment(){
		return segment;
	}
	
	public WorkSpace getWorkSpace(){
		return prog.getWorkSpace();
	}
	
	/**
	 * The storage is created on the first call and then reused, so its cached text and display
	 * flags carry over between calls.
	 */
	public IStorage getStorage() throws CoreException {
		if (storage == null)
			storage = new InstStorage(prog, segment);
		return storage;
	}

}
