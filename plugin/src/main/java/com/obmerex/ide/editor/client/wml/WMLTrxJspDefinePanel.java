/*
 * Edits the list of JSP definitions held as jsp child nodes of an XML content node, and keeps the
 * matching WML JSP files on disk in step with them. setXMLContent fills the table, and selecting a
 * row copies that node's name, description and encoding into the text fields. The create, update
 * and delete actions validate those fields and change the file under WebContent, or under the
 * subfolder named by the parent node's classify attribute. They change the node and its row
 * together with it, undoing or skipping the node change when the file step fails. The rebuild
 * action parses each file, replaces the definition's children with the ctp flow elements found,
 * then prunes tables without self-action columns. File actions read project, rootPath and
 * xmlContent, so setProject, setRootPath and setXMLContent must be called before the controls are
 * used.
 */
package com.obmerex.ide.editor.client.wml;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.JSPLoader;
import com.obmerex.ide.editor.xml.XMLContentPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class WMLTrxJspDefinePanel extends Composite {
    /**
     * Workspace project whose WebContent folder is refreshed after each disk change and whose
     * files are opened in the editor; it must be set before any file action runs.
     */
    protected IProject project;
    /**
     * File-system path of the project root; every disk path is built as rootPath/WebContent, plus
     * /classify when the parent node has a non-empty classify attribute. If unset, String.valueOf
     * makes the path begin with the text null.
     */
    private String rootPath;
    
    private Text documentText;
    private Text jspFileText;
    private Text encodingText;
    private Table jspListTable;
        
	private XMLNode jsFunctionNode;	
	private boolean toBeLayoutContent = false;
	private int[] weights = new int[2];
	private XMLNode dataDictionary;
	private EditorProfile dataProfile;
	private EditorProfile jspFileProfile;
	
	/**
	 * Node whose jsp children are the definitions listed in the table; its parent supplies the
	 * classify attribute used for folders and the trxCode written into new files.
	 */
	private XMLNode xmlContent;
	/**
	 * Definition whose values currently fill the text fields; package-visible so the table and
	 * menu listeners can open it, and reset to null after a delete.
	 */
	XMLNode currentJspNode = null;
	private XMLNode patternNode;
	private EditorProfile patternProfile;

    private BuildProblemReporter reporter;
    private XMLNode externResourceNode;
    /**
     * Written into the header comment of each newly created file; an unset value is written as the
     * text null.
     */
    private String htmlTrxFileName;
    
    public void setJSPFileEditorProfile(EditorProfile jspFileProfile) {
    	this.jspFileProfile = jspFileProfile;
    }    

    public void setDataDictionaryEditorProfile(EditorProfile dataProfile) {
    	this.dataProfile = dataProfile;
    }
    /**
     * @param dataDictionary The dataDictionary to set.
     */
    public void setDataDictionary(XMLNode dataDictionary) {
    	this.dataDictionary = dataDictionary;
    }

    public void setPatternNode(XMLNode patternNode) {
    	this.patternNode = patternNode;
    }        

    public void setPatternProfile(EditorProfile patternProfile) {
    	this.patternProfile = patternProfile;
    }    
    
    /**
     * Builds a four-column grid with the name and encoding fields on the first row. The
     * description field and a row of four buttons each span all columns, followed by the table
     * with its popup menu. Each control forwards its event to a package-level method of this panel
     * through a small listener class.
     */
    public WMLTrxJspDefinePanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new FillLayout());
        
     
        Composite composite = new Composite(this, SWT.NONE);
       
        Label label;
        Button button;
        GridData gridData;
        
        weights[0] = 1;
        weights[1] = 3;
        
        GridLayout layout2 = new GridLayout();
        layout2.numColumns = 4;
        composite.setLayout(layout2);
        
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("HTMLJSPDefinePanel.JSPFileName__2"));
        
        jspFileText = new Text(composite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 230;
        jspFileText.setLayoutData(gridData);
        
        label = new Label(composite, SWT.NONE);
        label.setText("JSP page encoding:");
        
        encodingText = new Text(composite, SWT.BORDER);
        // Defaults to the JVM file.encoding property, so a new page uses the platform encoding
        // unless the user changes it; setActivateJSP overwrites it with the selected definition's
        // value, or blanks it.
        encodingText.setText(System.getProperty("file.encoding"));
        
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("HTMLJSPDefinePanel.Document__3"));
        
        documentText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
        gridData.heightHint = 40;
        gridData.horizontalSpan = 4;
        documentText.setLayoutData(gridData);
        
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        buttonComposite.setLayoutData(gridData);
        
        GridLayout layout1 = new GridLayout();
        layout1.numColumns = 4;
        buttonComposite.setLayout(layout1);
        
        button = new Button(buttonComposite, SWT.NONE);
        button.addSelectionListener(new AddJspButtonListener(this));
        button.setText(Messages.getString("HTMLJSPDefinePanel.create_4"));
        
        button = new Button(buttonComposite, SWT.NONE);
        button.addSelectionListener(new DeleteJspButtonListener(this));
        button.setText(Messages.getString("HTMLJSPDefinePanel.delete_5"));
        
        button = new Button(buttonComposite, SWT.NONE);
        button.addSelectionListener(new UpdateJspButtonListener(this));
        button.setText(Messages.getString("HTMLJSPDefinePanel.Update_1"));
        // rebuild flow function
        button = new Button(buttonComposite, SWT.NONE);
        button.addSelectionListener(new RebuildFlowButtonListener(this));
        button.setText(Messages.getString("HtmlTrxJspDefinePanel.rebuildJspFlow"));
        
        label = new Label(composite, SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 4;
        label.setLayoutData(gridData);
        label.setText(Messages.getString("JSP_List"));
        
        // Column 0 shows the file name and column 1 the description; each row's data is the
        // definition node itself, which the selection, update and delete methods read back.
        jspListTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
        jspListTable.addSelectionListener(new JspTableSelectionListener(this));
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        jspListTable.setLayoutData(gridData);
                
        jspListTable.setLinesVisible(true);
        jspListTable.setHeaderVisible(true);
            
        TableColumn processColumn = new TableColumn(jspListTable, SWT.NONE);
        processColumn.setWidth(163);
        processColumn.setText(Messages.getString("HTMLJSPDefinePanel.JSP_FileName_7"));
            
        TableColumn paramColumn = new TableColumn(jspListTable, SWT.NONE);
        paramColumn.setWidth(256);
        paramColumn.setText(Messages.getString("HTMLJSPDefinePanel.document__8"));
            
        Menu popupmenu = new Menu(jspListTable);
        MenuItem item = new MenuItem(popupmenu, SWT.NONE);
        item.addSelectionListener(new OpenJspMenuListener(this));
        item.setText(Messages.getString("HtmlTrxJspDefinePanel.open"));
        
        item = new MenuItem(popupmenu, SWT.SEPARATOR);
        item = new MenuItem(popupmenu, SWT.NONE);
        item.addSelectionListener(new DeleteJspMenuListener(this));
        item.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/delete_edit.gif"));
        item.setText(Messages.getString("XMLContentPanel.Delete_8"));
        
        jspListTable.setMenu(popupmenu);
    }

