/*
 * Read-only storage that renders one segment's instructions as text for the instruction editor.
 * generate walks the segment's items and handles each instruction in turn. It writes label lines,
 * then optional debug and source comments when the source file or line changes, then the address,
 * optional raw bytes and the instruction text. Three preference flags, read by configure, choose
 * these extras. needReload compares the flags with the current preferences, and on a difference
 * clears the cached text so the next getContents rebuilds it.
 */
package adtree.editor.instEditor;

import adtree.ADTREEPlugin;
import adtree.Prog;

import java.io.InputStream;
import java.io.StringReader;

import jalvilia.Address;
import jalvilia.Inst;
import jalvilia.Jalrotra;
import jalvilia.ProgItem;
import jalvilia.Property;
import jalvilia.Segment;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class InstStorage implements IStorage {
	
	/**
	 * Comment and label lines are indented by ADDRESS_SIZE + 1 spaces, plus two per byte when
	 * bytes are shown. For example, with byte_size 4 that is 9 + 1 + 8 = 18 spaces.
	 */
	public static final int ADDRESS_SIZE = 9;
	public static final int LABEL_SIZE = 8;

	private InputStream stream;
	private Prog prog;
	private Segment segment;
	/**
	 * Width of the byte column in bytes. It comes from the process instruction size, with 8 used
	 * when that is 0.
	 */
	private int byte_size;
	private StringBuffer flot;
	private String comment_padding, label_padding, inst_padding;
	private jalvilia.Process process;

	/**
	 * The padding is built once and cached. needReload clears it because its width depends on
	 * display_bytes.
	 */
	private void outputComment(String message) {
		if (comment_padding == null) {
			StringBuffer buf = new StringBuffer();
			int size = ADDRESS_SIZE + 1;
			if (display_bytes) size += 2 * byte_size;
			for (int i = 0; i < size; i++)
				buf.append(' ');
			comment_padding = buf.toString();
		}
		flot.append(comment_padding);
		flot.append("#");
		flot.append(message);
		flot.append("\n");
	}
	
	/**
	 * Each byte is written as two hex digits. Negative values from getByte are shifted into
	 * 0..255, for example -1 becomes 255, written "ff". Shorter instructions get two spaces per
	 * missing byte up to byte_size, so the instruction text lines up.
	 */
	private void outputInst(Inst inst) {
		if (inst_padding == null) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < LABEL_SIZE; i++)
				buf.append(' ');
			inst_padding = buf.toString();
		}
		flot.append(inst.getAddress());
		flot.append(' ');
		if (display_bytes) {
			Address addr = inst.getAddress();
			for (int i = 0; i < inst.getSize(); i++) {
				int b = process.getByte(addr);
				if (b < 0)
					b += 256;
				flot.append(Integer.toHexString(b >> 4));
				flot.append(Integer.toHexString(b & 0xf));
				addr = addr.add(1);
			}
			for (int i = inst.getSize(); i < byte_size; i++)
				flot.append("  ");
		}
		flot.append(inst_padding);
		flot.append(inst.toString());
		flot.append('\n');
	}
		
	private void outputLabel(String label) {
		if(label_padding == null){
			StringBuffer buf = new StringBuffer();
			int size = ADDRESS_SIZE + 1;
			if (display_bytes) size += 2 * byte_size;
			for (int i = 0; i < size; i++)
				buf.append(' ');
			label_padding = buf.toString();
		}
		flot.append(label_padding);
		flot.append(label);
		flot.append(":\n");
	}

	private boolean display_debug;
	private boolean display_source;
	private boolean display_bytes;
	
	/**
	 * When the flags differ, this re-reads them through configure. A second call then returns
	 * false until the preferences change again.
	 */
	public boolean needReload() {
		if ((display_debug == ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug"))
				&& (display_source == ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source"))
				&& (display_bytes == ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_bytes")))
			return false;
		else {
			configure();
			stream = null;
			comment_padding = label_padding = null;
			return true;
		}
	}
	
	private void configure() {
		display_debug = ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_debug");
		display_source = ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_source");
		display_bytes = ADTREEPlugin.getDefault().getPreferenceStore().getBoolean("display_bytes");
	}
	
	/**
	 * file and line start as null and -1, so the first instruction with a known source location
	 * gets comments. After that, comments appear only when the file or line differs from the
	 * previous instruction's. Items that are not instructions are skipped. Labels come from
	 * FUNCTION_LABEL and LABEL properties.
	 */
	private void generate() {
		String file = null;
		int line = -1;
		flot = new StringBuffer();
		for(ProgItem item : segment.getItems()){
			Inst inst = item.toInst();
			if(inst != null){
				for(Property prop : inst)
					if(prop.getIdentifier() == Jalrotra.FUNCTION_LABEL || prop.getIdentifier() == Jalrotra.LABEL) 
						outputLabel(prop.getStringValue());
				String new_file = process.getFile(inst.getAddress());
				int new_line = process.getLine(inst.getAddress());
				// When the process has no source file for an address, no comment is written and
				// the previous file and line stay in place.
				if(new_file != null
						&& (!new_file.equals(file) || line != new_line)){
					file = new_file;
					line = new_line;
					if (display_debug)
						outputComment("line " + file + ":" + line);
					if (display_source) {
						String text = prog.getSourceManager().getLineText(inst.getAddress());
						if (text != null)
							outputComment(" " + text.stripTrailing());
					}
				}
				outputInst(inst);
			}
		}
		// Setting stream marks the text as generated until needReload clears it.
		stream = new InstStream(new StringReader(flot.toString()));
	}
	
	/**
	 * configure runs here so the flags match the preferences at creation, which gives needReload a
	 * baseline.
	 */
	public InstStorage(Prog prog, Segment segment) { 
		this.prog = prog;
		this.segment = segment;
		process = prog.getWorkSpace().getProcess();
		configure();
		this.byte_size = prog.getWorkSpace().getProcess().getInstSize();
		if (byte_size == 0)
			byte_size = 8;
	}
	
	@Override
	public InputStream getContents() throws CoreException {
		// The text is generated on first request and after needReload has cleared the stream; each
		// call gets a new stream that reads it from the start.
		if (stream == null) 
			generate();
		return new InstStream(new StringReader(flot.toString()));
	}

	@Override
	public IPath getFullPath() {
		return null;
	}

	@Override
	public String getName() {
		return segment.getName();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

}
