package adtree.ograph;

import adtree.ADTREEPlugin;
import adtree.SourceManager;
import adtree.ViewItems.BBItem;
import adtree.ViewItems.InstItem;
import adtree.ViewItems.ViewItem;
import adtree.ViewItems.ViewItemProvider;
import adtree.editor.instEditor.InstEditorInput;
import adtree.editor.instEditor.InstEditorPart;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;
import adtree.views.property.PropertyCell;
import adtree.views.property.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.File;
import jalvilia.Inst;
import jalvilia.Property;
import jalvilia.Segment;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

import jalrotra.graph.visual.VisualVertex;

/**
 * Class managing the Vertices of the graph in the CFGEditor.
 * 
 */
public class OVertex extends VisualVertex implements IOVertex, ViewItemProvider
{
    /**  Contained basic block  */
    private BasicBlock m_basicBlock;
    WCETProvider provider;
    /**  Instructions managed by the block  */
    private Hashtable<Address, OInstruction> m_OInstructionsList;
    
	/** Source lines of the basic block (null when a line has no text) */
    private Vector<String> m_sourcesTextList;
    
    /**  Title of the vertex  */
    private String title;
    /** SourceFile  */
    private String bbSourceFile;
    /** Selected instruction  */
	private Inst m_selectedInstruction = null;
    /**  Source manager  */
    private SourceManager m_srcManager;
    /** toolbar*/
    private Shell toolBar;
    /** parent */
	private Composite parent;
	/** viewer parent */
	private OGraphPane.MyViewer viewer;
	/** The tool bar displayed*/
	public static boolean toolBarDisplayed = false;
	/** The position of the view*/
	Point origineView;
	/** The position of the graph*/
	Point origineGraph;
	/** The ratio of the graph*/
	double ratioGraph;
	/** The position of the OVertex */
	Point positionVertex;
	
	/** The absolute position in the screen */
	Point positionAbsolueTip;
	Point positionAbsolueToolbar;
    Point maxSize;

	/**  Width of the title, relative to default font settings  */
	private int widthTitle = 0;
	/**  Width of the source, relative to default font settings  */
	private int widthSource = 0;
	/**  Width of the debug, relative to default font settings  */
	private int widthDebug = 0;
	/**  Width of the title and the source  */ 
	private int widthTitleAndSource = 0;

	/**  Max width of the Address  */
	private int widthMaxAdress = 0;
	/**  Max width of the Instruction  */
	private int widthMaxInstuction = 0;
	/**  Max width of the Source Text  */
	private int widthMaxSourceText = 0;
	/**  Max width of the Property  */
	private int widthMaxProperty = 0;
	/**  Max width of the function labels  */
	private int widthMaxEtiq = 0;

	/**  Numbers of the properties  */
	private int nbProperties = 0;
	/**  Numbers of the instructions  */
	private int nbInstruction = 0;
	/**  Numbers of the etiquettes*/
	private int nbEtiq = 0;
	/**  Numbers of sources */
	private int nbSources = 0;
	/**  Numbers of displayed sources */
	private int nbDispSources = 0;
	/**  Numbers of debug lines */
	private int nbDebug = 0;
	/**  Numbers of displayed debug */
	private int nbDispDebug = 0;
	/**  Default height of a line  */
	private int defaultHeightLine = 0;

	/**  Font of text  */
	private Font m_textFont;
	/**  Font of annotations  */
	private Font m_annotationFont;
	/**  Font of label  */
	private Font m_labelFont;
	/**  Color of the text  */
	private Color m_textFontColor;
	/**  Color of the annotations  */
	private Color m_annotationFontColor;

	private RoundRectangle2D rect = new RoundRectangle2D.Double();
	
	/**  Height and Width of the vertex*/
	int height = 0;
	int width = 0;
	
	/** Padding amount */
	private int PADDING = 10;
	/**  Property List of the Block*/
	PropertyList pl;
	
