/*
 * Turns refData and refColl nodes into a fmtDef tree whose record holds, for each field, the field
 * element, a nullCheck and a delim, with each collection nested as an iColl that wraps its own
 * record. generateFormatNode builds the outer record and adds an optional refFmt head. It then
 * resets the static depth counter and passes each child to the recursive addFmtElementDefine. That
 * counter picks the default delimiter character for each nesting level.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

public class StringFormatGenerator implements FormatGenerator {
    /**
     * Default delimiters, indexed by collection depth. Depth must stay below this string's length
     * of seven.
     */
    static final String delimStr = "|#^*@&$"; //$NON-NLS-1$
    /**
     * Static, so every instance shares it. generateFormatNode resets it to 0, and each refColl
     * raises it for its children.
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
        
        // A null or empty head ID adds no refFmt. When present, it is the record's first child,
        // ahead of every field.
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

    private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
        String nodeName = dataNode.getNodeName();
        
        // A fieldType attribute replaces the default fString name. Only the value "constant"
        // switches the payload from dataName (taken from refId) to a literal value attribute.
        if(nodeName.equals("refData")){ //string //$NON-NLS-1$
            XMLNode strNode = new XMLNode();
            strNode.setNodeName("fString"); //$NON-NLS-1$
            String fieldType = dataNode.getAttrValue("fieldType"); //$NON-NLS-1$
            if (fieldType != null)
            	strNode.setNodeName(fieldType);
            if ("constant".equals(fieldType)) //$NON-NLS-1$
            	strNode.setAttrValue("value", dataNode.getAttrValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
            else
            	strNode.setAttrValue("dataName",dataNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
            pNode.add(strNode);
            
            XMLNode nullCheckNode = new XMLNode();
            nullCheckNode.setNodeName("nullCheck"); //$NON-NLS-1$
            pNode.add(nullCheckNode);
            
            XMLNode delimNode = new XMLNode();
            delimNode.setNodeName("delim"); //$NON-NLS-1$
            if(dataNode.getAttrValue("delimChar")!=null){//$NON-NLS-1$
                delimNode.setAttrValue("delimChar",dataNode.getAttrValue("delimChar")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else{
                // Without an explicit delimChar, a top-level field gets character 0 and a field
                // inside one collection gets character 1.
                delimNode.setAttrValue("delimChar",delimStr.substring(deep,deep+1)); //$NON-NLS-1$
            }
            pNode.add(delimNode);
        }
        else if(nodeName.equals("refColl")){ //$NON-NLS-1$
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
            
            // Lowered before building the trailing delim, so the collection's own delimiter uses
            // the enclosing level's character. For a top-level refColl, its children use index 1
            // and its own delim uses index 0. A delimChar on the refColl itself is not consulted.
            deep--;
            
            XMLNode delimNode = new XMLNode();
            delimNode.setNodeName("delim"); //$NON-NLS-1$
            delimNode.setAttrValue("delimChar",delimStr.substring(deep,deep+1)); //$NON-NLS-1$
            pNode.add(delimNode);
        }
    }

    /**
     * Only affects generateFormatNode calls made after it, and persists across them.
     */
    public void setMessageHeadID(String headID) {
        msgHeadID = headID;
    }
}
