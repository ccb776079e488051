/*
 * Wizard that builds its own XML instead of using pages. getXMLNode adds to the inherited content
 * node a "flow" child that holds a start action and an end action at fixed positions, then returns
 * that content node. performFinish does nothing more and always reports success.
 */
package com.obmerex.emp.ide.biz.subflow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

public class SubFlowWizard extends ECCIDEWizard
{

    public boolean isSelfWizard()
    {

        return true;
    }

    /**
     * Names come from the content node's "name" attribute. Example: "pay" gives "payflow",
     * "payStartAction" and "payEndAction"; a missing name makes the prefix "null". Each call adds
     * another flow child.
     */
    public XMLNode getXMLNode()
    {
        XMLNode subFlowNode = new XMLNode("flow");
        subFlowNode.setAttrValue("x", "5");
        subFlowNode.setAttrValue("y", "5");
        subFlowNode.setAttrValue("width", "500");
        subFlowNode.setAttrValue("height", "400");
        subFlowNode.setAttrValue("name",xmlContentNode.getAttrValue("name")+"flow");
        
        XMLNode startNode = new XMLNode("StartAction");
        startNode.setAttrValue("name",xmlContentNode.getAttrValue("name")+"StartAction");
        // The start node is 100x40 at (100,50) and the end node at (100,350). Both fit inside the
        // 500x400 flow placed at (5,5).
        startNode.setAttrValue("x", "100");
        startNode.setAttrValue("y", "50");
        startNode.setAttrValue("width", "100");
        startNode.setAttrValue("height", "40");
        
        XMLNode endNode=new XMLNode("EndAction");
        endNode.setAttrValue("name",xmlContentNode.getAttrValue("name")+"EndAction");
        endNode.setAttrValue("x","100");
        endNode.setAttrValue("y","350");
        endNode.setAttrValue("width","100");
        endNode.setAttrValue("height","40");
        
        subFlowNode.add(startNode);
        subFlowNode.add(endNode);
        xmlContentNode.add(subFlowNode);
        
        return xmlContentNode;
    }

    public boolean performFinish()
    {

        return true;

    }

}
