/*
 * Adapts one XMLNode and its table row to the Wrapper interface. Reads come straight from the
 * node's attributes. Writes update the attribute and copy a few of them into fixed table columns.
 */
package com.obmerex.ide.editor.datatype;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.widgets.TableItem;

public class DataTypeItemWrapper implements Wrapper
{
	protected XMLNode xmlNode;
	protected TableItem item;
	protected Element element;
	protected WrapperOwner owner;
	
	public Object getWrappedObject()
	{
		return xmlNode;
	}

	public DataTypeItemWrapper(XMLNode node, Element element, TableItem item)
	{
		super();
		this.xmlNode = node;
		this.element = element;
		this.item = item;
	}

	public Element getElement()
	{
		return element;
	}

	public String getObjectName()
	{
		return null;
	}

	public String getAttrValue(String name)
	{
		return xmlNode.getAttrValue(name);
	}

	/**
	 * The XML attribute is always written, with null passed through as is. Only id,
	 * focusOutTextFormat and inputShowMessage also update columns 1, 2 and 3. A null id leaves
	 * column 1 unchanged, while a null for either of the other two blanks its column.
	 */
	public void setAttrValue(String name, Object value)
	{
		//xml attribute
		if(value == null)
			xmlNode.setAttrValue(name, null);
		else
			xmlNode.setAttrValue(name, value.toString());
		//table item
		if(name.equals("id"))
		{
			if(value != null)
				item.setText(1, value.toString());
		} else 
		if(name.equals("focusOutTextFormat"))
		{
			if(value != null)
				item.setText(2, value.toString());
			else
				item.setText(2, "");
		}else
		if(name.equals("inputShowMessage"))
		{
			if(value != null)
				item.setText(3, value.toString());
			else
				item.setText(3, "");
		}
	}

	public void setBeanTreeObject(Object bean)
	{
		
	}

	public Object getBeanTreeObject()
	{
		return null;
	}

	public WrapperOwner getWrapperOwner()
	{
		return owner;
	}

	public void setWrapperOwner(WrapperOwner owner)
	{
		this.owner = owner;
	}

}
