/*
 * Compiles a teller transaction definition, read as XML, into runtime configuration.
 * buildTellerTransaction loads the source and builds, in memory, a ClientOperation node holding
 * its flow or state machine steps, an operation context, a kColl of private data items, service
 * nodes and message formats, then saves them together as <trxCode>CltOp.xml. Build state lives in
 * instance fields (TellerTrxNode, trxNode, operationNode, contextNode) that the private helpers
 * fill in place, so they depend on the order in which buildTellerTransaction calls them. The
 * setters must supply the dictionaries, package types, common flow and state machine documents and
 * editor profiles first, because the build dereferences them without null checks. buildTellerView
 * and buildTellerReceipt reload a source and write one file per view or receipt, and
 * buildTellerReceiptReference reuses the nodes left by the previous transaction build.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 生成柜面交易配置文件生成器,包括上下文定义，数据项定义，格式定义， 业务操作定义，打印配置定义等
 */
public class TellerTransactionBuilder extends AbstractBuilder {
	/**
	 * Source path of the current transaction build, passed to every reportProblem so that helper
	 * problems point back at this file; buildTellerView and buildTellerReceipt report against
	 * their own srcFile argument instead.
	 */
	private String srcFileName = null;
	/**
	 * Looked up by refId in buildData and handed to every FormatGenerator, so it must be set
	 * before any build that has data items or formats.
	 */
	private XMLNode dataDictionary;
	private XMLNode fmtHeader;
	/**
	 * Searched by package type name; the fmtGenClass attribute of the matching child names the
	 * FormatGenerator class that buildFormats and genPackageFmt instantiate.
	 */
	private XMLNode packageType;

	private XMLNode service;
	/**
	 * Common flow document searched by refFlow id; it is only read when the source has
	 * refToMainFlow="true".
	 */
	private XMLNode flow;

	private EditorProfile dataEditorProfile;
	/**
	 * Maps each flow element name to its implClass; every step built by buildOperationFlow and
	 * buildOpFlow asks it, so it must be set before compiling a flow.
	 */
	private EditorProfile flowEditorProfile;
	private EditorProfile serviceEditorProfile;

	private XMLLoader xmlLoader = null;

	/**
	 * Loaded source document; buildTellerTransaction, buildTellerView and buildTellerReceipt each
	 * replace it, and buildTellerReceiptReference reads whatever the last of them loaded.
	 */
	private XMLNode TellerTrxNode; // 交易配置文档
	/**
	 * Output root collected in memory and saved as <trxCode>CltOp.xml; the operation, context,
	 * data kColl, services, formats and device definition sit side by side under it.
	 */
	private XMLNode trxNode; // 交易定义文档

	/**
	 * Created only after the flow is built, so code that adds refService entries (buildServices,
	 * the device section, buildTellerReceiptReference) has to run after its creation.
	 */
	private XMLNode contextNode; // 交易上下问定义节点
	/**
	 * Operation node of the current build; the flow builders may rename it to StateMachineOp or to
	 * the flow's implClass, and buildFormats appends refFormat children to it.
	 */
	private XMLNode operationNode; // 操作定义节点

	/**
	 * These two profiles and the two common nodes below are only passed unchanged to the
	 * StateMachineBuilder created in buildStateMachineFlow.
	 */
	private EditorProfile stateMachineProfile;
	private EditorProfile stateProfile;

	private XMLNode commonStates;
	private XMLNode commonStateMachineNode;

	private boolean buildStateMachineAsOperation = false;

	/**
	 * 设定是否编译包方式状态机为操作定义
	 */
	public void setBuildStateMachineAsOperation(boolean value) {
		buildStateMachineAsOperation = value;
	}

	/**
	 * 设置公共状态机配置文档对象
	 * 
	 * @param node
	 */
	public void setCommonStateMachine(XMLNode node) {
		this.commonStateMachineNode = node;
	}

	/**
	 * 设置状态机配置编辑器属性Profile
	 * 
	 * @param prof
	 */
	public void setStateMachineEditorProfile(EditorProfile prof) {
		stateMachineProfile = prof;
	}

	/**
	 * 设置状态机状态配置编辑器属性Profile
	 * 
	 * @param prof
	 */
	public void setStateEditorProfile(EditorProfile prof) {
		stateProfile = prof;
	}

	/**
	 * 设置公共状态定义文档对象
	 * 
	 * @param node
	 */
	public void setCommonStates(XMLNode node) {
		commonStates = node;
	}

	/**
	 * 设置流程配置编辑器属性Profile
	 * 
	 * @param prof
	 */
	public void setFlowEditorProfile(EditorProfile prof) {
		flowEditorProfile = prof;
	}

	/**
	 * 设置服务配置编辑器属性Profile
	 * 
	 * @param prof
	 */
	public void setServiceEditorProfile(EditorProfile prof) {
		serviceEditorProfile = prof;
	}

	/**
	 * 设置数据定义配置编辑器属性Profile
	 * 
	 * @param prof
	 */
	public void setDataDictionaryEditorProfile(EditorProfile prof) {
		dataEditorProfile = prof;
	}

	/**
	 * 设置Data Dictionary文档对象
	 * 
	 * @param node
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	/**
	 * 设置报文头文档定义对象
	 * 
	 * @param node
	 */
	public void setFmtHeader(XMLNode node) {
		fmtHeader = node;
	}

	/**
	 * 设置PackageType文档定义对象
	 * 
	 * @param node
	 */
	public void setPackageType(XMLNode node) {
		packageType = node;
	}

