/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia.hard;

import java.util.List;

/**
 * Instruction queue between two stages.
 */
public class Queue {
	private final Stage input, output;

	/**
	 * @param input		Stage filling the queue.
	 * @param output	Stage emptying it.
	 */
	public Queue(Stage input, Stage output) {
		this.input = input;
		this.output = output;
	}

	/** @return the stage filling the queue. */
	public Stage getInput() {
		return input;
	}

	/** @return the stage emptying the queue. */
	public Stage getOutput() {
		return output;
	}

	/** @return the stages working inside the queue (none). */
	public Iterable<Stage> getInternals() {
		return List.of();
	}

	/** @return the name. */
	public String getName() {
		return "IQ";
	}

	/** @return the capacity. */
	public int getSize() {
		return 2;
	}
}
