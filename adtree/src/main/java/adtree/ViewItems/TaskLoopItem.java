/*
 * Shows a loop flow fact with the loop icon, adding one child row per loop bound after the base
 * class's children.
 */
package adtree.ViewItems;

import adtree.flowfacts.Loop;

import org.eclipse.swt.graphics.Image;

/**
 * Items used to display loops.
 *
 */
public class TaskLoopItem extends FlowFactItem {

  Loop tskL;
  
  public TaskLoopItem(ViewItem parent, Loop loop) {
    super(parent, loop);
    tskL = loop;
  }
  
  public Loop getLoop() {
    return tskL;
  }

  
  public Image getImage() {
    return TaskCellItem.imageRegistry.get(TaskCellItem.LOOP_IMAGE);
  }
  
  /**
   * A MAX row is added when max is set or total is not, a MIN row when min is at least 0, and a
   * TOTAL row when total is at least 0. For example, max -1, min -1 and total -1 still yields a
   * MAX row.
   */
  public void fillProperties() {
    super.fillProperties();

    // property kinds: 0 = max, 1 = min, 2 = total
    if(tskL.getMax() >= 0 || tskL.getTotal() < 0)
      children.add(new LoopPropertyItem(this,tskL,LoopPropertyItem.MAX));
    
    if(tskL.getMin() >= 0)
      children.add(new LoopPropertyItem(this,tskL,LoopPropertyItem.MIN));
      
    if(tskL.getTotal() >= 0)
      children.add(new LoopPropertyItem(this,tskL,LoopPropertyItem.TOTAL));
  }

  /**
   * Unlike addProperty, this also refreshes the item, as removeProperty does.
   */
  public void addLoopItem(LoopPropertyItem item) {
	addProperty(item);
	refreshItem();
  }
	  
  public void addProperty(LoopPropertyItem item) {
	children.add(item);
  }
  
  @Override
  public void removeProperty(ViewItem item) {
	children.remove(item);
	refreshItem();
  }
  
}
