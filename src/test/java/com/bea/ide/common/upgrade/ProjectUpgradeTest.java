/*
 * Runs the project upgrade participants over a sample workspace imported fresh from stubs/sample
 * before each test, after every existing project and server runtime is deleted. The import must
 * yield the EAR, web and worklist projects in that order. Tests check the actions prepare plans,
 * the files and persistent properties execute leaves behind, and how check decides that a project
 * still needs upgrading from facet versions, EAR references and the runtimes available.
 */
package com.bea.ide.common.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.upgrade.IProjectUpgradeParticipant;
import oracle.eclipse.tools.common.upgrade.ProjectUpgradeWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.Before;
import org.junit.Test;

public class ProjectUpgradeTest {

	/**
	 * Workspace-relative facet settings file; tests edit its version strings to make a project
	 * look already upgraded.
	 */
	private static final String FACETS = ".settings/org.eclipse.wst.common.project.facet.core.xml";
	private static final String COMPONENT = ".settings/org.eclipse.wst.common.component";

	private final DefaultProjectUpgradeParticipant upgrade = new DefaultProjectUpgradeParticipant();
	private final JpdProjectUpgradeParticipant jpd = new JpdProjectUpgradeParticipant();
	private IProject ear, web, worklist;

	@Before
	public void importSample() throws Exception {
		headless.HeadlessEclipse.start();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
		for (IRuntime runtime : ServerCore.getRuntimes()) {
			runtime.delete();
		}
		// The index order below relies on importProjects listing the EAR, web and worklist
		// projects in that order.
		List<IProject> projects = ProjectUpgradeWizard.importProjects(new File("stubs/sample"));
		ear = projects.get(0);
		web = projects.get(1);
		worklist = projects.get(2);
	}

	/**
	 * Reads the file's bytes from its location on disk, decoded with the platform default charset.
	 */
	private static String read(IProject project, String path) throws Exception {
		return new String(Files.readAllBytes(project.getFile(path).getLocation().toFile().toPath()));
	}

	private static void write(IProject project, String path, String text) throws Exception {
		// force is true, so a file out of sync with disk is still overwritten; no local history is
		// kept.
		project.getFile(path).setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
	}

