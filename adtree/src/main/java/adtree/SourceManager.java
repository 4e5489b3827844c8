/*
 * Resolves file names from a program's debug information to workspace files, and back, and reads
 * source lines for code addresses. Debug names go through findSource, which tries each search path
 * in order and then each prefix substitution. It caches hits in source_cache and misses in
 * undefined, and the line readers and moveToSource build on it. toExePath works the other way,
 * turning an editor's file into the name the debug data knows by probing the process for line
 * addresses. Adding a path or substitution clears the miss cache, and save and load keep both
 * lists in a memento.
 */
package adtree;

import adtree.util.Spy;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jalvilia.Address;
import jalvilia.MemArea;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class SourceManager extends Spy.Client {
	
	Prog prog;
	/**
	 * Workspace file mapped to the debug-data name found by toExePath; only successful lookups are
	 * stored here.
	 */
	Hashtable<IFile, String> exe_path_cache = new Hashtable<IFile, String>();
	/**
	 * Debug file name mapped to the workspace file found by findSource.
	 */
	Hashtable<String, IFile> source_cache = new Hashtable<String, IFile>();
	/**
	 * Documents connected by the address-only line readers, keyed by debug file name, so each file
	 * is loaded once.
	 */
	Hashtable<String, IDocument> document_cache = new Hashtable<String, IDocument>();
	/**
	 * Debug names findSource failed to resolve, so a repeated miss returns null without searching;
	 * cleared when a path is newly added or a substitution is added.
	 */
	HashSet<String> undefined = new HashSet<String>();
	/**
	 * Prefix substitutions tried in list order after the search paths; the first that yields an
	 * existing file wins.
	 */
	Vector<Substitution> subs = new Vector<Substitution>();
	/**
	 * Search directories tried in list order; absolute ones are file system locations, others are
	 * relative to the program file's folder.
	 */
	Vector<String> paths = new Vector<String>();

	public SourceManager(Prog prog, Spy spy) {
		super(spy, ADTREEPlugin.SPY_SOURCE);
		this.prog = prog;
		if (spying()) {
			StringBuffer buf = new StringBuffer();
			buf.append("paths=");
			for (String path: paths) {
				buf.append(path);
				buf.append(";");
			}
			spy(buf.toString());
			spy("program = " + prog.file.getFullPath() + " [" + prog.getOSPath() + "]");
			spy("project = " + prog.getProject().getFullPath() + " [" + prog.getProject().getLocation() + "]");
		}
	}

	/**
	 * Maps a path to a workspace file: an absolute path is looked up as a file system location,
	 * giving null when no workspace file sits there; a relative one is joined to the workspace
	 * path of the program file's folder and must exist.
	 */
	private IFile findFile(IPath path) {
		if (spying())
			spy("look IFile for " + path);
		if (path.isAbsolute())
			return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		else {
			IPath ppath = prog.getFile().getParent().getFullPath();
			IPath ipath = ppath.append(path);
			// A workspace file path needs a project segment plus a file segment, and the workspace
			// root cannot name a file with fewer, so such paths count as not found.
			if (ipath.segmentCount() < 2)
				return null;
			IFile found_file = ResourcesPlugin.getWorkspace().getRoot().getFile(ipath);
			if (found_file != null && found_file.exists()) {
				if (spying())
					spy("found IFile for " + path);
				return found_file;
			}
		}
		return null;
	}

	public IFile findSource(String dpath) {
		IFile found_file;

		if (dpath == null)
			return null;
		// Hits and known misses are answered from the caches before any search.
		found_file = source_cache.get(dpath);
		if (found_file != null)
			return found_file;
		if (undefined.contains(dpath))
			return null;
		
		if (spying())
			spy("findSource(" + dpath + ")");
		// Each search path is joined with the debug name, e.g. path ".." and name "src/a.c" give
		// "../src/a.c", taken relative to the program's folder; the first existing file is cached
		// and returned.
		for (Iterator<String> i = paths.iterator(); i.hasNext(); ) {
			String path = i.next();
			IPath cpath = new Path(path);
			if (cpath.isAbsolute()) {
				found_file = findFile(cpath.append(dpath));
				if (found_file != null) {
					source_cache.put(dpath, found_file);
					return found_file;
				}
			}
			else {
				found_file = findFile(cpath.append(dpath));
				if (found_file != null) {
					source_cache.put(dpath, found_file);
					return found_file;
				}
			}
		}
		// Substitutions see the raw debug name rather than a search-path join; a relative result
		// goes through findFile the same way.
		for (Substitution sub: subs) {
			String path = sub.replace(dpath);
			if (path != null) {
				if (spying())
					spy("look IFile for " + path);
				found_file = findFile(new Path(path));
				if (found_file != null && found_file.exists()) {
					if (spying())
						spy("found IFile for " + path);
					source_cache.put(dpath, found_file);
					return found_file;
				}
			}
		}
		// Kept as a miss until a new path or substitution clears the set.
		undefined.add(dpath);
		if (spying())
			spy("undefined path for " + dpath);
		return null;
	}

	public String toExePath(FileEditorInput input, int lines) {
		
		// get the current project
		IFile src_file = input.getFile();
		// Only found names are cached, so a miss is searched again on every call.
		String src_path = exe_path_cache.get(src_file);
		if (src_path != null) 
			return src_path;
		if (spying())
			spy("toExePath(" + input.getFile().getLocation() + ")");
		IProject project = src_file.getProject();
		if (project != prog.getProject()) {
			if (spying())
				spy("resource out of current porject.");
			return null;
		}
		IPath project_ipath = project.getLocation();
		String project_path = project_ipath.toOSString();
		src_path = src_file.getLocation().toOSString();
		
		// test all prefix
		for(String path: paths) {
			
			// standard form
			if (!path.endsWith(File.separator))
				path = path + File.separator;

			// compute test path
			String to_test = null;
			if(path.startsWith("/")) {
				// if project is build with an absolute path, we keep all directories
				// relative to this absolute path.
				if(src_path.startsWith(project_path)) {
					// Keeps the file's path below the project folder, the +1 dropping the
					// separator after the project location; e.g. project at /p, file /p/src/a.c
					// and path "/b/" give "/b/src/a.c".
					to_test = path + src_path.substring(project_path.length() + 1);
				}
	
				// else we just keep the file name
				else
					to_test = path + src_file.getName();
			}
			else if(path.equals("./"))
				to_test = src_file.getName();
			else 
				to_test = path + src_file.getName();
			
			// if nothing to test
			if(to_test == null)
				continue;
			
			// test the path
			if (spying())
				spy("testing " + to_test);
			// Several lines are probed because a given line may hold no code; any line with memory
			// areas proves the name is known.
			for(int i = 0; i < lines; i++) {
				MemArea[] areas = prog.getWorkSpace().getProcess().getAddress(to_test, i);
				if(areas.length > 0){
					exe_path_cache.put(src_file, to_test);
					if (spying())
						spy("found " + to_test + " for " + input.getFile().getLocation());
					return to_test;
				}
			}
		}
		if (spying())
			spy("not found for " + input.getFile().getLocation());
		return null;
	}
	
	/**
	 * Reads the text of the line holding an address by opening its file in an editor of the
	 * window; the file is taken beside the program file, not through search paths or
	 * substitutions. Gives null when the address has no file or the file cannot be opened or read.
	 */
	public String getLineText(Address address, IWorkbenchWindow window) {
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		String file = process.getFile(address);
		if (file == null)
			return null;
		// The process gives 1-based line numbers while IDocument counts from 0.
		int line = process.getLine(address) - 1;

		// Appending "../" steps from the program file up to its folder, so a debug name "a.c"
		// names the a.c beside the program.
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getFile(prog.getFile().getFullPath().append("../" + file));
		if (f.getLocation() == null) {
			return null;
		}
		try {
			IDE.openEditor(window.getActivePage(), f);
			// openEditor activates the editor it opens, so the active editor is the one for this
			// file.
			ITextEditor editor = (ITextEditor)window.getActivePage().getActiveEditor();
			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			// getLineLength includes the line delimiter, so the text ends with it unless this is a
			// last line without one.
			return document.get(document.getLineOffset(line), document.getLineLength(line));
		}
		catch (Exception e) {
			if(spying())
				spy("cannot open " + f.getLocation() + ": " + e);
			return null;
		}
	}

	/**
	 * Reads the line for an address without any editor: the debug name goes through findSource and
	 * the document is connected once, then kept in document_cache. Any failure, such as a line
	 * past the end, gives null.
	 */
	public String getLineText(Address address) {
		IDocument document = null;
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		String file = process.getFile(address);
		// A null file name from the process makes findSource return null, so the method then
		// returns null.
		int line = process.getLine(address) - 1;

		IFile f = findSource(file);
		if (f == null)
			return null;

		try {
			document = document_cache.get(file);
			if(document ==null){
				IDocumentProvider dp = new TextFileDocumentProvider();
				dp.connect(f);
				document = dp.getDocument(f);
				document_cache.put(file,document);
			}
			return document.get(document.getLineOffset(line), document.getLineLength(line));
					
		}
		catch (Exception e) {
			if(spying())
				spy("cannot open " 
					+ prog.getFile().getFullPath().append("../" + file) 
					+ ": " + e);
			return null;
		}
	}

	public Vector<String> getLineTextFromTo(Address addressB, Address addressE) {
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		String file = process.getFile(addressB);
		int lineS = process.getLine(addressB) - 1;
		int lineE = process.getLine(addressE) - 1;
		Vector<String> result = new Vector<String>();
		IFile f = findSource(file);
		if (f == null)
			return null;
		try {			
			IDocument document = document_cache.get(file);
			if(document ==null){
				IDocumentProvider dp = new TextFileDocumentProvider();
				dp.connect(f);
				document = dp.getDocument(f);
				document_cache.put(file,document);
			}
			for(int i = lineS; i <= lineE; i++)
				result.add(document.get(document.getLineOffset(i), document.getLineLength(i)));
			return result;			
		}
		catch (Exception e) {
			if(spying())
				spy("cannot open " 
					+ prog.getFile().getFullPath().append("../" + file) 
					+ ": " + e);
			return null;
		}
	}	
		
	
	public int getLine(Address address) {
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		return process.getLine(address);
	}
	
	public String getFile(Address address) {
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		return process.getFile(address);
	}
	
	/**
	 * Opens the address's source in the window and puts the cursor at the start of its line,
	 * reporting each failure in an error dialog instead of throwing.
	 */
	public void moveToSource(Address address, IWorkbenchWindow window) {
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		String file = process.getFile(address);
		if (file == null) {
			ADTREEPlugin.getDefault().doErrorDialog("no debugging information for the file \"" + file + "\"");
			return;
		}
		IFile f = findSource(file);
		if (f == null)
			ADTREEPlugin.getDefault().doErrorDialog("source \"" + file + "\" can not be found");
		else {
			try {
				ITextEditor editor = (ITextEditor) IDE.openEditor(window.getActivePage(), f);
				int line = process.getLine(address) - 1;
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				// A zero-length highlight with moveCursor true just places the cursor at the line
				// start.
				editor.setHighlightRange(document.getLineOffset(line), 0, true);
			}
			catch(PartInitException e) {
				ADTREEPlugin.getDefault().doErrorDialog("no text editor for \"" + file + "\"");
			}
			catch(BadLocationException e) {
				ADTREEPlugin.getDefault().doErrorDialog("source " + file + "\" is unconsistant with program \"" + file + "\"");
			}
		}
	}
	
	/**
	 * A substitution with the same prefix as an existing one replaces it in place, keeping its
	 * search position; otherwise it goes last. The miss cache is cleared first so earlier failures
	 * may resolve under the new rule.
	 */
	public void add(Substitution sub) {
		undefined.clear();
		for(int i = 0; i < subs.size(); i++)
			if (sub.getPrefix().equals(subs.get(i).getPrefix())) {
				subs.set(i, sub);
				return;
			}
		subs.add(sub);
	}
	
	public void remove(Substitution sub) {
		subs.remove(sub);
	}
	
	public Iterable<Substitution> getSubstitutions() {
		return subs;
	}
	
	/**
	 * Swaps with the previous entry, raising its priority in findSource; the first entry stays
	 * where it is.
	 */
	public void moveUp(Substitution sub) {
		int i = subs.indexOf(sub);
		if (i > 0) {
			Substitution x = subs.get(i - 1);
			subs.set(i - 1, subs.get(i));
			subs.set(i, x);
		}
	}
	
	/**
	 * Swaps with the next entry, lowering its priority in findSource.
	 */
	public void moveDown(Substitution sub) {
		int i = subs.indexOf(sub);
		if (i < subs.size() - 1) {
			Substitution x = subs.get(i + 1);
			subs.set(i + 1, subs.get(i));
			subs.set(i, x);
		}
	}
	
	/**
	 * Appends whichever of "..", "." and "/" is missing, leaving existing entries in their order.
	 */
	public void checkPath(){
		// make sure the default search paths are present
		add("..");
		add(".");
		add("/");
	}
	
	/**
	 * Duplicates are ignored; the miss cache is cleared only when the list changes.
	 */
	public void add(String path) {
		if (!paths.contains(path)) {
			paths.add(path);
			undefined.clear();
		}
	}
	
	public void remove(String path) {
		paths.remove(path);
	}
	
	public Iterable<String> getPaths() {
		return paths;
	}
	
	public void moveUp(String path) {
		int i = paths.indexOf(path);
		if (i > 0) {
			String x = paths.get(i - 1);
			paths.set(i - 1, paths.get(i));
			paths.set(i, x);
		}
	}
	
	public void moveDown(String path) {
		int i = paths.indexOf(path);
		if (i < paths.size() - 1) {
			String x = paths.get(i + 1);
			paths.set(i + 1, paths.get(i));
			paths.set(i, x);
		}
	}
	
	
	
	/**
	 * A prefix rewrite rule: replace returns text followed by the rest of the path when the path
	 * starts with prefix, and null otherwise; e.g. prefix "/old" and text "/new" turn "/old/a.c"
	 * into "/new/a.c".
	 */
	public static class Substitution {
	
		String prefix;
		String text;

		public Substitution(String prefix, String text) {
			this.prefix = prefix;
			this.text = text;
		}
		
		public void edit(String prefix, String text) {
			this.prefix = prefix;
			this.text = text;
		}

		public String getPrefix() {
			return prefix;
		}
		
		public String getText() {
			return text;
		}
		
		public String replace(String path) {
			if (!path.startsWith(prefix))
				return null;
			else
				return text + path.substring(prefix.length());
		}
	}
	
	/**
	 * Writes one source-manager child holding a path child per search path and a substitution
	 * child per rule, in list order, as load reads them back.
	 */
	public void save(IMemento parent) {
		IMemento container = parent.createChild("source-manager");
		for(String path: paths) {
			IMemento child = container.createChild("path");
			child.putString("value", path);
		}
		for(Substitution sub: subs) {
			IMemento child = container.createChild("substitution");
			child.putString("prefix", sub.getPrefix());
			child.putString("replacement", sub.getText());
		}
	}
	
	/**
	 * Replaces both lists from the memento; with no source-manager child the current lists are
	 * kept, and entries missing an attribute are logged and skipped.
	 */
	public void load(IMemento parent) {
		IMemento container = parent.getChild("source-manager");
		if(container == null)
			return;
		paths.clear();
		subs.clear();
		for(IMemento path: container.getChildren("path")) {
			String value = path.getString("value");
			if(value != null)
				paths.add(value);
			else
				ADTREEPlugin.logWarning("bad formatted source-manager.path in configuration");
		} 
		for(IMemento child: container.getChildren("substitution")) {
			String prefix = child.getString("prefix");
			String replacement = child.getString("replacement");
			if(prefix != null && replacement != null)
				subs.add(new Substitution(prefix, replacement));
			else
				ADTREEPlugin.logWarning("bad formatted source-manager.substitution in configuration");
		} 
	}

}
