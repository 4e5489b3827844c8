/*
 * Lists the display filters of a Prog as FilterCells, creating one cell for each FunctionFilter
 * the program holds at construction. addFilter and removeFilter change both this list and the
 * program, so the two stay matched as long as the list is changed only through them. Callers reach
 * the cells through getFilterList, because getChildren returns null. The workspace and program are
 * delegated to the parent.
 */
package adtree.treenode;

import adtree.Prog;
import adtree.ViewItems.ViewItem;
import adtree.views.hierarchy.FilterCell;
import adtree.views.hierarchy.FunctionFilter;

import java.util.ArrayList;

import jalvilia.PropList;
import jalvilia.WorkSpace;

/*Arbre : noeud "filter display" */
public class FilterTreeNode implements TreeNode 
{
	private TreeNode m_parent;
	private Prog 	 m_prog;
	private ArrayList<FilterCell> m_filtersList;
	
	
	/**
	 * The class constructor ; builds one cell for each filter of the program.
	 * @param parent
	 */
	protected FilterTreeNode(FrameWorkTreeNode parent, Prog prog) 
	{
		super();		
		m_parent = parent;
		m_prog = prog;
		m_filtersList = new ArrayList<FilterCell>();
		for (FunctionFilter ff : m_prog.getFitlers())
		{
			m_filtersList.add(new FilterCell(this, ff));
		}
	}
	
	public void addFilter (int type, String filter)
	{
		// The cell and the program share this same FunctionFilter instance, so a later
		// removeFilter can hand the program the exact object it received.
		FunctionFilter ff = new FunctionFilter(filter, type, true);//adding a filter : set it to true non null
		m_filtersList.add(new FilterCell(this, ff));
		m_prog.addFilter(ff);
	}
	
	public void removeFilter(FilterCell fc)
	{
		// The cell is matched by equals; the program call still runs even if the cell was not in
		// this list.
		m_filtersList.remove(fc);
		m_prog.removeFilter(fc.getFFilter());
	}
	
	@Override
	public boolean hasChildren() 
	{
		return !m_filtersList.isEmpty();		
	}
	
	public String toString() 
	{
		return "Functions : Display Filters";
	}
	
	public ArrayList<FilterCell> getFilterList()
	{
		// This returns the live list itself, so edits made through it skip the program.
		return m_filtersList;
	}
	
	@Override
	public TreeNode[] getChildren() {

		return null;		
	}
	
	@Override
	public TreeNode getParent() {
		return m_parent;
	}	
		
	@Override
	public PropList getProgObjet() {
		return getWorkSpace();
	}
	
	@Override
	public Prog getProgram() {
		return m_parent.getProgram();
	}
	
	@Override
	public WorkSpace getWorkSpace() 
	{
		return m_parent.getWorkSpace();		
	}
	
	@Override
	public Object getAdapter(Class adapter) 
	{
		return null;
	}
	
	@Override
	public ViewItem getViewItem(ViewItem parent) {
		return null;
	}
	
	@Override
	public String getToolTip() {
		return "List of all filters";
	}

}
