package adtree.editor.jung;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Common base of the graph editors (CFG and call graph): read-only, never dirty.
 */
public abstract class AbstractEditor extends EditorPart {

	/**
	 * Records the site and the input.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	/**
	 * A graph is never modified.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * A graph cannot be saved.
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
