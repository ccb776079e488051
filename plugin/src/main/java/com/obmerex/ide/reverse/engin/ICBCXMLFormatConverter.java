/*
 * Converts a source definition whose "record" child lists flat open, close and leaf tag markers
 * into a nested "format" tree. convertFormat reads the record children in order and keeps a stack
 * of open dataGroup nodes in pNodes: an opening tag pushes a group, a closing tag pops it, and
 * full or constant tags become refData leaves in the current group. Collection entries and refFmt
 * references are converted by recursive calls. refFmt names are looked up among the source's
 * sibling definitions first and then in the node given to setCommonFmtDefNode, so that node must
 * be set before conversion for shared definitions to resolve.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;

public class ICBCXMLFormatConverter implements FormatConverter {

    private String pkgType = "ICBCXMLFmt";
    XMLNode commonFmtDefNode = null;
    
    public void setCommonFmtDefNode(XMLNode node) {
        commonFmtDefNode = node;
    }
    public XMLNode convertFormat(XMLNode srcNode) {
        int curParentIdx = 0;
        // A stack of open parents; slot 0 is the datas node, so the array length of 100 bounds the
        // nesting depth of open groups.
        XMLNode pNodes[] = new XMLNode[100];
        XMLNode recordNode = srcNode.getChild("record");
        // Without a record child the result is null. Nested iColl and referenced definitions reach
        // this path through recursion and skip a null result.
        if(recordNode==null) 
            return null;
        // Output shape: format (id, and version and encoding from xmlHead) containing one datas
        // node (packageType) that holds the converted entries.
        XMLNode fmtNode = new XMLNode("format");
        XMLNode lastNode = null;
        fmtNode.setAttrValue("id", srcNode.getAttrValue("id"));
        XMLNode datasNode = new XMLNode("datas");
        datasNode.setAttrValue("packageType", pkgType);
        fmtNode.add(datasNode);
        pNodes[0] = datasNode;
        for(int i=0;i<recordNode.getChilds().size();i++) {
            XMLNode childNode = (XMLNode) recordNode.getChilds().elementAt(i);
            String nodeName = childNode.getNodeName();
            if("xmlHead".equals(nodeName)) {
                fmtNode.setAttrValue("version", childNode.getAttrValue("version"));
                fmtNode.setAttrValue("encoding", childNode.getAttrValue("encoding"));
                continue;
            } else if("xmlTag".equals(nodeName)) {
                // Trace: xmlTag a, xmlFullTag x, xmlEndTag gives datas > dataGroup(tagName=a) >
                // refData(refId=x), with curParentIdx going 0, 1, 0.
                XMLNode aNode = new XMLNode("dataGroup");
                aNode.setAttrValue("tagName", childNode.getAttrValue("tagName"));
                pNodes[curParentIdx].add(aNode);
                pNodes[curParentIdx + 1] = aNode;
                curParentIdx += 1;
            } else if("xmlEndTag".equals(nodeName)) {
                // Only the index moves; the closed group stays in the tree and its slot is
                // overwritten by the next opening tag at that depth.
                curParentIdx -= 1;
            } else if("xmlFullTag".equals(nodeName)) {
                XMLNode refNode = new XMLNode("refData");
                refNode.setAttrValue("refId", childNode.getAttrValue("dataName"));
                refNode.setAttrValue("tagName", childNode.getAttrValue("tagName"));
                pNodes[curParentIdx].add(refNode);
            } else if("xmlConstantTag".equals(nodeName)) {
                XMLNode refNode = new XMLNode("refData");
                refNode.setAttrValue("refId", "constant");
                refNode.setAttrValue("tagName", childNode.getAttrValue("tagName"));
                refNode.setAttrValue("value", childNode.getAttrValue("value"));
                refNode.setAttrValue("format", childNode.getAttrValue("format"));
                pNodes[curParentIdx].add(refNode);
            } else if("iCollF".equals(nodeName) || "iColl".equals(nodeName)) {
                // The nested result is renamed refColl and keeps its own id attribute alongside
                // refId, times and append.
                XMLNode iCollNode = convertFormat(childNode);
                if(iCollNode==null) continue;
                iCollNode.setNodeName("refColl");
                iCollNode.setAttrValue("refId", childNode.getAttrValue("dataName"));
                iCollNode.setAttrValue("times", childNode.getAttrValue("times"));
                iCollNode.setAttrValue("append", childNode.getAttrValue("append"));
                pNodes[curParentIdx].add(iCollNode);
                //balance the datas 
                XMLNode iDatasNode = iCollNode.getChild("datas");
                iCollNode.remove(iDatasNode);
                for(int k=0;k<iDatasNode.getChilds().size();k++) {
                    iCollNode.add((XMLNode)iDatasNode.getChilds().elementAt(k));
                }   
            } else if("refFmt".equals(nodeName)) {
                // Only the referenced definition's datas children are spliced into the current
                // group, so its own id, version and encoding are dropped. A refId found in neither
                // place contributes nothing.
                XMLNode fmtDefNode = srcNode.getParent().findChildNode(childNode.getAttrValue("refId"));
                if(fmtDefNode==null&&commonFmtDefNode!=null) {
                    fmtDefNode = commonFmtDefNode.findChildNode(childNode.getAttrValue("refId"));
                }
                if(fmtDefNode!=null) {
                    XMLNode aFmtNode = convertFormat(fmtDefNode);
                    if(aFmtNode!=null) aFmtNode = aFmtNode.getChild("datas");
                    for(int k=0;aFmtNode!=null&&k<aFmtNode.getChilds().size();k++) {
                        pNodes[curParentIdx].add((XMLNode)aFmtNode.getChilds().elementAt(k));
                    }
                }
            } 
            
            
        }
        return fmtNode;
    }


    /**
     * This single tag is what the settings page shows as the converter's tag name.
     */
    public String[] getSupportedTags() {
        return new String[] {"xmlTag"};
    }
    
    public String getPackageType() {
        return pkgType;
    }
    
  
}
