package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.SourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * This class represents the list of paths for the debugging file tree-like architecture.
 */
public class DebugInfoItem extends ViewItem.Default {

	/** the registry which contains all images available in this class */
	static ImageRegistry m_imageRegistry = ADTREEPlugin.getDefault().getImageRegistry();

	/**
	 * Registry names. Each icon file is the name plus ".png", as listed in IMAGES.
	 */
	private static final String DEBUGPATHS_IMAGE = "debugpath";
	private static final String PATHS_IMAGE = "path";
	private static final String SUBSTITUTION_IMAGE = "substitution";

	/** list of all images available in this class */
	private static final String[] IMAGES = {DEBUGPATHS_IMAGE, DEBUGPATHS_IMAGE+".png", PATHS_IMAGE, PATHS_IMAGE+".png", SUBSTITUTION_IMAGE, SUBSTITUTION_IMAGE+".png" };

	static {
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	}

	/** Parent */
	private ViewItem m_parent;

	/** The path for the current file and the substitutions */
	private SourceManager m_srcManager;

	/** The debug paths of the current task */
	private List<ViewItem> m_debugPathsList =  new ArrayList<ViewItem>();

	/** The property for the different paths in the debug paths */
	private PropertyCustomItem m_pathsItemsProp;

	/** The property for the different substitutions in the source manager */
	private PropertyCustomItem m_subsItemsProp;
	
	/**
	 * Constructor
	 * @param parent the parent item
	 * @param srcMan the source manager that contains the paths
	 */
	public DebugInfoItem(ViewItem parent, SourceManager srcMan) {
		m_parent = parent;
		m_srcManager = srcMan;
		// Two fixed group rows, paths then substitutions. Their order in the list is the display
		// order.
		m_pathsItemsProp = new PropertyPathItem(m_imageRegistry.get(PATHS_IMAGE), this);
		m_subsItemsProp = new PropertySubstitutionItem(m_imageRegistry.get(SUBSTITUTION_IMAGE), this);
		m_debugPathsList.add(m_pathsItemsProp);
		m_debugPathsList.add(m_subsItemsProp);

		// Existing paths and substitutions become children once, at construction. Later additions
		// go through addDPPropertyItem.
		for (String path : m_srcManager.getPaths()) {
			DebugPathItem item = new DebugPathItem(m_pathsItemsProp, m_srcManager, path);
			m_pathsItemsProp.addProperty(item);
		}

		for (SourceManager.Substitution sub : m_srcManager.getSubstitutions()) {
			DebugSubstitutionItem item = new DebugSubstitutionItem(m_subsItemsProp, m_srcManager, sub);
			m_subsItemsProp.addProperty(item);
		}
	}

	public String getName() {
		return "Debug Paths";
	}

	public Image getImage() {
		return m_imageRegistry.get(DEBUGPATHS_IMAGE);
	}

	public ViewItem getParent() {
		return m_parent;
	}

	public List<ViewItem> getProperties() {
		return m_debugPathsList;
	}

	/**
	 * Add a new item to the paths in debug.
	 * @param kind type of item to be added (1 for a path, otherwise a substitution)
	 * @return the added object.
	 */
	public ViewItem addDPPropertyItem(int kind) {
		// Kind 1 adds a path and any other value adds a substitution, matching the kinds that
		// DebugPathItem and DebugSubstitutionItem return. The placeholder path "path" is not
		// registered in the source manager here, while a new substitution is added to it at once.
		ViewItem item;
		if (kind == 1) {
			item = new DebugPathItem(m_pathsItemsProp, m_srcManager, "path");
			m_pathsItemsProp.addProperty(item);			
		} 
		else {
			SourceManager.Substitution sub = new SourceManager.Substitution("prefix", "text");
			item = new DebugSubstitutionItem(m_subsItemsProp, m_srcManager, sub);
			m_srcManager.add(sub);
			m_subsItemsProp.addProperty(item);
		}
		// Refreshed so the new row is visible before the caller edits the returned item.
		refreshItem();
		return item;
	}
}
