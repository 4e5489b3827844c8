package adtree;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalvilia.Address;
import jalvilia.File;
import jalvilia.Inst;
import jalvilia.MemArea;
import jalvilia.WorkSpace;

/**
 * Represent a symbolic address which can be absolute, source or label based.
 * Several syntaxes are allowed:
 *
 * <code>10</code>:							decimal absolute addresses;
 * <code>0x10</code>:						hexa decimal absolute addresses;
 * <code>label [<-|+> offset]</code>:		label (to find in the object files of the program),
 * 										and optionally an offset (positive or negative,
 * 										decimal or hexadecimal with 0x);
 * <code>source:line</code>:				source file location (multiple call on the same line can
 * 										cause an error).
 */
public abstract class SymAddress {
	
	public static final String doc = "decimal integer, hexadecimal integer or label {+|-} offset";
	
	/**
	 * A word label with an optional sign and decimal offset, with blanks allowed around each part,
	 * such as "main - 12".
	 */
	private static final Pattern dec_label_pattern = Pattern.compile("^\\s*(\\w+)(\\s*([+-])\\s*(\\d+))?\\s*$");
	private static final Pattern hex_label_pattern = Pattern.compile("^\\s*(\\w+)(\\s*([+-])\\s*0[xX]([0-9a-fA-F]+))?\\s*$");
	
	/**
	 * Create an address form is string.
	 * @param text	String to parse.
	 * @return		Corresponding symbolic address.
	 * @throws IOException	Thrown if there is a syntax error.
	 */
	public static SymAddress make(String text) throws IOException {

		// source ?
		int p = text.indexOf(':');
		// The colon is tested first, so "a.c:12" is a source location. If the part after the colon
		// is not an integer, the other formats are tried.
		if(p >=  0) {
			String src = text.substring(0, p);
			try {
				int line = Integer.parseInt(text.substring(p + 1));
				return new SourceAddress(src, line);
			}
			catch(NumberFormatException e) {
			}
		}
		
		// absolute hexa ?
		if(text.startsWith("0x")) {
			text = text.substring(2);
			try {
				return new AbsoluteAddress(new Address(Integer.parseUnsignedInt(text, 16)));
			}
			catch(NumberFormatException e) {
			}
		}
		
		// absolute dec ?
		try {
			// Decimal is tried before labels, so an all-digit text is always absolute and never a
			// label.
			return new AbsoluteAddress(new Address(Integer.parseInt(text, 10)));
		}
		catch(NumberFormatException e) {
		}

		// label_dec ?
		Matcher matcher = dec_label_pattern.matcher(text);
		if(matcher.matches()) {
			String label = matcher.group(1);
			String sign = matcher.group(3);
			int off = 0;
			String text_off = matcher.group(4);
			if(text_off != null)
				off = Integer.parseInt(text_off);
			if(sign != null && sign.charAt(0) == '-')
				off = -off;
			return new LabelAddress(label, off);
		}

		// label_hex ?
		matcher = hex_label_pattern.matcher(text);
		// Text with no offset has already matched the decimal pattern, so any text reaching here
		// has a sign. "main+0x10" gives offset 16.
		if(matcher.matches()) {
			String label = matcher.group(1);
			String sign = matcher.group(3);
			int off = 0;
			String text_off = matcher.group(4);
			if(text_off != null)
				off = Integer.parseInt(text_off, 16);
			if(sign.charAt(0) == '-')
				off = -off;
			return new LabelAddress(label, off);
		}

		// error
		throw new IOException("unknown address format");
	}
	
	/**
	 * Exception thrown while converting symbolic address into real address.
	 */
	public static class BadAddressException extends Exception {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Build the exception.
		 * @param addr		Symbolic address.
		 * @param message	Error message.
		 */
		public BadAddressException(SymAddress addr, String message) {
			super("bad symbolic address " + addr.toString() + ": " + message);
		}
		
	}
	
	/**
	 * Thrown when finding several call instructions in source location.
	 */
	public static class DuplicateCallException extends BadAddressException {
		private static final long serialVersionUID = 1L;
		public DuplicateCallException(SymAddress addr, String message) {
			super(addr, message);
		}
	}
	
