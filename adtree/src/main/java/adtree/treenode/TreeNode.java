package adtree.treenode;

import adtree.Prog;
import adtree.ViewItems.ViewItemProvider;

import jalvilia.PropList;
import jalvilia.WorkSpace;

import org.eclipse.core.runtime.IAdaptable;

public interface TreeNode  extends IAdaptable, ViewItemProvider{

	/**
	 * 
	 * @return true or false in respect to the matter if there are children.
	 */
	public abstract boolean hasChildren();
	/**
	 * Returns the children of this node
	 * @return
	 */
	public abstract TreeNode[] getChildren();
	/**
	 * Return the parent
	 * @return
	 */
	public abstract TreeNode getParent();
	/**
	 * The model object behind this node; DummyTreeNode and WorkingTreeNode return null.
	 */
	public abstract PropList getProgObjet();
	
	
	// Fonction qui retourne le JAwa Rep du workSpace
	public abstract WorkSpace getWorkSpace();
	public abstract Prog getProgram();
	
	/**
	 * May return null when a node has no tool tip.
	 */
	public String getToolTip();
}
