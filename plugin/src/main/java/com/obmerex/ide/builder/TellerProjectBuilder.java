/*
 * Generates a Teller project's runtime XML files from design trees that callers pass in through
 * the setters before calling buildProject. buildProject writes the files in a fixed order:
 * data.xml and contexts.xml from the data dictionary and services, then operations.xml from the
 * flows plus the common state machines, then formats.xml from the message header and common
 * formats, then services.xml. Format generation looks up the package type and instantiates its
 * generator class by name. Problems are reported as markers through the inherited reportProblem.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;

/** 
 * Teller 项目的构件生成器
 * */
public class TellerProjectBuilder extends AbstractBuilder{
	
	//数据字典
	private XMLNode dataDictionary;
	//报文头信息
	private XMLNode msgHeader;
	/**
	 * Each child of this node with a "datas" child becomes one common format in formats.xml; when
	 * it is null, only the header formats are built.
	 */
	private XMLNode fmtsNode;
	/**
	 * Holds one entry per package type; genPackageFmt finds an entry by type name and reads its
	 * fmtGenClass attribute.
	 */
	private XMLNode packageType;

	//服务映射信息
	private XMLNode service;
	/**
	 * Each child is one flow; buildCommonFlow turns it into a ClientOperation, so it must be set
	 * before buildProject runs.
	 */
	private XMLNode flow;
	
	//各个编辑器的配置文件
	private EditorProfile serviceEditorProfile;
	private EditorProfile dataEditorProfile;
	private EditorProfile flowEditorProfile;
	private EditorProfile stateMachineProfile;
	private EditorProfile stateProfile;
	
	private XMLNode commonStates;
	/**
	 * Each child is handed to StateMachineBuilder and becomes one more operation in
	 * operations.xml; buildStateMachine iterates it without a null check.
	 */
	private XMLNode commonStateMachineNode;
	private boolean buildStateMachineAsOperation = false;

	public void setBuildStateMachineAsOperation(boolean value){
		buildStateMachineAsOperation = value;
	}
	
	public void setCommonStateMachine(XMLNode node){
		this.commonStateMachineNode = node;
	}
	
	public void setFmtsNode(XMLNode node){
		this.fmtsNode = node;
	}
	
	public void setStateMachineEditorProfile(EditorProfile profile){
		this.stateMachineProfile = profile;
	}
	
	public void setStateEditorProfile(EditorProfile profile){
		this.stateProfile = profile;
	}
	
	public void setCommonStates(XMLNode states){
		this.commonStates = states;
	}
	