	/**  Highlighted block  */
	boolean highlight = false;
	static final Stroke highlight_stroke = new BasicStroke(8.0f);

	/**  True when the address is displayed  */
	private boolean m_displayAddress = true;
	/**  True when the instruction is displayed  */
	private boolean m_displayInstruction = true;
	/**  True when the property is displayed  */
	private boolean m_displayPropertie = false;
	/**  True when the source is displayed  */
	private boolean m_displaySource;
	/**  True when the debug is displayed  */
	private boolean m_displayDebug;
	/**  True when the instruction is changed so we have 
	 * recalculate the size of the OVertex  */
	private boolean m_needCompute;

	/**
	 * Constructor of the OVertex.
	 * @param bb            The basic block of this Overtex
	 * @param provider      The WCETProvider used to display informations
	 * @param parentComposite The parent Composite
	 */
	public OVertex(BasicBlock bb, WCETProvider provider, Composite parentComposite) {
		// Without a task, the source manager comes from the provider's program directly.
		if (provider.getTask() == null){
		m_srcManager = provider.getProgram().getSourceManager();
		}
		else
			m_srcManager = provider.getTask().getProgram().getSourceManager();

		this.m_basicBlock = bb;
		this.provider = provider;

		this.title = "BB "+bb.getNumber()+" ("+bb.getAddress()+")";
		this.bbSourceFile = m_srcManager.getFile(bb.getAddress());

		m_displaySource = ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source");
		m_displayDebug = ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug");
		m_sourcesTextList = new Vector<String>();
		m_OInstructionsList = new Hashtable<Address, OInstruction>();
		m_needCompute=true;
		parent = parentComposite;		

		PropertyList pl = new PropertyList(null,"BB : "+bb.getNumber(), bb);
		pl.fillList(bb); 
	}

	/**
	 * Return the size of the OVertex.
	 * @param g  Graphics2D to know the default size
	 * @result  The default size
	 */
	public Dimension getMinSize(Graphics2D g) {
		// One extra pixel of height is reported above the shape.
		computeBound();
		return new Dimension((int) rect.getWidth(), (int) rect.getHeight() + 1);
	}

	/**
	 * Redefine the size of the OVertex.
	 * @param g    The Graphics2D 
	 * @param s    The size wished
	 */
	public void setBounds(Graphics2D g, Rectangle s) {
		// Corners are rounded with 30-pixel arcs, the same as in computeBound.
		rect = new RoundRectangle2D.Double(s.x, s.y, s.getWidth(), s.getHeight(), 30.0, 30.0);
	}

	/**
	 * Change the property display in the view.
	 * @param addDisp The value for displaying the address
	 * @param InstrDisp The value for displaying the instruction
	 * @param properDisp The value for displaying the property
	 */
	public void setDisplayedProperties(boolean addDisp, boolean InstrDisp, boolean properDisp) {
		m_displayAddress = addDisp;
		m_displayInstruction = InstrDisp;
		m_displayPropertie = properDisp;
		m_needCompute=true;
	}

	/**
	 * Do the OVertex contains the wanted point.
	 * @param point   The wanted point
	 * @result   Exist or not (vertex or arrow)
	 */
	public boolean contains(Point2D point) {
		return false;
	}

