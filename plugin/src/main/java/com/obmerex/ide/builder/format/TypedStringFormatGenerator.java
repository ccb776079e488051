/*
 * Turns refData and refColl nodes into a fmtDef tree of TypedString fields, each carrying a copied
 * subset of layout attributes, with collections nested as iColl elements that wrap a record.
 * generateFormatNode builds the outer record and adds a refFmt head reference when
 * setMessageHeadID supplied a non-empty ID. It then passes each child to the recursive
 * addFmtElementDefine. Delimiters appear only where the source gives a delimChar or a separator
 * node; there is no default delimiter per depth.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

public class TypedStringFormatGenerator implements FormatGenerator {
    /**
     * Static and shared by every instance. It is reset in generateFormatNode and raised and
     * lowered around each collection.
     */
    static int deep = 0; //collection counter
    private String msgHeadID = null;
    private BuildProblemReporter reporter;
    
    public void setProblemReporter(BuildProblemReporter reporter) {
    	this.reporter = reporter;
    }
    
    public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary, IProject project) {
        XMLNode node = new XMLNode();
        node.setNodeName("fmtDef"); //$NON-NLS-1$
        
        XMLNode recordNode = new XMLNode();
        recordNode.setNodeName("record"); //$NON-NLS-1$
        node.add(recordNode);
        
        if(msgHeadID!=null && msgHeadID.length()>0){
            XMLNode refHeadNode = new XMLNode();
            refHeadNode.setNodeName("refFmt"); //$NON-NLS-1$
            refHeadNode.setAttrValue("refId",msgHeadID); //$NON-NLS-1$
            recordNode.add(refHeadNode);
        }
        
        deep = 0;
        for(int i=0;i<refDataNode.getChilds().size();i++){
            XMLNode aNode = (XMLNode)refDataNode.getChilds().elementAt(i);
            addFmtElementDefine(recordNode,aNode);
        }
        return node;
    }

    private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
        XMLNode delimNode = null;
        String nodeName = dataNode.getNodeName();
        
        // Only the exact string "true" marks a separator node.
        if(nodeName.equals("refData")){ //string //$NON-NLS-1$
        	//if the refData elem has the "delim" attribute set to true,
        	//then ignores this node, and creates a "delim" node, using
        	//the delimChar as the value
        	if ("true".equals(dataNode.getAttrValue("delim"))) { //$NON-NLS-1$ //$NON-NLS-2$
                //create a delim node
                delimNode = new XMLNode();
                // Its delimChar is copied as given, and the return skips the field path.
                delimNode.setNodeName("delim"); //$NON-NLS-1$
                delimNode.setAttrValue("delimChar",dataNode.getAttrValue("delimChar")); //$NON-NLS-1$ //$NON-NLS-2$
                pNode.add(delimNode);
                return;
        	}        	
        	
            // An ordinary field emits, as siblings in pNode and in this order: the TypedString, a
            // nullCheck, then a delim only if delimChar is set.
            XMLNode strNode = new XMLNode();
            strNode.setNodeName("TypedString"); //$NON-NLS-1$
            strNode.setAttrValue("dataName",dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
            pNode.add(strNode);
            addAttributesToNode(strNode, dataNode);
            
            XMLNode nullCheckNode = new XMLNode();
            nullCheckNode.setNodeName("nullCheck"); //$NON-NLS-1$
            pNode.add(nullCheckNode);
            
            if(dataNode.getAttrValue("delimChar")!=null){//$NON-NLS-1$
                delimNode = new XMLNode();
                delimNode.setNodeName("delim"); //$NON-NLS-1$
                delimNode.setAttrValue("delimChar",dataNode.getAttrValue("delimChar")); //$NON-NLS-1$ //$NON-NLS-2$
                pNode.add(delimNode);
            }
        }
        else if(nodeName.equals("refColl")){ //$NON-NLS-1$
            // The iColl itself gets no delim node. Separators around or inside collections come
            // only from refData nodes.
            deep++;
            XMLNode iCollNode = new XMLNode();
            iCollNode.setNodeName("iColl"); //$NON-NLS-1$
            iCollNode.setAttrValue("times","*"); //$NON-NLS-1$ //$NON-NLS-2$
            iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
            pNode.add(iCollNode);
            
            XMLNode recordNode = new XMLNode();
            recordNode.setNodeName("record"); //$NON-NLS-1$
            iCollNode.add(recordNode);
            
            for(int i=0;i<dataNode.getChilds().size();i++){
                XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
                addFmtElementDefine(recordNode,aNode);
            }
            deep--;
        }
    }
    
    /**
     * Copies only padChar, len, alignType, dataType and fixLen. refId, delimChar, delim and any
     * other key are left out. Keys are matched case-sensitively, so "Len" would not be copied.
     */
    private void addAttributesToNode(XMLNode node, XMLNode src) {
    	Enumeration keys = src.getAttrs().keys();
    	while (keys.hasMoreElements()) {
    		String aKey = (String) keys.nextElement();
    		if (aKey.equals("padChar") || aKey.equals("len") || //$NON-NLS-1$ //$NON-NLS-2$
    				aKey.equals("alignType") || aKey.equals("dataType") || //$NON-NLS-1$ //$NON-NLS-2$
    				aKey.equals("fixLen")		//$NON-NLS-1$
    				) {
    			node.setAttrValue(aKey, src.getAttrValue(aKey));
    		}
    	}
    }

    /**
     * Only affects generateFormatNode calls made after it, and stays in effect for all of them.
     */
    public void setMessageHeadID(String headID) {
        msgHeadID = headID;
    }
}
