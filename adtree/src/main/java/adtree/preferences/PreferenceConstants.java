/*
 * Declares the preference key strings and their default values for the plug-in: the highlight,
 * font and edge settings, nine vertex colours, several edge-kind colours, and five display
 * switches. The key constants are public. The colour and font defaults have no access modifier, so
 * only classes in adtree.preferences can read them. The boolean display defaults are public.
 */
package adtree.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * These keys are plain strings that are compared by content. Two constants holding the same
	 * text would point at the same stored setting.
	 */
	public static final String P_CHOICE = "choicePreference";
	public static final String P_PATH = "pathPreference";
	public static final String P_BOOLEAN = "booleanPreference";
	public static final String P_STRING = "stringPreference";
	public static final String P_HIGHTLIGHT_BLOCK="colorBlock ";
	public static final String P_HIGHTLIGHT_EDGE="colorEdge";
	public static final String P_FONT_POLICY ="fontPolicy";
	public static final String P_FONT_COLOR ="font_color";

	/*block colors*/
	public static final String COLOR0_KEY="vertex0_color";
	/**
	 * COLOR0_KEY through COLOR8_KEY are numbered 0 to 8, which matches the numbering of
	 * DEFAULT_COLOR_VERTEX0 through DEFAULT_COLOR_VERTEX8 below.
	 */
	public static final String COLOR1_KEY="vertex1_color";
	public static final String COLOR2_KEY="vertex2_color";
	public static final String COLOR3_KEY="vertex3_color";
	public static final String COLOR4_KEY="vertex4_color";
	public static final String COLOR5_KEY="vertex5_color";
	public static final String COLOR6_KEY="vertex6_color";
	public static final String COLOR7_KEY="vertex7_color";
	public static final String COLOR8_KEY="vertex8_color";
	public static final String COLOR_TAKEN_KEY="taken_color";
	public static final String COLOR_VIRTUAL_KEY ="virtual_color";
	public static final String COLOR_CALL_KEY="call_color";
	public static final String COLOR_VIRTUAL_CALL_KEY="virtual_call_color";
	public static final String COLOR_VIRTUAL_RETURN_KEY="virtual_return_color";
	public static final String COLOR_EDGE_DEFAULT="edge_default_color";

	/* Display */
	public static final String DISPLAY_UNNAMED_KEY = "display_unnamed";
	public static final String DISPLAY_UNLABELLED_KEY = "display_unlabeled";
	public static final String DISPLAY_DEBUG_KEY = "display_debug";
	public static final String DISPLAY_SOURCE_KEY = "display_source";
	public static final String DISPLAY_BYTES_KEY = "display_bytes";

	/*default colors*/
	final static RGB DEFAULT_COLOR_VERTEX0=new RGB(234, 231,255);
	/**
	 * The vertex defaults darken step by step, from (234, 231, 255) for index 0 down to (113, 98,
	 * 221) for index 8. Blue stays the strongest channel in each of them.
	 */
	final static RGB DEFAULT_COLOR_VERTEX1=new RGB(214, 207,255);
	final static RGB DEFAULT_COLOR_VERTEX2=new RGB(192, 183,255);
	final static RGB DEFAULT_COLOR_VERTEX3=new RGB(171, 158,255);
	final static RGB DEFAULT_COLOR_VERTEX4=new RGB(161, 148,250);
	final static RGB DEFAULT_COLOR_VERTEX5=new RGB(155, 142, 245);
	final static RGB DEFAULT_COLOR_VERTEX6=new RGB(140, 125, 237);
	final static RGB DEFAULT_COLOR_VERTEX7=new RGB(123, 108, 227);
	final static RGB DEFAULT_COLOR_VERTEX8=new RGB(113, 98, 221);
	/**
	 * The default font colour is almost white, (247, 246, 255).
	 */
	final static RGB DEFAULT_COLOR_FONT=new RGB(247, 246, 255);

	/**
	 * The default font is Helvetica, 10 points, SWT.NORMAL style.
	 */
	final static FontData DEFAULT_FONT_POLICY= new FontData("Helvetica", 10, SWT.NORMAL);
	/**
	 * Block and edge highlights share the same default RGB, (99, 130, 191). Changing one constant
	 * leaves the other as it was.
	 */
	final static RGB DEFAULT_COLOR_BLOCK_HIGHLIGHT= new RGB(99, 130, 191);
	final static RGB DEFAULT_COLOR_EDGE_HIGHLIGHT= new RGB(99, 130, 191);
	final static RGB DEFAULT_COLOR_TAKEN= new RGB(221, 114, 98);
	final static RGB DEFAULT_COLOR_VIRTUAL= new RGB(237, 140, 125);
	final static RGB DEFAULT_COLOR_CALL= new RGB(245, 155, 142);
	final static RGB DEFAULT_COLOR_VIRTUAL_CALL= new RGB(227, 124, 108);
	final static RGB DEFAULT_COLOR_VIRTUAL_RETURN=new RGB(255, 171, 158);
	/**
	 * The default edge colour is black, (0, 0, 0).
	 */
	final static RGB DEFAULT_COLOR_EDGE=new RGB(0, 0, 0);


	/**
	 * By default, unnamed items and bytes are hidden, while unlabelled items, debug data and
	 * source are shown.
	 */
	final public static boolean DEFAULT_DISPLAY_UNNAMED = false;
	final public static boolean DEFAULT_DISPLAY_UNLABELLED = true;
	final public static boolean DEFAULT_DISPLAY_DEBUG = true;
	final public static boolean DEFAULT_DISPLAY_SOURCE = true;
	final public static boolean DEFAULT_DISPLAY_BYTES = false;
}
