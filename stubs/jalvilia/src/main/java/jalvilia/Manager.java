/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Entry point: loads programs.
 */
public class Manager {
	/** The manager. */
	public static final Manager DEFAULT = new Manager();
	private static String prefix;

	/**
	 * The installation prefix: a folder of the temporary directory where the stand-in copies its
	 * share/Jalrotra files (scripts and the raw-code loader configuration).
	 * @return	The prefix path.
	 */
	public static synchronized String getPrefixPath() {
		if(prefix == null) {
			Path p = Path.of(System.getProperty("java.io.tmpdir"), "jalvilia-" + System.getProperty("user.name"));
			for(String r : new String[] { "scripts/plain.osx", "loaders/raw.xml" })
				try(InputStream in = Manager.class.getResourceAsStream("share/Jalrotra/" + r)) {
					Path f = p.resolve("share/Jalrotra/" + r);
					Files.createDirectories(f.getParent());
					String arch = System.getProperty("os.arch").equals("aarch64") ? "aarch64" : "i386:x86-64";
					Files.writeString(f, new String(in.readAllBytes()).replace("@ARCH@", arch));
				}
				catch(IOException | RuntimeException e) {
					System.err.println("jalvilia stand-in: cannot install " + r + ": " + e);
				}
			prefix = p.toString();
		}
		return prefix;
	}

	/**
	 * @param path	Binary path.
	 * @return		"" for an ELF file, else the path of the loader configuration asking for the
	 * 				architecture and load address of raw code.
	 * @throws JalrotraException	If the file cannot be read.
	 */
	public String getConfig(String path) throws JalrotraException {
		try(InputStream in = Files.newInputStream(Path.of(path))) {
			if(Loader.isELF(in.readNBytes(21)))
				return "";
		}
		catch(IOException | RuntimeException e) {
			throw new JalrotraException("cannot read " + path);
		}
		return getPrefixPath() + "/share/Jalrotra/loaders/raw.xml";
	}

	/**
	 * Load a program.
	 * @param path		Binary path.
	 * @param props		Load parameters (jalrotra::LOAD_PARAM "name=value"), or null.
	 * @return			A new workspace, locked once.
	 * @throws JalrotraException	If the file cannot be read or decoded.
	 */
	public WorkSpace load(String path, PropList props) throws JalrotraException {
		return new WorkSpace(Loader.load(path, props));
	}
}
