/*
 * Stand-in for OEPE's WebLogic support, not served by any registry: the WTP server runtimes
 * whose runtime type is a WebLogic one (the types that the stand-in bundle
 * stubs/bundles/oracle.eclipse.tools.weblogic defines).
 */
package oracle.eclipse.tools.weblogic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public class WebLogicServerUtil {

	public static final String RUNTIME_TYPE_PREFIX = "oracle.eclipse.tools.weblogic.runtime.";

	public static IRuntime[] getWebLogicRuntimes() {
		List<IRuntime> runtimes = new ArrayList<IRuntime>();
		for (IRuntime runtime : ServerCore.getRuntimes()) {
			if (runtime.getRuntimeType() != null && runtime.getRuntimeType().getId().startsWith(RUNTIME_TYPE_PREFIX)) {
				runtimes.add(runtime);
			}
		}
		return runtimes.toArray(new IRuntime[runtimes.size()]);
	}
}
