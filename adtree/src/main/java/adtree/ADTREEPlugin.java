package adtree;

import adtree.controler.ADTREEControler;
import adtree.editor.instEditor.InstEditorInput;
import adtree.editor.instEditor.InstEditorPart;
import adtree.editor.jung.CFGEditorInput;
import adtree.editor.jung.CFGEditorPart;
import adtree.flowfacts.FlowFact;
import adtree.scripts.ScriptManager;
import adtree.util.SourceColorization;
import adtree.util.Spy;
import adtree.views.property.ViewProperty;
import adtree.views.task.WCETJob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.EventListener;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import jalvilia.Address;
import jalvilia.Jalrotra;
import jalvilia.Segment;
import jalvilia.WorkSpace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * ADTREE plug-in main class.
 */
public class ADTREEPlugin extends AbstractUIPlugin {

	private ImageRegistry image_registry = new ImageRegistry();
	/**
	 * These indices match positions in SPY_KWS, so keep both in the same order.
	 */
	static public final int
		SPY_SOURCE = 0,
		SPY_EDIT = 1,
		SPY_TASK = 2;
	static public final String
		SPY_VAR = "JALROTRA_SPY";
	static public final String[] SPY_KWS = {
		"source",
		"edit",
		"task"
	};
	static public final String
		CFG_EDITOR_ID = "adtree.editor.jung.CFGEditorPart",
		PCG_EDITOR_ID = "adtree.editor.jung.PCGEditorPart",
		PLUGIN_TAG = "ADTREE",
		RECENTS_TAG = "recents",
		RECENT_TAG = "recent",
		WCET_TAG = "wcet",
		BINARY_TAG = "binary",
		CLASS_COLOR_TAG = "class-color",
		CLASS_NUM_TAG = "class-num",
		CONTAINER_TAG = "source-manager",
		FF_TAG = "ff",
		FFC_TAG = "ffct",
		FILTER_TAG = "filter",
		FLOWFACT_TAG = "flowfact",
		FLOWFACTS_TAG = "flowfacts",
		ITEM_TAG = "item",
		LOOP_TAG = "loop",
		NOTE_TAG = "note",
		PATH_TAG = "path",
		PROGRAM_TAG = "program",
		SUBSTITUTION_TAG = "substitution",
		TASK_TAG = "task",
		ACTIVE_ATT = "active",
		ADDR_ATT = "addr",
		BLUE_ATT = "blue",
		BRANCH_ATT = "branch",
		CHECKSUM_ATT = "checksum",
		CONF_SCRIPT_ATT = "configuration",
		CONTROL_ATT = "control",
		EXACT_ATT = "exact",
		EXEC_ATT = "executed",
		EXTERN_ATT = "extern",
		FILE_ATT = "file",
		GREEN_ATT = "green",
		KIND_ATT = "kind",
		LABEL_ATT = "label",
		LIMIT_ATT = "limit",
		LINE_ATT = "line",
		LOOPID_ATT = "loopid",
		MAX_ATT = "max",
		MAXEXPR_ATT = "maxexpr",
		MIN_ATT = "min",
		NAME_ATT = "name",
		NUMCALL_ATT = "numcall",
		OFFSET_ATT = "offset",
		OPTION_ATT = "option",
		PATH_SCRIPT_ATT = "path_script",
		PREFIX_ATT = "prefix",
		PROJECT_ATT = "project",
		RED_ATT = "red",
		REPLACEMENT_ATT = "replacement",
		TOTAL_ATT = "total",
		TOTEXPR_ATT = "totalexpr",
		TSKN_ATT = "taskname",
		TYPE_ATT = "type",
		UNRESOLVED_ATT = "unresolved",
		VALUE_ATT = "value",
		WCET_ATT = "wcet",
		FUNCTION_KIND = "function",
		CALL_KIND = "call",
		NO_CALL_KIND = "no_call",
		JALROTRA_FILE = "jalrotra.xml";
	
