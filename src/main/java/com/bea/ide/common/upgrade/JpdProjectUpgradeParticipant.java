package com.bea.ide.common.upgrade;

import com.bea.ide.common.CommonPlugin;

import java.io.File;
import java.util.Set;

import oracle.eclipse.tools.common.upgrade.AbstractProjectUpgradeParticipant;
import oracle.eclipse.tools.common.upgrade.IProjectUpgradeParticipant;
import oracle.eclipse.tools.common.util.wtp.FacetedProjectMetadata;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.ComponentResource;
import org.eclipse.wst.common.componentcore.internal.StructureEdit;
import org.eclipse.wst.common.componentcore.internal.WorkbenchComponent;
import org.eclipse.wst.common.componentcore.internal.impl.ResourceTreeRoot;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class JpdProjectUpgradeParticipant extends AbstractProjectUpgradeParticipant {

	private static final String JPD_WEB_FACET = "wli.ide.jpd.web";
  private static final String JPD_FACET_OLD_VERSION = "9.2.0";
	private static final String WEBINF_NAME = "WEB-INF";
	private static final String PROCESS_OUTPUT_DIR = "build" + File.separator + "processoutput" + File.separator;

	/**
	 * Determine whether the specified project requires this upgrade participant
	 * to be executed.
	 * 
	 * @param project the project in question
	 * @return <code>true</code> if this upgrade participant should be executed,
	 *         <code>false</code> otherwise
	 * @throws CoreException if fail to determine if the project requires
	 *         executing this participant
	 */
	public boolean check(IProject project) throws CoreException {
		// check that the project is a web project with old WLI9.2 jpd web facet installed
		return checkFor92JpdWebFacet(project);
	}

	protected void prepare(IProject project, 
	                       Set<IProjectUpgradeParticipant.Action> requestedActions) throws CoreException {
		// the project's .settings/.component file will be edited
		if (this.checkFor92JpdWebFacet(project))
			requestedActions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, 
			                                project.getFile(".settings/.component"))
			                     );
	}
	
	/**
	 * Execute the upgrade participant on the given resources. 
	 * 
	 * @param project the project in question
	 * @param mon the progress monitor to use for reporting progress 
	 *        to the user, may be null
	 * @throws CoreException if fail to execute upgrade for the project
	 */
	public void execute(IProject project, IProgressMonitor mon) 
	throws CoreException {
		if (mon == null) mon = new NullProgressMonitor();
	    
		CommonPlugin.logInfo("JpdProjectUpgradeParticipant ::: "+ project.getName());

		IFacetedProject facetedProject = ProjectFacetsManager.create(project);
		if ( facetedProject != null ) {
		  // remove the link to the /build/processoutput/WEB-INF
		  final IVirtualFolder rootFolder = ComponentCore.createComponent(project).getRootFolder();
		  final IVirtualFolder webinf = rootFolder.getFolder(File.separator + WEBINF_NAME);
		  final IPath linkedSourcePath = new Path(PROCESS_OUTPUT_DIR+ WEBINF_NAME);
		  
		  CommonPlugin.logInfo("JpdProjectUpgradeParticipant : About to remove link for "+ linkedSourcePath);
		  JpdProjectUpgradeParticipant.removeLink( project, webinf, linkedSourcePath ); 
		  CommonPlugin.logInfo("JpdProjectUpgradeParticipant : removed the link successfully");
		} else {
		  CommonPlugin.logInfo("JpdProjectUpgradeParticipant : Faceted project is null");
		}

    // close the project and open it again
    try {
			mon.subTask("Closing the web project " + project.getName() + "...");
	    project.close(mon);
			mon.subTask("Reopening the web project " + project.getName() + "...");
		  project.open(mon);
		} catch (CoreException ex) {
      CommonPlugin.logWarning("Failed while closing and reopening the web project ::: " + project.getName());
		}

	}

	// removes the component resource of the folder whose source path is linkedSourcePath
	private static void removeLink( IProject project, 
							  					            IVirtualFolder folder,
							  					            IPath linkedSourcePath ) throws CoreException {

		StructureEdit moduleCore = null;

		try {
			moduleCore = StructureEdit.getStructureEditForWrite(project); 

			WorkbenchComponent component = moduleCore.getComponent();
		
			ComponentResource[] resources = 
				ResourceTreeRoot.getDeployResourceTreeRoot(component).
				findModuleResources(folder.getRuntimePath(), 0);
		
			if( resources.length == 0 ) return; // nothing to do here
		
			for (int i = 0; i < resources.length; i++ ) {
				if ( linkedSourcePath.equals
						(resources[i].getSourcePath().makeRelative())) {
					component.getResources().remove( resources[ i ] );
					break;
				}
			}
		} finally {
			if(moduleCore != null) {
				moduleCore.saveIfNecessary(null);
				moduleCore.dispose();
			}
    }
	}
	
	private boolean checkFor92JpdWebFacet( IProject project ) throws CoreException {
		FacetedProjectMetadata fpmd = new FacetedProjectMetadata( project );
	    for (FacetedProjectMetadata.InstalledFacet facet: 
	    	fpmd.getInstalledFacets())
	    {
	    	if ( facet.getFacetId().equals( JPD_WEB_FACET ) && facet.getVersion().equals( JPD_FACET_OLD_VERSION )) {
	    		return true;
	    	}
	
	    }

		return false;
	}
	
}
