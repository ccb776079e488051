/*
 * Holds a table's schema, name, comment and columns, with the comment defaulting to the table name
 * when built from schema and name.
 */
package com.obmerex.ide.plugin.views.table;

import java.util.Vector;

public class TableInfo{
	public String schemaName;
	public String tableName;
	public String comment;
	//Vector of TableColumnInfo
	public Vector columns = new Vector();
	public TableInfo(){
	}
	public TableInfo(String schemaName,String tableName){
		this.schemaName = schemaName;
		this.tableName = tableName;
		comment = tableName;//-- default comment is the tableName
	}
	public void addColumn(TableColumnInfo aColumn){
		this.columns.addElement(aColumn);
	}
}
