/*
 * A group row titled "Substitutions"; reordering swaps the child in the list, then asks that
 * child, which must be a DebugPathItem, to move too.
 */
package adtree.ViewItems;

import org.eclipse.swt.graphics.Image;

public class PropertySubstitutionItem extends PropertyCustomItem {

	public PropertySubstitutionItem(Image img, ViewItem parent) {
		super(null, "Substitutions", null, null, img, parent);
	}

	public void moveUp(ViewItem sub) {
		super.moveUp(sub);
		((DebugPathItem) sub).moveUp();
	}

	public void moveDown(ViewItem sub) {
		super.moveDown(sub);
		((DebugPathItem) sub).moveDown();
	}

}
