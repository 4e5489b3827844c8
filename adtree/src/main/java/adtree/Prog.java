/*
 * Holds one opened program: the workspace it analyses, its tasks, a color scale for ratios,
 * function-name filters and an optional script. The constructor reads jalrotra.xml next to the
 * program file, and load rebuilds the filters and the tasks whose entry CFG still exists. save
 * writes these back and carries over any "binary" child read at start. Listeners learn of task
 * creation, script change, reload and close. close saves, removes every task and unlocks the
 * workspace, so it must come after all other use.
 */
package adtree;

import adtree.preferences.ADTREEPreferencesListener;
import adtree.scripts.Script;
import adtree.views.hierarchy.FunctionFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.CFGCollection;
import jalvilia.Feature;
import jalvilia.Identifier;
import jalvilia.Jalrotra;
import jalvilia.JalrotraException;
import jalvilia.PropList;
import jalvilia.Property;
import jalvilia.Symbol;
import jalvilia.WorkSpace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Program opened from a workspace file: its tasks, color scale, function filters and script, saved
 * to and restored from "jalrotra.xml" in the same folder.
 */
public class Prog implements ADTREEPreferencesListener {
	/**
	 * Program file. Its folder holds jalrotra.xml, and its project is returned by getProject.
	 */
	IFile file;
	/**
	 * Tasks in order of addition: load and makeTask append, and removeTask removes.
	 */
	Vector<Task> list = new Vector<Task>();
	/**
	 * Nine colors once filled by defaultColors. The built-in shades run from light to dark, and
	 * ratio lookups index into this vector.
	 */
	Vector<Color> color = new Vector<Color>();
	/**
	 * Workspace being analysed. load works on copies of it, and close unlocks it and sets it to
	 * null.
	 */
	WorkSpace ws;
	private Script script = null;
	/**
	 * Symbol names mapped to symbols, built on first use by initSyms and cleared by reload.
	 */
	private TreeMap<String, Symbol> syms;
	private EventListenerList listeners = new EventListenerList();
	private SourceManager src_man;
	private ArrayList<FunctionFilter> m_functionsFilters = new ArrayList<FunctionFilter>();
	/**
	 * True only when jalrotra.xml was read; save copies the "binary" child of m_memento only in
	 * that case.
	 */
	private boolean m_XMLFileExist;
	/**
	 * Root read from jalrotra.xml. It stays null when the file is missing or cannot be parsed.
	 */
	private XMLMemento m_memento;
	private PropList params;

	public int getColorCount() {
		return color.size();
	}

	/** Get the VEctor of the different colors used.
	 * @return Vector of colors
	 */
	public Vector<Color> getColors() {
		return color;
	}

	/**
	 * Maps a ratio to a color index, rounding to the nearest. With nine colors, 0.3 gives
	 * round(2.4) = 2 and 1.0 gives 8, while a ratio of exactly zero gives -1 for no level.
	 */
	public int getRatioLevel(double ratio) {
		if (ratio == 0.)
			return -1;

		return (int) Math.round((color.size() - 1) * ratio);
	}

	/**
	 * Get the color corresponding to a ratio.
	 *
	 * @param ratio Ratio in [0, 1].
	 * @return 		Corresponding color or null for a null ratio.
	 */

	public Color getRatioColor(double ratio) {
		if (ratio == 0.)
			return null;
		// Truncates instead of rounding. With nine colors, 0.3 gives index 2 and 0.99 gives
		// (int)7.92 = 7, so only 1.0 reaches the last color. The ratio must stay in [0, 1]: 1.2
		// would give index 9, past the end.
		return color.get((int) ((color.size() - 1) * ratio));
	}

	/**
	 * A zero ratio makes getRatioColor return null, so callers must not pass zero here.
	 */
	public java.awt.Color getSWINGColor(double ratio){
		Color color = getRatioColor(ratio);
		return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
	}

	public WorkSpace getWorkSpace(){
		return ws;
	}

	/**
	 * Get the source manager associated to the current program.
	 * @return	Associated source manager
	 */
	public SourceManager getSourceManager(){
		return src_man;
	}

	IProject getProject() {
		return file.getProject();
	}

	/**
	 * Get the load parameters the program was opened with, for a reload.
	 * @return	Load parameters or null for none.
	 */
	public PropList getLoadParams() {
		return params;
	}

	/**
	 * Set the load parameters the program was opened with.
	 * @param params	Load parameters.
	 */
	public void setLoadParams(PropList params) {
		this.params = params;
	}

