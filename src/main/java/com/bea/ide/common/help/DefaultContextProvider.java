/*
 * Serves Eclipse help for a single context ID fixed at construction: each request looks that ID up
 * through HelpSystem, whatever the target.
 */
package com.bea.ide.common.help;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class DefaultContextProvider implements IContextProvider {

	private String contextID;

	public DefaultContextProvider(String contextID) {
		this.contextID = contextID;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.help.IContextProvider#getContext(java.lang.Object)
	 */
	public IContext getContext(Object target) {    
		return HelpSystem.getContext(contextID); 		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.help.IContextProvider#getContextChangeMask()
	 */
	public int getContextChangeMask() {
		// NONE reports that the returned context does not change with selection, so the help view
		// need not fetch it again.
		return NONE;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.help.IContextProvider#getSearchExpression(java.lang.Object)
	 */
	public String getSearchExpression(Object target) {
		return null;
	}

}
