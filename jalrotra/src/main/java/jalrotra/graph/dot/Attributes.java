/*
 * Keeps a set of DOT attributes as name/value pairs in a TreeMap. add strips surrounding quotes
 * and backslash-newline continuations from the value. It then looks up a Handler for the exact
 * attribute name in the static handlers table, which turns the text into a typed object such as a
 * Rectangle2D, Color, Point2D, BSpline, Double or Integer code; names without a handler keep the
 * raw string. A handler that rejects the value throws IOException before anything is stored. Shape
 * and style names resolve case-insensitively through tables whose indices match the SHAPE_ and
 * STYLE_ constants, while color names come from an rgb.txt resource loaded on first use.
 */
package jalrotra.graph.dot;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representation of a set of DOT attributes.
 */
public class Attributes {
	
	/**
	 * Justification codes that JustHandler returns for the letters 'c', 'l' and 'r'.
	 */
	public static final int	CENTER = 0,
							LEFT = 1,
							RIGHT = 2;
	
	/**
	 * Each code equals the index of its name in SHAPE_NAMES, for example SHAPE_MDIAMOND = 22
	 * matches "Mdiamond", so the two lists must keep the same order.
	 */
	public static final int
		SHAPE_BOX = 0,
		SHAPE_POLYGON = 1,
		SHAPE_ELLIPSE = 2,
		SHAPE_CIRCLE = 3,
		SHAPE_POINT = 4,
		SHAPE_EGG = 5,
		SHAPE_TRIANGLE = 6,
		SHAPE_PLAINTEXT = 7,
		SHAPE_DIAMOND = 8,
		SHAPE_TRAPEZIUM = 9,
		SHAPE_PARALLELOGRAM = 10,
		SHAPE_HOUSE = 11,
		SHAPE_PENTAGON = 12,
		SHAPE_HEXAGON = 13,
		SHAPE_SEPTAGON = 14,
		SHAPE_OCTAGON = 15,
		SHAPE_DOUBLE_CIRCLE = 16,
		SHAPE_DOUBLE_OCTAGON = 17,
		SHAPE_TRIPLE_OCTAGON = 18,
		SHAPE_INV_TRIANGLE = 19,
		SHAPE_INV_TRAPEZIUM = 20,
		SHAPE_INV_HOUSE = 21,
		SHAPE_MDIAMOND = 22,
		SHAPE_MSQUARE = 23,
		SHAPE_MCIRCLE = 24,
		SHAPE_RECT = 25,
		SHAPE_RECTANGLE = 26,
		SHAPE_NONE = 27,
		SHAPE_NOTE = 28,
		SHAPE_TAB = 29,
		SHAPE_BOX3D = 30,
		SHAPE_COMPONENT = 31,
		SHAPE_RECORD = 32,
		SHAPE_MRECORD = 33;
	
	/**
	 * Comparator ignoring cases.
	 */
	private static class IgnoreCaseComparator implements Comparator<String> {
			@Override
			public int compare(String o1, String o2) {
				// Used for the shape, style and color tables, so "BOX" and "box" find the same
				// entry.
				return o1.compareToIgnoreCase(o2);
			}
	}
	
	public static final String SHAPE_NAMES[] = {
		"box",
		"polygon",
		"ellipse",
		"circle",
		"point",
		"egg",
		"triangle",
		"plaintext",
		"diamond",
		"trapezium",
		"parallelogram",
		"house",
		"pentagon",
		"hexagon",
		"septagon",
		"octagon",
		"doublecircle",
		"doubleoctagon",
		"tripleoctagon",
		"invtriangle",
		"invtrapezium",
		"invhouse",
		"Mdiamond",
		"Msquare",
		"Mcircle",
		"rect",
		"rectangle",
		"none",
		"note",
		"tab",
		"box3d",
		"component",
		"record",
		"Mrecord"
	};	
	/**
	 * Maps each shape name to its array index; with the case-insensitive comparator, "mdiamond"
	 * finds the entry for "Mdiamond".
	 */
	private final static TreeMap<String, Integer> shapes = new TreeMap<String, Integer>(new IgnoreCaseComparator());
	static {
		for(int i = 0; i < SHAPE_NAMES.length; i++)
			shapes.put(SHAPE_NAMES[i], i);
	}
	
	/**
	 * As with shapes, each style code is the index of its name in STYLE_NAMES.
	 */
	public static final int STYLE_DASHED = 0,
							STYLE_DOTTED = 1,
							STYLE_SOLID = 2,
							STYLE_INVIS = 3,
							STYLE_BOLD = 4;
	public static final String[] STYLE_NAMES = { 
		"dashed",
		"dotted",
		"solid",
		"invis",
		"bold"
	};		
	private final static TreeMap<String, Integer> styles = new TreeMap<String, Integer>(new IgnoreCaseComparator());
	static {
		for(int i = 0; i < STYLE_NAMES.length; i++)
			styles.put(STYLE_NAMES[i], i);
	}
	
