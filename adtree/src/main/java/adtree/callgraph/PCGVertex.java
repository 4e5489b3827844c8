package adtree.callgraph;

import adtree.ADTREEPlugin;
import adtree.SourceManager;
import adtree.Task;
import adtree.ViewItems.PCGVertexItem;
import adtree.ViewItems.ViewItem;
import adtree.ViewItems.ViewItemProvider;
import adtree.editor.jung.CFGEditorPart;
import adtree.ograph.IOVertex;
import adtree.views.task.actions.ColorTask;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jalvilia.Address;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import jalrotra.graph.visual.VisualVertex;

/**	
 * Callgraph's vertex.
 * 
 * Extends VisualVertex and implements IOVertex and ViewItemProvider.
 */
public class PCGVertex extends VisualVertex implements IOVertex, ViewItemProvider {

	// ------------------------ Members -------------------------- //

	private CVertex m_cvertex;

	//-------------------- Text informations ----------------
	private String m_title;
	private Vector<String> m_names;
	private Vector<String> m_stats;
	private final static int nbStats = 5;

	private Task task;

	/***************** ToolTip shape *********************************************************************************/
	private Vector<String> m_tooltip;
	private Vector<Color> m_linescolor;
	private Shell m_tip;
	private StyledText m_tooltipText;
	/**
	 * Static, so these flags describe tips across all vertices, not just this one.
	 */
	public static boolean isOnTip = false;
	public static boolean tipDisplayed = false;

	//--------------------- Parent informations---------------------
	private Composite m_parent;
	private PCGPane.PCGViewer m_viewer;
	Point m_origineView;					// Origine of Viewer
	Point m_origineGraph;					// Origine of Graph c omparing
	double m_ratioGraph;					// Ratio of graph
	Point m_positionVertex;					// Position Top-Left of tip cluster
	Point m_positionAbsolueTip;				// Post Top-Left absolue of tip
	Point m_positionAbsolueToolbar;			// Post Top-Left absolue of toolBar
	Point m_maxSize;				// Maximum size of tip
	boolean m_isFull;				// Full size ?
	/******************* End of ToolTip shape ****************************************************************************/

	//--------------------- Dimension informations ----------------------
	private int m_widthTitle = 0;
	private int m_widthNames = 0;
	private int m_widthStats = 0;
	private int m_defaultHeightLine = 0;
	

	//--------------------- Shape informations ----------------------
	private RoundRectangle2D m_rect = new RoundRectangle2D.Double();
	int m_height = 0;
	int m_width = 0;

