/*
 * Adapts an XML node to the Wrapper interface so that property editing reads and writes the node's
 * attributes directly, and pairs the node with the profile Element that describes it. The wrapped
 * object is the node itself. The object name and bean-tree object are always null, and the
 * bean-tree setter ignores its argument.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

/**
 * 属性包装类
 */
public class TaskPropertyWrapper implements Wrapper {
	private Element taskPropertyElement = null;
	private XMLNode xmlNode;
	
	protected WrapperOwner owner;
	
	public Object getWrappedObject() {
		return this.xmlNode;
	}
	public TaskPropertyWrapper(XMLNode taskPropertyNode, Element taskPropertyElement) {
		super();
		this.xmlNode = taskPropertyNode;
		this.taskPropertyElement = taskPropertyElement;
	}
	
	public Element getElement() {
		return this.taskPropertyElement;
	}
	
	public String getObjectName() {
		return null;
	}

	public String getAttrValue(String attrName) {
		return this.xmlNode.getAttrValue(attrName);
	}

	/**
	 * Non-null values are stored as their toString() text, so an Integer 5 becomes "5"; null is
	 * passed to the node unchanged.
	 */
	public void setAttrValue(String attrName, Object value) {
		if(value == null){
			this.xmlNode.setAttrValue(attrName, null);
		}
		else{
			this.xmlNode.setAttrValue(attrName, value.toString());
		}

	}

	public void setBeanTreeObject(Object declarationObject) {

	}

	public Object getBeanTreeObject() {
		return null;
	}
	public WrapperOwner getWrapperOwner() {
		return this.owner;
	}
	public void setWrapperOwner(WrapperOwner owner) {
		this.owner = owner;
	}

}
