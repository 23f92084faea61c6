/*
 * Stand-in for the install delegates of the WLI and AquaLogic facets, not served by any
 * registry: records on the project (persistent property com.bea.wli.ide.jpd:<facet id>) the
 * facet version installed and the install config it was given.
 */
package com.bea.wli.ide.jpd;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class FacetInstallDelegate implements IDelegate {

	public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
			throws CoreException {
		project.setPersistentProperty(new QualifiedName("com.bea.wli.ide.jpd", fv.getProjectFacet().getId()),
				fv.getVersionString() + (config == null ? "" : " " + config));
	}
}
