/*
 * Modal SWT dialog that edits connection settings kept as child elements of an XMLNode.
 * setDBAccessNode must be called before open, because the panel builder reads the driverType,
 * driverName, dbURL, userName and password children to prefill the widgets. Picking a combo entry
 * overwrites the driver and URL fields with preset text. Connect loads the driver class and opens
 * and closes a JDBC connection. OK writes every widget back into the node before disposing the
 * shell, while Cancel just disposes. open blocks in its own event loop until the shell is gone.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;

import java.sql.Driver;
import java.sql.DriverManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 功能描述: 用于定义数据库连接信息
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DBConnectionDialog extends Dialog {

	Shell shell;
	private Group dbConnectionPanel;
	private Combo driverTypeCombo;
	private Text passwordText;
	private Text userNameText;
	private Text dbURLText;
	private Text jdbcDriverText;
	// Read while the widgets are built and written by performOk; it stays null until
	// setDBAccessNode runs, and findChild on it would then throw a NullPointerException.
	private XMLNode dbAccessNode;

	/**
	 * 构造方法
	 * 
	 * @param parent
	 *            父窗口
	 * @param style
	 *            风格
	 */
	public DBConnectionDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * 打开对话框
	 */
	public void open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText("数据库连接"); 
		shell.setSize(400, 300);
		// The group is created before the button composite, so the single-column shell layout puts
		// the fields above the buttons.
		creatDialogPanel();
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button okButton = new Button(composite, SWT.NONE);
		GridData okGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		okGridData.widthHint = 80;
		okButton.setLayoutData(okGridData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// performOk has to run before dispose, since it reads widget text and disposed SWT
				// widgets throw on access.
				performOk();
				shell.dispose();
			}
		});
		okButton.setText("确定");

		Button cancelButton = new Button(composite, SWT.NONE);
		GridData cancelGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		cancelGridData.widthHint = 80;
		cancelButton.setLayoutData(cancelGridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		cancelButton.setText("取消");
		// The loop keeps open() from returning until OK, Cancel or the window close box disposes
		// the shell, so callers can read the node right after open returns.
		shell.open();
		Display display = parent.getDisplay();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * 创建主面板
	 */
	private void creatDialogPanel() {
		dbConnectionPanel = new Group(shell, SWT.NONE);
		dbConnectionPanel.setText("数据库连接"); 

		GridData gd = new GridData(GridData.FILL_BOTH);
		dbConnectionPanel.setLayoutData(gd);

		GridLayout layout = new GridLayout();
		// Four columns: most rows are a label plus a control spanning three, the user/password row
		// is label, text, label, text, and the Connect button spans all four.
		layout.numColumns = 4;
		dbConnectionPanel.setLayout(layout);
		layout.verticalSpacing = 5;

		Label l1 = new Label(dbConnectionPanel, SWT.NONE);
		l1.setText(Messages.getString("DBConnectionPage.DriverType__1")); 
		driverTypeCombo = new Combo(dbConnectionPanel, SWT.NONE);
		driverTypeCombo.add("DB2 Native JDBC Driver");
		driverTypeCombo.add("DB2 Remote JDBC Driver");
		driverTypeCombo.add("Oracle JDBC Driver");
		driverTypeCombo.add("AS400 toolBox Driver");
		driverTypeCombo.add("Sybase JDBC Driver");
		driverTypeCombo.add("sourceforge JDBC Driver");
		driverTypeCombo.add("Microsoft SQLServer JDBC Driver");
		driverTypeCombo.add("ODBC JDBC Driver");
		driverTypeCombo.add("MySQL JDBC Driver");
		driverTypeCombo.add("PostgreSQL JDBC Driver");
		driverTypeCombo.add("Informix JDBC Driver");

		// The combo is editable (SWT.NONE), so a stored value not in the list still shows as typed
		// text; the selection listener is attached only after this, so prefilling never triggers
		// setDriverType.
		XMLNode p1 = dbAccessNode.findChild("driverType");
		if (p1 != null) {
			String v1 = p1.getNodeValue();
			if (v1 != null && v1.trim().length() != 0) {
				driverTypeCombo.setText(v1 + "");
			}
		}

		/** 添加事件处理. */
		driverTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setDriverType();
			}
		});
		gd = new GridData();
		gd.horizontalSpan = 3;
		driverTypeCombo.setLayoutData(gd);

		Label l2 = new Label(dbConnectionPanel, SWT.NONE);
		l2.setText(Messages.getString("DBConnectionPage.JDBC_Driver__1")); 
		jdbcDriverText = new Text(dbConnectionPanel, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		jdbcDriverText.setLayoutData(gd);
		setText("driverName", jdbcDriverText);

		Label l3 = new Label(dbConnectionPanel, SWT.NONE);
		l3.setText(Messages.getString("DBConnectionPage.DB_URL__3")); 
		dbURLText = new Text(dbConnectionPanel, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		dbURLText.setLayoutData(gd);
		setText("dbURL", dbURLText);

		Label l4 = new Label(dbConnectionPanel, SWT.NONE);
		l4.setText(Messages.getString("DBConnectionPage.UserName__5")); 
		userNameText = new Text(dbConnectionPanel, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 103;
		userNameText.setLayoutData(gd);
		setText("userName", userNameText);

		Label l5 = new Label(dbConnectionPanel, SWT.NONE);
		l5.setText(Messages.getString("DBConnectionPage.Password__7")); 
		passwordText = new Text(dbConnectionPanel, SWT.BORDER);
		// Masking affects display only; performOk still stores the password as plain text in the
		// node.
		passwordText.setEchoChar('*');
		gd = new GridData();
		gd.widthHint = 119;
		passwordText.setLayoutData(gd);
		setText("password", passwordText);

		Button connectButton = new Button(dbConnectionPanel, SWT.NONE);
		connectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				testDBConnection();
			}
		});
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.widthHint = 79;
		gd.horizontalSpan = 4;
		connectButton.setLayoutData(gd);
		connectButton.setText(Messages.getString("DBConnectionPage.Connect_8")); 
	}

	/**
	 * 设置DBAccessNode
	 * 
	 * @param dbAccessNode
	 *            XMLNode
	 */
	public void setDBAccessNode(XMLNode dbAccessNode) {
		this.dbAccessNode = dbAccessNode;
	}

	/**
	 * 根据属性值设置对应文本框.
	 * 
	 * @param key
	 *            String
	 * @param t
	 *            Text
	 */
	private void setText(String key, Text t) {
		// A missing child or a blank or whitespace-only value leaves the widget at its current
		// text, so empty settings never overwrite anything.
		XMLNode p = dbAccessNode.findChild(key);
		if (p != null) {
			// 更新值
			String v = p.getNodeValue(); 
			if (v != null && v.trim().length() != 0) {
				t.setText(v + "");
			}
		}
	}

	/**
	 * 保存连接信息到XML节点
	 */
	public void performOk() {
		// 数据库类型
		XMLNode p1 = dbAccessNode.findChild("driverType");
		// Each setting is stored as one element whose only child is a #text node. removeAllChilds
		// clears old text first, and a blank value then leaves the element present but empty, e.g.
		// a combo text of "  " yields a driverType element with no children.
		if (p1 == null) {
			p1 = new XMLNode("driverType");
			dbAccessNode.add(p1);
		}
		String v1 = driverTypeCombo.getText();
		p1.removeAllChilds();
		if (v1 != null && v1.trim().length() != 0) {
			XMLNode v1Node = new XMLNode("#text");
			v1Node.setTextValue(v1);
			p1.add(v1Node);
		}
		// 驱动名称
		setDBProperty("driverName", jdbcDriverText);
		// 数据库URL
		setDBProperty("dbURL", dbURLText);
		// userName
		setDBProperty("userName", userNameText);
		// password
		setDBProperty("password", passwordText);
	}

	/**
	 * 保存文本框内容到XML节点
	 * 
	 * @param key
	 *            String
	 * @param t
	 *            Text
	 */
	private void setDBProperty(String key, Text t) {
		// Same create-if-missing, clear, then add-if-nonblank pattern as the driverType block in
		// performOk, shared by the four text fields.
		XMLNode p = dbAccessNode.findChild(key);
		if (p == null) {
			p = new XMLNode(key);
			dbAccessNode.add(p);
		}
		// 更新值
		String v = t.getText();
		p.removeAllChilds();
		if (v != null && v.trim().length() != 0) {
			XMLNode v1 = new XMLNode("#text");
			v1.setTextValue(v);
			p.add(v1);
		}
	}

	/**
	 * 测试数据库连接
	 */
	final void testDBConnection() {
		// Uses the current widget text, not the node, so edits can be tested before pressing OK
		// and nothing is saved by a test.
		try {
			String driver = jdbcDriverText.getText();
			String url = dbURLText.getText();
			String userName = userNameText.getText();
			String passWord = passwordText.getText();

			// An empty or unknown class name throws ClassNotFoundException, and a class that is
			// not a Driver throws ClassCastException; both land in the catch below and are shown
			// in the error dialog.
			Class c = Class.forName(driver);
			Driver d = (Driver) c.newInstance();
			DriverManager.registerDriver(d);
			// The connection is closed at once; only whether opening it succeeds matters.
			DriverManager.getConnection(url, userName, passWord).close();
			MessageDialog.openInformation(shell, "DB connection test", "Connection testing succeed!");
		} catch (Exception e) {
			// The exception's toString is appended to the localized failure message, so the dialog
			// shows the exception type and text.
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("DBConnectionPage.Error_9"),
					Messages.getString("DBConnectionPage.Connect_to_Database_failed_!_nException__n_10") + e); 
		}
	}

	/**
	 * 根据不同数据库产品设置相关属性
	 */
	final void setDriverType() {
		// Branches are keyed to list position, so they must follow the add order in
		// creatDialogPanel; e.g. index 8 is the ninth add call. An index of -1, when nothing is
		// selected, matches no branch and leaves both fields untouched; user name and password are
		// never changed here.
		int i = driverTypeCombo.getSelectionIndex();
		if (i == 0) {
			jdbcDriverText.setText("COM.ibm.db2.jdbc.app.DB2Driver");
			dbURLText.setText("jdbc:db2:demo");
		} else if (i == 1) {
			jdbcDriverText.setText("com.ibm.db2.jcc.DB2Driver");
			dbURLText.setText("jdbc:db2://127.0.0.1:50000/demo");
		} else if (i == 2) {
			jdbcDriverText.setText("oracle.jdbc.driver.OracleDriver");
			dbURLText.setText("jdbc:oracle:thin:@MyDbComputerNameOrIP:1521:ORCL");
		} else if (i == 3) {
			jdbcDriverText.setText("com.ibm.as400.access.AS400JDBCDriver");
			dbURLText.setText("jdbc:as400://127.0.0.1/demo");
		} else if (i == 4) {
			jdbcDriverText.setText("com.sybase.jdbc2.jdbc.SybDriver");
			dbURLText.setText("jdbc:sybase:Tds:MyDbComputerNameOrIP:2638");
		} else if (i == 5) {
			jdbcDriverText.setText("net.sourceforge.jtds.jdbc.Driver");
			dbURLText.setText("jdbc:jtds:sqlserver://MyDbComputerNameOrIP:1433/master");
		} else if (i == 6) {
			jdbcDriverText.setText("com.microsoft.jdbc.sqlserver.SQLServerDriver");
			dbURLText.setText("jdbc:microsoft:sqlserver://MyDbComputerNameOrIP:1433;databaseName=master");
		} else if (i == 7) {
			jdbcDriverText.setText("sun.jdbc.odbc.JdbcOdbcDriver");
			dbURLText.setText("jdbc:odbc:sDsn");
		} else if (i == 8) {
			jdbcDriverText.setText("org.gjt.mm.mysql.Driver");
			dbURLText.setText("jdbc:mysql://MyDbComputerNameOrIP:3306/myDatabaseName");
		} else if (i == 9) {
			jdbcDriverText.setText("org.postgresql.Driver");
			dbURLText.setText("jdbc:postgresql://MyDbComputerNameOrIP/myDatabaseName");
		} else if (i == 10) {
			jdbcDriverText.setText("com.informix.jdbc.IfxDriver");
			dbURLText.setText("jdbc:informix-sqli://MyDbComputerNameOrIP:6668/myDatabaseName");
		}
	}

}
