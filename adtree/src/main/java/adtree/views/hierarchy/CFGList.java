package adtree.views.hierarchy;

import adtree.Prog;
import adtree.ViewItems.ViewItem;
import adtree.treenode.FrameWorkTreeNode;
import adtree.treenode.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jalvilia.Address;
import jalvilia.CFG;
import jalvilia.CFGInfo;
import jalvilia.Identifier;
import jalvilia.PropList;
import jalvilia.WorkSpace;

/**
 * Holds the function cells in cfgList. getChildren returns null, yet hasChildren reports whether
 * the list is non-empty.
 */
public class CFGList implements TreeNode
{
	/**
	 * comparator of cfg cell in order to sort the list.
	 *
	 */
	private class CFGComparator implements Comparator<CFGCell>
	{
		CFGComparator()
		{}

		public int compare(CFGCell cell1, CFGCell cell2)
		{
			String name1 = cell1.getName();
			String name2 = cell2.getName();
			// Case-sensitive order on display names, for example "Zeta" sorts before "alpha". A
			// null name throws NullPointerException.
			return name1.compareTo(name2);
		}
	}

	/**
	 * symbol identifier used to retrieve the symbol informations.
	 */
	private static Identifier symbol_id = null;
	private ArrayList<CFGCell> cfgList = new ArrayList<CFGCell>();
	private Prog m_prog;
	private FrameWorkTreeNode parent;

	/**
	 * The default constructor of the CFGList
	 * @param parent the parent node
	 * @param prog the program
	 */
	public CFGList(FrameWorkTreeNode parent, Prog prog)
	{
		m_prog = prog;
		this.parent = parent;
	}

	/** 
	 * Constructor of the CFGList without prog.
	 */
	public CFGList()
	{}
	
	/**
	 * @param prog the m_prog to set
	 */
	public void setProg(Prog prog)
	{
		this.m_prog = prog;
	}

	
	/**
	 * add cell to cfglist
	 * @param cfg the cfg to add
	 * @param label the name to display, or null to keep the CFG label
	 */
	public void addCFG(CFG cfg, String label)
	{
		CFGCell cfgCell = new CFGCell(cfg, this);

		// The cell is added before the label is applied. setName must come after construction,
		// because the cell constructor sets the CFG label as the name.
		cfgList.add(cfgCell);
		if (label != null)
		{
			cfgCell.setName(label);
		}
	}

	public ArrayList<CFGCell> getCFGList()
	{
		// Sorts in place on every call and returns the live backing list, so changes made by
		// callers affect this node.
		sortCFGList();
		return cfgList;
	}

	/**
	 * fill the list with the CFGs of the workspace, if the list is empty
	 */
	public void fillList(WorkSpace ws)
	{
		// Fills only an empty list. Later calls do nothing until clearList or removeAllCFG runs.
		if (cfgList.size() == 0)
		{
			CFGInfo cfgInfo = ws.getCFGInfo();

			for (CFG cfg : cfgInfo.getCFGs())
			{
				String label = cfg.getLabel();
				// m_prog must have been set through the two-argument constructor or setProg, or
				// this throws NullPointerException.
				if (m_prog.isShown(label))
				{
					addCFG(cfg, null);
				}


				// symbol_id is static, so the lookup runs once and is shared by every instance.
				if (symbol_id == null)
				{
					symbol_id = Identifier.get("jalrotra::FUNCTION_LABEL");
					assert symbol_id != null;
				}
				String lab = cfg.getLabel();
				{
					if (!m_prog.isShown(label) && m_prog.isShown(lab))
					{
						addCFG(cfg, lab);
					}
				}
			}
		}
	}

	/**
	 * @param adr the address to lookup
	 * @return the first cell that matches the address, null in case not found
	 */
	public CFGCell findCFG(Address adr)
	{
		CFGCell cell = null;
		for (CFGCell c : cfgList)
		{
			// Returns the first match in the current order, which depends on whether getCFGList
			// has already sorted the list.
			if (c.getCFG().getAddress().getValue() == adr.getValue())
			{
				cell = c;
				break;
			}

		}
		return cell;
	}

	/**
	 * remove all the cells in the cfgList
	 */
	public void clearList()
	{
		// Replaces the list object, so a list previously returned by getCFGList keeps its old
		// cells.
		cfgList = new ArrayList<CFGCell>();
	}

	/**
	 * sort the cfgList，with the function names.
	 */
	public void sortCFGList()
	{

		Collections.sort(cfgList, new CFGComparator());
	}

	/**
	 * @return null, the cells are not returned as children.
	 */
	@Override
	public TreeNode[] getChildren()
	{
		return null;
	}

	/**
	 * @return get the parent workspace
	 */
	@Override
	public WorkSpace getWorkSpace()
	{
		return parent.getWorkSpace();
	}

	/**
	 * @return get the parent
	 */
	@Override
	public TreeNode getParent()
	{
		return parent;
	}

	/**
	 * @return the workspace, used as the program object
	 */
	@Override
	public PropList getProgObjet()
	{
		return getWorkSpace();
	}

	/**
	 * @return if this node has some children. Always return true if the list is not empty.
	 */
	@Override
	public boolean hasChildren()
	{
		return !cfgList.isEmpty();
	}

	/**
	 * @return null nothing to return
	 */
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	/**
	 * the name to show corresponding to list. 
	 */
	@Override
	public String toString()
	{
		return "Functions";
	}

	/**
	 * remove all the cfgs in the list.
	 */
	public void removeAllCFG()
	{
		// Clears in place, so lists previously returned by getCFGList become empty too.
		cfgList.clear();
	}

	@Override
	public Prog getProgram()
	{
		return parent.getProgram();
	}

	/**
	 * Returns null, this item doesn't appear in viewitem view
	 */
	@Override
	public ViewItem getViewItem(ViewItem viewItem)
	{
		return null;
	}

	@Override
	public String getToolTip()
	{
		return "Functions contained within the program";
	}
}
