/*
 * Builds an SWT panel that lists the "jsp" child nodes of a model node in a table and lets the
 * user add, rename, delete and open them. setXMLContent fills the table and selects the first row.
 * setActivateJSP copies the selected node's name, document and template into the text fields,
 * which add and update later read back. Adding loads a template XML file from designFiles into a
 * new node, appends it to the model, and opens both a modal visual editor and the workspace JSP
 * editor. Saving from the visual editor converts the node to HTML and writes it under WebContent,
 * in a subfolder named by the parent's "classify" attribute when that attribute is non-empty. File
 * paths and the editor panel are built from the values given through the setters, so those setters
 * need to run before any of these actions.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.VisualHtmlSaver;
import com.obmerex.ide.editor.visualhtml.XMLToHtmlConvertor;
import com.obmerex.ide.editor.xml.XMLContentPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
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

public class NewHTMLJSPDefinePanel extends Composite {
	
	/**
	 * Workspace project used to look up IFile resources, open editors and refresh the WebContent
	 * folder after java.io changes on disk; set by setProject.
	 */
	protected IProject project;
	
	/**
	 * File system root of the project; it is joined with "/designFiles/" for templates and with
	 * "/WebContent" for JSP files. Set by setRootPath.
	 */
	private String rootPath;
	private Text templeteText;
	private Text documentText;
	private Text jspFileText;
	private Table jspListTable;
	/**
	 * Passed to the visual edit panel and to the HTML converter when a JSP is saved.
	 */
	private XMLNode jsFunctionNode;

	@SuppressWarnings("unused")
	private boolean isJSPPreview= false;
	private int weights[];
	private XMLNode dataDictionary;
	
	private EditorProfile dataProfile;
	private EditorProfile jspFileProfile;
	
	/**
	 * Node whose "jsp" children fill the table. Its parent carries the "classify" attribute, which
	 * picks the WebContent subfolder, and the "trxCode" attribute used on save.
	 */
	private XMLNode xmlContent;
	/**
	 * Node whose values are shown in the text fields. setActivateJSP compares it by identity to
	 * skip reloading. Setting it to null forces the next selection to reload the fields.
	 */
	XMLNode currentJspNode= null;

	private XMLNode patternNode;
	private EditorProfile patternProfile;
	private BuildProblemReporter reporter;
	
	/**
	 * Handed to each visual edit panel that visualEdit opens.
	 */
	private XMLNode externResourceNode;
	/**
	 * Handed to the HTML converter in saveToJSPFile.
	 */
	private String htmlTrxFileName;

	public NewHTMLJSPDefinePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		Composite casingPanel= new Composite(this, SWT.NONE);
		weights= new int[2];
		weights[0]= 1;
		weights[1]= 3;
		// Four columns: label, text field, ">>" browse button and create button on the template
		// row. The JSP name field spans the last three columns.
		GridLayout gridLayout= new GridLayout();
		gridLayout.numColumns= 4;
		casingPanel.setLayout(gridLayout);

		Label label= new Label(casingPanel, SWT.NONE);
		label.setText(Messages.getString("HTMLJSPDefinePanel.JSPFileName__2")); //$NON-NLS-1$
		
		jspFileText= new Text(casingPanel, SWT.BORDER);
		GridData layoutData= new GridData();
		layoutData.widthHint= 230;
		layoutData.horizontalSpan= 3;
		jspFileText.setLayoutData(layoutData);
		
		label= new Label(casingPanel, SWT.NONE);
		label.setText(Messages.getString("HTMLJSPDefinePanel.Templete__1")); //$NON-NLS-1$
		
		templeteText= new Text(casingPanel, SWT.BORDER);
		// addNewJSPFile treats this exact name as a template stored under designFiles/htmlTrxs;
		// any other name is resolved directly under designFiles.
		templeteText.setText("dftTemplete.tmp");
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		templeteText.setLayoutData(gridData);
		
		Button selectFileButton= new Button(casingPanel, SWT.NONE);
		selectFileButton.setText(">>");
		selectFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectTemplete();
			}
		});
		
		Button createFileButton= new Button(casingPanel, SWT.NONE);
		createFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewJSPTemplet();
			}
		});
		createFileButton.setLayoutData(new GridData());
		createFileButton.setToolTipText(Messages.getString("create_new_JSP_Templet")); //$NON-NLS-1$
		createFileButton.setText(Messages.getString("create")); //$NON-NLS-1$
		
		label= new Label(casingPanel, SWT.NONE);
		label.setText(Messages.getString("HTMLJSPDefinePanel.Document__3")); //$NON-NLS-1$
		
		documentText= new Text(casingPanel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		gridData.heightHint= 40;
		gridData.horizontalSpan= 4;
		documentText.setLayoutData(gridData);
		
		Composite buttonPanel= new Composite(casingPanel, SWT.NONE);
		gridData= new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan= 4;
		buttonPanel.setLayoutData(gridData);
		
		gridLayout= new GridLayout();
		gridLayout.numColumns= 4;
		buttonPanel.setLayout(gridLayout);
		
		Button createButton= new Button(buttonPanel, SWT.NONE);
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewJSPFile();
			}
		});
		createButton.setText(Messages.getString("HTMLJSPDefinePanel.create_4")); //$NON-NLS-1$
		
		Button deleteButton= new Button(buttonPanel, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});
		deleteButton.setText(Messages.getString("HTMLJSPDefinePanel.delete_5")); //$NON-NLS-1$
		
		Button updateButton= new Button(buttonPanel, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectedJSP();
			}
		});
		updateButton.setText(Messages.getString("HTMLJSPDefinePanel.Update_1")); //$NON-NLS-1$

		label= new Label(casingPanel, SWT.NONE);
		gridData= new GridData();
		gridData.horizontalSpan= 4;
		label.setLayoutData(gridData);
		
		label.setText(Messages.getString("JSP_List")); //$NON-NLS-1$
		
		jspListTable= new Table(casingPanel, SWT.BORDER | SWT.FULL_SELECTION);
		// A single click loads the clicked node into the fields. A double click fires
		// widgetDefaultSelected after the selection event, so currentJspNode already holds the
		// clicked node when editJSP runs.
		jspListTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setActivateJSP();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				editJSP(currentJspNode);
			}
		});
		gridData= new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan= 4;
		jspListTable.setLayoutData(gridData);
		jspListTable.setLinesVisible(true);
		jspListTable.setHeaderVisible(true);
		
		TableColumn tableColumn= new TableColumn(jspListTable, SWT.NONE);
		tableColumn.setWidth(163);
		tableColumn.setText(Messages.getString("HTMLJSPDefinePanel.JSP_FileName_7")); //$NON-NLS-1$
		
		tableColumn= new TableColumn(jspListTable, SWT.NONE);
		tableColumn.setWidth(256);
		tableColumn.setText(Messages.getString("HTMLJSPDefinePanel.document__8")); //$NON-NLS-1$
		
		// Context menu with an "open with" submenu, which offers the workspace editor or the
		// visual editor, and a delete item. The editor items act on currentJspNode; delete acts on
		// the table selection.
		Menu popupmenu = new Menu(jspListTable);

		MenuItem newOptionItem= new MenuItem(popupmenu, SWT.CASCADE);
		newOptionItem.setText(Messages.getString("Open_with")); //$NON-NLS-1$

		Menu submenu= new Menu(popupmenu);
		newOptionItem.setMenu(submenu);
		
		MenuItem systemEditor= new MenuItem(submenu, SWT.NONE);
		systemEditor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editJSP(currentJspNode);
			}
		});
		systemEditor.setText(Messages.getString("System_Editor")); //$NON-NLS-1$

		MenuItem visualEditor= new MenuItem(submenu, SWT.NONE);
		visualEditor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Asks for confirmation before opening the visual editor; cancelling leaves the
				// node untouched.
				boolean result= MessageDialog.openConfirm(
						getShell(), "Be sure...", Messages.getString("JSP_Edit_MSG")); //$NON-NLS-2$ //$NON-NLS-1$
				if (result == false) {
					return;
				}
				visualEdit(currentJspNode);
			}
		});
		visualEditor.setText(Messages.getString("IDE_Visual_Editor")); //$NON-NLS-1$
		
		new MenuItem(popupmenu, SWT.SEPARATOR);
		
		MenuItem deleteOptionItem= new MenuItem(popupmenu, SWT.NONE);
		deleteOptionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});
		deleteOptionItem.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$
		deleteOptionItem.setText(Messages.getString("XMLContentPanel.Delete_8")); //$NON-NLS-1$
		
		jspListTable.setMenu(popupmenu);
	}
	public void setJSPFileEditorProfile(EditorProfile profile) {
		jspFileProfile= profile;
	}
	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataProfile= profile;
	}
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary= dataDictionary;		
	}
	public void setPatternNode(XMLNode patternNode) {
		this.patternNode= patternNode;
	}
	public void setPatternProfile(EditorProfile patternProfile) {
		this.patternProfile= patternProfile;
	}
	/**
	 * Adds a row only for children named "jsp" and keeps the node in the row's data, where the
	 * other methods read it back. Existing rows are not removed first.
	 */
	public void setXMLContent(XMLNode content) {
		xmlContent= content;
		Vector childs= content.getChilds();
		if (childs == null) {
			return;
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode jspNode= (XMLNode) (childs.elementAt(i));
			if ("jsp".equals(jspNode.getNodeName())) { //$NON-NLS-1$
				TableItem tableItem= new TableItem(jspListTable, SWT.NONE);
				tableItem.setText(jspNode.getAttrValue("fileName")); //$NON-NLS-1$
				
				if (jspNode.getDocument() != null) {
					tableItem.setText(1, jspNode.getDocument());
				}
				tableItem.setData(jspNode);
			}
		}
		// If the children hold no "jsp" node, row 0 does not exist, no row ends up selected, and
		// setActivateJSP returns without changing the fields.
		if (childs.size() > 0) {
			jspListTable.setSelection(0);
			setActivateJSP();
		}
	}
	final void setActivateJSP()  {
		// The table has no SWT.MULTI, so the selection holds zero or one row; anything other than
		// one row is ignored.
		TableItem[] items= jspListTable.getSelection();
		if (items.length != 1) {
			return;
		}
		XMLNode node= (XMLNode) (items[0].getData());
		// Reselecting the same row keeps unsaved edits in the fields instead of overwriting them
		// with the node's values.
		if (node == currentJspNode) {
			return;
		}
		currentJspNode= node;
		jspFileText.setText(node.getAttrValue("fileName")); //$NON-NLS-1$
		if (node.getDocument() != null) {
			documentText.setText(node.getDocument());
		} else {
			documentText.setText(""); //$NON-NLS-1$
		}
		// A missing document or template attribute clears the matching field, so values from the
		// previous row do not carry over.
		if (node.getAttrValue("templetFile") != null) { //$NON-NLS-1$
			templeteText.setText(node.getAttrValue("templetFile")); //$NON-NLS-1$
		} else {
			templeteText.setText(""); //$NON-NLS-1$
		}
	}
	final void addNewJSPFile() {
		String jspFileName= jspFileText.getText();
		String templeteName= templeteText.getText();
		
		// idx is the first case-insensitive ".jsp" in the name, and the name must end there.
		// Examples: "a.jsp" has idx 1 and length 5, 1 == 5-4, so it is accepted. "a.JSP" is
		// accepted the same way. "a.jsp.bak" has idx 1 but needs 5, so it is rejected. "a.jsp.jsp"
		// is rejected as well, because indexOf finds the first occurrence.
		int idx= jspFileName.toLowerCase().indexOf(".jsp"); //$NON-NLS-1$
		if (jspFileName.length() == 0 || idx == -1) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (idx != jspFileName.length() - 4) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (templeteName.length() == 0) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_select_the_jsp_templete_!_4")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
		if (xmlContent == null)	{
			return;
		}
		Vector childs= xmlContent.getChilds();
		// Rejects a name already used by a child node, ignoring case. Children without a fileName
		// never match, because equalsIgnoreCase(null) is false.
		for (int i= 0; (childs != null) && (i < childs.size()); i++) {
			XMLNode aNode= (XMLNode) (childs.elementAt(i));
			if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName"))) { //$NON-NLS-1$
				MessageDialog.openWarning(
						getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_3"), Messages.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		// Also rejects the name when a file of that name already exists in the target WebContent
		// folder, even if no node refers to it.
		if (checkDuplicatedJSPFileName(jspFileName)) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2")); //$NON-NLS-1$
			return;
		}
		XMLNode jspNode= null;
		String templetFileName= templeteName;
		// Example: "dftTemplete.tmp" loads rootPath/designFiles/htmlTrxs/dftTemplete.tmp and is
		// stored as "htmlTrxs/dftTemplete.tmp". A name such as "sub/t.tmp" loads
		// rootPath/designFiles/sub/t.tmp and is stored unchanged.
		if ("dftTemplete.tmp".equals(templeteName)) { //$NON-NLS-1$
			// default templet file under htmlTrxs
			templetFileName= rootPath + "/designFiles/" + "htmlTrxs/" + templeteName; //$NON-NLS-1$ //$NON-NLS-2$
			templeteName= "htmlTrxs/" + templeteName; //$NON-NLS-1$
		} else {
			// custom templet file
			templetFileName= rootPath + "/designFiles/" + templeteName; //$NON-NLS-1$
		}
		try {
			// The template file is parsed into a fresh node tree, whose root becomes the new JSP
			// node. A parse failure or a null result shows a warning and leaves the model and
			// table unchanged.
			XMLLoader loader= new XMLLoader();
			XMLElementObjectMaker maker= new XMLElementObjectMaker();
			loader.addObjectMaker(maker);
			jspNode= (XMLNode) (loader.loadXMLFile(templetFileName));
		} catch (Exception exception) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Invalid_templete_file_!_n_7") + exception); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (jspNode == null) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Invalid_templete_file_!_8")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// "fileName" drives the disk path, and "name" is the file name that saveToJSPFile writes
		// to; both get the same value here.
		jspNode.setAttrValue("fileName", jspFileText.getText()); //$NON-NLS-1$
		jspNode.setAttrValue("name", jspFileText.getText()); //$NON-NLS-1$
		jspNode.setDocument(documentText.getText());
		jspNode.setAttrValue("templetFile", templeteName); //$NON-NLS-1$
		// The node goes into the model before its row is added. visualEdit runs its own event loop
		// until the editor shell closes, so editJSP opens the workspace editor only after the
		// visual editor has been closed.
		xmlContent.add(jspNode);
		TableItem tableItem= new TableItem(jspListTable, SWT.NONE);
		tableItem.setText(jspFileText.getText());
		tableItem.setText(1, documentText.getText());
		tableItem.setData(jspNode);
		visualEdit(jspNode);
		editJSP(jspNode);
	}
	/**
	 * Renames and redocuments the selected node in the model, its row and its file on disk,
	 * using the same name rules as add.
	 */
	final void updateSelectedJSP() {
		// Works on the table selection rather than on currentJspNode; the template field is not
		// applied here.
		TableItem[] items= jspListTable.getSelection();
		if (items.length != 1) {
			return;
		}
		XMLNode node= (XMLNode) (items[0].getData());
		String jspFileName= jspFileText.getText();
		int idx= jspFileName.toLowerCase().indexOf(".jsp"); //$NON-NLS-1$
		if (jspFileName.length() == 0 || idx == -1) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (idx != jspFileName.length() - 4) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		Vector childs= xmlContent.getChilds();
		// Skips the selected node itself, so keeping its name or changing only its case passes
		// this check.
		for (int i= 0; (childs != null) && (i < childs.size()); i++) {
			XMLNode aNode= (XMLNode) (childs.elementAt(i));
			if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName"))) { //$NON-NLS-1$
				if (aNode == node)
				{
					continue;
				}
				MessageDialog.openWarning(
						getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_3"), Messages.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		// The file on disk takes the new name as well.
		String oldFileName= node.getAttrValue("fileName"); //$NON-NLS-1$
		if (!jspFileName.equals(oldFileName)) {
			// A change of case only skips the disk check, since on a case-insensitive file system
			// the node's own file would count as an existing file.
			if (!jspFileName.equalsIgnoreCase(oldFileName) && checkDuplicatedJSPFileName(jspFileName)) {
				MessageDialog.openWarning(
						getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// renameJSPFile returns true when the old file is absent, so a node whose file was
			// never saved is renamed in the model only.
			if (!renameJSPFile(oldFileName, jspFileName)) {
				MessageDialog.openWarning(
						getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), "The JSP file could not be renamed."); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		String docStr= documentText.getText();
		// The model and row are changed only after every check and the disk rename have succeeded,
		// so a failure leaves both as they were.
		node.setAttrValue("fileName", jspFileName); //$NON-NLS-1$
		node.setAttrValue("name", jspFileName); //$NON-NLS-1$
		node.setDocument(docStr);
		items[0].setText(jspFileName);
		items[0].setText(1, docStr);
	}
	@SuppressWarnings("unused")
	private void updateJSPTemplet() {
		TableItem[] items= jspListTable.getSelection();
		if (items.length != 1)
		{
			return;
		}
		XMLNode node= (XMLNode) (items[0].getData());

		boolean rtn= MessageDialog.openConfirm(
				getShell(), Messages.getString("HTMLJSPDefinePanel.Are_you_sure..._7"), Messages.getString("HTMLJSPDefinePanel.Aure_you_sure_to_update_content_from_Templet__nit_will_delete_all_changes_to_templet._8")); //$NON-NLS-1$ //$NON-NLS-2$
		if (rtn == false) {
			return;
		}
		String templetFile= templeteText.getText();
		String orgTmpFile= node.getAttrValue("templetFile"); //$NON-NLS-1$
		if (templetFile.length() == 0)
		{
			templetFile= orgTmpFile;
		}
		if (templetFile == null) {
			return;
		}
		updateJSPFromTemplet(templetFile);
		node.setAttrValue("templetFile", templetFile); //$NON-NLS-1$
	}
	private void updateJSPFromTemplet(String templetFile) {
		TableItem[] items= jspListTable.getSelection();
		if (items.length != 1)
		{
			return;
		}
		XMLNode node= (XMLNode) (items[0].getData());
		if (templetFile == null) {
			return;
		}
		// Template paths are relative to designFiles. Unlike addNewJSPFile, this path has no
		// default-template special case; it relies on the stored "templetFile" value, which
		// already includes "htmlTrxs/".
		String templetFileName= rootPath + "/designFiles/" + templetFile; //$NON-NLS-1$
		XMLNode templetNode= null;
		try {
			XMLLoader loader= new XMLLoader();
			XMLElementObjectMaker maker= new XMLElementObjectMaker();
			loader.addObjectMaker(maker);
			templetNode= (XMLNode) (loader.loadXMLFile(templetFileName));
		} catch (Exception exception) {
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Invalid_templete_file_!_n_7") + exception); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		@SuppressWarnings("unchecked")
		Vector<XMLNode> childs= (Vector) node.getChilds().clone();
		for (int i= 0; i < childs.size(); i++)
		{
			XMLNode aNode= childs.elementAt(i);
			if ("true".equals(aNode.getAttrValue("fromTemplet"))) { //$NON-NLS-1$ //$NON-NLS-2$
				node.remove(aNode);
			}
		}
		// Inserts the template's children at the front of the node, in the template's order, ahead
		// of the node's own remaining children.
		for (int i= 0; i < templetNode.getChilds().size(); i++) {
			try {
				XMLNode aNode= (XMLNode) (templetNode.getChilds().elementAt(i));
				node.getChilds().insertElementAt(aNode, i);
			} catch (Exception e) {
			}
		}
		// Clearing currentJspNode makes setActivateJSP reload the fields from the changed node.
		currentJspNode= null;
		setActivateJSP();
	}
	final void deleteSelectedJSPFile() {
		TableItem[] items= jspListTable.getSelection();
		if (items.length != 1)
		{
			return;
		}
		XMLNode node= (XMLNode) (items[0].getData());

		boolean rtn= MessageDialog.openConfirm(getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_5"), Messages.getString("HTMLJSPDefinePanel.Are_you_sure_to_delete_the_selected_jsp_define__6")); //$NON-NLS-1$ //$NON-NLS-2$
		if (rtn == false) {
			return;
		}
		// The disk file is deleted before the node is removed. If the file is still on disk
		// afterwards, the node and row are kept.
		deleteJSPFile(node.getAttrValue("fileName")); //$NON-NLS-1$
		if (checkDuplicatedJSPFileName(node.getAttrValue("fileName"))) { //$NON-NLS-1$
			MessageDialog.openWarning(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_5"), "The JSP file could not be deleted."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// The node leaves the model and its row is disposed. The name and document fields are
		// cleared, while the template field keeps its text.
		xmlContent.remove(node);
		items[0].dispose();
		currentJspNode= null;
		jspFileText.setText(""); //$NON-NLS-1$
		documentText.setText(""); //$NON-NLS-1$
	}
	final void selectTemplete() {
		// The dialog starts in designFiles and shows only .tmp files. When rootPath is unset, it
		// falls back to a designFiles folder relative to the working directory.
		String extensions[]= new String[] {
			"*.tmp" //$NON-NLS-1$
		};
		FileDialog dialog= new FileDialog(getShell(), SWT.OPEN);
		if (rootPath != null)
		{
			dialog.setFilterPath(rootPath + "/designFiles"); //$NON-NLS-1$
		}
		else
		{
			dialog.setFilterPath("./designFiles"); //$NON-NLS-1$
		}
		dialog.setFilterExtensions(extensions);
		String result= dialog.open();
		if (result == null) {
			return;
		}
		// Backslashes become slashes so the chosen path can be compared with the slash-joined
		// designFiles prefix.
		result= result.replace('\\', '/');
		String relPath= rootPath + "/designFiles/"; //$NON-NLS-1$
		// Selections outside rootPath/designFiles/ are refused. With rootPath null, the prefix
		// becomes "null/designFiles/", which a real path does not start with, so an error is
		// shown.
		boolean b= checkPath(relPath, result);
		if (b == false) {
			MessageDialog.openError(
					getShell(), Messages.getString("HTMLJSPDefinePanel.Error_13"), Messages.getString("HTMLJSPDefinePanel.Please_select_the_JSP_file_from___designFiles___under_project__s_workspace_path_!_14")); //$NON-NLS-2$ //$NON-NLS-1$
			return;
		}
		// Keeps only the part after the prefix. Example: root "C:/ws/p" and selection
		// "C:/ws/p/designFiles/sub/t.tmp" give "sub/t.tmp".
		int idx= relPath.length();
		templeteText.setText(result.substring(idx));
	}
	public void setRootPath(String rootPath) {
		this.rootPath= rootPath;
	}
	private void createJSPFile(String fileName) {
		try {
			String filePath;
			String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
			if (classify != null && classify.length() > 0) {
				filePath= rootPath + "/WebContent/" + classify; //$NON-NLS-1$
				File file= new File(filePath);
				if (file.exists() == false)
				{
					file.mkdirs();
				}
			} else {
				filePath= rootPath + "/WebContent"; //$NON-NLS-1$
			}
			
			IFile aFile= project.getFile(filePath + "/" + fileName); //$NON-NLS-1$
			if (aFile.exists()) {
				aFile.setContents(
					new ByteArrayInputStream("empty JSP file!".getBytes()), //$NON-NLS-1$
					true, // force
					true, // keep history
					null //progress monitor
				);
			} else {
				aFile.create(
					new ByteArrayInputStream("empty JSP file!".getBytes()), //$NON-NLS-1$
					true, // force
					null //progress monitor
				);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes through java.io, then refreshes the workspace WebContent folder so the resource tree
	 * matches the disk. Errors are printed and swallowed; deleteSelectedJSPFile checks afterwards
	 * whether the file is really gone.
	 */
	private void deleteJSPFile(String fileName) {
		try {
			String filePath;
			String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
			if (classify != null && classify.length() > 0) {
				filePath= rootPath + "/WebContent/" + classify; //$NON-NLS-1$
			} else {
				filePath= rootPath + "/WebContent"; //$NON-NLS-1$
			}
			File file= new File(filePath + "/" + fileName); //$NON-NLS-1$
			file.delete();
			
			//refresh WebContent folder
			project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renames within the same WebContent folder. A missing old file counts as success. A failed
	 * renameTo returns false. A failed refresh is printed but still returns true, because the
	 * rename itself went through.
	 */
	private boolean renameJSPFile(String oldFileName, String newFileName) {
		String filePath= rootPath + "/WebContent"; //$NON-NLS-1$
		String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
		if (classify != null && classify.length() > 0) {
			filePath= filePath + "/" + classify; //$NON-NLS-1$
		}
		File oldFile= new File(filePath + "/" + oldFileName); //$NON-NLS-1$
		if (oldFile.exists() == false) {
			return true;
		}
		if (oldFile.renameTo(new File(filePath + "/" + newFileName)) == false) { //$NON-NLS-1$
			return false;
		}
		try {
			project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns true when a file of this name exists in the target WebContent folder. The result is
	 * used to refuse existing names on add and update, and to detect a failed delete.
	 */
	private boolean checkDuplicatedJSPFileName(String fileName) {
		try {
			String filePath;
			String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
			if (classify != null && classify.length() > 0) {
				filePath= rootPath + "/WebContent/" + classify; //$NON-NLS-1$
			} else {
				filePath= rootPath + "/WebContent"; //$NON-NLS-1$
			}
			
			File file= new File(filePath + "/" + fileName); //$NON-NLS-1$
			if (file.exists() == false)	{
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setJSFunctionNode(XMLNode jsFunctionNode) {
		this.jsFunctionNode= jsFunctionNode;
	}
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter= reporter;
	}
	@Override
	public void dispose()
	{
		super.dispose();
	}
	protected void checkSubclass() {
	}
	
	/**
	 * Opens a modal, resizable shell holding a JSPEditPanel, which gets this panel's profiles,
	 * dictionary, pattern, root path, functions and extern resources. A null node does nothing.
	 */
	final void visualEdit(final XMLNode content) {
		if (content == null) {
			return;
		}
		Shell prev= getShell();
		final Shell shell= new Shell(prev, SWT.APPLICATION_MODAL
				| SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		String fileName= content.getAttrValue("fileName"); //$NON-NLS-1$
		String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
		String filePath;
		if (classify != null && classify.length() > 0) {
			filePath= "WebContent/" + classify; //$NON-NLS-1$
		} else {
			filePath= "WebContent"; //$NON-NLS-1$
		}
		final String ffileName= filePath + "/" + fileName; //$NON-NLS-1$
		shell.setText("JSP Editor -- " + ffileName); //$NON-NLS-1$

		// On any change, the title gains a leading "*" and the parent node fires its own change
		// event so the enclosing editor sees the edit. Exceptions raised here are swallowed.
		ContentChangedListener listener= new ContentChangedListener() {
			public void contentChanged(ContentChangedEvent event) {
				try	{
					shell.setText("*JSP Editor -- " + ffileName); //$NON-NLS-1$
					content.getParent().fireContentChangedEvent();
				} catch (Exception e) {
				}
			}
		};
		content.addContentChangedListener(listener, null, 0);
		JSPEditPanel visualPanel= new JSPEditPanel(shell, SWT.NONE);
		visualPanel.setJSPFileEditorProfile(jspFileProfile);
		visualPanel.setDataDictionaryEditorProfile(dataProfile);
		visualPanel.setDataDictionary(dataDictionary);
		visualPanel.setPatternNode(patternNode);
		visualPanel.setPatternProfile(patternProfile);
		visualPanel.setRootPath(rootPath);
		visualPanel.setJSFunctionNode(jsFunctionNode);
		visualPanel.setExternResource(externResourceNode);
		visualPanel.setVisualHtmlSaver(new VisualHtmlSaver()
		{
			// Saving writes the HTML file and removes the "*" from the title; a failed save shows
			// an error and keeps the "*".
			public void saveFile() {
				if (saveToJSPFile(content) == false) {
					MessageDialog.openError(shell, "Error", "The JSP file could not be saved."); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				shell.setText("JSP Editor -- " + ffileName); //$NON-NLS-1$
			}
		});
		try	{
			visualPanel.setXMLContent(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fills the display with a margin. Example: 1920x1080 bounds give x 20, y 20, width 1880
		// and height 1020.
		Rectangle rect= shell.getDisplay().getBounds();
		rect.x= 20;
		rect.y= 20;
		rect.width-= 40;
		rect.height-= 60;
		shell.setBounds(rect);
		shell.open();

		Display display= prev.getDisplay();
		// This nested event loop blocks until the shell is disposed, so visualEdit returns only
		// after the editor closes. The listener is removed afterwards so later model changes no
		// longer reach the closed shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		content.removeContentChangedListener(listener);
	}
	
	private boolean saveToJSPFile(XMLNode content) {
		try {
			String filePath;
			String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
			XMLToHtmlConvertor convertor= new XMLToHtmlConvertor();
			// isPreview is static, so this setting applies to every converter, not only the one
			// created here.
			XMLToHtmlConvertor.isPreview= false;
			convertor.setClassify(classify);
			convertor.setJSFunctionNode(jsFunctionNode);
			convertor.setRootPath(rootPath + "/WebContent"); //$NON-NLS-1$
			String trxCode = xmlContent.getParent().getAttrValue("trxCode") ;
			convertor.setClientOpId(trxCode);
			convertor.setHtmlTrxFileName(htmlTrxFileName);
			
			String htmlContent= convertor.convertXMLNodeToHtml(content);
			// The output name comes from the "name" attribute; add and update keep it equal to
			// "fileName".
			String aFileName= content.getAttrValue("name"); //$NON-NLS-1$
			if (classify != null && classify.length() > 0) {
				filePath= "WebContent/" + classify; //$NON-NLS-1$
			} else {
				filePath= "WebContent"; //$NON-NLS-1$
			}
			//check and create directory for classifies
			File file= new File(rootPath + "/" + filePath); //$NON-NLS-1$
			// A missing classify folder is created with java.io, then WebContent is refreshed so
			// project.getFile sees the new folder before the file is written.
			if (file.exists() == false) {
				file.mkdirs();
				project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null); //$NON-NLS-1$
			}
			
			// An existing file is overwritten with force and local history kept; otherwise the
			// file is created. getBytes uses the platform default charset. Any exception returns
			// false.
			IFile aFile= project.getFile(filePath + "/" + aFileName); //$NON-NLS-1$
			if (aFile.exists()) {
				aFile.setContents(
					new ByteArrayInputStream(htmlContent.getBytes()),
					true, // force
					true, // keep history
					null //progress monitor
				);
			} else {
				aFile.create(
						new ByteArrayInputStream(htmlContent.getBytes()),
						true, // force
						null //progress monitor
				);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Opens the node's WebContent file in the workspace with a fixed editor id. The call is posted
	 * with asyncExec, so it runs after the current event handler or dialog loop returns.
	 */
	final void editJSP(XMLNode contentNode) {
		if (contentNode == null)	{
			return;
		}
		String fileName= contentNode.getAttrValue("fileName"); //$NON-NLS-1$
		String classify= xmlContent.getParent().getAttrValue("classify"); //$NON-NLS-1$
		String filePath;
		if (classify != null && classify.length() > 0) {
			filePath= "WebContent/" + classify; //$NON-NLS-1$
		} else {
			filePath= "WebContent"; //$NON-NLS-1$
		}
		final String aFileName= filePath + "/" + fileName; //$NON-NLS-1$
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page= PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				try {
					IFile file= project.getFile(aFileName);
					IDE.openEditor(page, file, "com.obmerex.ide.plugin.editors.jsp.JSPEditor", true); //$NON-NLS-1$
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void setProject(IProject prj) {
		project= prj;
	}
	final void createNewJSPTemplet() {
		try	{
			// Returns a path relative to the project location that begins with "/", or null when
			// the dialog is cancelled or the choice is refused.
			String fileName= getJSPTempletFileName();
			if (fileName == null) {
				return;
			}
			String relPath= rootPath + "/designFiles/"; //$NON-NLS-1$
			// The template field is filled only when rootPath plus that relative path falls under
			// rootPath/designFiles/; otherwise the file is still created and opened.
			String fName= rootPath + fileName;
			if (fName.startsWith(relPath)) {
				templeteText.setText(fName.substring(relPath.length()));
			}
		
			IFile file= project.getFile(fileName);
			// A new template holds an XML declaration naming the JVM default encoding and a single
			// empty jsp element. An existing file is left as it is and only opened.
			if (file.exists() == false) {
				StringBuffer buf= new StringBuffer();
				buf.append("<?xml version=\"1.0\" encoding=\""); //$NON-NLS-1$
				buf.append(System.getProperty("file.encoding")); //$NON-NLS-1$
				buf.append("\" ?>\n\n"); //$NON-NLS-1$
				buf.append("<jsp name=\"templete.jsp\" /> \n\n"); //$NON-NLS-1$
				file.create(
					new ByteArrayInputStream(buf.toString().getBytes()),
					IResource.FORCE, null
				);
			}
			IWorkbenchPage page= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try	{
				IDE.openEditor(page, file, true);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getJSPTempletFileName() {
		Shell shell= getShell();
		FileDialog dialog= new FileDialog(shell, SWT.SAVE);
		String  extensions[]= new String[]{"*.tmp;"}; //$NON-NLS-1$
		dialog.setFilterExtensions(extensions);
		// This local rootPath shadows the field and holds the project's own location, so the check
		// and the stripping below are relative to the project, not to designFiles.
		String rootPath= project.getLocation().toOSString();
		if (rootPath != null)
		{
			dialog.setFilterPath(rootPath);
		}
		rootPath= rootPath.replace('\\', '/');
		String fileName= null;
		String result= dialog.open();
		if (result != null)
		{
			fileName= result;
			fileName= fileName.replace('\\', '/');
			boolean b= checkPath(rootPath, fileName);
			if (b == false)
			{
				fileName= null;
				MessageDialog.openError(
						shell, "Error", "Please select file from project's workspace path!"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			// Example: location "C:/ws/p" and choice "C:\ws\p\designFiles\n.tmp" become
			// "C:/ws/p/designFiles/n.tmp", then "/designFiles/n.tmp".
			fileName= fileName.substring(rootPath.length());
		}
		return fileName;
	}
	
	/**
	 * fileName must start with rootPath, and the match must end at a '/'. When rootPath has a
	 * colon, the first characters are compared as drive letters ignoring case, and the rest of
	 * fileName must start with the rest of rootPath. For
	 * example, root "C:/ws/p" and file "c:/ws/p/designFiles/a.tmp" match. In that case fileName
	 * must be non-empty, because charAt(0) is read.
	 */
	private boolean checkPath(String rootPath, String fileName) {
		int idx= 0;
		int colonIdx= rootPath.indexOf(":"); //$NON-NLS-1$
		if (colonIdx != -1)
		{
			// compare drive letters case-insensitively, then the rest of the path
			char rootDrive= rootPath.charAt(0);
			rootDrive= Character.toLowerCase(rootDrive);
			char fileDrive= fileName.charAt(0);
			fileDrive= Character.toLowerCase(fileDrive);
			if (rootDrive != fileDrive)
			{
				return false;
			}
			String rootRest= rootPath.substring(1);
			String fileRest= fileName.substring(1);
			idx= fileRest.startsWith(rootRest) ? 0 : -1;
		}
		else
		{
			idx= fileName.startsWith(rootPath) ? 0 : -1;
		}
		if (idx == -1)
		{
			return false;
		}
		// The prefix must end on a path boundary. Example: root "/ws/p" and file "/ws/pp/a" pass
		// startsWith, but the character at index 5 is 'p', so the file is rejected. A root ending
		// in "/" is accepted straight away.
		return rootPath.endsWith("/") || fileName.length() == rootPath.length() //$NON-NLS-1$
				|| fileName.charAt(rootPath.length()) == '/';
	}
	/**
	 * Returns the node set through setExternResource, which visualEdit passes to each editor it
	 * opens.
	 */
	public XMLNode getExternResource() {
		return externResourceNode;
	}
	public void setExternResource(XMLNode node) {
		externResourceNode= node;
	}

	/**
	 * @param htmlTrxFileName The htmlTrxFileName to set.
	 */
	public void setHtmlTrxFileName(String htmlTrxFileName) {
		this.htmlTrxFileName = htmlTrxFileName;
	}
}
