/*
 * Provides a base for Ant tasks that run inside Eclipse. It maps the Ant projectPath property to a
 * workspace project, writes messages to the Ant log, and parses XML files into XMLNode trees with
 * an XMLLoader set up with XMLElementObjectMaker.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public abstract class CommonTask extends Task {

	/**
	 * 取得Eclipse Project
	 * @return
	 */
    protected final IProject getEclipseProject()
    {
        // Compared against each project's file-system location in OS form, so the property must
        // hold that absolute path exactly. The result is null when the property is missing or
        // empty, or when no project matches.
        String prjId = this.getProject().getProperty("projectPath");
        if (prjId == null || prjId.length() == 0)
            return null;
        
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        IProject[] projects = root.getProjects();
        
        for(int i = 0 ;i < projects.length;i++)
        {
            IProject prj = projects[i];
            if(prj.getLocation().toOSString().equals(prjId))
            {
                return prj;
            }
        }
        return null;
    }
    
    /**
     * 显示信息
     * @param msg
     */
    public final void toConsole(String msg){
        if(msg != null && msg.length() > 0)
            getProject().log(msg,Project.MSG_ERR);
    }
    
    /**
     * get xml content
     * @return
     */
    public XMLNode loadXMLContent(String file){
        XMLLoader xmlLoader = new XMLLoader();
        xmlLoader.addObjectMaker(new XMLElementObjectMaker());
        if(xmlLoader == null){
            xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
        }
        
        // Any load or parse error returns null instead of throwing.
        try{
            XMLNode node = (XMLNode)xmlLoader.loadXMLFile(file);
            return node;
        }catch(Exception e){
        }
        return null;
    }
}
