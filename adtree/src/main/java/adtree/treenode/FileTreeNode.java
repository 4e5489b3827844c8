/*
 * Shows one jalvilia File under a FrameWorkTreeNode, with one SegmentTreeNode child per segment of
 * that file. The children are built lazily on the first hasChildren call, so getChildren returns
 * an empty array until then. The workspace and program come from the parent node, and the label is
 * the file name with its directories cut off.
 */
package adtree.treenode;

import adtree.Prog;
import adtree.ViewItems.FileItem;
import adtree.ViewItems.ViewItem;

import java.util.ArrayList;
import java.util.Iterator;

import jalvilia.File;
import jalvilia.PropList;
import jalvilia.Segment;
import jalvilia.WorkSpace;

public class FileTreeNode implements TreeNode {
	protected File file;
	protected ArrayList<TreeNode> children;
	protected TreeNode parent;
	protected boolean setChild = false;
	protected String name = null;
	protected FileTreeNode(FrameWorkTreeNode parent,
			File file) {
		super();
		this.parent = parent;
		this.file = file;
		children = new ArrayList<TreeNode>();
	}
	public File getFile() {
		return file;
	}
	public boolean hasChildren() {
		// The flag makes segments load only once, so segments added to the file later never show
		// up here.
		if (! setChild) {
			setChildren();
			setChild = true;
		}
		if(children.size()!=0) return true;
		return false;
		}
		//return the segments associated to this file
	private void setChildren() {
		int i = 0;
		for (Iterator it = file.getSegments().iterator();
				 it.hasNext();
				 ) {
			SegmentTreeNode segmentTreeNode = new SegmentTreeNode(this,(Segment)it.next());
			// Inserting at the running index i puts each node at the end, which keeps the file's
			// segment order.
			children.add(i++,segmentTreeNode);
			}
		return;
	}
	public TreeNode[] getChildren() {
		return children.toArray(new TreeNode[children.size()]);
	}
	/**
	 * 
	 * @return Returns the parent node
	 */
	public TreeNode getParent() {
		return parent;
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getProgObjet()
	 */
	public PropList getProgObjet() {
		return file;
	}
	/**
	 * Return the workspace for this object
	 */
	public WorkSpace getWorkSpace()
	{
		// The constructor only accepts a FrameWorkTreeNode, so this resolves to that node's
		// program workspace.
		return parent.getWorkSpace();		
	}
	/**
	 * Return the name of this file, without its directories
	 * @return
	 */
	private String getName() {
		// The name is computed once and cached. For example "src/a/main.c" splits into three parts
		// and keeps "main.c"; a name with no slash is kept whole.
		if (name == null) {
			name=file.getName();
			String[] path = name.split("/");
			name = path[path.length-1];
		}
		return name;
	}
	public String toString() {
		return getName();
	}
	public Object getAdapter(Class adapter) {
		return null;
	}
	public Prog getProgram() {
		return parent.getProgram();
	}
	public ViewItem getViewItem(ViewItem parent) {
		return new adtree.ViewItems.FileItem(this,parent);
	}
	public String getToolTip() {
		return "Files related to the program\n" +
					"Path : "+file.getName();
	}
}
