package adtree.util;

import java.util.Collection;
import java.util.LinkedList;

/** Interface to log different events. Log item may be nested
 * by referring to children to build a big tree.
 */
public interface Log {
	
	/**
	 * Shared by every log without children, so nothing may be added to it.
	 */
	static LinkedList<Log> EMPTY = new LinkedList<Log>();

	/** FATAL, the operation has failed and cannot continue. */
	static final int FATAL = 0;
	
	/** ERROR, the current processing has failed. */
	static final int ERROR = 1;
	
	/** WARNING, the processing has not completely failed but the result
	 * may be incorrect. */
	static final int WARNING = 2;
	
	/** INFO, additional information about processing event. */
	static final int INFO = 3;
	
	/** No valuable information, to organize global display. */
	static final int NONE = 100;
	
	/** Maximum level. */
	static final int MAX = 4;
	
	/** Null log. */
	static final Log NULL = new Null();

	/** Get the log level (maximum level indiferent. 
	 * @return	Log level. 
	 */
	public int getLevel();
	
	/** Get the log label.
	 * @return	Log label. */
	public String getLabel();
	
	/** Get the children logs.
	 * @return Children logs. */
	public Collection<Log> getChildren();
	
	/** Notification that the log message has been updated.
	 * @param level	Log level.
	 */
	public void update(int level);
	
	/** Get the parent log.
	 * @return Parent log.
	 */
	public Log getParent();
	
	/** Set the parent log.
	 * @param parent Parent log. */
	public void setParent(Log parent);
	
	
	/** A log item without children. */
	public static class Item implements Log {
		private String label;
		/**
		 * Lower values are more severe. NONE (100) sits above every real level, so any child level
		 * lowers it.
		 */
		private int level = NONE;
		/**
		 * The Null parent ends update propagation because its update does nothing.
		 */
		private Log parent = NULL;
	
		/** Create a log item without level.
		 * @param label	Log message. */
		public Item(String label) {
			this.label = label;
		}
	
		/** Create a log item with a level.
		 * @param level	Log level.
		 * @param label	Log message. */
		public Item(int level, String label) { 
			this.level = level;
			this.label = label; 
		}
	
		@Override
		public Collection<Log> getChildren() {
			return EMPTY;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public int getLevel() {
			return level;
		}
		
		@Override
		public Log getParent() {
			return parent;
		}
		
		@Override
		public void update(int level) {
			// A level only moves toward more severe. Each change is passed up, so every ancestor
			// holds the most severe level found beneath it.
			if(level < this.level) {
				this.level = level;
				getParent().update(level);
			}
				
		}

		@Override
		public void setParent(Log parent) {
			this.parent = parent;
		}
	}

	
	/** A log with child. */
	public static class Container extends Item {
		private LinkedList<Log> children = new LinkedList<Log>();

		/** Build a container with no level.
		 * @param label	Log message. */
		public Container(String label) {
			super(label);
		}

		/** Build a container with a level.
		 * @param level	Log level.
		 * @param label	Log message. */
		public Container(int level, String label) {
			super(level, label);
		}
		
		/** Add a child log to this item.
		 * @param log	Child log. */
		public void add(Log log) {
			children.add(log);
			// The parent is set before the update so that later updates of the child reach this
			// container.
			log.setParent(this);
			update(log.getLevel());
		}

		@Override
		public Collection<Log> getChildren() {
			return children;
		}
		
	}
	
	
	/** A default log. */
	public static class Null implements Log {

		@Override
		public Collection<Log> getChildren() {
			return EMPTY;
		}

		@Override
		public String getLabel() {
			return null;
		}

		@Override
		public int getLevel() {
			return NONE;
		}

		@Override
		public Log getParent() {
			// Returns itself so that walking up the parents never yields null.
			return this;
		}

		@Override
		public void setParent(Log parent) { }

		@Override
		public void update(int level) { }
	}
	
	
	public interface Listener {
		
		public void onTopLog(Log log);
		public void onTopEnd(Log log);
	}
	
	
	/** Base class for parse communication logs. */
	public abstract static class Parser {
		private LinkedList<Container> stack = new LinkedList<Container>();
		private LinkedList<Listener> listeners = new LinkedList<Listener>();

		public Parser() {
			// This root container stays at the bottom of the stack, and getLog returns it.
			stack.add(new Container("<root>"));
		}
		
		/** Add a line to the parser.
		 * @param line	Line to parse. */
		public abstract void add(String line);
		
		
		/** Get the log.
		 * @return		Parsed log. */
		public Log getLog() {
			return stack.getLast();
		}
		
		
		/** Push a log on the stack.
		 * @param log	Pushed log. */
		protected void add(Container log) {
			stack.getFirst().add(log);
			// The head of the stack is the current container. A size of 2 after pushing means the
			// log is a direct child of the root.
			stack.addFirst(log);
			if(stack.size() == 2)
				fireTopLog(log);
		}
		
		
		/** Add a log in the last log.
		 * @param log	Added log. */
		protected void add(Log log) {
			stack.getFirst().add(log);
			// With only the root on the stack, the log is a direct child of the root; a plain log
			// is complete once added, so it also ends at once.
			if(stack.size() == 1) {
				fireTopLog(log);
				fireTopEnd(log);
			}
		}
		
		/** Pop a log on the stack. */
		protected void pop() {
			Log log = stack.removeFirst();
			// When only the root is left, a top-level container has just been closed.
			if(stack.size() == 1)
				fireTopEnd(log);
		}

		public void addListener(Listener listener) {
			listeners.add(listener);
		}
		
		public void removeListener(Listener listener) {
			listeners.remove(listener);
		}	

		protected void fireTopLog(Log log) {
			for(Listener listener: listeners)
				listener.onTopLog(log);
		}

		protected void fireTopEnd(Log log) {
			for(Listener listener: listeners)
				listener.onTopEnd(log);
		}
		
	}
}
