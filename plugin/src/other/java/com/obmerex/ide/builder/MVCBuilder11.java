/*
 * Turns an MVC model definition XML into an actionDefines document with one action entry per
 * top-level action element. Each action's reference children are resolved against named nodes of
 * the model. Flows become refFlow entries with ordered transitions, and chart views are copied.
 * Views become jspView entries, wizard page chains become numbered jspWizzardView entries, and
 * model updaters become modelUpdator entries holding a kColl of fields. The result is saved under
 * dstPath with the source's base name plus .xml; failures are reported against the source file,
 * and the final progress step runs either way.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 该类为MVC模型构建类
 */
public class MVCBuilder11 extends MVCBuilder {

	private XMLNode dataDictionary;
	private XMLNode flow;
	private EditorProfile dataEditorProfile;
	private EditorProfile flowEditorProfile;

	/**
	 * @param srcFile
	 *            String
	 */
	public void buildMVCModel(String srcFile) {
		// Kept in the inherited field so the catch block can report the problem against this file.
		srcFileName = srcFile;
		try {
			// Load mvc file
			
			reportProgress("Load MVC model file: " + srcFile, 1);
			String filePath = dstPath;
			String groupPath = IDEContent.getGroupId(srcFileName);
			
			XMLNode modelDefNode = loadXMLContent(srcFileName);
			if(modelDefNode==null)
				return;
			reportProgress(Messages.getString("MCITransactionBuilder.Build_the_trx_..._2"), 1); //$NON-NLS-1$
			String contextFile = modelDefNode.getAttrValue("contextFile");
			XMLNode contextNode = new XMLNode();
			contextNode.setNodeName("actionDefines");
			
			ArrayList actions = new ArrayList();
			// Only direct children named action are collected; actions nested deeper are not
			// built.
			for (int i = 0; i < modelDefNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) modelDefNode.getChilds().elementAt(i);
				if ("action".equals(node.getNodeName())) {
					actions.add(node);
				}
			}
			
			beginWork("Building the model...", actions.size());
			for (int i = 0; i < actions.size(); i++) {
				XMLNode actionNode = (XMLNode) actions.get(i);
				buildAction(actionNode, modelDefNode,contextNode);
				reportProgress("bulid Action " + actionNode.getAttrValue("id"), i + 1);
			}

			File file = new File(srcFile);
			String fileName = file.getName();
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			saveXMLFile(dstPath+"/"+fileName+".xml", contextNode);
		} catch (Exception e) {			
			e.printStackTrace();
			// Runs for load, lookup and save failures alike, after which the method still reports
			// the finished step below.
			super.reportProblem(2, "failed to build the MVC model" + e, srcFileName);
		}

