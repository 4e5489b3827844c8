package adtree.ViewItems;

import adtree.treenode.FileTreeNode;
import adtree.treenode.FrameWorkTreeNode;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FileItem extends ViewItem.PropListItem {

	/** the parent item of this item */
	ViewItem parent = null;
	FileTreeNode fileTree;
	
	/**
	 * Constructor
	 * 
	 * @param f
	 *            the file tree node
	 * @param parent
	 *            the parent item
	 */
	public FileItem(FileTreeNode f,ViewItem parent) {
		// The item wraps the node's file. The node is kept to build the name.
		super(f.getFile());
		this.fileTree = f;
		this.parent = parent;
		fillProperties();
	}

	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_FOLDER);
	}

	public String getName() {
		// The node's parent must be a FrameWorkTreeNode, otherwise the cast throws.
		return "File \""+ ((FrameWorkTreeNode)fileTree.getParent()).getFilePath() + "\"";
	}

	public ViewItem getParent() {
		return parent;
	}

}
