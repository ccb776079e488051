/*
 * Merges a module's resource definition XML into the project's shared resource file and writes the
 * merged tree back over dest. src is resolved against the Ant base directory, while dest is used
 * as given. Both setters must run before execute. Unlike the data dictionary task, it does not
 * wait for dest to exist, and any exception is rethrown as a BuildException so the Ant build
 * stops.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;

public class AddResourceTask extends CommonTask {
	protected String dest = null;
	protected String src  = null;

	public AddResourceTask() {
		super();
	}
	public void execute() {
       // 得到Eclipse项目
        getEclipseProject();
		try{
			// This is plain concatenation, so src must start with a separator: /res.xml under base
			// /work/app gives /work/app/res.xml.
			src= getProject().getBaseDir().getPath()+this.src;

			// 得到模块资源文件
			XMLNode moduleResource= this.loadXMLContent(src);

			// 得到项目的公共资源定义文件
			XMLNode destResource= this.loadXMLContent(dest);

			// 合并项目资源定义文件和模块资源定义文件
			destResource= ModuleUtility.mergeResource(destResource, moduleResource);

			// 保存合并后的项目资源定义文件
			this.saveXMLFile(dest, destResource);
		}catch(Exception e){
			throw new BuildException(e);
		}
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	/**
	 * Serializes from indent level 0 and overwrites the file, so anything in it before is replaced
	 * by the merged tree. A failure fails the task.
	 */
	public void saveXMLFile(String fileName, XMLNode node) {
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			StringBuffer strBuf = new StringBuffer();
			node.toXMLContent(0, strBuf, true);

			FileOutputStream fo = new FileOutputStream(fileName);
			try {
				fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
}
