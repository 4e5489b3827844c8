package adtree;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Layout of the JALROTRA perspective ("adtree.perspective1"): hierarchy and tasks on the left,
 * editors in the centre, properties, log, platform and console at the bottom.
 */
public class ADTREEPerspective implements IPerspectiveFactory {

	/**
	 * Identifiers of the plug-in views, in the order they are placed and offered as shortcuts.
	 */
	public static final String[] VIEWS = {
		"adtree.views.hierarchy.ViewHierarchy",
		"adtree.views.task.ViewTask",
		"adtree.views.property.ViewProperty",
		"adtree.views.log.LogView",
		"adtree.views.platform.NewPlatformView"
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editors = layout.getEditorArea();
		layout.addView(VIEWS[0], IPageLayout.LEFT, 0.25f, editors);
		layout.addView(VIEWS[1], IPageLayout.BOTTOM, 0.5f, VIEWS[0]);
		IFolderLayout bottom = layout.createFolder("adtree.bottom", IPageLayout.BOTTOM, 0.7f, editors);
		for(int i = 2; i < VIEWS.length; i++)
			bottom.addView(VIEWS[i]);
		bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		for(String id: VIEWS)
			layout.addShowViewShortcut(id);
	}

}
