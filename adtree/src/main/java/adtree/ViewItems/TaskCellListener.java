/*
 * Callbacks for a task cell's script changes and newly found unresolved controls.
 */
package adtree.ViewItems;

import adtree.scripts.Script;

public interface TaskCellListener {

  public void scriptChange(Script scr);

  public void unresolvedFound(String name, String address);
}