/**
 * Adds one row per child named jsp and skips every other child; rows are appended to whatever the
 * table already holds.
 */
public void setXMLContent(XMLNode xmlContent) {
    this.xmlContent = xmlContent;
      
    Vector v = xmlContent.getChilds();
    if (v == null) {
        return;
    }
    
    for (int i=0; i<v.size(); i++) {
        XMLNode aNode = (XMLNode)v.elementAt(i);
        if ("jsp".equals(aNode.getNodeName())) {
            TableItem item = new TableItem(jspListTable, SWT.NONE);
            item.setText(aNode.getAttrValue("fileName"));
            // A definition without a description leaves column 1 empty.
            if (aNode.getDocument() != null) {
                item.setText(1, aNode.getDocument());
            }
            item.setData(aNode);
        }
    }
    
    // The size counts all children, not only jsp ones. setActivateJSP is called directly because a
    // programmatic setSelection does not fire the table's selection listener.
    if (v.size() > 0) {
        jspListTable.setSelection(0);
        setActivateJSP();
    }
}

/**
 * Copies the selected definition into the three text fields, and does nothing unless exactly one
 * row is selected.
 */
final void setActivateJSP() {
    TableItem[] items = jspListTable.getSelection();
    if (items.length != 1) {
        return;
    }

    XMLNode jspNode = (XMLNode)items[0].getData();
    // Re-selecting the definition already shown returns early, so text typed into the fields but
    // not yet applied with Update stays in place.
    if (jspNode == currentJspNode) {
        return;
    }
    currentJspNode = jspNode;
    jspFileText.setText(jspNode.getAttrValue("fileName"));
    if (jspNode.getDocument() != null) {
        documentText.setText(jspNode.getDocument());
    }
    else {
        documentText.setText("");
    }    
    // A definition without an encoding attribute blanks the field rather than keeping the previous
    // definition's value.
    String encoding = jspNode.getAttrValue("encoding");
    if (encoding != null) {
        encodingText.setText(encoding);
    }
    else {
        encodingText.setText("");
    }    
}    

