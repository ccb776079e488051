/*
 * Turns one biz group's design-time XML trees into runtime files under the web content folder's
 * WEB-INF/bizs/<bizGrpId>. Flows become operations.xml, host heads and format definitions become
 * formats.xml, and the services, settings, data and context trees become services.xml,
 * settings.xml, data.xml and contexts.xml; the shared data type files are copied alongside.
 * getInstance loads the project-wide trees (data dictionary, hosts, package types, editor
 * profiles) and the per-group trees into fields and creates the output folders, and buildProject
 * then runs the build steps in a fixed order. The data dictionary is the common lookup: data.xml
 * entries and format generators resolve refId values against it, and addDataDefine turns each
 * resolved entry into a field, secureField or iColl. The tree walks skip "#text" children.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Builder for one biz group of one project. buildProject reads the trees that getInstance stores
 * in the fields, so a builder made with the bare constructor has null trees; its first step then
 * throws, and buildProject reports that as a failed build.
 */
public class BizGrpBuilder extends AbstractBuilder {
    /**
     * Searched by id through findChildNode whenever a refId in the group's data definitions is
     * resolved, and handed to each FormatGenerator so that it can resolve the fields of a package.
     */
    private XMLNode dataDictionary; // contain DataElement, DataElementRef,Collection.
    /**
     * Each non-text child is one host. Its id prefixes the head format ids, and its request and
     * reply children must both be present (see buildFormats).
     */
    private XMLNode hostSettings; // contains host info
    /**
     * Looked up by the packageType attribute of a datas node in genPackageFmt; the matching node's
     * fmtGenClass attribute names the generator class.
     */
    private XMLNode packageType;
    /**
     * Per-group services tree. The root and channel refService entries are written only for ids
     * found here, and buildServices adds implClass attributes to it in place before saving it.
     */
    private XMLNode service; // service info
    /**
     * Optional extra format definitions for the group; when it is null, formats.xml holds only the
     * host head formats.
     */
    private XMLNode fmtsNode;

    /**
     * Per-group flow tree. Each non-text child becomes one entry of operations.xml, and
     * buildOperationFlow reorders the children of its nodes in place.
     */
    private XMLNode flow; // flow info
    /**
     * Per-group channel definition tree. buildContextAndData reads its "root", "CommonData" and
     * "channelSettings" children.
     */
    private XMLNode nodeDefine; // node define
    private XMLNode dataTypeDefNode;
    private EditorProfile dataEditorProfile;
    /**
     * Maps an action's element name to an Element whose implClass is stamped on the matching
     * operation step.
     */
    private EditorProfile flowEditorProfile;
    /**
     * Maps a service element name to an Element whose implClass is the default for services that
     * set none.
     */
    private EditorProfile serviceEditorProfile;

    /**
     * Set by getInstance; the file copies, the settings lookups and the folder creation all
     * resolve through this project.
     */
    private IProject project = null;
    /**
     * Names the output subfolder under WEB-INF/bizs and selects which per-group settings trees are
     * read.
     */
    private String bizGrpId = null;

    /**
     * Main function of compiling the biz group configuration files to the working files of the project.
     */
    public void buildProject() {
        // The steps share one try block, so an exception in any step skips every step after it;
        // the finished progress message is still reported either way.
        try {
            // This runs before buildServices, so root and channel service references are looked up
            // in the service tree before implClass attributes are added; only the ids are needed
            // here.
            buildContextAndData();
            buildCommonFlow();
            buildFormats();
            // Changes this.service in place, so after this call the tree holds the implClass
            // defaults as well.
            buildServices();
            // buildSettings catches its own exceptions, so a failed settings.xml still lets
            // buildDataType run.
            buildSettings();
            buildDataType();
        }

        catch (Exception e) {
            e.printStackTrace();
            // The message ends with the exception's toString, so the marker shows the exception
            // class and its message.
            super.reportProblem(IMarker.SEVERITY_ERROR,
                    Messages.getString("MCIProjectBuilder.Failed_to_build_the_MCI_Project_!_Exception___1") + e, //$NON-NLS-1$
                    ""); //$NON-NLS-1$
        }

        // The value 10 follows the 5 and 9 that buildCommonFlow and buildFormats report.
        reportProgress(Messages.getString("MCIProjectBuilder.Build_finished._1"), 10); //$NON-NLS-1$

    }

    /**
     * Copies the shared dataType.xml and dataTypeDef.xml from designFiles/commons into this biz
     * group's folder under WEB-INF/bizs. A missing source file is skipped, and copy errors are
     * ignored.
     */
    private void buildDataType() {
        // Project-relative path; the same shared files are copied into every biz group that is
        // built.
        String srcPath = "designFiles/commons/";
        IDEProjectSettings prjSettings = IDEContent.getPRJSettings(this.project);
        // Project-relative destination, the same folder that getInstance creates and that the
        // other steps write into.
        String destPath = prjSettings.getWebContentPath() + "/WEB-INF/bizs/" + this.bizGrpId + "/";

        // A source file that does not exist is skipped without a message, and the destination is
        // then left as it was.
        IFile srcFile = project.getFile(srcPath + "dataType.xml");
        if (srcFile.exists()) {
            IFile destFile = project.getFile(destPath + "dataType.xml");
            try {
                // The existing target is deleted first because IFile.copy throws when the
                // destination already exists.
                if (destFile.exists()) destFile.delete(true, null);
                // The first argument is a full workspace path, so the destination keeps the
                // project prefix that getFile gave it.
                srcFile.copy(destFile.getFullPath(), true, null);

            }
            catch (CoreException e) {
                // ignore
            }
        }
        // Handled in its own try block, so a failed copy of dataType.xml does not stop this copy.
        IFile srcDefFile = project.getFile(srcPath + "dataTypeDef.xml");

        if (srcDefFile.exists()) {
            IFile destFile = project.getFile(destPath + "dataTypeDef.xml");
            try {
                // Deleted first for the same reason as the dataType.xml copy above.
                if (destFile.exists()) destFile.delete(true, null);
                srcDefFile.copy(destFile.getFullPath(), true, null);

            }
            catch (CoreException e) {
                // ignore
            }
        }
    }

