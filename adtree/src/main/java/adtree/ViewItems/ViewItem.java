/*
 * Defines the items shown as rows in the JALROTRA tree view, plus base classes with default
 * answers so that a concrete item overrides only what it needs. Items are linked upward through
 * their parent: monitor lookup and refresh climb this chain, while property checks go down through
 * getProperties. Editable bases pair a JFace cell editor with getValue/setValue. Text editors
 * exchange strings, and combo editors exchange Integer indices into a label array. The int and
 * bool bases build on these by converting to and from string or index form.
 */
package adtree.ViewItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jalvilia.PropList;
import jalvilia.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

/** ViewItem represents an element displayed in an JALROTRA view, an items can be a string, curve, ... */
public interface ViewItem
{
    String getName();
    void setName(Object name);

    String getType();

    String getStringValue();

    Image getImage();

    List<ViewItem> getProperties();
    void fillProperties();

    Object getObject();

    ViewItem getParent();

    boolean canEdit();
    boolean canEditName();

    Object getValue();
    void setValue(Object value);

    void dispose();
	
	boolean isDeletable();
	void delete();

    void removeProperty(ViewItem item);

    CellEditor getCellEditor(Composite parent, Monitor monitor);

    String getToolTip(IViewPart part);

    Monitor getMonitor();

	boolean arePropertiesDefined();

	void refreshItem();

    public class Default implements ViewItem
    {
        /**
         * Every Default that does not override getProperties returns this same shared instance, so
         * a leaf item reports an empty child list.
         */
        public static final List<ViewItem> EMPTY_LIST = new ArrayList<ViewItem>();

        /**
         * Null for a root item; getMonitor and refreshItem stop climbing when they reach a null
         * parent.
         */
        ViewItem parent;

        public Default()
        {
        }

        public Default(ViewItem parent)
        {
            this.parent = parent;
        }

        public void fillProperties()
        {
            // Do nothing, does not have property to fill
        }

        public Image getImage()
        {
            return null;
        }

        public String getName()
        {
            return null;
        }
        
        public void setName(Object name)
        {
        }

        public Object getObject()
        {
            return null;
        }

        public ViewItem getParent()
        {
            return parent;
        }

        public List<ViewItem> getProperties()
        {
            return EMPTY_LIST;
        }

        public String getStringValue()
        {
            return null;
        }

        public String getType()
        {
            return null;
        }

		public boolean isDeletable()
		{
			return false;
		}

        public String getToolTip(IViewPart part)
        {
            return null;
        }

        public boolean canEdit()
        {
            return false;
        }

        public boolean canEditName()
        {
            return false;
        }

        public CellEditor getCellEditor(Composite parent, Monitor monitor)
        {
            return null;
        }
        
        public Object getValue()
        {
            return null;
        }
        
        public void setValue(Object value)
        {

        }

		public void delete()
		{
			// Default items are not deletable
		}
		
		public void removeProperty(ViewItem item)
        {
            // Default items do not have property so we cannot remove any of their property
        }

        /**
         * Recurses up the parent chain until an item overrides getMonitor, and returns null if the
         * root is reached first.
         */
        public Monitor getMonitor()
        {
            if (getParent() == null) return null;
            return getParent().getMonitor();
        }

        public void dispose()
        {
            // default, do nothing, used with dynamic ViewItems
        }

		/**
		 * Recursive check down the property tree. It stops at the first child that reports false.
		 * An item with no properties, such as any plain Default, returns true.
		 */
		public boolean arePropertiesDefined()
		{
			for (ViewItem vi : getProperties())
			{
				if (!vi.arePropertiesDefined())
				{
					return false;
				}
			}
			return true;
		}
        
		/**
		 * Climbs parents until one is a TaskCellItem and asks the monitor to refresh that
		 * ancestor. Without such an ancestor the climb ends silently at the root.
		 */
		public void refreshItem()
		{
			ViewItem parent = getParent();
			if(parent instanceof TaskCellItem)
			{
				// getMonitor is resolved through this item's own parent chain, and the monitor is
				// handed the TaskCellItem parent rather than this item.
				getMonitor().refresh(getParent());
			}
			else 
			{
				if(parent!=null)
					parent.refreshItem();
			}
		}
        
    }

    /**
     * Base for read-only rows; the overrides below give the same results as Default, so editing
     * stays off for every subclass that does not override them again.
     */
    abstract class NotEditableItem extends Default
    {
        public NotEditableItem()
        {
            super();
        }

        public NotEditableItem(ViewItem parent)
        {
            super(parent);
        }

        @Override
        public boolean canEdit()
        {
            return false;
        }

        @Override
        public CellEditor getCellEditor(Composite parent, Monitor monitor)
        {
            return null;
        }
        
        @Override
        public Object getValue()
        {
            return null;
        }
        
        @Override
        public void setValue(Object value)
        {

        }
    }

    /** StringItem is a representation for ViewItems containing a string. */
    abstract class StringItem extends Default
    {
        public abstract String getString();

        public abstract void setString(String s);

        @Override
        public String getStringValue()
        {
            return getString();
        }

        @Override
        public boolean canEdit()
        {
            return true;
        }

