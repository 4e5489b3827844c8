package jalrotra.graph.layout;

/**
 * An observer of a layout process by a layout algorithm.
 *
 */
public interface LayoutObserver {
	/**
	 * Shared do-nothing instance for callers that need an observer but want no reports.
	 */
	public static final LayoutObserver NULL = new NullObserver();


	/**
	 * Called when a layout process begins
	 * @param step	steps count.
	 */
	public void begin(int step);

	/**
	 * Called when the layout process advances.
	 *
	 * @param message	Message.
	 */
	public void next(String message);

	/**
	 * Called to report a warning.
	 * @param message	Warning message.
	 */
	public void warning(String message);


	/**
	 * Called when the layout process ends.
	 */
	public void end();


	/**
	 * Null observer doing nothing.
	 */
	public static class NullObserver implements LayoutObserver {

		@Override
		public void begin(int step) {
		}

		@Override
		public void end() {
		}

		@Override
		public void next(String message) {
		}

		@Override
		public void warning(String message) {
		}

	};

	/**
	 * Standard observer of layout process simply printing message on standard error.
	 */
	public static class StandardObserver implements LayoutObserver {
		/**
		 * count is the step total given to begin; index is the number of steps reported since.
		 */
		int count, index;

		@Override
		public void begin(int step) {
			count = step;
			index = 0;
			System.err.println("LAYOUT(0%): layouting...");
		}

		@Override
		public void end() {
			System.err.println("LAYOUT(100%): completed");
		}

		@Override
		public void next(String message) {
			index++;
			// Integer percent: step 3 of 8 prints 37%. begin must set a nonzero count first,
			// otherwise the division throws ArithmeticException.
			System.err.println("LAYOUT(" + (index * 100 / count) + "%): " + message);
		}

		@Override
		public void warning(String message) {
			System.err.println("LAYOUT: WARNING: " + message);
		}

	}

}
