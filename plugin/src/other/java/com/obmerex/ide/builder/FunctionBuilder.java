/*
 * Rewrites a function definition XML file as a FunctionDef document: a classMap head mapping the
 * id Functions to a manager class, then a Functions element with one entry per function.
 * buildFunction loads the source, flattens it with getFunNode and converts each entry with
 * buildFunctionNode. It saves the result under dstPath, which getInstance points at the project's
 * WEB-INF folder.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;

public class FunctionBuilder extends AbstractBuilder {
	private String srcFileName="";
	public void buildFunction(String srcFile){
		srcFileName=srcFile;
		try {
			XMLNode oldFunction=loadXMLContent(srcFileName);
			if(oldFunction==null)
				return;
			reportProgress("正在创建........");
			XMLNode functionNode=new XMLNode("Fuction");
			
			// Replaces the constructor's tag, so the saved root element is named FunctionDef.
			functionNode.setNodeName("FunctionDef");
			// Added before the Functions element, so classMap comes first in the saved file.
			buildXmlHead(functionNode);
			ArrayList functions = new ArrayList();
			getFunNode(functions, oldFunction);
			beginWork("build function.xml.....", functions.size());
			XMLNode functionsNode = new XMLNode("functions");
			functionsNode.setNodeName("Functions");
			functionsNode.setAttrValue("id", "Functions");
			for (int i = 0; i < functions.size(); i++) {
				XMLNode node = (XMLNode) functions.get(i);
				buildFunctionNode(node, functionsNode);
				reportProgress("funtion is building......", i + 1);
			}
			functionNode.add(functionsNode);
			File file = new File(srcFile);
			String fileName = file.getName();
			// Drops the last extension, e.g. funcs.def becomes funcs and is saved as
			// dstPath/funcs.xml.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			saveXMLFile(dstPath+"/"+fileName+".xml", functionNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Walks the tree depth first in document order, skipping #text nodes and descending into
	 * FuncGroup at any depth; group elements never reach the list, and every other element does.
	 */
	private void getFunNode(ArrayList functions, XMLNode oldFunction) {
		for(int i=0;i<oldFunction.getChilds().size();i++){
			XMLNode node=(XMLNode)oldFunction.getChilds().elementAt(i);
			if("#text".equals(node.getNodeName())){continue;}
			if("FuncGroup".equals(node.getNodeName())){
				getFunNode(functions, node);
			}else{
				functions.add(node);
			}
		}
	}
	private void buildFunctionNode(XMLNode node, XMLNode fuctionNode) {
		String functionId = node.getAttrValue("id");
		reportProgress("build fuction " + functionId + "......");
		// When an entry is found, it is cleared and overwritten, so repeated ids yield one entry
		// with the last definition's values.
		XMLNode ctxFuctionNode = fuctionNode.findChildNode("Fuction", functionId);
		if (ctxFuctionNode == null) {
			ctxFuctionNode = new XMLNode("Fuction");
			fuctionNode.add(ctxFuctionNode);
		} else {
			ctxFuctionNode.removeAllChilds();
		}
		ctxFuctionNode.setAttrValue("id", functionId);
		ctxFuctionNode.setAttrValue("name", node.getAttrValue("name"));
		// The source attribute className is written out as class.
		ctxFuctionNode.setAttrValue("class", node.getAttrValue("className"));
		
	}
	private void buildXmlHead(XMLNode fuctionNode) {
		XMLNode headNode=new XMLNode("classMap");
		headNode.setNodeName("classMap");
		XMLNode newNode=new XMLNode("map");
		newNode.setNodeName("map");
		newNode.setAttrValue("id", "Functions");
		newNode.setAttrValue("class", "com.obmerex.util.formula.function.FunctionManager");
		headNode.add(newNode);
		fuctionNode.add(headNode);
		
	}
	
	/**
	 * Merges another file's flattened functions into the given node by the same replace-by-id
	 * rule; a null load returns at once, and exceptions are only printed.
	 */
	private void  buildSystemFuc(String srcFile,XMLNode node){
		String srcFileName=srcFile;
		try{
			XMLNode SysFunction=loadXMLContent(srcFileName);
			if(SysFunction==null)
				return ;
			ArrayList SysFuc=new ArrayList();
			getFunNode(SysFuc, SysFunction);
			for(int i=0;i<SysFuc.size();i++){
				XMLNode Sysnode=(XMLNode)SysFuc.get(i);
				buildFunctionNode(Sysnode, node);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Get a builder instance
	 * 
	 * @param prj
	 * @return
	 */
	public static FunctionBuilder getInstance(IProject prj) {
		IDEProjectSettings prjSettings = IDEContent.getPRJSettings(prj);
		// E.g. location /ws/app and web content path WebContent give /ws/app/WebContent/WEB-INF.
		String settingsPath = prjSettings.getWebContentPath() + "/WEB-INF";
		String targetPath = prj.getLocation() + "/" + settingsPath;
		FunctionBuilder builder = new FunctionBuilder();
		builder.setOutputPath(targetPath);
		if (prjSettings.getSetXMLEncodeManually())
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		return builder;
	}

}