    /**
     * Build Common Flow actons
     */
    private void buildCommonFlow() {
        // Reports step 5 of the build's progress scale.
        reportProgress(Messages.getString("MCIProjectBuilder.Build_MCI_Common_Flow_2"), 5); //$NON-NLS-1$

        // Root of operations.xml; each flow of the group is added as one child.
        XMLNode operationNode = new XMLNode();
        XMLNode opNode = null;

        operationNode.setNodeName("operations.xml");

        // The loop reads the size on every pass, but it never changes the flow list; only the
        // children of each flow are reordered.
        for (int i = 0; i < this.flow.getChilds().size(); i++) {
            XMLNode flowNode = (XMLNode) this.flow.getChilds().elementAt(i);

            // Whitespace between elements shows up as "#text" children, which are skipped here and
            // in the loops below.
            if ("#text".equals(flowNode.getNodeName())) continue;
            // The node starts as "flow" and is added at once; a later rename changes the same
            // object, so the saved element carries the new name.
            opNode = new XMLNode();
            opNode.setNodeName("flow");
            opNode.setAttrValue("id", flowNode.getAttrValue("id"));
            operationNode.add(opNode);

            if (flowNode.getAttrValue("implClass") != null) {
                // A flow with implClass is written as an element named after that class, for
                // example implClass="a.b.PayFlow" gives <a.b.PayFlow id="...">; without implClass
                // the element stays "flow".
                opNode.setNodeName(flowNode.getAttrValue("implClass"));
            }

            // A flow with a null child list adds only its empty element.
            if (flowNode.getChilds() != null) buildOperationFlow(opNode, flowNode);
        }

        // Everything for the group is gathered into a single operations.xml.
        String fileName = dstPath + "/operations.xml";

        super.saveXMLFile(fileName, operationNode);

    }

