/*
 * Holds one script description: its name, HTML info, root and path, an architecture filter, and an
 * ordered list of typed configuration items. getValue dispatches on each item's type string
 * ("int", "string", "bool", "enum" or "range"), and an item reports a default-derived value until
 * setValue accepts one. EnumItem adds a map from labels to values, and RangeItem adds inclusive
 * integer bounds. getDoc builds a cached HTML page from a bundled stylesheet, the info text, and
 * each item's type, default and help. arch, abi and mach have no setters here, so only code in
 * this package can move them off their "*" defaults.
 */
package adtree.scripts;

import adtree.ADTREEPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Script {
	/**
	 * One configuration entry. value stays null until setValue accepts input, and until then
	 * getValue builds its answer from type and defaultValue.
	 */
	public class Item {
		private String name;
		private String type;
		private String defaultValue;
		private String label;
		private String help;
		private String value=null;

		Item(String name, String type, String defaultValue,String label,String help) {
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
			this.label = label;
			this.help=help;
		}

		/**
		 * Copies every field except value. The copy therefore starts unset and reports defaults.
		 */
		Item(Item it) {
			this.name = it.name;
			this.type = it.type;
			this.defaultValue = it.defaultValue;
			this.label = it.label;
			this.help=it.help;
		}


		/**
		 * Returns the display name: the label when there is one, otherwise the raw name.
		 * getRealName always returns the raw name.
		 */
		public String getName() {
			if (this.label != null)
				return this.label;
			else
				return this.name;
		}

		public String getRealName(){
			return this.name;
		}

		public String getType() {
			return this.type;
		}

		/**
		 * Only "int" and "bool" get a label here. "string" reports "unknown". RangeItem and
		 * EnumItem override this method.
		 */
		public String getTypeLabel() {
			if(type.equals("int"))
				return "integer";
			else if(type.equals("bool"))
				return "boolean";
			else
				return "unknown";
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		/**
		 * Resolves the value of an unset item by its type. For an int, a default of "12" gives
		 * "12", while "abc" or a missing default gives "0". A string falls back to "", and a bool
		 * to "false". Any unlisted type returns null.
		 */
		public String getValue(){
			if(value==null){
				if (type.equals("int")) {
					if(defaultValue==null)
						return "0";
					else
						try {
							// Parsing and re-printing normalises the text. For example, "+5" comes
							// back as "5".
							int i = Integer.parseInt(defaultValue);
							return ""+i;
						} catch (Exception e) {
							return "0";
						}
				}
				else if(type.equals("string")){
					if(defaultValue==null)
						return "";
					else
					return defaultValue;
				} else if (type.equals("bool")) {
					if(defaultValue==null)
						return "false";
					else
					return defaultValue;
				}
				else if (type.equals("enum")){
					// An item typed "enum" must be an EnumItem, or this cast fails. The result is
					// the selected label, not its mapped value.
					return ((EnumItem)this).getSelectedItem();
				}
				else if (type.equals("range")){
					// A range item with no default reports its lower bound, so bounds [3, 9] give
					// "3". A default is returned without a bounds check.
					if(defaultValue==null)
						return ""+ ((RangeItem)this).low;
					else
						return defaultValue;					
				}
				else 
					return null;
			}
			else
				return value;
		}
		/**
		 * Does the same thing as getValue, but returns the value attached
		 * to the selected item of an EnumItem, which is retrieved by getValue.
		 * @return
		 */
		public String getRealValue() {
			// For an enum, this returns the value mapped to the selected label. For a bool, it
			// turns "true"/"false" into "1"/"0".
			if (type.equals("enum"))
				return ((EnumItem)this).getValueSelected();
			else if (type.equals("bool")) {
				// Only the exact text "true" yields "1". Any other value yields "0".
				if (getValue().equals("true"))
					return "1";
				else
					return "0";
			}
			else return getValue();
		}

		public String getHelp() {
			return help;
		}

		/**
		 * Stores a new value only when the input fits the type. Rejected input leaves the earlier
		 * value, or the default, in place.
		 */
		public void setValue(String val){
			if (type.equals("int")) {
				try {
					// A non-numeric int is dropped silently, because the exception is swallowed
					// and value is never assigned.
					Integer.parseInt(val);
					this.value=val;
				} catch (Exception e) {
				}
			} else if(type.equals("string")){
				this.value=val;
			} else if (type.equals("bool")) {
				// Accepts "true" or "false" as they are and maps "1" and "0" onto them. Any other
				// text is ignored.
				if(val.equals("true")||val.equals("false"))
					this.value=val;
				else if(val.equals("1"))
					this.value="true";
				else if(val.equals("0"))
					this.value="false";
			}
			else if(type.equals("range")){
				// Range values are stored as given, without parsing or a bounds check.
				this.value=val;					
			}
			else if (type.equals("enum")){
				EnumItem eitem = (EnumItem)this;
				// val is expected to be a choice value, not a label, and labelFor maps it back to
				// its label. An unknown value sets the selection to null, so getSelectedItem then
				// falls back to the default or the first key.
				eitem.selectedItem = eitem.labelFor(val);
			}			
		}
	}

	/**
	 * Integer item with inclusive bounds. The bounds are public fields and are read directly by
	 * the Script copy constructor.
	 */
	public class RangeItem extends Item{

		public int low;
		public int high;
		@Override
		public String getHelp() {
			return super.getHelp() + "\nRange: [" + this.low + ", " + this.high + "]";
		}	
		
		@Override
		public String getTypeLabel() {
			return "integer in range " + low + " .. " + high;
		}

		/**
		 * Both bounds are parsed at construction. A non-numeric bound throws
		 * NumberFormatException, and no item is created.
		 */
		RangeItem(String name, String type, String defaultValue, String label, String help,String low,String hight) {
			super(name,type,defaultValue,label,help);
			this.low = Integer.parseInt(low);
			this.high = Integer.parseInt(hight);
		}
		
		RangeItem(Item it, String low, String high) {
			super(it);
			this.low = Integer.parseInt(low);
			this.high = Integer.parseInt(high);
		}

		public boolean isInRange(int value) {
			if (value >= low && value <= high)
				return true;
			return false;
		}
		/**
		 * The check is inclusive at both ends. With bounds [1, 5], "5" is in range, while "6" and
		 * "x" are not, because parse failures return false.
		 */
		public boolean isInRange(String s) {
			int parsed = -1;
			try {
				parsed = Integer.parseInt(s);
			}
			catch (Exception e) {
				return false;
			}
			if (parsed >= low && parsed <= high)
				return true;
			else
				return false;
		}

	}

	/**
	 * Choice item. The keys of choices are the labels shown to the user, and each value is the
	 * text returned by getRealValue.
	 */
	public class EnumItem extends Item{
		private HashMap<String,String> choices = new HashMap<String,String>();
		private String selectedItem=null;

		@Override
		public String getTypeLabel() {
			// Lists the labels in HashMap iteration order, which may differ from the order the
			// choices were added in.
			StringBuffer buf = new StringBuffer();
			boolean first = true;
			buf.append("one of ");
			for(String val: choices.keySet()) {
				if(first)
					first = false;
				else
					buf.append(", ");
				buf.append(val);
			}
			return buf.toString();
		}
		
		/**
		 * Keeps the caller's map itself, so items built from the same map see each other's
		 * changes.
		 */
		EnumItem(Item it,HashMap<String,String> map){
			super(it);
			choices=map;			
		}

		EnumItem(String name, String type, String defaultValue, String label, String help,HashMap<String,String> map) {
			super(name,type,defaultValue,label,help);
			choices=map;
		}

		/**
		 * Returns the live map, not a copy.
		 */
		public HashMap<String,String> getChoose() {
			return choices;
		}


		/**
		 * "First" means first in HashMap iteration order, not the first one added. Returns null
		 * when the map is empty.
		 */
		public String getFirstElement() {
			Iterator<String> i = choices.keySet().iterator();
			if(i.hasNext()){
				return i.next();
			}
			else return null;
		}

		public void setSelectedItem(String select){
			selectedItem=select;
		}		

		/**
		 * Return argument of the selected item
		 * @return
		 */
		public String getValueSelected() {
			return choices.get(this.getSelectedItem());
		}
		
		/**
		 * Reverse lookup from a value to its label. When several labels share a value, iteration
		 * order decides which one is returned. Returns null when no label has that value.
		 */
		public String labelFor(String value) {
			for (Map.Entry<String, String> entry : choices.entrySet()) {
				if (entry.getValue().equals(value))
					return entry.getKey();
			}
			return null;
		}
		
		/**
		 * Return the selected item, even it if doesnt exist
		 * @return
		 */
		public String getSelectedItem(){
			// The fallback order is: the explicit selection, then the label whose value equals
			// defaultValue, then the first key.
			if(selectedItem!=null) return selectedItem;
			else {
				String label = labelFor(this.getDefaultValue());
				if (label != null)
					return label;
				else
					return getFirstElement();
			}
		}

		/**
		 * Counts positions in keySet iteration order. It returns 0 both when the selection is the
		 * first key and when it is not found.
		 */
		public int getIndexSelectedValue(){
			int i=0;
			for(String s: choices.keySet()){
				if(s.equals(this.getSelectedItem()))
					return i;
				i++;
			}
			return 0;
		}
	}
	String name = null;
	private String info=null;
	private String doc;
	private String brutInfo=null;

	/**
	 * Creates a copy of the given script.
	 * @param script	Script to copy.
	 */
	public Script(Script script) {
		// The copy shares each enum's label map with the source; arch, abi, mach and doc keep
		// their defaults.
		name = script.getName();
		root = script.getRoot();
		brutInfo = script.getBrutInfo();
		info = script.getInfo();
		path = script.getPath();
		for(Item it: script.getItems()) {
			if(it instanceof EnumItem)
				addItem(new EnumItem(it, ((EnumItem)it).choices));
			else if(it instanceof RangeItem)
				addItem(new RangeItem(it, ((RangeItem)it).low + "", ((RangeItem)it).high + ""));
			else
				addItem(new Item(it));
		}
	}


	/**
	 * Items keep the order in which they were added. getItems returns this same Vector, so callers
	 * can change it.
	 */
	Vector<Item> confItem = new Vector<Item>();

	String root;
	String path;
	/**
	 * ScriptDialog treats "*" as matching any executable architecture.
	 */
	String arch = "*";
	String abi = "*";
	String mach = "*";

	Script() {
	}

	public String getRoot() {
		return root;
	}

	public String getArch() {
		return arch;
	}

	/**
	 * Get the generic architecture: either the whole architecture if there is no ABI
	 * or the part before the "/" in the form ARCH/ABI.
	 * @return	Generic architecture name.
	 */
	public String getGenArch() {
		// For example, "arm/eabi" gives "arm", and "arm" with no slash is returned whole.
		int i = arch.indexOf('/');
		if(i < 0)
			return arch;
		else
			return arch.substring(0, i);
	}

	public String getABI() {
		return abi;
	}

	public String getMach() {
		return mach;
	}

	public void setPath(String path){
		this.path=path;
	}

	public String getPath(){
		return path;
	}

	public void addItem(String name,String type,String defaultValue, String label,String help) {
		confItem.add(new Item(name,type,defaultValue,label,help));
	}
	/**
	 * The type string is stored as given. getValue and setValue use the choice map only when it is
	 * "enum".
	 */
	public void addItem(String name,String type,String defaultValue, String label,String help,HashMap<String,String> map) {
		confItem.add(new EnumItem(name,type,defaultValue,label,help,map));
	}

	/**
	 * Both bounds go through Integer.parseInt inside RangeItem, so non-numeric text throws here.
	 */
	public void addItem(String name,String type,String defaultValue, String label,String help,String low,String hight) {
		confItem.add(new RangeItem(name,type,defaultValue,label,help,low,hight));
	}

	public void addItem(Item it) {
		confItem.add(it);
	}



	public void setInfo(String info) {
		this.info=info;
	}

	public void setBrutInfo(String info) {
		this.brutInfo=info;
	}

	public void setName(String name){
		this.name=name;
	}

	/**
	 * Writes the name, info and each item's raw fields to standard output, for inspection only.
	 */
	public void print() {
		if (name != null)
			System.out.println("scenario = " + name);
		if (info != null)
			System.out.println("info = " + info);
		for (Item it : confItem) {
			System.out.println("on a " + it.name + " : " + it.type  + " : " +  it.defaultValue + " : " + it.label);
			System.out.println("help = " + it.help);
		}
	}

	public Vector<Item> getItems() {
		return confItem;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return this.info;
	}

	public String getBrutInfo() {
		return this.brutInfo;
	}

	/**
	 * Get the HTML documentation of the script.
	 * <p>
	 * The CSS of the script interface is stored into 
	 * file "data/script.css".
	 * @return	HTML documentation.
	 */
	public String getDoc() {
		// The page is built on the first call and then reused. Later changes to info or to the
		// items do not show up in it.
		if(doc == null) {
		
			// read CSS
			InputStream stream = ADTREEPlugin.class.getResourceAsStream("/data/script.css");
			// The CSS is looked up from the bundle root; if it is missing, the
			// error is logged and the page is built without styles.
			if(stream == null)
				ADTREEPlugin.logError("SCRIPT: cannot open the CSS", null);
			
			// prepare buffer
			StringBuffer buf = new StringBuffer();
			buf.append("<html><head><style type=\"text/css\">");
			if(stream != null) {
				Reader reader = new InputStreamReader(stream);
				char rbuf[] = new char[4096];
				try {
					// read returns -1 at end of stream, which ends the loop. Every chunk that was
					// read is appended as CSS text.
					for(int len = reader.read(rbuf); len > 0; len = reader.read(rbuf))
						buf.append(rbuf, 0, len);
				} catch(IOException e) {
					ADTREEPlugin.logError("SCRIPT: error during read of CSS", e);
				}					
			}
			// The name is inserted without HTML escaping.
			buf.append("</style></head><body><h1>" + getName() + "</h1>");
			
			// write description
			buf.append("<h1>Description</h1>");
			// The two passes run one after the other, so both "<h1>" and "<h2>" in the info end up
			// as "<h3>". This keeps them below the page's own h1 and h2 headings.
			String desc = info
				.replaceAll("<h1>", "<h2>")
				.replaceAll("</h1>", "</h2>")
				.replaceAll("<h2>", "<h3>")
				.replaceAll("</h2>", "</h3>");
			buf.append(desc);
			
			// write configuration
			if(confItem.size() != 0) {
				buf.append("<hr/><h1>Configuration</h1>");
				for(Item item: confItem) {
					// Uses the raw label field, not getName, so the name is never used as a
					// fallback heading here.
					buf.append("<h2>" + item.label + "</h2><dl>");
					buf.append("<dt><b>Type</b></dt>");
					buf.append("<dd>" + item.getTypeLabel() + "</dd>");
					buf.append("<dt><b>Default value</b></dt>");
					buf.append("<dd>" + item.getDefaultValue() + "</dd>");
					buf.append("<dt><b>Description</b></dt><dd>" + item.getHelp() + "</dd>");
					buf.append("</dl>");					
				}
			}
			
			// conclude
			buf.append("</body></html>");
			doc = buf.toString();
		}
		return doc;
	}



}
