/*
 * Stand-in for OEPE (Oracle Enterprise Pack for Eclipse), not served by any registry: keeps the
 * validators turned off for a project in the project's settings
 * (.settings/oracle.eclipse.tools.common.util.wtp.prefs, key disabledValidators).
 */
package oracle.eclipse.tools.common.util.wtp;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ValidatorUtil {

	public static final String DISABLED_VALIDATORS = "disabledValidators";

	public static void disableValidation(IProject project, String[] validatorNames) throws CoreException {
		IEclipsePreferences node = new ProjectScope(project).getNode(ValidatorUtil.class.getPackage().getName());
		Set<String> disabled = new LinkedHashSet<String>(Arrays.asList(node.get(DISABLED_VALIDATORS, "").split(",")));
		disabled.remove("");
		disabled.addAll(Arrays.asList(validatorNames));
		StringBuilder value = new StringBuilder();
		for (String name : disabled) {
			value.append(value.length() == 0 ? "" : ",").append(name);
		}
		node.put(DISABLED_VALIDATORS, value.toString());
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.weblogic", 0, e.getMessage(), e));
		}
	}
}