	/**
	 * The source manager is created before loading because load ends by handing it the
	 * configuration. A missing or malformed jalrotra.xml leaves the default colors and no stored
	 * tasks.
	 */
	public Prog(IFile file, WorkSpace ws) {
		this.file = file;
		this.ws = ws;
		m_XMLFileExist = true;

		if(src_man == null) {
			src_man = new SourceManager(this, ADTREEPlugin.getDefault().getSpy());
		}

		// load the configuration file
		IPath ipath = file.getLocation();
		// Files with no local location fall back to their workspace full path.
		if(ipath == null)
			ipath = file.getFullPath();
		IPath dir = ipath.removeLastSegments(1);
		IPath conf = dir.append("jalrotra.xml");
		FileReader reader = null;
		try {
			reader = new FileReader(conf.toFile());
			m_memento = XMLMemento.createReadRoot(reader);
			load();
		}
		catch(FileNotFoundException e) {
			m_XMLFileExist = false;
			defaultColors();
		}
		catch(WorkbenchException e) {
			ADTREEPlugin.logError("bad configuration file", e);
			// Nothing was read: save() writes a new file, and the colors are the defaults.
			m_XMLFileExist = false;
			defaultColors();
		}
		finally {
			if(reader != null)
				try { reader.close(); } catch(IOException e) {
					ADTREEPlugin.logError("cannot close configuration", e);
				}
		}

		// add listeners
		ADTREEPlugin.controler.addPrefrenceListener(this);

		//Add default filter on '_'
		if(m_functionsFilters.size() == 0){
			// Type 0, active. It is added only when the configuration supplied no filter, so a
			// saved set of filters, even an all-inactive one, replaces it.
			m_functionsFilters.add(new FunctionFilter("_", 0, true));
		}

		src_man.checkPath();
	}

	/**
	 * Listeners are notified first, while the tasks and the workspace are still in place. Saving
	 * comes before task removal so that every task is written.
	 */
	void close() {

		// notify the listeners
		for(Listener listener: listeners.getListeners(Listener.class))
			listener.onClose(this);

		// clean up
		save();
		for(Task aprog:getTasks()) 
				aprog.remove();
		
		if(ws != null) {
			ws.unlock();
			ws = null;
		}
	}

	/**
	 * Unlike setScript, this also pushes the script to each existing task.
	 */
	public void setGlobalScript(Script script){
		setScript(script);
		for(Task task : list)
			task.setScript(script);
	}

	/**
	 * The new workspace is installed before tasks reload and listeners are notified. The old one
	 * is unlocked only afterwards. Clearing syms makes the next getSymbols rebuild the table from
	 * the new process.
	 */
	public void reload(WorkSpace new_ws) {
		WorkSpace old_ws = ws;
		ws = new_ws;

		ws.getCFGInfo();

		syms = null;
		for(Task task: list)
			task.reload();
		for(Listener listener: listeners.getListeners(Listener.class))
			listener.onReload(this);
		old_ws.unlock();
	}


	public IFile getFile() {
		return file;
	}

	public String getOSPath(){
		if(file.getLocation() != null)
				return(file.getLocation().toOSString());
			else
				return(file.getFullPath().toOSString());
	}

	/**
	 * Rebuilds the scale from the nine vertex color preferences when choicePreference is
	 * "choice2", and otherwise from fixed shades running from light to dark.
	 */
	void defaultColors() {
		color.clear();
		if(ADTREEPlugin.getDefault().getPreferenceStore().getString("choicePreference").equals("choice2")){
			RGB col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex0_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex1_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex2_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex3_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex4_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex5_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex6_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex7_color");
			color.add(new Color(null, col.red, col.green, col.blue));
			col = PreferenceConverter.getColor(ADTREEPlugin.getDefault().getPreferenceStore(), "vertex8_color");
			color.add(new Color(null, col.red, col.green, col.blue));
		}
		else{
			color.add(new Color(null, 234, 231, 255));
			color.add(new Color(null, 214, 207, 255));
			color.add(new Color(null, 192, 183, 255));
			color.add(new Color(null, 171, 158, 255));
			color.add(new Color(null, 161, 148, 250));
			color.add(new Color(null, 155, 142, 245));
			color.add(new Color(null, 140, 125, 237));
			color.add(new Color(null, 123, 108, 227));
			color.add(new Color(null, 113, 98, 221));
		}
	}

