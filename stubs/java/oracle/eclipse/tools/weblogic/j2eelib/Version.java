/*
 * Stand-in for OEPE's WebLogic library-module support, not served by any registry: the version
 * of a shared library reference.
 */
package oracle.eclipse.tools.weblogic.j2eelib;

public class Version {

	private final String version;

	Version(String version) {
		this.version = version;
	}

	static Version of(String version) {
		return version == null || version.length() == 0 ? null : new Version(version);
	}

	public String toString() {
		return version;
	}
}
