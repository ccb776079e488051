/*
 * Turns one transaction definition XML file into a generated XML file named after its trxCode,
 * using project and group settings loaded once by getInstance. buildMCITransaction first runs
 * optional validation and loads the source. It then fills a root node with an operation (flows and
 * format references), a context, a data kColl, the service nodes and the generated packet formats,
 * and saves the result under dstPath. The helpers share the fields MCITrxNode, trxNode,
 * operationNode and contextNode, which are reset on each build. Call order matters: contextNode
 * must exist before buildServices adds refService entries to it. Several helpers also modify the
 * loaded source tree in place.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.ant.ValidateTask;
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
import com.obmerex.ide.validater.RunValidate;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Builder whose settings fields are filled only by getInstance; a plain new BIZBuilder() leaves
 * them null. It relies on inherited srcFileName, dstPath, reporter, loadXMLContent and
 * saveXMLFile.
 */
public class BIZBuilder extends AbstractBuilder{
	/**
	 * 数据字典
	 */
	private XMLNode dataDictionary;
	/**
	 * 主机接入
	 */
	private XMLNode hostSettings;
	/**
	 * 通讯包定义
	 */
	private XMLNode packageType;
	/**
	 * 服务列表
	 */
	private XMLNode service;
	/**
	 * 通用格式
	 */
	private XMLNode fmtsNode;
	/**
	 * 流程结构
	 */
	private XMLNode flow;
	/**
	 * 数据编辑器支持
	 */
	private EditorProfile dataEditorProfile;
	/**
	 * 流程编辑器支持
	 */
	private EditorProfile flowEditorProfile;
	/**
	 * 服务编辑器支持
	 */
	private EditorProfile serviceEditorProfile;
	/**
	 * 交易文件内容
	 */
	private XMLNode MCITrxNode;

	/**
	 * 记录交易的基本信息
	 */
	private XMLNode trxNode;

	/**
	 * 记录交易上下文基本信息
	 */
	private XMLNode contextNode;

	/**
	 * 记录操作基本信息
	 */
	private XMLNode operationNode;

	/**
	 * Set by getInstance. It is used to build the validation path, to read project settings and to
	 * load format generator classes from project resources.
	 */
	private IProject project;
	
	/**
	 * 通道信息
	 */
	private XMLNode channelSettingsNode;

