/*
 * Stand-in for the Eclipse launcher: starts headless Eclipse in-process, as a host would.
 * It installs every OSGi bundle of the class path (the Eclipse 3.3 / WTP 2.0 platform jars,
 * the plug-in's own folder bundle, a test bundle) and the stand-in bundles of stubs/bundles,
 * and starts the platform before the folder bundles, as Eclipse starts core.runtime first.
 * Every class comes from the class path (boot delegation), so code outside OSGi shares them.
 * The tests and the start (ProjectUpgradeWizard) all go through start().
 */
package headless;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class HeadlessEclipse {

	private static BundleContext context;

	/**
	 * Starts the platform once per JVM and returns its bundle context.
	 */
	public static synchronized BundleContext start() throws Exception {
		if (context != null) {
			return context;
		}
		File area = Files.createTempDirectory("eclipse").toFile();
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			addBundle(bundles, new File(entry));
		}
		File[] stubs = new File("stubs/bundles").listFiles();
		for (File stub : stubs) {
			addBundle(bundles, stub);
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		p.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		p.put("osgi.install.area", area.toURI().toString());
		p.put("eclipse.ignoreApp", "true");
		p.put("osgi.noShutdown", "true");
		p.put("osgi.clean", "true");
		p.put("org.osgi.framework.bootdelegation", "*");
		p.put("osgi.parentClassloader", "app");
		p.put("osgi.bundles", bundles.toString());
		EclipseStarter.setInitialProperties(p);
		context = EclipseStarter.startup(new String[0], null);
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getState() != Bundle.ACTIVE && bundle.getHeaders().get("Fragment-Host") == null) {
				System.err.println("not active: " + bundle.getSymbolicName() + " state " + bundle.getState());
			}
		}
		return context;
	}

	/**
	 * Returns the installed bundle with the given symbolic name, or null.
	 */
	public static Bundle bundle(String symbolicName) throws Exception {
		for (Bundle bundle : start().getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}

	// adds a jar or folder to the osgi.bundles list when its manifest names a bundle
	private static void addBundle(StringBuilder bundles, File file) throws Exception {
		Attributes main = manifest(file);
		String name = main == null ? null : main.getValue("Bundle-SymbolicName");
		if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi")) {
			return;
		}
		bundles.append(bundles.length() == 0 ? "" : ",").append("reference:").append(file.toURI());
		if (main.getValue("Fragment-Host") == null) {
			// platform jars first, then the folder bundles (the plug-in, stand-ins, tests)
			bundles.append(file.isFile() ? "@3:start" : "@4:start");
		}
	}

	private static Attributes manifest(File file) throws Exception {
		if (file.isFile()) {
			JarFile jar = new JarFile(file);
			try {
				Manifest manifest = jar.getManifest();
				return manifest == null ? null : manifest.getMainAttributes();
			} finally {
				jar.close();
			}
		}
		File mf = new File(file, "META-INF/MANIFEST.MF");
		if (!mf.isFile()) {
			return null;
		}
		InputStream in = new FileInputStream(mf);
		try {
			return new Manifest(in).getMainAttributes();
		} finally {
			in.close();
		}
	}
}
