/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Failure of an engine call, with a user-readable message.
 */
public class JalrotraException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message	User-readable message.
	 */
	public JalrotraException(String message) {
		super(message);
	}
}
