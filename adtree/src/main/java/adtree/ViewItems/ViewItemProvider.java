package adtree.ViewItems;

/**
 * This interface describes an object that can be convert to a ViewItem
 * 
 */
public interface ViewItemProvider
{
    /**
     * The parent is the item the new one sits under; items use it to find their monitor and to
     * pass refreshes up.
     */
    public ViewItem getViewItem(ViewItem parent);
}
