package adtree.treenode;

import adtree.Prog;
import adtree.ViewItems.ViewItem;

import java.util.ArrayList;

import jalvilia.PropList;
import jalvilia.WorkSpace;

public class DummyTreeNode implements TreeNode {		//Cas originel ou je dois avoir au minium un element dans mon arbre
	protected ArrayList<TreeNode> children;
	protected String name = "Worspace Load - EMPTY";				//(du noeud racine)
	protected TreeNode parent;
	
	/**
	 * The class constructor.
	 */
	public DummyTreeNode() {
		super();
		children = new ArrayList<TreeNode>();
	}
	public void addChild(TreeNode child) {
		children.add(child);
	}
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#hasChildren()
	 */
	public boolean hasChildren() {
		// The list size is never negative, so this branch only fires on an empty list.
		if (children.size()<=0) return false;
		return true;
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
		return null;
	}
	public WorkSpace getWorkSpace() {
		return null;
	}
	public String toString() {
		// With 0 or 1 child the label reads EMPTY; with 3 children it reads "Worspace Load - 2",
		// since one child is left out of the count.
		if (children.size()<=1) return "Worspace Load - EMPTY";
		return "Worspace Load - "+(children.size()-1);
	}

	protected void setParent(TreeNode dad) {
			parent=dad;
	}
	
	public Object getAdapter(Class adapter) {
			return null;
	}
	public void removeChildren(TreeNode son){
	children.remove(son);
}
	public Prog getProgram() { return null; }
	public ViewItem getViewItem(ViewItem parent) {
		return null;
	}
	public String getToolTip() {
		return null;
	}


}
