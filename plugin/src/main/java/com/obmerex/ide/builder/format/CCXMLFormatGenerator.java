/*
 * Turns the children of refDataNode into a format tree: fmtDef holds a root xmlWrap, which starts
 * with an xmlHead copying version and encoding. addFmtElementDefine then maps each child
 * recursively: refData becomes xmlFullTag, dataGroup a nested xmlWrap, refColl an xmlIColl, and
 * any node marked constant becomes xmlConstantTag. Each step adds a trace line to buff, which goes
 * to test.log when the walk ends or fails. buff and dataDictionary are per-instance state
 * refreshed by each generateFormatNode call, while deep is static and so shared by every instance.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.resources.IProject;

public class CCXMLFormatGenerator implements FormatGenerator {

	/**
	 * generateFormatNode replaces this buffer on each call, and the recursive helper appends to
	 * whichever buffer is current.
	 */
	StringBuffer buff = new StringBuffer();

	/**
	 * Because it is static, concurrent runs on different instances would share and overwrite this
	 * counter.
	 */
	static int deep = 0;
	private String msgHeadID = null;
	private BuildProblemReporter reporter;
	private XMLNode dataDictionary;
	
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * Child order is kept, so the output reads fmtDef > xmlWrap > [xmlHead, elements in
	 * refDataNode order].
	 */
	public XMLNode generateFormatNode(XMLNode refDataNode,
			XMLNode dataDictionary, IProject project){
		this.dataDictionary = dataDictionary;
		XMLNode node = new XMLNode();
		buff = new StringBuffer();
		try {
			node.setNodeName("fmtDef");

			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("xmlWrap");
			node.add(recordNode);

			buff.append("fmtDef:xmlWrap\n");

			XMLNode headNode = new XMLNode();
			headNode.setNodeName("xmlHead");
			recordNode.add(headNode);
			headNode.setAttrValue("version", refDataNode.getAttrValue("version"));
			headNode.setAttrValue("encoding", refDataNode.getAttrValue("encoding"));
			
			buff.append("xmlHeader\n");

			deep = 0;
			XMLNode pNode = recordNode;
			// Top-level children go under the root xmlWrap after xmlHead. Deeper levels are
			// reached through addFmtElementDefine's own recursion.
			for (int i = 0; i < refDataNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) refDataNode.getChilds().elementAt(i);
				addFmtElementDefine(pNode, childNode);
			}
		} catch (Throwable t) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter print = new PrintWriter(stringWriter);
			t.printStackTrace(print);
			buff.append(stringWriter.getBuffer() + "\n");
			log(buff);
			throw t;
		}
		// On success the log is written once, after the whole tree is built.
		log(buff);
		return node;
	}

	/**
	 * Rewrites test.log in the working directory on every call, so only the last trace is kept.
	 */
	private void log(StringBuffer buff) {
		FileWriter writer = null;
		try {
			writer = new FileWriter("test.log");
			writer.write(buff.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A node whose name is not refData, dataGroup or refColl, and which is not a constant, adds
	 * nothing to pNode.
	 */
	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode){
		
		String nodeName = dataNode.getNodeName();
		
		//如果常量，不需要再加入xmlFullTag或者iColl的tagName，也不需要加可选的叶子节点
		String constant = dataNode.getAttrValue("constant");
		// Constants take precedence over the node kind. A constant dataGroup or refColl becomes a
		// single xmlConstantTag, and its children are not visited.
		if("true".equals(constant)){
			String value = dataNode.getAttrValue("constValue");
			String format = dataNode.getAttrValue("constFmt");

			XMLNode constNode = new XMLNode();
			constNode.setNodeName("xmlConstantTag");
			if(dataNode.getAttrValue("xmlTag")!=null){
				constNode.setAttrValue("tagName",	dataNode.getAttrValue("xmlTag"));
			}else{
				constNode.setAttrValue("tagName",	dataNode.getAttrValue("refId"));
			}
			constNode.setAttrValue("value",		dataNode.getAttrValue("constValue"));
			constNode.setAttrValue("format",	dataNode.getAttrValue("constFormat"));
			
			buff.append("constant:" + constNode.getAttrValue("tagName") + "\n");
			pNode.add(constNode);
			
		}else{
			if (nodeName.equals("refData")) {
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlFullTag");
				strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
				// An explicit name wins. Otherwise the part of refId after its last '.' is used,
				// so "acct.cust.id" gives "id", and a refId with no dot is used whole.
				if(dataNode.getAttrValue("name")!=null){//变为1对1节点为name
					strNode.setAttrValue("name",	dataNode.getAttrValue("name"));
				}else{
					String dataName = dataNode.getAttrValue("refId");
					int idx = dataName.lastIndexOf('.');
					if(idx!=-1){
						dataName = dataName.substring(idx+1);					
					}
					strNode.setAttrValue("name",	dataName);
				}
				// pin is copied only when it is exactly "true"; any other value leaves it off.
				if("true".equals(dataNode.getAttrValue("pin"))){
					strNode.setAttrValue("pin","true");
				}
				
				// tagName falls back to refId when xmlTag is absent.
				if(dataNode.getAttrValue("xmlTag")!=null){
					strNode.setAttrValue("tagName",	dataNode.getAttrValue("xmlTag"));
				}else{
					strNode.setAttrValue("tagName",	dataNode.getAttrValue("refId"));
				}
				
				pNode.add(strNode);
				buff.append("xmlFullTag:" + strNode.getAttrValue("tagName") + "\n");
			}else if("dataGroup".equals(nodeName)){//把datagroup转化成合成节点
				XMLNode wrapNode = new XMLNode("xmlWrap");
				wrapNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
				for(int i=0; i<dataNode.getChilds().size(); i++){
					XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
					addFmtElementDefine(wrapNode, aNode);
				}
				pNode.add(wrapNode);
			}else if (nodeName.equals("refColl")) {
				// deep tracks collection nesting. It is reset per call, and this increment is
				// matched by the decrement below.
				deep++;
				XMLNode iCollNode = new XMLNode();
				iCollNode.setNodeName("xmlIColl");
				iCollNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
				iCollNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
				iCollNode.setAttrValue("times", dataNode.getAttrValue("iCollTimes"));
				// Unlike dataGroup, the collection is attached first, so its trace line comes
				// before its children's lines.
				pNode.add(iCollNode);
				
				buff.append("xmlIColl:" + iCollNode.getAttrValue("tagName") + "\n");
				
				// With "true", one wildcard tag stands in for any element, and the declared
				// children are ignored.
				String iCollElementsAny = dataNode.getAttrValue("iCollElementsAny");
				if(!"true".equals(iCollElementsAny)){
					for (int i = 0; i < dataNode.getChilds().size(); i++) {
						XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
						addFmtElementDefine(iCollNode, aNode);
					}
				}else{
					XMLNode strNode = new XMLNode();
					strNode.setNodeName("xmlFullTag");
					strNode.setAttrValue("tagName","*");
					strNode.setAttrValue("dataName","*");
					iCollNode.add(strNode);
				}
				deep--;				
				return;
			}

		}
	}
	
	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
	}

}
