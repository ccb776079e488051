/*
 * Compiles a workflow editor tree into a wfs document holding one wf element. The flow's remaining
 * attributes, and each editor node's, are copied as property children. Editor nodes whose names
 * convertNodeID recognises become node elements with prefixed ids, and their transition children
 * become route elements that point at the converted destination id. removeAttr strips editor and
 * layout attributes from each source element only after compile has read what it needs from it,
 * such as name.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * WF流程文件编译器
 *
 *
 */
public class WFBuilder extends EMPBuilder {

    /*
     * (non-Javadoc)
     * @see com.obmerex.emp.ide.builder.EMPBuilder#compile(com.obmerex.ide.editor.XMLNode, java.lang.String)
     */
    public XMLNode compile(XMLNode srcFlow, String id) throws Exception {
        XMLNode wfs;
        XMLNode wf, node, route, property, variable, flowappext;
        String routeid, nodeid;
        // wfid is the caller's id, and it prefixes every node and route id.
        String wfid = id;
        String orgid = "default";

        wfs = new XMLNode("wfs");
        wf = new XMLNode("wf");

        wf.setAttrValue("id", wfid);
        wf.setAttrValue("status", "A");
        wf.setAttrValue("orgid", orgid);
        wfs.add(wf);

        // The flow is stripped before its attributes are taken, so editor attributes such as x, y
        // and fileName are not copied as properties.
        removeAttr(srcFlow);

        property = new XMLNode("property");
        property.setAttrValue("name", "wfid");
        property.setAttrValue("value", wfid);
        wf.add(property);

        // The key enumeration taken here is consumed after the fixed properties, so copied
        // attributes follow wfid, wfmainformid and orgid; Hashtable key order is unspecified.
        Hashtable attrs = srcFlow.getAttrs();
        Enumeration enu = attrs.keys();
        // wfname sets the wf name, and wfmainformname becomes the wfmainformid property; both are
        // also copied again as ordinary properties by the loop below.
        wf.setAttrValue("name", (String) attrs.get("wfname"));

        property = new XMLNode("property");
        property.setAttrValue("name", "wfmainformid");
        property.setAttrValue("value", (String) attrs.get("wfmainformname"));
        wf.add(property);

        property = new XMLNode("property");
        property.setAttrValue("name", "orgid");
        property.setAttrValue("value", orgid);
        wf.add(property);

        while (enu.hasMoreElements()) {
            String attrName = (String) enu.nextElement();
            property = new XMLNode("property");
            property.setAttrValue("name", attrName);
            property.setAttrValue("value", (String) attrs.get(attrName));
            wf.add(property);
        }
        // The variable and flowappext elements are added empty, ahead of all node elements.
        variable = new XMLNode("variable");
        wf.add(variable);

        flowappext = new XMLNode("flowappext");
        wf.add(flowappext);

        String nodename = "";
        String nodetype = "";
        for (int i = 0; i < srcFlow.getChilds().size(); i++) {
            XMLNode srcNode = (XMLNode) srcFlow.getChilds().elementAt(i);
            if ("text".equals(srcNode.getNodeName()) == false) {
                node = new XMLNode("node");
                // name is read here, before removeAttr(srcNode) clears it.
                nodeid = srcNode.getAttrValue("name");

                nodename = "";
                nodeid = convertNodeID(nodeid);
                // A child whose name is missing or has no known prefix produces no node, and its
                // transitions are dropped too.
                if (nodeid != null) {
                    // The type is the first letter of the converted id in upper case: activenode12
                    // becomes a12, giving type A and id WF1_a12 when wfid is WF1.
                    nodetype = nodeid.substring(0, 1).toUpperCase();

                    // Only types S and E get a fixed name; all others start empty.
                    nodename = nodetype.equals("S") ? "开始" : nodetype
                            .equals("E") ? "结束" : "";

                    nodeid = wfid + "_" + nodeid;

                    node.setAttrValue("id", nodeid);
                    node.setAttrValue("name", nodename);
                    node.setAttrValue("type", nodetype);

                    wf.add(node);
                    removeAttr(srcNode);
                    property = new XMLNode("property");
                    property.setAttrValue("name", "nodeid");
                    property.setAttrValue("value", nodeid);
                    node.add(property);

                    property = new XMLNode("property");
                    property.setAttrValue("name", "nodename");
                    property.setAttrValue("value", nodename);
                    node.add(property);

                    property = new XMLNode("property");
                    property.setAttrValue("name", "nodetype");
                    property.setAttrValue("value", nodetype);
                    node.add(property);

                    property = new XMLNode("property");
                    property.setAttrValue("name", "wfid");
                    property.setAttrValue("value", wfid);
                    node.add(property);

                    attrs = srcNode.getAttrs();
                    enu = attrs.keys();

                    while (enu.hasMoreElements()) {
                        String attrName = (String) enu.nextElement();
                        property = new XMLNode("property");
                        property.setAttrValue("name", attrName);
                        property.setAttrValue("value", (String) attrs
                                .get(attrName));
                        node.add(property);
                        // A nodename attribute overrides the node element's name attribute.
                        if (attrName != null && attrName.equals("nodename"))
                            node.setAttrValue("name", (String) attrs
                                    .get(attrName));
                    }
                     
                    for (int w = 0; w < srcNode.getChilds().size(); w++) {
                        XMLNode srcRoute = (XMLNode) srcNode.getChilds()
                                .elementAt(w);
                        if ("transition".equals(srcRoute.getNodeName())) {
                            route = new XMLNode("route");
                            // The route id uses the transition's name, read before removeAttr
                            // clears it, so name t1 gives WF1_t1.
                            routeid = wfid + "_"
                                    + srcRoute.getAttrValue("name");

                            route.setAttrValue("id", routeid);

                            property = new XMLNode("property");
                            property.setAttrValue("name", "routeid");
                            property.setAttrValue("value", routeid);
                            route.add(property);

                            property = new XMLNode("property");
                            property.setAttrValue("name", "nodeid");
                            property.setAttrValue("value", nodeid);
                            route.add(property);

                            node.add(route);

                            removeAttr(srcRoute);

                            attrs = srcRoute.getAttrs();
                            enu = attrs.keys();

                            // The target id is derived from dest by the same mapping, so endnode2
                            // gives WF1_e2; a dest that cannot be mapped concatenates as the text
                            // null after the prefix.
                            property = new XMLNode("property");
                            property.setAttrValue("name", "noderouternodeid");
                            property.setAttrValue("value", wfid
                                    + "_"
                                    + convertNodeID((String) attrs.get("dest")));
                            route.add(property);

                            // The remaining transition attributes follow, dest among them.
                            while (enu.hasMoreElements()) {
                                String attrName = (String) enu.nextElement();
                                property = new XMLNode("property");
                                property.setAttrValue("name", attrName);
                                property.setAttrValue("value", (String) attrs
                                        .get(attrName));
                                route.add(property);
                            }
                        }
                        
                    }
                }
                
            }
            
        }
    
        return wfs;
    }

