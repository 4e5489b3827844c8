/*
 * Shows every opened program in a two-column tree (name and value), under an invisible root whose
 * first child is the working node bound to a task, followed by one framework node per program.
 * Plugin, program and task listener callbacks add, remove, reset and refresh these nodes and then
 * redraw the affected subtree. Opening a segment node opens an instruction editor, and opening a
 * CFG cell opens a graph editor tied either to the working node's task or to the cell's program.
 * Filter cells in the value column switch between Show and Hide, which rebuilds the CFG list of
 * their framework node. createPartControl must run before any callback, because the callbacks use
 * the viewer and the working node it attaches.
 */
package adtree.views.hierarchy;

import adtree.ADTREEPlugin;
import adtree.ColorizeListener;
import adtree.Prog;
import adtree.SpecialControl;
import adtree.Task;
import adtree.editor.instEditor.InstEditorInput;
import adtree.editor.jung.CFGEditorInput;
import adtree.flowfacts.FlowFact;
import adtree.treenode.DummyTreeNode;
import adtree.treenode.FileTreeNode;
import adtree.treenode.FilterTreeNode;
import adtree.treenode.FrameWorkTreeNode;
import adtree.treenode.SegmentTreeNode;
import adtree.treenode.TreeNode;
import adtree.treenode.WorkingTreeNode;
import adtree.views.property.ViewProperty;
import adtree.views.task.WCETJob;

import java.util.Hashtable;