    /**
     * copy flow operation node
     * 
     * @param operationNode opNode define
     * @param flowNode flow define node of module.xml
     */
    private void buildOperationFlow(XMLNode operationNode, XMLNode flowNode) {
        // Reused for each action; every pass creates a fresh node before it is added.
        XMLNode stepNode = null;

        // flowNode has startAction the transform it to first
        for (int i = 0; i < flowNode.getChilds().size(); i++) {
            XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(i);

            if ("startAction".equalsIgnoreCase(actionNode.getNodeName())) {
                // Removing and re-inserting at index 0 puts startAction first, so it becomes the
                // first step written.
                flowNode.getChilds().remove(actionNode);
                flowNode.getChilds().add(0, actionNode);
            }
        }

        // This pass sees the reordered list, so steps are written in source order with startAction
        // first.
        for (int k = 0; k < flowNode.getChilds().size(); k++) {
            XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(k);

            // These children are handled elsewhere or carry no step: transitions are read from
            // inside each action, and the rest are editor data.
            if (actionNode.getNodeName().equals("attributes") || "validateEnd".equals(actionNode.getNodeName())
                    || "document".equals(actionNode.getNodeName()) || "#text".equals(actionNode.getNodeName()) || "transition".equals(actionNode.getNodeName()))
                continue;

            // Each kept child becomes exactly one step, whether or not its implementation class is
            // known.
            stepNode = new XMLNode();

            if ("validator".equals(actionNode.getNodeName())) {
                stepNode.setNodeName("validator");
                // The action's "name" becomes the step id; "name" is then left out when attributes
                // are copied below.
                stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
            }
            else {
                // Any element other than validator, including startAction, becomes an "action"
                // step.
                stepNode.setNodeName("action");
                stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
            }

            // Added before it is filled; later attribute and transition changes act on the same
            // object.
            operationNode.add(stepNode);

            // The implementation class comes from the action-flow editor profile, keyed by the
            // action's element name. An unknown element is reported as an error, but the step is
            // still written without implClass.
            if (this.flowEditorProfile.getElement(actionNode.getNodeName()) != null) {
                // getElement is called twice with the same name; the first call only checks that
                // an element exists.
                stepNode.setAttrValue("implClass", this.flowEditorProfile.getElement(actionNode.getNodeName())
                        .getImplClass());
            }
            else {
                // The marker names the element that has no entry in the action-flow profile.
                super.reportProblem(IMarker.SEVERITY_ERROR,
                        Messages.getString("MCITransactionBuilder.No_set_implement_class_for_OpStep[_7") + actionNode.getNodeName() + "]!", //$NON-NLS-1$ //$NON-NLS-2$
                        ""); //$NON-NLS-1$
            }

            // add attibutes
            Enumeration keys = actionNode.getAttrs().keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();

                // name is already used as the id; x, y, width and height are diagram layout.
                if (key.equals("name") || key.equals("x") || key.equals("y") || key.equals("width") || key.equals("height")) continue;
                stepNode.setAttrValue(key, actionNode.getAttrValue(key));
            }

            // Only transition children are used; other children of an action are not written.
            if (actionNode.getChilds() != null) {

                // move transitions without condition to the end
                for (int i = 0, moved = 0; i < actionNode.getChilds().size() - moved; i++) {
                    XMLNode transitionNode = (XMLNode) actionNode.getChilds().elementAt(i);

                    if ("transition".equalsIgnoreCase(transitionNode.getNodeName())) {
                        String condition = transitionNode.getAttrValue("condition");

                        // Blank or whitespace-only conditions count as none. Only condition is
                        // read here, so a transition with an id but no condition is moved too,
                        // although it is written below with a $retValue condition.
                        if ((condition == null) || (condition.trim().length() == 0)) {
                            actionNode.getChilds().remove(transitionNode);
                            actionNode.getChilds().add(transitionNode);
                            moved++;
                            i--;
                        }
                    }
                }

                // add transitions
                for (int j = 0; j < actionNode.getChilds().size(); j++) {
                    XMLNode transitionNode = (XMLNode) actionNode.getChilds().elementAt(j);

                    if ("transition".equals(transitionNode.getNodeName())) {
                        String dst = transitionNode.getAttrValue("dest");
                        String idStr = transitionNode.getAttrValue("id");

                        XMLNode trNode = new XMLNode("transition");
                        // dest is copied unchanged; no check is made that it names a step of this
                        // flow.
                        trNode.setAttrValue("dest", dst);

                        // An id is turned into a return-value test, and a condition attribute is
                        // then ignored. For example, id="ok" gives condition $retValue='ok'.
                        if (idStr != null) {
                            trNode.setAttrValue("condition", "$retValue='" + idStr + "'");
                        }
                        else {
                            trNode.setAttrValue("condition", transitionNode.getAttrValue("condition"));
                        }

                        stepNode.add(trNode);
                    }
                }
            }
        }

    }

    /**
     * build services define
     */
    private void buildServices() {

        // services.xml holds the group's whole services tree, not a generated summary.
        String fileName = dstPath + "/services.xml";

        // Only top-level service nodes are visited here; addServiceImplClass goes down into their
        // children.
        for (int i = 0; i < this.service.getChilds().size(); i++) {
            XMLNode serviceNode = (XMLNode) this.service.getChilds().elementAt(i);

            if ("#text".equals(serviceNode.getNodeName())) continue;
            // add implClass attribute
            serviceNode = addServiceImplClass(serviceNode);

        }

        // The tree keeps its "#text" children, since they are only skipped, not removed.
        super.saveXMLFile(fileName, this.service);

    }

    /**
     * add implClass attribute if implClass == null
     */
    private XMLNode addServiceImplClass(XMLNode serviceNode) {

        // One try covers the whole subtree, so an exception deeper down is printed and this node
        // is returned with the attributes set so far.
        try {
            String serviceName = serviceNode.getNodeName();
            // The lookup uses the element name, not the id attribute.
            Element element = serviceEditorProfile.getElement(serviceName);

            // An element the profile does not know returns here before its children are visited,
            // so services nested under it get no implClass default.
            if (element == null) return serviceNode;
            String implClass = element.getImplClass();

            // A non-empty implClass already in the tree is kept; a missing or empty one gets the
            // profile's class. For example implClass="" is replaced, and implClass="x.Impl" stays
            // as it is.
            if ((serviceNode.getAttrValue("implClass") == null) || (serviceNode.getAttrValue("implClass").length() == 0)) {
                serviceNode.setAttrValue("implClass", implClass);
            }

            // Recurses into every child except text and "document" nodes. If getChilds returns
            // null, the exception is caught below.
            for (int i = 0; i < serviceNode.getChilds().size(); i++) {
                XMLNode temp = (XMLNode) serviceNode.getChilds().elementAt(i);

                if ("#text".equals(temp.getNodeName()) || "document".equals(temp.getNodeName())) {
                    continue;
                }
                else {
                    temp = addServiceImplClass(temp);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return serviceNode;
    }

    /**
     * build context and datas define XML file
     */
    private void buildContextAndData() {
        // Root of contexts.xml. The ids written here must match the kColl ids in data.xml, because
        // each context finds its data through refKColl refId.
        XMLNode contextNode = new XMLNode();
        contextNode.setNodeName("contexts.xml");

        // add root context Node
        XMLNode rootContextNode = new XMLNode();
        // Root context; every channel context names it as its parent.
        rootContextNode.setNodeName("context");
        rootContextNode.setAttrValue("id", "rootCtx");
        rootContextNode.setAttrValue("type", "root");

        XMLNode refRootKColl = new XMLNode();
        refRootKColl.setNodeName("refKColl");
        // Matches the kColl id "rootKColl" created below for data.xml.
        refRootKColl.setAttrValue("refId", "rootKColl");
        rootContextNode.add(refRootKColl);

        contextNode.add(rootContextNode);

        // add datas Node
        XMLNode dataNode = new XMLNode();
        dataNode.setNodeName("data.xml");

        // Holds the root data and a group for each root dataGroup.
        XMLNode rootDataNode = new XMLNode();
        rootDataNode.setNodeName("kColl");
        rootDataNode.setAttrValue("id", "rootKColl");
        dataNode.add(rootDataNode);

        // add root nodes datas
        processRootNodeDefine(rootContextNode, rootDataNode);

        // add common DataElements
        XMLNode commDatas = this.nodeDefine.getChild("CommonData");
        processCommonDataDefine(dataNode, commDatas);

        // process channel define
        processNodeDefine(contextNode, dataNode);

        // No try here: an exception in any of the steps above reaches buildProject before either
        // file is saved.
        String fileName = dstPath + "/data.xml";
        super.saveXMLFile(fileName, dataNode);
        fileName = dstPath + "/contexts.xml";
        super.saveXMLFile(fileName, contextNode);

    }

    private void processRootNodeDefineOld(XMLNode rootContextNode, XMLNode rootKCollNode) {
        String refId = null;
        XMLNode dataRefNode = this.nodeDefine.getChild("root").getChild("datas");

        for (int k = 0; (dataRefNode != null) && (k < dataRefNode.getChilds().size()); k++) {
            XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);

            if ("#text".equals(aNode.getNodeName())) continue;
            if ("dataGroup".equals(aNode.getNodeName())) {
                XMLNode newRefNode = new XMLNode("kColl");
                newRefNode.setAttrValue("id", aNode.getAttrValue("id"));
                rootKCollNode.add(newRefNode);

                for (int i = 0; i < aNode.getChilds().size(); i++) {
                    XMLNode aRefNode = (XMLNode) aNode.getChilds().elementAt(i);
                    String nodeName = aRefNode.getNodeName();

                    if ("#text".equals(nodeName)) continue;

                    refId = aRefNode.getAttrValue("refId");
                    String defaultValue = aRefNode.getAttrValue("defaultValue");
                    XMLNode childNode = this.dataDictionary.findChildNode(refId);

                    if (childNode != null) {
                        addDataDefine(newRefNode, childNode, defaultValue);
                    }
                }
            }

            refId = aNode.getAttrValue("refId");
            XMLNode refDataNode = this.dataDictionary.findChildNode(refId);

            if (refDataNode != null) {
                addDataDefine(rootKCollNode, refDataNode, aNode.getAttrValue("defaultValue"));
            }
        }

        XMLNode svcRefNode = this.nodeDefine.getChild("root").getChild("refServices");

        for (int k = 0; (svcRefNode != null) && (k < svcRefNode.getChilds().size()); k++) {
            XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);

            if ("#text".equals(aNode.getNodeName())) continue;

            String svcid = aNode.getAttrValue("id");
            XMLNode svcNode = this.service.findChildNode(svcid);

            if (svcNode != null) {
                XMLNode refSvcNode = new XMLNode();

                refSvcNode.setNodeName("refService");
                refSvcNode.setAttrValue("refId", svcid);
                refSvcNode.setAttrValue("alias", svcid);
                refSvcNode.setAttrValue("type", "service");
                rootContextNode.add(refSvcNode);
            }
        }
    }

    // supports iColl
    private void processRootNodeDefine(XMLNode rootContextNode, XMLNode rootKCollNode) {
        String refId = null;
        // The tree must have a "root" child, since getChild("root") is called on it without a null
        // check; a missing "datas" child only skips the data loop.
        XMLNode dataRefNode = this.nodeDefine.getChild("root").getChild("datas");

        for (int k = 0; (dataRefNode != null) && (k < dataRefNode.getChilds().size()); k++) {
            XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);

            if ("#text".equals(aNode.getNodeName())) continue;
            // appendIcoll adds the group either as an iColl or as a kColl, depending on the
            // group's icoll attribute.
            if ("dataGroup".equals(aNode.getNodeName())) {
                // There is no continue after a dataGroup, so the same node also gets the refId
                // lookup below and adds a define only if the dictionary resolves it.
                this.appendIcoll(aNode, rootKCollNode);
            }

            // For ordinary data references this lookup is the only step; an id the dictionary does
            // not resolve is skipped without a message.
            refId = aNode.getAttrValue("refId");
            XMLNode refDataNode = this.dataDictionary.findChildNode(refId);

            if (refDataNode != null) {
                addDataDefine(rootKCollNode, refDataNode, aNode.getAttrValue("defaultValue"));
            }
        }

        // getChild("root") is read again here; a missing "refServices" child only skips the
        // service loop.
        XMLNode svcRefNode = this.nodeDefine.getChild("root").getChild("refServices");

        for (int k = 0; (svcRefNode != null) && (k < svcRefNode.getChilds().size()); k++) {
            XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);

            if ("#text".equals(aNode.getNodeName())) continue;

            String svcid = aNode.getAttrValue("id");
            // A service id that is not in the services tree is skipped without a message.
            XMLNode svcNode = this.service.findChildNode(svcid);

            if (svcNode != null) {
                XMLNode refSvcNode = new XMLNode();

                refSvcNode.setNodeName("refService");
                // The reference uses the service id both as the refId and as its alias.
                refSvcNode.setAttrValue("refId", svcid);
                refSvcNode.setAttrValue("alias", svcid);
                refSvcNode.setAttrValue("type", "service");
                rootContextNode.add(refSvcNode);
            }
        }
    }

    /**
     * 处理 dataGroup，生成对应的 data.xml，针对当前的结点添加相应的数据定义（支持 iColl）。
     */
    public void appendIcoll(XMLNode srcNode, XMLNode destNode) {
        // Only the exact text "true" makes an iColl; any other value, or none, gives a kColl.
        String icoll = srcNode.getStrAttrValue("icoll");
        // 生成iColl
        if ("true".equals(icoll)) {
            XMLNode iCollNode = new XMLNode("iColl");
            iCollNode.setAttrValue("id", srcNode.getStrAttrValue("id"));
            // Flag 0 leaves the inner kColl without an id, because the iColl carries it. Example:
            // id="acct", icoll="true" gives <iColl id="acct"><kColl>fields</kColl></iColl>.
            appendKcoll(srcNode, iCollNode, 0);
            destNode.add(iCollNode);
        }
        else {
            // 省略iCollNode,直接生成kColl.
            appendKcoll(srcNode, destNode, 1);
        }

    }

    /**
     * Adds one new kColl to destNode and fills it from the dataGroup's references. Only flag 1
     * sets the kColl's id from srcNode; any other value leaves it without one.
     */
    public void appendKcoll(XMLNode srcNode, XMLNode destNode, int flag) {
        XMLNode aNode = srcNode;
        XMLNode rootKCollNode = destNode;
        String refId = null;
        XMLNode newRefNode = new XMLNode("kColl");

        if (1 == flag) newRefNode.setAttrValue("id", aNode.getAttrValue("id"));

        // Added before it is filled; the fields are added to the same object afterwards.
        rootKCollNode.add(newRefNode);

        for (int i = 0; i < aNode.getChilds().size(); i++) {
            XMLNode aRefNode = (XMLNode) aNode.getChilds().elementAt(i);
            String nodeName = aRefNode.getNodeName();

            if ("#text".equals(nodeName)) continue;

            // Each reference is resolved through the dictionary, and an unresolved refId is
            // skipped without a message.
            refId = aRefNode.getAttrValue("refId");
            // A defaultValue on the reference replaces the dictionary's value in addDataDefine.
            String defaultValue = aRefNode.getAttrValue("defaultValue");
            XMLNode childNode = this.dataDictionary.findChildNode(refId);

            if (childNode != null) {
                addDataDefine(newRefNode, childNode, defaultValue);
            }

        }
    }

    private void processNodeDefine(XMLNode contextNode, XMLNode dataNode) {
        String nodeId = null;
        // Every non-text child of channelSettings is one channel.
        Vector childs = this.nodeDefine.findChild("channelSettings").getChilds();

        for (int i = 0; i < childs.size(); i++) {
            XMLNode aChannelNode = (XMLNode) childs.elementAt(i);

            if ("#text".equals(aChannelNode.getNodeName())) continue;
            // Most generated ids derive from this id. Example: nodeId "web" with no names set
            // gives webChannelCtx, webChannelKColl, webSessionCtx and webSessionKColl.
            nodeId = aChannelNode.getAttrValue("id");

            String channelCtxName = aChannelNode.getAttrValue("channelCtxName");
            // The session context name is read from the attribute "channelSessionName".
            String channelSessionCtxName = aChannelNode.getAttrValue("channelSessionName");

            // add Channel Context Node
            XMLNode channelContextNode = new XMLNode();

            channelContextNode.setNodeName("context");

            // When channelCtxName is missing it is filled in here, so from this point on it is
            // never null.
            if (channelCtxName != null) channelContextNode.setAttrValue("id", channelCtxName);

            else {
                channelCtxName = nodeId + "ChannelCtx";
                channelContextNode.setAttrValue("id", channelCtxName);
            }

            channelContextNode.setAttrValue("type", "channel");
            // Channel contexts always hang directly under rootCtx.
            channelContextNode.setAttrValue("parent", "rootCtx");

            XMLNode refChannelKColl = new XMLNode();

            refChannelKColl.setNodeName("refKColl");
            // Always named from this channel's id. When two channels share a context name, the
            // shared context keeps the first channel's refKColl, so the second channel's
            // ChannelKColl is written to data.xml but no context refers to it.
            refChannelKColl.setAttrValue("refId", nodeId + "ChannelKColl");
            channelContextNode.add(refChannelKColl);

            boolean needChannelCtx = false;

            // Several channels can name the same channel context, and it is added to contexts.xml
            // only once. The session context is added for every channel.
            if (contextNode.findChildNode(channelCtxName) == null) {
                needChannelCtx = true;
                contextNode.add(channelContextNode);
            }

            // add session Content Node
            XMLNode sessionContextNode = new XMLNode();

            sessionContextNode.setNodeName("context");

            if (channelSessionCtxName != null) sessionContextNode.setAttrValue("id", channelSessionCtxName);

            else sessionContextNode.setAttrValue("id", nodeId + "SessionCtx");
            // Each session context points at its channel context, which may be shared with other
            // channels.
            sessionContextNode.setAttrValue("type", "session");

            // parent channel context
            if (channelCtxName != null) sessionContextNode.setAttrValue("parent", channelCtxName);

            else sessionContextNode.setAttrValue("parent", nodeId + "ChannelCtx");

            XMLNode refSessionKColl = new XMLNode();

            refSessionKColl.setNodeName("refKColl");
            // Matches the session kColl id created below for this channel.
            refSessionKColl.setAttrValue("refId", nodeId + "SessionKColl");
            sessionContextNode.add(refSessionKColl);

            contextNode.add(sessionContextNode);

            // firstly add channel econtent datas.
            XMLNode channelDataNode = new XMLNode();

            channelDataNode.setNodeName("kColl");
            channelDataNode.setAttrValue("id", nodeId + "ChannelKColl");
            // The channel kColl is added to data.xml for every channel, even when the channel
            // context already existed.
            dataNode.add(channelDataNode);

            // add Session Datas
            XMLNode sessionDataNode = new XMLNode();

            sessionDataNode.setNodeName("kColl");
            sessionDataNode.setAttrValue("id", nodeId + "SessionKColl");

            // The session kColl is attached to data.xml for every channel, since every channel
            // adds its own session context.
            dataNode.add(sessionDataNode);

            String refId = null;
            // Holds this channel's data references, single ones and dataGroups alike.
            XMLNode dataRefNode = aChannelNode.getChild("sessionDatas");

            for (int k = 0; (dataRefNode != null) && (k < dataRefNode.getChilds().size()); k++) {
                XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);

                if ("#text".equals(aNode.getNodeName())) continue;
                // dataGroup as iColl or kColl
                if ("dataGroup".equals(aNode.getNodeName())) {
                    XMLNode newRefNode = null;
                    XMLNode linkNode = null;

                    // one traversal: generate iColl and add elements
                    if ("true".equals((aNode.getStrAttrValue("icoll")))) {
                        // For an iColl, the id goes on the outer iColl and the fields go into its
                        // one inner kColl, linkNode.
                        newRefNode = new XMLNode("iColl");
                        linkNode = new XMLNode("kColl");

                        newRefNode.add(linkNode);
                    }
                    else {
                        newRefNode = new XMLNode("kColl");
                        // For a kColl, the group node and the node that receives the fields are
                        // the same.
                        linkNode = newRefNode;
                    }

                    newRefNode.setAttrValue("id", aNode.getAttrValue("id"));

                    // A member the dictionary does not resolve is skipped without a message.
                    for (int j = 0; j < aNode.getChilds().size(); j++) {
                        XMLNode aRefNode = (XMLNode) aNode.getChilds().elementAt(j);
                        String nodeName = aRefNode.getNodeName();

                        if ("#text".equals(nodeName)) continue;

                        refId = aRefNode.getAttrValue("refId");
                        String defaultValue = aRefNode.getAttrValue("defaultValue");
                        XMLNode childNode = this.dataDictionary.findChildNode(refId);

                        if (childNode != null) {
                            addDataDefine(linkNode, childNode, defaultValue);
                        }
                    }

                    // two traversal: add dataGroup

                    String access = aNode.getAttrValue("access");

                    // access="common" places data in the channel kColl; any other value, including
                    // none, places it in the session kColl. Service references below follow the
                    // same rule.
                    if ("common".equals(access)) channelDataNode.add(newRefNode);
                    else sessionDataNode.add(newRefNode);
                }

                // A dataGroup also reaches this lookup and adds a field only if its own refId
                // resolves in the dictionary.
                refId = aNode.getAttrValue("refId");
                XMLNode refDataNode = this.dataDictionary.findChildNode(refId);

                if (refDataNode != null) {
                    String access = aNode.getAttrValue("access");

                    // The reference's defaultValue replaces the dictionary value in both targets.
                    if ("common".equals(access)) addDataDefine(channelDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                    else addDataDefine(sessionDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                }
            }

            // add Ref Service
            XMLNode svcRefNode = aChannelNode.getChild("refServices");

            for (int k = 0; (svcRefNode != null) && (k < svcRefNode.getChilds().size()); k++) {
                XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);

                if ("#text".equals(aNode.getNodeName())) continue;

                String svcid = aNode.getAttrValue("id");
                XMLNode svcNode = this.service.findChildNode(svcid);

                if (svcNode != null) {
                    XMLNode refSvcNode = new XMLNode();

                    refSvcNode.setNodeName("refService");
                    refSvcNode.setAttrValue("refId", svcid);
                    refSvcNode.setAttrValue("alias", svcid);
                    refSvcNode.setAttrValue("type", "service");

                    String access = aNode.getAttrValue("access");

                    // A common service goes into whichever context holds channelCtxName in
                    // contexts.xml. When an earlier channel added that context, channelContextNode
                    // is not in the tree, so the lookup finds the shared node and common services
                    // from several channels gather there.
                    if ("common".equals(access)) contextNode.findChildNode(channelCtxName).add(refSvcNode);
                    else sessionContextNode.add(refSvcNode);
                }
            }
        }
    }

    private void processNodeDefineOld(XMLNode contextNode, XMLNode dataNode) {
        String nodeId = null;
        Vector childs = this.nodeDefine.findChild("channelSettings").getChilds();

        for (int i = 0; i < childs.size(); i++) {
            XMLNode aChannelNode = (XMLNode) childs.elementAt(i);

            if ("#text".equals(aChannelNode.getNodeName())) continue;
            nodeId = aChannelNode.getAttrValue("id");

            String channelCtxName = aChannelNode.getAttrValue("channelCtxName");
            String channelSessionCtxName = aChannelNode.getAttrValue("channelSessionName");

            // add Channel Context Node
            XMLNode channelContextNode = new XMLNode();

            channelContextNode.setNodeName("context");

            if (channelCtxName != null) channelContextNode.setAttrValue("id", channelCtxName);

            else {
                channelCtxName = nodeId + "ChannelCtx";
                channelContextNode.setAttrValue("id", channelCtxName);
            }

            channelContextNode.setAttrValue("type", "channel");
            channelContextNode.setAttrValue("parent", "rootCtx");

            XMLNode refChannelKColl = new XMLNode();

            refChannelKColl.setNodeName("refKColl");
            refChannelKColl.setAttrValue("refId", nodeId + "ChannelKColl");
            channelContextNode.add(refChannelKColl);

            boolean needChannelCtx = false;

            if (contextNode.findChildNode(channelCtxName) == null) {
                needChannelCtx = true;
                contextNode.add(channelContextNode);
            }

            // add session Content Node
            XMLNode sessionContextNode = new XMLNode();

            sessionContextNode.setNodeName("context");

            if (channelSessionCtxName != null) sessionContextNode.setAttrValue("id", channelSessionCtxName);

            else sessionContextNode.setAttrValue("id", nodeId + "SessionCtx");
            sessionContextNode.setAttrValue("type", "session");

            // parent channel context
            if (channelCtxName != null) sessionContextNode.setAttrValue("parent", channelCtxName);

            else sessionContextNode.setAttrValue("parent", nodeId + "ChannelCtx");

            XMLNode refSessionKColl = new XMLNode();

            refSessionKColl.setNodeName("refKColl");
            refSessionKColl.setAttrValue("refId", nodeId + "SessionKColl");
            sessionContextNode.add(refSessionKColl);

            contextNode.add(sessionContextNode);

            // firstly add channel econtent datas.
            XMLNode channelDataNode = new XMLNode();

            channelDataNode.setNodeName("kColl");
            channelDataNode.setAttrValue("id", nodeId + "ChannelKColl");
            dataNode.add(channelDataNode);

            // add Session Datas
            XMLNode sessionDataNode = new XMLNode();

            sessionDataNode.setNodeName("kColl");
            sessionDataNode.setAttrValue("id", nodeId + "SessionKColl");

            if (needChannelCtx) dataNode.add(sessionDataNode);

            String refId = null;
            XMLNode dataRefNode = aChannelNode.getChild("sessionDatas");

            for (int k = 0; (dataRefNode != null) && (k < dataRefNode.getChilds().size()); k++) {
                XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);

                if ("#text".equals(aNode.getNodeName())) continue;
                if ("dataGroup".equals(aNode.getNodeName())) {
                    XMLNode newRefNode = new XMLNode("kColl");

                    newRefNode.setAttrValue("id", aNode.getAttrValue("id"));

                    for (int j = 0; j < aNode.getChilds().size(); j++) {
                        XMLNode aRefNode = (XMLNode) aNode.getChilds().elementAt(j);
                        String nodeName = aRefNode.getNodeName();

                        if ("#text".equals(nodeName)) continue;

                        refId = aRefNode.getAttrValue("refId");
                        String defaultValue = aRefNode.getAttrValue("defaultValue");
                        XMLNode childNode = this.dataDictionary.findChildNode(refId);

                        if (childNode != null) {
                            addDataDefine(newRefNode, childNode, defaultValue);
                        }
                    }

                    String access = aNode.getAttrValue("access");

                    if ("common".equals(access)) channelDataNode.add(newRefNode);
                    else sessionDataNode.add(newRefNode);
                }

                refId = aNode.getAttrValue("refId");
                XMLNode refDataNode = this.dataDictionary.findChildNode(refId);

                if (refDataNode != null) {
                    String access = aNode.getAttrValue("access");

                    if ("common".equals(access)) addDataDefine(channelDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                    else addDataDefine(sessionDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                }
            }

            // add Ref Service
            XMLNode svcRefNode = aChannelNode.getChild("refServices");

            for (int k = 0; (svcRefNode != null) && (k < svcRefNode.getChilds().size()); k++) {
                XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);

                if ("#text".equals(aNode.getNodeName())) continue;

                String svcid = aNode.getAttrValue("id");
                XMLNode svcNode = this.service.findChildNode(svcid);

                if (svcNode != null) {
                    XMLNode refSvcNode = new XMLNode();

                    refSvcNode.setNodeName("refService");
                    refSvcNode.setAttrValue("refId", svcid);
                    refSvcNode.setAttrValue("alias", svcid);
                    refSvcNode.setAttrValue("type", "service");

                    String access = aNode.getAttrValue("access");

                    if ("common".equals(access)) channelContextNode.add(refSvcNode);
                    else sessionContextNode.add(refSvcNode);
                }
            }
        }
    }

    /**
     * build host head formats and package formats to formats.xml
     */
    private void buildFormats() {
        // Reports step 9 of the build's progress scale.
        this.reportProgress(Messages.getString("MCIProjectBuilder.Buidl_MCI_Host_Formats_7"), 9); //$NON-NLS-1$

        // Root of formats.xml; host head formats come first and the group's own formats follow.
        XMLNode fmtRootNode = new XMLNode();

        fmtRootNode.setNodeName("formats.xml");

        // Hosts come from the project-wide host file, so every group's formats.xml gets the same
        // head formats.
        for (int i = 0; i < this.hostSettings.getChilds().size(); i++) {
            XMLNode hostNode = (XMLNode) this.hostSettings.getChilds().elementAt(i);

            if ("#text".equals(hostNode.getNodeName())) continue;
            String hostId = hostNode.getAttrValue("id");

            // add requset head
            XMLNode reqNode = hostNode.getChild("request");
            // A host without a request child makes reqNode null and this call throws, which ends
            // buildFormats and is reported by buildProject; the same holds for reply below.
            XMLNode reqDatasNode = reqNode.getChild("datas");

            // A head format is generated only when datas has at least one child. Empty heads
            // produce no format entry.
            if ((reqDatasNode != null) && (reqDatasNode.getChilds() != null) && (reqDatasNode.getChilds().size() > 0)) {
                super.reportProblem(IMarker.SEVERITY_INFO,
                        "Build Request package for host[" + hostId + "]...", ""); //$NON-NLS-1$ //$NON-NLS-2$
                XMLNode fmtNode = this.genPackageFmt(reqDatasNode);

                // genPackageFmt returns null on every error after reporting it, so a failed format
                // is left out and the rest are still built.
                if (fmtNode != null) {
                    // Example: host id "h1" gives the format id "h1ReqHeadFmt".
                    fmtNode.setAttrValue("id", hostId + "ReqHeadFmt");
                    fmtRootNode.add(fmtNode);
                }
            }

            // add reply head
            XMLNode repNode = hostNode.getChild("reply");
            XMLNode repDatasNode = repNode.getChild("datas");
            if ((repDatasNode != null) && (repDatasNode.getChilds() != null) && (repDatasNode.getChilds().size() > 0)) {
                super.reportProblem(IMarker.SEVERITY_INFO,
                        "Build Reply package for host[" + hostId + "]...", ""); //$NON-NLS-1$ //$NON-NLS-2$
                XMLNode fmtNode = this.genPackageFmt(repDatasNode);

                if (fmtNode != null) {
                    // Example: host id "h1" gives the format id "h1RepHeadFmt".
                    fmtNode.setAttrValue("id", hostId + "RepHeadFmt");
                    fmtRootNode.add(fmtNode);
                }
            }
        }

        // Null when the group has no formats tree or its load failed in getInstance.
        if (this.fmtsNode != null) {
            Vector childs = this.fmtsNode.getChilds();

            for (int i = 0; i < childs.size(); i++) {
                XMLNode fmtNode = (XMLNode) childs.elementAt(i);

                if ("#text".equals(fmtNode.getNodeName())) continue;
                String fmtId = fmtNode.getAttrValue("id");
                XMLNode datasNode = fmtNode.getChild("datas");

                // Unlike the host heads, a datas node with no children is still passed to
                // genPackageFmt.
                if (datasNode != null) {
                    XMLNode fmtDefNode = this.genPackageFmt(datasNode);

                    if (fmtDefNode != null) {
                        // The generated format keeps the id of its definition.
                        fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id"));
                        fmtRootNode.add(fmtDefNode);
                    }
                }
            }
        }

        String fileName = dstPath + "/formats.xml";
        // formats.xml is saved only when every host was processed without an exception.
        super.saveXMLFile(fileName, fmtRootNode);
    }

    /**
     * build the biz group settings to settings.xml
     */
    private void buildSettings() {
        String fileName = dstPath + "/settings.xml";

        try {
            // The group's settings tree is written unchanged; only the file location differs.
            super.saveXMLFile(fileName, IDEContent.getSettingNode(this.project, this.bizGrpId, IDEConstance.SRV_SETTINGS_FILE));
        }
        catch (Exception e) {
            e.printStackTrace();
            super.reportProblem(IMarker.SEVERITY_ERROR, "Failed to build settings.xml! Exception: " + e, ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }

    /**
     * generate request, reply head formats node
     */
    private XMLNode genPackageFmt(XMLNode aNode) {
        // The packageType must be set on the datas node itself; it is not inherited from the host.
        String pkgType = aNode.getAttrValue("packageType");

        if (pkgType == null) {
            // The marker does not say which host or format lacked the attribute.
            super.reportProblem(IMarker.SEVERITY_ERROR, "packageType Not set!", "");

            return null;
        }

        XMLNode pkgNode = this.packageType.findChildNode(pkgType);

        // An unknown package type is reported here, and control falls through to the null return
        // at the end.
        if (pkgNode == null) {
            super.reportProblem(IMarker.SEVERITY_ERROR, "packageType [" + pkgType + "] not found!", "");
        }
        else {
            // Without fmtGenClass the package type has no generator, and that is reported below.
            String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");

            if (fmtBuilderClass != null) {
                try {
                    FormatGenerator fmtGen = null;

                    try {
                        // The platform class loader is tried first; classes that exist only in the
                        // project are then loaded through DynamicClassLoader.
                        fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass).newInstance();
                    }
                    catch (ClassNotFoundException e) {
                        // A class that is found but does not implement FormatGenerator fails the
                        // cast, and the outer catch reports it like any other error.
                        fmtGen = (FormatGenerator) DynamicClassLoader.loadDynamicObject(this.project, fmtBuilderClass);
                    }

                    // The generator gets the datas node with its packageType, the dictionary for
                    // resolving fields, and the project for resolving classes or files.
                    XMLNode fmtNode = fmtGen.generateFormatNode(aNode, this.dataDictionary, this.project);

                    return fmtNode;
                }

                catch (Exception e) {
                    // The message starts with the host wording even when the failed format comes
                    // from the group's format definitions.
                    String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85") + "] Exception: " + e; //$NON-NLS-1$

                    super.reportProblem(IMarker.SEVERITY_ERROR, msg, ""); //$NON-NLS-1$
                    e.printStackTrace();

                    return null;
                }
            }
            else {
                String msg = Messages.getString("MCIProjectBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_81") + pkgType + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
                super.reportProblem(IMarker.SEVERITY_ERROR, msg, ""); //$NON-NLS-1$
            }
        }

        // Reached only for a missing package type node or a missing fmtGenClass, both already
        // reported.
        return null;
    }

    /**
     * @param dataNode
     * @param dictionaryNode
     * @param value
     */
    private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode, String value) {
        // The dictionary node's element name chooses the output form; names other than the four
        // handled here add nothing.
        String nodeName = dictionaryNode.getNodeName();
        XMLNode node = new XMLNode();

        if (nodeName.equals("dataElement") || nodeName.equals("selectData")) {
            // Only the exact text "true" makes a secureField; any other value gives a plain field.
            if ("true".equals(dictionaryNode.getAttrValue("isSecureField"))) node.setNodeName("secureField");
            else node.setNodeName("field");
            node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
            // Example: dataElement id="amt" value="0" dataType="Money" called with value "10"
            // gives <field id="amt" value="10" dataType="Money"/>; called with null it keeps
            // value="0".
            node.setAttrValue("value", dictionaryNode.getAttrValue("value"));

            // A non-null default from the referencing node replaces the dictionary's own value.
            if (value != null) node.setAttrValue("value", value);
            String dataType = dictionaryNode.getAttrValue("dataType");

            // dataType is written only when the dictionary sets it.
            if (dataType != null) node.setAttrValue("dataType", dataType);

            dataNode.add(node);
        }
        else if (nodeName.equals("dataCollection")) {
            // A collection becomes an iColl holding one kColl, whose members describe the fields
            // of each entry.
            node.setNodeName("iColl");
            node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
            dataNode.add(node);

            XMLNode kNode = new XMLNode();
            kNode.setNodeName("kColl");
            // The kColl is attached before it is filled; members are added to the same object.
            node.add(kNode);

            for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
                XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(i);

                if ("#text".equals(aNode.getNodeName())) {
                    continue;
                }

                // refData members of a collection are resolved through the dictionary; unresolved
                // ones are skipped. Inline members are converted directly.
                if ("refData".equals(aNode.getNodeName())) {
                    String refId = aNode.getAttrValue("refId");
                    XMLNode dicNode = this.dataDictionary.findChildNode(refId);

                    if (dicNode != null) {
                        // Members of a collection get null as their default, so they keep the
                        // dictionary's own values.
                        addDataDefine(kNode, dicNode, null);
                    }
                }
                else {
                    // An inline member is converted by its own element name, so a nested
                    // dataCollection becomes a nested iColl.
                    addDataDefine(kNode, aNode, null);
                }
            }

        }
        else if (nodeName.equals("refData")) {
            // A refData node passed in directly becomes a plain field named by its refId; it is
            // not resolved through the dictionary.
            node.setNodeName("field");
            node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));
            node.setAttrValue("value", dictionaryNode.getAttrValue("value"));
            dataNode.add(node);
        }

    }

    /**
     * copy other attribute define
     * 
     * @param node
     * @param dictionaryNode
     */
    @SuppressWarnings("unchecked")
    private void copyDataTypeAttr(XMLNode node, XMLNode dictionaryNode) {
        Hashtable attrs = dictionaryNode.getAttrs();
        Enumeration keys = attrs.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) attrs.get(key);

            if (key.equals("id") || key.equals("access") || key.equals("label") || key.equals("dataType") || key.equals("isSecureField") || key.equals("isCommon")) {
                continue;
            }

            node.setAttrValue(key, value);
        }
    }

    /**
     * Builds a ready-to-run builder: it stores the project and group, loads every tree the build
     * steps read, sets the output path and creates the output folders.
     */
    public static BizGrpBuilder getInstance(IProject project, String bizGrpId) {
        BizGrpBuilder builder = new BizGrpBuilder();
        builder.setBizGrpId(bizGrpId);
        builder.setProject(project);

        IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);

        if (prjSettings.getSetXMLEncodeManually()) {
            // The encoding is set only when the project settings ask for a manual encoding.
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }

        // Any exception here leaves the remaining fields null. buildProject's catch then reports
        // the exception that follows when the build uses them.
        try {
            builder.dataEditorProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
            builder.flowEditorProfile = ModuleUtility.getActionFlowProfile(project);
            builder.serviceEditorProfile = ModuleUtility.getServiceProfile(project);

            builder.dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            builder.hostSettings = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE);
            builder.packageType = ModuleUtility.getPackageTypeNode(project);
            builder.dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);

            // These four trees are read per biz group; the ones above are shared by the whole
            // project.
            builder.flow = IDEContent.getSettingNode(project, bizGrpId, IDEConstance.SRV_FLOW_FILE);
            // a copy: buildServices stamps implClass on it, and the cached node may be an open editor's
            builder.service = (XMLNode) IDEContent.getSettingNode(project, bizGrpId, IDEConstance.SRV_SVC_FILE).clone();
            builder.nodeDefine = IDEContent.getSettingNode(project, bizGrpId, IDEConstance.CHANNEL_DEFINE);
            builder.fmtsNode = IDEContent.getSettingNode(project, bizGrpId, IDEConstance.MCI_FMTS_FILE);
        }
        catch (Exception e) {}

        // The output path is an absolute filesystem path built from the project's location, while
        // the folders below are created through the workspace with the project-relative path.
        builder.setOutputPath(project.getLocation().toOSString() + "/"
                + prjSettings.getWebContentPath() + "/WEB-INF/bizs/" + bizGrpId);

        // create directory
        String folderPath = prjSettings.getWebContentPath() + "/WEB-INF/bizs/" + bizGrpId;

        // The group folder is created before its operations subfolder, because an Eclipse folder
        // can be created only once its parent exists. Any failure is ignored, and a later save
        // into the missing folder fails instead.
        try {
            IFolder folder = project.getFolder(folderPath);

            if (!folder.exists()) {
                // force=true and local=true create the folder on disk as well as in the workspace.
                folder.create(true, true, null);
            }

            folder = project.getFolder(folderPath + "/operations");

            if (!folder.exists()) {
                folder.create(true, true, null);
            }

        }
        catch (Exception e) {

        }

        return builder;
    }

    /**
     * Converts the CommonData tree into top-level data.xml entries. Unlike the root and channel
     * data, unresolved references here are reported as errors.
     */
    private void processCommonDataDefine(XMLNode pNode, XMLNode commDatas) {
        String refId = null;

        for (int i = 0; i < commDatas.getChilds().size(); i++) {
            XMLNode refNode = (XMLNode) commDatas.getChilds().elementAt(i);

            if ("#text".equals(refNode.getNodeName())) continue;
            // A common dataGroup always becomes a kColl, since its icoll attribute is not read
            // here.
            if ("dataGroup".equals(refNode.getNodeName())) {
                XMLNode newRefNode = new XMLNode("kColl");

                newRefNode.setAttrValue("id", refNode.getAttrValue("id"));
                // Added before it is filled, so a group with no resolvable members still appears
                // as an empty kColl.
                pNode.add(newRefNode);

                for (int k = 0; k < refNode.getChilds().size(); k++) {
                    XMLNode aRefNode = (XMLNode) refNode.getChilds().elementAt(k);
                    String nodeName = aRefNode.getNodeName();

                    if ("#text".equals(nodeName)) continue;

                    refId = aRefNode.getAttrValue("refId");
                    String defaultValue = aRefNode.getAttrValue("defaultValue");
                    XMLNode childNode = this.dataDictionary.findChildNode(refId);

                    if (childNode == null) {
                        // The marker names the refId that was not found.
                        String msg = Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66") + refId + "]!"; //$NON-NLS-1$ //$NON-NLS-2$

                        super.reportProblem(IMarker.SEVERITY_ERROR, msg, ""); //$NON-NLS-1$

                    }
                    else {
                        addDataDefine(newRefNode, childNode, defaultValue);

                    }
                }
            }

            // A dataGroup node, which has no refId, also reaches this lookup; only other nodes
            // that the dictionary does not resolve are reported.
            refId = refNode.getAttrValue("refId");
            String defaultValue = refNode.getAttrValue("defaultValue");
            XMLNode childNode = this.dataDictionary.findChildNode(refId);

            if (childNode == null) {
                // Without this test, every common dataGroup would also be reported as an unknown
                // reference.
                if ("dataGroup".equals(refNode.getNodeName())) continue;
                String msg = Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66") + refId + "]!"; //$NON-NLS-1$ //$NON-NLS-2$

                super.reportProblem(IMarker.SEVERITY_ERROR, msg, ""); //$NON-NLS-1$

            }
            else {
                // A resolved single reference goes straight into the data.xml root, with its
                // defaultValue replacing the dictionary value.
                addDataDefine(pNode, childNode, defaultValue);

            }
        }
    }

    private void addCommonDataDefine(XMLNode rootDataNode, XMLNode node) {
        for (int i = 0; i < node.getChilds().size(); i++) {
            XMLNode childNode = (XMLNode) node.getChilds().elementAt(i);

            if ("dataGroup".equals(childNode.getNodeName())) {
                this.addCommonDataDefine(rootDataNode, childNode);
            }
            else if ("common".equals(childNode.getAttrValue("access"))) {
                addDataDefine(rootDataNode, childNode, childNode.getAttrValue("defaultValue"));
            }
        }
    }

    public void setBizGrpId(String bizGrpId) {
        this.bizGrpId = bizGrpId;
    }

    public void setProject(IProject project) {
        this.project = project;
    }

}
