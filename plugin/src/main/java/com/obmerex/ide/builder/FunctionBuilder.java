/*
 * Builds a function definition XML from a source function file. The source tree is flattened into
 * a list of function elements, and a FunctionDef root is written that holds a classMap head,
 * mapping Functions to FunctionManager, and a Functions node. System functions from
 * ModuleUtility's profile are added to that node first and project functions after them, each as a
 * Fuction child carrying id, name and class. getInstance ties a builder to the project's WEB-INF
 * folder, where the result is saved under the source file's base name.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;

public class FunctionBuilder  extends AbstractBuilder{
	
	private String srcFileName = "";
	public void buildFunction(String srcFile){
		srcFileName = srcFile;
        try{
        	// The system profile path is read before the source is loaded; a null source tree ends
        	// the build without writing anything.
        	String systemFuctionPath = ModuleUtility.getFunctionProfile();
            XMLNode oldFunction = loadXMLContent(srcFileName);
            if(oldFunction == null){
                return;
            }
        	this.reportProgress("正在创建........");
            XMLNode functionNode = new XMLNode("Fuction");
            functionNode.setNodeName("FunctionDef");
            buildXmlHead(functionNode);
            ArrayList functions = new ArrayList();
            getFunNode(functions,oldFunction);
            // The monitor's total counts only project functions, so system functions add no work
            // units.
            this.beginWork("build function.xml.....",functions.size());
            XMLNode functionsNode = new XMLNode("functions");
            functionsNode.setNodeName("Functions");
            functionsNode.setAttrValue("id","Functions");
            //加入系统函数；
            buildSystemFuc(systemFuctionPath,functionsNode);
            
            // Because buildFunctionNode reuses a matching Fuction child, a project function that
            // findChildNode matches to a system entry replaces that entry's attributes instead of
            // adding a second entry.
            for(int i=0; i<functions.size(); i++){
            	XMLNode node = (XMLNode)functions.get(i);
            	//加入工程函数；
            	buildFunctionNode(node,functionsNode);
            	this.reportProgress("funtion is building......", i+1);
            }
            functionNode.add(functionsNode);   
            File file = new File(srcFile);
            String fileName = file.getName();
            // For example, "funcs.def.xml" becomes "funcs.def" and is saved as
            // dstPath/funcs.def.xml; a name with no dot makes substring throw, the catch below
            // prints it, and nothing is saved.
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            this.saveXMLFile(dstPath + "/" + fileName +".xml", functionNode);
		}catch(Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * Walks the children depth-first, skips text nodes and descends into FuncGroup elements
	 * without adding them; for a root holding FuncGroup{f1, f2} and then f3, functions receives
	 * f1, f2 and f3 in that order.
	 */
	private void getFunNode(ArrayList functions,XMLNode oldFunction){
		for(int i=0; i<oldFunction.getChilds().size();i++){
			XMLNode node = (XMLNode)oldFunction.getChilds().elementAt(i);
			if("#text".equals(node.getNodeName())){
				continue;
			}
			if("FuncGroup".equals(node.getNodeName())){
				getFunNode(functions,node);
			}else{
				functions.add(node);
			}
		}
	}
	
	/**
	 * Reuses an existing "Fuction" child with this id, clearing its children, or else appends a new
	 * node. Its class attribute comes from the source's className.
	 */
	private void buildFunctionNode( XMLNode node,XMLNode fuctionNode){
		String functionId = node.getAttrValue("id");
		this.reportProgress(new StringBuffer("build fuction ").append(functionId).append("......").toString());
		
		XMLNode ctxFuctionNode = fuctionNode.findChildNode("Fuction",functionId);
        if(ctxFuctionNode == null) {
        	ctxFuctionNode = new XMLNode("Fuction");
        	fuctionNode.add(ctxFuctionNode);
        }else{
        	ctxFuctionNode.removeAllChilds();
        }
        ctxFuctionNode.setAttrValue("id", functionId);
        ctxFuctionNode.setAttrValue("name",node.getAttrValue("name"));
        ctxFuctionNode.setAttrValue("class", node.getAttrValue("className"));
	}
	
	private void buildXmlHead(XMLNode fuctionNode){
		XMLNode headNode = new XMLNode("classMap");
		headNode.setNodeName("classMap");
		XMLNode newNode = new XMLNode("map");
		newNode.setNodeName("map");
		newNode.setAttrValue("id","Functions");
		newNode.setAttrValue("class", "com.obmerex.util.formula.function.FunctionManager");
		headNode.add(newNode);
		fuctionNode.add(headNode);
	}
	
	/**
	 * loadXMLContent has already reported any load failure, so a missing profile leaves Functions
	 * holding only the project functions.
	 */
	private void buildSystemFuc(String srcFile,XMLNode node){
		String srcFileName = srcFile;
        try{
            XMLNode sysFunction = loadXMLContent(srcFileName);
            if(sysFunction == null){
                return;
            }
            ArrayList sysFunctions = new ArrayList();
            getFunNode(sysFunctions,sysFunction);
            for(int i=0; i<sysFunctions.size(); i++){
            	XMLNode sysNode = (XMLNode)sysFunctions.get(i);
            	buildFunctionNode(sysNode,node);
            }
		}catch(Exception e){
            e.printStackTrace();
        }
	}
	
	public static FunctionBuilder getInstance(IProject prj){
        IDEProjectSettings prjSettings = IDEContent.getPRJSettings(prj);
        // For example, a web content path of WebContent gives <project
        // location>/WebContent/WEB-INF, which setOutputPath creates.
        String settingsPath = prjSettings.getWebContentPath() + "/WEB-INF";
        String targetPath = new StringBuffer().append(prj.getLocation())
								.append("/").append(settingsPath)
								.toString();
        FunctionBuilder builder = new FunctionBuilder();
		builder.setOutputPath(targetPath);
		// Without the manual flag, xmlEncoding stays null, so saveXMLFile falls back to
		// IDEConstance.encoding.
		if(prjSettings.getSetXMLEncodeManually())
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		return builder;
    }

}
