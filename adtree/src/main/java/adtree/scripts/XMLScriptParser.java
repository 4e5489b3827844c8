/*
 * Turns a script file into a Script. It reads the XML, checks the root element name, then walks
 * the root's direct child elements for the name, the info text and markup, the platform attributes
 * and the configuration items. parseItem adds one item per item element, by type. A malformed item
 * or any exception makes parse return null, so no partly filled script is returned.
 */
package adtree.scripts;

import adtree.util.PositionalXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a script file (".osx"):
 * <pre>
 * &lt;jalrotra-script&gt;
 *   &lt;name&gt;..&lt;/name&gt;  &lt;info&gt;HTML&lt;/info&gt;  &lt;platform arch= abi= mach=/&gt;
 *   &lt;configuration&gt;
 *     &lt;item name= type="int|bool|string|range|enum" default= label= [low= high=]&gt;
 *       &lt;help&gt;..&lt;/help&gt; &lt;value label= value=/&gt;*
 *     &lt;/item&gt;*
 *   &lt;/configuration&gt;
 * &lt;/jalrotra-script&gt;
 * </pre>
 * Other elements belong to the engine and are ignored.
 */
public class XMLScriptParser {

	/**
	 * Parse a script file.
	 * @param file	Script file.
	 * @return		The script, or null if the file cannot be read or is malformed.
	 */
	public Script parse(File file) {
		// The stream is closed on every exit, including the early null returns.
		try (InputStream in = new FileInputStream(file)) {
			Element root = PositionalXMLReader.readXML(in).getDocumentElement();
			if (!root.getNodeName().equals("jalrotra-script"))
				return null;
			Script script = new Script();
			script.setPath(file.getAbsolutePath());
			// The root is the absolute path without the suffix, e.g. /s/arm.osx gives /s/arm; Task
			// saves it and reopens root + ".osx".
			script.root = file.getAbsolutePath().replaceFirst("\\.osx$", "");
			String name = file.getName();
			// The file name without its extension is the fallback name, e.g. "arm.osx" gives
			// "arm".
			if (name.endsWith(".osx"))
				name = name.substring(0, name.length() - 4);
			// A script without an info element still gets empty strings rather than null.
			script.setInfo("");
			script.setBrutInfo("");
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				Element elt = (Element) n;
				String tag = elt.getNodeName();
				// A blank name element is skipped, and a later name element overrides an earlier
				// one.
				if (tag.equals("name") && !elt.getTextContent().trim().isEmpty())
					name = elt.getTextContent().trim();
				else if (tag.equals("info")) {
					script.setInfo(inner(elt));
					script.setBrutInfo(elt.getTextContent().trim());
				}
				else if (tag.equals("platform")) {
					// A missing or empty attribute keeps the script's current value.
					script.arch = attr(elt, "arch", script.arch);
					script.abi = attr(elt, "abi", script.abi);
					script.mach = attr(elt, "mach", script.mach);
				}
				else if (tag.equals("configuration")) {
					for (Node c = elt.getFirstChild(); c != null; c = c.getNextSibling())
						if (c instanceof Element && c.getNodeName().equals("item")
						&& !parseItem(script, (Element) c))
							return null;
				}
			}
			script.setName(name);
			return script;
		} catch (Exception e) {
			// Read, XML and transformer errors all end the same way as a malformed file.
			return null;
		}
	}

	/**
	 * Add an item to the script.
	 * @return	False if the item is malformed.
	 */
	private boolean parseItem(Script script, Element elt) {
		// Absent attributes come back null; name and type are checked only after the children are
		// read.
		String name = attr(elt, "name", null), type = attr(elt, "type", null);
		String def = attr(elt, "default", null), label = attr(elt, "label", null);
		String help = "";
		HashMap<String, String> map = new HashMap<String, String>();
		for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals("help"))
				help = n.getTextContent().trim();
			else if (n instanceof Element && n.getNodeName().equals("value")) {
				String l = attr((Element) n, "label", null);
				if (l == null)
					return false;
				// A value element without a value attribute maps its label to itself, e.g.
				// label="fast" gives fast to fast.
				map.put(l, attr((Element) n, "value", l));
			}
		if (name == null || type == null)
			return false;
		if (type.equals("enum"))
			script.addItem(name, type, def, label, help, map);
		else if (type.equals("range"))
			script.addItem(name, type, def, label, help, attr(elt, "low", null), attr(elt, "high", null));
		else if (type.equals("int") || type.equals("bool") || type.equals("string"))
			script.addItem(name, type, def, label, help);
		else
			return false;
		return true;
	}

	private static String attr(Element elt, String name, String def) {
		// An empty attribute counts as missing, since DOM returns "" for an absent one.
		return elt.hasAttribute(name) && !elt.getAttribute(name).isEmpty() ? elt.getAttribute(name) : def;
	}

	private static String inner(Element elt) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// The declaration is omitted so that the serialised children join into a single HTML
		// fragment.
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling())
			t.transform(new DOMSource(n), new StreamResult(out));
		return out.toString().trim();
	}
}
