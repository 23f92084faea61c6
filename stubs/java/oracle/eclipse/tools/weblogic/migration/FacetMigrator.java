/*
 * Stand-in for OEPE's WebLogic support, not served by any registry: retargets faceted projects
 * to the facet runtime that a WTP server runtime stands for.
 */
package oracle.eclipse.tools.weblogic.migration;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.internal.facets.FacetUtil;

@SuppressWarnings("restriction")
public class FacetMigrator {

	public IStatus migrateProjects(Set<IProject> projects, IRuntime runtime, IProgressMonitor monitor) {
		monitor.beginTask("Migrating to " + runtime.getName(), projects.size());
		try {
			org.eclipse.wst.common.project.facet.core.runtime.IRuntime target = FacetUtil.getRuntime(runtime);
			if (target == null) {
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.weblogic", 0, runtime.getName() + " is no facet runtime", null);
			}
			for (IProject project : projects) {
				IFacetedProject facetedProject = ProjectFacetsManager.create(project);
				if (facetedProject != null) {
					facetedProject.setTargetedRuntimes(Collections.singleton(target), null);
					facetedProject.setPrimaryRuntime(target, null);
				}
				monitor.worked(1);
			}
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		} finally {
			monitor.done();
		}
	}
}
