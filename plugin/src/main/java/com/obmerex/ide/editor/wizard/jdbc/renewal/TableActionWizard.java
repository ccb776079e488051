/*
 * Runs a wizard that builds a TableAction XML node from a table service, one or more table define
 * services, a data source service and an access mode, followed by column mapping, conditions and,
 * for one mode, a sequence column and max lines. getNextPage records service IDs as pages are
 * left, builds TableInfo objects from the column children of the chosen define services, and
 * shares that array with the data map, condition and sequence pages. The access mode sets the
 * path: mode 0 ends after the data map page, mode 2 skips straight to conditions, and mode 5 adds
 * the sequence page. performFinish copies page values into fields, and getXMLNode writes them out
 * as attributes.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editor.wizard.jdbc.ConditionItem;
import com.obmerex.ide.editor.wizard.jdbc.DataMapPage;
import com.obmerex.ide.editor.wizard.jdbc.JDBCTableAccessModeSelectPage;
import com.obmerex.ide.editor.wizard.jdbc.Messages;
import com.obmerex.ide.editor.wizard.jdbc.ServiceSelectPage;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This wizard is used to create a TableAction node
 *
 */
public class TableActionWizard extends ECCIDEWizard {
	private ServiceSelectPage serviceSelectPage;
	
	private ServiceSelectPage defineSelectPage;
	
	private ServiceSelectPage dataSourceSelectPage;
	
	private JDBCTableAccessModeSelectPage accessModeSelectPage;
		
	private DataMapPage dataMapPage;
	
	private SQLConditionDefinePage conditionPage;
	
	private TableSequenceColumnPage sequenceColumnPage;
	
	/**
	 * Index into opModes in getXMLNode: 0 insert, 1 update, 2 delete, 3 retrieve, 4 enquiry, 5
	 * pageEnquiry. A value outside 0..5 makes getXMLNode throw.
	 */
	private int accessMode;
	/**
	 * define all the table informations(tableName, schema, columns)
	 */
	private TableInfo[] tableInfos;
	/**
	 * table conditions
	 */
	private Vector conditions;
	/**
	 * user's specified condition
	 */
	private String userCondition;
	
	private String tableServiceName;
	/**
	 * table define service name
	 */
	private String tableDefineName;
	
	private String dataSourceName;
	
	/**
	 * Fields from here down are filled in performFinish.
	 */
	private String iCollName;
	
	private String sequenceColumnName;
	
	private String maxLines;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		/**
		 * Select table service page
		 */
		serviceSelectPage=new ServiceSelectPage(Messages.getString("JDBCTableOpStepWizard.Service_Select_Page_1"),//$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.Please_select_the_service_this_step_will_operate_!_2"), //$NON-NLS-1$
				null);
		serviceSelectPage.setCommonServiceNode(commonServiceNode);
		serviceSelectPage.setSelfDefineNode(selfDefineNode);
		serviceSelectPage.setFilter("TableService"); //$NON-NLS-1$
		addPage(serviceSelectPage);
		/**
		 * select table define service
		 * */
		defineSelectPage=new ServiceSelectPage(Messages.getString("JDBCTableOpStepWizard.Service_Select_Page_1"),//$NON-NLS-1$
				"\u8bf7\u9009\u62e9\u6570\u636e\u5e93\u8868\u5b9a\u4e49\u670d\u52a1",//$NON-NLS-1$
				null);
		defineSelectPage.setCommonServiceNode(commonServiceNode);
		defineSelectPage.setSelfDefineNode(selfDefineNode);
		defineSelectPage.setFilter("TableDefine"); //$NON-NLS-1$
		// Several define services may be chosen, and loadTableInfo turns each one into its own
		// TableInfo.
		defineSelectPage.setIsMulti(true);
		addPage(defineSelectPage);
		
		
		/**
		 * select dataSource service
		 * */
		dataSourceSelectPage=new ServiceSelectPage(Messages.getString("JDBCTableOpStepWizard.DataSource_Select_Page_1"),//$NON-NLS-1$
				"\u8bf7\u9009\u62e9\u6570\u636e\u6e90\u670d\u52a1",//$NON-NLS-1$
				null);
		dataSourceSelectPage.setCommonServiceNode(commonServiceNode);
		dataSourceSelectPage.setSelfDefineNode(selfDefineNode);
		dataSourceSelectPage.setFilter("JDBCDriverDataSource;JNDIDataSource"); //$NON-NLS-1$
		addPage(dataSourceSelectPage);
		
		/**
		 * Select access mode, add,update,delete,select,enquiry
		 */
		accessModeSelectPage=new JDBCTableAccessModeSelectPage(Messages.getString("JDBCTableOpStepWizard.Access_Mode_Select_Page_4"),//$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.Please_select_the_Access_mode_!_5"),//$NON-NLS-1$
				null);
		addPage(accessModeSelectPage);
		
