/*
 * Stand-in for OEPE's WebLogic library-module support, not served by any registry: a reference
 * to a WebLogic shared library, found in a deployment descriptor or on the Java build path.
 */
package oracle.eclipse.tools.weblogic.j2eelib;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IClasspathEntry;

public class LibraryModuleRef {

	private final String name;
	private final Version specificationVersion;
	private final Version implementationVersion;
	final IFile descriptor;
	final IClasspathEntry entry;

	LibraryModuleRef(String name, String specificationVersion, String implementationVersion, IFile descriptor,
			IClasspathEntry entry) {
		this.name = name;
		this.specificationVersion = Version.of(specificationVersion);
		this.implementationVersion = Version.of(implementationVersion);
		this.descriptor = descriptor;
		this.entry = entry;
	}

	public String getName() {
		return name;
	}

	public Version getSpecificationVersion() {
		return specificationVersion;
	}

	public Version getImplementationVersion() {
		return implementationVersion;
	}
}