	/**
	 * Return the rectangle of the Overtex.
	 * @return	 rectangle of the Overtex  
	 */
	public Rectangle getRect() {
		computeBound();
		return new Rectangle((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());

	}

	/**
	 * Compute the bound of the OVertex.
	 */
	public void computeBound() {
		int widthAdress = 0, widthInst = 0, widthProp = 0;
		int nbInst = 0, nbProp = 0;
		int nbPadding = 2*PADDING;

		// The source and debug preferences are read again on every call, so toggling them forces a
		// new size on the next bound computation.
		if (m_displaySource!=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source") 
				|| m_displayDebug!=ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug") ){
			m_displaySource = ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source");
			m_displayDebug =  ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug");
			m_needCompute=true;
		}

		// Sizes are only recomputed when flagged by the constructor, setDisplayedProperties or a
		// preference change; otherwise rect keeps its last size.
		if (m_needCompute)
		{
			// set sources to display.
			if(m_displaySource)
			{
				nbDispSources = nbSources;
			}
			else
			{
				nbDispSources = 0;
			}
			nbDispDebug = m_displayDebug ? nbDebug : 0;

			// Calculate width of the displayed informations
			if(m_displayAddress)
			{
				widthAdress = widthMaxAdress;
			}
			if(m_displayInstruction)
			{ 
				widthInst = Math.max(widthMaxEtiq, widthMaxInstuction);
				nbInst = nbInstruction+nbDispSources+nbDispDebug+nbEtiq;
				nbPadding+=2*PADDING;
			}
			else
			{
				// With instructions hidden, the address column is dropped and the padding goes
				// back to the title band alone; property padding may still be added below.
				widthAdress = 0;
				nbPadding=2*PADDING;
			}
			if(m_displayPropertie) 
			{ 
				widthProp = widthMaxProperty;
				nbProp = nbProperties;
				nbPadding+=2*PADDING;
			}

			// Height
			height = defaultHeightLine * (1 + nbInst + nbProp) + nbPadding;
			
			// Width
			int w1 = Math.max(widthTitleAndSource, widthAdress + widthInst);
			if(m_displaySource){w1 = Math.max(w1, widthMaxSourceText);}
			if(m_displayDebug){w1 = Math.max(w1, widthDebug);}
			// The widest of title/source file, address plus instruction, source text, debug and
			// property columns, plus PADDING on each side.
			width = Math.max(w1, widthProp) + 2*PADDING;

			// Only the size changes; the position set by setBounds is kept.
			rect.setRoundRect(rect.getX(),rect.getY( ),width,height,30.0,30.0);
			m_needCompute = false ;
		}
	}


	/* 
	 * (non-Javadoc)
	 * @see jalrotra.graph.visual.VisualVertex#paint(java.awt.Graphics2D)
	 */
	public void paint(Graphics2D g) {

		boolean dark = false; // test if background is dark
		int line = 0;
		g.setFont(m_textFont);

		//if color is defined as a block property
		g.setPaint(Color.WHITE);
		org.eclipse.swt.graphics.Color col = provider.getColor(m_basicBlock);
		if(col != null) {
			g.setPaint(new Color(col.getRed(),col.getGreen(),col.getBlue()));

			// check if the background is dark, with some heuristics...
			if(col.getGreen()+col.getBlue()+col.getRed() <= 192)
				dark= true;
			// Weighted brightness with weights 299, 587 and 114 per mille; the division is done in
			// int before the float conversion, so pure blue (0,0,255) gives 114*255/1000 = 29,
			// which counts as dark.
			float contrast = ( col.getRed()*299 + col.getGreen()*587 + col.getBlue()*114)/1000;
			if(contrast <= 128) {
				dark = true;
			}
		}
		g.fill(rect);
		g.setColor(new Color(108,91, 217));
		g.draw(rect);
		
		//draw the separator lines
		if(m_displayInstruction || (!m_displayInstruction && m_displayPropertie))
		{
			// The first separator lies under the title band, at one line height plus 2*PADDING.
			g.drawLine((int)rect.getX(),(int)rect.getY()+defaultHeightLine+2*PADDING,(int) (rect.getX()+rect.getWidth()), (int)rect.getY()+defaultHeightLine+2*PADDING);
		}
		if(m_displayInstruction && m_displayPropertie) 
		{
			// The second separator sits below the title line and every instruction band line, with
			// the same 4*PADDING that computeBound adds when instructions are shown.
			g.drawLine((int)rect.getX(),(int)rect.getY()+ (nbInstruction+nbDispSources+nbDispDebug+nbEtiq+1) * defaultHeightLine+4*PADDING, (int)(rect.getX()+rect.getWidth()), (int)rect.getY()+ (nbInstruction+nbDispSources+nbDispDebug+nbEtiq+1) * defaultHeightLine +4*PADDING);
		}
		
		if (dark) {
			m_textFontColor = Color.WHITE;
			m_annotationFontColor = new Color(0x99, 0xFF, 0xCC);
		} else {
			m_textFontColor = Color.BLACK;
			m_annotationFontColor = new Color(0x22, 0xA4, 0x63);
		}

		g.setPaint(m_textFontColor);
		// drawString places text on its baseline, so the title baseline is one line height plus
		// PADDING below the top.
		int currentYPosition = (int)rect.getY()+ defaultHeightLine+PADDING;
		// Centers the title in the computed width.
		int xDecTitle = (width - widthTitle)/2;
		//display the title
		g.drawString(title,(int)rect.getX()+xDecTitle, currentYPosition);
		currentYPosition+=2*PADDING;


		if(m_displayInstruction)
		{
			//output etiquette function name
			for(Inst i : m_basicBlock.getInsts()) {
				for(Property prop: i) {
					if(prop.getIdentifier() == jalvilia.Jalrotra.FUNCTION_LABEL) {
						currentYPosition += defaultHeightLine;
						g.setFont(m_labelFont);
						g.setPaint(Color.BLUE);
						g.drawString(prop.getStringValue()+" :",  (int)rect.getX()+PADDING, currentYPosition);
						g.setPaint(m_textFontColor);
						g.setFont(m_textFont);
					}
				}
			}
			int numSource = 0;
			for(Inst j : m_basicBlock.getInsts()) {			
				currentYPosition += defaultHeightLine;
				Address adr = j.getAddress();

				// If the source information is set to true, display the source.
				if(m_displaySource || m_displayDebug)
				{
					int newLine = m_srcManager.getLine(adr);
					// numSource advances once per change of line number, as prepare adds one entry
					// (possibly null) per change, so it indexes m_sourcesTextList in the same
					// order.
					if(bbSourceFile != null && newLine != line) {
						line = newLine;
						g.setFont(m_annotationFont);
						g.setPaint(m_annotationFontColor);
						if(m_displayDebug){
							g.drawString("#line "+bbSourceFile + " : " + line,  (int)rect.getX()+PADDING, currentYPosition);
						}
						if(m_displaySource){
							String source_line = m_sourcesTextList.get(numSource);
							if(source_line != null) {
								// With both debug and source shown, the source text moves down 6/7
								// of a line, the annotation font scale, to sit under the "#line"
								// text.
								if(m_displayDebug){currentYPosition += defaultHeightLine*6/7 ;} 
								g.drawString(source_line,  (int)rect.getX()+PADDING, currentYPosition);
							}
						}
						numSource++;
						g.setPaint(m_textFontColor);
						g.setFont(m_textFont);
						// A line without source text takes no room unless its "#line" is shown, as
						// computeBound counts only the texts.
						if(m_displayDebug || m_sourcesTextList.get(numSource - 1) != null)
							currentYPosition+=defaultHeightLine;
					}
				}

				// prepare must have run for this block, since every instruction is looked up by
				// address in the map that prepare fills.
				m_OInstructionsList.get(j.getAddress()).setProperties((int)rect.getX(), currentYPosition, width,	widthMaxAdress,widthMaxInstuction);
				m_OInstructionsList.get(j.getAddress()).setDisplayAdress(m_displayAddress);
				m_OInstructionsList.get(j.getAddress()).paint(g);
			}
			currentYPosition+=2*PADDING;
		}
		
		//BlockProperties
		if(m_displayPropertie) {
			for(PropertyCell pc : pl.getPropertyList()) {
				currentYPosition += defaultHeightLine;
				String prop = "  "+pc.getIdentifier().getLabel()+"    "+pc.getType()+"    "+pc.getValue();
				g.drawString(prop,  (int)rect.getX()+PADDING, currentYPosition);
			}
		}
	}

	/**
	 * Highlights the vertice.
	 * @param g   Graphics2D in which it's displayed
	 */
	public void paintHighlight(Graphics2D g) {
		// The caller's stroke is restored before painting so the border of the vertex uses the
		// normal width.
		Stroke old = g.getStroke();
		g.setStroke(highlight_stroke);
		// The thick stroke is drawn first and paint then fills the shape over it, so only the
		// outer part of the stroke remains visible as the highlight.
		RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(),"colorBlock ");
		g.setColor(new Color(col.red,col.green,col.blue));
		g.draw(rect);
		g.setStroke(old);
		paint(g);
	}

