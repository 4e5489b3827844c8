package jalrotra.graph.dot;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A text as printed in a DOT element.
 * 
 */
public class Text {

	String lines[];
	int align[];
	int indent[];
	int height[];
	Rectangle bounds;

	/**
	 * Build a new text based on a DOT string perform all required actions to print it.
	 * @param ctx		Context of the text.
	 * @param text		Text from DOT file.
	 */
	public Text(Context ctx, String text) {
		bounds = new Rectangle();
		Vector<String> wlines = new Vector<String>();
		Vector<Integer> walign = new Vector<Integer>();
		// Entry k is the alignment of line k. Each line-ending escape gives the alignment of the line
		// it ends, inserted before the last entry, which stays the default for the line being read;
		// so there is one more entry than escapes.
		walign.add(ctx.getDefaultJustification());
		
		// get boundaries
		int i = 0, j = text.length() - 1;
		for(; i < text.length(); i++)
			if(!Character.isSpaceChar(text.charAt(i)))
				break;
		if(i < text.length())
			for(; j >= 0; j--)
				if(!Character.isSpaceChar(text.charAt(j)))
					break;
		// An all-space string leaves i at the length and gives an empty text; "  ab " gives i=2,
		// j=3 and "ab".
		text = text.substring(i, j + 1);
		
		// build the content
		StringBuffer buf = new StringBuffer();
		for(i = 0; i < text.length(); i++) {
			if(text.charAt(i) != '\\')
				buf.append(text.charAt(i));
			else {
				i++;
				// A trailing backslash, or an unknown escape with its character, is dropped.
				if(i < text.length())
					switch(text.charAt(i)) {
					case 'N':
						DotVertex vertex = ctx.getVertex();
						if(vertex != null)
							buf.append(vertex.id);
						break;
					case 'n':
						wlines.add(buf.toString());
						buf.setLength(0);
						walign.add(walign.size() - 1, Attributes.CENTER);
						break;
					case 'r':
						wlines.add(buf.toString());
						buf.setLength(0);
						walign.add(walign.size() - 1, Attributes.RIGHT);
						break;
					case 'l':
						wlines.add(buf.toString());
						buf.setLength(0);
						walign.add(walign.size() - 1, Attributes.LEFT);
						break;
					case 'G':
						DotGraph graph = ctx.getGraph();
						if(graph != null)
							buf.append(graph.id);
						break;
					case 'E':
						DotEdge edge = ctx.getEdge();
						if(edge != null)
							buf.append(edge);
						break;
					}
			}
		}
		
		// last part
		if(buf.length() != 0)
			wlines.add(buf.toString());
		
		// done
		align = new int[walign.size()];
		for(i = 0; i < walign.size(); i++)
			align[i] = walign.get(i);
		lines = new String[wlines.size()];
		wlines.toArray(lines);
	}

	/**
	 * Called to compute size of the text.
	 * @param g		Graphics to draw on.
	 * @param font	Font to use.
	 */
	public void prepare(Graphics2D g, Font font) {
		// Sized by align, which is never shorter than lines because an empty final part is not
		// kept.
		int widths[] = new int[align.length];
		int maxw = 0;
		
		// Must run before paint, which reads indent and height.
		indent = new int[lines.length];
		height = new int[lines.length];
		g.setFont(font);
		bounds.height = 0;
		for(int i = 0; i < lines.length; i++) {
			Rectangle2D lb = font.getStringBounds(lines[i], g.getFontRenderContext());
			widths[i] = (int)lb.getWidth();
			maxw = Math.max(maxw, widths[i]);
			height[i] = (int)lb.getHeight();
			bounds.height += height[i];
		} 
		for(int i = 0; i < lines.length; i++) {
			switch(align[i]) {
			case Attributes.CENTER:
				// With maxw 100 and a 40-wide line, the indent is 30.
				indent[i] = (maxw - widths[i]) / 2;
				break;
			case Attributes.LEFT:
				indent[i] = 0;
				break;
			case Attributes.RIGHT:
				indent[i] = maxw - widths[i];
				break;
			}
		}
		bounds.width = maxw;
	}

	
	/**
	 * Called to move the text.
	 * @param x		X coordinate.
	 * @param y		Y coordinate.
	 */
	public void move(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}
	
	
	/**
	 * Paint the text.
	 * @param g		Graphics to draw on.
	 * @param font	Font to use.
	 */
	public void paint(Graphics2D g, Font font) {
		g.setFont(font);
		int y = bounds.y;
		for(int i = 0; i < lines.length; i++) {
			// y is the top of each line, so the baseline is offset by the ascent.
			g.drawString(lines[i], bounds.x + indent[i], y + g.getFontMetrics().getAscent());
			y = y + height[i];
		}
	}

	
	public boolean contains(String text) {
		for(int i = 0; i < lines.length; i++) {
			if(lines[i].contains(text))
				return true;
		}
		return false;
	}
}
