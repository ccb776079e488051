/*
 * Holds one SQL definition as public fields: type, id, conditions, selected columns, error text,
 * record limit, SQL string and table.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import java.util.Vector;

public class SQLDefineInfo {
	public String sqlType;
	public String sqlID;
	public Vector conditions = new Vector();
	public String userCondition;
	public Vector selectedColumns = new Vector();
	public String errorCode;
	public String errorMessage;
	public String iCollName;
	public String maxRecords;
	public String sqlStr;
	public TableInfo tableInfo;
}
