package adtree;

/**
 * Interface of a "monitor" that may be receive
 * error and alert messages.
 */
public interface Monitor {	
	
	/**
	 * Report a serious error.
	 * @param message	Error message.
	 */
	public void error(String message);
	
	/**
	 * Report a light warning.
	 * @param message	Warning message.
	 */
	public void warn(String message);
	
	/**
	 * Report an information message.
	 * @param message	Information message.
	 */
	public void info(String message);
}