	/**
	 * Prepare the drawing by computing the important distances (width, shift between line...).
	 * @param g  Graphics2D in which it's displayed
	 */
	public void prepare(Graphics2D g) {
		FontData fontData = PreferenceConverter.getFontData(ADTREEPlugin.getDefault().getPreferenceStore(),"fontPolicy");

		int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
		// SWT font heights are in points while AWT sizes are in pixels, so the height is scaled by
		// the screen resolution over 72; for example 10 pt at 96 dpi gives round(960 / 72.0) = 13.
		int awtFontSize = (int) Math.round((fontData.getHeight() * resolution) / 72.0D);      
		// When the font preference has not changed, the cached fonts and all measurements from the
		// last run are kept and nothing is remeasured.
		if(m_textFont != null) {
			if(fontData.getName().equals(m_textFont.getName())
					&& fontData.getStyle() == m_textFont.getStyle()
					&& awtFontSize == m_textFont.getSize())
				return;
		}
		m_textFont = new Font(fontData.getName(), fontData.getStyle(), awtFontSize);
		m_needCompute = true;
		// Annotations use 6/7 of the text size, so 13 gives 11 by integer division.
		m_annotationFont = new Font(fontData.getName(), Font.ITALIC, awtFontSize*6/7);
		m_labelFont = new Font(fontData.getName(), Font.BOLD, awtFontSize);
		
		// Compute size of things for first show
		// at first, change font
		g.setFont(m_textFont);

		//compute default Height
		defaultHeightLine = (int)m_textFont.getStringBounds("I", g.getFontRenderContext()).getHeight();
		
		//compute title width
		widthTitle =(int) m_textFont.getStringBounds(title, g.getFontRenderContext()).getWidth();

		//compute file source width
		if(bbSourceFile == null)
		{
			widthSource = 0;
		}
		else
		{
			widthSource = (int)m_annotationFont.getStringBounds(bbSourceFile, g.getFontRenderContext()).getWidth();
		}


		// get maximal length of MaxAdress Length and MaxDisAdressLength
		// Take default font setting
		widthTitleAndSource = Math.max(widthTitle, widthSource);
		int line = 0;
		nbSources = 0;
		nbDebug = 0;
		nbInstruction=0;
		widthDebug=0;
		widthMaxAdress = 0;
		widthMaxInstuction =0;
		widthMaxSourceText = 0;
		nbEtiq=0;
		widthMaxEtiq =0;
		// Both collections are refilled from scratch, so a new prepare with another font leaves no
		// stale entries.
		this.m_OInstructionsList.clear();
		m_sourcesTextList.clear();
	
		for(Inst j : m_basicBlock.getInsts()) {
			Address adr = j.getAddress();
			
			// Collect and measure the source line of each new line number.
			int newLine = m_srcManager.getLine(adr);
			// One source entry is recorded per change of line number; the first instruction counts
			// as a change unless its line is 0. Only non-null texts count in nbSources and
			// widthMaxSourceText.
			if(newLine != line) {
				g.setFont(m_annotationFont); 
				String source_line =m_srcManager.getLineText(adr);
				if(source_line != null) {
					String sourceText ="#     "+source_line;
					int sourceWidth = (int) m_annotationFont.getStringBounds(sourceText, g.getFontRenderContext()).getWidth();
					widthMaxSourceText = Math.max( widthMaxSourceText, sourceWidth);
					m_sourcesTextList.add(sourceText);
					nbSources++;
				}
				else {m_sourcesTextList.add(null);}
				
				// Debug lines are measured whatever the debug preference: computeBound shows them
				// only while it is on.
				if(bbSourceFile != null){
					int debugWidth = (int) m_annotationFont.getStringBounds("#line "+bbSourceFile + " : " + newLine, g.getFontRenderContext()).getWidth();
					widthDebug = Math.max(widthDebug, debugWidth);
					g.setFont(m_textFont);
					nbDebug++;
				}
				line = newLine;
			}
			nbInstruction++;
			// Two trailing spaces are measured with the address to leave a gap before the
			// instruction column.
			int addressWidth = (int)m_textFont.getStringBounds(j.getAddress().toString()+"  ", g.getFontRenderContext()).getWidth();
			widthMaxAdress = Math.max(widthMaxAdress, addressWidth);
			int instWidth = (int) m_textFont.getStringBounds(j.toString(), g.getFontRenderContext()).getWidth();
			widthMaxInstuction = Math.max(widthMaxInstuction, instWidth);
			OInstruction instr = new OInstruction(j,defaultHeightLine,PADDING, m_textFont);
			m_OInstructionsList.put(j.getAddress(), instr);
		
		}
		
		//compute the property widths
		pl = new PropertyList(null, "BB"+m_basicBlock.getNumber(), m_basicBlock);
		pl.fillList(m_basicBlock); 
		// The property column is at least as wide as "Property :", even with no properties.
		widthMaxProperty = (int) m_textFont.getStringBounds("Property :", g.getFontRenderContext()).getWidth();
		nbProperties = 0;
		for(PropertyCell pc : pl.getPropertyList()) {
			nbProperties++;
			String prop = "  "+pc.getIdentifier().getLabel()+"    "+pc.getType()+"    "+pc.getValue();
			int propWidth =(int) m_textFont.getStringBounds(prop, g.getFontRenderContext()).getWidth();
			widthMaxProperty = Math.max(widthMaxProperty,  propWidth);
		}
		

		//count and measure the function labels
		for(Inst i : m_basicBlock.getInsts())
		{
			for(Property prop: i) 
			{
				if(prop.getIdentifier() == jalvilia.Jalrotra.FUNCTION_LABEL)
				{
					nbEtiq++;
					widthMaxEtiq=Math.max((int)m_textFont.getStringBounds(prop.getStringValue()+":", g.getFontRenderContext()).getWidth(), widthMaxEtiq);
				}
			}
		}
	}
	

