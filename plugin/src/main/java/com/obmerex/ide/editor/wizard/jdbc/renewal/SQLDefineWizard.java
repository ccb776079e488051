/*
 * Runs a four-page wizard that connects to a database, picks tables or views, maps their columns
 * to data names and defines one SQL statement, then turns that statement into an SQLDefine XML
 * node. getNextPage passes state forward as each page is left: the connection goes to the table
 * page, and the table infos read from the table page are cached and handed to the data map and SQL
 * pages. performFinish has the SQL page create the statement and closes the connection. getXMLNode
 * reads the first SQL definition from the SQL page and builds input and output param children
 * numbered from 1.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editor.wizard.jdbc.ConditionItem;
import com.obmerex.ide.editor.wizard.jdbc.DBConnectionPage;
import com.obmerex.ide.editor.wizard.jdbc.JDBCPoolAndDataSourceSelectPage;
import com.obmerex.ide.editor.wizard.jdbc.Messages;
import com.obmerex.ide.editor.wizard.jdbc.SQLDefineInfo;
import com.obmerex.ide.editor.wizard.jdbc.SelectedColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableDataMapPage;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableServiceFinalPage;
import com.obmerex.ide.editor.wizard.jdbc.TableViewProcedureSelectPage;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

public class SQLDefineWizard extends ECCIDEWizard {
	boolean isCanFInish = false;

	private DBConnectionPage connectionPage;
	private TableViewProcedureSelectPage tableSelectPage;
	private TableDataMapPage tableDataMapPage;
	private TableServiceFinalPage serviceFinalPage;
	private SQLDefinePage sqlDefinePage;
	
	/**
	 * Cached when the table page is left and reused when the data map page is left, so the SQL
	 * page gets the same array as the data map page.
	 */
	private TableInfo[] tableInfos;
	
	private JDBCPoolAndDataSourceSelectPage poolDataSourcePage;
    /**
     * Filled at finish only when poolDataSourcePage is non-null.
     */
    private String poolServiceId;
    private String dataSourceName; 
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() { 
		connectionPage = new DBConnectionPage(Messages
				.getString("JDBCSQLServiceWizard.DBConnection_Page_1"), //$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"), //$NON-NLS-1$
				null);
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);

		tableSelectPage = new TableViewProcedureSelectPage(Messages
				.getString("JDBCSQLServiceWizard.Table_select_Page_3"), //$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.please_select_the_dest_Table_or_view__to_access_!_4"), //$NON-NLS-1$
				null);
		tableSelectPage.setCheckSelect(true);
		addPage(tableSelectPage);

		tableDataMapPage = new TableDataMapPage(Messages
				.getString("JDBCSQLServiceWizard.Data_Map_page_5"), //$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.Setting_up_the_table_column_and_data_define_mapping._6"), //$NON-NLS-1$
				null);		
		// The data map page and the SQL page are given the same dictionary and profile.
		tableDataMapPage.setDataDictionary(dataDictionary);
		tableDataMapPage.setDataEditorProfile(dataEditorProfile);
		addPage(tableDataMapPage);
		
		sqlDefinePage = new SQLDefinePage(
				Messages.getString("JDBCSQLServiceWizard.SQL_define_Page_1"),  //$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.define_the_sql._2"),  //$NON-NLS-1$
				null);
		sqlDefinePage.setDataDictionary(dataDictionary);
		sqlDefinePage.setDataEditorProfile(dataEditorProfile);
		
		
		// Added last, and getNextPage returns nothing after it.
		addPage(sqlDefinePage);
		

	} 

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		
		if (page == connectionPage) {
			/**since we have the connection, so set the connection to selectTableWizardPage*/
			tableSelectPage.setDBConnection(connectionPage.getConnection());
			isCanFInish = true;
			return tableSelectPage;
		}
		else if (page == tableSelectPage){ 
			// Read again each time the table page is left, so going back and choosing other tables
			// replaces what the later pages get.
			tableInfos = tableSelectPage.getTableInfos();
			tableDataMapPage.setTableInfos(tableInfos);
			return tableDataMapPage;
		}
		else if(page == tableDataMapPage){
			// tableInfos is only set in the branch above, so this depends on the table page having
			// been left first.
			sqlDefinePage.setTableInfos(tableInfos);
			return sqlDefinePage;
		}

		// Reached for the SQL page and any other page, which ends Next navigation.
		return null;
	}

	/**
	 * creates the new SQL and closes the database connection.
	 */
	@Override
	public boolean performFinish() {
		// Returning false keeps the wizard open, and the connection is not closed on this path.
		if (!sqlDefinePage.CreateNewSQL()) {
			return false;
		}
		
		// Any exception from reading the pool page or closing the connection is swallowed, so a
		// created SQL still finishes with true.
		try {
            if (poolDataSourcePage != null) {
                poolServiceId = poolDataSourcePage.getServiceID();
                dataSourceName = poolDataSourcePage.getDataSourceName();
            }
            connectionPage.getConnection().close();
        } catch (Exception e) {
            // ignore
        }
        
		return true;
	}

	/*
	 * canFinish is called to determin whether finish button is enabled.
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled by the data map page alone, whether or not the SQL page has been
		// visited.
		return tableDataMapPage.canFinish();
	}
	
	/**
	 * generate the XML Node <SQLDefine> with the sql attributes and,
	 * depending on the sql type, an <input> and an <output> node
	 * holding the <param> nodes.
	 */
	@Override
	public XMLNode getXMLNode() {
		// When an existing node is being edited, the attributes below are written onto it and the
		// new children are added to it.
		XMLNode node = xmlContentNode;
		if (node == null) {
			node = new XMLNode();
		}
		node.setNodeName("SQLDefine");
		
//		添加sqlType属性= select or Insert or update or ...
		
		Vector sqlLineInfos = sqlDefinePage.getSQLDefines();
		if (sqlLineInfos == null) return node;
		
		// Only the first definition is used.
		SQLDefineInfo sqlLine = (SQLDefineInfo)sqlLineInfos.elementAt(0);
		
		// Matched case-sensitively against "Select", "Update", "Insert" and "Delete", and written
		// back in lowercase. Any other value returns the node with only the error and SQLStr
		// attributes.
		String sqlType = sqlLine.sqlType;
		
        if (sqlLine.errorCode != null) {
            node.setAttrValue("errorCode", sqlLine.errorCode);
        }
        if (sqlLine.errorMessage != null) {
        	node.setAttrValue("errorMessage",sqlLine.errorMessage);
        }
        // SQLStr is written only when it is non-null and non-empty.
        if (sqlLine.sqlStr !=null && sqlLine.sqlStr.length()!=0) {
            node.setAttrValue("SQLStr",sqlLine.sqlStr);
        }	
		
		// Output gets one param per selected column, in order. For example, columns ID (int) and
		// NAME (varchar) give idx 1 with dataType INT and idx 2 with dataType VARCHAR.
		if("Select".equals(sqlType)){
			
			XMLNode inputNode = new XMLNode();
			inputNode.setNodeName("input");
			XMLNode outNode = new XMLNode();
			outNode.setNodeName("output");
			
			int oIdx = 1;
			int iIdx = 1;
			for (int k=0; k<sqlLine.selectedColumns.size(); k++){
				TableColumnInfo column = (TableColumnInfo)sqlLine.selectedColumns.elementAt(k);
				
				XMLNode oNode = new XMLNode();
				
				oNode.setNodeName("param");
				oNode.setAttrValue("dataName",column.dataName);
				oNode.setAttrValue("idx",String.valueOf(oIdx++));
				oNode.setAttrValue("dataType",column.columnTypeName.toUpperCase()); 
				
				outNode.add(oNode);
			}
			
			String conditionStr="";
			// Adds one input param for each condition bound to a data name, numbered from iIdx,
			// which is 1 here.
			conditionStr = getConditionStr(sqlLine.conditions, inputNode, iIdx); 
			
			
			node.add(outNode);
			node.add(inputNode);		
			
			node.setAttrValue("sqlType","select");
			
			// Written only when non-blank after trimming, but the untrimmed value is stored.
			if (sqlLine.iCollName !=null && sqlLine.iCollName.trim().length()!=0) {
			    node.setAttrValue("iCollName",sqlLine.iCollName);
			}
			if (sqlLine.maxRecords !=null && sqlLine.maxRecords.trim().length()!=0) {
				node.setAttrValue("maxRecords",sqlLine.maxRecords);
			}

			return node;
		}
		else if ("Update".equals(sqlType)) {
			
			XMLNode inputNode = new XMLNode();
			inputNode.setNodeName("input");
			
			int iIdx = 1;
			// Columns without a dataName are skipped without using up an index. For example, a(x),
			// b(null), c(y) give idx 1 and 2, and a data-bound condition then gets idx 3.
			for (int k=0; k<sqlLine.selectedColumns.size(); k++){
				SelectedColumnInfo column = (SelectedColumnInfo)sqlLine.selectedColumns.elementAt(k); 
				
				// columnName must contain a dot here: with none, idx is -1 and substring throws.
				int idx = column.columnName.lastIndexOf(".");
				String tableName=column.columnName.substring(0,idx);
				if (column.dataName == null) {
					continue;
				}else {
					XMLNode iNode = new XMLNode();
					iNode.setNodeName("param");
					iNode.setAttrValue("dataName",column.dataName);
					iNode.setAttrValue("idx",String.valueOf(iIdx++));
					inputNode.add(iNode);
				}
				
			}
			
			String conditionStr="";
			conditionStr = getConditionStr(sqlLine.conditions, inputNode, iIdx); 
			
			node.add(inputNode);
			node.setAttrValue("sqlType","update");
			
			return node;
		}
		else if ("Insert".equals(sqlType)) {
			
			XMLNode inputNode = new XMLNode();
			inputNode.setNodeName("input");
			
			int iIdx = 1;
			// Same numbering as in update, but insert adds no condition params.
			for (int k=0; k<sqlLine.selectedColumns.size(); k++){
				SelectedColumnInfo column = (SelectedColumnInfo)sqlLine.selectedColumns.elementAt(k); 
				
				int idx = column.columnName.lastIndexOf(".");
				if (column.dataName == null) {
					continue;
				}else {
					XMLNode iNode = new XMLNode();
					iNode.setNodeName("param");
					iNode.setAttrValue("dataName",column.dataName);
					iNode.setAttrValue("idx",String.valueOf(iIdx++));
					inputNode.add(iNode);
				}
				
			}			
			node.add(inputNode);
			node.setAttrValue("sqlType","insert");
			
			return node;			
		}
		else if ("Delete".equals(sqlType)) {
			XMLNode inputNode = new XMLNode();
			inputNode.setNodeName("input");
			// With no column params, condition params start at 1.
			int iIdx = 1;
			
			String conditionStr="";
			conditionStr = getConditionStr(sqlLine.conditions, inputNode, iIdx); 
			
			node.add(inputNode);
			node.setAttrValue("sqlType","delete");
			
			return node;			
			
		}
		
		return node;

	}
	
	/**
	 * Builds "OP column operator" text for each condition, using "? " for a data-bound item and a
	 * literal value otherwise. For example, AND, T.ID, "=" and a data name give "AND T.ID=? " plus
	 * one param. iIdx is a local copy, so the caller's counter does not change.
	 */
	private String getConditionStr (Vector conditions, XMLNode inputNode, int iIdx ) {
		
		if (conditions==null) {
			return "";
		}
		String conditionStr="";
		for (int k=0; k<conditions.size(); k++) {
			ConditionItem item = (ConditionItem)conditions.elementAt(k);
			conditionStr = conditionStr + item.OP+" "+item.columnName+item.operator;
			if (item.dataName!=null) {				
				conditionStr=conditionStr+"? ";
				XMLNode iNode = new XMLNode();
				iNode.setNodeName("param");
				
				// Drops the first and last character of the data name, so a 7-character "(abcde)"
				// becomes "abcde". Names shorter than 2 characters make substring throw.
				iNode.setAttrValue("dataName",item.dataName.substring(1,item.dataName.length()-1));
				iNode.setAttrValue("idx",String.valueOf(iIdx++));
				inputNode.add(iNode);
			}else {

				String valueStr = getValueStr(item.value, item.columnTypeName);
				
				conditionStr = conditionStr + valueStr+" ";
			}
			
		}
		
		return conditionStr;
	}
	
	/**
	 * Types containing INT (INT, BIGINT, SMALLINT, INTEGER) and exactly DOUBLE, REAL or DECIMAL
	 * are returned bare. Anything else is single-quoted with inner quotes doubled: O'Brien becomes
	 * 'O''Brien', and a null value becomes 'null'.
	 */
	private String getValueStr(String value, String columnType) {
		if(columnType==null) {
			return value;
		}
		columnType = columnType.toUpperCase();
		
		if(columnType.indexOf("INT")!=-1) {
			return value;
		}else if (columnType.equals("DOUBLE")) {
			return value;
		}else if (columnType.equals("REAL")) {
			return value;
		}else if (columnType.equals("DECIMAL")) {
			return value;
		}else {
			return "'"+String.valueOf(value).replaceAll("'","''")+"'";
		}
		
		
	}

   
    
}
