/*
 * Configures one table-operation step: the user picks a JDBCTableService, a data source service,
 * an access mode, the columns and data mappings, and the conditions. getXMLNode turns these into a
 * JDBCTableOpStep node. getNextPage carries state forward as pages are left: the chosen service
 * node is loaded into a TableInfo for the map and condition pages, the data source id is stored,
 * and the access mode decides which pages follow. performFinish reads the conditions, user
 * condition and iCollName, so it must run before getXMLNode, which reads them along with the
 * column flags and mappings in tableInfo.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * 有关JDBC表操作步骤的向导页面类。
 * 包括5页，分别为
 * 1. 请选择要操作的表:
 * 2. 请选择数据源:
 * 3. 请选择数据库访问模式:
 * 4. 请选择要操作的列、请设置数据映射关系:
 * 5. 请设置数据库访问的条件:
 */
public class JDBCTableOpStepWizard extends ECCIDEWizard
{
	/**
	 * 请选择service的向导页对象
	 */
	private ServiceSelectPage serviceSelectPage;
	
	/**
	 * 请选择数据源的向导页对象
	 */
	private ServiceSelectPage dataSourceSelectPage;
	
	/**
	 * 请选择访问模式的向导页对象
	 */
	private JDBCTableAccessModeSelectPage accessModeSelectPage;
	
	/**
	 * 请选择列和设置数据映射的向导页对象
	 */
	private DataMapPage dataMapPage;
	
	/**
	 * 请设置查询条件的向导页对象
	 */
	private SQLConditionDefinePage conditionPage;
	
	// JDBC TableService 访问模式
	/** 表操作访问模式，0: Insert; 1:Update; 2: Delete，3：根据IO进行数据库的retrive；4：根据IO进行数据库的Enquiry；5：根据分页注册进行数据库的PageEnquiry*/
	private int accessMode;
	
	/** 选中的表的信息 */
	private TableInfo tableInfo;
	
	/** 选中的条件项 */
	private Vector conditions;
	
	/** 用户定义的条件 */
	private String userCondition;
	/** 选中的表服务 */
	private String tableServiceName;
	/** 选中的数据源 */
	private String dataSourceName;
	
	/** 选中的iCollName */
	private String iCollName;
	
	public void addPages()
	{
		// ServiceSelectPage is used twice: once with the filter JDBCTableService, and once with a
		// two-entry, semicolon-separated data source filter. Both instances get the same service
		// nodes.
		serviceSelectPage = new ServiceSelectPage(
				Messages.getString("JDBCTableOpStepWizard.Service_Select_Page_1"),  //$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.Please_select_the_service_this_step_will_operate_!_2"), //$NON-NLS-1$
				null
				);
		serviceSelectPage.setCommonServiceNode(commonServiceNode);
		serviceSelectPage.setSelfDefineNode(selfDefineNode);
		serviceSelectPage.setFilter("JDBCTableService");  //$NON-NLS-1$
		addPage(serviceSelectPage);

		dataSourceSelectPage = new ServiceSelectPage(
				Messages.getString("JDBCTableOpStepWizard.DataSource_Select_Page_1"),  //$NON-NLS-1$
				"请选择数据源服务", //$NON-NLS-1$
				null
				);
		dataSourceSelectPage.setCommonServiceNode(commonServiceNode);
		dataSourceSelectPage.setSelfDefineNode(selfDefineNode);
		dataSourceSelectPage.setFilter("JDBCDriverDataSource;JNDIDataSource");  //$NON-NLS-1$
		addPage(dataSourceSelectPage);
		
		accessModeSelectPage = new JDBCTableAccessModeSelectPage(
				Messages.getString("JDBCTableOpStepWizard.Access_Mode_Select_Page_4"),  //$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.Please_select_the_Access_mode_!_5"), //$NON-NLS-1$
				null
				);
		addPage(accessModeSelectPage);
		
		dataMapPage = new DataMapPage(
				Messages.getString("JDBCTableOpStepWizard.Column_select_and_dataMap_Page_6"),  //$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.Please_select_the_Column_you_want_to_operate_and_map_the_data_if_your_wanted_!_7"), //$NON-NLS-1$
				null
				);
		dataMapPage.setDataEditorProfile(dataEditorProfile);
		dataMapPage.setDataDictionary(dataDictionary);
		addPage(dataMapPage);
		
		conditionPage = new SQLConditionDefinePage(
				Messages.getString("JDBCTableOpStepWizard.Condition_define_page_8"),  //$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.please_define_the_SQL_condition._9"), //$NON-NLS-1$
				null
				);
		conditionPage.setDataEditorProfile(dataEditorProfile);
		conditionPage.setDataDictionary(dataDictionary);
		addPage(conditionPage);
	}
	
