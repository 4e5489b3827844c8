/*
 * Shows a call-graph vertex with timing statistics as child rows. The numbers are formatted by one
 * shared French-locale DecimalFormat, and each helper applies its own pattern before formatting.
 */
package adtree.ViewItems;

import adtree.ADTREEPlugin;
import adtree.Task;
import adtree.callgraph.CVertex;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class PCGVertexItem  extends ViewItem.ListItem {

	private static ImageRegistry imageRegistry = ADTREEPlugin.getDefault()
			.getImageRegistry();
	private static final String PCGV_IMAGE = "pcg";
	private static final String WORKSPACE_IMAGE = "workspace";
	private static final String[] IMAGES = {
		PCGV_IMAGE,	"pcg.png",
		WORKSPACE_IMAGE, "appointment-reminder.png",
	}; 
	/**
	 * Shared by all instances, which is why number, percent and ratio each reset the pattern
	 * before formatting.
	 */
	private static NumberFormat nf = NumberFormat.getNumberInstance(Locale.FRANCE);
	private static DecimalFormat df = (DecimalFormat) nf;

	static { 
		ADTREEPlugin.getDefault().declareImages(IMAGES);
	};

	CVertex m_cvertex;
	ViewItem m_parent;
	Task	m_task;


	public PCGVertexItem (CVertex cv, ViewItem parent) {
		super (cv);
		m_cvertex = cv;
		m_parent = parent;
		m_task = null;
		fillProperties();
	}

	@Override
	public void fillProperties() {
		long ttime = m_cvertex.getTotalTime();
		long ttimecall = m_cvertex.getTotalTimeCall();
		double perc = m_cvertex.getPercent(true);

		// The statistics are added only when the total time is positive, which keeps ttime from
		// being a zero divisor.
		if(ttime > 0){
			this.children.add(new PropertyCustomItem (null,
					"Total Time ",
					null,
					number(ttime) + " cycles",
					imageRegistry.get(WORKSPACE_IMAGE), this));
			this.children.add(new PropertyCustomItem (null,
					"Percent",
					null,
					percent(perc),
					imageRegistry.get(WORKSPACE_IMAGE), this));
			this.children.add(new PropertyCustomItem (null,
					"Total Time in Called Functions",
					null,
					number(ttimecall) + " cycles",
					imageRegistry.get(WORKSPACE_IMAGE), this));
			// With ttime 1000 and ttimecall 250 this gives 25.0, formatted as "25,000 %".
			this.children.add(new PropertyCustomItem (null,
					"Percent of Called Functions",
					null,
					percent(ttimecall*100.0/ttime),
					imageRegistry.get(WORKSPACE_IMAGE), this));
			// With the same numbers, 250/750 gives about 0.33, formatted as "0,3 : 1". If all the
			// time is spent in calls, the double division by zero gives infinity rather than
			// throwing.
			this.children.add(new PropertyCustomItem (null,
					"Ratio In:Out",
					null,
					ratio( (double)ttimecall / (double)(ttime-ttimecall) ),
					imageRegistry.get(WORKSPACE_IMAGE), this));
		}
		// The base properties are appended after the statistics rows.
		super.fillProperties();
	}

	public Image getImage() {
		return imageRegistry.get( PCGV_IMAGE );
	}

	@Override
	public String getName() {
		return m_cvertex.toString();
	}

	@Override
	public ViewItem getParent() {
		return m_parent;
	}


	private String number(long num) {
		// Groups digits in threes using the locale's grouping separator.
		df.applyPattern("###,###");
		return df.format(num);
	}

	/**
	 * Clamps the value to the range 0 to 100; the negated test also turns NaN into 0. Values of 10
	 * or more get three decimals and smaller ones get four, so 42.1 gives "42,100 %" and 5.5 gives
	 * "5,5000 %".
	 */
	private String percent(double num) {
		if(num > 100.0) num = 100.0;
		if(!(num >= 0.0)) num = 0.0;
		if(num >= 10.0) {
			df.applyPattern("###.000");
			return df.format(num) + " %";
		} else {
			df.applyPattern("0.0000");
			return df.format(num) + " %";	
		}		 
	}

	private String ratio(double num) {
		df.applyPattern("###,##0.0");
		return df.format(num) + " : 1";
	}

}
