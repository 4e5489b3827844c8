/*
 * Builds and shows an interactive control-flow graph for one CFG editor input. The constructor has
 * fillVisualGraph turn the input's basic blocks and edges into a VisualGraph through an
 * OGraphBuilder, then wraps that graph in a MyViewer whose font colour comes from the preference
 * store. MyViewer adds move, zoom and selection handlers, listens for preference changes, and
 * builds two contextual toolbars: one for basic-block vertices and one for callee vertices.
 * Toolbar buttons run their actions later on the SWT display thread. The outer toggle methods flip
 * display flags on the viewer, which pushes them to the vertices, re-prepares and refreshes.
 */
package adtree.ograph;

import adtree.ADTREEPlugin;
import adtree.editor.jung.CFGEditorInput;
import adtree.ograph.actions.ZoomInAction;
import adtree.ograph.actions.ZoomOutAction;
import adtree.ograph.actions.ZoomResetAction;
import adtree.preferences.ADTREEPreferencesListener;
import adtree.util.Swing;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.util.Hashtable;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.Edge;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

import jalrotra.graph.layout.LayerLayout;
import jalrotra.graph.layout.Layout;
import jalrotra.graph.visual.ContextualToolBarHandler;
import jalrotra.graph.visual.GraphViewer;
import jalrotra.graph.visual.MoveHandler;
import jalrotra.graph.visual.SelectionHandler;
import jalrotra.graph.visual.ToolBarArtifact;
import jalrotra.graph.visual.VisualComponent;
import jalrotra.graph.visual.VisualGraph;
import jalrotra.graph.visual.VisualVertex;
import jalrotra.graph.visual.ZoomHandler;

/**
 * This class create The Graph that is displayed
 *
 */
public class OGraphPane {
	
	
	/**
	 * Page sizes of the graph.
	 */
	static final int PAGE_W = 15, PAGE_H = 23, PAGE_F = 8;


	String CFGName;
	VisualGraph<BasicBlock, Edge> vgraph;
	MyViewer viewer;
	OGraphBuilder builder;

	CFGEditorInput input;

	public MyViewer getViewer() {
		return viewer;
	}

