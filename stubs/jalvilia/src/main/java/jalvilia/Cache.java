/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Plain cache description (the WCET computation of the stand-in assumes every access hits).
 */
public class Cache {
	private final int size = 4096, block = 16, ways = 2;

	Cache() {
	}

	/** @return the number of blocks. */
	public int getBlockCount() {
		return size / block;
	}

	/** @return the block size in bytes. */
	public int getBlockSize() {
		return block;
	}

	/** @return the cache size in bytes. */
	public int getCacheSize() {
		return size;
	}

	/** @return the miss penalty in cycles. */
	public int getMissPenalty() {
		return 10;
	}

	/** @return the replacement policy code (1 = LRU). */
	public int getReplacementPolicy() {
		return 1;
	}

	/** @return the number of rows (sets). */
	public int getRowCount() {
		return size / block / ways;
	}

	/** @return the associativity. */
	public int getWayCount() {
		return ways;
	}

	/** @return the write policy code (0 = write-through). */
	public int getWritePolicy() {
		return 0;
	}

	/**
	 * @param p	Policy code.
	 * @return	Its name.
	 */
	public static String getReplacementPolicyName(int p) {
		return p == 1 ? "LRU" : "unknown";
	}

	/**
	 * @param p	Policy code.
	 * @return	Its name.
	 */
	public static String getWritePolicyName(int p) {
		return p == 0 ? "write-through" : "unknown";
	}
}
