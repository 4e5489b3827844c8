package adtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import jalvilia.Manager;
import jalvilia.WorkSpace;

/**
 * Test helper: C programs compiled with gcc -g and loaded into the engine.
 */
public class Programs {

	/**
	 * Compile a C source into dir/t and load it.
	 * @param dir	Folder of t.c and t.
	 * @param code	C source.
	 * @return		Program workspace.
	 */
	public static WorkSpace load(Path dir, String code) throws Exception {
		Files.writeString(dir.resolve("t.c"), code);
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", "t", "t.c").directory(dir.toFile())
			.inheritIO().start().waitFor());
		return Manager.DEFAULT.load(dir.resolve("t").toString(), null);
	}
}
