package adtree.ViewItems;

import adtree.ADTREEPlugin;

import java.util.ArrayList;
import java.util.List;

import jalvilia.CFG;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The representation of the Control Flow Graph.
 */
public class CFGItem extends ViewItem.PropListItem {

	List<ViewItem> propList = new ArrayList<ViewItem>();

	/** the parent item of this item */
	ViewItem parent = null;

	// registry which contains all images available in this class
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault()
			.getImageRegistry();

	// images names in the registry
	/** CFG icon */
	private static final String CFG_IMAGE = "function";

	/** list of all images available in this class */
	private static final String[] IMAGES = { CFG_IMAGE , "package-x-generic.png"};

	static {
		// IMAGES pairs the registry name "function" with its icon file. The image is declared
		// once, when the class is loaded.
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	}

	/** the associated CFG */
	private CFG cfg;

	/**
	 * Constructor.
	 * 
	 * @param cfg
	 *            the associated CFG
	 * @param parent
	 *            the father of this item
	 */
	public CFGItem(CFG cfg, ViewItem parent) {
		super(cfg);
		this.cfg = cfg;
		this.parent = parent;
		// The property children are built once, at construction, from the CFG passed to the
		// superclass.
		fillProperties();
	}

	/**
	 * Get the image associated to the item.
	 */
	public Image getImage() {
		return imageRegistry.get(CFG_IMAGE);
	}

	/**
	 * Get the name of the item.
	 */
	public String getName() {
		// The label comes from the CFG, after the fixed "CFG - " prefix.
		return "CFG - " + cfg.getLabel();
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