	/**
	 * Starts from the default colors because the configuration stores none. Without a "program"
	 * child, no task, filter or source setting is read.
	 */
	private void load() {
		defaultColors();
		IMemento memento = m_memento.getChild("program");
		if(memento == null)
			return;
		String script = memento.getString("path_script");

		// the script may be stored as a full path: keep only its name
		if(script != null && script.contains(File.separator)){
			int pos = script.lastIndexOf(File.separator);
			script = script.substring(pos + File.separator.length());
			if(script.endsWith(".osx"))
				script = script.substring(0, script.length()-4);
		}

		if(script != null)
			this.script = ADTREEPlugin.getDefault().getScripts().get(script);

		Task spg;
		// Each stored task is checked against its own WorkSpace copy; a task whose entry CFG is
		// missing, or whose lookup throws JalrotraException, is dropped without a message.
		for(IMemento cell: memento.getChildren("task")) {
			spg = null;

			WorkSpace uws = new WorkSpace(ws);

			PropList pl = new PropList();
			pl.setStringProp(Jalrotra.ENTRY_TASK, cell.getString("name"));

			Feature f = Feature.get_2("jalrotra::CFG_CHECKSUM_FEATURE");

			try{
				uws.require(f, pl);
				boolean sameName = false;

				CFGCollection collect = CFGCollection.get(uws);

				for(int j=0; j<collect.count(); j++){
					if(collect.get(j).getLabel().equals(cell.getString("name"))){
						sameName = true;
						break;
					}
				}

				if(sameName){
					CFG cfg = null;
					// find CFG
					for(CFG c: uws.getCFGInfo().getCFGs())
						if(c.getLabel().equals(cell.getString("name")))
							cfg = c;


					if(cfg != null){
						Identifier i = Identifier.get("jalrotra::CHECKSUM");
						String checksum = cell.getString("checksum");
						// A matching checksum means the stored task is restored from its memento.
						// The CFG is passed in as well only when the stored "addr" differs from
						// the CFG address value.
						if(checksum != null && checksum.equals(Integer.toHexString(cfg.getInt(i)))){
							if(cell.getInteger("addr").equals(cfg.getAddress().getValue())) {
								try {
									spg = new Task(this, cell);
									list.add(spg);
								} catch (IOException e) {
									ADTREEPlugin.logError("bad task address", e);
								}
							}
							else {
								try {
									spg = new Task(this, cell, cfg);
									list.add(spg);
								} catch (IOException e) {
									ADTREEPlugin.logError("bad task address", e);
								}
							}
						}
						else{
							// A missing or different checksum rebuilds the task from the current
							// CFG and records a fresh checksum, so the stored task settings are
							// not read.
							spg = new Task(this, cfg.getLabel(), cfg.getAddress(), cfg);
							uws = new WorkSpace(ws);

							pl = new PropList();
							pl.setStringProp(Jalrotra.ENTRY_TASK, cell.getString("name"));
							spg.setCheckSum();
							list.add(spg);

							// Loop headers are then required on another workspace copy. A
							// JalrotraException there is ignored, and the rebuilt task stays in
							// the list.
							Feature feature_lh = Feature.get_2("jalrotra::LOOP_HEADERS_FEATURE");
							try{
								uws.require(feature_lh, pl);
								for(CFG c: uws.getCFGInfo().getCFGs())
									if(c.getLabel().equals(cell.getString("name")))
										cfg = c;

								for(BasicBlock bb: cfg.getBbs())
									for(Property p: bb){
										p.getIdentifier().getName().equals("jalrotra::LOOP_HEADER");
										}

							}
							catch(JalrotraException e){}
						}

					}
				}

			}
			catch(JalrotraException e){
			}

			// Unlocks the current workspace copy before the next stored task, whether or not the
			// requirement succeeded.
			uws.unlock();
		}

		// Load the filters
		for(IMemento child : memento.getChildren("filter")){
			String type = child.getString("type");
			String filter = child.getString("value");
			String active = child.getString("active");
			if(type != null && filter != null && active != null){
				// A filter is active unless "active" is "false" in any letter case, so "no" still
				// counts as active. A non-numeric type throws NumberFormatException out of the
				// constructor.
				m_functionsFilters.add(new FunctionFilter(filter, Integer.parseInt(type), !active.equalsIgnoreCase("false")));
			}
			else
				ADTREEPlugin.logWarning("bad formatted prog.filter in configuration");
		}

		//Load sources configuration
		getSourceManager().load(m_memento);
	}

	/**
	 * Unlike load, which adds tasks without notice, this calls each listener's onTaskAdd once the
	 * task is in the list.
	 */
	public Task makeTask(String name, Address address, CFG cfg) {
		Task task = new Task(this, name, address, cfg);
		list.add(task);
		for(Listener listener: listeners.getListeners(Listener.class))
			listener.onTaskAdd(task);
		return task;
	}

	public Vector<Task> getTasks() {
		return list;
	}