	public void setFlowEditorProfile(EditorProfile profile){
		this.flowEditorProfile = profile;
	}
	
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		this.dataEditorProfile = profile;
	}
	
	public void setServiceEditorProfile(EditorProfile profile){
		this.serviceEditorProfile = profile;
	}
		
	public void setService(XMLNode serv){
		this.service = serv;
	}
	
	public void setDataDictionary(XMLNode node){
		this.dataDictionary = node;
	}
	
	public void setMsgHeader(XMLNode node){
		this.msgHeader = node;
	}
		
	public void setPackageType(XMLNode node){
		this.packageType = node;
	}
	
	/**
	 * 	
	 * 构件主流程
	 *
	 */
	public void buildProject(){
		// All steps share one try block, so an exception in one step skips every later step and
		// leaves their files unwritten. The "finished" progress is reported either way.
		// buildServices catches its own errors, so a failure there does not reach this handler.
		try{
			buildContextAndData();
			buildCommonFlow();
			buildFormats();
			buildServices();
		}catch(Exception e){
			super.reportProblem(IMarker.SEVERITY_ERROR,Messages.getString("TellerProjectBuilder.Failed_to_build_the_Teller_Project_!_Exception___1") + e,//$NON-NLS-1$
					"");//$NON-NLS-1$
		}
		reportProgress(Messages.getString("TellerProjectBuilder.Build_finished._1"), 10);//$NON-NLS-1$
		
	}
	
	/**
	 * Build the common flow
	 */
	private void buildCommonFlow(){
		reportProgress(Messages.getString("TellerProjectBuilder.Build_Teller_Common_Flow_2"), 5);//$NON-NLS-1$
		XMLNode operationNode = new XMLNode();
		operationNode.setNodeName("operations.xml");//$NON-NLS-1$
		
		// Each flow becomes a ClientOperation with the flow's id. Each of the flow's action
		// children becomes an opStep inside it.
		for(int i=0;i<flow.getChilds().size();i++){
			XMLNode flowNode = (XMLNode)flow.getChilds().elementAt(i);
			XMLNode buildFlowNode = new XMLNode();
			operationNode.add(buildFlowNode);
			
			buildFlowNode.setNodeName("ClientOperation");//$NON-NLS-1$
			buildFlowNode.setAttrValue("id", flowNode.getAttrValue("id"));//$NON-NLS-1$
			
			for(int j=0;j<flowNode.getChilds().size();j++){
				XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(j);
				
				// The step node is created before the filter but attached only after it, so
				// skipped children leave nothing behind.
				XMLNode stepsNode = new XMLNode();
			
				if ("attributes".equals(actionNode.getNodeName())//$NON-NLS-1$
						|| "document".equals(actionNode.getNodeName())//$NON-NLS-1$
						|| "#text".equals(actionNode.getNodeName())//$NON-NLS-1$
						|| "END".equals(actionNode.getNodeName())){//$NON-NLS-1$
					continue;
				}
				
				buildFlowNode.add(stepsNode);
				stepsNode.setNodeName("opStep");//$NON-NLS-1$
				
				stepsNode.setAttrValue("id", actionNode.getAttrValue("name"));//$NON-NLS-1$
				// A node name missing from the flow profile is reported as an error. The step is
				// still written, without an implClass.
				if (flowEditorProfile.getElement(actionNode.getNodeName()) !=null){
					stepsNode.setAttrValue("implClass", flowEditorProfile.getElement(actionNode.getNodeName()).getImplClass());//$NON-NLS-1$
				}
				else{
					super.reportProblem(IMarker.SEVERITY_ERROR, Messages.getString("TellerProjectBuilder.No_set_implement_class_for_OpStep[_6") + actionNode.getNodeName() + "]!", "");//$NON-NLS-1$
				}
				
				// The remaining attributes are copied after implClass is set, so a copied key with
				// that name is written last. The name attribute is excluded because it already
				// became the step id. The coordinates and size are excluded because they are only
				// diagram layout.
				Enumeration keys = actionNode.getAttrs().keys();
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					if(key.equals("name")||key.equals("x")||key.equals("y")||key.equals("width")||key.equals("height")){//$NON-NLS-1$
						continue;
					}
					stepsNode.setAttrValue(key,actionNode.getAttrValue(key));
				}
				
								
				if (actionNode.getChilds()!=null){
					
					for(int k=0;k<actionNode.getChilds().size();k++){
						XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(k);
						
						String dst = transitionNode.getAttrValue("dest");//$NON-NLS-1$
						String idStr = transitionNode.getAttrValue("id");//$NON-NLS-1$
						
						// Children without a dest attribute are skipped. Each transition becomes
						// an on<id>Do attribute. For example, id="OK" dest="END1" gives
						// onOKDo="end", and an empty id with dest="step2" gives onOtherDo="step2".
						// Two transitions with the same id map to one key.
						if (dst!=null){
							if(dst.startsWith("END")){
								dst = "end";//$NON-NLS-1$
							}
							
							if (idStr ==null || idStr.length() ==0){
								idStr = "Other";//$NON-NLS-1$
							}
							
							String key = "on"+ idStr + "Do";//$NON-NLS-1$
							stepsNode.setAttrValue(key, dst);
							
						}

						
					}
					
				}
				
			}
				
		}
		
		/*
		 * Build state machine
		 */
		this.buildStateMachine(operationNode);
		
		// The state machine operations were appended to the same root above, so operations.xml
		// holds both the flows and the state machines.
		String fileName = dstPath+"/operations.xml";//$NON-NLS-1$
		saveXMLFile(fileName, operationNode);
		
		
	}
		
	private void buildStateMachine(XMLNode pNode){
		reportProgress(Messages.getString("TellerProjectBuilder.Building_the_stateMachine..._1"), 5);//$NON-NLS-1$
			
		// The builder is given this instance and the shared profiles and state definitions. It
		// turns each common state machine into an operation node that is appended to pNode.
		StateMachineBuilder stateMachineBuilder = new StateMachineBuilder();
		stateMachineBuilder.setBuilder(this);	
		stateMachineBuilder.setStateEditorProfile(this.stateProfile);
		stateMachineBuilder.setStateMachineEditorProfile(this.stateMachineProfile);
		stateMachineBuilder.setCommonStateMachine(this.commonStateMachineNode);
		stateMachineBuilder.setCommonStates(this.commonStates);
		
		for (int i=0;i<commonStateMachineNode.getChilds().size();i++){
			XMLNode stateMachineNode = (XMLNode)commonStateMachineNode.getChilds().elementAt(i);
			XMLNode opNode = stateMachineBuilder.buildStateMachine(stateMachineNode);
			pNode.add(opNode);
		}
	}
		
	/**
	 * The service tree is written unchanged, serialized by toXMLContent and written with
	 * FileWriter, which uses the platform default charset rather than going through saveXMLFile.
	 * Errors are reported and not rethrown.
	 */
	private void buildServices(){
		/*
		 * Service node
		 */
		String fileName =dstPath+"/services.xml";//$NON-NLS-1$
		
		FileWriter fw = null;
		try{
			fw = new FileWriter(fileName);
			StringBuffer strBuf = new StringBuffer();
			service.toXMLContent(0, strBuf, true);
			fw.write(strBuf.toString());
			fw.close();
		}catch(Exception e){
			String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_Save_XMLContent_Exception___109") + e;//$NON-NLS-1$
			super.reportProblem(IMarker.SEVERITY_ERROR, msg, "");//$NON-NLS-1$
			e.printStackTrace();
		}finally{
			// Closes the writer when writing failed before the close in the try block; a second
			// close on an already closed writer has no effect.
			if (fw != null){
				try{
					fw.close();
				}catch(Exception ex){
				}
			}
		}
		
	}
		
	/**
	 * Builds two linked files. In data.xml, the kColls rootKColl and sessionKColl hold the
	 * dictionary entries. In contexts.xml, rootCtx and sessionCtx reference those kColls by refId
	 * and list the services of matching access.
	 */
	private void buildContextAndData(){
		
		reportProgress(Messages.getString("TellerProjectBuilder.Build_Teller_Context_And_Data_9"), 1);//$NON-NLS-1$
		
		XMLNode contextNode = new XMLNode();
		contextNode.setNodeName("contexts.xml");//$NON-NLS-1$
		
		XMLNode rootContextNode = new XMLNode();
		rootContextNode.setNodeName("context");//$NON-NLS-1$
		rootContextNode.setAttrValue("id", "rootCtx");//$NON-NLS-1$
		rootContextNode.setAttrValue("type", "root");//$NON-NLS-1$
		XMLNode refRootKColl = new XMLNode();
		refRootKColl.setNodeName("refKColl");//$NON-NLS-1$
		refRootKColl.setAttrValue("refId", "rootKColl");//$NON-NLS-1$
		rootContextNode.add(refRootKColl);
		contextNode.add(rootContextNode);
		
		XMLNode sessionContextNode = new XMLNode();
		sessionContextNode.setNodeName("context");//$NON-NLS-1$
		sessionContextNode.setAttrValue("id", "sessionCtx");//$NON-NLS-1$
		sessionContextNode.setAttrValue("type", "session");//$NON-NLS-1$
		XMLNode refSessionKColl = new XMLNode();
		refSessionKColl.setNodeName("refKColl");//$NON-NLS-1$
		refSessionKColl.setAttrValue("refId", "sessionKColl");//$NON-NLS-1$
		sessionContextNode.add(refSessionKColl);
		contextNode.add(sessionContextNode);
		
		XMLNode dataNode = new XMLNode();
		dataNode.setNodeName("data.xml");//$NON-NLS-1$
		XMLNode rootDataNode = new XMLNode();
		rootDataNode.setNodeName("kColl");//$NON-NLS-1$
		rootDataNode.setAttrValue("id", "rootKColl");//$NON-NLS-1$
		dataNode.add(rootDataNode);
		
		XMLNode sessionDataNode = new XMLNode();
		sessionDataNode.setNodeName("kColl");//$NON-NLS-1$
		sessionDataNode.setAttrValue("id", "sessionKColl");//$NON-NLS-1$
		dataNode.add(sessionDataNode);
		
		
		// Only entries whose access is "common" or "session" are written; entries with any other
		// or a missing access appear in neither kColl.
		for(int i=0;i<dataDictionary.getChilds().size();i++){
			XMLNode childNode = (XMLNode)dataDictionary.getChilds().elementAt(i);
			
			if ("common".equals(childNode.getAttrValue("access"))) {
				addDataDefine(rootDataNode, childNode);
			}else if ("session".equals(childNode.getAttrValue("access"))) {
				addDataDefine(sessionDataNode, childNode);
			}
		}
		
		// A service with access "common" is referenced from the root context, and one with
		// "session" from the session context. Its id serves as both refId and alias, so id="acct"
		// gives refService refId="acct" alias="acct". Other services get no reference.
		for(int i=0;i<service.getChilds().size();i++){
			XMLNode childNode = (XMLNode)service.getChilds().elementAt(i);
			
			String svcid = childNode.getAttrValue("id");//$NON-NLS-1$
			
			if ("common".equals(childNode.getAttrValue("access"))) {//$NON-NLS-1$
				XMLNode refSvcNode = new XMLNode();
				refSvcNode.setNodeName("refService");//$NON-NLS-1$
				refSvcNode.setAttrValue("refId", svcid);//$NON-NLS-1$
				refSvcNode.setAttrValue("alias", svcid);//$NON-NLS-1$
				refSvcNode.setAttrValue("type", "common");//$NON-NLS-1$
				rootContextNode.add(refSvcNode);
				
			}else if ("session".equals(childNode.getAttrValue("access"))) {//$NON-NLS-1$
				XMLNode refSvcNode = new XMLNode();
				refSvcNode.setNodeName("refService");//$NON-NLS-1$
				refSvcNode.setAttrValue("refId", svcid);//$NON-NLS-1$
				refSvcNode.setAttrValue("alias", svcid);//$NON-NLS-1$
				refSvcNode.setAttrValue("type", "session");//$NON-NLS-1$
					
				sessionContextNode.add(refSvcNode);
				
			}
		
		}
		
	
		String fileName =dstPath+"/data.xml";//$NON-NLS-1$
		saveXMLFile(fileName,dataNode);
		
		fileName =dstPath+"/contexts.xml";//$NON-NLS-1$
		saveXMLFile(fileName,contextNode);
		
	}
	
	private void buildFormats(){
		reportProgress(Messages.getString("TellerProjectBuilder.Build_Teller_Format_Head_10"), 8);//$NON-NLS-1$
			
		/*
		 * 
		 * Formats 
		 */
		XMLNode fmtRootNode = new XMLNode();
		fmtRootNode.setNodeName("formats.xml");//$NON-NLS-1$
	
		/*
		 * 
		 * 报文头Format
		 */
		XMLNode reqNode = msgHeader.getChild("reqHeadDatas");//$NON-NLS-1$
		if (reqNode !=null && reqNode.getChilds().size() > 0){
			super.reportProblem(IMarker.SEVERITY_INFO, "Build Teller Request head package ...", "");
			// The request and reply header formats get these fixed ids, unlike common formats,
			// which keep their own id.
			String fmtId = "SisalRequestFmt";//$NON-NLS-1$
			XMLNode fmtNode = genPackageFmt(reqNode);
			// genPackageFmt returns null after reporting a problem; such formats are left out of
			// formats.xml and the rest are still written.
			if ( fmtNode != null){
				fmtNode.setAttrValue("id", fmtId);//$NON-NLS-1$
				fmtRootNode.add(fmtNode);
			}
		}
		
		
		XMLNode repNode = msgHeader.getChild("repHeadDatas");//$NON-NLS-1$
		if (repNode !=null && repNode.getChilds().size() > 0){
			super.reportProblem(IMarker.SEVERITY_INFO, "Build Teller Reply head package ...", "");
			String fmtId = "SisalReplyFmt";//$NON-NLS-1$
			XMLNode fmtNode = genPackageFmt(repNode);
			if ( fmtNode != null){
				fmtNode.setAttrValue("id", fmtId);//$NON-NLS-1$
				fmtRootNode.add(fmtNode);
			}
		}
		
		/*
		 * 
		 * 公共Format
		 */
		if (fmtsNode!=null){
			Vector childs = fmtsNode.getChilds();
			super.reportProblem(IMarker.SEVERITY_INFO, "Build Common packages ...", "");
			for (int i=0;i < childs.size();i++){
				XMLNode fmtNode = (XMLNode)childs.elementAt(i);
				
				if("#text".equals(fmtNode.getNodeName())){//$NON-NLS-1$
					continue;
				}
				
				String fmtId = fmtNode.getAttrValue("id");//$NON-NLS-1$
				super.reportProblem(IMarker.SEVERITY_INFO, "Build package for format ID[" + fmtId + "]...", "");
				// A format without a datas child is skipped without any report.
				XMLNode datasNode = fmtNode.getChild("datas");//$NON-NLS-1$
				if ( datasNode != null){
					XMLNode fmtDefNode = genPackageFmt(datasNode);
					
					if (fmtDefNode!=null){
						fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id"));//$NON-NLS-1$
						fmtRootNode.add(fmtDefNode);
					}
				}
			}
			
		}
		
		
		String fileName =this.dstPath +"/formats.xml";//$NON-NLS-1$
		saveXMLFile(fileName,fmtRootNode);
		
	}
	
	/**
	 * Chooses the generator by the node's packageType attribute, defaulting to "StringFmt" when it
	 * is missing or empty. Returns the generated format, or null after reporting an error when the
	 * type is unknown, the type has no fmtGenClass, or the generator fails.
	 */
	private XMLNode genPackageFmt(XMLNode aNode){
		String pkgType = aNode.getAttrValue("packageType");//$NON-NLS-1$
		if (pkgType==null || pkgType.length()==0){
			pkgType = "StringFmt";
		}
		
		//根据pkgType查找出对应的packageTypeNode，以及所设置的fmtGen
		XMLNode pkgNode = this.packageType.findChildNode(pkgType);
		if (pkgNode == null){
			super.reportProblem(IMarker.SEVERITY_ERROR, "packageType [" + pkgType +"] not found!","");
		}
		else{
			String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");//$NON-NLS-1$
			if (fmtBuilderClass != null){
				try{
					// The class is loaded by name and created through its public no-argument
					// constructor. It must implement FormatGenerator, or the cast throws and the
					// catch reports it.
					FormatGenerator fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass).newInstance();
					XMLNode fmtNode = fmtGen.generateFormatNode(aNode, this.dataDictionary, null);	
					
					return fmtNode;
					
				} catch (Exception e) {
					String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85") + //$NON-NLS-1$
						"] Exception: " + e; //$NON-NLS-1$
					super.reportProblem(IMarker.SEVERITY_ERROR, msg, ""); //$NON-NLS-1$
					e.printStackTrace();
			}
			}
			else{
				String msg = Messages.getString("MCIProjectBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_81") //$NON-NLS-1$
					+ pkgType + "]!"; //$NON-NLS-1$
				super.reportProblem(IMarker.SEVERITY_ERROR, msg, ""); //$NON-NLS-1$
			}
		}
		
		return null;
	}
	
	/**
	 * Maps one dictionary node into dataNode, recursing into collections. Node names other than
	 * the four handled here add nothing.
	 */
	private void addDataDefine(XMLNode dataNode,XMLNode dictionaryNode){
		String nodeName = dictionaryNode.getNodeName();
		XMLNode node = new XMLNode();
		if (nodeName.equals("dataElement")||nodeName.equals("selectData")){//$NON-NLS-1$
			node.setNodeName("field");//$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));//$NON-NLS-1$
			node.setAttrValue("value", dictionaryNode.getAttrValue("value"));//$NON-NLS-1$
			// A non-null defaultValue replaces the copied value. For example, dataElement id="amt"
			// value="1" defaultValue="0" gives field id="amt" value="0".
			String value = dictionaryNode.getAttrValue("defaultValue");//$NON-NLS-1$
			if (value!=null){
				node.setAttrValue("value", value);//$NON-NLS-1$
			}
			dataNode.add(node);
		}
		else if(nodeName.equals("dataCollection")){//$NON-NLS-1$
			// A collection becomes an iColl wrapping a single kColl, and each dictionary child is
			// added to that kColl through the same method. Nesting therefore repeats the iColl and
			// kColl pair at each level.
			node.setNodeName("iColl");//$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));//$NON-NLS-1$
			dataNode.add(node);
			
			XMLNode kNode = new XMLNode();
			kNode.setNodeName("kColl");//$NON-NLS-1$
			node.add(kNode);
			
			for(int i=0;i<dictionaryNode.getChilds().size();i++){
				//3步：确定节点名
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				
				//4步：添加元素等信息
				addDataDefine(kNode,aNode);
			}
		}
		else if(nodeName.equals("refData")){//$NON-NLS-1$
			node.setNodeName("field");//$NON-NLS-1$
			// A data reference becomes a plain field whose id is the referenced id.
			node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));//$NON-NLS-1$
			node.setAttrValue("value", dictionaryNode.getAttrValue("value"));//$NON-NLS-1$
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
