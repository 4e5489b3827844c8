package cnature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Stand-in for the C project nature of the host IDE's C development tools, which Debian 12 does
 * not serve: it only marks a project as a C project, as ADTREE's "Open with JALROTRA" asks.
 */
public class CNature implements IProjectNature {
	private IProject project;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configure() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deconfigure() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IProject getProject() {
		return project;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
