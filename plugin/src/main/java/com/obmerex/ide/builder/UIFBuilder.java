/*
 * Converts a UI flow design file into an actionDefines XML file under the web application's
 * WEB-INF folder. getInstance sets that output path from the project settings. buildUIFModel
 * reorganises the loaded flow into an actions list, a views map and a reference to the business
 * flow. removeAttr recursively strips layout and display attributes from the flow root and the
 * copied actions.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class UIFBuilder extends AbstractBuilder{
	
	private XMLNode dataDictionary; //描述数据项部分
	private XMLNode flow; //描述流程部分
	private EditorProfile dataEditorProfile;
	private EditorProfile flowEditorProfile;

	/**
	 * 生成UI流程模型文件
	 * 只需要根据源文件，按照格式转换为目标文件即可
	 */
	public void buildUIFModel(String srcFile){
		
		String fileName="";//$NON-NLS-1$
		srcFileName = srcFile;
		try{
			
			XMLNode uiFlow    = loadXMLContent(srcFileName);
			
			// A source that loads as null ends the build without output or report.
			if (uiFlow==null){
				return ; 
			}
			
			// The loaded root stays as the single child of actionDefines and is rebuilt in place
			// below.
			XMLNode destNode = new XMLNode("actionDefines");
			destNode.add(uiFlow);
			Vector actions = new Vector();
			Vector condFlow = new Vector();
			
			for (int i=0,len=uiFlow.getChilds().size();i<len;i++){
				XMLNode child = (XMLNode)uiFlow.getChilds().elementAt(i);
				
				if ("#text".equals(child.getNodeName())) continue;
				
				if ("viewAction".equals(child.getNodeName())){//$NON-NLS-1$
					actions.add(child);
				}
				
				if ("bizAction".equals(child.getNodeName())){//$NON-NLS-1$
					actions.add(child);
				}
			}
			
			// The actions were collected first because all children, including anything other than
			// viewAction and bizAction, are dropped here.
			uiFlow.removeAllChilds();
			
			uiFlow = removeAttr(uiFlow);
			
			XMLNode actionList = new XMLNode("List");
			actionList.setAttrValue("name", "actions");
			uiFlow.add(actionList);
			
			XMLNode viewMap = new XMLNode("Map");
			viewMap.setAttrValue("name", "views");
			uiFlow.add(viewMap);
			
			XMLNode refFlow = new XMLNode("refFlow");
			// bizId is not among the attributes removeAttr clears, so it is still readable after
			// stripping.
			refFlow.setAttrValue("flowId",uiFlow.getAttrValue("bizId"));
			uiFlow.add(refFlow);
			
			// Views are collected before the actions are stripped below, because removeAttr clears
			// the url that jspView needs.
			for (int i=0,len=actions.size();i<len;i++){
				XMLNode action = (XMLNode)actions.elementAt(i);
				if ("viewAction".equals(action.getNodeName())){//$NON-NLS-1$
					XMLNode jspView = new XMLNode("jspView");
					jspView.setAttrValue("id",action.getAttrValue("id"));
					jspView.setAttrValue("url",action.getAttrValue("url"));
					viewMap.add(jspView);
				}
			}
			
			for (int i=0;i<actions.size();i++){
				XMLNode action = (XMLNode)actions.elementAt(i);
				action = removeAttr(action);
				actionList.add(action);
			}
			
			File file = new File(srcFile);
			
			fileName = file.getName();
			// The output takes the source name without its last extension: "login.uif" becomes
			// "login.xml". A name with no dot makes substring throw, and the catch below prints
			// it with nothing written.
			fileName=fileName.substring(0,fileName.lastIndexOf("."));
			
		
			saveXMLFile(dstPath + "/" + fileName+".xml",destNode);		
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Output goes to the project location plus the web content path plus "/WEB-INF";
	 * webContentPath "WebContent" gives <location>/WebContent/WEB-INF. Unlike the build method,
	 * exceptions here propagate to the caller.
	 */
	public static UIFBuilder getInstance(IProject prj ){
		IDEProjectSettings prjSettings = IDEContent.getPRJSettings(prj);
		String settingsPath = prjSettings.getWebContentPath()+"/WEB-INF";
		String targetPath = (prj.getLocation() +"/"+settingsPath);
		
		UIFBuilder builder = new UIFBuilder();
		builder.setOutputPath(targetPath);
		
		if(prjSettings.getSetXMLEncodeManually()){
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		 }
		
		return builder;
	}
	
    /*
	 *  递归移除x、y、width、height等界面属性
	 */
	private XMLNode removeAttr(XMLNode node){
		// These seven attributes are set to null on this node and every descendant. The same node
		// object is returned, so callers can keep using their reference.
		node.setAttrValue("x", null);
		node.setAttrValue("y", null);
		node.setAttrValue("width", null);
		node.setAttrValue("height", null);
		node.setAttrValue("url", null);
		node.setAttrValue("name", null);
		node.setAttrValue("fileName", null);
		
		
		for (int i=0,len=node.getChilds().size();i<len;i++){
			XMLNode child = (XMLNode)node.getChilds().elementAt(i);
			child = removeAttr(child);
		}
		return node;
	}
}
