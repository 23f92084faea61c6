package com.bea.ide.common.help;

import com.bea.ide.common.help.internal.Context;

import java.util.List;

import org.eclipse.help.HelpSystem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.help.WorkbenchHelp;

/*
 * HelpSvc is a wrapper class around the WorkBenchHelp class.
 */
public class HelpSvc {

  // wrapper for WorkbenchHelp.displayHelp(contextId);
  public static void displayHelp(String contextId){
    WorkbenchHelp.displayHelp(contextId);
  }

  public static void displayHelp(String contextId, String defaultContextId){
    if (isHelpContextExist(contextId)){
      WorkbenchHelp.displayHelp(contextId);
    }else{
      WorkbenchHelp.displayHelp(defaultContextId);
    }
  }

  // wrapper for WorkbenchHelp.displayHelp(IContext) built from a list of context ids
  public static void diaplayHelp(List contextIds){
    WorkbenchHelp.displayHelp(new Context(contextIds))	;
  }
  
  // wrapper for WorkbenchHelp.displayHelpResource(resource);
  public static void displayLiveHelp(String href){
	WorkbenchHelp.displayHelpResource(href);
  }

  /*
   * wrapper for WorkbenchHelp.setHelp(control, Object[] contextIds);
   */
  public static void setHelp(Control control, List contextIds){
    WorkbenchHelp.setHelp(control, contextIds.toArray());
  }

  /*
   * wrapper for WorkbenchHelp.setHelp(control, contextId);
   */
  public static void setHelp(Control control, String contextId){
    WorkbenchHelp.setHelp(control, contextId);
  }
  
  public static boolean isHelpContextExist(String helpContextId){
	  if (HelpSystem.getContext(helpContextId) == null)
		  return false;
	  else
		  return true;
  }

  public static void main(String[] args) {

  }

}
