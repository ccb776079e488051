package com.obmerex.ide.plugin.views.table;

//-- this is a class for keep the column information of an Entity
public class TableColumnInfo{
	public String tableName;
	public String columnName;
	/**
	 * Nullable by default, not a key and not selected; sizes stay 0 until filled.
	 */
	public String comment = null;
	public int length = 0;
	public int precision = 0;
	public int scale = 0;
	public String columnTypeName;
	public int columnType;
	public boolean isNullable = true;
	public boolean isPrimaryKey = false;
	public boolean isSelected = false;

}
