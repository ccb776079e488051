/*
 * Plain holder for one table row: an action ID, the MVC file it came from and the group folder
 * that holds that file. The wizard page fills it, and SortList's comparators read it.
 */
package com.obmerex.ide.plugin.views.actions;

/**
 * 
 * @name: StorageActionInfo
 * @description:名称，描述
 */

public class StorageActionInfo {
    /**
     * All three fields start as null and are only set through the setters, so an unset field
     * yields null.
     */
    private String 	actionID                = null;
    private String 	actionInMvcName         = null;
    private String  actionInGroName         = null;

    
    public void setActionID(String newActionID)
    {
    	actionID = newActionID;
    }
    
    public void setActionInMvcName(String newActionInMvcName)
    {
    	actionInMvcName = newActionInMvcName;
    }
    
    public void setActionInGroName(String newActionInGroName)
    {
    	actionInGroName = newActionInGroName;
    }
    
    public String getActionID(){
    	return actionID;
    }
    public String getActionInMvcName(){
    	return actionInMvcName;
    }
    public String getActionInGroName(){
    	return actionInGroName;
    }
}
