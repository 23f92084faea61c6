/*
 * Forwards every SWT help request to HelpSvc with the context ID fixed at construction, ignoring
 * the event's details.
 */
package com.bea.ide.common.help;

import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;

public class HelpSvcHelpListener implements HelpListener {
	
	private String helpContextId;

	public HelpSvcHelpListener(String helpContextId) {

    this.helpContextId = helpContextId;
	}

	public void helpRequested(HelpEvent event) {
    HelpSvc.displayHelp(helpContextId);
	}
	
}
