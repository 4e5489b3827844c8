/*
 * Shows a call-graph edge as an item with two vertex children, one for the source and one for the
 * sink. Its name is built from their names.
 */
package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.callgraph.CEdge;
import adtree.views.property.ViewProperty;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class PCGEdgeItem extends ViewItem.PropListItem {
	
	ViewItem 		m_parent = null;
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();
	private static final String EDGE_IMAGE = "edge";
	private PCGVertexItem m_src, m_tgt;
	
	static {
		String path = "/icons/";	
		// Loads the edge icon once, when the class loads, from /icons/edge.png relative to
		// ViewProperty.
		imageRegistry.put(EDGE_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, path + EDGE_IMAGE + ".png"));
	}

	public PCGEdgeItem (CEdge edge, ViewItem parent) {
		super (edge);
		m_parent = parent;
		// Both vertex items are created before fillProperties, which appends them as children.
		m_src = new PCGVertexItem(edge.getSource(), this);
		m_tgt = new PCGVertexItem(edge.getSink(), this);
		fillProperties();
	}

	@Override
	public void fillProperties() {
		super.fillProperties();
		children.add(m_src);
		children.add(m_tgt);
	}

	public Image getImage() {
		return imageRegistry.get(EDGE_IMAGE);
	}

	@Override
	public String getName() {
		return "CallEdge from " + m_src.getName() + " to " + m_tgt.getName();
	}

	@Override
	public ViewItem getParent() {
		return m_parent;
	}

}
