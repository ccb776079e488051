/*
 * Turns a channel definition into a servletContext node by moving each child of the input under
 * the new root. Children of the TCP/IP and HTTP service and handler kinds first pass through
 * buildFormat, which swaps package-typed entries for nodes made by genPackageFmt. At the end,
 * filterAttr strips every label attribute from the result.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

/**
 * channle编译
 * 
 * 
 */
public class ChannelBuilder extends EMPBuilder {

    public XMLNode compile(XMLNode node, String id) throws Exception {
        XMLNode channelNode = new XMLNode("servletContext");

        for (int k = 0; k < node.getChilds().size(); k++) {
            XMLNode child = (XMLNode) node.getChilds().elementAt(k);
            if ("TCPIPService".equals(child.getNodeName())
                    || "TCPIPRequestHandler".equals(child.getNodeName())
                    || "HttpService".equals(child.getNodeName())
                    || "HttpRequestHandler".equals(child.getNodeName()))
                buildFormat(child);
            // Every child is added, whether or not it matched one of the four kinds.
            channelNode.add(child);
        }

        this.filterAttr(channelNode, "label");
        return channelNode;
    }

    /*
     * 创建格式
     */
    public void buildFormat(XMLNode child) {
        XMLNode fmtDefNode = null;
        // The loop walks a copy because it removes and appends children of child, and walking the
        // live list would revisit or skip entries.
        Vector childs = new Vector(child.getChilds());
        for (int j = 0; j < childs.size(); j++) {
            // The value is reset on each pass, so a format from an earlier entry is never reused
            // when genPackageFmt throws.
            fmtDefNode = null;
            XMLNode fNode = (XMLNode) childs.elementAt(j);
            String fmtId = fNode.getAttrValue("id");
            if ("#text".equals(fNode.getNodeName()) == false && fNode != null) {
                try {
                    // Any failure here is dropped, and the entry stays as it was.
                    fmtDefNode = genPackageFmt(fmtId, fNode);
                }
                catch (Exception e) {
                }

                if (fmtDefNode != null) {
                    fmtDefNode.setAttrValue("id", fmtId);
                    // The generated node takes the entry's place but is appended at the end, so
                    // replaced entries move after the untouched ones; its id is copied from the
                    // original.
                    child.remove(fNode);
                    child.add(fmtDefNode);
                }
            }
        }
    }

    public XMLNode genPackageFmt(String headMsgID, XMLNode aNode)
            throws Exception {
        XMLNode fmtNode = super.genPackageFmt(headMsgID, aNode);
        // The generated format is renamed by the role of its source element, and other names keep
        // the generator's name.
        if ("reqHead".equals(aNode.getNodeName()))
            fmtNode.setNodeName("RequestHeadFormat");
        if ("repHead".equals(aNode.getNodeName()))
            fmtNode.setNodeName("ResponseHeadFormat");
        if ("reqFmt".equals(aNode.getNodeName()))
            fmtNode.setNodeName("requestDataFormat");
        if ("repFmt".equals(aNode.getNodeName()))
            fmtNode.setNodeName("responseDataFormat");
        return fmtNode;
    }
}
