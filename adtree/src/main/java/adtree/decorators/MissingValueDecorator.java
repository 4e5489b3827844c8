package adtree.decorators;

import adtree.ViewItems.ViewItem;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * This decorator adds a small icon to the item which don't have a set of properties specified.
 */
public class MissingValueDecorator implements ILightweightLabelDecorator {
	
	/**
	 * Identifier string for this decorator.
	 */
	public static String ID = "adtree.decorators.valuedecorator";

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	/**
	 * Always false, so a property change never causes an element to be decorated again.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * The element must be a ViewItem, or the cast throws. The overlay goes at the bottom left, and
	 * only when the item reports its properties as undefined.
	 */
	public void decorate(Object element, IDecoration decoration) {
		ViewItem vit = (ViewItem)element;
		ImageDescriptor descriptor = null;
		// The icon path is resolved from the bundle root.
		descriptor = ImageDescriptor.createFromFile(MissingValueDecorator.class, "/icons/deco-forbidden.png");
		if (!vit.arePropertiesDefined())
			decoration.addOverlay(descriptor, IDecoration.BOTTOM_LEFT);
	}
	
}
