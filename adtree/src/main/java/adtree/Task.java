package adtree;

import adtree.flowfacts.Container;
import adtree.flowfacts.FlowFact;
import adtree.scripts.Script;
import adtree.scripts.XMLScriptParser;
import adtree.statistics.Path;
import adtree.statistics.Statistic;
import adtree.util.Log;
import adtree.views.task.WCETJob;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import jalvilia.Address;
import jalvilia.BasicBlock;
import jalvilia.CFG;
import jalvilia.ContextualPath;
import jalvilia.Feature;
import jalvilia.Identifier;
import jalvilia.Jalrotra;
import jalvilia.JalrotraException;
import jalvilia.PropList;
import jalvilia.WorkSpace;

import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IMemento;

/**
 * Entry function of a program on which the WCET is computed, with its flow facts, special
 * controls, script and last result (workspace, WCET, log, statistics). Saved as a task element
 * of the program in jalrotra.xml.
 */
public class Task extends Container {
	private Prog prog;
	private String label;
	private Address address;
	private String checksum;
	private Vector<SpecialControl> controls = new Vector<SpecialControl>();
	private Script script;
	private WorkSpace ws;
	private long wcet;
	private Log log = Log.NULL;
	private Vector<Statistic> stats = new Vector<Statistic>();
	private Statistic stat = Statistic.EMPTY;
	private EventListenerList listeners = new EventListenerList();

	/**
	 * Build a new task.
	 * @param prog		Owner program.
	 * @param name		Entry function label.
	 * @param address	Entry function address.
	 * @param cfg		Entry CFG (unused).
	 */
	public Task(Prog prog, String name, Address address, CFG cfg) {
		super(name, new SymAddress.AbsoluteAddress(address));
		this.prog = prog;
		this.label = name;
		this.address = address;
	}

	/**
	 * Restore a task saved by {@link #save(IMemento)}.
	 * @param prog	Owner program.
	 * @param m		Task element.
	 * @throws IOException	If the element is malformed.
	 */
	public Task(Prog prog, IMemento m) throws IOException {
		super(m);
		address = new Address(m.getInteger(ADTREEPlugin.ADDR_ATT));
		restore(prog, m);
	}

	/**
	 * Restore a task whose entry function moved: its address comes from the CFG.
	 * @param prog	Owner program.
	 * @param m		Task element.
	 * @param cfg	Entry CFG.
	 * @throws IOException	If the element is malformed.
	 */
	public Task(Prog prog, IMemento m, CFG cfg) throws IOException {
		super(m.getString(ADTREEPlugin.NAME_ATT), new SymAddress.AbsoluteAddress(cfg.getAddress()));
		for (IMemento child : m.getChildren(ADTREEPlugin.FLOWFACT_TAG)) {
			FlowFact ff = FlowFact.make(child);
			if (ff != null)
				add(ff);
		}
		address = cfg.getAddress();
		restore(prog, m);
	}

	private void restore(Prog prog, IMemento m) throws IOException {
		this.prog = prog;
		label = m.getString(ADTREEPlugin.LABEL_ATT);
		if (label == null)
			label = getName();
		checksum = m.getString(ADTREEPlugin.CHECKSUM_ATT);
		for (IMemento child : m.getChildren(SpecialControl.CONTROL_TAG))
			controls.add(new SpecialControl(child));
		String root = m.getString(ADTREEPlugin.PATH_SCRIPT_ATT);
		if (root != null) {
			// the script file it was chosen from, else the script of that name in the scripts folder
			Script found = new XMLScriptParser().parse(new File(root + ".osx"));
			setScript(found != null ? found : ADTREEPlugin.getDefault().getScripts().get(new File(root).getName()));
			if (script != null)
				for (IMemento child : m.getChildren(ADTREEPlugin.ITEM_TAG))
					for (Script.Item item : script.getItems())
						if (item.getRealName().equals(child.getString(ADTREEPlugin.NAME_ATT))
						&& child.getString(ADTREEPlugin.VALUE_ATT) != null)
							item.setValue(child.getString(ADTREEPlugin.VALUE_ATT));
		}
	}

