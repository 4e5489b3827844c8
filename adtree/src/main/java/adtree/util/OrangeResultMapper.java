/*
 * Reads an Orange FFX XML file into flow facts. parse checks that the root is flowfacts and hands
 * each child to parseItem, which dispatches on the node name. The function, call and loop parsers
 * recurse the same way, so nested elements become child flow facts, while a conditional's contents
 * are flattened into its parent. Addresses come from parseAddress and numbers from parseInt; both
 * report bad input with the file and line.
 */
package adtree.util;

import adtree.SymAddress;
import adtree.flowfacts.Call;
import adtree.flowfacts.FlowFact;
import adtree.flowfacts.Function;
import adtree.flowfacts.Loop;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import jalvilia.Address;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An Orange result mapper tries to parse and map an Orange FFX file to work
 * on executables.
 */
public class OrangeResultMapper {
	/**
	 * Shared empty result for nodes that map to no flow fact; callers only addAll from it.
	 */
	private final LinkedList<FlowFact> null_ffs = new LinkedList<FlowFact>();
	private String file;
	/**
	 * Renames source file names found in the FFX; names with no entry are kept.
	 */
	Map<String, String> map;
	
	public OrangeResultMapper(String file, Map<String, String> map) {
		this.file = file;
		this.map = map;
	}
	
	public Vector<FlowFact> parse() throws IOException {
		Vector<FlowFact> ffs = new Vector<FlowFact>();
		try {
			FileInputStream stream = new FileInputStream(file);
			Document document = PositionalXMLReader.readXML(stream);
			stream.close();
			// The document's first child must be the flowfacts element, or parsing stops with its
			// location.
			Node elt = document.getFirstChild();
			if(!elt.getNodeName().equals("flowfacts"))
				throw new NodeException(elt, "not an FFX file");
			for(Node child = elt.getFirstChild(); child != null; child = child.getNextSibling())
				ffs.addAll(parseItem(child));
			return ffs;
		}
		catch(NodeException exn) {
			throw new IOException(exn);
		}
	}

	/**
	 * Extends IOException so every parse helper can throw it. Its message reads like "bad number:
	 * x at file:12", taking the line from the node's user data under the key line.
	 */
	private class NodeException extends IOException {
		private static final long serialVersionUID = 1L;
		Node node; String msg;
			
		public NodeException(Node node, String msg) {
			this.node = node;
			this.msg = msg;
		}
			
		@Override
		public String getMessage() {
			StringBuffer buf = new StringBuffer();
			buf.append(msg); buf.append(" at ");
			buf.append(file); buf.append(':');
			buf.append(node.getUserData("line"));
			return buf.toString();
		}	
	}

	/**
	 * Matching is by name alone, so text nodes such as whitespace and comments fall through to
	 * null_ffs.
	 */
	private Collection<FlowFact> parseItem(Node node) throws IOException {
		String name = node.getNodeName();
		if("function".equals(name))
			return parseFunction((Element)node);
		else if("call".equals(name))
			return parseCall((Element)node);
		else if("loop".equals(name))
			return parseLoop((Element)node);
		else if("conditional".equals(name))
			return parseConditional((Element)node);
		else
			return null_ffs;
	}
	
	private Collection<FlowFact> wrap(FlowFact ff) {
		LinkedList<FlowFact> ffs = new LinkedList<FlowFact>();
		ffs.add(ff);
		return ffs;
	}
	
	/**
	 * A name attribute gives a label address at offset 0. Without one, the address attributes are
	 * required and the name becomes "function @ " plus the address text.
	 */
	private Collection<FlowFact> parseFunction(Element elt) throws IOException {
		SymAddress addr = null;
		String name = elt.getAttribute("name");
		if(!name.isEmpty())
			addr = new SymAddress.LabelAddress(name, 0);
		else {
			addr = parseAddress(elt);
			name = "function @ " + addr.toString();
		}
		Vector<FlowFact> children = new Vector<FlowFact>();
		for(Node child = elt.getFirstChild(); child != null; child = child.getNextSibling())
			children.addAll(parseItem(child));
		return wrap(new Function(name, addr, children));
	}
	
	private Collection<FlowFact> parseCall(Element elt) throws IOException {
		SymAddress addr = parseAddress(elt);
		Vector<FlowFact> children = new Vector<FlowFact>();
		for(Node child = elt.getFirstChild(); child != null; child = child.getNextSibling())
			children.addAll(parseItem(child));
		return wrap(new Call("call @ " + addr.toString(), addr, children));
	}
	
