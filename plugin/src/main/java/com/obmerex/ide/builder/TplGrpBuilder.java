/*
 * Turns one business group's design settings into generated XML files under an output directory:
 * operations.xml, services.xml, data.xml, contexts.xml, formats.xml and settings.xml, plus one
 * file per embedded template flow. getInstance creates the builder, loads the shared setting nodes
 * and editor profiles into fields, sets the output path and creates the target folders. The build
 * methods then read those shared nodes, assemble new XMLNode trees and write them with
 * saveXMLFile. Data references are resolved against the data dictionary through addDataDefine,
 * which recurses into collections. Most problems become markers through reportProblem instead of
 * exceptions; buildTxtFlwXml is the exception, since it throws and buildProject catches.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.template.TPFProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class TplGrpBuilder extends AbstractBuilder {
    /**
     * Dictionary of data definitions, searched with findChildNode(refId) whenever a data reference
     * is resolved, and also passed to each format generator.
     */
    private XMLNode dataDictionary;
    private XMLNode hostSettings;
    /**
     * Package type definitions, searched by the packageType attribute in genPackageFmt to find the
     * generator class named in fmtGenClass.
     */
    private XMLNode packageType;
    /**
     * Service definitions for the group. buildServices fills in implClass on this same node before
     * saving it, and the context builders search it to check that a referenced service id exists.
     */
    private XMLNode service;
    /**
     * Extra format definitions for the group. This may be null, and buildFormats checks for that
     * before reading it.
     */
    private XMLNode fmtsNode;
    private XMLNode flow;
    /**
     * Channel definition node; its "root", "CommonData" and "channelSettings" children drive
     * buildContextAndData.
     */
    private XMLNode nodeDefine;
    private XMLNode dataTypeDefNode;


    private EditorProfile dataEditorProfile;
    /**
     * Maps an action element name to an Element whose getImplClass gives the step's implClass in
     * buildOperationFlow.
     */
    private EditorProfile flowEditorProfile;
    /**
     * Maps a service element name to an Element whose implClass fills services that have none.
     */
    private EditorProfile serviceEditorProfile;

    private IProject project = null;
    /**
     * Group id used as the last path segment of WEB-INF/bizs/<bizGrpId> in both the output path
     * and the workspace folder.
     */
    private String bizGrpId = null;

    /**
     * Any exception from the template extraction is printed and turned into an error marker
     * carrying the exception's text, so callers never see it thrown.
     */
    public void buildProject(IFile txtflwfile) {
        try {
            buildTxtFlwXml(txtflwfile);
        } catch (Exception e) {
            e.printStackTrace();
            super.reportProblem(IMarker.SEVERITY_ERROR, new StringBuffer("build error !")
					.append(e).toString(), "");
        }
    }

    /**
     * Only "templateFlow" children of "flows" are written out; every other child is ignored. Each
     * one's Base64 body is decoded by TPFProvider and wrapped in an XML declaration and a
     * templateFlow.xml root element.
     */
    public void buildTxtFlwXml(IFile txtflwfile) throws Exception {
        String filePath = new StringBuffer(String.valueOf(dstPath)).append("/templateFiles").toString();

        File fdir = new File(filePath);
        // mkdirs also creates missing parent directories, so the file writes below do not fail for
        // lack of a folder.
        if (!fdir.exists())
            fdir.mkdirs();

        String srcFile = txtflwfile.getLocation().toOSString();

        XMLNode tf = loadXMLContent(srcFile);
        XMLNode flw = tf.getChild("flows");
        Vector fs = flw.getChilds();
        // The same encoding is written into the XML declaration and used to turn the text into
        // bytes, so the declaration matches the bytes on disk.
        String encode = IDEConstance.encoding;

        for (int i = 0; i < fs.size(); i++) {
            XMLNode n = (XMLNode) fs.get(i);
            if ("templateFlow".equals(n.getNodeName())) {
                StringBuffer sbuf = new StringBuffer(new StringBuffer("<?xml version=\"1.0\"")
						.append(" encoding=\"").append(encode).append("\" ?>\n\n")
						.toString());
                sbuf.append("<templateFlow.xml>\n");
                // Whitespace around the encoded text, for example indentation inside the element,
                // is trimmed before decoding.
                String ctx = n.getStrNodeValue().trim();

                String xml = TPFProvider.getFromBASE64(ctx);
                sbuf.append(xml);
                sbuf.append("</templateFlow.xml>\n");

                String id = n.getStrAttrValue("id");
                // The id becomes the file name; id "payFlow" gives
                // <dstPath>/templateFiles/payFlow.xml. A second flow with the same id overwrites
                // the first file, because FileOutputStream truncates an existing file.
                String fname = new StringBuffer(String.valueOf(filePath)).append("/").append(id).append(".xml")
						.toString();
                FileOutputStream fos = new FileOutputStream(fname);
                // The finally block closes the stream even if the write fails; the exception still
                // reaches buildProject.
                try {
                    fos.write(sbuf.toString().getBytes(encode));
                } finally {
                    fos.close();
                }
            }
        }
    }

    /**
     * Copies dataType.xml and dataTypeDef.xml from designFiles/commons/ into the group folder as
     * workspace resources. A missing source file is skipped, and a CoreException from delete or
     * copy is swallowed without any marker.
     */
    private void buildDataType() {
        String srcPath = "designFiles/commons/";

        IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
        // This path is project-relative because it is resolved with project.getFile, not with the
        // file system.
        String destPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/WEB-INF/bizs/").append(bizGrpId)
				.append("/").toString();
        IFile srcFile = project.getFile(new StringBuffer(String.valueOf(srcPath)).append("dataType.xml").toString());
        if (srcFile.exists()) {
            IFile destFile = project.getFile(new StringBuffer(String.valueOf(destPath)).append("dataType.xml").toString());
            try {
                // The existing target is removed first because the workspace copy does not replace
                // a resource that already exists at the destination; true forces deletion even
                // when it is out of sync.
                if (destFile.exists())
                    destFile.delete(true, null);
                srcFile.copy(destFile.getFullPath(), true, null);
            } catch (CoreException e) {
            }
        }

        // Repeats the same delete-then-copy steps for dataTypeDef.xml, reusing srcFile.
        srcFile = project.getFile(new StringBuffer(String.valueOf(srcPath)).append("dataTypeDef.xml").toString());
        if (srcFile.exists()) {
            IFile destFile = project.getFile(new StringBuffer(String.valueOf(destPath)).append("dataTypeDef.xml").toString());
            try {
                if (destFile.exists())
                    destFile.delete(true, null);
                srcFile.copy(destFile.getFullPath(), true, null);
            } catch (CoreException e) {
            }
        }

    }

    /**
     * Builds operations.xml with one element per non-text flow, holding the flow's id. The element
     * is named "flow" unless the flow has an implClass, and buildOperationFlow fills it with
     * steps. Progress is reported with weight 5 before the work starts.
     */
    private void buildCommonFlow() {
        reportProgress(Messages.getString("MCIProjectBuilder.Build_MCI_Common_Flow_2"), 5);
        XMLNode operationNode = new XMLNode();
        operationNode.setNodeName("operations.xml");
        for (int i = 0; i < flow.getChilds().size(); i++) {
            XMLNode flowNode = (XMLNode) flow.getChilds().elementAt(i);
            if ("#text".equals(flowNode.getNodeName()))
                continue;
            XMLNode opNode = new XMLNode();
            opNode.setNodeName("flow");
            opNode.setAttrValue("id", flowNode.getAttrValue("id"));
            // The node is added before it may be renamed; it is the same object, so a later rename
            // still shows in the saved tree.
            operationNode.add(opNode);

            // The implClass value replaces the element name rather than becoming an attribute;
            // flow id="pay" implClass="a.B" becomes <a.B id="pay">.
            if (flowNode.getAttrValue("implClass") != null)
                opNode.setNodeName(flowNode.getAttrValue("implClass"));
            if (flowNode.getChilds() != null)
                buildOperationFlow(opNode, flowNode);
        }
        String fileName = new StringBuffer(String.valueOf(dstPath)).append("/operations.xml").toString();
        saveXMLFile(fileName, operationNode);
    }

    /**
     * Turns each action child of flowNode into a "validator" or "action" step under operationNode.
     * Each step gets the profile's implClass, the copied attributes and rewritten transitions.
     * flowNode's and each action's child lists are reordered in place, so the source tree is
     * changed.
     */
    private void buildOperationFlow(XMLNode operationNode, XMLNode flowNode) {
		// Moves each startAction (matched ignoring case) to index 0 so it becomes the first step.
		// For [a,b,startAction,c], index 2 is removed and reinserted to give [startAction,a,b,c],
		// and the loop goes on at index 3 with c.
		for (int i = 0; i < flowNode.getChilds().size(); i++) {
			XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(i);
			if ("startAction".equalsIgnoreCase(actionNode.getNodeName())) {
				flowNode.getChilds().remove(actionNode);
				flowNode.getChilds().add(0, actionNode);
			}
		}
        // Non-step children are skipped: attributes, validateEnd, document, text and transition
        // nodes. Transitions are read below as children of each action.
        for (int k = 0; k < flowNode.getChilds().size(); k++) {
            XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(k);
            if (actionNode.getNodeName().equals("attributes") ||
                    "validateEnd".equals(actionNode.getNodeName()) ||
                    "document".equals(actionNode.getNodeName()) ||
                    "#text".equals(actionNode.getNodeName()))
                continue;
            else if ("transition".equals(actionNode.getNodeName()))
                continue;
            XMLNode stepNode = new XMLNode();
            // Validators keep the "validator" element name and every other kind becomes "action";
            // both take their id from the source "name" attribute.
            if ("validator".equals(actionNode.getNodeName())) {
                stepNode.setNodeName("validator");

                stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
            } else {
                stepNode.setNodeName("action");
                stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
            }
            operationNode.add(stepNode);

            // The implClass is looked up by the source element name. If the profile has no entry,
            // an error marker is raised, but the step is still emitted without an implClass.
            if (flowEditorProfile.getElement(actionNode.getNodeName()) != null) {
                stepNode.setAttrValue("implClass", flowEditorProfile.getElement(actionNode.getNodeName()).getImplClass());
            } else {
                super.reportProblem(IMarker.SEVERITY_ERROR, new StringBuffer(String.valueOf(Messages.getString("MCITransactionBuilder.No_set_implement_class_for_OpStep[_7")))
								.append(actionNode.getNodeName())
								.append("]!").toString(), "");
            }

            // Every other attribute is copied to the step, leaving out "name" (already used as id)
            // and the layout attributes x, y, width and height.
            java.util.Enumeration keys = actionNode.getAttrs().keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (!key.equals("name") &&
				!key.equals("x") &&
				!key.equals("y") &&
				!key.equals("width") &&
				!key.equals("height"))
                    stepNode.setAttrValue(key, actionNode.getAttrValue(key));
            }
			if (actionNode.getChilds() != null) {
				// n counts the children still to examine and i is the current position. A
				// transition with a blank or missing condition is moved to the end without
				// advancing i, because the next child slides into position i. For [t1 (no
				// condition), t2 (condition "a")], t1 moves to give [t2,t1]; then t2 is checked
				// and n reaches 0. So conditioned transitions come first and default ones last.
				for (int i = 0, n = actionNode.getChilds().size(); n > 0; n--) {
					XMLNode transitionNode = (XMLNode) actionNode.getChilds().elementAt(i);
					if ("transition".equalsIgnoreCase(transitionNode.getNodeName())) {
						String condition = transitionNode.getAttrValue("condition");
						if (condition == null || condition.trim().length() == 0) {
							actionNode.getChilds().remove(transitionNode);
							actionNode.getChilds().add(transitionNode);
							continue;
						}
					}
					i++;
				}
			}
            if (actionNode.getChilds() != null) {
                for (int j = 0; j < actionNode.getChilds().size(); j++) {
                    XMLNode transitionNode = (XMLNode) actionNode.getChilds().elementAt(j);
                    // Each transition keeps its dest. A transition with an id gets the condition
                    // $retValue='<id>', so id "ok" yields $retValue='ok'; otherwise its own
                    // condition is copied as is.
                    if ("transition".equals(transitionNode.getNodeName())) {
                        String dst = transitionNode.getAttrValue("dest");
                        String idStr = transitionNode.getAttrValue("id");
                        XMLNode trNode = new XMLNode("transition");
                        trNode.setAttrValue("dest", dst);
                        if (idStr != null) {
                            trNode.setAttrValue("condition", new StringBuffer("$retValue=").append("'").append(idStr).append("'")
    											.toString());
                        } else {
                            trNode.setAttrValue("condition", transitionNode.getAttrValue("condition"));
                        }
                        stepNode.add(trNode);
                    }
                }
            }
        }
    }

    /**
     * Fills implClass on each non-text service in the shared service node, then saves that whole
     * node as services.xml. Later readers of the field see the added implClass values.
     */
    private void buildServices() {

        String fileName = new StringBuffer(String.valueOf(dstPath)).append("/services.xml").toString();
        for (int i = 0; i < service.getChilds().size(); i++) {
            XMLNode serviceNode = (XMLNode) service.getChilds().elementAt(i);
            if ("#text".equals(serviceNode.getNodeName()))
                continue;
            addServiceImplClass(serviceNode);
        }
        saveXMLFile(fileName, service);
    }

    /**
     * Works recursively. Only nodes whose name has an Element in the service profile are changed,
     * and only their non-text, non-document children are visited. A node with no profile entry is
     * returned untouched along with its whole subtree. Any exception is printed and swallowed,
     * which leaves the changes made so far.
     */
    private XMLNode addServiceImplClass(XMLNode serviceNode) {
        try {
            String serviceName = serviceNode.getNodeName();
            Element element = serviceEditorProfile.getElement(serviceName);
            if (element == null) {
                return serviceNode;
            }
            String implClass = element.getImplClass();
            // An existing non-empty implClass is kept; a missing or empty one (implClass="") is
            // replaced by the profile's class.
            if (serviceNode.getAttrValue("implClass") == null ||
                    serviceNode.getAttrValue("implClass").length() == 0) {
                serviceNode.setAttrValue("implClass", implClass);
            }
            for (int i = 0; i < serviceNode.getChilds().size(); i++) {
                XMLNode temp = (XMLNode) serviceNode.getChilds().elementAt(i);
                if ("#text".equals(temp.getNodeName()) ||
                        "document".equals(temp.getNodeName()))
                    continue;
                temp = addServiceImplClass(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceNode;
    }

    /**
     * Builds two linked trees. contexts.xml gets a root context "rootCtx" of type root whose
     * refKColl points at "rootKColl". data.xml gets that kColl. Root data and services go in
     * first, then common data, then one pair of contexts and kColls per channel. data.xml is saved
     * before contexts.xml.
     */
    private void buildContextAndData() {
        XMLNode contextNode = new XMLNode();
        contextNode.setNodeName("contexts.xml");
        XMLNode rootContextNode = new XMLNode();
        rootContextNode.setNodeName("context");
        rootContextNode.setAttrValue("id", "rootCtx");
        rootContextNode.setAttrValue("type", "root");
        XMLNode refRootKColl = new XMLNode();
        refRootKColl.setNodeName("refKColl");
        refRootKColl.setAttrValue("refId", "rootKColl");
        rootContextNode.add(refRootKColl);
        contextNode.add(rootContextNode);

        XMLNode dataNode = new XMLNode();
        dataNode.setNodeName("data.xml");
        XMLNode rootDataNode = new XMLNode();
        rootDataNode.setNodeName("kColl");
        rootDataNode.setAttrValue("id", "rootKColl");
        dataNode.add(rootDataNode);

        // Fills rootKColl from the root data references and adds refService entries for the root
        // services to rootCtx.
        processRootNodeDefine(rootContextNode, rootDataNode);

        XMLNode commDatas = nodeDefine.getChild("CommonData");
        // Common data is added directly under the data.xml root, beside rootKColl, not inside it.
        processCommonDataDefine(dataNode, commDatas);
        processNodeDefine(contextNode, dataNode);

        String fileName = new StringBuffer(String.valueOf(dstPath)).append("/data.xml").toString();
        saveXMLFile(fileName, dataNode);
        fileName = new StringBuffer(String.valueOf(dstPath)).append("/contexts.xml").toString();
        saveXMLFile(fileName, contextNode);

    }

    /**
     * Handles nodeDefine's root section. Groups in "datas" become nested kColls inside rootKColl,
     * and references are resolved in the dictionary. Each id in "refServices" that exists in the
     * service node becomes a refService on the root context. References missing from the
     * dictionary or service node are left out without a marker.
     */
    private void processRootNodeDefine(XMLNode rootContextNode, XMLNode rootKCollNode) {
        XMLNode dataRefNode = nodeDefine.getChild("root").getChild("datas");

        // The null check in the loop condition means a root without "datas" adds no data.
        for (int k = 0; dataRefNode != null && k < dataRefNode.getChilds().size(); k++) {
            XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);
            if ("#text".equals(aNode.getNodeName()))
                continue;
            if ("dataGroup".equals(aNode.getNodeName())) {
                XMLNode newRefNode = new XMLNode("kColl");
                newRefNode.setAttrValue("id", aNode.getAttrValue("id"));
                rootKCollNode.add(newRefNode);
                for (int i = 0; i < aNode.getChilds().size(); i++) {
                    XMLNode aRefNode = (XMLNode) aNode.getChilds().elementAt(i);
                    String nodeName = aRefNode.getNodeName();
                    if ("#text".equals(nodeName))
                        continue;
                    String refId = aRefNode.getAttrValue("refId");
                    String defaultValue = aRefNode.getAttrValue("defaultValue");
                    XMLNode childNode = dataDictionary.findChildNode(refId);
                    if (childNode != null) {
                        addDataDefine(newRefNode, childNode, defaultValue);
                    }
                }
            }
            // Resolves the child's refId in the dictionary and adds the definition to rootKColl,
            // with the child's defaultValue overriding the dictionary value when present.
            String refId = aNode.getAttrValue("refId");
            XMLNode refDataNode = dataDictionary.findChildNode(refId);
            if (refDataNode != null) {
                addDataDefine(rootKCollNode, refDataNode, aNode.getAttrValue("defaultValue"));
            }
        }

        XMLNode svcRefNode = nodeDefine.getChild("root").getChild("refServices");
        for (int k = 0; svcRefNode != null && k < svcRefNode.getChilds().size(); k++) {
            XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);
            if ("#text".equals(aNode.getNodeName()))
                continue;

            // A refService is emitted only when the id matches a service definition, and its alias
            // is the same as its refId.
            String svcid = aNode.getAttrValue("id");
            XMLNode svcNode = service.findChildNode(svcid);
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

    /**
     * For each channel in channelSettings, creates a channel context (parent rootCtx) and a
     * session context (parent the channel context). Each one refers to a kColl named
     * <id>ChannelKColl or <id>SessionKColl. Session data and services with access="common" go to
     * the channel side; all others go to the session side.
     */
    private void processNodeDefine(XMLNode contextNode, XMLNode dataNode) {
        Vector childs = nodeDefine.findChild("channelSettings").getChilds();

        for (int i = 0; i < childs.size(); i++) {
            XMLNode aChannelNode = (XMLNode) childs.elementAt(i);
            if ("#text".equals(aChannelNode.getNodeName()))
                continue;
            String nodeId = aChannelNode.getAttrValue("id");
            String channelCtxName = aChannelNode.getAttrValue("channelCtxName");
            String channelSessionCtxName = aChannelNode.getAttrValue("channelSessionName");

            XMLNode channelContextNode = new XMLNode();
            channelContextNode.setNodeName("context");
            // Context ids default from the channel id when no name is given: channel "web" gives
            // webChannelCtx and webSessionCtx. The kColl ids always come from the channel id,
            // whatever the context names are.
            if (channelCtxName != null)
                channelContextNode.setAttrValue("id", channelCtxName);
            else {
                channelCtxName = new StringBuffer(String.valueOf(nodeId)).append("ChannelCtx").toString();
                channelContextNode.setAttrValue("id", channelCtxName);
            }
            channelContextNode.setAttrValue("type", "channel");
            channelContextNode.setAttrValue("parent", "rootCtx");

            XMLNode refChannelKColl = new XMLNode();
            refChannelKColl.setNodeName("refKColl");
            refChannelKColl.setAttrValue("refId", new StringBuffer(String.valueOf(nodeId)).append("ChannelKColl").toString());
            channelContextNode.add(refChannelKColl);
            boolean needChannelCtx = false;
            // A channel context is added only if no context with that id exists yet, so channels
            // sharing one channelCtxName share a single channel context. That shared context keeps
            // the refKColl of the first channel.
            if (contextNode.findChildNode(channelCtxName) == null) {
                needChannelCtx = true;
                contextNode.add(channelContextNode);
            }

            XMLNode sessionContextNode = new XMLNode();
            sessionContextNode.setNodeName("context");
            if (channelSessionCtxName != null)
                sessionContextNode.setAttrValue("id", channelSessionCtxName);
            else
                sessionContextNode.setAttrValue("id", new StringBuffer(String.valueOf(nodeId)).append("SessionCtx").toString());
            sessionContextNode.setAttrValue("type", "session");
            // channelCtxName was filled in above when missing, so by this point the session's
            // parent is the channel context's id.
            if (channelCtxName != null)
                sessionContextNode.setAttrValue("parent", channelCtxName);
            else
                sessionContextNode.setAttrValue("parent", new StringBuffer(String.valueOf(nodeId)).append("ChannelCtx").toString());

            XMLNode refSessionKColl = new XMLNode();
            refSessionKColl.setNodeName("refKColl");
            refSessionKColl.setAttrValue("refId", new StringBuffer(String.valueOf(nodeId)).append("SessionKColl").toString());
            sessionContextNode.add(refSessionKColl);
            contextNode.add(sessionContextNode);

            XMLNode channelDataNode = new XMLNode();
            channelDataNode.setNodeName("kColl");
            channelDataNode.setAttrValue("id", new StringBuffer(String.valueOf(nodeId)).append("ChannelKColl").toString());
            dataNode.add(channelDataNode);

            XMLNode sessionDataNode = new XMLNode();
            sessionDataNode.setNodeName("kColl");
            sessionDataNode.setAttrValue("id", new StringBuffer(String.valueOf(nodeId)).append("SessionKColl").toString());
            // The session kColl and the channel kColl are always added.
            dataNode.add(sessionDataNode);

            // Groups under sessionDatas become kColls. The group's own access attribute decides
            // whether it goes into the channel kColl or the session kColl.
            XMLNode dataRefNode = aChannelNode.getChild("sessionDatas");
            for (int k = 0; dataRefNode != null && k < dataRefNode.getChilds().size(); k++) {
                XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);
                if ("#text".equals(aNode.getNodeName()))
                    continue;
                if ("dataGroup".equals(aNode.getNodeName())) {
                    XMLNode newRefNode = new XMLNode("kColl");
                    newRefNode.setAttrValue("id", aNode.getAttrValue("id"));

                    for (int j = 0; j < aNode.getChilds().size(); j++) {
                        XMLNode aRefNode = (XMLNode) aNode.getChilds().elementAt(j);
                        String nodeName = aRefNode.getNodeName();
                        if ("#text".equals(nodeName))
                            continue;
                        String refId = aRefNode.getAttrValue("refId");
                        String defaultValue = aRefNode.getAttrValue("defaultValue");
                        XMLNode childNode = dataDictionary.findChildNode(refId);
                        if (childNode != null) {
                            addDataDefine(newRefNode, childNode, defaultValue);
                        }
                    }
                    String access = aNode.getAttrValue("access");
                    if ("common".equals(access))
                        channelDataNode.add(newRefNode);
                    else
                        sessionDataNode.add(newRefNode);
                }
                // For a plain reference, the reference's access attribute picks the kColl. Its
                // defaultValue overrides the dictionary value.
                String refId = aNode.getAttrValue("refId");
                XMLNode refDataNode = dataDictionary.findChildNode(refId);
                if (refDataNode != null) {
                    String access = aNode.getAttrValue("access");
                    if ("common".equals(access))
                        addDataDefine(channelDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                    else
                        addDataDefine(sessionDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                }
            }

            XMLNode svcRefNode = aChannelNode.getChild("refServices");
            for (int k = 0; svcRefNode != null && k < svcRefNode.getChilds().size(); k++) {
                XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);
                if ("#text".equals(aNode.getNodeName()))
                    continue;

                String svcid = aNode.getAttrValue("id");
                XMLNode svcNode = service.findChildNode(svcid);
                if (svcNode != null) {
                XMLNode refSvcNode = new XMLNode();
                refSvcNode.setNodeName("refService");
                refSvcNode.setAttrValue("refId", svcid);
                refSvcNode.setAttrValue("alias", svcid);
                refSvcNode.setAttrValue("type", "service");

                // Common services attach to the context found by channelCtxName, which may be one
                // created by an earlier channel that uses the same name.
                String access = aNode.getAttrValue("access");
                if ("common".equals(access))
                    contextNode.findChildNode(channelCtxName).add(refSvcNode);
                else
                    sessionContextNode.add(refSvcNode);
                }
            }
        }
    }

    /**
     * Builds formats.xml. For each host, request and reply "datas" with children give formats
     * named <hostId>ReqHeadFmt and <hostId>RepHeadFmt. Then each definition in fmtsNode that has
     * "datas" gives a format keeping its own id. Progress is reported with weight 9 first.
     */
    private void buildFormats() {
        reportProgress(Messages.getString("MCIProjectBuilder.Buidl_MCI_Host_Formats_7"), 9);
        XMLNode fmtRootNode = new XMLNode();
        fmtRootNode.setNodeName("formats.xml");
        for (int i = 0; i < hostSettings.getChilds().size(); i++) {
            XMLNode hostNode = (XMLNode) hostSettings.getChilds().elementAt(i);
            if ("#text".equals(hostNode.getNodeName()))
                continue;
            String hostId = hostNode.getAttrValue("id");
            XMLNode reqNode = hostNode.getChild("request");
            XMLNode reqDatasNode = reqNode.getChild("datas");
            // A datas node that is absent or has no children produces no format and no info
            // marker.
            if (reqDatasNode != null &&
			reqDatasNode.getChilds() != null &&
			reqDatasNode.getChilds().size() > 0) {
                super.reportProblem(IMarker.SEVERITY_INFO, new StringBuffer("Build Request package for host[")
						.append(hostId).append("]...").toString(), "");
                XMLNode fmtNode = genPackageFmt(reqDatasNode);
                if (fmtNode != null) {
                    // genPackageFmt returns null after reporting an error, so failed formats are
                    // left out; host "core" yields "coreReqHeadFmt".
                    fmtNode.setAttrValue("id", new StringBuffer(String.valueOf(hostId)).append("ReqHeadFmt").toString());
                    fmtRootNode.add(fmtNode);
                }
            }

            XMLNode repNode = hostNode.getChild("reply");
            XMLNode repDatasNode = repNode.getChild("datas");
            if (repDatasNode != null
				&& repDatasNode.getChilds() != null
				&& repDatasNode.getChilds().size() > 0) {
                super.reportProblem(IMarker.SEVERITY_INFO, new StringBuffer("Build Reply package for host[")
						.append(hostId).append("]...").toString(), "");
                XMLNode fmtNode = genPackageFmt(repDatasNode);
                if (fmtNode != null) {
                    fmtNode.setAttrValue("id", new StringBuffer(String.valueOf(hostId)).append("RepHeadFmt").toString());
                    fmtRootNode.add(fmtNode);
                }
            }
        }

        // fmtsNode stays null when getInstance did not load it, and then only the host formats are
        // written.
        if (fmtsNode != null) {
            Vector childs = fmtsNode.getChilds();
            for (int i = 0; i < childs.size(); i++) {
                XMLNode fmtNode = (XMLNode) childs.elementAt(i);
                if ("#text".equals(fmtNode.getNodeName()))
                    continue;
                fmtNode.getAttrValue("id");

                XMLNode datasNode = fmtNode.getChild("datas");
                if (datasNode != null) {
                    XMLNode fmtDefNode = genPackageFmt(datasNode);
                    if (fmtDefNode != null) {
                        fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id"));
                        fmtRootNode.add(fmtDefNode);
                    }
                }
            }
        }
        String fileName = new StringBuffer(String.valueOf(dstPath)).append("/formats.xml").toString();
        saveXMLFile(fileName, fmtRootNode);
    }

    /**
     * Writes the group's service settings node, read through IDEContent, to settings.xml
     * unchanged.
     */
    private void buildSettings() {
        String fileName = new StringBuffer(String.valueOf(dstPath)).append("/settings.xml").toString();
        try {
            // A failure to read or save the settings node raises an error marker.
            saveXMLFile(fileName, IDEContent.getSettingNode(project,bizGrpId, IDEConstance.SRV_SETTINGS_FILE));
        } catch (Exception e) {
            super.reportProblem(IMarker.SEVERITY_ERROR, new StringBuffer("build settings.xml error !")
					.append(e).toString(), "");
        }
    }

    /**
     * The datas node's packageType attribute selects a package type, whose fmtGenClass names a
     * FormatGenerator. The generator's output for this node, the dictionary and the project is
     * returned. Every error path reports a marker and returns null.
     */
    private XMLNode genPackageFmt(XMLNode aNode) {
        String pkgType = aNode.getAttrValue("packageType");
        if (pkgType == null) {
            super.reportProblem(IMarker.SEVERITY_ERROR, "packageType Not set!", "");
            return null;
        }
        XMLNode pkgNode = packageType.findChildNode(pkgType);

        if (pkgNode == null) {
            super.reportProblem(IMarker.SEVERITY_ERROR, new StringBuffer("packageType [").append(pkgType).append("] not found!").toString(), "");
        } else {
            String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
            if (fmtBuilderClass != null) {
                try {
                    FormatGenerator fmtGen = null;
                    try {
                        // Class.forName tries the plugin's own class loader first. Only a
                        // ClassNotFoundException falls back to loading the class through the
                        // project's DynamicClassLoader. newInstance needs a public no-argument
                        // constructor.
                        fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass).newInstance();
                    } catch (ClassNotFoundException e) {
                        fmtGen = (FormatGenerator) DynamicClassLoader.loadDynamicObject(project, fmtBuilderClass);
                    }
                    // A failed cast, instantiation or generation lands in the catch below and
                    // becomes an error marker.
                    XMLNode fmtNode = fmtGen.generateFormatNode(aNode, dataDictionary, project);
                    return fmtNode;
                } catch (Exception e) {
                    String msg = new StringBuffer(String.valueOf(Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85")))
									.append("]")
									.append(" Exception: ")
									.append(e).toString();
                    super.reportProblem(IMarker.SEVERITY_ERROR, msg, "");
                    e.printStackTrace();
                }
            } else {
                super.reportProblem(IMarker.SEVERITY_ERROR, new StringBuffer(String.valueOf(Messages.getString("MCIProjectBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_81"))).append(pkgType).append("]!").toString(), "");
            }
        }
        return null;
    }

    /**
     * Translates one dictionary entry into a data definition under dataNode. dataElement and
     * selectData become "field", or "secureField" when isSecureField is "true", with id, value and
     * dataType. dataCollection becomes an iColl wrapping one kColl of its members. refData becomes
     * a field named by its refId. Any other element name adds nothing.
     */
    private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode, String value) {
        String nodeName = dictionaryNode.getNodeName();
        XMLNode node = new XMLNode();
        if (nodeName.equals("dataElement") ||
				nodeName.equals("selectData")) {
            if ("true".equals(dictionaryNode.getAttrValue("isSecureField")))
                node.setNodeName("secureField");
            else
                node.setNodeName("field");

            node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
            node.setAttrValue("value", dictionaryNode.getAttrValue("value"));

            // A non-null value overrides the dictionary's value: dictionary "0" with defaultValue
            // "1" gives "1", and a null value keeps "0".
            if (value != null)
                node.setAttrValue("value", value);

            String dataType = dictionaryNode.getAttrValue("dataType");
            if (dataType != null) node.setAttrValue("dataType", dataType);

            dataNode.add(node);
        } else if (nodeName.equals("dataCollection")) {
            node.setNodeName("iColl");
            node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
            dataNode.add(node);
            XMLNode kNode = new XMLNode();
            kNode.setNodeName("kColl");
            node.add(kNode);
            // Members are added recursively, so a nested dataCollection gives a nested iColl
            // inside this kColl.
            for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
                XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(i);
                if ("#text".equals(aNode.getNodeName()))
                    continue;
                // refData members are resolved in the dictionary with no override value, and
                // unknown ids are dropped without a marker. Inline members are translated
                // directly.
                if ("refData".equals(aNode.getNodeName())) {
                    String refId = aNode.getAttrValue("refId");
                    XMLNode dicNode = dataDictionary.findChildNode(refId);
                    if (dicNode != null) {
                        addDataDefine(kNode, dicNode, null);
                    }
                } else {
                    addDataDefine(kNode, aNode, null);
                }
            }
            return;
        } else if (nodeName.equals("refData")) {
            // A refData is added as a field whose id is its refId, without looking that id up in
            // the dictionary.
            node.setNodeName("field");
            node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));
            node.setAttrValue("value", dictionaryNode.getAttrValue("value"));
            dataNode.add(node);
        }
    }

    /**
     * Copies every attribute of the dictionary node onto node except id, access, label, dataType,
     * isSecureField and isCommon.
     */
    @SuppressWarnings("unused")
    private void copyDataTypeAttr(XMLNode node, XMLNode dictionaryNode) {
		@SuppressWarnings("unchecked")
		Hashtable attrs = dictionaryNode.getAttrs();
		for (Enumeration keys = attrs.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = (String) attrs.get(key);
			if (!key.equals("id") &&
					!key.equals("access") &&
					!key.equals("label") &&
					!key.equals("dataType") &&
					!key.equals("isSecureField") &&
					!key.equals("isCommon"))
				node.setAttrValue(key, value);
		}
    }

    /**
     * Creates and prepares a builder for one project and business group. The build methods rely on
     * the profile and setting fields, which only this method fills.
     */
    public static TplGrpBuilder getInstance(IProject project, String bizGrpId) {
        TplGrpBuilder builder = new TplGrpBuilder();
        builder.setBizGrpId(bizGrpId);
        builder.setProject(project);

        IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
        // The XML encoding is overridden only when the project is set to choose it manually;
        // otherwise the builder's own default stays.
        if (prjSettings.getSetXMLEncodeManually()) {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }

        // The loads run in order. An exception in one skips all later loads, leaving those fields
        // null, and the exception is swallowed.
        try {
            builder.dataEditorProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
            builder.flowEditorProfile = ModuleUtility.getActionFlowProfile(project);
            builder.serviceEditorProfile = ModuleUtility.getServiceProfile(project);
            builder.dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            builder.hostSettings = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE);
            builder.packageType = ModuleUtility.getPackageTypeNode(project);

            builder.dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);
            builder.flow = IDEContent.getSettingNode(project, bizGrpId, IDEConstance.SRV_FLOW_FILE);
            builder.service = IDEContent.getSettingNode(project,bizGrpId, IDEConstance.SRV_SVC_FILE);

            builder.nodeDefine = IDEContent.getSettingNode(project,bizGrpId, IDEConstance.CHANNEL_DEFINE);
            builder.fmtsNode = IDEContent.getSettingNode(project,bizGrpId, IDEConstance.MCI_FMTS_FILE);
        } catch (Exception e) {
        }
        // The absolute output path and the project-relative folderPath below name the same
        // directory; web content "WebContent" and group "g1" give <project
        // location>/WebContent/WEB-INF/bizs/g1.
        builder.setOutputPath(new StringBuffer(String.valueOf(project.getLocation().toOSString())).append("/").append(prjSettings.getWebContentPath())
						.append("/WEB-INF/bizs/").append(bizGrpId)
						.toString());
        String folderPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/WEB-INF/bizs/").append(bizGrpId)
				.toString();
        try {
            IFolder folder = project.getFolder(folderPath);
            if (!folder.exists()) {
                // Creates the group folder through the workspace API (force and local both true);
                // failures are swallowed.
                folder.create(true, true, null);
            }

            // templateFiles is the subfolder where buildTxtFlwXml writes the extracted flows.
            folder = project.getFolder(new StringBuffer(String.valueOf(folderPath)).append("/templateFiles").toString());
            if (!folder.exists()) {
                folder.create(true, true, null);
            }

        } catch (Exception e) {
        }
        return builder;
    }

    /**
     * Adds the CommonData entries under pNode. Groups become kColls of resolved members, and plain
     * references are added directly with their defaultValue. Unlike the root and channel handling,
     * an unknown refId here raises an error marker.
     */
    private void processCommonDataDefine(XMLNode pNode, XMLNode commDatas) {
        for (int i = 0; i < commDatas.getChilds().size(); i++) {
            XMLNode refNode = (XMLNode) commDatas.getChilds().elementAt(i);
            if ("#text".equals(refNode.getNodeName())) continue;

            if ("dataGroup".equals(refNode.getNodeName()))
            {
                XMLNode newRefNode = new XMLNode("kColl");
                newRefNode.setAttrValue("id", refNode.getAttrValue("id"));
                pNode.add(newRefNode);
                for (int k = 0; k < refNode.getChilds().size(); k++) {
                    XMLNode aRefNode = (XMLNode) refNode.getChilds().elementAt(k);

                    String nodeName = aRefNode.getNodeName();
                    if ("#text".equals(nodeName))
                        continue;
                    String refId = aRefNode.getAttrValue("refId");
                    String defaultValue = aRefNode.getAttrValue("defaultValue");
                    XMLNode childNode = dataDictionary.findChildNode(refId);
                    if (childNode == null) {
                        String msg = new StringBuffer(String.valueOf(Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66")))
												.append(refId)
												.append("]!")
												.toString();
                        super.reportProblem(IMarker.SEVERITY_ERROR, msg, "");
                    } else {
                        addDataDefine(newRefNode, childNode, defaultValue);
                    }
                }
                // The continue stops a group from also being looked up by a refId of its own.
                continue;
            }

            String refId = refNode.getAttrValue("refId");
            String defaultValue = refNode.getAttrValue("defaultValue");

            XMLNode childNode = dataDictionary.findChildNode(refId);

            if (childNode == null) {
                String msg = new StringBuffer(String.valueOf(Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66")))
								.append(refId).append("]!").toString();
                super.reportProblem(IMarker.SEVERITY_ERROR, msg, "");
            } else {
                addDataDefine(pNode, childNode, defaultValue);
            }
        }
    }

    /**
     * Walks dataGroups recursively without creating kColls for them. Only children with
     * access="common" are added directly to rootDataNode, using the child node itself as the
     * definition and its defaultValue as the override.
     */
    @SuppressWarnings("unused")
    private void addCommonDataDefine(XMLNode rootDataNode, XMLNode node) {
        for (int i = 0; i < node.getChilds().size(); i++) {
            XMLNode childNode = (XMLNode) node.getChilds().elementAt(i);
            if ("dataGroup".equals(childNode.getNodeName()))
            {
                addCommonDataDefine(rootDataNode, childNode);
            } else {
                if ("common".equals(childNode.getAttrValue("access")))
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
