/*
 * Builds a JDBCTableOpStep node describing an operation on an EJ service's table. getNextPage
 * drives the flow: leaving the service page loads the service's columns into a TableInfo shared
 * with the data-map and condition pages, and the chosen access mode decides which of those pages
 * follow. performFinish copies the conditions from the condition page, so it must run before
 * getXMLNode, which reads them. The node gets the service name, the operation chosen by access
 * mode, and condition, column and mapping strings.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

public class JDBCEJOpStepWizard extends ECCIDEWizard
{
	private ServiceSelectPage serviceSelectPage;
	private JDBCTableAccessModeSelectPage accessModeSelectPage;
	private TableDataMapPage dataMapPage;
	private SQLConditionDefinePage conditionPage;

	/**
	 * Index into OPS in getXMLNode: 0 is insert, 1 update, 2 delete, and so on.
	 */
	private int accessMode;
	private TableInfo tableInfo;
	private Vector conditions;
	private String userCondition;
	private String serviceName;

	/**
	 * adds the pages of the wizard.
	 */
	public void addPages()
	{
		serviceSelectPage = new ServiceSelectPage(
				Messages.getString("JDBCEJOpStepWizard.Service_Select_Page_1"), //$NON-NLS-1$
				Messages.getString("JDBCEJOpStepWizard.Please_select_the_EJ_service_this_step_will_operate_!_2"), //$NON-NLS-1$
				null);
		serviceSelectPage.setCommonServiceNode(this.commonServiceNode);
		serviceSelectPage.setSelfDefineNode(selfDefineNode);
		serviceSelectPage.setFilter("EJService"); //$NON-NLS-1$
		addPage(serviceSelectPage);

		accessModeSelectPage = new JDBCTableAccessModeSelectPage(
				Messages.getString("JDBCEJOpStepWizard.Access_Mode_Select_Page_4"), //$NON-NLS-1$
				Messages.getString("JDBCEJOpStepWizard.Please_select_the_Access_mode_!_5"), //$NON-NLS-1$
				null);
		addPage(accessModeSelectPage);

		dataMapPage = new TableDataMapPage(
				Messages.getString("JDBCEJOpStepWizard.Column_select_and_dataMap_Page_6"), //$NON-NLS-1$
				Messages.getString("JDBCEJOpStepWizard.Please_select_the_Column_you_want_to_operate_and_map_the_data_!_7"), //$NON-NLS-1$
				null);
		dataMapPage.setDataEditorProfile(this.dataEditorProfile);
		dataMapPage.setDataDictionary(dataDictionary);
		addPage(dataMapPage);

		conditionPage = new SQLConditionDefinePage(
				Messages.getString("JDBCEJOpStepWizard.Condition_define_page_8"), //$NON-NLS-1$
				Messages.getString("JDBCEJOpStepWizard.please_define_the_SQL_condition._9"), //$NON-NLS-1$
				null);
		conditionPage.setDataEditorProfile(this.dataEditorProfile);
		conditionPage.setDataDictionary(dataDictionary);

		addPage(conditionPage);
	}

	public IWizardPage getNextPage(IWizardPage page)
	{
		if (page == serviceSelectPage)
		{
			serviceName = serviceSelectPage.getServiceID();
			tableInfo = loadTableInfo(serviceSelectPage.getServiceNode());
			dataMapPage.setTableInfo(tableInfo);
			conditionPage.setTableInfo(tableInfo);
			return accessModeSelectPage;
		}

		if (page == accessModeSelectPage)
		{
			this.accessMode = accessModeSelectPage.getAccessMode();
			// delete needs no column mapping, only conditions
			if (this.accessMode == 2)
			{
				conditionPage.setTableInfo(tableInfo);
				return conditionPage;
			}
			else
			{
				return dataMapPage;
			}
		}

		if (page == dataMapPage)
		{
			// insert takes no conditions
			if (this.accessMode == 0)
				return null;
			return conditionPage;
		}
		// Any other page, the condition page included, has no next page.
		return null;
	}

	public XMLNode getXMLNode()
	{
		String[] OPS =
		{ "insert", "update", "delete", "retrieve", "enquiry", "pageEnquiry" };//$NON-NLS-6$//$NON-NLS-5$//$NON-NLS-4$//$NON-NLS-3$//$NON-NLS-2$//$NON-NLS-1$

		XMLNode node = xmlContentNode;
		if (node == null)
		{
			node = new XMLNode();
			node.setNodeName("JDBCTableOpStep"); //$NON-NLS-1$
		}

		node.setAttrValue("serviceName", serviceName); //$NON-NLS-1$
		node.setAttrValue("OP", OPS[accessMode]); //$NON-NLS-1$

		String conditionStr = ""; //$NON-NLS-1$
		// Each condition becomes OP, a space, column, operator, value and a trailing space. OP
		// "and", column "AMT", operator "=", value "5", type "INTEGER" gives "and AMT=5 "; type
		// "VARCHAR" with value "x" gives "and AMT='x' ". A data name, when set, takes the value's
		// place and is quoted the same way.
		for (int i = 0; i < conditions.size(); i++)
		{
			ConditionItem item = (ConditionItem) conditions.elementAt(i);
			conditionStr += item.OP + " " + item.columnName + item.operator; //$NON-NLS-1$
			if (item.dataName != null)
			{
				String aStr = getValueStr(item.dataName, item.columnTypeName);
				conditionStr += aStr + " "; //$NON-NLS-1$
			}
			else
			{
				String aStr = getValueStr(item.value, item.columnTypeName);
				conditionStr += aStr + " "; //$NON-NLS-1$
			}
		}
		if (this.userCondition != null)
		{
			// Appended as typed, after the trailing space of the last built condition.
			conditionStr += this.userCondition;
		}

		// An empty string leaves the attribute unset, so a reused xmlContentNode keeps any earlier
		// condition; the same holds for columns and dataMapping below.
		if (conditionStr.length() > 0)
		{
			node.setAttrValue("condition", conditionStr); //$NON-NLS-1$
		}

		String columns = ""; //$NON-NLS-1$
		String dataMap = ""; //$NON-NLS-1$
		// Selected columns A and B give "A;B;", and A mapped to x and B to y give "A:x;B:y;".
		for (int i = 0; i < tableInfo.columns.size(); i++)
		{
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns
					.elementAt(i);
			if (column.isSelected)
			{
				columns += column.columnName + ";"; //$NON-NLS-1$
			}
			if (column.mapedDataName != null)
			{
				dataMap += column.columnName + ":" + column.mapedDataName + ";"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (columns.length() != 0)
		{
			node.setAttrValue("columns", columns); //$NON-NLS-1$
		}
		if (dataMap.length() != 0)
		{
			node.setAttrValue("dataMapping", dataMap); //$NON-NLS-1$
		}

		return node;
	}

	public boolean performFinish()
	{
		conditions = conditionPage.getConditions();
		userCondition = conditionPage.getUserDefinedCondition();
		return true;
	}

	/**
	 * Turns each "column" child of the service node into a TableColumnInfo marked selected and
	 * ignores other children; the result is also stored in tableInfo. A service with no children
	 * yields an empty TableInfo.
	 */
	private TableInfo loadTableInfo(XMLNode serviceNode)
	{
		TableInfo info = new TableInfo();
		this.tableInfo = info;
		Vector childs = serviceNode.getChilds();
		if (childs == null)
			return info;
		for (int cnt = 0; cnt < childs.size(); cnt++)
		{
			XMLNode node = (XMLNode) childs.elementAt(cnt);
			if (node.getNodeName().equals("column")) //$NON-NLS-1$
			{
				TableColumnInfo column = new TableColumnInfo();
				column.columnName = node.getAttrValue("columnName"); //$NON-NLS-1$
				column.columnTypeName = node.getAttrValue("columnType"); //$NON-NLS-1$
				column.dataName = node.getAttrValue("dataName"); //$NON-NLS-1$
				column.isSelected = true;
				info.addColumn(column);
			}
		}
		return info;
	}

	/**
	 * Returns the value bare for a null type, any type containing INT such as INTEGER or BIGINT,
	 * or exactly DOUBLE, REAL or DECIMAL, compared in upper case; any other type is quoted, so
	 * "CHAR" turns abc into 'abc'.
	 */
	private String getValueStr(String value, String columnType)
	{
		if (columnType == null)
			return value;

		columnType = columnType.toUpperCase();
		if (columnType.indexOf("INT") != -1) //$NON-NLS-1$
			return value;
		if (columnType.equals("DOUBLE")) //$NON-NLS-1$
			return value;
		if (columnType.equals("REAL")) //$NON-NLS-1$
			return value;
		if (columnType.equals("DECIMAL")) //$NON-NLS-1$
			return value;
		return "'" + value + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
