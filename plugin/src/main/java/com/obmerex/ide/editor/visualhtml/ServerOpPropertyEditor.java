/*
 * A property editor that limits a value to the names of refSrvOp nodes found near the element
 * being edited. setEditingWrapper collects those names, getTags offers them as choices, and
 * setAsText accepts only a listed name, or any text while the list is empty.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Vector;

public class ServerOpPropertyEditor extends PropertyEditorSuport {
	private Vector valueList = new Vector(20);
	
	public ServerOpPropertyEditor() {
		super();
	}
	
	public void setValueList(Vector valueList){
		this.valueList=valueList;
	}

	/**
	 * Text that is not in the list is ignored without error and the previous value stays. With an
	 * empty list every text is taken.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if(valueList.size()==0){
			setValue(text);
			return;
		}
		for(int i=0;i<valueList.size();i++){
			String valueStr = (String)valueList.elementAt(i);
			if(valueStr.equals(text)){
				setValue(text);
				break;
			}
		}
	}
	
	private void setValue(String  value){
		super.setValue(value);
	}
	
	public String getAsText() {
		Object value=super.getValue();
		if(value==null) return null;
		return value.toString();
	}
	
	/**
	 * @return an array of possible values.
	 */
	public String[] getTags(){
		int size = valueList.size();
		String[] tags = new String[size];
		for(int i=0;i<size;i++){
			tags[i] = (String)valueList.elementAt(i);
		}
		return tags;
	}
	
	/**
	 * Looks two levels above the element's node, and one more level if that node is not named
	 * "jsps". Any exception during the walk is swallowed and leaves the list unchanged.
	 */
	public void setEditingWrapper(Wrapper wrapper){
		super.setEditingWrapper(wrapper);
		XMLNode jspsNode = null;
		if(wrapper instanceof VisualElementWrapper){
			try{
				VisualElementWrapper vWrapper = (VisualElementWrapper)wrapper;
				jspsNode = vWrapper.getXMLNode().getParent().getParent();
				if(jspsNode != null && !jspsNode.getNodeName().equals("jsps")){
					jspsNode = jspsNode.getParent();
				}
			}catch(Exception e){}
		}
		if(jspsNode == null || jspsNode.getChilds() == null){
			return;
		}
		XMLNode node;
		for(int i=0;i<jspsNode.getChilds().size();i++){
			node = (XMLNode)jspsNode.getChilds().elementAt(i);
			if(node.getNodeName().equals("refSrvOp")
					&& node.getAttrValue("name")!=null){
				// Names are appended and the list is never cleared here, so entries from earlier
				// calls stay.
				valueList.addElement(node.getAttrValue("name"));
			}
		}
	}
}
