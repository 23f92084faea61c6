/*
 * Stand-in for OEPE (Oracle Enterprise Pack for Eclipse), not served by any registry: the base
 * class of project-upgrade participants. The wizard (ProjectUpgradeWizard) calls check, then
 * prepare to list the requested actions, then execute.
 */
package oracle.eclipse.tools.common.upgrade;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractProjectUpgradeParticipant implements IProjectUpgradeParticipant {

	protected abstract void prepare(IProject project, Set<Action> requestedActions) throws CoreException;
}
