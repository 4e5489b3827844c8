package adtree.views.hierarchy;

import adtree.Prog;
import adtree.ViewItems.ViewItem;
import adtree.treenode.TreeNode;

import jalvilia.PropList;
import jalvilia.WorkSpace;

/**
 * Leaf node wrapping one FunctionFilter. Its label and tooltip depend on the filter type.
 */
public class FilterCell implements TreeNode
{
	private String m_name;
	private TreeNode m_parent;
	private FunctionFilter m_filter;

	public FilterCell(TreeNode parent, FunctionFilter filter)
	{
		m_parent = parent;
		m_filter = filter;
		// Type codes follow FunctionFilter.isFiltered: 0 starts with, 1 contains, 2 equals, 3 ends
		// with. Any other type leaves m_name null. The filter text is read only here, so the name
		// is fixed at construction.
		switch (m_filter.getType())
		{
		case 0:
			m_name = "Starting with " + m_filter.getFilter();
			break;
		case 1:
			m_name = "Containing " + m_filter.getFilter();
			break;
		case 2:
			m_name = "Being equal to " + m_filter.getFilter();
			break;
		case 3:
			m_name = "Ending with " + m_filter.getFilter();
			break;
		}
	}

	/**
	 * @param func the function to be filtered
	 * @return true if func has to be removed from the WS
	 */
	public boolean isFiltered(String func)
	{
		boolean res = false;
		// An inactive filter never filters any function.
		if (m_filter.isActive())
			res = m_filter.isFiltered(func);

		return res;
	}


	@Override
	public String toString()
	{
		return m_name;
	}

	/**
	 * @return the m_name
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @return the String Show / Hide
	 */
	public String getStringValue()
	{
		String res = "Show";
		if (m_filter.isActive())
			res = "Hide";
		return res;
	}

	/**
	 * @return m_filter activity
	 */
	public Object getValue()
	{
		// Returned boxed as an Integer: 1 when the filter is active, 0 otherwise.
		int res = 0;
		if (m_filter.isActive())
			res = 1;
		return res;
	}

	/**
	 * @return true if the filter is not active
	 */
	public boolean isActive()
	{
		return !m_filter.isActive();
	}

	/**
	 * @return the function filter
	 */
	public FunctionFilter getFFilter()
	{
		return m_filter;
	}

	/**
	 * @param activ whether the filter is active
	 */
	public void setActive(boolean activ)
	{
		// Writes through to the wrapped FunctionFilter, so every holder of the same filter sees
		// the change.
		this.m_filter.setActive(activ);
	}

	@Override
	public TreeNode getParent()
	{
		return m_parent;
	}

	@Override
	public TreeNode[] getChildren()
	{
		return null;
	}

	@Override
	public PropList getProgObjet()
	{
		return getWorkSpace();
	}

	@Override
	public WorkSpace getWorkSpace()
	{
		return m_parent.getWorkSpace();
	}

	@Override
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
		return m_parent.getProgram();
	}

	/**
	 * Returns null, this item doesn't appear in viewitem views
	 */
	@Override
	public ViewItem getViewItem(ViewItem parent)
	{
		return null;
	}

	@Override
	public String getToolTip()
	{
		String tip = null;
		// An unknown type gives a null tooltip.
		switch (m_filter.getType())
		{
		case 0:
			tip = "Filters functions starting with " + m_filter.getFilter();
			break;
		case 1:
			tip = "Filters functions containing " + m_filter.getFilter();
			break;
		case 2:
			tip = "Filters functions being equal to " + m_filter.getFilter();
			break;
		case 3:
			tip = "Filters functions ending with " + m_filter.getFilter();
			break;

		}
		return tip;
	}

}
