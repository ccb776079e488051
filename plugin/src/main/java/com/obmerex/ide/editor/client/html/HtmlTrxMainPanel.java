/*
 * An SWT panel with three tabs for editing one HTML transaction XML tree: a detail tab with
 * transaction code, name, referenced server operations, referenced JSP files and document text, a
 * JSP define tab, and a JSP flow map tab. setXMLContent binds the root node, and every later edit
 * writes straight into that tree rather than into a separate model, so the widgets and the node
 * stay in step as the user types. The add and delete handlers keep each reference list and the
 * children of the "jsps" node paired through the list's keyed data, where each item name maps to
 * its node. The profile, dictionary and resource setters mostly forward to the two child panels.
 * setXMLContent has to run before the reference buttons are used, because those handlers and the
 * flow-map tab dereference xmlContent.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel;
import com.obmerex.ide.editor.visualhtml.XMLToHtmlConvertor;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class HtmlTrxMainPanel extends Composite
{
    /**
     * Items are JSP paths relative to the WebContent folder; each item name is also a keyed-data
     * key on this list that maps to its "refJsp" node, which lets delete find the node to remove.
     */
    private List             refJSPList;
    /**
     * Items are operation names of the form trxCode + "SrvOp"; each name is a keyed-data key that
     * maps to its "refSrvOp" node under "jsps".
     */
    private List             refSrvOpList;
    private Text             documentText;

    private Text             trxNameText;
    private Text             trxCodeText;

    private HtmlTrxJspDefinePanel jspDefinePanel;
    private HtmlFlowFramePanel visualFlowPanel;

    /**
     * Project root path with '/' separators, used both as the start folder for the file dialogs
     * and as the prefix cut off chosen files to make relative paths.
     */
    private String           rootPath;

    private XMLNode          dataDictionary;
    /**
     * Root node of the transaction being edited; it stays null until setXMLContent runs, and the
     * modify listeners check for null so that typing before then changes nothing.
     */
    private XMLNode          xmlContent;

    private EditorProfile    dataProfile;

    private XMLNode          jsFunctionNode;
    /**
     * When null, reportProblem prints to standard output instead.
     */
    private BuildProblemReporter reporter;
    private XMLNode          externResourceNode;
    
    public HtmlTrxMainPanel(Composite parent, int style)
    {
        super(parent, style);

        //Setup the Layout
        this.setLayout(new FillLayout());

        // The tabs are added in the order detail, JSP define, flow map, so the flow map is index
        // 2, the index tabItemChanged checks.
        TabFolder tabFolder = new TabFolder(this, SWT.NULL);
        tabFolder.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                tabItemChanged(tabFolder.getSelectionIndex());
            }});
        // Display.getCurrent() returns null off a UI thread, so this constructor has to run on the
        // SWT UI thread.
        tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        TabItem detailTab = new TabItem(tabFolder, SWT.NULL);
        detailTab.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$
        Composite detailComposite = new Composite(tabFolder,SWT.NULL);
        // Four columns: the first row holds code label, code field, name label and name field;
        // below it the server-operation and JSP lists sit side by side, two columns each.
        GridLayout detailLayout = new GridLayout();
        detailLayout.numColumns = 4;
        detailComposite.setLayout(detailLayout);
        detailTab.setControl(detailComposite);

        Label trxCodeLabel = new Label(detailComposite,SWT.NULL);
        trxCodeLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxCode__19")); //$NON-NLS-1$
        trxCodeText = new Text(detailComposite,SWT.BORDER);
        GridData trxCodeData = new GridData();
        trxCodeData.widthHint = 110;
        trxCodeText.setLayoutData(trxCodeData);
        // An empty field passes null instead of an empty string to setAttrValue for "trxCode".
        trxCodeText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                // setXMLContent assigns xmlContent before it calls setText, so the events that
                // setText fires pass this check and write the loaded value back into the same
                // node.
                if (xmlContent == null)
                    return;
                if (trxCodeText.getText().length() > 0)
                    xmlContent.setAttrValue("trxCode",trxCodeText.getText());  //$NON-NLS-1$
                else
                    xmlContent.setAttrValue("trxCode",null);  //$NON-NLS-1$
            }});

        Label trxNameLabel = new Label(detailComposite,SWT.NULL);
        trxNameLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxName__22")); //$NON-NLS-1$
        trxNameText = new Text(detailComposite,SWT.BORDER);
        GridData trxNameData = new GridData();
        trxNameData.widthHint = 154;
        trxNameText.setLayoutData(trxNameData);
        trxNameText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                if (xmlContent == null)
                    return;
                if (trxNameText.getText().length() > 0)
                    xmlContent.setAttrValue("trxName",trxNameText.getText());  //$NON-NLS-1$
                else
                    xmlContent.setAttrValue("trxName",null);  //$NON-NLS-1$
            }});

        Label refSrvOpLabel = new Label(detailComposite,SWT.NULL);
        GridData refSrvOpLabelData = new GridData();
        refSrvOpLabelData.horizontalSpan = 2;
        refSrvOpLabel.setLayoutData(refSrvOpLabelData);
        refSrvOpLabel.setText(Messages.getString("HtmlTrxMainPanel.Server_Transaction_reference_23")); //$NON-NLS-1$

        Label refJspLabel = new Label(detailComposite,SWT.NULL);
        GridData refJspLabelData = new GridData();
        refJspLabelData.horizontalSpan = 2;
        refJspLabel.setLayoutData(refJspLabelData);
        refJspLabel.setText(Messages.getString("HtmlTrxMainPanel.JSPFile_reference_24")); //$NON-NLS-1$

        refSrvOpList = new List(detailComposite,SWT.BORDER);
        GridData refSrvOpListData = new GridData(GridData.FILL_HORIZONTAL);
        refSrvOpListData.heightHint = 160;
        refSrvOpListData.horizontalSpan = 2;
        refSrvOpList.setLayoutData(refSrvOpListData);

        refJSPList = new List(detailComposite,SWT.BORDER);
        GridData refJspListData = new GridData(GridData.FILL_HORIZONTAL);
        refJspListData.heightHint = 160;
        refJspListData.horizontalSpan = 2;
        refJSPList.setLayoutData(refJspListData);

        Composite refSrvOpButtons = new Composite(detailComposite,SWT.NULL);
        GridData refSrvOpButtonsData = new GridData(GridData.FILL_HORIZONTAL);
        refSrvOpButtonsData.horizontalSpan = 2;
        refSrvOpButtons.setLayoutData(refSrvOpButtonsData);
        GridLayout refSrvOpButtonsLayout = new GridLayout();
        refSrvOpButtonsLayout.numColumns = 4;
        refSrvOpButtons.setLayout(refSrvOpButtonsLayout);

        Button addSrvOpButton = new Button(refSrvOpButtons,SWT.NULL);
        addSrvOpButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                addRefSrvOperation();
            }});
        GridData addSrvOpData = new GridData();
        addSrvOpData.widthHint = 80;
        addSrvOpButton.setLayoutData(addSrvOpData);
        addSrvOpButton.setText(Messages.getString("HtmlTrxMainPanel.Add_25")); //$NON-NLS-1$

        Button deleteSrvOpButton = new Button(refSrvOpButtons,SWT.NULL);
        deleteSrvOpButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                deleteRefSrvOperation();
            }});
        GridData deleteSrvOpData = new GridData();
        deleteSrvOpData.widthHint = 80;
        deleteSrvOpButton.setLayoutData(deleteSrvOpData);
        deleteSrvOpButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_26")); //$NON-NLS-1$

        Composite refJspButtons = new Composite(detailComposite,SWT.NULL);
        GridData refJspButtonsData = new GridData(GridData.FILL_HORIZONTAL);
        refJspButtonsData.horizontalSpan = 2;
        refJspButtons.setLayoutData(refJspButtonsData);
        GridLayout refJspButtonsLayout = new GridLayout();
        refJspButtonsLayout.numColumns = 4;
        refJspButtons.setLayout(refJspButtonsLayout);

        Button addJspButton = new Button(refJspButtons,SWT.NULL);
        addJspButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                addRefJSPFile();
            }});
        GridData addJspData = new GridData();
        addJspData.widthHint = 80;
        addJspButton.setLayoutData(addJspData);
        addJspButton.setText(Messages.getString("HtmlTrxMainPanel.Add_27")); //$NON-NLS-1$

        Button deleteJspButton = new Button(refJspButtons,SWT.NULL);
        deleteJspButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                deleteRefJSPFile();
            }});
        GridData deleteJspData = new GridData();
        deleteJspData.widthHint = 80;
        deleteJspButton.setLayoutData(deleteJspData);
        deleteJspButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_28")); //$NON-NLS-1$

        Label documentLabel = new Label(detailComposite,SWT.NULL);
        GridData documentLabelData = new GridData();
        documentLabelData.horizontalSpan = 4;
        documentLabel.setLayoutData(documentLabelData);
        documentLabel.setText(Messages.getString("HtmlTrxMainPanel.Document__29")); //$NON-NLS-1$
        // Multi-line, scrollable, and spans all four columns with FILL_BOTH so it takes the space
        // left below the lists.
        documentText = new Text(detailComposite,SWT.H_SCROLL|SWT.V_SCROLL|SWT.MULTI|SWT.BORDER);
        GridData documentData = new GridData(GridData.FILL_BOTH);
        documentData.horizontalSpan = 4;
        documentText.setLayoutData(documentData);
        // The whole text is passed to setDocument on every keystroke; no separate save step copies
        // it.
        documentText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                if (xmlContent == null)
                    return;
                xmlContent.setDocument(documentText.getText());
            }});


        // JSP define panel
        TabItem jspDefineTab = new TabItem(tabFolder, SWT.NULL);
        jspDefineTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30")); //$NON-NLS-1$
        jspDefinePanel = new HtmlTrxJspDefinePanel(tabFolder,SWT.NULL);
        jspDefineTab.setControl(jspDefinePanel);

        // JSP flow map panel
        TabItem visualFlowTab = new TabItem(tabFolder, SWT.NULL);
        visualFlowTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31")); //$NON-NLS-1$
        visualFlowPanel = new HtmlFlowFramePanel(tabFolder,SWT.NULL);
        visualFlowTab.setControl(visualFlowPanel);
    }
    public void dispose()
    {
        super.dispose();
    }

    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Standalone harness: it loads profiles and sample files, runs the event loop until the shell
     * closes, and then writes the edited tree, one HTML file per "jsp" child and a transitions
     * file.
     */
    public static void main(String argv[])
    {

        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setText(Messages.getString("HtmlTrxMainPanel.HTML_Trx_define_Frame_32")); //$NON-NLS-1$

        HtmlTrxMainPanel test = new HtmlTrxMainPanel(shell,SWT.BORDER);

        XMLNode xmlContent = null;
        try
        {
            String fileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            EditorProfile aDataProfile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
            test.setDataDictionaryEditorProfile(aDataProfile);
            EditorProfile jspProfile = (EditorProfile)xmlLoader.loadXMLFile("/profiles/htmlEditorProfile.xml"); //$NON-NLS-1$
            test.setJSPFileEditorProfile(jspProfile);
            EditorProfile htmlFlowProfile = (EditorProfile)xmlLoader.loadXMLFile("/profiles/htmlFlowProfile.xml"); //$NON-NLS-1$
            test.setHtmlFlowEditorProfile(htmlFlowProfile);

            // A new loader with the element maker is used because the data files hold plain XML
            // nodes, not editor profiles.
            xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            XMLNode node = (XMLNode)xmlLoader.loadXMLFile(
                    "/dataDictionary.xml"); //$NON-NLS-1$
            test.setDataDictionary(node);

            xmlContent = (XMLNode)xmlLoader.loadXMLFile(
                    "/htmlTrx.htx"); //$NON-NLS-1$
            test.setXMLContent(xmlContent);

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        shell.open();

        while(!shell.isDisposed())
        {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Saving after the display is disposed still works, because every edit was already written
        // into the xmlContent tree by the listeners.
        display.dispose();

        //Save the new content
        try
        {
            StringBuffer xmlBuffer = new StringBuffer();
            xmlContent.toXMLContent(0,xmlBuffer);
            FileWriter fileWriter = new FileWriter("newHtmlTrx.htx");  //$NON-NLS-1$
            fileWriter.write(xmlBuffer.toString());
            fileWriter.close();

            //Now output to JSP and transition file.
            XMLNode transNode = new XMLNode();
            transNode.setNodeName("transitions");
            String trxCode = xmlContent.getAttrValue("trxCode");
            XMLNode node = xmlContent.getChild("jsps");
            // Children of "jsps" are handled by node name: "refSrvOp" entries are collected into
            // the transitions node, "jsp" entries are turned into HTML files, and any other child,
            // such as "refJsp", is skipped.
            for (int i=0;i<node.getChilds().size();i++)
            {
                XMLNode jspNode = (XMLNode)node.getChilds().elementAt(i);
                if (jspNode.getNodeName().equals("refSrvOp"))
                {
                    transNode.add(jspNode);
                }
                else if (jspNode.getNodeName().equals("jsp"))
                {
                    // Each JSP gets a new convertor, given the transaction code as its client op
                    // id; the output goes to a file named by the node's "name" attribute.
                    XMLToHtmlConvertor convertor = new XMLToHtmlConvertor();
                    convertor.setClientOpId(trxCode);
                    String htmlContent = convertor.convertXMLNodeToHtml(jspNode);
                    String fileName = jspNode.getAttrValue("name");
                    FileWriter htmlFileWriter = new FileWriter(fileName);
                    htmlFileWriter.write(htmlContent);
                    htmlFileWriter.close();
                }
            }
            StringBuffer transBuffer = new StringBuffer();
            transNode.toXMLContent(0,transBuffer);
            // The transitions file is named after the transaction code; for example, trxCode "T01"
            // gives "T01.xml".
            FileWriter transWriter = new FileWriter(trxCode+".xml");
            transWriter.write(transBuffer.toString());
            transWriter.close();

        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Called on every tab selection; it reloads the flow panel from the current "jsps" node each
     * time the flow map tab is shown, so changes made in the other tabs appear there. Exceptions,
     * such as none when no content is bound, are printed and not passed on.
     */
    final void tabItemChanged(int dstIdx)
    {
        try
        {
            if (dstIdx == 2)
            {
                XMLNode jspsNode = xmlContent.getChild("jsps");
                visualFlowPanel.setXMLContent(jspsNode);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick a .mtx file, reads its root "trxCode" attribute, and adds a "refSrvOp"
     * child named trxCode + "SrvOp" under "jsps" with the file path relative to the root. For
     * example, trxCode "T01" gives "T01SrvOp".
     */
    final void addRefSrvOperation()
    {
        String opName = null;
        String extensions[] = {"*.mtx"};   //$NON-NLS-1$
        FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN);
        System.out.println("RootPath:"+rootPath);      //$NON-NLS-1$
        if (rootPath != null)
            fileDialog.setFilterPath(rootPath+"/designFiles/MCITrxs"); //$NON-NLS-1$
        else
            fileDialog.setFilterPath("./designFiles/MCITrxs");         //$NON-NLS-1$
        fileDialog.setFilterExtensions(extensions);
        String fileName = fileDialog.open();
        if (fileName == null)
            return;

        // Load XML Contents
        try
        {
            XMLElementObjectMaker maker = new XMLElementObjectMaker();
            XMLLoader loader = new XMLLoader();
            loader.addObjectMaker(maker);
            XMLNode aNode = (XMLNode)loader.loadXMLFile(fileName);
            // A file that cannot be loaded or has no trxCode shows an error and leaves opName
            // null, so the check below returns without adding anything.
            if (aNode == null)
            {
                MessageDialog.openError(getShell(), "Error", "Invalide MCI Transaction define file!");
                return;
            }
            String trxCode = aNode.getAttrValue("trxCode");
            if (trxCode == null)
            {
                MessageDialog.openError(getShell(), "Error", "Invalide MCI Transaction define file [trxCode] not defined!");
                return;
            }
            opName = trxCode+"SrvOp";
        }
        catch(Exception e)
        {
            MessageDialog.openError(getShell(), "Error", "Invalide MCI Transaction define file!");
        }
        if (opName == null || opName.length() == 0)
            return;

        // check the op name
        for (int i=0;i<refSrvOpList.getItemCount();i++)
        {
            // An operation name already in the list ends the method without a change, so the same
            // operation is never added twice.
            if (opName.equals(refSrvOpList.getItem(i)))
                return;
        }
        // Add the op name
        XMLNode refOpNode = new XMLNode();
        refOpNode.setNodeName("refSrvOp");    //$NON-NLS-1$
        refOpNode.setAttrValue("name",opName);    //$NON-NLS-1$

        // Backslashes become '/' so Windows dialog paths compare with checkPath's '/' boundary
        // test.
        fileName = fileName.replace('\\','/');
        String relPath = rootPath;
        // A null root path is rejected here, which also protects the substring below.
        if (relPath == null || !checkPath(relPath, fileName))
        {
            MessageDialog.openError(getShell(), "Error", "Please select the MCI Trx file from project's workspace path!");
            return;
        }
        // rootPath has no trailing '/', so the stored path keeps its leading slash; for example,
        // root "/ws/prj" and file "/ws/prj/designFiles/MCITrxs/a.mtx" give
        // "/designFiles/MCITrxs/a.mtx".
        refOpNode.setAttrValue("fileName", fileName.substring(rootPath.length()));

        XMLNode jspsNode = xmlContent.getChild("jsps");  //$NON-NLS-1$
        jspsNode.add(refOpNode);

        // The list item and the node are added together; deleteRefSrvOperation depends on the
        // keyed data to find the node again.
        refSrvOpList.add(opName);
        refSrvOpList.setData(opName,refOpNode);
    }
    final void deleteRefSrvOperation()
    {
        // The list is single-select, since SWT defaults to SINGLE when MULTI is not given, so at
        // most one name comes back.
        String[] opNames = refSrvOpList.getSelection();
        if (opNames.length == 0)
            return;

        // The selected name is the key set by setData in the add method or in setXMLContent; the
        // node is detached from "jsps" before the list item is removed.
        XMLNode refOpNode = (XMLNode)refSrvOpList.getData(opNames[0]);
        XMLNode jspsNode = xmlContent.getChild("jsps");  //$NON-NLS-1$
        jspsNode.remove(refOpNode);

        refSrvOpList.remove(opNames[0]);
    }

    final void addRefJSPFile()
    {
        String extensions[] = {"*.jsp"};  //$NON-NLS-1$
        FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN);
        System.out.println("RootPath:"+rootPath);      //$NON-NLS-1$
        if (rootPath != null)
            fileDialog.setFilterPath(rootPath+"/WebContent"); //$NON-NLS-1$
        else
            fileDialog.setFilterPath("./WebContent");         //$NON-NLS-1$
        fileDialog.setFilterExtensions(extensions);
        String fileName = fileDialog.open();
        if (fileName == null)
            return;
        fileName = fileName.replace('\\','/');
        // This prefix ends with '/', so checkPath accepts the file through its endsWith test, and
        // the stored name has no leading slash.
        String relPath = rootPath+"/WebContent/";
        if (!checkPath(relPath, fileName))
        {
            MessageDialog.openError(getShell(), "Error", "Please select the JSP file from project's workspace path!");
            return;
        }
        // For example, root "/ws/prj" and file "/ws/prj/WebContent/sub/a.jsp" give "sub/a.jsp"; an
        // empty result means nothing was picked below the folder.
        String jspName = fileName.substring(relPath.length());
        if (jspName.length() == 0)
            return;

        // check the jsp name
        for (int i=0;i<refJSPList.getItemCount();i++)
        {
            if (jspName.equals(refJSPList.getItem(i)))
                return;
        }
        // Add the jsp reference
        XMLNode refJspNode = new XMLNode();
        // A "refJsp" node stores only the relative name, not a file path as "refSrvOp" does.
        refJspNode.setNodeName("refJsp");             //$NON-NLS-1$
        refJspNode.setAttrValue("name",jspName);      //$NON-NLS-1$

        XMLNode jspsNode = xmlContent.getChild("jsps");  //$NON-NLS-1$
        jspsNode.add(refJspNode);

        refJSPList.add(jspName);
        refJSPList.setData(jspName,refJspNode);
    }

    /**
     * Same removal order as deleteRefSrvOperation: the node is looked up through the keyed data
     * and removed from "jsps", then the list item is removed.
     */
    final void deleteRefJSPFile()
    {
        String[] jspNames = refJSPList.getSelection();
        if (jspNames.length == 0)
            return;

        XMLNode refJspNode = (XMLNode)refJSPList.getData(jspNames[0]);
        XMLNode jspsNode = xmlContent.getChild("jsps");  //$NON-NLS-1$
        jspsNode.remove(refJspNode);

        refJSPList.remove(jspNames[0]);
    }

    // Setup the content
    public void setRootPath(String rootPath)
    {
        // setup the root path for this
        this.rootPath = rootPath;
        // The define panel gets the same root, so it resolves its own files against the same
        // project folder.
        jspDefinePanel.setRootPath(rootPath);
    }

    /**
     * Kept here for getJSFunctionNode and also passed to the define panel.
     */
    public void setJSFunctionNode(XMLNode node)
    {
        this.jsFunctionNode = node;
        jspDefinePanel.setJSFunctionNode(node);
    }
    public XMLNode getJSFunctionNode()
    {
        return jsFunctionNode;
    }

    /**
     * The fields are filled only for attributes that exist; an absent attribute leaves the field's
     * current text as it is.
     */
    public void setXMLContent(XMLNode node)
    {
        xmlContent = node;
        XMLNode jspsNode = node.getChild("jsps");
        String trxName = node.getAttrValue("trxName");   //$NON-NLS-1$
        String trxCode = node.getAttrValue("trxCode");   //$NON-NLS-1$
        String document = node.getDocument();

        if (trxName != null)
            trxNameText.setText(trxName);
        if (trxCode != null)
            trxCodeText.setText(trxCode);
        if (document != null)
            documentText.setText(document);

        // A transaction with no "jsps" child gets a new one with default position and size
        // attributes (0, 0, 900, 600), so both child panels always receive a non-null node.
        if (jspsNode == null)
        {
            jspsNode = new XMLNode();
            jspsNode.setNodeName("jsps");  //$NON-NLS-1$
            node.add(jspsNode);
            jspsNode.setAttrValue("x","0");       //$NON-NLS-1$  //$NON-NLS-2$
            jspsNode.setAttrValue("y","0");       //$NON-NLS-1$  //$NON-NLS-2$
            jspsNode.setAttrValue("width","900"); //$NON-NLS-1$  //$NON-NLS-2$
            jspsNode.setAttrValue("height","600"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Both JSP tabs work on this same "jsps" node, so their edits and the reference lists
        // share one child set.
        jspDefinePanel.setXMLContent(jspsNode);

        Vector childs = jspsNode.getChilds();
        if (childs == null)
            return;
        // Only "refSrvOp" and "refJsp" children fill the two lists, each with its name as both the
        // item and the data key; other children, such as "jsp", are left for the define and flow
        // panels.
        for (int i=0;i<childs.size();i++)
        {
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            String nodeName = aNode.getNodeName();
            if ("refSrvOp".equals(nodeName))  //$NON-NLS-1$
            {
                String opName = aNode.getAttrValue("name");
                refSrvOpList.add(opName);
                refSrvOpList.setData(opName,aNode);
            }
            else if ("refJsp".equals(nodeName))  //$NON-NLS-1$
            {
                String jspName = aNode.getAttrValue("name");
                refJSPList.add(jspName);
                refJSPList.setData(jspName,aNode);
            }
        }

    }

    /**
     * The data dictionary profile goes to both child panels; the function, pattern, JSP file and
     * flow setters below each forward to just one of them.
     */
    public void setDataDictionaryEditorProfile(EditorProfile profile)
    {
        dataProfile = profile;
        jspDefinePanel.setDataDictionaryEditorProfile(profile);
        visualFlowPanel.setDataEditorProfile(profile);
    }

    public void setFunctionProfile(EditorProfile profile)
    {
        visualFlowPanel.setFunctionProfile(profile);
    }

    public void setFunctionXMLNode(XMLNode node)
    {
        visualFlowPanel.setFunctionNode(node);
    }

    public void setPatternNode(XMLNode node)
    {
        jspDefinePanel.setPatternNode(node);
    }

    public void setPatternProfile(EditorProfile profile)
    {
        jspDefinePanel.setPatternProfile(profile);
    }

    public void setJSPFileEditorProfile(EditorProfile profile)
    {
        jspDefinePanel.setJSPFileEditorProfile(profile);
    }

    public void setHtmlFlowEditorProfile(EditorProfile profile)
    {
        visualFlowPanel.setEditorProfile(profile);
    }

    /**
     * The same dictionary node is shared by both child panels.
     */
    public void setDataDictionary(XMLNode node)
    {
        dataDictionary = node;
        jspDefinePanel.setDataDictionary(node);
        visualFlowPanel.setDataDictionary(node);
    }

    // error report system
    public void setProblemReporter(BuildProblemReporter reporter)
    {
        // Problems go to this reporter from now on; null brings back the console fallback in
        // reportProblem.
        this.reporter = reporter;
    }
    /**
     * With no reporter set, only type, message and location are printed, in the form
     * "[type]msg:location", for example "[2]Missing:jsp1"; fileName and the exception are dropped.
     */
    public void reportProblem(int type,String msg,String location,
            String fileName,Exception e)
    {
        if (reporter!= null)
        {
            reporter.reportProblem(type, msg, location, fileName, e);
        }
        else
        {
            System.out.println("["+type+"]"+msg+":"+location);
        }
    }

    public void setProject(IProject prj)
    {
        jspDefinePanel.setProject(prj);
    }

    /**
     * Returns true when fileName starts with rootPath and the match ends at a '/'. When rootPath
     * holds a colon, as in a drive path, the first characters are compared without regard to case
     * and the rest is searched with case kept. For example, "c:/ws/prj" matches
     * "C:/ws/prj/WebContent/a.jsp".
     */
    private boolean checkPath(String rootPath, String fileName)
    {
        int idx = 0;
        // Any colon, not just one in the second position, switches to the drive-letter branch.
        int colonIdx = rootPath.indexOf(":");
        if (colonIdx != -1)
        {
            char rootDrive = rootPath.charAt(0);
            rootDrive = Character.toLowerCase(rootDrive);
            char fileDrive = fileName.charAt(0);
            fileDrive = Character.toLowerCase(fileDrive);
            if (rootDrive != fileDrive)
                return false;

            // After the first character, the rest of the root must appear at index 0 of the rest
            // of the file path.
            String rootRest = rootPath.substring(1);
            String fileRest = fileName.substring(1);
            idx = fileRest.indexOf(rootRest);
        }
        else
            idx = fileName.indexOf(rootPath);

        // An index other than 0, including -1 for not found, means the file is not under the root.
        if (idx != 0)
            return false;

        // The boundary test rejects sibling folders that share a prefix: root "c:/ws/prj" and file
        // "C:/ws/prj2/a.mtx" match at index 0, but the character at 9 is '2', not '/', so the
        // result is false.
        return rootPath.endsWith("/") || fileName.length() == rootPath.length()
            || fileName.charAt(rootPath.length()) == '/';
    }
    public XMLNode getExternResource()
    {
        return this.externResourceNode;
    }

    /**
     * Stored for getExternResource and shared with both child panels.
     */
    public void setExternResource(XMLNode node)
    {
        this.externResourceNode = node;
        jspDefinePanel.setExternResource(node);
        visualFlowPanel.setExternResource(node);
    }
    /**
     * Only the define panel receives the transaction file name.
     */
    public void setHtmlTrxFileName(String fileName)
    {
        jspDefinePanel.setHtmlTrxFileName(fileName);
    }
}
