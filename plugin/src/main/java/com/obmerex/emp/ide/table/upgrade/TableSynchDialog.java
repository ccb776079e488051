/*
 * Compares a table model's Field nodes with the columns of a physical database table and lets the
 * user reconcile them one row at a time. The compare button runs synchTableModel inside a progress
 * dialog. That method opens a JDBC connection from the project settings and gets the column list,
 * as ColumnInfo nodes, from loadTableDataMeta. It then fills the shared synchList with database
 * columns the model lacks and model fields the table lacks. The list is handed to the table viewer
 * on the UI thread. Selecting a row and pressing the sync button adds a Field to modelNode or
 * removes the stale one, then drops the row from synchList and refreshes.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.swtdesigner.ResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class TableSynchDialog extends TitleAreaDialog {
	private Table table;
	private Text dbTableText;
	private Text dbUrlText;
	
	/**
	 * Column 0 shows only an icon telling the two row kinds apart; columns 1 to 5 show node
	 * attributes, with id and column name lowercased for display.
	 */
	class TableLabelProvider implements ITableLabelProvider{

		public String getColumnText(Object element, int columnIndex) {
			if ( element instanceof XMLNode ){
				XMLNode node = (XMLNode)element;
				// Column indexes follow the order of the six TableColumns built in
				// createDialogArea: 0 icon, 1 id, 2 cnname, 3 column name, 4 type, 5 length.
				if ( columnIndex == 1 )
					return node.getAttrValue("id").toLowerCase();
				else if ( columnIndex == 2 )
					return node.getAttrValue("cnname");
				else if ( columnIndex == 3 )
					return node.getAttrValue("columnName").toLowerCase();
				else if ( columnIndex == 4 )
					return node.getAttrValue("JDBCType");
				else if ( columnIndex == 5 )
					return node.getAttrValue("length");
			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if ( element instanceof XMLNode ){
				XMLNode node = (XMLNode)element;
				// A Field row is a model field with no matching table column and gets the delete
				// icon; a ColumnInfo row is a table column missing from the model and gets the
				// update icon, the same two icons explained in the note group.
				if ( "Field".equals(node.getNodeName()) && columnIndex == 0 )
					return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),"icons/tablemodel/delete.png");
				else if ( "ColumnInfo".equals(node.getNodeName()) && columnIndex == 0 )
					return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),"icons/tablemodel/update.png");
			}
			return null;
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void dispose() {

		}
		public void addListener(ILabelProviderListener listener) {

		}
		public void removeListener(ILabelProviderListener listener) {

		}
	}

	class TableContentProvider implements IStructuredContentProvider{

		/**
		 * The viewer's input is synchList, so this returns its current contents; any non-List
		 * input yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if ( inputElement instanceof List ){
				ArrayList inputList = (ArrayList) inputElement;
				return inputList.toArray();
			}
			return null;
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
	}
	
	/**
	 * Holds the TableModel child of the node passed in; the sync button edits it in place, so the
	 * caller's node tree sees every add and remove.
	 */
	XMLNode modelNode = null;
	
	private IProject project = null;
	TableViewer columnTableViewer = null;
	/**
	 * Shared between the comparison runnable, which appends to it, and the sync button handler,
	 * which removes from it; it mixes ColumnInfo and Field nodes.
	 */
	List synchList = new ArrayList();
	private Button synchButton = null;
	/**
	 * Create the dialog
	 * @param parentShell
	 */
	public TableSynchDialog(Shell parentShell, IProject prj, XMLNode mNode) {
		super(parentShell);
		this.project = prj;
		// Only the TableModel child is kept; dbTableName and the Field children are read from it
		// later.
		this.modelNode = mNode.getChild("TableModel");
	}

	/**
	 * Create contents of the dialog
	 * @param parent
	 */
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label label = new Label(container, SWT.NONE);
		label.setText("\u6570\u636E\u5E93\u8FDE\u63A5\uFF1A");

		dbUrlText = new Text(container, SWT.BORDER);
		dbUrlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The URL and table name are display-only; the comparison reads them again from the
		// project settings and the model, not from these text fields.
		dbUrlText.setEnabled(false);
		IDEProjectSettings settings = IDEContent.getPRJSettings(project);
		String url = settings.getSettingsNode().findChild("dbURL").getNodeValue();
		dbUrlText.setText(url);
		
		final Label label_1 = new Label(container, SWT.NONE);
		label_1.setText("\u7269\u7406\u8868\u540D\uFF1A");

		dbTableText = new Text(container, SWT.BORDER);
		dbTableText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dbTableText.setEnabled(false);
		final String tableName = modelNode.getAttrValue("dbTableName");
		dbTableText.setText(tableName);
		
		final Button button = new Button(container, SWT.NONE);
		button.setLayoutData(new GridData());
		button.setText("   \u6BD4\u5BF9   ");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setMessage("数据库比对正在进行，请稍后...");
				// The compare button is disabled before the comparison starts and is not
				// re-enabled anywhere in this class, so each dialog instance runs at most one
				// comparison.
				button.setEnabled( false );
				synchTableModel();
			}
		});

		final Label label_2 = new Label(container, SWT.NONE);
		label_2.setText("\u540C\u6B65\u5217\u8868\uFF1A");
		label_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		
		// Several rows can be selected, but the sync handler acts only on the first selected
		// element.
		columnTableViewer = new TableViewer(container,SWT.FULL_SELECTION|SWT.BORDER|SWT.MULTI);
		columnTableViewer.setLabelProvider(new TableLabelProvider());
		columnTableViewer.setContentProvider(new TableContentProvider());
		columnTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)columnTableViewer.getSelection();
				// The sync button is enabled on the first non-empty selection and never disabled
				// again here, which is why its handler checks for a null node.
				if(!selection.isEmpty()){
					synchButton.setEnabled(true);
				} 
			}
		});
		
		table = columnTableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		final TableColumn imageCol = new TableColumn(table,SWT.NONE);
		imageCol.setWidth(25);
		imageCol.setText("");
		
		final TableColumn idCol = new TableColumn(table, SWT.NONE);
		idCol.setWidth(85);
		idCol.setText("ID");

		final TableColumn cnnameCol = new TableColumn(table, SWT.NONE);
		cnnameCol.setWidth(100);
		cnnameCol.setText("\u4E2D\u6587\u540D\u79F0");

		final TableColumn dbFieldCol = new TableColumn(table, SWT.NONE);
		dbFieldCol.setWidth(100);
		dbFieldCol.setText("\u7269\u7406\u5B57\u6BB5");

		final TableColumn typeCol = new TableColumn(table, SWT.NONE);
		typeCol.setWidth(80);
		typeCol.setText("\u5B57\u6BB5\u7C7B\u578B");

		final TableColumn lengthCol = new TableColumn(table, SWT.NONE);
		lengthCol.setWidth(80);
		lengthCol.setText("\u5B57\u6BB5\u957F\u5EA6");

		synchButton = new Button(container, SWT.NONE);
		synchButton.setText("\u540C\u6B65\u9009\u5B9A\u5B57\u6BB5");
		synchButton.setEnabled(false);
		synchButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection select = (IStructuredSelection)columnTableViewer.getSelection();
				XMLNode node = (XMLNode)select.getFirstElement();
				if ( node == null ) return;
				
				// A table column missing from the model becomes a new Field. For a column CUST_ID
				// of type VARCHAR2 and length 20, this gives id and columnName "cust_id", cnname
				// "CUST_ID", JDBCType "VARCHAR2", length "20" and JSPTag "text". Any Oracle
				// comment stored in the row's cnname is not carried over.
				if ( "ColumnInfo".equals(node.getNodeName()) ){ // add field node
					String columnName = node.getAttrValue("columnName");
					XMLNode fieldNode = new XMLNode("Field");
					fieldNode.setAttrValue("id",columnName.toLowerCase());
					fieldNode.setAttrValue("columnName",columnName.toLowerCase());
					fieldNode.setAttrValue("cnname",columnName);
					fieldNode.setAttrValue("JDBCType",node.getAttrValue("JDBCType"));
					fieldNode.setAttrValue("length", node.getAttrValue("length"));
					fieldNode.setAttrValue("JSPTag", "text");
					modelNode.add(fieldNode);
					// The row leaves the table because refresh makes the content provider read
					// synchList again.
					synchList.remove(node);
					columnTableViewer.refresh();
				} else if ( "Field".equals(node.getNodeName()) ){ // remove field node
					// A Field with no matching table column is removed from the model itself, not
					// just from the list.
					modelNode.remove(node);
					synchList.remove(node);
					columnTableViewer.refresh();
				}
				
				super.widgetSelected(e);
			}
		});

		final Group noteComp = new Group(container, SWT.NONE);
		noteComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 2));
		// This font is created by the dialog and is not shared, so the dispose listener frees it
		// together with the group.
		final Font noteFont = new Font(null, "Tahoma", 10, SWT.BOLD);
		noteComp.setFont(noteFont);
		noteComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				noteFont.dispose();
			}
		});
		noteComp.setText("Note:");
		noteComp.setLayout(new GridLayout(1, false));

		final CLabel lable_1 = new CLabel(noteComp, SWT.NONE);
		lable_1.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),"icons/tablemodel/update.png"));
		lable_1.setText(": 更新表模型的缺少项");

		final CLabel lable_2 = new CLabel(noteComp, SWT.NONE);
		lable_2.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),"icons/tablemodel/delete.png"));
		lable_2.setText(": 删除表模型的多余项");
		setTitle("数据库物理表同步");
		return area;
	}

	/**
	 * Create contents of the button bar
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Close, with the cancel ID, so the dialog always ends as cancelled
		// even though sync edits to modelNode have already been applied.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL,
				true);
	}

	/**
	 * Return the initial size of the dialog
	 */
	protected Point getInitialSize() {
		return new Point(500, 500);
	}
	
	/**
	 * Runs the comparison off the UI thread. Results and errors come back to the dialog through
	 * Display.asyncExec, and the connection is closed whatever the outcome.
	 */
	final void synchTableModel(){
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			IRunnableWithProgress thread = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					Connection connection = null;
					try {
						connection = getDBConnection(project);
						String tableName = modelNode.getAttrValue("dbTableName");
						XMLNode tableInfo = loadTableDataMeta(connection, tableName);
						// First pass: each table column whose lowercased name matches no Field's
						// columnName is queued for adding. This matches the lowercase names the
						// sync button writes.
						for ( int i = 0; i < tableInfo.getChilds().size(); i ++ ){
							XMLNode columnInfo = (XMLNode)tableInfo.getChilds().elementAt(i);
							if ( "ColumnInfo".equals(columnInfo.getNodeName()) ){
								if ( modelNode.findChildNodeWithAttrValue("Field", "columnName", columnInfo.getAttrValue("columnName").toLowerCase()) == null )
									synchList.add(columnInfo);
							}
						}
						for ( int i = 0; i < modelNode.getChilds().size(); i ++ ){
							XMLNode fieldNode = (XMLNode)modelNode.getChilds().elementAt(i);
							if ( "Field".equals(fieldNode.getNodeName()) ){
								// The reverse lookup ignores case: model "cust_id" matches
								// "CUST_ID" as well as "Cust_Id".
								if ( !hasColumnIgnoreCase(tableInfo, fieldNode.getAttrValue("columnName")) )
									synchList.add(fieldNode);
							}
						}
						// The worker thread may not touch widgets, so setting the viewer input and
						// the message is queued onto the UI thread.
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								columnTableViewer.setInput(synchList);
								setMessage("数据库比对完成！");
							}
						});
					} catch (Exception e) {
						// Any failure, from loading the driver to an SQL error, lands here. The
						// text is copied into a final local so the UI runnable can show it, and
						// entries already added to synchList stay there but are not shown.
						final String s = e.toString();
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								MessageDialog.openError(getShell(),"ERROR","DB Connection failed:"+ s);
							}
						});
						e.printStackTrace();
					} finally {
						// The connection is closed after success and after failure alike; an error
						// while closing is only printed.
						if ( connection != null ) {
							try {
								connection.close();
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
					}
				}
			};
			
			// The first true forks the runnable onto a non-UI thread, and the second makes the
			// progress dialog cancelable.
			dialog.run(true, true, thread);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when any ColumnInfo child has the same columnName ignoring case. A null
	 * columnName always gives false, so such a Field counts as missing from the table.
	 */
	private boolean hasColumnIgnoreCase(XMLNode tableInfo, String columnName) {
		for ( int i = 0; i < tableInfo.getChilds().size(); i ++ ){
			XMLNode columnInfo = (XMLNode)tableInfo.getChilds().elementAt(i);
			if ( "ColumnInfo".equals(columnInfo.getNodeName()) && columnName != null
					&& columnName.equalsIgnoreCase(columnInfo.getAttrValue("columnName")) )
				return true;
		}
		return false;
	}

	/**
	 * Reads driverName, dbURL, userName and password from the project settings. It loads and
	 * instantiates the driver class by name, registers it with DriverManager, then connects. Any
	 * exception goes to the caller's catch block.
	 */
	private Connection getDBConnection(IProject prj) throws Exception {

		IDEProjectSettings settings = IDEContent.getPRJSettings(prj);
		
		String driverName = settings.getSettingsNode().findChild("driverName").getNodeValue();
		String dbURL = settings.getSettingsNode().findChild("dbURL").getNodeValue();
		String userId = settings.getSettingsNode().findChild("userName").getNodeValue();
		String password = settings.getSettingsNode().findChild("password").getNodeValue();

		Class aclass = Class.forName(driverName);
		Driver driver = (Driver) aclass.newInstance();
		DriverManager.registerDriver(driver);

		Connection connection = DriverManager.getConnection(dbURL, userId, password);

		return connection;
	}
	
    /**
     * Builds a TableInfo node with one ColumnInfo child per result-set column. Each child carries
     * name, type, precision as length, and the canBeNull and isPK flags. On Oracle, cnname is
     * replaced by the column comment when one exists.
     */
    private XMLNode loadTableDataMeta(Connection connection, String tableName) throws Exception {
        String columnName;
        String columnTypeName;
        int nullable;
        int precision;

        XMLNode tableInfo = new XMLNode("TableInfo");
        tableInfo.setAttrValue("id", tableName);
        Statement state = connection.createStatement();

        HashMap vMap = new HashMap();
        // The always-false condition returns no rows, so the query yields only column metadata.
        // Here tableName is appended directly into the SQL text.
        String strSQL = new StringBuffer().append("Select * from ").append(tableName).append(" Where 1=0").toString();
        ResultSet rs = state.executeQuery(strSQL);
        ResultSetMetaData metaData = rs.getMetaData();

        DatabaseMetaData dbMetaData = connection.getMetaData();

        ResultSet rs_pk = dbMetaData.getPrimaryKeys(null, null, tableName);
        HashMap pkMap = new HashMap();
        while (rs_pk.next()) {
            // Column 4 of the getPrimaryKeys result is COLUMN_NAME in JDBC; the map is used only
            // as a set of key column names.
            pkMap.put(rs_pk.getString(4), null);
        }
        rs_pk.close();

        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            columnName = metaData.getColumnName(i);
            columnTypeName = metaData.getColumnTypeName(i);
            precision = metaData.getPrecision(i);
            nullable = metaData.isNullable(i);
            XMLNode columnInfo = new XMLNode("ColumnInfo");
            tableInfo.add(columnInfo);
            columnInfo.setAttrValue("id", columnName);
        	columnInfo.setAttrValue("columnName", columnName);
        	columnInfo.setAttrValue("cnname", columnName);
            columnInfo.setAttrValue("JDBCType", columnTypeName);
            // Precision is stored as text, for example "20" for a 20-character column.
            columnInfo.setAttrValue("length", String.valueOf(precision));
			columnInfo.setAttrValue("JSPTag", "text");
            // The canBeNull and isPK attributes are set only when true and are left absent
            // otherwise.
            if (nullable == ResultSetMetaData.columnNullable) {
                columnInfo.setAttrValue("canBeNull", "true");
            }
            // This is an exact-case match between the result-set column name and the name from the
            // primary-key metadata.
            if (pkMap.containsKey(columnName)) {
                columnInfo.setAttrValue("isPK", "true");
            }
        }
        rs.close();

        // Unquoted Oracle names are stored in upper case, hence the upper-cased bind value. A
        // comment is applied only when the dictionary column name exactly matches a ColumnInfo
        // columnName and the comment is not blank.
        if (getDataBaseType(connection).equals("ORACLE")) {
            String strSQL1 = "select column_name, comments from sys.user_col_comments where table_name=?";
            PreparedStatement commentState = connection.prepareStatement(strSQL1);
            commentState.setString(1, tableName.toUpperCase());
            ResultSet rs1 = commentState.executeQuery();

            while (rs1.next()) {
            	String columnName1 = rs1.getString(1);
            	String comment = rs1.getString(2);
            	XMLNode colInfo = tableInfo.findChildNodeWithAttrValue("ColumnInfo", "columnName", columnName1);
            	if ( colInfo != null && comment != null && comment.trim().length()>0 )
            		colInfo.setAttrValue("cnname", comment);
            }
            rs1.close();
            commentState.close();
        }
        state.close();

        return tableInfo;
    }

    /**
     * Detects the database from the connection object's toString, upper-cased. It returns "ORACLE"
     * or "DB2" when that word appears, and an empty string for a null connection or anything else.
     */
    private String getDataBaseType(Connection con) {

        if (con == null) {
            return "";
        } else {
            String dbType = con.toString().toUpperCase();

            if (dbType.indexOf("ORACLE") > -1) {
                return "ORACLE";
            } else if (dbType.indexOf("DB2") > -1) {
                return "DB2";
            } else {
                return "";
            }
        }
    }
}
