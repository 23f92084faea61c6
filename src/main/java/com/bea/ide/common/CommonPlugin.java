package com.bea.ide.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Shared plugin providing common logging functions. Errors and warnings are
 * written to the plugin log under this plugin's id; console output is only
 * produced when the debug option is enabled.
 */

public class CommonPlugin extends AbstractUIPlugin {

	// The plug-in ID
	private static final String BUNDLE_NAME = "com.bea.alsb.util";
	
	private static boolean DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption(BUNDLE_NAME + "/debug"));
	
	private static String DEBUG_TAG = "[CommonPlugin]";

	// The shared instance
	private static CommonPlugin plugin;

	/**
	 * The constructor
	 */
	public CommonPlugin() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static CommonPlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs an error to the error log. When debugging is enabled the error is
	 * also written to the console.
	 * 
	 * @param throwable
	 *            Throwable Exception
	 */
	public static void logError(Throwable throwable) {
		CommonPlugin.logError("", throwable);
	}
	
	public static void logError(Object message) {
		CommonPlugin.logError(message, null);
	}	

	/**
	 * Logs a general error to the error log. When debugging is enabled the
	 * message and stack trace are also written to the console.
	 * 
	 * @param message
	 *            error message
	 * @param e
	 *            cause, may be null
	 */
	public static void logError(Object message, Throwable e) {
		CommonPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, id(), 0, message.toString(), e));
	    if (DEBUG) {
	    	System.err.println(DEBUG_TAG +" "+message);
	    	if (e!=null) {
	    		e.printStackTrace();
	    	}
	    }
	}

	/**
	 * Logs a warning to the error log.
	 * 
	 * @param message
	 *            warning message
	 */
	public static void logWarning(Object message) {
		logWarning(message, null);
	}

	/**
	 * Logs a warning to the error log. When debugging is enabled the message
	 * and stack trace are also written to the console.
	 * 
	 * @param message
	 *            warning message
	 * @param t
	 *            cause, may be null
	 */
	public static void logWarning(Object message, Throwable t) {
		CommonPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, id(), 0, message.toString(), t));
	    if (DEBUG) {
	    	System.err.println(DEBUG_TAG + " " +message);
	    	if (t!=null) {
	    		t.printStackTrace();
	    	}
	    }		
	}

	/**
	 * Writes an info message to standard output when debugging is enabled.
	 * 
	 * @param message
	 *            info message
	 */
	public static void logInfo(Object message) {
		if (DEBUG) {
			System.out.println(DEBUG_TAG + " " +message);
		}
	}	
	
	/**
	 * get logger id for this common logger
	 * 
	 * @return logger id object
	 */
	public static String id() {
		return CommonPlugin.getDefault().getBundle().getSymbolicName();
	}

}
