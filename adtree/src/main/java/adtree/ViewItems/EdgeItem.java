package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.Task;
import adtree.views.property.ViewProperty;

import jalvilia.Edge;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * This class displays the edge contained in an AnnotatedCFG
 */
public class EdgeItem extends ViewItem.PropListItem {

	/** the parent item of this item */
	ViewItem parent = null;

	// registry which contains all images available in this class
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault()
			.getImageRegistry();

	// images names in the registry
	/** edge icon */
	private static final String EDGE_IMAGE = "edge";
	
	static {
		// Registered directly instead of through declareImages. The leading slash makes
		// "/icons/edge.png" a path from the classpath root, resolved through ViewProperty's class
		// loader.
		final String iconPath = "/icons/";
        imageRegistry.put(EDGE_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, 
				iconPath + EDGE_IMAGE + ".png"));
	}

	/** The source of the edge */
	private BBItem src;
	/** The target of the edge */
	private BBItem tgt;
	
	/**
	 * Constructor.
	 * 
	 * @param edge
	 *            the associated Edge
	 * @param task
	 * 			  the current task
	 * @param parent
	 *            the father of this item
	 */
	public EdgeItem(Edge edge, Task task, ViewItem parent) {
		super(edge);
		this.parent = parent;
		// Each endpoint is a full BBItem with this edge as its parent, so it shows its own timing
		// rows.
		src = new BBItem(edge.getSource(), task, this);
		tgt = new BBItem(edge.getTarget(), task, this);
		fillProperties();
	}

	/**
	 *  Fill all the properties
	 */
	@Override
	public void fillProperties() {
		// The superclass properties come first, then the source and target blocks in that order.
		super.fillProperties();
		children.add(src);
		children.add(tgt);
	}

	/**
	 * Get the image associated to the item.
	 */
	public Image getImage() {
		return imageRegistry.get(EDGE_IMAGE);
	}

	/**
	 * Get the name of the item.
	 */
	public String getName() {
		return "Edge from " + src.getName() + " to " + tgt.getName();
	}

	/**
	 * Get the parent item of this item.
	 * 
	 * @return the parent item
	 */
	public ViewItem getParent() {
		return parent;
	}

}
