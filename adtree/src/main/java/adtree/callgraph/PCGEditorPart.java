/*
 * An Eclipse editor that shows a program's call graph by embedding a Swing viewer, held by
 * PCGPane, inside an SWT composite through the SWT_AWT bridge. init locks the workspace of the
 * input's task, or of its program when there is no task. createPartControl then builds the
 * embedded AWT frame and calls fillData, which creates the pane, names the part and registers this
 * editor with the preferences controller, the program and the task. dispose removes the colorize,
 * preference, program and task registrations and unlocks the workspace. Mouse clicks in the graph
 * become workbench selections through SelectHandler, and right clicks open the site's context menu
 * through ContextualMenu.
 */
package adtree.callgraph;

import adtree.ADTREEPlugin;
import adtree.ColorizeListener;
import adtree.Prog;
import adtree.SpecialControl;
import adtree.Task;
import adtree.editor.jung.AbstractEditor;
import adtree.flowfacts.FlowFact;
import adtree.ograph.WCETProvider;
import adtree.preferences.ADTREEPreferencesListener;
import adtree.views.task.WCETJob;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.util.LinkedList;

import javax.swing.JApplet;
import javax.swing.JRootPane;

import jalvilia.BasicBlock;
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
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import jalrotra.graph.visual.ClickHandler;
import jalrotra.graph.visual.VisualComponent;
import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;

/**
 * Each listener interface implemented here is a callback from the plug-in, the program or the
 * task. init must run before createPartControl, because fillData reads m_input and the workspace
 * must already be locked.
 */
public  class PCGEditorPart extends AbstractEditor implements  ColorizeListener , ADTREEPreferencesListener, Prog.Listener, Task.Listener, ISelectionProvider , WCETProvider {
	public Container m_graph_pane;
	public PCGPane m_pane;
	public Composite m_parent;
	public Composite m_embedded;
	public WorkSpace m_ws;
	
	/**
	 * Only stored by setPCGEditorParent and returned by getPCGEditorParent; it stays null until a
	 * caller sets it.
	 */
	public PCGEditorPart m_editorParent = null;
	
	public PCGEditorInput m_input;
	
	/**
	 * Display listeners, notified by fireDisplay at the end of fillData and after each real change
	 * in setColorEdge.
	 */
	LinkedList<Listener> m_listeners = new LinkedList<Listener>();
	LinkedList<ISelectionChangedListener> m_slisteners = new LinkedList<ISelectionChangedListener>();
	/**
	 * The last selection passed to setSelection; it is null until the first click.
	 */
	ISelection m_selection;
	/**
	 * getColor returns null while this is false; setColorization sets it.
	 */
	boolean m_isColorized = false;
	boolean m_areCallsTagged = false;
	boolean m_areStatsShown = false;

	public boolean m_fillData = false;

	/**
	 * Both flags are only stored and returned by their accessors.
	 */
	private boolean m_isOpenFromGraph = false;
	private boolean m_isComputedGraph = false;
	
	
	public void addListener(Listener listener) { 
		m_listeners.add(listener);
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		m_slisteners.add(listener);
	}

	public void BlockLOADColorChange() {
	}
	
	public void BlockWCETColorChange() {
		m_pane.getViewer().refresh(true);		
	}
	
	public void changeTask(Task task) {
	}
	
	/**
	 * onClose and onReload use this; the false argument closes the editor without asking to save.
	 */
	private void close() {
		// The page disposes the closed editor.
		getSite().getPage().closeEditor(this, false);
	}