        @Override
        public CellEditor getCellEditor(Composite parent, Monitor monitor)
        {
            // The text editor produces a String on commit, which is why setValue can cast its
            // argument to String.
            return new TextCellEditor(parent);
        }
        
        @Override
        public Object getValue()
        {
            return getString();
        }
        
        @Override
        public void setValue(Object value)
        {
            setString((String)value);
        }
    }

    /**
     * Shows an int through the String editor path: getString formats the number and setString
     * parses the edited text back.
     */
    abstract class IntItem extends ViewItem.StringItem
    {
        public abstract int getInt();

        public abstract void setInt(int i);

        @Override
        public String getString()
        {
            return Integer.toString(getInt());
        }

        @Override
        public void setString(final String s)
        {
            try
            {
                // For "42" this calls setInt(42). Text that Integer.parseInt rejects, such as
                // "abc", null, or "3000000000", which is too large for an int, leaves the value
                // unchanged.
                setInt(Integer.parseInt(s));
            }
            catch (final Exception e)
            {
                // values that are not numbers are ignored
            }
        }
    }

    abstract class EnumItem extends Default
    {
        /**
         * Labels shown in the combo; getEnum is used as an index into this array, so it must lie
         * in 0..length-1.
         */
        private String[] elementsEnum;
        
        public EnumItem(String[] elementsEnum)
        {
            this.elementsEnum = elementsEnum;
        }
        
        public String[] getValues()
        {
            return elementsEnum;
        }
        
        public abstract int getEnum();
        public abstract void setEnum(int i);

        @Override
        public String getStringValue()
        {
            // An index outside the array throws ArrayIndexOutOfBoundsException here.
            return elementsEnum[getEnum()];
        }

        @Override
        public boolean canEdit()
        {
            return true;
        }

        @Override
        public CellEditor getCellEditor(Composite parent, Monitor monitor)
        {
            // READ_ONLY limits input to the listed labels, so the committed value is always a
            // valid index.
            ComboBoxCellEditor combo = new ComboBoxCellEditor(parent, elementsEnum, SWT.READ_ONLY);
            combo.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
            return combo;
        }

        @Override
        public Object getValue()
        {
            return getEnum();
        }

        @Override
        public void setValue(Object value)
        {
            // ComboBoxCellEditor reports the selected index as an Integer, which is why the cast
            // works. getValue returns an Integer, boxed from the int, for the same editor.
            setEnum((Integer) value);
        }
    }

    abstract class BoolItem extends EnumItem
    {
        /**
         * Order matters: index 0 is "false" and index 1 is "true", which matches getEnum.
         */
        public final static String[] values = new String[] {"false", "true"};
        
        public BoolItem()
        {
            super(values);
        }

        public abstract boolean getBool();

        public abstract void setBool(boolean b);

        @Override
        public int getEnum()
        {
            if (getBool())
            {
                return 1;
            }
            return 0;
        }

        @Override
        public void setEnum(int i)
        {
            // Any nonzero index counts as true; with the two labels only 1 reaches this branch as
            // true.
            setBool(i != 0);
        }
    }

    /**
     * Wraps a PropList and exposes each Property as a PropertyCellItem child whose parent is this
     * item.
     */
    class PropListItem extends NotEditableItem
    {
        PropList props;
        protected LinkedList<ViewItem> children = new LinkedList<ViewItem>();

        public PropListItem(PropList props)
        {
            this.props = props;
        }

        public void fillProperties()
        {
            // Children are appended, not replaced, so each call adds one more child per property.
            for (Property p : props)
            {
                children.add(new PropertyCellItem(p, this));
            }
        }

        public List<ViewItem> getProperties()
        {
            return children;
        }

        public Object getObject()
        {
            return props;
        }
    }

    /**
     * Generic read-only container; the wrapped object is returned by getObject, and children are
     * added by subclasses through add.
     */
    class ListItem extends NotEditableItem
    {
        Object object;
        protected LinkedList<ViewItem> children = new LinkedList<ViewItem>();

        public ListItem(Object object)
        {
            this.object = object;
        }

        protected void add(ViewItem item)
        {
            children.add(item);
        }

        public List<ViewItem> getProperties()
        {
            return children;
        }

        public Object getObject()
        {
            return object;
        }
    }

    /**
     * Fixed name/value row. The values are kept as strings, so setValue(5) stores "5" and
     * setValue(null) stores "null".
     */
    class DisplayItem extends NotEditableItem
    {
        private String name;
        private String value;

        public DisplayItem(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public DisplayItem(ViewItem parent, String name, String value)
        {
            super(parent);
            this.name = name;
            this.value = value;
        }

        @Override
        public Object getValue()
        {
            return value;
        }

        @Override
        public void setValue(Object value)
        {
            this.value = String.valueOf(value);
        }

        @Override
        public String getName()
        {
            return name;
        }
        
        @Override
        public void setName(Object name)
        {
            // String.valueOf also turns a null name into "null", so getName never returns null
            // after this call.
            this.name = String.valueOf(name);
        }

        public String getStringValue()
        {
            return value;
        }
    }
}
