/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). Works on the project's
 * .settings/org.eclipse.wst.common.component file through StructureEdit.
 */
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.ComponentResource;
import org.eclipse.wst.common.componentcore.internal.StructureEdit;
import org.eclipse.wst.common.componentcore.internal.impl.ResourceTreeRoot;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

public class ComponentCore {

	public static IVirtualComponent createComponent(final IProject project) {
		// This component answers only getRootFolder, unlike WTP's IVirtualComponent, which also
		// gives its project, name and references.
		return new IVirtualComponent() {
			public IVirtualFolder getRootFolder() {
				return new VirtualFolder(project, Path.ROOT);
			}
		};
	}

	private static class VirtualFolder implements IVirtualFolder {

		private final IProject project;
		private final IPath runtimePath;

		VirtualFolder(IProject project, IPath runtimePath) {
			this.project = project;
			this.runtimePath = runtimePath;
		}

		public IVirtualFolder getFolder(String path) {
			return new VirtualFolder(project, runtimePath.append(path));
		}

		public IPath getRuntimePath() {
			return runtimePath;
		}

		public void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor) throws CoreException {
			StructureEdit edit = StructureEdit.getStructureEditForWrite(project);
			try {
				IPath source = projectRelativePath.makeAbsolute();
				for (ComponentResource resource : ResourceTreeRoot.getDeployResourceTreeRoot(edit.getComponent())
						.findModuleResources(runtimePath, 0)) {
					if (resource.getSourcePath().equals(source)) {
						return;
					}
				}
				edit.getComponent().getResources().add(new ComponentResource(runtimePath, source));
				edit.saveIfNecessary(monitor);
			} finally {
				// In this stub dispose does nothing, unlike WTP, where it releases the shared
				// component model.
				edit.dispose();
			}
		}
	}
}
