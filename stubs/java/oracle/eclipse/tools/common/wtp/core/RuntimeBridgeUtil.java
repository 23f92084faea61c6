/*
 * Stand-in for OEPE (Oracle Enterprise Pack for Eclipse), not served by any registry: the WTP
 * server runtime that a facet runtime stands for, through the bridge of wst.server.core.
 */
package oracle.eclipse.tools.common.wtp.core;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.internal.facets.FacetUtil;

@SuppressWarnings("restriction")
public class RuntimeBridgeUtil {

	public static IRuntime bridge(org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime) {
		return FacetUtil.getRuntime(runtime);
	}
}