	public static final Event PROP_REFRESH_EVENT = new PropRefreshEvent();
	
	// singleton
	private static ADTREEPlugin plugin;

	// public information
	private static final int RECENT_CAPACITY = 5;
	/**
	 * Most recent first. addRecentFile keeps entries unique and trims to RECENT_CAPACITY; loadConf
	 * restores the saved order unchanged.
	 */
	private final LinkedList<String> recent_files = new LinkedList<String>();
	/**
	 * It is static, so one manager is shared even though getScripts is an instance method.
	 */
	private static ScriptManager scripts = new ScriptManager();
	public static final ADTREEControler controler = new ADTREEControler();
	public static final SourceColorization colorization = new SourceColorization();
	public static final String BAD_WORDS_PREFERENCE = "badwords";
	public static final String HIGHLIGHT_PREFERENCE = "highlight";
	public static final String DEFAULT_BAD_WORDS = "bug;bogus;hack;";
	// SWT system color identifier
	public static final int DEFAULT_HIGHLIGHT = SWT.COLOR_BLUE;
	public boolean
		display_unnamed = false,
		display_unlabeled = true,
		display_debug = true,
		display_source = true,
		display_bytes = false;
	
	/**
	 * Base class of plug-in events.
	 */
	public static class Event { }
	
	/**
	 * Listener for the plugin.
	 */
	public static interface Listener extends EventListener {
		
		/**
		 * Called when a program is opened.
		 */
		public void onProgramOpen(Prog program);
		
	}

	
	/**
	 * Internal representation of the listeners.
	 */
	private EventListenerList listeners = new EventListenerList();
	private static class PropRefreshEvent extends Event { }
	
	// opened program list
	private LinkedList<Prog> progs = new LinkedList<Prog>();
	
	// help work fields
	boolean colorize = false;
	/**
	 * The colorization state is replayed to each listener added through addColorizeListener.
	 */
	Task colorized_task = null;
	Spy spy = new Spy(SPY_VAR, SPY_KWS);
	/**
	 * It stays empty except on Windows, where start sets it to ".exe".
	 */
	String exe_ext = "";
	

	/**
	 * ADTREE plug-in constructor.
	 */
	public ADTREEPlugin() {
		super();
		// The static log methods and getConfFile dereference this field, so they work only between
		// construction and stop.
		plugin = this;
	}

	
	/**
	 * Get the executable extension (like .exe under Widnows).
	 * @return	Executable extension.
	 */
	public String getExeExt() { return exe_ext; }

	/**
	 * Test if the debugging is displayed.
	 * @return	True if it is displayed.
	 */
	public boolean isDisplayingDebug() { return display_debug; }


	/**
	 * Test if the source is displayed.
	 * @return	True if it is displayed.
	 */
	public boolean isDisplayingSource() { return display_source; }

	
	/**
	 * Test if the assembly bytes are displayed.
	 * @return	True if bytes are displayed.
	 */
	public boolean isDisplayingBytes() { return display_bytes; }

	
	/**
	 * Get the spy controler for this plugin.
	 * @return	Controler.
	 */
	public final Spy getSpy() { return spy; }
	
	
	/**
	 * Get the scripts.
	 * @return	Scripts.
	 */
	public final ScriptManager getScripts() { return scripts; }
	
	/**
	 * Access the image registry.
	 * @return	Image registry.
	 */
	public final ImageRegistry getImageRegistry() { return image_registry; }
	
