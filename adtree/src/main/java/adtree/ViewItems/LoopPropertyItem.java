/*
 * Edits one iteration bound of a loop, chosen by kind. A negative stored bound means unset and is
 * shown as "unknown". Editing parses an integer and writes it to the loop, while deleting removes
 * the row and resets the bound to -1.
 */
package adtree.ViewItems;

import adtree.flowfacts.Loop;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

/**
 * Editable iteration bound (max, min or total) of a loop.
 */
public class LoopPropertyItem extends FlowFactItem {
	public static final String UNKNOWN = "unknown";
	private Loop tskL;
	/**
	 * Indexes KIND_NAMES and KIND_TOOLTIPS, so it must be 0, 1 or 2, or getName and getToolTip
	 * will throw.
	 */
	int kind = -1 ; //0 max, 1 min, 2 total

	public static final int MAX = 0, MIN = 1, TOTAL = 2; 
	public static final String[] KIND_NAMES = {"max", "min", "total"};
	public static final String[] KIND_TOOLTIPS = {
		"Maximum number of iterations per loop startup.",
		"Minimum number of iterations per loop startup.",
		"Total number of iterations overall program execution."};
	
	
	public LoopPropertyItem(ViewItem parent, Loop tskL, int kind) {
		super(parent, tskL);
		this.tskL = tskL;
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}
	
	@Override
	public String getName() {
		return KIND_NAMES[kind];
	}
	
	@Override
	public Image getImage() {
		return TaskCellItem.imageRegistry.get("loopProperty");
	}
	
	@Override
	public Object getObject() {
		// Because this is null, FlowFactItem.remove, which compares objects by identity, never
		// matches these rows.
		return null;
	}
	
	@Override
	public boolean canEdit() {
		return true;
	}
	
	@Override
	public String getStringValue() {
		// A max of -1 gives "unknown"; a max of 12 gives "12".
		int v = -1;
		switch(kind) {			
		case MAX:
			v = tskL.getMax();
			break;
		case MIN:
			v = tskL.getMin();
			break;
		case TOTAL:
			v = tskL.getTotal();
		}
		if(v < 0)
			return UNKNOWN;
		else
			return "" + v;
	}

	@Override
	public Object getValue() {
		int v = -1;
		switch(kind) {			
		case MAX:
			v = tskL.getMax();
			break;
		case MIN:
			v = tskL.getMin();
			break;
		case TOTAL:
			v = tskL.getTotal();
		}
		if(v < 0)
			return UNKNOWN;
		else
			return "" + v;
		
	}


	@Override
	public void setValue(Object value) {
		try  {
			// Text that is not a number, such as "abc", is dropped with no change and no refresh.
			// A negative number is stored and then reads as unknown.
			int v = Integer.parseInt(value.toString());
			switch(kind) {
			case MAX:
				tskL.setMax(v);
				break;
			case MIN:
				tskL.setMin(v);
				break;
			case TOTAL:
				tskL.setTotal(v);
			}
			refreshItem();
		}
		catch(NumberFormatException ex) {
			return;
		}
	}
	
	@Override
	public boolean isDeletable() {
		return true;
	}
	
	@Override
	public String getToolTip(IViewPart part) {
		return KIND_TOOLTIPS[kind];
	}
	
	@Override
	public void delete() {
		// The row is taken out of its parent first, and then the bound is reset to -1, which marks
		// it as unset.
		getParent().removeProperty(this);
		switch(kind) {
		case MAX:
			tskL.setMax(-1);
			break;
		case MIN:
			tskL.setMin(-1);
			break;
		case TOTAL:
			tskL.setTotal(-1);
		}		
	}
	
	public CellEditor getCellEditor(Composite parent, final Monitor monitor)
	{
		return new TextCellEditor(parent);
	}
	
	@Override
	public boolean arePropertiesDefined() {
		// Returns false exactly when the selected bound is negative; revealProblems relies on this
		// to find loops that still need a bound.
		switch(kind) {			
			case MAX:
				if(tskL.getMax() < 0)
					return false;
				break;
			case MIN:
				if(tskL.getMin() < 0)
					return false;
				break;
			case TOTAL:
				if(tskL.getTotal() < 0)
					return false;
				break;
		}
		return true;
	}
	
}
