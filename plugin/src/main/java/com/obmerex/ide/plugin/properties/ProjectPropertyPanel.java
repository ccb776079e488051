/*
 * Builds a two-column SWT form for a project's IDE settings and moves values between its widgets
 * and an IDEProjectSettings object made from an XMLNode. On load, values flow from the node into
 * the settings object and then into the widgets. On save, performOk copies the widgets into the
 * settings, and then the node is written out either through IDEContent or straight into a file.
 * setProjectSettingNode must run before performOk or either save method, because it sets both
 * fields they use; until then those fields are null. performDefaults, reset and loadDefaultValues
 * only rewrite the widgets, so defaults are kept only after a later save.
 */
package com.obmerex.ide.plugin.properties;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import java.io.FileOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This UI class is the main class for handling the property page of the
 * selected project. It provides the UI layout for all layout items regarding
 * project
 * 
 */

public class ProjectPropertyPanel extends Composite {
    /**
     * There is one text field per path setting: setProjectSettingNode fills each one from the
     * matching getter, and performOk reads it back through the matching setter.
     */
    private Text htmlJspRootPathText;
    private Text kjavaLogicPathText;
    private Text wmlLogicPathText;
    private Text htmlLogicPathText;
    private Text businessLogicPathText;
    private Text rootPathText;
    private Text kjavaJspRootPathText;
    private Text wmlJspRootPathText;
    private Text jspRootPathText;
    private Text webContentRootPathText;
    private Text contentDivIDText;

    private Text xmlEncodeText;

    /**
     * Both checkbox states are stored by performOk as the strings "true" or "false".
     */
    private Button useIdeLayoutButton;
    private Button setXmlEncodeButton;

    /**
     * Created from prjSettingNode in setProjectSettingNode. The two fields belong together, since
     * performOk edits prjSettings while the save methods write prjSettingNode.
     */
    private IDEProjectSettings prjSettings;

    private XMLNode prjSettingNode;

