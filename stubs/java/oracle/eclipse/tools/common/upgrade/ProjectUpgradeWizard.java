/*
 * Stand-in for OEPE's project-upgrade wizard, and the start of this plug-in: starts headless
 * Eclipse (headless.HeadlessEclipse), prints that com.bea.alsb.util is ACTIVE, imports the
 * Eclipse projects found in the folder named on the command line into the workspace, then does
 * what the wizard does with both participants of com.bea.alsb.util: check every project, prepare
 * (printing the requested actions) where the answer is true, then execute. Finally it prints
 * each project's installed facets. Whatever happens it shuts the platform down and ends, with a
 * non-zero status when something failed.
 */
package oracle.eclipse.tools.common.upgrade;

import headless.HeadlessEclipse;

import com.bea.ide.common.upgrade.DefaultProjectUpgradeParticipant;
import com.bea.ide.common.upgrade.JpdProjectUpgradeParticipant;
import com.bea.ide.common.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.framework.Bundle;

public class ProjectUpgradeWizard {

	public static void main(String[] args) throws Exception {
		int status = 1;
		try {
			upgrade(args);
			status = 0;
		} catch (Throwable failure) {
			failure.printStackTrace();
		} finally {
			EclipseStarter.shutdown();
		}
		System.exit(status);
	}

	private static void upgrade(String[] args) throws Exception {
		Bundle plugin = HeadlessEclipse.bundle("com.bea.alsb.util");
		System.out.println("com.bea.alsb.util is " + (plugin.getState() == Bundle.ACTIVE ? "ACTIVE" : "in state " + plugin.getState()));
		List<IProject> projects = importProjects(new File(args[0]));
		AbstractProjectUpgradeParticipant[] participants = { new DefaultProjectUpgradeParticipant(),
				new JpdProjectUpgradeParticipant() };
		List<AbstractProjectUpgradeParticipant> toRun = new ArrayList<AbstractProjectUpgradeParticipant>();
		List<IProject> runOn = new ArrayList<IProject>();
		for (IProject project : projects) {
			for (AbstractProjectUpgradeParticipant participant : participants) {
				if (participant.check(project)) {
					Set<IProjectUpgradeParticipant.Action> actions = new LinkedHashSet<IProjectUpgradeParticipant.Action>();
					participant.prepare(project, actions);
					System.out.println(project.getName() + ": " + participant.getClass().getSimpleName() + " " + actions);
					toRun.add(participant);
					runOn.add(project);
				}
			}
		}
		for (int i = 0; i < toRun.size(); i++) {
			toRun.get(i).execute(runOn.get(i), null);
		}
		for (IProject project : projects) {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			if (faceted == null) {
				System.out.println(project.getName() + ": not faceted");
				continue;
			}
			List<String> facets = new ArrayList<String>();
			for (IProjectFacetVersion facet : faceted.getProjectFacets()) {
				facets.add(facet.getProjectFacet().getId() + " " + facet.getVersionString());
			}
			System.out.println(project.getName() + " facets: " + facets);
		}
	}

	/**
	 * Copies each project folder (one holding a .project file) of the given folder into the
	 * workspace and opens it there.
	 */
	public static List<IProject> importProjects(File folder) throws Exception {
		HeadlessEclipse.start();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		List<IProject> projects = new ArrayList<IProject>();
		File[] dirs = folder.listFiles();
		Arrays.sort(dirs);
		for (File dir : dirs) {
			if (new File(dir, ".project").isFile()) {
				ResourceUtil.copyDirectory(dir, root.getLocation().append(dir.getName()).toFile());
				IProject project = root.getProject(dir.getName());
				project.create(null);
				project.open(null);
				projects.add(project);
			}
		}
		return projects;
	}
}
