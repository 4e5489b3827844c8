/*
 * Holds project settings (root, source lists, include paths, defines and undefines) and a path map
 * that translate applies.
 */
package adtree.views.task.actions;

import java.util.Hashtable;
import java.util.Vector;

class Configuration {
	String root = "";
	Vector<String> sources = new Vector<String>();
	Vector<String> missing_sources = new Vector<String>();
	Vector<String> includes = new Vector<String>();
	Vector<String> defs = new Vector<String>();
	Vector<String> undefs = new Vector<String>();
	Hashtable<String, String> map = new Hashtable<String,String> ();
	
	public String translate(String path) {
		// For example, with "a" mapped to "b", translate("a") gives "b", and translate("c") gives
		// "c" unchanged.
		String r = map.get(path);
		if(r == null)
			r = path;
		return r;
	}
}
