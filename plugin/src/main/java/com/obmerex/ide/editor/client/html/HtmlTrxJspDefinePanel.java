/*
 * A form panel manages a list of JSP page definitions, held as "jsp" children of an XML node, and
 * keeps three copies of them in step: the XMLNode model, the rows of a table, and the JSP files
 * under the project's WebContent folder. Files go into a sub-folder when the content node's parent
 * has a "classify" attribute. Before the panel is used, setProject, setRootPath,
 * setHtmlTrxFileName and setXMLContent should be called; setXMLContent also fills the table.
 * Selecting a row copies that node into the form fields, and the create, update and delete buttons
 * check the name, then change the file on disk before or after the model and the table. The
 * rebuild button parses every page file again and swaps each page's children for the flow elements
 * found in it.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.JSPLoader;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class HtmlTrxJspDefinePanel extends Composite {
	Label divIdLabel;
	Text divIdText;
	Button toBeLayoutContentButton;
	/**
	 * Workspace project used to refresh WebContent after a file change and to resolve the file
	 * opened in an editor; it must be set before any create, rename, delete or open.
	 */
	protected IProject project;
	/**
	 * File-system path that "/WebContent" is appended to when the panel builds file paths for
	 * java.io.File and JSPLoader.
	 */
	private String rootPath;
	private Text documentText;
	private Text jspFileText;
	private Text encodingText;
	private Table jspListTable;
	private XMLNode jsFunctionNode;
	/**
	 * Written into the trailing comment of each newly created JSP header.
	 */
	private String htmlTrxFileName;

	/**
	 * Mirrors the layout-content checkbox; addNewJSPFile and createJSPFile read it instead of the
	 * button.
	 */
	boolean toBeLayoutContent = false;
	private int[] weights;
	private XMLNode dataDictionary;
	private EditorProfile dataProfile;
	private EditorProfile jspFileProfile;

	/**
	 * Parent of the page definitions; its own parent carries the "classify" folder name and the
	 * "trxCode" attribute.
	 */
	private XMLNode xmlContent;
	/**
	 * Node last copied into the form; compared by identity so that selecting the same row again
	 * does not overwrite edits in the fields.
	 */
	XMLNode currentJspNode = null;

	private XMLNode patternNode;
	private EditorProfile patternProfile;
	private BuildProblemReporter reporter;
	private XMLNode externResourceNode;

	public void setJSPFileEditorProfile(EditorProfile profile) {
		jspFileProfile = profile;
	}

	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataProfile = profile;
	}

	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public void setPatternNode(XMLNode node) {
		patternNode = node;
	}

	public void setPatternProfile(EditorProfile profile) {
		patternProfile = profile;
	}

	/**
	 * Builds a four-column grid: name and encoding fields, layout checkbox with its DIV id field,
	 * a documentation box, a row of four action buttons, and the page table with its popup menu.
	 */
	public HtmlTrxJspDefinePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		final Composite composite = new Composite(this, SWT.NONE);
		weights = new int[2];
		weights[0] = 1;
		weights[1] = 3;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		final Label label = new Label(composite, SWT.NONE);
		label.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.JSPFileName__2"));

		jspFileText = new Text(composite, SWT.BORDER);
		final GridData gridData = new GridData();
		gridData.widthHint = 230;
		jspFileText.setLayoutData(gridData);

		final Label englishNameLabel = new Label(composite, SWT.NONE);
		englishNameLabel.setText("JSP page encoding:");

		encodingText = new Text(composite, SWT.BORDER);
		// New pages default to the JVM's "file.encoding" system property.
		encodingText.setText(System.getProperty("file.encoding"));

		toBeLayoutContentButton = new Button(composite, SWT.CHECK);
		// Showing or hiding the DIV id label and field is tied to the checkbox, and the flag field
		// follows it so later calls need not read the widget.
		toBeLayoutContentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (toBeLayoutContentButton.getSelection()) {
					divIdLabel.setVisible(true);
					divIdText.setVisible(true);
					toBeLayoutContent = true;
				} else {
					divIdLabel.setVisible(false);
					divIdText.setVisible(false);
					toBeLayoutContent = false;
				}
			}
		});

		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 2;
		toBeLayoutContentButton.setLayoutData(gridData1);
		toBeLayoutContentButton.setText("As a Layout content JSP");
		// divId
		divIdLabel = new Label(composite, SWT.NONE);
		divIdLabel.setText("Content DIV ID:");
		divIdLabel.setVisible(false);

		divIdText = new Text(composite, SWT.BORDER);
		GridData gridData10 = new GridData();
		gridData10.widthHint = 126;
		divIdText.setLayoutData(gridData10);
		// The shared default DIV id is used when it is set; otherwise the field starts empty.
		if (IDEConstance.contentDivID != null)
			divIdText.setText(IDEConstance.contentDivID);
		divIdText.setVisible(false);

		Label label2 = new Label(composite, SWT.NONE);
		label2.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.Document__3"));

		// Spans all four columns so the documentation box takes a full row.
		documentText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		gridData2.heightHint = 40;
		gridData2.horizontalSpan = 4;
		documentText.setLayoutData(gridData2);

		// Nested four-column grid that holds the create, delete, update and rebuild buttons in one
		// row.
		final Composite composite2 = new Composite(composite, SWT.NONE);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.horizontalSpan = 4;
		composite2.setLayoutData(gridData3);

		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 4;
		composite2.setLayout(gridLayout2);

		Button button4 = new Button(composite2, SWT.NONE);
		button4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewJSPFile();
			}
		});
		button4.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.create_4"));

		Button button5 = new Button(composite2, SWT.NONE);
		button5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});

		button5.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.delete_5"));

		Button button6 = new Button(composite2, SWT.NONE);
		button6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedJSP();
			}
		});

		button6.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.Update_1"));

		Button rebuildButton = new Button(composite2, SWT.NONE);
		rebuildButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rebuildJspFlowModel();
			}
		});
		rebuildButton.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HtmlTrxJspDefinePanel.rebuildJspFlow"));

		Label jspListLabel = new Label(composite, SWT.NONE);
		GridData gridData4 = new GridData();
		gridData4.horizontalSpan = 4;
		jspListLabel.setLayoutData(gridData4);
		jspListLabel.setText(com.obmerex.ide.builder.Messages.getString("JSP_List"));

		jspListTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		// A single click loads the row into the form. A double click opens the editor on
		// currentJspNode, that is, the node setActivateJSP loaded last.
		jspListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateJSP();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				editJSP(currentJspNode);
			}
		});
		GridData gridData5 = new GridData(GridData.FILL_BOTH);
		gridData5.horizontalSpan = 4;
		jspListTable.setLayoutData(gridData5);
		jspListTable.setLinesVisible(true);
		jspListTable.setHeaderVisible(true);

		TableColumn jspColumn = new TableColumn(jspListTable, SWT.NONE);
		jspColumn.setWidth(163);
		jspColumn.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.JSP_FileName_7"));

		TableColumn jspColumn2 = new TableColumn(jspListTable, SWT.NONE);
		jspColumn2.setWidth(256);
		jspColumn2.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.document__8"));

		// The open and delete entries act on the table's current selection, in the same way as the
		// double click and the delete button.
		final Menu popupmenu = new Menu(jspListTable);
		// open edit menu item
		final MenuItem openMenuItem = new MenuItem(popupmenu, SWT.NONE);
		openMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editJSP(currentJspNode);
			}
		});
		openMenuItem.setText(
			com.obmerex.ide.builder.Messages.getString(
				"HtmlTrxJspDefinePanel.open"));

		//separator 
		new MenuItem(popupmenu, SWT.SEPARATOR);

		// delete menu item
		final MenuItem deleteMenuItem = new MenuItem(popupmenu, SWT.NONE);
		deleteMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});

		// The icon is looked up relative to XMLContentPanel's class, not this one.
		deleteMenuItem.setImage(
			ResourceManager.getImage(
				com.obmerex.ide.editor.xml.XMLContentPanel.class,
				"/images/delete_edit.gif"));
		deleteMenuItem.setText(
			com.obmerex.ide.builder.Messages.getString(
				"XMLContentPanel.Delete_8"));

		jspListTable.setMenu(popupmenu);
	}

	/**
	 * One row is added for each child named "jsp", showing fileName in column 0 and the node's
	 * document in column 1, with the node kept as the row data. Other children stay in the model
	 * but get no row.
	 */
	public void setXMLContent(XMLNode node) {
		xmlContent = node;
		Vector childs = node.getChilds();
		if(childs == null)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode jspNode = (XMLNode) childs.elementAt(i);
			if ("jsp".equals(jspNode.getNodeName())) {
				TableItem item = new TableItem(jspListTable, SWT.NONE);
				item.setText(jspNode.getAttrValue("fileName"));
				if (jspNode.getDocument() != null) {
					item.setText(1, jspNode.getDocument());
				}
				item.setData(jspNode);
			}
		}
		// Row 0 is the first "jsp" child. If no child is a jsp the table gets no row here, and
		// setActivateJSP returns on the empty selection.
		if (childs.size() > 0) {
			jspListTable.setSelection(0);
			setActivateJSP();
		}
	}

	/**
	 * Returns unless exactly one row is selected. It then fills the name, document, layout, DIV id
	 * and encoding fields from the row's node.
	 */
	final void setActivateJSP() {
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if (node == currentJspNode)
			return;
		currentJspNode = node;
		jspFileText.setText(node.getAttrValue("fileName"));
		if (node.getDocument() != null)
			documentText.setText(node.getDocument());
		else
			documentText.setText("");
		// layout content?
		if ("true".equals(node.getAttrValue("toBeLayoutContent"))) {
			toBeLayoutContentButton.setSelection(true);
			divIdLabel.setVisible(true);
			divIdText.setVisible(true);
			if (node.getAttrValue("contentDivId") != null) {
				divIdText.setText(node.getAttrValue("contentDivId"));
			} else {
				// default
				divIdText.setText(IDEConstance.contentDivID != null ? IDEConstance.contentDivID : "");
			}
			toBeLayoutContent = true;
		} else {
			toBeLayoutContentButton.setSelection(false);
			divIdLabel.setVisible(false);
			divIdText.setVisible(false);
			// The hidden DIV id field is still reset to the default, so ticking the box later
			// starts from it rather than from the previous page's id.
			divIdText.setText(IDEConstance.contentDivID != null ? IDEConstance.contentDivID : "");
			toBeLayoutContent = false;
		}
		// A missing "encoding" attribute leaves the field empty.
		String encoding = node.getAttrValue("encoding");
		if (encoding != null)
			encodingText.setText(encoding);
		else
			encodingText.setText("");
	}

	/**
	 * The name must contain ".jsp" in any case, and its first occurrence must be the last four
	 * characters. "a.jsp" has idx 1 = 5 - 4 and passes. "a.jsp.bak" (idx 1, length 9) and
	 * "a.jsp.jsp" (idx 1, length 9) are rejected.
	 */
	final void addNewJSPFile() {
		String jspFileName = jspFileText.getText();
		int idx = jspFileName.toLowerCase().indexOf(".jsp");
		if (jspFileName.length() == 0 || idx == -1) {
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_1"),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		if (idx != jspFileName.length() - 4) {
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_1"),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		// Without a content node there is nowhere to add the page, so the call returns without a
		// message.
		if (xmlContent == null)
			return;
		XMLNode root = xmlContent.getParent();
		String classify = root.getAttrValue("classify");
		Vector childs = xmlContent.getChilds();
		// Compares against the fileName of every child, jsp or not, ignoring case, so "A.JSP"
		// clashes with "a.jsp".
		for (int i = 0; childs != null && i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName"))) {
				MessageDialog.openWarning(
					getShell(),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.Warning_3"),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.duplicated_jspFileName_4"));
				return;
			}
		}
		// Rejects a name whose file already exists in the target folder, even when no definition
		// refers to it.
		if (checkDuplicatedJSPFileName(jspFileName)) {
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_1"),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.JSP_file_was_exisit_!_2"));
			return;
		}
		// "fileName" and "name" both take the typed text.
		XMLNode jspNode = new XMLNode("jsp");
		jspNode.setAttrValue("fileName", jspFileText.getText());
		jspNode.setAttrValue("name", jspFileText.getText());
		String htmlTrxCode = root.getAttrValue("trxCode");
		// layout content attribute
		String contentDivId = divIdText.getText();
		// A blank DIV id falls back to the shared default.
		if (contentDivId.length() == 0)
			contentDivId = IDEConstance.contentDivID;
		jspNode.setAttrValue(
			"toBeLayoutContent",
			String.valueOf(toBeLayoutContent));
		jspNode.setAttrValue("contentDivId", contentDivId);
		// save encoding;
		jspNode.setAttrValue("encoding", encodingText.getText());
		jspNode.setDocument(documentText.getText());

		xmlContent.add(jspNode);

		TableItem item = new TableItem(jspListTable, SWT.NONE);
		item.setText(jspFileText.getText());
		item.setText(1, documentText.getText());
		item.setData(jspNode);
		// The node and the row are added before the file is written. If no file was created, they
		// are removed again and no editor is opened.
		createJSPFile(jspFileName);
		// Used here as an existence check: the file should now exist. If it does not, both the
		// node and the row are rolled back.
		if (!checkDuplicatedJSPFileName(jspFileName)) {
			xmlContent.remove(jspNode);
			item.dispose();
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_1"),
				"The JSP file could not be created.");
			return;
		}
		// Opening goes through editJSP, which queues the editor for the UI thread.
		editJSP(jspNode);
	}

	/**
	 * Applies the form fields to the selected row's node. The name is checked with the same ".jsp"
	 * suffix rule as addNewJSPFile.
	 */
	final void updateSelectedJSP() {
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		String jspFileName = jspFileText.getText();
		int idx = jspFileName.toLowerCase().indexOf(".jsp");
		if (jspFileName.length() == 0 || idx == -1) {
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_1"),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		if (idx != jspFileName.length() - 4) {
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_1"),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		// Duplicates are searched for ignoring case, skipping the node being edited, so keeping
		// the same name or changing only its case passes.
		Vector childs = xmlContent.getChilds();
		for (int i = 0; childs != null && i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if (jspFileName.equalsIgnoreCase(aNode.getAttrValue("fileName"))) {
				if (aNode == node)
					continue;
				MessageDialog.openWarning(
					getShell(),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.Warning_3"),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.duplicated_jspFileName_4"));
				return;
			}
		}
		// The model node, the table row and the file on disk take the new name. The layout flag
		// and DIV id are left as they were.
		String oldFileName = node.getAttrValue("fileName");
		if (!jspFileName.equals(oldFileName)) {
			// A change of case alone, such as "A.jsp" to "a.jsp", skips the disk check, because on
			// a file system that ignores case the page's own old file would be found at the new
			// path.
			if (!jspFileName.equalsIgnoreCase(oldFileName)
				&& checkDuplicatedJSPFileName(jspFileName)) {
				MessageDialog.openWarning(
					getShell(),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.Warning_1"),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.JSP_file_was_exisit_!_2"));
				return;
			}
			// renameJSPFile returns true when the old file is missing, so in that case only the
			// model and the row take the new name.
			if (!renameJSPFile(oldFileName, jspFileName)) {
				MessageDialog.openWarning(
					getShell(),
					com.obmerex.ide.builder.Messages.getString(
						"HTMLJSPDefinePanel.Warning_1"),
					"The JSP file could not be renamed.");
				return;
			}
		}
		// The model and the row change only after every check and the rename have succeeded; a
		// failure above leaves both untouched.
		String docStr = documentText.getText();
		node.setAttrValue("fileName", jspFileName);
		node.setAttrValue("name", jspFileName);
		node.setDocument(docStr);
		node.setAttrValue("encoding", encodingText.getText());
		items[0].setText(jspFileName);
		items[0].setText(1, docStr);
	}

	/**
	 * Asks for confirmation, then removes the file, the model node and the row, in that order.
	 */
	final void deleteSelectedJSPFile() {
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if (!MessageDialog.openConfirm(
			getShell(),
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.Warning_5"),
			com.obmerex.ide.builder.Messages.getString(
				"HTMLJSPDefinePanel.Are_you_sure_to_delete_the_selected_jsp_define__6")))
			return;

		// The file is deleted before the node leaves the model. If the file is still on disk
		// afterwards, the node and row are kept.
		deleteJSPFile(node.getAttrValue("fileName"));
		if (checkDuplicatedJSPFileName(node.getAttrValue("fileName"))) {
			MessageDialog.openWarning(
				getShell(),
				com.obmerex.ide.builder.Messages.getString(
					"HTMLJSPDefinePanel.Warning_5"),
				"The JSP file could not be deleted.");
			return;
		}

		xmlContent.remove(node);
		items[0].dispose();
		// Clearing currentJspNode makes the next selection reload the form even if the same node
		// object comes back. The encoding and DIV id fields keep their values.
		currentJspNode = null;
		jspFileText.setText("");
		documentText.setText("");
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Writes a new JSP whose page directive and meta tag carry the encoding field's text. The file
	 * goes to rootPath/WebContent, or rootPath/WebContent/classify, and a missing classify folder
	 * is created and refreshed first. Errors are printed and not thrown; the caller checks for the
	 * file afterwards.
	 */
	private void createJSPFile(String fileName) {
		File jspFile = null;
		Writer fw = null;
		try {
			String encoding = encodingText.getText();

			String emptyJspFileContent =
				new StringBuffer(
					"<%@page language=\"java\" contentType=\"text/html; charset=").append(
					encoding).append(
					"\"%>\n").append(
					"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n\n").append(
					"<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n\n").append(
					"<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n\n").append(
					"<html>\n").append(
					"<head>\n<title>ECC IDE Jsp file</title>\n").append(
					"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(
					encoding).append(
					"\"/>\n").append(
					"<!-- ECC IDE required comment, please don't delete it! -->\n").toString();

			emptyJspFileContent = emptyJspFileContent.replaceAll(
				"GBK",
				encodingText.getText());
			XMLNode root = xmlContent.getParent();
			String classify = root.getAttrValue("classify");
			String filePath;
			if (classify == null || classify.length() <= 0) {
				filePath =
					new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
			} else {
				filePath =
					new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(
						classify).toString();
				File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
					project.getFolder("WebContent").refreshLocal(
						IResource.DEPTH_INFINITE,
						null);
				}
			}
			jspFile =
				new File(
					new StringBuffer(filePath).append("/").append(
						fileName).toString());
			// FileOutputStream creates the file, or truncates it if it exists.
			FileOutputStream out = new FileOutputStream(jspFile);
			try {
				// The file content and the declared charset both come from the same field, so the
				// bytes match the directive when the name is known.
				fw = new OutputStreamWriter(out, encoding);
			} catch (UnsupportedEncodingException ue) {
				// An empty or unknown encoding name keeps the platform default.
				fw = new OutputStreamWriter(out);
			}
			fw.write(emptyJspFileContent);
			String htmlTrxCode = root.getAttrValue("trxCode");

			// layout content attribute
			String contentDivId = divIdText.getText();
			if (contentDivId.length() == 0)
				contentDivId = IDEConstance.contentDivID;

			// write to file 
			fw.write("<!-- htmlTrxCode=\"");
			fw.write(htmlTrxCode);
			fw.write("\" toBeLayoutContent=\"");
			fw.write(String.valueOf(toBeLayoutContent));
			fw.write("\" contentDivId=\"");
			fw.write(contentDivId);
			fw.write("\" htmlTrxFileName=\"");
			fw.write(htmlTrxFileName);
			fw.write("\" -->\n");

			fw.write("</head>\n");
			fw.write("<body>\n");
			fw.write("</body>\n</html>\n");

			// Setting the writer to null after closing it means a failure in the refresh below
			// does not delete the finished file in the catch.
			fw.close();
			fw = null;

			project.getFolder("WebContent").refreshLocal(
				IResource.DEPTH_INFINITE,
				null);
		} catch (Exception e) {
			e.printStackTrace();
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				jspFile.delete();
			}
		}
	}

	/**
	 * Builds the same path as createJSPFile and deletes the file. The boolean result of
	 * File.delete is not used; deleteSelectedJSPFile checks for the file again afterwards.
	 */
	private void deleteJSPFile(String fileName) {
		try {
			XMLNode root = xmlContent.getParent();
			String classify = root.getAttrValue("classify");
			String filePath;
			if (classify == null || classify.length() <= 0) {
				filePath =
					new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
			} else {
				filePath =
					new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(
						classify).toString();
			}
			File file =
				new File(
					new StringBuffer(filePath).append("/").append(
						fileName).toString());
			file.delete();

			project.getFolder("WebContent").refreshLocal(
				IResource.DEPTH_INFINITE,
				null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when there is no old file to move, and false only when File.renameTo fails. A
	 * failed workspace refresh is printed and does not change the result.
	 */
	private boolean renameJSPFile(String oldFileName, String newFileName) {
		XMLNode root = xmlContent.getParent();
		String classify = root.getAttrValue("classify");
		String filePath = String.valueOf(rootPath) + "/WebContent";
		if (classify != null && classify.length() > 0)
			filePath = filePath + "/" + classify;
		File oldFile = new File(filePath + "/" + oldFileName);
		if (!oldFile.exists())
			return true;
		if (!oldFile.renameTo(new File(filePath + "/" + newFileName)))
			return false;
		try {
			project.getFolder("WebContent").refreshLocal(
				IResource.DEPTH_INFINITE,
				null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns true when a file with this name exists in the page folder. Any exception yields
	 * false. Callers use it both to reject names and to check that a create or a delete took
	 * effect.
	 */
	private boolean checkDuplicatedJSPFileName(String fileName) {
		try {
			XMLNode root = xmlContent.getParent();
			String classify = root.getAttrValue("classify");
			String filePath;
			if (classify == null || classify.length() <= 0) {
				filePath =
					new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
			} else {
				filePath =
					new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(
						classify).toString();
			}
			File file =
				new File(
					new StringBuffer(filePath).append("/").append(
						fileName).toString());
			if (!file.exists())
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void setJSFunctionNode(XMLNode node) {
		jsFunctionNode = node;
	}

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	
  public void dispose() {
    super.dispose();
  }
	/**
	 * Left empty so SWT's subclass check does not reject this Composite subclass.
	 */
	protected void checkSubclass () {
	}

	/**
	 * Builds a path relative to the project, WebContent[/classify]/fileName, without rootPath, and
	 * opens and activates the editor later on the UI thread via asyncExec. A null node does
	 * nothing.
	 */
	final void editJSP(XMLNode contentNode) {
		if (contentNode == null)
			return;
		String fileName = contentNode.getAttrValue("fileName");

		XMLNode root = xmlContent.getParent();
		String classify = root.getAttrValue("classify");
		String filePath;
		if (classify == null || classify.length() <= 0) {
			filePath = new StringBuffer("WebContent").toString();
		} else {
			filePath = new StringBuffer("WebContent/").append(classify).toString();
		}
		final String aFileName =
				new StringBuffer(filePath).append("/").append(fileName).toString();

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page =
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					// PartInitException is printed, so a failed open leaves the panel unchanged.
					IFile file = project.getFile(aFileName);
					IDE.openEditor(page, file, true);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void setProject(IProject prj) {
		project = prj;
	}

	/**
	 * With a colon in rootPath, the first characters of both strings are compared ignoring case,
	 * then the rest of rootPath must occur in the rest of fileName. "C:/ws" against "c:/ws/a.jsp"
	 * gives drives c = c and ":/ws" found at index 0, so true. Without a colon it is a plain
	 * substring test.
	 */
	private boolean checkPath(String rootPath, String fileName) {
		String rootRest;
		String fileRest;
		int idx = 0;
		int colonIdx = rootPath.indexOf(":");
		if (colonIdx != -1) {
			char rootDrive = rootPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);

			char fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			if (rootDrive != fileDrive)
				return false;

			rootRest = rootPath.substring(1);
			fileRest = fileName.substring(1);
			idx = fileRest.indexOf(rootRest);
		} else {
			idx = fileName.indexOf(rootPath);
		}
		if (idx == -1)
			return false;
		return true;
	}

	public XMLNode getExternResource() {
		return externResourceNode;
	}
	public void setExternResource(XMLNode node) {
		externResourceNode = node;
	}

	/**
	 * Reloads each "jsp" page from disk and rebuilds its children from the flow elements found in
	 * the file.
	 */
	final void rebuildJspFlowModel() {
		if (xmlContent == null)
			return;
		Vector childs = xmlContent.getChilds();
		if (childs == null)
			return;

		// Only "jsp" children are rebuilt. Each one's children are replaced by the flow elements
		// found in its file on disk; a page whose file cannot be loaded keeps its children.
		for (int i = 0; i < childs.size(); i++) {
			XMLNode jspDefNode = (XMLNode) childs.elementAt(i);
			if (!"jsp".equals(jspDefNode.getNodeName()))
				continue;

			String fileName = jspDefNode.getAttrValue("fileName");
			XMLNode jspNode = loadJSPFileContent(fileName);
			if (jspNode == null)
				continue;
			// The document is read before removeAllChilds and set again after it, so the page's
			// documentation survives the clear.
			String document = jspDefNode.getDocument();
			jspDefNode.removeAllChilds();
			jspDefNode.setDocument(document);
			addFlowElement(jspDefNode, jspNode);

		}
		// Pruning runs once after all pages are rebuilt, not per page.
		removeEmptyFlowNode();
	}
	/**
	 * Walks the parsed tree depth first and skips "#text" nodes. Tables, jspAction and srvOpAction
	 * elements are added as the parsed nodes themselves, while forms are copied into a new
	 * "ctp:form" node. Any other element is searched recursively, so flow elements nested inside
	 * HTML end up as direct children of the page definition. A matched element is not searched
	 * further.
	 */
	private void addFlowElement(XMLNode jspDefNode, XMLNode jspNode) {
		for (int i = 0; i < jspNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) jspNode.getChilds().elementAt(i);
			String nodeName = aNode.getNodeName();
			if ("#text".equals(nodeName))
				continue;
			if ("ctp:table".equalsIgnoreCase(nodeName))
				jspDefNode.add(aNode);
			else if ("ctp:form".equalsIgnoreCase(nodeName)) {
				XMLNode node = new XMLNode("ctp:form");
				node.copyFromNode(aNode);
				jspDefNode.add(node);
			} else if ("ctp:jspAction".equalsIgnoreCase(nodeName)) {
				jspDefNode.add(aNode);
			} else if ("ctp:srvOpAction".equalsIgnoreCase(nodeName)) {
				jspDefNode.add(aNode);
			} else // add flow element recursively
				addFlowElement(jspDefNode, aNode);
		}
	}
	/**
	 * Tables are visited from the last index down because processTableEmptyFlowNode may remove the
	 * table at index k; going backwards keeps the indices still to visit valid.
	 */
	private void removeEmptyFlowNode() {
		Vector childs = xmlContent.getChilds();
		if (childs == null)
			return;

		for (int i = 0; i < childs.size(); i++) {
			XMLNode jspDefNode = (XMLNode) childs.elementAt(i);
			if (!"jsp".equals(jspDefNode.getNodeName()))
				continue;
			for (int k = jspDefNode.getChilds().size() - 1; k >= 0; k--) {
				XMLNode aNode = (XMLNode) jspDefNode.getChilds().elementAt(k);
				if ("ctp:table".equalsIgnoreCase(aNode.getNodeName())) {
					processTableEmptyFlowNode(jspDefNode, aNode);
				}
			}
		}
	}
	/**
	 * Removes every column whose "selfAction" is not exactly "true". The table is then removed
	 * unless at least one such column remained or "toBeForm" is "true". With columns A (selfAction
	 * true) and B (none), B goes and the table stays. A table with no columns counts as empty.
	 */
	private void processTableEmptyFlowNode(
		XMLNode jspNode,
		XMLNode tableNode) {
		boolean isEmptyTable = true;
		for (int i = tableNode.getChilds().size() - 1; i >= 0; i--) {
			XMLNode columnNode =
				(XMLNode) tableNode.getChilds().elementAt(i);
			if ("ctp:tableColumn".equalsIgnoreCase(columnNode.getNodeName())) {
				if ("true".equals(columnNode.getAttrValue("selfAction")))
					isEmptyTable = false;
				else
					tableNode.remove(columnNode);
			}
		}
		if (isEmptyTable && !"true".equals(tableNode.getAttrValue("toBeForm"))) {
			jspNode.remove(tableNode);
		}
	}
	/**
	 * Parses the page file with JSPLoader, using an XMLElementObjectMaker to build its elements.
	 * Any exception gives null, which makes rebuildJspFlowModel skip that page and keep its
	 * current children.
	 */
	private XMLNode loadJSPFileContent(String fileName) {
		XMLNode root = xmlContent.getParent();
		String classify = root.getAttrValue("classify");
		String filePath;
		if (classify == null || classify.length() <= 0) {
			filePath =
				new StringBuffer(String.valueOf(rootPath)).append("/WebContent").toString();
		} else {
			filePath =
				new StringBuffer(String.valueOf(rootPath)).append("/WebContent/").append(
					classify).toString();
		}
		XMLNode node = null;
		try {
			JSPLoader jspLoader = new JSPLoader();
			jspLoader.addObjectMaker(new XMLElementObjectMaker());
			node =
				(XMLNode) jspLoader.loadJSPFile(
					new StringBuffer(filePath).append("/").append(
						fileName).toString());
		} catch (Exception e) {
			node = null;
		}
		return node;
	}
	public String getHtmlTrxFileName() {
		return htmlTrxFileName;
	}
	/**
	 * Must be set before a page is created, because createJSPFile writes this value into the
	 * header comment.
	 */
	public void setHtmlTrxFileName(String htmlTrxFileName) {
		this.htmlTrxFileName = htmlTrxFileName;
	}
}