/**
 * Creates a definition from the text fields and its file on disk, then opens the file; each check
 * that fails shows a warning and returns with nothing changed.
 */
final void addNewJSPFile() {
    String jspFileName = jspFileText.getText();
    // The name must contain .jsp in any case, and its first occurrence must end the name.
    // Login.JSP (length 9) gives idx 5 = 9-4 and passes. a.jsp.bak gives idx 1 and fails, and so
    // does a.jsp.jsp, because indexOf finds the first match at 1, not 5.
    int idx = jspFileName.toLowerCase().indexOf(".jsp");
    
    if (jspFileName.length() == 0 || idx == -1) {
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_1"),                 
                Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));        
        return;
    }          
    
    if (idx != jspFileName.length()-4) {
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_1"), 
                Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));        
        return;
    }
            
    String operateCode = xmlContent.getParent().getAttrValue("classify");
    if (xmlContent == null) {
        return;
    }
    
    //检查是否已经被定义过了
    Vector childs = xmlContent.getChilds();
    // Names are compared ignoring case, so Login.jsp is refused when login.JSP is already defined;
    // children without a fileName attribute never match.
    for (int i=0; childs!=null && i<childs.size(); i++) {
        XMLNode aNode = (XMLNode)childs.elementAt(i);
        if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName"))) {
            MessageDialog.openWarning(getShell(), 
                    Messages.getString("HTMLJSPDefinePanel.Warning_3"),         
                    Messages.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4"));         
            return;
        }
    }        
    
    //检查是否已经存在对应的JSP文件
    if (checkDuplicatedJSPFileName(jspFileName)) {
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_1"),                 
                Messages.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2"));        
        return;
    }
                
    // fileName and name both take the entered text; the new row is not selected, so currentJspNode
    // keeps pointing at the definition shown before.
    XMLNode jspNode = new XMLNode("jsp");
    jspNode.setAttrValue("fileName", jspFileText.getText());
    jspNode.setAttrValue("name", jspFileText.getText());
    jspNode.setAttrValue("encoding", encodingText.getText());
    String trxCode = xmlContent.getParent().getAttrValue("trxCode");
    jspNode.setDocument(documentText.getText());
  
    // The node and row are added before the file is written. If the file does not exist
    // afterwards, they are removed again.
    xmlContent.add(jspNode);
        
    TableItem item = new TableItem(jspListTable, SWT.NONE);
    item.setText(jspFileText.getText());
    item.setText(1, documentText.getText());
    item.setData(jspNode);
    
    // createJSPFile swallows its own exceptions, so the existence check right after it is how a
    // failed write is detected.
    createJSPFile(jspFileName);
    if (!checkDuplicatedJSPFileName(jspFileName)) {
        xmlContent.remove(jspNode);
        item.dispose();
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_1"), 
                "The JSP file could not be created.");
        return;
    }
    // editJSP defers the actual opening to the display thread, so it happens after this handler
    // returns.
    editJSP(jspNode);
}

/**
 * Applies the edited name, document and encoding to the selected definition and its row. The file
 * on disk is renamed too.
 */
