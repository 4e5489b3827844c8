/*
 * An Eclipse view that shows, as a tree, the item last selected in another workbench part, with
 * Name, Type and Value columns. selectionChanged passes the selected object to addItem, which
 * wraps property-list items in FilteredViewItem and hands the result to SelectionItem.
 * SelectionItem holds at most one child under a fixed "Selection" node and refreshes the tree.
 * RootItem is the viewer input, and its only child is that SelectionItem. The providers and
 * MyEditingSupport read and write through ViewItem methods, and MyMonitor carries status messages
 * and refresh requests back to the view. The static viewer is set in createPartControl and must
 * exist before any method that uses it runs.
 */
package adtree.views.property;

import adtree.ADTREEPlugin;
import adtree.ViewItems.InstItem;
import adtree.ViewItems.ItemItem;
import adtree.ViewItems.Monitor;
import adtree.ViewItems.PropertyCellItem;
import adtree.ViewItems.ViewItem;
import adtree.ViewItems.ViewItemProvider;

import java.util.List;
import java.util.Vector;

import jalvilia.Inst;
import jalvilia.PropList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the properties of the item selected in other views.
 */

public class ViewProperty extends ViewPart implements ISelectionListener {

	/**
	 * Class loading needs the plugin's default instance, both here and in the static block below.
	 */
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();

	private static final String EMPTY_LISTE = "empty-directory";
	private static final String FULL_LISTE = "full-directory";
	/**
	 * Entries alternate a bare key with that key plus ".png". getImage later looks images up by
	 * the bare key.
	 */
	private static final String[] IMAGES = { EMPTY_LISTE, EMPTY_LISTE + ".png", FULL_LISTE, FULL_LISTE + ".png" };

	static {
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	}

	/**
	 * The tree viewer showing the selection
	 */
	private static TreeViewer viewer;
	private RootItem root = new RootItem();
	/**
	 * SelectionItem's constructor adds itself to root's children, so root has to be initialised
	 * first, as the field order ensures.
	 */
	private SelectionItem selection = new SelectionItem(root);
	private MyMonitor monitor = new MyMonitor();

	/**
	 * The constructor.
	 */
	public ViewProperty() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Hash lookup makes refresh, reveal and update find tree items through the elements'
		// equals and hashCode.
		viewer.setUseHashlookup(true);

		// Add 2 columns
		TreeColumn column = new TreeColumn(viewer.getTree(), SWT.LEFT);
		column.setText("Name"); //$NON-NLS-1$
		column.setWidth(400);

		TreeColumn column2 = new TreeColumn(viewer.getTree(), SWT.LEFT);
		column2.setText("Type"); //$NON-NLS-1$
		column2.setWidth(150);

		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setVisible(true);

		// Only the value column is a TreeViewerColumn, because it needs EditingSupport. The first
		// two columns are plain SWT columns.
		TreeViewerColumn column3 = new TreeViewerColumn(viewer, SWT.LEFT);
		column3.getColumn().setText("Value");
		column3.getColumn().setWidth(250);
		column3.setEditingSupport(new MyEditingSupport());

