/*
 * Describes one table column as public, mutable fields with read accessors. Callers assign the
 * fields directly, and only interzoneCon and primaryTableName also have setters. getUniteName
 * qualifies tableModelName with primaryTableName when primaryTableName is set.
 */
package com.obmerex.emp.ide.table;

import java.util.HashMap;
import java.util.Map;

public class FieldWrapper {

	public String id =null;
	public String cnname =null;
	
	public String columnName =null;
	public boolean isPK =false;
	public boolean canBeNull =true;
	/**
	 * Defaults to 10 when nothing assigns a length.
	 */
	public int length =10;
	
	public String JSPTag ="text";
	
	/**
	 * Starts as an empty map, so getExtAttrMap never returns null unless a caller reassigns the
	 * field.
	 */
	public Map extAttrMap =new HashMap();
	
	public String tableModelName =null;
	
	//是否指定id生成器
	public boolean pkGenerator =false;
	public String primaryTableName =null;
	
	public boolean interzoneCon =false;
	
	public boolean isInterzoneCon() {
		return interzoneCon;
	}

	public void setInterzoneCon(boolean interzoneCon) {
		this.interzoneCon =interzoneCon;
	}

	/**
	 * 跨域一对一的关联表名
	 * @return
	 */
	public String getPrimaryTableName() {
		return primaryTableName;
	}
	
	
	public void setPrimaryTableName(String primaryTableName) {
		this.primaryTableName =primaryTableName;
	}

	public boolean isPkGenerator() {
		return pkGenerator;
	}
	
	public String getTableModelName() {
		return tableModelName;
	}
	
	
	
    public String getJSPTag() {
		return JSPTag;
	}

	public String getId() {
		return id;
	}

    public String getColumnName() {
		return columnName;
	}

    
	public boolean isCanBeNull() {
		return canBeNull;
	}

	public String getCnname() {
		return cnname;
	}
	public boolean isPK() {
		return isPK;
	}
	
	public int getLength() {
		return length;
	}
    
	/**
	 * With primaryTableName "A" and tableModelName "B" this returns "A.B". With primaryTableName
	 * null it returns tableModelName alone, which may itself be null.
	 */
	public String getUniteName() {
		 if(primaryTableName !=null)
			 return primaryTableName + "." + tableModelName;
		 else
			 return tableModelName;
	}
	
	public Map getExtAttrMap() {
		return extAttrMap;
	}
	
	
}