final void updateSelectedJSP() {
    // The selected row, not currentJspNode, decides which definition is updated.
    TableItem[] items = jspListTable.getSelection();
    if (items.length != 1) {
        return;
    }
    XMLNode jspNode = (XMLNode)items[0].getData(); 
    
    String jspFileName = jspFileText.getText();
    // Same name rule as in addNewJSPFile: .jsp must first occur as the last four characters.
    int idx = jspFileName.toLowerCase().indexOf(".jsp");
    if (jspFileName.length() == 0 || idx == -1) {
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_1"),                 
                Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));        
        return;
    }    
    
    if (idx != jspFileName.length()-4) {
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_1"),                 
                Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));        
        return;
    }    
        
    //检查是否已经被定义过了
    Vector childs = xmlContent.getChilds();
    for (int i=0; childs!=null && i<childs.size(); i++) {
        XMLNode aNode = (XMLNode)childs.elementAt(i);
        // The definition being edited is skipped, so keeping its own name does not count as a
        // duplicate.
        if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName")) && aNode != jspNode) {
            MessageDialog.openWarning(getShell(), 
                    Messages.getString("HTMLJSPDefinePanel.Warning_3"),            
                    Messages.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4"));         
            return;
        }
    }    
    
    String oldFileName = jspNode.getAttrValue("fileName");
    // An unchanged name skips all disk work. A change only in case, such as a.jsp to A.jsp, skips
    // the existence check, since on a file system that ignores case that check would find the old
    // file itself.
    if (!jspFileName.equals(oldFileName)) {
        if (!jspFileName.equalsIgnoreCase(oldFileName) && checkDuplicatedJSPFileName(jspFileName)) {
            MessageDialog.openWarning(getShell(), 
                    Messages.getString("HTMLJSPDefinePanel.Warning_1"),                 
                    Messages.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2"));        
            return;
        }
        // When the old file is missing, renameJSPFile still reports success, so the definition can
        // be renamed with no file behind it.
        if (!renameJSPFile(oldFileName, jspFileName)) {
            MessageDialog.openWarning(getShell(), 
                    Messages.getString("HTMLJSPDefinePanel.Warning_1"), 
                    "The JSP file could not be renamed.");
            return;
        }
    }
    
    // Node and row change only after any rename has succeeded, so each earlier return leaves both
    // as they were.
    String doc = documentText.getText();
    jspNode.setAttrValue("fileName", jspFileName);
    jspNode.setAttrValue("name", jspFileName);
    jspNode.setDocument(doc);
    jspNode.setAttrValue("encoding", encodingText.getText());
    items[0].setText(jspFileName);
    items[0].setText(1, doc);
}        
    
/**
 * After confirmation, deletes the file first, then removes the node and the row. If the file is
 * still on disk, the node and row are kept. The encoding field is left as it is.
 */
final void deleteSelectedJSPFile()
{
    TableItem[] items = jspListTable.getSelection();
    if (items.length != 1) {
        return;
    }    
    
    XMLNode jspNode = (XMLNode)items[0].getData();        
               
    boolean result = MessageDialog.openConfirm(getShell(),                 
            Messages.getString("HTMLJSPDefinePanel.Warning_5"),                     
            Messages.getString("HTMLJSPDefinePanel.Are_you_sure_to_delete_the_selected_jsp_define__6"));       
    if (result == false) {
        return;
    }
    
    // deleteJSPFile reports nothing, so checkDuplicatedJSPFileName is used here as a plain
    // existence test on the same name.
    deleteJSPFile(jspNode.getAttrValue("fileName"));
    if (checkDuplicatedJSPFileName(jspNode.getAttrValue("fileName"))) {
        MessageDialog.openWarning(getShell(), 
                Messages.getString("HTMLJSPDefinePanel.Warning_5"), 
                "The JSP file could not be deleted.");
        return;
    }
    
    xmlContent.remove(jspNode);
    
    // No other row gets selected afterwards; the next click loads a definition again because
    // currentJspNode no longer matches any row.
    items[0].dispose();
    currentJspNode = null;

    jspFileText.setText("");
    documentText.setText("");
}
    
public void setRootPath(String rootPath) {
	this.rootPath = rootPath;
}
/**
 * 
 * @param fileName
 */