	/**
	 * Values are either raw strings or handler-built objects; keys compare case-sensitively,
	 * unlike the shape and style tables.
	 */
	TreeMap<String, Object> map;
	
	/**
	 * Handler for custom attribute format.
	 */
	private interface Handler {
		public Object handle(String name, String value) throws IOException;
	}
	
	/**
	 * Build a new empty set of attributes.
	 */
	public Attributes() {
		map = new TreeMap<String, Object>();
	}
	
	/**
	 * Build with attributes from the given attribut set.
	 * @param attrs	Attributes to copy.
	 */
	public Attributes(Attributes attrs) {
		// The TreeMap copy takes the entries but shares the value objects, so a mutable Point2D or
		// BSpline is shared between both sets.
		map = new TreeMap<String, Object>(attrs.map);
	}
	
	/**
	 * Get whole set of keys of the attribut set.
	 * @return	Attribut keys.
	 */
	public Iterable<String> getKeys() {
		return map.keySet();
	}
	
	/**
	 * Add an attribute with the given name and value.
	 * @param name	Attribute name.
	 * @param value Attribute value.
	 * @throws IOException	In case of error on the value.
	 */
	public void add(String name, String value) throws IOException {
		// value must not be null; a leading quote causes both the first and the last character to
		// be dropped, so "\"red\"" becomes "red".
		if(value.startsWith("\""))
			value = value.substring(1, value.length() - 1);
		// The regex matches a backslash followed by a newline (DOT line continuation), so
		// "ab\\\ncd" becomes "abcd".
		value = value.replaceAll("\\\\\\n", "");
		Handler handler = handlers.get(name);
		if(handler == null)
			map.put(name, value);
		else
			map.put(name, handler.handle(name, value));
	}
	

	/**
	 * Get the value of the attribute.
	 * @param name	Name of the attribute.
	 * @return		Attribute value or null.
	 */
	public Object get(String name) {
		return map.get(name);
	}

	/**
	 * Get the given attribute.
	 * @param name		Name of the attribute to get.
	 * @param def		Default value to return if the attribute is unset.
	 * @return			Attribute value.
	 */
	public Object get(String name, Object def) {
		Object res = map.get(name);
		if(res == null)
			res = def;
		return res;
	}

	/**
	 * Add all attributes of the given set.
	 * @param attrs		Attributes to add.
	 */
	public void addAll(Attributes attrs) {
		// Entries from attrs replace same-named entries already here.
		map.putAll(attrs.map);
	}
	
	
	/**
	 * Handler of point values.
	 */
	private static class PointHandler implements Handler {
		
		public static final Handler HANDLER = new PointHandler();

		@Override
		public Object handle(String name, String value) throws IOException {
			try {
				// Accepts "x,y" or "x,y!", for example "12.5,30!" gives (12.5, 30); a missing
				// comma and a bad number both end in the IOException below, since the
				// NumberFormatException is swallowed.
				int com = value.indexOf(',');
				if(com != -1) {
					float x = Float.parseFloat(value.substring(0, com));
					String sy = value.substring(com + 1);
					if(sy.endsWith("!"))
						sy = sy.substring(0, sy.length() - 1);
					float y = Float.parseFloat(sy);
					return new Point2D.Float(x, y);
				}
			}
			catch(NumberFormatException e) {
			}
			throw new IOException("bad format in " + value);
		}		
	}

	
	/**
	 * Handler for colors.
	 */
	private static class ColorHandler implements Handler {
		
		public static final Handler HANDLER = new ColorHandler();
		/**
		 * rgb matches "#ff8000", rgba eight hex digits, hsv three decimals separated by commas or
		 * spaces, and x11 a table line "r g b name" with the name in group 4.
		 */
		static final Pattern
			rgb_pattern = Pattern.compile("\\#([0-9a-fA-F]{6})"),
			rgba_pattern = Pattern.compile("#([0-9a-fA-F]{8})"),
			hsv_pattern = Pattern.compile("([0-9]+(\\.[0-9]+)?)([, ]+)([0-9]+(\\.[0-9]+)?)([, ]+)([0-9]+(\\.[0-9]+)?)"),
			x11_pattern = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(.*)");
		
		static final IgnoreCaseComparator comparator = new IgnoreCaseComparator();
		/**
		 * The weak reference lets the color table be collected; getColor then rebuilds it on the
		 * next lookup.
		 */
		static WeakReference<TreeMap<String, Color>> colors = new WeakReference<TreeMap<String,Color>>(null);