	@Override
	public void save(IMemento parent) {
		IMemento m = parent.createChild(ADTREEPlugin.TASK_TAG);
		m.putString(ADTREEPlugin.NAME_ATT, getName());
		m.putInteger(ADTREEPlugin.ADDR_ATT, address.getValue());
		m.putString(ADTREEPlugin.LABEL_ATT, label);
		if (checksum != null)
			m.putString(ADTREEPlugin.CHECKSUM_ATT, checksum);
		if (script != null && script.getRoot() != null) {
			m.putString(ADTREEPlugin.PATH_SCRIPT_ATT, script.getRoot());
			for (Script.Item item : script.getItems()) {
				IMemento child = m.createChild(ADTREEPlugin.ITEM_TAG);
				child.putString(ADTREEPlugin.NAME_ATT, item.getRealName());
				child.putString(ADTREEPlugin.VALUE_ATT, item.getRealValue());
			}
		}
		saveChildren(m);
		for (SpecialControl control : controls)
			control.save(m);
	}

	/**
	 * Compute the checksum of the entry CFG that Prog.load compares on restore.
	 */
	public void setCheckSum() {
		WorkSpace uws = new WorkSpace(prog.getWorkSpace());
		try {
			PropList pl = new PropList();
			pl.setStringProp(Jalrotra.ENTRY_TASK, getName());
			uws.require(Feature.get_2("jalrotra::CFG_CHECKSUM_FEATURE"), pl);
			CFG cfg = findCFG(uws, getName());
			if (cfg != null)
				checksum = Integer.toHexString(cfg.getInt(Identifier.get("jalrotra::CHECKSUM")));
		} catch (JalrotraException e) {
			ADTREEPlugin.logError("cannot compute the checksum of " + getName(), e);
		} finally {
			uws.unlock();
		}
	}

	/**
	 * Find a function's CFG.
	 * @param ws	Workspace.
	 * @param label	Function label.
	 * @return		Its CFG or null.
	 */
	public static CFG findCFG(WorkSpace ws, String label) {
		for (CFG cfg : ws.getCFGInfo().getCFGs())
			if (cfg.getLabel().equals(label))
				return cfg;
		return null;
	}

	/**
	 * Get the owner program.
	 * @return	Program.
	 */
	public Prog getProgram() {
		return prog;
	}

	/**
	 * Get the displayed name (the entry function label unless renamed).
	 * @return	Label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Rename the task.
	 * @param label	New label.
	 */
	public void setLabel(String label) {
		this.label = label;
		for (Listener l : listeners.getListeners(Listener.class))
			l.onChange(this);
	}

	/**
	 * Get the entry function address.
	 * @return	Address.
	 */
	public Address getAddress() {
		return address;
	}

	@Override
	public Task getTask() {
		return this;
	}

	/**
	 * Tell listeners that a flow fact was added under the task.
	 * @param ff	Added flow fact.
	 */
	public void fireFlowFactAdd(FlowFact ff) {
		for (Listener l : listeners.getListeners(Listener.class))
			l.onAdd(ff);
	}

	/**
	 * Tell listeners that a flow fact is removed from the task.
	 * @param ff	Removed flow fact.
	 */
	public void fireFlowFactRemove(FlowFact ff) {
		for (Listener l : listeners.getListeners(Listener.class))
			l.onRemove(ff);
	}

	/**
	 * Get the special controls.
	 * @return	Controls.
	 */
	public Collection<SpecialControl> getControls() {
		return controls;
	}

	/**
	 * Add a special control.
	 * @param control	Added control.
	 */
	public void addControl(SpecialControl control) {
		controls.add(control);
		for (Listener l : listeners.getListeners(Listener.class))
			l.onControlAdd(control);
	}

