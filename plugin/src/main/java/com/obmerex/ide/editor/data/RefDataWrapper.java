/*
 * Adapts a pair of XML nodes to the editor's Wrapper interface. node is the wrapped object whose
 * attributes are read and written, while dataNode is only stored and returned. Attribute access
 * goes to node; when node is null, reads return null and writes do nothing. The Element supplies
 * the attribute list that setDefaultValue walks, and the bean-tree object and owner are held here
 * for callers.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.TreeItem;

public class RefDataWrapper implements Wrapper {
	private XMLNode dataNode,node;
	private Element element;
	private Object beanTreeObj;
	protected WrapperOwner owner;
			
	
	/**
	 * @return Returns the node.
	 */
	public Object getWrappedObject() {
		return node;
	}
	public RefDataWrapper(XMLNode dataNode, XMLNode node, Element element) {
		this.dataNode = dataNode;
		this.node = node;
		this.element = element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	/**
	 * @return Returns the dataNode.
	 */
	public XMLNode getDataNode() {
		return dataNode;
	}
	
	/**
	 * @return Returns the node.
	 */
	public XMLNode getRefDataNode() {
		return node;
	}
	public Element getElement() {
		return element;
	}
	
	public String getObjectName(){
		// Always returns null; no name is derived for this wrapper.
		return null;
	}
	
	public String getAttrValue(String attrName){
		if (node != null)
			return node.getAttrValue(attrName);
		else
			return null;
	}
	
	public void setAttrValue(String attrName, Object v){
		if (node != null){
			// A null value is passed on as null rather than converted, so toString is called only
			// on a non-null value.
			if (v != null)
				node.setAttrValue(attrName, v.toString());
			else
				node.setAttrValue(attrName, null);
		}
	}
	
	public void setBeanTreeObject(Object o){
		beanTreeObj = o;
	}
	
	public Object getBeanTreeObject(){
		return beanTreeObj;
	}
	
	/**
	 * Both setTableTreeItem overloads ignore the item, so no tree item is remembered.
	 */
	public void setTableTreeItem(TreeItem item){
	}
	
	public void setTableTreeItem(TableTreeItem item){
	}
	
	public WrapperOwner getWrapperOwner(){
		return owner;
	}
	
	public void setWrapperOwner(WrapperOwner o){
		owner = o;
	}
	
	public void setDefaultValue(){
		// element must be set. Each ElementAttribute writes its own default onto node, in the
		// order the element lists them.
		Vector attrV = element.getAttributes();
		for (int i = 0; i < attrV.size(); i++){
			ElementAttribute attr = (ElementAttribute)attrV.elementAt(i);
			attr.setDefaultValue(node);
		}		
	}

}