import jalvilia.Segment;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ViewHierarchy extends ViewPart implements ISelectionListener,
		Prog.Listener, ADTREEPlugin.Listener, Task.Listener, ColorizeListener {

	/**
	 * The registry comes from the plugin and is shared by all instances; the static block fills it
	 * once, and the label provider reads from it.
	 */
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault()
			.getImageRegistry();
	/**
	 * Each key also names its icon file: the static block loads key + ".png" from /icons/.
	 */
	private static final String CFG_IMAGE = "function2";
	private static final String WORSPACE_IMAGE = "appointment-reminder";
	private static final String CFG_FOLDER = "folder-cfg";
	private static final String FILTER_IMAGE = "filter";

	/**
	 * This is null until createPartControl builds it.
	 */
	public TreeViewer viewer;
	private Action doubleClickAction;
	/**
	 * This node is always kept as a child of the invisible root; only its task or program binding
	 * changes, through setTask, onWCET, onFlowfactAdd and reset.
	 */
	private WorkingTreeNode working = new WorkingTreeNode();
	/**
	 * Each open program is mapped to its node so that onClose and onReload can find the node and
	 * dispose can unregister from every program.
	 */
	private Hashtable<Prog, FrameWorkTreeNode> m_frameWorkTreeNodes = new Hashtable<Prog, FrameWorkTreeNode>();
	/**
	 * The root itself is never shown; the content provider returns its children as the top-level
	 * items.
	 */
	public DummyTreeNode invisibleRoot = new DummyTreeNode();
	private Composite m_parent;

	static {
		// Descriptors are resolved through the ViewProperty class, and the leading slash makes the
		// path absolute rather than relative to that class's package.
		String iconPath = "/icons/";
		imageRegistry
				.put(CFG_IMAGE, ImageDescriptor.createFromFile(
						ViewProperty.class, iconPath + CFG_IMAGE + ".png"));
		imageRegistry.put(WORSPACE_IMAGE, ImageDescriptor.createFromFile(
				ViewProperty.class, iconPath + WORSPACE_IMAGE + ".png"));
		imageRegistry.put(CFG_FOLDER,
				ImageDescriptor.createFromFile(ViewProperty.class, iconPath
						+ CFG_FOLDER + ".png"));
		imageRegistry.put(FILTER_IMAGE,
				ImageDescriptor.createFromFile(ViewProperty.class, iconPath
						+ FILTER_IMAGE + ".png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		m_parent = parent;
		// Selection is single because the double-click action and handleOpen only use the first
		// selected element.
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		nameColumn.getColumn().setText("Name");
		nameColumn.getColumn().setWidth(265);
		TreeViewerColumn valueColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		valueColumn.getColumn().setText("Value");
		valueColumn.getColumn().setWidth(85);
		// There is one property per column, in column order.
		String[] columnNames = new String[] { "name", "values" };

		viewer.setColumnProperties(columnNames);

		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The view site is used as the input object, and ViewContentProvider.getElements
		// recognizes it and redirects to the invisible root's children.
		viewer.setInput(getViewSite());

		// Only the value column gets editing support, and it edits filter cells only.
		valueColumn.setEditingSupport(new ValueColumnEditingSupport());
		
		// One listener instance serves all four events because it keeps the open tooltip shell
		// between them: hover opens the shell, and move, key press or dispose closes it.
		Listener tableListener = new FakeToolTip();
		viewer.getTree().addListener(SWT.Dispose, tableListener);
		viewer.getTree().addListener(SWT.KeyDown, tableListener);
		viewer.getTree().addListener(SWT.MouseMove, tableListener);
		viewer.getTree().addListener(SWT.MouseHover, tableListener);

		makeActions();

		hookContextMenu();

		hookDoubleClickAction();

		// Registering the viewer lets other parts and the context menu see the tree selection.
		getSite().setSelectionProvider(viewer);
		getSite().getPage().addPostSelectionListener(this);
		ADTREEPlugin.getDefault().addListener(this);
		ADTREEPlugin.getDefault().addColorizeListener(this);
		// The working node is added before any program node, so program nodes always follow it at
		// the top level.
		invisibleRoot.addChild(working);

		// Open the programs
		for (Prog prog : ADTREEPlugin.getDefault().getPrograms())
			onProgramOpen(prog);

	}

	@Override
	public void dispose() {
		// Each registration made in createPartControl, onProgramOpen and setTask is undone here
		// before the part is disposed.
		ADTREEPlugin.getDefault().removeListener(this);
		ADTREEPlugin.getDefault().removeColorizeListener(this);
		for (Prog prog : m_frameWorkTreeNodes.keySet())
			prog.removeListener(this);
		// The task listener is only added by setTask, so at most the current working task needs
		// removal.
		if (working.getTask() != null)
			working.getTask().removeListener(this);
		getSite().getPage().removePostSelectionListener(this);
		super.dispose();
	}

	public Composite getParent() {
		return m_parent;
	}

	/**
	 * Expands the filter node and its descendants down to the given depth.
	 */
	public void reveal(FilterTreeNode ftn, int level) {
		viewer.expandToLevel(ftn, level);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing; its entries come from contributions registered
		// through the site below.
		menuMgr.setRemoveAllWhenShown(true);

		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);

	}

	private void makeActions() {

		// Toggles the first selected element: an expanded node collapses and a collapsed one
		// expands.
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				if (viewer.getExpandedState(obj)) {
					viewer.setExpandedState(obj, false);
				} else {
					viewer.setExpandedState(obj, true);
				}
			}
		};
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
		// Open events are handled separately from double clicks so that editors open in addition
		// to the expansion toggle.
		viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				handleOpen(event);

			}
		});
	}

	/***
	 * Opens an editor for the opened item.
	 * 
	 * @param event the open event of the viewer
	 */
	private void handleOpen(OpenEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();

		Object obj = selection.getFirstElement();

		if (obj instanceof SegmentTreeNode) {
			SegmentTreeNode codeItemTN = (SegmentTreeNode) obj;
			// The segment node's program object is assumed to be a Segment; any other type fails
			// this cast.
			Segment segment = (Segment) codeItemTN.getProgObjet();
			InstEditorInput instEditorInput = new InstEditorInput(
					codeItemTN.getProgram(), codeItemTN.getFile(), segment);
			try {
				ADTREEPlugin
						.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.openEditor(instEditorInput,
								"adtree.editor.instEditor.InstEditorPart");
			} catch (PartInitException e) {
				// With assertions disabled a failed open is ignored here, whereas the CFG branch
				// logs its failure.
				assert false;
			}
		}

		if (obj instanceof CFGCell) {
			CFGCell cfgCell = (CFGCell) obj;
			final CFGEditorInput cfgEditorInput;
			// The parent decides the editor's context: CFGs under the working node get its task,
			// and all others get the program of the cell.
			if (cfgCell.getParent() instanceof WorkingTreeNode) {
				cfgEditorInput = new CFGEditorInput(cfgCell.getCFG(),
						((WorkingTreeNode) cfgCell.getParent()).getTask());
			} else {
				cfgEditorInput = new CFGEditorInput(cfgCell.getCFG(),
						cfgCell.getProgram());
			}

			try {
				ADTREEPlugin
						.getDefault()
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.openEditor(cfgEditorInput,
								"adtree.editor.jung.CFGEditorPart");
			} catch (PartInitException pie) {
				ADTREEPlugin.logError("can not open CFG editor", pie);
			}
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	class ViewContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		@Override
		public void dispose() {
		}

		/**
		 * The view site input maps to the invisible root's children; any other parent falls
		 * through to getChildren.
		 */
		@Override
		public Object[] getElements(Object parent) {
			// Root elements are "redirected"
			if (parent.equals(getViewSite()))
				return invisibleRoot.getChildren();
			return getChildren(parent);
		}

		@Override
		public Object getParent(Object child) {
			// CFG cells are handled apart from the others; every other element must be a TreeNode
			// or the cast fails.
			if (child instanceof CFGCell) {
				return ((CFGCell) child).getParent();
			} else
				return ((TreeNode) child).getParent();
		}

		@Override
		public Object[] getChildren(Object parent) {
			// The specialized nodes are tested before the generic TreeNode fallback, so CFG lists,
			// the working node and filter nodes list their CFGs or filters instead of their plain
			// children.
			if (parent instanceof CFGList) {
				return ((CFGList) parent).getCFGList().toArray();
			} else if (parent instanceof WorkingTreeNode) {
				return ((WorkingTreeNode) parent).getCFGList().toArray();
			} else if (parent instanceof FilterTreeNode) {
				return ((FilterTreeNode) parent).getFilterList().toArray();
			} else
				return ((TreeNode) parent).getChildren();
		}

		@Override
		public boolean hasChildren(Object parent) {
			// CFG cells are always leaves; every other element answers through
			// TreeNode.hasChildren.
			if (parent instanceof CFGCell)
				return false;
			return ((TreeNode) parent).hasChildren();
		}
	}

	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public String getColumnText(Object obj, int index) {
			// Column 0 shows the CFG name or the node's toString; column 1 shows text only for
			// filter cells, and null leaves a cell empty.
			switch (index) {
			// Name
			case 0:
				if (obj instanceof CFGCell) {
					return ((CFGCell) obj).getName();
				} else
					return obj.toString();

				// Value
			case 1:
				if (obj instanceof FilterCell) {
					FilterCell filter = (FilterCell) obj;
					return filter.getStringValue();
				}
				break;
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			// Images are only given in the name column, and the first matching type test decides
			// the icon.
			if (index == 0) {

				if (obj instanceof CFGList) {
					return imageRegistry.get(CFG_FOLDER);
				} else if (obj instanceof WorkingTreeNode || obj instanceof FileTreeNode) {
					return PlatformUI.getWorkbench().getSharedImages()
							.getImage(ISharedImages.IMG_OBJ_FOLDER);
				} else if (obj instanceof FrameWorkTreeNode) {
					return imageRegistry.get(WORSPACE_IMAGE);
				} else if (obj instanceof CFGList) {
					return imageRegistry.get(CFG_FOLDER);
				} else if (obj instanceof CFGCell) {
					return imageRegistry.get(CFG_IMAGE);
				} else if (obj instanceof FilterTreeNode) {
					return imageRegistry.get(FILTER_IMAGE);
				} else if (obj instanceof SegmentTreeNode) {
					return PlatformUI.getWorkbench().getSharedImages()
							.getImage(ISharedImages.IMG_OBJ_ELEMENT);
				}
			}
			return null;
		}
	}

	private class ValueColumnEditingSupport extends EditingSupport {

		public ValueColumnEditingSupport() {
			super(viewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			if (element instanceof FilterCell)
				return true;
			return false;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// The combo editor works with Integer indices, so 0 stands for Show and 1 for Hide.
			String[] elementsEnum = { "Show", "Hide" };

			ComboBoxCellEditor combo = new ComboBoxCellEditor(viewer.getTree(),
					elementsEnum, SWT.READ_ONLY);
			combo.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
			return combo;
		}

		@Override
		protected Object getValue(Object element) {
			// The value returned here is handed to the combo editor as its initial selection.
			FilterCell fc = (FilterCell) element;
			return fc.getValue();
		}

		@Override
		protected void setValue(Object element, Object value) {
			// A null value means no choice was made, so the filter is left unchanged.
			if (value == null)
				return;
			if (element instanceof FilterCell) {
				FilterCell fc = (FilterCell) element;
				// Set its value
				if (((Integer) value).intValue() == 0) {
					fc.setActive(false);
				} else {
					fc.setActive(true);
				}

				// Refresh its view
				((FrameWorkTreeNode) fc.getParent().getParent()).refreshCFGList();
				getViewer().refresh(fc.getParent().getParent());
				getViewer().update(element, null);

			}
		}

	}

	@Override
	public void onChange(Prog prog) {

	}

	/**
	 * The working node is reset only when it is bound to the closing program; unregistering comes
	 * before the node lookup, so it happens even when no node is mapped.
	 */
	@Override
	public void onClose(Prog prog) {
		// Remove the working tree node
		if (working.getProgram() == prog) {
			working.reset();
		}
		// Remove all references to that program
		prog.removeListener(this);
		FrameWorkTreeNode node = m_frameWorkTreeNodes.get(prog);
		if (node == null)
			return; // Ain't here
		m_frameWorkTreeNodes.remove(prog);
		invisibleRoot.removeChildren(node);

		// If there is a next element, select it
		if (invisibleRoot.hasChildren()) {
			// After removal the first remaining top-level child is selected, which is the working
			// node whenever it is still first.
			viewer.setSelection(new StructuredSelection(invisibleRoot.getChildren()[0]));
		}
		viewer.refresh();
	}

	@Override
	public void onReload(Prog prog) {

		// Programs without a node are ignored; otherwise the node rebuilds its content and its
		// subtree is redrawn.
		FrameWorkTreeNode node = m_frameWorkTreeNodes.get(prog);
		if (node == null)
			return; // Ain't here

		// Refresh the CFG list
		node.refresh();

		// Redraw this node
		viewer.refresh(node);

		// A working node bound to the reloaded program is reset so it no longer shows the earlier
		// results.
		if (working.getProgram() == prog) {
			working.reset();
			viewer.refresh(working);
		}
	}

	@Override
	public void onProgramOpen(Prog prog) {
		// The view registers for this program's events so that onReload and onClose reach it.
		prog.addListener(this);
		FrameWorkTreeNode fWTreeNode = new FrameWorkTreeNode(prog);
		fWTreeNode.setFileName(prog.getFile().getName());
		fWTreeNode.setFilePath(prog.getFile().getProjectRelativePath()
				.toString());
		m_frameWorkTreeNodes.put(prog, fWTreeNode);
		invisibleRoot.addChild(fWTreeNode);
		// The viewer is refreshed before the new node is expanded, because expandToLevel needs the
		// viewer to know the node's item.
		viewer.expandToLevel(invisibleRoot, 1);
		viewer.refresh();
		viewer.expandToLevel(fWTreeNode, 1);
		// The view is brought to the front and the new program node is selected.
		getSite().getPage().activate(this);
		// Select the new one
		viewer.setSelection(new StructuredSelection(fWTreeNode));
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

	}

	@Override
	public void onTaskAdd(Task task) {

	}

	@Override
	public void onChange(Task task) {

	}

	@Override
	public void onControlAdd(SpecialControl control) {

	}

	@Override
	public void onControlRemove(SpecialControl control) {

	}

	@Override
	public void onAdd(FlowFact flowFact) {

	}

	@Override
	public void onRemove(FlowFact flowFact) {

	}

	@Override
	public void onWCET(Task task) {
		// The task is bound without adding a listener, unlike setTask, and two levels are expanded
		// so the task's CFGs become visible.
		working.setTask(task);
		this.viewer.expandToLevel(this.working, 2);
		viewer.refresh(working);
	}

	@Override
	public void onFlowfactAdd(Task task) {
		working.setTask(task);
		this.viewer.expandToLevel(this.working, 2);
		viewer.refresh(working);
	}

	@Override
	public void onRemove(Task task) {
		// The view stops listening to the removed task and clears the working node.
		task.removeListener(this);
		working.reset();
		viewer.refresh(working);
	}

	/**
	 * Passing the current task does nothing, which avoids registering twice; otherwise the old
	 * task is unregistered before the new one is bound and listened to, so task must be non-null.
	 */
	private void setTask(Task task) {
		if (task == working.getTask())
			return;
		if (working.getTask() != null)
			working.getTask().removeListener(this);
		working.setTask(task);
		task.addListener(this);
		viewer.refresh(working);
	}

	@Override
	public void changeTask(Task task) {
		setTask(task);
	}

	@Override
	public void refresh() {
	}
	
	/**
	 * The CFG list is rebuilt first so that the refresh redraws the new content.
	 */
	public void refresh(FrameWorkTreeNode tn) {
		tn.refreshCFGList();
		viewer.refresh(tn);
	}

	@Override
	public void onStatChange(Task task) {

	}

	/**
	 * The colorized flag is ignored: any colorization change binds the given task to the working
	 * node.
	 */
	@Override
	public void setColorization(boolean colorized, Task task) {
		this.setTask(task);
	}

	@Override
	public void onWCETCompute(WCETJob job) {

	}

	/**
	 * At most one tooltip shell is open at a time; m_tip and m_label are null while none is shown.
	 */
	private class FakeToolTip implements Listener {
		private Shell m_tip = null;
		private Label m_label = null;
		private TreeNode m_treeNode = null;

		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.Dispose:
			case SWT.KeyDown:
			case SWT.MouseMove: {
				// If no tooltip is open, move, key and dispose events do nothing.
				if (m_tip == null)
					break;
				m_tip.dispose();
				m_tip = null;
				m_label = null;
				break;
			}
			case SWT.MouseHover: {
				// Only TreeNode elements in the name column get a tooltip; hovering over the value
				// column or empty space shows nothing.
				ViewerCell cell = viewer.getCell(new Point(event.x, event.y));
				if (cell == null)
					return;
				if (!(cell.getElement() instanceof TreeNode))
					return;
				int index = cell.getColumnIndex();
				if (index == 1)
					return;
				m_treeNode = (TreeNode) cell.getElement();
				if (cell != null) {
					// Any previous tooltip shell is disposed before a new one is built.
					if (m_tip == null || !m_tip.isDisposed()) {
						if (m_tip != null)
							m_tip.dispose();
					}
					String tooltip = m_treeNode.getToolTip();
					// The hovered node is still recorded even when it has no tooltip text, so a
					// later tooltip click selects it.
					if (tooltip == null) {
						return;
					}
					Display display = getParent().getShell().getDisplay();
					m_tip = new Shell(getParent().getShell(), SWT.NO_FOCUS
							| SWT.ON_TOP | SWT.TOOL);
					m_tip.setBackground(display
							.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					FillLayout layout = new FillLayout();
					layout.marginWidth = 2;
					m_tip.setLayout(layout);
					m_label = new Label(m_tip, SWT.NONE);
					m_label.setForeground(display
							.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					m_label.setBackground(display
							.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					// The hovered cell is attached to the label as data under this key.
					m_label.setData("_TABLEITEM", cell);
					m_label.setText(tooltip.replace("\t", "")); // Strip tabs
					m_label.addListener(SWT.MouseExit, labelListener);
					m_label.addListener(SWT.MouseDown, labelListener);
					Rectangle rect = cell.getBounds();
					Point size = m_tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					// Convert the cell position to display coordinates and
					// add an offset
					Point pt = viewer.getTree().toDisplay(rect.x, rect.y);
					// The tooltip sits 20 pixels right of and below the cell's top-left corner in
					// display coordinates, sized to fit its text.
					m_tip.setBounds(pt.x + 20, pt.y + 20, size.x, size.y);
					m_tip.setVisible(true);
				}
				break;
			}
			}
		}

		/**
		 * Selects the hovered tree node when the tooltip is clicked and closes
		 * the tooltip when the mouse leaves it.
		 */
		final Listener labelListener = new Listener() {
			// The label fills the tooltip shell, so its mouse events stand for the whole tooltip.
			public void handleEvent(Event event) {
				Label label = (Label) event.widget;
				Shell shell = label.getShell();
				switch (event.type) {
				case SWT.MouseDown:
					// Clicking the tooltip selects its tree node
					viewer.setSelection(new StructuredSelection(m_treeNode));
					break;
				case SWT.MouseExit:
					// When the mouse leaves the label, its shell is disposed, which closes the
					// tooltip.
					shell.dispose();
					break;
				}
			}
		};
	}

}