	/**
	 * Remove a special control.
	 * @param control	Removed control.
	 */
	public void removeControl(SpecialControl control) {
		controls.remove(control);
		for (Listener l : listeners.getListeners(Listener.class))
			l.onControlRemove(control);
	}

	/**
	 * Replace a special control, at the same position.
	 * @param old_control	Replaced control.
	 * @param new_control	New control.
	 */
	public void replaceControl(SpecialControl old_control, SpecialControl new_control) {
		int i = controls.indexOf(old_control);
		if (i < 0)
			controls.add(new_control);
		else
			controls.set(i, new_control);
		for (Listener l : listeners.getListeners(Listener.class)) {
			l.onControlRemove(old_control);
			l.onControlAdd(new_control);
		}
	}

	/**
	 * Get the script.
	 * @return	Script or null for the default processor.
	 */
	public Script getScript() {
		return script;
	}

	/**
	 * Set the script: the task keeps its own copy, so its parameters are its own.
	 * @param script	Script or null for the default processor.
	 */
	public void setScript(Script script) {
		this.script = script == null ? null : new Script(script);
		for (Listener l : listeners.getListeners(Listener.class))
			l.onChange(this);
	}

	/**
	 * Install the flow facts in a workspace, before the WCET computation.
	 * @param ws		WCET workspace.
	 * @param monitor	Monitor for errors.
	 */
	public void install(WorkSpace ws, Monitor monitor) {
		install(ws, new ContextualPath(), monitor);
	}

	/**
	 * Remove what {@link #install(WorkSpace, Monitor)} set.
	 * @param ws	WCET workspace.
	 */
	public void uninstall(WorkSpace ws) {
		uninstall(ws, new ContextualPath());
	}

	@Override
	public void install(WorkSpace ws, ContextualPath path, Monitor monitor) {
		installChildren(ws, path, monitor);
	}

	@Override
	public void uninstall(WorkSpace ws, ContextualPath path) {
		uninstallChildren(ws, path);
	}

	@Override
	public void visit(Visitor visitor, boolean deep) {
		visitor.onTask(this);
		super.visit(visitor, deep);
	}

	/**
	 * Get the workspace of the last WCET computation.
	 * @return	Workspace or null.
	 */
	public WorkSpace getWorkSpace() {
		return ws;
	}

	/**
	 * Install a new result: the task takes the workspace over and releases the previous one.
	 * @param ws	WCET workspace.
	 * @param wcet	WCET in cycles, -1 if unbounded.
	 */
	public void setWCET(WorkSpace ws, long wcet) {
		clearStats();
		if (this.ws != null && this.ws != ws)
			this.ws.unlock();
		this.ws = ws;
		this.wcet = wcet;
		for (Listener l : listeners.getListeners(Listener.class))
			l.onWCET(this);
	}

	/**
	 * Tell listeners that a WCET computation of the task starts.
	 * @param job	Computation job, whose log parser is ready.
	 */
	public void fireWCETCompute(WCETJob job) {
		for (Listener l : listeners.getListeners(Listener.class))
			l.onWCETCompute(job);
	}

	/**
	 * Get the WCET.
	 * @return	0 if not computed, -1 if unbounded, else cycles.
	 */
	public long getWCET() {
		return wcet;
	}

	/**
	 * Get the log of the last computation.
	 * @return	Log, never null.
	 */
	public Log getLog() {
		return log;
	}

	/**
	 * Set the log of the last computation.
	 * @param log	Log.
	 */
	public void setLog(Log log) {
		this.log = log == null ? Log.NULL : log;
	}

	/**
	 * Build the statistics of the WCET workspace and select the first one.
	 */
	public void setStatsList() {
		stats = Statistic.make(ws);
		setCurrentStat(stats.get(0));
	}

	/**
	 * Get the statistics of the last computation.
	 * @return	Statistics, the execution time first.
	 */
	public Collection<Statistic> getStats() {
		return stats;
	}

