/*
 * Wraps a ViewItem and forwards every call to it except getProperties, which hides some children
 * depending on two boolean preferences. The filtered list is built on the first call and cached in
 * my_list, so later calls return the same list.
 */
package adtree.views.property;

import adtree.ADTREEPlugin;
import adtree.ViewItems.Monitor;
import adtree.ViewItems.ViewItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

public class FilteredViewItem extends ViewItem.Default {

	ViewItem item;
	List<ViewItem> my_list;

	public FilteredViewItem(ViewItem item) {

		this.item = item;
	}

	@Override
	public boolean canEdit() {
		return item.canEdit();
	}

	@Override
	public void fillProperties() {
		item.fillProperties();
	}

	@Override
	public CellEditor getCellEditor(Composite viewer, Monitor monitor) {
		return item.getCellEditor(viewer, monitor);
	}

	@Override
	public Image getImage() {
		return item.getImage();
	}

	@Override
	public String getName() {
		return item.getName();
	}

	@Override
	public Object getObject() {
		return item.getObject();
	}

	@Override
	public ViewItem getParent() {
		return item.getParent();
	}

	@Override
	public List<ViewItem> getProperties() {

		// Filtering runs once per wrapper. Preference changes made after the first call do not
		// affect this instance.
		if (my_list == null) {

			List<ViewItem> list = item.getProperties();
			IPreferenceStore store = ADTREEPlugin.getDefault().getPreferenceStore();

			// With both preferences on, the wrapped item's own list is kept as is, so later
			// changes to that list still show up here.
			if (store.getBoolean("display_unnamed") && store.getBoolean("display_unlabeled")) {

				my_list = list;

			} else {

				my_list = new LinkedList<ViewItem>();

				// The loop variable shadows the field item, so inside the loop item is the child
				// being checked.
				for (ViewItem item : list) {

					String name = item.getName();

					// && binds tighter than ||, so a child is dropped when its name is empty and
					// display_unnamed is off, or when its name contains "::" and display_unlabeled
					// is off. For example, with display_unnamed true and display_unlabeled false,
					// "a::b" is dropped and "" is kept.
					if (name.equals("") && !store.getBoolean("display_unnamed") || name.contains("::")
							&& !store.getBoolean("display_unlabeled")) {
						continue;
					}

					my_list.add(item);
				}
			}
		}

		return my_list;
	}

	@Override
	public String getStringValue() {
		return item.getStringValue();
	}

	@Override
	public String getToolTip(IViewPart view) {
		return item.getToolTip(view);
	}

	@Override
	public String getType() {
		return item.getType();
	}

	@Override
	public Object getValue() {
		return item.getValue();
	}

	@Override
	public boolean isDeletable() {
		return item.isDeletable();
	}

	@Override
	public void setValue(Object value) {
		item.setValue(value);
	}
}
