/*
 * An SWT panel that keeps a table of the "jsp" child nodes of one XML content node and lets the
 * user add, rename and delete them, and open them in the workbench editor or in a modal visual
 * editor. The host must inject the project, root path, content node and editor profiles through
 * the setters before the buttons are used, because each disk or workspace path is built from them.
 * Selecting a row copies that node's file name, document and template into the text fields, and
 * the create, update and delete actions read those fields back. The path of each JSP is
 * WebContent, plus the "classify" attribute of the content node's parent when it is non-empty,
 * plus the node's file name. Saving from the visual editor converts the node to HTML and writes it
 * into that workspace file.
 */
package com.obmerex.ide.editor.client.kjava;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.VisualHtmlSaver;
import com.obmerex.ide.editor.visualhtml.XMLToKJavaFormConvertor;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Subclasses Composite, which checkSubclass allows. Each action works on the single selected table
 * row and its XMLNode, and checks the file on disk before changing the model, so the table, the
 * model and the WebContent folder stay in step.
 */
public class KJavaJSPDefinePanel extends Composite{

	/**
	 * Project.
	 */
	protected IProject project;
	/**
	 * root directory of the trx.
	 */
	private String rootPath;
	/**
	 * templetText
	 */
	private Text templeteText;
	/**
	 * Document text
	 */
	private Text documentText;
	/**
	 * JSP fileName text
	 */
	private Text jspFileText;
	/**
	 * JSP fileName table
	 */
	private Table jspListTable;
	/**
	 * Total jsFunction Node.
	 */
	private XMLNode jsFunctionNode;

	private boolean isJSPPreview = false; 
	private int[] weights;
	/**
	 * Never read here except in visualEdit, where it is passed unchanged to the FormEditPanel; the
	 * two profile fields below are handled the same way.
	 */
	private XMLNode dataDictionary;
	private EditorProfile dataProfile;
	private EditorProfile jspFileProfile;
	/**
	 * Node whose children are listed. Its parent supplies the "classify" attribute that picks the
	 * WebContent subfolder and the "trxCode" used when saving.
	 */
	private XMLNode xmlContent;
	/**
	 * Node whose values are in the text fields. setActivateJSP skips the refresh while the
	 * selection still points at it, so setting it to null forces the next refresh.
	 */
	XMLNode currentJspNode = null;
	private XMLNode patternNode;
	private EditorProfile patternProfile;
	private BuildProblemReporter reporter;
	
	/**
	 * Handed to the visual editor opened by visualEdit.
	 */
	public void setJSPFileEditorProfile(EditorProfile profile)
	{
		this.jspFileProfile = profile;
	}
	
	public void setDataDictionaryEditorProfile(EditorProfile profile)
	{
		this.dataProfile = profile;	
	}
	/**
	 * Handed to the visual editor opened by visualEdit.
	 */
	public void setDataDictionary(XMLNode dictionaryNode)
	{
		dataDictionary = dictionaryNode;
	}
	
	/**
	 * Handed to the visual editor opened by visualEdit.
	 */
	public void setPatternNode(XMLNode node)
	{
		this.patternNode = node;
	}
	
	public void setPatternProfile(EditorProfile profile)
	{
		this.patternProfile = profile;
	}
	
	/**
	 * Lays out a four-column grid in this order: file name, template with browse and create
	 * buttons, a document box spanning all columns, a row of create/delete/update buttons, then
	 * the JSP table with its popup menu.
	 */
	public KJavaJSPDefinePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		Composite column = new Composite(this, SWT.NONE);

		weights = new int[2];
		weights[0] = 1;
		weights[1] = 3;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		column.setLayout(gridLayout);
		Label jspFileLabel = new Label(column, SWT.NONE);
		jspFileLabel.setText(Messages.getString(
				"HTMLJSPDefinePanel.JSPFileName__2")); //$NON-NLS-1$
		jspFileText = new Text(column, SWT.BORDER);
		GridData gd_jspFileText = new GridData();
		gd_jspFileText.widthHint = 230;
		gd_jspFileText.horizontalSpan = 3;
		jspFileText.setLayoutData(gd_jspFileText);
		Label label_2 = new Label(column, SWT.NONE);
		label_2.setText(Messages
				.getString("HTMLJSPDefinePanel.Templete__1")); //$NON-NLS-1$
		templeteText = new Text(column, SWT.BORDER);
		// This default name is special-cased in addNewJSPFile, which resolves it under
		// designFiles/htmlTrxs.
		templeteText.setText("dftTemplete.tmp");
		GridData gd_text = new GridData(GridData.FILL_HORIZONTAL);
		templeteText.setLayoutData(gd_text);
		