	/**
	 * Highlight the instruction constained in the point.
	 */
	public void highlightInstruction(int x, int y) {
		// The first instruction containing the point is highlighted and selected and the loop
		// stops; instructions before it are unhighlighted and those after it are left as they are.
		// With no hit, the selection ends up null.
		for(Inst j : m_basicBlock.getInsts()) {
			OInstruction instr = m_OInstructionsList.get(j.getAddress());
			if(instr.contains(new Point2D.Double(x,y)))  {
				instr.setHighlight(true);
				m_selectedInstruction = j;
				return;
			}else
			{
				instr.setHighlight(false);
			}
			m_selectedInstruction = null;
		}
	}

	/**
	 * Resize this item.
	 * @param w New width
	 * @param h New height
	 */
	public void resize(int w, int h) {
		width = w;
		height = h;
	}

	/* (non-Javadoc)
	 * @see jalrotra.graph.visual.VisualVertex#move(int, int)
	 */
	public void move(int x, int y) {
	}

	/**
	 * Get the highlight of the OVertex
	 * @return If the OVertex is highlight or not
	 */
	public boolean isHighlighted() {
		return highlight;
	}

	/**
	 * Set the OVertex to highlight
	 * @param <code>true</code> to display highlight, <code>false</code> to hide it
	 */
	public void setHighlight(boolean highlight) {
		this.highlight = highlight;

		// Clearing the block highlight also drops the selected instruction, so getViewItem falls
		// back to the block.
		if(!highlight) {
			if(m_selectedInstruction != null) {
				m_OInstructionsList.get(m_selectedInstruction.getAddress()).setHighlight(false);
				m_selectedInstruction = null;
			}
		}
	}

