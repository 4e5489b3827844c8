package adtree.treenode;

import adtree.Prog;
import adtree.ViewItems.FrameWorkItem;
import adtree.ViewItems.ViewItem;
import adtree.views.hierarchy.CFGList;

import java.util.ArrayList;

import jalvilia.File;
import jalvilia.PropList;
import jalvilia.WorkSpace;

/**
 * The FrameWorkTreeNode is the element of the graphical representation of the refinement.
 */
public class FrameWorkTreeNode implements TreeNode {
	Prog prog; //The program hosted by the framework
	protected ArrayList<TreeNode> children;
	protected String filePath = null; //This string will be the path of this file
	protected TreeNode parent;
	protected boolean setChild = false;
	protected String fileName = null;
	protected CFGList cfgList;
	protected FilterTreeNode m_filterTreeNode;
	
	/**
	 * The class constructor ; this one put a focus on the program this treeNode is foccused on, it will be the root of the hierarchy.
	 * @param prog
	 */
	public FrameWorkTreeNode(Prog prog) {
		super();
		this.prog = prog;
		children = new ArrayList<TreeNode>();

	}
	
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#hasChildren()
	 */
	public boolean hasChildren() {
		// Children are built once, on the first call, and again only after refresh.
		if (! setChild) {
			setChildren();
			setChild = true;
		}
		if(children.size()!=0) return true;
		return false;
		}
		//Cet element heberge 		- display filters ...
	private void setChildren() {
		// Order matters to the tree: file nodes first, in process order, then the filter node,
		// then the CFG list last. cfgList and m_filterTreeNode are only set here.
		int i=0;
		for (File file : prog.getWorkSpace().getProcess().getFiles()) {
				FileTreeNode fileTreeNode = new FileTreeNode(this,file);
				children.add(i++,fileTreeNode);
			}
		m_filterTreeNode = new FilterTreeNode(this, prog);
		children.add(m_filterTreeNode);
		cfgList = new CFGList(this, prog);
		cfgList.fillList(prog.getWorkSpace());
		children.add(cfgList);
		return;
		}
		public void refreshCFGList()
		{
			// Requires the children to have been built: cfgList stays null until the first hasChildren
			// call.
			cfgList.clearList();
			cfgList.fillList(prog.getWorkSpace());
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
		return prog.getWorkSpace();
	}
	/**
	 * 
	 * @return work space object
	 */
	public WorkSpace getWorkSpace() {
		return prog.getWorkSpace();
	}
	public String getFilePath() {
		// An unset path is replaced by "framework", and that value is stored.
		if (filePath==null) filePath="framework";
		return filePath;
	}
	public void setFilePath(String n) {
		filePath=n;
	}
	public String toString() {
		// With no file name set this reads "null - framework".
		return getFileName()+" - "+getFilePath();
	}
	protected void setParent(TreeNode dad) {
		parent=dad;
	}
	
	/* (non-Javadoc)
	 * @see adtree.treenode.TreeNode#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void refresh() {
		// The next hasChildren call rebuilds every child. cfgList and m_filterTreeNode keep the old
		// nodes until then.
		setChild=false;
		children.clear();
	}
	public Prog getProgram() {
		return prog;
	}
	public ViewItem getViewItem(ViewItem parent) {
		return new adtree.ViewItems.FrameWorkItem(this,parent);
	}
	@Override
	public String getToolTip() {
		return "Program "+fileName+" : "+filePath;
	}
}
