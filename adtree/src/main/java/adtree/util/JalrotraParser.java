/*
 * Turns JALROTRA standard output, one line per add call, into a log tree. A "Starting" line opens
 * a processor container that stays open until its "Ending" line, and state counts how many are
 * open. Unprefixed lines go into a "script information" container, which a level-prefixed line or
 * a new processor closes first. Dependency lines are dropped.
 */
package adtree.util;

/** This parser is used to display the communication on the
 * JALROTRA standard output.
 */
public class JalrotraParser extends Log.Parser {
	
	public static final int PROCESSOR = 4;
	
	private static final int NONE = 0;
	/**
	 * Being negative, this value fails the state > NONE test, so an "Ending" line never pops the
	 * script container.
	 */
	private static final int IN_SCRIPT = -1;
	private int state = NONE;
	
	private void put(Log log) {
		if(state == IN_SCRIPT) {
			pop();
			state = NONE;
		}
		add(log);
	}
	
	@Override
	public void add(String line) {
		if(line.startsWith("ERROR:"))
			put(new Log.Item(Log.ERROR, line.substring(6)));		
		else if(line.startsWith("WARNING:"))
			put(new Log.Item(Log.WARNING, line.substring(8)));
		else if(line.startsWith("INFO:"))
			put(new Log.Item(Log.INFO, line.substring(5)));
		else if(line.startsWith("Starting ")) {
			if(!line.startsWith("Starting jalrotra::script::Script")) {
				if(state == IN_SCRIPT) {
					pop();
					state = NONE;
				}
				add(new Log.Container(PROCESSOR, line.substring(9)));
				// From IN_SCRIPT the state was reset to NONE just above, so this gives 1, not 0.
				state++;
			}
		}			
		else if(line.startsWith("Ending ")) {
			if(state > NONE) {
				pop();
		 		state--;
		 	}
		}
		else if(line.startsWith("REQUIRED:")
		|| line.startsWith("PROVIDED:")
		|| line.startsWith("USED:")
		|| line.startsWith("INVALIDATED:"))
			return;
		else {
			if(state == NONE) {
				add(new Log.Container("script information"));
				state = IN_SCRIPT;
			}
			add(new Log.Item(line));
		}
	}

}
