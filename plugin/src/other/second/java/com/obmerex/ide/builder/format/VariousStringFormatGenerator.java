/*
 * Builds a fmtDef tree from refData, dataGroup and refColl nodes, choosing each field's element
 * from its stringType, and writes a text trace of the run to a log file. generateFormatNode resets
 * the trace, builds the outer record and recurses through addFmtElementDefine. It then appends a
 * trailing delim if the root has a delimChar, and finally passes the trace to log. Unlike the
 * other generators, nullCheck and delim nodes become children of the element they qualify, and
 * each appears only when the source asks for it.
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
	 * Trace text with one line per recorded element, such as "fmtDef:record" followed by
	 * "constant:amount". Replaced at the start of each run.
	 */
	StringBuffer buff = new StringBuffer();
	/**
	 * Static and shared by every instance. It is reset per run and raised and lowered around each
	 * collection.
	 */
	static int deep = 0; //collection counter
    private String msgHeadID = null;
    private BuildProblemReporter reporter;
    
    private XMLNode dataDictionary;
    
    public void setProblemReporter(BuildProblemReporter reporter) {
    	this.reporter = reporter;
    }
    
    public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary, IProject project) {
    	this.dataDictionary = dataDictionary;
        XMLNode node = new XMLNode();
        buff = new StringBuffer();
		// Building happens inside the try, so a failure part-way keeps the nodes already added and
		// still reaches the log call. The caller then gets a partial tree.
		try {
			node.setNodeName("fmtDef"); //$NON-NLS-1$
			
			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("record"); //$NON-NLS-1$
			node.add(recordNode);
			buff.append("fmtDef:record\n"); //$NON-NLS-1$
			
			deep = 0;
			XMLNode pNode = recordNode;
			for (int i = 0; i < refDataNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) refDataNode.getChilds().elementAt(i);
				addFmtElementDefine(pNode, childNode);
			}
			
			// The root's own delimChar becomes the last child of the top record, after every
			// field.
			String delimChar = refDataNode.getAttrValue("delimChar"); //$NON-NLS-1$
			if (delimChar != null) {
				XMLNode delimNode = new XMLNode();
				delimNode.setNodeName("delim"); //$NON-NLS-1$
				delimNode.setAttrValue("delimChar", delimChar); //$NON-NLS-1$
				pNode.add(delimNode);
            }
		} catch (Throwable t) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter print = new PrintWriter(stringWriter);
			t.printStackTrace(print);
			buff.append(stringWriter.getBuffer() + "\n"); //$NON-NLS-1$
		}
		
		//write log 
		log(buff);
		
        return node;
    }

	/**
	 * Writes the whole trace to test.log, resolved against the process working directory. The
	 * file's earlier contents are replaced, because FileWriter opens without append. IO failures
	 * are printed to standard error and not rethrown.
	 */
	private void log(StringBuffer buff) {
		FileWriter writer = null;
		try {
			writer = new FileWriter("test.log"); //$NON-NLS-1$
			writer.write(buff.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
        String nodeName = dataNode.getNodeName();
        // stringType chooses the element. ConstantFormat copies eight attributes, FixedLenFormat
        // four and IDStringFormat three. Any other value, or none, falls back to fString with only
        // dataName and adds no trace line.
        if("refData".equals(nodeName)){ //string //$NON-NLS-1$
        	String stringType = dataNode.getAttrValue("stringType"); //$NON-NLS-1$
        	XMLNode newNode = new XMLNode();
        	if ("ConstantFormat".equals(stringType)) { //$NON-NLS-1$
        		newNode.setNodeName("ConstantFormat"); //$NON-NLS-1$
        		newNode.setAttrValue("dataName", dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("constant", dataNode.getAttrValue("constant")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("value", dataNode.getAttrValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
				newNode.setAttrValue("format", dataNode.getAttrValue("format")); //$NON-NLS-1$ //$NON-NLS-2$
				newNode.setAttrValue("fixed", dataNode.getAttrValue("fixed")); //$NON-NLS-1$ //$NON-NLS-2$
				newNode.setAttrValue("len", dataNode.getAttrValue("len")); //$NON-NLS-1$ //$NON-NLS-2$
				newNode.setAttrValue("padChar", dataNode.getAttrValue("padChar")); //$NON-NLS-1$ //$NON-NLS-2$
				newNode.setAttrValue("aligment", dataNode.getAttrValue("aligment")); //$NON-NLS-1$ //$NON-NLS-2$
        		buff.append("constant:"+ newNode.getAttrValue("dataName") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	} else if ("FixedLenFormat".equals(stringType)) { //$NON-NLS-1$
        		newNode.setNodeName("FixedLenFormat"); //$NON-NLS-1$
        		newNode.setAttrValue("dataName", dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("len", dataNode.getAttrValue("len")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("padChar", dataNode.getAttrValue("padChar")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("aligment", dataNode.getAttrValue("aligment")); //$NON-NLS-1$ //$NON-NLS-2$
        		buff.append("fixedlen:"+ newNode.getAttrValue("dataName") + "\n");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	} else if ("IDStringFormat".equals(stringType)) { //$NON-NLS-1$
        		newNode.setNodeName("IDStringFormat"); //$NON-NLS-1$
        		newNode.setAttrValue("dataName", dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("idName", dataNode.getAttrValue("idName")); //$NON-NLS-1$ //$NON-NLS-2$
        		newNode.setAttrValue("hasQuot", dataNode.getAttrValue("hasQuot")); //$NON-NLS-1$ //$NON-NLS-2$
        		buff.append("idString:"+ newNode.getAttrValue("dataName") + "\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	} else {
        		newNode.setNodeName("fString"); //$NON-NLS-1$
        		newNode.setAttrValue("dataName",dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        	
        	// Only the exact string "true" adds nullCheck. nullCheck and any delim go inside the
        	// field element, nullCheck first.
        	String nullCheck = dataNode.getAttrValue("nullCheck"); //$NON-NLS-1$
        	if ("true".equals(nullCheck)) { //$NON-NLS-1$
        		XMLNode nullNode = new XMLNode();
        		nullNode.setNodeName("nullCheck"); //$NON-NLS-1$
        		newNode.add(nullNode);
        	}
        	
        	String delimChar = dataNode.getAttrValue("delimChar"); //$NON-NLS-1$
        	if (delimChar != null) {
				XMLNode delimNode = new XMLNode();
				delimNode.setNodeName("delim"); //$NON-NLS-1$
				delimNode.setAttrValue("delimChar", delimChar); //$NON-NLS-1$
				newNode.add(delimNode);
			}
        	
            pNode.add(newNode);
        }else if("dataGroup".equals(nodeName)){ //$NON-NLS-1$
        	XMLNode groupNode = new XMLNode("record");		//$NON-NLS-1$
        	groupNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));		//$NON-NLS-1$ 	//$NON-NLS-2$
        	for (int i = 0; i < dataNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
				addFmtElementDefine(groupNode, aNode);
			}
        	String nullCheck = dataNode.getAttrValue("nullCheck"); //$NON-NLS-1$
        	if ("true".equals(nullCheck)) { //$NON-NLS-1$
        		XMLNode nullNode = new XMLNode();
        		nullNode.setNodeName("nullCheck"); //$NON-NLS-1$
        		groupNode.add(nullNode);
        	}        	
        	String delimChar = dataNode.getAttrValue("delimChar"); //$NON-NLS-1$
        	if (delimChar != null) {
				XMLNode delimNode = new XMLNode();
				delimNode.setNodeName("delim"); //$NON-NLS-1$
				delimNode.setAttrValue("delimChar", delimChar); //$NON-NLS-1$
				groupNode.add(delimNode);
			}        	
        	pNode.add(groupNode);
        }
        else if("refColl".equals(nodeName)){ //$NON-NLS-1$
            // This iColl has no times attribute. Its nullCheck and delim are placed before the
            // repeated body rather than after it.
            deep++;
            XMLNode iCollNode = new XMLNode();
            iCollNode.setNodeName("iColl"); //$NON-NLS-1$
            iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
            String nullCheck = dataNode.getAttrValue("nullCheck"); //$NON-NLS-1$
            if ("true".equals(nullCheck)) { //$NON-NLS-1$
            	XMLNode nullNode = new XMLNode();
            	nullNode.setNodeName("nullCheck"); //$NON-NLS-1$
            	iCollNode.add(nullNode);
            }
            String delimChar = dataNode.getAttrValue("delimChar"); //$NON-NLS-1$
            if (delimChar != null) {
            	XMLNode delimNode = new XMLNode();
            	delimNode.setNodeName("delim"); //$NON-NLS-1$
            	delimNode.setAttrValue("delimChar", delimChar); //$NON-NLS-1$
            	iCollNode.add(delimNode);
            }
            pNode.add(iCollNode);
			buff.append("iColl:" + iCollNode.getAttrValue("dataName") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			Vector childNodes = dataNode.getChilds();
			// Decides whether the body needs a wrapping record. 0 means nothing decisive seen, 2
			// means exactly one dataGroup so far, and 1 means a refData, a refColl or a second
			// dataGroup was found. Other child names are ignored. For example, [dataGroup] ends at
			// 2, [dataGroup, refData] ends at 1, and [refData, dataGroup] stops at 1 on the first
			// child.
			int hasGroup = 0;
			for (int i = 0 ; i < childNodes.size() ; i++) {
				String anodeName = ((XMLNode)childNodes.elementAt(i)).getNodeName();
				if ("refData".equals(anodeName) || "refColl".equals(anodeName)) { //$NON-NLS-1$ //$NON-NLS-2$
					hasGroup = 1;
					break;
				} else if ("dataGroup".equals(anodeName) && hasGroup == 0) { //$NON-NLS-1$
					hasGroup = 2;	//has group and has no leaf collection
				} else if ("dataGroup".equals(anodeName) && hasGroup == 2) { //$NON-NLS-1$
					hasGroup = 1;	//has group but it is the second group
					break;
				}
			}
			//hasGroup=2 for those iColl node which has exactly one group and all its child
			//are group nodes.
			if (hasGroup == 2) {
				// The single dataGroup's record goes straight under the iColl and serves as its
				// body, so no record is nested in another.
				for(int i=0;i<dataNode.getChilds().size();i++){
				    XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
				    addFmtElementDefine(iCollNode,aNode);
				}				
			} else {
	            // Every other case, including a collection with no children (hasGroup stays 0),
	            // wraps the children in a new record, which may be empty.
	            XMLNode groupNode = new XMLNode();
	            groupNode.setNodeName("record"); //$NON-NLS-1$
	            for(int i=0;i<dataNode.getChilds().size();i++){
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