		reportProgress(Messages.getString("MCITransactionBuilder.Build_finished._4"), 10); //$NON-NLS-1$

	}

	/**
	 * Fills one action entry from a model action, replacing the children of an existing entry when
	 * findChildNode returns one. It then resolves each reference child by name in the model,
	 * choosing the output by the destination's element name.
	 */
	private void buildAction(XMLNode actionNode, XMLNode modelDefNode,XMLNode contextNode) {
		String actionId = actionNode.getAttrValue("id");
		reportProgress("bulid Action " + actionId);
		XMLNode ctxActionNode = contextNode.findChildNode("action", actionId);
		if (ctxActionNode == null) {
			ctxActionNode = new XMLNode("action");
			contextNode.add(ctxActionNode);
		} else {
			ctxActionNode.removeAllChilds();
		}
		ctxActionNode.setAttrValue("id", actionId);
		ctxActionNode.setAttrValue("type", actionNode.getAttrValue("type"));
		ctxActionNode.setAttrValue("endValue", actionNode.getAttrValue("endValue"));
		// Copies every remaining attribute except the layout ones, so type and any custom
		// attributes reach the output as well.
		copyNodeAttributes(actionNode, ctxActionNode, "x;y;width;height;name;");
		XMLNode flow;
		for (int i = 0; i < actionNode.getChilds().size(); i++) {
			XMLNode aRef = (XMLNode) actionNode.getChilds().get(i);
			if (aRef.getNodeName().equals("selfDefNode"))
			{
				// Only the first child of a selfDefNode is inserted, unchanged, into the action.
				XMLNode selfDefNode = aRef.getFirstNode();
				if (selfDefNode != null)
					ctxActionNode.add(selfDefNode);
			}
			else if ("reference".equals(aRef.getNodeName())) {
				// A dest that names no node in the model is skipped silently.
				XMLNode refNode = modelDefNode.findChildNodeNamed(aRef.getAttrValue("dest"));
				if (refNode != null) {
					XMLNode jspNode = null;
					if (refNode.getNodeName().equals("flow")) {
						flow = buildFlowNode(refNode, modelDefNode);
						XMLNode refFlow = new XMLNode("refFlow");
						ctxActionNode.add(flow);
					} else {						
						if (refNode.getNodeName().equals("chartView")) {
							XMLNode chartNode = buildChartNode(refNode);
							ctxActionNode.add(chartNode);
							// Charts carry no nested references, so the view handling below is
							// skipped.
							continue;
						}else if(refNode.getNodeName().equals("jspWizzardView")){
							// refNode becomes the last page of the wizard chain, which is still a
							// jspWizzardView. So no jspView is made, jspNode stays null, and only
							// flow references of that page add output below.
							refNode = buildWizardNode(refNode,modelDefNode,ctxActionNode,0);
						}
						
						if (refNode.getNodeName().equals("view")) {
							jspNode = new XMLNode("jspView");
							ctxActionNode.add(jspNode);
							jspNode.setAttrValue("id", refNode.getAttrValue("id"));
							jspNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
						}
						
						for (int k = 0; k < refNode.getChilds().size(); k++) {
							XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
							if ("reference".equals(vrNode.getNodeName())) {
								XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
								if (dstNode != null) {
									if ("flow".equals(dstNode.getNodeName())) {
										flow = buildFlowNode(dstNode, modelDefNode);
										 XMLNode refFlow = new
										 XMLNode("refFlow");
										ctxActionNode.add(flow);
									} else {
										// Non-flow destinations become updaters only for plain
										// views, with viewId linking the updater to the jspView
										// just added.
										if (jspNode != null) {
											XMLNode updaterNode = buildModelUpdaterNode(dstNode);
											updaterNode.setAttrValue("viewId", jspNode.getAttrValue("id"));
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
	 * Appends a jspWizzardView entry for this page and follows its references. Wizard pages
	 * recurse with the next index, and model updaters are tied to this page's id. It returns the
	 * page reached through the last wizard reference, or this page when there is none.
	 */
	private XMLNode buildWizardNode(XMLNode refNode,
			XMLNode modelDefNode, XMLNode ctxActionNode,int pageIndex) {
		XMLNode wizardNode = new XMLNode("jspWizzardView");
		wizardNode.setAttrValue("id",refNode.getAttrValue("id"));
		wizardNode.setAttrValue("url", refNode.getAttrValue("jspFile"));	
		// Post-increment: the entry gets the current index and nested pages get the next, so a
		// chain A to B to C is numbered 0, 1, 2 in that order.
		wizardNode.setAttrValue("pageIndex", String.valueOf(pageIndex++));
		ctxActionNode.add(wizardNode);
		XMLNode retNode = refNode;
		for (int k = 0; k < refNode.getChilds().size(); k++) {
			XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
			if ("reference".equals(vrNode.getNodeName())) {
				XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
				if (dstNode != null) {
					if("jspWizzardView".equals(dstNode.getNodeName())){
						retNode = buildWizardNode(dstNode,
								modelDefNode, ctxActionNode, pageIndex);
					}else if ("modelUpdater".equals(dstNode.getNodeName())) {
						XMLNode updaterNode = buildModelUpdaterNode(dstNode);
						updaterNode.setAttrValue("viewId", refNode.getAttrValue("id"));
						ctxActionNode.add(updaterNode);
					}
				}
			}
		}
		return retNode;
	}

	private XMLNode buildChartNode(XMLNode node) {
		XMLNode chartNode = new XMLNode("chartView");
		// The layout attributes are nulled on the model node itself before copying, so the input
		// node is changed as well.
		node.setAttrValue("name", null);
		node.setAttrValue("x", null);
		node.setAttrValue("y", null);
		node.setAttrValue("height", null);
		node.setAttrValue("width", null);
		chartNode.copyFromNode(node);
		return chartNode;
	}

	private void copyNodeAttributes(XMLNode srcNode, XMLNode dstNode, String exclude) {
		Enumeration keys = srcNode.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String attrName = (String) keys.nextElement();
			// The match is by substring: width gives width; which is found and skipped, while type
			// gives type; which is absent and copied.
			if (exclude.indexOf(attrName + ";") == -1) {
				String value = srcNode.getAttrValue(attrName);
				dstNode.setAttrValue(attrName, value);
			}
		}

	}

	/**
	 * Builds a modelUpdator whose kColl lists the fields of the datas child. The kColl is always
	 * added, even when datas is missing or empty.
	 */
	private XMLNode buildModelUpdaterNode(XMLNode node) {
		XMLNode updaterNode = new XMLNode("modelUpdator");
		String classStr = node.getAttrValue("class");
		if (classStr != null && classStr.length() > 0)
			updaterNode.setAttrValue("class", classStr);
		XMLNode datasNode = node.getChild("datas");
		XMLNode kCollNode = new XMLNode("kColl");
		updaterNode.add(kCollNode);
		if (datasNode == null || datasNode.getChilds().size() == 0)
			return updaterNode;
		for (int i = 0; i < datasNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) datasNode.getChilds().get(i);
			if ("refData".equals(aNode.getNodeName())) {
				// A refData with several children is a structure: each nested refData becomes a
				// field whose dstName joins both refIds, e.g. acct and no give acct.no.
				if (aNode.getChilds().size() > 1) {
					String id = aNode.getAttrValue("refId");
					for (int k = 0; k < aNode.getChilds().size(); k++) {
						XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
						if ("refData".equals(kNode.getNodeName())) {
							XMLNode fieldNode = new XMLNode("field");
							if (kNode.getAttrValue("srcDataName") != null) {
								fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
								fieldNode.setAttrValue("dstName", id + "." + kNode.getAttrValue("refId"));
							} else {
								fieldNode.setAttrValue("id", kNode.getAttrValue("refId"));
								fieldNode.setAttrValue("dstName", id + "." + kNode.getAttrValue("refId"));
							}
							// type and required come from the parent refData here, not from the
							// nested one.
							fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
							fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
							kCollNode.add(fieldNode);
						}
					}
				} else {
					XMLNode fieldNode = new XMLNode("field");
					// For a single refData, dstName is set only when srcDataName gives a different
					// source id.
					if (aNode.getAttrValue("srcDataName") != null) {
						fieldNode.setAttrValue("id", aNode.getAttrValue("srcDataName"));
						fieldNode.setAttrValue("dstName", aNode.getAttrValue("refId") );
						
					} else {
						fieldNode.setAttrValue("id", aNode.getAttrValue("refId"));
					}
					fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
					fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
					kCollNode.add(fieldNode);
				}
			} else if ("refColl".equals(aNode.getNodeName())) {
				// A refColl becomes an iColl with the collection's refId, holding one kColl of
				// fields built from its refData children.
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
						} else {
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
	 * Transitions without condition and retValue are moved behind the others
	 * before the refFlow node is built.
	 */
	private XMLNode buildFlowNode(XMLNode node, XMLNode modelNode) {
		XMLNode flowNode = new XMLNode("refFlow");
		flowNode.setAttrValue("flowId", node.getAttrValue("id"));
		// op falls back to refId when the flow has no op attribute.
		if (node.getAttrValue("op") != null) {
			flowNode.setAttrValue("op", node.getAttrValue("op"));
		} else {
			flowNode.setAttrValue("op", node.getAttrValue("refId"));
		}
		int n = node.getChilds().size();
		for (int i = 0; i < n; i++) {
			XMLNode transitionNode = (XMLNode) node.getChilds().elementAt(i);
			if ("transition".equalsIgnoreCase(transitionNode.getNodeName())) {
				String condition = transitionNode.getAttrValue("condition");
				String retValue = transitionNode.getAttrValue("retValue");
				// A transition is unconditional when both condition and retValue are blank. It is
				// moved to the end of the model node's own child list, keeping the relative order,
				// e.g. [T1 unconditional, T2 conditional] becomes [T2, T1].
				if ((condition == null || condition.trim().length() == 0) && (retValue == null || retValue.trim().length() == 0)) {
					node.getChilds().remove(transitionNode);
					node.getChilds().add(transitionNode);
					// Revisits the index now holding the next child and shrinks the bound, so
					// moved transitions are not examined again.
					i--;
					n--;
				}
			}
		}		
		for (int i = 0; i < node.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) node.getChilds().get(i);
			if ("transition".equals(aNode.getNodeName())) {
				XMLNode transitionNode = new XMLNode("transition");
				flowNode.add(transitionNode);
				String retValue = aNode.getAttrValue("retValue");
				// A retValue such as ok becomes the condition $retValue='ok' and takes precedence
				// over any condition attribute.
				if (retValue != null && retValue.trim().length() != 0) {
					retValue = "$retValue='" + retValue + "'";
					transitionNode.setAttrValue("condition", retValue);
				} else {
					transitionNode.setAttrValue("condition", aNode.getAttrValue("condition"));
				}				
				XMLNode viewNode = modelNode.findChildNodeNamed(aNode.getAttrValue("dest"));
				// dest names a model node, and the output takes that node's jspFile as the target.
				transitionNode.setAttrValue("dest", viewNode.getAttrValue("jspFile"));
			}
		}
		return flowNode;
	}
	
}
