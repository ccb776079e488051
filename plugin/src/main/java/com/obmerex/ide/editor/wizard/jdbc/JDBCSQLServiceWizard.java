/*
 * Drives an Eclipse wizard that connects to a database, lets the user pick tables, map their
 * columns to data names and define SQL statements, and then turns those definitions into an
 * XMLNode tree. getNextPage pushes each page's result forward when Next is pressed: the open
 * connection goes to the table page, and the chosen TableInfo array goes to the map page and then
 * the SQL page. performFinish closes the connection. getXMLNode then builds a JDBCSQLExecService
 * node with one JDBCSQLDef child per SQL definition, each carrying numbered input and output param
 * nodes.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * 类 JDBCSQLServiceWizard 
 * SQL定义服务的向导类，包括四页，
 * 第一页为数据库连接页，用于接受数据库的连接信息。
 * 第二页为表／视图选择页
 * 第三页为DataDefine页面
 * 第四页为SQL定义页面
 */
public class JDBCSQLServiceWizard extends ECCIDEWizard 
{
	/**
	 * 是否已经过数据库连接页
	 */
	boolean isCanFInish=false;
	/**
	 * connectionPage 数据库连接向导页对象
	 */
	private DBConnectionPage connectionPage;
	/**
	 * tableSelectPage 表选择向导页面
	 */
	private TableViewProcedureSelectPage tableSelectPage;
	/**
	 * 数据映射页面
	 */
	private TableDataMapPage tableDataMapPage;
	/** 
	 * 最后一页申请用户提供service的名字
	 */
	private TableServiceFinalPage serviceFinalPage;
	/** SQL定义页面 */
	private JDBCSQLDefinePage sqlDefinePage;
	/**
	 * 选中表的信息
	 */
	private TableInfo[] tableInfos;
	/** 连接池和数据源选择页 */
	private JDBCPoolAndDataSourceSelectPage poolDataSourcePage;
	/** 用户选中的服务连接池的名称 */
	private String poolServiceId;
	/** 用户选中的数据源的名称 */
	private String dataSourceName;
	
	public JDBCSQLServiceWizard()
	{
	}
	
	public void addPages()
	{
		// Pages appear in the order they are added here. rootPath, dataDictionary and
		// dataEditorProfile are inherited from ECCIDEWizard and read at this point, so they must
		// be set before addPages runs.
		connectionPage = new DBConnectionPage(
				Messages.getString("JDBCSQLServiceWizard.DBConnection_Page_1"),  //$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"), //$NON-NLS-1$
				null );
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);

		/* 选择哪些表 */
		tableSelectPage = new TableViewProcedureSelectPage(
				Messages.getString("JDBCSQLServiceWizard.Table_select_Page_3"),//$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.please_select_the_dest_Table_or_view__to_access_!_4"),//$NON-NLS-1$
				null );
		tableSelectPage.setCheckSelect(true);
		addPage(tableSelectPage);

		tableDataMapPage = new TableDataMapPage(
				Messages.getString("JDBCSQLServiceWizard.Data_Map_page_5"),//$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.Setting_up_the_table_column_and_data_define_mapping._6"),//$NON-NLS-1$
				null
				);
		// The map page and the SQL page receive the same dictionary and profile objects.
		tableDataMapPage.setDataDictionary(dataDictionary);
		tableDataMapPage.setDataEditorProfile(dataEditorProfile);
		addPage(tableDataMapPage);
		
