package com.bea.ide.common.util;

import com.bea.ide.common.CommonPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * <code>ResourceUtil</code> contains convenient utility methods for working
 * with Eclipse resources and their listeners.
 */
public class ResourceUtil {

	/**
	 * Make any necessary parent folders for the specified IResource. If the
	 * specified resource describes a file, simply make any necessary folders
	 * above that file.
	 *
	 * @param resource the resource for which to make parent folders
	 * @param progressMonitor the progress monitor to use
	 * @throws CoreException if there were any problems creating folders
	 */
	public static void mkdirs(IResource resource, IProgressMonitor progressMonitor) throws CoreException {
		// Recursion climbs until an existing ancestor is found. A missing project is never created
		// here, because only IFolder instances are created below.
		if (resource.exists()) {
			return;
		}
		// Parents are created before the child, since a folder cannot be created under a missing
		// parent.
		mkdirs(resource.getParent(), progressMonitor);
		// Files are skipped, so passing a file creates only its enclosing folders.
		if (resource instanceof IFolder) {
			((IFolder)resource).create(true, true, progressMonitor);
		}
	}

	/**
	 * Looks up the corresponding file that exists on the user's filesystem
	 * for the given resource. This is done by fetching the raw location,
	 * resolving path variables, and then converting to a File.
	 * @param resource - the resource for which to find the filesystem location
	 * @return <code>File</code> - the File that corresponds to the given resource
	 */
	public static File resourceToFile(IResource resource) {
		// The raw location may still contain path variables, and it is null when the location
		// cannot be determined.
		IPath location = resource.getRawLocation();
		if(location == null) {
			return null;
		}
		// Substitutes path variable values so the result is a filesystem path. An unresolvable
		// result also yields null.
		location = ResourcesPlugin.getWorkspace().getPathVariableManager().resolvePath(location);
		if(location == null) {
			return null;
		}
		return location.toFile();
	}
	
	/**
	 * Adds the specified builder to the build command list for this project.
	 * If the builder is already present, simply return without making any
	 * modifications or invoking <code>setDescription</code> on the specified
	 * project.
	 *
	 * @param project - project to modify
	 * @param builderId - the ID of the builder to add
	 * @param progressMonitor the progress monitor to use
	 * @throws CoreException if the project description cannot be read or set
	 */
	public static void addBuilderIfNecessary(IProject project, String builderId, IProgressMonitor progressMonitor) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
        ICommand[] commands = projectDescription.getBuildSpec();        
        for(int i = 0; i < commands.length; i++) {
        	// Builders are matched by name only. The arguments of an existing command are not
        	// examined.
        	if(commands[i].getBuilderName().equals(builderId)) {
        		return;
        	}
        }
        