	/**
	 * Computes the real address of the symbolic address in the current process.
	 * @param ws	Working space
	 * @return		Real address in the current process.
	 * @throw BadAddressException	Cannot find the address.
	 */
	public abstract Address getRealAddress(WorkSpace ws) throws BadAddressException;

	/**
	 * Computes the call instruction address according to the current symbolic address
	 * according to the information available in the workspace.
	 * @param ws	Working space.
	 * @return		Address of the call instruction.
	 * @throws BadAddressException
	 */
	public Address getCallAddress(WorkSpace ws) throws BadAddressException {
		// By default the call address is the resolved address itself.
		return getRealAddress(ws);
	}
	
	/**
	 * Represent a symbolic absolute address.
	 */
	public static class AbsoluteAddress extends SymAddress {
		Address addr;
		
		public AbsoluteAddress(Address addr) {
			this.addr = addr;
		}

		@Override
		public Address getRealAddress(WorkSpace ws) throws BadAddressException {
			return addr;
		}
		
		@Override
		public String toString() {
			return "0x" + addr.toString();
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof AbsoluteAddress))
				return false;
			else {
				AbsoluteAddress addr = (AbsoluteAddress)obj;
				return this.addr.equals(addr.addr);
			}
		}
		
	}
	
	/**
	 * Represent a label-based address.
	 */
	public static class LabelAddress extends SymAddress {
		String label;
		int off;

		public LabelAddress(String label, int off) {
			this.label = label;
			this.off = off;
		}

		@Override
		public Address getRealAddress(WorkSpace ws) throws BadAddressException {
			
			// look up the label in all files of the process
			Address addr = null;
			// The first file that defines the label wins. The offset is added after the lookup.
			for(File file: ws.getProcess().getFiles()) {
				addr = file.findLabel(label);
				if (addr != null)
					break;
			}
			
			// return address
			if (addr == null)
				throw new BadAddressException(this, "unknown label \"" + label + "\"");
			else
				return addr.add(off);
		}
		
		/**
		 * Offsets print in hexadecimal, so an offset of -16 gives "main-0x10", which make parses
		 * back to the same value.
		 */
		@Override
		public String toString() {
			String res = label;
			if (off > 0)
				res += "+0x" + Integer.toHexString(off);
			else if (off < 0)
				res += "-0x" + Integer.toHexString(-off);
			return res;
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof LabelAddress))
				return false;
			else {
				LabelAddress addr = (LabelAddress)obj;
				return label.equals(addr.label) && off == addr.off;
			}
		}
		
	}
	
	/**
	 * Represent a source address.
	 */
	public static class SourceAddress extends SymAddress {
		String file;
		int line;

		public SourceAddress(String file, int line) {
			this.file = file;
			this.line = line;
		}

		@Override
		public Address getRealAddress(WorkSpace ws) throws BadAddressException {
			// Several areas can map to one line; the first is taken.
			MemArea[] mems = ws.getProcess().getAddress(file, line);
			if(mems.length == 0)
				throw new BadAddressException(this, "cannot resolve: you may forget -g option in compilation");
			else
				return mems[0].getAddress();
		}
		
		/**
		 * Walks every instruction of every area mapped to the line and requires exactly one call.
		 * No call raises BadAddressException, more than one raises DuplicateCallException. An area
		 * whose first instruction is not found is skipped.
		 */
		@Override
		public Address getCallAddress(WorkSpace ws) throws BadAddressException {

			// find the call
			Address res = null;
			MemArea[] mems = ws.getProcess().getAddress(file, line);
			for(int i = 0; i < mems.length; i++) {
				Inst inst = ws.getProcess().findInstAt(mems[i].getAddress());
				int off = 0;
				if(inst != null)
					while(off < mems[i].getSize()) {
						if(inst.isCall()) {
							if(res != null)
								throw new DuplicateCallException(this, "several calls at this address");
							else
								res = inst.getAddress();
						}
						off += inst.getSize();
						inst = inst.getNextInst();
					}
			}
			
			// error else
			if(res == null)
				throw new BadAddressException(this, "cannot find call at " + file + ":" + line);
			else
				return res;
		}
		
		@Override
		public String toString() {
			return file + ":" + line;
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof SourceAddress))
				return false;
			else {
				SourceAddress addr = (SourceAddress)obj;
				return file.equals(addr.file) && line == addr.line;
			}
		}
	}
	
}