		/**
		 * Get the color by its name.
		 * @param name	Name of the color.
		 * @return		Corresponding color or null.
		 */
		static synchronized Color getColor(String name) {
			
			// load color table
			if(colors.get() == null) {
				// The local tab holds the table strongly while it is filled, so it cannot be
				// collected during loading.
				TreeMap<String, Color> tab = new TreeMap<String, Color>(comparator);
				colors = new WeakReference<TreeMap<String,Color>>(tab);
				Reader reader = new InputStreamReader(Attributes.class.getResourceAsStream("rgb.txt"));
				BufferedReader breader = new BufferedReader(reader);				
				try {
					String line = breader.readLine();					
					while(line != null) {
						// Lines starting with '!' are comment lines in the table; other lines that
						// do not match x11_pattern are skipped.
						if(line.charAt(0) != '!') {
							Matcher matcher = x11_pattern.matcher(line);
							if(matcher.matches())
								tab.put(matcher.group(4),
										new Color(Integer.parseInt(matcher.group(1)),
												  Integer.parseInt(matcher.group(2)),
												  Integer.parseInt(matcher.group(3))));
						}
						line = breader.readLine();
					}
				}
				catch(IOException e) {
				}
			}
			
			// return the color
			return colors.get().get(name);
		}
		
		@Override
		public Object handle(String name, String value) throws IOException {
			
			// RGB format ?
			Matcher matcher = rgb_pattern.matcher(value);
			if(matcher.matches()) {
				// Six hex digits fit in an int as 0xRRGGBB, and Color(int) makes the color opaque.
				int color = Integer.parseInt(matcher.group(1), 16);
				return new Color(color);
			}

			// RGBA format ?
			matcher = rgba_pattern.matcher(value);
			if(matcher.matches()) {
				// parseUnsignedInt is needed because values such as "ff000080" exceed
				// Integer.MAX_VALUE.
				int color = Integer.parseUnsignedInt(matcher.group(1), 16);
				// Rotates RRGGBBAA into the AARRGGBB layout Color expects: 0xff000080 becomes
				// 0x80ff0000, half-transparent red.
				color = (color >>> 8) | (color << 24);
				return new Color(color, true);
			}

			// HSV format ?
			matcher = hsv_pattern.matcher(value);
			if(matcher.matches()) {
				// Each component must lie in 0..1 (the regex admits no sign), for example
				// "0.5,1,1" gives hue halfway round the wheel with full saturation and value.
				float [] hsv = {0, 0, 0};
				hsv[0] = Float.parseFloat(matcher.group(1));
				if(hsv[0] > 1)
					throw new IOException("bad hue component in " + name);
				hsv[1] = Float.parseFloat(matcher.group(4));
				if(hsv[1] > 1)
					throw new IOException("bad saturation component in " + name);
				hsv[2] = Float.parseFloat(matcher.group(7));
				if(hsv[2] > 1)
					throw new IOException("bad value component in " + name);
				return Color.getHSBColor(hsv[0], hsv[1], hsv[2]);
			}
			
			// colorscheme format
			if(value.charAt(0) == '/') {
				if(value.indexOf('/', 1) != -1)
					throw new IOException("colorscheme unsuppored in " + name);
				value = value.substring(1);
			}
			
			// name of a color
			Color color = getColor(value);
			if(color != null)
				return color;
			else
				throw new IOException("not a color in " + name);
		}
	}


	/**
	 * Handler for rectangle.
	 */
	private static class RectHandler implements Handler {
	
		public static final Handler HANDLER = new RectHandler();
		
		@Override
		public Object handle(String name, String value) throws IOException {
			int p1, p2, p3;
			// Needs at least three commas, as in "llx,lly,urx,ury"; any text after a fourth comma
			// goes into the ury parse and fails.
			if((p1 = value.indexOf(',')) == -1
			|| ((p2 = value.indexOf(',', p1 + 1)) == -1)
			|| ((p3 = value.indexOf(',', p2 + 1)) == -1))
				throw new IOException("bad format in " + name);
			try {
				float llx = Float.parseFloat(value.substring(0, p1));
				float lly = Float.parseFloat(value.substring(p1 + 1, p2));
				float urx = Float.parseFloat(value.substring(p2 + 1, p3));
				float ury = Float.parseFloat(value.substring(p3 + 1));
				// Width and height include both corners: "0,0,100,50" gives a rectangle at (0,0)
				// of size 101 by 51.
				return new Rectangle2D.Float(llx, lly, urx - llx + 1, ury - lly + 1);
			}
			catch(NumberFormatException e) {
				throw new IOException("bad format in " + name);
			}
		}
		
	}

	/**
	 * Handler for shape.
	 */
	private static class ShapeHandler implements Handler {
		
		public static final Handler HANDLER = new ShapeHandler();

		@Override
		public Object handle(String name, String value) throws IOException {
			// Case-insensitive lookup that returns the Integer equal to the matching SHAPE_
			// constant.
			Integer shape = shapes.get(value);
			if(shape == null)
				throw new IOException("unknown shape " + value);
			else
				return shape;
		}
	}


