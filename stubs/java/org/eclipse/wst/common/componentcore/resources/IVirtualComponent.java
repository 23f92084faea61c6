/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). A project's deployable component.
 */
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualComponent {

	IVirtualFolder getRootFolder();
}
