/*
 * Holds a one-to-one relation with the same fields as the one-to-many wrapper except the sub-path.
 * getPKFieldWra scans fieldsList for the primary-key field.
 */
package com.obmerex.emp.ide.table;

import java.util.ArrayList;
import java.util.List;

public class One2OneWrapper {
	
	public String refModelId =null;
	public String fromField =null;
	public String toField =null;
	public boolean primaryKeyRelated =false;
	public List fieldsList =new ArrayList();
	public TableModelWrapper modelWra =null;
	
	/**
	 * @return Returns the modelWra.
	 */
	public TableModelWrapper getModelWra() {
		return modelWra;
	}

	/**
	 * @param modelWra The modelWra to set.
	 */
	public void setModelWra(TableModelWrapper modelWra) {
		this.modelWra =modelWra;
	}

	public String getFromField(){
		return fromField;
	}
	
	public String getRefModelId(){
		return refModelId;
	}
	
	
	public String getToField(){
		return toField;
	}

	
	public List getFieldsList() {
		return fieldsList;
	}
	
	/**
	 * Returns the first element whose isPK is true, or null when none is. Example: for [a(false),
	 * b(true), c(true)] it returns b. Every element must be a FieldWrapper, or the cast throws
	 * ClassCastException.
	 */
	public FieldWrapper getPKFieldWra(){
		FieldWrapper fieldWra =null;
		for(int i =0 ; i < fieldsList.size() ; i ++ ){
			FieldWrapper field =(FieldWrapper)fieldsList.get(i);
			if(field.isPK()){
				fieldWra =field;
				break;
			}
		}
		return fieldWra;
	}
	
	public boolean getPrimaryKeyRelated(){
		return primaryKeyRelated;
	}
	
}
