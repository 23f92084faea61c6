package com.bea.ide.common.help.internal;

import java.util.List;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

/** 
 * This class is a very simple implementation of the IContext.
 * It just collects the first related topic of each given help context id.
 */

public class Context implements IContext {
	
	private List contextIds;
	private String description = new String();
	
	 /**
	  * @param contextIds help context ids
	  */
	 public Context(List contextIds) {
	   this.contextIds = contextIds;
	 }
		
	public Context(List contextIds, String description) {
		this.contextIds = contextIds;
		this.description = description;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.help.IContext#getRelatedTopics()
	 */
	public IHelpResource[] getRelatedTopics() {

		IHelpResource[] rcs = new IHelpResource[contextIds.size()]; 
		// take the first related topic of each context
		for(int i = 0; i < contextIds.size(); i++) {
			rcs[i] = HelpSystem.getContext((String)contextIds.get(i)).getRelatedTopics()[0];
		}
		return rcs;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.help.IContext#getText()
	 */
	public String getText() {
		return description;
	}
	
	public static void main(String[] args) {
	}
	
}
