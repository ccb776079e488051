/*
 * Holds one database table's schema name, table name and an ordered Vector of column entries;
 * addColumn and addResultSet append to the same Vector, and addProcedurePackageName prefixes the
 * name, so package "P" on table "T" gives "P.T".
 */
package com.obmerex.ide.editor.wizard.jdbc;

import java.util.Vector;

public class TableInfo{
  public Vector columns = new Vector();
  public String schemaName;
  public String tableName;
    
  
  public TableInfo(){
      super();
  }
  
  public TableInfo(String schema, String table){
    super();
    this.schemaName = schema;
    this.tableName = table;
  }
  public void addColumn(TableColumnInfo tableColumnInfo){
    columns.addElement(tableColumnInfo);
  }
  public void addResultSet(ResultSetInfo rsInfo){
    columns.addElement(rsInfo);
  }
  public void addProcedurePackageName(String pckgName){
      tableName = pckgName + "." + tableName; //$NON-NLS-1$
  }
}
