/*
 * Draws a round vertex holding a next-arrow icon for a function call. On double-click, it opens
 * the editor for the stored input and selects the target vertex of the stored call edge there.
 * prepare has to run before paint, because it loads the icon that paint dereferences and sizes the
 * square bounds from it. Layout afterwards sets the position through setBounds.
 */
package adtree.ograph;

import adtree.ADTREEPlugin;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import jalvilia.Edge;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PartInitException;

import jalrotra.graph.visual.VisualEdge;
import jalrotra.graph.visual.VisualVertex;

/**
 * Vertex used for the function call
 */
public class OVertexNext extends VisualVertex implements IOVertex{
	/**
	 * Bounds read by painting; prepare resizes it to the icon size plus PADDING, and setBounds
	 * replaces it during layout.
	 */
	private Rectangle rect = new Rectangle(20, 20, 20, 20);
	int x = 0;
	int y = 0;
	int height = 0;
	int width = 0;
	int sizeIcon = 0;
	private int PADDING = 10;
	boolean highlight = false;
	static final Stroke highlight_stroke = new BasicStroke(8f);
	ImageIcon imgIco;
	CFGEditorInput parent;
	Edge call;

	public OVertexNext(CFGEditorInput parent,Edge call) {
		this.parent=parent;
		this.call=call;
	}

	@Override
	public Dimension getMinSize(Graphics2D g) {
		return new Dimension((int) rect.getWidth(), (int) rect.getHeight());
	}

	@Override
	public void setBounds(Graphics2D g, Rectangle r) {
		rect.setBounds(r);
	}

	@Override
	public boolean contains(Point2D p) {
		return false;
	}

	@Override
	public Rectangle getRect() {
		// Builds a new rectangle each time, so changes made by the caller do not reach the vertex.
		return new Rectangle((int)rect.getX(),(int)rect.getY(), (int)rect.getWidth(),(int) rect.getHeight());
	}

	@Override
	public void move(int x, int y) {
		this.x=x;
		this.y=y;
	}

	@Override
	public void paint(Graphics2D g) {
		g.setPaint(Color.WHITE);
		// Fill and outline share one box, 2 pixels left of the bounds and sizeIcon+PADDING square,
		// so the black ring sits exactly on the white fill.
		g.fillOval(rect.x-2, rect.y, sizeIcon+PADDING, sizeIcon+PADDING);
		
		g.setPaint(Color.BLACK);
		g.drawOval(rect.x-2, rect.y, sizeIcon+PADDING, sizeIcon+PADDING);
		
		
		// The icon is drawn at a fixed 20x20, offset by 4 and 6 pixels from the bounds origin.
		g.drawImage(imgIco.getImage(),(int)rect.getX()+4,(int)rect.getY()+6,20,20,null);
		
		
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		if (isHighlighted()) {
			Stroke old = g.getStroke();
			g.setStroke(highlight_stroke);
			// The highlight color is read from the plugin preference store on every paint, so a
			// changed preference shows on the next repaint.
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault()
					.getPreferenceStore(), "colorBlock ");
			g.setColor(new Color(col.red, col.green, col.blue));
			g.drawOval(rect.x-2, rect.y, sizeIcon+PADDING, sizeIcon+PADDING);
			g.setStroke(old);
		}
	}

	@Override
	public void prepare(Graphics2D g) {
		imgIco = new ImageIcon(this.getClass().getClassLoader()
				.getResource("/icons/next.png"));
		// A 20x16 icon gives sizeIcon 20 and 30x30 bounds at the unchanged origin.
		sizeIcon = Math.max(imgIco.getIconHeight(), imgIco.getIconWidth());
		rect.setBounds((int) rect.getX(), (int) rect.getY(), sizeIcon
				+ PADDING, sizeIcon
				+ PADDING);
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
	
	public String toString(){
		return "exit";
	}

	@Override
	public void onDoubleClick(CFGEditorPart editor) {
		try {
			
			// The call edge is looked up in the opened editor's graph, and its sink is revealed
			// and then selected there. A failure to open the editor is only logged.
			CFGEditorPart newEditor= (CFGEditorPart) editor.getSite().getPage().openEditor(parent, "adtree.editor.jung.CFGEditorPart");
			VisualEdge ve=newEditor.getVisualEdge(call);
			
			newEditor.reveal(ve.getSink());
			newEditor.select(ve.getSink());
		} catch (PartInitException e) {
			ADTREEPlugin.logError("can not open CFG editor", e);
		}

	}
}
