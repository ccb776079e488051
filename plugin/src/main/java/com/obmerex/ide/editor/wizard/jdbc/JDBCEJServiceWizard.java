/*
 * Builds an EJService definition node through a fixed chain of pages: connection, table select,
 * data map, table service final, EJ final, then pool and data source select. getNextPage carries
 * the open connection and the selected TableInfo forward and copies the EJ final page's values
 * into fields as the user leaves that page. performFinish copies the pool, data source, sequence
 * column and max lines values and closes the connection. getXMLNode then writes all of these
 * fields as attributes plus one column child per selected column, so it needs tableInfo set by
 * leaving the table select page.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard that builds an EJService definition.
 */

public class JDBCEJServiceWizard extends ECCIDEWizard {

	boolean isCanFInish = false;

	private DBConnectionPage connectionPage;
	private TableViewProcedureSelectPage tableSelectPage;//default is table selectpage
	private TableDataMapPage tableDataMapPage;
	private TableServiceFinalPage serviceFinalPage;
	private EJServiceFinalPage ejFinalPage;
	/**
	 * Set only when leaving the table select page; the same object is handed to the data map and
	 * service final pages and is read again by getXMLNode.
	 */
	private TableInfo tableInfo;
	
	//JDBCPoolAndDataSourceSelectPage page
	private JDBCPoolAndDataSourceSelectPage poolDataSourcePage;
	
	/**
	 * These four are filled only by performFinish, so getXMLNode writes them as null if called
	 * before a successful finish.
	 */
	private String poolServiceId;
	private String dataSourceName;	
	private String sequenceColumnName;
	private String maxLines;
	
	/**
	 * Copied from the EJ final page each time Next is pressed on it, so later edits there are
	 * picked up on the next pass.
	 */
	private String historyTableName;
	private boolean splitEJForChannel;
	private String workingTableFieldName;
	private String lastTableFieldName;
	private String channelFieldName;
	
	public JDBCEJServiceWizard() {
		
	}

	/**
	 * Pages are registered here, but the order the user walks them is decided by getNextPage; root
	 * path, data dictionary, editor profile and service nodes come from the base wizard's fields.
	 */
	public void addPages() {
		connectionPage = new DBConnectionPage(Messages.getString("JDBCEJServiceWizard.DBConnection_Page_1"), Messages.getString("JDBCEJServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"), null);//$NON-NLS-1$ //$NON-NLS-2$
		// The root path must be set on the connection page before it builds its controls.
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);

		tableSelectPage = new TableViewProcedureSelectPage(Messages.getString("JDBCEJServiceWizard.Table_select_Page_3"),//$NON-NLS-1$
			Messages.getString("JDBCEJServiceWizard.please_select_the_dest_EJ_Table_to_access_!_4"),//$NON-NLS-1$
			null);

		addPage(tableSelectPage);
		
		tableDataMapPage = new TableDataMapPage(Messages.getString("JDBCEJServiceWizard.Data_Map_page_5"), //$NON-NLS-1$
			Messages.getString("JDBCEJServiceWizard.Setting_up_the_table_column_and_data_define_mapping._6"),//$NON-NLS-1$
			null);
		tableDataMapPage.setDataDictionary(dataDictionary);
		tableDataMapPage.setDataEditorProfile(dataEditorProfile);
		addPage(tableDataMapPage);
		
		serviceFinalPage = new TableServiceFinalPage(Messages.getString("JDBCEJServiceWizard.Table_Service_Final_Page_7"),//$NON-NLS-1$
			Messages.getString("JDBCEJServiceWizard.Please_confirm_the_table_service_selection_!_8"),//$NON-NLS-1$
			null);
		addPage(serviceFinalPage);
		
		ejFinalPage = new EJServiceFinalPage(Messages.getString("JDBCEJServiceWizard.EJService_final_1"),//$NON-NLS-1$
				Messages.getString("JDBCEJServiceWizard.Please_set_up_the_additional_EJ_Service_info_!_2"),//$NON-NLS-1$
				null);
		ejFinalPage.setDataDictionary(dataDictionary);
		ejFinalPage.setDataEditorProfile(dataEditorProfile);
		addPage(ejFinalPage);
		
