/*
 * Refreshes the project view when a workspace change event names a project that holds an existing
 * designFiles folder. The project's settings are reloaded through IDEContent and IDEProfile first,
 * and then the view's panel is reloaded. The nested visitor runs the same check on each node of a
 * resource delta.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

/** 
 * 用于当本地文件或文件夹修改时 刷新ProjectView
 */
public class ViewResourceChangeListener implements IResourceChangeListener{
    /**
     * The view whose prjViewPanel gets reloaded. The constructor sets it, and both handlers read
     * it.
     */
    ProjectExplorerView prjview = null;
    public ViewResourceChangeListener(ProjectExplorerView prjview){
        this.prjview = prjview;
    }
	public void resourceChanged(IResourceChangeEvent event) {
		try{
			IResource res = event.getResource();
            // When the event carries no resource, instanceof is false and nothing is refreshed.
            // Projects without an existing designFiles folder are skipped too.
            if(res instanceof IProject){
            	IProject prj = (IProject)res;
            	IFolder folder = prj.getFolder("designFiles");
            	if(folder != null && folder.exists()){
            		IDEContent.refreshSettings(prj);
            		IDEProfile.refreshSettings(prj);
            		prjview.prjViewPanel.reload(null);
            	}
            }
		}catch(Exception e){
			return;
		}
	}
  class DeltaPrinter implements IResourceDeltaVisitor {
	  public boolean visit(IResourceDelta delta) {
		  try{
			  IResource res = delta.getResource();
	            if(res instanceof IProject){
	            	IProject prj = (IProject)res;
	            	IFolder folder = prj.getFolder("designFiles");
	            	if(folder != null && folder.exists()){
	            		IDEContent.refreshSettings(prj);
	            		IDEProfile.refreshSettings(prj);
                        prjview.prjViewPanel.reload();
	            	}
	            }
			  }catch(Exception e){}
	    // Returning true lets the delta walk go on into the children of every visited resource,
	    // even when the refresh threw.
	    return true;
	  }
	}
}
