package adtree.treenode;

import adtree.Prog;
import adtree.ViewItems.SegmentItem;
import adtree.ViewItems.ViewItem;

import java.util.ArrayList;

import jalvilia.File;
import jalvilia.PropList;
import jalvilia.Segment;
import jalvilia.WorkSpace;

/**
 * The SegmentTreeNode is a className which deals with the segments.
 * They are used by the file owned by the workSpace and associated.
 */
public class SegmentTreeNode implements TreeNode {
	protected Segment segment; //Le segmet utilise par le tree node
	File file;
	protected ArrayList<TreeNode> children;
	protected String name = null;
	protected TreeNode parent;
	protected boolean setChild = false;
	/**
	 * Cet objet herite ce the FileTreeNode le file qui hebergeit le segment
	 * @param parent represente le noeud proprietaire de ce segment
	 * @param segment c'est a lui que je serai associe
	 */
	protected SegmentTreeNode(FileTreeNode parent,
			Segment segment) {
		super();
		this.parent = parent;
		this.segment = segment;
		// Keeps the parent's file reference as it was at construction.
		file = parent.getFile();
		children = new ArrayList<TreeNode>();
	}
	public File getFile() {
		return file;
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#hasChildren()
	 */
	public boolean hasChildren() {
		// Segments are leaves: children is never filled, so getChildren always returns an empty
		// array.
		return false;
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getChildren()
	 */
	public TreeNode[] getChildren() {
		return children.toArray(new TreeNode[children.size()]);
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getParent()
	 */
	public TreeNode getParent() {
		return parent;
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getProgObjet()
	 */
	public PropList getProgObjet() {
		return segment;
	}

	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getWorkSpace()
	 */
	public WorkSpace getWorkSpace()
	{
		// Resolved through the FileTreeNode parent, which in turn asks its FrameWorkTreeNode.
		return parent.getWorkSpace();		
	}
	private String getName() {
		if (name == null) {
			// Cached on the first call, so a later change to the segment's name does not change
			// the label.
			name=segment.getName();
		}
		return name;
	}
	public String toString() {
		return getName();
	}
	public Object getAdapter(Class adapter) {
		return null;
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getProgram()
	 */
	public Prog getProgram() {
		// Same parent chain as getWorkSpace.
		return parent.getProgram();
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getViewItem(adtree.ViewItems.ViewItem)
	 */
	public ViewItem getViewItem(ViewItem parent) {
		return new adtree.ViewItems.SegmentItem(this,parent);
	}
	public String getToolTip() {
		// No tool tip for segments.
		return null;
	}
}