	/**
	 * The route depends on the access mode. Delete (2) skips the map page and goes to the
	 * condition page, Insert (0) ends at the map page, and every other mode visits the map page
	 * and then the condition page.
	 */
	public IWizardPage getNextPage(IWizardPage page)
	{
		if (page==serviceSelectPage){
			// loadTableInfo also sets tableServiceName. It runs each time Next is pressed on this
			// page, so choosing another service after going back replaces the column list on both
			// later pages.
			tableInfo = loadTableInfo(serviceSelectPage.getServiceNode());
			dataMapPage.setTableInfo( tableInfo );

			conditionPage.setTableInfo( tableInfo );
			return dataSourceSelectPage;
		}
		else if (page == dataSourceSelectPage)
		{
			// Only the chosen service's id is kept.
			dataSourceName = dataSourceSelectPage.getServiceID();
			return accessModeSelectPage;
		}
		else if (page == accessModeSelectPage)
		{
			accessMode = accessModeSelectPage.getAccessMode();
			if (accessMode == 2){
				conditionPage.setTableInfo( tableInfo );
				return conditionPage;
			}
			else{
				// The map page is told the mode before it is shown.
				dataMapPage.setAccessMode( accessMode );
				return dataMapPage;
			}
		}
		else if (page == dataMapPage && accessMode!=0){
			conditionPage.setTableInfo( tableInfo );
			return conditionPage;
		}
		return null;
	}

