/*
 * Choice-list editor in which valueList holds the shown labels and valueMapList, when set, holds
 * the stored values at the same indexes. attrType decides whether a stored value becomes a String,
 * Boolean or Integer.
 */
package com.obmerex.ide.editor;

import java.util.Vector;

public class SelectPropertyEditor extends PropertyEditorSuport{
	private String attrType;
	
	private Vector valueList;
	
	private Vector valueMapList;
	
	public SelectPropertyEditor() {
		super();
	}
	
	public void setAttrType(String attrType) {
		this.attrType = attrType;
	}
	
	public void setValueList(Vector valueList) {
		this.valueList = valueList;
	}
	
	public void setValueMapList(Vector valueMapList) {
		this.valueMapList = valueMapList;
	}
	
	/**
	 * Only the first label equal to text is used, and unknown text leaves the value unchanged.
	 * With labels [Yes, No], map [true, false] and attrType "boolean", setAsText("No") stores
	 * Boolean.FALSE.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		String valueStr;
		for (int i=0; i<valueList.size(); i++) {
			valueStr = (String)valueList.elementAt(i);
			if (valueStr.equals(text)) {
				if (valueMapList != null)
					setValue((String)valueMapList.elementAt(i));
				else setValue(text);
				break;
			}
		}
	}
	
	/**
	 * Overloads rather than overrides setValue(Object), so only the String calls in this class are
	 * converted. An "int" type with non-numeric text throws NumberFormatException.
	 */
	private void setValue(String value) {
		if (attrType == null || attrType.equals("string")) {
			super.setValue(value);		
		}else if (attrType.equals("boolean")) {
			super.setValue(new Boolean(value));
		}else if (attrType.equals("int")) {
			super.setValue(new Integer(value));
		}else super.setValue(value);
	}

	/**
	 * Compares the value's toString with the mapped strings, so Boolean.FALSE gives "false" and
	 * then the label "No". A value missing from the map yields null.
	 */
	public String getAsText() {
		if (value == null)
			return null;
		String valueStr, aValueStr;
		
		if (valueMapList != null) {
			valueStr = value.toString();	
			for (int i=0; i<valueMapList.size(); i++) {
				aValueStr = (String)valueMapList.elementAt(i);
				if (valueStr.equals(aValueStr))
					return (String)valueList.elementAt(i);
			}
			return null;
		}else return value.toString();
	}
	
	public String[] getTags() {
		String[] tags;
		int size = valueList.size();
		tags = new String[size];
		for (int i=0; i<size; i++) {
			tags[i] = (String)valueList.elementAt(i);
		}
		
		return tags;
	}
}