		/**
		 * select columnes and map input and output data, add page for select and map data
		 */
		dataMapPage=new DataMapPage(Messages.getString("JDBCTableOpStepWizard.Column_select_and_dataMap_Page_6"),//$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.Please_select_the_Column_you_want_to_operate_and_map_the_data_if_your_wanted_!_7"),//$NON-NLS-1$
				null);
		dataMapPage.setDataEditorProfile(dataEditorProfile);
		dataMapPage.setDataDictionary(dataDictionary);
		addPage(dataMapPage);
		/**
		 * add condition, define condition here
		 */
		conditionPage=new SQLConditionDefinePage(Messages.getString("JDBCTableOpStepWizard.Condition_define_page_8"),//$NON-NLS-1$
				Messages.getString("JDBCTableOpStepWizard.please_define_the_SQL_condition._9"),//$NON-NLS-1$
				null);
		conditionPage.setDataEditorProfile(dataEditorProfile);
		conditionPage.setDataDictionary(dataDictionary);
		addPage(conditionPage);
		
		/**
		 * add sequenceColumn and max lines page
		 */
		sequenceColumnPage=new TableSequenceColumnPage(Messages.getString("JDBCTableServiceWizard.Table_Service_Final_Page_7"),//$NON-NLS-1$
				Messages.getString("JDBCTableServiceWizard.Please_confirm_the_table_service_selection_!_8"), //$NON-NLS-1$
				null);
		// Only reached in mode 5.
		addPage(sequenceColumnPage);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		/**
		 * select table service
		 */
		if(page==serviceSelectPage){
			// Overwritten each time the page is left, so the last choice wins.
			tableServiceName=serviceSelectPage.getServiceID();
			return defineSelectPage;
		}
		if (page == defineSelectPage){
			// Builds new TableInfo objects, so leaving this page again discards the column
			// selections made earlier. It also sets tableDefineName as a side effect.
			tableInfos = loadTableInfo(defineSelectPage.getServiceNodes());
			dataMapPage.setTableInfos(tableInfos);
			conditionPage.setTableInfos(tableInfos);
			return dataSourceSelectPage;
		}
		/**
		 * select datasource service
		 */
		if(page==dataSourceSelectPage) {
			dataSourceName=dataSourceSelectPage.getServiceID();
			return accessModeSelectPage;
		}
		/**
		 * select access mode
		 */
		if(page==accessModeSelectPage) {
			accessMode=accessModeSelectPage.getAccessMode();
			// Mode 2 skips the data map page, so setAccessMode is not called on that path.
			if(accessMode==2){
				conditionPage.setTableInfos(tableInfos);
				return conditionPage;
			}
			dataMapPage.setAccessMode(accessMode);
			return dataMapPage;
		}
		/**
		 * select column and define data map
		 */
		if(page==dataMapPage){
			// In mode 0 the data map page is the last page; every other mode continues to
			// conditions.
			if(accessMode!=0){
				conditionPage.setTableInfos(tableInfos);
				return conditionPage;
			}
		}
		else if(page==conditionPage){
			// Only mode 5 goes on; for other modes the condition page is the last one.
			if(accessMode==5){
				sequenceColumnPage.setTableInfos(tableInfos);
				return sequenceColumnPage;
			}
		}
		
		
		return null;
	}
	
	@Override
	public XMLNode getXMLNode() {
		// The order must match the access mode numbers, because accessMode indexes this array
		// directly.
		String[] opModes={"insert","update","delete","retrieve","enquiry","pageEnquiry"};  //$NON-NLS-1$
		
		// An existing node keeps its own name; only a new node is named TableAction.
		XMLNode node = xmlContentNode;
		if(node==null){
			node = new XMLNode();
			node.setNodeName("TableAction");  //$NON-NLS-1$
		}
		
//		edit the attributes of TableAction		
		node.setAttrValue("tableService", tableServiceName); //$NON-NLS-1$
		node.setAttrValue("tableDefine", tableDefineName); //$NON-NLS-1$
		node.setAttrValue("dataSource", dataSourceName); //$NON-NLS-1$
		node.setAttrValue("op", opModes[accessMode]); //$NON-NLS-1$
		// These are null outside mode 5, as set by performFinish.
		node.setAttrValue("tableSequenceColumn", sequenceColumnName); //$NON-NLS-1$
		node.setAttrValue("maxLine", maxLines); //$NON-NLS-1$
		
		String conditionStr="";
		// conditions is set in performFinish, so this method needs performFinish to have run
		// first.
		for (int k=0; k<conditions.size(); k++) {
			ConditionItem item = (ConditionItem)conditions.elementAt(k);
			conditionStr = conditionStr + item.OP+" "+item.columnName+item.operator;
			if (item.dataName!=null) {				
				// The data name is inlined as a value here rather than as a placeholder. For a
				// VARCHAR column, AND, T.NAME, "=" and "x" give "AND T.NAME='x' ".
				String aStr = getValueStr(item.dataName,item.columnTypeName);
				conditionStr=conditionStr+aStr+" ";
			}else {
				String aStr = getValueStr(item.value, item.columnTypeName);
				conditionStr=conditionStr+aStr+" ";
			}
		}
		if (userCondition!=null) {
			// Appended straight after the generated text, with no separator added.
			conditionStr = conditionStr + userCondition;
		}
		node.setAttrValue("condition", conditionStr.length()>0 ? conditionStr : null); //$NON-NLS-1$
		
		String columns = ""; //$NON-NLS-1$
		String dataMap = ""; //$NON-NLS-1$
		
		// Each selected column adds "table.column;" and each mapped column adds
		// "table.column:data;". For example, table T with column A mapped to x gives "T.A;" and
		// "T.A:x;".
		for (int j=0; j<tableInfos.length; j++) {
			TableInfo tableInfo = tableInfos[j];
			
			for (int i=0; i<tableInfo.columns.size(); i++) {
				TableColumnInfo column = (TableColumnInfo)tableInfo.columns.elementAt(i);
				
				if (column.isSelected) {
					columns = columns + tableInfo.tableName +"." + column.columnName +";"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (column.mapedDataName!=null) {
					dataMap = dataMap + tableInfo.tableName +"." + column.columnName +":" + column.mapedDataName +";"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		node.setAttrValue("columns", columns.length()!=0 ? columns : null); //$NON-NLS-1$
		
		node.setAttrValue("dataMapping", dataMap.length()!=0 ? dataMap : null); //$NON-NLS-1$
		
		node.setAttrValue("iCollName", iCollName); //$NON-NLS-1$ 
		
		return node;
	}
	
	@Override
	public boolean performFinish() {
		// Conditions and sequence settings are read only from pages the chosen mode visits.
		conditions = accessMode!=0 ? conditionPage.getConditions() : new Vector();
		userCondition = accessMode!=0 ? conditionPage.getUserDefinedCondition() : null;
		// Read in every mode, including mode 2, where the data map page is never shown.
		iCollName = dataMapPage.getICollName();
		sequenceColumnName = accessMode==5 ? sequenceColumnPage.getSequenceColumnName() : null;
		maxLines = accessMode==5 ? sequenceColumnPage.getMaxLines() : null;
		return true;
	}
	/**
	 * load  table information from selected table define service
	 *                             
	 * <Table schema="local" tableName="test">
	 *		<column columnName="PDM_INT" columnType="INT" dataName="threeColumns" datatype="String" isArrayType="false"/>
	 *	</Table>
	 */
	private TableInfo[] loadTableInfo(XMLNode[] serviceNodes){
		// One service gives its bare id, and several give each id followed by ";", as in "A;B;".
		// An empty array leaves "" and returns an empty array.
		tableDefineName="";
		List tableInfoList = new ArrayList();
		for(int i=0;i<serviceNodes.length;i++){
			XMLNode serviceNode=serviceNodes[i];
			if(serviceNodes.length==1) {
				tableDefineName=serviceNode.getAttrValue("id");
			}else {
				tableDefineName=tableDefineName+serviceNode.getAttrValue("id")+";";
			}
			
			//load tableInfo
			TableInfo tableInfo = new TableInfo();
			// Added before it is filled, so a service with no children still yields a TableInfo
			// with a name and schema but no columns.
			tableInfoList.add(tableInfo);
			tableInfo.tableName = serviceNode.getAttrValue("tableName");
			tableInfo.schemaName = serviceNode.getAttrValue("schema");
			
			Vector childs = serviceNode.getChilds();
			if(childs == null) {
				continue;
			}
			
			for (int j = 0; j < childs.size(); j++) {
				 XMLNode columnNode = (XMLNode) childs.elementAt(j); 
				 // Children other than column nodes are ignored.
				 if(!columnNode.getNodeName().equals("column")){
					 continue;
				 }
				 //load column information 
				 TableColumnInfo column = new TableColumnInfo();
				 column.columnName=columnNode.getAttrValue("columnName");
				 column.columnTypeName=columnNode.getAttrValue("columnType");
				 column.dataName=columnNode.getAttrValue("dataName");
				 // Every loaded column starts out selected, so getXMLNode lists all of them unless
				 // a page clears the flag.
				 column.isSelected = true;
				 tableInfo.addColumn(column);
			}
		}
		
		return (TableInfo[])tableInfoList.toArray(new TableInfo[0]);
	}
	
	/**
	 * Case is ignored, so "bigint" counts as numeric through its INT substring and is returned
	 * bare. "Varchar" is quoted, with "it's" becoming 'it''s'. A null type returns the value
	 * unchanged.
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
