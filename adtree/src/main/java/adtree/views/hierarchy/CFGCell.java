package adtree.views.hierarchy;

import adtree.Prog;
import adtree.ViewItems.CFGItem;
import adtree.ViewItems.ViewItem;
import adtree.treenode.TreeNode;

import jalvilia.CFG;
import jalvilia.PropList;
import jalvilia.WorkSpace;

/**
 * This class represent a cell in the CFGView, it contains a name
 * and a CFG. It can return a CFGItem to be displayed.
 *
 */
public class CFGCell implements TreeNode
{
	private String name;
	private CFG cfg;
	private TreeNode parent = null;

	/**
	 * Construct the model
	 */
	public CFGCell(CFG cfg, TreeNode parent)
	{
		this.parent = parent;
		// setCFG sets the name to the CFG label, so a custom name only sticks if setName is called
		// after construction.
		setCFG(cfg);
	}

	/**
	 * Set the name of the block, it can be distinct from the label
	 * of the CFG.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * To get the name to display in the Tree.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the CFG and take its label as name.
	 */
	private void setCFG(CFG cfg)
	{
		this.cfg = cfg;
		// cfg must not be null; its label is the default display name.
		name = cfg.getLabel();
	}

	/**
	 * To get the CFG.
	 * @return the CFG
	 */
	public CFG getCFG()
	{
		return cfg;
	}

	/**
	 * get the parent of this cell.
	 */
	public TreeNode getParent()
	{
		return parent;
	}

	/**
	 * get children of this cell.
	 * @return null because no children
	 */
	public TreeNode[] getChildren()
	{
		return null;
	}

	/**
	 * to get the PropList attached to the cell.
	 * @return the CFG
	 */
	public PropList getProgObjet()
	{
		return cfg;
	}

	/**
	 * @return the workspace from the parent
	 */
	@Override
	public WorkSpace getWorkSpace()
	{
		// Delegates to the parent, so the parent must not be null here or in getProgram.
		return parent.getWorkSpace();
	}

	/**
	 * @return false, this cell has no children
	 */
	public boolean hasChildren()
	{
		return false;
	}

	public Object getAdapter(Class adapter)
	{
		return null;
	}

	
	@Override
	public Prog getProgram()
	{
		return parent.getProgram();
	}
	
	@Override
	public ViewItem getViewItem(ViewItem parent)
	{
		// Every call builds a new CFGItem over the same CFG, attached to the given view parent.
		return new CFGItem(cfg, parent);
	}

	@Override
	public String getToolTip()
	{
		return null;
	}
}
