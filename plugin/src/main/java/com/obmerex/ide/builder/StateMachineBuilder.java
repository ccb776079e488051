/*
 * Translates a state machine definition node into a StateMachineOp tree of State elements, each
 * holding an Actions list of opStep entries and a Transitions list. The setters must be called
 * first. commonStates supplies the body of states referenced by element name, stateProfile maps
 * step element names to implementation classes, and builder, when set, receives problem reports. A
 * state given as a custom element first contributes its own transition children, then takes the
 * rest of its content from the matching common state. Transition targets are resolved against the
 * children of the machine being built.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Enumeration;

public class StateMachineBuilder {
	private EditorProfile stateMachineProfile;
	private EditorProfile stateProfile;
	private XMLNode commonStates;
	
	//公共状态机的状态机
	private XMLNode commonStateMachineNode;
	
	/**
	 * 是否将状态机当作Operation构建
	 * 默认为false
	 */
	private boolean buildStateMachineAsOperation=false;
	
	/**
	 * Optional; when null, missing implementation classes and undefined common states go
	 * unreported.
	 */
	private AbstractBuilder builder;
	
	public void setBuilder(AbstractBuilder builder){
		this.builder=builder;
	}
	
	
	public void setBuildStateMachineAsOperation(boolean value){
		this.buildStateMachineAsOperation=value;
	}
	
	/**
	 * 设置公共状态机定义节点
	 * @param node
	 */
	public void setCommonStateMachine(XMLNode node){
		this.commonStateMachineNode=node;
	}

	public void setStateMachineEditorProfile(EditorProfile profile) {
		stateMachineProfile = profile;
	}

	
	public void setStateEditorProfile(EditorProfile profile) {
		stateProfile = profile;
	}

	public void setCommonStates(XMLNode states){
		this.commonStates=states;
	}
	/**
	 * Each child other than attributes, document or text gets one State in document order. That
	 * State is added before its content is known, so an unresolved common state still leaves a
	 * State with its id and any local transitions.
	 */
	public XMLNode buildStateMachine(XMLNode stateMachineNode) {
		XMLNode opNode = new XMLNode();
		opNode.setNodeName("StateMachineOp");
		opNode.setAttrValue("id", stateMachineNode.getAttrValue("id"));
		
		if (stateMachineNode.getChilds() == null) {
			return opNode;
		}
		for (int k = 0; k < stateMachineNode.getChilds().size(); k++) {
			XMLNode aStateNode = (XMLNode) stateMachineNode.getChilds().elementAt(k);
			if (aStateNode.getNodeName().equals("attributes") || aStateNode.getNodeName().equals("document")||"#text".equals(aStateNode.getNodeName())) {
				continue;
			}
			String stateId=null;
			XMLNode stateNode = new XMLNode();
			stateNode.setNodeName("State");
			opNode.add(stateNode);
			XMLNode actionsNode = new XMLNode();
			actionsNode.setNodeName("Actions");
			stateNode.add(actionsNode);
			XMLNode transitionsNode = new XMLNode();
			transitionsNode.setNodeName("Transitions");
			stateNode.add(transitionsNode);
			
			// Any element not named State stands for a common state: its element name becomes the
			// state id, its own transitions are converted here, and the rest comes from
			// commonStates, which must be set.
			if(!"State".equals(aStateNode.getNodeName())){				
				stateId=aStateNode.getNodeName();
				for (int ia = 0; ia < aStateNode.getChilds().size(); ia++) {
					XMLNode aNode = (XMLNode) aStateNode.getChilds().elementAt(ia);
					if (aNode.getNodeName().equals("transition")) {
					
						String dst = aNode.getAttrValue("dest");
						String idStr = aNode.getAttrValue("id");
	
						XMLNode transitionNode = new XMLNode();
						transitionNode.setNodeName("transition");
						transitionNode.setAttrValue("id", idStr);
						// A custom-element target is named by its element name and a State target
						// by its id attribute; an unresolved dest leaves targetState unset.
						XMLNode dstNode = stateMachineNode.findChildNodeNamed(dst);
						if (dstNode != null && !"State".equals(dstNode.getNodeName())) {
							transitionNode.setAttrValue("targetState", dstNode.getNodeName());
						} else if (dstNode != null) {
							transitionNode.setAttrValue("targetState", dstNode.getAttrValue("id"));
						}
						// Every other attribute passes through; layout, name, id and dest are
						// dropped or already mapped.
						Enumeration keys = aNode.getAttrs().keys();
						while (keys.hasMoreElements()) {
							String key = (String) keys.nextElement();
							if (key.equals("name") 
									|| key.equals("x") 
									|| key.equals("y") 
									|| key.equals("width") 
									|| key.equals("height") 
									|| key.equals("id")
									|| key.equals("dest")
								) {
								continue;
							}
							transitionNode.setAttrValue(key, aNode.getAttrValue(key));
						}
						transitionsNode.add(transitionNode);					
					}
				}
				// From here aStateNode is the common state definition, or null if commonStates has
				// none with that name.
				aStateNode=commonStates.findChildNode(aStateNode.getNodeName());
			}else{
				stateId=aStateNode.getAttrValue("id");
			}
			stateNode.setAttrValue("id", stateId);
			if(aStateNode!=null){
				String implClassName=aStateNode.getAttrValue("implClass");
				if(implClassName!=null && implClassName.length()>0){
					stateNode.setAttrValue("implClass",implClassName);
				}
				for (int ia = 0; ia < aStateNode.getChilds().size(); ia++) {
					XMLNode aNode = (XMLNode) aStateNode.getChilds().elementAt(ia);
					if (aNode.getNodeName().equals("document") ||"#text".equals(aNode.getNodeName())) {
						continue;
					}
					if (aNode.getNodeName().equals("transition")) {
						
						String dst = aNode.getAttrValue("dest");
						String idStr = aNode.getAttrValue("id");

						XMLNode transitionNode = new XMLNode();
						transitionNode.setNodeName("transition");
						transitionNode.setAttrValue("id", idStr);
						XMLNode dstNode = stateMachineNode.findChildNodeNamed(dst);
						if (dstNode != null && !"State".equals(dstNode.getNodeName())) {
							transitionNode.setAttrValue("targetState", dstNode.getNodeName());
						} else if (dstNode != null) {
							transitionNode.setAttrValue("targetState", dstNode.getAttrValue("id"));
						}
						Enumeration keys = aNode.getAttrs().keys();
						while (keys.hasMoreElements()) {
							String key = (String) keys.nextElement();
							if (key.equals("name") 
								|| key.equals("x") 
								|| key.equals("y") 
								|| key.equals("width") 
								|| key.equals("height") 
								|| key.equals("id")
								|| key.equals("dest")
							) {
								continue;
							}
							transitionNode.setAttrValue(key, aNode.getAttrValue(key));
						}
						transitionsNode.add(transitionNode);
						continue;
					}
					// END elements produce no step.
					if ("END".equals(aNode.getNodeName())) {
						continue;
					}
					XMLNode stepNode = new XMLNode();
					stepNode.setNodeName("opStep");
					
					// The step id comes from the name attribute, but the attribute copy below does
					// not skip id, so an explicit id attribute replaces it.
					stepNode.setAttrValue("id", aNode.getAttrValue("name"));
					actionsNode.add(stepNode);
					// stateProfile must be set whenever a state has steps; a step whose element
					// name the profile lacks is still added, only without implClass.
					if(stateProfile.getElement(aNode.getNodeName()) != null){
							stepNode.setAttrValue("implClass", stateProfile.getElement(aNode.getNodeName()).getImplClass());
					}else if(builder!=null){
						builder.reportProblem(2, Messages.getString("MCIProjectBuilder.No_set_implement_class_for_OpStep[_3")  + aNode.getNodeName() + "]!", "");
					}
					Enumeration keys = aNode.getAttrs().keys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						if (key.equals("name") 
							|| key.equals("x") 
							|| key.equals("y") 
							|| key.equals("width") 
							|| key.equals("height") 
							) {
							continue;
						}
						stepNode.setAttrValue(key, aNode.getAttrValue(key));
					}
					if (aNode.getChilds() == null) {
						continue;
					}
					// Each child with a dest becomes an on<id>Do attribute: a dest starting with
					// END becomes end, and an empty id becomes Other. For example, id OK with dest
					// check gives onOKDo=check, and no id with dest END1 gives onOtherDo=end. A
					// later child with the same id overwrites an earlier one.
					for (int j = 0; j < aNode.getChilds().size(); j++) {
						XMLNode transitionNode = (XMLNode) aNode.getChilds().elementAt(j);
						String dst = transitionNode.getAttrValue("dest");
						String idStr = transitionNode.getAttrValue("id");
						if (dst != null) {
							if (dst.startsWith("END")) {
								dst = "end";
							}
							if (idStr == null || idStr.length() == 0) {
								idStr = "Other";
							}
							String key = "on" + idStr + "Do";
							stepNode.setAttrValue(key, dst);
						}
					}
				}				
			}else if(builder != null){
				builder.reportProblem(2, "State machine [" + stateMachineNode.getAttrValue("id") + "] refer to undefined common state: [" + stateId + "]!", "");							
			}
		}
		return opNode;
	}
	
	
}
