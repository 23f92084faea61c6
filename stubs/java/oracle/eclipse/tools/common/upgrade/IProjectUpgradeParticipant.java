/*
 * Stand-in for OEPE (Oracle Enterprise Pack for Eclipse), not served by any registry: the
 * participant type that OEPE's project-upgrade wizard calls, written from its callers in
 * com.bea.ide.common.upgrade.
 */
package oracle.eclipse.tools.common.upgrade;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectUpgradeParticipant {

	boolean check(IProject project) throws CoreException;

	void execute(IProject project, IProgressMonitor monitor) throws CoreException;

	/**
	 * A change that a participant will make to one resource.
	 */
	public static final class Action {

		public enum Type {
			EDIT
		}

		private final Type type;
		private final IResource resource;

		public Action(Type type, IResource resource) {
			this.type = type;
			this.resource = resource;
		}

		public String toString() {
			return type + " " + resource.getProjectRelativePath();
		}
	}
}
