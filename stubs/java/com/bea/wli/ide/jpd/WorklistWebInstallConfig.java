/*
 * Stand-in for the install config of the WLI worklist web facet, not served by any registry.
 */
package com.bea.wli.ide.jpd;

import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

public class WorklistWebInstallConfig {

	private boolean userPortalHost;

	public void setUserPortalHost(boolean userPortalHost) {
		this.userPortalHost = userPortalHost;
	}

	public String toString() {
		return "userPortalHost=" + userPortalHost;
	}

	public static class Factory implements IActionConfigFactory {

		public Object create() {
			return new WorklistWebInstallConfig();
		}
	}
}