	/**
	 * Declare a list of images assocation.
	 * @param images	Table of image with name followed by file.
	 */
	public final void declareImages(String[] images) {
		// Icon files are resolved relative to ViewProperty's class, not this one.
		String iconPath = "/icons/";
		// images holds name/file pairs. A trailing unpaired name is ignored, and an already
		// registered name keeps its first descriptor. For example, {"a","a.gif","b"} registers
		// only "a".
		for(int i = 0; i < images.length - 1; i += 2)
			if(image_registry.get(images[i]) == null)
				image_registry.put(images[i], ImageDescriptor.createFromFile(ViewProperty.class, iconPath + images[i + 1]));
	}
	
	
	/**
	 * Get the image of an image name.
	 * @param name	Name of the image.
	 * @return		Found image or null.
	 */
	public Image getImage(String name) {
		return image_registry.get(name);
	}
	
	
	/**
	 * Load a library with exception.
	 * @param path	Path of the library to load.
	 * @throws Exception	If the library cannot be loaded.
	 */
	private void loadLibrary(String path) throws Exception {
		try {
			// Failure raises UnsatisfiedLinkError, an Error, so it is rewrapped as an Exception to
			// reach the fallback in start.
			System.load(path);
		}
		catch(UnsatisfiedLinkError e) {
			throw new Exception("canot link " + path + ": " + e.getMessage(), e);
		}   
	}

	/**
	 * Start the plug-in: load the JALVILIA library relatively to the base
	 * directory of the plug-in and load the configuration.
	 * @param context	Bundle context.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared colorization joins the listener list directly, without the state replay done
		// by addColorizeListener.
		listeners.add(ColorizeListener.class, colorization);
		
		// find the library location
		String path = null, dirpath = null;
		String os = System.getProperty("os.name");
		if(os.equals("Linux")) {
			path = FileLocator.toFileURL(FileLocator.find(context.getBundle(), new Path("/"), null)).getPath();
			path += "/libotawa/lib/libojawa.so";
		}
		else if(os.equals("Mac OS X")) {
			path = FileLocator.toFileURL(FileLocator.find(context.getBundle(), new Path("/"), null)).getPath();
		    path += "/libotawa/lib/libojawa.dylib";
		} 
		else if(os.startsWith("Windows")) {
			// Windows builds the paths with backslashes; dirpath is also where the dependent DLLs
			// are looked up.
			File base = FileLocator.getBundleFile(context.getBundle());
			path = base.getAbsolutePath();
			dirpath = path + "\\libotawa\\bin\\";
			path += "\\libotawa\\bin\\libojawa.dll";
			exe_ext = ".exe";
		}
		else {
		    // With path null, the load below throws and control reaches the LD_LIBRARY_PATH
		    // fallback.
		    path = null;
		    logError("unsupported OS: JALROTRA library shouldn't be accessible.", null);
		}
		
		// attempt to load the library
		try {
			if(os.startsWith("Windows")) {
				// jalvilia.libs lists one library file name per line, loaded in file order before
				// libojawa.dll. Without that file, the fixed list below is used.
				File libs = new File(dirpath + "jalvilia.libs");
				if(libs.exists()) {
					logInfo("found " + libs.getPath() + ": new dependent library load system");
					FileInputStream stream = new FileInputStream(libs);
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
						String line;
						while((line = reader.readLine()) != null) {
							logInfo("linking " + dirpath + line);
							loadLibrary(dirpath + line);
						}
					}
					finally {
						stream.close();
					}
				}
				else {
					// The fixed list is loaded in this order ahead of libojawa.dll; the two 32-bit
					// runtime DLLs are skipped when os.arch contains "64".
					boolean is64 = System.getProperty("os.arch").indexOf("64") != -1;
					if(!is64)
						loadLibrary(dirpath + "libgcc_s_dw2-1.dll");
					loadLibrary(dirpath + "libstdc++-6.dll");
					if(!is64) {
						loadLibrary(dirpath + "iconv.dll");
						loadLibrary(dirpath + "zlib1.dll");
					}
					loadLibrary(dirpath + "libxml2.dll");
					loadLibrary(dirpath + "libxslt.dll");
					loadLibrary(dirpath + "libgel.dll");
					loadLibrary(dirpath + "libgel_dwarf.dll");
					loadLibrary(dirpath + "libelm.dll");
					loadLibrary(dirpath + "libotawa.dll");
					loadLibrary(dirpath + "lpsolve55.dll");
				}
					
			}
			// Any failure above, including a missing dependent DLL, falls through to the catch and
			// the fallback below.
			loadLibrary(path);
			logInfo("using relocated JALVILIA from " + path);
		}
		catch (Exception e) {
			logInfo("can not find relocated JALVILIA at " + path + ": "
					+ e.getMessage() + "\n" +
					"Attempting from libraries of LD_LIBRARY_PATH.");
			// This is the last attempt, from the system library path; if it also fails,
			// UnsatisfiedLinkError escapes start.
			System.loadLibrary("jalvilia");
		}
		// This is the first native call, made after a library has been loaded and before the
		// configuration is read.
		logInfo("JALVILIA V" + Jalrotra.version() + " (" + Jalrotra.date() + ") found");
		
		// load configuration
		loadConf();
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Programs and recent files are saved before super.stop and before plugin is cleared,
		// since getConfFile and logging read that field.
		saveConf();
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ADTREEPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path.
	 * @param path	Relative path to the image descriptor.
	 * @return		Related image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("ADTREE", path);
	}
	
	
	/**
	 * Get the URL for the file associated to the given path.
	 * @param path	Path relative to the plugin. 
	 * @return		Corresponding URL.
	 */
	public static URL getResourceURL(String path) {
		return FileLocator.find(getDefault().getBundle(), new Path(path), null);
	}

	
	/**
	 * Save the configuration.
	 */
	private void saveConf() {
		
		// save all programs
		saveProgConf();
		
		// save the source manager configuration
		XMLMemento memento = XMLMemento.createWriteRoot(PLUGIN_TAG);
		// Only recent files go into this memento; each program saves itself through Prog.save.
		saveConf(memento);
		
		// save the memento
		FileWriter writer = null;
		try {
			writer = new FileWriter(getConfFile());
			memento.save(writer);
		} catch (IOException e) {
			logError("cannot save the configuration", e);
		} finally {
			if(writer != null)
				try { writer.close(); } catch(IOException e) { logError("cannot close configuration", e); }
		}
	}


