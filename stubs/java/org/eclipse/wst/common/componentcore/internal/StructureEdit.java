/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). Reads the project's component file
 * .settings/org.eclipse.wst.common.component and writes it back when its mappings changed.
 */
package org.eclipse.wst.common.componentcore.internal;

import headless.WorkspaceXml;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StructureEdit {

	private final IFile file;
	private final Document document;
	private final WorkbenchComponent component;

	private StructureEdit(IFile file) throws CoreException {
		this.file = file;
		document = WorkspaceXml.read(file);
		component = new WorkbenchComponent((Element) document.getElementsByTagName("wb-module").item(0));
	}

	public static StructureEdit getStructureEditForWrite(IProject project) throws CoreException {
		return new StructureEdit(project.getFile(".settings/org.eclipse.wst.common.component"));
	}

	public WorkbenchComponent getComponent() {
		return component;
	}

	public void saveIfNecessary(IProgressMonitor monitor) throws CoreException {
		if (component.update()) {
			WorkspaceXml.write(document, file);
		}
	}

	public void dispose() {
	}
}