	//---------------------- Text decoration ----------------------------------------
	private static NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.FRANCE);
	/**
	 * The cast relies on the French number instance being a DecimalFormat.
	 */
	private static DecimalFormat df = (DecimalFormat) nf;
	Font m_font;
	final static Stroke highlight_stroke = new BasicStroke(8);

	// Ratio bar
	private Rectangle2D m_rectBar = new Rectangle2D.Double(0, 0, 50, 8);

	private int PADDING = 10;

	//------------------------------- Boolean informations -----------------------
	boolean m_isColorized		=	false;
	boolean m_isWithCall		=	false;
	boolean m_areStatsShown		=	false;
	boolean m_isPrepared		= 	false;
	boolean m_isHighlighted		= 	false;
	boolean m_blockSize		= 	false;
 

	// --------------------------------- Getters / Setters ---------------------------- //

	public CVertex getCVertex() {
		return m_cvertex;
	}



	//-----------------------
	/**
	 * Create a new instance.
	 * @param cv				Linked CVertex.
	 * @param sm				SourceManager used to build the tooltip.
	 * @param p					Parent Composite hosting the tooltip.
	 * @param t					Task used for getting colors.
	 * 
	 */
	public PCGVertex(CVertex cv, SourceManager sm, Composite p,	Task t) {

		task = t;

		m_cvertex = cv;
		m_title = cv.toString();

		m_names = new Vector<String>(5, 0);
		m_stats = new Vector<String>(5, 0);

		m_parent = p;
		// The initial coloring follows the current global ColorTask state.
		m_isColorized = ColorTask.state;

		long ttime = cv.getTotalTime();
		long ttimecall = cv.getTotalTimeCall();

		m_names.add("call count");
		m_stats.add(number(cv.getTotalCall()));

		m_names.add("total time");
		m_stats.add(number(ttime) + "cycles (" + percent(cv.getPercent(true)) + ")");
		
		m_names.add("in calls");
		// Share of total time spent in callees. For example, 250 of 1000 cycles gives "25,000 %".
		// A zero total gives NaN or infinity, which percent() clamps to 0 or 100.
		m_stats.add(number(ttimecall) + " cycles (" + percent((ttimecall * 100.0) / ttime) + ")");

		getToolTip(sm, t);
	

	}

	//-----------------------
	/**
	 * Return the minimal size.
	 */
	public Dimension getMinSize(Graphics2D g) {
		return new Dimension((int) m_rect.getWidth(),( int) m_rect.getHeight() + 1);	// +1 for the Stroke


	}




	/************************************** Setters ********************************************************************/
	//-----------------------
	/**
	 * Set bounds of a rectangle.
	 */
	public void setBounds(Graphics2D g, Rectangle s) {
		if(!m_blockSize) {
			// Corner arcs of 30 are used wherever the shape is reset.
			m_rect = new RoundRectangle2D.Double(s.x, s.y, s.getWidth(), s.getHeight(), 30, 30);
		}
	}

	//-----------------------
	/**
	 * Always returns false.
	 */
	public boolean contains(Point2D point) {
		return false;
	}

	@Override
	public Rectangle getRect() {			// Compute before because we change the shape
		// Recomputes the size each time, so only the position from setBounds is kept.
		computeBound();
		return new Rectangle((int)m_rect.getX(), (int)m_rect.getY(), (int)m_rect.getWidth(), (int)m_rect.getHeight());
	}

	//-----------------------
	/**
	 * Compute the bounds for the shape.
	 */
	public void computeBound() {

		// Without stats: one text line plus padding. The minimum width leaves room for the title,
		// the bar and their gaps.
		m_height =  m_defaultHeightLine + 2 * PADDING;
		m_width = m_widthTitle + 4 * PADDING;

		m_width = Math.max(m_width,
				(3 * PADDING + m_widthTitle + 2 * PADDING + (int) m_rectBar.getWidth() + 3 * PADDING));
		if (m_areStatsShown) {
			// With stats, the title and each name take one line each. For example, a 15-pixel
			// line, PADDING 10 and three names give 15 * 4 + 40 = 100.
			m_height = m_defaultHeightLine * (1 + m_names.size()) + 4 * PADDING;
			m_width = Math.max(
					m_width,
					2 * PADDING
					+ m_widthNames + PADDING 
					+ m_widthStats 
					+ 2 * PADDING);
		}

		m_rect.setRoundRect(m_rect.getX(), m_rect.getY(), m_width, m_height, 30, 30);

	}

	//-----------------------
	/**
	 * Paint on a basic tuple [Name value].
	 */
	public void paint(Graphics2D g) {

		g.setFont(m_font);
		boolean dark = false;

		// Compute informations about bounds and statistics for avoiding joints
		int currentYPosition = (int) m_rect.getY() + m_defaultHeightLine + PADDING;
		int xDecTitle = (m_width - m_widthTitle) / 2;


		// Compute turn ratio =  color -> no call color -> call color 

		double percentW = m_cvertex.getPercent(true);
		double percentWO = m_cvertex.getPercent(false);
		double ratioW = 0;
		double ratioWO = 0;
		if (percentW > 100) percentW = 100;
		if (percentWO > 100) percentWO = 100;

		// Fraction of time not spent here; each bar is filled over (1 - ratio) of its width, and
		// its color moves from green toward red. For example, 100 % gives red 255 and green 0,
		// while 0 % gives red 25 and green 255.
		ratioW = (100 - percentW) / 100;
		ratioWO = (100 - percentWO) / 100;


		// Select Bar to paint
		xDecTitle = (m_width - m_widthTitle - (int) m_rectBar.getWidth() - 2 * PADDING) / 2;
		// Two bars are stacked with a 2-pixel gap and centered vertically in the title line; the
		// top bar uses the with-calls percent and the lower one the without-calls percent.
		m_rectBar.setRect(m_rect.getX() + xDecTitle + m_widthTitle + (2 * PADDING), currentYPosition
				- m_defaultHeightLine + (m_defaultHeightLine - (2 * m_rectBar.getHeight() + 2)) / 2,
				m_rectBar.getWidth(), m_rectBar.getHeight());


		// Paint the central square

		// The fill shows the share with the time spent in calls when calls are figured.
		double share = m_isWithCall ? percentW : percentWO;
		if(m_isColorized && share > 0) {
			double ratio = share;
			if ( ratio > 100) ratio = 100;
			java.awt.Color color =  task.getProgram().getSWINGColor(ratio / 100);
			g.setPaint(color);
			dark = adtree.gui.Color.isDark(color);
		}
		else g.setPaint(java.awt.Color.WHITE);

		g.fill(m_rect);

		// Draw bars

		// Draw Background with white color
		g.setPaint(java.awt.Color.WHITE);
		g.fill(new Rectangle2D.Double(m_rectBar.getX(), m_rectBar.getY(), m_rectBar.getWidth(), m_rectBar.getHeight()));
		g.fill(new Rectangle2D.Double(m_rectBar.getX(), m_rectBar.getY() + m_rectBar.getHeight() + 2, m_rectBar.getWidth(), m_rectBar.getHeight()));

		// Draw colorised part
		g.setPaint(new java.awt.Color(Math.max(0, Math.min((int)((1 - ratioW)*230) + 25, 255)),
				Math.max(0, Math.min((int)(ratioW*255), 255)), 0 ));
		g.fill(new Rectangle2D.Double(m_rectBar.getX(), m_rectBar.getY(), m_rectBar.getWidth() * (1 - ratioW), m_rectBar.getHeight()));

		g.setPaint(new java.awt.Color((int)((1 - ratioWO)*230) + 25, (int)(ratioWO*255), 0));
		g.fill(new Rectangle2D.Double(m_rectBar.getX(), m_rectBar.getY() + m_rectBar.getHeight() + 2, m_rectBar.getWidth() * (1 - ratioWO), m_rectBar.getHeight()));

		// Draw Border
		g.setColor(new java.awt.Color(108, 91, 217));
		g.draw(m_rect);

		// A dark fill switches the text to white and leaves out the black outlines around the
		// bars.
		if(dark)	{
			g.setPaint(java.awt.Color.WHITE);

		} else {
			g.setPaint(java.awt.Color.BLACK);
			g.draw(new Rectangle2D.Double(m_rectBar.getX() - 1, m_rectBar.getY() - 1, m_rectBar.getWidth() + 2, m_rectBar.getHeight() + 2));
			g.draw(new Rectangle2D.Double(m_rectBar.getX() - 1, m_rectBar.getY() + m_rectBar.getHeight() + 1, m_rectBar.getWidth() + 2, m_rectBar.getHeight() + 2));
		}



		// Draw Name at maximum
		g.drawString(m_title, (int) m_rect.getX() + xDecTitle, currentYPosition - 3);
		currentYPosition += PADDING ;
		int i = 0;

		// If stats shown, we draw information
		if (m_areStatsShown) {

			// statistic line
			g.drawLine((int) m_rect.getX(), currentYPosition, (int) (m_rect
					.getX() + m_rect.getWidth()), currentYPosition);
			currentYPosition += PADDING;
			int xNames = (int) m_rect.getX() + 2 * PADDING;
			int xStats = xNames + PADDING + m_widthNames;

			// Draw each text informations 
			for (String s : m_names) {
				currentYPosition += m_defaultHeightLine;
				g.drawString(s, xNames, currentYPosition);
				g.drawString(m_stats.get(i), xStats, currentYPosition);
				i++;
			}
		}
	}



	public void paintHighlight(Graphics2D g) {
		// draw back space
		Stroke old = g.getStroke();
		// The thick stroke is drawn before paint(), which fills over its inner half, leaving a
		// ring outside the block.
		g.setStroke(highlight_stroke);

		// retrieve the color of the border of blocks (see configuration)
		RGB col =
			PreferenceConverter
			.getColor
			(ADTREEPlugin.getDefault()
					.getPreferenceStore(),
					"colorBlock ");

		// set it as the color
		g.setColor(new java.awt.Color(col.red, col.green, col.blue));


		g.draw(m_rect);

		g.setStroke(old);

		// repaint the block
		paint(g);
	}

	// Prepare to paint
	public void prepare(Graphics2D g) {

		FontData fontData = 
			PreferenceConverter
			.getFontData(ADTREEPlugin.getDefault()
					.getPreferenceStore(), "fontPolicy");

		int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
		// Converts font points to pixels. For example, 10 pt at 96 dpi gives round(13.33) = 13.
		int awtFontSize = 
			(int) Math.round((((double)fontData.getHeight()) * resolution)/72);

		// The font is rebuilt and the text measured only when name, style or size changed.
		if (m_font != null
				&& fontData.getName().equals(m_font.getName())
				&& fontData.getStyle() == m_font.getStyle()
				&& (awtFontSize == m_font.getSize()))
			return;						// avoid computation

		// We must create a new font
		m_font = new Font(fontData.getName(), fontData.getStyle(), awtFontSize);

		g.setFont(m_font);

		m_defaultHeightLine = (int) m_font.getStringBounds(m_title, g.getFontRenderContext()).getHeight();
		m_widthTitle = (int) m_font.getStringBounds(m_title,g.getFontRenderContext()).getWidth();

		// statistics stuff
		for (String s : m_stats) {
			// Two trailing spaces leave a gap after the widest entry. These widths are only ever
			// increased here and are never reset.
			int w = (int) m_font.getStringBounds(s + "  ", g.getFontRenderContext()).getWidth();
			m_widthStats = Math.max(m_widthStats, w);
		}
		for (String s : m_names) {
			int w = (int) m_font.getStringBounds(s + "  ", g.getFontRenderContext()).getWidth();
			m_widthNames = Math.max(m_widthNames, w);
		}

		// Compute the tooltip width
		int widthTip = 0;
		for (String s : m_tooltip) {
			widthTip = Math.max(widthTip, (int) m_font.getStringBounds(s, g.getFontRenderContext()).getWidth());
		}


		m_isPrepared = true;
	}


	//-----------------------
	public void resize(int w, int h) {
		if(!m_blockSize) {
			m_width = w;
			m_height = h;
		}
	}

	//-----------------------
	public void move(int x, int y) {
		// While m_blockSize is set, position and size are frozen.
		if(!m_blockSize)
			m_rect.setRoundRect(x, y, m_rect.getWidth(), m_rect.getHeight(), 30, 30);
	}



	//-----------------------
	public void move(float x, float y) {
		// Centers the block on (x, y).
		if(!m_blockSize)
			m_rect.setRoundRect(x-m_rect.getWidth()/2,y-m_rect.getHeight()/2,
					m_rect.getWidth(), m_rect.getHeight(), 30, 30);
	}

	/**
	 * Check if the point is contained in the block.
	 * @param p		point to check
	 * @return		True if contains the point.
	 */
	public boolean contains(org.eclipse.swt.graphics.Point p) {
		double x = m_rect.getX();
		double y = m_rect.getY();
		double w = m_rect.getWidth();
		double h = m_rect.getHeight();
		if(p.x < x || p.x > x + w || p.y < y || p.y > y + h)
			return false;
		return true;
	}

	//-----------------------
	public boolean isHighlighted() {
		return m_isHighlighted;
	}

	//-----------------------
	public void setHighlight(boolean highlight) {
		m_isHighlighted = highlight;
	}

	//-----------------------
	public void setColorization(boolean colorization) {
		m_isColorized = colorization;
	}

	//-----------------------
	public void setWithCall(boolean call) {
		m_isWithCall = call;
	}

	//--------------------
	public boolean getWithCall() {
		return m_isWithCall;
	}

	//-----------------------
	/**	
	 * Return nearly the color of the block (without highlight).
	 * @return	color of block.
	 */
	public java.awt.Color getBasicColor() {

		double percentW = m_cvertex.getPercent(true);
		// Callers receive null when the vertex has no time share.
		if(percentW <= 0) return null;
		if(percentW > 100) percentW = 100;

		double ratioW = (100 - percentW) / 100;
		// Darkens the border color (108, 91, 217) toward black as the share grows; for example, 50
		// % gives (54, 45, 108).
		return new java.awt.Color((int)(ratioW*108), (int)(ratioW*91), (int)(ratioW*217));

	}

	//-----------------------
	public void setShowStats(boolean show) {
		m_areStatsShown = show;
		if(show) {
			// Each call doubles or halves the bar width, so true and false calls must alternate to
			// keep it at 50 or 100.
			m_rectBar.setRect(m_rectBar.getX(), m_rectBar.getY(), m_rectBar.getWidth() * 2, m_rectBar.getHeight());
		}
		else m_rectBar.setRect(m_rectBar.getX(), m_rectBar.getY(), m_rectBar.getWidth()/2, m_rectBar.getHeight());
		computeBound();
	}

	//-----------------------
	public boolean getShowStats() {
		return m_areStatsShown;
	}

	//-----------------------
	public CVertex getVertex() {
		return m_cvertex;
	}

	//-----------------------
	public Rectangle getBounds() {
		return new Rectangle(
				(int) m_rect.getX(),  (int) m_rect.getY(),  (int) m_rect.getWidth(), (int)m_rect.getHeight());
	}

	//------------------------
	public void setBlockSize(boolean b) {
		m_blockSize = b;
	}

	//------------------------
	public String toString() {
		return m_cvertex.toString();
	}

	// --------------------------------- Interface ---------------------------- //

	@Override
	public void onDoubleClick(CFGEditorPart editor) {}

	@Override
	public ViewItem getViewItem(ViewItem parent) {
		return new PCGVertexItem(m_cvertex, parent);
	}


	// --------------------------------- Utils ---------------------------- //

	//-----------------------
	/**
	 * Transform num into a String representing a percentage.
	 */
	private String percent(double num) {

		if (num > 100)
			num = 100;
		// Negated test so that NaN is also mapped to 0.
		if (!(num >= 0))
			num = 0;
		String pattern;
		// Values of 10 and above get three decimals; smaller ones get four with a leading zero.
		// For example, 3.14159 gives "3,1416 %", with the French decimal comma.
		if (num >= 10) {
			pattern = new String("###.000");
			// The formatter is static and keeps the last pattern applied, so each formatting call
			// sets its own pattern first.
			df.applyPattern(pattern);
			return df.format(num) + " %";

		}
		pattern = new String("0.0000");
		df.applyPattern(pattern);

		return df.format(num) + " %";

	}

	//-----------------------
	/**
	 * Transform num into a String representing a number.
	 */
	private String number(long num) {

		// Groups thousands using the French separator, so 1234567 prints as "1 234 567".
		String pattern = new String("###,###");
		df.applyPattern(pattern);

		return df.format(num);

	}

	//-----------------------
	public boolean isShownToolTip() {
		if(m_tip != null && !m_tip.isDisposed())
			return true;
		return false;
	}

	//-----------------------
	/**
	 * Build the lines (and their colors) that will be printed to draw the listing tip.
	 */
	public void getToolTip(final SourceManager sm, Task t) {

		
		if(m_tooltip != null) return;
		
		// Created before the early returns, so the guard above stops a rebuild even when no lines
		// were found.
		m_tooltip = new Vector<String>();
		// Generate the tooltip
		Address addrB = m_cvertex.getAddressBegin();
		Address addrE = m_cvertex.getAddressEnd();

		String file = sm.getFile(addrB);
		int startLine = sm.getLine(addrB);

		if (addrB == null || addrE == null) {
			return;
		}

		m_tooltip.add(new String(file + " : " + startLine));
		m_tooltip.add(new String("----------"));

		Vector<String> body = sm.getLineTextFromTo(addrB,
				addrE);

		if (body == null) {
			return;

		} 
		m_tooltip.addAll(body);

		// Without a task, m_linescolor stays null and the style listener adds no colors.
		if(t == null) return;		// no color to add

		m_linescolor = new Vector<Color>();
		// One color per body line, read from consecutive source lines starting at startLine.
		for(int i = 0; i < body.size(); i++) {
			m_linescolor.add(t.getColor(file, startLine + i));
		}

	}
	
	//-----------------------
	/**
	 * Dispose the tip.
	 */
	public void disposeToolTip() {
		// Tip widgets are touched only on the UI thread; the static flags are shared by every
		// vertex.
		m_parent.getDisplay().asyncExec(new Runnable() {
			public void run() {

				if(m_tip == null) return;
				m_tip.dispose();

				tipDisplayed = false;
				isOnTip = false;
				m_tip = null;
			}
		});
	}

	//-----------------------
	/**
	 * Set tip's bounds and resize is necessary (on full or not with initialization)
	 */
	public boolean setTooltipPositionAndSize(boolean full) {
		boolean needResize = false;
		Rectangle rect = this.getBounds();
		org.eclipse.swt.graphics.Point size = m_tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		org.eclipse.swt.graphics.Point save = new org.eclipse.swt.graphics.Point(size.x, size.y);
		// Places the tip just right of the vertex: the vertex width is converted from graph units
		// to pixels with the same ratio.
		m_positionAbsolueTip = new Point(m_origineView.x + m_positionVertex.x + (int)(rect.width / m_ratioGraph) , m_origineView.y + m_positionVertex.y);

		if (full) {
			if (size.x > m_maxSize.x){
				size.x = m_maxSize.x;
				needResize = true;
			}
			if (size.y > m_maxSize.y) {
				size.y = m_maxSize.y;
				needResize = true;
			}
		} else {
			if (size.x > 300) {
				size.x = 300;
				needResize = true;
			}
			if (size.y > 600) {
				size.y = 600;
				needResize = true;
			}
		}
		// Avoid the tip to be placed outside the graph pane.
		if(m_positionAbsolueTip.x + save.x > m_origineView.x + m_maxSize.x) {
			m_positionAbsolueTip.setLocation(m_origineView.x + m_positionVertex.x - size.x, m_positionAbsolueTip.y);
		}
		if(m_positionAbsolueTip.y + save.y > m_origineView.y + m_maxSize.y) {
			m_positionAbsolueTip.setLocation(m_positionAbsolueTip.x, m_origineView.y + m_maxSize.y - size.y);
		}

		m_tip.setBounds(m_positionAbsolueTip.x, m_positionAbsolueTip.y, size.x, size.y);
		m_tooltipText.setBounds(0, 0, size.x, size.y);
		return needResize;
	}

	//-----------------------
	/**
	 * Toggle tooltip's size.
	 *
	 */
	public void toggleTooltipFullSize() {
		m_isFull = !m_isFull;
		// Scrollbars are shown only when the tip was clipped to its maximum size.
		if(setTooltipPositionAndSize(m_isFull)) {
			m_tooltipText.getHorizontalBar().setVisible(true);
			m_tooltipText.getVerticalBar().setVisible(true);
		} else {
			m_tooltipText.getHorizontalBar().setVisible(false);
			m_tooltipText.getVerticalBar().setVisible(false);
		}
	}

	//-----------------------
	/**
	 * Draw the tooltip for the vertex.
	 */
	@SuppressWarnings("deprecation")
	public void drawToolTip(final PCGPane.PCGViewer v) {

		m_parent.getDisplay().asyncExec(new Runnable() {
			public void run() {

				// Only one tip at a time per vertex.
				if (m_tip != null && !m_tip.isDisposed())
					return;
				tipDisplayed = true;
				isOnTip = false;
				m_viewer = v;
				Display display = m_parent.getShell().getDisplay();


				// Create the tip

				m_tip = new Shell(m_parent.getShell(), SWT.ON_TOP);
				m_tip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				FillLayout layout = new FillLayout();
				layout.marginWidth = 10;
				layout.marginHeight = 10;
				m_tip.setLayout(layout);

				m_tooltipText = new StyledText(m_tip, SWT.H_SCROLL | SWT.V_SCROLL);
				m_tooltipText.setEditable(false);
				m_tooltipText.setCursor(null);
				m_tooltipText
				.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				m_tooltipText
				.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				m_tooltipText.setData("_TABLEITEM", this);
			
				String toolTip = "";

				// Colorized tip
				m_tooltipText.addLineStyleListener(new LineStyleListener() {
					
					@Override
					public void lineGetStyle(LineStyleEvent event) {
						List<StyleRange> styles  = new ArrayList<StyleRange>();
						int total = 0;
						StyleRange sr;
						// If there are colors to my tooltip
						if (m_linescolor != null) {
							// Skips the two header lines (file and separator) and their newlines,
							// so colors start at the first body line; color i - 2 belongs to
							// tooltip line i.
							total += m_tooltip.get(0).length() + 1;			// Colorize only ASM lin
							total += m_tooltip.get(1).length() + 1;

							for (int i = 2; i < m_tooltip.size(); i++) {
								Color color = m_linescolor.get(i - 2);
								// indexOf searches from the running offset to find where each line
								// starts in the widget text, so the offset only has to stay at or
								// before that start.
								sr = new StyleRange(m_tooltipText.getText().indexOf(m_tooltip.get(i), total), m_tooltip.get(i).length(), null, color);
								styles.add(sr);
								total += m_tooltip.get(i).length();
							}
							event.styles = styles.toArray(new StyleRange[0]);
						}
					}
				});



				for (String ligne : m_tooltip) {
					toolTip += ligne + "\n";
				}
				// Drops the newline added after the last line; a line that kept its own delimiter
				// then still ends with it, so the style listener finds every line whole.
				if (toolTip.length()>1)
					toolTip = toolTip.substring(0, toolTip.length() - 1);

				toolTip = toolTip.replace("\n\n", "\n");
				m_tooltipText.setText(toolTip);

				// Compute origine and position of tip
				Rectangle rect = getBounds();

				m_origineView = m_viewer.getLocationOnScreen();
				m_origineGraph = new Point (0, 0);
				Point pos10001000 = new Point(1000, 1000);

				// Compute ratio of graph and transform relative position in viewer into absolute position on graph
				m_viewer.displayToGraph(m_origineGraph, m_origineGraph);
				m_viewer.displayToGraph(pos10001000, pos10001000);

				// Graph units per screen pixel, taken from how far a 1000-pixel offset moves once
				// mapped into graph space. For example, if (0,0) maps to 0 and (1000,1000) maps to
				// 2000, the ratio is 2.0, so graph distances are halved to get pixels.
				m_ratioGraph = (pos10001000.x - m_origineGraph.x) / (double) 1000;

				// Compute vertex position
				m_positionVertex = new Point((int) ((rect.x - m_origineGraph.x) / m_ratioGraph),
						(int) ((rect.y - m_origineGraph.y) / m_ratioGraph));
				// Max size allow
				m_maxSize = new Point(m_viewer.getWidth(), m_viewer.getHeight());


				// Set to true so that the toggle below flips it to false; the tip therefore first
				// opens at the compact size, capped at 300 x 600.
				m_isFull = true;
				toggleTooltipFullSize();

				m_tip.setVisible(true);

			}
		});
	}
}
