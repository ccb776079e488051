/*
 * Ties one pattern's XMLNode to its editor-profile Element and to the table row that shows it.
 * Attribute reads and writes go to the node. Writes of the attributes the table displays are also
 * copied into that row's cells, so the row stays in step with edits made through the wrapper. The
 * owner is injected after construction.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.widgets.TableItem;

public class PatternItemWrapper implements Wrapper {
	protected XMLNode xmlNode;
	protected TableItem item;
	protected Element element;
	protected WrapperOwner owner;
	public Object getWrappedObject() {
		return xmlNode;
	}
	public PatternItemWrapper(XMLNode xmlNode,Element element,TableItem item){
		this.xmlNode = xmlNode;
		this.element = element;
		this.item = item;
	}
	public void setBeanTreeObject(Object o){
	}
	
	public Element getElement(){
		return element;
	}
	public String getObjectName(){
		return null;
	}
	
	public Object getBeanTreeObject(){
		return null;
	}
	public String getAttrValue(String attrName){
		return xmlNode.getAttrValue(attrName);
	}
	/**
	 * A null value is passed on to the node as null, and anything else is stored as its
	 * toString(). Only id, focusOutTextFormat and inputShowMessage touch the row, in columns 1, 2
	 * and 3, matching the column order built by PatternMainPanel. Any other attribute name changes
	 * the node alone.
	 */
	public void setAttrValue(String attrName,Object attrValue){
		if(attrValue == null)
			xmlNode.setAttrValue(attrName,null);
		else
			xmlNode.setAttrValue(attrName,attrValue.toString());
		if(attrName.equals("id")){
				if(attrValue !=null)
					item.setText(1,attrValue.toString());

		}
		else if(attrName.equals("focusOutTextFormat")){
			if(attrValue !=null)
				item.setText(2,attrValue.toString());
			else
				item.setText(2,"");

		}
		else if(attrName.equals("inputShowMessage")){
			if(attrValue !=null)
				item.setText(3,attrValue.toString());
			else
				item.setText(3,"");

			}
	}
	public WrapperOwner getWrapperOwner(){
		return owner;
	}
	public void setWrapperOwner(WrapperOwner owner){
		this.owner = owner;
	}
}
