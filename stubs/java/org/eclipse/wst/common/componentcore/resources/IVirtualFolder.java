/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). A folder of a component's deployed
 * layout, at a runtime path.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IVirtualFolder {

	IVirtualFolder getFolder(String path);

	IPath getRuntimePath();

	/**
	 * Maps the project folder at the given path to this runtime path.
	 */
	void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor) throws CoreException;
}
