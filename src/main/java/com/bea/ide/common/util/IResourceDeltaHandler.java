package com.bea.ide.common.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * <code>IResourceDeltaHandler</code> is used in conjunction with
 * a {@link ResourceDeltaProcessor} to receive notifications of events
 * for files that are of interest.
 */
public interface IResourceDeltaHandler {

	/* These are called when a resource delta has started and stopped being processed. */
	public void starting();
	public void finished();
	
	/* General project events */
	public void projectRemoved(IProject project);
	public void projectDescriptionChanged(IProject project);
	
	/* File-level events: only registered if isFileInteresting() returns true */
	public void fileAdded(IFile file);
	public void fileChanged(IFile file);
	public void fileRemoved(IFile file);

	/* Use this method to filter and remove notification calls for uninteresting files */
	public boolean isFileInteresting(IFile file);

}
