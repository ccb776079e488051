/*
 * Builds a JDBCProcedureDefine node through three pages: database connection, procedure selection
 * and parameter-to-data mapping. Leaving the select page stores its TableInfo and marks every
 * parameter selected before the map page gets it. getXMLNode turns each parameter into a param
 * node under input or output according to its in/out type. REF CURSOR outputs become resultSet
 * nodes that are listed last. Both finish and cancel close the connection and ignore errors from
 * the close.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard of JDBC Procedure Service Module.
 */

public class JDBCProcedureServiceWizard extends ECCIDEWizard {

	boolean isCanFInish = false;

	private DBConnectionPage connectionPage;
	private TableViewProcedureSelectPage tableSelectPage;
	private TableDataMapPage tableDataMapPage;
	/**
	 * Set only when leaving the select page; getXMLNode reads it and so depends on that step
	 * having happened.
	 */
	private TableInfo tableInfo;
	
	public JDBCProcedureServiceWizard() {
		
	}

	public void addPages() {
		connectionPage = new DBConnectionPage(Messages.getString("JDBCProcedureServiceWizard.DBConnection_Page_1"), Messages.getString("JDBCProcedureServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"), null);//$NON-NLS-1$ //$NON-NLS-2$
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);

		tableSelectPage = new TableViewProcedureSelectPage(Messages.getString("JDBCProcedureServiceWizard.Table_select_Page_3"),//$NON-NLS-1$
			Messages.getString("JDBCProcedureServiceWizard.please_select_the_dest_Store_procedure__to_access_!_4"),//$NON-NLS-1$
			null);
		// The select page is switched to procedures here, while the EJ service wizard keeps its
		// default.
		tableSelectPage.setSelectType("procedure");//$NON-NLS-1$
		addPage(tableSelectPage);
				
		tableDataMapPage = new TableDataMapPage(Messages.getString("JDBCProcedureServiceWizard.Data_Map_page_6"), //$NON-NLS-1$
			Messages.getString("JDBCProcedureServiceWizard.setting_up_the_Procedure_In/Out_Parameter_and_data_define_mapping_._7"),//$NON-NLS-1$
			null);
		tableDataMapPage.setDataDictionary(dataDictionary);
		tableDataMapPage.setDataEditorProfile(dataEditorProfile);
		addPage(tableDataMapPage);
		
	}

	public IWizardPage getNextPage(IWizardPage page) {
		//dbconnection page
		if (page == connectionPage) {
			tableSelectPage.setDBConnection(connectionPage.getConnection());				
			isCanFInish = true;
			return tableSelectPage;
		}
		else if (page == tableSelectPage) {
			tableInfo = tableSelectPage.getTableInfo();
			//default is check
			for (int i = 0; i < tableInfo.columns.size(); i++) {
				TableColumnInfo column = (TableColumnInfo) tableInfo.columns.elementAt(i);
				column.isSelected = true;
			}
			tableDataMapPage.setTableInfo(tableInfo);
						
			return tableDataMapPage;
		}else{
			return null;
		}
	}

	public boolean performFinish() {
		try {
			connectionPage.getConnection().close();
		} catch (Exception e) {
			
		}
		return true;
	}
	
	/**
	 * Cancel closes the connection too, ignoring errors, and then leaves the result to the base
	 * wizard.
	 */
	public boolean performCancel() {
		try {
			connectionPage.getConnection().close();
		} catch (Exception e) {
			
		}
		return super.performCancel();
	}
	
	public boolean canFinish(){
		return tableDataMapPage.canFinish();
	}
	
	public XMLNode getXMLNode() {
		// The node name is set even on a reused content node, so the root is always named
		// JDBCProcedureDefine.
		XMLNode node = xmlContentNode;
		if (node == null) {
			node = new XMLNode();
		}
		node.setNodeName("JDBCProcedureDefine");//$NON-NLS-1$
		node.setAttrValue("procedureName",tableInfo.tableName);//$NON-NLS-1$
		
		XMLNode inputNode=new XMLNode();
		inputNode.setNodeName("input");//$NON-NLS-1$
		XMLNode outputNode=new XMLNode();
		outputNode.setNodeName("output");//$NON-NLS-1$

		List rsNodeList = new ArrayList();
		
		//parse table info to xmlnode
		for ( int i = 0; i < tableInfo.columns.size(); i++) {
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns.elementAt(i);
			
			// A param node is built for every column but is added only for type 1, for type 2 (in-out,
			// to input and a copy to output) and for non-cursor 3 or 4. Any other inOutType value
			// yields nothing.
			XMLNode aNode = new XMLNode();
			aNode.setNodeName("param");//$NON-NLS-1$
			aNode.setAttrValue("dataName", column.dataName);//$NON-NLS-1$
			aNode.setAttrValue("dataType", column.columnTypeName.toUpperCase());//$NON-NLS-1$
			if (column.inOutType == 1) {
				
				inputNode.add(aNode);
			} else if (column.inOutType == 2) {
				inputNode.add(aNode);
				// Output gets a clone, so the same param node is never added under two parents.
				outputNode.add((XMLNode) aNode.clone());
			} else if (column.inOutType == 3 || column.inOutType == 4) {
				
				// The type name is compared exactly, case included; a matching entry is cast to
				// ResultSetInfo, so such entries must be ResultSetInfo objects.
				if( "REF CURSOR".equals(column.columnTypeName )) { //$NON-NLS-1$
					ResultSetInfo rsInfo = (ResultSetInfo) tableInfo.columns.elementAt(i);
					
					XMLNode resultSetNode = new XMLNode();
					resultSetNode.setNodeName( "resultSet" );										 //$NON-NLS-1$
					resultSetNode.setAttrValue( "iCollName", rsInfo.iCollName ); //$NON-NLS-1$
					resultSetNode.setAttrValue( "isAppend", rsInfo.append ); //$NON-NLS-1$
					
					// Each cursor sub-column becomes a param child of the resultSet node, with its
					// type upper-cased.
					for( int j = 0; j < rsInfo.subColumns.size(); j ++ ) {
						TableColumnInfo aColumn = (TableColumnInfo)rsInfo.subColumns.elementAt(j);

						XMLNode subParamNode = new XMLNode();
						subParamNode.setNodeName("param");//$NON-NLS-1$
						subParamNode.setAttrValue( "dataName", aColumn.dataName );									 //$NON-NLS-1$
						subParamNode.setAttrValue("dataType", aColumn.columnTypeName.toUpperCase());//$NON-NLS-1$
						
						resultSetNode.add( subParamNode );
					}
					
					// Result sets are collected apart and appended after input and output, so they
					// always come last among the new children.
					rsNodeList.add( resultSetNode );
				} else {
					outputNode.add(aNode);
				}
			}
		}
		
		// Empty sections are left out; for example, a procedure with only type 1 parameters yields
		// an input child and no output child.
		if(inputNode.getChilds()!=null&&inputNode.getChilds().size()>0)
			node.add(inputNode);
		if(outputNode.getChilds()!=null&&outputNode.getChilds().size()>0)
			node.add(outputNode);
		for( int i = 0; i < rsNodeList.size(); i ++ ) {
			node.add((XMLNode)rsNodeList.get(i));
		}
		
		
		return node;
	}
}
