/*
 * Writes a small script file and checks what XMLScriptParser reads from it: the name, the absolute
 * path, and the architecture. It checks the info both with its markup kept and with the markup
 * removed. It also checks two configuration items, a range and an enum. Rewritten with a flowfacts
 * root, the same file parses to null.
 */
package adtree.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLScriptParserTest {

	@Test
	void readsScriptFile(@TempDir Path dir) throws Exception {
		File file = dir.resolve("fast.osx").toFile();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<jalrotra-script>\n"
			+ "<name>Fast</name><info>A <b>quick</b> one.</info><platform arch=\"arm/eabi\"/>\n"
			+ "<configuration>\n"
			+ "<item name=\"level\" type=\"range\" default=\"2\" low=\"1\" high=\"4\"><help>Depth.</help></item>\n"
			+ "<item name=\"mode\" type=\"enum\" default=\"f\"><value label=\"Fast\" value=\"f\"/><value label=\"Slow\"/></item>\n"
			+ "</configuration><engine-stuff/></jalrotra-script>\n");
		Script script = new XMLScriptParser().parse(file);
		assertEquals("Fast", script.getName());
		assertEquals(file.getAbsolutePath(), script.getPath());
		// arm/eabi yields arm, the part before the slash.
		assertEquals("arm", script.getGenArch());
		assertEquals("A <b>quick</b> one.", script.getInfo());
		assertEquals("A quick one.", script.getBrutInfo());
		// engine-stuff is not a configuration item, so only level and mode are counted.
		assertEquals(2, script.getItems().size());
		Script.RangeItem level = (Script.RangeItem) script.getItems().get(0);
		// getRealValue gives the default, 2, since no value was chosen.
		assertEquals("4 2 Depth.", level.high + " " + level.getRealValue() + " " + level.getHelp().split("\n")[0]);
		Script.EnumItem mode = (Script.EnumItem) script.getItems().get(1);
		// The Slow value has no value attribute, yet getChoose maps its label to Slow, so the
		// label stands in as the value.
		assertEquals("Fast f Slow", mode.getSelectedItem() + " " + mode.getRealValue() + " " + mode.getChoose().get("Slow"));

		Files.writeString(file.toPath(), "<flowfacts/>");
		// A document whose root is not jalrotra-script gives null rather than an exception.
		assertNull(new XMLScriptParser().parse(file));
	}
}
