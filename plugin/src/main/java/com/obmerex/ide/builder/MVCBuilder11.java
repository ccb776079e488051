/*
 * Turns an MVC model definition file into an action context file. buildMVCModel loads the source
 * XML and hands each top-level action element to buildAction. It then saves the collected
 * actionDefines tree under dstPath, using the source's base name plus .xml. buildAction resolves
 * each reference of an action against the top-level elements of the same model and appends flows,
 * chart views, JSP views, wizard page chains and model updaters to that action's output node
 * through the build helpers. The model definition node serves every helper as the lookup table for
 * reference destinations, and buildChartNode changes the node it reads.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class MVCBuilder11 extends MVCBuilder {
	private XMLNode dataDictionary;
	private XMLNode flow;
	private EditorProfile dataEditorProfile;
	private EditorProfile flowEditorProfile;
	
	public void buildMVCModel(String srcFile) {
		this.srcFileName = srcFile;
		try {
			reportProgress("Load MVC model file: " + srcFile, 1);
			String projectName = dstPath;
			String prjHome = IDEContent.getGroupId(this.srcFileName);
			XMLNode modelDefNode = loadXMLContent(this.srcFileName);
			// A null load result ends the build here, so neither the output file nor the finished
			// progress message is produced.
			if (modelDefNode == null)
				return;
			reportProgress(Messages.getString("MCITransactionBuilder.Build_the_trx_..._2"), 1);
			//读取上下文数据类型的定义文件
			String contextFile = modelDefNode.getAttrValue("contextFile");
			//为MVC模型建立上下文定义
			XMLNode contextNode = new XMLNode();
			contextNode.setNodeName("actionDefines");
			// 获取所有的Action
			ArrayList actions = new ArrayList();
			// Only direct children named action are built; other top-level elements are reached
			// only through references that name them.
			for (int i = 0; i < modelDefNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) modelDefNode.getChilds().elementAt(i);
				if ("action".equals(node.getNodeName())) {
					actions.add(node);
				}
			}
			// Counting the actions first lets beginWork receive the total, and each step then
			// reports i + 1 against it.
			beginWork("Building the model...", actions.size());
			for (int i = 0; i < actions.size(); i++) {
				XMLNode actionNode = (XMLNode) actions.get(i);
				buildAction(actionNode, modelDefNode, contextNode);
				reportProgress("bulid Action " + actionNode.getAttrValue("id"), i + 1);
			}
			//Save the content
			File file = new File(srcFile);
			String fileName = file.getName();
			// The source name must contain a dot, otherwise lastIndexOf gives -1, substring throws
			// and the catch below reports a failure; for model.mvc the output is
			// dstPath/model.xml.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			saveXMLFile(dstPath + "/" + fileName + ".xml", contextNode);
		} catch (Exception e) {
			// Any exception aborts the remaining actions and nothing is saved, but the finished
			// message after the catch is still reported.
			e.printStackTrace();
			super.reportProblem(2,
				"failed to build the MVC model" + e, this.srcFileName);
		}
		reportProgress(Messages.getString("MCITransactionBuilder.Build_finished._4"), 10);
	}

	/**
	 * The output action node is looked up by id in contextNode and its children are cleared if it
	 * already exists, so a repeated action id ends with only the last definition's content.
	 */
	private void buildAction(XMLNode actionNode, XMLNode modelDefNode, XMLNode contextNode) {
		String actionId = actionNode.getAttrValue("id");
		this.reportProgress("bulid Action " + actionId);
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
		// Layout and name attributes are skipped; everything else, including id, type and endValue
		// again, is copied from the source action.
		this.copyNodeAttributes(actionNode, ctxActionNode, "x;y;width;height;name;");
		for (int i = 0; i < actionNode.getChilds().size(); i++) {
			XMLNode aRef = (XMLNode) actionNode.getChilds().get(i);
			if (aRef.getNodeName().equals("selfDefNode")) {
				// Only the first child of a selfDefNode is taken, and it is added as it is rather
				// than rebuilt.
				XMLNode selfDefNode = aRef.getFirstNode();
				if (selfDefNode != null)
					ctxActionNode.add(selfDefNode);
			} else if ("reference".equals(aRef.getNodeName())) {
				// A reference whose dest matches no top-level element of the model is skipped
				// without a report.
				XMLNode refNode = modelDefNode.findChildNodeNamed(aRef.getAttrValue("dest"));
				if (refNode != null) {
					XMLNode jspNode = null;
					if (refNode.getNodeName().equals("flow")) {
						XMLNode flowNode = buildFlowNode(refNode, modelDefNode);
						XMLNode refFlow = new XMLNode("refFlow");
						ctxActionNode.add(flowNode);
					} else if (refNode.getNodeName().equals("chartView")) {
						XMLNode chartNode = buildChartNode(refNode);
						ctxActionNode.add(chartNode);
						continue;
					} else {
						if (refNode.getNodeName().equals("jspWizzardView")) {
							// After this call refNode is the last wizard page of the chain, still
							// named jspWizzardView, so the view branch below does not run and
							// jspNode stays null. Only that page's flow references are added here,
							// because the wizard pages' updaters were already added inside
							// buildWizardNode.
							refNode = buildWizardNode(refNode, modelDefNode, ctxActionNode, 0);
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
										XMLNode flowNode = buildFlowNode(dstNode, modelDefNode);
										XMLNode refFlow = new XMLNode("refFlow");
										ctxActionNode.add(flowNode);
									} else {
										// Non-flow targets become model updaters only under a
										// plain view, and they are tagged with that view's id as
										// viewId.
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
	 * Appends one jspWizzardView entry per page, recursing through references to further pages,
	 * and returns the last page reached, or refNode itself if it refers to no further page.
	 * pageIndex is written before the post-increment, so the first page gets 0, the page it
	 * references gets 1, and so on. Two wizard references from the same page both get the same
	 * next index.
	 */
	private XMLNode buildWizardNode(XMLNode refNode, XMLNode modelDefNode,
		XMLNode ctxActionNode, int pageIndex) {
		XMLNode wizardNode = new XMLNode("jspWizzardView");
		wizardNode.setAttrValue("id", refNode.getAttrValue("id"));
		wizardNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
		wizardNode.setAttrValue("pageIndex", String.valueOf(pageIndex++));
		// The page is added before recursing, so pages appear in the action in chain order.
		ctxActionNode.add(wizardNode);
		XMLNode retNode = refNode;
		for (int k = 0; k < refNode.getChilds().size(); k++) {
			XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
			if ("reference".equals(vrNode.getNodeName())) {
				XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
				if (dstNode != null) {
					if ("jspWizzardView".equals(dstNode.getNodeName())) {
						 retNode = buildWizardNode(dstNode, modelDefNode, ctxActionNode, pageIndex);
					} else if ("modelUpdater".equals(dstNode.getNodeName())) {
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
	 * The layout attributes are set to null on the model's own node before copying, so the chart
	 * entry carries no geometry and the source node is changed as well.
	 */
	private XMLNode buildChartNode(XMLNode node) {
		XMLNode chartNode = new XMLNode("chartView");
		node.setAttrValue("x",null);
		node.setAttrValue("y",null);
		node.setAttrValue("height",null);
		node.setAttrValue("width",null);
		chartNode.copyFromNode(node);
		return chartNode;
	}

	/**
	 * 复制一个节点的属性到另一个节点<br/>
	 * 将srcNode节点上的属性复制到dstNode，exclude指定需要忽略的属性，xelt:<br/>
	 * exclude="attr1;attr2;"
	 * @param srcNode
	 * @param dstNode
	 * @param exclude
	 */
	private void copyNodeAttributes(XMLNode srcNode, XMLNode dstNode, String exclude) {
		// Exclusion is a substring test on the name plus ';', so each listed name must end with
		// ';'. An attribute whose name is the tail of a listed one, such as eight against height;,
		// is skipped too.
		Enumeration keys = srcNode.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String attrName = (String) keys.nextElement();
			if (exclude.indexOf(attrName + ";") != -1)
				continue;
			String value = srcNode.getAttrValue(attrName);
			dstNode.setAttrValue(attrName, value);
		}
	}

	/**
	 * Builds a modelUpdator whose single kColl lists the fields mapped by the node's datas child;
	 * without datas, or with an empty datas, the kColl stays empty.
	 */
	private XMLNode buildModelUpdaterNode(XMLNode node) {
		XMLNode updaterNode = new XMLNode("modelUpdator");
		String classStr = node.getAttrValue("class");
		if (classStr != null && classStr.length() > 0)
			updaterNode.setAttrValue("class", classStr);
		XMLNode datasNode = node.getChild("datas");
		XMLNode kCollNode = new XMLNode("kColl");
		updaterNode.add(kCollNode);
		if (datasNode == null || datasNode.getChilds().size() == 0) {
		
		} else {
			for (int i = 0; i < datasNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) datasNode.getChilds().get(i);
				if ("refData".equals(aNode.getNodeName())) {
					// A refData with two or more children is a group: each nested refData becomes
					// a field whose dstName is the group refId, a dot and its own refId, while
					// type and required come from the group. For example, refId cust with children
					// name and age yields fields mapped to cust.name and cust.age.
					if (aNode.getChilds().size() > 1) {
						String id = aNode.getAttrValue("refId");
						for (int k = 0; k < aNode.getChilds().size(); k++) {
							XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
							if ("refData".equals(kNode.getNodeName())) {
								XMLNode fieldNode = new XMLNode("field");
								//支持下一层字段改映射名字的属性
								if(kNode.getAttrValue("srcDataName")!=null){
									fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
									fieldNode.setAttrValue(
									"dstName",
									id + "." + kNode.getAttrValue("refId"));
								}else{
									fieldNode.setAttrValue("id", kNode.getAttrValue("refId"));
									fieldNode.setAttrValue(
									"dstName",
									id + "." + kNode.getAttrValue("refId"));
								}
								fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
								fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
								kCollNode.add(fieldNode);
							}
						}
					} else {
						// With zero or one child the refData is a single field, any child is
						// ignored, and dstName is set only when srcDataName renames it.
						XMLNode fieldNode = new XMLNode("field");
						//支持一个节点改映射名字
						if(aNode.getAttrValue("srcDataName")!=null){
							fieldNode.setAttrValue("id", aNode.getAttrValue("srcDataName"));
							fieldNode.setAttrValue("dstName", aNode.getAttrValue("refId"));
						}else{
							fieldNode.setAttrValue("id", aNode.getAttrValue("refId"));
						}
						fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
						fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
						kCollNode.add(fieldNode);
					}
				} else if ("refColl".equals(aNode.getNodeName())) {
					// A refColl becomes an iColl holding one kColl; unlike a grouped refData, each
					// field keeps its own type and required and its dstName is the bare refId.
					XMLNode iCollNode = new XMLNode("iColl");
					kCollNode.add(iCollNode);
					iCollNode.setAttrValue("id", aNode.getAttrValue("refId"));
					XMLNode kColl = new XMLNode("kColl");
					iCollNode.add(kColl);
					for (int k = 0; k < aNode.getChilds().size(); k++) {
						XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
						if ("refData".equals(kNode.getNodeName())) {
							XMLNode fieldNode = new XMLNode("field");
							//如果设置了引用的映射名字则使用dstName参数传递
							if(kNode.getAttrValue("srcDataName")!=null){
								fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
								fieldNode.setAttrValue("dstName", kNode.getAttrValue("refId"));
							}else{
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
		return updaterNode;
	}

	/**
	 * Produces a refFlow whose op is the op attribute, or refId when op is absent, and whose
	 * transitions become conditions with JSP destinations.
	 */
	private XMLNode buildFlowNode(XMLNode node, XMLNode modelNode) {
		//为flow设置ID并调整转移规则的顺序
		XMLNode flowNode = new XMLNode("refFlow");
		flowNode.setAttrValue("flowId", node.getAttrValue("id"));
		if(node.getAttrValue("op")!=null){
			flowNode.setAttrValue("op", node.getAttrValue("op"));
		}else{
			flowNode.setAttrValue("op", node.getAttrValue("refId"));
		}
		// The first pass moves every transition with neither condition nor retValue to the end of
		// the child list, keeping their relative order, so default transitions come last. i and
		// count drop after each move so the element shifted into slot i is checked and moved ones
		// are not revisited. For [A blank, B retValue ok], A moves, the list becomes [B, A], i
		// returns to 0 and count becomes 1, so only B is checked next.
		int count = node.getChilds().size();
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
			if ("transition".equals(aNode.getNodeName())) {
				XMLNode transitionNode = new XMLNode("transition");
				flowNode.add(transitionNode);
				String retValue = aNode.getAttrValue("retValue");
				if (retValue != null && retValue.trim().length() != 0) {
					// A retValue takes precedence over any condition; retValue ok gives
					// $retValue='ok'.
					retValue = "$retValue='" + retValue + "'";
					transitionNode.setAttrValue("condition", retValue);
				} else {
					transitionNode.setAttrValue("condition", aNode.getAttrValue("condition"));
				}
				// The dest must name a top-level model element; otherwise viewNode is null and the
				// NullPointerException ends the whole build through buildMVCModel's catch.
				XMLNode viewNode = modelNode.findChildNodeNamed(aNode.getAttrValue("dest"));
				transitionNode.setAttrValue("dest", viewNode.getAttrValue("jspFile"));
			}
		}
		return flowNode;
	}
}
