/*
 * Plain record of a selected column's name, data name, value and type name.
 */
package com.obmerex.ide.editor.wizard.jdbc;

/**
 * select的字段对象
 */
public class SelectedColumnInfo {
	public String columnName;

	public String dataName;

	public String value;

	public String columnTypeName;
}
