/*
 * Shows a database-table panel for one workspace project and opens that project's JDBC connection
 * on request. The constructor fills the composite with a TableViewProcedureSelectPanel that
 * receives the current project, and setSelectedProject keeps that inner panel's project in step
 * with this one. connect2DB reads the driver class, URL, user name and password from the project's
 * settings node, then loads, instantiates and registers the driver. It opens the connection inside
 * a progress dialog and passes it back to the inner panel on the UI thread. Connection errors are
 * shown in an error dialog.
 */
package com.obmerex.ide.plugin.views.table;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DBTablesPanel extends Composite{
    private IProject project;

    private TableViewProcedureSelectPanel panel;

    /**
     * Construct a DBTablesPanel
     *
     * @param parent     parent composite
     * @param prj       project whose database settings are used
     * @param style     panel style
     *
     */
    public DBTablesPanel(Composite parent, IProject prj, int style) {
        super(parent, style);
        this.project = prj;
        this.setLayout(new FillLayout());
        // The project may be null here when the view found no matching project; the inner panel
        // gets whatever was passed.
        panel = new TableViewProcedureSelectPanel(this,SWT.NONE,project);
    }

    /**
     **  connect to the database configured in the project settings
     **/
    public void connect2DB( final IProject prj){
            // Failures outside the runnable's inner try reach the outer catches; a failed connection is
            // reported inside the runnable.
            try {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
                IRunnableWithProgress thread = new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // These reads sit outside the inner try, so a failure here is reported
                        // by the outer catch, not by the error dialog below.
                        IDEProjectSettings settings = IDEContent.getPRJSettings(prj);
                        String driverName = settings.getSettingsNode().findChild("driverName").getNodeValue();
                        String dbURL = settings.getSettingsNode().findChild("dbURL").getNodeValue();
                        String userId = settings.getSettingsNode().findChild("userName").getNodeValue();
                        String password = settings.getSettingsNode().findChild("password").getNodeValue();
                        try {
                            // Any driver that cannot be loaded, instantiated, registered or
                            // connected lands in the catch below, which reports it in a dialog
                            // instead of rethrowing.
                            Class driverClass = Class.forName(driverName);
                            Driver drv = (Driver) driverClass.newInstance();
                            DriverManager.registerDriver(drv);
                            // Declared final so the deferred UI runnable can capture it.
                            final Connection connection = DriverManager.getConnection(dbURL, userId, password);

                            // The runnable runs off the UI thread because the dialog forks, and
                            // SWT widgets may only be touched on the UI thread, so the handoff is
                            // queued with asyncExec.
                            Display.getDefault().asyncExec(new Runnable(){
                                public void run() {
                                    panel.setDBConnection(connection);
                                }
                            });
                        } catch (Exception e) {
                            // The text is copied into a final local so the deferred dialog
                            // runnable can use it after this method returns.
                            final String message = e.toString();
                            Display.getDefault().asyncExec(new Runnable(){
                                public void run() {
                                    MessageDialog.openError(getShell(),"ERROR","DB Connection failed:"+message);
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                };
                // The first true runs the work in a separate thread and the second shows a cancel
                // button; the call returns once the runnable finishes.
                dialog.run(true,true, thread);
            } catch (InvocationTargetException e) {
                // getTargetException unwraps the exception thrown inside the runnable, such as a
                // failure while reading the settings.
                MessageDialog.openError(getShell(),"ERROR","DB Connection failed:"+e.getTargetException());
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }
    public void dispose(){
        super.dispose();
    }
    /**
     * Override checkSubclass to allow subclassing of this class
     */
    protected void checkSubclass() {
    }

    public void setSelectedProject(IProject prj){
        this.project = prj;
        this.panel.setProject(prj);
    }

}
