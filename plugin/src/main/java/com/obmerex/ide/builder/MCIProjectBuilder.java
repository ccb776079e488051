/*
 * Turns the project's editor-side XML trees into runtime XML descriptor files under dstPath:
 * data.xml and contexts.xml from the data dictionary, channels and services; operations.xml from
 * the service flow plus the common state machines; formats.xml from host settings and the format
 * list; and a copy of services.xml. Callers fill the inputs through the setters or getInstance,
 * then call buildProject, which runs the steps in a fixed order. Bad references in the input, such
 * as an unknown refId, service or package type, are reported through reportProblem and the build
 * goes on. An exception in any step skips the steps after it.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class MCIProjectBuilder extends AbstractBuilder {
	/**
	 * Passed to each FormatGenerator in genPackageFmt; it is set only by getInstance, so it stays
	 * null for builders made with the constructor.
	 */
	private IProject project;
	
	/**
	 * Dictionary tree that every refId is looked up in with findChildNode; its CommonData child
	 * and its access="common" entries also feed data.xml directly.
	 */
	private XMLNode dataDictionary;
	
	private XMLNode hostSettings;

	/**
	 * Tree of package types, searched by the packageType attribute of a datas node to find the
	 * fmtGenClass that builds that format.
	 */
	private XMLNode packageType;
	
	/**
	 * Service definitions: written out unchanged as services.xml, searched for channel
	 * refServices, and scanned for access="common" services that go into the root context.
	 */
	private XMLNode service;
	
	/**
	 * Optional list of extra formats; when null, formats.xml holds only the host request and reply
	 * formats.
	 */
	private XMLNode fmtsNode;
	
	/**
	 * Service flow tree; each child other than a text node becomes one operation in
	 * operations.xml.
	 */
	private XMLNode flow;
	
	private XMLNode channelNode;
	
	private XMLNode dataTypeDefNode;
	
	private EditorProfile dataEditorProfile;
	
	private EditorProfile flowEditorProfile;
	
	private EditorProfile serviceEditorProfile;
	
	private EditorProfile stateMachineProfile;
	
	private EditorProfile stateProfile;
	
	private XMLNode commonStates;
	
	/**
	 * Each child other than a text node is built by StateMachineBuilder into one more entry of
	 * operations.xml.
	 */
	private XMLNode commonStateMachineNode;
	
	/**
	 * Filled from the plugin preference of the same name in getInstance.
	 */
	private boolean buildStateMachineAsOperation = false;
	
	public MCIProjectBuilder(){
		
	}
	public void setBuildStateMachineAsOperation(boolean value){
		buildStateMachineAsOperation = value;
	}
	public void setDataTypeDefNode(XMLNode node){
		dataTypeDefNode = node;
	}
	
	public void setFmtsNode(XMLNode node){
		fmtsNode = node;
	}
	
	public void setCommonStateMachine(XMLNode node){
		commonStateMachineNode = node;
	}
	
	public void setStateMachineEditorProfile(EditorProfile profile){
		stateMachineProfile = profile;
	}
	
	public void setStateEditorProfile(EditorProfile profile){
		stateProfile = profile;
	}
	
	public void setCommonStates(XMLNode states){
		commonStates = states;
	}
	
	public void setFlowEditorProfile(EditorProfile profile){
		flowEditorProfile = profile;
	}
	
	public void setServiceEditorProfile(EditorProfile profile){
		serviceEditorProfile = profile;
	}
	
	public void setService(XMLNode serv){
		service = serv;
	}
	
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		dataEditorProfile = profile;
	}
	
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
	}
	
	public void setHostSettings(XMLNode node){
		hostSettings = node;
	}
	
	public void setPackageType(XMLNode node){
		packageType = node;
	}
	
	public void setChannelNode(XMLNode node){
		channelNode = node;
	}
	
	/**
	 * The four steps run in this order, each writing its own files. If one throws, the later ones
	 * are skipped and a single problem with the exception text is reported, but the final progress
	 * message is still sent.
	 */
	public void buildProject(){
		try{
			buildContextAndData();
			buildCommonFlow();
			buildFormats();
			buildServices();
		}catch(Exception e){
			e.printStackTrace();
			super.reportProblem(2,
					Messages.getString("MCIProjectBuilder.Failed_to_build_the_MCI_Project_!_Exception___1")+e, //$NON-NLS-1$
					"");
		}
		reportProgress(Messages.getString("MCIProjectBuilder.Build_finished._1"),10); //$NON-NLS-1$
	}
	
	/**
	 * Builds operations.xml: one Operation per flow child with the steps from buildOpFlow, then
	 * one entry per common state machine, then saves the tree.
	 */
	private void buildCommonFlow(){
		reportProgress(Messages.getString("MCIProjectBuilder.Build_MCI_Common_Flow_2"),5); //$NON-NLS-1$

		XMLNode operationNode = new XMLNode();
		operationNode.setNodeName("operations.xml"); //$NON-NLS-1$
		// Assumes flow is set; a null flow throws here and is caught in buildProject, so formats
		// and services are not written.
		for(int i = 0 ; i < flow.getChilds().size(); i++){
			XMLNode flowNode = (XMLNode)flow.getChilds().elementAt(i);
			if("#text".equals(flowNode.getNodeName())){
				continue;
			}
			XMLNode opNode = new XMLNode();
			opNode.setNodeName("Operation"); //$NON-NLS-1$
			opNode.setAttrValue("id", flowNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			operationNode.add(opNode);
			
			// When the flow node carries implClass, that value replaces Operation as the element
			// name of opNode, while the id attribute is kept.
			if(flowNode.getAttrValue("implClass") != null){ //$NON-NLS-1$
				opNode.setNodeName(flowNode.getAttrValue("implClass")); //$NON-NLS-1$
			}
			if(flowNode.getChilds() != null){
				buildOpFlow(opNode,flowNode);
			}
		}
		// State machines are appended after all flow operations, so they come last in the file.
		buildStateMachine(operationNode);
		
		String fileName = dstPath + "/operations.xml"; //$NON-NLS-1$
		saveXMLFile(fileName, operationNode);
	}
	
	/**
	 * Recursive: each action child of flowNode becomes a validator or opStep under opNode with its
	 * attributes copied and its transitions turned into on<id>Do attributes. The action's own
	 * children are then walked again with stepNode as the parent, so nested actions become nested
	 * steps.
	 */
	private void buildOpFlow(XMLNode opNode, XMLNode flowNode){
		for(int k = 0; k < flowNode.getChilds().size(); k++){
			XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(k);
			// Text nodes, attribute blocks, end markers and document or transition elements
			// produce no step. This matters in the recursive call, where an action's transition
			// children are walked again and must not become steps.
			if("#text".equals(actionNode.getNodeName()) || //$NON-NLS-1$
					actionNode.getNodeName().equals("attributes")) continue; //$NON-NLS-1$
			if("END".equals(actionNode.getNodeName()) || //$NON-NLS-1$
					"validateEnd".equals(actionNode.getNodeName())) continue; //$NON-NLS-1$
			if("document".equals(actionNode.getNodeName()) || //$NON-NLS-1$
					"transition".equals(actionNode.getNodeName())) continue; //$NON-NLS-1$
			
			XMLNode stepNode = new XMLNode();
			if("validator".equals(actionNode.getNodeName())){ //$NON-NLS-1$
				stepNode.setNodeName("validator");  //$NON-NLS-1$
				stepNode.setAttrValue("id", actionNode.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				stepNode.setNodeName("opStep"); //$NON-NLS-1$
				stepNode.setAttrValue("id", actionNode.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			opNode.add(stepNode);
			
			// The step's implClass comes from the flow editor profile entry for the action's
			// element name. When the profile has no entry, the step is still added without
			// implClass and a problem is reported.
			if(flowEditorProfile.getElement(actionNode.getNodeName()) != null){
				stepNode.setAttrValue("implClass",  //$NON-NLS-1$
					flowEditorProfile.getElement(actionNode.getNodeName()).getImplClass());
			}else{
				super.reportProblem(2,
					Messages.getString("MCITransactionBuilder.No_set_implement_class_for_OpStep[_7") + actionNode.getNodeName()+"]!", //$NON-NLS-1$ //$NON-NLS-2$
					"");
			}
			
			// Copies every action attribute except name, which already became the id, and x, y,
			// width and height. A copied implClass attribute overwrites the one taken from the
			// profile.
			Enumeration keys = actionNode.getAttrs().keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if(key.equals("name") || key.equals("x") || key.equals("y") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| key.equals("width") || key.equals("height")) continue; //$NON-NLS-1$ //$NON-NLS-2$
				stepNode.setAttrValue(key, actionNode.getAttrValue(key));
			}
			// Every child is read as a transition; children without a dest attribute, such as text
			// nodes, add nothing.
			if(actionNode.getChilds() != null){
				for(int j = 0; j < actionNode.getChilds().size(); j++){
					XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(j);
					String dst = transitionNode.getAttrValue("dest"); //$NON-NLS-1$
					String idStr = transitionNode.getAttrValue("id"); //$NON-NLS-1$
					if(dst != null){
						// Any dest beginning with END or validateEnd maps to end; for example dest
						// "END1" becomes "end".
						if(dst.startsWith("END") || dst.startsWith("validateEnd")) //$NON-NLS-1$ //$NON-NLS-2$
							dst = "end"; //$NON-NLS-1$
						
						if(idStr == null || idStr.length() == 0)
							idStr = "Other"; //$NON-NLS-1$
						
						// Transition id "Ok" with dest "step2" gives onOkDo="step2"; a missing or
						// empty id gives the key onOtherDo, so a later transition with the same id
						// overwrites the earlier value.
						String key = "on"+idStr+"Do"; //$NON-NLS-1$ //$NON-NLS-2$
						stepNode.setAttrValue(key, dst);
					}
					
				}
				// Recursion goes only as deep as the action nesting in the flow file.
				buildOpFlow(stepNode, actionNode);
			}
		}
	}
	
	/**
	 * One StateMachineBuilder, given this builder and the state profiles and common trees, builds
	 * every common state machine. Each result is appended to pNode, the operations.xml root.
	 */
	private void buildStateMachine(XMLNode pNode){
		reportProgress(Messages.getString("MCIProjectBuilder.Building_the_stateMachine..._1"),5); //$NON-NLS-1$
		StateMachineBuilder stateMachineBuilder = new StateMachineBuilder();
		stateMachineBuilder.setBuilder(this);
		stateMachineBuilder.setStateEditorProfile(stateProfile);
		stateMachineBuilder.setStateMachineEditorProfile(stateMachineProfile);
		stateMachineBuilder.setCommonStateMachine(commonStateMachineNode);
		stateMachineBuilder.setCommonStates(commonStates);
		
		for(int i = 0 ; i < commonStateMachineNode.getChilds().size(); i++){
			XMLNode stateMachineNode = (XMLNode)commonStateMachineNode.getChilds().elementAt(i);
			if("#text".equals(stateMachineNode.getNodeName())){
				continue;
			}
			
			XMLNode opNode = stateMachineBuilder.buildStateMachine(stateMachineNode);
			pNode.add(opNode);
		}
	}
	
	/**
	 * Writes the service tree unchanged as services.xml.
	 */
	private void buildServices(){
		String fileName = dstPath + "/services.xml"; //$NON-NLS-1$
		saveXMLFile(fileName, service);
		
	}
	
	/**
	 * Builds dsetype.xml from dataTypeDefNode. Each dataType child becomes a type with a fixed
	 * DataField implClass and a typeDefault Descriptor backed by StringDefinition. The Descriptor
	 * holds a default Converter from the convertorClass attribute and a Validator from
	 * validatorClass. Children with other names are ignored.
	 */
	private void buildDataTypeDef(){
		reportProgress(Messages.getString("MCIProjectBuilder.Buidl_MCI_Context_And_Data_6"),2); //$NON-NLS-1$
		
		// Create dsetype.xml
		XMLNode typeNode = new XMLNode("dsetype.xml"); //$NON-NLS-1$
		
		// Unlike most loops here, text nodes need no skip because only dataType elements are
		// handled.
		for(int i = 0; i < dataTypeDefNode.getChilds().size(); i++){
			XMLNode node = (XMLNode)dataTypeDefNode.getChilds().elementAt(i);
			if("dataType".equals(node.getNodeName())){ //$NON-NLS-1$
				XMLNode aTypeNode = new XMLNode("type"); //$NON-NLS-1$
				aTypeNode.setAttrValue("id",  node.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
				aTypeNode.setAttrValue("implClass", "com.obmerex.cte.base.DataField"); //$NON-NLS-1$ //$NON-NLS-2$
				typeNode.add(aTypeNode);
				
				XMLNode descNode = new XMLNode("Descriptor"); //$NON-NLS-1$
				aTypeNode.add(descNode);
				descNode.setAttrValue("id","typeDefault"); //$NON-NLS-1$ //$NON-NLS-2$
				descNode.setAttrValue("implClass", "com.obmerex.cte.base.bizdata.implement.StringDefinition"); //$NON-NLS-1$ //$NON-NLS-2$
				
				XMLNode convertorNode = new XMLNode("Converter"); //$NON-NLS-1$
				descNode.add(convertorNode);
				convertorNode.setAttrValue("convTypes", "default"); //$NON-NLS-1$ //$NON-NLS-2$
				convertorNode.setAttrValue("implClass", node.getAttrValue("convertorClass")); //$NON-NLS-1$ //$NON-NLS-2$
				
				XMLNode validatorNode = new XMLNode("Validator"); //$NON-NLS-1$
				descNode.add(validatorNode);
				validatorNode.setAttrValue("implClass", node.getAttrValue("validatorClass")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		String fileName = dstPath + "/dsetype.xml"; //$NON-NLS-1$
		saveXMLFile(fileName, typeNode);
	}
	
	/**
	 * Builds two trees that are saved together at the end. contexts.xml has rootCtx pointing at
	 * rootKColl, then a channel and session context per channel, then a refService under rootCtx
	 * for each common service. data.xml has rootKColl with the dictionary's common data, the
	 * channel and session kColls, then the CommonData definitions.
	 */
	private void buildContextAndData(){
		reportProgress(Messages.getString("MCIProjectBuilder.Buidl_MCI_Context_And_Data_6"),2); //$NON-NLS-1$
		
		// Create contexts.xml
		XMLNode contextNode = new XMLNode();
		contextNode.setNodeName("contexts.xml"); //$NON-NLS-1$
		
		XMLNode rootContextNode = new XMLNode();
		rootContextNode.setNodeName("context"); //$NON-NLS-1$
		rootContextNode.setAttrValue("id", "rootCtx"); //$NON-NLS-1$ //$NON-NLS-2$
		rootContextNode.setAttrValue("type", "root"); //$NON-NLS-1$ //$NON-NLS-2$
		// rootCtx reaches its data only through this reference, so the id written here must match
		// the rootKColl id given to the kColl below.
		XMLNode refRootKColl = new XMLNode();
		refRootKColl.setNodeName("refKColl"); //$NON-NLS-1$
		refRootKColl.setAttrValue("refId", "rootKColl"); //$NON-NLS-1$ //$NON-NLS-2$
		rootContextNode.add(refRootKColl);
		contextNode.add(rootContextNode);
		
		// Create data.xml
		XMLNode dataNode = new XMLNode();
		dataNode.setNodeName("data.xml"); //$NON-NLS-1$
		
		XMLNode rootDataNode = new XMLNode();
		rootDataNode.setNodeName("kColl"); //$NON-NLS-1$
		rootDataNode.setAttrValue("id", "rootKColl"); //$NON-NLS-1$ //$NON-NLS-2$
		dataNode.add(rootDataNode);
		// Add the common data of the dictionary to the root kColl
		addCommonDataDefine(rootDataNode,dataDictionary);
		
		// Channel contexts and kColls are added before the CommonData entries, so they come right
		// after rootKColl in data.xml.
		processChannelNode(contextNode, dataNode);
		// CommonData is required; if the dictionary has no such child, processCommonDataDefine
		// throws and the build stops here.
		XMLNode commDatas = dataDictionary.getChild("CommonData"); //$NON-NLS-1$
		// process Common define
		processCommonDataDefine(dataNode,commDatas);
		
		// rootContextNode is already inside contextNode, so refServices added now still end up in
		// contexts.xml, after the channel refKColl.
		for(int i = 0; i < service.getChilds().size(); i++){
			XMLNode childNode = (XMLNode)service.getChilds().elementAt(i);
			String svcid = childNode.getAttrValue("id"); //$NON-NLS-1$
			if("common".equals(childNode.getAttrValue("access"))){ //$NON-NLS-1$ //$NON-NLS-2$
				//this is common service
				XMLNode refSvcNode = new XMLNode();
				refSvcNode.setNodeName("refService"); //$NON-NLS-1$
				refSvcNode.setAttrValue("refId",svcid); //$NON-NLS-1$
				refSvcNode.setAttrValue("alias", svcid); //$NON-NLS-1$
				refSvcNode.setAttrValue("type", "common"); //$NON-NLS-1$ //$NON-NLS-2$
				rootContextNode.add(refSvcNode);
			}
		}
		
		// Both files are saved only after all additions, so nothing is written when an earlier
		// step throws.
		String fileName = dstPath + "/data.xml"; //$NON-NLS-1$
		saveXMLFile(fileName, dataNode);
		
		fileName = dstPath + "/contexts.xml"; //$NON-NLS-1$
		saveXMLFile(fileName, contextNode);
	}	
	
	/**
	 * Adds each CommonData reference as a top-level entry of pNode, the data.xml root, not inside
	 * rootKColl. A dataGroup becomes its own kColl holding its resolved references. A refId not
	 * found in the dictionary is reported and skipped.
	 */
	private void processCommonDataDefine(XMLNode pNode, XMLNode commDatas){
		for(int i = 0; i < commDatas.getChilds().size(); i++){
			XMLNode refNode = (XMLNode)commDatas.getChilds().elementAt(i);
			if("#text".equals(refNode.getNodeName())){ //$NON-NLS-1$
				continue;
			}
			// Group members are resolved one level deep only; a dataGroup inside a dataGroup is
			// looked up by its missing refId and reported as unknown.
			if("dataGroup".equals(refNode.getNodeName())){ //$NON-NLS-1$
				//this is dataGroup
				XMLNode newRefNode = new XMLNode("kColl"); //$NON-NLS-1$
				newRefNode.setAttrValue("id", refNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
				pNode.add(newRefNode);
				for(int k = 0; k < refNode.getChilds().size(); k++){
					XMLNode aRefNode = (XMLNode)refNode.getChilds().elementAt(k);
					String nodeName = aRefNode.getNodeName();
					if("#text".equals(nodeName)){ //$NON-NLS-1$
						continue;
					}
					String refId = aRefNode.getAttrValue("refId"); //$NON-NLS-1$
					String defaultValue = aRefNode.getAttrValue("defaultValue");	//$NON-NLS-1$
					XMLNode childNode = dataDictionary.findChildNode(refId);
					if(childNode == null){
						String msg = Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66") + refId+"]!";//$NON-NLS-1$ //$NON-NLS-2$
						super.reportProblem(2,
								msg, "");
					}else{
						addDataDefine(newRefNode,childNode, defaultValue);
					}
				}
				continue;
			}
			// Plain references carry their own defaultValue, which overrides the dictionary value
			// in addDataDefine.
			String refId = refNode.getAttrValue("refId"); //$NON-NLS-1$
			String defaultValue = refNode.getAttrValue("defaultValue");	//$NON-NLS-1$
			XMLNode childNode = dataDictionary.findChildNode(refId);
			if(childNode == null){
				String msg = Messages.getString("MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66") + refId+"]!";//$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem(2,
						msg, "");
			}else{
				addDataDefine(pNode,childNode, defaultValue);
			}
			
		}
	}
	
	/**
	 * For each channel, adds a channel context and a session context to contextNode, with a kColl
	 * for each in dataNode. The channel's session data and service references are then split
	 * between them by their access attribute.
	 */
	private void processChannelNode(XMLNode contextNode, XMLNode dataNode){
		Vector childs = channelNode.getChilds();
		for(int i = 0; i < childs.size(); i++){
			XMLNode aChannelNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(aChannelNode.getNodeName()))continue; //$NON-NLS-1$
			String channelId = aChannelNode.getAttrValue("id"); //$NON-NLS-1$
			String channelCtxName = aChannelNode.getAttrValue("channelCtxName"); //$NON-NLS-1$
			String channelSessionCtxName = aChannelNode.getAttrValue("channelSessionName");//$NON-NLS-1$
			
			// Create channel context
			XMLNode channelContextNode = new XMLNode();
			channelContextNode.setNodeName("context"); //$NON-NLS-1$
			// Without channelCtxName, channel "atm" gets context id "atmChannelCtx", session
			// context "atmSessionCtx", and kColls "atmChannelKColl" and "atmSessionKColl".
			if(channelCtxName != null){
				channelContextNode.setAttrValue("id", channelCtxName); //$NON-NLS-1$
			}else{
				channelCtxName = channelId + "ChannelCtx"; //$NON-NLS-1$
				channelContextNode.setAttrValue("id", channelCtxName); //$NON-NLS-1$
			}
			channelContextNode.setAttrValue("type", "channel"); //$NON-NLS-1$ //$NON-NLS-2$
			channelContextNode.setAttrValue("parent", "rootCtx"); //$NON-NLS-1$ //$NON-NLS-2$
			
			XMLNode refChannelKColl = new XMLNode();
			refChannelKColl.setNodeName("refKColl"); //$NON-NLS-1$
			refChannelKColl.setAttrValue("refId", channelId+"ChannelKColl"); //$NON-NLS-1$ //$NON-NLS-2$
			channelContextNode.add(refChannelKColl);
			boolean needChannelCtx = false;
			// A channel context is added only when no context with that id exists yet, so channels
			// naming the same channelCtxName share one context. Each channel's session kColl is
			// still written to data.xml.
			if(contextNode.findChildNode(channelCtxName)== null){
				needChannelCtx = true;
				contextNode.add(channelContextNode);
			}
			
			// Create  session context
			XMLNode sessionContextNode = new XMLNode();
			sessionContextNode.setNodeName("context"); //$NON-NLS-1$
			if(channelSessionCtxName != null){
				sessionContextNode.setAttrValue("id", channelSessionCtxName); //$NON-NLS-1$
			}else{
				sessionContextNode.setAttrValue("id", channelId+"SessionCtx"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sessionContextNode.setAttrValue("type", "session"); //$NON-NLS-1$ //$NON-NLS-2$
			// channelCtxName was filled in above when missing, so this test always passes and the
			// else branch gives the same value.
			if(channelCtxName != null){
				sessionContextNode.setAttrValue("parent", channelCtxName); //$NON-NLS-1$
			}else{
				sessionContextNode.setAttrValue("parent", channelId+"ChannelCtx"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			
			XMLNode refSessionKColl = new XMLNode();
			refSessionKColl.setNodeName("refKColl"); //$NON-NLS-1$
			refSessionKColl.setAttrValue("refId", channelId+"SessionKColl"); //$NON-NLS-1$ //$NON-NLS-2$
			sessionContextNode.add(refSessionKColl);
			contextNode.add(sessionContextNode);
			
			// Create Channel data collection
			XMLNode channelDataNode = new XMLNode();
			channelDataNode.setNodeName("kColl"); //$NON-NLS-1$
			channelDataNode.setAttrValue("id", channelId+"ChannelKColl"); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add(channelDataNode);
			
			// Create Session data collection
			XMLNode sessionDataNode = new XMLNode();
			sessionDataNode.setNodeName("kColl"); //$NON-NLS-1$
			sessionDataNode.setAttrValue("id", channelId+"SessionKColl"); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add(sessionDataNode);
			
			// process data reference
			XMLNode dataRefNode = aChannelNode.getChild("sessionDatas"); //$NON-NLS-1$
			// A channel without sessionDatas or refServices simply keeps empty kColls and
			// contexts.
			for(int k = 0; dataRefNode != null && k < dataRefNode.getChilds().size(); k++){
				XMLNode aNode = (XMLNode)dataRefNode.getChilds().elementAt(k);
				if("#text".equals(aNode.getNodeName()))continue; //$NON-NLS-1$
				String refId = aNode.getAttrValue("refId"); //$NON-NLS-1$
				XMLNode refDataNode = dataDictionary.findChildNode(refId);
				if(refDataNode == null){
					String msg=  Messages.getString("MCIProjectBuilder.Channel_define_[_2") + channelId+Messages.getString("MCIProjectBuilder.]_refer_to_undefined_dataElement_[_3") +refId+"]"; //$NON-NLS-1$ //$NON-NLS-2$
					reportProblem(2,msg,""); //$NON-NLS-1$
				}else{
					String access = aNode.getAttrValue("access"); //$NON-NLS-1$
					// access="common" data goes to the channel kColl; any other value or none goes
					// to the session kColl.
					if("common".equals(access)){ //$NON-NLS-1$
						addDataDefine(channelDataNode,refDataNode,aNode.getAttrValue("defaultValue")); //$NON-NLS-1$
					}else{
						addDataDefine(sessionDataNode,refDataNode,aNode.getAttrValue("defaultValue")); //$NON-NLS-1$
					}
					
				}
			}
			
			// process service reference
			XMLNode svcRefNode = aChannelNode.getChild("refServices"); //$NON-NLS-1$
			for(int k = 0; svcRefNode != null && k < svcRefNode.getChilds().size(); k++){
				XMLNode aNode = (XMLNode)svcRefNode.getChilds().elementAt(k);
				if("#text".equals(aNode.getNodeName()))continue; //$NON-NLS-1$
				String svcid = aNode.getAttrValue("id"); //$NON-NLS-1$
				XMLNode svcNode = service.findChildNode(svcid);
				if(svcNode == null){
					String msg = Messages.getString("MCIProjectBuilder.Channel_define_[_5") + channelId+Messages.getString("MCIProjectBuilder.]_refer_to_undefined_service_[_6")+svcid+"]";  //$NON-NLS-1$ //$NON-NLS-2$
					reportProblem(2,msg, ""); //$NON-NLS-1$
				}else{
					XMLNode refSvcNode = new XMLNode();
					refSvcNode.setNodeName("refService"); //$NON-NLS-1$
					refSvcNode.setAttrValue("refId",svcid); //$NON-NLS-1$
					refSvcNode.setAttrValue("alias", svcid); //$NON-NLS-1$
					refSvcNode.setAttrValue("type", "service"); //$NON-NLS-1$ //$NON-NLS-2$
					String access = aNode.getAttrValue("access"); //$NON-NLS-1$
					// Common services go to the channel context. When this channel reused an
					// existing context, the service is added to that context, found again by id,
					// because channelContextNode itself was never added.
					if("common".equals(access)){ //$NON-NLS-1$
						if(needChannelCtx){
							channelContextNode.add(refSvcNode);
						}else{
							contextNode.findChildNode(channelCtxName).add(refSvcNode);
						}
					}else{
						sessionContextNode.add(refSvcNode);
					}
				}
			}
		}
	}
	
	/**
	 * Walks the dictionary depth-first, descending into dataGroup elements without creating any
	 * group node. Each other entry with access="common" is added flat to rootDataNode with its own
	 * defaultValue.
	 */
	private void addCommonDataDefine(XMLNode rootDataNode, XMLNode node){
		for(int i = 0; i < node.getChilds().size(); i++){
			XMLNode childNode = (XMLNode)node.getChilds().elementAt(i);
			if("dataGroup".equals(childNode.getNodeName())){ //$NON-NLS-1$
				//this is dataGroup
				addCommonDataDefine(rootDataNode,childNode);
			}else{
				if("common".equals(childNode.getAttrValue("access"))){ //$NON-NLS-1$ //$NON-NLS-2$
					//this is common data
					addDataDefine(rootDataNode,childNode,childNode.getAttrValue("defaultValue")); //$NON-NLS-1$
				}
			}
		}
	}

	
	/**
	 * Builds formats.xml: a request and a reply format per host from their datas blocks, then one
	 * format per entry of fmtsNode. A format whose generation fails is left out and the rest are
	 * still built.
	 */
	private void buildFormats(){
		reportProgress(Messages.getString("MCIProjectBuilder.Buidl_MCI_Host_Formats_7"),9); //$NON-NLS-1$
		
		XMLNode fmtRootNode = new XMLNode();
		fmtRootNode.setNodeName("formats.xml"); //$NON-NLS-1$
		
		// Create Package format
		for(int i = 0; i < hostSettings.getChilds().size(); i++){
			XMLNode hostNode = (XMLNode)hostSettings.getChilds().elementAt(i);
			if("#text".equals(hostNode.getNodeName())){//$NON-NLS-1$
				continue;
			}
			String hostId = hostNode.getAttrValue("id"); //$NON-NLS-1$
			// Each host must have request and reply children, because getChild is dereferenced
			// without a check. Their datas blocks are optional and skipped when empty.
			XMLNode reqNode= hostNode.getChild("request"); //$NON-NLS-1$
			
			XMLNode reqDatasNode = reqNode.getChild("datas"); //$NON-NLS-1$
			if(reqDatasNode != null && reqDatasNode.getChilds() != null
					&& reqDatasNode.getChilds().size() > 0){
				super.reportProblem(0,
						"Build Request package for host[" + hostId + "]...", //$NON-NLS-1$ //$NON-NLS-2$
						"");//$NON-NLS-1$
				XMLNode fmtNode = genPackageFmt(reqDatasNode);
				if(fmtNode != null){
					// Host "h1" gives format ids "h1ReqHeadFmt" and "h1RepHeadFmt"; the id set
					// here overwrites any id the generator put on the node.
					fmtNode.setAttrValue("id", hostId + "ReqHeadFmt"); //$NON-NLS-1$ //$NON-NLS-2$
					fmtRootNode.add(fmtNode);
				}
				
			}
			XMLNode repNode= hostNode.getChild("reply"); //$NON-NLS-1$
			XMLNode repDatasNode  = repNode.getChild("datas"); //$NON-NLS-1$
			if(repDatasNode != null && repDatasNode.getChilds() != null
					&& repDatasNode.getChilds().size() > 0){
				super.reportProblem(0,
						"Build Reply package for host[" + hostId + "]...", //$NON-NLS-1$ //$NON-NLS-2$
						"");//$NON-NLS-1$
				XMLNode fmtNode = genPackageFmt(repDatasNode);
				if(fmtNode != null){
					fmtNode.setAttrValue("id", hostId + "RepHeadFmt"); //$NON-NLS-1$ //$NON-NLS-2$
					fmtRootNode.add(fmtNode);
				}
			}
		}
		
		// Create other fmt list
		if(fmtsNode!= null){
			// Every text child is skipped; an entry without a datas child is announced but adds no
			// format.
			Vector childs = fmtsNode.getChilds();
			super.reportProblem(0,
					"Build Common packages ...", "");//$NON-NLS-1$ //$NON-NLS-2$
			for(int i = 0; i < childs.size(); i++){
				XMLNode fmtNode= (XMLNode)childs.elementAt(i);
				if("#text".equals(fmtNode.getNodeName()))continue;//$NON-NLS-1$
				String fmtId = fmtNode.getAttrValue("id"); //$NON-NLS-1$
				
				super.reportProblem(0,
						"Build package for format ID[" + fmtId + "]...", //$NON-NLS-1$ //$NON-NLS-2$
						"");//$NON-NLS-1$
				
				XMLNode datasNode = fmtNode.getChild("datas"); //$NON-NLS-1$
				if(datasNode != null){
					XMLNode fmtDefNode = genPackageFmt(datasNode);
					if(fmtDefNode != null){
						fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
						fmtRootNode.add(fmtDefNode);
					}
				}
			}
		}

		String fileName = dstPath + "/formats.xml"; //$NON-NLS-1$
		saveXMLFile(fileName, fmtRootNode);
	}
	
	/**
	 * Resolves the block's packageType through the packageType tree to a fmtGenClass, loads it by
	 * name with a no-argument constructor, and lets it build the format. Returns null, after
	 * reporting, when the attribute, package type or class name is missing, or when loading or
	 * generation throws.
	 */
	private XMLNode genPackageFmt(XMLNode aNode){
		String pkgType = aNode.getAttrValue("packageType"); //$NON-NLS-1$
		if(pkgType == null){
			super.reportProblem(2,
					"packageType Not set!", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			XMLNode pkgNode = packageType.findChildNode(pkgType);
			if(pkgNode == null){
				super.reportProblem(2,
						"packageType [" + pkgType + "] not found!", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$
				if(fmtBuilderClass == null){
					String msg = Messages.getString("MCIProjectBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_81") + pkgType+"]!"; //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem(2,
							msg, ""); //$NON-NLS-1$
				}else{
					try{
						// The class must implement FormatGenerator; otherwise the cast throws and
						// is handled by the catch below like any other failure.
						FormatGenerator fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass).newInstance();
						XMLNode fmtNode = fmtGen.generateFormatNode(aNode,dataDictionary,project);
						return fmtNode;
					}catch(Exception e){
						String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85") + "] Exception: " + e; //$NON-NLS-1$ //$NON-NLS-2$
						super.reportProblem(2,
								msg, ""); //$NON-NLS-1$
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Appends to dataNode the runtime form of one dictionary node. dataElement and selectData
	 * become field, or secureField when isSecureField is "true". dataCollection becomes an iColl
	 * with one kColl of its members. A refData becomes a field named by its refId. Any other
	 * element name adds nothing.
	 */
	private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode, String value){
		String nodeName = dictionaryNode.getNodeName();
		XMLNode node = new XMLNode();
		if(nodeName.equals("dataElement") || nodeName.equals("selectData")){ //$NON-NLS-1$ //$NON-NLS-2$
			if("true".equals(dictionaryNode.getAttrValue("isSecureField"))){ //$NON-NLS-1$ //$NON-NLS-2$
				node.setNodeName("secureField"); //$NON-NLS-1$
			}else{
				node.setNodeName("field"); //$NON-NLS-1$
			}
			node.setAttrValue("id", dictionaryNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttrValue("value", dictionaryNode.getAttrValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
			// A non-null caller value replaces the dictionary value; dictionary value "0" with
			// value "5" gives value="5".
			if(value != null){
				node.setAttrValue("value", value); //$NON-NLS-1$
			}
			String dataType = dictionaryNode.getAttrValue("dataType"); //$NON-NLS-1$
			if(dataType != null){
				node.setAttrValue("type", dataType); //$NON-NLS-1$
			}
			dataNode.add(node);
		}
		else if(nodeName.equals("dataCollection")){ //$NON-NLS-1$
			node.setNodeName("iColl");//$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add(node);
			XMLNode kNode = new XMLNode();
			kNode.setNodeName("kColl");//$NON-NLS-1$
			node.add(kNode);
			for(int i = 0; i < dictionaryNode.getChilds().size(); i++){
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				if("#text".equals(aNode.getNodeName())){//$NON-NLS-1$
					continue;
				}
				// Members are added with a null value, so only dictionary defaults apply inside
				// collections. Recursion handles collections nested in collections.
				if("refData".equals(aNode.getNodeName())){ //$NON-NLS-1$
					String refId = aNode.getAttrValue("refId"); //$NON-NLS-1$
					XMLNode dicNode = dataDictionary.findChildNode(refId);
	
					if(dicNode == null){
						String msg = "Collection [" + node.getAttrValue("id")+"] data refer to [" +refId+ "] Not define in dictionary!";//$NON-NLS-1$ //$NON-NLS-2$
						reportProblem(2,msg,""); //$NON-NLS-1$
					}else{
						addDataDefine(kNode, dicNode, null);
					}
				}else{
					addDataDefine(kNode, aNode, null);
				}
			}
		}else if(nodeName.equals("refData")){ //$NON-NLS-1$
			// This branch runs when addDataDefine receives a refData node directly; the reference
			// is written as a field without being looked up.
			node.setNodeName("field");//$NON-NLS-1$
			node.setAttrValue("id", dictionaryNode.getAttrValue("refId")); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttrValue("value", dictionaryNode.getAttrValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add(node);
		}
	}
	
	/**
	 * Copies every attribute of dictionaryNode onto node except id, access, label, dataType,
	 * isSecureField and isCommon.
	 */
	private void copyDataTypeAttr(XMLNode node, XMLNode dictionaryNode){
		Hashtable attrs = dictionaryNode.getAttrs();
		Enumeration keys = attrs.keys();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			String value = (String)attrs.get(key);
			if(key.equals("id") || key.equals("access") //$NON-NLS-1$ //$NON-NLS-2$
				|| key.equals("label") || key.equals("dataType") //$NON-NLS-1$ //$NON-NLS-2$
				|| key.equals("isSecureField") //$NON-NLS-1$
				|| key.equals("isCommon")){ //$NON-NLS-1$
				continue;
			}
			node.setAttrValue(key, value);
		}
	}
	
	public XMLNode getFlow() {
		return flow;
	}

	public void setFlow(XMLNode flow) {
		this.flow = flow;
	}
    
	/**
	 * Standalone run: loads three editor profiles, the dictionary, flow, host settings and package
	 * types from fixed file paths. It then sets an empty output path and builds. Load errors are
	 * printed and the build still runs with whatever was set.
	 */
	public static void main(String argv[]){
		MCIProjectBuilder test = new MCIProjectBuilder();
		try{
			String fileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile(fileName);
			test.setDataDictionaryEditorProfile(profile);

			profile = (EditorProfile) xmlLoader.loadXMLFile("/profiles/srvActionProfile.xml");//$NON-NLS-1$
			test.setFlowEditorProfile(profile);
			
			profile = (EditorProfile) xmlLoader.loadXMLFile("/profiles/srvServiceProfile.xml");//$NON-NLS-1$
			test.setServiceEditorProfile(profile);
			
			XMLLoader xmlLoader1 = new XMLLoader();
			xmlLoader1.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode)xmlLoader1.loadXMLFile("/dataDictionary.xml"); //$NON-NLS-1$
			test.setDataDictionary(node);
			
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			XMLNode flowNode = (XMLNode)xmlLoader2.loadXMLFile("/serverFlow.xml"); //$NON-NLS-1$
			test.setFlow(flowNode);

			XMLNode hostSettingsNode = (XMLNode)xmlLoader2.loadXMLFile("/profiles/hostProfiles.xml"); //$NON-NLS-1$
			test.setHostSettings(hostSettingsNode);
			
			XMLNode packageType = (XMLNode)xmlLoader2.loadXMLFile("/profiles/hostPackageProfile.xml"); //$NON-NLS-1$
			test.setPackageType(packageType);
		}catch(Exception e){
			e.printStackTrace();
		}
		test.setOutputPath("");//$NON-NLS-1$
		test.buildProject();
	}

	/**
	 * Fills a new builder from the project's editor profiles and setting files, plus the
	 * buildStateMachineAsOperation plugin preference. An exception is printed and the partly
	 * filled builder is still returned.
	 */
	public static MCIProjectBuilder getInstance(IProject project){
		MCIProjectBuilder builder = new MCIProjectBuilder();
		try{
			builder.setDataDictionaryEditorProfile(
					IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF));
			builder.setFlowEditorProfile(
					IDEProfile.getEditorProfile(project, IDEConstance.SRV_FLOW_PRF));
			
			builder.setServiceEditorProfile(
					IDEProfile.getEditorProfile(project, IDEConstance.SRV_SVC_PRF));

			builder.setDataDictionary(IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE));
			builder.setFlow(IDEContent.getSettingNode(project, IDEConstance.SRV_FLOW_FILE));
			builder.setHostSettings(IDEContent.getSettingNode(project, IDEConstance.HOST_FILE));
			builder.setPackageType(IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE));
			builder.setService(IDEContent.getSettingNode(project, IDEConstance.SRV_SVC_FILE));
			builder.setChannelNode(IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE)); 
			
			builder.setStateMachineEditorProfile(
					IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			// The state profile is loaded from the same SRV_FLOW_PRF setting as the flow profile.
			builder.setStateEditorProfile(
					IDEProfile.getEditorProfile(project, IDEConstance.SRV_FLOW_PRF));
			builder.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE));
			builder.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE));
			builder.setBuildStateMachineAsOperation(ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("buildStateMachineAsOperation")); //$NON-NLS-1$
			builder.setFmtsNode(IDEContent.getSettingNode(project, IDEConstance.MCI_FMTS_FILE));
			builder.setDataTypeDefNode(IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE));
			// Set last, so an exception in any earlier call leaves project null for the format
			// generators.
			builder.project = project;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return builder;
	}
}