private void createJSPFile(String fileName) {
    // Writes a minimal WML JSP page named fileName into the target folder. Every exception,
    // including an I/O error, is printed and swallowed, so callers detect failure only by the file
    // being absent.
    try {
        String encoding = encodingText.getText(); 
        // The header inserts the encoding field's text in three places: the page directive's
        // charset, the XML declaration and the Content-Type meta tag.
        String emptyJspFileContent = new StringBuffer("<%@page language=\"java\" contentType=\"text/vnd.wap.wml; charset=")
            .append(encoding)
            .append("\"%>")
            .append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>")
            .append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>")
            .append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>")
            .append("<% response.setContentType(\"text/vnd.wap.wml\"); %>")
            .append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n")
            .append("<wml>\n<head>\n<title>CTP WML file</title>\n")
            .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(encoding).append("\"/>\n")
            .append("<meta http-equiv=\"Cache-Control\" content=\"no-cache\" />\n")
            .append("<!-- ECC IDE required comment, please don't delete it! -->\n")
            .toString();
        
        String classify = xmlContent.getParent().getAttrValue("classify");
        String filePath;
        // A missing classify folder is created, and the workspace refreshed, before the file is
        // written into it.
        if (classify != null && classify.length() > 0) {
            filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(classify).toString();
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
                project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE,null);
            }
        }
        else {
            filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
        }    	
    	
        // The page is written in the declared encoding; an empty or unknown name keeps the
        // platform default.
        String jspFilePath = new StringBuffer(filePath).append("/").append(fileName).toString();
        FileOutputStream out = new FileOutputStream(jspFilePath);
        Writer fw;
        try {
            fw = new OutputStreamWriter(out, encoding);
        }
        catch (UnsupportedEncodingException ue) {
            fw = new OutputStreamWriter(out);
        }
        // written turns true only after the final write, so any exception between opening the
        // writer and that point leaves it false for the finally block.
        boolean written = false;
        try {
            fw.write(emptyJspFileContent);
            // The parent's trxCode and this panel's htmlTrxFileName go into a comment after the
            // header; String.valueOf writes null for a missing value.
            String htmlTrxCode = xmlContent.getParent().getAttrValue("trxCode");
            fw.write("<!-- CTP WML JSP File -->\n");
            fw.write("<!-- htmlTrxCode=\"");
            fw.write(String.valueOf(htmlTrxCode));
            
            fw.write("\" htmlTrxFileName=\"");
            fw.write(String.valueOf(htmlTrxFileName));
            fw.write("\" -->\n");
            fw.write("</head>\n<card><p>CTP WML file</p></card></wml>\n");
            written = true;
        }
        finally {
            fw.close();
            // An incomplete file is removed, so addNewJSPFile sees that creation failed.
            if (!written) {
                new File(jspFilePath).delete();
            }
        }
        
        // The refresh lets the workspace see the new file, which editJSP then opens through
        // project.getFile.
        project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE,null);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}    
/**
 * 
 * @param fileName
 */