	/**
	 * Get the configuration file associated with the plug-in.
	 * @return	Configuration file.
	 */
	private File getConfFile() {
		return plugin.getStateLocation().append("conf.xml").toFile();		
	}
	
	
	/**
	 * Save the configuration into the given memento.
	 * @param memento	Current memento.
	 */
	private void saveConf(XMLMemento memento) {
		IMemento child = memento.createChild(RECENTS_TAG);
		for(String file : recent_files) {
			IMemento mem = child.createChild(RECENT_TAG);
			mem.putTextData(file);
		}
	}

	
	/**
	 * Only the first recents element is read; with none, recent_files stays empty.
	 */
	private void loadConf(XMLMemento memento) {
		IMemento[] children;
		
		// retrieve recents
		children = memento.getChildren(RECENTS_TAG);
		recent_files.clear();
		if(children.length == 0)
			return;
		IMemento[] files = children[0].getChildren(RECENT_TAG);
		for(int i = 0; i < files.length; i++)
			recent_files.addLast(files[i].getTextData());
	}


	/**
	 * Load the configuration.
	 */
	private void loadConf() {
		FileReader reader = null;
		XMLMemento memento;
		try {
			// open configuration file
			reader = new FileReader(getConfFile());
			memento = XMLMemento.createReadRoot(reader);
			
			// load the configuration
			loadConf(memento);
		} catch (FileNotFoundException e) {
			// A missing file is normal at first start; in that case and on a malformed file, the
			// recent list stays empty.
			logInfo("configuration does not exists: default configuration");
		} catch (WorkbenchException e) {
			logError("bad configuration file", e);
		} finally {
			if(reader != null)
				try { reader.close(); } catch (IOException e) { logError("cannot close configuration", e); }
		}
	}
	
	
	/**
	 * Add a recent binary file.
	 * @param file	Added file.
	 */
	public void addRecentFile(String file) {
		// Move to front: a known file is removed and reinserted first, and a new file evicts the
		// oldest only when the list is full. With [a,b,c,d,e], adding c gives [c,a,b,d,e], and
		// adding f gives [f,a,b,c,d].
		if(recent_files.contains(file))
			recent_files.remove(file);
		else if(recent_files.size() >= RECENT_CAPACITY)
			recent_files.removeLast();
		recent_files.addFirst(file);
	}
	
	
	/**
	 * Get a tabular description of the recent file.
	 * @return	Recent file list.
	 */
	public Collection<String> getRecentFiles() {
		// Returns the live list, so changes by callers alter what is saved.
		return recent_files;
	}
	
	
	/**
	 * Log an error in the Eclipse log.
	 * @param message	Error message.
	 */
	public static void logError(String message, Throwable exn) {
		plugin.getLog().log(new Status(Status.ERROR, PLUGIN_TAG, 0, message, exn));
	}

	
	/**
	 * Log an information in the Eclipse logs.
	 * @param message	Information message.
	 */
	public static void logInfo(String message) {
		plugin.getLog().log(new Status(Status.INFO, PLUGIN_TAG, 0, message, null));
	}
	
	
	/**
	 * Log a warning in the Eclipse logs.
	 * @param message	Warning message.
	 */
	public static void logWarning(String message) {
		plugin.getLog().log(new Status(Status.WARNING, PLUGIN_TAG, 0, message, null));
	}

	
	/**
	 * Used to dynamically set a status message onto the status bar of a view.
	 * 
	 * @param part The view part on which the message will appear.
	 * @param message The message to be displayed. A message set to
	 * <code>null</code> clears the status line.
	 * 
	 */
	public void setStatusBarMessage(IViewPart part, String message) {
		IActionBars bars = part.getViewSite().getActionBars();
		bars.getStatusLineManager().setMessage(message);
	}
	
	
	/**
	 * Do a dialog to open an error. The message is supposed to take
	 * the form "JALROTRA (nnn): reason" where nnn may be:
	 * <ul>
	 * 	<li>JALROTRA for JALROTRA problems,</li>
	 * 	<li>JALROTRA/prop for JALROTRA property problems,</li>
	 * 	<li>JALROTRA/anal/task for JALROTRA task analysis problems,</li>
	 * 	<li>JALROTRA/anal/bbwcet for JALROTRA basic block WCET problems,</li>
	 * 	<li>JALROTRA/anal/flow for JALROTRA flow fact analays problems,</li>
	 * 	<li>...</li>
	 * </ul> 
	 */
	public void doErrorDialog(String message) {
		String comp = "JALROTRA";
		String reason = message;
        // The message is split at the first "):". For example, "JALROTRA (prop): bad value" gives the
        // title "JALROTRA (prop)" and the reason " bad value", with its leading space. Without "):",
        // the whole message is the reason under "JALROTRA".
        int pos = message.indexOf("):");
        if(pos >= 0) {
        	comp = message.substring(0, pos + 1);
        	reason = message.substring(pos + 2);
        }
        Status status = new Status(Status.ERROR, "JALROTRA Plugin", 0, reason, null);
        // Display.getCurrent is null off the UI thread, so both dialog methods must be called from
        // it.
        ErrorDialog.openError(Display.getCurrent().getActiveShell(), "JALROTRA Error", comp, status);
	}

	
	/**
	 * Do a dialog to open an error.
	 * @param component		Current component.
	 * @param message		Message associated to the error.  
	 */
	public void doErrorDialog(String component, String message) {
        Status status = new Status(Status.ERROR, "JALROTRA Plugin", 0, message, null);
        ErrorDialog.openError(Display.getCurrent().getActiveShell(), component + " Error", null, status);
	}
	

