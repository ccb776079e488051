/*
 * Edits the list of "jsp" child nodes of an XML model node and keeps each entry in step with a JSP
 * file on disk under rootPath/WebContent, or under a subfolder named by the parent node's
 * "classify" attribute. setXMLContent fills the table, and a row selection copies that node into
 * the name, encoding and document fields. The create, update and delete actions check the name
 * first, then change the file on disk, and change the model and table only when the disk change
 * can be seen to have worked. The rebuild action reparses every listed JSP file and replaces each
 * entry's children with the flow elements found in it. setProject, setRootPath, setHtmlTrxFileName
 * and setXMLContent must all be called before any button is used, because the file paths and the
 * new file header are built from them.
 */
package com.obmerex.ide.editor.client.kjava;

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
import org.eclipse.core.resources.IFolder;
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

public class KJavaTrxJspDefinePanel extends Composite {
	/**
	 * Workspace project, used to refresh the WebContent folder after disk changes and to resolve
	 * the file that editJSP opens.
	 */
	protected IProject project;
	/**
	 * File system folder that holds WebContent, with no trailing slash, because every path is
	 * built as rootPath + "/WebContent".
	 */
	private String rootPath;

	private Text documentText;
	private Text jspFileText;
	private Text encodingText;
	private Table jspListTable;

	private XMLNode jsFunctionNode;

	private boolean toBeLayoutContent = false;
	private int[] weights;

	private XMLNode dataDictionary;

	private EditorProfile dataProfile;
	
	private EditorProfile jspFileProfile;
	
	private XMLNode xmlContent;
	/**
	 * Node whose values are shown in the text fields; it is null until a row is activated and
	 * again after a delete.
	 */
	XMLNode currentJspNode = null;
	
	private XMLNode patternNode;
	private EditorProfile patternProfile;

	private BuildProblemReporter reporter;

	private XMLNode externResourceNode;
	
	/**
	 * Written into the header comment of every newly created JSP file.
	 */
	private String htmlTrxFileName;

	public void setJSPFileEditorProfile(EditorProfile jspProfile) {
		jspFileProfile = jspProfile;
	}
	
	public void setDataDictionaryEditorProfile(EditorProfile dataProfile) {
		this.dataProfile = dataProfile;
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

	public KJavaTrxJspDefinePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		Composite composite = new Composite(this, SWT.NONE);

		weights = new int[2];
		weights[0] = 1;
		weights[1] = 3;

		GridLayout gridLayout = new GridLayout();
		// Four columns let the name and encoding label/text pairs share one row, while the
		// document box, the button bar and the table span all four.
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NONE);
		label
				.setText(Messages
						.getString("HTMLJSPDefinePanel.JSPFileName__2")); //$NON-NLS-1$
		jspFileText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 230;
		jspFileText.setLayoutData(gridData);

		Label label21 = new Label(composite, SWT.NONE);
		label21.setText("JSP page encoding:");
		encodingText = new Text(composite, SWT.BORDER);
		// Default encoding for new files; it goes into both the page directive and the XML
		// declaration written by createJSPFile.
		encodingText.setText("utf-8");
		
		Label label2 = new Label(composite, SWT.NONE);
		label2.setText(Messages
						.getString("HTMLJSPDefinePanel.Document__3")); //$NON-NLS-1$