		String[] properties = { "Object", "type", "values" };
		viewer.setColumnProperties(properties);

		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());

		viewer.getTree().setLinesVisible(true);

		// The content provider ignores this input and reads root directly.
		viewer.setInput(root);

		hookContextMenu();

		// Listen to selection.
		getViewSite().getPage().addPostSelectionListener(this);

		// Listen to double-click.
		viewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {

				StructuredSelection sel = ((StructuredSelection) event.getSelection());
				Object o = sel.getFirstElement();

				if ((o instanceof SaveObject)) {

				}

				else if (o instanceof ViewItem) {

					ViewItem item = (ViewItem) o;
					if (item.getParent() == null) {
						return;
					}
				}

			}
		});

	}

	@Override
	public void dispose() {
		// Unregistering is what stops the page from calling selectionChanged on a disposed view.
		getSite().getPage().removePostSelectionListener(this);
		super.dispose();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void hookContextMenu() {

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it is shown, so the contributions registered below refill
		// it every time.
		menuMgr.setRemoveAllWhenShown(true);

		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * provides the element contained in the viewer for the Viewer
	 * 
	 */
	class ViewContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// The result is root's children, which is just the SelectionItem node.
			return root.getProperties().toArray();
		}

		public Object[] getChildren(Object parentElement) {

			return ((ViewItem) parentElement).getProperties().toArray();

		}

		public Object getParent(Object element) {
			return ((ViewItem) element).getParent();
		}

		public boolean hasChildren(Object element) {
			// Calling getProperties here triggers FilteredViewItem's filtering and caching the
			// first time it runs.
			return !((ViewItem) element).getProperties().isEmpty();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * The label provider for the Viewer
	 */
	private class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * get the column text for the element and the column index {@inheritDoc}
		 */
		public String getColumnText(Object element, int columnIndex) {

			ViewItem item = (ViewItem) element;

			// Column 0 shows the name, 1 the type and 2 the string value. Any other index gets
			// null.
			switch (columnIndex) {
			case 0:
				return item.getName();
			case 1:
				return item.getType();
			case 2:
				return item.getStringValue();
			default:
				return null;
			}
		}

		public Image getColumnImage(Object element, int columnIndex) {
			ViewItem item = (ViewItem) element;

			switch (columnIndex) {
			case 0:
				return item.getImage();

			// The value column shows the boolean image for property cells and the item's own image
			// for ItemItem. Other items get no image.
			case 2:
				if (element instanceof PropertyCellItem) {
					PropertyCellItem cell = (PropertyCellItem) element;
					return cell.getBoolImage();
				}

				else if (element instanceof ItemItem) {
					return item.getImage();
				}

				return null;

			default:
				return null;

			}
		}
	}

	public void setSaveList(ElementList list) {
		viewer.refresh(true);

	}

	public void refreshViewer() {

		viewer.refresh(true);

	}

	public void addSelectProp(ViewItem item) {

	}

	private void addItem(ViewItem item) {
		if (item != null) {
			// Only property-list items are wrapped for filtering. A null item passes straight
			// through and clears the selection.
			if (item instanceof ViewItem.PropListItem) {
				item = new FilteredViewItem(item);
			}
		}
		selection.setSelection(item);
	}

	/**
	 * listen to selection from other view
	 * {@inheritDoc}
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		// Ignoring the view's own selections keeps a click in this tree from replacing what the
		// tree shows.
		if (part == this)
			return;

		// Empty or non-structured selections leave the current display as it is.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object first = ((IStructuredSelection) selection).getFirstElement();

			if (first instanceof ViewItem) {
				addItem((ViewItem) first);
			}

			else if (first instanceof ViewItemProvider) {
				addItem(((ViewItemProvider) first).getViewItem(null));
			}

			else if (first instanceof PropList) {
				// A selected PropList is cast to Inst, so any other PropList type throws
				// ClassCastException here.
				addItem(new InstItem((Inst) first, null));
			}

			else {
				// clear selection
				addItem(null);
			}

			return;
		}
	}

	private class RootItem extends ViewItem.Default {

		Vector<ViewItem> children = new Vector<ViewItem>();

		@Override
		public List<ViewItem> getProperties() {
			return children;
		}
	}

	private class SelectionItem extends ViewItem.Default {

		Vector<ViewItem> children = new Vector<ViewItem>();

		public SelectionItem(RootItem parent) {
			super(parent);
			parent.children.add(this);
		}

		@Override
		public Image getImage() {
			// The icon shows whether a selection is currently being displayed.
			if (children.isEmpty())
				return imageRegistry.get(EMPTY_LISTE);
			else
				return imageRegistry.get(FULL_LISTE);
		}

		@Override
		public String getName() {
			return "Selection"; //$NON-NLS-1$
		}

		@Override
		public List<ViewItem> getProperties() {
			return children;
		}

		public void setSelection(ViewItem item) {
			// Clearing before inserting keeps at most one child, the latest selection.
			children.clear();

			if (item != null) {
				children.insertElementAt(item, 0);
			}

			viewer.refresh();
			// Expanding every level calls getProperties on each descendant.
			viewer.expandToLevel(this, AbstractTreeViewer.ALL_LEVELS);
		}
	}

	private class MyEditingSupport extends EditingSupport {

		public MyEditingSupport() {
			super(viewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			ViewItem item = (ViewItem) element;
			return item.canEdit();
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			ViewItem item = (ViewItem) element;
			return item.getCellEditor(viewer.getTree(), monitor);
		}

		@Override
		protected Object getValue(Object element) {
			ViewItem item = (ViewItem) element;
			return item.getValue();
		}

		@Override
		protected void setValue(Object element, Object value) {
			// A null value is dropped, and the item keeps its previous value.
			if (value == null)
				return;

			ViewItem item = (ViewItem) element;

			// Setting a value may add children. For example, if the count goes from 0 to 3, the
			// item is expanded one level so the new children show.
			int before = item.getProperties().size();
			item.setValue(value);
			int after = item.getProperties().size();

			// Passing null as the property list redraws every label of the element.
			getViewer().update(element, null);

			if (after > before) {
				viewer.expandToLevel(item, 1);
			}
		}
	}

	private class MyMonitor implements Monitor {

		@Override
		public void displayError(String text) {
			// Errors go to the status bar of this view. resetMessage clears it by passing null.
			ADTREEPlugin.getDefault().setStatusBarMessage(ViewProperty.this, text);
		}

		@Override
		public void edit(ViewItem item) {
		}

		@Override
		public void refresh(ViewItem item) {
			viewer.refresh(item);
		}

		@Override
		public void resetMessage() {
			ADTREEPlugin.getDefault().setStatusBarMessage(ViewProperty.this, null);
		}

		@Override
		public void show(ViewItem item) {
			viewer.reveal(item);
		}
	}
}
