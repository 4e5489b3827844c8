/*
 * A free-form view row whose name, type, value, icon, backing object and parent are set by callers
 * rather than derived, and which can hold an ordered list of child rows. Containers and subclasses
 * use it as a group node. Children are added, removed or reordered in place, and moveUp and
 * moveDown swap a child with its neighbour.
 */
package adtree.ViewItems;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;

public class PropertyCustomItem extends ViewItem.NotEditableItem {

	String name;

	String type;

	String value;

	Image image = null;

	Object obj = null;

	ViewItem parent = null;

	List<ViewItem> propList = new ArrayList<ViewItem>();

	/**
	 * Leaves the backing object and icon null.
	 */
	public PropertyCustomItem(String name, String type, String value, ViewItem parent) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.parent = parent;
	}

	public PropertyCustomItem(Object obj, String name, String type, String value, Image img, ViewItem parent) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.obj = obj;
		this.image = img;
		this.parent = parent;
	}

	public void clearProperties() {
		propList.clear();
	}

	public Image getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public List<ViewItem> getProperties() {
		return propList;
	}

	public String getType() {
		return type;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public Object getObject() {
		return obj;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setObject(Object obj) {
		this.obj = obj;
	}

	public void setImage(Image img) {
		this.image = img;
	}

	public void addProperty(ViewItem item) {
		propList.add(item);
	}

	public ViewItem getParent() {
		return parent;
	}

	public void setParent(ViewItem item) {
		parent = item;
	}

	public String getToolTip(IViewPart part) {
		return null;
	}

	@Override
	public void removeProperty(ViewItem item) {
		propList.remove(item);
	}

	/**
	 * Swaps the child with the one before it, e.g. [a,b,c] with c gives [a,c,b]; the first child,
	 * or one not in the list (index -1), leaves the order unchanged.
	 */
	public void moveUp(ViewItem item) {
		int i = propList.indexOf(item);
		if (i > 0) {
			ViewItem x = propList.get(i - 1);
			propList.set(i - 1, propList.get(i));
			propList.set(i, x);
		}
	}

	/**
	 * Swaps the child with the one after it, e.g. [a,b,c] with a gives [b,a,c]; the last child
	 * stays in place.
	 */
	public void moveDown(ViewItem item) {
		int i = propList.indexOf(item);
		if (i < propList.size() - 1) {
			ViewItem x = propList.get(i + 1);
			propList.set(i + 1, propList.get(i));
			propList.set(i, x);
		}
	}

}
