/*
 * Shows one property of a program object as a read-only leaf row in a property view. The
 * constructor reads the property's value once through its identifier and caches it as text. The
 * name, type, tooltip and handler all come from that same identifier. Boolean values can be drawn
 * with a checked or unchecked icon, which are registered in the plugin's shared image registry
 * when the class loads.
 */
package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.PropHandler;
import adtree.views.property.ViewProperty;

import java.util.ArrayList;
import java.util.List;

import jalvilia.Identifier;
import jalvilia.Property;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;

public class PropertyCellItem extends ViewItem.NotEditableItem {

	
	private Property prop;

	ViewItem parent = null;

	List<ViewItem> propList = new ArrayList<ViewItem>();

	private PropHandler propHandler;

	private String value;

	private static final String CHECKED_IMAGE = "checked";

	private static final String UNCHECKED_IMAGE = "unchecked";

	/**
	 * Shared with the rest of the plugin; the static block below adds both checkbox icons to it
	 * once, at class load, under the keys above.
	 */
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();

	static {
		String iconPath = "/icons/";
		imageRegistry.put(CHECKED_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, iconPath + CHECKED_IMAGE
				+ ".gif"));
		imageRegistry.put(UNCHECKED_IMAGE, ImageDescriptor.createFromFile(ViewProperty.class, iconPath
				+ UNCHECKED_IMAGE + ".gif"));

	}

	public PropertyCellItem(Property p, ViewItem parent) {
		prop = p;
		this.parent = parent;
		propHandler = PropHandler.getHandler(p.getIdentifier());
		// A snapshot: later changes to the property do not update this field.
		value = prop.getIdentifier().getValue(prop);
	}

	public String getName() {
		return prop.getIdentifier().getLabel();
	}

	public String getType() {
		return prop.getIdentifier().getType().toString();
	}

	public String getStringValue() {
		return value;
	}

	/**
	 * Changes only the cached text shown in the view; the property itself is not written.
	 */
	public void set(String str) {
		value = str;
	}

	public Identifier getIdentifier() {
		return prop.getIdentifier();
	}

	public void fillProperties() {}

	public Image getImage() {
		return null;
	}

	public Image getBoolImage() {
		// The match is exact and case-sensitive, so a value such as "True" or "1" gets no icon.
		if (this.getStringValue().equals("true"))
			return imageRegistry.get(CHECKED_IMAGE);
		if (this.getStringValue().equals("false")) return imageRegistry.get(UNCHECKED_IMAGE);
		return null;
	}

	public List<ViewItem> getProperties() {
		return propList;
	}

	public PropHandler getPropHandler() {
		return propHandler;
	}

	public Object getObject() {
		return prop;
	}

	public ViewItem getParent() {
		return parent;
	}

	public void set() {}

	public String getToolTip(IViewPart part) {
		String tooltip = prop.getIdentifier().getDescription();
		if (tooltip.equals("")) return null; //no tooltip when description is empty
		return tooltip;
	}

}
