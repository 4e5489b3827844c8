/*
 * A group row titled "Paths"; reordering moves the list entry and then the child itself, which
 * must be a DebugPathItem.
 */
package adtree.ViewItems;

import org.eclipse.swt.graphics.Image;

public class PropertyPathItem extends PropertyCustomItem {

	public PropertyPathItem(Image img, ViewItem parent) {
		super(null, "Paths", null, null, img, parent);
	}

	public void moveUp(ViewItem path) {
		super.moveUp(path);
		((DebugPathItem) path).moveUp();
	}

	public void moveDown(ViewItem path) {
		super.moveDown(path);
		((DebugPathItem) path).moveDown();
	}

}