	/**
	 * Get the statistic used to colour.
	 * @return	Statistic, never null.
	 */
	public Statistic getCurrentStat() {
		return stat;
	}

	/**
	 * Select the statistic used to colour.
	 * @param stat	Statistic.
	 */
	public void setCurrentStat(Statistic stat) {
		this.stat = stat;
		for (Listener l : listeners.getListeners(Listener.class))
			l.onStatChange(this);
	}

	private void clearStats() {
		stats = new Vector<Statistic>();
		setCurrentStat(Statistic.EMPTY);
	}

	/**
	 * Get the time spent in a block of the WCET workspace.
	 * @param bb	Basic block.
	 * @return		Cycles or a negative number if unknown.
	 */
	public long getTotalTime(BasicBlock bb) {
		return stats.isEmpty() ? -1 : stats.get(0).getValue(bb);
	}

	/**
	 * Get the time spent at an address, over all contexts.
	 * @param address	Block address.
	 * @return			Cycles or a negative number if unknown.
	 */
	public long getTotalTime(Address address) {
		return stats.isEmpty() ? -1 : stats.get(0).getValue(address);
	}

	/**
	 * Get the colour of a block of the WCET workspace.
	 * @param bb	Basic block.
	 * @return		Colour or null.
	 */
	public Color getBBColor(BasicBlock bb) {
		return prog.getRatioColor(stat.getRatio(bb));
	}

	/**
	 * Get the colour of an address, over all contexts.
	 * @param address	Address.
	 * @return			Colour or null.
	 */
	public Color getColor(Address address) {
		return prog.getRatioColor(stat.getRatio(address, Path.EMPTY));
	}

	/**
	 * Get the colour of a source line.
	 * @param file	Source file as the executable names it.
	 * @param line	Line, from 1.
	 * @return		Colour or null.
	 */
	public Color getColor(String file, int line) {
		return prog.getRatioColor(stat.getGlobalRelativeRatio(file, line));
	}

	/**
	 * Remove the task: listeners are told, then the WCET workspace is released.
	 */
	public void remove() {
		for (Listener l : listeners.getListeners(Listener.class))
			l.onRemove(this);
		release();
	}

	/**
	 * Drop the result after the program was reloaded and find the entry function again.
	 */
	public void reload() {
		release();
		wcet = 0;
		log = Log.NULL;
		CFG cfg = findCFG(prog.getWorkSpace(), getName());
		if (cfg != null)
			address = cfg.getAddress();
	}

	/**
	 * Drop the statistics and release the WCET workspace.
	 */
	private void release() {
		clearStats();
		if (ws != null) {
			ws.unlock();
			ws = null;
		}
	}

	/**
	 * Add a listener.
	 * @param listener	Listener.
	 */
	public void addListener(Listener listener) {
		listeners.add(Listener.class, listener);
	}

	/**
	 * Remove a listener.
	 * @param listener	Listener.
	 */
	public void removeListener(Listener listener) {
		listeners.remove(Listener.class, listener);
	}

	/**
	 * Callbacks on the changes of a task.
	 */
	public static interface Listener extends EventListener {

		/** Label or script changed. */
		public void onChange(Task task);

		/** Flow fact added under the task. */
		public void onAdd(FlowFact ff);

		/** Flow fact removed from the task. */
		public void onRemove(FlowFact ff);

		/** Flow facts added in a batch. */
		public void onFlowfactAdd(Task task);

		/** Task being removed. */
		public void onRemove(Task task);

		/** Special control added. */
		public void onControlAdd(SpecialControl control);

		/** Special control removed. */
		public void onControlRemove(SpecialControl control);

		/** New WCET result installed. */
		public void onWCET(Task task);

		/** WCET computation starting. */
		public void onWCETCompute(WCETJob job);

		/** Current statistic changed. */
		public void onStatChange(Task task);
	}
}
