/*
 * Runs a four-page wizard that builds a JDBCTableService XML node: pick a database connection,
 * pick a table or view, map its columns to data dictionary entries, then confirm. getNextPage
 * carries state forward as the user advances: the connection goes to the selection page, and the
 * selected TableInfo goes to the mapping and final pages. The pages must therefore be passed in
 * order. performFinish copies the sequence column and max lines from the final page and closes the
 * connection. getXMLNode writes those fields into the node, so they only carry values after
 * performFinish has run.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class JDBCTableServiceWizard extends ECCIDEWizard{
	
	boolean isCanFInish = false;
	
	private DBConnectionPage connectionPage;
	private TableViewProcedureSelectPage tableSelectPage ;
	private TableDataMapPage tableDataMapPage ;
	private TableServiceFinalPage serviceFinalPage;
	
	//	Tablen和字段的映射信息
	private TableInfo tableInfo;
	
	private String sequenceColumnName;
	private String maxLines;
	private String poolServiceId;
	private String dataSourceName;
	
	/**
	 * The connection page needs rootPath, and the mapping page needs the data dictionary and
	 * editor profile from the base wizard. These inherited fields must be set before the pages are
	 * added.
	 */
	public void addPages() {
		
		connectionPage = new DBConnectionPage(
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.DBConnection_Page_1"),
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"),
				null);
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);
		
		tableSelectPage = new TableViewProcedureSelectPage(
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.Table_select_Page_3"),
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.please_select_the_dest_Table_or_view__to_access_!_4"),
				null);
		addPage(tableSelectPage);
		
		tableDataMapPage = new TableDataMapPage(
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.Data_Map_page_5"),
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.setting_up_the_table_column_and_data_define_mapping_._6"),
				null);
		tableDataMapPage.setDataDictionary(dataDictionary);
		tableDataMapPage.setDataEditorProfile(dataEditorProfile);
		addPage(tableDataMapPage);
		
		serviceFinalPage = new TableServiceFinalPage(
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.Table_Service_Final_Page_7"),
				com.obmerex.ide.editor.wizard.jdbc.Messages.getString("JDBCTableServiceWizard.Please_confirm_the_table_service_selection_!_8"),
				null);
		addPage(serviceFinalPage);
	}
	/**
	 * The table info is read again each time the user leaves the selection page. If the user goes
	 * back and picks another table, it replaces the earlier choice. Null from the final page means
	 * there is no next page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {

		if (page == connectionPage) {

			tableSelectPage.setDBConnection(connectionPage.getConnection());
			isCanFInish = true;
			return tableSelectPage;
		}
		else if ( page == tableSelectPage)
		{
			tableInfo = tableSelectPage.getTableInfo();
			tableDataMapPage.setTableInfo(tableInfo);
			
			return tableDataMapPage;
		}
		else if (page == tableDataMapPage)
		{
			serviceFinalPage.setTableInfo(tableInfo);
			return serviceFinalPage;
		}		
		return null;
	}
	
	/**
	 * Any exception from reading the final page or closing the connection is discarded. Finish
	 * still returns true, so the wizard closes either way.
	 */
	public boolean performFinish() {
	
		try {
			sequenceColumnName = serviceFinalPage.getSequenceColumnName();
			maxLines = serviceFinalPage.getMaxLines();
			connectionPage.getConnection().close();
		}
		catch(Exception ex)
		{
		}
		return true;
	}
	
	/**
	 * Whether Finish is enabled depends only on the mapping page.
	 */
	public boolean canFinish() {
		return tableDataMapPage.canFinish();
	}
	/**
	 * When xmlContentNode is set it is reused, so its attributes are overwritten and its column
	 * children are replaced by the new ones.
	 */
	public XMLNode getXMLNode() {
		
		// Reads the current selection from the selection page rather than the cached tableInfo
		// field.
		TableInfo tableInfo = tableSelectPage.getTableInfo();
	
		XMLNode node = xmlContentNode;
		if( node == null ) {
			node = new XMLNode();
			node.setNodeName("JDBCTableService");
		}
		
		node.setAttrValue("tableName", tableInfo.tableName);
		node.setAttrValue("schema",		tableInfo.schemaName);
		node.setAttrValue("tableSequenceColumn", sequenceColumnName);
		node.setAttrValue("poolServiceName", poolServiceId);
		node.setAttrValue("dataSourceName", dataSourceName);
		node.setAttrValue("maxLine", maxLines);
		
		// Removes the first remaining column child until none is left, so regenerating the node
		// does not duplicate earlier mappings.
		while( node.getChild("column") != null )
			node.remove(node.getChild("column"));
		for( int i=0; i< tableInfo.columns.size(); i++ ) {
			TableColumnInfo columnInfo = (TableColumnInfo)tableInfo.columns.elementAt(i);
			// Only checked columns become children. For example, three columns with two checked
			// produce two column nodes.
			if( columnInfo.isSelected) {
				XMLNode aNode = new XMLNode();
				aNode.setNodeName("column");
				aNode.setAttrValue("columnName", columnInfo.columnName);
				aNode.setAttrValue("dataName",   columnInfo.dataName);
				// The type name is upper-cased, so "varchar" is written as "VARCHAR".
				aNode.setAttrValue("columnType", columnInfo.columnTypeName.toUpperCase());
				node.add(aNode);	
			}
		}
		return node;
	}

}
