/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Process from the output of objdump (Debian binutils): sections (-h), symbols (-t),
 * instructions (-d -w) and debug lines (-l). Raw code is read with -b binary.
 */
class Loader {
	private static final Pattern SECTION = Pattern.compile("\\s*\\d+ (\\S+)\\s+(\\p{XDigit}+)\\s+(\\p{XDigit}+)\\s+\\p{XDigit}+\\s+(\\p{XDigit}+)\\s+2\\*\\*\\d+\\s+(.*)"),
		SYMBOL = Pattern.compile("(\\p{XDigit}+) (.{7}) (\\S+)\\t\\p{XDigit}+\\s+(.*)"),
		LABEL = Pattern.compile("(\\p{XDigit}+) <(.+)>:"),
		LINE = Pattern.compile("(/.*|[^\\s].*\\.\\w+):(\\d+)( \\(discriminator \\d+\\))?"),
		INST = Pattern.compile("\\s*(\\p{XDigit}+):\\t([\\p{XDigit} ]+?)\\s*\\t(.*)");
	private final Process proc = new Process();
	private final File file;
	private final boolean arm;
	private Segment seg;
	private String source;
	private int line;
	private String format = "";

	private Loader(String path, boolean arm) {
		file = new File(path);
		this.arm = arm;
	}

	/**
	 * Load a file.
	 * @param path	File path.
	 * @param props	Load parameters (jalrotra::LOAD_PARAM "arch=..." and "address=..." for raw code), or null.
	 * @return		Loaded process.
	 * @throws JalrotraException	If the file cannot be read or decoded.
	 */
	static Process load(String path, PropList props) throws JalrotraException {
		byte[] image;
		try {
			image = Files.readAllBytes(Path.of(path));
		}
		catch(IOException | RuntimeException e) {
			throw new JalrotraException("cannot read " + path);
		}
		String arch, abi, machine = "binary", tool = "objdump";
		List<String> cmd = new ArrayList<String>();
		if(isELF(image)) {
			int em = header(image).getShort(18) & 0xffff;
			arch = em == 62 ? "x86_64" : em == 183 ? "aarch64" : em == 3 ? "i386" : em == 40 ? "arm" : "em" + em;
			abi = image[7] == 0 ? "sysv" : image[7] == 3 ? "linux" : "osabi" + image[7];
			cmd.addAll(List.of("-h", "-t", "-d", "-l", "-w"));
		}
		else {
			arch = param(props, "arch");
			String addr = param(props, "address");
			if(arch == null || addr == null)
				throw new JalrotraException(path + " is not an ELF file: the loader parameters arch and address are needed");
			abi = "none";
			cmd.addAll(List.of("-h", "-D", "-w", "-b", "binary", "-m", arch, "--adjust-vma=" + addr));
		}
		boolean arm = arch.startsWith("aarch64");
		String cross = (arm ? "aarch64" : "x86_64") + "-linux-gnu-objdump";
		for(String d : System.getenv().getOrDefault("PATH", "").split(":"))
			if(Files.isExecutable(Path.of(d, cross)))
				tool = cross;
		cmd.add(0, tool);
		cmd.add(path);
		Loader l = new Loader(path, arm);
		l.proc.image = image;
		l.proc.dir = Path.of(path).toAbsolutePath().getParent();
		l.proc.instSize = arm ? 4 : 0;
		l.run(cmd);
		if(!isELF(image)) {
			Segment s = l.file.segments.isEmpty() ? null : l.file.segments.get(0);
			if(s == null || s.items.isEmpty())
				throw new JalrotraException("objdump found no code in " + path);
			l.proc.functions.put(s.address.getValue(), "_start");
			l.file.symbols.add(new Symbol("_start", s.address.getValue()));
		}
		else {
			machine = l.format;
			ByteBuffer h = header(image);
			int entry = image[4] == 2 ? (int)h.getLong(24) : h.getInt(24);
			if(l.proc.insts.containsKey(entry))
				l.proc.functions.putIfAbsent(entry, l.proc.names.getOrDefault(entry, ".").startsWith(".") ? "_start" : l.proc.names.get(entry));
		}
		l.proc.files.add(l.file);
		l.proc.platform = new Platform(arch, abi, machine);
		return l.proc;
	}

	/** @return true if the image is an ELF file. */
	static boolean isELF(byte[] b) {
		return b.length > 20 && b[0] == 0x7f && b[1] == 'E' && b[2] == 'L' && b[3] == 'F';
	}

