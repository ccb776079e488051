/*
 * Runs a three-page wizard that connects to a database, picks a table or view, maps its columns to
 * data definitions, and then builds a TableDefine XML node. getNextPage passes values from page to
 * page as the user presses Next. The connection goes from the connection page to the select page,
 * and the chosen TableInfo goes from the select page to the data map page. The later pages
 * therefore only have their inputs after that navigation has run. Finishing and cancelling both
 * close the connection page's connection, and getXMLNode reads the table choice back from the
 * select page.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editor.wizard.jdbc.DBConnectionPage;
import com.obmerex.ide.editor.wizard.jdbc.Messages;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableDataMapPage;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableViewProcedureSelectPage;

import org.eclipse.jface.wizard.IWizardPage;

public class TableDefineWizard extends ECCIDEWizard {
	boolean isCanFInish = false;
	private DBConnectionPage connectionPage;
	private TableViewProcedureSelectPage tableSelectPage;
	private TableDataMapPage tableDataMapPage;

	private TableInfo tableInfo;
	private String sequenceColumnName;
	private String maxLines;
	private String poolServiceId;
	private String dataSourceName;

	public void addPages() {
		connectionPage = new DBConnectionPage(Messages
				.getString("JDBCTableServiceWizard.DBConnection_Page_1"),
				Messages
						.getString("JDBCTableServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"),
				null);
		// rootPath, dataDictionary and dataEditorProfile are inherited wizard fields, and they are
		// handed to the pages before each page is added.
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);
		tableSelectPage = new TableViewProcedureSelectPage(
				Messages
						.getString("JDBCTableServiceWizard.Table_select_Page_3"),
				Messages
						.getString("JDBCTableServiceWizard.please_select_the_dest_Table_or_view__to_access_!_4"),
				null);
		addPage(tableSelectPage);
		tableDataMapPage = new TableDataMapPage(
				Messages.getString("JDBCTableServiceWizard.Data_Map_page_5"),
				Messages
						.getString("JDBCTableServiceWizard.setting_up_the_table_column_and_data_define_mapping_._6"),
				null);
		tableDataMapPage.setDataDictionary(dataDictionary);
		tableDataMapPage.setDataEditorProfile(dataEditorProfile);
		addPage(tableDataMapPage);
	}

	/**
	 * Passes data along each time Next leaves a page, so revisiting a page and pressing Next again
	 * sends the values it holds now.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == connectionPage) {
			// The select page gets its connection only here, so it has none until the user leaves
			// the first page.
			tableSelectPage.setDBConnection(connectionPage.getConnection());
			isCanFInish = true;
			return tableSelectPage;
		}
		if (page == tableSelectPage) {
			tableInfo = tableSelectPage.getTableInfo();
			tableDataMapPage.setTableInfo(tableInfo);
			return tableDataMapPage;
		}
		// The data map page is last, so it and any unknown page have no successor.
		return null;
	}

	public boolean performFinish() {
		// Any exception from getConnection or close is swallowed, including a NullPointerException
		// when no connection exists, so finishing always returns true.
		try {
			connectionPage.getConnection().close();
		} catch (Exception e) {
		}
		return true;
	}

	public boolean performCancel() {
		try {
			connectionPage.getConnection().close();
		} catch (Exception e) {
		}
		// Cancelling closes the connection in the same way, then leaves the result to the base
		// wizard.
		return super.performCancel();
	}

	@Override
	public boolean canFinish() {
		// Only the data map page decides whether Finish is enabled, whichever page is showing.
		return tableDataMapPage.canFinish();
	}
	/**
	 * Reuses xmlContentNode when present, overwriting its attributes and replacing the column
	 * children it already holds. Otherwise it builds a new TableDefine node. Only columns with
	 * isSelected become column children.
	 */
	public XMLNode getXMLNode() {
		// Takes the table choice from the select page directly, not from the tableInfo field, so
		// it reflects the page's current state.
		TableInfo tableInfo = tableSelectPage.getTableInfo();
		XMLNode node = xmlContentNode;
		if (node == null) {
			node = new XMLNode();
			node.setNodeName("TableDefine");
		}
		node.setAttrValue("tableName", tableInfo.tableName);
		node.setAttrValue("schema", tableInfo.schemaName);
		node.setAttrValue("tableSequenceColumn", sequenceColumnName);
		node.setAttrValue("poolServiceName", poolServiceId);
		node.setAttrValue("dataSourceName", dataSourceName);
		node.setAttrValue("maxLine", maxLines);

		// Removes the existing column children one at a time until none remain, so calling this
		// again on the same node does not duplicate columns.
		while (node.getChild("column") != null)
			node.remove(node.getChild("column"));
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns
			.elementAt(i);
			if(column.isSelected){
				XMLNode aNode = new XMLNode();
				aNode.setNodeName("column");
				aNode.setAttrValue("columnName", column.columnName);
				aNode.setAttrValue("dataName", column.dataName);
				// The stored type is upper-cased, so "varchar" becomes "VARCHAR".
				aNode.setAttrValue("columnType", column.columnTypeName.toUpperCase());
				node.add(aNode);
			}
			
		}
		return node;
	}
}
