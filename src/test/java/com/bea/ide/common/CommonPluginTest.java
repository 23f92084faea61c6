/*
 * Checks, against a headless Eclipse started once for the class, that the plugin's bundle is
 * active and reports its bundle id, that its log calls reach the workspace log with the right
 * severities, and that console echoing follows the plugin's debug option.
 */
package com.bea.ide.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import headless.HeadlessEclipse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class CommonPluginTest {

	@BeforeClass
	public static void startEclipse() throws Exception {
		HeadlessEclipse.start();
	}

	@Test
	public void pluginStartsAndLogsUnderItsId() throws Exception {
		assertEquals(Bundle.ACTIVE, HeadlessEclipse.bundle("com.bea.alsb.util").getState());
		assertEquals("com.bea.alsb.util", CommonPlugin.id());
		CommonPlugin.logError("error entry", new IllegalStateException("cause"));
		CommonPlugin.logWarning("warning entry");
		// The platform log is the .metadata/.log file under the workspace root, so the entries
		// written above are read back from disk.
		String log = new String(Files.readAllBytes(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
				".metadata/.log").toPath()));
		// In an ENTRY line the number after the bundle id is the IStatus severity: 4 is ERROR and
		// 2 is WARNING, so each call must map to its own level.
		assertTrue(log, log.contains("!ENTRY com.bea.alsb.util 4 0") && log.contains("!MESSAGE error entry"));
		assertTrue(log, log.contains("java.lang.IllegalStateException: cause"));
		assertTrue(log, log.contains("!ENTRY com.bea.alsb.util 2 0") && log.contains("!MESSAGE warning entry"));
	}

	@Test
	public void consoleCopiesOnlyWithTheDebugOption() throws Exception {
		// The expected console text depends on how the run was launched, so the option is read
		// here instead of being set.
		boolean debug = "true".equals(Platform.getDebugOption("com.bea.alsb.util/debug"));
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Both streams feed one buffer, so the assertion sees the lines in order whichever stream
		// each level writes to.
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(console, true));
		try {
			CommonPlugin.logInfo("info line");
			CommonPlugin.logWarning("warning line");
			CommonPlugin.logError("error line");
		} finally {
			// Restored in finally so a failing log call cannot leave later tests writing into the
			// buffer.
			System.setOut(out);
			System.setErr(err);
		}
		String expected = debug ? "[CommonPlugin] info line\n[CommonPlugin] warning line\n[CommonPlugin] error line\n" : "";
		assertEquals(expected, console.toString());
	}
}