		documentText = new Text(composite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		gridData.heightHint = 40;
		gridData.horizontalSpan = 4;
		documentText.setLayoutData(gridData);

		Composite composite1 = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		composite1.setLayoutData(gridData);

		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 4;
		composite1.setLayout(gridLayout2);

		Button addButton = new Button(composite1, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewJSPFile();
			}
		});
		addButton
				.setText(Messages
						.getString("HTMLJSPDefinePanel.create_4")); //$NON-NLS-1$

		Button deleteButton = new Button(composite1, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});
		deleteButton
				.setText(Messages
						.getString("HTMLJSPDefinePanel.delete_5")); //$NON-NLS-1$

		Button updateButton = new Button(composite1, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedJSP();
			}
		});
		updateButton
				.setText(Messages
						.getString("HTMLJSPDefinePanel.Update_1")); //$NON-NLS-1$
		
		Button rebuildButton = new Button(composite1, SWT.NONE);
		rebuildButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rebuildJspFlowModel();
			}
		});
		rebuildButton
				.setText(Messages
						.getString("HtmlTrxJspDefinePanel.rebuildJspFlow"));

		Label label12 = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		label12.setLayoutData(gridData);
		label12.setText(Messages
						.getString("JSP_List")); //$NON-NLS-1$

		// A single selection only copies the row into the fields, while a default selection
		// (double click or Enter) opens the file in the JSP editor.
		jspListTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		jspListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateJSP();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				//edit current jsp
				editJSP(currentJspNode);
			}
		});
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 4;
		jspListTable.setLayoutData(gridData);

		TableColumn column;
		jspListTable.setLinesVisible(true);
		jspListTable.setHeaderVisible(true);

		column = new TableColumn(jspListTable, SWT.NONE);
		column.setWidth(163);
		column
				.setText(Messages
						.getString("HTMLJSPDefinePanel.JSP_FileName_7")); //$NON-NLS-1$

		column = new TableColumn(jspListTable, SWT.NONE);
		column.setWidth(256);
		column
				.setText(Messages
						.getString("HTMLJSPDefinePanel.document__8")); //$NON-NLS-1$

		// popup menu of the JSP list
		Menu popupmenu = new Menu(jspListTable);

		// Opens the node last activated by selection, not necessarily the row under the pointer.
		MenuItem openItem = new MenuItem(popupmenu, SWT.NONE);
		openItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editJSP(currentJspNode);
			}
		});
		openItem.setText(Messages
							.getString("HtmlTrxJspDefinePanel.open"));

		
		new MenuItem(popupmenu, SWT.SEPARATOR);
	
		MenuItem deleteItem = new MenuItem(popupmenu, SWT.NONE);
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedJSPFile();
			}
		});
		deleteItem.setImage (ResourceManager.getImage (XMLContentPanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$
		deleteItem.setText(Messages
				.getString("XMLContentPanel.Delete_8"));
		
		jspListTable.setMenu(popupmenu);
	}

	/**
	 * Rows are appended for "jsp" children only, and existing rows are not removed first, so the
	 * table gets filled once per content node.
	 */
	public void setXMLContent(XMLNode node) {
		xmlContent = node;
		Vector childs = node.getChilds();
		if (childs == null) {
			return;
		}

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
		
		// The test counts every child, not only "jsp" ones; when none are "jsp" the table is
		// empty, nothing gets selected and setActivateJSP returns at its length check.
		if (childs.size() > 0) {
			jspListTable.setSelection(0);
			setActivateJSP();
		}
	}

	/**
	 * Loads the single selected row into the fields; with no selection, or more than one, the
	 * fields are left as they are.
	 */
	final void setActivateJSP() {
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) {
			return;
		}

		XMLNode node = (XMLNode) items[0].getData();
		// Selecting the already active row again does not overwrite edits typed into the fields
		// but not yet saved with update.
		if (node == currentJspNode) return;
		currentJspNode = node;

		jspFileText.setText(node.getAttrValue("fileName"));
		if (node.getDocument() != null) {
			documentText.setText(node.getDocument());
		} else {
			documentText.setText("");
		}
		String encoding = node.getAttrValue("encoding");
		if (encoding != null) {
			encodingText.setText(encoding);			
		} else {
			encodingText.setText("");
		}		
	}

	/**
	 * Validates the name, rejects duplicates in the model and on disk, adds the node and table
	 * row, writes the file, and rolls both back when no file exists afterwards.
	 */
	final void addNewJSPFile() {
		String jspFileName = jspFileText.getText();
		// The first ".jsp" must be the final four characters: "page.JSP" gives idx 4 at length 8
		// and passes, while "a.jsp.jsp" gives idx 1 at length 9, not 5, and is rejected.
		int idx = jspFileName.toLowerCase().indexOf(".jsp");

		if (jspFileName.length() == 0 || idx == -1) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		} else if (idx != jspFileName.length() - 4) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$ 
			return;
		}

		String classify = xmlContent.getParent().getAttrValue("classify");

		if (xmlContent == null)
			return;

		Vector childs = xmlContent.getChilds();

		// Model duplicates are matched ignoring case, so "A.jsp" blocks "a.jsp"; children with no
		// fileName attribute never match.
		for (int i = 0; childs != null && i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if (jspFileName
					.equalsIgnoreCase(aNode.getAttrValue("fileName"))) {
				MessageDialog
						.openWarning(
								getShell(),
								Messages
										.getString("HTMLJSPDefinePanel.Warning_3"), Messages.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}

		// A file already on disk with this name blocks creation even when no model entry refers to
		// it.
		if (checkDuplicatedJSPFileName(jspFileName)) {
			MessageDialog
				.openWarning(
						getShell(), Messages
								.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// Both fileName and name get the typed file name; the document and encoding come straight
		// from the fields.
		XMLNode jspNode = new XMLNode("jsp");
		jspNode.setAttrValue("fileName", jspFileText.getText());
		jspNode.setAttrValue("name", jspFileText.getText());
		String trxCode = xmlContent.getParent().getAttrValue("trxCode");
		jspNode.setDocument(documentText.getText());
		jspNode.setAttrValue("encoding", encodingText.getText());

		// The model and the table are updated before the file is written. createJSPFile reports
		// its own errors and does not return them, so the entry is removed again when the file
		// does not exist afterwards.
		xmlContent.add(jspNode);

		TableItem item = new TableItem(jspListTable, SWT.NONE);
		item.setText(jspFileText.getText());
		item.setText(1, documentText.getText());
		item.setData(jspNode);
		
		// Create a new JSP file
		createJSPFile(jspFileName);
		if (!checkDuplicatedJSPFileName(jspFileName)) {
			xmlContent.remove(jspNode);
			item.dispose();
			MessageDialog.openWarning(getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), "The JSP file could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// Only reached when the file now exists, so the editor opens a real resource.
		editJSP(jspNode);
	}

	/**
	 * Works on the selected row, not currentJspNode, and writes the field values into it after the
	 * name checks and any file rename succeed.
	 */
	final void updateSelectedJSP() {
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) {
			return;
		}

		XMLNode node = (XMLNode) items[0].getData();

		String jspFileName = jspFileText.getText();
		int idx = jspFileName.toLowerCase().indexOf(".jsp");

		if (jspFileName.length() == 0 || idx == -1) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		} else if (idx != jspFileName.length() - 4) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2")); //$NON-NLS-1$ //$NON-NLS-2$ 
			return;
		}

		Vector childs = xmlContent.getChilds();
		for (int i = 0; childs != null && i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			// The node being edited is skipped, so saving with an unchanged name does not count as
			// a duplicate.
			if (jspFileName
					.equalsIgnoreCase(aNode.getAttrValue("fileName"))
					&& aNode != node) {
				MessageDialog
						.openWarning(
								getShell(),
								Messages
										.getString("HTMLJSPDefinePanel.Warning_3"), Messages.getString("HTMLJSPDefinePanel.duplicated_jspFileName_4")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}

		// rename the JSP file itself
		String oldFileName = node.getAttrValue("fileName");
		// The disk is touched only when the name changes; a change of case alone, such as
		// "Page.jsp" to "page.jsp", skips the exists check, since on a case-insensitive disk the
		// old file itself would be found, and goes straight to the rename.
		if (!jspFileName.equals(oldFileName)) {
			if (!jspFileName.equalsIgnoreCase(oldFileName) && checkDuplicatedJSPFileName(jspFileName)) {
				MessageDialog.openWarning(getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages.getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// renameJSPFile also returns true when the old file is missing, so the model is
			// renamed even if there was nothing on disk.
			if (!renameJSPFile(oldFileName, jspFileName)) {
				MessageDialog.openWarning(getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_1"), "The JSP file could not be renamed."); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		
		// The model and row are changed last, so a failed rename leaves both unchanged.
		String docStr = documentText.getText();
		node.setAttrValue("fileName", jspFileName);
		node.setAttrValue("name", jspFileName);
		node.setDocument(docStr);
		node.setAttrValue("encoding", encodingText.getText());
		
		items[0].setText(jspFileName);
		items[0].setText(1, docStr);
	
	}

	/**
	 * After confirmation, deletes the file first and drops the model entry and row only when the
	 * file is gone.
	 */
	final void deleteSelectedJSPFile() {
		TableItem[] items = jspListTable.getSelection();
		if (items.length != 1) {
			return;
		}
		
		XMLNode node = (XMLNode) items[0].getData();
		if (!MessageDialog
				.openConfirm(
						getShell(),
						Messages
								.getString("HTMLJSPDefinePanel.Warning_5"), Messages.getString("HTMLJSPDefinePanel.Are_you_sure_to_delete_the_selected_jsp_define__6"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		//delete Synchronously jsp file in the file system. If the file is still there, the entry
		// is kept.
		deleteJSPFile(node.getAttrValue("fileName"));
		if (checkDuplicatedJSPFileName(node.getAttrValue("fileName"))) {
			MessageDialog.openWarning(getShell(), Messages.getString("HTMLJSPDefinePanel.Warning_5"), "The JSP file could not be deleted."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		xmlContent.remove(node);
		items[0].dispose();
		// Cleared so that the next selection is not taken for the deleted node and skipped by the
		// check in setActivateJSP.
		currentJspNode = null;

		jspFileText.setText("");
		documentText.setText("");
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Writes a new JSP with page and taglib directives, an XML declaration using the typed
	 * encoding, and an open kml element closed after the trxCode/file name comment; errors are
	 * only printed, and callers check the disk to learn the outcome.
	 */
	private void createJSPFile(String fileName) {
		try {
			String encoding = encodingText.getText();
			String emptyJspFileContent = 
					new StringBuffer()
						.append("<%@page language=\"java\" contentType=\"text/XML; charset=")
						.append(encoding)
						.append("\"%>")
						.append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>")
						.append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>")
						.append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>")
						.append("<?xml version=\"1.0\" encoding=\"")
						.append(encoding)
						.append("\"?>\n")
						.append("<kml title=\"CTP Form\">\n")
						.append("<!-- ECC IDE required comment, please don't delete it! -->\n")
						.toString();
			
			// The target folder is created, and the WebContent tree refreshed, only when a
			// classify subfolder is named and does not yet exist.
			String classify = xmlContent.getParent().getAttrValue("classify");
			String filePath = null;
			if (classify != null && classify.length() > 0) {
				filePath = rootPath + "/WebContent/" + classify;
				File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
					
					//-- To enable to new folder as C class resource, must refresh it.
					IFolder folder = project.getFolder("WebContent");
					folder.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			} else {
				filePath = rootPath + "/WebContent";
			}

			// FileOutputStream replaces any existing file with this name, which is why the callers
			// check for an existing file beforehand.
			FileOutputStream out = new FileOutputStream(filePath + "/" + fileName);
			Writer fw;
			try {
				fw = new OutputStreamWriter(out, encoding);
			} catch (UnsupportedEncodingException ue) {
				// An empty or unknown encoding name keeps the platform default.
				fw = new OutputStreamWriter(out);
			}
			// If any write fails, the partial file is deleted in the finally block, so the
			// existence check in addNewJSPFile sees no file and removes the new entry; a missing
			// trxCode attribute or unset htmlTrxFileName makes Writer.write throw
			// NullPointerException and leads to the same result.
			boolean written = false;
			try {
				fw.write(emptyJspFileContent);
				String htmlTrxCode = xmlContent.getParent().getAttrValue("trxCode");
				fw.write("<!-- CTP KJava JSP File -->\n");
				fw.write("<!-- htmlTrxCode=\"");
				fw.write(htmlTrxCode);
				fw.write("\" htmlTrxFileName=\"");
				fw.write(htmlTrxFileName);
				fw.write("\" -->\n");
				fw.write("</kml>\n");
				written = true;
			} finally {
				fw.close();
				if (!written) {
					new File(filePath + "/" + fileName).delete();
				}
			}

			//-- To display all jsp in C class
			IFolder folder = project.getFolder("WebContent");
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The result of File.delete is not used here; deleteSelectedJSPFile checks whether the file
	 * still exists.
	 */
	private void deleteJSPFile(String fileName) {
		try {
			String classify;
			classify = xmlContent.getParent().getAttrValue("classify");
			String filePath = null;
			if (classify != null && classify.length() > 0) {
				filePath = rootPath + "/WebContent/" + classify;
			} else {
				filePath = rootPath + "/WebContent";
			}

			File file = new File(filePath + "/" + fileName);
			file.delete();

			//-- To delete jsp file as C class resource also, must refresh it.
			IFolder folder = project.getFolder("WebContent");
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the old file is missing or renameTo succeeds, and false only when renameTo
	 * fails; a failed refresh is printed and does not change the result.
	 */
	private boolean renameJSPFile(String oldFileName, String newFileName) {
		String classify = xmlContent.getParent().getAttrValue("classify");
		String filePath = rootPath + "/WebContent";
		if (classify != null && classify.length() > 0) {
			filePath = filePath + "/" + classify;
		}
		File oldFile = new File(filePath + "/" + oldFileName);
		if (!oldFile.exists()) {
			return true;
		}
		if (!oldFile.renameTo(new File(filePath + "/" + newFileName))) {
			return false;
		}
		try {
			project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// checks whether the JSP file already exists on disk
	private boolean checkDuplicatedJSPFileName(String fileName) {
		try {
			String classify;
			String filePath;
			classify = xmlContent.getParent().getAttrValue("classify");
			if (classify != null && classify.length() > 0) {
				filePath = rootPath + "/WebContent/" + classify;
			} else {
				filePath = rootPath + "/WebContent";
			}

			File file = new File(filePath + "/" + fileName);
			if (!file.exists()) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
		return true;
	}

	public void setJSFunctionNode(XMLNode jsFunctionNode) {
		this.jsFunctionNode = jsFunctionNode;
	}

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so SWT makes no subclass check for this Composite.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Builds a project-relative path, without rootPath, because project.getFile resolves against
	 * the project; opening is queued with asyncExec so it runs after the current selection event
	 * has finished.
	 */
	final void editJSP(XMLNode contentNode) {
		if (contentNode == null) {
			return;
		}
		
		String fileName = contentNode.getAttrValue("fileName");
		String classify = xmlContent.getParent().getAttrValue("classify");		
		String filePath = null;
		if (classify != null && classify.length() > 0) {
			filePath = "WebContent/" + classify;
		} else {
			filePath = "WebContent";
		}
		final String aFileName = filePath + "/" + fileName;

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				try {
					IFile file = project.getFile(aFileName);
					IDE.openEditor(page, file,
							"com.obmerex.ide.plugin.editors.jsp.JSPEditor", true);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setProject(IProject prj) {
		project = prj;
	}
	
	// checks whether fileName lies under rootPath, ignoring the case of the drive letter
	private boolean checkPath(String rootPath, String fileName) {
			int colonIdx;
			int idx = 0;
			colonIdx = rootPath.indexOf(":");
			if (colonIdx != -1) {
				char rootDrive = rootPath.charAt(0);
				rootDrive = Character.toLowerCase(rootDrive);
				char fileDrive = fileName.charAt(0);
				fileDrive = Character.toLowerCase(fileDrive);
				if (rootDrive != fileDrive){
					return false;
				}
				String rootRest = rootPath.substring(1);
				String fileRest = fileName.substring(1);
				idx = fileRest.indexOf(rootRest);
			} else {
				idx = fileName.indexOf(rootPath);
			}
			 
			if (idx == -1) {
				return false;
			}
			return true;
	}

	public XMLNode getExternResource() {
		return externResourceNode;
	}

	public void setExternResource(XMLNode node) {
		externResourceNode = node;
	}
	
	/**
	 * Rebuilds each "jsp" entry from its file; entries whose file cannot be loaded keep their
	 * current children, and tables are pruned once, after every entry has been processed.
	 */
	final void rebuildJspFlowModel() {
		if (xmlContent == null) return;
		Vector childs = xmlContent.getChilds();
		if (childs == null) return;
		
		for (int i = 0; i < childs.size(); i++) {
			XMLNode jspDefNode = (XMLNode) childs.elementAt(i);
			if (!"jsp".equals(jspDefNode.getNodeName())) continue;
			String fileName = jspDefNode.getAttrValue("fileName");
			XMLNode jspNode = loadJSPFileContent(fileName);	
			// The document is read before the children are cleared and set again afterwards, so
			// the description is kept across the rebuild.
			String document = jspDefNode.getDocument();
			if (jspNode == null) continue;

			jspDefNode.removeAllChilds();
			jspDefNode.setDocument(document);
			addFlowElement(jspDefNode, jspNode);
		}
		
		removeEmptyFlowNode();
	}

	/**
	 * Walks the parsed page depth-first and adds each ctp:table, ctp:jspAction, ctp:srvOpAction or
	 * command element directly, and a copy of each ctp:form; the children of a matched element are
	 * not searched, so a form inside a table is not added on its own, while any other element is
	 * descended into and text nodes are skipped.
	 */
	private void addFlowElement(XMLNode jspDefNode, XMLNode jspNode) {
		for (int i = 0; i < jspNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) jspNode.getChilds().elementAt(i);
			String nodeName = aNode.getNodeName();
			if ("#text".equals(nodeName)) continue;
			
			if ("ctp:table".equalsIgnoreCase(nodeName)) {
				jspDefNode.add(aNode);
			} else if ("ctp:form".equalsIgnoreCase(nodeName)) {
				XMLNode node = new XMLNode("ctp:form");
				node.copyFromNode(aNode);
				jspDefNode.add(node);
			} else if ("ctp:jspAction".equalsIgnoreCase(nodeName)) {
				jspDefNode.add(aNode);
			} else if ("ctp:srvOpAction".equalsIgnoreCase(nodeName)) {
				jspDefNode.add(aNode);
			} else if ("command".equalsIgnoreCase(nodeName)) {
				jspDefNode.add(aNode);
			} else {
				addFlowElement(jspDefNode, aNode);
			}
		}
	}
	
	/**
	 * Goes through each entry's children from last to first, because processTableEmptyFlowNode may
	 * remove the table at the current index and a backward loop keeps the remaining indices valid.
	 */
	private void removeEmptyFlowNode() {
		Vector childs = xmlContent.getChilds();
		if (childs == null) return;
		
		for (int i = 0; i < childs.size(); i++) {
			XMLNode jspDefNode = (XMLNode) childs.elementAt(i);
			if (!"jsp".equals(jspDefNode.getNodeName())) continue;
			
			for (int k = jspDefNode.getChilds().size() - 1; k >= 0; k--) {
				XMLNode aNode = (XMLNode) jspDefNode.getChilds().elementAt(k);
				if ("ctp:table".equalsIgnoreCase(aNode.getNodeName())) {
					this.processTableEmptyFlowNode(jspDefNode, aNode);					
				}
			}
		}
	}
	
	/**
	 * Removes every ctp:tableColumn whose selfAction is not "true", then removes the table itself
	 * when no such column remained and toBeForm is not "true". For example, with three columns of
	 * which one has selfAction="true", two are removed and the table stays. Children that are not
	 * columns are neither removed nor counted.
	 */
	private void processTableEmptyFlowNode(XMLNode jspNode, XMLNode tableNode) {
		boolean isEmptyTable = true;
		for (int i = tableNode.getChilds().size() - 1; i >= 0; i--) {
			XMLNode columnNode = (XMLNode) tableNode.getChilds().elementAt(i);
			if ("ctp:tableColumn".equalsIgnoreCase(columnNode.getNodeName())) {
				if ("true".equals(columnNode.getAttrValue("selfAction"))) {
					isEmptyTable = false;
				} else {
					tableNode.remove(columnNode);
				}
			}			
		}
		if (isEmptyTable && !"true".equals(tableNode.getAttrValue("toBeForm"))) {
			jspNode.remove(tableNode);
		}
	}
	
	/**
	 * Parses the file at the same disk location used by the create, delete and rename methods, and
	 * returns null on any exception so that rebuildJspFlowModel skips that entry.
	 */
	private XMLNode loadJSPFileContent(String fileName) {
		String classify = xmlContent.getParent().getAttrValue("classify");		
		String filePath = null;
		if (classify != null && classify.length() > 0) {
			filePath = rootPath + "/WebContent/" + classify;
		} else {
			filePath = rootPath + "/WebContent";
		}
		
		try {
			JSPLoader jspLoader = new JSPLoader();
			jspLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) jspLoader.loadJSPFile(filePath + "/" + fileName);
			return node;
		} catch (Exception e) {
			return null;
		}
	}

	public String getHtmlTrxFileName()
	{
		return htmlTrxFileName;
	}
	public void setHtmlTrxFileName(String htmlTrxFileName)
	{
		this.htmlTrxFileName = htmlTrxFileName;
	}

}
