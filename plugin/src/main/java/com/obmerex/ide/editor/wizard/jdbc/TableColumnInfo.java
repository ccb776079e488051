/*
 * Public-field record describing one database column: its table, name, size, type, data names,
 * in/out type and initial selection.
 */
package com.obmerex.ide.editor.wizard.jdbc;

/**
 * 表格字段信息
 */
public class TableColumnInfo {
	public String tableName;

	public String columnName;

	public int length;

	public int precision;

	public int scale;

	public String columnTypeName;

	public int columnType;

	public String dataName;

	public String mapedDataName;

	public int inOutType;

	/**
	 * SelectSQLDefinePanel reads this to pre-check the column's row.
	 */
	public boolean isSelected = false; // 列是否被选中
}
