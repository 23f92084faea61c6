/*
 * Upgrades Eclipse projects that carry process (JPD) or worklist facets from version 9.2.0 to
 * 10.0.0, and retargets projects to the newest WebLogic runtime found. check and prepare apply the
 * same conditions: old facets, current facets on an older runtime, or another workspace project
 * that needs upgrading. From these they decide whether a project qualifies and which settings
 * files will be edited. execute then migrates the runtime, rewrites the JPD annotation factory
 * path and classpath, raises facet versions, and removes library module references. It then saves
 * the metadata and runs each new facet version's install delegate. The static maps, keyed by facet
 * id, tie old versions, new versions and library module names together.
 */
package com.bea.ide.common.upgrade;

import com.bea.ide.common.CommonPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.upgrade.AbstractProjectUpgradeParticipant;
import oracle.eclipse.tools.common.upgrade.IProjectUpgradeParticipant;
import oracle.eclipse.tools.common.util.wtp.FacetedProjectMetadata;
import oracle.eclipse.tools.common.util.wtp.FacetedProjectMetadata.InstalledFacet;
import oracle.eclipse.tools.common.util.wtp.ValidatorUtil;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;
import oracle.eclipse.tools.weblogic.WebLogicServerUtil;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRef;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModulesSvc;
import oracle.eclipse.tools.weblogic.j2eelib.Version;
import oracle.eclipse.tools.weblogic.migration.FacetMigrator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.apt.core.util.IFactoryPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;

/**
 * Upgrades the process projects to the latest version. Will update the 
 * FacetMeta-data for the process component.
 *
 */
@SuppressWarnings("restriction")
public class DefaultProjectUpgradeParticipant extends AbstractProjectUpgradeParticipant
{
    /**
     * The ePoint id for facets
     */
    public static final String EXTENSION_ID = "org.eclipse.wst.common.project.facet.core.facets"; //$NON-NLS-1$
    
    /**
     * Unique name for Ear validator
     */
    public static final String EAR_VALIDATOR_UNIQUE_NAME = 
    	"org.eclipse.jst.j2ee.internal.validation.UIEarValidator"; //$NON-NLS-1$
    
    /**
     * The new container path for process projects.
     */
    public static final IPath MODULE_CONATINER_PATH = new Path(
    	"org.eclipse.jst.j2ee.internal.module.container"); //$NON-NLS-1$
    
    /**
     * Facet id to the 9.2.0 version that marks a project as needing upgrade. Its keys also decide
     * which installed facets count as process or worklist facets in checkFor102Facets and execute.
     */
    private static final HashMap<String, String> OLD_FACETS =
        new HashMap<String, String>();
    /**
     * Facet id to the version each old facet is raised to. It holds the same four keys as
     * OLD_FACETS, so a lookup with an id taken from OLD_FACETS or from oldFacetNames finds a
     * value.
     */
    private static final HashMap<String, String> NEW_FACETS =
        new HashMap<String, String>();
    /**
     * Facet id to the names of library modules whose references execute removes when that facet is
     * upgraded. Only the worklist web facet has entries; the other lists are empty and are
     * skipped.
     */
    private static final HashMap<String, List<String>> MODULE_MAPPINGS =
        new HashMap<String, List<String>>();
    
    /**
     * Variable-based jar ids that execute strips from a 9.2.0 JPD project's annotation factory
     * path. They are compared as exact strings against each FactoryContainer id.
     */
    private static final List<String> aptVarJarPaths = new ArrayList<String>();
    
    /**
     * Annotation processor plugin that execute enables on the factory path of upgraded JPD
     * projects.
     */
    private static final String JPD_PLUGIN_NAME = "com.bea.wli.ide.jpd"; //$NON-NLS-1$
    /**
     * The four process and worklist facet ids; they are the keys of all three static maps.
     */
    private static final String JPD_WEB_FACET = "wli.ide.jpd.web"; //$NON-NLS-1$
    private static final String JPD_UTILITY_FACET = "wli.ide.jpd.util"; //$NON-NLS-1$
    private static final String WORKLIST_APP_FACET = "wli.ide.worklist.app"; //$NON-NLS-1$
    private static final String WORKLIST_WEB_FACET = "wli.ide.worklist.web"; //$NON-NLS-1$
      
    /**
     * 9.2 return value for JPD Facet Version
     */    
    private static final String JPD_FACET_OLD_VERSION = "9.2.0"; //$NON-NLS-1$
    
    /**
     * 10.x return value for JPD Facet Version
     */    

    private static final String JPD_FACET_10X_VERSION = "10.0.0"; //$NON-NLS-1$
    
    /**
     * Library module names, matched exactly against LibraryModuleRef.getName when references are
     * removed.
     */
    private static final String WORKLIST_EJBS_LIB_NAME = "worklist-ejbs-lib"; //$NON-NLS-1$
    private static final String WORKLIST_CLIENT_LIB_NAME = "worklist-client"; //$NON-NLS-1$
    private static final String WORKLIST_WEB_LIB_NAME = "worklist-web-lib"; //$NON-NLS-1$
    
    /**
     * WebLogic facet ids used only to classify a project as EAR, web or utility, whatever their
     * version. The AquaLogic common facet is installed on EAR and web projects after their facets
     * are upgraded.
     */
    private static final String WLS_EAR_FACET = "wls.ear"; //$NON-NLS-1$
    private static final String WLS_WEB_FACET = "wls.web"; //$NON-NLS-1$
    private static final String WLS_UTILITY_FACET = "wls.utility"; //$NON-NLS-1$
    private static final String AQUALOGIC_COMMON_FACET = "aqualogic.common"; //$NON-NLS-1$
    
