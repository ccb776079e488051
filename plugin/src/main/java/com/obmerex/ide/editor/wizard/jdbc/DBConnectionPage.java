/*
 * Wizard page that gathers JDBC connection details (driver class, URL, user name, password), opens
 * a connection when Connect is pressed, and lets the wizard advance only after that succeeds.
 * setRootPath loads or creates a "dbAccess" node in the project settings tree. It must run before
 * createControl so that initialize can copy the stored values over the hard-coded defaults. After
 * a successful connect, the form values are written back into those nodes and saved for the same
 * root path. The open Connection stays available through getConnection and is closed in dispose.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBConnectionPage extends WizardPage {
    private Combo driverTypeCombo;

    /**
     * Replaced on each Connect attempt; holds an open connection only after a successful attempt.
     */
    private Connection connection;

    private Text passwordText;

    private Text userNameText;

    private Text dbURLText;

    private Text jdbcDriverText;

    private String rootPath;

    /**
     * Settings root for rootPath; when null, no node fields are set, so initialize and
     * saveSettings do nothing.
     */
    private XMLNode settingsNode;

    /**
     * Each node keeps its value in the "nodeValue" attribute; all stay null until setRootPath
     * finds settings.
     */
    private XMLNode drvTypeNode, dbURLNode, userNameNode, passNode, driverNameNode;

    /**
     * Becomes true only after a connection is obtained and settings are saved; canFlipToNextPage
     * returns it.
     */
    private boolean isOk = false;

    /**
     * @param pageName java.lang.String
     */
    public DBConnectionPage(String pageName) {
        super(pageName);
    }

    /**
     * @param pageName java.lang.String
     * @param title java.lang.String
     * @param titleImage org.eclipse.jface.resource.ImageDescriptor
     */
    public DBConnectionPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * When no "dbAccess" node exists, creates one with the same defaults the form shows for combo
     * index 0. Otherwise it reuses the stored children, and only a missing driverName is given a
     * default.
     */
    public void setRootPath(String value) {
        rootPath = value;
        settingsNode = IDEConstance.getProjectSettings(value);
        if (settingsNode == null)
            return;
        XMLNode dbAccessNode = settingsNode.findChild("dbAccess");
        if (dbAccessNode == null) {
            dbAccessNode = new XMLNode("dbAccess");
            settingsNode.add(dbAccessNode);
            drvTypeNode = new XMLNode("driverType");
            drvTypeNode.setAttrValue("nodeValue", "DB2 Native JDBC Driver");
            dbAccessNode.add(drvTypeNode);
            driverNameNode = new XMLNode("driverName");
            driverNameNode.setAttrValue("nodeValue", "COM.ibm.db2.jdbc.app.DB2Driver");
            dbAccessNode.add(driverNameNode);
            dbURLNode = new XMLNode("dbURL");
            dbURLNode.setAttrValue("nodeValue", "jdbc:db2:demo");
            dbAccessNode.add(dbURLNode);
            userNameNode = new XMLNode("userName");
            userNameNode.setAttrValue("nodeValue", "db2admin");
            dbAccessNode.add(userNameNode);
            passNode = new XMLNode("password");
            passNode.setAttrValue("nodeValue", "db2admin");
            dbAccessNode.add(passNode);
        } else {
            drvTypeNode = dbAccessNode.getChild("driverType");
            dbURLNode = dbAccessNode.getChild("dbURL");
            userNameNode = dbAccessNode.getChild("userName");
            passNode = dbAccessNode.getChild("password");
            driverNameNode = dbAccessNode.getChild("driverName");
            // Settings stored without a driverName child get one here, so saveSettings has a node
            // to write the driver class into.
            if (driverNameNode == null) {
                driverNameNode = new XMLNode("driverName");
                driverNameNode.setAttrValue("nodeValue", "COM.ibm.db2.jdbc.app.DB2Driver");
                dbAccessNode.add(driverNameNode);
            }
        }
    }

    /**
     * @param parent org.eclipse.swt.widgets.Composite
     */
    public void createControl(Composite parent) {
        // Four-column grid: each label takes one column and most fields span the other three,
        // while user name and password share a row, and the Connect button spans all four, aligned
        // right.
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 4;
        container.setLayout(layout);
        layout.verticalSpacing = 9;
        Label driverTypeLabel = new Label(container, SWT.NULL);
        driverTypeLabel.setText(Messages.getString("DBConnectionPage.DriverType__1")); //$NON-NLS-1$
        driverTypeCombo = new Combo(container, SWT.NULL);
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
        // Selecting index 0 in code does not fire the selection listener, so the driver and URL
        // texts get matching defaults set directly below.
        driverTypeCombo.select(0);
        // Picking an entry replaces the driver class and URL with that entry's template through
        // setDriverType.
        driverTypeCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                setDriverType();
            }
        });
        GridData driverTypeGridData = new GridData();
        driverTypeGridData.horizontalSpan = 3;
        driverTypeCombo.setLayoutData(driverTypeGridData);
        Label jdbcDriverLabel = new Label(container, SWT.NULL);
        jdbcDriverLabel.setText(Messages.getString("DBConnectionPage.JDBC_Driver__1")); //$NON-NLS-1$
        jdbcDriverText = new Text(container, SWT.BORDER);
        GridData jdbcDriverGridData = new GridData(GridData.FILL_HORIZONTAL);
        jdbcDriverGridData.horizontalSpan = 3;
        jdbcDriverText.setLayoutData(jdbcDriverGridData);
        jdbcDriverText.setText("COM.ibm.db2.jdbc.app.DB2Driver");
        Label dbURLLabel = new Label(container, SWT.NULL);
        dbURLLabel.setText(Messages.getString("DBConnectionPage.DB_URL__3")); //$NON-NLS-1$
        dbURLText = new Text(container, SWT.BORDER);
        GridData dbURLGridData = new GridData(GridData.FILL_HORIZONTAL);
        dbURLGridData.horizontalSpan = 3;
        dbURLText.setLayoutData(dbURLGridData);
        dbURLText.setText("jdbc:db2:demo");
        Label userNameLabel = new Label(container, SWT.NULL);
        userNameLabel.setText(Messages.getString("DBConnectionPage.UserName__5")); //$NON-NLS-1$
        userNameText = new Text(container, SWT.BORDER);
        GridData userNameGridData = new GridData();
        userNameGridData.widthHint = 103;
        userNameText.setLayoutData(userNameGridData);
        userNameText.setText("db2admin");
        Label passwordLabel = new Label(container, SWT.NULL);
        passwordLabel.setText(Messages.getString("DBConnectionPage.Password__7")); //$NON-NLS-1$
        passwordText = new Text(container, SWT.BORDER);
        passwordText.setEchoChar('*');
        GridData passwordGridData = new GridData();
        passwordGridData.widthHint = 119;
        passwordText.setLayoutData(passwordGridData);
        Button connectButton = new Button(container, SWT.NULL);
        connectButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                connectToDataBase();
            }
        });
        GridData connectGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        connectGridData.widthHint = 79;
        connectGridData.horizontalSpan = 4;
        connectButton.setLayoutData(connectGridData);
        connectButton.setText(Messages.getString("DBConnectionPage.Connect_8")); //$NON-NLS-1$
        // Runs after every widget exists, because initialize writes into all of them.
        initialize();
        setControl(container);
    }

    private void initialize() {
        if (drvTypeNode == null)
            return;
        // Sets the combo's edit text rather than its selection index, so a stored type shows even
        // if it is not in the list.
        driverTypeCombo.setText(drvTypeNode.getNodeValue());
        dbURLText.setText(dbURLNode.getNodeValue());
        userNameText.setText(userNameNode.getNodeValue());
        passwordText.setText(passNode.getNodeValue());
        jdbcDriverText.setText(driverNameNode.getNodeValue());
    }

    /**
     * Copies the current widget texts into the nodes and persists the whole settings tree. It is
     * called only after a connection succeeds, so values that fail to connect are never stored.
     */
    private void saveSettings() {
        if (drvTypeNode == null)
            return;
        String driverType = driverTypeCombo.getText();
        String driverName = jdbcDriverText.getText();
        String dbURL = dbURLText.getText();
        String userId = userNameText.getText();
        String password = passwordText.getText();
        drvTypeNode.setAttrValue("nodeValue", driverType);
        dbURLNode.setAttrValue("nodeValue", dbURL);
        userNameNode.setAttrValue("nodeValue", userId);
        driverNameNode.setAttrValue("nodeValue", driverName);
        passNode.setAttrValue("nodeValue", password);
        IDEConstance.saveProjectSettings(settingsNode, rootPath);
    }

    /**
     * Any earlier connection is closed and isOk cleared first, so a failed attempt leaves the page
     * unable to advance.
     */
    final void connectToDataBase() {
        try {
            // Check if we already have a connection, if
            // we do then close it
            if (connection != null)
                connection.close();
            connection = null;
            isOk = false;
            String driverName = jdbcDriverText.getText();
            String dbURL = dbURLText.getText();
            String userId = userNameText.getText();
            String password = passwordText.getText();
            // Register the drivers so that the DriverManager
            // can find them
            Class driverClass = Class.forName(driverName);
            Driver driver = (Driver) driverClass.newInstance();
            DriverManager.registerDriver(driver);
            // Obtain the connection
            connection = DriverManager.getConnection(dbURL, userId, password);
            saveSettings();
            isOk = true;
            // Makes the wizard re-query canFlipToNextPage, which now returns true and enables
            // Next.
            super.getWizard().getContainer().updateButtons();
        } catch (Exception e) {
            e.printStackTrace();
            super.getWizard().getContainer().updateButtons();
            MessageDialog.openError(getShell(), Messages.getString("DBConnectionPage.Error_9"), //$NON-NLS-1$
                    new StringBuffer(String.valueOf(Messages.getString("DBConnectionPage.Connect_to_Database_failed_!_nException__n_10"))) //$NON-NLS-1$
                            .append(e).toString());
        }
    }

    /**
     * @return java.sql.Connection
     */
    public Connection getConnection() {
        // Null until a Connect succeeds, and also after a later attempt fails.
        return connection;
    }

    /**
     * Closes a connection still open when the wizard closes, e.g. after Cancel.
     */
    public void dispose() {
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
        }
        // Close errors are swallowed so the parent dispose still runs.
        super.dispose();
    }

    /**
     * Allows flipping to the next page only after a successful connection.
     */
    public boolean canFlipToNextPage() {
        return isOk;
    }

    /**
     * Maps the combo index to a driver class and URL template; the branch order must match the
     * order of the add calls in createControl. For example, index 8 sets org.gjt.mm.mysql.Driver
     * with a port-3306 URL. Text typed into the combo gives index -1, so neither field changes.
     */
    final void setDriverType() {
        int idx = driverTypeCombo.getSelectionIndex();
        if (idx == 0) {
            jdbcDriverText.setText("COM.ibm.db2.jdbc.app.DB2Driver");
            dbURLText.setText("jdbc:db2:demo");
        } else if (idx == 1) {
            jdbcDriverText.setText("COM.ibm.db2.jdbc.net.DB2Driver");
            dbURLText.setText("jdbc:db2://127.0.0.1/demo");
        } else if (idx == 2) {
            jdbcDriverText.setText("oracle.jdbc.driver.OracleDriver");
            dbURLText.setText("jdbc:oracle:thin:@MyDbComputerNameOrIP:1521:ORCL");
        } else if (idx == 3) {
            jdbcDriverText.setText("com.ibm.as400.access.AS400JDBCDriver");
            dbURLText.setText("jdbc:as400://127.0.0.1/demo");
        } else if (idx == 4) {
            jdbcDriverText.setText("com.sybase.jdbc2.jdbc.SybDriver");
            dbURLText.setText("jdbc:sybase:Tds:MyDbComputerNameOrIP:2638");
        } else if (idx == 5) {
            jdbcDriverText.setText("net.sourceforge.jtds.jdbc.Driver");
            dbURLText.setText("jdbc:jtds:sqlserver://MyDbComputerNameOrIP:1433/master");
        } else if (idx == 6) {
            jdbcDriverText.setText("com.microsoft.jdbc.sqlserver.SQLServerDriver");
            dbURLText.setText("jdbc:microsoft:sqlserver://MyDbComputerNameOrIP:1433;databaseName=master");
        } else if (idx == 7) {
            jdbcDriverText.setText("sun.jdbc.odbc.JdbcOdbcDriver");
            dbURLText.setText("jdbc:odbc:sDsn");
        } else if (idx == 8) {
            jdbcDriverText.setText("org.gjt.mm.mysql.Driver");
            dbURLText.setText("jdbc:mysql://MyDbComputerNameOrIP:3306/myDatabaseName");
        } else if (idx == 9) {
            jdbcDriverText.setText("org.postgresql.Driver");
            dbURLText.setText("jdbc:postgresql://MyDbComputerNameOrIP/myDatabaseName");
        }
    }

    /**
     * Returns the settings root holding the last saved values, or null when no project settings
     * were found.
     */
    public XMLNode getXMLNode() {
        return settingsNode;
    }
}
