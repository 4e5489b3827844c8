package adtree.flowfacts;

import adtree.ADTREEPlugin;
import adtree.Monitor;
import adtree.SymAddress;
import adtree.SymAddress.BadAddressException;
import adtree.Task;

import java.io.IOException;
import java.util.LinkedList;

import jalvilia.Address;
import jalvilia.ContextualPath;
import jalvilia.WorkSpace;

import org.eclipse.ui.IMemento;

/**
 * Abstract class for all flow facts.
 */
public abstract class FlowFact {
	
	private static final LinkedList<FlowFact> EMPTY = new LinkedList<FlowFact>();

	String name;
	SymAddress address;
	Container parent = NULL;
	String note;
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Singleton object representing no container. Used for flow facts without container.
	 */
	public static final Container NULL = new Container() {
		
		@Override
		public void save(IMemento m) {
		}
		
		@Override
		public void install(WorkSpace ws, ContextualPath path, Monitor monitor) {
		}
		@Override
		public void uninstall(WorkSpace ws, ContextualPath path) {
		}
		
		@Override
		public void visit(Visitor visitor, boolean deep) {
		}
	};
	
	/**
	 * Build a flow fact from the given memento.
	 * @param m	Memento.
	 * @return	Build flow fact or null if the memento is not valid.
	 */
	public static FlowFact make(IMemento m) {
		try {
			String kind = m.getString("kind");
			if (kind == null)
				return null;
			else if (kind.equals("loop"))
				return new Loop(m);
			else if (kind.equals("function"))
				return new Function(m);
			else if (kind.equals("call"))
				return new Call(m);
			else if (kind.equals("no_call"))
				return new NoCall(m);
			else
				return null;
		}
		catch (IOException e) {
			ADTREEPlugin.logError("bad flow facts in jalrotra.xml", e);
			return null;
		}
	}
	
	FlowFact() {
	}
	
	public FlowFact(String name, SymAddress address) {
		super();
		this.name = name;
		this.address = address;
	}
	
	protected FlowFact(IMemento memento)
	throws IOException {
		this.name = memento.getString("name");
		this.address = SymAddress.make(memento.getString("addr"));
		
		// lit la note de la memento (si existe)
		IMemento noteMem = memento.getChild("note");
		if (noteMem != null)
			note= noteMem.getTextData();
	}
	
	/**
	 * Get the parent or NULL if there is no parent.
	 * @return	Parent.
	 */
	public Container getParent() {
		return parent;
	}
	
	/**
	 * Get name of the flow fact.
	 * @return	Flow fact name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the symbolic address of the flow fact.
	 * @return	Symbolic address.
	 */
	public SymAddress getSymAddress() {
		return address;
	}
	
	/**
	 * Get the containing task.
	 * @return	Containing task.
	 */
	public Task getTask() {
		return parent.getTask();
	}
	
	/**
	 * Save the flow fact on a memento.
	 * @param parent	Containing object.
	 * @param kind		Flow fact kind.
	 * @return			Saved memento.
	 */
	public IMemento save(IMemento parent, String kind) {
		IMemento m = parent.createChild("flowfact");
		m.putString("name", name);
		m.putString("addr", address.toString());
		m.putString("kind", kind);
		if (note != null)
			m.createChild("note").putTextData(note);
		return m;
	}
	
	/**
	 * Get concrete address of the flow fact.
	 * @param ws	Work space of the current program.
	 * @return		Concrete address.
	 * @throws BadAddressException	If the address may not be found.
	 */
	public Address getActualAddress(WorkSpace ws)
	throws BadAddressException {
		return address.getRealAddress(ws);
	}
	
	/**
	 * Get the children if any.
	 * @return	Iterable over the children.
	 */
	public Iterable<FlowFact> getChildren() {
		return EMPTY;
	}
	
	/**
	 * Save the flow fact on a memento.
	 * @param parent	Future parent in memento.
	 */
	public abstract void save(IMemento parent);
	
	/**
	 * Install the flow fact in JALROTRA workspace.
	 * @param ws		JALROTRA workspace.
	 * @param path		Path in dependency graph.
	 * @param monitor	Monitor for errors.
	 */
	public abstract void install(WorkSpace ws, ContextualPath path, Monitor monitor);
	
	/**
	 * Uninstall the flow fact from JALROTRA workspace.
	 * @param ws		JALROTRA workspace.
	 * @param path		Path in dependency graph.
	 */
	public abstract void uninstall(WorkSpace ws, ContextualPath path);
	
	/**
	 * Specialized log of bad address.
	 * @param monitor	Monitor to manage error.
	 * @param exn		Raised exception.
	 */
	protected void logBadAddress(Monitor monitor, Exception exn) {
		monitor.error("can not resolve address of " + name + ": " + exn.getLocalizedMessage());
	}
	
	/**
	 * Look up the flow fact matching the given symbolic address
	 * and return it.
	 * @param address	Address to get the flow fact of.
	 * @return			First flow fact matching the symbolic address or null.
	 */
	public FlowFact lookup(SymAddress address) {
		if(address.equals(this.address))
			return this;
		else
			return null;
	}
	
	/**
	 * Visitor to walk through flow facts.
	 */
	static public interface Visitor {
		
		/**
		 * Called when meeting a loop.
		 * @param loop	Met loop.
		 */
		public void onLoop(Loop loop);
		
		/**
		 * Called when meeting a call.
		 * @param call	Met call.
		 */
		public void onCall(Call call);
		
		/**
		 * Called when meeting a function.
		 * @param fun	Met function.
		 */
		public void onFunction(Function fun);
		
		/**
		 * Called when meeting a task.
		 * @param task	Met task.
		 */
		public void onTask(Task task);
		
		/**
		 * Called when meeting a no call.
		 * @param call	Met no call.
		 */
		public void onNoCall(NoCall call);
	}
	
	/**
	 * Visit the flow fact by calling the appropriate visitor.
	 * @param visitor	Visitor.
	 * @param deep		If true, also visit the contained flow facts.
	 */
	abstract public void visit(Visitor visitor, boolean deep);
}