	/**
	 * Get an iterator of the opened programs.
	 * @return Iterator of the opened programs.
	 */
	public Iterable<Prog> getPrograms() {
		return progs;
	}
	
	
	/**
	 * Get the program associated with an IFile. Return null if no program
	 * is associated.
	 * @param file	Associated file.
	 * @return		Associated program or null.
	 */
	public Prog getProgram(IFile file) {
		// This is a linear search by IFile equality. obtainProgram adds a Prog only when none
		// matches, while addProgram adds without that check.
		for(Prog p: progs)
			if(p.file.equals(file))
				return p;
		return null;
	}
	
	
	/**
	 * Get the program associated with an IFile.
	 * When no one is opened, this method will open it.
	 * @param file 	Associated file.
	 * @param ws	Workspace in the case the program is not already open.
	 * @return		Associated program.
	 */
	public Prog obtainProgram(IFile file, WorkSpace ws) {
		Prog prog = getProgram(file);
		if(prog == null) {
			// Unlike addProgram, this path does not call onProgramOpen on listeners.
			prog = new Prog(file, ws);
			progs.add(prog);
		}
		return prog;
	}
	
	
	/**
	 * Save the configuration of all the programs.
	 */
	private void saveProgConf() {
		for(Prog prog: progs)
			prog.save();
	}

	
	/**
	 * Get the workspace file related to the given path.
	 * @param  path		Absolute path to the file relatively to host.
	 * @return			Related workspace file or null if it is not found.
	 */
	public IFile getFile(String path) {
		IPath ipath = new Path(path);
		// The path is tried first as a filesystem location, then as a workspace path; the second
		// lookup yields a handle that may not exist.
		IFile res = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(ipath);
		if(res == null)
			res = ResourcesPlugin.getWorkspace().getRoot().getFile(ipath);
		return res;
	}
	
	
	/**
	 * Initialize the preferences.
	 * @param store  Plug-in preference store.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		 // set default bad words preference
		 store.setDefault(ADTREEPlugin.BAD_WORDS_PREFERENCE, ADTREEPlugin.DEFAULT_BAD_WORDS);
		 
		 // set the highlight color
		 Color color = Display.getDefault().getSystemColor(DEFAULT_HIGHLIGHT);
		 // The default RGB is taken from the display's system color when defaults are initialized.
		 PreferenceConverter.setDefault(store, ADTREEPlugin.HIGHLIGHT_PREFERENCE, color.getRGB());
	}

	
	/**
	 * Add a plug-in listener.
	 * @param listener	Added listener.
	 */
	public void addListener(Listener listener) {
		listeners.add(Listener.class, listener);
	}
	
	
	/**
	 * Remove a listener from the plug-in.
	 * @param listener	Removed listener.
	 */
	public void removeListener(Listener listener) {
		listeners.remove(Listener.class, listener);
	}
	