    public XMLNode getXMLNode()
    {
    	// The array order must follow the access page's mode numbers, so mode 3 gives retrieve. A
    	// mode outside 0 to 5 would throw when indexing.
    	String opModes[] = new String[]{"insert","update","delete","retrieve","enquiry","pageEnquiry"};  //$NON-NLS-1$
        //如果xmlNode是非空的，表示这是编辑状态，不需要创建XMLNode
        XMLNode node = xmlContentNode;
        if ( node == null )
        {
            //是新建的节点
            node = new XMLNode();
            node.setNodeName( "JDBCTableOpStep" ); //$NON-NLS-1$
        }
        node.setAttrValue("tableService",tableServiceName); //$NON-NLS-1$
        node.setAttrValue("dataSource",dataSourceName); //$NON-NLS-1$
        
        node.setAttrValue("op",opModes[accessMode]);  //$NON-NLS-1$
        
        String conditionStr ="";
        // conditions is filled in performFinish, so that method must run before this one. For
        // Insert, conditions is an empty Vector.
        for (int k=0;k<conditions.size();k++)
        {
        	ConditionItem item = (ConditionItem)conditions.elementAt(k);
        	
        	// Unlike the SQL service wizard, data-bound conditions are written inline. The data
        	// name goes through getValueStr like a literal, so for a non-numeric column it is
        	// quoted. For example, AND, ID and = with an INTEGER value of 5 give "AND ID=5 ".
        	conditionStr += item.OP+" "+item.columnName+item.operator;

        	if ( item.dataName != null )
        	{
        		String aStr = getValueStr(item.dataName, item.columnTypeName);
        		conditionStr += aStr+" "; //$NON-NLS-1$
        	}
        	else{
        		String aStr = getValueStr( item.value,item.columnTypeName);
        		conditionStr += aStr+" "; //$NON-NLS-1$
        	}
        }
        // The user's condition is appended verbatim after the generated ones, with no joining
        // operator.
        if ( userCondition != null ){
        	conditionStr += userCondition;
        }
        // An empty condition is passed as null rather than as an empty string.
        node.setAttrValue("condition",conditionStr.length() > 0 ? conditionStr : null); //$NON-NLS-1$

        String columns ="";  //$NON-NLS-1$
        String dataMap ="";  //$NON-NLS-1$
        // Selected columns and mappings become semicolon-terminated lists, such as "ID;NAME;" and
        // "ID:custId;". A mapping is written even for a column that is not selected.
        for (int i=0;i<tableInfo.columns.size();i++ )
        {
			TableColumnInfo column = (TableColumnInfo)tableInfo.columns.elementAt(i);
        	if ( column.isSelected ){
	       		columns += column.columnName+";";  //$NON-NLS-1$
	        }
	        if ( column.mapedDataName != null ){
	        	dataMap += column.columnName + ":" + column.mapedDataName+";";  //$NON-NLS-1$//$NON-NLS-2$
	        }
        }
        node.setAttrValue("columns",columns.length()!=0 ? columns : null);  //$NON-NLS-1$
        node.setAttrValue("dataMapping",dataMap.length()!=0 ? dataMap : null);  //$NON-NLS-1$
        node.setAttrValue("iCollName",iCollName);  //$NON-NLS-1$
        
        return node;
    }
    
	public boolean performFinish(){
		// Insert (mode 0) skips the condition page, so its leftover conditions are not read.
		conditions = accessMode!=0 ? conditionPage.getConditions() : new Vector();
		userCondition = accessMode!=0 ? conditionPage.getUserDefinedCondition() : null;
		// iCollName is read for every mode, including Delete, which never shows the map page.
		iCollName = dataMapPage.getICollName();
		return true;
	}
	
	/**
	 * Sets both the tableInfo field and tableServiceName, and returns the new TableInfo. Only
	 * children named column become columns; each is marked selected and carries the type and data
	 * name stored on the service node.
	 */
	private TableInfo loadTableInfo(XMLNode serviceNode)
	{
		tableServiceName = serviceNode.getAttrValue("id"); //$NON-NLS-1$
		
		tableInfo = new TableInfo();
		tableInfo.tableName = serviceNode.getAttrValue("tableName"); //$NON-NLS-1$
		tableInfo.schemaName = serviceNode.getAttrValue("schema"); //$NON-NLS-1$
		
		Vector childs = serviceNode.getChilds();
		// A service node without children yields a table with no columns.
		if( childs==null ){
			return tableInfo;
		}
		for (int i=0 ;i<childs.size();i++){
			XMLNode columnNode = (XMLNode)childs.elementAt(i);
			// Each child must have a non-null node name, because equals is called on it.
			if ( !columnNode.getNodeName().equals("column")){ //$NON-NLS-1$
				continue;
			}
			
			TableColumnInfo column = new TableColumnInfo();
			column.columnName =  columnNode.getAttrValue("columnName"); //$NON-NLS-1$
			column.columnTypeName = columnNode.getAttrValue("columnType"); //$NON-NLS-1$
			column.dataName = columnNode.getAttrValue("dataName");  //$NON-NLS-1$
			
			column.isSelected=true;
	   			
			tableInfo.addColumn( column );
		 }
		return tableInfo;
	}
	
	/**
	 * Uses the same quoting rules as the SQL service wizard. Types containing INT, and types
	 * exactly equal to DOUBLE, REAL or DECIMAL, stay unquoted; all others are single-quoted with
	 * embedded quotes doubled.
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