	/**
	 * No listener is notified of the removal.
	 */
	public void removeTask(Task task) {
		list.remove(task);
		task.remove();
	}

	public ArrayList<FunctionFilter> getFitlers(){
		return m_functionsFilters;
	}

	/**
	 * A name is hidden as soon as one active filter matches it. With no active filter, every name
	 * is shown.
	 */
	public boolean isShown(String spg_name){
		for(FunctionFilter ff : m_functionsFilters)
			if(ff.isActive() && ff.isFiltered(spg_name))
				return false;
		return true;
	}

	public void addFilter(FunctionFilter ff){
		m_functionsFilters.add(ff);
	}

	public void removeFilter(FunctionFilter ff){
		m_functionsFilters.remove(ff);
	}

	/**
	 * Writes a fresh "wcet" root each time. The old file keeps only what is written again: the
	 * "binary" child, the program data and what the source manager saves.
	 */
	public void save() {

		// get binary memento
		IMemento mementoBinary = null;
		if(m_XMLFileExist){
			mementoBinary = m_memento.getChild("binary");
		}

		// create path
		IPath ipath = file.getLocation();
		if(ipath == null)
			ipath = file.getFullPath();
		IPath dir = ipath.removeLastSegments(1);
		IPath conf = dir.append("jalrotra.xml");

		// create memento
		XMLMemento memento = XMLMemento.createWriteRoot("wcet");
		if(mementoBinary != null){
			IMemento imem = memento.createChild("binary");
			imem.putMemento(mementoBinary);
		}

		IMemento child = memento.createChild("program");
		// The full path and the project name are written, but load reads back only path_script,
		// the tasks, the filters and the source settings.
		child.putString("name", file.getFullPath().toString());
		IProject project = file.getProject();
		if(project != null)
			child.putString("project", project.getName());
		Script scr = this.script;
		if(scr != null)
			child.putString("path_script", scr.getRoot());
		for(Task aprog: list){
			aprog.save(child);
		}
		for(FunctionFilter ff : m_functionsFilters){
			IMemento subchild = child.createChild("filter");
			subchild.putString("type", ""+ff.getType());
			subchild.putString("value", ff.getFilter());
			subchild.putString("active", "" + ff.isActive());
		}

		if(src_man != null)
			src_man.save(memento);

		// write memento
		FileWriter writer = null;
		try {
			writer = new FileWriter(conf.toFile());
			memento.save(writer);
		} catch (IOException e) {
			ADTREEPlugin.logError("cannot save the configuration", e);
		}
		finally {
			if(writer != null)
				try { writer.close();} catch(IOException e) {
					ADTREEPlugin.logError("cannot close configuration", e);
				}
		}
	}

	/**
	 * Each listener is told through onChange. Existing tasks keep their own script.
	 */
	public void setScript(Script sc) {
		script = sc;
		for(Listener listener: listeners.getListeners(Listener.class))
			listener.onChange(this);
	}

	/**
	 * Get the chosen script for tasks creation.
	 *
	 * @return Define script or null if it is the default one.
	 */
	public Script getScript() {
		return script;
	}

	@Override
	public void BlockWCETColorChange(){}		//No change with the Block WCET color preferences

	@Override
	public void EdgeTypeColorChange(){}	// No change with the edge colors

	/**
	 * A change of these preferences rebuilds the scale, so a switch to or from choice2 applies to
	 * later ratio lookups.
	 */
	@Override
	public void BlockLOADColorChange(){
		defaultColors();
	}

	@Override
	public void fontColorChange(){}
	/**
	 * Built once per workspace. When two files define the same name, the symbol from the later
	 * file replaces the earlier one, and names iterate in plain String order.
	 */
	private void initSyms() {
		if(syms != null)
			return;
		syms = new TreeMap<String, Symbol>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) { return o1.compareTo(o2); }
		});
		for(jalvilia.File file: ws.getProcess().getFiles())
			for(Symbol sym: file.getSymbols())
				syms.put(sym.getName(), sym);
	}

	public Map<String, Symbol> getSymbols() {
		initSyms();
		return syms;
	}

	public void addListener(Listener listener) {
		listeners.add(Listener.class, listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(Listener.class, listener);
	}

	/**
	 * onClose comes before saving, onReload after the tasks reload, onTaskAdd only from makeTask,
	 * and onChange only from setScript.
	 */
	public interface Listener extends EventListener {

		public void onClose(Prog program);
		public void onReload(Prog program);
		public void onTaskAdd(Task aprog);
		public void onChange(Prog program);
	}

	@Override
	public void onDisplayChange() {
	}
}