	/**
	 * 开始编译指定的柜面交易配置文件
	 * 
	 * @param srcFile
	 */
	public void buildTellerTransaction(String srcFile) {
		// Stored first so that every problem reported during this build, including those raised
		// inside the helpers, names this source file.
		srcFileName = srcFile;
		try {
			reportProgress(Messages.getString("TellerTransactionBuilder.Load_Teller_Transaction_File_..._1")); //$NON-NLS-1$

			// Output directory defaults to dstPath; a non-empty classify attribute moves it to a
			// subfolder, e.g. dstPath "out" and classify "dep" give "out/dep".
			String filePath = this.dstPath;

			// A fresh root per build keeps nodes from an earlier source out of this output.
			trxNode = new XMLNode();
			trxNode.setNodeName("SelfDefinedOp.xml"); //$NON-NLS-1$

			TellerTrxNode = this.loadXMLContent(srcFile);

			reportProgress(Messages.getString("TellerTransactionBuilder.Build_the_trx..._2"), 1); //$NON-NLS-1$

			// 检验是否存在classify设置
			String classify = null;
			// If reading classify or creating the folder throws, the problem is reported and the
			// build goes on; filePath stays at dstPath when the exception comes before the
			// reassignment.
			try {
				classify = TellerTrxNode.getAttrValue("classify"); //$NON-NLS-1$
				super.createFolder(classify);
				if (classify != null && classify.length() > 0) {
					filePath = this.dstPath + "/" + classify; //$NON-NLS-1$
				}
			} catch (Exception e) {
				super.reportProblem(
						2,
						Messages.getString("TellerTransactionBuilder.Faild_to_create_classify_folder_[_4") + classify + "]. Exception: " + e, srcFileName); //$NON-NLS-1$ //$NON-NLS-2$

			}

			// trxCode seeds every generated id: with "T100" the operation is "T100CltOp", its
			// context "T100CltCtx", the data kColl "T100CltData" and the output file
			// "T100CltOp.xml".
			String trxCode = TellerTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$

			operationNode = new XMLNode();
			operationNode.setNodeName("ClientOperation"); //$NON-NLS-1$
			operationNode.setAttrValue("id", trxCode + "CltOp"); //$NON-NLS-1$ //$NON-NLS-2$
			operationNode.setAttrValue("operationContext", trxCode + "CltCtx"); //$NON-NLS-1$ //$NON-NLS-2$

			// serverOperation is written only for a non-empty srvTrxCode, e.g. "S200" gives
			// serverOperation="S200SrvOp"; otherwise the attribute is absent.
			String srvTrxCode = TellerTrxNode.getAttrValue("srvTrxCode"); //$NON-NLS-1$
			if (srvTrxCode != null && srvTrxCode.length() > 0) {
				operationNode.setAttrValue("serverOperation", srvTrxCode + "SrvOp"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// 生成操作流程
			buildTransactionFlow();
			// The flow builders only touch operationNode, so building the flow before the context
			// exists is fine; appending here makes the operation the first element of trxNode.
			trxNode.add(operationNode);

			// 创建上下文描述节点
			reportProgress(Messages.getString("TellerTransactionBuilder.Build_Teller_Transaction_Context_3")); //$NON-NLS-1$
			// The id equals the operationContext attribute set on the operation above, which is
			// how the operation finds this context; both must change together.
			contextNode = new XMLNode();
			contextNode.setNodeName("context"); //$NON-NLS-1$
			contextNode.setAttrValue("id", trxCode + "CltCtx"); //$NON-NLS-1$ //$NON-NLS-2$
			contextNode.setAttrValue("type", "op"); //$NON-NLS-1$ //$NON-NLS-2$
			contextNode.setAttrValue("parent", "sessionCtx"); //$NON-NLS-1$ //$NON-NLS-2$

			// refKColl ties the context to the data kColl below through the shared id
			// trxCode+"CltData".
			XMLNode refDataNode = new XMLNode();
			refDataNode.setNodeName("refKColl"); //$NON-NLS-1$
			refDataNode.setAttrValue("refId", trxCode + "CltData"); //$NON-NLS-1$ //$NON-NLS-2$

			contextNode.add(refDataNode);
			trxNode.add(contextNode);

			// 创建上下文数据节点
			XMLNode dataNode = new XMLNode();
			dataNode.setNodeName("kColl"); //$NON-NLS-1$
			dataNode.setAttrValue("id", trxCode + "CltData"); //$NON-NLS-1$ //$NON-NLS-2$

			// Only dictionary entries marked private are written into this kColl; shared items are
			// not copied.
			buildData(dataNode);

			// Append order fixes the order in the output: operation, context, data kColl, then the
			// service nodes and formats added by the next two calls, then the device definition.
			trxNode.add(dataNode);

			// 创建服务节点
			buildServices();

			// 创建fmts
			buildFormats();

			// 设备输出定义
			XMLNode deviceDefNode = TellerTrxNode
					.findChild("DeviceOutDefine"); //$NON-NLS-1$
			// The source DeviceOutDefine is reused as output after its id is forced to
			// deviceAccessSvc, the id the refService below points at; it is only added when
			// present.
			if (deviceDefNode != null) {
				deviceDefNode.setAttrValue("id", "deviceAccessSvc"); //$NON-NLS-1$ //$NON-NLS-2$
				for (int i = 0; i < deviceDefNode.getChilds().size(); i++) {
					XMLNode aNode = (XMLNode) deviceDefNode.getChilds()
							.elementAt(i);
					if ("DeviceDefine".equals(aNode.getNodeName()) //$NON-NLS-1$
							&& "receipt".equals(aNode.getAttrValue("type"))) { //$NON-NLS-1$ //$NON-NLS-2$
						String refFileName;
						// Only DeviceDefine children of type receipt are rewritten, so their refId
						// matches the receipt file names: classify "dep", trxCode "T100", refId
						// "Rcpt" gives "dep/T100Rcpt", or "T100Rcpt" with no classify.
						if (classify != null && classify.length() > 0) {
							refFileName = classify
									+ "/" + trxCode + aNode.getAttrValue("refId"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						} else {
							refFileName = trxCode
									+ aNode.getAttrValue("refId"); //$NON-NLS-1$
						}

						aNode.setAttrValue("refId", refFileName); //$NON-NLS-1$
					}
				}
				// 修改OperationContext
				trxNode.add(deviceDefNode);

				// A refService of type SVC makes deviceAccessSvc reachable from the operation
				// context.
				XMLNode refSvcNode = new XMLNode();
				refSvcNode.setNodeName("refService"); //$NON-NLS-1$
				refSvcNode.setAttrValue("refId", "deviceAccessSvc"); //$NON-NLS-1$ //$NON-NLS-2$
				refSvcNode.setAttrValue("alias", "deviceAccessSvc"); //$NON-NLS-1$ //$NON-NLS-2$
				refSvcNode.setAttrValue("type", "SVC"); //$NON-NLS-1$ //$NON-NLS-2$
				contextNode.add(refSvcNode);
			}

			// With filePath "out/dep" and trxCode "T100" the file is "out/dep/T100CltOp.xml".
			String fileName = filePath + "/" + trxCode + "CltOp.xml"; //$NON-NLS-1$ //$NON-NLS-2$
			saveXMLFile(fileName, trxNode);

		} catch (Exception e) {
			// Any exception thrown before saveXMLFile is reported at level 2, and then nothing is
			// saved for this source.
			super.reportProblem(
					2,
					Messages.getString("TellerTransactionBuilder.Failed_to_build_the_Teller_transaction_!_Exception___31") + e, srcFileName); //$NON-NLS-1$
		}
		// Runs after both success and failure, so the final progress step is always reported.
		reportProgress(Messages.getString("TellerTransactionBuilder.Build_finished._4"), 10); //$NON-NLS-1$
	}

	/**
	 * Each non-text child of services is added to trxNode as it stands and gets a matching
	 * refService of type prv in the context, with refId and alias both equal to the service id;
	 * e.g. id "acctSvc" gives refService refId="acctSvc" alias="acctSvc".
	 */
	private void buildServices() {
		reportProgress(Messages.getString("TellerTransactionBuilder.Build_Teller_Transaction_Service_5"), 3); //$NON-NLS-1$
		XMLNode servicesNode = TellerTrxNode.getChild("services"); //$NON-NLS-1$
		// With no services section, or one without children, nothing is added to trxNode or the
		// context.
		if (servicesNode == null || servicesNode.getChilds() == null) {
			return;
		}
		for (int i = 0; i < servicesNode.getChilds().size(); i++) {
			XMLNode serviceNode = (XMLNode) servicesNode.getChilds()
					.elementAt(i);
			if ("#text".equals(serviceNode.getNodeName())) { //$NON-NLS-1$
				continue;
			}

			String svcId = serviceNode.getAttrValue("id"); //$NON-NLS-1$
			trxNode.add(serviceNode);

			XMLNode refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refService"); //$NON-NLS-1$
			refSvcNode.setAttrValue("refId", svcId); //$NON-NLS-1$

			refSvcNode.setAttrValue("alias", svcId); //$NON-NLS-1$
			refSvcNode.setAttrValue("type", "prv"); //$NON-NLS-1$ //$NON-NLS-2$
			contextNode.add(refSvcNode);
		}
	}

	private void buildTransactionFlow() {
		reportProgress(Messages.getString("TellerTransactionBuilder.Build_Teller_Transaction_Flow_6")); //$NON-NLS-1$
		// Only the exact value "true" selects the state machine path; an absent attribute or any
		// other value compiles an operation flow.
		String useStateMachine = TellerTrxNode.getAttrValue("useStateMachine"); //$NON-NLS-1$

		// 如果启用状态机支持
		if (useStateMachine != null && "true".equals(useStateMachine)) { //$NON-NLS-1$
			// 生成状态机操作流程节点
			buildStateMachineFlow();
		} else {
			buildOperationFlow();
		}
	}

	// 构建Operation流程
	private void buildOperationFlow() {
		// 柜面交易对应的客户端操作引用主流程配置定义
		if ("true".equals(TellerTrxNode.getAttrValue("refToMainFlow"))) { //$NON-NLS-1$ //$NON-NLS-2$
			// Reference path: the operation points at a common flow through refFlow, and the
			// extendFlow children add extra steps; this branch returns at its end, so privateFlow
			// is never compiled here.
			XMLNode refFlowNode = TellerTrxNode.getChild("refFlow"); //$NON-NLS-1$
			if (refFlowNode == null) {
				// 应该是错误的配置
				String msg = Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_Define_fine_[_16") //$NON-NLS-1$
						+ Messages.getString("MCITransactionBuilder.]_refFlow_not_defined_!_17"); //$NON-NLS-1$
				// A missing refFlow child is only reported; the extendFlow steps below are still
				// built.
				super.reportProblem(2, msg, srcFileName);
			} else {
				String flowId = refFlowNode.getAttrValue("refId"); //$NON-NLS-1$
				if (flowId == null) {
					String msg = Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_Define_fine_[_20") //$NON-NLS-1$
							+ Messages
									.getString("MCITransactionBuilder.]_refFlow_node__s_refId_not_defined_!_21"); //$NON-NLS-1$
					super.reportProblem(2, msg,
							srcFileName);
				} else {
					// flow must be set through setFlow before this point. For each attr declared
					// in the common flow's attributes node, the value with the same id is copied
					// from refFlow onto the operation; a common flow without one copies nothing.
					operationNode.setAttrValue("refFlow", flowId); //$NON-NLS-1$
					XMLNode comFlowNode = flow.findChildNode(flowId);
					if (comFlowNode != null) {
						XMLNode attrsNode = comFlowNode.getChild("attributes"); //$NON-NLS-1$
						for (int i = 0; attrsNode != null && i < attrsNode.getChilds().size(); i++) {
							XMLNode attrNode = (XMLNode) attrsNode.getChilds()
									.elementAt(i);
							if ("attr".equals(attrNode.getNodeName())) { //$NON-NLS-1$
								String attrId = attrNode.getAttrValue("id"); //$NON-NLS-1$
								// e.g. an attr with id "timeout" in the common flow copies
								// refFlow's timeout="30" to the operation as timeout="30".
								operationNode.setAttrValue(attrId, refFlowNode
										.getAttrValue(attrId));
							}
						}
					} else {
						String msg = "Operation define refer to not defined comm flow def: " //$NON-NLS-1$
								+ flowId;
						super.reportProblem(2, msg,
								srcFileName);
					}
				}
			}

			reportProgress(
					Messages.getString("MCITransactionBuilder.Buidl_MCI_Transaction_Flow_6"), 2); //$NON-NLS-1$
			// The extend flow supplies the extra steps of the reference path; each of its children
			// named extendFlow becomes one opStep.
			XMLNode flowNode = TellerTrxNode.findChildNode("flow", "extendFlow"); //$NON-NLS-1$ //$NON-NLS-2$

			for (int k = 0; k < flowNode.getChilds().size(); k++) {
				XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(k);
				// Every step here looks up the profile element "extendFlow", so all of them share
				// one implClass; buildOpFlow then turns each step's own children into nested
				// steps.
				if (!"extendFlow".equals(actionNode.getNodeName())) { //$NON-NLS-1$
					continue;
				}
				XMLNode stepNode = new XMLNode();
				stepNode.setNodeName("opStep"); //$NON-NLS-1$

				stepNode.setAttrValue("id", actionNode.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$

				operationNode.add(stepNode);

				if (flowEditorProfile.getElement(actionNode.getNodeName()) != null) {
					stepNode.setAttrValue(
							"implClass", flowEditorProfile.getElement( //$NON-NLS-1$
									actionNode.getNodeName()).getImplClass());
				} else {
					super
							.reportProblem(
									2,
									Messages.getString("MCITransactionBuilder.No_set_implement_class_for_OpStep[_7") + actionNode.getNodeName() + "]!", "");
				}
				buildOpFlow(stepNode, actionNode);
			}
			return;
		}

		// 非引用流程定义编译
		// 交易内嵌流程定义编译
		XMLNode flowNode = TellerTrxNode.findChildNode("flow", // $NON-NLS-1$
				"privateFlow"); //$NON-NLS-1$

		// 兼容处理
		if (flowNode == null) {
			// Fallback when no privateFlow is found: a plain flow child is compiled unless its id
			// is extendFlow, because that flow only belongs to the reference path.
			flowNode = TellerTrxNode.getChild("flow");//$NON-NLS-1$
			if (flowNode != null) {
				if ("extendFlow".equals(flowNode.getAttrValue("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
		}

		if (flowNode == null || flowNode.getChilds() == null) {
			return;
		}

		// A non-empty implClass on the flow renames the operation element itself, so the output
		// element is that class name instead of ClientOperation.
		String flowImplClass = flowNode.getAttrValue("implClass");//$NON-NLS-1$
		if (flowImplClass != null && flowImplClass.length() > 0) {
			// 重新定义opration节点类型
			operationNode.setNodeName(flowImplClass);
		}

		if (flowNode.getChilds() == null)
			return;

		// The private flow's steps go directly under the operation node, not under a wrapper step.
		reportProgress(
				Messages.getString("MCITransactionBuilder.Buidl_MCI_Transaction_Flow_6"), 2); //$NON-NLS-1$
		// 设置流程步骤
		buildOpFlow(operationNode, flowNode);
	}

	// 构建操作流程，转换FlowBuilder定义的配置为实际执行的配置
	private void buildOpFlow(XMLNode opNode, XMLNode flowNode) {

		// Recursive conversion of editor flow nodes into runtime steps: each step child becomes a
		// validator or opStep under opNode, its transitions become onXxxDo attributes, and its
		// other children become nested steps through recursion.
		for (int k = 0; k < flowNode.getChilds().size(); k++) {
			XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(k);

			// Attributes blocks, END and validateEnd terminal nodes, document and text nodes, and
			// transitions produce no step; transitions are read from their parent action instead.
			if (actionNode.getNodeName().equals("attributes") || //$NON-NLS-1$
					"END".equals(actionNode.getNodeName()) || //$NON-NLS-1$
					"validateEnd".equals(actionNode.getNodeName()) || //$NON-NLS-1$
					"document".equals(actionNode.getNodeName()) || //$NON-NLS-1$
					"#text".equals(actionNode.getNodeName()) || "transition".equals(actionNode.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
				// 流程步骤
			} else {
				// 创建操作节点（节点类型：opStep或validator）
				// 校验节点（节点类型：validator）
				XMLNode stepNode = new XMLNode();

				// Both kinds take their id from the editor's name attribute; only the element name
				// differs.
				if ("validator".equals(actionNode.getNodeName())) { //$NON-NLS-1$
					stepNode.setNodeName("validator"); //$NON-NLS-1$
					stepNode.setAttrValue("id", actionNode.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// 非校验节点（节点类型：opStep）
					stepNode.setNodeName("opStep"); //$NON-NLS-1$
					// 设置opStep Id属性
					stepNode.setAttrValue("id", actionNode.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// The step is appended before the implClass lookup, so a step whose element is
				// missing from the profile is still kept, without implClass, and only reported.
				opNode.add(stepNode);
				// 设置步骤实现类（柜面Validator/Service或COM构件）
				if (flowEditorProfile.getElement(actionNode.getNodeName()) != null) {
					stepNode.setAttrValue(
							"implClass", flowEditorProfile.getElement( //$NON-NLS-1$
									actionNode.getNodeName()).getImplClass());
				} else {
					super
							.reportProblem(
									2,
									Messages.getString("MCITransactionBuilder.No_set_implement_class_for_OpStep[_7") + actionNode.getNodeName() + "]!", "");//$NON-NLS-4$
				}
				// 复制实现类所需的属性配置
				Enumeration keys = actionNode.getAttrs().keys();
				// All editor attributes except name and the diagram geometry x, y, width and
				// height are copied, e.g. name="chk" x="10" account="A1" gives a step id="chk"
				// account="A1".
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					if (!key.equals("name") && !key.equals("x") && //$NON-NLS-1$ //$NON-NLS-2$
							!key.equals("y") && !key.equals("width") && //$NON-NLS-1$ //$NON-NLS-2$
							!key.equals("height")) { //$NON-NLS-1$
						stepNode.setAttrValue(key, actionNode.getAttrValue(key));
					}
				}

				// 取得流程节点Transition信息
				// 根据transition转换成当前节点服务的OnDo***属性
				if (actionNode.getChilds() != null) {
					for (int j = 0; j < actionNode.getChilds().size(); j++) {

						XMLNode transitionNode = (XMLNode) actionNode
								.getChilds().elementAt(j);
						// Children without dest are ignored. A dest starting with END or
						// validateEnd becomes "end", and an empty id becomes Other: id "Ok" dest
						// "END_1" gives onOkDo="end"; no id with dest "stepB" gives
						// onOtherDo="stepB".
						String dst = transitionNode.getAttrValue("dest"); //$NON-NLS-1$
						String idStr = transitionNode.getAttrValue("id"); //$NON-NLS-1$
						if (dst != null) {
							if (dst.startsWith("END") //$NON-NLS-1$
									|| dst.startsWith("validateEnd")) { //$NON-NLS-1$
								dst = "end"; //$NON-NLS-1$
							}
							if (idStr == null || idStr.length() == 0) {
								idStr = "Other"; //$NON-NLS-1$
							}
							String key = "on" + idStr + "Do"; //$NON-NLS-1$ //$NON-NLS-2$
							stepNode.setAttrValue(key, dst);

						}
					}
					// Recursion uses this action's children; transition children are skipped by
					// the name filter, so only nested step elements add steps under stepNode.
					buildOpFlow(stepNode, actionNode);
				}
			}
		}
	}

	// 构建状态机流程定义
	private void buildStateMachineFlow() {
		// The operation is renamed on this path even when the reference or the embedded state
		// machine turns out to be missing.
		operationNode.setNodeName("StateMachineOp"); //$NON-NLS-1$

		// 如果引用主流程
		String refStateMachineFlag = TellerTrxNode.getAttrValue("refToStateMachine"); //$NON-NLS-1$
		// Reference path: only the refStateMachine attribute is set, from refId; a missing
		// refStateMachine child leaves the operation without steps and with no problem reported.
		if (refStateMachineFlag != null && "true".equals(refStateMachineFlag)) { //$NON-NLS-1$
			XMLNode refStateMachineNode = TellerTrxNode
					.getChild("refStateMachine"); //$NON-NLS-1$
			if (refStateMachineNode == null) {
				// 配置错误
				return;
			}
			String flowID = refStateMachineNode.getAttrValue("refId"); //$NON-NLS-1$
			operationNode.setAttrValue("refStateMachine", flowID); //$NON-NLS-1$
			return;
		}

		// 交易内状态机
		XMLNode stateMachineNode = TellerTrxNode.getChild("StateMachine"); //$NON-NLS-1$
		// Without an embedded StateMachine the operation stays empty and nothing is reported.
		if (stateMachineNode == null) {
			// 配置错误
			return;
		}

		// A new StateMachineBuilder per call gets this builder and the shared profiles and common
		// nodes; only the children of the node it returns are appended to operationNode, so that
		// node's own name and attributes are not used.
		StateMachineBuilder stateMachineBuilder = new StateMachineBuilder();
		stateMachineBuilder.setBuilder(this);
		stateMachineBuilder.setStateEditorProfile(stateProfile);
		stateMachineBuilder.setStateMachineEditorProfile(stateMachineProfile);
		stateMachineBuilder.setCommonStateMachine(commonStateMachineNode);
		stateMachineBuilder.setCommonStates(commonStates);

		XMLNode opNode = stateMachineBuilder
				.buildStateMachine(stateMachineNode);
		for (int i = 0; i < opNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) opNode.getChilds().elementAt(i);
			operationNode.add(aNode);
		}
	}

	/**
	 * 构造交易数据项定义
	 * 
	 * @param dataNode
	 */
	private void buildData(XMLNode dataNode) {
		// Each non-text child of datas is looked up in the dictionary by refId; unknown ids are
		// reported, and a found entry is written only when access is "private" on either the
		// reference or the dictionary entry.
		reportProgress(Messages.getString("TellerTransactionBuilder.Build_Teller_Transaction_Data_13"), 3); //$NON-NLS-1$
		XMLNode datas = TellerTrxNode.getChild("datas"); //$NON-NLS-1$
		if (datas == null || datas.getChilds() == null) {
			return;
		}
		for (int i = 0; i < datas.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode) datas.getChilds().elementAt(i);
			if ("#text".equals(refNode.getNodeName())) { //$NON-NLS-1$
				continue;
			}
			String refId = refNode.getAttrValue("refId"); //$NON-NLS-1$
			// The reference's defaultValue overrides the dictionary value only for top-level
			// fields, because addDataDefine passes null when it recurses into collections.
			String defaultValue = refNode.getAttrValue("defaultValue"); //$NON-NLS-1$
			XMLNode childNode = dataDictionary.findChildNode(refId);
			
			if (childNode == null) {
				String msg = Messages.getString("TellerTransactionBuilder.Error_Teller_Transaction_file_refer_to_unknow_dataDefine_[_86") + refId + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem(2, msg, srcFileName);
			} else {
				// 如果是私有数据项，就需要写入关联到新的交易定义中
				if("private".equals(refNode.getAttrValue("access"))||"private".equals(childNode.getAttrValue("access"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					addDataDefine(dataNode, childNode, defaultValue);
				}
			}
		}
	}

	// 生成报文定义
	// 1．主机请求报文定义 （srvRequest）
	// 2．主机应答报文定义（srvReply）
	// 3．交易交换请求报文定义（每个交易交换可作为一个报文请求定义）（trxLinks）
	// 4．视图中联动交易的输入输出报文（views）
	// 5．公共报文定义（formats）
	private void buildFormats() {
		// Builds formats in this order: srvRequest and srvReply through their package type
		// generators, then trxLinks and view links through one StringFmt generator, then the
		// formats section through genPackageFmt. Every format goes into trxNode and gets a
		// refFormat under the operation.
		reportProgress(Messages.getString("TellerTransactionBuilder.Build_Teller_Transaction_Format_14"), 3); //$NON-NLS-1$
		String trxCode = TellerTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$

		// 请求报文定义
		XMLNode reqNode = TellerTrxNode.getChild("srvRequest"); //$NON-NLS-1$
		// A request section without children produces no request format.
		if (reqNode != null && reqNode.getChilds() != null
				&& reqNode.getChilds().size() > 0) {
			// 请求报文定义类型
			String pkgType = null;

			try {
				// An absent or empty packageType, or an exception while reading it, falls back to
				// StringFmt.
				pkgType = reqNode.getAttrValue("packageType"); //$NON-NLS-1$

				if (pkgType == null || pkgType.length() == 0) {
					pkgType = "StringFmt"; //$NON-NLS-1$
				}
			} catch (Exception e) {
				pkgType = "StringFmt"; //$NON-NLS-1$
			}

			if (pkgType == null) {
				// 取得包类型
				String msg = Messages.getString("TellerTransactionBuilder.Error_Warnning_packageType_not_defined_for_host_Server__s_request_!_96"); //$NON-NLS-1$
				super.reportProblem(2, msg, srcFileName);
				return;
			}

			// 查找对应报文类型节点
			XMLNode pkgNode = packageType.findChildNode(pkgType);
			if (pkgNode == null) {
				String msg = Messages.getString("TellerTransactionBuilder.Error_Unknown_package_type_[_98") + pkgType + Messages.getString("TellerTransactionBuilder.]_for_host_Server__s_request_!_99"); //$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem(2, msg, srcFileName);
			} else {
				// 构造报文定义生成器
				String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$
				if (fmtBuilderClass == null) {
					String msg = Messages.getString("TellerTransactionBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_102") + pkgType + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem(2, msg, srcFileName);
				} else {
					// 构造request包生成定义
					try {
						// With trxCode "T100" the request format id is "T100ReqFmt", referenced
						// from the operation under the name csRequestFormat.
						String fmtId = trxCode + "ReqFmt"; //$NON-NLS-1$
						String fmtName = "csRequestFormat"; //$NON-NLS-1$

						// The class must have a public no-argument constructor and implement
						// FormatGenerator; loading, instantiation or cast failures land in the
						// catch below and drop only the request format.
						FormatGenerator fmtGen = (FormatGenerator) Class.forName(
								fmtBuilderClass).newInstance();
						XMLNode fmtNode = fmtGen.generateFormatNode(reqNode,
								dataDictionary, null);
						fmtNode.setAttrValue("id", fmtId); //$NON-NLS-1$

						// 添加请求报文头定义
						if ("true".equals(reqNode //$NON-NLS-1$
								.getAttrValue("refToHead"))) { //$NON-NLS-1$
							XMLNode refHeadNode = new XMLNode();
							refHeadNode.setNodeName("refFmt"); //$NON-NLS-1$
							refHeadNode
									.setAttrValue("refId", "SisalRequestFmt"); //$NON-NLS-1$ //$NON-NLS-2$

							// 修改head为ref方式
							Vector orgFields = fmtNode.getChild("record") //$NON-NLS-1$
									.getChilds();
							orgFields.insertElementAt(refHeadNode, 0);
						}

						trxNode.add(fmtNode);

						// 添加报文定义
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
						refFmtNode.setAttrValue("name", fmtName); //$NON-NLS-1$
						refFmtNode.setAttrValue("refId", fmtId); //$NON-NLS-1$
						operationNode.add(refFmtNode);
					} catch (Exception e) {
						String msg = Messages.getString("TellerTransactionBuilder.Error_failed_to_build_request_fmt_for_Server_Exception___117") + e; //$NON-NLS-1$
						super.reportProblem(2, msg,
								srcFileName);
						e.printStackTrace();
					}
				}
			}
		}

		// 应答报文定义
		XMLNode repNode = TellerTrxNode.getChild("srvReply"); //$NON-NLS-1$
		// Mirrors the request block, with id trxCode+"RepFmt", name csReplyFormat and the reply
		// header reference.
		if (repNode != null && repNode.getChilds() != null
				&& repNode.getChilds().size() > 0) {
			String pkgType = null;
			try {
				pkgType = repNode.getAttrValue("packageType"); //$NON-NLS-1$

				if (pkgType == null || pkgType.length() == 0) {
					pkgType = "StringFmt"; //$NON-NLS-1$
				}
			} catch (Exception e) {
				pkgType = "StringFmt"; //$NON-NLS-1$
			}
			if (pkgType == null) {
				String msg = Messages.getString("TellerTransactionBuilder.Error_Warnning_packageType_not_defined_for_host_Server__s_reply_!_123"); //$NON-NLS-1$
				super.reportProblem(2, msg, srcFileName);
				return;
			}

			XMLNode pkgNode = packageType.findChildNode(pkgType);
			if (pkgNode == null) {
				String msg = Messages.getString("TellerTransactionBuilder.Error_Unknown_package_type_[_125") + pkgType + Messages.getString("TellerTransactionBuilder.]_for_Server__s_reply_!_126"); //$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem(2, msg, srcFileName);
			} else {
				String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$
				if (fmtBuilderClass == null) {
					String msg = Messages.getString("TellerTransactionBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_129") + pkgType + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem(2, msg, srcFileName);
				} else {
					// 构造反馈包生成定义
					try {
						String fmtId = trxCode + "RepFmt"; //$NON-NLS-1$
						String fmtName = "csReplyFormat"; //$NON-NLS-1$
						FormatGenerator fmtGen = (FormatGenerator) Class.forName(
								fmtBuilderClass).newInstance();
						XMLNode fmtNode = fmtGen.generateFormatNode(repNode,
								dataDictionary, null);
						fmtNode.setAttrValue("id", fmtId); //$NON-NLS-1$

						// 添加反馈报文头定义
						if ("true".equals(repNode //$NON-NLS-1$
								.getAttrValue("refToHead"))) { //$NON-NLS-1$
							XMLNode refHeadNode = new XMLNode();
							refHeadNode.setNodeName("refFmt"); //$NON-NLS-1$
							refHeadNode
									.setAttrValue("refId", "SisalReplyFmt"); //$NON-NLS-1$ //$NON-NLS-2$
							Vector orgFields = fmtNode.getChild("record") //$NON-NLS-1$
									.getChilds();
							orgFields.insertElementAt(refHeadNode, 0);
						}

						trxNode.add(fmtNode);

						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
						refFmtNode.setAttrValue("name", fmtName); //$NON-NLS-1$
						refFmtNode.setAttrValue("refId", fmtId); //$NON-NLS-1$
						operationNode.add(refFmtNode);
					} catch (Exception e) {
						String msg = Messages.getString("TellerTransactionBuilder.Error_failed_to_build_reply_fmt_for_Server_Exception___144") + e; //$NON-NLS-1$
						super.reportProblem(2, msg,
								srcFileName);
						e.printStackTrace();
					}
				}
			}
		}

		// 交易交换数据
		FormatGenerator fmtGen = null;
		// One StringFmt generator serves every link and view format; if that package type or its
		// class is missing or cannot be created, the method returns and the link, view and formats
		// sections are all skipped.
		String pkgType = "StringFmt"; //$NON-NLS-1$
		XMLNode pkgNode = packageType.findChildNode(pkgType);
		if (pkgNode == null) {
			String msg = Messages.getString("TellerTransactionBuilder.Error_Unknown_package_type_[_98") + pkgType + Messages.getString("TellerTransactionBuilder.]_for_host_Server__s_request_!_99"); //$NON-NLS-1$ //$NON-NLS-2$
			super.reportProblem(2, msg, srcFileName);
			return;
		} else {
			// 构造报文定义生成器
			String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$
			if (fmtBuilderClass == null) {
				String msg = Messages.getString("TellerTransactionBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_102") + pkgType + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem(2, msg, srcFileName);
				return;
			} else {
				try {
					fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass)
							.newInstance();
				} catch (Exception ee) {
					String msg = Messages.getString("TellerTransactionBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_102") + pkgType + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem(2, msg, srcFileName);
					return;
				}
			}
		}
		XMLNode linkTasks = TellerTrxNode.getChild("trxLinks"); //$NON-NLS-1$
		if (linkTasks != null && linkTasks.getChilds() != null) {
			for (int i = 0; i < linkTasks.getChilds().size(); i++) {
				XMLNode linkTask = (XMLNode) linkTasks.getChilds().elementAt(i);

				// A link task needs both linkOutData and linkInData with children; otherwise it is
				// reported and no formats are built for it.
				if (linkTask.getChild("linkOutData") == null || linkTask.getChild("linkOutData").getChilds() == null || linkTask.getChild("linkInData") == null || linkTask.getChild("linkInData").getChilds() == null) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					String msg = Messages.getString("TellerTransactionBuilder._u4EA4_u6613_10") + TellerTrxNode.getAttrValue("trxCode") + Messages.getString("TellerTransactionBuilder._u8054_u52A8__12") + linkTask.getAttrValue("trxCode") + Messages.getString("TellerTransactionBuilder._u5B9A_u4E49_u9519_u8BEF_14"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					reportProblem(2, msg, srcFileName);
				} else {

					// 生成入包定义
					String inFmtId = new StringBuffer().append(
							TellerTrxNode.getAttrValue("trxCode")).append("_")//$NON-NLS-1$ //$NON-NLS-2$
							.append(linkTask.getAttrValue("trxCode")).append( //$NON-NLS-1$
									"_inFmt").toString(); //$NON-NLS-1$

					String outFmtId = new StringBuffer().append(
							TellerTrxNode.getAttrValue("trxCode")).append("_")//$NON-NLS-1$ //$NON-NLS-2$
							.append(linkTask.getAttrValue("trxCode")).append( //$NON-NLS-1$
									"_outFmt").toString(); //$NON-NLS-1$

					XMLNode refInFmtNode = new XMLNode();
					refInFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
					refInFmtNode.setAttrValue("name", inFmtId); //$NON-NLS-1$
					refInFmtNode.setAttrValue("refId",  //$NON-NLS-1$
							inFmtId);
					operationNode.add(refInFmtNode);

					// The same generator instance is reused for every link and view format.
					XMLNode inFmtNode = fmtGen.generateFormatNode(linkTask
							.getChild("linkInData"), dataDictionary, null); //$NON-NLS-1$
					inFmtNode.setAttrValue("id", inFmtId); //$NON-NLS-1$
					this.trxNode.add(inFmtNode);

					XMLNode refOutFmtNode = new XMLNode();
					refOutFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
					refOutFmtNode.setAttrValue("name", outFmtId); //$NON-NLS-1$
					refOutFmtNode.setAttrValue("refId", //$NON-NLS-1$
							outFmtId);
					operationNode.add(refOutFmtNode);

					XMLNode outFmtNode = fmtGen.generateFormatNode(linkTask
							.getChild("linkOutData"), dataDictionary, null); //$NON-NLS-1$
					outFmtNode.setAttrValue("id", outFmtId); //$NON-NLS-1$
					this.trxNode.add(outFmtNode);
				}
			}
		}

		// 视图规则定义中的交易交换数据
		XMLNode viewsNode = TellerTrxNode.getChild("views"); //$NON-NLS-1$
		if (viewsNode != null && viewsNode.getChilds() != null) {
			for (int i = 0; i < viewsNode.getChilds().size(); i++) {
				XMLNode viewNode = null;
				XMLNode tmpNode = (XMLNode) viewsNode.getChilds().elementAt(i);
				if (!"view".equals(tmpNode.getNodeName())) { //$NON-NLS-1$
					continue;
				}

				// A view without viewDef or OperationPanel makes getChild return null, and the
				// resulting exception skips that view.
				try {
					viewNode = ((XMLNode) viewsNode.getChilds().elementAt(i))
							.getChild("viewDef").getChild("OperationPanel"); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (Exception e) {
					continue;
				}
				if (viewNode != null && viewNode.getChilds() != null) {
					for (int j = 0; j < viewNode.getChilds().size(); j++) {
						XMLNode linkTask = (XMLNode) viewNode.getChilds()
								.elementAt(j);

						// Only LinkBean children with a non-empty linkTaskCode produce formats.
						if (!linkTask.getNodeName().equals("LinkBean")) { //$NON-NLS-1$
							continue;
						}

						if (linkTask.getAttrValue("linkTaskCode") == null || linkTask.getAttrValue("linkTaskCode").length() == 0) {//$NON-NLS-1$ //$NON-NLS-2$
							continue;
						}

						if (linkTask.getChild("linkOutData") == null || linkTask.getChild("linkOutData").getChilds() == null || linkTask.getChild("linkInData") == null || linkTask.getChild("linkInData").getChilds() == null) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							String msg = Messages.getString("TellerTransactionBuilder._u4EA4_u6613_46") + TellerTrxNode.getAttrValue("trxCode") + Messages.getString("TellerTransactionBuilder._u8054_u52A8__48") + linkTask.getAttrValue("linkTaskCode") + Messages.getString("TellerTransactionBuilder._u5B9A_u4E49_u9519_u8BEF_50"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							reportProblem(2, msg,
									srcFileName);
						} else {
							// 生成入包定义
							String linkPoint = linkTask
									.getAttrValue("linkPoint");//$NON-NLS-1$
							int idx = linkPoint.indexOf('.');

							linkPoint = linkPoint.substring(0, idx);
							
							String inFmtId = new StringBuffer().append(
									linkPoint).append(
									TellerTrxNode.getAttrValue("trxCode")).append("_")//$NON-NLS-1$ //$NON-NLS-2$
									.append(linkTask
											.getAttrValue("linkTaskCode"))//$NON-NLS-1$
									.append("_inFmt").toString(); //$NON-NLS-1$

							String outFmtId = new StringBuffer().append(
									linkPoint).append(
									TellerTrxNode.getAttrValue("trxCode")).append("_")//$NON-NLS-1$ //$NON-NLS-2$
									.append(linkTask
											.getAttrValue("linkTaskCode"))//$NON-NLS-1$
									.append("_outFmt").toString(); //$NON-NLS-1$

							XMLNode refInFmtNode = new XMLNode();
							refInFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
							refInFmtNode.setAttrValue("name", inFmtId); //$NON-NLS-1$
							refInFmtNode.setAttrValue("refId",  //$NON-NLS-1$
									inFmtId);

							operationNode.add(refInFmtNode);

							XMLNode inFmtNode = fmtGen.generateFormatNode(
									linkTask.getChild("linkInData"), //$NON-NLS-1$
									dataDictionary, null);
							inFmtNode.setAttrValue("id", inFmtId); //$NON-NLS-1$
							this.trxNode.add(inFmtNode);

							XMLNode refOutFmtNode = new XMLNode();
							refOutFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
							refOutFmtNode.setAttrValue("name", outFmtId); //$NON-NLS-1$
							refOutFmtNode.setAttrValue("refId",  //$NON-NLS-1$
									outFmtId);
							operationNode.add(refOutFmtNode);

							XMLNode outFmtNode = fmtGen.generateFormatNode(
									linkTask.getChild("linkOutData"), //$NON-NLS-1$
									dataDictionary, null);
							outFmtNode.setAttrValue("id", outFmtId); //$NON-NLS-1$
							this.trxNode.add(outFmtNode);
						}
					}
				}
			}
		}

		// formats定义
		XMLNode fmtsNode = TellerTrxNode.getChild("formats"); //$NON-NLS-1$
		// A missing or empty formats section ends the method, because it is the last step.
		if (fmtsNode == null || fmtsNode.getChilds().size() == 0) {
			return;
		}

		Vector childs = fmtsNode.getChilds();

		// Level 0 reports are used here as progress messages for the common packages.
		super.reportProblem(0, "Build Common packages ...", ""); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < childs.size(); i++) {
			XMLNode fmtNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(fmtNode.getNodeName())) { //$NON-NLS-1$
				continue;
			}

			String fmtId = fmtNode.getAttrValue("id"); //$NON-NLS-1$
			super.reportProblem(0,
					"Build package for format ID[" + fmtId + "]...", ""); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			XMLNode datasNode = fmtNode.getChild("datas"); //$NON-NLS-1$
			if (datasNode != null) {
				// No header id is passed; the entry's id is used as the format id and as both name
				// and refId of its refFormat.
				XMLNode fmtDefNode = genPackageFmt(null, datasNode);
				if (fmtDefNode != null) {
					fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
					trxNode.add(fmtDefNode);

					XMLNode refFmtNode = new XMLNode();
					refFmtNode.setNodeName("refFormat"); //$NON-NLS-1$
					refFmtNode.setAttrValue("name", //$NON-NLS-1$
							fmtNode.getAttrValue("id")); //$NON-NLS-1$
					refFmtNode.setAttrValue("refId", //$NON-NLS-1$
							fmtNode.getAttrValue("id")); //$NON-NLS-1$
					operationNode.add(refFmtNode);
				}
			}
		}
	}

	// 生成Package
	private XMLNode genPackageFmt(String headMsgID, XMLNode aNode) {

		// Returns the generated format, or null when packageType is absent, unknown, has no
		// fmtGenClass, or generation fails; each case is reported with an empty source name.
		// Unlike the request and reply formats, an absent packageType has no StringFmt default.
		String pkgType = aNode.getAttrValue("packageType"); //$NON-NLS-1$

		if (pkgType == null) {
			super.reportProblem(2,
					"packageType Not set!", ""); //$NON-NLS-1$ $NON-NLS-2$
			return null;
		}

		// 查找对应报文类型节点
		XMLNode pkgNode = packageType.findChildNode(pkgType);
		if (pkgNode == null) {
			super.reportProblem(2, "packageType [" //$NON-NLS-1$
					+ pkgType + "] not found!", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// 构造报文定义生成器
			String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$
			if (fmtBuilderClass == null) {
				String msg = Messages.getString("MCIProjectBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_81") + pkgType + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem(2, msg, ""); //$NON-NLS-1$
			} else {
				// 构造报文包生成定义
				try {
					FormatGenerator fmtGen = (FormatGenerator) Class.forName(
							fmtBuilderClass).newInstance();
					// The header id is set on the generator before generation; buildFormats always
					// passes null here.
					fmtGen.setMessageHeadID(headMsgID);
					XMLNode fmtNode = fmtGen.generateFormatNode(aNode,
							dataDictionary, null);
					return fmtNode;
				} catch (Exception e) {
					String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85") + "] Exception: " //$NON-NLS-1$ //$NON-NLS-2$
							+ e;
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Reloads srcFile into TellerTrxNode and writes one file per non-text child of views, named
	 * trxCode plus the view id with nothing appended, e.g. trxCode "T100" and id "MainView" give
	 * "out/dep/T100MainView".
	 */
	public void buildTellerView(String srcFile) {
		try {
			String filePath = this.dstPath;
			String fileName = null;
			TellerTrxNode = this.loadXMLContent(srcFile);

			// 检验是否存在classify设置
			String classify = null;
			try {
				classify = TellerTrxNode.getAttrValue("classify"); //$NON-NLS-1$
				super.createFolder(classify);
				if (classify != null && classify.length() > 0) {
					filePath = this.dstPath + "/" + classify; //$NON-NLS-1$
				}
			} catch (Exception e) {
				super.reportProblem(
						2,
						Messages.getString("TellerTransactionBuilder.Faild_to_create_classify_folder_[_148") + classify + "]. Exception: " + e, srcFile); //$NON-NLS-1$ //$NON-NLS-2$

			}

			String trxCode = TellerTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$

			fileName = trxCode + "View.xml"; //$NON-NLS-1$

			XMLNode viewsNode = TellerTrxNode.getChild("views"); //$NON-NLS-1$
			if (viewsNode != null && viewsNode.getChilds() != null) {
				for (int i = 0; i < viewsNode.getChilds().size(); i++) {
					XMLNode viewNode = (XMLNode) viewsNode.getChilds()
							.elementAt(i);
					if ("#text".equals(viewNode.getNodeName())) { //$NON-NLS-1$
						continue;
					}

					fileName = trxCode + viewNode.getAttrValue("id"); //$NON-NLS-1$
					// The OperationPanel is copied before anything is removed, so the editing
					// below works on a copy of the source document's panel.
					XMLNode buildViewNode = (XMLNode) viewNode.getChild(
							"viewDef").getChild("OperationPanel").clone(); //$NON-NLS-1$

					// 保存视图文件，去掉联动交易的子节点
					XMLNode cloneViewNode = (XMLNode) buildViewNode.clone();
					for (int j = 0; j < cloneViewNode.getChilds().size(); j++) {
						XMLNode viewEle = (XMLNode) cloneViewNode.getChilds()
								.elementAt(j);
						// LinkBean children are emptied in the copy, so the view file keeps each
						// LinkBean element without its link data; buildFormats turns that data
						// into formats instead.
						if (viewEle.getNodeName().equals("LinkBean")) { //$NON-NLS-1$
							// Always removes the first child, because each removal shifts the
							// remaining children down.
							while (viewEle.getChilds().size() > 0) {
								XMLNode childNode = (XMLNode) viewEle
										.getChilds().elementAt(0);
								viewEle.remove(childNode);
							}
						}
					}
					fileName = filePath + "/" + fileName; //$NON-NLS-1$
					saveXMLFile(fileName, cloneViewNode);

				}

			}
		} catch (Exception e) {
			// One exception, such as a view without viewDef, stops the remaining views and is
			// reported against srcFile.
			super.reportProblem(
					2,
					Messages.getString("TellerTransactionBuilder.Failed_to_build_the_Teller_View_!_Exception___160") + e, srcFile); //$NON-NLS-1$
		}
	}

	/**
	 * Loads no file; reads TellerTrxNode, trxNode and contextNode as left by the last build, so it
	 * belongs after buildTellerTransaction for the same source. It adds a VoucherOutDefine with id
	 * voucher and a refService of type voucher to the context.
	 */
	public void buildTellerReceiptReference() {
		try {
			String fileName = null;

			XMLNode voucherOutNode = new XMLNode();
			voucherOutNode.setNodeName("VoucherOutDefine"); //$NON-NLS-1$
			voucherOutNode.setAttrValue("id", "voucher"); //$NON-NLS-1$ //$NON-NLS-2$

			String classify = null;
			classify = TellerTrxNode.getAttrValue("classify"); //$NON-NLS-1$

			String trxCode = TellerTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$

			fileName = "Receipt" + trxCode + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$

			XMLNode receiptsNode = TellerTrxNode.getChild("receipts"); //$NON-NLS-1$
			if (receiptsNode != null && receiptsNode.getChilds() != null) {
				for (int i = 0; i < receiptsNode.getChilds().size(); i++) {
					XMLNode receiptNode = (XMLNode) receiptsNode.getChilds()
							.elementAt(i);
					if ("#text".equals(receiptNode.getNodeName())) { //$NON-NLS-1$
						continue;
					}

					String receiptID = receiptNode.getAttrValue("id"); //$NON-NLS-1$

					XMLNode node = new XMLNode();
					node.setNodeName("VoucherDef"); //$NON-NLS-1$

					node.setAttrValue("id", receiptID); //$NON-NLS-1$
					node.setAttrValue("voucherType", "receipt"); //$NON-NLS-1$ //$NON-NLS-2$

					// Same naming as the files written by buildTellerReceipt: classify "dep",
					// trxCode "T100" and receipt id "R1" give voucherDefFile "dep/T100R1".
					String fName = trxCode + receiptID;
					if (classify != null && classify.length() > 0) {
						fName = classify + "/" + fName; //$NON-NLS-1$
					}
					node.setAttrValue("voucherDefFile", fName); //$NON-NLS-1$
					// The voucher name comes from the receipt's voucherName attribute here, while
					// buildTellerReceipt reads name.
					node.setAttrValue("voucherName", receiptNode //$NON-NLS-1$
							.getAttrValue("voucherName")); //$NON-NLS-1$

					voucherOutNode.add(node);
				}

				// 添加到operation定义中
				if (voucherOutNode.getChilds().size() > 0) {
					this.trxNode.add(voucherOutNode);

					XMLNode refSvcNode = new XMLNode();
					refSvcNode.setNodeName("refService"); //$NON-NLS-1$
					refSvcNode.setAttrValue("refId", "voucher"); //$NON-NLS-1$ //$NON-NLS-2$

					refSvcNode.setAttrValue("alias", "voucher"); //$NON-NLS-1$ //$NON-NLS-2$
					refSvcNode.setAttrValue("type", "voucher"); //$NON-NLS-1$ //$NON-NLS-2$
					contextNode.add(refSvcNode);
				}

			}
		} catch (Exception e) {
			super.reportProblem(
					2,
					Messages.getString("TellerTransactionBuilder.Failed_to_build_the_Teller_Receipt_!_Exception___176") + e, ""); //$NON-NLS-1$
		}
	}

	/**
	 * Reloads srcFile, saves the Receipt element under each receipt's receiptDef to its own file,
	 * and appends VoucherDef entries to the trxNode of the previous build; unlike
	 * buildTellerReceiptReference it adds no refService to the context.
	 */
	public void buildTellerReceipt(String srcFile) {
		try {
			String filePath = this.dstPath;
			String fileName = null;
			TellerTrxNode = this.loadXMLContent(srcFile);

			XMLNode voucherOutNode = new XMLNode();
			voucherOutNode.setNodeName("VoucherOutDefine"); //$NON-NLS-1$
			voucherOutNode.setAttrValue("id", "voucher"); //$NON-NLS-1$ //$NON-NLS-2$

			// 检验是否存在classify设置
			String classify = null;
			try {
				classify = TellerTrxNode.getAttrValue("classify"); //$NON-NLS-1$
				super.createFolder(classify);
				if (classify != null && classify.length() > 0) {
					filePath = this.dstPath + "/" + classify; //$NON-NLS-1$
				}
			} catch (Exception e) {
				super.reportProblem(
						2,
						Messages.getString("TellerTransactionBuilder.Faild_to_create_classify_folder_[_163") + classify + "]. Exception: " + e, srcFile); //$NON-NLS-1$ //$NON-NLS-2$

			}

			String trxCode = TellerTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$

			fileName = "Receipt" + trxCode + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$

			XMLNode receiptsNode = TellerTrxNode.getChild("receipts"); //$NON-NLS-1$
			if (receiptsNode != null && receiptsNode.getChilds() != null) {
				for (int i = 0; i < receiptsNode.getChilds().size(); i++) {
					XMLNode receiptNode = (XMLNode) receiptsNode.getChilds()
							.elementAt(i);
					if ("#text".equals(receiptNode.getNodeName())) { //$NON-NLS-1$
						continue;
					}

					String receiptID = receiptNode.getAttrValue("id"); //$NON-NLS-1$

					// With filePath "out/dep", trxCode "T100" and receipt id "R1" the receipt file
					// is "out/dep/T100R1", matching the voucherDefFile "dep/T100R1" set below.
					fileName = trxCode + receiptID;
					XMLNode buildReceiptNode = (XMLNode) receiptNode.getChild(
							"receiptDef").getChild("Receipt").clone(); //$NON-NLS-1$ //$NON-NLS-2$

					// 保存回执文件
					fileName = filePath + "/" + fileName; //$NON-NLS-1$
					saveXMLFile(fileName, buildReceiptNode);

					XMLNode node = new XMLNode();
					node.setNodeName("VoucherDef"); //$NON-NLS-1$

					node.setAttrValue("id", receiptID); //$NON-NLS-1$
					node.setAttrValue("voucherType", "receipt"); //$NON-NLS-1$ //$NON-NLS-2$

					String fName = trxCode + receiptID;
					if (classify != null && classify.length() > 0) {
						fName = classify + "/" + fName; //$NON-NLS-1$
					}
					node.setAttrValue("voucherDefFile", fName); //$NON-NLS-1$
					node.setAttrValue("voucherName", receiptNode //$NON-NLS-1$
							.getAttrValue("name")); //$NON-NLS-1$

					voucherOutNode.add(node);
				}

				// 添加到operation定义中
				if (voucherOutNode.getChilds().size() > 0) {
					this.trxNode.add(voucherOutNode);
				}

			}
		} catch (Exception e) {
			super.reportProblem(
					2,
					Messages.getString("TellerTransactionBuilder.Failed_to_build_the_Teller_Receipt_!_Exception___176") + e, srcFile); //$NON-NLS-1$
		}
	}

	// 添加数据定义
	private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode, String defaultValue) {
		// Converts one dictionary entry into runtime data. dataElement and selectData become a
		// field whose value is defaultValue when non-null, even if empty, or else the dictionary
		// value; dataCollection becomes an iColl; refData becomes a field whose id is its refId.
		// Any other element name adds nothing.
		String nodeName = dictionaryNode.getNodeName();

		XMLNode node = new XMLNode();

		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) { //$NON-NLS-1$ //$NON-NLS-2$
			node.setNodeName("field"); //$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			if(defaultValue != null) {
				node.setAttrValue("value", defaultValue); //$NON-NLS-1$
			}else {
				node.setAttrValue("value", dictionaryNode.getAttrValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			dataNode.add(node);
		} else if (nodeName.equals("dataCollection")) { //$NON-NLS-1$
			node.setNodeName("iColl"); //$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add(node);

			// 添加kColl
			XMLNode kNode = new XMLNode();
			kNode.setNodeName("kColl"); //$NON-NLS-1$
			// The iColl holds a single kColl, and the collection's members are added into it, one
			// nesting level per recursion.
			node.add(kNode);

			// 递归处理
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds()
						.elementAt(i);
				// 忽略文本节点
				if ("#text".equals(aNode.getNodeName())) { //$NON-NLS-1$
					continue;
				}
				// Members receive a null default, so they keep dictionary values: a dataCollection
				// "list" with dataElement "amt" value "0" gives iColl id="list" containing kColl
				// with field id="amt" value="0".
				addDataDefine(kNode, aNode, null);
			}
		} else if (nodeName.equals("refData")) { //$NON-NLS-1$
			node.setNodeName("field"); //$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttrValue("value", dictionaryNode.getAttrValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add(node);
		}
	}

	public XMLNode getFlow() {
		return flow;
	}

	public void setFlow(XMLNode flow) {
		this.flow = flow;
	}
}
