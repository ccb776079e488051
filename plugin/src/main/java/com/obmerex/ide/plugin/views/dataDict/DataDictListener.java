/*
 * Listens for post-change workspace events and rebuilds the data dictionary view's panel when a
 * file named dataDict.xml in the view's current project appears in the change delta. Registration
 * happens in the constructor, and resourceChanged walks the delta with this same object as the
 * visitor.
 */
package com.obmerex.ide.plugin.views.dataDict;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 数据字典视图中文件修改监听
 */
public class DataDictListener implements IResourceChangeListener, IResourceDeltaVisitor {
	
	DataDictionaryView view;
	
	public DataDictListener(DataDictionaryView view) {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,IResourceChangeEvent.POST_CHANGE);
		this.view = view;
	}

	public void resourceChanged(IResourceChangeEvent event) {
		try{
			// Any exception from walking the delta is dropped here; only failures inside visit are
			// logged.
			event.getDelta().accept(this);
		}catch(Exception e){
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) {
		IResource res = delta.getResource();
		if (res instanceof IFile) {
			try{
				// The project check stops changes in other projects from rebuilding the panel; a
				// failure here, such as the view having no current project, is logged.
				if("dataDict.xml".equals(res.getName()) && view.getCurProject().equals(res.getProject())){
					// 新建数据字典面板
					view.creatDataDictPanel(res.getProject());
				}
			}catch(Exception e){
				// 记录错误
				ECCIDEPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, ECCIDEPlugin.PLUGIN_ID, "Failed to rebuild data dictionary panel", e));
			}
			// Files have no children, so the walk stops here; returning true for folders and
			// projects lets it descend to their files.
			return false;
		}
		return true;
	}

}
