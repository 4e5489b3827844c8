package jalrotra.graph.dot;

import java.awt.Color;
import java.awt.Font;

/**
 * A structure to hold text information extract from DOT attributes.
 * 
 */
public class TextInfo {
	static final String DEFAULT_FONT_NAME = "Times New Roman";
	static final Font DEFAULT_FONT = new Font(DEFAULT_FONT_NAME, Font.PLAIN, 14);
	static final Color DEFAULT_COLOR = Color.BLACK;
	
	Font font = DEFAULT_FONT;
	Color color = DEFAULT_COLOR;
	/**
	 * Justification code as Text reads it: 0 centers, 1 left, 2 right.
	 */
	int just = Attributes.CENTER;
	
}