private void deleteJSPFile(String fileName) {
    // Uses the same folder rule as createJSPFile, then refreshes WebContent; exceptions are
    // printed and swallowed.
    try {
        String classify = xmlContent.getParent().getAttrValue("classify");
        String filePath;
        if (classify != null && classify.length() > 0) {
            filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(classify).toString();
        }
        else {
            filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
        }
        
        // The caller checks afterwards whether the file is gone.
        File file = new File(new StringBuffer(filePath).append("/").append(fileName).toString());
        file.delete();        
        
        project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE,null);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Renames oldFileName to newFileName inside one folder, chosen by the same classify rule. Returns
 * false only when File.renameTo fails; a missing old file counts as success, and a failed refresh
 * does not change the result.
 */
private boolean renameJSPFile(String oldFileName, String newFileName) {
    String classify = xmlContent.getParent().getAttrValue("classify");
    String filePath;
    if (classify != null && classify.length() > 0) {
        filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(classify).toString();
    }
    else {
        filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
    }
    File oldFile = new File(new StringBuffer(filePath).append("/").append(oldFileName).toString());
    if (!oldFile.exists()) {
        return true;
    }
    if (!oldFile.renameTo(new File(new StringBuffer(filePath).append("/").append(newFileName).toString()))) {
        return false;
    }
    try {
        project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE,null);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    return true;
}

/**
 * 
 * @param fileName
 * @return
 */
private boolean checkDuplicatedJSPFileName(String fileName) {
    // Returns whether fileName exists in the target folder, and false if an exception occurs.
    // addNewJSPFile uses it both to refuse an existing file and to confirm a created one, and
    // deleteSelectedJSPFile uses it to confirm removal.
    try {
        String classify = xmlContent.getParent().getAttrValue("classify");
        String filePath;
        if (classify != null && classify.length() > 0) {
            filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(classify).toString();
        }
        else {
            filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
        }
        
        File file = new File(new StringBuffer(filePath).append("/").append(fileName).toString());
        if (file.exists() == false) {
            return false;
        }
        else {
            return true;
        }
    }
    catch (Exception e) {
        e.printStackTrace();
        return false;
    }
}    

    
/**set JavaScriptFunction Node
 * @param jsFunctionNode
 */
public void setJSFunctionNode(XMLNode jsFunctionNode) {
	this.jsFunctionNode = jsFunctionNode;
}


public void setProblemReporter(BuildProblemReporter reporter) {
	this.reporter = reporter;
}

/* (non-Javadoc)
 * @see org.eclipse.swt.widgets.Widget#dispose()
 */
public void dispose() {
    super.dispose();
}    

/* (non-Javadoc)
 * @see org.eclipse.swt.widgets.Control#checkSubclass()
 */
protected void checkSubclass() {
    // we allow inheritance for this class
}

/**
 * @param jspNode
 *
 */
final void editJSP(XMLNode jspNode) {
    // A null node, as when no row has been loaded yet or after a delete, opens nothing.
    if (jspNode == null) {
        return;
    }
    
    String fileName = jspNode.getAttrValue("fileName");
    String classify = xmlContent.getParent().getAttrValue("classify");
    String filePath;
    // This path is relative to the project, not to rootPath, because project.getFile resolves it
    // inside the workspace project: WebContent/classify/name or WebContent/name.
    if (classify != null && classify.length() > 0) {
        filePath = new StringBuffer("WebContent/").append(classify).toString();
    }
    else {
        filePath = "WebContent";
    }
    final String aFileName = new StringBuffer(filePath).append("/").append(fileName).toString();
    // asyncExec runs the open later on the display thread, after the current event has been
    // handled; a PartInitException is only printed.
    getShell().getDisplay().asyncExec(new Runnable() {
        

        public void run() {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                IFile file = project.getFile(aFileName);
                IDE.openEditor(page, file, "com.obmerex.ide.plugin.editors.jsp.JSPEditor", true);
            }
            catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    });
}

    public void setProject(IProject project) {
        this.project = project;
    }
    
    /**
     * Returns whether rootPath occurs anywhere inside fileName, not only at its start. When
     * rootPath contains a colon, the first characters are compared as drive letters ignoring case,
     * and the search uses the text after them. Root C:/ws and file c:/ws/a.jsp give c = c, then
     * :/ws is found at 0, so the result is true. fileName must be non-empty in that branch.
     */
    private boolean checkPath(String rootPath, String fileName) {
        int idx = 0;
        int colonIdx = rootPath.indexOf(":");
        if (colonIdx != -1) {
            char rootDrive = rootPath.charAt(0);
            rootDrive = Character.toLowerCase(rootDrive);
            char fileDrive = fileName.charAt(0);
            fileDrive = Character.toLowerCase(fileDrive);
            if (rootDrive != fileDrive) {
                return false;
            }
            
            String rootRest = rootPath.substring(1);
            String fileRest = fileName.substring(1);
            idx = fileRest.indexOf(rootRest);
        }
        else {
            idx = fileName.indexOf(rootPath);
        }
        if (idx == -1) {
            return false;
        } 
        else {
            return true;
        }
    }    
public XMLNode getExternResource() {
	return externResourceNode;
}

public void setExternResource(XMLNode externResourceNode) {
	this.externResourceNode = externResourceNode;
}
// collects the flow-relevant ctp elements of the parsed JSP into the jsp definition node
private void addFlowElement(XMLNode dstNode, XMLNode srcNode) {
    // Names are compared ignoring case and #text children are skipped. A matched element is added
    // whole and not searched further, so a ctp:jspAction inside a ctp:table stays within that
    // table. Any other element is searched recursively, depth first, in child order.
    for (int i=0; i<srcNode.getChilds().size(); i++) {
        XMLNode aNode = (XMLNode)srcNode.getChilds().elementAt(i);
        
        String nodeName = aNode.getNodeName();
        if ("#text".equals(nodeName)) {
            continue;
        }
        
        if ("ctp:table".equalsIgnoreCase(nodeName)) {
            dstNode.add(aNode);
        }
        else if ("ctp:form".equalsIgnoreCase(nodeName)) {
            // Forms go in as a new ctp:form node filled by copyFromNode; the other three kinds are
            // added as the parsed node itself.
            XMLNode node = new XMLNode("ctp:form");
            node.copyFromNode(aNode);
            dstNode.add(node);
        }
        else if ("ctp:jspAction".equalsIgnoreCase(nodeName)) {
            dstNode.add(aNode);
        }
        else if ("ctp:srvOpAction".equalsIgnoreCase(nodeName)) {
            dstNode.add(aNode);
        }
        else {
            addFlowElement(dstNode, aNode);
        }
    }
}
/**
 * For each jsp definition, parses its file and replaces the definition's children with the flow
 * elements found, then prunes tables. A definition whose file cannot be parsed keeps its old
 * children.
 */
final void rebuildJspFlowModel() {
    if (xmlContent == null) {
        return;
    }
    Vector childs = xmlContent.getChilds();
    if (childs == null) {
        return;
    }
    
    for (int i=0; i<childs.size(); i++) {
        XMLNode jspDefNode = (XMLNode)childs.elementAt(i);
        if ("jsp".equals(jspDefNode.getNodeName()) == false) {
            continue;
        } 
        
        String fileName = jspDefNode.getAttrValue("fileName");
        XMLNode jspNode = loadJSPFileContent(fileName); 
        if (jspNode == null) {
            continue;
        }
        // The description is read before removeAllChilds and set again afterwards, so it survives
        // the reset of the children.
        String document = jspDefNode.getDocument();
        jspDefNode.removeAllChilds();
        jspDefNode.setDocument(document);
        addFlowElement(jspDefNode, jspNode);        
    }
    
    // Pruning runs once, after all definitions are rebuilt, and also covers definitions skipped
    // above.
    removeEmptyFlowNode();
}                                   
/**
 * Parses the file at rootPath/WebContent[/classify]/fileName with a JSPLoader that builds XML
 * nodes through XMLElementObjectMaker; any exception, such as a missing file, gives null.
 */
private XMLNode loadJSPFileContent(String fileName) {
    String classify = xmlContent.getParent().getAttrValue("classify");
    String filePath;
    if (classify != null && classify.length() > 0) {
        filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(classify).toString();
    }
    else {
        filePath = new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
    }           
    
    try {
        JSPLoader jspLoader = new JSPLoader();
        jspLoader.addObjectMaker(new XMLElementObjectMaker());
        XMLNode htmlJspNode = (XMLNode)jspLoader.loadJSPFile(new StringBuffer(filePath).append("/").append(fileName).toString());
        return htmlJspNode;
    }
    catch (Exception e) {
        return null;
    }
}     

/**
 * Only tables that are direct children of a jsp definition are checked.
 */
private void removeEmptyFlowNode() {
    Vector childs = xmlContent.getChilds();
    if (childs == null) {
        return;
    }
    
    for (int i=0; i<childs.size(); i++) {
        XMLNode jspDefNode = (XMLNode)childs.elementAt(i);
        if ("jsp".equals(jspDefNode.getNodeName()) == false) {
            continue;
        }        
        
        // Runs backwards because processTableEmptyFlowNode may remove the current table; removing
        // index k leaves the unvisited indices below k unchanged.
        for (int k=jspDefNode.getChilds().size()-1; k>=0; k--) {
            XMLNode aNode = (XMLNode)jspDefNode.getChilds().elementAt(k);
            if ("ctp:table".equalsIgnoreCase(aNode.getNodeName()) == false) {
                continue;
            }
            
            processTableEmptyFlowNode(jspDefNode, aNode);   
        }
    }
}    
 
// drops table columns without their own action, and the table itself if none is left and it is not a form
private void processTableEmptyFlowNode(XMLNode jspNode, XMLNode tableNode) {
    boolean isEmptyTable = true;
    // Runs backwards for the same reason as removeEmptyFlowNode; children other than
    // ctp:tableColumn stay and count as no action. Columns with selfAction true and false lose
    // only the second, and the table stays. With false and a missing attribute both go, and the
    // table goes too unless toBeForm is true.
    for (int i=tableNode.getChilds().size()-1; i>=0; i--) {
        XMLNode columnNode = (XMLNode)tableNode.getChilds().elementAt(i);
        if ("ctp:tableColumn".equalsIgnoreCase(columnNode.getNodeName()) == false) {
            continue;
        }
        
        if ("true".equals(columnNode.getAttrValue("selfAction"))) {
            isEmptyTable = false;
        }   
        else {
            tableNode.remove(columnNode);
        }
    }
    
    if (isEmptyTable && "true".equals(tableNode.getAttrValue("toBeForm")) == false) {
        jspNode.remove(tableNode);
    }
}

public String getHtmlTrxFileName() {
	return htmlTrxFileName;
}

public void setHtmlTrxFileName(String htmlTrxFileName) {
	this.htmlTrxFileName = htmlTrxFileName;
}
}
