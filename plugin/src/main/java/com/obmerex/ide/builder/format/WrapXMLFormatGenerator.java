/*
 * Turns a reference-data tree into a format-definition tree whose root fmtDef holds one xmlWrap
 * record, starting with an xmlHead that copies version and encoding from the input root. Each
 * child of the input root goes to addFmtElementDefine, which maps constants, refData entries,
 * dataGroup and refColl nodes to output elements, recursing into groups and collections. Every
 * emitted element except groups, collection wildcards and the root fmtDef adds a line to the buff
 * trace. That trace is written to test.log at the end of a run, and also when an error ends the
 * walk early.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.resources.IProject;

public class WrapXMLFormatGenerator implements FormatGenerator {

	StringBuffer buff = new StringBuffer(); 
	/**
	 * Static, so every instance of this class shares one counter; it rises and falls around each
	 * refColl and is reset at the start of each run.
	 */
	static int deep = 0;
	private String msgHeadID = null;
	
	private BuildProblemReporter reporter;
	
	private XMLNode dataDictionary;
	
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
		
	}

	public XMLNode generateFormatNode(XMLNode refDataNode,
			XMLNode dataDictionary, IProject project) {

		// Kept in a field so the recursive walk can look up labels without passing the dictionary
		// down each call.
		this.dataDictionary = dataDictionary;
		
		XMLNode node = new XMLNode();
		
		// The trace lives in a field, so it is replaced here to keep one run's lines out of the
		// next run's log.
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
			// Top-level elements are added straight under xmlWrap, so they become siblings that
			// follow xmlHead.
			XMLNode pNode = recordNode;
			for (int i = 0; i < refDataNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) refDataNode.getChilds()
						.elementAt(i);
				addFmtElementDefine(pNode, childNode);
			}
		}
		
		catch(Throwable t){
			
			// Any Throwable ends the walk early. Its stack trace goes into the trace, and it is
			// thrown on to the caller.
			StringWriter stringWriter = new StringWriter();
			PrintWriter print = new PrintWriter(stringWriter);
			t.printStackTrace(print);
			
			// The partial trace plus the stack trace is logged before rethrowing, so test.log
			// shows how far the walk got.
			buff.append(stringWriter.getBuffer() + "\n");
			log(buff);
			throw t;
		}
		
		
		log(buff);
		
		return node;

	}

	/**
	 * Overwrites test.log, resolved against the process working directory, on every call. Write
	 * errors are only printed, never passed to the caller, and the writer is closed in finally
	 * even after a failed write.
	 */
	private void log(StringBuffer buff){
	
		FileWriter writer = null;
		try {
			writer = new FileWriter("test.log");
			writer.write(buff.toString());
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		finally{
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
		String nodeName = dataNode.getNodeName();

		String constant = dataNode.getAttrValue("constant");
		
		// The constant flag is checked before the node name, so a refData marked constant becomes
		// an xmlConstantTag, not an xmlTag. Nodes that are not constant and have any other name
		// add nothing.
		if ("true".equals(constant)) {
			
			dataNode.getAttrValue("constValue");
			
			dataNode.getAttrValue("constFmt");
			
			XMLNode constNode = new XMLNode();
			constNode.setNodeName("xmlConstantTag");
			
			if (dataNode.getAttrValue("xmlTag") != null) {
				constNode
						.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
			}
			
			constNode.setAttrValue("value", dataNode.getAttrValue("constValue"));

			constNode.setAttrValue("format", dataNode.getAttrValue("constFormat"));
			
			// When xmlTag was absent, tagName is unset and the trace line reads "constant:null".
			buff.append("constant:" + constNode.getAttrValue("tagName") + "\n");
			
			pNode.add(constNode);
			
		} else if (nodeName.equals("refData")) {
			
			String isFullTag = dataNode.getAttrValue("fullTag");
			
			String needDesc = dataNode.getAttrValue("needDesc");
			
			// Only the literal "false" picks the plain xmlTag form; a missing fullTag falls to
			// xmlFullTag.
			if ("false".equals(isFullTag)) {
				
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlTag");
				
				strNode.setAttrValue("dataName",
						dataNode.getAttrValue("refId"));


				if (dataDictionary != null) {
					XMLNode dataNode1 = dataDictionary.findChildNode(dataNode
							.getAttrValue("refId"));
					
					// desc is set only when needDesc is "true" and the dictionary has an entry for
					// refId.
					if (dataNode1 != null && "true".equals(needDesc)) {
						strNode.setAttrValue("desc", dataNode1
								.getAttrValue("label"));
					}
				}

				//只有定义过标签时才设置tagName
				if (dataNode.getAttrValue("xmlTag") != null) {
					strNode.setAttrValue("tagName",
							dataNode.getAttrValue("xmlTag"));
				}

				strNode.setAttrValue("dataNameType",
						dataNode.getAttrValue("dataNameType"));
				
				strNode.setAttrValue("dataNameAttr",
						dataNode.getAttrValue("dataNameAttr"));
				
				
				//添加自定义属性
				
				try{
					
					String customAttr = dataNode.getAttrValue("customAttr");
					
					// Pairs are separated by ";" and split on "=". For "a=1;b;c=3", a is set to
					// "1", then "b" has no second part and throws, so c is never set. A null
					// customAttr throws at once and no custom attributes are added.
					String[] customAttrs = customAttr.split(";");
					
					for(int i = 0; i < customAttrs.length; i++){
						
						String[] anAttr = customAttrs[i].split("=");
						
						strNode.setAttrValue(anAttr[0], anAttr[1]);
						
					}
					
					
				} catch(Exception e){
					//忽略缺失或格式不正确的自定义属性
				}

				
				pNode.add(strNode);

				buff.append("xmlTag:" + strNode.getAttrValue("tagName") + "\n");
				
			} else {
				
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlFullTag");
				
				strNode.setAttrValue("dataName",
						dataNode.getAttrValue("refId"));
				

				if (dataDictionary != null) {
					XMLNode dataNode1 = dataDictionary.findChildNode(dataNode
							.getAttrValue("refId"));
					if (dataNode1 != null && "true".equals(needDesc)) {
						strNode.setAttrValue("desc", dataNode1
								.getAttrValue("label"));
					}
				}

				//只有定义过标签时才设置tagName
				if (dataNode.getAttrValue("xmlTag") != null) {
					strNode.setAttrValue("tagName",
							dataNode.getAttrValue("xmlTag"));
				}

				strNode.setAttrValue("dataNameType",
						dataNode.getAttrValue("dataNameType"));
				
				strNode.setAttrValue("dataNameAttr",
						dataNode.getAttrValue("dataNameAttr"));
				
				try{
					
					String customAttr = dataNode.getAttrValue("customAttr");
					
					String[] customAttrs = customAttr.split(";");
					
					for(int i = 0; i < customAttrs.length; i++){
						
						String[] anAttr = customAttrs[i].split("=");
						
						strNode.setAttrValue(anAttr[0], anAttr[1]);
						
					}
					
					
				} catch(Exception e){
					//忽略缺失或格式不正确的自定义属性
				}

				pNode.add(strNode);

				buff.append("xmlFullTag:" + strNode.getAttrValue("tagName") + "\n");
				
			}

		} else if("dataGroup".equals(nodeName)){
			
			// Children are attached to wrapNode before wrapNode joins its parent, and groups add
			// no trace line.
			XMLNode wrapNode  = new XMLNode("xmlWrap");

			wrapNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
			
			wrapNode.setAttrValue("dataNameType",
					dataNode.getAttrValue("dataNameType"));
			
			wrapNode.setAttrValue("dataNameAttr",
					dataNode.getAttrValue("dataNameAttr"));
			
			for (int i = 0; i < dataNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
				addFmtElementDefine(wrapNode, aNode);
			}
			
			pNode.add(wrapNode);
			
			return;
		} else if (nodeName.equals("refColl")) {
			// If a child throws, deep is not decremented here; the reset in generateFormatNode
			// restores it on the next run.
			deep++;
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("xmlIColl");

			iCollNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));

			iCollNode
					.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			
			iCollNode
					.setAttrValue("append", dataNode.getAttrValue("append"));
			
			iCollNode
					.setAttrValue("times", dataNode.getAttrValue("iCollTimes"));
			pNode.add(iCollNode);

			buff.append("xmlIColl:" + iCollNode.getAttrValue("tagName") + "\n");
			
			//iCollElementsAny为true时放入通配符元素,否则逐个处理子元素
			String iCollElementsAny = dataNode.getAttrValue("iCollElementsAny");
			
			// With iCollElementsAny "true", the collection's own children are skipped and a single
			// "*" xmlFullTag stands for any element.
			if(!"true".equals(iCollElementsAny)){
				
				for (int i = 0; i < dataNode.getChilds().size(); i++) {
					XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
					addFmtElementDefine(iCollNode, aNode);
				}
				
			} else{
				
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlFullTag");
				
				strNode.setAttrValue("tagName",	"*");
				
				strNode.setAttrValue("dataName",	"*");
				
				iCollNode.add(strNode);
				
				
			}
			
			deep--;
		}

	}

	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
		
	}

}
