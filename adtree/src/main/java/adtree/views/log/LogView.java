/*
 * Shows the tree of log entries for one task and follows the task selected anywhere in the
 * workbench page. A selected TaskCellItem goes through setTask, which moves this view's
 * task-listener registration to the new task and makes that task's root log the viewer input. When
 * a WCET computation starts, the input switches to the job's parser log, and this view listens to
 * that parser. onTopLog marks the entry being worked on as current, which the label provider draws
 * with the working icon; onTopEnd and onWCET clear it. createPartControl must run before any of
 * these callbacks, because they all use the viewer.
 */
package adtree.views.log;

import adtree.ADTREEPlugin;
import adtree.SpecialControl;
import adtree.Task;
import adtree.ViewItems.TaskCellItem;
import adtree.flowfacts.FlowFact;
import adtree.util.Log;
import adtree.views.task.WCETJob;

import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * This view allows to display the log coming from the analyses.
 */
public class LogView extends ViewPart
implements Task.Listener, ISelectionListener, Log.Listener {
	
	
	// image stuff
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();
	private static final String
		ERROR_IMAGE = "log-error",
		FATAL_IMAGE = "log-fatal",
		INFO_IMAGE = "log-info",
		WARNING_IMAGE = "log-warning",
		PROC_IMAGE = "log-proc",
		WORKING_IMAGE = "log-working";
	/**
	 * Indexed by log level, so the order matters: level 0 maps to the fatal icon and level 2 to
	 * the warning icon.
	 */
	private static final String
		level_images[] = {
			FATAL_IMAGE,
			ERROR_IMAGE,
			WARNING_IMAGE,
			INFO_IMAGE,
			PROC_IMAGE,
			WORKING_IMAGE
		};
	static {
		// Runs once at class load and puts each icon into the plugin's shared registry under its
		// key.
		for(String nimg: level_images)
			imageRegistry.put(nimg, ImageDescriptor.createFromFile(
					LogView.class, "/icons/" + nimg + ".png"));
	}
	
	
	// fields	
	private TreeViewer viewer;
	/**
	 * Task whose log is shown and on which this view is registered as a listener; null when there
	 * is none.
	 */
	private Task task;
	/**
	 * Top-level entry the parser is working on. It is set and cleared inside display-thread
	 * runnables, and also directly in onWCET.
	 */
	private Log current;
	
	
	/**
	 * Build the view.
	 */
	public LogView() {
	}
	
	
	/**
	 * Display the log of the given task in this view.
	 * @param task	Task to display.
	 */
	public void setTask(Task task) {
		// Stops the view from registering twice on the same task.
		if(task == this.task)
			return;
		if(this.task != null)
			this.task.removeListener(this);
		this.task = task;
		// A null task leaves the viewer input unchanged, so the old log stays on screen.
		if(task != null) {
			task.addListener(this);
			viewer.setInput(task.getLog());
		}
	}
	
	
	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider());
		// Publishes the selected log entry to the workbench selection service.
		getSite().setSelectionProvider(viewer);
		// Post-selection events arrive only after the selection settles. The listener is removed
		// again in dispose.
		getSite().getPage().addPostSelectionListener(this);
	}

	
	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		getSite().getPage().removePostSelectionListener(this);
		// Passing null unregisters this view from its current task.
		setTask(null);
		super.dispose();
	}


	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
	}
	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		// check type
		if(!(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection ssel = (IStructuredSelection)selection;
		if(ssel.isEmpty())
			return;
		// Only the first selected element is considered.
		Object obj = ssel.getFirstElement();
		if(!(obj instanceof TaskCellItem))
			return;
		
		// select the right task	
		TaskCellItem cell = (TaskCellItem)obj;
		setTask(cell.getTask());
	}
	
	
	/**
	 * Content provider for the log tree viewer.
	 */
	private class ContentProvider implements ITreeContentProvider {
	
		public Object[] getChildren(Object parentElement) {
			Log log = (Log)parentElement;
			Collection<Log> children = log.getChildren();
			return children.toArray();
		}

		public Object getParent(Object element) {
			Log log = (Log)element;
			// Log.NULL marks a top-level entry, and the viewer needs null for a root.
			if(log.getParent() == Log.NULL)
				return null;
			else
				return log.getParent();
		}

		public boolean hasChildren(Object element) {
			Log log = (Log)element;
			Collection<Log> children = log.getChildren();
			return !children.isEmpty();
		}

		public Object[] getElements(Object inputElement) {
			// The input log itself is never shown; its children become the top-level rows.
			return getChildren(inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}		
	}
	
	
	/**
	 * Label provider for the log tree viewer.
	 */
	private class LabelProvider implements ILabelProvider {

		public Image getImage(Object element) {
			Log log = (Log)element;
			// The working icon takes priority over the level icon while the parser is still on
			// this entry.
			if(log == current)
				return imageRegistry.get(WORKING_IMAGE);
			// Log.NONE gets no icon. Any other level is used directly as an index into
			// level_images, so it must lie between 0 and 5.
			if(log.getLevel() == Log.NONE)
				return null;
			else
				return imageRegistry.get(level_images[log.getLevel()]);
		}

		public String getText(Object element) {
			Log log = (Log)element;
			return log.getLabel();
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}		
	}
	
	
	// Task listener
	public void onAdd(FlowFact flowFact) {}
	public void onChange(Task task) {}
	public void onControlAdd(SpecialControl control) {}
	public void onControlRemove(SpecialControl control) {}
	public void onFlowfactAdd(Task task) {}
	public void onRemove(Task task) {}
	public void onRemove(FlowFact flowFact) {}
	public void onWCETCompute(WCETJob job) {
		// Registers on the parser so that onTopLog and onTopEnd arrive, then shows the parser's
		// log as it fills.
		job.getLogParser().addListener(this);
		viewer.setInput(job.getLogParser().getLog());
	}
	
	
	public void onWCET(Task task) {
		// Cleared immediately on the calling thread, before the posted runnable runs.
		current = null;
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Reads the view's task field when the runnable runs, not the task passed in.
				Log root = LogView.this.task.getLog();
				LogView.this.viewer.setInput(root);
				Log last = null;
				// Walks to the last top-level entry, which is then selected and scrolled into
				// view.
				for(Log log: root.getChildren())
					last = log;
				if(last != null) {
					viewer.setSelection(new StructuredSelection(last), true);
				}
			}
		});
	}

	@Override
	public void onStatChange(Task task) {
		
	}

	
	// Log.Listener
	public void onTopEnd(Log log) {
		// Refreshes only this subtree, with labels, so its working icon is replaced by its level
		// icon.
		// Parser events come from the job thread.
		viewer.getControl().getDisplay().asyncExec(() -> {
			current = null;
			viewer.refresh(log, true);
		});
	}
	
	
	public void onTopLog(Log log) {
		// The parser reports from the job thread, so the work is posted to the display thread.
		viewer.getControl().getDisplay().asyncExec(() -> {
			current = log;
			// A full refresh lets the new top entry appear before it is selected and revealed.
			viewer.refresh();
			viewer.setSelection(new StructuredSelection(log), true);
		});
	}
	
}
