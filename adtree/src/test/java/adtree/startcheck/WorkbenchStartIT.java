/*
 * Runs run-workbench.sh in a child process whose environment points it at a temporary install
 * folder, a temporary workspace and these test classes, waits at most 180 s, and then checks the
 * captured output and the workspace log. To pass, the child must exit with code 0, print
 * "ADTREE-CHECK ok " exactly 11 times, and leave no log entry of severity 4.
 */
package adtree.startcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Start test: the Debian Eclipse workbench, started by run-workbench.sh in a child JVM on its own
 * Xvfb with the {@link StartCheck} bundle, loads ADTREE and opens its perspective and views.
 */
class WorkbenchStartIT {

	@Test
	void workbenchOpensTheJalrotraPerspective() throws Exception {
		// Fails at once when the Eclipse plugins folder is missing, before anything is launched.
		assertTrue(new File("/usr/lib/eclipse/plugins").isDirectory(),
			"the Debian Eclipse packages of the README are not installed");
		// the build folder (build.out) that holds these test classes
		Path target = Path.of(WorkbenchStartIT.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		Path run = Files.createTempDirectory(target, "start-test");
		Path out = run.resolve("out.txt"), data = run.resolve("ws");
		ProcessBuilder builder = new ProcessBuilder("bash", "run-workbench.sh")
			.redirectErrorStream(true).redirectOutput(out.toFile());
		// Without DISPLAY the child does not inherit the caller's display.
		builder.environment().remove("DISPLAY");
		builder.environment().put("ADTREE_BUILD_OUT", target.getFileName().toString());
		builder.environment().put("ADTREE_INSTALL", run.resolve("install").toString());
		builder.environment().put("ADTREE_WORKSPACE", data.toString());
		builder.environment().put("ADTREE_EXTRA", target.resolve("test-classes").toString());
		builder.environment().put("JALROTRA_SPY", "Source, edit,task");
		// Pointing user.home at the run folder keeps the child's home files inside the temporary
		// folder.
		builder.environment().put("ADTREE_VMARGS", "-Duser.home=" + run);
		Process process = builder.start();
		boolean ended = process.waitFor(180, TimeUnit.SECONDS);
		// On timeout the child's descendants are destroyed first, then the child itself.
		if(!ended) {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
		String text = Files.readString(out);
		assertTrue(ended, "workbench still running after 180 s:\n" + text);
		assertEquals(0, process.exitValue(), text);
		// The -1 limit keeps trailing empty parts, so the part count minus one counts every
		// marker, even one at the very end.
		assertEquals(11, text.split("ADTREE-CHECK ok ", -1).length - 1, text);
		Path log = data.resolve(".metadata/.log");
		String errors = Files.exists(log) ? Files.readString(log) : "";
		// (?s) lets .* cross lines, so any entry whose severity field is 4 anywhere in the log
		// fails the test.
		assertFalse(errors.matches("(?s).*!ENTRY \\S+ 4 .*"), errors);
	}
}