		//JDBCPoolAndDataSourceSelectPage page
		poolDataSourcePage = new JDBCPoolAndDataSourceSelectPage(Messages.getString("JDBCEJServiceWizard.JDBC_Pool_select_Page_9"), //$NON-NLS-1$
			Messages.getString("JDBCEJServiceWizard.Please_select_the_Connection_pool_service_!_10"),//$NON-NLS-1$
			null);
		// Both service nodes must be set before the pool page's createControl, because its table
		// is filled there.
		poolDataSourcePage.setCommonServiceNode(commonServiceNode);
		poolDataSourcePage.setSelfDefineNode(selfDefineNode);
		addPage(poolDataSourcePage);
		
	}

	/**
	 * Each page maps to the next one in the chain; the pool page and any unknown page map to null,
	 * which leaves Next disabled on the last page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		//dbconnection page
		if (page == connectionPage) {
			// The connection is passed on when leaving the page, so the select page works with
			// whatever connection was current at that moment.
			tableSelectPage.setDBConnection(connectionPage.getConnection());				
			isCanFInish = true;
			return tableSelectPage;
		}
		else if (page == tableSelectPage) {
			tableInfo = tableSelectPage.getTableInfo();
			tableDataMapPage.setTableInfo(tableInfo);

			return tableDataMapPage;
		}
		else if (page == tableDataMapPage) {
			
			serviceFinalPage.setTableInfo(tableInfo);
			
			return serviceFinalPage;
		}
		else if(page == serviceFinalPage) {
			
			return ejFinalPage;
			
		}else if (page == ejFinalPage) {
			historyTableName=ejFinalPage.getHistoryTableName();
			splitEJForChannel=ejFinalPage.getSplitEJForChannel();
			workingTableFieldName=ejFinalPage.getWorkingTableFieldName();
			lastTableFieldName=ejFinalPage.getLastTableFieldName();
			channelFieldName=ejFinalPage.getChannelFieldName();
			
			return poolDataSourcePage;
		} 
		return null;
	}

	/**
	 * Reads the pool page and the final table page first, then closes the connection, so a failing
	 * close cannot lose those values. A failure while reading keeps the wizard open; a failing
	 * close is ignored and finish still returns true.
	 */
	public boolean performFinish() {
		try {
			poolServiceId = poolDataSourcePage.getServiceID();
			dataSourceName = poolDataSourcePage.getDataSourceName();
			this.sequenceColumnName = this.serviceFinalPage.getSequenceColumnName();
			this.maxLines = serviceFinalPage.getMaxLines();
		} catch (Exception e) {
			return false;
		}
		try {
			connectionPage.getConnection().close();
		} catch (Exception e) {
			
		}
		return true;
	}
	
	/**
	 * Finish depends only on the data map page, so it can be enabled before the later pages have
	 * been visited.
	 */
	public boolean canFinish(){
		return tableDataMapPage.canFinish();
	}
	
	public XMLNode getXMLNode() {
		
		// An existing content node is reused and updated in place; only a freshly created node
		// gets the EJService name.
		XMLNode node = xmlContentNode;
		if (node == null) {
			node = new XMLNode();
			node.setNodeName("EJService");//$NON-NLS-1$
		}
		
		node.setAttrValue("tableName", tableInfo.tableName);//$NON-NLS-1$
		node.setAttrValue("schema", tableInfo.schemaName);//$NON-NLS-1$
		node.setAttrValue("poolServiceName",poolServiceId);//$NON-NLS-1$
		node.setAttrValue("dataSourceName", dataSourceName);//$NON-NLS-1$
		node.setAttrValue("tableSequenceColumn",sequenceColumnName);//$NON-NLS-1$
		node.setAttrValue("maxLine",maxLines);//$NON-NLS-1$

		node.setAttrValue("historyTableName", historyTableName);//$NON-NLS-1$
		// Written as the text "true" or "false".
		node.setAttrValue("splitForChannel", String.valueOf(splitEJForChannel));//$NON-NLS-1$
		node.setAttrValue("channelDataField", channelFieldName);//$NON-NLS-1$
		
		node.setAttrValue("workingTableField", workingTableFieldName);//$NON-NLS-1$
		node.setAttrValue("lastingTableField", lastTableFieldName);//$NON-NLS-1$
		
		//parse table info to xmlnode
		while (node.getChild("column") != null)//$NON-NLS-1$
			node.remove(node.getChild("column"));//$NON-NLS-1$
		for ( int i = 0; i < tableInfo.columns.size(); i++) {
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns.elementAt(i);
			
			// Only ticked columns are written; with three columns of which two are selected, two
			// column children result, each with its type upper-cased.
			if (column.isSelected){
				XMLNode aNode = new XMLNode();
				aNode.setNodeName("column");//$NON-NLS-1$
				aNode.setAttrValue("columnName", column.columnName);//$NON-NLS-1$
				aNode.setAttrValue("dataName", column.dataName);//$NON-NLS-1$
				aNode.setAttrValue("columnType", column.columnTypeName.toUpperCase());//$NON-NLS-1$
				
				node.add(aNode);
			}
		}
		return node;
	}
}
