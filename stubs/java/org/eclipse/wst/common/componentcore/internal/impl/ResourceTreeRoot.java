/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). Finds a component's resource
 * mappings by runtime (deploy) path.
 */
package org.eclipse.wst.common.componentcore.internal.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.internal.ComponentResource;
import org.eclipse.wst.common.componentcore.internal.WorkbenchComponent;

/**
 * Each call walks the component's current mappings and keeps those whose runtime path equals the
 * absolute form of the argument; flags are ignored, and no match gives an empty array.
 */
public class ResourceTreeRoot {

	private final WorkbenchComponent component;

	private ResourceTreeRoot(WorkbenchComponent component) {
		this.component = component;
	}

	public static ResourceTreeRoot getDeployResourceTreeRoot(WorkbenchComponent component) {
		return new ResourceTreeRoot(component);
	}

	public ComponentResource[] findModuleResources(IPath runtimePath, int flags) {
		List<ComponentResource> found = new ArrayList<ComponentResource>();
		for (ComponentResource resource : component.getResources()) {
			if (resource.getRuntimePath().equals(runtimePath.makeAbsolute())) {
				found.add(resource);
			}
		}
		return found.toArray(new ComponentResource[found.size()]);
	}
}
