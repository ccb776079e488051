/*
 * Pairs an XMLNode with the profile Element that describes it, for the editor tree and property
 * panel. The profile constructor finds the Element by node name, falls back to the simple name of
 * the "class" attribute, and, when that attribute is non-empty, swaps the Element for one built by
 * IDEClassRefactor.updateElementWithChild while keeping its class pattern. getElement repeats that
 * refresh on every call unless the class equals the element's name. setAttrValue writes to the
 * node and relabels the tree item.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.IDEClassRefactor;

import org.eclipse.swt.widgets.TreeItem;

public class XMLElementWrapper implements Wrapper {

	XMLNode xmlNode;

	Element element;

	/**
	 * Tree item displaying this wrapper; it is assigned outside this class and used only to
	 * refresh the label.
	 */
	TreeItem item;

	XMLElementWrapper parent;
	
	
	private Object beanTreeObj;
	
	protected WrapperOwner owner;
	
	public Object getWrappedObject(){
		return xmlNode;
	}

	/**
	 * A null node leaves every field null.
	 */
	public XMLElementWrapper(XMLNode node, EditorProfile profile) {
		if (node == null)
			return;

		this.xmlNode = node;

		 element = profile.getElement(node.getNodeName());
		if(element == null){
			//process classpattern here
			String className = xmlNode.getAttrValue("class");
			// The class "a.b.Widget" resolves to "Widget"; a name without a dot gives lastIndexOf
			// -1, so the whole name is used.
			if(className != null)
			 element = profile.getElement(className.substring(className.lastIndexOf(".")+1));
		}

		if (xmlNode.getAttrValue("class") != null ) {
			if(xmlNode.getAttrValue("class").length() > 0)
		    try {
				// Any failure, including a missing element, is swallowed and leaves the element as
				// first looked up.
				String id = element.getClassPattern();
				boolean hasClassAttr = element.hasClassAttr();
				String className = xmlNode.getAttrValue("class");
				element = IDEClassRefactor.updateElementWithChild(profile.getProject(), element, className, profile);
				if(hasClassAttr)
					element.addClassSelect();
				element.setClassPattern(id);
			} catch (Exception e) {
			}
		}
	}
	
	public XMLElementWrapper(XMLNode node, Element element) {
		if (node == null)
			return;

		this.xmlNode = node;

		this.element = element;

	}

	public Element getElement() {//current will return the base type element
		if(xmlNode.getAttrValue("class") != null){
			if(xmlNode.getAttrValue("class").length() > 0)
		    try {
				EditorProfile profile = this.element.getEditorProfile();
				String id = element.getClassPattern();
				boolean hasClassAttr = element.hasClassAttr();
				String className = xmlNode.getAttrValue("class");
				try{
					// When the class equals the element name, the element is treated as already
					// resolved and the refresh is skipped.
					if(className.equals(this.element.getElementName())){
						return this.element;
					}
				}catch(Exception e){
					
				}
				element = IDEClassRefactor.updateElementWithChild(profile.getProject(), element, className, profile);
				if(hasClassAttr)
					element.addClassSelect();
				element.setClassPattern(id);
			} catch (Exception e) {
			}
		}
		return element;
	}

	public String getObjectName() {
		return null;
	}

	public String getAttrValue(String attrName) {
		
		return xmlNode.getAttrValue(attrName);
	}

	public void setAttrValue(String attrName, Object value) {
		if(value != null)
			xmlNode.setAttrValue(attrName, value.toString());
		else
			xmlNode.setAttrValue(attrName, null);
		// Relabel errors, such as an unassigned item, are ignored after the value is written.
		try{
			item.setText(getText());
		}catch(Exception e){
			
		}

	}

	public String getText() {
		// A non-empty "label" attribute is preferred; otherwise the node's toString is shown.
		String desc = xmlNode.getAttrValue("label");
		
		if(desc != null && desc.length() > 0)
			return desc;
		return xmlNode.toString();
	}

	public void setBeanTreeObject(Object obj) {
		this.beanTreeObj = obj;
		
	}

	public Object getBeanTreeObject() {

		return this.beanTreeObj;
	}

	public WrapperOwner getWrapperOwner() {
		return owner;
	}
	
	public void setWrapperOwner(WrapperOwner owner){
		this.owner = owner;
	}
}
