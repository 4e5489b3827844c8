package adtree.util;

import java.text.DecimalFormat;

import jalvilia.hard.Processor;

/**
 * Utility class for formatting different units.
 * 
 *
 */
public class Unit {
	
	private static String[] byte_units = { " b", " Kb", " Mb", " Gb" };
	private static DecimalFormat decimal = new DecimalFormat("###.###");

	/**
	 * Compute a string equivalent of the given size in bytes
	 * without losing info.
	 */
	public static String toBytes(int size) {
		
		// Zero?
		if(size == 0)
			return "4 Gb";
		
		// Eat by 1024
		int pow = 0;
		while(size % 1024 == 0) {
			size /= 1024;
			pow++;
			if(pow == byte_units.length - 1)
				break;
		}		
		
		// Build the string
		return Integer.toString(size) + byte_units[pow];
	}

		
	/**
	 * Convert the given time in seconds and
	 * return a string to represent it.
	 * @param time	Time to represent.
	 * @return		String representing the time.
	 */
	public static String timeToString(double time) {
		String unit = "s";
		
		// Set the unit
		if(time < 1.e-6) {
			unit = "ns";
			time /= 1.e-9;
		}
		if (time < 1.e-3) {
			unit = "µs";
			time /= 1.e-6;
		}
		else if (time < 1) {
			unit = "ms";
			time /= 1.e-3;
		}
		
		// Build the string
		return decimal.format(time) + " " + unit;
	}

	
	public static String cyclesToString(long time, Processor proc) {
		StringBuffer buf = new StringBuffer();
		buf.append(Long.toString(time));
		buf.append(" cycles");
		if(proc != null && proc.getFreq() != 0) {
			buf.append(" (");
			buf.append(timeToString((double)time / proc.getFreq()));
			buf.append(")");
		}
		return buf.toString(); 
	}

	
	/**
	 * Convert the given frequency to string.
	 */
	public static String frequencyToString(long freq) {
		
		// Null frequency ?
		if(freq == 0)
			return "undefined";
		
		// Set the unit
		String unit = "Hz";
		double val = freq;
		if(freq > 1000000.0) {
			unit = "MHz";
			val /= 1000000.0;
		}
		else if(freq > 1000.0) {
			unit = "KHz";
			val /= 1000.0;
		}
		
		// Build a string
		return val + " " + unit;
	}

}
