package adtree.gui;

/**
 * Colour utilities.
 */
public class Color {

	/**
	 * Tells whether a colour is dark, that is whether a text drawn on it should be light.
	 * @param color	Colour to test.
	 * @return		True if its perceived brightness is below the middle.
	 */
	public static boolean isDark(java.awt.Color color) {
		return 299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue() < 128000;
	}
}
