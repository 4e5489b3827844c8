/*
 * Draws one instruction row inside a block vertex. setProperties places its rounded rectangle from
 * a text baseline and the vertex width, and it must run before paint or contains, since the
 * rectangle starts empty. paint writes either the address followed by the instruction, or the
 * instruction alone centred, and outlines the rectangle when highlighted.
 */
package adtree.ograph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import jalvilia.Inst;

public class OInstruction {
	
	private Inst m_instruction;
	private boolean m_displayAddress;
	private int m_padding;
	private int m_addressPadding;
	private int m_instrPadding;
	private int m_instrMaxWidth;
	private Font m_font;
	private RoundRectangle2D m_rect;
	private int m_coordX, m_coordY;
	private int m_width, m_height;
	private boolean m_highlight;
	
	public OInstruction(Inst instruction, int height, int padding, Font font) {
		super();
		
		m_highlight = false;
		m_rect = new RoundRectangle2D.Double();
		
		m_instruction = instruction;
		m_height = height;
		m_padding = padding;
		m_font = font;
	}
	
	public void setProperties(int x, int y, int width, int addressPadding, int instrMaxWidth) {
		// The row is inset 2 pixels on each side, so the width shrinks by 4.
		m_coordX = x + 2;
		m_coordY = y;
		m_width = width - 4;
		m_addressPadding = addressPadding;
		m_instrMaxWidth = instrMaxWidth;
		// center the instruction text when the address is hidden
		m_instrPadding = (m_width - 2 * m_padding - m_instrMaxWidth) / 2; 
		// y is the text baseline, so the rectangle starts 85% of the row height above it. Height
		// 20 gives a top at y-17.
		m_rect.setRoundRect(m_coordX, m_coordY - (m_height * 85 / 100), m_width, m_height, 10, 10);
	}
	
	public void setDisplayAdress(boolean b) {
		m_displayAddress = b;
	}
	
	public boolean contains(Point2D pt) {
		return m_rect.contains(pt);
	}
	
	public void paint(Graphics2D g) {
		
		Color prevColor = g.getColor();
		
		g.setFont(m_font);
				
		g.setPaint(Color.WHITE);
		g.setColor(new Color(0, 206, 209));		
		if (m_highlight) {
			Stroke old = g.getStroke();
			g.setStroke(new BasicStroke(2.0f));
			g.draw(m_rect);
			g.setStroke(old);
		}
		// The caller's colour is restored before the text is drawn, so the text uses it rather
		// than the outline colour.
		g.setColor(prevColor);
		
		if (m_displayAddress)
		{
			g.drawString(m_instruction.getAddress().toString(), (int)m_rect.getX() + m_padding, m_coordY);
			// The instruction text is shifted right by addressPadding so that it clears the
			// address column.
			g.drawString(m_instruction.toString(), (int)m_rect.getX() + m_padding + m_addressPadding, m_coordY);
		}
		else
			g.drawString(m_instruction.toString(), (int)m_rect.getX() + m_padding + m_instrPadding, m_coordY);
	}

	public void setHighlight(boolean highlight) {
		m_highlight = highlight;
	}

}