	/**
	 * <p>
	 * 方法功能说明：构建交易
	 * </p>
	 * 
	 * @param srcFile
	 *            源文件路径
	 * @return 构建是否成功
	 */
	public boolean buildMCITransaction(String srcFile) {
		// Validation is best effort: any exception in this block is swallowed, and the build goes
		// on as if validation had passed.
		try{
			// 校验文件,如果校验失败直接返回
			IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
			String autoValidate = prjSettings.getAutoValidate();
			if("true".equalsIgnoreCase(autoValidate)){
				String temp = project.getLocation().toOSString();
				// Strips the project location prefix to get a project-relative path; for example,
				// project /ws/p and srcFile /ws/p/biz/T1.xml give /biz/T1.xml.
				temp = srcFile.substring(srcFile.indexOf(temp)+temp.length(),srcFile.length());
				IFile file = project.getFile(temp);
				// The validator class is loaded by name. A false result ends the build with false,
				// before anything is parsed or written.
				boolean validateResult = RunValidate.validateFile(file,project,Class.forName(ValidateTask.bizValidateClass));
				if(!validateResult){
					return false;
				}
			}
		}catch(Exception e){
			
		}
		
		// Stored before building so that the problem report in the catch block can name the source
		// file.
		this.srcFileName = srcFile;

		try {
			// 设置xml文件输出路径
			String filePath = dstPath;
			/** 交易基本信息 **/
			trxNode = new XMLNode();
			/** 解析mci交易文件 **/
			MCITrxNode = loadXMLContent(srcFileName);
			// 交易码
			String trxCode = MCITrxNode.getAttrValue("trxCode");
			// Root of the output; with trxCode "T1001" the root carries id "T1001" and is saved as
			// T1001.xml.
			trxNode.setNodeName("SelfDefinedOp.xml");
			trxNode.setAttrValue("id", trxCode);
			operationNode = new XMLNode();
			operationNode.setNodeName("EMPBusinessLogic");
			operationNode.setAttrValue("id", trxCode);
			// Must match the context id set on contextNode below; for "T1001" both are
			// "T1001SrvCtx".
			operationNode.setAttrValue("operationContext",trxCode + "SrvCtx");
			// 主交易流程
			buildTransactionFlow();
			// 通用格式
			buildCommonFmts();
			// 加入操作
			trxNode.add(operationNode);
			// 交易上下文
			contextNode = new XMLNode();
			contextNode.setNodeName("context");
			contextNode.setAttrValue("id", trxCode + "SrvCtx");
			contextNode.setAttrValue("type", "op");
			// Only non-session transactions get a parent context. For example, chainedChannelId
			// "Root" gives parent rootCtx, while channel "web" without a channelCtxName attribute
			// gives "webChannelCtx".
			if("true".equals(MCITrxNode.getAttrValue("nonSessionTrx"))){	//非会话交易配置父上下文
				String chainedChannelId = MCITrxNode.getAttrValue("chainedChannelId");
				if(chainedChannelId!=null){
					//根通道使用rootCtx作为父上下文
					if("Root".equals(chainedChannelId)){
						contextNode.setAttrValue("parent","rootCtx");
					}
					else{
						// The channel is looked up by id in the group's channel settings node;
						// when it has a channelCtxName attribute, that name becomes the parent
						// instead.
						XMLNode channelNode = channelSettingsNode.findChildNode(chainedChannelId);
						//判断是否配置了通道上下文
						if(channelNode.getAttrValue("channelCtxName")!=null)
							contextNode.setAttrValue("parent",channelNode.getAttrValue("channelCtxName"));
						else
							contextNode.setAttrValue("parent",chainedChannelId + "ChannelCtx");
					}
				}
			}
			XMLNode refDataNode = new XMLNode();
			refDataNode.setNodeName("refKColl");
			// Its refId must equal the kColl id built below ("T1001SrvData"), which links the
			// context to its data.
			refDataNode.setAttrValue("refId", trxCode + "SrvData");
			contextNode.add(refDataNode);
			// 加入上下文
			trxNode.add(contextNode);
			// 加入数据
			XMLNode dataNode = new XMLNode();
			dataNode.setNodeName("kColl");
			dataNode.setAttrValue("id", trxCode + "SrvData");
			// Fills the kColl from the source's datas child; a missing datas child leaves it
			// empty.
			buildData(dataNode, MCITrxNode.getChild("datas"));
			// 加入数据
			trxNode.add(dataNode);
			// 服务
			buildServices();
			// 格式
			buildFormats();
			// 输出文件名
			String fileName = filePath + "/" + trxCode + ".xml";
			// Output path is dstPath + "/" + trxCode + ".xml", overwriting any earlier build of
			// the same code.
			saveXMLFile(fileName, trxNode);
		} catch (Exception e) {
			// Any exception during building is reported at level 2 against the source file, and
			// nothing further is saved.
			reporter.reportProblem(2,"",srcFileName,srcFileName,e);
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 方法功能说明：构建服务
	 * </p>
	 */
	private void buildServices() {
		// 服务集合
		XMLNode servicesNode = MCITrxNode.getChild("services");
		// A transaction without a services child, or one whose services child has no children,
		// adds no services.
		if (servicesNode == null) {
			return;
		}
		// 为空
		if (servicesNode.getChilds() == null) {
			return;
		}
		// Each non-text child is completed with implClass values, appended to the root as-is, and
		// referenced from the context as a private refService whose alias equals its id.
		for (int i = 0; i < servicesNode.getChilds().size(); i++) {
			XMLNode serviceNode = (XMLNode) servicesNode.getChilds()
					.elementAt(i);
			// 文本跳过
			if ("#text".equals(serviceNode.getNodeName())) {
				continue;
			}
			// 服务ID
			String svcId = serviceNode.getAttrValue("id");
			// 获取服务的实现类
			serviceNode = addServiceImplClass(serviceNode);
			// 服务加入事务流程
			trxNode.add(serviceNode);
			// 引用服务
			XMLNode refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refService");
			refSvcNode.setAttrValue("refId", svcId);
			refSvcNode.setAttrValue("alias", svcId);
			refSvcNode.setAttrValue("type", "prv");
			// 加入引用
			contextNode.add(refSvcNode);
		}
	}

	/**
	 * Fills implClass from the service editor profile element named like the node, but only where
	 * the attribute is absent or empty, so explicit values are kept. It recurses into every child
	 * except text and document nodes, changes nodes in place, and returns the same node. When no
	 * profile element matches, implClass is set to null.
	 */
	private XMLNode addServiceImplClass(XMLNode serviceNode) {
		String serviceName = serviceNode.getNodeName();
		Element element = serviceEditorProfile.getElement(serviceName);
		String implClass = element == null ? null : element.getImplClass();
		if (serviceNode.getAttrValue("implClass") == null
				|| serviceNode.getAttrValue("implClass").length() == 0) {
			serviceNode.setAttrValue("implClass", implClass);
		}
		for (int i = 0; i < serviceNode.getChilds().size(); i++) {
			XMLNode temp = (XMLNode) serviceNode.getChilds().elementAt(i);
			if (!"#text".equals(temp.getNodeName())
					&& !"document".equals(temp.getNodeName())) {
				temp = addServiceImplClass(temp);
			}
		}
		return serviceNode;
	}

	/**
	 * <p>
	 * 方法功能说明：构建事务详细流程
	 * </p>
	 */
	private void buildTransactionFlow() {
		// Only "operation" children that have a flow child produce output; others are skipped.
		// Each flow is built independently into its own operation element.
		for (int i = 0; i < MCITrxNode.getChilds().size(); i++) {
			XMLNode node = (XMLNode) MCITrxNode.getChilds().get(i);
			if (!"operation".equals(node.getNodeName())) {
				continue;
			}
			//获取流程部分，每个operation的流程部分是相对独立的
			XMLNode flowNode = node.getChild("flow");
			if (flowNode == null)
				continue;
			XMLNode opNode = new XMLNode("operation");
			operationNode.add(opNode);
			// 拷贝关键属性
			opNode.setAttrValue("id", node.getAttrValue("id"));
			opNode.setAttrValue("name", node.getAttrValue("name"));
			opNode.setAttrValue("transaction", node
					.getAttrValue("transaction"));
			String refFlowId = node.getAttrValue("refFlowId");
			if(refFlowId!=null && refFlowId.length()>0)
				opNode.setAttrValue("refFlowId", refFlowId);
			XMLNode inputNode = node.getChild("input");
			if (inputNode != null) {
				XMLNode inNode = new XMLNode("input");
				buildInOutData(inNode, inputNode);
				// Input and output blocks are attached only when they resolved to at least one
				// field or collection.
				if (inNode.getChilds().size() > 0)
					opNode.add(inNode);
			}
			XMLNode outputNode = node.getChild("output");
			if (outputNode != null) {
				XMLNode outNode = new XMLNode("output");
				buildInOutData(outNode, outputNode);
				if (outNode.getChilds().size() > 0)
					opNode.add(outNode);
			}
			XMLNode nflowNode = new XMLNode("flow");
			opNode.add(nflowNode);
			buildOperationFlow(nflowNode, flowNode);
		}
	}

	/**
	 * <p>
	 * 方法功能说明：构建通用格式或者默认格式
	 * </p>
	 */
	private void buildCommonFmts() {
		// Every "format" child of the group's shared formats file, matched without regard to case,
		// is referenced by id from the operation, whether or not this transaction uses it.
		for (int i = 0; i < fmtsNode.getChilds().size(); i++) {
			XMLNode formatNode = (XMLNode) fmtsNode.getChilds().elementAt(i);
			if(!"format".equalsIgnoreCase(formatNode.getNodeName()))continue;
			XMLNode refFmtNode = new XMLNode("refFormat");
			String fmtId = formatNode.getAttrValue("id");
			refFmtNode.setAttrValue("name", fmtId);
			refFmtNode.setAttrValue("refId", fmtId);
			operationNode.add(refFmtNode);
		}
	}

	/**
	 * <p>
	 * 方法功能说明：构造事务流程
	 * </p>
	 * 
	 * @param operationNode
	 * @param flowNode
	 */
	private void buildOperationFlow(XMLNode operationNode, XMLNode flowNode) {
		// Moves startAction to index 0 of the source flow, so it becomes the first step. Removing
		// at i and reinserting at 0 only shifts earlier elements, so the scan can go on with i+1.
		for(int i=0;i<flowNode.getChilds().size();i++){//将startAction结点置于首位
			XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(i);
			if("startAction".equalsIgnoreCase(actionNode.getNodeName())){
				flowNode.getChilds().remove(actionNode);
				flowNode.getChilds().add(0, actionNode);
			}
		}
		// Layout, documentation, text and validateEnd nodes are skipped, as are transitions at
		// flow level; transitions are handled per action below.
		for (int k = 0; k < flowNode.getChilds().size(); k++) {
			XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(k);
			if (actionNode.getNodeName().equals("attributes")
					|| "validateEnd".equals(actionNode.getNodeName())
					|| "document".equals(actionNode.getNodeName())
					|| "#text".equals(actionNode.getNodeName())) {
				continue;
			}
			if ("transition".equals(actionNode.getNodeName())) {
				continue;
			}
			// 动作节点
			XMLNode stepNode = new XMLNode();
			// Validators keep their own element name. ExtendedAction steps take their id from
			// extendId, and all other actions take it from name.
			if ("validator".equals(actionNode.getNodeName())) {
				stepNode.setNodeName("validator");
				stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
			} else {
				stepNode.setNodeName("action");
				if ("ExtendedAction".equals(actionNode.getNodeName())) {
					stepNode.setAttrValue("id", actionNode
							.getAttrValue("extendId"));
				} else {
					stepNode.setAttrValue("id", actionNode
							.getAttrValue("name"));
				}
			}
			// 将动作加入事务结点
			operationNode.add(stepNode);
			// 获取实现类
			if (flowEditorProfile.getElement(actionNode.getNodeName()) != null) {
				stepNode.setAttrValue("implClass", flowEditorProfile
						.getElement(actionNode.getNodeName()).getImplClass());
			}
			// 属性
			Enumeration keys = actionNode.getAttrs().keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (key.equals("name") || key.equals("x") || key.equals("y")
						|| key.equals("width") || key.equals("height")) {
					continue;
				}
				stepNode.setAttrValue(key, actionNode.getAttrValue(key));
			}
			// 如果有子节点，处理子节点,最重要
			if (actionNode.getChilds() == null) {
				continue;
			}
			//将默认的TRANSITION放到流程结点的末尾
			for (int i = 0, moved = 0; i < actionNode.getChilds().size() - moved; i++) {
				XMLNode transitionNode = (XMLNode) actionNode.getChilds().elementAt(i);
				if("transition".equalsIgnoreCase(transitionNode.getNodeName())){
					String condition = transitionNode.getAttrValue("condition");
					String tid = transitionNode.getAttrValue("id");
					if((condition == null || condition.trim().length() == 0) 
							&& (tid == null || tid.length() == 0)){
						actionNode.getChilds().remove(transitionNode);
						actionNode.getChilds().add(transitionNode);
						moved++;
						i--;
					}
				}
			}
			// ExtendedAction children are skipped here and built below. For other actions,
			// non-transition children are dropped, except CallBiz input, output and service nodes,
			// which are attached unchanged.
			for (int j = 0; j < actionNode.getChilds().size(); j++) {
				// 扩展动作的子节点在后面递归构建
				if ("ExtendedAction".equals(actionNode.getNodeName())) {
					continue;
				}
				// 事务结点
				XMLNode transitionNode = (XMLNode) actionNode.getChilds()
						.elementAt(j);
				if (!"transition".equals(transitionNode.getNodeName())) {
					if ("CallBiz".equals(actionNode.getNodeName())) {
						if ("input".equals(transitionNode.getNodeName())) {
							stepNode.add(transitionNode);
						}
						if ("output".equals(transitionNode.getNodeName())) {
							stepNode.add(transitionNode);
						}
						if ("service".equals(transitionNode.getNodeName())) {
							stepNode.add(transitionNode);
						}
					}
					continue;
				}
				// Each transition is rebuilt with only dest and a condition.
				String dst = transitionNode.getAttrValue("dest");
				String idStr = transitionNode.getAttrValue("id");
				XMLNode trNode = new XMLNode("transition");
				trNode.setAttrValue("dest", dst);
				if(idStr!=null && idStr.length()>0){
					// A transition id becomes a return-value test, so id "ok" gives
					// "$retValue='ok'". Without an id, the condition is copied as written.
					trNode.setAttrValue("condition","$retValue='"+idStr+"'");
				}else{
					trNode.setAttrValue("condition", transitionNode.getAttrValue("condition"));
				}
				stepNode.add(trNode);
			}
			// Nested flow children are built recursively into the current step, so their steps
			// become its children.
			for (int j = 0; j < actionNode.getChilds().size(); j++) {
				// 子结点
				XMLNode childNode = (XMLNode) actionNode.getChilds().elementAt(
						j);
				// 如果是流程结点，继续构建流程
				if ("flow".equals(childNode.getNodeName())) {
					this.buildOperationFlow(stepNode, childNode);
				}
			}
			// An ExtendedAction's own children are treated as a flow and go through the same skip
			// and rewrite rules.
			if ("ExtendedAction".equals(actionNode.getNodeName())) {
				this.buildOperationFlow(stepNode, actionNode);
			}
		}
	}

	/**
	 * <p>
	 * 方法功能说明：构建输入输出数据
	 * </p>
	 * 
	 * @param dataNode
	 * @param defNode
	 */
	private void buildInOutData(XMLNode dataNode, XMLNode defNode) {
		// Null or childless definitions add nothing.
		XMLNode datas = defNode;
		if (datas == null || datas.getChilds() == null) {
			return;
		}
		for (int i = 0; i < datas.getChilds().size(); i++) {
			// 引用结点
			XMLNode refNode = (XMLNode) datas.getChilds().elementAt(i);
			if ("#text".equals(refNode.getNodeName())) {
				continue;
			}
			// The dictionary lookup uses only the part after the last dot, but the field keeps the
			// full refId. For example, "acct.amount" is looked up as "amount" and emitted with id
			// "acct.amount". Entries missing from the dictionary are dropped.
			if ("refData".equals(refNode.getNodeName())) {
				// 引用的数据
				String refId = refNode.getAttrValue("refId");
				String defaultValue = refNode.getAttrValue("defaultValue");
				String dataId = refId;
				int idx = refId.lastIndexOf('.');
				if (idx != -1) {
					dataId = refId.substring(idx + 1);
				}
				XMLNode childNode = dataDictionary.findChildNode(dataId);
				if (childNode != null) {
					XMLNode fieldNode = new XMLNode("field");
					fieldNode.setAttrValue("id", refId);
					fieldNode.setAttrValue("dataType", childNode
							.getAttrValue("dataType"));
					dataNode.add(fieldNode);
				}
			} else if ("refColl".equals(refNode.getNodeName())) {
				XMLNode iCollNode = new XMLNode("iColl");
				iCollNode.setAttrValue("id", refNode.getAttrValue("refId"));
				dataNode.add(iCollNode);
				XMLNode kCollNode = new XMLNode("kColl");
				iCollNode.add(kCollNode);
				refNode.removeAllChilds();
				// 从数据字典重新填充子节点
				XMLNode tempICollNode = dataDictionary.findChildNode(refNode
						.getAttrValue("refId"));
				for (int w = 0; w < tempICollNode.getChilds().size(); w++) {
					XMLNode tempChild = (XMLNode) tempICollNode.getChilds()
							.elementAt(w);
					if (!"#text".equals(tempChild.getNodeName())) {
						refNode.add(tempChild);
					}
				}
				buildInOutData(kCollNode, refNode);
			}
		}
	}

	/**
	 * <p>
	 * 方法功能说明：填充数据
	 * </p>
	 * 
	 * @param dataNode
	 * @param defNode
	 */
	private void buildData(XMLNode dataNode, XMLNode defNode) {
		// Null or childless definitions leave the data node unchanged.
		XMLNode datas = defNode;
		if (datas == null || datas.getChilds() == null) {
			return;
		}
		for (int i = 0; i < datas.getChilds().size(); i++) {
			// 引用节点
			XMLNode refNode = (XMLNode) datas.getChilds().elementAt(i);
			String rn = refNode.getNodeName();
			if ("#text".equals(rn)) {
				continue;
			}
			// A dataGroup with icoll="true" becomes an iColl carrying the group id around an
			// unnamed kColl; otherwise it becomes a kColl with that id. Members are resolved
			// through the dictionary with their own defaultValue.
			if ("dataGroup".equals(rn)) {
				XMLNode newRefNode = null;
				String icoll = refNode.getAttrValue("icoll");
				if ("true".equals(icoll)) {
					XMLNode iColl = new XMLNode("iColl");
					iColl.setAttrValue("id", refNode.getAttrValue("id"));
					dataNode.add(iColl);
					newRefNode = new XMLNode("kColl");
					iColl.add(newRefNode);
				} else {
					newRefNode = new XMLNode("kColl");
					newRefNode.setAttrValue("id", refNode.getAttrValue("id"));
					dataNode.add(newRefNode);
				}
				for (int k = 0; k < refNode.getChilds().size(); k++) {
					XMLNode aRefNode = (XMLNode) refNode.getChilds().elementAt(
							k);
					String nodeName = aRefNode.getNodeName();
					if ("#text".equals(nodeName)) {
						continue;
					}
					String refId = aRefNode.getAttrValue("refId");
					String defaultValue = aRefNode
							.getAttrValue("defaultValue");
					XMLNode childNode = dataDictionary.findChildNode(refId);
					if (childNode != null) {
						addDataDefine(newRefNode, childNode, defaultValue);
					}
				}
			} else if ("refCommData".equals(rn)) {
				String icoll = refNode.getAttrValue("icoll");
				if ("true".equals(icoll)) {
					String refId = refNode.getAttrValue("refId");
					XMLNode iColl = new XMLNode("iColl");
					iColl.setAttrValue("id", "I_" + refId);
					XMLNode newRefNode = new XMLNode("refData");
					newRefNode.setAttrValue("refId", refId);
					iColl.add(newRefNode);
					dataNode.add(iColl);
				} else {
					XMLNode newRefNode = new XMLNode("refData");
					newRefNode.setAttrValue("refId", refNode
							.getAttrValue("refId"));
					dataNode.add(newRefNode);
				}
			} else if ("refDatas".equals(rn)) {
				XMLNode newRefNode = new XMLNode("refData");
				newRefNode.setAttrValue("refId", refNode.getAttrValue("refId"));
				dataNode.add(newRefNode);
			} else if ("refSessionDatas".equals(rn)) {
				XMLNode newRefNode = new XMLNode("refData");
				newRefNode.setAttrValue("refId", refNode.getAttrValue("refId"));
				dataNode.add(newRefNode);
			} else {
				// Any other node is resolved through the dictionary and added only when access is
				// absent or "private".
				String refId = refNode.getAttrValue("refId");
				String defaultValue = refNode.getAttrValue("defaultValue");
				XMLNode childNode = dataDictionary.findChildNode(refId);
				if (childNode != null) {
					// 只加入私有数据
					String accessStr = refNode.getAttrValue("access");
					if ((accessStr == null || "private".equals(accessStr))) {
						addDataDefine(dataNode, childNode, defaultValue);
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * 方法功能说明：添加数据定义
	 * </p>
	 * 
	 * @param dataNode
	 * @param dictionaryNode
	 * @param value
	 */
	private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode,
			String value) {
		// Converts one dictionary entry into output data. Entry types other than the three handled
		// here add nothing.
		String nodeName = dictionaryNode.getNodeName();
		XMLNode node = new XMLNode();
		// A scalar becomes secureField when isSecureField is "true", otherwise field. A non-null
		// caller value replaces the dictionary defaultValue.
		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) {
			// 是否是安全数据
			if ("true".equals(dictionaryNode.getAttrValue("isSecureField"))) {
				node.setNodeName("secureField");
			} else {
				node.setNodeName("field");
			}
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
			node.setAttrValue("value", dictionaryNode
					.getAttrValue("defaultValue"));
			// 有传入值时覆盖默认值
			if (value != null) {
				node.setAttrValue("value", value);
			}
			String dataType = dictionaryNode.getAttrValue("dataType");
			node.setAttrValue("dataType", dataType);
			dataNode.add(node);
		} else if (nodeName.equals("dataCollection")) {
			// A collection becomes an iColl with one kColl. Members are added recursively with no
			// override value, and refData members are first resolved through the dictionary.
			node.setNodeName("iColl");
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
			dataNode.add(node);
			XMLNode kNode = new XMLNode();
			kNode.setNodeName("kColl");
			node.add(kNode);
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(
						i);
				if ("#text".equals(aNode.getNodeName())) {
					continue;
				}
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
		} else if (nodeName.equals("refData")) {
			// A refData entry becomes a field named by its refId, with its own defaultValue.
			node.setNodeName("field");
			node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));
			node.setAttrValue("value", dictionaryNode
					.getAttrValue("defaultValue"));
			dataNode.add(node);
		}
	}

	/**
	 * <p>
	 * 方法功能说明：构建请求报文格式，响应报文格式
	 * </p>
	 */
	private void buildFormats() {
		//主机访问
		XMLNode hostAccessNode = MCITrxNode.getChild("hostAccess");
		// Without a hostAccess child, only custom formats below are generated.
		if (hostAccessNode != null) {
			for (int i = 0; i < hostAccessNode.getChilds().size(); i++) {
				XMLNode hostNode = (XMLNode) hostAccessNode.getChilds()
						.elementAt(i);
				if ("#text".equals(hostNode.getNodeName())) {
					continue;
				}
				String id = hostNode.getAttrValue("id");
				// 主机ID
				String hostId = hostNode.getAttrValue("hostId");
				// Host id "default" adds no prefix. For hostId "H1", "default" gives "H1ReqFmt",
				// while id "a" gives "aH1ReqFmt".
				if (id.equals("default")) {
					id = "";
				}
				// 请求包体
				XMLNode reqNode = hostNode.getChild("request");
				// A request is processed only when it has children. With refToHead="true", the
				// header format id (for example "H1ReqHeadFmt") is passed to the generator and
				// also referenced.
				if (reqNode != null && reqNode.getChilds() != null
						&& reqNode.getChilds().size() > 0) {
					String headMsgID = null;
					if ("true".equals(reqNode.getAttrValue("refToHead"))) {
						headMsgID = hostId + "ReqHeadFmt";
					}
					XMLNode fmtNode = genPackageFmt(headMsgID, reqNode);
					// 添加包体
					if (fmtNode != null) {
						String fmtId = id + hostId + "ReqFmt";
						String fmtName = fmtId;
						fmtNode.setAttrValue("id", fmtId);
						trxNode.add(fmtNode);
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName("refFormat");
						refFmtNode.setAttrValue("name", fmtName);
						refFmtNode.setAttrValue("refId", fmtId);
						operationNode.add(refFmtNode);
					}
					// The header reference is added even when body generation returned null.
					if ("true".equals(reqNode.getAttrValue("refToHead"))) {
						XMLNode refReqHeadFmtNode = new XMLNode();
						refReqHeadFmtNode.setNodeName("refFormat");
						String fmtName = hostId + "ReqHeadFmt";
						refReqHeadFmtNode.setAttrValue("name", fmtName);
						refReqHeadFmtNode.setAttrValue("refId", hostId
								+ "ReqHeadFmt");
						operationNode.add(refReqHeadFmtNode);
					}
				}
				// 应答包体
				XMLNode repNode = hostNode.getChild("reply");
				// Reply handling mirrors the request, using the RepFmt and RepHeadFmt suffixes.
				if (repNode != null && repNode.getChilds() != null
						&& repNode.getChilds().size() > 0) {
					String headMsgID = null;
					if ("true".equals(repNode.getAttrValue("refToHead"))) {
						headMsgID = hostId + "RepHeadFmt";
					}
					XMLNode fmtNode = genPackageFmt(headMsgID, repNode);
					// 添加包体
					if (fmtNode != null) {
						String fmtId = id + hostId + "RepFmt";
						String fmtName = fmtId;
						fmtNode.setAttrValue("id", fmtId);
						trxNode.add(fmtNode);
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName("refFormat");
						refFmtNode.setAttrValue("name", fmtName);
						refFmtNode.setAttrValue("refId", fmtId);
						operationNode.add(refFmtNode);
					}
					if ("true".equals(repNode.getAttrValue("refToHead"))) {
						XMLNode refRepHeadFmtNode = new XMLNode();
						refRepHeadFmtNode.setNodeName("refFormat");
						String fmtName = hostId + "RepHeadFmt";
						refRepHeadFmtNode.setAttrValue("name", fmtName);
						refRepHeadFmtNode.setAttrValue("refId", hostId
								+ "RepHeadFmt");
						operationNode.add(refRepHeadFmtNode);
					}
				}
			}
		}
		// 定制格式
		XMLNode fmtsNode = MCITrxNode.getChild("formats");
		// fmtsNode here is the transaction's own formats child; this local hides the shared
		// common-formats field.
		if (fmtsNode == null || fmtsNode.getChilds().size() == 0) {
			return;
		}
		Vector childs = fmtsNode.getChilds();
		// Each custom format that has a datas child is generated without a header and referenced
		// under its own id.
		for (int i = 0; i < childs.size(); i++) {
			XMLNode fmtNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(fmtNode.getNodeName())) {
				continue;
			}
			// 格式的ID
			String fmtId = fmtNode.getAttrValue("id");
			XMLNode datasNode = fmtNode.getChild("datas");
			if (datasNode != null) {
				XMLNode fmtDefNode = genPackageFmt(null, datasNode);
				// 添加格式
				if (fmtDefNode != null) {
					fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id"));
					trxNode.add(fmtDefNode);
					XMLNode refFmtNode = new XMLNode();
					refFmtNode.setNodeName("refFormat");
					refFmtNode.setAttrValue("name", fmtNode.getAttrValue("id"));
					refFmtNode.setAttrValue("refId", fmtNode.getAttrValue("id"));
					operationNode.add(refFmtNode);
				}
			}
		}
	}

	/**
	 * <p>
	 * 方法功能说明：生产通讯包定义
	 * </p>
	 * 
	 * @param headMsgID
	 * @param aNode
	 * @return XMLNode
	 */
	private XMLNode genPackageFmt(String headMsgID, XMLNode aNode) {
		// Every failure path reports a level 0 problem and returns null, and callers then skip the
		// format.
		String pkgType = aNode.getAttrValue("packageType");
		if (pkgType == null) {
			reporter.reportProblem(0,"编译失败:packageType Not set!",null,null,null);
			return null;
		}
		// 查找包类型
		XMLNode pkgNode = packageType.findChildNode(pkgType);
		if (pkgNode == null) {
			reporter.reportProblem(0,"packageType ["+ pkgType + "] not found!",null,null,null);
		} else {
			String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
			if (fmtBuilderClass != null) {
				try {
					FormatGenerator fmtGen = null;
					try {
						// The class must be on the plugin's class path with a public no-argument
						// constructor. Only ClassNotFoundException falls back to loading the class
						// from the project's own resources.
						fmtGen = (FormatGenerator) Class.forName(
								fmtBuilderClass).newInstance();
					} catch (ClassNotFoundException e) {//尝试从项目用户资源中找类
						fmtGen = (FormatGenerator) DynamicClassLoader
								.loadDynamicObject(project, fmtBuilderClass);
					}
					// A null header id is passed through when the packet has no header.
					fmtGen.setMessageHeadID(headMsgID);
					XMLNode fmtNode = fmtGen.generateFormatNode(aNode, dataDictionary,project);
					return fmtNode;
				} catch (Exception e) {
					String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85")+ "] Exception: " + e;
					reporter.reportProblem(0,msg,null,null,e);
					return null;
				}
			} else {
				reporter.reportProblem(0,"format generater class not found",null,null,null);
			}
		}
		return null;
	}
	
