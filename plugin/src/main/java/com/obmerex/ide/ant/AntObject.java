/*
 * Holds the settings for one Ant run inside the IDE: the build file, target, output window title,
 * Eclipse project and build listener, plus a table of properties. Both constructors assign project
 * before calling initProperties. initProperties then seeds destPath and javaSrcPath from the
 * project settings. Callers add further entries through setProperty.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import java.util.Hashtable;

import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IProject;

public class AntObject{
	/**
	 * Hashtable rejects null keys and values, so setProperty with either one null throws
	 * NullPointerException.
	 */
	protected Hashtable properties = new Hashtable();
	
	public AntObject(String target,String title,IProject project,BuildListener bListener){
		this.target = target;
		this.title = title;
		this.project = project;
		buildListener=bListener;
		initProperties();
	}
	public AntObject(String file_,String target,String title,IProject project,BuildListener bListener){
		this.file = file_;
		this.target = target;
		this.title = title;
		this.project = project;
		buildListener=bListener;
		initProperties();
	}	
	private void initProperties(){
		// Without a project nothing is seeded, and properties stays empty until setProperty is
		// called.
		if (project == null)return;
        IDEProjectSettings settings = IDEContent.getPRJSettings(project);//得到项目配置
        String webInf = settings.getWebContentPath();//项目的webContent目录
        // Null or empty paths are skipped, so a seeded key never maps to an empty string.
        if(webInf!=null && webInf.length()>0)
        	setProperty("destPath", webInf);
        String srcPath =settings.getSrcPath();
        if(srcPath!=null && srcPath.length()>0){
            setProperty("javaSrcPath", srcPath);
        }
	}
	
	/**
	 * Stays empty when the four-argument constructor is used.
	 */
	protected String file = ""; // 运行file
	protected String target = ""; // 运行target
	protected String title = "EMP IDE Output"; // Ant出错信息显示窗口标题
	protected IProject project = null; // 运行哪一个项目
	private BuildListener buildListener;
	public PrjViewPanel panel; // 显示Ant运行信息窗口。

	public void setProperty(String key,String value){
		properties.put(key,value);
	}

	public BuildListener getBuildListener() {
		return buildListener;
	}

}
