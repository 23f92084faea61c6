package com.bea.ide.common.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * <code>ResourceDeltaHandler</code> is a convenience for subclasses that only
 * implement a few methods of the {@link IResourceDeltaHandler} API.
 */
public class ResourceDeltaHandler implements IResourceDeltaHandler {

	public void fileAdded(IFile file) {}
	public void fileChanged(IFile file) {}
	public void fileRemoved(IFile file) {}
	public boolean isFileInteresting(IFile file) { return false;}
	public void projectRemoved(IProject project) {}
	public void projectDescriptionChanged(IProject project) {}
	public void finished() {}
	public void starting() {}

}
