package jalrotra.graph.algo;

public interface StopCase {

	public boolean satisfactory();
	
	public static abstract class StopCaseTime implements StopCase {
		long start =0;
		long end = 0;
		/**
		 * End stays 0, so satisfactory() always returns true.
		 */
		public StopCaseTime(){};
		public StopCaseTime(long time) {
			super();
			this.start = System.currentTimeMillis();
			// Time is a duration in milliseconds from construction.
			this.end = this.start+time;
		}
		
		@Override
		public boolean satisfactory() {
			long time = System.currentTimeMillis();
			if (time >= this.end) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	class StopCaseCrossNumber extends StopCaseTime {
		int i =0;
		public StopCaseCrossNumber(long time) {
			super(time);
		}
		
		/**
		 * 
		 * @param nbCross number of crossing disposable so far
		 * @return true if stopping condition satisfied
		 */
		public boolean satisfactory(int nbCross) {
			// True once time is out or no crossing remains.
			return !(!super.satisfactory() && (0 != nbCross));
		}	
	}

	class StopCaseZ extends StopCaseTime {
	
		public StopCaseZ(long time) {
			super(time);
		}
		
		/**
		 * 
		 * @param newFz New z value
		 * @param oldFz Old Z value
		 * @return true if the time is out or the z value did not change
		 * @throws Exception
		 */
		public boolean satisfactory(int newFz, int oldFz) throws Exception {
			boolean timeout = super.satisfactory();
			// Printing does not change the result: true on timeout or when the z value is
			// unchanged.
			if (timeout) System.out.print("TIMEOUT !");
			return !(!timeout && (newFz != oldFz));
		}
	}

}
