/*
 * Keeps a cache of parsed .osx scripts, keyed by full path without the extension, under a fixed
 * scripts directory below the manager's prefix path. get(name) loads a single script when needed.
 * getScripts first parses any new files in the directory and then returns the whole cache.
 */
package adtree.scripts;

import java.io.File;
import java.util.Hashtable;

import jalvilia.Manager;

public class ScriptManager {
	
	XMLScriptParser parser = new XMLScriptParser();
	Hashtable<String, Script> map = new Hashtable<String, Script>();
	File dir;
	
	public File getDir() {
		// The directory is computed on first use and then kept.
		if(dir == null)
			dir = new File	(Manager.getPrefixPath() + File.separator
				+ "share" + File.separator
				+ "Jalrotra" + File.separator
				+ "scripts");
		return dir;
	}
	
	private void rescan() {
		File[] files = getDir().listFiles();
		// missing or unreadable script directory
		if(files == null)
			return;
		for(File file: files) {
			if(file.getPath().endsWith(".osx")) {
				// Keys are full paths minus ".osx" ("/d/x.osx" gives "/d/x"), as in get().
				String root = file.getPath().substring(0, file.getPath().length() - 4);
				if(!map.containsKey(root)) {
					Script script = parser.parse(file);
					if(script != null)
						map.put(root, script);
				}
			}
		}
	}
	
	public Script get(String name) {
		// Unparsable files are not cached, so each later call tries to parse them again.
		String root = getDir() + File.separator + name;
		Script script = map.get(root);
		if(script == null) {
			script = parser.parse(new File(root + ".osx"));
			if(script != null)
				map.put(root, script);
		}
		return script;
	}
	
	public Iterable<Script> getScripts() { 
		// rescan only adds new scripts. Scripts already cached are neither reloaded nor removed.
		rescan();
		return map.values();
	}
		
}
