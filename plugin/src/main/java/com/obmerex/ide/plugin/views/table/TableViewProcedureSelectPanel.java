/*
 * Shows a database's tables and views in a tree on the left of a sash and the selected table's
 * column metadata in a grid on the right, backed by a JDBC connection handed in through
 * setDBConnection. Choosing a leaf node reads that table's metadata once and caches the resulting
 * TableInfo on the tree item under the key "tableInfo". Dragging a node turns the cached TableInfo
 * into a text payload: a "tableName=" header followed by an XML TableModel document. The project
 * must be set before setDBConnection runs, because the root label and the Oracle/DB2 schema filter
 * read it.
 */
package com.obmerex.ide.plugin.views.table;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 选择EMP数据库中的表,视图,过程的UI
 */
public class TableViewProcedureSelectPanel extends Composite
{
	/** 数据库中的表信息列表 */
	private Table infoListTable;

	/** 数据库中对象的列表 */
	private Tree dbCatalogTree;

	/** 数据库连接 */
	private Connection connection;

	/** 选择的表名字 */
	private String selectedTable = null;

	/**
	 * Grid column widgets. Their creation order in createControl, not the numeric suffixes, fixes
	 * the cell indexes used by loadTableInfo.
	 */
	private TableColumn tableColumn_0;

	private TableColumn tableColumn_1;

	private TableColumn tableColumn_2;

	private TableColumn tableColumn_3;

	private TableColumn tableColumn_4;

	private TableColumn tableColumn_5;

	private TableColumn tableColumn_6;

	/**
	 * Group nodes "Tables" and "Views" under the project root node; setDBConnection rebuilds them
	 * on every call.
	 */
	private TreeItem tableItem;

	private TreeItem viewItem;

	/**
	 * Read only inside createControl, so it affects the tree style only if it is true when
	 * createControl runs.
	 */
	private boolean checkSelect = false;

	/**
	 * Tree item being dragged; dragStart sets it, dragFinished clears it, and dragSetData reads it
	 * in between.
	 */
	TreeItem selectItem;

	/**
	 * Supplies the root label, the settings "userName" used as the schema filter, and the data
	 * dictionary lookup.
	 */
	IProject project;

	/**
	 * The constructor has already run createControl with this flag false, so calling this
	 * afterwards does not change the existing tree.
	 */
	public void setCheckSelect(boolean value)
	{
		checkSelect = value;
	}

	public TableViewProcedureSelectPanel(Composite parent, int style,
			IProject project)
	{
		super(parent, style);
		this.setLayout(new FillLayout());
		// The controls are built before the project is stored; createControl does not touch the
		// project, so this order is harmless.
		this.createControl(this);
		this.project = project;
	}

