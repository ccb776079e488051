/*
 * Turns an MVC model definition XML file into an "actionDefines" XML file written under the
 * builder's output path. buildMVCModel loads the source, collects its top-level "action" elements
 * and passes each to buildAction. buildAction resolves each "reference" child by its "dest" name
 * against the model root, then emits flow, output-view, chart, JSP view, wizard and model-updater
 * elements through the private builders. getInstance picks MVCBuilder for project version "2.1"
 * and MVCBuilder11 for any other version, both pointed at WEB-INF under the web content path.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

public class MVCBuilder extends AbstractBuilder {

    private XMLNode dataDictionary;
    private XMLNode flow;
    private EditorProfile dataEditorProfile, flowEditorProfile;

    public MVCBuilder() {
    }

    /**
     * srcFileName is set first so that any problem reported later names this file. If loading
     * yields null, the method returns without saving. Any exception is reported with severity 2,
     * and then nothing is saved.
     */
    public void buildMVCModel(String srcFile) {
        srcFileName = srcFile;
        try {
            reportProgress("Load MVC model file: " + srcFile, 1);
            XMLNode modelDefNode = loadXMLContent(srcFileName);
            if (modelDefNode == null)
                return;
            // A single "actionDefines" root collects the output of every action. Actions are
            // gathered in a first pass and built in a second, so only direct children named
            // "action" are treated as actions.
            XMLNode contextNode = new XMLNode();
            contextNode.setNodeName("actionDefines");
            ArrayList actions = new ArrayList();
            for (int i = 0; i < modelDefNode.getChilds().size(); i++) {
                XMLNode node = (XMLNode) modelDefNode.getChilds().elementAt(i);
                if ("action".equals(node.getNodeName())) {
                    actions.add(node);
                }
            }
            for (int i = 0; i < actions.size(); i++) {
                XMLNode actionNode = (XMLNode) actions.get(i);
                buildAction(actionNode, modelDefNode, contextNode);
            }
            File file = new File(srcFile);
            String fileName = file.getName();
            // The extension is dropped before saving, so "orders.mvc" is written to dstPath +
            // "/orders.xml". A name with no dot makes lastIndexOf return -1, and substring then
            // throws. That exception lands in the catch and is reported as a build failure.
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            saveXMLFile(dstPath + "/" + fileName + ".xml", contextNode);
        } catch (Exception e) {
            super.reportProblem(2, "failed to build the MVC model" + e, srcFileName);
        }
    }

    /**
     * An output action whose id already exists in contextNode is reused and its children are
     * cleared. With duplicate ids, the output therefore holds one action whose children come from
     * the last source action processed.
     */
    private void buildAction(XMLNode actionNode, XMLNode modelDefNode, XMLNode contextNode) {
        String actionId = actionNode.getAttrValue("id");
        XMLNode ctxActionNode = contextNode.findChildNode("action", actionId);
        if (ctxActionNode == null) {
            ctxActionNode = new XMLNode("action");
            contextNode.add(ctxActionNode);
        }
        else {
            ctxActionNode.removeAllChilds();
        }   
        ctxActionNode.setAttrValue("id", actionId);
        ctxActionNode.setAttrValue("type", actionNode.getAttrValue("type"));
        ctxActionNode.setAttrValue("endValue",actionNode.getAttrValue("endValue"));
        // All remaining source attributes are copied except layout and name. This copies id, type
        // and endValue a second time, with the same values.
        copyNodeAttributes(actionNode, ctxActionNode, "x;y;width;height;name;");
        for (int i = 0; i < actionNode.getChilds().size(); i++) {
            XMLNode aRef = (XMLNode) actionNode.getChilds().get(i);
            // Only the first child of a selfDefNode is attached, and it is the source node object
            // itself rather than a newly built one.
            if (aRef.getNodeName().equals("selfDefNode")) {
                XMLNode selfDefNode = aRef.getFirstNode();
                if (selfDefNode != null)
                    ctxActionNode.add(selfDefNode);
            }
            else if ("reference".equals(aRef.getNodeName())) {
                // The reference target is looked up by its "dest" value among the model root's
                // children. References that resolve to nothing are skipped without a report.
                XMLNode refNode = modelDefNode.findChildNodeNamed(aRef.getAttrValue("dest"));
                if (refNode != null) {
                    XMLNode jspNode = null;
                    // A flow target yields a refFlow element plus its own "outputViews" Map with
                    // one jspView per transition.
                    if (refNode.getNodeName().equals("flow")) {
                        XMLNode flowNode = buildFlowNode(refNode, modelDefNode);
                        XMLNode outputViewNode = buildOutputViewNode(refNode, modelDefNode);
                        ctxActionNode.add(flowNode);
                        ctxActionNode.add(outputViewNode);
                    }
                    else if (refNode.getNodeName().equals("chartView")) {
                        XMLNode chartNode = buildChartNode(refNode);
                        // All charts of one action share a single "outputViews" Map, which is
                        // created on the first chart and reused for later ones.
                        XMLNode outputViewNode = ctxActionNode.findChildNodeNamed("Map",
                                                                                  "outputViews");
                        if (outputViewNode == null) {
                            outputViewNode = new XMLNode("Map");
                            outputViewNode.setAttrValue("name", "outputViews");
                            outputViewNode.setAttrValue("class", "java.util.HashMap");
                            ctxActionNode.add(outputViewNode);
                        }
                        outputViewNode.add(chartNode);
                    }
                    else {
                        if (refNode.getNodeName().equals("jspWizzardView")) {
                            // buildWizardNode emits every page of the wizard chain and returns the
                            // last page reached. That node is still named jspWizzardView, so it
                            // skips the view and modelUpdater branches and falls into the loop
                            // below. Example: wizard A references wizard B, and B references flow
                            // F. The output is A at page 0, B at page 1, then F's refFlow and
                            // outputViews.
                            refNode = buildWizardNode(refNode, modelDefNode, ctxActionNode, 0);
                        }
                        // A plain view becomes a jspView whose url comes from jspFile. It is
                        // remembered as jspNode so that updaters reached through it carry its id
                        // as viewId.
                        if (refNode.getNodeName().equals("view")) {
                            jspNode = new XMLNode("jspView");
                            ctxActionNode.add(jspNode);
                            jspNode.setAttrValue("id", refNode.getAttrValue("id"));
                            jspNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
                        }
                        if (refNode.getNodeName().equals("modelUpdater")) {
                            XMLNode updaterNode = buildModelUpdaterNode(refNode);
                            ctxActionNode.add(updaterNode);
                        }
                        else {
                            // The target's own references are scanned here. Flow targets are
                            // emitted directly; any other target becomes a model updater, but only
                            // when a jspView was emitted above.
                            for (int k = 0; k < refNode.getChilds().size(); k++) {
                                XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
                                if ("reference".equals(vrNode.getNodeName())) {
                                    XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
                                    if (dstNode != null) {
                                        if ("flow".equals(dstNode.getNodeName())) {
                                            XMLNode flowNode = buildFlowNode(dstNode, modelDefNode);
                                            XMLNode outputViewNode = buildOutputViewNode(dstNode,
                                                                                         modelDefNode);
                                            ctxActionNode.add(flowNode);
                                            ctxActionNode.add(outputViewNode);
                                        }
                                        else if (jspNode != null) {
                                            XMLNode updaterNode = buildModelUpdaterNode(dstNode);
                                            updaterNode.setAttrValue("viewId",
                                                                     jspNode.getAttrValue("id"));
                                            ctxActionNode.add(updaterNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively emits one jspWizzardView per page, following wizard references. The
     * post-increment gives this page pageIndex, and every wizard it references gets pageIndex + 1.
     * If a page references several wizards, the returned node comes from the last one. Model
     * updaters referenced by a page get that page's id as viewId.
     */
    private XMLNode buildWizardNode(XMLNode refNode, XMLNode modelDefNode,
            XMLNode ctxActionNode, int pageIndex) {
        XMLNode wizardNode = new XMLNode("jspWizzardView");
        wizardNode.setAttrValue("id", refNode.getAttrValue("id"));
        wizardNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
        wizardNode.setAttrValue("pageIndex", String.valueOf(pageIndex++));
        ctxActionNode.add(wizardNode);
        XMLNode retNode = refNode;
        for (int k = 0; k < refNode.getChilds().size(); k++) {
            XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
            if ("reference".equals(vrNode.getNodeName())) {
                XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
                if (dstNode != null) {
                    if ("jspWizzardView".equals(dstNode.getNodeName())) {
                        retNode = (buildWizardNode(dstNode, modelDefNode, ctxActionNode, pageIndex));
                    }
                    else if ("modelUpdater".equals(dstNode.getNodeName())) {
                        XMLNode updaterNode = buildModelUpdaterNode(dstNode);
                        updaterNode.setAttrValue("viewId", refNode.getAttrValue("id"));
                        ctxActionNode.add(updaterNode);
                    }
                }
            }
        }
        return retNode;
    }

    /**
     * Builds a chartView element that carries a fixed set of chart attributes over from the source
     * node; no other attributes are copied.
     */
    private XMLNode buildChartNode(XMLNode node) {
        XMLNode chartNode = new XMLNode("chartView");
        chartNode.setAttrValue("id", node.getAttrValue("id"));
        chartNode.setAttrValue("class", node.getAttrValue("class"));
        chartNode.setAttrValue("type", node.getAttrValue("type"));
        chartNode.setAttrValue("imageTitle", node.getAttrValue("imageTitle"));
        chartNode.setAttrValue("imageDomain", node.getAttrValue("imageDomain"));
        chartNode.setAttrValue("imageRange", node.getAttrValue("imageRange"));
        chartNode.setAttrValue("chartType", node.getAttrValue("chartType"));
        chartNode.setAttrValue("iCollName", node.getAttrValue("iCollName"));
        chartNode.setAttrValue("valueFieldName", node.getAttrValue("valueFieldName"));
        chartNode.setAttrValue("keyFieldName", node.getAttrValue("keyFieldName"));
        chartNode.setAttrValue("categoryFieldName", node.getAttrValue("categoryFieldName"));
        chartNode.setAttrValue("seriesFields", node.getAttrValue("seriesFields"));
        chartNode.setAttrValue("seriesNames", node.getAttrValue("seriesNames"));
        return chartNode;
    }

    /**
     * Skips any attribute whose name followed by ";" occurs anywhere in exclude. Because the match
     * is on substrings, a name such as "idth" is skipped as well as "width".
     */
    private void copyNodeAttributes(XMLNode srcNode, XMLNode dstNode, String exclude) {
        String attrName, value;
        Enumeration keys = srcNode.getAttrs().keys();
        while (keys.hasMoreElements()) {
            attrName = (String) keys.nextElement();
            if (exclude.indexOf(attrName + ";") != -1) {
                continue;
            }
            value = srcNode.getAttrValue(attrName);
            dstNode.setAttrValue(attrName, value);
        }
    }

    /**
     * Produces a "modelUpdator" element. class is set only when it is non-empty. If "datas" is
     * missing or empty, the element has no kColl child.
     */
    private XMLNode buildModelUpdaterNode(XMLNode node) {
        XMLNode updaterNode = new XMLNode("modelUpdator");
        String classStr = node.getAttrValue("class");
        if (classStr != null && classStr.length() > 0) {
            updaterNode.setAttrValue("class", classStr);
        }
        XMLNode datasNode = node.getChild("datas");
        if (datasNode == null) {
            return updaterNode;
        }
        if (datasNode.getChilds().size() == 0) {
            return updaterNode;
        }
        XMLNode kCollNode = new XMLNode("kColl");
        updaterNode.add(kCollNode);
        for (int i = 0; i < datasNode.getChilds().size(); i++) {
            XMLNode aNode = (XMLNode) datasNode.getChilds().get(i);
            if ("refData".equals(aNode.getNodeName())) {
                // A refData with more than one child expands into one field per nested refData,
                // with dstName set to parent refId + "." + child refId. For example, parent "cust"
                // with child "name" gives "cust.name". type and required come from the parent, not
                // from the child.
                if (aNode.getChilds().size() > 1) {
                    String id = aNode.getAttrValue("refId");
                    for (int k = 0; k < aNode.getChilds().size(); k++) {
                        XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
                        if ("refData".equals(kNode.getNodeName())) {
                            XMLNode fieldNode = new XMLNode("field");
                            if (kNode.getAttrValue("srcDataName") != null) {
                                fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
                                fieldNode.setAttrValue("dstName", id + "."
                                        + kNode.getAttrValue("refId"));
                            }
                            else {
                                fieldNode.setAttrValue("id", kNode.getAttrValue("refId"));
                                fieldNode.setAttrValue("dstName", id + "."
                                        + kNode.getAttrValue("refId"));
                            }
                            fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
                            fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
                            kCollNode.add(fieldNode);
                        }
                    }
                }
                else {
                    // A refData with zero or one child becomes a single field, and any child is
                    // ignored. When srcDataName is present it becomes the id and refId becomes
                    // dstName. Otherwise refId is the id and no dstName is set.
                    XMLNode fieldNode = new XMLNode("field");
                    if (aNode.getAttrValue("srcDataName") != null) {
                        fieldNode.setAttrValue("id", aNode.getAttrValue("srcDataName"));
                        fieldNode.setAttrValue("dstName", aNode.getAttrValue("refId"));
                    }
                    else {
                        fieldNode.setAttrValue("id", aNode.getAttrValue("refId"));
                    }
                    fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
                    fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
                    kCollNode.add(fieldNode);
                }
            }
            else if ("refColl".equals(aNode.getNodeName())) {
                // A refColl becomes an iColl with the refColl's id. It wraps a kColl holding one
                // field per refData child, and each field takes its own type and required.
                XMLNode iCollNode = new XMLNode("iColl");
                kCollNode.add(iCollNode);
                iCollNode.setAttrValue("id", aNode.getAttrValue("refId"));
                XMLNode kColl = new XMLNode("kColl");
                iCollNode.add(kColl);
                for (int k = 0; k < aNode.getChilds().size(); k++) {
                    XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
                    if ("refData".equals(kNode.getNodeName())) {
                        XMLNode fieldNode = new XMLNode("field");
                        if (kNode.getAttrValue("srcDataName") != null) {
                            fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
                            fieldNode.setAttrValue("dstName", kNode.getAttrValue("refId"));
                        }
                        else {
                            fieldNode.setAttrValue("id", kNode.getAttrValue("refId"));
                        }
                        fieldNode.setAttrValue("type", kNode.getAttrValue("type"));
                        fieldNode.setAttrValue("required", kNode.getAttrValue("required"));
                        kColl.add(fieldNode);
                    }
                }
            }
        }
        return updaterNode;
    }

    /**
     * The result is named "refFlow" and carries the flow id. op falls back to refId when the
     * source has no "op" attribute.
     */
    private XMLNode buildFlowNode(XMLNode node, XMLNode modelNode) {
        XMLNode flowNode = new XMLNode("refFlow");
        flowNode.setAttrValue("flowId", node.getAttrValue("id"));
        if (node.getAttrValue("op") != null)
            flowNode.setAttrValue("op", node.getAttrValue("op"));
        else
            flowNode.setAttrValue("op", node.getAttrValue("refId"));
        //把EOF的跳转提到最后
        int count = node.getChilds().size();
        // This pass reorders the source node's own child list. Later readers, including
        // buildOutputViewNode and other actions that reference the same flow, therefore see the
        // new order. After a move, i-- rechecks the element that slid into slot i, and count--
        // keeps moved elements from being visited again. Example: [default, conditional] becomes
        // [conditional, default].
        for (int i = 0; i < count; i++) {
            XMLNode transitionNode = (XMLNode) node.getChilds().elementAt(i);
            if ("transition".equalsIgnoreCase(transitionNode.getNodeName())) {
                String condition = transitionNode.getAttrValue("condition");
                String retValue = transitionNode.getAttrValue("retValue");
                if ((condition == null || condition.trim().length() == 0)
                        && (retValue == null || retValue.trim().length() == 0)) {
                    node.getChilds().remove(transitionNode);
                    node.getChilds().add(transitionNode);
                    i--;
                    count--;
                }
            }
        }
        for (int i = 0; i < node.getChilds().size(); i++) {
            XMLNode aNode = (XMLNode) node.getChilds().get(i);
            // This pass matches the name "transition" exactly, while the reordering pass ignored
            // case.
            if ("transition".equals(aNode.getNodeName())) {
                XMLNode transitionNode = new XMLNode("transition");
                flowNode.add(transitionNode);
                String retValue = aNode.getAttrValue("retValue");
                if (retValue == null || retValue.trim().length() == 0) {
                    transitionNode.setAttrValue("condition", aNode.getAttrValue("condition"));
                }
                else {
                    // A retValue takes precedence over condition and is turned into an expression.
                    // For example, retValue "ok" becomes $retValue='ok'.
                    retValue ="$retValue='"+retValue+"'";
                    transitionNode.setAttrValue("condition", retValue);
                }
                transitionNode.setAttrValue("dest", aNode.getAttrValue("dest"));
            }
        }
        return flowNode;
    }

    /**
     * Creates one jspView per transition, with the transition's dest as id and the dest node's
     * jspFile as url. A dest that is not a child of modelNode makes viewModelNode null. The
     * resulting exception aborts the whole build through the catch in buildMVCModel.
     */
    private XMLNode buildOutputViewNode(XMLNode node, XMLNode modelNode) {
        XMLNode outputViewNode = new XMLNode("Map");
        outputViewNode.setAttrValue("name", "outputViews");
        outputViewNode.setAttrValue("class", "java.util.HashMap");
        for (int i = 0; i < node.getChilds().size(); i++) {
            XMLNode aNode = (XMLNode) node.getChilds().get(i);
            if ("transition".equals(aNode.getNodeName())) {
                XMLNode viewNode = new XMLNode("jspView");
                XMLNode viewModelNode = modelNode.findChildNodeNamed(aNode.getAttrValue("dest"));
                viewNode.setAttrValue("id", aNode.getAttrValue("dest"));
                viewNode.setAttrValue("url", viewModelNode.getAttrValue("jspFile"));
                outputViewNode.add(viewNode);
            }
        }
        return outputViewNode;
    }

    /**
     * Both branches configure the builder the same way: output path is the project location + "/"
     * + web content path + "/WEB-INF", and the XML encoding is set only when the project asks for
     * manual encoding. Any version other than "2.1", including null, selects MVCBuilder11.
     */
    public static MVCBuilder getInstance(IProject prj) {
        MVCBuilder builder;
        IDEProjectSettings prjSettings = IDEContent.getPRJSettings(prj);
        if ("2.1".equals(prjSettings.getPrjVersion())) {
            String settingsPath = prjSettings.getWebContentPath() + "/WEB-INF";
            String targetPath = prj.getLocation() + "/" + settingsPath;
            builder = new MVCBuilder();
            builder.setOutputPath(targetPath);
            if (prjSettings.getSetXMLEncodeManually()) {
                builder.setXMLEncoding(prjSettings.getXMLEncoding());
            }
        }
        else {
            String settingsPath = prjSettings.getWebContentPath() + "/WEB-INF";
            String targetPath = prj.getLocation() + "/" + settingsPath;
            builder = new MVCBuilder11();
            builder.setOutputPath(targetPath);
            if (prjSettings.getSetXMLEncodeManually()) {
                builder.setXMLEncoding(prjSettings.getXMLEncoding());
            }   
        }
        return builder;
    }

}
