/*
 * Translates a reference-data tree into a "fmtDef" tree rooted at an "xmlWrap" element. That
 * element first holds an "xmlHead" with the root's version and encoding, then one XML tag, nested
 * wrap or repeated collection per child. generateFormatNode sets up the root and keeps the
 * dictionary used for labels, then addFmtElementDefine recurses, attaching each built node to the
 * parent passed in and appending trace lines to buff. The trace goes to test.log on success, and
 * on failure before the error is rethrown.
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
	static int deep = 0;
	
	private String msgHeadID = null;
	private BuildProblemReporter reporter;
	public WrapXMLFormatGenerator(){
		
	}
	
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * Set on each run and used by addFmtElementDefine to copy labels into "desc"; when it is null,
	 * no desc is added.
	 */
	private XMLNode dataDictionary;
	/**
	 * A failure is written to the trace log and then rethrown, so the caller gets no partial tree.
	 */
	public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary,
			IProject project) {
		this.dataDictionary = dataDictionary;
		XMLNode node = new XMLNode();
		buff = new StringBuffer();
		try{
			node.setNodeName("fmtDef"); //$NON-NLS-1$
			
			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("xmlWrap");//$NON-NLS-1$
			node.add(recordNode);
			buff.append("fmtDef:xmlWrap\n");
			
			//xml定义
			XMLNode headNode = new XMLNode();
			headNode.setNodeName("xmlHead");
			recordNode.add(headNode);
			headNode.setAttrValue("version", refDataNode.getAttrValue("version"));
			headNode.setAttrValue("encoding", refDataNode.getAttrValue("encoding"));
			
			buff.append("xmlHeader\n");
			deep = 0;
			XMLNode pNode = recordNode ;
			for( int i= 0; i< refDataNode.getChilds().size();i++){
				XMLNode childNode = (XMLNode)refDataNode.getChilds().elementAt(i);
				addFmtElementDefine(pNode, childNode);
			}
		}catch(Throwable t){
			//log
			StringWriter w = new StringWriter();
		    PrintWriter p = new PrintWriter(w);
			t.printStackTrace(p);
			
			buff.append(w.getBuffer() + "\n");//$NON-NLS-1$
			log(buff);
			throw t;
		}
		log(buff);
		return node;
	}

	private void log(StringBuffer buff) {
		FileWriter writer = null;
		try{
			writer = new FileWriter("test.log"); //$NON-NLS-1$
			writer.write(buff.toString());
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(writer!=null){
					writer.close();
				}
			} catch(IOException e1){
				e1.printStackTrace();
			}
		}
	}

	
	/**
	 * The constant check comes before the element name, so any element with constant="true",
	 * whatever its kind, becomes an xmlConstantTag and its children are not visited. Elements that
	 * match no branch add nothing.
	 */
	private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
		String nodeName = dataNode.getNodeName();
		String constant = dataNode.getAttrValue("constant");
		//constant
		if("true".equals(constant)){
			String constValue = dataNode.getAttrValue("constValue");
			String constFmt = dataNode.getAttrValue("constFmt");
			
			XMLNode constNode = new XMLNode();
			constNode.setNodeName("xmlConstantTag");
			if(dataNode.getAttrValue("xmlTag")!=null){
				constNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
			}
			constNode.setAttrValue("value", dataNode.getAttrValue("constValue"));
			constNode.setAttrValue("format", dataNode.getAttrValue("constFormat"));
			
			buff.append("constant:"+constNode.getAttrValue("tagName")+"\n");//$NON-NLS-1$
			pNode.add(constNode);
		} else if (nodeName.equals("refData")){//$NON-NLS-1$
			String isFullTag = dataNode.getAttrValue("fullTag");
			String needDesc = dataNode.getAttrValue("needDesc");
			// Only the literal "false" gives a short xmlTag; a missing or other fullTag value
			// produces an xmlFullTag built from the same attributes.
			if("false".equals(isFullTag)){
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlTag");
				strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
				if(dataDictionary!=null){
					// The dictionary is searched by refId, and the entry's label is copied into
					// desc only when needDesc is "true".
					XMLNode dataNode1 = dataDictionary.findChildNode(dataNode.getAttrValue("refId"));
					if(dataNode1!=null&&"true".equals(needDesc)){
						strNode.setAttrValue("desc",dataNode1.getAttrValue("label"));//$NON-NLS-1$
					}
				}
				if(dataNode.getAttrValue("xmlTag")!=null){
					strNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));//$NON-NLS-1$
				}
				strNode.setAttrValue("dataNameType",dataNode.getAttrValue("dataNameType"));//$NON-NLS-1$
				strNode.setAttrValue("dataNameAttr",dataNode.getAttrValue("dataNameAttr"));//$NON-NLS-1$
				// customAttr holds name=value pairs split on ";" and then "=", so "a=1;b=2" sets a
				// to 1 and b to 2. A null customAttr or a pair without "=" throws inside the try,
				// and the exception is swallowed. Pairs before the bad one are kept and the rest
				// are dropped.
				try{
					String customAttr=dataNode.getAttrValue("customAttr");
					String[] customAttrs=customAttr.split(";");
					for(int i=0;i<customAttrs.length;i++){
						String[] anAttr=customAttrs[i].split("=");
						strNode.setAttrValue(anAttr[0],anAttr[1]);
					}
				}catch (Exception e){}
				
				
				pNode.add(strNode);
				buff.append("xmlTag:"+strNode.getAttrValue("tagName")+"\n");//$NON-NLS-1$
			}else{
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlFullTag");
				strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
				if(dataDictionary!=null){
					XMLNode dataNode1 = dataDictionary.findChildNode(dataNode.getAttrValue("refId"));
					if(dataNode1!=null&&"true".equals(needDesc)){
						strNode.setAttrValue("desc",dataNode1.getAttrValue("label"));//$NON-NLS-1$
					}
				}
				if(dataNode.getAttrValue("xmlTag")!=null){
					strNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));//$NON-NLS-1$
				}
				strNode.setAttrValue("dataNameType",dataNode.getAttrValue("dataNameType"));//$NON-NLS-1$
				strNode.setAttrValue("dataNameAttr",dataNode.getAttrValue("dataNameAttr"));//$NON-NLS-1$
				try{
				String customAttr=dataNode.getAttrValue("customAttr");
				String[] customAttrs=customAttr.split(";");
				for(int i=0;i<customAttrs.length;i++){
					String[] anAttr=customAttrs[i].split("=");
					strNode.setAttrValue(anAttr[0],anAttr[1]);
				}
				}catch (Exception e){}
				pNode.add(strNode);
				buff.append("xmlFullTag:"+strNode.getAttrValue("tagName")+"\n");//$NON-NLS-1$
			}
		}else if ("dataGroup".equals(nodeName)){//$NON-NLS-1$
			// A nested wrap takes its tagName from xmlTag and holds its children's translations in
			// document order.
			XMLNode wrapNode = new XMLNode("xmlWrap");//$NON-NLS-1$
			wrapNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));//$NON-NLS-1$
			wrapNode.setAttrValue("dataNameType",dataNode.getAttrValue("dataNameType"));//$NON-NLS-1$
			wrapNode.setAttrValue("dataNameAttr",dataNode.getAttrValue("dataNameAttr"));//$NON-NLS-1$
			for ( int i = 0;i< dataNode.getChilds().size();i++){
				XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
				addFmtElementDefine(wrapNode,aNode);
			}
			pNode.add(wrapNode);
		}else if (nodeName.equals("refColl")){//$NON-NLS-1$
			deep++;
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("xmlIColl");//$NON-NLS-1$
			iCollNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));//$NON-NLS-1$
			iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
			iCollNode.setAttrValue("append",dataNode.getAttrValue("append"));//$NON-NLS-1$
			// The source attribute iCollTimes is stored under the name times, and append is copied
			// unchanged.
			iCollNode.setAttrValue("times",dataNode.getAttrValue("iCollTimes"));//$NON-NLS-1$
			pNode.add(iCollNode);
			buff.append("xmlIColl:"+iCollNode.getAttrValue("tagName")+"\n");//$NON-NLS-1$
			String iCollElementsAny=dataNode.getAttrValue("iCollElementsAny");
			// When iCollElementsAny is "true", a single wildcard xmlFullTag, with "*" as both tag
			// and data name, stands for every entry, and the child definitions are ignored.
			if("true".equals(iCollElementsAny)){
				XMLNode strNode = new XMLNode();
				strNode.setNodeName("xmlFullTag");
				strNode.setAttrValue("tagName", "*");
				strNode.setAttrValue("dataName", "*");
				iCollNode.add(strNode);
			}else{
				for ( int i = 0;i< dataNode.getChilds().size();i++){
					XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
					addFmtElementDefine(iCollNode,aNode);
				}
			}
			deep--;
		}
	}

	public void setMessageHeadID(String headID) {
		msgHeadID = headID;
	}
	
	
}
