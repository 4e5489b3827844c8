/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Separate instruction and data caches.
 */
public class CacheConfiguration {
	private final Cache icache = new Cache(), dcache = new Cache();

	CacheConfiguration() {
	}

	/** @return the data cache. */
	public Cache getDataCache() {
		return dcache;
	}

	/** @return the instruction cache. */
	public Cache getInstCache() {
		return icache;
	}

	/**
	 * @param props	Property list (a workspace).
	 * @param id	jalrotra::hard::CACHE_CONFIGURATION.
	 * @return		The configuration, or null.
	 */
	public static CacheConfiguration fromProp(PropList props, Identifier id) {
		Object v = props == null || id == null ? null : props.get(id);
		return v instanceof CacheConfiguration ? (CacheConfiguration)v : null;
	}
}