	/** @return the ELF header of the image, in the file's byte order. */
	private static ByteBuffer header(byte[] image) {
		return ByteBuffer.wrap(image).order(image[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}

	private static String param(PropList props, String name) {
		if(props != null)
			for(Property p : props.getAll(Identifier.get("jalrotra::LOAD_PARAM")))
				if(p.value.toString().startsWith(name + "="))
					return p.value.toString().substring(name.length() + 1).trim();
		return null;
	}

	private void run(List<String> cmd) throws JalrotraException {
		String out, err;
		int rc;
		try {
			java.lang.Process p = new ProcessBuilder(cmd).redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null"))).start();
			InputStream es = p.getErrorStream();
			byte[][] errb = new byte[1][];
			Thread t = new Thread(() -> {
				try {
					errb[0] = es.readAllBytes();
				}
				catch(IOException e) {
					errb[0] = new byte[0];
				}
			});
			t.start();
			out = new String(p.getInputStream().readAllBytes());
			rc = p.waitFor();
			t.join();
			err = new String(errb[0]).trim();
		}
		catch(IOException | InterruptedException e) {
			throw new JalrotraException("cannot run " + cmd.get(0) + ": " + e.getMessage());
		}
		if(rc != 0)
			throw new JalrotraException(err.isEmpty() ? cmd.get(0) + " failed on " + file.name : err);
		for(String s : out.split("\n")) {
			Matcher m;
			if(s.contains("file format "))
				format = s.substring(s.indexOf("file format ") + 12).trim();
			else if(s.startsWith("Disassembly of section ")) {
				String n = s.substring(23, s.length() - 1);
				seg = null;
				for(Segment g : file.segments)
					if(g.name.equals(n))
						seg = g;
			}
			else if((m = SECTION.matcher(s)).matches())
				section(m, m.group(5));
			else if((m = SYMBOL.matcher(s)).matches())
				symbol(m);
			else if((m = LABEL.matcher(s)).matches()) {
				proc.names.putIfAbsent(hex(m.group(1)), m.group(2));
				source = null;
			}
			else if((m = LINE.matcher(s)).matches()) {
				source = Path.of(m.group(1)).isAbsolute() ? m.group(1) : proc.dir.resolve(m.group(1)).toString();
				line = Integer.parseInt(m.group(2));
			}
			else if((m = INST.matcher(s)).matches() && seg != null)
				inst(hex(m.group(1)), m.group(2).replace(" ", "").length() / 2, m.group(3).replace('\t', ' ').trim());
		}
		Inst prev = null;
		for(Inst i : proc.insts.values()) {
			String n = proc.functions.getOrDefault(i.address.getValue(), proc.names.get(i.address.getValue()));
			if(n != null)
				i.setStringProp(proc.functions.containsKey(i.address.getValue()) ? Jalrotra.FUNCTION_LABEL : Jalrotra.LABEL, n);
			if(prev != null)
				prev.next = i;
			prev = i;
		}
	}

	private static int hex(String s) {
		return (int)Long.parseLong(s.startsWith("0x") ? s.substring(2) : s, 16);
	}

	private void section(Matcher m, String flags) {
		if(!flags.contains("ALLOC"))
			return;
		int addr = hex(m.group(3)), size = hex(m.group(2));
		Segment s = new Segment(m.group(1), addr, size, !flags.contains("READONLY"));
		file.segments.add(s);
		if(flags.contains("CONTENTS"))
			proc.contents.add(new int[] { addr, size, hex(m.group(4)) });
	}

	private void symbol(Matcher m) {
		String[] w = m.group(4).trim().split("\\s+");
		String name = w[w.length - 1], flags = m.group(2);
		boolean alloc = false;
		for(Segment s : file.segments)
			alloc |= s.name.equals(m.group(3));
		if(!alloc || name.isEmpty() || flags.charAt(6) == 'f' || flags.charAt(5) == 'd')
			return;
		int addr = hex(m.group(1));
		boolean fun = flags.charAt(6) == 'F';
		file.symbols.add(new Symbol(name, addr));
		proc.names.putIfAbsent(addr, name);
		if(fun)
			proc.functions.putIfAbsent(addr, name);
	}

	private void inst(int addr, int size, String text) {
		String[] w = text.split("\\s+", 2);
		while(!arm && w.length > 1 && w[0].matches("rep[a-z]*|lock|bnd|notrack|data16|addr32|[c-gs]s"))
			w = w[1].split("\\s+", 2);
		String op = w[0], args = w.length > 1 ? w[1] : "";
		int kind = 0;
		if(arm) {
			if(op.equals("b") || op.startsWith("b."))
				kind = op.equals("b") ? Inst.CONTROL : Inst.CONTROL | Inst.COND;
			else if(op.matches("cbn?z|tbn?z"))
				kind = Inst.CONTROL | Inst.COND;
			else if(op.equals("bl"))
				kind = Inst.CONTROL | Inst.CALL;
			else if(op.matches("blr.*"))
				kind = Inst.CONTROL | Inst.CALL | Inst.INDIRECT;
			else if(op.matches("br|bra.*"))
				kind = Inst.CONTROL | Inst.INDIRECT;
			else if(op.matches("ret.*|eret.*"))
				kind = Inst.CONTROL | Inst.RETURN;
			else if(op.matches("brk|hlt|udf"))
				kind = Inst.CONTROL | Inst.TRAP;
		}
		else {
			if(op.matches("callq?|jmpq?|ljmp|lcall"))
				kind = Inst.CONTROL | (op.contains("call") ? Inst.CALL : 0) | (args.startsWith("*") || op.startsWith("l") ? Inst.INDIRECT : 0);
			else if(op.matches("j[a-z]+|loop[a-z]*"))
				kind = Inst.CONTROL | Inst.COND;
			else if(op.matches("(i|sys)?retq?|retf|iretq"))
				kind = Inst.CONTROL | Inst.RETURN;
			else if(op.matches("hlt|ud2"))
				kind = Inst.CONTROL | Inst.TRAP;
		}
		Integer target = null;
		if((kind & Inst.CONTROL) != 0 && (kind & (Inst.INDIRECT | Inst.RETURN | Inst.TRAP)) == 0) {
			String a = args.replaceAll(arm ? "//.*" : "#.*", "").replaceAll("<.*>", "").trim();
			a = a.substring(Math.max(a.lastIndexOf(','), a.lastIndexOf(' ')) + 1);
			if(a.matches("(0x)?\\p{XDigit}+"))
				target = hex(a);
			else
				kind |= Inst.INDIRECT;
		}
		Inst i = new Inst(addr, size, text, kind, target);
		i.source = source;
		i.line = source == null ? 0 : line;
		proc.insts.put(addr, i);
		seg.items.add(i);
	}
}
