/*
 * Walks an Eclipse workspace resource delta and reports project removals, project description
 * changes and file additions, content changes and removals to a handler. resourceChanged accepts
 * only POST_CHANGE events and passes the root delta to processResourceDelta. That method wraps the
 * whole walk in the handler's starting and finished calls, and an anonymous visitor descends
 * through every child delta. Files are reported only when the handler says they are interesting.
 */
package com.bea.ide.common.util;

import com.bea.ide.common.CommonPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>ResourceDeltaProcessor</code> provides a simple and useful means
 * of listening to resource changes and acting accordingly.
 */
public class ResourceDeltaProcessor implements IResourceChangeListener {

	/**
	 * Receives every callback; it is set once in the constructor.
	 */
	private IResourceDeltaHandler deltaHandler;

	/**
	 * Creates a new <code>ResourceDeltaProcessor</code> that will handle all
	 * events using the passed-in <code>IResourceDeltaHandler</code>.
	 * @param deltaHandler
	 */
	public ResourceDeltaProcessor(IResourceDeltaHandler deltaHandler) {
		this.deltaHandler = deltaHandler;
	}

	/**
	 * Handle the given resource change event. This only takes effect for
	 * {@link IResourceChangeEvent#POST_CHANGE} events.
	 * @param resourceChangeEvent - the resource change event to process
	 */
	public void resourceChanged(IResourceChangeEvent resourceChangeEvent) {
		// Other event types are ignored, and this path passes a null monitor.
		if(resourceChangeEvent.getType() == IResourceChangeEvent.POST_CHANGE) {
			processResourceDelta(resourceChangeEvent.getDelta(), null);
		}
	}
	
	public void processResourceDelta(IResourceDelta resourceDelta, IProgressMonitor monitor) {
		deltaHandler.starting();
		try {
			IResourceDeltaVisitor resourceDeltaVisitor = new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta delta) {
					int deltaKind = delta.getKind();
					int deltaFlags = delta.getFlags();
							
					IResource deltaResource = delta.getResource();
					// The project and file checks are separate ifs, and each delta matches at most
					// one resource type.
					if(deltaResource.getType() == IResource.PROJECT) {
						if(deltaKind == IResourceDelta.REMOVED) {
							deltaHandler.projectRemoved((IProject)deltaResource);
						} else if(deltaKind == IResourceDelta.CHANGED) {
							// A changed project with no DESCRIPTION flag gets no callback.
							if((deltaFlags & IResourceDelta.DESCRIPTION) != 0) {
								deltaHandler.projectDescriptionChanged((IProject)deltaResource);
							}
						}
					}
					
					if(deltaResource.getType() == IResource.FILE) {
						IFile file = (IFile)deltaResource;
						if(deltaHandler.isFileInteresting(file)) {
							// The tests run in order; a CHANGED file delta without the CONTENT
							// flag, such as a marker-only change, reports nothing.
							if((deltaKind & IResourceDelta.ADDED) != 0) {
								deltaHandler.fileAdded(file);
							} else if((deltaKind & IResourceDelta.CHANGED) != 0 && (deltaFlags & IResourceDelta.CONTENT) != 0) {
								deltaHandler.fileChanged(file);
							} else if((deltaKind & IResourceDelta.REMOVED) != 0) {
								deltaHandler.fileRemoved(file);
							}
						}
					}					
					// Returning true makes the visitor descend into child deltas, including those
					// under a removed project.
					return true;
				}
			};
			resourceDelta.accept(resourceDeltaVisitor);
		} catch (CoreException e) {
			CommonPlugin.logError(e);
		} finally {
			// Runs in finally, so finished follows starting even when accept throws.
			deltaHandler.finished();
		}
	}

}
