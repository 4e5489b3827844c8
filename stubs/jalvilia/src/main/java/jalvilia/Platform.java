/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

/**
 * Platform of a program, identified from its ELF header.
 */
public class Platform {
	private final Identification id;

	Platform(String arch, String abi, String machine) {
		id = new Identification(arch, abi, machine);
	}

	/** @return the identification. */
	public Identification getIdentification() {
		return id;
	}

	/**
	 * Architecture, ABI and machine names.
	 */
	public static class Identification {
		private final String arch, abi, machine;

		Identification(String arch, String abi, String machine) {
			this.arch = arch;
			this.abi = abi;
			this.machine = machine;
		}

		/** @return the ABI (ELF OS ABI). */
		public String getAbi() {
			return abi;
		}

		/** @return the architecture, as "x86_64". */
		public String getArchitecture() {
			return arch;
		}

		/** @return the machine (objdump file format). */
		public String getMachine() {
			return machine;
		}
	}
}
