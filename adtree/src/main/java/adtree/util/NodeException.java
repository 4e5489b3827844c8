/*
 * Exception whose message starts with a path to the node, built by makePath: the document's base
 * URI, then one step per ancestor, down to the node. An element step is its local name plus its
 * index among same-named siblings. Any other node step is #node[i], with i its child position.
 */
package adtree.util;

import org.w3c.dom.Node;

/** An exception that is raised while processing a node.
 */
public class NodeException extends Exception {
	private static final long serialVersionUID = 1L;
	Node node; String msg;
		
	public NodeException(Node node, String msg) {
		this.node = node;
		this.msg = msg;
	}
		
	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer();
		makePath(node, buf);
		buf.append(": "); buf.append(msg);
		return buf.toString();
	}
		
	/**
	 * The recursion ends only at a document node, so the node must sit in a document tree. For
	 * example, the second item element under the root element gives base URI, then
	 * /root[0]/item[1].
	 */
	private void makePath(Node node, StringBuffer buf) {
		if(node.getNodeType() == Node.DOCUMENT_NODE)
			buf.append(node.getBaseURI());
		else {
			Node parent = node.getParentNode();
			makePath(node.getParentNode(), buf);
			buf.append('/');
			String name = node.getLocalName();
			if(name == null) {
				for(int i = 0; i < parent.getChildNodes().getLength(); i++) {
					Node c = parent.getChildNodes().item(i);
					if(c == node) {
						buf.append("#node["); buf.append(i); buf.append(']');
						return;
					}
				}
			}
			else {
				int cnt = 0;
				for(int i = 0; i < parent.getChildNodes().getLength(); i++) {
					Node c = parent.getChildNodes().item(i);
					if(c == node) {
						buf.append(name);
						buf.append('['); buf.append(cnt); buf.append(']');
						return;
					}
					else if(name.equals(c.getLocalName()))
						cnt++;
				}
			}
		}
	}
}
