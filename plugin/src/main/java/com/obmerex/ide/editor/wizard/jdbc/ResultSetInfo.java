/*
 * A result-set column that also holds its sub-columns, an output collection name and an append
 * flag.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import java.util.Vector;

public class ResultSetInfo extends TableColumnInfo{
	Vector subColumns = new Vector();
	//	输出集合名
	String iCollName = null;
	String append = "true";
	
	public void addColumn(TableColumnInfo column){
		subColumns.addElement(column);
	}
}