	/**
	 * 创建UI
	 * 
	 * @param parent
	 *            父控件
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());

		SashForm sashForm = new SashForm(container, SWT.NULL);

		// A checkbox tree is built only when checkSelect is true at this moment; its mouseUp
		// handler does nothing.
		if (checkSelect == true)
		{
			dbCatalogTree = new Tree(sashForm, SWT.BORDER | SWT.CHECK);
			dbCatalogTree.addMouseListener(new MouseAdapter()
			{
				public void mouseUp(MouseEvent e)
				{
				}
			});
		} else
		{
			dbCatalogTree = new Tree(sashForm, SWT.BORDER);
		}
		// Every selection change, including selecting group nodes, goes through loadDestDBInfo,
		// which decides what the grid shows.
		dbCatalogTree.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				loadDestDBInfo();
			}
		});
		createTableDragSource(dbCatalogTree);

		infoListTable = new Table(sashForm, SWT.FULL_SELECTION | SWT.BORDER);

		infoListTable.setLinesVisible(true);
		infoListTable.setHeaderVisible(true);

		// The comment column is created second, so it is cell index 1. The final order is name,
		// comment, type, precision, scale, nullable, pk, which loadTableInfo relies on.
		tableColumn_0 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_0.setWidth(100);
		tableColumn_0.setText("name");

		tableColumn_6 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_6.setWidth(100);
		tableColumn_6.setText("comment");

		tableColumn_1 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_1.setWidth(100);
		tableColumn_1.setText("type");

		tableColumn_2 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_2.setWidth(100);
		tableColumn_2.setText("precision");

		tableColumn_3 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_3.setWidth(100);
		tableColumn_3.setText("scale");

		tableColumn_4 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_4.setWidth(100);
		tableColumn_4.setText("nullable");

		tableColumn_5 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_5.setWidth(100);
		tableColumn_5.setText("pk");

		// Gives the tree one third and the grid two thirds of the width.
		sashForm.setWeights(new int[] { 1, 2 });
	}

	/**
	 * 设置数据库连接
	 * 
	 * @param connection
	 *            数据库连接
	 */
	public void setDBConnection(Connection connection)
	{
		try
		{
			// The panel closes any connection it already holds before taking the new one; close
			// failures are ignored so the swap still happens.
			if (this.connection != null)
			{
				this.connection.close();
			}
			this.connection = null;
		} catch (Exception e)
		{
		}
		this.connection = connection;

		try
		{
			dbCatalogTree.removeAll();

			// A null connection leaves the tree empty and skips all metadata queries.
			if (connection == null)
			{
				return;
			}

			TreeItem item = new TreeItem(dbCatalogTree, SWT.NONE);
			item.setText(new StringBuffer("EMP项目[").append(project.getName())
					.append("]").toString());
			tableItem = new TreeItem(item, SWT.NONE);
			tableItem.setText("Tables");
			// Leaf items get the node id "table" or "view" as data. Group and root items get no
			// data, which loadDestDBInfo and dragSetData rely on.
			loadDBTableInfo(tableItem, new String[]
			{ "TABLE" }, "table");

			viewItem = new TreeItem(item, SWT.NONE);
			viewItem.setText("Views");
			loadDBTableInfo(viewItem, new String[]
			{ "VIEW" }, "view");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 读取数据库中的表信息并放入树中
	 * 
	 * @param parent
	 *            父节点
	 * @param tableTypes
	 *            表类型
	 * @param id
	 *            节点ID
	 */
	private void loadDBTableInfo(TreeItem parent, String[] tableTypes,
			String id)
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			DatabaseMetaData dbMeta = connection.getMetaData();
			ResultSet result = null;
			// For Oracle and DB2 the listing is limited to the schema named by the project's
			// uppercased userName setting; other databases are listed across all schemas.
			if (getDataBaseType(connection).equals("ORACLE"))
			{
				IDEProjectSettings settings = IDEContent.getPRJSettings(project);
				String username = settings.getSettingsNode().findChild(
						"userName").getNodeValue();
				result = dbMeta.getTables(null, username.toUpperCase(), null,
						tableTypes);
			} else if (getDataBaseType(connection).equals("DB2"))
			{
				IDEProjectSettings settings = IDEContent.getPRJSettings(project);
				String username = settings.getSettingsNode().findChild(
						"userName").getNodeValue();
				result = dbMeta.getTables(null, username.toUpperCase(), null,
						tableTypes);
			} else
			{
				result = dbMeta.getTables(null, null, null, tableTypes);
			}
			while (result.next())
			{
				// Column 3 of a JDBC getTables result is TABLE_NAME.
				String tableName = result.getString(3);
				// Skips Oracle recycle-bin entries, whose names start with "BIN$".
				if (getDataBaseType(connection).equals("ORACLE")
						&& tableName.startsWith("BIN$"))
				{
					continue;
				}
				TreeItem item = new TreeItem(parent, SWT.NONE);
				item.setText(tableName);
				item.setData(id);
			}
			result.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获得选中的表信息
	 */
	final void loadDestDBInfo()
	{
		TreeItem[] items = dbCatalogTree.getSelection();
		// An empty or multiple selection leaves the grid unchanged.
		if (items.length != 1)
		{
			return;
		}
		// Null data marks the root or a group node, so the grid is cleared instead of loading
		// metadata.
		String id = (String) items[0].getData();
		if (id == null)
		{
			infoListTable.removeAll();
			return;
		}

		// Metadata is queried only on the first selection of a node. A null result is not cached,
		// so the query runs again on the next selection.
		TableInfo info = (TableInfo) items[0].getData("tableInfo");
		if (info == null)
		{
			info = loadTableDataMeta(items[0].getText());
			items[0].setData("tableInfo", info);
		}

		loadTableInfo(info);
	}

	/**
	 * 读取表字段信息
	 * 
	 * @param tableName
	 *            表名
	 */
	private TableInfo loadTableDataMeta(String tableName)
	{
		Statement state = null;
		ResultSet rs_pk = null;
		ResultSet rs_column = null;
		PreparedStatement ps1 = null;
		try
		{

			// The grid is emptied before querying, so a failed load leaves it blank.
			infoListTable.removeAll();

			TableInfo tInfo = new TableInfo(null, tableName);

			state = connection.createStatement();
			HashMap columnMap = new HashMap();
			// "Where 1=0" returns no rows, yet the result set metadata still describes every
			// column of the table.
			String strSQL = new StringBuffer("Select * from ").append(tableName)
					.append(" Where 1=0").toString();
			ResultSet rs = state.executeQuery(strSQL);
			ResultSetMetaData metaData = rs.getMetaData();

			DatabaseMetaData dbMetaData = connection.getMetaData();

			rs_pk = dbMetaData.getPrimaryKeys(null, null, tableName);

			HashMap pkMap = new HashMap();
			while (rs_pk.next())
			{
				// Column 4 of getPrimaryKeys is COLUMN_NAME; only the map's keys are used, as a
				// set of primary-key column names.
				pkMap.put(rs_pk.getString(4), null);
			}

			rs_column = dbMetaData.getColumns(null, null, tableName,
					null);

			// Advances the getColumns cursor one row per result set column, pairing row i with
			// column i so REMARKS can be read in step.
			for (int i = 1; i <= metaData.getColumnCount(); i++)
			{
				try
				{
					// A failing cursor advance is ignored; the column is still recorded and falls
					// back to its name as the comment.
					rs_column.next();
				} catch (Exception e)
				{
				}
				String columnName = metaData.getColumnName(i);
				String columnTypeName = metaData.getColumnTypeName(i);
				int columnType = metaData.getColumnType(i);
				int precision = metaData.getPrecision(i);
				int scale = metaData.getScale(i);
				int nullable = metaData.isNullable(i);

				TableColumnInfo column = new TableColumnInfo();
				tInfo.addColumn(column);
				column.tableName = tableName;
				column.columnName = columnName;
				// The comment defaults to the column name and is replaced only by non-blank
				// remarks, so it is never empty.
				column.comment = columnName;
				try
				{
					String comment = (String) rs_column.getObject("REMARKS");
					if (comment != null && comment.trim().length() > 0)
						column.comment = comment;
				} catch (Exception e)
				{
				}

				column.columnType = columnType;
				column.columnTypeName = columnTypeName;
				// Length and precision share one value; the export writes it as the "length"
				// attribute.
				column.length = precision;
				column.precision = precision;
				column.scale = scale;

				// Only columnNoNulls clears isNullable; columnNullableUnknown leaves the
				// TableColumnInfo default.
				if (nullable == ResultSetMetaData.columnNoNulls)
				{
					column.isNullable = false;
				}

				if (pkMap.containsKey(columnName))
				{
					column.isPrimaryKey = true;
				}

				// Keyed by the driver's column name so the Oracle comment query below can match
				// its rows by name.
				columnMap.put(column.columnName, column);
			}

			try
			{
				rs_column.close();
			} catch (Exception ex)
			{
			}

			rs.close();

			/**
			 * 表备注读取
			 */
			if (getDataBaseType(connection).equals("DB2"))
			{
				// DB2 table remarks come from the system catalog by uppercased name. Because of
				// the while loop, the last non-blank match wins when several rows share the name.
				ps1 = connection.prepareStatement(
						"select remarks from SYSIBM.SYSTABLES where name=?");
				ps1.setString(1, tableName.toUpperCase());
				ResultSet rs1 = ps1.executeQuery();

				while (rs1.next())
				{
					String comment = rs1.getString(1);
					if (comment != null && comment.trim().length() > 0)
					{
						tInfo.comment = comment;
					}
				}
				rs1.close();
				ps1.close();
			}

			// Oracle table comments come from the current user's dictionary views; only the first
			// row is used for the table comment.
			if (getDataBaseType(connection).equals("ORACLE"))
			{
				ps1 = connection.prepareStatement(
						"select comments from sys.user_tab_comments where table_name=?");
				// Names are uppercased because the Oracle dictionary stores unquoted identifiers
				// in upper case.
				ps1.setString(1, tableName.toUpperCase());
				ResultSet rs1 = ps1.executeQuery();

				if (rs1.next())
				{
					String comment = rs1.getString(1);
					if (comment != null && comment.trim().length() > 0)
					{
						tInfo.comment = comment;
					}
				}
				rs1.close();
				ps1.close();

				ps1 = connection.prepareStatement(
						"select column_name, comments from sys.user_col_comments where table_name=?");
				ps1.setString(1, tableName.toUpperCase());
				rs1 = ps1.executeQuery();

				// Column comments whose names are not in columnMap, or that are blank, are
				// skipped, so the REMARKS or name fallback stays.
				while (rs1.next())
				{
					String columnName = rs1.getString(1);
					String comment = rs1.getString(2);
					TableColumnInfo colInfo = (TableColumnInfo) columnMap
							.get(columnName);
					if (colInfo != null && comment != null
							&& comment.trim().length() > 0)
					{
						colInfo.comment = comment;
					}
				}
				rs1.close();
				ps1.close();
			}

			state.close();
			return tInfo;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			// Closes whatever is still open on both the success and the failure path. Statements
			// closed above are closed again, which JDBC treats as a no-op.
			closeResultSet(rs_pk);
			closeResultSet(rs_column);
			closeStatement(ps1);
			closeStatement(state);
		}
	}

	/**
	 * Ignores null and swallows close errors so the remaining cleanup in the finally block still
	 * runs.
	 */
	private static void closeResultSet(ResultSet resultSet)
	{
		try
		{
			if (resultSet != null)
			{
				resultSet.close();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Same null-tolerant, error-swallowing close as closeResultSet, used for both the plain and
	 * the prepared statement.
	 */
	private static void closeStatement(Statement statement)
	{
		try
		{
			if (statement != null)
			{
				statement.close();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * 显示表字段信息
	 * 
	 * @param tableInfo
	 *            表信息
	 */
	private void loadTableInfo(TableInfo tableInfo)
	{
		try
		{
			TableColumnInfo column;
			TableItem item;

			infoListTable.removeAll();

			// Writes one grid row per column. Booleans and numbers are shown through
			// String.valueOf, e.g. "false" or "10".
			for (int i = 0; i < tableInfo.columns.size(); i++)
			{
				column = (TableColumnInfo) tableInfo.columns.elementAt(i);
				item = new TableItem(infoListTable, SWT.NONE);
				item.setText(column.columnName);
				item.setText(1, column.comment);
				item.setText(2, column.columnTypeName);
				item.setText(3, String.valueOf(column.precision));
				item.setText(4, String.valueOf(column.scale));
				item.setText(5, String.valueOf(column.isNullable));
				item.setText(6, String.valueOf(column.isPrimaryKey));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getTableName()
	{
		return selectedTable;
	}

	/**
	 * The drag source offers only plain text, with move or copy.
	 */
	private DragSource createTableDragSource(final Tree tree)
	{
		DragSource dragSource = new DragSource(tree,
				DND.DROP_MOVE | DND.DROP_COPY);

		Transfer[] types = new Transfer[]
		{ TextTransfer.getInstance() };
		dragSource.setTransfer(types);
		dragSource.addDragListener(new DragSourceListener()
		{
			public void dragStart(DragSourceEvent event)
			{
				try
				{
					// Remembers the first selected tree item and offers its node id as initial
					// data; any exception here is swallowed.
					selectItem = tree.getSelection()[0];
					event.doit = true;
					event.data = selectItem.getData().toString();
				} catch (Exception e)
				{

				}
			}

			public void dragFinished(DragSourceEvent event)
			{
				selectItem = null;
			}

			public void dragSetData(DragSourceEvent event)
			{
				TextTransfer transfer = TextTransfer.getInstance();
				if (selectItem == null)
					return;
				if (!transfer.isSupportedType(event.dataType))
					return;
				// Views pass this check like tables. Any node without cached TableInfo, meaning it
				// was never selected or its load failed, yields the text "error".
				if ("procedure".equals(selectItem.getData()))
				{
					event.data = "error";
					return;
				}
				TableInfo tableInfo = (TableInfo) selectItem
						.getData("tableInfo");
				if (tableInfo == null)
				{
					event.data = "error";
					return;
				}
				String content = getTableModelFileContent(tableInfo);
				event.data = content;
			}
		});

		return dragSource;
	}

	/**
	 * Returns "table_column" unless the project's data dictionary has a child matching the column
	 * name ignoring case; then it returns that node's id attribute. A missing dictionary also
	 * gives the default.
	 */
	private static String getDataName(String tableName, String columnName,
			IProject project)
	{
		String result = new StringBuffer(String.valueOf(tableName)).append("_").append(
				columnName).toString();
		XMLNode dataDictionary = null;
		try
		{
			dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
		} catch (Exception e1)
		{
		}
		if (dataDictionary == null)
		{
			return result;
		}

		XMLNode dataNode = dataDictionary.findChildNodeIgnoreCase(columnName);
		if (dataNode != null)
		{
			return dataNode.getAttrValue("id");
		}
		return result;
	}

	/**
	 * Table EMP with comment "Staff" starts as tableName=emp:Staff<?xml version="1.0"
	 * encoding="utf-8" ?>, then <emp.xml>, then <TableModel id="emp" cnname="Staff"
	 * dbTableName="emp">. A null comment appears as "null" in both places.
	 */
	private String getTableModelFileContent(TableInfo tableInfo)
	{
		String enter = "\n";
		String encoding = "utf-8";
		String tableName = tableInfo.tableName;
		tableName = tableName.toLowerCase();
		Vector columns = tableInfo.columns;

		// The "tableName=name:comment" header is joined to the XML declaration with no separator
		// between them.
		String content = new StringBuffer("tableName=").append(tableName)
				.append(":").append(tableInfo.comment).toString();
		content = new StringBuffer(content).append("<?xml version=\"1.0\"")
				.append(" encoding=\"").append(encoding).append("\" ?>")
				.toString();
		content = new StringBuffer(content).append(enter).append("<").append(
				tableName).append(".xml>").toString();
		content = new StringBuffer(content).append(enter).append(
				"\t<TableModel id=\"").append(tableName).append("\" cnname=\"")
				.append(escapeXml(tableInfo.comment)).append("\" dbTableName=\"").append(
						tableName).append("\">").toString();
		content = new StringBuffer(content).append(enter).append(
				"\t<TableInfo>#text</TableInfo>").toString();

		for (int i = 0; i < columns.size(); i++)
		{
			TableColumnInfo info = (TableColumnInfo) columns.elementAt(i);
			// For a primary-key NUMBER column ID with precision 10, the output is <Field id="id"
			// cnname="ID" columnName="id" isPK="true" JDBCType="NUMBER" canBeNull="false"
			// length="10" JSPTag="text"/>.
			String temp = new StringBuffer(enter).append(
					"\t\t<Field id=\"").append(
					info.columnName.toLowerCase()).append("\" cnname=\"")
					.append(escapeXml(info.comment)).append("\" columnName=\"").append(
							info.columnName.toLowerCase()).append("\"")
					.toString();
			if (info.isPrimaryKey)
			{
				temp = new StringBuffer(temp).append(" isPK=\"true\"")
						.toString();
			}

			temp = new StringBuffer(temp).append(" JDBCType=\"").append(
					info.columnTypeName).append("\"").toString();
			if (info.isNullable)
			{
				temp = new StringBuffer(temp).append(" canBeNull=\"true\"")
						.toString();
			} else
			{
				temp = new StringBuffer(temp).append(" canBeNull=\"false\"")
						.toString();

			}
			temp = new StringBuffer(temp).append(" length=\"")
					.append(info.precision).append("\"").toString();

			temp = new StringBuffer(temp).append(" JSPTag=\"text\"").toString();

			temp = new StringBuffer(temp).append("/>").toString();

			content = new StringBuffer(content).append(temp).toString();
		}
		content = new StringBuffer(content).append(enter).append(
				"\t</TableModel>").toString();
		content = new StringBuffer(content).append(enter).append("</").append(
				tableName).append(".xml>").toString();
		return content;
	}

	/**
	 * Replaces the five XML special characters with entities, e.g. a"b becomes a&quot;b; null
	 * comes back as null.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '&')
				buffer.append("&amp;");
			else if (c == '<')
				buffer.append("&lt;");
			else if (c == '>')
				buffer.append("&gt;");
			else if (c == '"')
				buffer.append("&quot;");
			else if (c == '\'')
				buffer.append("&apos;");
			else
				buffer.append(c);
		}
		return buffer.toString();
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}

	/**
	 * Detects the database by searching the uppercased text of the connection's toString for
	 * "ORACLE" and then "DB2". Oracle wins if both appear, and no match or a null connection gives
	 * "".
	 */
	private String getDataBaseType(Connection con)
	{
		if (con == null)
		{
			return "";
		}

		String dbType = con.toString().toUpperCase();
		if (dbType.indexOf("ORACLE") > -1)
		{
			return "ORACLE";
		} else if (dbType.indexOf("DB2") > -1)
		{
			return "DB2";
		} else
		{
			return "";
		}
	}

}
