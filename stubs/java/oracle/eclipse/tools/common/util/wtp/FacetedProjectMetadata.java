/*
 * Stand-in for OEPE (Oracle Enterprise Pack for Eclipse), not served by any registry: reads a
 * project's WTP facet metadata file and writes it back through the workspace, keeping what it
 * did not change.
 */
package oracle.eclipse.tools.common.util.wtp;

import headless.WorkspaceXml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FacetedProjectMetadata {

	private static final String FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	private Document document;
	private final List<InstalledFacet> installedFacets = new ArrayList<InstalledFacet>();

	public FacetedProjectMetadata(IProject project) throws CoreException {
		if (isFacetedProject(project)) {
			document = WorkspaceXml.read(project.getFile(FILE));
			NodeList installed = document.getElementsByTagName("installed");
			for (int i = 0; i < installed.getLength(); i++) {
				installedFacets.add(new InstalledFacet((Element) installed.item(i)));
			}
		}
	}

	public static boolean isFacetedProject(IProject project) {
		return project.getFile(FILE).exists();
	}

	public List<InstalledFacet> getInstalledFacets() {
		return installedFacets;
	}

	public void save(IProject project) throws CoreException {
		WorkspaceXml.write(document, project.getFile(FILE));
	}

	/**
	 * An <code>&lt;installed facet=… version=…/&gt;</code> entry of the metadata file.
	 */
	public static class InstalledFacet {

		private final Element element;

		InstalledFacet(Element element) {
			this.element = element;
		}

		public String getFacetId() {
			return element.getAttribute("facet");
		}

		public String getVersion() {
			return element.getAttribute("version");
		}

		public void setVersion(String version) {
			element.setAttribute("version", version);
		}
	}
}
