package adtree.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a DOM whose elements record their line in the user data "line".
 */
public class PositionalXMLReader {

	/**
	 * Read an XML document (comments and processing instructions are dropped).
	 * @param stream	Stream to read.
	 * @return			Read document; each element has its start line (Integer) as user data "line".
	 * @throws IOException	On read or syntax error.
	 */
	public static Document readXML(InputStream stream) throws IOException {
		try {
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(stream, new DefaultHandler() {
				private Locator locator;
				private final Stack<Element> stack = new Stack<Element>();
				private final StringBuilder text = new StringBuilder();

				@Override
				public void setDocumentLocator(Locator locator) {
					this.locator = locator;
				}

				@Override
				public void startElement(String uri, String local, String qName, Attributes atts) {
					flushText();
					Element elt = doc.createElementNS(uri.isEmpty() ? null : uri, qName);
					for (int i = 0; i < atts.getLength(); i++)
						elt.setAttributeNS(atts.getURI(i).isEmpty() ? null : atts.getURI(i), atts.getQName(i), atts.getValue(i));
					elt.setUserData("line", locator.getLineNumber(), null);
					if (stack.isEmpty())
						doc.appendChild(elt);
					else
						stack.peek().appendChild(elt);
					stack.push(elt);
				}

				@Override
				public void endElement(String uri, String local, String qName) {
					flushText();
					stack.pop();
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				private void flushText() {
					if (text.length() > 0 && !stack.isEmpty())
						stack.peek().appendChild(doc.createTextNode(text.toString()));
					text.setLength(0);
				}
			});
			return doc;
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}
}
