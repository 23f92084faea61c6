/*
 * Stand-in for WTP componentcore (org.eclipse.wst.common.modulecore): the served WTP 2.0 jar
 * lacks ResourceTreeRoot.findModuleResources(IPath, int). The <wb-module> of the component file
 * with its resource mappings.
 */
package org.eclipse.wst.common.componentcore.internal;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkbenchComponent {

	private final Element module;
	private final List<ComponentResource> resources = new ArrayList<ComponentResource>();

	WorkbenchComponent(Element module) {
		this.module = module;
		for (Element element : resourceElements()) {
			resources.add(new ComponentResource(element));
		}
	}

	public List<ComponentResource> getResources() {
		return resources;
	}

	/**
	 * Writes the resource list back into the module element; answers whether it changed.
	 */
	boolean update() {
		boolean changed = false;
		for (Element element : resourceElements()) {
			boolean kept = false;
			for (ComponentResource resource : resources) {
				kept |= resource.element == element;
			}
			if (!kept) {
				module.removeChild(element);
				changed = true;
			}
		}
		for (ComponentResource resource : resources) {
			if (resource.element == null) {
				resource.element = module.getOwnerDocument().createElement("wb-resource");
				resource.element.setAttribute("deploy-path", resource.getRuntimePath().toString());
				resource.element.setAttribute("source-path", resource.getSourcePath().toString());
				module.appendChild(resource.element);
				changed = true;
			}
		}
		return changed;
	}

	private List<Element> resourceElements() {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = module.getElementsByTagName("wb-resource");
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