		Button openTempleteButton = new Button(column, SWT.NONE);
		openTempleteButton.setText(">>");
		openTempleteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				selectTemplete();

			}
		});
		
		Button createTempleteButton = new Button(column, SWT.NONE);
		createTempleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewJSPTemplet();
			}
		});
		createTempleteButton.setLayoutData(new GridData());
		createTempleteButton.setToolTipText(Messages.getString("create_new_JSP_Templet"));
		createTempleteButton.setText(Messages.getString("create"));
	    
		
		Label label_3 = new Label(column, SWT.NONE);
		label_3
				.setText(Messages
						.getString("HTMLJSPDefinePanel.Document__3")); //$NON-NLS-1$

		documentText = new Text(column, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);
		GridData gd_documentText = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		gd_documentText.heightHint = 40;
		gd_documentText.horizontalSpan = 4;
		documentText.setLayoutData(gd_documentText);

		Composite composite = new Composite(column, SWT.NONE);
		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		gd_composite.horizontalSpan = 4;
		composite.setLayoutData(gd_composite);
		GridLayout gl_composite = new GridLayout();
		gl_composite.numColumns = 4;
		composite.setLayout(gl_composite);
		Button button_4 = new Button(composite, SWT.NONE);
		button_4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewJSPFile();
			}
		});
		button_4.setText(Messages
				.getString("HTMLJSPDefinePanel.create_4")); //$NON-NLS-1$

		Button button_5 = new Button(composite, SWT.NONE);
		button_5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});
		button_5.setText(Messages
				.getString("HTMLJSPDefinePanel.delete_5")); //$NON-NLS-1$

		Button updateButton = new Button(composite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedJSP();
			}
		});
		updateButton.setText(Messages
				.getString("HTMLJSPDefinePanel.Update_1")); //$NON-NLS-1$
		
		Label jspListLabel = new Label(column, SWT.NONE);
		GridData gd_jspListLabel = new GridData();
		gd_jspListLabel.horizontalSpan = 4;
		jspListLabel.setLayoutData(gd_jspListLabel);
		jspListLabel.setText(Messages.getString("JSP_List"));
		
		jspListTable = new Table(column, SWT.BORDER | SWT.FULL_SELECTION);
		// A single click makes the row current. A double click opens the system editor for
		// currentJspNode, which the selection event before it has already set.
		jspListTable.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		        setActivateJSP();
		    }
		    public void widgetDefaultSelected(SelectionEvent e)
		    {
		        editJSP(currentJspNode);
		    }
		});		
		GridData gd_jspListTable = new GridData(GridData.FILL_BOTH);
		gd_jspListTable.horizontalSpan = 4;
		jspListTable.setLayoutData(gd_jspListTable);
		jspListTable.setLinesVisible(true);
		jspListTable.setHeaderVisible(true);
		
		TableColumn fileNameColumn = new TableColumn(jspListTable, SWT.NONE);
		fileNameColumn.setWidth(163);
		fileNameColumn.setText(Messages
				.getString("HTMLJSPDefinePanel.JSP_FileName_7")); //$NON-NLS-1$
		
		TableColumn documentColumn = new TableColumn(jspListTable, SWT.NONE);
		documentColumn.setWidth(256);
		documentColumn.setText(Messages
				.getString("HTMLJSPDefinePanel.document__8")); //$NON-NLS-1$
		
		// The popup offers "Open with" (system editor or visual editor) and delete, all acting on
		// currentJspNode or the selected row.
		Menu popupmenu = new Menu(jspListTable);
		MenuItem newMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
		newMenuItem.setText(Messages
				.getString("Open_with")); //$NON-NLS-1$
		Menu newMenu = new Menu(popupmenu);
		newMenuItem.setMenu(newMenu);

		MenuItem systemEditorItem = new MenuItem(newMenu,  SWT.NONE);
		systemEditorItem.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		        editJSP(currentJspNode);
		    }
		});
		systemEditorItem.setText(Messages.getString("System_Editor"));

		MenuItem visualEditorItem = new MenuItem(newMenu, SWT.NONE);
		visualEditorItem.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		    	// The visual editor opens only after the user confirms. Cancelling leaves
		    	// everything unchanged.
		    	if (MessageDialog.openConfirm(getShell(),
				"Be sure...", Messages.getString("JSP_Edit_MSG") )) {				
					visualEdit(currentJspNode);
		    	} 
		    }
		});
		visualEditorItem.setText(Messages.getString("IDE_Visual_Editor"));
		new MenuItem(popupmenu,SWT.SEPARATOR);
		MenuItem deleteItem = new MenuItem(popupmenu, SWT.NONE);
		deleteItem.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		        deleteSelectedJSPFile();
		    }
		});
		// The icon is looked up relative to XMLContentPanel's class, not this one.
		deleteItem.setImage(ResourceManager.getImage(
		  com.obmerex.ide.editor.xml.XMLContentPanel.class,
		  "/images/delete_edit.gif"));
		deleteItem.setText(Messages.getString("XMLContentPanel.Delete_8"));
		jspListTable.setMenu(popupmenu);
	}
	
	/**
	 * Appends one row per child named "jsp" to whatever rows the table already holds. Other
	 * children are skipped, and each row keeps its node as data.
	 */
	public void setXMLContent(XMLNode content)
	{
		this.xmlContent = content;
		Vector childs = content.getChilds();
		// With no children list, the content is stored but the table is left as it is.
		if (childs == null) return;
		for (int i = 0; i < childs.size(); i++){
			XMLNode jspNode = (XMLNode)childs.elementAt(i);
			if ("jsp".equals(jspNode.getNodeName())){
				TableItem item = new TableItem(jspListTable, SWT.NONE);
				item.setText(jspNode.getAttrValue("fileName"));
				if (jspNode.getDocument() != null){
					item.setText(1, jspNode.getDocument());
				}
				item.setData(jspNode);
			}
		}
		// Selects row 0 when the node has any children. If none of them is a "jsp" node, the table
		// is empty, the selection stays empty, and setActivateJSP returns without changes.
		if (childs.size() > 0){
			jspListTable.setSelection(0);
			setActivateJSP();// to set the selected jspNode;
		}
		
	}
	
	/**
	 * Needs exactly one selected row. Returning when the node is already current keeps unsaved
	 * text-field edits from being overwritten when the same row is clicked again. A null document
	 * or template shows as an empty field.
	 */
	final void setActivateJSP()
	{
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) return;
		XMLNode node = (XMLNode)items[0].getData();
		if (node == currentJspNode) return;
		currentJspNode = node;
		jspFileText.setText(node.getAttrValue("fileName"));
		if (node.getDocument() != null)
			documentText.setText(node.getDocument());
		else
			documentText.setText("");
		if (node.getAttrValue("templetFile") != null)
			templeteText.setText(node.getAttrValue("templetFile"));	
		else
			templeteText.setText("");
	}
	
	/**
	 * Checks the name, the template and duplicates, then loads the template XML as the new node,
	 * fills in its name, document and template attributes, adds it to the model and the table, and
	 * opens it in both editors.
	 */
	final void addNewJSPFile()
	{
		String jspFileName = jspFileText.getText();
		String templeteName = templeteText.getText();
		// idx is the first ".jsp", compared case-insensitively. "index.JSP" gives idx 5 = length 9
		// - 4 and is accepted. "a.jsp.jsp" gives idx 1, not 5, and is rejected by the next check.
		int idx = jspFileName.toLowerCase().indexOf(".jsp");
		if ((jspFileName.length() == 0) || (idx == -1)) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$
			return;
		}
		if (idx != jspFileName.length() - 4){
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		if (templeteName.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Please_select_the_jsp_templete_!_4")); //$NON-NLS-1$
			return;
		}
		
		// Without content there is nowhere to add the node, so it returns after the field checks
		// without a message.
		if (this.xmlContent == null) return;
		String trxClassify = this.xmlContent.getParent().getAttrValue("classify");
		Vector childs = xmlContent.getChilds();
		// Compares against every child's fileName ignoring case, so "A.jsp" clashes with an
		// existing "a.jsp".
		for(int i = 0; (childs != null) && (i < childs.size()); i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName"))){
				MessageDialog.openWarning(getShell(), Messages
						.getString("HTMLJSPDefinePanel.Warning_3"), Messages
						.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4")); //$NON-NLS-1$
				return;
			}
		}
		// Also refuses a name whose file already exists in the WebContent folder, even when no
		// node lists it.
		if (checkDuplicatedJSPFileName(jspFileName)){
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2")); //$NON-NLS-1$
			return;
		}
		XMLNode jspNode = null;
		// create new jspNode;
		String templetFileName = templeteName;
		// The default template is read from rootPath/designFiles/htmlTrxs/dftTemplete.tmp and
		// stored as "htmlTrxs/dftTemplete.tmp". Any other name, such as "forms/a.tmp", is read
		// from rootPath/designFiles/forms/a.tmp and stored as typed, so the stored value is always
		// relative to designFiles, as updateJSPFromTemplet expects.
		if ("dftTemplete.tmp".equals(templeteName)){
			templetFileName = rootPath + "/designFiles/htmlTrxs/" + templeteName;
			templeteName = "htmlTrxs/" + templeteName;
		}
		else
			templetFileName = rootPath + "/designFiles/" + templeteName;		
		
		try {
			XMLLoader loader = new XMLLoader();
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			loader.addObjectMaker(maker);
			jspNode = (XMLNode)loader.loadXMLFile(templetFileName);
		} catch (Exception e) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Invalid_templete_file_!_n_7") + e);
			return;
		}
		if (jspNode == null)
		{
			 MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Invalid_templete_file_!_8")); //$NON-NLS-1$
		    return;
		}
		
		// "fileName" and "name" are kept equal. The disk and editor helpers use fileName, while
		// saveToJSPFile names the saved file from "name".
		jspNode.setAttrValue("fileName", jspFileText.getText());
		jspNode.setAttrValue("name", jspFileText.getText());
		jspNode.setDocument(documentText.getText());
		jspNode.setAttrValue("templetFile", templeteName);
		// The node joins the model before the editors open, so changes made in the visual editor
		// reach the parent through the model.
		xmlContent.add(jspNode);
		//the final new table item;
		TableItem item = new TableItem(jspListTable, SWT.NONE);
		item.setText(jspFileText.getText());
		item.setText(1, documentText.getText());
		item.setData(jspNode);
		
		// open for editor;
		visualEdit(jspNode);
		editJSP(jspNode);
		
	}
	
	/**
	 * Renames and re-documents the selected node using the same name checks as addNewJSPFile. The
	 * duplicate scan ignores the node itself, so keeping the current name is allowed.
	 */
	final void updateSelectedJSP()
	{
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) return;
		XMLNode node = (XMLNode)items[0].getData();
		
		String jspFileName = jspFileText.getText();
		int idx = jspFileName.toLowerCase().indexOf(".jsp");
		if ((jspFileName.length() == 0) || (idx == -1)) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$
			return;
		}
		if (idx != jspFileName.length() - 4){
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		
		Vector childs = xmlContent.getChilds();
		for(int i = 0; (childs != null) && (i < childs.size()); i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName")) &&
					(aNode != node)){
				MessageDialog.openWarning(getShell(), Messages
						.getString("HTMLJSPDefinePanel.Warning_3"), Messages
						.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4")); //$NON-NLS-1$
				return;
			}
		}
		
		jspFileName.equalsIgnoreCase(node.getAttrValue("fileName"));
		
		String docStr = documentText.getText();
		// The file on disk takes the new name as well.
		String oldFileName = node.getAttrValue("fileName");
		// The disk step runs only when the name changed. A change in case only, such as "A.jsp" to
		// "a.jsp", skips the existence check, because the match found would be the node's own
		// file, but the file is still renamed.
		if (!jspFileName.equals(oldFileName)) {
			if (!jspFileName.equalsIgnoreCase(oldFileName) && checkDuplicatedJSPFileName(jspFileName)) {
				MessageDialog.openWarning(getShell(), Messages
						.getString("HTMLJSPDefinePanel.Warning_1"), Messages
						.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2")); //$NON-NLS-1$
				return;
			}
			// renameJSPFile also reports success when there is no old file. The model and the row
			// change only after this succeeds.
			if (!renameJSPFile(oldFileName, jspFileName)) {
				MessageDialog.openWarning(getShell(), Messages
						.getString("HTMLJSPDefinePanel.Warning_1"), "The JSP file could not be renamed.");
				return;
			}
		}
		node.setAttrValue("fileName", jspFileName);
		node.setAttrValue("name", jspFileName);
		node.setDocument(docStr);
		items[0].setText(jspFileName);
		items[0].setText(1, docStr);
	}
	
	/**
	 * After the user confirms, reloads the template content into the selected node. An empty
	 * template field falls back to the node's stored templetFile, and the attribute is updated
	 * after the reload.
	 */
	private void updateJSPTemplet()
	{
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) return;
		XMLNode node = (XMLNode)items[0].getData();
		// need confirm;
		if (MessageDialog.openConfirm(getShell(), Messages
		.getString("HTMLJSPDefinePanel.Are_you_sure..._7"), Messages
		.getString("HTMLJSPDefinePanel.Aure_you_sure_to_update_content_from_Templet__nit_will_delete_all_changes_to_templet._8")) == false) //$NON-NLS-1$
			return;
		String templetFile = templeteText.getText();
		String orgTmpFile = node.getAttrValue("templetFile");
		if (templetFile.length() == 0) templetFile = orgTmpFile;
		if (templetFile == null) return;
		updateJSPFromTemplet(templetFile);
		node.setAttrValue("templetFile", templetFile);
	}
	
	/**
	 * Resolves templetFile under rootPath/designFiles, drops the node's children marked
	 * fromTemplet="true", and inserts the template's children at the front in their own order.
	 * Children without that mark stay after them.
	 */
	private void updateJSPFromTemplet(String templetFile)
	{
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) return;
		XMLNode node = (XMLNode)items[0].getData();
		// open the templet;
		if (templetFile == null) return;
		String templetFileName = rootPath + "/designFiles/" + templetFile;
		XMLNode templetNode = null;
		try{
			XMLLoader loader = new XMLLoader();
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			loader.addObjectMaker(maker);
			templetNode = (XMLNode)loader.loadXMLFile(templetFileName);
		} catch (Exception e) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Warning_1"), Messages
					.getString("HTMLJSPDefinePanel.Invalid_templete_file_!_n_7") + e);
			return;
		}
		// delete the children that came from the templet;
		Vector childs = (Vector)node.getChilds().clone();
		for(int i = 0; i < childs.size(); i++)
		{
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if ("true".equals(aNode.getAttrValue("fromTemplet"))){
				// is from templet;
				node.remove(aNode);
			}
		}
		// add the templet's children at the front;
		for (int i = 0; i < templetNode.getChilds().size(); i++){
			try{
			    XMLNode aNode = (XMLNode)templetNode.getChilds().elementAt(i);
				// Inserting at index i keeps the template's order ahead of the kept children. A
				// failed insert is skipped and the loop moves on to the next child.
				node.getChilds().insertElementAt(aNode, i);
			}
			catch(Exception e){}
		}
		// reset all to the node;
		currentJspNode = null;
		setActivateJSP();
	}
	
	/**
	 * Deletes only after confirmation. A node whose file never existed passes the existence check
	 * and is removed.
	 */
	final void deleteSelectedJSPFile()
	{
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) return;
		XMLNode node = (XMLNode)items[0].getData();
		
		if (MessageDialog.openConfirm(getShell(), Messages
				.getString("HTMLJSPDefinePanel.Warning_5"), Messages
				.getString("HTMLJSPDefinePanel.Are_you_sure_to_delete_the_selected_jsp_define__6"))) {  //$NON-NLS-1$
			// The file is deleted from disk first, then the node is removed from the model, then
			// the row is disposed. If the file is still on disk, the node and row are kept.
			deleteJSPFile(node.getAttrValue("fileName"));
			if (checkDuplicatedJSPFileName(node.getAttrValue("fileName"))) {
				MessageDialog.openWarning(getShell(), Messages
						.getString("HTMLJSPDefinePanel.Warning_5"), "The JSP file could not be deleted.");
				return;
			}
			this.xmlContent.remove(node);// delete node in children;
			items[0].dispose();// delete item from table;
			// Clearing currentJspNode means the next selection refreshes all fields. The template
			// field is left as it was.
			currentJspNode = null;
			jspFileText.setText("");
			documentText.setText("");
		}
	}
	
	/**
	 * Lets the user pick a .tmp file, which must lie under rootPath/designFiles, and puts its path
	 * relative to that folder into the template field.
	 */
	final void selectTemplete() {
		String[] extensions = new String[1];
		extensions[0] = "*.tmp";

		FileDialog fileDialog = new FileDialog(getShell(),
				SWT.OPEN);

		if (rootPath != null){
			fileDialog.setFilterPath(rootPath + "/designFiles");
		}
		else{
			fileDialog.setFilterPath("./designFiles");
		}
		fileDialog.setFilterExtensions(extensions);

		String fileName = fileDialog.open();

		if (fileName == null) {
			return;
		}
		
		// Paths are normalized to '/' so they compare with relPath. For example, with rootPath
		// "C:/ws/prj", choosing C:\ws\prj\designFiles\forms\a.tmp gives
		// "C:/ws/prj/designFiles/forms/a.tmp".
		fileName = fileName.replace('\\','/');
		// need to check the path.
		String relPath = rootPath + "/designFiles/";
	    if(!checkPath(relPath,fileName)) {
	    	MessageDialog.openError(getShell(), Messages
					.getString("HTMLJSPDefinePanel.Error_13"), //$NON-NLS-1$
					Messages.getString("HTMLJSPDefinePanel.Please_select_the_JSP_file_from___designFiles___under_project__s_workspace_path_!_14")); //$NON-NLS-1$
	        return;
	    }
	    
	    // relPath "C:/ws/prj/designFiles/" has 22 characters, so the example above leaves
	    // "forms/a.tmp" in the field.
	    int idx = relPath.length();
        templeteText.setText(fileName.substring(idx));
	  
	}

	/**
	 * Base for every filesystem path built here. The workspace paths used by visualEdit,
	 * saveToJSPFile and editJSP are relative to the project instead.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
	
	/**
	 * Writes placeholder text to WebContent[/classify]/fileName. mkdir creates only the last
	 * folder level, and any failure is printed and otherwise ignored.
	 */
	private void createJSPFile(String fileName)
	{
		try{
			String classify =  this.xmlContent.getParent().getAttrValue("classify");
			String filePath;
			File file;
			if (classify != null && classify.length() > 0){
				filePath = rootPath + "/WebContent/" + classify;
				file = new File(filePath);
				if (!file.exists())
				   file.mkdir();
			}
			else
				filePath = rootPath + "/WebContent";
			
			file = new File(filePath + "/" + fileName);

			FileWriter fw = new FileWriter(file);

			fw.write("empty JSP file!");

			fw.close();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the file without checking the result, then refreshes WebContent so the workspace
	 * view matches the disk. deleteSelectedJSPFile checks afterwards whether the file is gone.
	 */
	private void deleteJSPFile(String fileName)
	{
		try{
			File file;
			String classify = this.xmlContent.getParent().getAttrValue("classify");
			String filePath;
			if (classify != null && classify.length() > 0){
				filePath = rootPath + "/WebContent/" + classify;
			}
			else 
				filePath = rootPath + "/WebContent";
			
			file = new File(filePath + "/" + fileName);
			file.delete();
			project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns true when there is no old file, so a model-only rename still goes ahead. Returns
	 * false only when renameTo fails. A failed workspace refresh is printed and does not change
	 * the result.
	 */
	private boolean renameJSPFile(String oldName, String newName)
	{
		String classify = this.xmlContent.getParent().getAttrValue("classify");
		String filePath;
		if (classify != null && classify.length() > 0)
			filePath = rootPath + "/WebContent/" + classify;
		else
			filePath = rootPath + "/WebContent";
		File file = new File(filePath + "/" + oldName);
		if (!file.exists()) return true;
		if (!file.renameTo(new File(filePath + "/" + newName))) return false;
		try{
			project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Despite the name, it only tests whether WebContent[/classify]/fileName exists on disk.
	 * Absence or any exception gives false. Callers use it for clashes when adding or renaming,
	 * and for confirming a delete.
	 */
	private boolean checkDuplicatedJSPFileName(String fileName)
	{
		try{
			File file;
			String classify = this.xmlContent.getParent().getAttrValue("classify");
			String filePath;
			if (classify != null && classify.length() > 0){
				filePath = rootPath + "/WebContent/" + classify;
			}
			else
				filePath = rootPath + "/WebContent";
			
			file = new File(filePath + "/" + fileName);
			if (!file.exists()) return false;
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Passed to the visual editor and to the HTML convertor when saving.
	 */
	public void setJSFunctionNode(XMLNode node) {
		jsFunctionNode = node;
	}

	/*
	 * Function: 	set BuildProblemReporter to collect syntax problems
	 */
	public void setProblemReporter(BuildProblemReporter reporter)
	{
		this.reporter = reporter;
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Opens a modal, resizable shell with a FormEditPanel set up from this panel's profiles and
	 * nodes. A listener marks the title dirty on every change, and a saver writes the file and
	 * clears the mark. The method blocks until the shell closes.
	 */
	final void visualEdit(final XMLNode content)
	{
		if (content == null) return;
		final Shell parent = getShell();
		final Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
	    shell.setLayout(new FillLayout());
	    String fileName  = content.getAttrValue("fileName");
	    String filePath;
	    // classify comes from xmlContent's parent, not from the edited node, so every JSP in the
	    // list shares one folder.
	    String classify =  this.xmlContent.getParent().getAttrValue("classify");
	    if (classify != null && classify.length() > 0){
	    	filePath = "WebContent/" + classify;
	    }
	    else
	    	filePath = "WebContent";
	    
	    final String ffileName = filePath + "/" + fileName;
	    
	    shell.setText("JSP Editor -- " + ffileName);
	    final Shell shell2 = shell;
	    ContentChangedListener listener =
	    	    new ContentChangedListener()
	    	    {
	    	        // Any change puts a '*' in the title and is passed up to the parent node. The
	    	        // saver below removes the '*' again once the file is written.
	    	        public void contentChanged(ContentChangedEvent event)
	    	        {
	    	        	shell2.setText("*JSP Editor -- " + ffileName);
	    	        	content.getParent().fireContentChangedEvent();
	    	        }
	    	        
	    	    };
	    content.addContentChangedListener(listener, null, 0);
	   
	    FormEditPanel visualPanel = new FormEditPanel(shell,  SWT.NONE );
	    visualPanel.setJSPFileEditorProfile(this.jspFileProfile);
	    visualPanel.setDataDictionaryEditorProfile(this.dataProfile);
	    visualPanel.setDataDictionary(this.dataDictionary);
	    visualPanel.setPatternNode(this.patternNode);
	    visualPanel.setPatternProfile(this.patternProfile);
	    visualPanel.setRootPath(this.rootPath);
		visualPanel.setJSFunctionNode(this.jsFunctionNode);
		VisualHtmlSaver htmlSaver = new VisualHtmlSaver()
		{
			public void saveFile() {
			  	if (saveToJSPFile(content))
			  		shell.setText("JSP Editor -- " + ffileName);
			  	else
			  		MessageDialog.openError(shell, "Error", "The JSP file could not be saved.");
			}
		};
		visualPanel.setVisualHtmlSaver(htmlSaver);
	    // If loading the content fails, the error is printed and the editor still opens.
	    try{
	    	visualPanel.setXMLContent(content);	    	
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    // Fills the display minus a 20-pixel margin. A 1920x1080 display gives x 20, y 20, width
	    // 1920-40=1880 and height 1080-60=1020.
	    Rectangle rect = shell.getDisplay().getBounds();
	    rect.x = 20;
	    rect.y = 20;
	    rect.width = rect.width - rect.x * 2;
	    rect.height = rect.height - rect.y * 3;
	    shell.setBounds(rect);
	    shell.open();

	    // Set up the event loop.
	    Display display = parent.getDisplay();
	    // This nested loop keeps dispatching events while the modal shell is open, so the code
	    // after it runs only after the shell is closed.
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) {
	        // If no more entries in the event queue, sleep until an event
	        // occurs...
	        display.sleep();
	      }
	    }
	    // Removing the listener stops the closed shell's title from being updated by later content
	    // changes.
	    content.removeContentChangedListener(listener);
	}
	/**
	 * Converts the node to HTML, then writes it UTF-8 encoded to the workspace file
	 * WebContent[/classify]/name, replacing the file if it exists and creating it if not. Returns
	 * false on any exception, and the visual editor's saver turns that into an error dialog.
	 */
	private boolean saveToJSPFile(XMLNode content)
	{
		try{
			String content2 = null;
			String classify =  this.xmlContent.getParent().getAttrValue("classify");
			
			XMLToKJavaFormConvertor convert = new XMLToKJavaFormConvertor();
			// isPreview is a static field, so this setting applies to every convertor instance,
			// not only this one.
			XMLToKJavaFormConvertor.isPreview = false;
			convert.setClassify(classify);
			convert.setJSFunctionNode(this.jsFunctionNode);
			
			String filePath;
			if (classify != null && classify.length() > 0){
				filePath = "WebContent/" + classify;
			}
			else
				filePath = "WebContent";
			convert.setRootPath(this.rootPath + "/" + "WebContent");
			
			String trxCode = this.xmlContent.getParent().getAttrValue("trxCode");
		    convert.setClientOpId(trxCode);
	    	content2 = convert.convertXMLNodeToHtml(content);
			// save to file
			String aFileName = content.getAttrValue("name");
			// A missing folder is created on disk and WebContent is refreshed, so the workspace
			// knows the folder before IFile.create needs it.
			File file = new File(this.rootPath + "/" + filePath);
			if (!file.exists()){
				file.mkdirs();
				project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			
			IFile aFile = project.getFile(filePath + "/" + aFileName);
			if (aFile.exists()){
				aFile.setContents(new ByteArrayInputStream(content2.getBytes("UTF-8")), true, true, null);
			}
			else{
				aFile.create(new ByteArrayInputStream(content2.getBytes("UTF-8")), true, null);
			}
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Builds the project-relative path of the node's JSP and opens it in the workbench editor.
	 * asyncExec defers this until the current event has finished. A null node is ignored, and a
	 * PartInitException is only printed.
	 */
	final void editJSP(XMLNode contentNode)
	{
		if (contentNode == null) return;
		String fileName = contentNode.getAttrValue("fileName");
		String classify =  this.xmlContent.getParent().getAttrValue("classify");
		String filePath;
		if (classify != null && classify.length() > 0){
			filePath = "WebContent/" + classify;
		}
		else
			filePath = "WebContent";
		final String aFileName = filePath + "/" + fileName;
		getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try
                {
                    final IFile file = project.getFile(aFileName);
                    IDE.openEditor(page,file, true);
                }
                catch (PartInitException e)
                {
                    e.printStackTrace();
                }
            }
        });
	}
	

	public void setProject(IProject prj)
	{
		this.project = prj;
	}
	/**
	 * Asks for a save location inside the project, creates the file there with a minimal XML body
	 * if it doesn't exist, and opens it in the workbench editor. The template field is set only
	 * when the file lies under rootPath/designFiles.
	 */
	final void createNewJSPTemplet()
	{
		try {
			String fileName = this.getJSPTempletFileName();
			if (fileName == null) return;
			String relPath = rootPath + "/designFiles/";
			// fileName is project-relative with a leading '/'. With rootPath "C:/ws/prj" and
			// fileName "/designFiles/forms/b.tmp", fName starts with "C:/ws/prj/designFiles/" and
			// the field gets "forms/b.tmp".
			String fName = rootPath + fileName;
		    int idx = relPath.length();
	        if (fName.startsWith(relPath))
	        	templeteText.setText(fName.substring(idx));
			// first create one new file
			IFile file = project.getFile(fileName);
			// An existing file is opened unchanged. getBytes() uses the default charset, which
			// matches the encoding named in the declaration from file.encoding.
			if (file.exists() == false)
			{
				StringBuffer buf = new StringBuffer();
				buf.append("<?xml version=\"1.0\" encoding=\"");
				buf.append(System.getProperty("file.encoding"));
				buf.append("\" ?>\n\n");
				buf.append("<jsp name=\"templete.jsp\" /> \n\n");
				file.create(new ByteArrayInputStream(buf.toString().getBytes()), IFile.FORCE, null);
			}
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        try
	        {
	            IDE.openEditor(page, file, true);
	        }
	        catch (PartInitException e)
	        {
	            e.printStackTrace();
	        }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the chosen path relative to the project location, with a leading '/', or null on
	 * cancel or when the path lies outside the project. The local rootPath shadows the field and
	 * comes from the project location.
	 */
	private String getJSPTempletFileName()
    {
        Shell shell = getShell();
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[]
        {
          "*.tmp;"
        });
        String  rootPath = project.getLocation().toOSString();
		if (rootPath != null) {
			dialog.setFilterPath(rootPath);
		}
		// Converted to '/' so it compares with the dialog result, which is converted the same way
		// below.
		rootPath = rootPath.replace('\\', '/');
		String fileName = null;
		String result = dialog.open();
		if (result != null)
        {

            fileName = result;
            // Make sure we use the unix file separators
            fileName = fileName.replace('\\', '/');
            
            if(!checkPath(rootPath,fileName)) {
            	fileName = null;
                MessageDialog.openError(shell, "Error", //$NON-NLS-1$
                    "Please select file from project's workspace path!");
            }
            else{
            	// Project location "C:/ws/prj" and result "C:/ws/prj/designFiles/b.tmp" give
            	// "/designFiles/b.tmp".
            	fileName = fileName.substring(rootPath.length());
            }
        }
        	
        return fileName;
    }
	
	/**
	 * Returns true when fileName starts with rootPath and the match ends at a '/'. Both paths
	 * are expected to use '/' separators.
	 */
	private boolean checkPath (String rootPath, String fileName) {
		
        int idx=0;
        
	    // A colon in rootPath is taken as a Windows drive path. The drive letter is compared
	    // ignoring case, and the rest of the name must then start with the rest of the root.
	    // For example, root "C:/ws/prj" and name "c:/ws/prj/designFiles/a.tmp" give 'c' == 'c' and
	    // idx 0, so the result is true.
	    int colonIdx = rootPath.indexOf(":"); // Windows
	    if (colonIdx != -1) {
		// Check First drive letter is proper case e.g.
	        // c:\somepath\file.java
	        char rootChar = rootPath.charAt(0);
	        rootChar = Character.toLowerCase(rootChar);
	        char nameChar = fileName.charAt(0);
	        nameChar = Character.toLowerCase(nameChar);
	        if(rootChar!=nameChar) {
	            return false;
	        }
	        // Compare rest of string
	        // e.g. c:\somepath\file.java -> \somepath\file.java
	        String rootRest = rootPath.substring(1);
	        String nameRest = fileName.substring(1);
	        idx = nameRest.startsWith(rootRest) ? 0 : -1;
        
	    }
	    else { // assume Unix
	        idx =  fileName.startsWith(rootPath) ? 0 : -1;
	    }
	    
	    // A prefix match alone is not enough. The final check requires the root to end at a path
	    // boundary.
	    if(idx==-1) return false;
	    
	    // Root "C:/ws/prj" with name "C:/ws/prj2/a.tmp" fails, because charAt(9) is '2'. A root
	    // that ends in '/', such as relPath in selectTemplete, passes as soon as the prefix
	    // matches.
	    return rootPath.endsWith("/") || fileName.length() == rootPath.length()
	    		|| fileName.charAt(rootPath.length()) == '/';
	}	
}
