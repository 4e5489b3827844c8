/*
 * Shows the tasks of one program as a two-column tree (name and value) in a JFace tree viewer
 * inside an Eclipse view. The view listens to workbench post-selections: when another part selects
 * a TreeNode of a different program, setProgram rebuilds taskCellItemList from that program and
 * registers the view as its listener. Selections inside the view are walked up to their owning
 * TaskCellItem, which becomes the current task, is colorized through the plugin and is passed to
 * the statistics menu. Items change themselves through the shared Monitor and the two
 * EditingSupport classes, and cell editors open only on a second click of an already selected row.
 * A hover listener draws its own tooltip shell.
 */
package adtree.views.task;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.Task;
import adtree.ViewItems.DebugInfoItem;
import adtree.ViewItems.ItemItem;
import adtree.ViewItems.Monitor;
import adtree.ViewItems.PropertyCustomItem;
import adtree.ViewItems.TaskCellItem;
import adtree.ViewItems.TaskLoopItem;
import adtree.ViewItems.ViewItem;
import adtree.treenode.TreeNode;
import adtree.views.task.actions.StatisticsMenuAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jalvilia.CFG;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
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
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ViewTask extends ViewPart implements ISelectionListener,
											 Prog.Listener 
{
	/**
	 * Orders items by String.compareTo on their names, so the order is case-sensitive and a null
	 * name would throw a NullPointerException.
	 */
	private class taskComparator implements Comparator<ViewItem> 
	{
	    public int compare(ViewItem item1, ViewItem item2) 
	    {
	        String name1 = item1.getName(); 
	        String name2 = item2.getName();

			return name1.compareTo(name2);
	    }
	}
	
	public Composite getCompositeParent()
	{
		return parent;
	}
	
	/**
	 * Given to items through root and the cell editors so they can ask this view to refresh a row,
	 * expand it by one level, or start editing it; each call is forwarded to this view's own
	 * methods.
	 */
	private Monitor monitor 
		= new Monitor.ViewPartMonitor(this) {
			public void refresh(ViewItem item) {
				ViewTask.this.refresh(item);
			}
			public void show(ViewItem item) {
				ViewTask.this.reveal(item, 1);
			}
			public void edit(ViewItem item) {
				ViewTask.this.edit(item);
			}
	};
	
	/**
	 * Hidden parent of every top-level item: it exposes the view's monitor, and when asked to
	 * remove a property it drops that item from the top-level list and refreshes the whole tree.
	 */
	private ViewItem root = new ViewItem.Default() {
		public Monitor getMonitor() {
			return monitor;
		}
		public void removeProperty(ViewItem target) {
			ViewTask.this.taskCellItemList.remove(target);
			ViewTask.this.refresh();
		}
	};


	private TreeViewer viewer;
	/**
	 * Top-level rows and also the viewer input; the content provider reads this list directly, so
	 * any change to it needs a viewer refresh before it shows.
	 */
	private List<ViewItem> taskCellItemList = new ArrayList<ViewItem>();
	private DebugInfoItem taskDPCellItem;
	private Composite parent;
	private Action doubleClickAction;

	private StatisticsMenuAction m_statsMenu = null;
	private Prog prog;

	/**
	 * Task whose row, or a row below it, was last selected in this view; reset to null whenever
	 * the program changes.
	 */
	private TaskCellItem m_selectedTask = null;

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(final Composite parent) {
	    // Kept for the tooltip, which opens its shell on this parent's shell.
	    this.parent = parent;

	    ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();

		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setUseHashlookup(true);
		viewer.getTree().setHeaderVisible(true);

	    // The custom activation strategy makes a click start cell editing only on an element that
	    // was already the single selection.
	    TreeViewerEditor.create(viewer, null,
	    			new SecondClickViewerEditorActivation(viewer),
	    			ColumnViewerEditor.DEFAULT);

	    TreeViewerColumn column1 = new TreeViewerColumn(viewer, SWT.LEFT);
	    column1.getColumn().setText("Name");
	    column1.getColumn().setWidth(225);

	    TreeViewerColumn column2 = new TreeViewerColumn(viewer, SWT.LEFT);
	    column2.getColumn().setText("Value");
	    column2.getColumn().setWidth(125);

	    String[] columnNames = new String[] {"name", "values"};
	    viewer.setColumnProperties(columnNames);

	    viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new TableDecoratingLabelProvider(
				new ViewLabelProvider(), decorator));
		// The list is still empty here, so the tree stays blank until a program is set.
		viewer.setInput(taskCellItemList);

		viewer.getTree().setRedraw(true);

		// One listener for all four events: hovering shows a tooltip, while disposal, a key press
		// or mouse movement hides it.
		Listener tableListener = new FakeToolTip();
		viewer.getTree().addListener(SWT.Dispose, tableListener);
		viewer.getTree().addListener(SWT.KeyDown, tableListener);
		viewer.getTree().addListener(SWT.MouseMove, tableListener);
		viewer.getTree().addListener(SWT.MouseHover, tableListener);

	    column1.setEditingSupport(new NameColumnEditingSupport());
	    column2.setEditingSupport(new ValueColumnEditingSupport());

	    // Entries are cleared each time the menu opens, so its items come only from contributions
	    // made through the site registration below.
	    MenuManager contextMenu = new MenuManager("#PopupMenu");
		contextMenu.setRemoveAllWhenShown(true);

		Menu menu = contextMenu.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);

		// Hooking the listener before the action exists works because the listener reads
		// doubleClickAction only when a double click arrives.
		hookDoubleClickAction();
		makeActions();

		getSite().registerContextMenu(contextMenu, viewer);
		getSite().setSelectionProvider(viewer);

		// From here on selectionChanged receives selections from every part, this view included.
		getViewSite().getPage().addPostSelectionListener(this);
	}

	/**
	 * Detaches from the program and the page so neither calls back into a disposed viewer.
	 */
	public void dispose(){
		if (prog != null)
			prog.removeListener(this);
		getSite().getPage().removePostSelectionListener(this);
		super.dispose();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Double-click toggles the expanded state of the first selected element.
	 */
	private void makeActions() {
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				if (viewer.getExpandedState(obj)){
					viewer.setExpandedState(obj, false);
				}
				else {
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
	}

	/**
	 * Detaches the old program and disposes its task cells, then attaches the new one and fills
	 * the list with a debug-info item plus one TaskCellItem per task. Passing null leaves an empty
	 * tree, and passing the current program, as onReload does, rebuilds every cell from scratch.
	 */
	private void setProgram(Prog prog) {
		if(this.prog != null) {
			this.prog.removeListener(this);
			for(ViewItem task : taskCellItemList)
				if(task instanceof TaskCellItem)
					((TaskCellItem) task).dispose();
			taskCellItemList.clear();
		}
		this.prog = prog;
		// Also needed on the first call, when there is no old program to clear.
		this.taskCellItemList.clear();
		if(prog != null) {
			prog.addListener(this);
			taskDPCellItem = new DebugInfoItem(root,
					prog.getSourceManager());
			taskCellItemList.add(taskDPCellItem);

			for(Task elem : prog.getTasks()) {
				taskCellItemList.add(new TaskCellItem(
						new TaskCell(elem), root));
			}
			// Sorting covers the debug-info item too, so its position depends on its name like any
			// task.
			sortTaskCellList();
		}
		m_selectedTask = null;
		viewer.setInput(taskCellItemList);
		viewer.refresh();
	}

	public void setStatsMenu(StatisticsMenuAction statsMenu)
	{
		m_statsMenu = statsMenu;
	}

	/**
	 * Removes the row from both the list and the viewer, then selects the first remaining row, or
	 * clears the selection and current task when none is left.
	 */
	public void deleteTask(TaskCellItem task)
	{
		taskCellItemList.remove(task);
		viewer.remove(task);
		if(taskCellItemList.size() != 0)
		{
			viewer.setSelection(
					new StructuredSelection(taskCellItemList.get(0)));
		}
		else
		{
			viewer.setSelection(null);
			m_selectedTask = null;
		}
	}

	/**
	 * Needs a program to be set, because the task is created by prog. The new task becomes the
	 * current one and is selected once the list has been re-sorted and the viewer refreshed.
	 */
	public void addTask(CFG cfg, String name)
	{
		Task task = prog.makeTask(name, cfg.getAddress(), cfg);
		task.setCheckSum();
		TaskCell cell = new TaskCell(task);
		m_selectedTask = new TaskCellItem(cell, root);
		taskCellItemList.add(m_selectedTask);
		sortTaskCellList();
		viewer.refresh(true);
		viewer.setSelection(
				new StructuredSelection(taskCellItemList.get(
						taskCellItemList.indexOf(m_selectedTask))));
	}

	public void addTask(CFG cfg)
	{
		addTask(cfg, cfg.getLabel());
	}

	/**
	 * Selections from other parts can only switch the program; selections from this view pick the
	 * owning task. Branch order matters: the generic ViewItem branch starts its search at the
	 * parent, so a selected TaskCellItem must be caught first. The statistics menu is updated on
	 * every call, even when the current task did not change.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection select)
	{
		if(select instanceof IStructuredSelection)
		{
			Object selected
				= ((IStructuredSelection)select).getFirstElement();
			
			if (part != this) {
				if (selected instanceof TreeNode) {
					TreeNode node = (TreeNode) selected;
					// Selecting a node of the shown program leaves the view as it is; a node of
					// another program rebuilds the tree and clears the current task.
					if (node.getProgram() != prog)
						setProgram(node.getProgram());
				}
			}
			else if(selected instanceof TaskCellItem)
			{
				m_selectedTask = (TaskCellItem)selected;
				ADTREEPlugin.getDefault().setColorizedTask(
						m_selectedTask.getTask());
			}
			else if(selected instanceof TaskLoopItem)
			{
				ViewItem temp = ((TaskLoopItem)selected);
				// The loop has no null stop, so it relies on each TaskLoopItem having a
				// TaskCellItem among its ancestors.
				while(!(temp instanceof TaskCellItem))
				{
					temp = temp.getParent();
				}
				m_selectedTask = (TaskCellItem)temp;
				ADTREEPlugin.getDefault().setColorizedTask(
						m_selectedTask.getTask());
			}
			else if(selected instanceof PropertyCustomItem)
			{
				PropertyCustomItem temp = (PropertyCustomItem)selected;
				
				TaskCellItem task = getTaskCellItem(temp);
				if (task != null) {
					m_selectedTask = task;
					ADTREEPlugin.getDefault().setColorizedTask(
						task.getTask());
				}
			}
			else if(selected instanceof ViewItem)
			{
				// If no TaskCellItem is found above the item, the current task is left as it was.
				ViewItem temp = (ViewItem)selected;
				temp = temp.getParent();
				while(!(temp instanceof TaskCellItem) &&
						(temp != null))
				{
					temp = temp.getParent();
				}
				if(temp instanceof TaskCellItem)
				{
					m_selectedTask = (TaskCellItem)temp;
					ADTREEPlugin.getDefault().setColorizedTask(
							m_selectedTask.getTask());
				}
			}
			else
			{
				m_selectedTask = null;
			}
		}
		if(m_statsMenu != null && m_selectedTask != null)
		{
			m_statsMenu.setCurrentTask(m_selectedTask.getTask());
		}
		else if(m_statsMenu != null)
		{
			m_statsMenu.setCurrentTask(null);
		}
	}

	public TaskCellItem getCurrentTask()
	{
		return m_selectedTask;
	}

	/**
	 * Get the program whose tasks are shown.
	 * @return	Program or null.
	 */
	public Prog getCurrentProgram()
	{
		return prog;
	}

	/**
	 * Returns the item itself if it is a TaskCellItem, otherwise its nearest TaskCellItem
	 * ancestor, or null when there is none.
	 */
	private TaskCellItem getTaskCellItem(ViewItem item) {
		while (item != null) {
			if (item instanceof TaskCellItem)
				return (TaskCellItem) item;
			item = item.getParent();
		}
		return null;
	}

	private void sortTaskCellList()
	{
		Collections.sort(taskCellItemList, new taskComparator());
	}

	/**
	 * Passes the change to each task cell with its own task; the debug-info item is not notified.
	 */
	public void onChange(Prog prog) {
		for(ViewItem item : taskCellItemList)
			if(item instanceof TaskCellItem)
				((TaskCellItem) item).onChange(
						((TaskCellItem) item).getTask());
	}

	public void onClose(Prog prog) {
		setProgram(null);
	}

	/**
	 * Reloading rebuilds every cell, so the current task is cleared.
	 */
	public void onReload(Prog prog) {
		setProgram(this.prog);
	}

	public void onTaskAdd(Task task) {
	}

	/**
	 * Expands the item and its descendants down to the given depth; the monitor's show uses one
	 * level.
	 */
	public void reveal(ViewItem item, int level) {
		viewer.expandToLevel( item, level);
	}

	private abstract static class RunEdit implements Runnable {
		ViewItem item;

		public RunEdit(ViewItem item) {
			this.item = item;
		}
	}

	/**
	 * Deferred with asyncExec so it runs after the current event. Setting the selection first also
	 * stores the item in the activation strategy, whose check needs the single selected element to
	 * be this item; then column 1, the value, is edited.
	 */
	public void edit(final ViewItem item) {
		Display.getDefault().asyncExec(new RunEdit(item) {
			public void run() {
				viewer.reveal(item);
				viewer.setSelection(new StructuredSelection(item));
				viewer.editElement(item, 1);
			}
		});
	}

	public void refresh(ViewItem item) {
		viewer.refresh(item);
	}

	public void refresh() {
		viewer.refresh();
	}

	/**
	 * The item removes itself from its model, the viewer drops its row, and the whole tree is
	 * refreshed.
	 */
	public void delete(ViewItem item) {
		item.delete();
		viewer.remove(item);
		refresh();
	}

	/**
	 * Keeps at most one tooltip shell open. It is built on hover over the name column and
	 * remembers the hovered item so a click on the tooltip can select it.
	 */
	private class FakeToolTip implements Listener {
		Shell tip = null;
		Label label = null;
		ViewItem viewItem = null;

		public void handleEvent (Event event) {
			ViewerCell cell = null;
			switch (event.type) {
				case SWT.MouseHover:
					cell = viewer.getCell(new Point(event.x, event.y));
					if(cell == null)
						return;
					if(!(cell.getElement() instanceof ViewItem))
						return;

					// Hovering the value column shows no tooltip.
					int index = cell.getColumnIndex();
					if (index == 1)
						return;
					viewItem = (ViewItem)cell.getElement();
					if (cell == null) break;
					// Any earlier tooltip is closed before a new one is built, even if the new
					// item turns out to have no text.
					if (tip != null  && !tip.isDisposed ()) tip.dispose();

					String tooltip = viewItem.getToolTip(ViewTask.this);
					if(tooltip == null)
						return;

					Display display = parent.getShell().getDisplay();
					tip = new Shell (parent.getShell(), SWT.ON_TOP |
							SWT.NO_FOCUS | SWT.TOOL);
					tip.setBackground (
							display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					FillLayout layout = new FillLayout ();
					layout.marginWidth = 2;
					tip.setLayout (layout);
					label = new Label (tip, SWT.NONE);
					label.setForeground (
							display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					label.setBackground (
							display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					label.setData ("_TABLEITEM", cell);
					// Tabs are removed from the tooltip text before it is shown.
					label.setText (tooltip.replace("\t",""));
					label.addListener (SWT.MouseExit, labelListener);
					label.addListener (SWT.MouseDown, labelListener);
					Rectangle rect = cell.getBounds ();
					Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
					Point pt = viewer.getTree().toDisplay (rect.x, rect.y);

					// Converts the cell's top-left corner to display coordinates and places the
					// tooltip 20 pixels right of and below it, at its preferred size.
					tip.setBounds (pt.x + 20, pt.y+20, size.x, size.y);
					tip.setVisible (true);
					break;
				// Falls through: disposal, key presses and mouse moves all close the tooltip.
				case SWT.Dispose:
				case SWT.KeyDown:
				case SWT.MouseMove: {
					if (tip == null) break;
					tip.dispose ();
					tip = null;
					label = null;
					break;
				}
			}
		}

		/**
		 * Leaving the label closes its shell; pressing on it selects the item from the last hover
		 * in the tree.
		 */
		final Listener labelListener = new Listener () {
			public void handleEvent (Event event){
				Label label = (Label)event.widget;
				Shell shell = label.getShell ();
				switch (event.type) {
					case SWT.MouseExit:
						shell.dispose ();
						break;
					case SWT.MouseDown:
						viewer.setSelection(new StructuredSelection(viewItem));
						break;
				}
			}
		};
	}

	/**
	 * Edits the name column whenever the item allows name edits, using the same cell editor source
	 * as the value column.
	 */
	private class NameColumnEditingSupport extends EditingSupport {

		public NameColumnEditingSupport() {
			super(viewer);
		}

		protected boolean canEdit(Object element) {
			ViewItem item = (ViewItem) element;
			return item.canEditName();
		}

		protected CellEditor getCellEditor(Object element) {
			ViewItem item = (ViewItem) element;
			return item.getCellEditor(viewer.getTree(), monitor);
		}

		protected Object getValue(Object element) {
			ViewItem item = (ViewItem) element;
			return item.getName();
		}

		/**
		 * If renaming added properties, the row is expanded one level to show them; for example,
		 * going from 2 to 3 properties calls expandToLevel(item, 1).
		 */
		protected void setValue(Object element, Object value) {
			// A null value from the cell editor is ignored.
			if (value == null) return;
			ViewItem item = (ViewItem) element;
			int before = item.getProperties().size();
			item.setName(value);
			int after = item.getProperties().size();
			getViewer().update(element, null);
			if (after > before)
				viewer.expandToLevel(item, 1);
		}
	}

	/**
	 * Mirrors the name-column support, but uses canEdit, getValue and setValue for the value
	 * column.
	 */
	private class ValueColumnEditingSupport extends EditingSupport {

		public ValueColumnEditingSupport() {
			super(viewer);
		}

		protected boolean canEdit(Object element) {
			ViewItem item = (ViewItem) element;
			return item.canEdit();
		}

		protected CellEditor getCellEditor(Object element) {
			ViewItem item = (ViewItem) element;
			return item.getCellEditor(viewer.getTree(), monitor);
		}

		protected Object getValue(Object element) {
			ViewItem item = (ViewItem) element;
			return item.getValue();
		}

		/**
		 * As with names, the row is expanded one level when setting the value adds properties.
		 */
		protected void setValue(Object element, Object value) {
			if (value == null) return;
			ViewItem item = (ViewItem) element;
			int before = item.getProperties().size();
			item.setValue(value);
			int after = item.getProperties().size();
			getViewer().update(element, null);
			if (after > before)
				viewer.expandToLevel(item, 1);
		}
	}

	/**
	 * The ViewLabelProvider provides the contents for the columns in the tree
	 * viewer.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Column 0 shows the name and column 1 the string value; any other column or element gives
		 * null.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof ViewItem) {
				ViewItem item = (ViewItem) obj;
				switch (index) {
				case 0:
					return item.getName();
				case 1:
					return item.getStringValue();
				}
			}
			return null;
		}

		/**
		 * ItemItem images go in the value column and all other items' images in the name column;
		 * the cast assumes every element is a ViewItem.
		 */
		public Image getColumnImage(Object obj, int index) {
			if (!(obj instanceof ItemItem) && index == 0)
				return ((ViewItem) obj).getImage();
			else if (obj instanceof ItemItem && index == 1)
				return ((ViewItem) obj).getImage();
			else
				return null;
		}

		public Image getImage(Object obj) {
			return null;
		}
	}

	/**
	 * DecoratingLabelProvider only decorates the single text and image, so this class runs each
	 * column's text and image through the decorator. It falls back to the undecorated value when
	 * the decorator is absent or returns null.
	 */
	public class TableDecoratingLabelProvider extends DecoratingLabelProvider implements ITableLabelProvider {

		ITableLabelProvider provider;
		ILabelDecorator decorator;

		public TableDecoratingLabelProvider(ILabelProvider provider, ILabelDecorator decorator) {
			super(provider, decorator);
			// The wrapped provider must also implement ITableLabelProvider, or this cast fails.
			this.provider = (ITableLabelProvider) provider;
			this.decorator = decorator;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			Image image = provider.getColumnImage(element, columnIndex);
			if (decorator != null) {
				Image decorated = decorator.decorateImage(image, element);
				if (decorated != null)
					return decorated;
			}
			return image;
		}

		public String getColumnText(Object element, int columnIndex) {
			String text = provider.getColumnText(element, columnIndex);
			if (decorator != null) {
				String decorated = decorator.decorateText(text, element);
				if (decorated != null)
					return decorated;
			}
			return text;
		}


	}

	/**
	 * The roots are always taskCellItemList, whatever the input, and each ViewItem's children are
	 * its properties.
	 */
	class ViewContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			return taskCellItemList.toArray();
		}
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof ViewItem)
				return ((ViewItem) parentElement).getProperties().toArray();

			return null;
		}
		public Object getParent(Object element) {
			if(element instanceof ViewItem)
			{
				return ((ViewItem)element).getParent();
			}
			return null;
		}
		/**
		 * A null from getChildren, which happens for elements that are not ViewItems, counts as
		 * having children; only an empty array hides the expand arrow.
		 */
		public boolean hasChildren(Object element) {
			Object[] child = getChildren(element);
			if(child == null)
			{
				return true;
			}
			if(child.length == 0)
			{
				return false;
			}
			return true;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Starts cell editing only when the clicked element was already the
	 * single selected element.
	 */
	class SecondClickViewerEditorActivation extends
		ColumnViewerEditorActivationStrategy implements
			ISelectionChangedListener {

		private Object selectedElement;

		public SecondClickViewerEditorActivation(ColumnViewer viewer) {
			super(viewer);
			// Registering here lets the strategy see every selection change, programmatic ones
			// included.
			viewer.addSelectionChangedListener(this);
		}

		protected boolean isEditorActivationEvent(
    		ColumnViewerEditorActivationEvent event) {
			IStructuredSelection selection = (IStructuredSelection) getViewer()
					.getSelection();
			// Objects are compared by reference; a selection of two or more rows never starts an
			// editor.
			if (selection.size() == 1
					&& super.isEditorActivationEvent(event)
					&& selectedElement == selection.getFirstElement()) {
					return true;
			}
			return false;
		}

		/**
		 * Store a reference to the last selected element.
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection ss = (IStructuredSelection) event.getSelection();
				// With an empty or multiple selection, no element is stored, so no click can start
				// editing.
				if (ss.size() == 1) {
					selectedElement = ss.getFirstElement();
				} else {
					selectedElement = null;
				}
		}
	}

}
