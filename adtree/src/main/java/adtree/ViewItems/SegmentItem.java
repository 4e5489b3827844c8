/*
 * Shows a segment as a read-only row with one PropertyCellItem child per property. The tree node's
 * program object serves both as the Segment that names the row and as the source of those
 * properties.
 */
package adtree.ViewItems;

import adtree.treenode.SegmentTreeNode;

import java.util.ArrayList;
import java.util.List;

import jalvilia.Property;
import jalvilia.Segment;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SegmentItem extends ViewItem.NotEditableItem {

	List<ViewItem> propList = new ArrayList<ViewItem>();

	SegmentTreeNode segmentTree;

	ViewItem parent = null;

	public SegmentItem(SegmentTreeNode s, ViewItem parent) {
		segmentTree = s;
		this.parent = parent;
		fillProperties();
	}

	/**
	 * Appends without clearing the list, so a second call would add every property row again.
	 */
	public void fillProperties() {
		for (Property p : segmentTree.getProgObjet())
			propList.add(new PropertyCellItem(p, this));

	}

	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}

	public String getName() {
		return "Segment - " + ((Segment) segmentTree.getProgObjet()).getName();
	}

	public List<ViewItem> getProperties() {
		return propList;
	}

	public String getType() {
		return null;
	}

	public String getStringValue() {
		return null;
	}

	public Object getObject() {
		return segmentTree;
	}

	public ViewItem getParent() {
		return parent;
	}

	public String getToolTip(IViewPart part) {
		return null;
	}

}
