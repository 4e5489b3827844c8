/*
 * Feeds four lines to a JalrotraParser and records the labels reaching onTopLog. "Starting cfg"
 * opens a top log named cfg, the INFO line falls inside it, and the ERROR line after "Ending cfg"
 * is a top log on its own, giving cfg then outside.
 */
package adtree.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogTest {

	/** Listeners hear of the top-level logs only, plain ones included. */
	@Test
	void topLogsAreAnnounced() {
		List<String> tops = new ArrayList<String>();
		JalrotraParser parser = new JalrotraParser();
		parser.addListener(new Log.Listener() {
			public void onTopLog(Log log) { tops.add(log.getLabel()); }
			public void onTopEnd(Log log) { }
		});
		for(String line: new String[] { "Starting cfg", "INFO:inside", "Ending cfg", "ERROR:outside" })
			parser.add(line);
		assertEquals(List.of("cfg", "outside"), tops);
	}
}