	/**
	 * return the BasicBlock 
	 */
	public BasicBlock getBB() {
		return m_basicBlock;
	}

	/* (non-Javadoc)
	 * @see jalrotra.graph.visual.VisualVertex#toString()
	 */
	public String toString() {
		return ""+m_basicBlock.getNumber();
	}

	public void onDoubleClick(CFGEditorPart editor) {
	}

	public ViewItem getViewItem(ViewItem parent) {
		// The selected instruction wins over the block when building the view item.
		if(m_selectedInstruction == null)
			return new BBItem(m_basicBlock, provider.getTask(), parent);
		else {
			return new InstItem(m_selectedInstruction, parent);
		}
	}
	public void disposeToolBar(){
		// Disposal is queued on the display thread; the null check inside covers a second queued
		// call after the first has already disposed the toolbar.
		parent.getDisplay().asyncExec(new Runnable () {

			@Override
			public void run() {
				if (toolBar == null) return;
				toolBar.dispose();
				// The flag is static, so it records the toolbar state for all vertices at once.
				toolBarDisplayed = false;
				toolBar = null;

			}
		});

		return;
	}

	/** the listener giving the focus to the toolbar when the mouse enters it */
	final Listener enterToolBarListener =
		new Listener() {

		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.MouseEnter:
				// Focus follows the pointer into the toolbar.
				toolBar.setFocus();
			}
		}
	};

	/** the listener selecting code */
	final Listener selectionCodeListener =
		new Listener() {

		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.Selection:
				// The toolbar is disposed before moving to the source.
				disposeToolBar();
				CFGEditorInput inputCFG=viewer.getCFGInput();
				inputCFG.getProgram().getSourceManager().moveToSource(m_basicBlock.getAddress(), ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow());
			}
		}
	};


	/** the listener opening the assembly of the block */
	final Listener selectionAssListener =
		new Listener() {

		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.Selection:
				disposeToolBar();
				
				CFGEditorInput inputCFG=viewer.getCFGInput();
				jalvilia.Process process = inputCFG.getProgram().getWorkSpace().getProcess();
				for(File file: process.getFiles())
				{
					//find the segment containing the block.
					for(Segment segment : file.getSegments())
					{
						// Inclusive range test: the last accepted address is the segment start
						// plus size minus 4, e.g. start 0x1000 with size 0x100 accepts up to
						// 0x10FC.
						if(m_basicBlock.getAddress().getValue() <= segment.getAddress().add(segment.getSize()-4).getValue() && m_basicBlock.getAddress().getValue() >= segment.getAddress().getValue())
						{
							InstEditorInput instEditorInput = new InstEditorInput(inputCFG.getProgram(), file, segment);
							try {
								InstEditorPart editor = (InstEditorPart)ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(instEditorInput, "adtree.editor.instEditor.InstEditorPart");
								editor.moveCursor(m_basicBlock.getAddress());
							} catch (PartInitException e) {
								ADTREEPlugin.getDefault().doErrorDialog("Source can not be open");
							}
							// Only the first matching segment opens an editor; "Source not found"
							// is shown only when no segment of any file matched.
							return;
						}
					}
				}
				ADTREEPlugin.getDefault().doErrorDialog("Source not found");
				return;

			}
		}
	};

	
	/** the listener leaving the toolbar when Escape is released */
	final KeyListener keyToolbarListener =
		new KeyListener() {

		@Override
		public void keyPressed(KeyEvent e) {
			
			
		}

		@Override
		public void keyReleased(KeyEvent e) {
			switch(e.keyCode) {
			// Escape acts on release, not on press.
			case SWT.ESC: viewer.movedOutOf();break;
				}
		}
	};
	

}