    private static final String WEBINF_NAME = "WEB-INF"; //$NON-NLS-1$
    /**
     * Relative target of the WEB-INF link made for JPD web projects, built with the platform
     * separator into build, processoutput and a trailing separator so WEB-INF can be appended.
     */
    private static final String PROCESS_OUTPUT_DIR =
    	"build" + File.separator + "processoutput" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Each of the four facets goes from 9.2.0 to 10.0.0, and only the worklist web facet maps to
     * module names: worklist-web-lib and worklist-client.
     */
    static
    {
        OLD_FACETS.put(JPD_WEB_FACET, JPD_FACET_OLD_VERSION);
        MODULE_MAPPINGS.put(JPD_WEB_FACET, new ArrayList<String>());
        
        OLD_FACETS.put(JPD_UTILITY_FACET, JPD_FACET_OLD_VERSION);
        MODULE_MAPPINGS.put(JPD_UTILITY_FACET, new ArrayList<String>());
        
        NEW_FACETS.put(JPD_WEB_FACET, JPD_FACET_10X_VERSION);
        NEW_FACETS.put(JPD_UTILITY_FACET, JPD_FACET_10X_VERSION);

        OLD_FACETS.put(WORKLIST_APP_FACET, JPD_FACET_OLD_VERSION);
        MODULE_MAPPINGS.put(WORKLIST_APP_FACET, new ArrayList<String>());
        OLD_FACETS.put(WORKLIST_WEB_FACET, JPD_FACET_OLD_VERSION);
        MODULE_MAPPINGS.put(WORKLIST_WEB_FACET, new ArrayList<String>());
        MODULE_MAPPINGS.get(WORKLIST_WEB_FACET).add(WORKLIST_WEB_LIB_NAME);
        MODULE_MAPPINGS.get(WORKLIST_WEB_FACET).add(WORKLIST_CLIENT_LIB_NAME);
        
        
        NEW_FACETS.put(WORKLIST_APP_FACET, JPD_FACET_10X_VERSION);
        NEW_FACETS.put(WORKLIST_WEB_FACET, JPD_FACET_10X_VERSION );
        
        aptVarJarPaths.add("WEBLOGIC_HOME/integration/lib/antlr.jar"); //$NON-NLS-1$
        aptVarJarPaths.add("WEBLOGIC_HOME/server/lib/weblogic.jar"); //$NON-NLS-1$
        aptVarJarPaths.add("WEBLOGIC_HOME/server/lib/jpd.jar"); //$NON-NLS-1$
    }
    
    /**
     * Decides in three tiers. A 9.2.0 process or worklist facet, or an EAR or utility link to such
     * a project, qualifies at once. A 10.0.0 one qualifies only when the project does not target
     * the newest WebLogic runtime type. Otherwise the project qualifies when it needs that runtime
     * and some other workspace project needs upgrading.
     */
    public boolean check(IProject project) throws CoreException 
    {
    	if (checkFor92Facets(project) || checkForJpdEarProject(project, JPD_FACET_OLD_VERSION) || 
    			checkForJpdUtilityProject(project, JPD_FACET_OLD_VERSION))
    		return true;

    	// Falling through to checkForOtherProjects from here still yields false when no migration
    	// is needed, since that method also requires the project itself to need runtime migration.
    	if((checkFor102Facets(project) || checkForJpdEarProject(project, JPD_FACET_10X_VERSION) ||
    			checkForJpdUtilityProject(project, JPD_FACET_10X_VERSION))) {
    		if(needsRuntimeMigration(project))
    			return true;
    	}

        
    	return checkForOtherProjects(project);
    }
    
    /**
     * Lets a project with no process facets join an upgrade so that its runtime stays in step with
     * the projects around it. Example: with A holding 9.2.0 facets and B, a plain project on an
     * older runtime type, checking B finds A and returns true. If B already targets the newest
     * runtime type, the result is false whatever A holds.
     */
    private boolean checkForOtherProjects(IProject project) throws CoreException
    {
		for ( IProject tmpProj : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Skips the project itself, by name, so it is not counted as its own trigger.
			if (project.getName().equals(tmpProj.getName()))
				continue;
			if (checkFor92Facets(tmpProj) || (checkFor102Facets(tmpProj) && needsRuntimeMigration(tmpProj))) {
				// This test does not depend on tmpProj, so when the project already targets the
				// newest runtime type every match ends without returning true.
				if (needsRuntimeMigration(project))	
					return true;
			}			
		}
		return false;
    }
    
    /**
     * True when any installed facet is one of the four mapped facets at 9.2.0. Facets absent from
     * OLD_FACETS get a null expected version and do not match.
     */
    private boolean checkFor92Facets(IProject project) throws CoreException 
    {
    	FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
    	String oldVersion;
    	
    	for(InstalledFacet facet : projectMetadata.getInstalledFacets())
    	{
    		oldVersion = OLD_FACETS.get(facet.getFacetId());
    		if(facet.getVersion().equals(oldVersion))
    		{    
    			return true;
    		}  		
    	}
    	return false;
    }
    
