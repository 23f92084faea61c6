/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). A <wb-resource deploy-path=…
 * source-path=…/> mapping of the component file.
 */
package org.eclipse.wst.common.componentcore.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

public class ComponentResource {

	private final IPath runtimePath;
	private final IPath sourcePath;
	Element element;

	public ComponentResource(IPath runtimePath, IPath sourcePath) {
		this.runtimePath = runtimePath.makeAbsolute();
		this.sourcePath = sourcePath;
	}

	ComponentResource(Element element) {
		this(new Path(element.getAttribute("deploy-path")), new Path(element.getAttribute("source-path")));
		this.element = element;
	}

	public IPath getRuntimePath() {
		return runtimePath;
	}

	public IPath getSourcePath() {
		return sourcePath;
	}
}
