/*
 * Wraps one XMLNode together with the profile Element that describes it, and keeps the
 * TableTreeItem row that shows the node in step when attributes change. Attribute reads and writes
 * go straight to the node. setAttrValue also copies "label" and "desc" into table columns 1 and 2,
 * so item must be set before either name is written. The owner and bean-tree object are plain
 * stored references.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.custom.TableTreeItem;

public class DataElementWrapper implements Wrapper{
	XMLNode 			xmlNode;
	Element 			element;
	TableTreeItem 		item;
	private Object          beanTreeObj;
	protected WrapperOwner  owner;
	
	/**
	 * The wrapped object is the XML node itself, not its Element description.
	 */
	public Object getWrappedObject(){
		return xmlNode;
	}
	public DataElementWrapper(XMLNode xmlNode,Element element){
		this.xmlNode=xmlNode;
		this.element=element;
	}
	
	public DataElementWrapper(XMLNode n,EditorProfile profile){
		xmlNode=n;
		// The element is looked up by the node's tag name, so a node named dataElement gets the
		// profile's dataElement entry.
		element=profile.getElement(xmlNode.getNodeName());
	}
	
	
	public Element getElement(){
		return element;
	}
	
	public String getObjectName(){
		return null;
	}
	public String getAttrValue(String name){
		return xmlNode.getAttrValue(name);
	}
	public void setAttrValue(String name,Object value){
		if(value!=null)
			xmlNode.setAttrValue(name,value.toString());
		else xmlNode.setAttrValue(name,null);
		
		// A null value clears the node attribute and shows an empty cell rather than the text
		// "null".
		String text = value != null ? value.toString() : "";
		if(name.equals("label")){
			item.setText(1,text);
		} else
		if(name.equals("desc")) 
			item.setText(2,text);
	}
	public String getText(){
		return xmlNode.toString();
	}
	public void setBeanTreeObject(Object obj){
		beanTreeObj=obj;
	}
	public Object getBeanTreeObject(){
		return beanTreeObj;
	}
	/** Getter for property owner. */
	public WrapperOwner getWrapperOwner(){
		return owner;
	}
	
	/** Setter for property owner. */
	public void setWrapperOwner(WrapperOwner owner){
		this.owner=owner;
	}
	
}
