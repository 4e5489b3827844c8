package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.Task;

import jalvilia.BasicBlock;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The item containing the basic block.
 */
public class BBItem extends ViewItem.PropListItem {

	/** the registry which contains all images available in this class */
	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault()
			.getImageRegistry();

	// images names in the registry
	/** basic block icon */
	private static final String BB_IMAGE = "bb";
	/** workspace icon */
	private static final String WORKSPACE_IMAGE = "workspace";

	/** list of all images available in this class */
	private static final String[] IMAGES = { BB_IMAGE, "bb.png",
			WORKSPACE_IMAGE, "appointment-reminder.png" };

	static {
		// IMAGES lists each registry name followed by its icon file. The images are declared once,
		// when the class is loaded, before any item asks the registry for one.
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	}

	/** the basic block */
	BasicBlock bb;
	/** the parent item of this item */
	ViewItem parent;
	/** the task currently selected */
	Task task;

	/**
	 * Constructor.
	 * 
	 * @param bblock
	 *            the basic block
	 * @param task
	 *            the task currently selected
	 * @param parent
	 *            the parent
	 */
	public BBItem(BasicBlock bblock, Task task, ViewItem parent) {
		super(bblock);
		this.bb = bblock;
		this.parent = parent;
		this.task = task;
		// Runs after bb and task are assigned, because the timing rows read both.
		fillProperties();
	}

	/**
	 * Print a value as a percentage.
	 * 
	 * @param num
	 *            the number to print
	 * @return the formatted percentage
	 */
	private String percent(double num) {
		// Shares of 1% or more get two decimals. Smaller shares get four so they do not print as
		// 0.00%: 0.00345 prints "0.0035%".
		if (num >= 1.0) {
			return String.format("%.2f%%", num);
		} else {
			return String.format("%.4f%%", num);
		}
	}

	/**
	 * Fill the properties of the item.
	 */
	@Override
	public void fillProperties() {

		if (task != null) {
			long ttime = task.getTotalTime(bb);
			// A negative time is skipped, so neither the time row nor the percent row appears. The
			// percent is ttime * 100 / WCET: 250 cycles of a 1000-cycle WCET prints "25.00%". With
			// a WCET of 0 the double division gives Infinity or NaN rather than an exception.
			if (ttime >= 0) {
				children.add(new PropertyCustomItem(null, "Total Time", null,
						ttime + " cycles", imageRegistry.get(BB_IMAGE), this));
				children.add(new PropertyCustomItem(null, "Percent", null,
						percent(ttime * 100.0 / task.getWCET()),
						imageRegistry.get(WORKSPACE_IMAGE), this));
			}
			// The overall figure is looked up by the block's address, not by the block object, and
			// is shown only when it is not negative.
			long otime = task.getTotalTime(bb.getAddress());
			if (otime >= 0) {
				children.add(new PropertyCustomItem(null, "Overall Total Time",
						null, otime + " cycles", imageRegistry.get(BB_IMAGE),
						this));
				children.add(new PropertyCustomItem(null, "Overall Percent",
						null, percent(otime * 100.0 / task.getWCET()),
						imageRegistry.get(WORKSPACE_IMAGE), this));
			}
		}
		// Called last, so the timing rows come before whatever the superclass adds.
		super.fillProperties();
	}

	/**
	 * Get the image associated to this item.
	 * 
	 * @return the image
	 */
	public Image getImage() {
		return imageRegistry.get(BB_IMAGE);
	}

	/**
	 * Get the name of this item.
	 * 
	 * @return the name
	 */
	public String getName() {
		return "BasicBlock - " + bb.getAddress();
	}

	/**
	 * Get the parent item.
	 * 
	 * @return the parent item
	 */
	public ViewItem getParent() {
		return parent;
	}

}
