/*
 * Callback interface that items use to report errors and to ask their view to refresh, show or
 * edit an item. ViewPartMonitor implements only the status-line messages for a view part and
 * leaves the other three methods to subclasses.
 */
package adtree.ViewItems;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;

public interface Monitor {
	void displayError(String message);
	void resetMessage();
	void refresh(ViewItem item);
	void show(ViewItem item);
	void edit(ViewItem item);
		
	abstract class ViewPartMonitor implements Monitor {
		private IStatusLineManager manager;
		private ViewPart part;
		
		public ViewPartMonitor(ViewPart part) {
			this.part = part;
		}
		
		/**
		 * Looks up the status line lazily and retries on each call until one is found. It casts
		 * the site to IViewSite, so the part must be a view.
		 */
		private boolean init(){
			if(manager == null){
				IWorkbenchPartSite site = part.getSite();
				IViewSite vSite = (IViewSite)site;
				IActionBars actionBars = vSite.getActionBars();
				if(actionBars != null)
					manager  = actionBars.getStatusLineManager();
			}
			if(manager != null)	
				return true;
			else
				return false;
		}

		public void displayError(String message) {
			if(init()) {
				manager.setMessage(message);
				manager.update(true);
			}
			else
				System.out.println("ERROR: " + message);
		}

		public void resetMessage() {
			if(init()) {
				// Clears both the error text and the normal message.
				manager.setErrorMessage(null);
				manager.setMessage(null);
			}
		}
	}
}
