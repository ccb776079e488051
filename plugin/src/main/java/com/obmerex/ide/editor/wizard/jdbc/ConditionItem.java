/*
 * Holds six public String fields with no logic; callers set and read them directly.
 */
package com.obmerex.ide.editor.wizard.jdbc;

public class ConditionItem{

  public String columnName;
  public String operator;
  public String OP;
  public String dataName;
  public String value;
  public String columnTypeName;
}