    public ProjectPropertyPanel(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout();
        // Every row is a label in column one and its widget in column two, so widgets must be
        // added in pairs and in display order. A widget without a partner shifts every later row
        // by one cell.
        layout.numColumns = 2;
        setLayout(layout);

        Label globalsettingsLabel = new Label(this, SWT.NONE);
        // Section headings span both columns, so they take a row of their own without a partner
        // widget.
        globalsettingsLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
                false, false, 2, 1));
        globalsettingsLabel
                .setText(Messages.getString("ProjectPropertyPanel.globalSettings"));

        // This empty label fills column one so that the checkbox lands in the widget column.
        new Label(this, SWT.NONE);
        setXmlEncodeButton = new Button(this, SWT.CHECK);
        setXmlEncodeButton
                .setText(Messages.getString("ProjectPropertyPanel.manuallyLabel"));

        Label xmlEncodeLabel = new Label(this, SWT.NONE);
        xmlEncodeLabel.setLayoutData(new GridData());
        xmlEncodeLabel
                .setText(Messages.getString("ProjectPropertyPanel.xmlEncode"));

        xmlEncodeText = new Text(this, SWT.BORDER);
        GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        // The cell grabs extra horizontal space, but BEGINNING alignment keeps the field at its
        // width hint instead of stretching it; the other fields below follow the same pattern.
        gridData.widthHint = 140;
        xmlEncodeText.setLayoutData(gridData);

        /* /// Text Area Begin */

        Label settingsFileRootLabel = new Label(this, SWT.NONE);
        settingsFileRootLabel.setText(Messages
                .getString("ProjectPropertyPanel.settingsRootPath")); //$NON-NLS-1$
        rootPathText = new Text(this, SWT.BORDER);
        // Unlike the other fields, this one uses FILL with no width hint, so it takes the full
        // width of its column.
        rootPathText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false,
                false));

        Label businessLogicPathLabel = new Label(this, SWT.NONE);
        businessLogicPathLabel.setText(Messages
                .getString("ProjectPropertyPanel.businessLogicPath")); //$NON-NLS-1$
        businessLogicPathText = new Text(this, SWT.BORDER);
        GridData businessLogicPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        businessLogicPathData.widthHint = 160;
        businessLogicPathText.setLayoutData(businessLogicPathData);

        Label htmlLogicPathLabel = new Label(this, SWT.NONE);
        htmlLogicPathLabel.setText(Messages
                .getString("ProjectPropertyPanel.htmlLogicPath")); //$NON-NLS-1$
        htmlLogicPathText = new Text(this, SWT.BORDER);
        GridData htmlLogicPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        htmlLogicPathData.widthHint = 160;
        htmlLogicPathText.setLayoutData(htmlLogicPathData);

        Label wmlLogicPathLabel = new Label(this, SWT.NONE);
        wmlLogicPathLabel.setText(Messages
                .getString("ProjectPropertyPanel.wmlLogicPath")); //$NON-NLS-1$
        wmlLogicPathText = new Text(this, SWT.BORDER);
        GridData wmlLogicPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        wmlLogicPathData.widthHint = 160;
        wmlLogicPathText.setLayoutData(wmlLogicPathData);

        Label kjavaLogicPathLabel = new Label(this, SWT.NONE);
        kjavaLogicPathLabel.setText(Messages
                .getString("ProjectPropertyPanel.kjavaLogicPath")); //$NON-NLS-1$
        kjavaLogicPathText = new Text(this, SWT.BORDER);
        GridData kjavaLogicPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        kjavaLogicPathData.widthHint = 160;
        kjavaLogicPathText.setLayoutData(kjavaLogicPathData);
        // Done Text Area



        Label webSettingsLabel = new Label(this, SWT.NONE);
        webSettingsLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false,
                false, 2, 1));
        webSettingsLabel
                .setText(Messages.getString("ProjectPropertyPanel.webSettings"));

        new Label(this, SWT.NONE);
        useIdeLayoutButton = new Button(this, SWT.CHECK);
        useIdeLayoutButton
                .setText(Messages.getString("ProjectPropertyPanel.useIDELayout"));

        Label contentDivIdLabel = new Label(this, SWT.NONE);
        contentDivIdLabel.setText(Messages.getString("ProjectPropertyPanel.contentDivID"));
        contentDivIDText = new Text(this, SWT.BORDER);
        GridData contentDivIdData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
        		false);
        contentDivIdData.widthHint = 109;
        contentDivIDText.setLayoutData(contentDivIdData);

        Label webContentRootLabel = new Label(this, SWT.NONE);
        webContentRootLabel.setText(Messages
                .getString("ProjectPropertyPanel.webContentRootPath")); //$NON-NLS-1$
        webContentRootPathText = new Text(this, SWT.BORDER);
        GridData webContentRootPathData = new GridData(GridData.BEGINNING, GridData.CENTER,
                true, false);
        webContentRootPathData.widthHint = 200;
        webContentRootPathText.setLayoutData(webContentRootPathData);

        Label jspRootPathLabel = new Label(this, SWT.NONE);
        jspRootPathLabel.setText(Messages
                .getString("ProjectPropertyPanel.jspRootPath")); //$NON-NLS-1$
        jspRootPathText = new Text(this, SWT.BORDER);
        GridData jspRootPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        jspRootPathData.widthHint = 200;
        jspRootPathText.setLayoutData(jspRootPathData);

        Label htmlJspPathLabel = new Label(this, SWT.NONE);
        htmlJspPathLabel.setText(Messages
                .getString("ProjectPropertyPanel.htmlJspRootPath")); //$NON-NLS-1$
        htmlJspRootPathText = new Text(this, SWT.BORDER);
        GridData htmlJspRootPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        htmlJspRootPathData.widthHint = 150;
        htmlJspRootPathText.setLayoutData(htmlJspRootPathData);

        Label wmlJspRootLabel = new Label(this, SWT.NONE);
        wmlJspRootLabel.setText(Messages
                .getString("ProjectPropertyPanel.wmlJspRootPath")); //$NON-NLS-1$
        wmlJspRootPathText = new Text(this, SWT.BORDER);
        GridData wmlJspRootPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        wmlJspRootPathData.widthHint = 150;
        wmlJspRootPathText.setLayoutData(wmlJspRootPathData);

        Label kjavaJspRootLabel = new Label(this, SWT.NONE);
        kjavaJspRootLabel.setText(Messages
                .getString("ProjectPropertyPanel.kjavaJspRootPath")); //$NON-NLS-1$
        kjavaJspRootPathText = new Text(this, SWT.BORDER);
        GridData kjavaJspRootPathData = new GridData(GridData.BEGINNING, GridData.CENTER, true,
                false);
        kjavaJspRootPathData.widthHint = 150;
        kjavaJspRootPathText.setLayoutData(kjavaJspRootPathData);
    }

    public void setProjectSettingNode(XMLNode node) {
        this.prjSettingNode = node;
        // The settings object is rebuilt from the given node on every call.
        this.prjSettings = new IDEProjectSettings(node);
        this.rootPathText.setText(prjSettings.getSettingsRootPath());
        this.businessLogicPathText.setText(prjSettings.getBusinessLogicPath());
        this.htmlLogicPathText.setText(prjSettings.getHtmlLogicPath());
        this.wmlLogicPathText.setText(prjSettings.getWmlLogicPath());
        this.kjavaLogicPathText.setText(prjSettings.getKjavaLogicPath());
        this.webContentRootPathText.setText(prjSettings.getWebContentPath());
        this.jspRootPathText.setText(prjSettings.getJspRootPath());
        this.kjavaJspRootPathText.setText(prjSettings.getKJavaJspPath());
        this.htmlJspRootPathText.setText(prjSettings.getHtmlJspPath());
        this.wmlJspRootPathText.setText(prjSettings.getWmlJspPath());
        
        // The boolean getters drive the checkbox states directly, and the encoding text is loaded
        // whether or not its checkbox is ticked.
        this.setXmlEncodeButton.setSelection(prjSettings.getSetXMLEncodeManually());
        this.xmlEncodeText.setText(prjSettings.getXMLEncoding());
        this.useIdeLayoutButton.setSelection(prjSettings.getUseIDELayout());
        this.contentDivIDText.setText(prjSettings.getContentDivID());
    }

    public boolean performOk() {
        // Copies every widget into the settings. It needs setProjectSettingNode to have run, or
        // prjSettings is null and this throws NullPointerException. Nothing is validated, so the
        // result is always true.
        prjSettings.setSettingsRootPath(rootPathText.getText());
        prjSettings.setBusinessLogicPath(businessLogicPathText.getText());
        prjSettings.setHtmlLogicPath(htmlLogicPathText.getText());
        prjSettings.setWmlLogicPath(wmlLogicPathText.getText());
        prjSettings.setKjavaLogicPath(kjavaLogicPathText.getText());

        prjSettings.setWebContentPath(webContentRootPathText.getText());
        prjSettings.setJspRootPath(jspRootPathText.getText());
        prjSettings.setKJavaJspPath(kjavaJspRootPathText.getText());
        prjSettings.setHtmlJspPath(htmlJspRootPathText.getText());
        prjSettings.setWmlJspPath(wmlJspRootPathText.getText());
        
        // A ticked box is stored as "true" and an empty one as "false".
        prjSettings.setSetXMLEncodeManually(String.valueOf(setXmlEncodeButton.getSelection()));
        prjSettings.setXMLEncoding(xmlEncodeText.getText());
        prjSettings.setUseIDELayout(String.valueOf(useIdeLayoutButton.getSelection()));
        prjSettings.setContentDivID(contentDivIDText.getText());
        return true;
    }

    public void performDefaults() {

        // Only the widgets change here; prjSettings and the node stay as they were until performOk
        // runs. All path defaults are relative strings, e.g. "WEB-INF/server" for the settings
        // root.
        String value = "WEB-INF/server";
        rootPathText.setText(value);
        value = "operations";
        businessLogicPathText.setText(value);
        value = "htmlTrans";
        htmlLogicPathText.setText(value);
        value = "wmlTrans";
        wmlLogicPathText.setText(value);
        value = "kjavaTrans";
        kjavaLogicPathText.setText(value);

        value = "WebContent";
        webContentRootPathText.setText(value);
        value = "WEB-INF/jsp";
        jspRootPathText.setText(value);
        value = "kjava";
        kjavaJspRootPathText.setText(value);
        value = "html";
        htmlJspRootPathText.setText(value);
        value = "wml";
        wmlJspRootPathText.setText(value);
        
        value = "true";
        setXmlEncodeButton.setSelection(true);
        // The encoding default is the JVM's file.encoding system property, so it can differ from
        // one machine to another.
        value = System.getProperty("file.encoding");
        xmlEncodeText.setText(value);
        value = "true";
        useIdeLayoutButton.setSelection(true);
        value = "content";
        contentDivIDText.setText(value);
    }

    /**
     * OK of the project panel: copies the widgets into the settings and saves them as the
     * project's EMPPrj.xml (type 35).
     */
    public void saveTheProjectInfo(IProject project) {
        // performOk runs first so that the settings hold the current widget values before
        // prjSettingNode is handed to IDEContent.
        performOk();
        IDEContent.saveSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE, prjSettingNode);
    }

    /**
     * OK of the older project panel: copies the widgets into the settings and writes them into
     * the given file, in the IDE encoding. Write errors are ignored.
     */
    public void saveFileContent(IResource resource) {
        performOk();
        try {
            StringBuffer strBuf = new StringBuffer();
            // The node is serialised into the buffer before the file is opened, so an exception
            // here leaves the existing file unchanged.
            prjSettingNode.toXMLContent(0, strBuf);
            // Opening the stream truncates the file at the resource's local path on disk; the
            // workspace is told about it only by the refresh below.
            FileOutputStream fo = new FileOutputStream(resource.getLocation().toOSString());
            try {
                fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
            } finally {
                // Closed in finally so the handle is released even when write throws; that
                // exception still reaches the outer catch.
                fo.close();
            }
            // Refreshes only this resource (DEPTH_ZERO) so the workspace notices a change made
            // outside its API. It is skipped if any earlier step threw.
            resource.refreshLocal(IResource.DEPTH_ZERO, null);
        } catch (Exception e) {
        }
    }

    /**
     * The "default" buttons of the project panels: the same as performDefaults.
     */
    public void reset() {
        performDefaults();
    }

    public void loadDefaultValues() {
        // Has the same effect as reset: both only fill the widgets.
        performDefaults();
    }

    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