	public void colorVertex (boolean color) {
		m_pane.getViewer().switchVertexColorization(color);
		m_pane.getViewer().getGpane().repaint();
	}
	
	
	/**
	 * Order matters here: m_graph_pane must exist before fillData adds the viewer to it, and
	 * m_pane, which fillData creates, must exist before the mouse listener is attached to its
	 * graph pane.
	 */
	public void createPartControl(Composite c) {
		this.m_parent = c;
		// SWT_AWT.new_Frame only accepts a composite created with SWT.EMBEDDED; NO_BACKGROUND
		// keeps SWT from painting over the AWT content.
		m_embedded = new Composite(m_parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		m_embedded.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				System.out.println("focus gained !");
				
			}

			public void focusLost(FocusEvent e) {
				System.out.println("focus lost !");				
			}
		});
		
		
		m_embedded.addMouseTrackListener(new MouseTrackListener() {

			public void mouseEnter(MouseEvent e) {
				System.out.println("mouse entered !");				
			}

			public void mouseExit(MouseEvent e) {
				System.out.println("mouse exited !");				
			}

			public void mouseHover(MouseEvent e) {
				System.out.println("mouse hover !");				
			}
			
		});
		// This is a JVM-wide system property, so it also affects every other AWT component in the
		// process.
		System.setProperty("sun.awt.noerasebackground", "true");
		Frame frame = SWT_AWT.new_Frame(m_embedded);
		frame.addMouseListener(new MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent e) {
				System.out.println("AWT entered !");
			}
			public void mouseExited(java.awt.event.MouseEvent e) {
				System.out.println("AWT exited !");
			}
		});
		
		// The JApplet serves only as a Swing root container inside the AWT frame, and its content
		// pane becomes m_graph_pane.
		JApplet panel = new JApplet();
		frame.add(panel);
		JRootPane root = panel.getRootPane();
		
		m_graph_pane = root.getContentPane();
		
		fillData();
		
		m_pane.getViewer().getGpane().addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// The click arrives on the AWT event thread, so activating the editor is handed to
				// the SWT display thread.
				getEditorSite().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {						
						IWorkbenchPage page = getSite().getPage();
						page.activate(PCGEditorPart.this);
					}
				});
				
			}
		});
		
		ADTREEPlugin.getDefault().addColorizeListener(this);
		
		// Making this editor the site's selection provider lets the selections published by
		// setSelection reach the workbench and the context menu contributions.
		getSite().setSelectionProvider(this);
		
		final MenuManager menuMgr = new MenuManager();
		
		// The menu is attached to m_embedded, and ContextualMenu later reads it back from there.
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
		Menu menu= menuMgr.createContextMenu(m_embedded);
		m_embedded.setMenu(menu);
		
	}


	/**
	 * Each step undoes a step from init, createPartControl or fillData. The task listener is
	 * removed only when a task exists, matching how it was added, and the unlock balances the lock
	 * taken in init.
	 */
	public void dispose() {
		m_embedded.dispose();
		ADTREEPlugin.getDefault().removeColorizeListener(this);
		ADTREEPlugin.controler.removePrefrenceListener(this);
		m_input.getProgram().removeListener(this);
		
        super.dispose();
        
		if(m_input.getTask() != null) {
			m_input.getTask().removeListener(this);
		}
		m_ws.unlock();
	}
	public void doSave(IProgressMonitor monitor) {
	}
	public void doSaveAs() {
	}

	public void EdgeTypeColorChange() {
		m_pane.getViewer().refresh(true);
	}

	/**
	 * Needs m_input from init and m_graph_pane from createPartControl. For example, an input named
	 * "main" with a task "T1" gives the part name "main Call Graph [T1]".
	 */
	public void fillData(){
		m_pane = new PCGPane(m_input, this, m_parent);
		String name = m_input.getName() + " Call Graph"; 

		if(m_input.getTask() != null) 
			name += " [" + m_input.getTask().getName() + "]"; 

		setPartName(name);

		m_graph_pane.add(m_pane.getViewer());


		m_pane.getViewer().addInput(new SelectHandler());

		ADTREEPlugin.controler.addPrefrenceListener(this);

		fireDisplay();

		m_input.getProgram().addListener(this);
		if(m_input.getTask() != null) {
			m_input.getTask().addListener(this);
		}

	}
	
	private void fireDisplay() {
		for(Listener listener : m_listeners) 
			listener.onDisplayChange(this);		
	}

	public void fontColorChange() {
		PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(),
                "font_color");

		m_pane.getViewer().refresh(true);
	}


	/**
	 * The color comes from the task chosen by getTask. If the editor has its own task, the color
	 * is the task's per-block color; otherwise it is the colorized task's color looked up by the
	 * block address.
	 */
	public Color getColor(BasicBlock bb) {
		if (!m_isColorized)
			return null;
		Task task = getTask();
		if (task == null)
			return null;
		if ( m_input.getTask() == null){
			return task.getColor(bb.getAddress());
		}
		else{

			return task.getBBColor(bb);
		}
	}
	
	/**
	 * Returns false before fillData has created the pane.
	 */
	public boolean getColorEdge() {
		if (m_pane == null)
			return false;
		return m_pane.getViewer().isColorEdge();
	}
	
	public Composite getComposite() {
		return this.m_embedded;
	}

	public boolean getFigureCalls() {
		return m_areCallsTagged;
	}

	public PCGEditorPart getPCGEditorParent() {
		return this.m_editorParent;
	}
	
	public Prog getProgram() {
		return m_input.getProgram();
	}
	
	public ISelection getSelection() {
		return m_selection;
	}
	
	public boolean getShowStats() {
		return m_areStatsShown;
	}

	/**
	 * The input's own task is preferred, and the plug-in's colorized task is the fallback. The
	 * program check uses identity, so a task that belongs to any other Prog instance yields null.
	 */
	public Task getTask() {
		Task task = m_input.getTask();
		if (task == null)
			task = ADTREEPlugin.getDefault().getColorizedTask();
		// but not a task of another program, which may even be closed
		if (task != null && task.getProgram() != getProgram())
			task = null;
		return task;
	}
	
	/**
	 * A linear scan of every visual component, matching the edge by identity; it returns null when
	 * no PCGEdge wraps the edge.
	 */
	public VisualEdge getVisualEdge(CEdge edge) {
		for(VisualComponent comp: m_pane.getViewer().getVisualComponents()){
			if (comp instanceof PCGEdge){
				PCGEdge pcgedge = (PCGEdge)comp;
				if (pcgedge.getEdge() == edge){
					return pcgedge;
				}
			}

		}
		return null;
	}
	
	public WorkSpace getWorkSpace() {
		return m_ws;
	}



	/**
	 * The cast fails with ClassCastException for any other input type. The lock taken here is
	 * released only in dispose.
	 */
	public void init(IEditorSite site, IEditorInput input)  throws PartInitException {

		super.init(site, input);
		m_input = (PCGEditorInput) input;
		Task task = m_input.getTask();
		
		if (task != null) {				
			m_ws = task.getWorkSpace();
		} else {
			m_ws = m_input.getProgram().getWorkSpace();
		}
		m_ws.lock();
	}

	public boolean isComputedGraph() {
		return this.m_isComputedGraph;
	}
	
	public boolean isOpenFromGraph() {
		return this.m_isOpenFromGraph;
	}

	public void onAdd(FlowFact flowFact) {
	}

	public void onChange(Prog prog) {
	}

	public void onChange(Task task) {
	}

	public void onClose(Prog prog) {
		close();
	}

	public void onControlAdd(SpecialControl control) {
	}

	public void onControlRemove(SpecialControl control) {
	}

	public void onDisplayChange() {
	}

	public void onFlowfactAdd(Task task) {
	}

	public void onReload(Prog prog) {
		close();
	}

	public void onRemove(FlowFact flowFact) {
	}

	/**
	 * The editor closes whichever task is passed in, without saving.
	 */
	public void onRemove(Task task) {
		getSite().getPage().closeEditor(this, false);
	}

	public void onTaskAdd(Task task) {
	}

	/**
	 * A WCET notification for any task closes the editor by way of onRemove.
	 */
	public void onWCET(Task task) {
		onRemove(task);
	}

	public void onWCETCompute(WCETJob job) {
	}

	public void refresh() {
		m_pane.getViewer().getGpane().repaint();
	}

	public void removeListener(Listener listener) {
		m_listeners.remove(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		m_slisteners.remove(listener);
	}

	public void reveal(VisualVertex vertex) {
		m_pane.getViewer().showVertex(vertex);
	}

	/**
	 * Runs on the SWT thread, queued by onClickRight. On GTK the menu is shown from a zero-sized,
	 * untrimmed shell opened at the cursor, and only once the mouse enters that shell. On other
	 * platforms the menu is shown directly.
	 */
	private class ContextualMenu implements Runnable {
		private boolean isGtk() {
			return SWT.getPlatform().equals("gtk");
		}		
		public void run() {
			final Menu menu = m_embedded.getMenu();
			Display display = m_embedded.getDisplay();
			
			// on GTK the menu is opened from a tiny invisible shell placed at the cursor
			final Shell popupParent; 
			if(isGtk()) {
				popupParent = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_FOCUS);
				popupParent.setSize(0, 0);
			} else {
				popupParent = m_embedded.getShell();
			}

			if(isGtk()) {
				popupParent.addListener(SWT.MouseEnter, new org.eclipse.swt.widgets.Listener() {
					public void handleEvent(Event e) {
						
						if(isGtk()) {
							// This Hide listener hides the helper shell and then removes itself,
							// so it acts only once per menu opening.
							menu.addListener(SWT.Hide, new org.eclipse.swt.widgets.Listener() {
								public void handleEvent(Event e) {
									if(!popupParent.isDisposed()) popupParent.setVisible(false);							
									menu.removeListener(SWT.Hide, this);
								}
							});
						}
						
						if(!menu.isDisposed()) menu.setVisible(true);
						// The MouseEnter listener removes itself, so a later entry into the shell
						// does not open the menu again.
						popupParent.removeListener(SWT.MouseEnter, this);
					}				
				});
			}
			
			
			if(isGtk()) {
				popupParent.setLocation(display.getCursorLocation());
				popupParent.open();
			}
			
			if(!isGtk()) {
				menu.setVisible(true);
			}
		}
		
	}

	/**
	 * This replaces the viewer's selection with the single component; it does not update
	 * m_selection or notify the selection listeners.
	 */
	public void select(VisualComponent comp) {
		m_pane.getViewer().clearSelection();
		m_pane.getViewer().addSelection(comp);
	}

	/**
	 * colorEdge is called only when the requested state differs from the current one. The viewer
	 * is then added to the graph pane again, repainted, and the display listeners are notified.
	 */
	public void setColorEdge(boolean state) {
		if (state == getColorEdge())
			return;
		m_pane.colorEdge();
		m_graph_pane.add(m_pane.getViewer());
		m_pane.getViewer().repaint();
		m_graph_pane.repaint();
		fireDisplay();
	}

	/**
	 * The flag is recorded first, because getColor reads it when the viewer repaints.
	 */
	public void setColorization(boolean enabled, Task task) {
		m_isColorized = enabled;
		colorVertex (enabled);
	}

	public void setFigureCalls(boolean b) {
		m_areCallsTagged = b;
		m_pane.getViewer().switchFigureCalls();

	}

	/**
	 * Buttons are enabled only after fillData has run and while the viewer is not laying out.
	 */
	public void setFocus() {
		if(m_pane != null) {
			if(!m_pane.getViewer().isLayouting()) {
				ADTREEPlugin.controler.fireEnableButton(); 
			}
		}
	}

	public void setIsComputedGraph(boolean isComputedGraph) {
		this.m_isComputedGraph = isComputedGraph;
	}
	
	public void setIsOpenFromGraph(boolean isOpenFromGraph) {
		this.m_isOpenFromGraph = isOpenFromGraph;
	}

	public void setPCGEditorParent(PCGEditorPart pcgParent) {
		this.m_editorParent = pcgParent;
	}
	
	/**
	 * Listeners are called synchronously, in the order they were added, on the calling thread.
	 */
	public void setSelection(ISelection selection) {
		m_selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		
		for(ISelectionChangedListener listener : m_slisteners) 
			listener.selectionChanged(event);
	}

	public void setShowStats(boolean b) {
		m_areStatsShown = b;
		m_pane.getViewer().switchShowStats();

	}
	
    public void onStatChange(Task task) {
    }
    
    public void toDot(String path) {
    	m_pane.getPCG().toDot(path);
    }

	/**
	 * Implementations receive the part whose display changed.
	 */
	public interface Listener {
		void onDisplayChange(PCGEditorPart part);
	}

	private class SelectHandler<V, E> extends ClickHandler<V, E> {

		/**
		 * Two runnables are queued: the first publishes the viewer's current selection, and the
		 * second opens the context menu.
		 */
		protected void onClickRight(	VisualGraph<V, E> graph, final VisualComponent comp) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					PCGEditorPart.this.setSelection(new StructuredSelection(viewer.getSelection()));
				}
			});

			
			// trigger the context menu
			final Display dsp = PCGEditorPart.this.getSite().getWorkbenchWindow().getShell().getDisplay();
			dsp.asyncExec(new ContextualMenu());

		}

		/**
		 * A click on empty space, where comp is null, leaves the selection unchanged.
		 */
		protected void onClickLeft(VisualGraph<V, E> graph, final VisualComponent comp) {
			if(comp != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {					
						PCGEditorPart.this.setSelection(new StructuredSelection(comp));
					}
				});							
			} 

		}

		/**
		 * The double click is forwarded to the vertex on the SWT thread, with this editor passed
		 * as context.
		 */
		protected void onDoubleClick(VisualGraph<V, E> graph, final VisualComponent comp
				) {
			
			if(comp == null) return;
			
			// Only call-graph vertices react.
			if(comp instanceof CVertex) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {	
						CVertex vertex = (CVertex) comp;
						vertex.onDoubleClick(PCGEditorPart.this);
					}
				});
			}
		}
	}
}
