/*
 * Stand-in for the Eclipse help UI (org.eclipse.help.ui 3.3, not on Maven Central), contributed
 * to the workbench's org.eclipse.ui.helpSupport extension point by the stand-in bundle
 * stubs/bundles/org.eclipse.help.ui. It shows what the workbench asks it to show in a plain
 * window titled "Help": a context's text and related topics, or a help resource's href.
 */
package headless;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.AbstractHelpUI;

public class HelpUI extends AbstractHelpUI {

	private Shell shell;
	private Text text;

	public void displayHelp() {
		show("Help contents");
	}

	public void displayContext(IContext context, int x, int y) {
		StringBuilder shown = new StringBuilder(context.getText());
		for (IHelpResource topic : context.getRelatedTopics()) {
			shown.append("\n").append(topic.getLabel()).append(" (").append(topic.getHref()).append(")");
		}
		show(shown.toString());
	}

	public void displayHelpResource(String href) {
		show(href);
	}

	public boolean isContextHelpDisplayed() {
		return shell != null && !shell.isDisposed() && shell.isVisible();
	}

	private void show(String shown) {
		if (shell == null || shell.isDisposed()) {
			shell = new Shell(Display.getCurrent());
			shell.setText("Help");
			shell.setLayout(new FillLayout());
			text = new Text(shell, SWT.MULTI | SWT.READ_ONLY);
		}
		text.setText(shown);
		shell.open();
	}
}
