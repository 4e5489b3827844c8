/*
 * Shows a task's configuration script as an editable row whose children are the script's items.
 * The parent must be the TaskCellItem of that task, since the script is read through it by
 * casting. As a result, the row's text and children follow whatever script the task currently
 * holds. Editing opens a script dialog; the chosen script is stored on the task, and the children
 * are rebuilt whenever fillProperties or scriptChange runs.
 */
package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.Task;
import adtree.scripts.Script;
import adtree.scripts.ScriptDialog;
import adtree.views.property.ViewProperty;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;

public class ScriptItem extends ViewItem.Default {

	private List<ViewItem> propList = new ArrayList<ViewItem>();

	private ViewItem parent = null;

	private Task task;

	static private ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();

	final static private String SCRIPT_IMAGE = "config";

	/**
	 * The parent is assigned before fillProperties because that call casts it to TaskCellItem to
	 * fetch the script.
	 */
	public ScriptItem(ViewItem parent, Task task) {
		this.parent=parent;
		this.task=task;
		fillProperties();
	}
	static {
		String iconPath = "/icons/";
		imageRegistry.put(SCRIPT_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, iconPath
				+ SCRIPT_IMAGE + ".png"));
	}

	public void refresh() {
		fillProperties();
	}

	public void fillProperties() {
		propList.clear();
		if (hasScript()) {
			Script script=((TaskCellItem)parent).getScript();
			for (Script.Item it:script.getItems()) {
				// Item kinds that ItemItem cannot turn into a row come back null; they are skipped
				// and logged rather than shown.
				ViewItem item=ItemItem.make(this,it);
				if(item!=null) propList.add(item);
				else {
					ADTREEPlugin.logWarning("unsupported configuration item "
							+it.getName()+ " of type " +it.getType());
				}
			}
		}
	}

	public Image getImage() {
		return imageRegistry.get(SCRIPT_IMAGE);
	}

	public String getName() {
		return "Configuration";
	}

	public ViewItem getParent() {
		return parent;
	}

	public List<ViewItem> getProperties() {
		return propList;
	}

	/**
	 * Reads "default" when the task has no script, otherwise the script's name; getValue returns
	 * this same text.
	 */
	public String getStringValue() {
		if (!hasScript())
			return "default";
		return ((TaskCellItem)parent).getScript().getName();
	}

	private class MyDialogCellEditors extends DialogCellEditor {

		public MyDialogCellEditors(Composite parent) {
			super(parent);
		}

		protected Object openDialogBox(Control cellEditorWindow) {
			Script initial=task.getScript();
			Script result=ScriptDialog.run(cellEditorWindow.getShell(), initial,
					task.getProgram().getWorkSpace().getPlatform().getIdentification().getArchitecture());
			// Identity check: the task is updated only when the dialog returns a script object
			// other than the one passed in.
			if(result!=initial) task.setScript(result);
			ScriptItem.this.parent.getMonitor().show(ScriptItem.this);
			// The returned script becomes the editor's value, but setValue ignores it, because the
			// shown text is recomputed from the task.
			return result;							
		}
	}

	public boolean hasScript() {
		if (((TaskCellItem) parent).getScript() != null) return true;
		return false;
	}

	/**
	 * Rebuilds the children from the given script rather than from the parent's, and drops
	 * unsupported items without logging them.
	 */
	public void scriptChange(Script script) {
		propList.clear();
		for(Script.Item it: script.getItems()) {
			ViewItem item = ItemItem.make(this,it);
			if(item != null)
				propList.add(item);
		}
	}


	public boolean canEdit() {
		return true;
	}

	@Override
	public CellEditor getCellEditor(Composite parent, Monitor monitor) {
		return new MyDialogCellEditors(parent);
	}

	@Override
	public Object getValue() {
		return this.getStringValue();
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
  public boolean isDeletable() {
	  return false;
  }

	@Override
  public String getToolTip(IViewPart part) {
    Script script= ((TaskCellItem)parent).getScript();
    if(script==null) return "No script selected !";
    return script.getBrutInfo();
  }

}
