package adtree.editor.jung;

import adtree.ADTREEPlugin;
import adtree.ColorizeListener;
import adtree.Prog;
import adtree.SpecialControl;
import adtree.Task;
import adtree.flowfacts.FlowFact;
import adtree.ograph.IOVertex;
import adtree.ograph.OEdge;
import adtree.ograph.OGraphPane;
import adtree.ograph.WCETProvider;
import adtree.preferences.ADTREEPreferencesListener;
import adtree.views.task.WCETJob;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JApplet;
import javax.swing.JRootPane;

import jalvilia.BasicBlock;
import jalvilia.Edge;
import jalvilia.WorkSpace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

import jalrotra.graph.visual.ClickHandler;
import jalrotra.graph.visual.VisualComponent;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

/**
 * This class is an Eclipse Editor representing a CFG in a visual graph. Colors
 * represent the number of WCET contribution time for each vertex.
 * 
 */
public class CFGEditorPart extends AbstractEditor implements
		ColorizeListener, ADTREEPreferencesListener, Prog.Listener,
		Task.Listener, ISelectionProvider, WCETProvider {

	/* Windows components */
	// Container part for a JUNG graph
	Container graph_pane;
	// Parent part for the pane
	public Composite parent;
	// A normal element of the IU
	Composite embedded;
	
	// Windows
	IWorkbenchWindow windows;
	
	// to keep track of the event listener
	LinkedList<ISelectionChangedListener> slisteners = new LinkedList<ISelectionChangedListener>();
	/**
	 * Stays null until setSelection is first called.
	 */
	ISelection selection;

	// Program
	WorkSpace ws;
	
	// JUNG graph for the pane
	public OGraphPane pane;
	
	// listeners
	LinkedList<Listener> listeners = new LinkedList<Listener>();
	
	// state
	boolean isColorize = false;
	public boolean fillData=false;
	private boolean isOpenFromGraph=false;
	private boolean isComputedGraph=false;
	//real parent pane (when a new cfg opens in a new tab)
	private CFGEditorPart editorParent=null;
	
	// Editor input giving the CFG, the program and the task
	private CFGEditorInput input;

	
	public WorkSpace getWorkSpace() {
		return ws;
	}
	
	// Implementation of filed methods
	public Prog getProgram() {
		return input.getProgram();
	}
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// Any other kind of input makes this cast throw ClassCastException.
		this.input = (CFGEditorInput) input;
		Task task = this.input.getTask();
		if(task!=null)
			ws = task.getWorkSpace();
		else
			ws = this.input.getProgram().getWorkSpace();
		// The workspace stays locked for the editor's lifetime. dispose() releases it.
		ws.lock();
	}
	public Task getTask() {
		Task task = input.getTask();
		// With no task of its own, the editor uses whichever task the plugin is colorizing.
		if (task == null)
			task = ADTREEPlugin.getDefault().getColorizedTask();
		// but not a task of another program, which may even be closed
		if (task != null && task.getProgram() != getProgram())
			task = null;
		return task;
	}
	
	/**
	 * Needs graph_pane and parent, so it must run from createPartControl after the AWT bridge is
	 * built.
	 */
	public void fillData(){
		pane = new OGraphPane(input, this, parent);
		String name = input.getName() + " CFG";
		if (input.getTask() != null)
			name += " [" + input.getTask().getName() + "]";
		setPartName(name);
		
		graph_pane.add(pane.getViewer());
		
		// select management
		pane.getViewer().addInput(new SelectHandler<BasicBlock, Edge>());
		
		// prepare re-update
		ADTREEPlugin.controler.addPrefrenceListener(this);
		fireDisplay();
		
		// add it to be notified of
		input.getProgram().addListener(this);
		
		colorVertex();
		// The task listener is registered only when the input has a task. dispose() removes it
		// under the same condition.
		if (input.getTask() != null)
			input.getTask().addListener(this);
	}
	
	/**
	 * Save the graph - does not apply.
	 */
	public void doSave(IProgressMonitor monitor) {
		return;
	}

	/**
	 * Classical Save As - does not apply.
	 */
	public void doSaveAs() {
		return;
	}

	/**
	 * Intervene in the creation of the IDE to integrate jung graph.
	 */
	public void createPartControl(Composite c) {
		
		windows = getEditorSite().getWorkbenchWindow();
		
		// Creating a swing renderer component with an SWT parent 
		parent = c;		
		embedded = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		// Set before the AWT frame is created, to stop AWT from erasing the background and
		// flickering under SWT.
		System.setProperty("sun.awt.noerasebackground", "true");
		Frame frame = SWT_AWT.new_Frame(embedded);
		JApplet panel = new JApplet();				
		frame.add(panel); 
		JRootPane root = panel.getRootPane(); 
		// The graph is hosted in a Swing content pane inside an SWT_AWT frame.
		graph_pane = root.getContentPane();
		
		//Adding the graph panel
		fillData();
		
		pane.getViewer().getGpane().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Mouse events arrive on the AWT thread. asyncExec moves editor activation onto
				// the SWT UI thread.
				getEditorSite().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(
					new Runnable() { 
						public void run() {
							IWorkbenchPage page = getSite().getPage();
							page.activate(CFGEditorPart.this);
						}
					}
				);
			}
		});
		
		// prepare colorization
		ADTREEPlugin.getDefault().addColorizeListener(this);
		
		// selection provider
		getSite().setSelectionProvider(this);
		
		// for context menu
		MenuManager menuMgr = new MenuManager(); 
		// The selection provider has to be set first, because the context menu is registered
		// against it.
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
		final Menu menu = menuMgr.createContextMenu(embedded);
		embedded.setMenu(menu);
	}

	/** 
	 * Force refresh when get the focus.
	 */
	public void setFocus() {
		// Toolbar buttons are only re-enabled once the viewer has finished laying out.
		if (pane != null && !pane.getViewer().isLayouting())
			ADTREEPlugin.controler.fireEnableButton();
	}

	/**
	 * Cleaning when the editor closed.
	 */
	public void dispose(){
		embedded.dispose();
		ADTREEPlugin.getDefault().removeColorizeListener(this);
		ADTREEPlugin.controler.removePrefrenceListener(this);
		ADTREEPlugin.controler.removePrefrenceListener(pane.getViewer());
		input.getProgram().removeListener(this);
		super.dispose();
		if (input.getTask() != null)
			input.getTask().removeListener(this);
		// The unlock comes last and balances the lock taken in init.
		ws.unlock();
	}
	
	/*
	 * To active / desactivate the address display in the graph.
	 * @param	state	True to display address, false else.
	 */
	public void setSeeAddress(boolean state) {
		// seeAddress() takes no state. This check is what keeps the call from flipping the display
		// to the opposite of the request.
		if (state == getSeeAddress())
			return;
		ADTREEPlugin.controler.fireDisableButton();
		pane.seeAddress();
		graph_pane.add(pane.getViewer());
		pane.getViewer().repaint();
		graph_pane.repaint();
		fireDisplay();
	}

	/**
	 * Query if addresses are displayed in the graph.
	 * @return	True if addresses are displayed.
	 */
	public boolean getSeeAddress() {
		// Before the pane exists, the defaults are true here and for instructions and properties,
		// and false for edge coloring.
		if (pane == null)
			return true;
		return pane.getViewer().isSeeAdress();
	}

	/**
	 * To active / desactivate the instruction display in the graph.
	 * @param	state	True to display instruction, false else.
	 */
	public void setSeeInstruction(boolean state) {
		if (state == getSeeInstruction())
			return;
		ADTREEPlugin.controler.fireDisableButton();
		pane.seeInstruction();
		graph_pane.add(pane.getViewer());
		pane.getViewer().repaint();
		graph_pane.repaint();
		fireDisplay();
	}
	
	/**
	 * Query if instructions are displayed in the graph.
	 * @return	True if instructions are displayed.
	 */
	public boolean getSeeInstruction() {
		if (pane == null)
			return true;
		return pane.getViewer().isSeeInstruction();
	}

	/**
	 * To active / desactivate the change the channel color (see edge type).
	 * @param	state	True to change the channel of the directed edges, false else.
	 */
	public void setColorEdge(boolean state) {
		if (state == getColorEdge())
			return;
		pane.colorEdge();
		graph_pane.add(pane.getViewer());
		pane.getViewer().repaint();
		graph_pane.repaint();
		fireDisplay();
	}
	
	/**
	 * Query if edges direction are colored in the graph. (see edge type)
	 * @return	True if edges direction is colored in the graph.
	 */
	public boolean getColorEdge() {
		if (pane == null)
			return false;
		return pane.getViewer().isColorEdge();
	}
	
	/**
	 * To active / desactivate the properties display in the graph.
	 * @param	state	True to display properties, false else.
	 */
	public void setSeeProperties(boolean state) {
		if (state == getSeeProperties())
			return;
		ADTREEPlugin.controler.fireDisableButton();
		pane.seeProperties();
		graph_pane.add(pane.getViewer());
		pane.getViewer().repaint();
		graph_pane.repaint();
		fireDisplay();
	}
	
	/**
	 * Query if properties are displayed in the graph.
	 * @return	True if properties are displayed.
	 */
	public boolean getSeeProperties() {
		if (pane == null)
			return true;
		return pane.getViewer().isSeeProperties();
	}
	
	/**
	 * Shows the SWT context menu over the embedded AWT graph. On GTK, the menu is opened from a
	 * tiny, untrimmed, always-on-top shell placed at the cursor.
	 */
	private class ContextualMenu implements Runnable
	{
		private boolean isGtk() {
			return SWT.getPlatform().equals("gtk");
		}
		
		public void run() {			  
		    final Menu menu = embedded.getMenu();
		    final Display display = embedded.getDisplay();
		    Shell popupParent;
		    if (isGtk())
		    {
		      // The zero size keeps this helper shell invisible, so it only serves as the menu's
		      // anchor.
		      popupParent = new Shell (display, SWT.NO_TRIM|SWT.ON_TOP|SWT.NO_FOCUS) ;
		      popupParent.setSize(0, 0);
		    }
		    else 
		      popupParent = embedded.getShell() ;
		    if (isGtk()) {
		      popupParent.addListener (SWT.MouseEnter, new org.eclipse.swt.widgets.Listener () {
		    	  public void handleEvent (Event e) {
		        if (isGtk()) {
		          // Hides the helper shell once the menu closes, then removes itself so it fires
		          // only once.
		          menu.addListener (SWT.Hide, new org.eclipse.swt.widgets.Listener() {
		        	  public void handleEvent(Event e) {
		              if (!popupParent.isDisposed ()) popupParent.setVisible(false);
		              menu.removeListener (SWT.Hide, this);
		            }
		          });
		        }
		        if (!menu.isDisposed ()) menu.setVisible (true);
		        // Also one-shot, so the menu opens only on the first mouse entry.
		        popupParent.removeListener (SWT.MouseEnter, this);
		      }
		    });
		    }
		    if (isGtk()) {
		      popupParent.setLocation (display.getCursorLocation ());
		      popupParent.open();
		    }
		    if (!isGtk()) {
		      menu.setVisible(true);
		    }
       }
	}
	
	/**
	 * This interface is supposed to be implemented by classes wanted
	 * to be alerted when the display of a GraphEditor is changed. 
	 *
	 */
	public interface Listener {
		
		/**
		 * Called when the display of a graph editor is chaanged.
		 * @param editor	Changed Editor.
		 */
		void onDisplayChange(CFGEditorPart editor);
	}
	
	/**
	 * Handler for event of VisualGraph.
	 *
	 */
	private class SelectHandler<V, E> extends ClickHandler<V, E> {
		protected void onClickRight(VisualGraph<V, E> graph,
				final VisualComponent comp) {
			// Both runnables go to the SWT thread, so the selection is updated before the menu is
			// shown.
			Display.getDefault().asyncExec(
					new Runnable() { public void run() {
						setSelection(new StructuredSelection(
								viewer.getSelection()));
					} });

			getSite().getWorkbenchWindow().getShell().getDisplay().asyncExec(new ContextualMenu());
		}
		protected void onClickLeft(VisualGraph<V, E> graph,
				final VisualComponent comp) {
			// Clicking empty space leaves the current selection unchanged.
			if (comp != null)
				Display.getDefault().asyncExec(
						new Runnable() { public void run() {
							setSelection(new StructuredSelection(comp));
						}});
		}
		protected void onDoubleClick(VisualGraph<V, E> graph,
				final VisualComponent comp) {
			if (comp == null)
				return;
			// A double-click only acts on IOVertex components. Anything else is ignored.
			if (comp instanceof IOVertex)
				Display.getDefault().asyncExec(new Runnable() { 
					public void run() {
						IOVertex vertex = (IOVertex)comp;
						vertex.onDoubleClick(CFGEditorPart.this);
					}
				});
		}
	}

	
	public void colorVertex(){
		pane.getViewer().getGpane().repaint();
	}

	public boolean isComputedGraph() {
		return isComputedGraph;
	}

	public void setIsComputedGraph(boolean isComputedGraph) {
		this.isComputedGraph = isComputedGraph;
	}

	public boolean isOpenFromGraph() {
		return isOpenFromGraph;
	}

	public void setIsOpenFromGraph(boolean isOpenFromGraph) {
		this.isOpenFromGraph = isOpenFromGraph;
	}

	public void setCfgEditorParent(CFGEditorPart CfgParent) {
		this.editorParent = CfgParent;
	}
	
	public CFGEditorPart getCfgEditorParent() {
		return editorParent;
	}

	
	public void BlockLOADColorChange() {}

	
	public void EdgeTypeColorChange() {
		pane.getViewer().refresh(true);
	}

	public void BlockWCETColorChange() {
		pane.getViewer().refresh(true);
	}
	
	public void fontColorChange() {
		PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "font_color");
		pane.getViewer().refresh(true);
	}
	
	/**
	 * Register a listener to display changes.
	 * @param l	Listener to register.
	 */
	public void addListener(Listener l) {
		 listeners.add(l);
	}
	
	/**
	 * Remove a listener to display changes.
	 * @param l	Listener to remove.
	 */
	public void removeListener(Listener l) {
		listeners.remove(l);
	}
	
	/**
	 * Called when the display of the graph changes.
	 */
	private void fireDisplay() {
		// Listeners are notified in registration order. Adding or removing one during notification
		// throws ConcurrentModificationException.
		Iterator<Listener> iter = listeners.iterator();
		while(iter.hasNext()) {
			Listener l = iter.next();
			l.onDisplayChange(this);
		}
	}
	
	/**
	 * Called to close the editor.
	 */
	private void close() {
		getSite().getPage().closeEditor(this, false);
	}

	public void onChange(Prog prog) {
		
	}
	public void onClose(Prog prog) {
		// Closing or reloading the program closes this editor without a save prompt.
		close();
	}
	public void onReload(Prog prog) {
		close();
	}
	public void onTaskAdd(Task task) {	
	}

	
	public void refresh() {
		pane.getViewer().getGpane().repaint();
	}

	public void changeTask(Task task) {
			
	}

	public void setColorization(boolean enabled, Task task) {
		isColorize = enabled;
		colorVertex();
	}
	
	// Not managed event
	public void onChange(Task t) {}
	public void onControlAdd(SpecialControl control) {}
	public void onControlRemove(SpecialControl control) {}
	public void onAdd(FlowFact ff) {}
	public void onRemove(FlowFact ff) {}
	
	// test managed event
	public void onRemove(Task task) {
		getSite().getPage().closeEditor(this, false);
	}
	public void onWCET(Task t) {
		// A new WCET result closes the editor, the same way removing the task does.
		onRemove(t);
	}
	
	/**
	 * JUNG ISelectionProvider -- to make a link between
	 * the selected node in the OGraph and the selection event.
	 */

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		slisteners.add(listener);
		
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		
		return selection;
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		slisteners.remove(listener);
		
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection aSelection) {
		// The selection is stored first, so listeners that call getSelection see the new value.
		selection = aSelection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, aSelection);
		Iterator<ISelectionChangedListener> iter = slisteners.iterator();
		while(iter.hasNext())
			iter.next().selectionChanged(event);
		
	}

	/**
	 * Get  JUNG Visual Edge associated to a CFG edge.
	 * @param e	Edge to look for.
	 * @return	The found edge or null.
	 */
	public VisualEdge getVisualEdge(Edge e) {
		// The graph's own edges: an editor just opened has no laid-out components yet.
		for (VisualVertex v: pane.getViewer().getVisualGraph().getVertices())
			for (VisualComponent vc: pane.getViewer().getVisualGraph().getSuccessors(v))
				if (vc instanceof OEdge) {
					OEdge oe = (OEdge)vc;
					// Found by reference identity of the wrapped edge, with a linear scan over all
					// edges.
					if (oe.getEdge() == e)
						return oe;
				}
		return null;
	}

	/**
	 * Select in an exclusive way a JUNG visual element.
	 * @param vc	Element to select.
	 */
	public void select(VisualComponent vc) {
		pane.getViewer().clearSelection();
		pane.getViewer().addSelection(vc);
	}

	/**
	 * Reveal the element of the graph corresponding to the given visual vertex.
	 * @param vertex	Vertex to select.
	 */
	public void reveal(VisualVertex vertex) {
		pane.getViewer().showVertex(vertex);
	}

	/**
	 *  WCETProvider implementation -- to color in CFG of the WCET Calltree window
	 *  without having to pass through the task concept 
	 */
	public Color getColor(BasicBlock bb) {
		// A null color leaves the block uncolored, when colorization is off or there is no task.
		if(!isColorize) return null;			
		Task task=getTask();
		if (task == null)
			return null;
		// The ratio is looked up by block address and calling path, so the same block can get a
		// different color in each calling context.
		return task.getProgram().getRatioColor(task.getCurrentStat().getRatio(bb.getAddress(),input.getPath()));
	}
	public void onWCETCompute(WCETJob job) {}
	public void onFlowfactAdd(Task t) {}
	public void onDisplayChange() { }
	public void onStatChange(Task task) { }
	
}
