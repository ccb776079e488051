/*
 * Lets a transition pick one of its source element's states, showing labels while storing mapped
 * values. setEditingWrapper fills two parallel vectors: labels in valueList and stored values in
 * valueMapList. It takes them from the source element's "states" attribute definition or, failing
 * that, parses the source's "states" attribute value. setAsText and getAsText then translate
 * between the two vectors by shared index, and getTags offers the labels.
 */
package com.obmerex.ide.editor.visualflow;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

public class TransitionPropertyEditor extends PropertyEditorSuport {

	private Vector valueList = null;
	private Vector valueMapList = null;

	public void setValueList(Vector valueList) {
		this.valueList = valueList;
	}
	
	public void setValueMapList(Vector valueMapList) {
		this.valueMapList = valueMapList;
	}


	public void setAsText(String text) throws IllegalArgumentException {
		// Empty text stores an empty string, which the lookup below replaces only if an empty
		// label is listed.
		if(text.length()==0){
			this.setValue("");
		}
		// The matching label's index selects the stored value from valueMapList; with no value map
		// the label itself is stored, and unknown text leaves the value unchanged.
		for(int i=0;i<valueList.size();i++){
			String valueStr = (String)valueList.elementAt(i);
			if(valueStr.equals(text)){
				if(this.valueMapList!=null){
					setValue((String)valueMapList.elementAt(i));
				}else{
					setValue(text);
				}
			
				break;
			}
		}
	}
	
	private void setValue(String value){
		super.setValue(value);
	}

	public String getAsText() {
		Object value = super.getValue();
		if(value==null){
			return null;
		}
		// Reverse lookup: the stored value's index in valueMapList gives the label at the same
		// index in valueList; an unmatched value yields null.
		if(valueMapList!=null){
			String valueStr = value.toString();
			for(int i=0;i<valueMapList.size();i++){
				String aValueStr = (String)valueMapList.elementAt(i);
				if(valueStr.equals(aValueStr)){
					return (String)valueList.elementAt(i);
				}
			}
		}else{
			return value.toString();
		}
		return null;
	}


	public String[] getTags() {
		int size = valueList.size();
		String[] tags = new String[size];

		for (int i = 0; i < size; i++) {
			tags[i] = (String) valueList.elementAt(i);
		}
		return tags;
	}
	
	public void setEditingWrapper(Wrapper wrapper){
		super.setEditingWrapper(wrapper);
		valueList = null;
		if(wrapper instanceof TransitionWrapper){
			TransitionWrapper transitionWrapper = (TransitionWrapper)wrapper;
			Element element = transitionWrapper.getSrcWrapper().getElement();
			
			Vector attrDefs = element.getAttributes();
			for(int i=0;attrDefs!=null && i<attrDefs.size();i++){
				ElementAttribute attr = (ElementAttribute)attrDefs.elementAt(i);
				if("states".equals(attr.getAttrID())){
					valueList = attr.getValueList();
					this.valueMapList = attr.getValueMapList();
					break;
				}
			}
			// prepend a 'none' option unless the list already starts with one
			// or its first mapped value is empty
			if(valueList!=null && !"none".equals((String)valueList.elementAt(0)) && valueMapList!=null &&
					((String)valueMapList.elementAt(0)).length() !=0){
				valueList.add(0, "none");
				valueMapList.add(0, "");
			}
			if(valueList!=null){
				return ;
			}
			
			// otherwise parse the "value=desc;" pairs of the source's states attribute
			String states = transitionWrapper.getSrcWrapper().getAttrValue("states");
			valueList = new Vector(10);
			valueMapList = new Vector(10);
			valueList.addElement("none");
			valueMapList.addElement("");
			if (states != null) {
				int len = states.length();
				// Each pass reads one value=label; pair and continues after the ';'. For example
				// "a=Open;b=Closed;" adds labels Open and Closed for values a and b after the
				// leading none entry. Parsing stops at the first pair missing '=' or ';'.
				for (int i = 0; i < len;) {
					int index = states.indexOf('=', i);
					if (index <= 0) {
						break;
					}
					int index2 = states.indexOf(';', index);
					if (index2 <= 0) {
						break;
					}
					String value = states.substring(i, index);
					String desc = states.substring(index + 1, index2);
					valueList.addElement(desc);
					valueMapList.addElement(value);
					i = index2 + 1;
				}
			}
		}
	}

}