	/**
	 * Returns the group's flow settings node loaded by getInstance; the build methods here do not
	 * read it.
	 */
	public XMLNode getFlow() {
		return flow;
	}

	/**
	 * Loads the profiles and settings nodes once for a project. groupId selects the flow, host,
	 * channel and common-format files, while the data dictionary and package types are
	 * project-wide. Any exception makes it return null, so callers must check the result.
	 */
	public static BIZBuilder getInstance(IProject project,String groupId){
		BIZBuilder builder = new BIZBuilder();
		try{		
			builder.project = project;	
			builder.dataEditorProfile = IDEProfile
			.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			builder.flowEditorProfile = ModuleUtility
									.getActionFlowProfile(project);
			builder.serviceEditorProfile = ModuleUtility
									.getServiceProfile(project);
			//XML节点
			builder.dataDictionary = IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE);
			builder.flow = IDEContent.getSettingNode(project,groupId,IDEConstance.SRV_FLOW_FILE);
			builder.hostSettings = IDEContent.getSettingNode(project,groupId,IDEConstance.HOST_FILE);
			builder.packageType = ModuleUtility.getPackageTypeNode(project);
			builder.channelSettingsNode = IDEContent.getSettingNode(project,groupId,IDEConstance.CHANNEL_DEFINE);
			builder.fmtsNode = IDEContent.getSettingNode(project,groupId,IDEConstance.MCI_FMTS_FILE);
			
			IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
			// 首选项的设置
			if (prjSettings.getSetXMLEncodeManually()) {
				builder.setXMLEncoding(prjSettings.getXMLEncoding());
			}
			return builder;
		}catch(Exception e){
			return null;
		}
	}
}
