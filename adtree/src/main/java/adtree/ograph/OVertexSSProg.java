/*
 * Represents a called subprogram as a rounded box with a package icon and a label, and opens a CFG
 * editor for it on double-click. One constructor takes a whole CFG and uses its first entry edge
 * and its exit block. The other takes a call edge and an exit block inside the parent's CFG and
 * names the callee from the edge. prepare builds the font from preferences and sizes the box to
 * the icon and label, so it must run before paint, which dereferences the font and the icon.
 * getInput then chooses how the opened editor is scoped.
 */
package adtree.ograph;

import adtree.ADTREEPlugin;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.Edge;
import jalvilia.Identifier;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PartInitException;

import jalrotra.graph.visual.VisualVertex;

public class OVertexSSProg extends VisualVertex implements IOVertex{

	/**
	 * Property key under which a call edge may carry the CFG it calls.
	 */
	private static final Identifier CALLED_CFG
	= Identifier.get("jalrotra::CALLED_CFG");
	Font font;
	int x = 0;
	int y = 0;
	int height = 0;
	int width = 0;
	int WidthLabel = 0;
	int heightLabel = 0;
	CFGEditorInput parent;
	CFG cfg;
	Edge entry;
	BasicBlock exit;
	String label;
	private RoundRectangle2D rect = new RoundRectangle2D.Double();
	private int PADDING = 10;
	boolean highlight = false;
	static final Stroke highlight_stroke = new BasicStroke(8f);
	ImageIcon imgIco;
	public OVertexSSProg(CFG cfg,CFGEditorInput parent){
		this.cfg=cfg;
		this.parent=parent;
		// Takes the first out edge of the entry block, so the entry block needs at least one, or
		// next() throws NoSuchElementException.
		entry=cfg.getEntry().getOutEdges().iterator().next();
		exit=cfg.getExit();
		label=cfg.getLabel();
	}
	public OVertexSSProg(Edge entry,BasicBlock exit,CFGEditorInput parent){
		this.parent=parent;
		cfg=parent.getCFG();
	
		this.entry=entry;
		this.exit=exit;
		CFG called=CFG.fromProp(entry,CALLED_CFG);
		
		// When the edge carries no called CFG, the address of its target names the callee.
		if (called!=null)
			label = called.getLabel();
		else
			label = entry.getTarget().getAddress().toString();
	}
	@Override
	public Dimension getMinSize(Graphics2D g) {
		return new Dimension((int) rect.getWidth(), (int) rect.getHeight());
	}

	@Override
	public void setBounds(Graphics2D g, Rectangle s) {
		rect = new RoundRectangle2D.Double(s.x, s.y, s
				.getWidth(), s.getHeight(), 30, 30);
	}

	@Override
	public boolean contains(Point2D p) {
		return false;
	}

	@Override
	public Rectangle getRect() {
		return new Rectangle((int) rect.getX(), (int) rect.getY(),
				(int) rect.getWidth(), (int) rect.getHeight());
	}

	@Override
	public void move(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void paint(Graphics2D g) {
		g.setPaint(Color.WHITE);
		g.fill(rect);
		g.setColor(Color.BLACK);
		g.draw(rect);
		g.setFont(font);
		// decal is the rendered height of the CFG label and serves as the text baseline offset
		// from the box top.
		int decal= (int)g.getFont().getStringBounds(cfg.getLabel(), g.getFontRenderContext()).getHeight();
		g.drawString("  " + label, (int) rect.getX() + imgIco.getIconWidth()
				+ PADDING, (int) rect.getY() + decal);
		// draw icon
		decal=(heightLabel + 2 * PADDING -20)/2;
		// Centres the 20-pixel icon vertically in a box heightLabel+2*PADDING tall: with
		// heightLabel 16 the offset is (16+20-20)/2 = 8.
		g.drawImage(imgIco.getImage(), (int) rect.getX() + PADDING, (int)rect.getY()+ decal,
				20, 20, null);
	
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		// The thick outline is drawn first and the body is repainted over it, so the white fill
		// covers the inner half of the 8-pixel stroke and only its outer part shows around the
		// box.
		Stroke old = g.getStroke();
		g.setStroke(highlight_stroke);
		RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault()
				.getPreferenceStore(), "colorBlock ");
		g.setColor(new Color(col.red, col.green, col.blue));
		g.draw(rect);
		g.setStroke(old);
		paint(g);
	}

	@Override
	public void prepare(Graphics2D g) {

		FontData fontData = PreferenceConverter.getFontData(ADTREEPlugin.getDefault()
				.getPreferenceStore(), "fontPolicy");
		int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
		// SWT font heights are in points, and multiplying by screen dots per inch over 72 gives
		// pixels; for example, 10 pt at 96 dpi is 13.33, rounded to 13.
		int awtFontSize = (int) Math.round(((double)fontData
				.getHeight()*resolution)/72);
		// only recompute the layout when the font preference changed
		if (font==null|| !fontData.getName().equals(font.getName())|| fontData.getStyle()!=font.getStyle()|| awtFontSize!=font.getSize()){
			font = new Font(fontData.getName(),fontData.getStyle(),awtFontSize);
			g.setFont(font);
			imgIco = new ImageIcon(this.getClass().getClassLoader()
					.getResource("/icons/package-x-generic.png"));

			// Box height follows the taller of the icon and the text, and width is the icon plus
			// the padded label. Both get PADDING on each side, so a 100-pixel label with a
			// 16-pixel icon gives a box 136 wide.
			heightLabel = Math.max(imgIco.getIconHeight(), (int)font.getStringBounds(label, g.getFontRenderContext()).getHeight());
			WidthLabel = imgIco.getIconWidth()
					+ (int)font.getStringBounds("  " + label, g.getFontRenderContext()).getWidth();
			
			rect.setRoundRect(rect.getX(), rect.getY(), WidthLabel+ 2* PADDING, heightLabel + 2 * PADDING, 30, 30);
			imgIco = new ImageIcon(this.getClass().getClassLoader()
					.getResource("/icons/package-x-generic.png"));
		}
	}

	@Override
	public void resize(int w, int h) {
		width = w;
		height = h;
	}

	@Override
	public boolean isHighlighted() {
		return highlight;
	}

	@Override
	public void setHighlight(boolean h) {
		highlight = h;
	}

	public CFG getCfg() {
		return cfg;
	}
	
	public CFGEditorInput getInput(){
		// With a task and a non-virtual entry edge, the new input is scoped to that call, its exit
		// and this input. Otherwise it covers the CFG within the whole program.
		if (parent.getTask()!=null &&  entry.getKind()!=Edge.Kind.VIRTUAL)
			return new CFGEditorInput(cfg,parent.getTask(),entry,exit,parent);
		else
			return new CFGEditorInput(cfg,parent.getProgram());
			
	}
	
	public Address getAddress(){
		// Address of the block that the entry edge leads to.
		return entry.getTarget().getAddress();
	}

	@Override
	public void onDoubleClick(CFGEditorPart editor) {
		CFGEditorInput newInput=this.getInput();
		try {
			// A failure to open the editor is logged, not thrown.
			editor.getSite().getPage().openEditor(newInput, "adtree.editor.jung.CFGEditorPart");
		} catch (PartInitException e) {
			ADTREEPlugin.logError("can not open CFG editor", e);
		}
	}
}
