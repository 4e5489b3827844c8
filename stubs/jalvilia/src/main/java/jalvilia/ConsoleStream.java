/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream receiving the text output of processors.
 */
public class ConsoleStream {
	private final OutputStream out;

	/**
	 * @param out	Where the text goes.
	 */
	public ConsoleStream(OutputStream out) {
		this.out = out;
	}

	synchronized void println(String line) {
		try {
			out.write((line + "\n").getBytes());
			out.flush();
		}
		catch(IOException e) {
			// output lost: nothing else to do
		}
	}
}
