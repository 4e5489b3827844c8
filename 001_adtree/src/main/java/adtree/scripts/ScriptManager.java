package adtree.scripts;

import java.io.File;
import java.util.Hashtable;

import jalvilia.Manager;

public class ScriptManager {
	
	XMLScriptParser parser = new XMLScriptParser();
	Hashtable<String, Script> map = new Hashtable<String, Script>();
	File dir;
	
	public File getDir() {
		// Computed once on first use, under the installation prefix.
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
				// Keys are full paths minus ".osx" ("/d/x.osx" gives "/d/x"), while get() keys by
				// bare name, so one script can be held twice.
				String root = file.getPath().substring(0, file.getPath().length() - 4);
				if(!map.containsKey(root)) {
					// A file that fails to parse is not cached and is parsed again on each rescan.
					Script script = parser.parse(file);
					if(script != null) {
						map.put(root, script);
						script.root = root;
					}
				}
			}
		}
	}
	
	public Script get(String name) {
		Script script = map.get(name);
		if(script == null) {
			script = parser.parse(new File(getDir() + File.separator + name + ".osx"));
			if(script != null) {
				map.put(name, script);
				script.root = name;
			}
		}
		return script;
	}
	
	public Iterable<Script> getScripts() { 
		// Each call rescans; entries are only ever added, never removed.
		rescan();
		return map.values();
	}
		
}