	/**
	 * Yields no flow fact of its own. Facts inside condition and case children are returned flat
	 * to the caller, and other children are skipped.
	 */
	private Collection<FlowFact> parseConditional(Element elt) throws IOException {
		LinkedList<FlowFact> ffs = new LinkedList<FlowFact>();
		for(Node child = elt.getFirstChild(); child != null; child = child.getNextSibling()) {
			String name = child.getNodeName();
			if("condition".equals(name) || "case".equals(name)) {
				for(Node node = child.getFirstChild(); node != null; node = node.getNextSibling())
					ffs.addAll(parseItem(node));
			}
		}
		return ffs;
	}

	private Collection<FlowFact> parseLoop(Element elt) throws IOException {
		SymAddress addr = parseAddress(elt);
		Vector<FlowFact> children = new Vector<FlowFact>();
		for(Node child = elt.getFirstChild(); child != null; child = child.getNextSibling())
			children.addAll(parseItem(child));
		Loop loop = new Loop("loop @ " + addr.toString(), addr, children);
		// Each count is optional and absent ones leave the loop untouched. NOCOMP stores -1, so
		// maxcount="NOCOMP" calls setMax(-1) and maxcount="0x10" calls setMax(16).
		String text = elt.getAttribute("maxcount");
		if(!text.isEmpty()) {
			int v = -1;
			if(!text.equals("NOCOMP"))	
				v = parseInt(text, elt);
			loop.setMax(v);
		}
		text = elt.getAttribute("mincount");
		if(!text.isEmpty()) {
			int v = -1;
			if(!text.equals("NOCOMP"))
				v = parseInt(text, elt);
			loop.setMin(v);
		}
		text = elt.getAttribute("totalcount");
		if(!text.isEmpty()) {
			int v = -1;
			if(!text.equals("NOCOMP"))
				v = parseInt(text, elt);
			loop.setTotal(v);
		}
		return wrap(loop);
	}
	
	/**
	 * Tries the source and line pair first, then an absolute address, then a label with an
	 * optional offset. DOM getAttribute returns an empty string for a missing attribute, which is
	 * why emptiness is tested.
	 */
	private SymAddress parseAddress(Element elt) throws IOException {
		String source, address, label, offset, line;
		source = elt.getAttribute("source");
		if(!source.isEmpty()) {
			line = elt.getAttribute("line");
			if(line.isEmpty())
				throw new NodeException(elt, "line attribute required");
			else {
				// The mapped name replaces the FFX source name before the address is built.
				String nsource = map.get(source);
				if(nsource != null)
					source = nsource;
				return new SymAddress.SourceAddress(source, parseInt(line, elt));
			}
		}
		else {
			address = elt.getAttribute("address");
			if(!address.isEmpty())
				return new SymAddress.AbsoluteAddress(new Address(parseInt(address, elt)));
			else {
				label = elt.getAttribute("label");
				if(!label.isEmpty()) {
					int off = 0;
					offset = elt.getAttribute("offset");
					if(offset != null && !offset.isEmpty())
						off = parseInt(offset, elt);
					return new SymAddress.LabelAddress(label, off);
				}
				else
					throw new IOException("no address provided");
			}			
		}
	}

	/**
	 * The prefix picks the radix: "0x1f" gives 31, "0b101" gives 5, "017" gives octal 15, else
	 * decimal. "0" is handled first because stripping its leading zero for octal would leave an
	 * empty string that fails to parse.
	 */
	private int parseInt(String value, Node node) throws IOException {
		try {
			if(value.equals("0"))
				return 0;
			else if(value.startsWith("0x") || value.startsWith("0X"))
				return Integer.parseInt(value.substring(2), 16);
			else if(value.startsWith("0b") || value.startsWith("0B"))
				return Integer.parseInt(value.substring(2), 2);
			else if(value.startsWith("0"))
				return Integer.parseInt(value.substring(1), 8);
			else
				return Integer.parseInt(value);
		}
		catch(NumberFormatException e) {
			// Any unparsable text, such as a bare "0x" or "0xffffffff" (beyond int range), is
			// reported with the node's line.
			throw new NodeException(node, "bad number: " + value);
		}
	}
}