    /**
     * True when any of the four mapped facets is installed at 10.0.0. The key test keeps unrelated
     * facets that happen to use that version number from counting.
     */
    private boolean checkFor102Facets(IProject project) throws CoreException 
    {
    	FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
    	
    	for(InstalledFacet facet : projectMetadata.getInstalledFacets())
    	{
    		if(OLD_FACETS.containsKey(facet.getFacetId()))
    		{
    			if(facet.getVersion().equals(JPD_FACET_10X_VERSION))
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Treats a project as upgradable when some EAR that references it contains a process or
     * worklist project at the given version. A project that no EAR references returns false.
     */
    private boolean checkForJpdUtilityProject(IProject project, String version) throws CoreException
    {
		// The test is on wls.utility, not on the JPD utility facet, so any WebLogic utility
		// project inside such an EAR qualifies.
		boolean hasJpdUtilityFacet = isUtilityProject(project);
        if (hasJpdUtilityFacet)
        {
        	IProject[] referencingProjects = project.getReferencingProjects();
        	if (referencingProjects != null)
        	{
	    		for (IProject projectReferringToUtil : referencingProjects)
	    		{
	    			if (checkForJpdEarProject(projectReferringToUtil,version))
	    				return true;
	    		}
        	}
        }
    	return false;
    }
        
    /**
     * True when the project has the wls.ear facet and one of the projects it references has a JPD
     * or worklist facet at exactly the given version.
     */
    private boolean checkForJpdEarProject(IProject project, String version) throws CoreException 
    {
        boolean isEar = isEarProject(project);
            
        if(isEar)
        {
        	IProject[] referencedProjects = project.getReferencedProjects();
            if (referencedProjects != null)
            {
                for(IProject referencedProject : referencedProjects)
                {
                	if (isJpdProject(referencedProject, version) || isWorklistProject(referencedProject, version))
                	     return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Matches only the two JPD facets and only at the given version, so a 10.0.0 JPD project is
     * not found by a 9.2.0 query.
     */
    private boolean isJpdProject(IProject project, String version) throws CoreException
    {
        FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
        
        for(InstalledFacet facet : projectMetadata.getInstalledFacets())
        {
        	if (facet.getFacetId().equals(JPD_WEB_FACET) || facet.getFacetId().equals(JPD_UTILITY_FACET))
        	{
        		if (facet.getVersion().equals(version))
        			return true;
        	}
        }
        return false;
    }

    /**
     * Same version-exact test as isJpdProject, applied to the two worklist facets.
     */
    private boolean isWorklistProject(IProject project, String version) throws CoreException
    {
        FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
        
        for(InstalledFacet facet : projectMetadata.getInstalledFacets())
        {
        	if (facet.getFacetId().equals(WORKLIST_WEB_FACET) || facet.getFacetId().equals(WORKLIST_APP_FACET))
        	{
        		if (facet.getVersion().equals(version))
        			return true;
        	}
        }
        return false;
    }
   
    /**
     * Unlike isJpdProject, ignores the version: a JPD web project at any version matches. This is
     * why the finally block in execute also acts on projects that were already upgraded.
     */
    private boolean isJpdWebProject(IProject project) throws CoreException 
    {
        FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
        
        for(InstalledFacet facet : projectMetadata.getInstalledFacets())
        {
        	if (facet.getFacetId().equals(JPD_WEB_FACET))
        		return true;
        }
        return false;
    }
    
    /**
     * This classifier and the two after it each build a new FacetedProjectMetadata on every call
     * and look for a single facet id, ignoring its version.
     */
    private boolean isEarProject(IProject project) throws CoreException
    {
        FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
        
        for(InstalledFacet facet : projectMetadata.getInstalledFacets())
        {
        	if (facet.getFacetId().equals(WLS_EAR_FACET))
        		return true;
        }
        return false;
    }
    
    private boolean isUtilityProject(IProject project) throws CoreException
    {
        FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
        
        for(InstalledFacet facet : projectMetadata.getInstalledFacets())
        {
        	if (facet.getFacetId().equals(WLS_UTILITY_FACET))
        		return true;
        }
        return false;
    }
    
    private boolean isWebProject(IProject project) throws CoreException 
    {
        FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
        
        for(InstalledFacet facet : projectMetadata.getInstalledFacets())
        {
        	if (facet.getFacetId().equals(WLS_WEB_FACET))
        		return true;
        }
        return false;
    }    
    
    /**
     * Registers the files the upgrade will edit, taking the same branch check would take. Old
     * facets list facet metadata and classpath. The factory path and APT preferences are added
     * when the project itself is a 9.2.0 process or worklist project, and weblogic.xml for a JPD
     * web project. The other two branches list only facet metadata and classpath, and only when
     * runtime migration is needed.
     */
    @Override
    protected void prepare(IProject project, Set<IProjectUpgradeParticipant.Action> actions) throws CoreException 
    {
    	 // if any of the old facets are detected, the facet meta-data and classpath get edited
    	 if(checkFor92Facets(project) || checkForJpdEarProject(project, JPD_FACET_OLD_VERSION) || 
    			 checkForJpdUtilityProject(project, JPD_FACET_OLD_VERSION))
    	 {    		 
    		 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"))); //$NON-NLS-1$
    		 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".classpath"))); //$NON-NLS-1$
    		
    		 // A project that qualifies only through EAR or utility links lists no factory path or
    		 // APT files.
    		 if(isJpdProject(project, JPD_FACET_OLD_VERSION) || isWorklistProject(project, JPD_FACET_OLD_VERSION))
    		 {
    			 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".factorypath"))); //$NON-NLS-1$
    			 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".settings/org.eclipse.jdt.apt.core.prefs"))); //$NON-NLS-1$
    			 
    			 if(isJpdWebProject(project))
    			 {
    				 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile("WebContent/WEB-INF/weblogic.xml"))); //$NON-NLS-1$
    			 }    			 
    		 }
    	 }
    	 else if(checkFor102Facets(project) || checkForJpdEarProject(project, JPD_FACET_10X_VERSION) || 
	    			 checkForJpdUtilityProject(project, JPD_FACET_10X_VERSION))
	    	 {
    		 // see if the runtime has been upgraded
    		 if(needsRuntimeMigration(project)){
    			 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"))); //$NON-NLS-1$
    			 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".classpath"))); //$NON-NLS-1$    			 
    		 }	
    	 }
    	 else
    	 {
    		 // no old facets here, but other projects in the workspace may need upgrading
    		 if(checkForOtherProjects(project))
    		 {
        		 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"))); //$NON-NLS-1$
        		 actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".classpath"))); //$NON-NLS-1$
    		 }
    	 }
    }
    
    /**
     * Scans every contribution to the facets extension point for project-facet-version elements
     * whose facet is an upgraded id and whose version equals that facet's new version. It
     * instantiates the class of each delegate under its install action. A facet with no matching
     * declaration has no key. One whose delegates all fail to load maps to null, which execute
     * treats the same as missing.
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, IDelegate> loadFacetsExtensionPoints(List<String> oldFacetNames) throws CoreException
    {
        HashMap<String, IDelegate> delegatesMap = new HashMap<String, IDelegate>();
        
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint facetsEP = registry.getExtensionPoint(EXTENSION_ID);
        IExtension[] facets = facetsEP != null ? facetsEP.getExtensions() : null;
        
        if(facets != null)
        {
	        for(IExtension extension : facets)
	        {
	            IConfigurationElement[] elements = extension.getConfigurationElements();
	            
	            if(elements != null)
	            {
	                for(IConfigurationElement element : elements)
	                {
	                    if("project-facet-version".equals(element.getName())) //$NON-NLS-1$
	                    {
	                        // The && keeps NEW_FACETS.get from running for facets outside
	                        // oldFacetNames. Every id in that list is a NEW_FACETS key, so equals
	                        // has a non-null receiver.
	                        if(oldFacetNames.contains(element.getAttribute("facet")) //$NON-NLS-1$
	                        		&& NEW_FACETS.get(element.getAttribute("facet")).equals(element.getAttribute("version"))) //$NON-NLS-1$ //$NON-NLS-2$
	                        {
		                        IConfigurationElement[] actions = element.getChildren("action"); //$NON-NLS-1$
		                        
		                        if(actions != null)
		                        {
		                        	for(IConfigurationElement action : actions) 
		                            {
		                        		if("install".equals(action.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$
		                            	{
		                                    IConfigurationElement[] delegates = action.getChildren("delegate"); //$NON-NLS-1$
		                                    if(delegates != null)
		                                    {
				                                for(IConfigurationElement delegate : delegates)
				                                {
				                                	IDelegate facetInstallDelegate = null;
				                                    try
				                                    {
				                                        // Both load failures are logged as warnings and
				                                        // leave the delegate null, so one bad contribution
				                                        // does not stop the scan.
				                                        facetInstallDelegate = (IDelegate)delegate.createExecutableExtension("class"); //$NON-NLS-1$
				                                    }
				                                    catch(CoreException e)
				                                    {
				                                        CommonPlugin.logWarning("Unable to load facetInstallDelegate from extension from " 
				                                        						+ element.getContributor().getName(), e);
				                                    }     
				                                    catch(ClassCastException e)
				                                    {
				                                        CommonPlugin.logWarning("Unable to load facetInstallDelegate from extension from " 
				                                        						+ element.getContributor().getName(), e);
				                                    }
				                                    // The put runs even when loading failed, so a
				                                    // recorded null is replaced by a later delegate that
				                                    // loads. Once a delegate loads, the loop breaks and
				                                    // keeps the first good one for this element.
				                                    delegatesMap.put(element.getAttribute("facet"), facetInstallDelegate);
				                                    
				                                    if(facetInstallDelegate != null) break;
				                                }
				                            }
			                                
			                            }
		                            }
		                        }
	                        }
	                    }
	                }
	            }
	        }
        }
        return delegatesMap;
    }
    
    /**
     * Falls back to the raw facet id for progress text when no facet with that id is registered.
     */
    private String getDisplayLabel(String facetId)
    {
    	IProjectFacet f = ProjectFacetsManager.getProjectFacet(facetId);
    	if (f != null)
    		return f.getLabel();
    	return facetId;
    }
    
    /**
     * Builds progress text for a library module reference: the name, a dash and the implementation
     * version. The specification version is used when no implementation version is set, and the
     * bare name when neither is. A null reference gives a fixed placeholder.
     */
    public static String getDisplayLabel(LibraryModuleRef ref)
    {
        if (ref == null) 
        	return "No Library Module"; //$NON-NLS-1$
        
        Version version = ref.getImplementationVersion();

        if (version == null) 
        	version = ref.getSpecificationVersion();

        return version == null ? ref.getName() : ref.getName() + "-" + version.toString(); //$NON-NLS-1$
    }
    
    /**
     * Adds a container entry for the path at the front of the raw classpath unless an entry with
     * an equal path already exists, so repeated upgrades do not duplicate it. Example: a 3-entry
     * classpath without the container becomes 4 entries, with the container at index 0 and the old
     * entries at 1 to 3.
     */
    private static void addToClasspath(IPath path, IProject project) throws CoreException
    {
        IJavaProject javaProject = JavaCore.create(project);
        IClasspathEntry[] classpath = javaProject.getRawClasspath();
        boolean containerFound = false;

        for( IClasspathEntry entry : classpath )
        {
            if(entry.getPath().equals(path))
            {
                containerFound = true;
                break;
            }
        }

	    if(!containerFound )
	    {
	        IClasspathEntry[] newClasspath = new IClasspathEntry[classpath.length+1];
	        newClasspath[0] = JavaCore.newContainerEntry(path);
	        System.arraycopy( classpath, 0, newClasspath, 1, classpath.length );
	        javaProject.setRawClasspath(newClasspath, null);
	    }
    }

    /**
     * Runs the upgrade for one project in a fixed order: runtime migration, JPD factory path and
     * classpath changes, facet version bumps with library module removal, and the metadata save.
     * Install delegates for the new versions and the AquaLogic common facet follow. Delegate and
     * install failures are gathered in a MultiStatus and raised as one CoreException when any
     * reaches error severity. The finally block runs on every exit, including the early returns.
     */
    public void execute(IProject project, IProgressMonitor progressMonitor)
    			throws CoreException 
    {
    	// A null monitor is replaced so the calls below need no null checks.
    	IProgressMonitor monitor = progressMonitor==null? new NullProgressMonitor() : progressMonitor;
    	
    	CommonPlugin.logInfo("WLI Migrating Project ::: " + project.getName()); //$NON-NLS-1$
    	List<String> oldFacetNames = null;
    	
		try
		{
			// not a faceted project
			if(!FacetedProjectMetadata.isFacetedProject(project)) return;
			
			CommonPlugin.logInfo(project.getName() + " is a Faceted Meta-data Project"); //$NON-NLS-1$
			
	    	// check if the runtime needs to be migrated
	    	boolean needsRuntimeMigration = needsRuntimeMigration(project);
	    	
	    	CommonPlugin.logInfo(project.getName() + " Needs runtime migration ::: " + needsRuntimeMigration); //$NON-NLS-1$
	    	
			// Runtime migration runs before facets are touched. Its sub monitor takes 100 ticks of
			// an UNKNOWN total; without migration, the task gets a fixed total of 150 below.
			if(needsRuntimeMigration)
	    	{
	    		// migrate to proper runtime
	    	    monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
	    	    monitor.subTask("Migrating Runtime");
	    	    migrateRuntime(project, new SubProgressMonitor(monitor, 100));
	    		
	    		// A cancel during runtime migration stops the upgrade before any facet change,
	    		// though the finally block still runs.
	    		if(monitor.isCanceled()) return;
	    	}
	    	
	    	if(!needsRuntimeMigration)
	        	monitor.beginTask("", 150); //$NON-NLS-1$
	    	
	    	// do the 92 to 102 specific migrations 
	    	if(isJpdProject(project, JPD_FACET_OLD_VERSION))
	    	{	
	    		IJavaProject javaProject = JavaCore.create(project);
	            
	    		if(javaProject != null)
	    		{    		
	    	        monitor.subTask("Updating Factory paths for Process Projects");
	                // remove the factory path var jars 
	                FactoryPath factoryPath = (FactoryPath)AptConfig.getFactoryPath(javaProject);
	                Map<FactoryContainer, ?> containerProjectMap = factoryPath.getAllContainers();
	                    
	                for(FactoryContainer container : containerProjectMap.keySet())
	                {
	                    String containerId = container.getId();
	                    if(aptVarJarPaths.contains(containerId))
	                    {
	                        // found needs to be removed
	                        factoryPath.removeVarJar( new Path(containerId));
	                    }
	                }
	                
	                // The trimmed path is stored first and then read back, so enabling the plugin
	                // applies to the stored state. APT is then switched on for the project.
	                AptConfig.setFactoryPath(javaProject, factoryPath);
	                //add the plugin to the enable list  
	                IFactoryPath factoryPathNew = AptConfig.getFactoryPath(javaProject);
	                factoryPathNew.enablePlugin(JPD_PLUGIN_NAME);
	                AptConfig.setFactoryPath(javaProject, factoryPathNew);
	                AptConfig.setEnabled(javaProject, true);
	                
	                if(isJpdWebProject(project))
	                {	
	                	
	                	// add the new container path to the process web projects
	                    addToClasspath(MODULE_CONATINER_PATH, project);
	                    	
	                    IProject[] referencingProjects = project.getReferencingProjects();
	                    
	                    if(referencingProjects != null)
	                    {
		                    for(IProject referencingProject : referencingProjects)
		                    {
		                    	// The EAR validator is disabled on each referencing EAR project,
		                    	// not on the web project itself.
		                    	if(isEarProject(referencingProject))
		                    	{
		                    		// disable the Ear validator
		                    		CommonPlugin.logInfo(project.getName() + " ::: Disabling EAR validator on ::: "
		                    				+ referencingProject.getName());
		                    		ValidatorUtil.disableValidation(referencingProject, new String[]{EAR_VALIDATOR_UNIQUE_NAME});
		                    	}
		                    }
	                    }
	                }
	            	// These ticks are reported only for a 9.2.0 JPD project for which a Java
	            	// project was obtained.
	            	monitor.worked(30);
	    		}
	    	}
	    	
	    	// do the common facets migration
	    	FacetedProjectMetadata projectMetadata = new FacetedProjectMetadata(project);
	    	// Set when the worklist web facet's collected module references consist only of
	    	// worklist-client. It later decides the value passed to setUserPortalHost.
	    	boolean isWorklistClientOnly = false;
	    	// Collects the ids of facets whose version was raised. An empty list skips delegate
	    	// installation and the AquaLogic step entirely.
	    	oldFacetNames = new ArrayList<String>();
	    	for(InstalledFacet facet : projectMetadata.getInstalledFacets()) 
	    	{
	    		for(int i=0; i<OLD_FACETS.size(); ++i)
	    		{
	    			if(OLD_FACETS.containsKey(facet.getFacetId()))
	    			{
	    				if(facet.getVersion().equals(OLD_FACETS.get(facet.getFacetId())))
		    			{
	    					CommonPlugin.logInfo(project.getName() + " ::: Facet Name :::: " + facet.getFacetId());
	    					
	    					monitor.subTask(getDisplayLabel(facet.getFacetId()));
	    					oldFacetNames.add(facet.getFacetId());
	    					
	    		    		// Only the in-memory metadata changes here; nothing is written until
	    		    		// the save below.
	    		    		facet.setVersion(NEW_FACETS.get(facet.getFacetId()));
	    		    		
	    		    		// For the worklist web facet, worklist-ejbs-lib references are removed
	    		    		// from each referencing EAR before this project's own modules are
	    		    		// handled.
	    		    		if (WORKLIST_WEB_FACET.equals(facet.getFacetId()))
	    		    		{
	    		    			CommonPlugin.logInfo(project.getName() + " ::: Removing Worklist-ejb-lib from Ear project......");
	    		    			// remove worklist-ejbs-lib from EAR
	    		    			removeEjbsLibfromEar(project);
	    		    		}
	    		    		
	    		    		// we need to remove the library module references
	    		    		List<String> modulesNames = MODULE_MAPPINGS.get(facet.getFacetId());
	    		    		
	    		    		CommonPlugin.logInfo(project.getName() + " ::: Modules for the facet ::: " + modulesNames);
	    		    		// Only the worklist web facet has module names. For the other three
	    		    		// facets this block is skipped, along with its 50 and 75 progress
	    		    		// ticks.
	    		    		if(modulesNames!=null && modulesNames.size()>0)
	    		    		{
	    		    			// References are gathered from the deployment descriptor and, for
	    		    			// Java projects, from the classpath, so one module can contribute
	    		    			// more than one reference.
	    		    			Collection<LibraryModuleRef> moduleRefs = new HashSet<LibraryModuleRef>();

		    		    		for(String module: modulesNames)
		    		    		{
		    		    			findLibraryModuleRefs(project, module, moduleRefs);
		    		    		}
		    		    		
		    		    		monitor.worked(50);
		    		    		
		    		    		for(LibraryModuleRef lib : moduleRefs)
		    		    		{
		    		    			monitor.subTask(getDisplayLabel(lib));
		    		    			LibraryModulesSvc.removeLibraryModuleRef(project, lib);
		    		    		}
		    		    		
		    		    		// Check for worklist client
		    		    		if (WORKLIST_WEB_FACET.equals(facet.getFacetId()))
		    		    		{
		    		    			// Example: a single reference named worklist-client marks the
		    		    			// project client only. Two references, such as worklist-client
		    		    			// plus worklist-web-lib, do not, and neither does a single
		    		    			// worklist-web-lib reference.
		    		    			if (moduleRefs.size() == 1)
		    		    			{
		    		    				LibraryModuleRef[] arr = moduleRefs.toArray(new LibraryModuleRef[1]);
		    		    				CommonPlugin.logInfo(project.getName() + " ::: Worklist Module Refs ::: " + arr);
		    		    				if (arr[0].getName().equals(WORKLIST_CLIENT_LIB_NAME))
		    		    				{
		    		    					CommonPlugin.logInfo(project.getName() + " ::: Is a simple client project ::: "
		    		    							+ arr[0].getName());
		    		    					isWorklistClientOnly = true;
		    		    				}
		    		    			}
		    		    		}
		    		    		
		    		    		monitor.worked(75);
	    		    		}
		    			}
	    			}
	    		}
	    	}
	    	
	    	monitor.subTask("Saving Facet Meta-data");
	    	// Writes all version changes in one save; the delegates below run after the new
	    	// versions are recorded.
	    	projectMetadata.save(project);
	    	monitor.worked(100);
        
	    	
		    // Starts at OK severity, and each child added from a failed delegate or facet install
		    // can raise it. Only error severity or worse becomes an exception at the end.
		    MultiStatus status = new MultiStatus( 
		    		CommonPlugin.id(), 
		            IStatus.OK, "Facet Installation Error Messages", null );
	    	
		    if(oldFacetNames.size()>0)
		    {   
			    // now load the facet delegates and run the new facet specific delegated code
		    	HashMap<String, IDelegate> delegatesMap = loadFacetsExtensionPoints(oldFacetNames);    	
			    
			    for(String oldFacetName : oldFacetNames)
			    {
			    	CommonPlugin.logInfo(project.getName() + " ::: Installing delegate for facet ::: "
				    		+ oldFacetName);
			    	
			    	IDelegate facetInstallDelegate = delegatesMap.get(oldFacetName);
			    	
			    	// Progress is 500 ticks for each facet with a delegate and 150 for each
			    	// without one. A missing delegate is skipped, not treated as an error.
			    	if(facetInstallDelegate != null)
			    	{
			    		// The action carries a config object built from the install action
			    		// definition of the new version. Null means that facet version is not
			    		// registered.
			    		IFacetedProject.Action action = getFacetInstallAction(project, oldFacetName, NEW_FACETS.get(oldFacetName));
			    		
			    		if (action != null && oldFacetName.equals(WORKLIST_WEB_FACET))
			    		{
				    		// setUserPortalHost is looked up by reflection on whatever config
				    		// class the worklist facet provides, and is set to false only for a
				    		// client-only project. If the method is missing or fails, a warning is
				    		// logged and the delegate still runs.
				    		Object config = action.getConfig();
			    			Class<?> cl = config.getClass();
				    		try
				    		{
				    			Method m = cl.getMethod("setUserPortalHost", boolean.class); //$NON-NLS-1$
				    			CommonPlugin.logInfo(project.getName() + " ::: Invocking the method with isWorklistClientOnly :::: "
				    					+ isWorklistClientOnly);
				    		
				    			if (isWorklistClientOnly)
				    				m.invoke(config, Boolean.FALSE);
				    			else
				    				m.invoke(config, Boolean.TRUE);			    			
				    		}
				    		catch (NoSuchMethodException ex)
				    		{
				    			CommonPlugin.logWarning(project.getName() + " ::: Failed to retrieve the method ::: setUserPortalHost");
				    		}
				    		catch (IllegalAccessException ex)
				    		{
				    			CommonPlugin.logWarning(project.getName() + " ::: Failed to invoke the method ::: setUserPortalHost");

				    		}
				    		catch (InvocationTargetException ex)
				    		{
				    			CommonPlugin.logWarning(project.getName() + " ::: Failed to invoke the method ::: setUserPortalHost");
				    		}
			    		}
			    		if(action != null)
			    		{
			    			try
			    			{
						    	// A CoreException from one delegate is added to the status, and
						    	// the loop continues with the next facet.
						    	facetInstallDelegate.execute(project, action.getProjectFacetVersion(), 
						    			action.getConfig(), new SubProgressMonitor(monitor, 500));						    	
				    		}
				    		catch (CoreException e) {
				    			status.add( e.getStatus() );
				    		} 
				    		
			    		}
			    		else
			    		{
			    			CommonPlugin.logWarning("Unable to load facet " + oldFacetName + " v" 
			    					+ NEW_FACETS.get(oldFacetName));
				    		monitor.worked(500);
			    		}
			    	}
			    	else
			    		monitor.worked(150);
			    }
				//check for web project or ear project. If yes then add aqualogic common facet. 
				if(isEarProject(project) || isWebProject(project))
				{
					try 
					{
						addAqualogicCommonFeature(project);
					}
					catch (CoreException e) {
			    		status.add( e.getStatus() );
					}
				}
		    }

	    	// Warnings and info entries go to the plugin log without stopping the upgrade. An
	    	// error fails the whole call after the metadata has already been saved.
	    	if( status.getSeverity() >= IStatus.ERROR )
	    	{
	    		throw new CoreException( status );
	    	}
	    	else if (status.getChildren().length > 0)
	    	{
	    		CommonPlugin.getDefault().getLog().log(status);
	    	}
	    }
	    finally
	    {
	    	// Runs on every exit, including cancel and exceptions, for a JPD web project at any
	    	// version that is faceted. It links the virtual WEB-INF folder to
	    	// build/processoutput/WEB-INF.
	    	if( isJpdWebProject(project) && ProjectFacetsManager.create(project) != null) 
		    {
	    		IVirtualComponent component = ComponentCore.createComponent(project);
				IVirtualFolder virFolder = component.getRootFolder().getFolder( File.separator + WEBINF_NAME );
				Path path = new Path(PROCESS_OUTPUT_DIR + WEBINF_NAME);
				virFolder.createLink(path, 0, null);
				CommonPlugin.logInfo("Created link for :::: " + path);
		    }
		    // Closes the task whichever beginTask path was taken, or none.
		    monitor.done();
	    }
    }
    
	/*
	 * Installs the AquaLogic Common facet on the project, if that facet is available.
	 */
	private void addAqualogicCommonFeature(IProject project) throws CoreException
	{
		// The latest registered version is chosen, with a null config; when the facet id is not
		// registered, the action list stays empty and nothing is installed.
		IFacetedProject facetedProject = ProjectFacetsManager.create(project);
		List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>();
		IProjectFacet aqualogicCommonFacet = ProjectFacetsManager.getProjectFacet( AQUALOGIC_COMMON_FACET );
		
		if(aqualogicCommonFacet != null)
		{
			IFacetedProject.Action addAction = new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, aqualogicCommonFacet.getLatestVersion(), null);
			actions.add(addAction);
		}
		// sort orders the actions against the facets already installed, and each action is then
		// applied in that order.
		ProjectFacetsManager.sort(new HashSet<IProjectFacetVersion>(facetedProject.getProjectFacets()), actions);
		
		for (IFacetedProject.Action action : actions)
		{
			facetedProject.installProjectFacet(action.getProjectFacetVersion(), action.getConfig(), null);
		}			
	}

    /**
     * Removes every worklist-ejbs-lib reference, from both descriptor and classpath, from each EAR
     * project that references this project. Referencing projects without the wls.ear facet are
     * left alone.
     */
    @SuppressWarnings("unchecked")
	private void removeEjbsLibfromEar(IProject project) throws CoreException
    {
		IProject[] referringProjects = project.getReferencingProjects();
		
		if(referringProjects != null)
		{
			for(IProject referringProject : referringProjects)
			{
				if(( isEarProject(referringProject)))
				{
					Collection<LibraryModuleRef> moduleRefs = new HashSet<LibraryModuleRef>();

					findLibraryModuleRefs(referringProject, WORKLIST_EJBS_LIB_NAME, moduleRefs);

					for(LibraryModuleRef lib : moduleRefs)
					{
		    			LibraryModulesSvc.removeLibraryModuleRef(referringProject, lib);
					}
				}
			}
		}
    }

    /**
     * Returns null when the facet or the requested version is not registered. Otherwise it builds
     * an install action whose config comes from that version's install action definition, created
     * with the project name.
     */
    private IFacetedProject.Action getFacetInstallAction(final IProject project, String facetId, String version)
		throws CoreException
	{
        IProjectFacet f = ProjectFacetsManager.getProjectFacet( facetId );
        IProjectFacetVersion fv = f != null ? f.getVersion( version ) : null;
        
        if (fv == null)
        	return null;
        
        final Object config = fv.getActionDefinition(fv.getProjectFacet().getVersions(), IFacetedProject.Action.Type.INSTALL ).createConfigObject( fv, project.getName() );
        return new IFacetedProject.Action( IFacetedProject.Action.Type.INSTALL, fv, config );
	}
    
    /**
     * Any CoreException from the nature lookup, such as for a closed or missing project, yields
     * false.
     */
    public static boolean isJavaProject(IProject project)
	{
		try
		{
			return project.hasNature("org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
		}
		catch (CoreException ex)
		{

		}
		return false;
	}
    
    /**
     * Appends to moduleRefs every reference whose name equals moduleName exactly, first from the
     * deployment descriptor and then, for Java projects only, from the classpath. The caller owns
     * the collection and may pass the same one across several module names.
     */
    private void findLibraryModuleRefs(IProject project, String moduleName,
			Collection<LibraryModuleRef> moduleRefs) throws CoreException
	{
		List<LibraryModuleRef> refs = LibraryModulesSvc.getDescriptorReferences(project);

		for (LibraryModuleRef refItem : refs)
		{
			if (refItem.getName().equals(moduleName))
				moduleRefs.add(refItem);
		}

		if (isJavaProject(project))
		{
			refs = LibraryModulesSvc.getClasspathReferences(project);

			for (LibraryModuleRef refItem : refs)
			{
				if (refItem.getName().equals(moduleName))
					moduleRefs.add(refItem);
			}
		}
	}
    
	/**
	 * Retargets the project to the newest WebLogic runtime through FacetMigrator. A non-OK result
	 * other than cancel is thrown, so a cancelled migration returns normally and execute checks
	 * the monitor. With no WebLogic runtime, the monitor is begun and closed at once.
	 */
	private static void migrateRuntime(IProject project,
			IProgressMonitor monitor) throws CoreException
	{
		IRuntime latestRuntime = getLatestWlsRuntime();

		if (latestRuntime != null)
		{
			FacetMigrator migrator = new FacetMigrator();
			IStatus status = migrator.migrateProjects(Collections
					.singleton(project), latestRuntime, monitor);
			if (status != null && !status.isOK()
					&& status.getSeverity() != IStatus.CANCEL)
			{
				throw new CoreException(status);
			}
		}
		else
		{
			monitor.beginTask("", 1);
			monitor.done();
		}
	}
    
    /**
     * Picks the WebLogic runtime whose runtime type version parses to the largest float; ties keep
     * the first seen. Runtimes without a type, or whose version Float cannot parse, are skipped.
     * Example: types at 9.2 and 10.3 give the 10.3 runtime, while a version like 10.3.6 fails to
     * parse and is ignored.
     */
    private static IRuntime getLatestWlsRuntime()
	{
		IRuntime latestRuntime = null;
		Float latestVersion = null;

		for (IRuntime runtime : WebLogicServerUtil.getWebLogicRuntimes())
		{
			IRuntimeType runtimeType = runtime.getRuntimeType();
			String version = null;

			if (runtimeType != null)
				version = runtimeType.getVersion();
			else
				continue;

			Float runtimeVersion = null;

			try
			{
				runtimeVersion = Float.valueOf(version);
			}
			catch (NumberFormatException ex)
			{
				continue;
			}

			// latestVersion is set together with latestRuntime, so it is non-null whenever the
			// comparison reaches it.
			if (latestRuntime == null || runtimeVersion > latestVersion)
			{
				latestRuntime = runtime;
				latestVersion = runtimeVersion;
			}
		}

		return latestRuntime;
	}
    
	/**
	 * Checks to see if the specified project needs to have its runtime
	 * migrated to the latest wls runtime found in the workspace.
	 * 
	 * @param project the project to check if it needs migration
	 * @return <code>true</code> if the project has not yet been migrated
	 * else <code>false</code> if it does not need to be migrated
	 * @throws CoreException if an error occurs during the checking of
	 * the project or runtime
	 */
	private boolean needsRuntimeMigration(IProject project)
			throws CoreException
	{
		// With no WebLogic runtime available this returns false, so such a workspace never
		// triggers runtime-based upgrades.
		IRuntime latestRuntime = getLatestWlsRuntime();

		if (latestRuntime != null)
		{
			if (!hasRuntime(project, latestRuntime))
				return true;
		}
		return false;
	}
    
	/**
	 * Checks to see if the specified project has the specified runtime's
	 * runtime type targeted.
	 * 
	 * @param project the project to check if it has the specified runtime
	 * type of the specified runtime targeted
	 * @param runtime the runtime to check if its runtime type is targeted by
	 * the specified project
	 * @return <code>true</code> if the project has the specified runtime
	 * type desribed by the specified runtime targeted.
	 * @throws CoreException if an error occurs during the checking of the project
	 * or runtime
	 */
	private static boolean hasRuntime(IProject project, IRuntime runtime)
			throws CoreException
	{
		// Runtimes are matched by type id, not by instance, so any runtime of the newest type
		// counts. Targeted runtimes with no components are ignored, as are ones that do not bridge
		// to a server runtime.
		IFacetedProject facetedProject = ProjectFacetsManager.create(project);
		if (facetedProject != null)
		{
			for (Object targetedRuntime : facetedProject.getTargetedRuntimes())
			{
				if (targetedRuntime instanceof org.eclipse.wst.common.project.facet.core.runtime.IRuntime)
				{
					if (isValid((org.eclipse.wst.common.project.facet.core.runtime.IRuntime) targetedRuntime))
					{
						IRuntime contributedRuntime = RuntimeBridgeUtil
								.bridge((org.eclipse.wst.common.project.facet.core.runtime.IRuntime) targetedRuntime);

						if (contributedRuntime != null
								&& equals(contributedRuntime.getRuntimeType(),
										runtime.getRuntimeType()))
							return true;
					}
				}
			}
		}
		else
		{
			return false;
		}
		return false;
	}
    
	/**
	 * Null on either side, even on both, gives false; otherwise the type ids are compared
	 * null-safely.
	 */
	private static boolean equals(IRuntimeType runtimeType1, IRuntimeType runtimeType2)
	{
		if (runtimeType1 != null && runtimeType2 != null)
		{
			if (objectsEqual(runtimeType1.getId(), runtimeType2.getId()))
				return true;
		}
		else
		{
			return false;
		}

		return false;
	}
	
	/**
	 * Checks whether the runtime has any runtime components.
	 */
	private static boolean isValid(
			org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime)
	{
		if (runtime.getRuntimeComponents() != null
				&& !runtime.getRuntimeComponents().isEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Two nulls count as equal and one null as unequal; otherwise object1.equals decides.
	 */
	public static boolean objectsEqual(Object object1, Object object2)
	{
		if (object1 == object2)
			return true;

		if (object1 == null && object2 != null || object1 != null
				&& object2 == null)
			return false;

		return object1.equals(object2);
	}
}