	/**
	 * Handler for style.
	 */
	private static class StyleHandler implements Handler {
		
		public static final Handler HANDLER = new StyleHandler();

		@Override
		public Object handle(String name, String value) throws IOException {
			Integer style = styles.get(value);
			if(style == null)
				throw new IOException("unknown style " + value);
			else
				return style;
		}
	}

	/**
	 * Handler for pos.
	 */
	private static class PosHandler implements Handler {
		
		public static final Handler HANDLER = new PosHandler();
		
		/**
		 * Always throws; handle relies on this, since the code after each error(name) call would
		 * otherwise slice the value with p equal to -1.
		 */
		private void error(String name) throws IOException {
			throw new IOException("bad spline format in " + name);
		}

		@Override
		public Object handle(String name, String value) throws IOException {
			// find the first space
			int p = value.indexOf(' ');
			// A value without a space is a single point, giving a BSpline with one point and no
			// start or end.
			if(p == -1)
				return new BSpline((Point2D.Float)
						PointHandler.HANDLER.handle(name, value));
			
			Point2D.Float start = null;
			Point2D.Float end = null;
			Vector<Point2D.Float> points = new Vector<Point2D.Float>();
			String word = value.substring(0, p);
			
			// An "e," prefix may come before or after "s," (Graphviz writes "s," first), so the two
			// prefixes are looked for twice; after them at least two points are required, otherwise
			// error() throws.
			for(int prefix = 0; prefix < 2; prefix++) {
				if(word.startsWith("e,")) {
					end = (Point2D.Float)
						PointHandler.HANDLER.handle(name, word.substring(2));
					value = value.substring(p + 1);
					p = value.indexOf(' ');
					if(p == -1)
						error(name);
					word = value.substring(0, p);
				}
				if(word.startsWith("s,")) {
					start = (Point2D.Float)
						PointHandler.HANDLER.handle(name, word.substring(2));
					value = value.substring(p + 1);
					p = value.indexOf(' ');
					if(p == -1)
						error(name);		
					word = value.substring(0, p);
				}
			}
			// After the prefixes, the current word is the first point, and the loop reads each
			// following space-separated word until the last one, which has no trailing space. For
			// example "e,5,5 1,1 2,2 3,3 4,4" gives end (5,5) and four points.
			points.add((Point2D.Float)
				PointHandler.HANDLER.handle(name, word));
			do {
				value = value.substring(p + 1);
				p = value.indexOf(' ');
				if(p == -1)
					p = value.length();
				points.add((Point2D.Float)				
					PointHandler.HANDLER.handle(name, value.substring(0, p)));
			} while(p != value.length());
			
			// start and end stay null when their prefix is absent.
			return new BSpline(start, end, points);
		}		
	}
	

	/**
	 * Handler for real values.
	 */
	private static class DoubleHandler implements Handler {
		public static final Handler HANDLER = new DoubleHandler();
		
		@Override
		public Object handle(String name, String value) throws IOException {
			try {
				return Double.parseDouble(value);
			}
			catch(NumberFormatException e) {
				throw new IOException("bad format in " + name);
			}
		}		
	}
	
	
	/**
	 * Handler for justification definition.
	 */
	private static class JustHandler implements Handler {
		
		public static final Handler HANDLER = new JustHandler();

		@Override
		public Object handle(String name, String value) throws IOException {
			// Only the lowercase single letters c, l and r are accepted; anything else, including
			// "C", falls through to the exception.
			if(value.length() == 1)
				switch(value.charAt(0)) {
				case 'c': 	return CENTER;
				case 'l':	return LEFT;
				case 'r':	return RIGHT;
				default:
				}
			throw new IOException("bad justfication at " + name);
		}		
	}
	
		
	/**
	 * Keyed by exact, case-sensitive attribute names; any name not listed here, such as "color" or
	 * "label", is stored as its raw string.
	 */
	static TreeMap<String, Handler> handlers = new TreeMap<String,Handler>();
	static {
		handlers.put("bb", 			RectHandler.HANDLER);
		handlers.put("rects",		RectHandler.HANDLER);
		handlers.put("bgcolor",		ColorHandler.HANDLER);
		handlers.put("shape",		ShapeHandler.HANDLER);
		handlers.put("lp",			PointHandler.HANDLER);
		handlers.put("pos",			PosHandler.HANDLER);
		handlers.put("height",		DoubleHandler.HANDLER);
		handlers.put("width",		DoubleHandler.HANDLER);
		handlers.put("fontsize",	DoubleHandler.HANDLER);
		handlers.put("labeljust",	JustHandler.HANDLER);
		handlers.put("style",		StyleHandler.HANDLER);
	}

}
