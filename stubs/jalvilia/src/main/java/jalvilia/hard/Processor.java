/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia.hard;

import java.util.List;

/**
 * Plain in-order processor: a fetch and an execute stage; an instruction costs the largest stage
 * latency.
 */
public class Processor {
	private final String arch;
	private final List<Stage> stages;

	/**
	 * @param arch		Architecture.
	 * @param latency	Latency of the execute stage.
	 */
	public Processor(String arch, int latency) {
		this.arch = arch;
		stages = List.of(new Stage("FE", 0, 1), new Stage("EX", 1, latency));
	}

	/** @return the cycles one instruction costs. */
	public int getCycles() {
		int c = 0;
		for(Stage s : stages)
			c = Math.max(c, s.getLatency());
		return c;
	}

	/** @return the architecture. */
	public String getArch() {
		return arch;
	}

	/** @return who describes the processor. */
	public String getBuilder() {
		return "jalvilia stand-in";
	}

	/** @return the model. */
	public String getModel() {
		return "plain";
	}

	/** @return the frequency in Hz, 0 = unknown. */
	public long getFreq() {
		return 0;
	}

	/** @return the queues. */
	public Iterable<Queue> getQueues() {
		return List.of(new Queue(stages.get(0), stages.get(1)));
	}

	/** @return the stages. */
	public Iterable<Stage> getStages() {
		return stages;
	}

	/**
	 * @param props	Property list (a workspace).
	 * @param id	jalrotra::hard::PROCESSOR, or null.
	 * @return		The processor, or null.
	 */
	public static Processor fromProp(jalvilia.PropList props, jalvilia.Identifier id) {
		Object v = props == null || id == null ? null : props.getProp(id);
		return v instanceof Processor ? (Processor)v : null;
	}
}
