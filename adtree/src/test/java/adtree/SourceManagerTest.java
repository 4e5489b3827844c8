/*
 * Runs one SourceManager through an edit cycle and checks that the edits survive a save and
 * reload. The steps are checkPath, then adding, moving up and removing paths, then adding a
 * substitution and renaming it through its view item. The manager is then saved into an XMLMemento
 * and read back into a fresh manager. The test checks the path order and the substitution's prefix
 * and text.
 */
package adtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adtree.ViewItems.DebugSubstitutionItem;
import adtree.util.Spy;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

/**
 * Debug source paths and substitutions: added, reordered, deleted, edited
 * and saved in the jalrotra.xml form.
 */
class SourceManagerTest {

	@Test
	void pathsAndSubstitutionsAreEditedAndSaved() throws Exception {
		SourceManager sm = new SourceManager(null, new Spy("ADTREE_TEST_NO_SPY", new String[] { "source" }));
		sm.checkPath();
		sm.add("src");
		sm.moveUp("src");
		sm.remove("..");
		SourceManager.Substitution sub = new SourceManager.Substitution("prefix", "text");
		sm.add(sub);
		// a name looked up in vain is looked up again once the substitution is edited
		sm.undefined.add("/build/a.c");
		DebugSubstitutionItem item = new DebugSubstitutionItem(null, sm, sub);
		item.setName("/build");
		assertTrue(sm.undefined.isEmpty());
		item.setValue("/ws/p/src");
		// replace swaps the prefix for the text, so /build/a.c becomes /ws/p/src/a.c.
		assertEquals("/ws/p/src/a.c", sub.replace("/build/a.c"));

		XMLMemento out = XMLMemento.createWriteRoot("wcet");
		sm.save(out);
		StringWriter text = new StringWriter();
		out.save(text);
		SourceManager back = new SourceManager(null, sm.getSpy());
		back.load(XMLMemento.createReadRoot(new StringReader(text.toString())));
		List<String> paths = new ArrayList<String>();
		back.getPaths().forEach(paths::add);
		// The reloaded order must match the edited one: src sits where moveUp left it, and .. is
		// gone after remove.
		assertEquals(List.of(".", "src", "/"), paths);
		SourceManager.Substitution sub2 = back.getSubstitutions().iterator().next();
		assertEquals("/build", sub2.getPrefix());
		assertEquals("/ws/p/src", sub2.getText());
	}
}
