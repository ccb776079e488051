/*
 * Holds a one-to-many relation as public fields: the referenced model id, the from and to fields,
 * a field list, the related TableModelWrapper and a sub-path. Only modelWra has a setter, so
 * callers assign the other fields directly. fieldsList starts as an empty list, not null.
 */
package com.obmerex.emp.ide.table;

import java.util.ArrayList;
import java.util.List;

public class One2MultiWrapper {
	
	public String refModelId =null;
	public String fromField =null;
	public String toField =null;
	public boolean primaryKeyRelated =false;
	public List fieldsList =new ArrayList();
	public TableModelWrapper modelWra =null;
	public String subPath =null;
	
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
	
	public boolean getPrimaryKeyRelated(){
		return primaryKeyRelated;
	}
	
}