	/**
	 * Add the given program.
	 * @param prog	Added program.
	 */
	public void addProgram(Prog prog) {
		progs.add(prog);
		// Listeners run after the program is listed, so getProgram finds it during onProgramOpen.
		for(Listener listener: listeners.getListeners(Listener.class))
			listener.onProgramOpen(prog);
	}
	
	
	/**
	 * Remove the given program.
	 * @param prog	Program to remove.
	 */
	public void removeProgram(Prog prog) {
		// The program is closed before it is removed from the list.
		prog.close();
		progs.remove(prog);
	}
	
	
	/**
	 * Add a source colarization listener.
	 * @param l	Listener.
	 */
	public void addColorizeListener(ColorizeListener l) {
		listeners.add(ColorizeListener.class, l);
		// A new listener receives the current state at once.
		l.setColorization(colorize, colorized_task);
	}
	
	
	/**
	 * Remove the given source colorization listener.
	 * @param l	Listener.
	 */
	public void removeColorizeListener(ColorizeListener l) {
		listeners.remove(ColorizeListener.class, l);
	}
	
	
	/**
	 * Test is the source colorization is currently enabled.
	 * @return	True if it is enabled.
	 */
	public boolean isColorizationEnabled() {
		return colorize;
	}

	
	/**
	 * Change the source colorization.
	 * @param enabled	Source colorization.
	 */
	public void setColorization(boolean enabled) {
		// Only real changes are broadcast, together with the current task.
		if(colorize == enabled)
				return;
		colorize = enabled;
		for(ColorizeListener l: listeners.getListeners(ColorizeListener.class))
			l.setColorization(enabled, colorized_task);
	}
	
	
	/**
	 * Refresh colorization.
	 */
	public void refreshColorization() {
		for(ColorizeListener listener: listeners.getListeners(ColorizeListener.class))
			listener.refresh();
	}
	
		
	/**
	 * Set the colorized task (null for no one).
	 * @param task	Colorized task.
	 */
	public void setColorizedTask(Task task) {
		// The same task is ignored, so changeTask fires only on a real change and no extra Task
		// listener is attached.
		if(task == colorized_task)
			return;
		colorized_task = task;
		for(ColorizeListener l: listeners.getListeners(ColorizeListener.class))
			l.changeTask(task);
		if(task != null)
			task.addListener(new Task.Listener() {
				public void onStatChange(Task task) { refreshColorization(); }
				public void onChange(Task task) { }
				public void onAdd(FlowFact ff) { }
				public void onFlowfactAdd(Task t) { }
				public void onRemove(FlowFact ff) { }
				public void onRemove(Task t) { }
				public void onControlAdd(SpecialControl control) { }
				public void onControlRemove(SpecialControl control) { }
				public void onWCET(Task task) { }
				public void onWCETCompute(WCETJob job) { }
			});
	}
	
	
	/**
	 * Get the colorized task.
	 * @return	Colorized task or null.
	 */
	public Task getColorizedTask() { return colorized_task; }
	
	
	/**
	 * Test if the file may be handeld by ADTREE.
	 * @param file	Inspected file.
	 * @return		True if it is supported.
	 */
	public static boolean isSupported(IFile file) {
		try {
			boolean res = true;
			// The file is checked for the ELF header bytes 0x7f 'E' 'L' 'F', and files that cannot
			// be opened or read count as unsupported. A shorter file leaves zero bytes in magic
			// and is rejected.
			FileInputStream in = new FileInputStream(file.getLocation().toOSString());
			byte[] magic = new byte[4];
			in.read(magic);
			if(magic[0] != 0x7f || magic[1] != 'E' || magic[2] != 'L' || magic[3] != 'F')
				res = false;
			in.close();
			return res;
		}
		catch(FileNotFoundException e) {
			return false;
		}
		catch(IOException e) {
			return false;
		}		
	}
	
	
	/**
	 * Show the assembly code corresponding to the given address. If nothing is found,
	 * open a dialog.
	 * @param prog		Current program.
	 * @param address	Searched address.
	 */
	public void showAssembly(Prog prog, Address address) {
		jalvilia.Process process = prog.getWorkSpace().getProcess();
		for(jalvilia.File f : process.getFiles())
			for(Segment s : f.getSegments())
				if(address.getValue() <= s.getAddress().add(s.getSize() - 4).getValue() && address.getValue() >= s.getAddress().getValue()) {
					InstEditorInput instEditorInput = new InstEditorInput(prog, f, s);
					try {
						InstEditorPart editor = (InstEditorPart) ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(instEditorInput, "adtree.editor.instEditor.InstEditorPart");
						editor.moveCursor(address);
					} catch (PartInitException e) {
						ADTREEPlugin.getDefault().doErrorDialog("Source can not be open");
					}
					// The first matching segment ends the search, even when opening the editor
					// failed.
					return;
				}

		ADTREEPlugin.getDefault().doErrorDialog("Source not found");
	}
	
	public void showCFG(CFGEditorInput editorInput) {
		Object obj = null;
		try {
			obj = ADTREEPlugin
										.getDefault()
										.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage()
											.openEditor(editorInput,
													ADTREEPlugin.CFG_EDITOR_ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		// obj stays null when opening fails; otherwise the editor ends with fillData true.
		if (obj instanceof CFGEditorPart) {
	    CFGEditorPart editor = (CFGEditorPart) obj;
	    if (! editor.fillData)
	    	editor.fillData = true;
		}
	}
	
}
