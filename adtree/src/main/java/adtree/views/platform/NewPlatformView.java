/*
 * Fills a two-column Feature/Value tree with the hardware description of a task's workspace:
 * platform identification, processor with stages and queues, cache configuration and memory banks.
 * Selecting a TaskCellItem makes that task current, moves the listener registration to it, and
 * calls setWorkSpace. setWorkSpace unlocks the previous workspace, locks the new one, and rebuilds
 * invisibleRoot from PropertyCustomItem trees. The content provider always serves invisibleRoot.
 * The processor, cache and memory descriptions are looked up through Identifier keys that are
 * resolved lazily and kept in static fields. Task events keep the display in step: onWCET rebuilds
 * it, and onRemove empties it.
 */
package adtree.views.platform;

import adtree.ADTREEPlugin;
import adtree.SpecialControl;
import adtree.Task;
import adtree.ViewItems.PropertyCustomItem;
import adtree.ViewItems.TaskCellItem;
import adtree.ViewItems.ViewItem;
import adtree.flowfacts.FlowFact;
import adtree.util.Unit;
import adtree.views.property.ViewProperty;
import adtree.views.task.WCETJob;

import java.util.ArrayList;

import jalvilia.Address;
import jalvilia.Cache;
import jalvilia.CacheConfiguration;
import jalvilia.Identifier;
import jalvilia.WorkSpace;
import jalvilia.hard.Bank;
import jalvilia.hard.Memory;
import jalvilia.hard.Processor;
import jalvilia.hard.Queue;
import jalvilia.hard.Stage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class NewPlatformView extends ViewPart
implements ISelectionListener, Task.Listener {
	
	
	// fields
	static NewPlatformView view;
	TreeViewer viewer;
	/**
	 * Top-level rows. The content provider returns this list whatever the viewer input is, so
	 * clearing it empties the tree on the next refresh.
	 */
	private ArrayList<ViewItem> invisibleRoot = new ArrayList<ViewItem>();
	/**
	 * Held locked while it is displayed. It is unlocked when another workspace, or null, replaces
	 * it.
	 */
	WorkSpace currentWorkspace;
	Task currentTask;
	
		
	/**
	 * Images
	 */
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();
	private static final String
		PLATFORM_IMAGE = "preferences-desktop-theme",
		CACHE_IMAGE = "draw-clone",
		PROC_IMAGE = "microproc";
	static {
		String path = "/icons/";
		imageRegistry.put(PLATFORM_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, path + PLATFORM_IMAGE + ".png"));
		imageRegistry.put(CACHE_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, path + CACHE_IMAGE + ".png"));
		imageRegistry.put(PROC_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, path + PROC_IMAGE + ".png"));		
	}
	
	
	/**
	 * Indexed by a bank's type code; for example, type 2 gives "SPM".
	 */
	private static final String[] MEM_TYPES = { "none", "DRAM", "SPM", "ROM", "I/O" };
	private static String getMemType(int type) {
		// Negative codes and codes of 5 or more give "unknown".
		if(0 <= type && type < MEM_TYPES.length)
			return MEM_TYPES[type];
		else
			return "unknown";			
	}
	
	
	/**
	 * Identifier to get microprocessor data.
	 */
	private static Identifier PROC_ID;
	private static Processor getProcessor(WorkSpace ws) {
		// The identifier is looked up on the first call and then reused.
		if(PROC_ID == null)
			PROC_ID = Identifier.get("jalrotra::hard::PROCESSOR");
		return Processor.fromProp(ws, PROC_ID);
	}
	
	
	private static Identifier CACHE_CONFIGURATION_ID;
	private static CacheConfiguration getCacheConfiguration(WorkSpace ws) {
		// If the lookup returns null, the field stays null and is retried on the next call, which
		// meanwhile returns null.
		if(CACHE_CONFIGURATION_ID == null)
			CACHE_CONFIGURATION_ID = Identifier.get("jalrotra::hard::CACHE_CONFIGURATION");
		if(CACHE_CONFIGURATION_ID != null)
			return CacheConfiguration.fromProp(ws, CACHE_CONFIGURATION_ID);
		else
			return null;
	}
	
	
	private static Identifier MEMORY_ID;
	private static Memory getMemory(WorkSpace ws) {
		// Same lazy lookup as for the cache configuration: a null identifier gives a null memory,
		// so no memory section is built.
		if(MEMORY_ID == null)
			MEMORY_ID = Identifier.get("jalrotra::hard::MEMORY");
		if(MEMORY_ID != null)
			return Memory.fromProp(ws, MEMORY_ID);
		else
			return null;
	}
	
	
	// view
	public void createPartControl(Composite parent) {				

		viewer = new TreeViewer(parent, SWT.BORDER);
		
		Tree tree = viewer.getTree();
		// Fills the parent both ways and spans two grid columns.
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tree.setHeaderVisible(true);
		
		// Create the first column
	    TreeColumn column1 = new TreeColumn(tree, SWT.LEFT, 0);
	    // Column 0 receives the item name and column 1 its string value, as the label provider
	    // maps them.
	    column1.setText("Feature");
	    column1.setWidth(200);
	    // Create the second column
	    TreeColumn column2 = new TreeColumn(tree, SWT.LEFT, 1);
	    column2.setText("Value");
	    column2.setWidth(200);
						
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		
		// listen to changes of the selection
		getSite().getPage().addSelectionListener(this);
		
		// fill with existing data (in case of)
		Task task = ADTREEPlugin.getDefault().getColorizedTask();
		// Pre-fills from the colorized task. currentTask is not set here, so no task listener is
		// registered until a selection arrives.
		if(task != null && task.getWorkSpace() != null)
			setWorkSpace(task.getWorkSpace());
	}
		
	
	
	
	
	/**
	 * Display the description of a platform for a specific workspace.
	 */
	public void setWorkSpace(WorkSpace ws) {
		
		// clean old workspace
		if(currentWorkspace != null)
			currentWorkspace.unlock();
		// The field is replaced and the list cleared before the null check. A null workspace
		// therefore leaves the list empty, but setInput is skipped, so the tree only shows this
		// after a refresh.
		currentWorkspace = ws;		
		invisibleRoot.clear();
		if(currentWorkspace == null)
			return;
		
		// add some new items
		currentWorkspace.lock();	
		// The six-argument form gives the top-level section an icon; the child rows are built with
		// the four-argument form.
		PropertyCustomItem platform =
			new PropertyCustomItem(null, "platform", null, null, imageRegistry.get(PLATFORM_IMAGE), null);
			platform.addProperty(
					new PropertyCustomItem("architecture", null, currentWorkspace.getPlatform().getIdentification().getArchitecture(), platform));
			platform.addProperty(
					new PropertyCustomItem("ABI", null, currentWorkspace.getPlatform().getIdentification().getAbi(), platform));
			platform.addProperty(
					new PropertyCustomItem("machine", null, currentWorkspace.getPlatform().getIdentification().getMachine(), platform));
		invisibleRoot.add(platform);
				
		// add processor items
		Processor proc = getProcessor(currentWorkspace);
		// With no processor description, the whole processor section is left out.
		if(proc != null) {
			PropertyCustomItem processor =
				new PropertyCustomItem(null, "processor", null, null, imageRegistry.get(PROC_IMAGE), null);
			processor.addProperty(
					new PropertyCustomItem("frequency", null, Unit.frequencyToString(proc.getFreq()), processor));
			processor.addProperty(
					new PropertyCustomItem("architecture", null, proc.getArch(), processor));
			processor.addProperty(
					new PropertyCustomItem("model", null, proc.getModel(), processor));
			processor.addProperty(
					new PropertyCustomItem("builder", null, proc.getBuilder(), processor));
			PropertyCustomItem stages =
				new PropertyCustomItem("stages", null, proc.getBuilder(), processor);
				// Each pipeline stage becomes a child row built by fillStage.
				for(Stage stage: proc.getStages())
					stages.addProperty(fillStage(stages, stage));
			processor.addProperty(stages);
			PropertyCustomItem queues =
				new PropertyCustomItem("queues", null, proc.getBuilder(), processor);
				// Each queue becomes a child row built by fillQueue.
				for(Queue queue: proc.getQueues())
					queues.addProperty(fillQueue(queues, queue));
			processor.addProperty(queues);
			invisibleRoot.add(processor);
		}

		// add cache configuration items
		CacheConfiguration config = getCacheConfiguration(currentWorkspace);
		if(config != null) {
			Cache icache = config.getInstCache();
			Cache dcache = config.getDataCache();
			// With no cache at all, the section shrinks to a single "cache configuration: none"
			// row.
			if(icache == null && dcache == null)
				invisibleRoot.add(new PropertyCustomItem("cache configuration", null, "none", null));
			else {
				PropertyCustomItem cache_config =
					new PropertyCustomItem(null, "cache configuration", null, null, imageRegistry.get(CACHE_IMAGE), null);
				// The same object for both means a unified cache, shown once as "L1 cache" rather
				// than twice.
				if(icache == dcache) {
					if(icache != null)
						cache_config.addProperty(fillCache("L1 cache", icache));
				}
				else {
					if(icache != null)
						cache_config.addProperty(fillCache("L1 instruction cache", icache));
					if(dcache != null)
						cache_config.addProperty(fillCache("L1 data cache", dcache));
				}
				invisibleRoot.add(cache_config);
			}
		}
		
		// add memory stuff
		Memory mem = getMemory(currentWorkspace);
		if(mem != null) {
			PropertyCustomItem mem_item = new PropertyCustomItem(null, "memory", null, null, null, null);
			for(Bank bank: mem.getBanks()) {
				PropertyCustomItem bank_item =
				 new PropertyCustomItem(null, "bank " + bank.getName(), null, null, null, mem_item);
				mem_item.addProperty(bank_item);
				// Shows an inclusive end address. A top offset of 4352 gives an end offset of
				// 4351, while an empty bank gets an end offset of -1 in the top's page.
				Address top = bank.getTopAddress();
				Address addr;
				if(bank.getSize() != 0)
					addr = new Address(top.getPage(), top.getOffset() - 1);
				else
					addr = new Address(top.getPage(), -1);				
				bank_item.addProperty(
						new PropertyCustomItem(null, "range", null, bank.getAddress() + " - " + addr, null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null, "size", null, Unit.toBytes(bank.getSize()), null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null, "type", null, getMemType(bank.getType()), null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null, "read latency", null, bank.getLatency() + "", null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null, "write latency", null, bank.getWriteLatency() + "", null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null, "cached", null, bank.isCached() ? "yes" : "no", null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null, "on chip", null, bank.isOnChip() ? "yes" : "no", null, bank_item));
				bank_item.addProperty(
						new PropertyCustomItem(null,"writable", null, bank.isWritable() ? "yes" : "no", null, bank_item));
			}
			invisibleRoot.add(mem_item);
		}

		// The list becomes the input, and the content provider serves it from getElements.
		viewer.setInput(invisibleRoot);
		// Opens the top-level sections and their direct children; deeper levels such as stage
		// details stay collapsed.
		viewer.expandToLevel(2);
	}
		
	
	/**
	 * Create a view item to represent a cache.
	 * @param cache	Cache to represent.
	 * @return				View item ready to be shown.
	 */
	public ViewItem fillCache(String name, Cache cache) {
		// Builds one row for the cache, labelled with the given name, holding eight detail rows.
		// Sizes go through Unit.toBytes, and the policies appear by their names.
		PropertyCustomItem cache_item =
			new PropertyCustomItem(name, null, null, null);
			cache_item.addProperty(
					new PropertyCustomItem("cache size", null, Unit.toBytes(cache.getCacheSize()), cache_item));
			cache_item.addProperty(
					new PropertyCustomItem("block size", null, Unit.toBytes(cache.getBlockSize()), cache_item));
			cache_item.addProperty(
					new PropertyCustomItem("miss penalty", null, cache.getMissPenalty() + "", cache_item));
			cache_item.addProperty(
					new PropertyCustomItem("way count", null, cache.getWayCount() + "", cache_item));
			cache_item.addProperty(
					new PropertyCustomItem("row count", null, cache.getRowCount() + "", cache_item));
			cache_item.addProperty(
					new PropertyCustomItem("block count", null, cache.getBlockCount() + "", cache_item));
			cache_item.addProperty( 
					new PropertyCustomItem("replacement", null, Cache.getReplacementPolicyName(cache.getReplacementPolicy()), cache_item));
			cache_item.addProperty(
					new PropertyCustomItem("write", null, Cache.getWritePolicyName(cache.getWritePolicy()), cache_item));
		return cache_item;
	}


	/**
	 * Create a view item to represent a pipeline stage.
	 * @param stage	Stage to represent.
	 * @return				View item ready to be shown.
	 */
	public ViewItem fillStage(ViewItem parent, Stage stage) {
		// The row is named after the stage and holds type, width and latency children.
		PropertyCustomItem stage_item =
			new PropertyCustomItem(stage.getName(), null, null, parent);
			stage_item.addProperty(
					new PropertyCustomItem("type", null, Stage.getTypeName(stage.getType()), stage_item));
			stage_item.addProperty(
					new PropertyCustomItem("width", null, stage.getWidth() + "", stage_item));
			stage_item.addProperty(
					new PropertyCustomItem("latency", null, stage.getLatency() + "", stage_item));
		return stage_item;
	}
	
	
	public ViewItem fillQueue(ViewItem parent, Queue queue) {
		PropertyCustomItem queue_item =
			new PropertyCustomItem(queue.getName(), null, null, parent);
			// The size row is added only when the queue has an input stage, the same test used for
			// the input row below.
			if(queue.getInput() != null)
				queue_item.addProperty(
						new PropertyCustomItem("size", null, queue.getSize() + "", queue_item));
			if(queue.getInput() != null)
				queue_item.addProperty(
						new PropertyCustomItem("input", null, queue.getInput().getName(), queue_item));
			if(queue.getOutput() != null)
				queue_item.addProperty(
						new PropertyCustomItem("output", null, queue.getOutput().getName(), queue_item));
			// Adds one "intern" row per internal stage, named after that stage.
			for(Stage stage: queue.getInternals())
				queue_item.addProperty(
						new PropertyCustomItem("intern", null, stage.getName(), queue_item));
		return queue_item;		

	}
	
	
	public void setFocus() {
	}
	
	
	/**
	 * Stops listening to the page's selection and to the task on display.
	 */
	public void dispose() {
		// Undoes the registrations made in createPartControl and selectionChanged.
		getSite().getPage().removeSelectionListener(this);
		if(currentTask != null)
			currentTask.removeListener(this);
		super.dispose();
	}
	
	
	/**
	 * Content provider to provide to the viewer on demand.
	 */
	class ViewContentProvider implements ITreeContentProvider {
		
		public Object[] getChildren(Object parentElement) {
			// Elements that are not ViewItems give null instead of an array.
			if(parentElement instanceof ViewItem)
				return ((ViewItem)parentElement).getProperties().toArray();		
			return null;
		}

		
		public Object getParent(Object element) {
			if(element instanceof ViewItem) {
				ViewItem item = (ViewItem)element;
				return item.getParent();
			}
			return null;
		}

		
		public boolean hasChildren(Object element) {
			Object[] cs = getChildren(element);
			if(cs.length != 0)
				return true;
			else
				return false;
		}

		
		public Object[] getElements(Object inputElement) {
			// Ignores inputElement and returns a snapshot of the current top-level rows.
			return invisibleRoot.toArray();
		}
		
		
		public void dispose() {
		}
		
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
		
	}

	
	/**
	 * Provider to label the view items.
	 */
	private class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			// Only the Feature column carries an icon.
			if((element instanceof ViewItem) 
			&& (columnIndex == 0)) {
				ViewItem item = (ViewItem)element;
				return item.getImage();
			}
			return null;
		}
		
		
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof ViewItem) {
				ViewItem item = (ViewItem)element;
				// Any column index other than 0 or 1 gets no text.
				switch(columnIndex) {
					case 0:	return item.getName();
					case 1:	return item.getStringValue();
				}
			}
			return null;
		}
	}
	
	
	// Accessors
	
	public WorkSpace getWorkSpace() {
		return currentWorkspace;
	}
	

	
	// ISelectionListener
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(!(selection instanceof IStructuredSelection))
			return;
		Object first = ((IStructuredSelection)selection).getFirstElement();
		if(!(first instanceof TaskCellItem))
			return;
		TaskCellItem item = (TaskCellItem)first;
		// Acts only when the task changes, so reselecting the same task does not rebuild or relock
		// anything.
		if(item.getTask() != currentTask) {
			if(currentTask != null)
				currentTask.removeListener(this);
			currentTask = item.getTask();
			currentTask.addListener(this);
			setWorkSpace(currentTask.getWorkSpace());
			// Needed because setWorkSpace skips setInput when the workspace is null.
			viewer.refresh();
		}
	}

	
	// Task listener
	@Override
	public void onAdd(FlowFact flowFact) { }
	@Override
	public void onChange(Task task) { }
	@Override
	public void onControlAdd(SpecialControl control) { }
	@Override
	public void onControlRemove(SpecialControl control) { }
	@Override
	public void onFlowfactAdd(Task task) { }
	@Override
	public void onRemove(Task task) { setWorkSpace(null); }
	@Override
	public void onRemove(FlowFact flowFact) { }
	@Override
	public void onWCET(Task task) { setWorkSpace(task.getWorkSpace()); }
	@Override
	public void onWCETCompute(WCETJob job) {}

	@Override
	public void onStatChange(Task task) {
		
	}
	
}