	/**
	 * Creates and opens a project with only the facet nature and the given references, then writes
	 * a facet file wrapping the supplied XML fragment, such as an installed facet at version 9.2.
	 */
	private static IProject facetedProject(String name, String facets, IProject... references) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.wst.common.project.facet.core.nature" });
		description.setReferencedProjects(references);
		project.setDescription(description, null);
		project.getFolder(".settings").create(true, true, null);
		project.getFile(FACETS).create(new ByteArrayInputStream(("<faceted-project>" + facets + "</faceted-project>").getBytes()), true, null);
		return project;
	}

	private static IRuntime createRuntime(String version) throws Exception {
		// The runtime type id is a fixed prefix plus the version with its dots removed: 10.0
		// becomes 100 and 9.2 becomes 92.
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType("oracle.eclipse.tools.weblogic.runtime." + version.replace(".", ""))
				.createRuntime("WebLogic Server " + version, null);
		runtime.setName("WebLogic Server " + version);
		// Each runtime gets its own new temporary directory as its location.
		runtime.setLocation(new Path(Files.createTempDirectory("wls").toString()));
		return runtime.save(true, null);
	}

	@Test
	public void jpdParticipantRemovesTheProcessOutputLink() throws Exception {
		// Only the web project carries the JPD facet at the old version, so the worklist project
		// does not qualify.
		assertTrue(jpd.check(web));
		assertFalse(jpd.check(worklist));
		// A LinkedHashSet keeps actions in insertion order, so the string comparison also fixes
		// their order.
		Set<IProjectUpgradeParticipant.Action> actions = new LinkedHashSet<IProjectUpgradeParticipant.Action>();
		jpd.prepare(web, actions);
		assertEquals("[EDIT .settings/.component]", actions.toString());
		jpd.execute(web, null);
		String component = read(web, COMPONENT);
		assertFalse(component, component.contains("/build/processoutput/WEB-INF"));
		assertTrue(component, component.contains("source-path=\"/WebContent\"") && component.contains("source-path=\"/src\""));
		assertTrue(web.isOpen());
		// Raising the facet version to 10.0.0 turns check to false, so the version is what gates
		// this participant.
		write(web, FACETS, read(web, FACETS).replace("9.2.0", "10.0.0"));
		assertFalse(jpd.check(web));
	}

	@Test
	public void upgradesJpdWebProjectInsideEar() throws Exception {
		Set<IProjectUpgradeParticipant.Action> actions = new LinkedHashSet<IProjectUpgradeParticipant.Action>();
		upgrade.prepare(web, actions);
		assertEquals("[EDIT .settings/org.eclipse.wst.common.project.facet.core.xml, EDIT .classpath, EDIT .factorypath, "
				+ "EDIT .settings/org.eclipse.jdt.apt.core.prefs, EDIT WebContent/WEB-INF/weblogic.xml]", actions.toString());
		actions.clear();
		upgrade.prepare(ear, actions);
		assertEquals("[EDIT .settings/org.eclipse.wst.common.project.facet.core.xml, EDIT .classpath]", actions.toString());
		jpd.execute(web, null);
		upgrade.execute(web, null);

		String facets = read(web, FACETS);
		assertTrue(facets, facets.contains("<installed facet=\"wli.ide.jpd.web\" version=\"10.0.0\"/>"));
		assertTrue(facets, facets.contains("<installed facet=\"aqualogic.common\" version=\"1.0\"/>"));
		// Facet versions are also mirrored into persistent properties keyed by facet id.
		assertEquals("10.0.0", web.getPersistentProperty(new QualifiedName("com.bea.wli.ide.jpd", "wli.ide.jpd.web")));
		assertEquals("1.0", web.getPersistentProperty(new QualifiedName("com.bea.wli.ide.jpd", "aqualogic.common")));
		String factoryPath = read(web, ".factorypath");
		assertFalse(factoryPath, factoryPath.contains("WEBLOGIC_HOME"));
		assertTrue(factoryPath, factoryPath.contains("kind=\"PLUGIN\" id=\"com.bea.wli.ide.jpd\" enabled=\"true\""));
		assertTrue(org.eclipse.jdt.apt.core.util.AptConfig.isEnabled(JavaCore.create(web)));
		// The module container must be the first raw classpath entry.
		assertEquals(DefaultProjectUpgradeParticipant.MODULE_CONATINER_PATH, JavaCore.create(web).getRawClasspath()[0].getPath());
		assertTrue(read(ear, ".settings/oracle.eclipse.tools.common.util.wtp.prefs").contains(
				"disabledValidators=" + DefaultProjectUpgradeParticipant.EAR_VALIDATOR_UNIQUE_NAME));
		// The default upgrade maps /WEB-INF to build/processoutput again, even though the JPD step
		// removed the old link first.
		assertTrue(read(web, COMPONENT).contains("deploy-path=\"/WEB-INF\" source-path=\"/build/processoutput/WEB-INF\""));
		assertFalse(upgrade.check(web));
	}

	@Test
	public void worklistLibrariesAndPortalHost() throws Exception {
		// Two passes: the sample as imported, then a fresh import whose weblogic.xml references
		// only the client library; the portal-host flag should be true only in the first pass.
		for (boolean clientOnly : new boolean[] { false, true }) {
			if (clientOnly) {
				// Re-imported because the first pass has already upgraded these projects.
				importSample();
				write(worklist, "WebContent/WEB-INF/weblogic.xml", "<weblogic-web-app><library-ref>"
						+ "<library-name>worklist-client</library-name></library-ref></weblogic-web-app>");
			}
			upgrade.execute(worklist, null);
			assertFalse(read(worklist, "WebContent/WEB-INF/weblogic.xml").contains("library-ref"));
			assertFalse(read(ear, "EarContent/META-INF/weblogic-application.xml").contains("worklist-ejbs-lib"));
			// The property holds the version followed by userPortalHost=true or false.
			assertEquals("10.0.0 userPortalHost=" + !clientOnly,
					worklist.getPersistentProperty(new QualifiedName("com.bea.wli.ide.jpd", "wli.ide.worklist.web")));
		}
	}

	@Test
	public void checkFindsOldProjectsThroughReferences() throws Exception {
		assertTrue(upgrade.check(web) && upgrade.check(worklist) && upgrade.check(ear));
		IProject utility = facetedProject("Utility", "<installed facet=\"wls.utility\" version=\"9.2\"/>");
		IProject plain = facetedProject("Plain", "<installed facet=\"wls.web\" version=\"10.0\"/>");
		// A utility project at 9.2 is not flagged by its own facets alone.
		assertFalse(upgrade.check(utility));
		IProjectDescription description = ear.getDescription();
		description.setReferencedProjects(new IProject[] { web, utility });
		ear.setDescription(description, null);
		// Once the EAR references it, the utility project is judged through the EAR and needs
		// upgrading.
		assertTrue(upgrade.check(utility));
		write(web, FACETS, read(web, FACETS).replace("9.2.0", "10.0.0"));
		write(worklist, FACETS, read(worklist, FACETS).replace("9.2.0", "10.0.0"));
		// With all facets at 10.0.0 and no server runtimes defined, nothing is left to do.
		assertFalse("10.0.0 and no runtime to move to", upgrade.check(ear) || upgrade.check(utility) || upgrade.check(plain));
		createRuntime("9.2");
		createRuntime("10.0");
		// With an older and a newer runtime both present, check reports true again for runtime
		// migration.
		assertTrue("runtime migration", upgrade.check(web) && upgrade.check(ear) && upgrade.check(utility));
		// Plain names no runtime yet still reports true, because other projects in the workspace
		// need work.
		assertTrue("another project needs upgrading", upgrade.check(plain));
	}

	@Test
	public void migratesToTheNewestRuntime() throws Exception {
		// Runtimes are created newest first, so the target chosen by execute cannot come from
		// creation order.
		createRuntime("10.0");
		createRuntime("9.2");
		IProject plain = facetedProject("Plain", "<runtime name=\"WebLogic Server 9.2\"/><installed facet=\"wls.web\" version=\"10.0\"/>");
		assertTrue(upgrade.check(plain));
		upgrade.execute(plain, null);
		// The 9.2 runtime reference is replaced by the 10.0 one.
		assertTrue(read(plain, FACETS), read(plain, FACETS).contains("<runtime name=\"WebLogic Server 10.0\"/>"));
		for (IProject project : new IProject[] { web, worklist, ear }) {
			upgrade.execute(project, null);
		}
		// After every project has been executed, plain, web and ear all report nothing more to do.
		assertFalse(upgrade.check(plain) || upgrade.check(web) || upgrade.check(ear));
	}
}
