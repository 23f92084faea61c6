/*
 * Checks the workspace resource helpers inside a headless Eclipse started once for the class:
 * nature and builder edits on a project description, creating and copying files in the workspace
 * and on disk, setting up Java projects and walking their references, and the resource delta
 * processor. Each test creates projects under its own names, since the workspace is shared by all
 * tests in the class. The Java test also listens to Java model events to see which projects the
 * delta helper reports.
 */
package com.bea.ide.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import headless.HeadlessEclipse;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceUtilTest {

	private static final String JAVA_NATURE = "org.eclipse.jdt.core.javanature";
	private static final String FACET_NATURE = "org.eclipse.wst.common.project.facet.core.nature";

	private static IWorkspace workspace;

	@BeforeClass
	public static void startEclipse() throws Exception {
		HeadlessEclipse.start();
		workspace = ResourcesPlugin.getWorkspace();
	}

	@Test
	public void projectNaturesAndBuilders() throws Exception {
		IProject project = ResourceUtil.createWorkspaceProject("Natures");
		assertTrue(project.isOpen());
		// true means the nature was added.
		assertTrue(ResourceUtil.addNatureIfNecessary(project, JAVA_NATURE));
		assertTrue(ResourceUtil.hasNature(project, JAVA_NATURE));
		assertFalse(ResourceUtil.hasNature(project, FACET_NATURE));
		// The .project modification stamp shows whether the description was written again.
		long stamp = project.getFile(".project").getModificationStamp();
		assertFalse(ResourceUtil.addNatureIfNecessary(project, JAVA_NATURE));
		assertEquals("nothing written", stamp, project.getFile(".project").getModificationStamp());
		// true because the facet nature was still missing.
		assertTrue(ResourceUtil.addNaturesIfNecessary(project, null, JAVA_NATURE, FACET_NATURE));
		assertEquals(2, project.getDescription().getNatureIds().length);

		// Adding a.builder twice leaves one entry; only the last two entries are checked, since
		// the natures may already have put builders in the spec.
		ResourceUtil.addBuilderIfNecessary(project, "a.builder", null);
		ResourceUtil.addBuilderIfNecessary(project, "b.builder", null);
		ResourceUtil.addBuilderIfNecessary(project, "a.builder", null);
		List<String> builders = builders(project);
		assertEquals(Arrays.asList("a.builder", "b.builder"), builders.subList(builders.size() - 2, builders.size()));
		assertTrue(ResourceUtil.hasBuilder(project, "b.builder"));
		ResourceUtil.removeBuilderIfNecessary(project, "a.builder", null);
		// Removing an absent builder changes nothing, so the count drops by one only.
		ResourceUtil.removeBuilderIfNecessary(project, "c.builder", null);
		assertEquals(builders.size() - 1, builders(project).size());
		assertFalse(ResourceUtil.hasBuilder(project, "a.builder"));
	}

	private static List<String> builders(IProject project) throws Exception {
		List<String> names = new ArrayList<String>();
		for (ICommand command : project.getDescription().getBuildSpec()) {
			names.add(command.getBuilderName());
		}
		return names;
	}

	@Test
	public void workspaceAndDiskFiles() throws Exception {
		IProject project = ResourceUtil.createWorkspaceProject("Files");
		ResourceUtil.mkdirs(project.getFile("a/b/c.txt"), null);
		assertTrue(project.getFolder("a/b").exists());
		// mkdirs creates only the parent folders of the given file, not the file.
		assertFalse(project.getFile("a/b/c.txt").exists());

		File source = File.createTempFile("source", ".txt");
		Files.write(source.toPath(), "first".getBytes());
		// Creates the file and its folders from the content at a URL; a second call on the same
		// path replaces the content.
		IFile file = ResourceUtil.createWorkspaceFile(project, "x/y/file.txt", source.toURI().toURL());
		assertEquals("first", read(ResourceUtil.resourceToFile(file)));
		Files.write(source.toPath(), "second".getBytes());
		ResourceUtil.createWorkspaceFile(project, "x/y/file.txt", source.toURI().toURL());
		assertEquals("second", read(ResourceUtil.resourceToFile(file)));

		IFile manifest = ResourceUtil.createWorkspaceFileFromPluginFile(project, "copy/MANIFEST.MF", "com.bea.alsb.util",
				"META-INF/MANIFEST.MF");
		assertTrue(read(ResourceUtil.resourceToFile(manifest)).contains("Bundle-SymbolicName: com.bea.alsb.util"));
		// A temp directory with a space in its name holds a minimal bundle, so the copy is checked
		// with a space in the bundle's location.
		File plugin = new File(Files.createTempDirectory("plug in").toFile(), "META-INF");
		plugin.mkdirs();
		Files.write(new File(plugin, "MANIFEST.MF").toPath(), "Bundle-ManifestVersion: 2\nBundle-SymbolicName: spaced\n".getBytes());
		// reference: makes the framework use the directory in place instead of copying it.
		HeadlessEclipse.start().installBundle("reference:" + plugin.getParentFile().toURI()).start();
		manifest = ResourceUtil.createWorkspaceFileFromPluginFile(project, "copy/spaced.MF", "spaced", "META-INF/MANIFEST.MF");
		assertTrue(read(ResourceUtil.resourceToFile(manifest)).contains("Bundle-SymbolicName: spaced"));

		File dir = source.getParentFile();
		workspace.getPathVariableManager().setValue("UTIL_TEST_DIR", new Path(dir.getAbsolutePath()));
		IFile linked = project.getFile("linked.txt");
		// The link target goes through a path variable, so resourceToFile must resolve the
		// variable to reach the file on disk.
		linked.createLink(new Path("UTIL_TEST_DIR/" + source.getName()), IResource.NONE, null);
		// Canonical forms on both sides absorb differences such as symbolic links in the temp
		// path.
		assertEquals(source.getCanonicalFile(), ResourceUtil.resourceToFile(linked).getCanonicalFile());

		File tree = Files.createTempDirectory("tree").toFile();
		// The target's parent directories do not exist yet, so copyFile must create them.
		ResourceUtil.copyFile(source, new File(tree, "in/sub/copy.txt"));
		// Copies the tree recursively into a target path that does not exist yet.
		ResourceUtil.copyDirectory(new File(tree, "in"), new File(tree, "out/deeper"));
		assertEquals("second", read(new File(tree, "out/deeper/sub/copy.txt")));
		try {
			ResourceUtil.copyFile(new File(tree, "missing.txt"), new File(tree, "never.txt"));
			fail("copied a missing file");
		} catch (FileNotFoundException expected) {
			// A missing source leaves no empty target file behind.
			assertFalse(new File(tree, "never.txt").exists());
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void javaProjectsAndReferences() throws Exception {
		IProject a = ResourceUtil.createWorkspaceProject("JavaA");
		IJavaProject javaA = ResourceUtil.ensureJavaProject(a, true);
		// With true, output goes to bin and the source folder is src, with the JRE container
		// first.
		assertEquals(new Path("/JavaA/bin"), javaA.getOutputLocation());
		IClasspathEntry[] classpath = javaA.getRawClasspath();
		assertEquals(2, classpath.length);
		assertEquals(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"), classpath[0].getPath());
		assertEquals(new Path("/JavaA/src"), classpath[1].getPath());
		javaA.setRawClasspath(new IClasspathEntry[] { classpath[0] }, null);
		// A project that already has the nature keeps its trimmed classpath on a second call.
		ResourceUtil.ensureJavaProject(a, true);
		assertEquals("set only when the nature is added", 1, javaA.getRawClasspath().length);

		IProject b = ResourceUtil.createWorkspaceProject("JavaB");
		IProject c = ResourceUtil.createWorkspaceProject("JavaC");
		IProject d = ResourceUtil.createWorkspaceProject("JavaD");
		IProject e = ResourceUtil.createWorkspaceProject("JavaE");
		for (IProject project : new IProject[] { b, c, d, e }) {
			// With false, the project root itself is the output location.
			assertEquals(project.getFullPath(), ResourceUtil.ensureJavaProject(project, false).getOutputLocation());
		}
		final Set<IProject> changed = new HashSet<IProject>();
		IElementChangedListener listener = new IElementChangedListener() {
			public void elementChanged(ElementChangedEvent event) {
				// Collects the projects that the helper reads out of each post-change Java delta.
				changed.addAll(ResourceUtil.changedProjectsFromDelta(event.getDelta()));
			}
		};
		JavaCore.addElementChangedListener(listener, ElementChangedEvent.POST_CHANGE);
		try {
			ResourceUtil.addJavaProjectReference(a, b);
			// Adding a reference reports only a, the project whose classpath changed.
			assertEquals(new HashSet<IProject>(Arrays.asList(a)), changed);
			changed.clear();
			// Closing and reopening counts as a change of that project.
			d.close(null);
			d.open(null);
			assertTrue(changed.contains(d));
			changed.clear();
			IProject added = ResourceUtil.createWorkspaceProject("JavaAdded");
			ResourceUtil.ensureJavaProject(added, false);
			// A project added and then deleted is still reported.
			added.delete(true, null);
			assertTrue(changed.contains(added));
			// The folder is created before clearing, so its own delta is not counted.
			e.getFolder("gen").create(true, true, null);
			changed.clear();
			JavaCore.create(e).setRawClasspath(new IClasspathEntry[] { classpath[0],
					JavaCore.newSourceEntry(new Path("/JavaE/gen")) }, new Path("/JavaE/bin"), null);
			assertEquals("a source folder added to the build path", new HashSet<IProject>(Arrays.asList(e)), changed);
		} finally {
			JavaCore.removeElementChangedListener(listener);
		}
		// b exports c but not d; d exports e
		setReferences(b, c, true, d, false);
		setReferences(d, e, true);
		List<IProject> referenced = new ArrayList<IProject>();
		ResourceUtil.computeReferencedJavaProjects(a, referenced);
		// From a, b is followed and then only what b exports: c, but not d, so e is not reached
		// either.
		assertEquals(Arrays.asList(b, c), referenced);
		referenced.clear();
		ResourceUtil.computeReferencedJavaProjects(b, referenced);
		// From b every direct reference is taken, exported or not, then exported ones
		// transitively: c, d, then e exported by d.
		assertEquals(Arrays.asList(c, d, e), referenced);

		assertTrue(ResourceUtil.removeJavaProjectReference(a, b));
		// true only when a reference was removed, so the second call answers false.
		assertFalse(ResourceUtil.removeJavaProjectReference(a, b));
		// Only the JRE container remains, as the source entry was trimmed earlier.
		assertEquals(1, javaA.getRawClasspath().length);

		ResourceUtil.waitForPendingBuild();
		// No auto-build job remains once waitForPendingBuild returns.
		assertEquals(0, Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length);
	}

	/**
	 * Appends one project entry per argument pair, an IProject then a Boolean export flag, as in
	 * (c, true, d, false).
	 */
	private static void setReferences(IProject project, Object... referencesAndExported) throws Exception {
		IJavaProject javaProject = JavaCore.create(project);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
		for (int i = 0; i < referencesAndExported.length; i += 2) {
			entries.add(JavaCore.newProjectEntry(((IProject) referencesAndExported[i]).getFullPath(),
					(Boolean) referencesAndExported[i + 1]));
		}
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
	}

	@Test
	public void deltaProcessorReportsInterestingFiles() throws Exception {
		IProject project = ResourceUtil.createWorkspaceProject("Deltas");
		final List<String> events = new ArrayList<String>();
		ResourceDeltaProcessor processor = new ResourceDeltaProcessor(new ResourceDeltaHandler() {
			// Only .txt files count, so b.log must produce no file events.
			public boolean isFileInteresting(IFile file) {
				return "txt".equals(file.getFileExtension());
			}
			public void starting() { events.add("starting"); }
			public void finished() { events.add("finished"); }
			public void fileAdded(IFile file) { events.add("added " + file.getName()); }
			public void fileChanged(IFile file) { events.add("changed " + file.getName()); }
			public void fileRemoved(IFile file) { events.add("removed " + file.getName()); }
			public void projectRemoved(IProject removed) { events.add("project removed " + removed.getName()); }
			public void projectDescriptionChanged(IProject changed) { events.add("description " + changed.getName()); }
		});
		workspace.addResourceChangeListener(processor, IResourceChangeEvent.POST_CHANGE);
		try {
			IFile file = project.getFile("a.txt");
			file.create(stream("one"), true, null);
			project.getFile("b.log").create(stream("one"), true, null);
			file.setContents(stream("two"), true, false, null);
			project.getFile("b.log").setContents(stream("two"), true, false, null);
			// A marker changes no content, so its delta gives a pair with no changed entry.
			file.createMarker(IMarker.TASK);
			file.delete(true, null);
			project.getFile("b.log").delete(true, null);
			IProjectDescription description = project.getDescription();
			description.setComment("changed");
			project.setDescription(description, null);
			project.delete(true, null);
		} finally {
			workspace.removeResourceChangeListener(processor);
		}
		// Each workspace operation yields one POST_CHANGE delta and one starting/finished pair:
		// nine in all, where the empty pairs come from b.log and the marker.
		assertEquals(Arrays.asList("starting", "added a.txt", "finished", "starting", "finished",
				"starting", "changed a.txt", "finished", "starting", "finished", "starting", "finished",
				"starting", "removed a.txt", "finished", "starting", "finished",
				"starting", "description Deltas", "finished", "starting", "project removed Deltas", "finished"), events);
	}

	private static java.io.InputStream stream(String text) {
		return new java.io.ByteArrayInputStream(text.getBytes());
	}
}
