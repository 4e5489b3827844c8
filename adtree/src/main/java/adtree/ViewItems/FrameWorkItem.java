/*
 * Property-list tree item for a workspace node. It is named after the node's file name, uses a
 * fixed workspace icon, and returns the parent it was given.
 */
package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.treenode.FrameWorkTreeNode;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class FrameWorkItem extends ViewItem.PropListItem {
	
	ViewItem parent = null;
	private static ImageRegistry imageRegistry = ADTREEPlugin
			.getDefault().getImageRegistry();
	private static final String WORKSPACE_IMAGE = "workspace";
	private FrameWorkTreeNode frameWork;
	/**
	 * Alternating image key and file name, declared once when the class loads.
	 */
	private static final String[] IMAGES = {
		WORKSPACE_IMAGE,
		"appointment-reminder.png",
	}; 
	
	static {
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	}

	public FrameWorkItem (FrameWorkTreeNode frame, ViewItem parent) {
		super(frame.getWorkSpace());
		this.frameWork = frame;
		this.parent = parent;
		// Runs last so that the workspace node and the parent are set before the properties are
		// built.
		fillProperties();
	
	}

	public Image getImage() {
		return imageRegistry.get(WORKSPACE_IMAGE);
	}

	@Override
	public String getName() {
		return "Workspace - \"" + this.frameWork.getFileName() + "\"";
	}

	@Override
	public ViewItem getParent() {
		return parent;
	}

}
