/*
 * Stand-in for OEPE's WebLogic library-module support, not served by any registry. Finds the
 * shared-library references of a project: the <library-ref> entries of WEB-INF/weblogic.xml or
 * META-INF/weblogic-application.xml under a top folder of the project (WebContent, EarContent),
 * and the build path containers named LIBRARY_CONTAINER/name[/specification[/implementation]];
 * and removes a reference where it was found.
 */
package oracle.eclipse.tools.weblogic.j2eelib;

import headless.WorkspaceXml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LibraryModulesSvc {

	public static final String LIBRARY_CONTAINER = "oracle.eclipse.tools.weblogic.LIBRARY_MODULE";

	private static final String[] DESCRIPTORS = { "WEB-INF/weblogic.xml", "META-INF/weblogic-application.xml" };

	public static List<LibraryModuleRef> getDescriptorReferences(IProject project) throws CoreException {
		List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
		for (IResource member : project.members()) {
			for (String path : DESCRIPTORS) {
				IFile descriptor = member instanceof IFolder ? ((IFolder) member).getFile(path) : null;
				if (descriptor != null && descriptor.exists()) {
					NodeList libraryRefs = WorkspaceXml.read(descriptor).getElementsByTagName("library-ref");
					for (int i = 0; i < libraryRefs.getLength(); i++) {
						Element ref = (Element) libraryRefs.item(i);
						refs.add(new LibraryModuleRef(WorkspaceXml.childText(ref, "library-name"),
								WorkspaceXml.childText(ref, "specification-version"),
								WorkspaceXml.childText(ref, "implementation-version"), descriptor, null));
					}
				}
			}
		}
		return refs;
	}

	public static List<LibraryModuleRef> getClasspathReferences(IProject project) throws CoreException {
		List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
		for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath()) {
			String[] segments = entry.getPath().segments();
			if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && segments.length > 1
					&& segments[0].equals(LIBRARY_CONTAINER)) {
				refs.add(new LibraryModuleRef(segments[1], segments.length > 2 ? segments[2] : null,
						segments.length > 3 ? segments[3] : null, null, entry));
			}
		}
		return refs;
	}

	public static void removeLibraryModuleRef(IProject project, LibraryModuleRef ref) throws CoreException {
		if (ref.descriptor != null) {
			Document document = WorkspaceXml.read(ref.descriptor);
			NodeList libraryRefs = document.getElementsByTagName("library-ref");
			for (int i = 0; i < libraryRefs.getLength(); i++) {
				Element element = (Element) libraryRefs.item(i);
				if (ref.getName().equals(WorkspaceXml.childText(element, "library-name"))) {
					element.getParentNode().removeChild(element);
					WorkspaceXml.write(document, ref.descriptor);
					return;
				}
			}
		} else {
			IJavaProject javaProject = JavaCore.create(project);
			List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
			if (entries.remove(ref.entry)) {
				javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
			}
		}
	}
}