	/** */
	public OGraphPane(CFGEditorInput input, WCETProvider provider, Composite comp) {
		CFGName = input.getName();

		builder = new OGraphBuilder(input, provider,comp);
		this.input = input;
		vgraph = new VisualGraph<BasicBlock, Edge>();
		// The graph must be filled before MyViewer is built, because the viewer's super
		// constructor receives vgraph and its layout.
		fillVisualGraph(input, builder);
		RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault()
				.getPreferenceStore(), "font_color");
		viewer = new MyViewer(vgraph,  new Color(col.red,
				col.green, col.blue));
		// Set after the viewer is built; ImageASyncButton reads composite only when a button
		// fires, which happens after construction.
		composite = comp;

	}
	
	Composite composite;

	/**
	 * Select the layout depending of the graph sizes.
	 * 
	 * @param vgraph	Displayed graph.
	 * @return	A suitable layout.
	 */
	private static Layout<BasicBlock, Edge> selectLayout(VisualGraph<BasicBlock, Edge> vgraph) {
		
			return new LayerLayout();
	}

	/**
	 * Utility class for creating a button.
	 * The fired method runs the button action asynchronously on the display thread.
	 *
	 */
	private abstract class ImageASyncButton extends ToolBarArtifact.ImageButton {
		
			/**
			 * Holds the fired component until the queued runnable reads it on the display thread.
			 */
			private VisualComponent vcomp;

			public ImageASyncButton(Image image) {
				super(image);
			}

			public ImageASyncButton(Image image1, Image image2) {
				super(image1, image2);
			}
			
			@Override
			public void fired(VisualComponent comp) {
				vcomp = comp;
				// asyncExec queues the runnable on the SWT UI thread and returns at once, so fired
				// does not wait for the action to finish.
				composite.getDisplay().asyncExec(new Runnable() {
					public void run() {
						ImageASyncButton.this.run(vcomp);
					}
				});
			}

			protected abstract void run(VisualComponent comp);
	}

	/**
	 * Viewer for the cfg that is responsible for drawing the edges and vertex.
	 * It also contains data structure and behavior corresponding to the interactivity wanted by the user.
	 *
	 */
	public class MyViewer extends GraphViewer<BasicBlock, Edge> implements ADTREEPreferencesListener   {

		private static final long serialVersionUID = 1L;

		/**
		 * Constructor for the viewer.
		 * Adds a listener to the preference controller and builds the tool bars.
		 */
		public MyViewer(VisualGraph<BasicBlock, Edge> vgraph, Color font) {
			// selectLayout is a static method of the outer class, so it can be called in the super
			// call before this viewer exists.
			super(vgraph, selectLayout(vgraph));
			addInput(new MoveHandler());
			// zoomHandler and selectionHandler are field initializers, which run after super
			// returns, so they are already set here.
			addInput(zoomHandler);
			addInput(selectionHandler);

			ADTREEPlugin.controler.addPrefrenceListener(this);
			
			
			// These cached values let onDisplayChange tell whether either display preference
			// really changed.
			m_displaySource=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source");
			m_displayDebug=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug");

			// Toolbar for OVertex components. Its buttons cast to OVertex, which holds because
			// getBar returns this bar only for that type.
			bar = new ToolBarArtifact<BasicBlock, Edge>(this);
			bar.add(new ImageASyncButton(Swing.getImage("open-sources-shadow"), Swing
					.getImage("open-sources")) {
				
				@Override
				protected void run(VisualComponent comp) {
					CFGEditorInput inputCFG = getCFGInput();
					inputCFG.getProgram().getSourceManager().moveToSource(
							((OVertex) comp).getBB().getAddress(),
							ADTREEPlugin.getDefault().getWorkbench()
									.getActiveWorkbenchWindow());
				}
			});
			bar.add(new ImageASyncButton(Swing.getImage("open-assembly-shadow"), Swing
					.getImage("open-assembly")) {
				
				@Override
				protected void run(VisualComponent comp) {
					CFGEditorInput input = getCFGInput();
					Address address = ((OVertex) comp).getBB().getAddress();
					ADTREEPlugin.getDefault().showAssembly(input.getProgram(),
							address);

				}
			});

			// Toolbar for OVertexSSProg callee vertices. Their address comes from the vertex
			// itself rather than from a basic block.
			call_bar = new ToolBarArtifact<BasicBlock, Edge>(this);
			call_bar.add(new ImageASyncButton(Swing.getImage("open-sources-shadow"), Swing
					.getImage("open-sources")) {
				

				@Override
				protected void run(VisualComponent comp) {
					CFGEditorInput inputCFG = getCFGInput();
					Address address = ((OVertexSSProg) comp).getAddress();
					inputCFG.getProgram().getSourceManager().moveToSource(
							address,
							ADTREEPlugin.getDefault().getWorkbench()
									.getActiveWorkbenchWindow());
				}
			});

			call_bar.add(new ImageASyncButton(Swing.getImage("open-cfg-shadow"), Swing
					.getImage("open-cfg")) {
				protected void run(VisualComponent comp) {
					// Opens the callee's own CFG input, not this pane's input.
					CFGEditorInput inputCFG = ((OVertexSSProg) comp).getInput();
					ADTREEPlugin.getDefault().showCFG(inputCFG);
				}
			});
			call_bar.add(new ImageASyncButton(Swing.getImage("open-assembly-shadow"), Swing
					.getImage("open-assembly")) {
				protected void run(VisualComponent comp) {
					CFGEditorInput input = getCFGInput();
					Address address = ((OVertexSSProg) comp).getAddress();
					ADTREEPlugin.getDefault().showAssembly(input.getProgram(),
							address);

				
				}
			});
			// Picks the toolbar by the runtime type of the hovered component and returns null for
			// every other component, such as edges.
			addInput(new ContextualToolBarHandler<BasicBlock, Edge>() {
				
				protected ToolBarArtifact<BasicBlock, Edge> getBar(
						VisualComponent component) {
					if (component instanceof OVertex)
						return bar;
					if (component instanceof OVertexSSProg)
						return call_bar;
					return null;
				}

			});

		}

		protected void onPrepared() {
			ADTREEPlugin.controler.fireEnableButton();
		}


		/* (non-Javadoc)
		 * @see jalrotra.graph.visual.GraphViewer#addSelection(jalrotra.graph.visual.VisualComponent)
		 */
		@Override
		public void addSelection(VisualComponent comp) {
			super.addSelection(comp);
			// getMousePosition returns null when the pointer is not over this component.
			Point p = getMousePosition();
			// no mouse position when selected from another editor (back and next vertices)
			if (p == null)
				return;
			// convert the mouse position to graph coordinates
			viewer.displayToGraph(p, p);
			if (comp instanceof OVertex)
				((OVertex) comp).highlightInstruction(p.x, p.y);
		}

		public boolean isSeeAdress() {
			return seeAddress;
		}
		
		public boolean isSeeInstruction() {
			return seeInstruction;
		}

		public boolean isColorEdge() {
			return colorEdge;
		}
		
		public boolean isSeeProperties() {
			return seeProperties;
		}
		
		/**
		 * Both branches redraw; relayout runs first only when do_layout is true.
		 */
		public void refresh(boolean do_layout) {
			if (do_layout) {
				relayout();
				updateDisplay();
			} else
				updateDisplay();
		}

		// data
		private boolean seeAddress = true;
		private boolean seeInstruction = true;
		private boolean seeProperties = false;
		private boolean colorEdge = false;

		public void switchSeeComponent() {

			// Only OVertex vertices receive the three flags; callee vertices are left as they are.
			// prepare() runs before refresh(true), so the relayout works on the updated vertices.
			for(VisualComponent comp : graph.getVgraph().getVertices()) {
				if (comp instanceof OVertex) {
					OVertex o = (OVertex) comp;
					o.setDisplayedProperties(seeAddress, seeInstruction, seeProperties);
				}
			}
			prepare();
			refresh(true);
		}


		ZoomHandler<BasicBlock, Edge> zoomHandler = new ZoomHandler<BasicBlock, Edge>();
		SelectionHandler<BasicBlock, Edge> selectionHandler = new SelectionHandler<BasicBlock, Edge>();

		/**
		 * Run the action to zoom the graph. 
		 * @param action	The ZoomIn/ZoomOut/ZoomReset button.
		 */
		public void zoomAction(Object action) {
			// Each step zooms by 1; an action of any other type does nothing.
			if (action instanceof ZoomInAction)
				zoomHandler.zoomIn(1);
			else if (action instanceof ZoomOutAction)
				zoomHandler.zoomOut(1);
			else if (action instanceof ZoomResetAction)
				zoomHandler.resetZoom();
		}

		ToolBarArtifact<BasicBlock, Edge> bar;
		ToolBarArtifact<BasicBlock, Edge> call_bar;

		/**
		 * Switch color edge.
		 * For more information read OEdge.java
		 */
		public void switchColorEdge() {
			// Unlike the other toggles, this flag is flipped here rather than by the outer class.
			// refresh(false) redraws without a relayout because only edge colours change.
			colorEdge = !colorEdge;
			for (VisualComponent comp : getVisualComponents()) {
				if (comp instanceof OEdge) {
					OEdge o = (OEdge) comp;
					o.computeColorEdge(colorEdge);
				}
			}
			prepare();
			refresh(false);
		}

		/**
		 * These preference callbacks do nothing in this viewer.
		 */
		@Override
		public void BlockLOADColorChange() {
		}

		@Override
		public void EdgeTypeColorChange() {

		}

		@Override
		public void BlockWCETColorChange() {

		}

		

		private boolean m_displaySource;
		private boolean m_displayDebug;
		
		public void prepareViewer() {
			prepare();
		}

		@Override
		public void fontColorChange() {
		}

		@Override
		public void onDisplayChange() {
			// Reacts only if either cached flag differs from the store. For example, cached source
			// false with store true leads to prepare, a relayout, and caching true. A second call
			// with nothing changed then does nothing.
			if(m_displaySource!=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source")||m_displayDebug!=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug")) {
				prepare();
				refresh(true);
				m_displaySource=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source");
				m_displayDebug=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug");
			}
			
		}
	
		
		public void movedOutOf() {
			// toolBarDisplayed is a static flag shared by all OVertex instances. When it is set,
			// every vertex's toolbar is disposed and the view is redrawn without a layout.
			if (OVertex.toolBarDisplayed) {
				for (VisualComponent v : getVisualComponents()) {
					if (v instanceof  OVertex ) {
						OVertex e = (OVertex) v;
						e.disposeToolBar();
					}
				}
				refresh(false);
			}
		}
		

		public CFGEditorInput getCFGInput() {
			return input;
		}

	}

	/**
	 * Toggle the visibility of the address.
	 */
	public void seeAddress () {
		// The flag is flipped directly on the viewer, and switchSeeComponent then applies it to
		// all vertices.
		viewer.seeAddress = !viewer.seeAddress;
		viewer.switchSeeComponent();
	}
	
	/**
	 * Toggle the coloring of the edges.
	 */
	public void colorEdge() {
		viewer.switchColorEdge();
	}
	
	/**
	 * Toggle the visibility of instructions.
	 */
	public void seeInstruction () {
		viewer.seeInstruction = !viewer.seeInstruction;
		viewer.switchSeeComponent();
	}
	
	/**
	 * Toggle the visibility of properties.
	 */
	public void seeProperties() {
		viewer.seeProperties = !viewer.seeProperties;
		viewer.switchSeeComponent();
	}

	/**
	 * Fill the graph. It is created from the CFG recovered from the JALROTRA executable.
	 * Each call edge gets its own callee vertex.
	 * 
	 * @param input		CFG editor input to be displayed.
	 * @param builder	OGraphBuilder containing the parameters displayed (Address, instru...) 
	 */
	private void fillVisualGraph(CFGEditorInput input, OGraphBuilder builder) {
		// All vertices are built first so that the edge pass can look up any sink block in this
		// map.
		Hashtable<BasicBlock, VisualVertex> map = new Hashtable<BasicBlock, VisualVertex>();
		// build vertices
		for (BasicBlock bb : input.getVertices()) {
			VisualVertex vbb;
			// Entry and exit are matched by identity (==), not by equals.
			if (bb == input.getEntry())
				vbb = builder.buildEntryVertex();
			else if (bb == input.getExit())
				vbb = builder.buildExitVertex();
			else
				vbb = builder.buildNormalVertex(bb);
			map.put(bb, vbb);
			vgraph.addVert(vbb);
		}
		// build edges
		for (BasicBlock bb : input.getVertices()) {
			VisualVertex vsrc = map.get(bb);
			// seq ends up as the sink of the last non-call successor. It is the return point used
			// for every call edge of this block.
			VisualVertex seq = null;
			boolean call = false;
			for (Edge edge : input.getSuccessors(bb)) {
				if (edge.getKind() == Edge.Kind.CALL) {
					call = true;
				} else
					seq = map.get(input.getSink(edge));
			}
			if (call) {
				// Precondition: a block with a call edge must also have a non-call successor to
				// return to.
				assert seq != null;
				for (Edge edge : input.getSuccessors(bb))
					if (edge.getKind() == Edge.Kind.CALL) {
						// Each call edge gets its own callee vertex, so two calls to the same CFG
						// yield two vertices. Example: with A calling F and falling through to B,
						// the chain is A → F vertex → B, with no direct A → B edge.
						VisualVertex callee = builder.buildSSVertex(edge.getCalledCFG());
						vgraph.addVert(callee);
						vgraph.addEdg(builder.buildEdge(edge, vsrc, callee));
						vgraph.addEdg(builder.buildEdge(callee, seq));

					}

			} else {
				for (Edge edge : input.getSuccessors(bb)) {
					// Virtual calls leaving the entry or exit block fall through to the else
					// branch and are drawn as plain edges.
					if (edge.getKind() == Edge.Kind.VIRTUAL_CALL
							&& !(bb == input.getEntry() || bb == input.getExit())) {
						BasicBlock ret = input.getVirtualReturn(edge);
						// Precondition: a virtual call must have a return block, whose vertex the
						// callee vertex links back to.
						assert ret != null;
						VisualVertex vret = map.get(ret);
						VisualVertex callee = builder.buildSSVertex(edge, ret);
						vgraph.addVert(callee);
						vgraph.addEdg(builder.buildEdge(edge, vsrc, callee));
						vgraph.addEdg(builder.buildEdge(callee, vret));
					} else {

						// Ordinary edge: the source vertex connects directly to the sink block's
						// vertex.
						VisualVertex vsnk = map.get(input.getSink(edge));
						vgraph.addEdg(builder.buildEdge(edge, vsrc, vsnk));
					}

				}
			}
		}
	}

}
