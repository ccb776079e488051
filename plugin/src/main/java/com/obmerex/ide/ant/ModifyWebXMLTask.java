/*
 * When given mvcdefine.xml, copies its servlet, servlet-mapping, filter and filter-mapping nodes
 * into the web.xml node, then sorts and saves web.xml. All other files are ignored.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IFile;

/**
 * 修改web.xml文件。
 * <p>
 * 此任务将mvcdefine.xml中的servlet及filter定义加入web.xml
 */
public class ModifyWebXMLTask extends BuildTask{
	protected void compile(IFile file) {
		//判断是否是“mvcdefine.xml”文件
		if("mvcdefine.xml".equals(file.getName())){
			this.doModifyWebXML(file);
			return;
		}
	}
	
	private void doModifyWebXML(IFile mvcDefFile) {
		XMLNode webxmlNode = getWebXmlNode();
		try{
			XMLNode mvcDefine = this.loadXMLContent(mvcDefFile.getLocation().toOSString());
			
			XMLNode servletDefine = mvcDefine.findChild("servlet");
			// Without a servlet definition, web.xml is left unchanged.
			if (servletDefine == null) return;
			
			// If web.xml already has a servlet with the same servlet-name, the whole merge is
			// skipped, filters included, so running the task again adds no duplicates.
			XMLNode servletNode = getServletNode(webxmlNode, servletDefine.getChild("servlet-name").getNodeValue());
			if (servletNode != null){
				toConsole("web.xml is ignored.");
				return;
			}
			
			webxmlNode.add(servletDefine);
			XMLNode servletMappingDefine = mvcDefine.findChild("servlet-mapping");
			webxmlNode.add(servletMappingDefine);
			
			//过滤器
			XMLNode filterDefine = mvcDefine.findChild("filter");
			webxmlNode.add(filterDefine);
			
			XMLNode filterMappingDefine = mvcDefine.findChild("filter-mapping");
			webxmlNode.add(filterMappingDefine);
			
			this.sortAndSaveWebXml(webxmlNode);
		}catch(Exception e){
			// Failures are only reported to the console, and the build continues.
			toConsole("Build web.xml is falied. Exception:"+e);
		}
	}
}
