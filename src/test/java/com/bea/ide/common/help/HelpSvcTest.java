/*
 * Drives the help service against help contexts contributed by the test bundle. The first test
 * checks lookups and combined contexts without any UI. The second runs a full workbench, queues
 * its work with asyncExec from postStartup, records the text of each help window into an ordered
 * map, and closes the workbench in finally so createAndRunWorkbench returns. Any throwable is
 * carried out of the UI thread in a one-slot array and rethrown before the assertions run.
 */
package com.bea.ide.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.ide.common.help.internal.Context;

import headless.HeadlessEclipse;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.help.IHelpResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.BeforeClass;
import org.junit.Test;

public class HelpSvcTest {

	private static final String FIRST = "com.bea.alsb.util.tests.first";
	private static final String SECOND = "com.bea.alsb.util.tests.second";
	/**
	 * Expected window text: the context description, then one line per related topic, its label
	 * followed by its href in parentheses.
	 */
	private static final String FIRST_SHOWN = "First context\nFirst topic (/com.bea.alsb.util.tests/topics/first.html)"
			+ "\nMore (/com.bea.alsb.util.tests/topics/more.html)";
	private static final String SECOND_SHOWN = "Second context\nSecond topic (/com.bea.alsb.util.tests/topics/second.html)";

	@BeforeClass
	public static void startEclipse() throws Exception {
		HeadlessEclipse.start();
	}

	@Test
	public void looksUpContributedContexts() {
		assertTrue(HelpSvc.isHelpContextExist(FIRST));
		assertFalse(HelpSvc.isHelpContextExist("com.bea.alsb.util.tests.unknown"));
		IContextProvider provider = new DefaultContextProvider(SECOND);
		assertEquals("Second context", provider.getContext(null).getText());
		// Topics of a combined context follow the order of the id list, SECOND before FIRST, while
		// the text is the one passed in.
		IContext context = new Context(Arrays.asList(SECOND, FIRST), "Both");
		IHelpResource[] topics = context.getRelatedTopics();
		assertEquals("Second topic", topics[0].getLabel());
		assertEquals("First topic", topics[1].getLabel());
		assertEquals(2, topics.length);
		assertEquals("Both", context.getText());
	}

	@Test
	public void showsHelpInTheWorkbench() throws Throwable {
		final Display display = Display.getDefault();
		final Map<String, String> shown = new LinkedHashMap<String, String>();
		final Throwable[] failure = new Throwable[1];
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return null;
			}

			public void postStartup() {
				// asyncExec defers the checks until the event loop runs, after startup has
				// finished.
				display.asyncExec(new Runnable() {
					public void run() {
						try {
							HelpSvc.displayHelp(FIRST);
							shown.put("displayHelp", helpWindowText(display));
							// The first id is unknown, so the second id is shown; the next call
							// shows that a known first id wins over the fallback.
							HelpSvc.displayHelp("com.bea.alsb.util.tests.unknown", SECOND);
							shown.put("fallback", helpWindowText(display));
							HelpSvc.displayHelp(FIRST, SECOND);
							shown.put("no fallback", helpWindowText(display));
							HelpSvc.diaplayHelp(Arrays.asList(SECOND, FIRST));
							shown.put("list", helpWindowText(display));
							HelpSvc.displayLiveHelp("/com.bea.alsb.util.tests/topics/live.html");
							shown.put("live", helpWindowText(display));
							Shell shell = new Shell(display);
							Button one = new Button(shell, SWT.PUSH);
							Button both = new Button(shell, SWT.PUSH);
							Button listening = new Button(shell, SWT.PUSH);
							HelpSvc.setHelp(one, SECOND);
							HelpSvc.setHelp(both, Arrays.asList(FIRST, SECOND));
							listening.addHelpListener(new HelpSvcHelpListener(FIRST));
							// Firing SWT.Help on the widget runs whatever help listener setHelp
							// installed on it.
							one.notifyListeners(SWT.Help, new Event());
							shown.put("setHelp", helpWindowText(display));
							both.notifyListeners(SWT.Help, new Event());
							shown.put("setHelp list", helpWindowText(display));
							listening.notifyListeners(SWT.Help, new Event());
							shown.put("listener", helpWindowText(display));
						} catch (Throwable t) {
							failure[0] = t;
						} finally {
							// Closing ends the event loop, so createAndRunWorkbench returns even
							// when a step throws.
							PlatformUI.getWorkbench().close();
						}
					}
				});
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		assertEquals(FIRST_SHOWN, shown.get("displayHelp"));
		assertEquals("falls back to the default id", SECOND_SHOWN, shown.get("fallback"));
		assertEquals(FIRST_SHOWN, shown.get("no fallback"));
		// A list of ids shows no description, hence the leading newline, and its topics in list
		// order.
		assertEquals("\nSecond topic (/com.bea.alsb.util.tests/topics/second.html)"
				+ "\nFirst topic (/com.bea.alsb.util.tests/topics/first.html)", shown.get("list"));
		assertEquals("/com.bea.alsb.util.tests/topics/live.html", shown.get("live"));
		assertEquals(SECOND_SHOWN, shown.get("setHelp"));
		assertEquals(FIRST_SHOWN, shown.get("listener"));
		// For two ids only the start is fixed: the first context's text leads.
		assertTrue(shown.get("setHelp list"), shown.get("setHelp list").startsWith("First context"));
	}

	/**
	 * Finds the shell titled Help, reads its first child, which must be a Text, and disposes the
	 * shell so the next lookup sees only the next window; answers null when no Help shell is open.
	 */
	private static String helpWindowText(Display display) {
		for (Shell shell : display.getShells()) {
			if ("Help".equals(shell.getText())) {
				String text = ((Text) shell.getChildren()[0]).getText();
				shell.dispose();
				return text;
			}
		}
		return null;
	}
}