    /**
     * 去除无用属性
     * 
     * @param node当前节点
     * @return处理后的节点
     */
    private XMLNode removeAttr(XMLNode node) {
        // Both name and id are cleared here, so callers read those values before calling this.
        node.setAttrValue("url", null);
        node.setAttrValue("version", null);
        node.setAttrValue("bizId", null);
        node.setAttrValue("builder", null);
        node.setAttrValue("name", null);
        node.setAttrValue("id", null);
        node.setAttrValue("x", null);
        node.setAttrValue("y", null);
        node.setAttrValue("width", null);
        node.setAttrValue("height", null);
        node.setAttrValue("fileName", null);
        return node;
    }

    private String convertNodeID(String nodeid) {
        // A null or empty name maps to null.
        if (nodeid == null || nodeid.length() < 1)
            return null;

        // Every startnode name maps to s0, whatever its suffix.
        if (nodeid.startsWith("startnode"))
            return "s0";
        if (nodeid.startsWith("endnode"))
            return "e" + nodeid.substring("endnode".length());
        // These prefixes keep their suffix: endnode3 becomes e3 and activenode12 becomes a12;
        // wholeautonode is not caught by the autonode test because it begins with w.
        if (nodeid.startsWith("activenode"))
            return "a" + nodeid.substring("activenode".length());
        if (nodeid.startsWith("autonode"))
            return "c" + nodeid.substring("autonode".length());
        if (nodeid.startsWith("wholeautonode"))
            return "g" + nodeid.substring("wholeautonode".length());
        if (nodeid.startsWith("exceptionnode"))
            return "x" + nodeid.substring("exceptionnode".length());
        if (nodeid.startsWith("repairnode"))
            return "f" + nodeid.substring("repairnode".length());

        // Unknown prefixes return null, which makes compile skip the node.
        return null;
    }
}