		sqlDefinePage = new JDBCSQLDefinePage(
				Messages.getString("JDBCSQLServiceWizard.SQL_define_Page_1"),//$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.define_the_sql._2"),//$NON-NLS-1$
				null
				);
		sqlDefinePage.setDataDictionary(dataDictionary);
		sqlDefinePage.setDataEditorProfile(dataEditorProfile);
		addPage(sqlDefinePage);
	}
	
	/**
	 * Results are copied forward only when Next is pressed. If the user goes back and changes the
	 * table selection, the later pages see the new tables on the next Next.
	 */
	public IWizardPage getNextPage(IWizardPage page)
	{
		if (page==connectionPage){
			// The same connection object is closed later in performFinish.
			tableSelectPage.setDBConnection( connectionPage.getConnection() );
			isCanFInish = true;
			return tableSelectPage;
		}
		else if (page == tableSelectPage){
			// Kept in a field so the next step can give the SQL page the same array the map page
			// received.
			tableInfos = tableSelectPage.getTableInfos();
			tableDataMapPage.setTableInfos(tableInfos);
			return tableDataMapPage;
		}
		else if (page == tableDataMapPage){
			sqlDefinePage.setTableInfos(tableInfos);
			return sqlDefinePage;
		}
		// Returning null for the SQL page, or for any other page, makes it the last page.
		return null;
	}
	
	/**
	 * Every exception, whether from reading the pool page or from closing the connection, is
	 * swallowed, so finishing always returns true.
	 */
	public boolean performFinish(){
		try
		{
			// When this page is null, poolServiceId and dataSourceName stay null, and getXMLNode
			// passes null for both attributes.
			if (poolDataSourcePage != null)
			{
				poolServiceId = poolDataSourcePage.getServiceID();
				dataSourceName = poolDataSourcePage.getDataSourceName();
			}
			connectionPage.getConnection().close();
		}
		catch (Exception e)
		{
		}
		return true;
	}
	
	/**
	 * Finish depends only on the map page, so it can be enabled before the SQL page is visited.
	 */
	public boolean canFinish(){
		return tableDataMapPage.canFinish();
	}

    /**
     * Reuses xmlContentNode when it is present, overwriting its name and top-level attributes and
     * appending new JDBCSQLDef children; otherwise a fresh node is built.
     */
    public XMLNode getXMLNode()
    {
		XMLNode node = xmlContentNode;
		if ( node == null ){
			node = new XMLNode();
		}
		node.setNodeName("JDBCSQLExecService"); //$NON-NLS-1$
		node.setAttrValue("poolServiceName",poolServiceId); //$NON-NLS-1$
		node.setAttrValue("dataSourceName",dataSourceName); //$NON-NLS-1$
		
		Vector sqlDefines = sqlDefinePage.getSQLDefines();
		// With no SQL definitions, the node carries only the pool and data source attributes.
		if (sqlDefines==null){
			return node;
		}
		for (int i=0;i<sqlDefines.size();i++){
			SQLDefineInfo sqlInfo = (SQLDefineInfo)sqlDefines.elementAt(i);
			String sqlType = sqlInfo.sqlType;
			
			XMLNode aNode = new XMLNode();
			aNode.setNodeName("JDBCSQLDef"); //$NON-NLS-1$
			aNode.setAttrValue("id",sqlInfo.sqlID); //$NON-NLS-1$
			node.add(aNode);
			
			if (sqlInfo.errorCode!=null){
				aNode.setAttrValue("errorCode",sqlInfo.errorCode); //$NON-NLS-1$
			}
			if (sqlInfo.errorMessage!=null){
				aNode.setAttrValue("errorMessage",sqlInfo.errorMessage); //$NON-NLS-1$
			}
			// SQLStr is written only for a non-null, non-empty statement.
			if (sqlInfo.sqlStr!=null){
				if (sqlInfo.sqlStr.length()!=0){
					aNode.setAttrValue("SQLStr",sqlInfo.sqlStr); //$NON-NLS-1$
				}
			}
			// sqlType is compared case-sensitively with Select, Update, Insert and Delete. Any
			// other value leaves the JDBCSQLDef with only id and the optional attributes above.
			if ("Select".equals(sqlType)){ //$NON-NLS-1$
				XMLNode inputNode = new XMLNode();
				inputNode.setNodeName("input"); //$NON-NLS-1$

				XMLNode outNode = new XMLNode();
				outNode.setNodeName("output"); //$NON-NLS-1$
				
				// Output params are numbered from 1 in selected-column order, so three columns get
				// idx 1, 2 and 3. Input numbering starts separately at 1 for the condition params.
				int oIdx=1;
				int iIdx=1;
				for (int k=0;k<sqlInfo.selectedColumns.size();k++){
					TableColumnInfo column = (TableColumnInfo) sqlInfo.selectedColumns.elementAt(k);
					XMLNode oNode = new XMLNode();
					oNode.setNodeName("param"); //$NON-NLS-1$
					oNode.setAttrValue("dataName",column.dataName); //$NON-NLS-1$
					oNode.setAttrValue("idx",String.valueOf(oIdx++)); //$NON-NLS-1$
					// columnTypeName must be non-null here, because it is upper-cased without a
					// check.
					oNode.setAttrValue("dataType",column.columnTypeName.toUpperCase()); //$NON-NLS-1$
					outNode.add( oNode );
				}
				String conditionStr = ""; //$NON-NLS-1$
				conditionStr = getConditionStr(sqlInfo.conditions,inputNode,iIdx);
				// The output child is added before the input child.
				aNode.add(outNode);
				aNode.add(inputNode);
				aNode.setAttrValue("sqlType","select"); //$NON-NLS-1$ //$NON-NLS-2$
				// iCollName and maxRecords are written only when they are not blank after
				// trimming, but the untrimmed value is what gets stored.
				if (sqlInfo.iCollName!=null)
				{
					if (sqlInfo.iCollName.trim().length()!=0)
					{
						aNode.setAttrValue("iCollName",sqlInfo.iCollName); //$NON-NLS-1$
					}
				}
				if (sqlInfo.maxRecords!=null)
				{
					if (sqlInfo.maxRecords.trim().length()!=0)
					{
						aNode.setAttrValue("maxRecords",sqlInfo.maxRecords); //$NON-NLS-1$
					}
				}
			}
			else if ("Update".equals(sqlType)){ //$NON-NLS-1$
				XMLNode inputNode = new XMLNode();
				inputNode.setNodeName("input"); //$NON-NLS-1$

				// Update binds the set columns first, and the condition params continue the count.
				// For example, two mapped columns take idx 1 and 2, leaving iIdx at 3 for the
				// first condition param.
				int iIdx=1;
				for (int k=0;k<sqlInfo.selectedColumns.size();k++)
				{
					SelectedColumnInfo column = (SelectedColumnInfo) sqlInfo.selectedColumns.elementAt(k);
					// Column names are expected in table.column form. Without a dot, lastIndexOf
					// returns -1 and substring throws.
					int idx = column.columnName.lastIndexOf('.');
					String tableName = column.columnName.substring(0,idx);
					// Columns without a data name are skipped and use no index, so idx values stay
					// contiguous.
					if ( column.dataName==null){
						continue;
					}
					XMLNode iNode = new XMLNode();
					iNode.setNodeName("param"); //$NON-NLS-1$
					iNode.setAttrValue("dataName",column.dataName); //$NON-NLS-1$
					iNode.setAttrValue("idx",String.valueOf(iIdx++)); //$NON-NLS-1$
					inputNode.add( iNode );
				}
				String conditionStr = ""; //$NON-NLS-1$
				conditionStr = getConditionStr(sqlInfo.conditions,inputNode,iIdx);
				aNode.add(inputNode);
				aNode.setAttrValue("sqlType","update"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if ("Insert".equals(sqlType)){ //$NON-NLS-1$
				XMLNode inputNode = new XMLNode();
				inputNode.setNodeName("input"); //$NON-NLS-1$
				// Insert has no conditions, so every input param comes from the mapped columns.
				int iIdx=1;
				for (int k=0;k<sqlInfo.selectedColumns.size();k++)
				{
					SelectedColumnInfo column = (SelectedColumnInfo) sqlInfo.selectedColumns.elementAt(k);
					int idx = column.columnName.lastIndexOf('.');
					if (column.dataName==null){
						continue;
					}
					XMLNode iNode = new XMLNode();
					iNode.setNodeName("param"); //$NON-NLS-1$
					iNode.setAttrValue("dataName",column.dataName); //$NON-NLS-1$
					iNode.setAttrValue("idx",String.valueOf(iIdx++)); //$NON-NLS-1$
					inputNode.add( iNode );
				}
				aNode.add(inputNode);
				aNode.setAttrValue("sqlType","insert"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if ("Delete".equals(sqlType)){ //$NON-NLS-1$
				XMLNode inputNode = new XMLNode();
				inputNode.setNodeName("input"); //$NON-NLS-1$
				// Delete has only condition params, numbered from 1.
				int iIdx=1;
				String conditionStr = ""; //$NON-NLS-1$
				conditionStr = getConditionStr(sqlInfo.conditions,inputNode,iIdx);
				aNode.add(inputNode);
				aNode.setAttrValue("sqlType","delete"); //$NON-NLS-1$ //$NON-NLS-2$
			}

		}
		return node;
    }
    
    /**
     * Builds a textual condition fragment. For each condition bound to a data name, it appends a
     * param node to inputNode with the next idx. iIdx is a copy, so the caller's counter is not
     * advanced. Literal values go inline through getValueStr.
     */
    private String getConditionStr(
 		Vector conditions,
 		XMLNode inputNode,
 		int iIdx )
 	{
 		if (conditions==null){
    		return ""; //$NON-NLS-1$
    	}
		String conditionStr = ""; //$NON-NLS-1$
 		for (int k=0;k<conditions.size();k++){
			ConditionItem item = (ConditionItem) conditions.elementAt(k);

			// Each item adds OP, a space, the column and the operator. For example, AND, ID and =
			// give "AND ID=", which is then followed by "? " or the literal value.
			conditionStr += item.OP+" "+item.columnName+item.operator;
	 		 
			if (item.dataName!=null){
				conditionStr +="? "; //$NON-NLS-1$
	    		XMLNode iNode = new XMLNode();
	    		iNode.setNodeName("param"); //$NON-NLS-1$
				// The first and last characters of dataName are dropped, so a name of length n
				// keeps characters 1 to n-2. A name shorter than 2 characters makes substring
				// throw.
				iNode.setAttrValue("dataName",item.dataName.substring(1,item.dataName.length()-1)); //$NON-NLS-1$
	    		iNode.setAttrValue("idx",String.valueOf(iIdx++)); //$NON-NLS-1$
	    		inputNode.add( iNode );
			}
			else{
				String valueStr = getValueStr(item.value, item.columnTypeName);
				conditionStr += valueStr+" "; //$NON-NLS-1$
			}
		}
 		return conditionStr;
 	}
 	
    /**
     * Numeric column types return the value unchanged; any other type is wrapped in single quotes
     * with embedded quotes doubled, so O'Neil becomes 'O''Neil'. Any type containing INT, such as
     * SMALLINT or BIGINT, counts as numeric, but DOUBLE, REAL and DECIMAL must match exactly, so
     * NUMERIC or FLOAT get quoted. A null column type returns the value unquoted, and a null value
     * under a quoted type becomes 'null'.
     */
    private String getValueStr(String value, String columnType)
    {
 		if (columnType==null)
 		{
			return value;
 		}
 		columnType = columnType.toUpperCase();
 		if (columnType.indexOf("INT")!=-1)  //$NON-NLS-1$
 		{
			return value;
 		}
 		else if (columnType.equals("DOUBLE")) //$NON-NLS-1$
 		{
			return value;
 		}
 		else if (columnType.equals("REAL")) //$NON-NLS-1$
 		{
			return value;
 		}
 		else if (columnType.equals("DECIMAL")) //$NON-NLS-1$
 		{
			return value;
 		}
 		else{
 			return "'"+String.valueOf(value).replaceAll("'","''")+"'";		 //$NON-NLS-1$ //$NON-NLS-2$
 		}
 	}
}
