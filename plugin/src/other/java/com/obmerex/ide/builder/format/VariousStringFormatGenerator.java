/*
 * Turns a reference-data tree into a "fmtDef" format tree whose top element is a "record". Each
 * "refData", "dataGroup" and "refColl" child becomes a string-format element, a nested record or
 * an "iColl" collection. generateFormatNode resets the trace buffer and starts the walk, and
 * addFmtElementDefine recurses through groups and collections, attaching each built node to the
 * parent it is given and adding trace lines to buff. The trace is written to test.log once the
 * walk ends or fails.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class VariousStringFormatGenerator implements FormatGenerator {

	/**
	 * Trace text for one generation run; it is replaced at the start of each generateFormatNode
	 * call and written out by log.
	 */
	StringBuffer buff = new StringBuffer();
	/**
	 * Nesting depth of "refColl" elements during the walk: raised on entering a collection,
	 * lowered on leaving and reset to zero per run; being static, one counter serves every
	 * instance.
	 */
	static int deep = 0;
	
	private String msgHeadID = null;
	
	public VariousStringFormatGenerator(){
		
	}
	
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	private XMLNode dataDictionary;
	
	/**
	 * Builds top-down: the fmtDef root holds one record, and each child of refDataNode is
	 * translated into that record in document order. Any Throwable stops the walk and its stack
	 * trace goes into the trace, but the partly built fmtDef is still returned.
	 */
	public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary,
			IProject project) {
		this.dataDictionary = dataDictionary;
		XMLNode node = new XMLNode();
		buff = new StringBuffer();
		try{
			node.setNodeName("fmtDef"); //$NON-NLS-1$
			
			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("record");//$NON-NLS-1$
			node.add(recordNode);
			buff.append("fmtDef:record\n");
			deep = 0;
			XMLNode pNode = recordNode ;
			for( int i= 0; i< refDataNode.getChilds().size();i++){
				XMLNode childNode = (XMLNode)refDataNode.getChilds().elementAt(i);
				addFmtElementDefine(pNode, childNode);
			}
			// Added after the loop, so the root's delimiter is always the record's last child,
			// following every translated field.
			String delimChar=refDataNode.getAttrValue("delimChar");
			if(delimChar!=null){
				XMLNode delimNode=new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar",delimChar);
				pNode.add(delimNode);
			}
		}catch(Throwable t){
			//log
			StringWriter w = new StringWriter();
		    PrintWriter p = new PrintWriter(w);
			t.printStackTrace(p);
			
			buff.append(w.getBuffer() + "\n");//$NON-NLS-1$
		}
		log(buff);
		return node;
	}

	/**
	 * FileWriter without append truncates test.log in the working directory, so only the latest
	 * trace survives; write errors are printed and otherwise ignored.
	 */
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
	 * Translates one source element and appends the result to pNode; elements with any other name
	 * are skipped and produce nothing.
	 */
	private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
		String nodeName = dataNode.getNodeName();
		if ("refData".equals(nodeName)){//$NON-NLS-1$
			String stringType=dataNode.getAttrValue("stringType");
			XMLNode newNode = new XMLNode();
			// A missing or unknown stringType falls through to a plain "fString" carrying only
			// dataName; the three named types copy their own attribute sets, always renaming refId
			// to dataName.
			if("ConstantFormat".equals(stringType)){
				newNode.setNodeName("ConstantFormat");//$NON-NLS-1$
				newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
				newNode.setAttrValue("constant",dataNode.getAttrValue("constant"));
				newNode.setAttrValue("value",dataNode.getAttrValue("value"));
				newNode.setAttrValue("format",dataNode.getAttrValue("format"));
				newNode.setAttrValue("fixed",dataNode.getAttrValue("fixed"));
				newNode.setAttrValue("len",dataNode.getAttrValue("len"));
				newNode.setAttrValue("padChar",dataNode.getAttrValue("padChar"));
				newNode.setAttrValue("aligment",dataNode.getAttrValue("aligment"));
				buff.append("constant:"+newNode.getAttrValue("dataName")+"\n");//$NON-NLS-1$
			}else if("FixedLenFormat".equals(stringType)){
				newNode.setNodeName("FixedLenFormat");//$NON-NLS-1$
				newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
				newNode.setAttrValue("len",dataNode.getAttrValue("len"));
				newNode.setAttrValue("padChar",dataNode.getAttrValue("padChar"));
				newNode.setAttrValue("aligment",dataNode.getAttrValue("aligment"));
				buff.append("fixedlen:"+newNode.getAttrValue("dataName")+"\n");//$NON-NLS-1$
			}else if("IDStringFormat".equals(stringType)){
				newNode.setNodeName("IDStringFormat");//$NON-NLS-1$
				newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
				newNode.setAttrValue("idName",dataNode.getAttrValue("idName"));//$NON-NLS-1$
				newNode.setAttrValue("hasQuot",dataNode.getAttrValue("hasQuot"));//$NON-NLS-1$
				buff.append("idString:"+newNode.getAttrValue("dataName")+"\n");//$NON-NLS-1$
			}else{
				newNode.setNodeName("fString");//$NON-NLS-1$
				newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
			}
			
			// Only the literal "true" enables the check; the nullCheck and delim markers become
			// children of the field node, nullCheck first.
			String nullCheck = dataNode.getAttrValue("nullCheck");
			if("true".equals(nullCheck)){
				XMLNode nullNode = new XMLNode();
				nullNode.setNodeName("nullCheck");
				newNode.add(nullNode);
			}
			
			String delimChar=dataNode.getAttrValue("delimChar");
			if(delimChar!=null){
				XMLNode delimNode=new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar",delimChar);
				newNode.add(delimNode);
			}
			
			pNode.add(newNode);
		}else if ("dataGroup".equals(nodeName)){//$NON-NLS-1$
			// The group's children are translated before its nullCheck and delim markers are
			// added, so the markers trail the group's fields.
			XMLNode groupNode = new XMLNode("record");//$NON-NLS-1$
			groupNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$

			for ( int i = 0;i< dataNode.getChilds().size();i++){
				XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
				addFmtElementDefine(groupNode,aNode);
			}
			
			String nullCheck = dataNode.getAttrValue("nullCheck");
			if("true".equals(nullCheck)){
				XMLNode nullNode = new XMLNode();
				nullNode.setNodeName("nullCheck");
				groupNode.add(nullNode);
			}
			String delimChar=dataNode.getAttrValue("delimChar");
			if(delimChar!=null){
				XMLNode delimNode=new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar",delimChar);
				groupNode.add(delimNode);
			}
			pNode.add(groupNode);
		}else if ("refColl".equals(nodeName)){//$NON-NLS-1$
			deep++;
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("iColl");//$NON-NLS-1$
			iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));//$NON-NLS-1$
			String nullCheck = dataNode.getAttrValue("nullCheck");
			if("true".equals(nullCheck)){
				XMLNode nullNode = new XMLNode();
				nullNode.setNodeName("nullCheck");
				iCollNode.add(nullNode);
			}
			
			String delimChar=dataNode.getAttrValue("delimChar");
			if(delimChar!=null){
				XMLNode delimNode=new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar",delimChar);
				iCollNode.add(delimNode);
			}
			
			pNode.add(iCollNode);
			buff.append("iColl:"+iCollNode.getAttrValue("dataName")+"\n");//$NON-NLS-1$
			
			Vector childNodes = dataNode.getChilds();
			// Classifies the children: 2 means exactly one dataGroup and no refData or refColl, 1
			// means a refData or refColl appears or there is more than one dataGroup, and 0 means
			// none of these. For example, [dataGroup] gives 2, [dataGroup, dataGroup] gives 1 at
			// the second entry, [dataGroup, refData] gives 1, and an empty list gives 0.
			int hasGroup=0;
			//2 只有一个数据分组子元素，直接加入集合
			//1 含数据或集合元素，或多个数据分组，包装为record
			for(int i=0;i<childNodes.size();i++){
				String anodeName=((XMLNode)childNodes.elementAt(i)).getNodeName();
				if("refData".equals(anodeName)||"refColl".equals(anodeName)){
					hasGroup=1;
					break;
				}else if("dataGroup".equals(anodeName)&&hasGroup==0){
					hasGroup=2;
				}else if("dataGroup".equals(anodeName)&&hasGroup==2){
					hasGroup=1;
					break;
				}
			}
			// A lone group is expanded straight into the iColl, where its translated record
			// defines each entry; every other case, including 0, is wrapped in a new unnamed
			// record. The collection's nullCheck and delim markers were already attached, so they
			// precede this definition.
			if(hasGroup==2){
				for ( int i = 0;i< dataNode.getChilds().size();i++){
					XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
					addFmtElementDefine(iCollNode,aNode);
				}
			}else{
				XMLNode groupNode = new XMLNode();
				groupNode.setNodeName("record");//$NON-NLS-1$
				
				for ( int i = 0;i< dataNode.getChilds().size();i++){
					XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
					addFmtElementDefine(groupNode,aNode);
				}
				iCollNode.add(groupNode);
			}
			deep--;
		}
	}

	public void setMessageHeadID(String headID) {
		msgHeadID = headID;
	}
	
}