        ICommand newCommand = projectDescription.newCommand();
        newCommand.setBuilderName(builderId);
        // The new builder goes last, so it runs after every builder already in the spec.
        ICommand[] newCommands = new ICommand[commands.length + 1];
        System.arraycopy(commands, 0, newCommands, 0, commands.length);
        newCommands[commands.length] = newCommand;
        projectDescription.setBuildSpec(newCommands);
        // This is reached only when the builder was absent, so an existing builder leaves the
        // description untouched.
        project.setDescription(projectDescription, progressMonitor);
	}
	
	/**
	 * Removes the specified builder from the project's build specification.
	 * If the builder is not present, simply return without making any changes.
	 * @param project - project from which to remove the builder
	 * @param builderId - the ID of the builder to remove
	 * @param progressMonitor the progress monitor to use
	 * @throws CoreException if the project description cannot be read or set
	 */
	public static void removeBuilderIfNecessary(IProject project, String builderId, IProgressMonitor progressMonitor) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
        ICommand[] oldCommands = projectDescription.getBuildSpec();
        for(int i = 0; i < oldCommands.length; i++) {
        	// Only the first matching command is removed. Later duplicates with the same name
        	// remain.
        	if(oldCommands[i].getBuilderName().equals(builderId)) {
                List newCommands = new ArrayList(Arrays.asList(oldCommands));
                newCommands.remove(i);
                projectDescription.setBuildSpec((ICommand[])
                        newCommands.toArray(new ICommand[oldCommands.length - 1]));
                project.setDescription(projectDescription, progressMonitor);
                return;
        	}
        }

	}
	
	/**
	 * Returns whether the given project has the specified builder listed
	 * in its build specification.
	 * @param project - the project in question
	 * @param builderId - the builder identifier
	 * @return <code>boolean</code> - whether the given project has the specified builder
	 * @throws CoreException
	 */
	public static boolean hasBuilder(IProject project, String builderId) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
		ICommand[] commands = projectDescription.getBuildSpec();
		for(ICommand command: commands) {
			if(command.getBuilderName().equals(builderId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether the given project has the specified nature.
	 * @param project - the project to query
	 * @param natureId - the nature identifier
	 * @return <code>boolean</code> - whether the given project has the specified nature
	 * @throws CoreException
	 */
	public static boolean hasNature(IProject project, String natureId) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
		Set natures = new HashSet(Arrays.asList(projectDescription.getNatureIds()));
		return natures.contains(natureId);
	}
	
	/**
	 * Adds the specified natures to the current set of natures
	 * for the project, unless all of them are already present. If any
	 * were added, the method returns <code>true</code>; otherwise it returns
	 * <code>false</code>.
	 * @param project - project to modify
	 * @param progressMonitor - the progress monitor to use
	 * @param natureIds - the IDs of the natures to add
	 * @return <code>boolean</code> - whether any natures were added
	 * @throws CoreException
	 */
	public static boolean addNaturesIfNecessary(IProject project, IProgressMonitor progressMonitor, String... natureIds) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
		Set natures = new HashSet(Arrays.asList(projectDescription.getNatureIds()));
		// Returns false only when every requested id is already present. An empty natureIds
		// therefore returns false without touching the project.
		if(natures.containsAll(Arrays.asList(natureIds))) {
			return false;
		}
		for(String natureId : natureIds) {
			natures.add(natureId);
		}
		// The set drops duplicates. The stored order follows HashSet iteration, not the previous
		// nature order.
		projectDescription.setNatureIds((String[])natures.toArray(new String[0]));
		project.setDescription(projectDescription, progressMonitor);
		return true;
	}
		
	/**
	 * Adds the specified natures to the current set of natures
	 * for the project, unless all of them are already present. If any
	 * were added, the method returns <code>true</code>; otherwise it returns
	 * <code>false</code>.
	 * @param project - project to modify
	 * @param natureIds - the IDs of the natures to add
	 * @return <code>boolean</code> - whether any natures were added
	 * @throws CoreException
	 */
	public static boolean addNatureIfNecessary(IProject project, String... natureIds) throws CoreException {
		// Passes a null monitor, so no progress is reported.
		return addNaturesIfNecessary(project, null, natureIds);
	}
	
	/**
	 * Looks up the URL for the requested file within the given plugin. The
	 * plugin name should be fully qualified (e.g. <code>com.bea.sample</code>).
	 * The file is relative to the root of the plugin JAR, so the file path
	 * would be specified as (e.g. <code>/sample/sample.xsd</code>).
	 *
	 * @param bundleName The name of the bundle
	 * @param bundleFilePath The path to the file inside the bundle
	 * (relative to the bundle root)
	 * @return The resulting URL to the resulting file, or <code>null</code>
	 * if it cannot be converted to a local URL
	 */
	public static URL getURLForPath(String bundleName, String bundleFilePath) {
		URL url = Platform.find(Platform.getBundle(bundleName),
				new Path(bundleFilePath));
		try {
			// Converts the bundle URL to a local URL so it can be opened as a File. An IOException
			// during conversion yields null.
			return Platform.asLocalURL(url);
		} catch(IOException e) {
			return null;
		}
	}
	
	/**
	 * Creates a workspace project with the given name.
	 * @param projectName - the name of the project to create
	 * @return <code>IProject</code> the new project
	 * @throws CoreException
	 */
	public static IProject createWorkspaceProject(final String projectName) throws CoreException {
		// The one-element array lets the anonymous runnable hand back the project.
		final IProject[] result = new IProject[1];
		IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
		
			/**
			 * @see IWorkspaceRunnable#run(IProgressMonitor)
			 */
			public void run(IProgressMonitor monitor) throws CoreException {
				IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
				IProject project = workspaceRoot.getProject(projectName);
				// create throws CoreException when a project of this name already exists, so a
				// second call with the same name fails.
				project.create(null);
				project.open(null);
				result[0] = project;
			}
		};
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Running inside workspace.run batches create and open under the root as scheduling rule.
		// AVOID_UPDATE holds back intermediate change notifications.
		workspace.run(workspaceRunnable, workspace.getRoot(), IWorkspace.AVOID_UPDATE, null);
		return result[0];
	}
	/**
	 * Creates a workspace file with the given name from the specified
	 * plugin file.
	 *
	 * @param project - the project in which to create the file
	 * @param resourcePath - the name of the file to create within the project
	 * @param pluginId - the ID of the plugin containing the file
	 * @param pluginResourcePath - the path of the file to retrieve from the plugin
	 * @return <code>IFile</code> the new file
	 * @throws CoreException
	 * @throws IOException
	 */
	public static IFile createWorkspaceFileFromPluginFile(IProject project, String resourcePath, String pluginId, String pluginResourcePath) throws CoreException, IOException {
		URL url = getURLForPath(pluginId, pluginResourcePath);
		// A null URL becomes FileNotFoundException naming the plugin id and path.
		if(url == null) {
			throw new FileNotFoundException(pluginId + "/" + pluginResourcePath);
		}
		return createWorkspaceFile(project, resourcePath, url);
	}
	
	
	/**
	 * Creates a workspace file with the given name from the contents stored by the
	 * specified <code>URL</code>. An existing file has its contents replaced.
	 *
	 * @param project - the project in which to create the file
	 * @param resourcePath - the name of the file to create within the project
	 * @param url - the location of the contents to copy
	 * @return <code>IFile</code> the new file
	 * @throws CoreException
	 * @throws IOException
	 */
	public static IFile createWorkspaceFile(final IProject project, final String resourcePath, URL url) throws CoreException, IOException {
		URI uri;
		try {
			uri = url.toURI();
		} catch(URISyntaxException e) {
			// Platform.asLocalURL answers a path holding spaces unencoded
			uri = new File(url.getPath()).toURI();
		}
		// Opened before the workspace run, so a missing source fails before any rule is acquired.
		// The runnable's finally closes it.
		final FileInputStream fis = new FileInputStream(new File(uri));
		final IFile[] result = new IFile[1];
		IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {

			/**
			 * @see IWorkspaceRunnable#run(IProgressMonitor)
			 */
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					IFile file = project.getFile(resourcePath);
					
					if(file.exists() == false) {
	                    // Parent folders must exist before file.create. mkdirs creates only the
	                    // folders above the file.
	                    ResourceUtil.mkdirs(file, null);
						// force=true lets the create proceed even if the filesystem and workspace
						// are out of sync.
						file.create(fis, true, monitor);
					} else {
						// keepHistory=false, so the replaced contents are not kept in local
						// history.
						file.setContents(fis, true, false, monitor);
					}
					result[0] = file;
				} finally {
					try {
						fis.close();
					} catch(IOException ioe) {
						// A close failure becomes a CoreException. Being thrown from finally, it
						// replaces any exception from the try block.
						throw new CoreException(new Status(IStatus.ERROR, CommonPlugin.id(), 0, "", ioe));
					}
				}
			}
		};
		// The project is the scheduling rule, so only this project is locked during the write.
		ResourcesPlugin.getWorkspace().run(workspaceRunnable, project, IWorkspace.AVOID_UPDATE, null);
		return result[0];
	}
	
	public static IJavaProject ensureJavaProject(IProject project, boolean createSourceFolder) throws CoreException {
		// The initial classpath is set only when the nature was newly added. A project that
		// already had it keeps its classpath, and createSourceFolder is then ignored.
		boolean added = ResourceUtil.addNatureIfNecessary(project, "org.eclipse.jdt.core.javanature");
		IJavaProject javaProject = JavaCore.create(project);
		
		if(added) {
			List classpath = new ArrayList();
			
			// The JRE container is always the first classpath entry.
			IClasspathEntry classpathEntry = JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
			classpath.add(classpathEntry);

			if(createSourceFolder) {
				IFolder srcFolder = project.getFolder("src");
				if(!srcFolder.exists()) {
					srcFolder.create(true, true, null);
				}
				classpathEntry = JavaCore.newSourceEntry(srcFolder.getFullPath());
				classpath.add(classpathEntry);
				
				// With a source folder, the output location is the project's bin folder.
				javaProject.setRawClasspath((IClasspathEntry[])classpath.toArray(new IClasspathEntry[0]), project.getFolder("bin").getFullPath(), null);
			} else {
				// Without a source folder, the project root itself is the output location.
				javaProject.setRawClasspath((IClasspathEntry[])classpath.toArray(new IClasspathEntry[0]), project.getFullPath(), null);
			}
			
		}
		return javaProject;
	}
	
	public static void addJavaProjectReference(IProject project, IProject referencedProject) throws JavaModelException {
		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
		// The entry is exported (true) and appended without checking for an existing reference to
		// the same project.
		IClasspathEntry projectEntry = JavaCore.newProjectEntry(referencedProject.getFullPath(), true);
		
		IClasspathEntry[] newClasspathEntries = new IClasspathEntry[classpathEntries.length + 1];
		System.arraycopy(classpathEntries, 0, newClasspathEntries, 0, classpathEntries.length);
		newClasspathEntries[classpathEntries.length] = projectEntry;
		
		javaProject.setRawClasspath(newClasspathEntries, null);
	}
	
	public static boolean removeJavaProjectReference(IProject project, IProject referencedProject) throws JavaModelException {
		boolean removed = false;
		IJavaProject javaProject = JavaCore.create(project);
		List classpathEntries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
		// Only the first project entry whose path matches is removed. The classpath is written
		// back only when something was removed.
		for(Iterator iterator = classpathEntries.iterator(); iterator.hasNext();) {
			IClasspathEntry classpathEntry = (IClasspathEntry)iterator.next();
			if(classpathEntry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				if(referencedProject.getFullPath().equals(classpathEntry.getPath())) {
					removed = true;
					iterator.remove();
					break;
				}
			}
		}
		if(removed) {
			javaProject.setRawClasspath((IClasspathEntry[])(classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()])), null);
		}
		return removed;
	}
	
	/**
	 * Adds all projects referenced by the specified Java project (and
	 * its references...) to the given Collection.
	 *
	 * @param project The project for which to compute references
	 * @param referencedProjects The Collection to add the referenced projects to
	 */
	public static void computeReferencedJavaProjects(IProject project, Collection<IProject> referencedProjects) {
		// The start project acts as root. Its own project entries are followed whether exported or
		// not.
		computeReferencedJavaProjects(project, project, referencedProjects);
	}
	
	/**
	 * Each project is recursed into only when first added to the collection, so reference cycles
	 * terminate. The start project itself is added if a cycle leads back to it.
	 */
	private static void computeReferencedJavaProjects(IProject root, IProject project, Collection<IProject> referencedProjects) {
		IJavaProject rootJavaProject = JavaCore.create(root);
		if(rootJavaProject == null) {
			return;
		}
		if(!rootJavaProject.exists()) {
			return;
		}
		
		IJavaProject javaProject = JavaCore.create(project);
		if(javaProject == null) {
			return;
		}
		if(!javaProject.exists()) {
			return;
		}
		
		try {
			// Passing true skips unresolvable entries instead of throwing, so project entries
			// contributed by containers are included too.
			IClasspathEntry[] classpathEntries = javaProject.getResolvedClasspath(true);
			for(IClasspathEntry classpathEntry: classpathEntries) {
				if(classpathEntry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
					// Below the root, only exported entries are followed, matching what is visible
					// through a reference.
					if(project == root || classpathEntry.isExported()) {
						// A project entry path is /name, so its last segment is the project name.
						String name = classpathEntry.getPath().lastSegment();
						IProject referencedProject = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
						if(!referencedProjects.contains(referencedProject)) {
							referencedProjects.add(referencedProject);
							computeReferencedJavaProjects(root, referencedProject, referencedProjects);
						}
					}
				}
			}
		} catch(JavaModelException e) {
			// Projects collected before the failure stay in the collection.
			CommonPlugin.logError(e);
		}
	}
	
	/**
	 * Returns a <code>Set</code> of projects that have been changed as a result of this delta.
	 * @param delta - delta obtained from an <code>ElementChangedEvent</code>
	 * @return <code>Set</code> of changed projects
	 */
	public static Set<IProject> changedProjectsFromDelta(IJavaElementDelta delta) {
		Set<IProject> changedProjects = new HashSet();
		collectChangedProjectsFromDelta(delta, changedProjects);
		return changedProjects;
	}
	
	private static void collectChangedProjectsFromDelta(IJavaElementDelta delta, Collection<IProject> changedProjects) {
		int flags = delta.getFlags();
		// Only the Java model delta is descended into. Any other delta is examined as is, so
		// deltas below project level are never visited.
		if((flags & IJavaElementDelta.F_CHILDREN) != 0 && delta.getElement().getElementType() == IJavaElement.JAVA_MODEL) {
			for(IJavaElementDelta child: delta.getAffectedChildren()) {
				collectChangedProjectsFromDelta(child, changedProjects);
			}
		} else {
			IJavaElement element = delta.getElement();
			if(element.getElementType() == IJavaElement.JAVA_PROJECT) {
				IJavaProject javaProject = (IJavaProject)element;
				// A classpath change, an open or a close marks the project. Otherwise only an
				// added or removed project counts.
				if((delta.getFlags() & (IJavaElementDelta.F_CLASSPATH_CHANGED|IJavaElementDelta.F_OPENED|IJavaElementDelta.F_CLOSED)) != 0) {
					changedProjects.add(javaProject.getProject());
				} else if(delta.getKind() == IJavaElementDelta.ADDED || delta.getKind() == IJavaElementDelta.REMOVED) {
					changedProjects.add(javaProject.getProject());
				}
			}
		}
	}
	
	/**
	 * Wait until the current workspace build has completed.
	 * If no build is currently running, this will return immediately.
	 *
	 * @throws CoreException
	 */
	public static void waitForPendingBuild() throws CoreException {
		IJobManager jobManager = Platform.getJobManager();
		boolean joined = false;
		// An interrupt restarts the loop from the auto-build join, so both joins complete before
		// returning.
		while(!joined) {
			try {
				jobManager.join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
				jobManager.join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
				joined = true;
			} catch(InterruptedException e) {
			}
		}
	}
	
	/**
	 * Copy the specified source file to the target file
	 *
	 * @param sourceFile File to copy from
	 * @param targetFile File to copy to
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		if (sourceFile.exists() == false) {
			throw new FileNotFoundException("The file " + sourceFile
					+ " does not exist");
		}
		// Missing parent directories and an empty target are created before the target is opened.
		if (targetFile.exists() == false) {
			File parentFile = targetFile.getParentFile();
			if (parentFile.exists() == false) {
				parentFile.mkdirs();
			}
			targetFile.createNewFile();
		}

		final FileInputStream fileInputStream = new FileInputStream(sourceFile);
		FileOutputStream fileOutputStream = null;
		try {
			// Opening for write truncates an existing target, so a longer old file keeps no
			// trailing bytes.
			fileOutputStream = new FileOutputStream(
					targetFile);
			// A single transfer of up to sourceFile.length() bytes, with the length taken at call
			// time.
			fileOutputStream.getChannel().transferFrom(
					fileInputStream.getChannel(), 0, sourceFile.length());
		} finally {
			fileInputStream.close();
			if(fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}
	
	/**
	 * Copy the specified source folder to the target folder with its
	 * elements
	 *
	 * @param sourceFile Folder to copy from
	 * @param targetFile Folder to copy to
	 * @throws IOException
	 */
	public static void copyDirectory(File sourceFile, File targetFile) throws IOException {
		// A source that is not a directory is ignored without error.
		if (sourceFile.isDirectory() == false) {
			return;
		}
		if (targetFile.isDirectory() == false) {
			targetFile.mkdirs();
		}
		File[] files = sourceFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Existing target files are overwritten by copyFile. Entries that are neither file nor
			// directory are skipped.
			if (files[i].isFile()) {
				copyFile(files[i], new File(targetFile, files[i].getName()));
			} else if (files[i].isDirectory()) {
				copyDirectory(files[i], new File(targetFile, files[i].getName()));
			}
		}
	}

}
