/*
 * An SWT panel that edits a list of passbook definitions stored as child elements of one XML
 * content node. A sash splits it into two panes. The left pane has id, name and description
 * fields, create, delete and update buttons, and a table with one row per child node. The right
 * pane is a visual design tab showing the selected passbook. setXMLContent fills the table and
 * must run before the create or update buttons are used, since both dereference the content node.
 * Selecting a row loads its node into the visual panel and copies its attributes into the fields.
 * The setters mostly pass editing context on to the visual panel.
 */
package com.obmerex.ide.editor.teller.passbook;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.flow.Messages;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualTellerFramePanel;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TellerPassbookDefinePanel extends Composite {
	private Table table;
	private Text passbookIdText;
	private Text passbookNameText;
	private Text descText;
	/**
	 * Sash weights saved when the form pane is collapsed and restored when it is expanded again;
	 * they start as {1, 4}.
	 */
	int[] weights ;
	private VisualTellerFramePanel visualViewPanel;
	private EditorProfile editorProfile;
	private XMLNode contentNode;
	/**
	 * Node currently loaded in the visual panel. It is compared by identity to skip reloads and is
	 * read by getSelectedPassbookId; it is null when nothing is loaded or the last load failed.
	 */
	private XMLNode curPassbookNode;
	private String rootPath;
	private XMLNode dataDictionary;
	private XMLNode patternNode;
	private XMLNode functionNode;
	private XMLNode taskNode;
	private DataProvider dataProvider;
	private BuildProblemReporter reporter;
	
	/**
	 * @param dataProvider the dataProvider to set
	 */
	public void setDataProvider(DataProvider dataProvider) {
		this.dataProvider = dataProvider;
		this.visualViewPanel.setDataProvider(dataProvider);
	}
	/**
	 * @param dataDictionary the dataDictionary to set
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		this.visualViewPanel.setDataDictionary(dataDictionary);
	}

	/**
	 * The data profile is only handed to the visual panel; this class keeps no copy of it.
	 */
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.visualViewPanel.setDataEditorProfile(dataEditorProfile);
	}

	public void setViewEditorProfile(EditorProfile viewEditorProfile) {
		this.editorProfile = viewEditorProfile;
		this.visualViewPanel.setEditorProfile(viewEditorProfile);
	}
	
	/**
	 * TellerPassbookDefinePanel constructor.
	 * 
	 * @param parent
	 * @param style
	 */
	public TellerPassbookDefinePanel(Composite parent, int style) {		
		super(parent, style);
		this.setLayout(new FillLayout());
		
		SashForm sashForm = new SashForm(this, SWT.NONE);
		
		Composite formComposite = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();

		// Four columns so each field label takes one cell and its text field spans the other
		// three.
		gridLayout.numColumns = 4;
		formComposite.setLayout(gridLayout);

		Label label = new Label(formComposite, SWT.NONE);
		label.setText(Messages.getString("TellerPassbookDefinePanel.passbookId"));

		passbookIdText = new Text(formComposite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		passbookIdText.setLayoutData(data);
		
		Label passbookNameLabel = new Label(formComposite, SWT.NONE);
		passbookNameLabel.setText(Messages.getString("TellerPassbookDefinePanel.passbookName"));

		passbookNameText = new Text(formComposite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		passbookNameText.setLayoutData(data);
		
		Label descLabel = new Label(formComposite, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 4;
		descLabel.setLayoutData(data);
		descLabel.setText(Messages.getString("TellerViewDefinePanel.Document__6")); //$NON-NLS-1$

		descText = new Text(formComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 50;
		data.horizontalSpan = 4;
		descText.setLayoutData(data);

		// Nested four-column grid that lays out the three action buttons side by side at a fixed
		// 80-pixel width.
		Composite buttonComposite = new Composite(formComposite, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 4;
		buttonComposite.setLayoutData(data);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		buttonComposite.setLayout(gridLayout);

		Button createButton = new Button(buttonComposite, SWT.NONE);
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewPassbook();
			}
		});
		data = new GridData();
		data.widthHint = 80;
		createButton.setLayoutData(data);
		createButton.setText(Messages.getString("TellerViewDefinePanel.Create_7")); //$NON-NLS-1$

		Button deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteCurrentPassbook();
			}
		});
		data = new GridData();
		data.widthHint = 80;
		deleteButton.setLayoutData(data);
		deleteButton.setText(Messages.getString("TellerViewDefinePanel.Delete_8")); //$NON-NLS-1$

		Button updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateCurrentPassbook();
			}
		});
		data = new GridData();
		data.widthHint = 80;
		updateButton.setLayoutData(data);
		updateButton.setText(Messages.getString("TellerViewDefinePanel.Update_1")); //$NON-NLS-1$

		// Column indexes 0, 1 and 2 hold the id, the message attribute and the document text;
		// setXMLContent, createNewPassbook and updateCurrentPassbook all write rows in that order.
		table = new Table(formComposite, SWT.BORDER | SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateView();
			}
		});
		data = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);
		data.horizontalSpan = 4;
		table.setLayoutData(data);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(63);
		tableColumn.setText(Messages.getString("TellerPassbookDefinePanel.passbookId1"));

		TableColumn tableColumn1 = new TableColumn(table, SWT.NONE);
		tableColumn1.setWidth(79);
		tableColumn1.setText(Messages.getString("TellerPassbookDefinePanel.passbookName1"));

		TableColumn tableColumn2 = new TableColumn(table, SWT.NONE);
		tableColumn2.setWidth(280);
		tableColumn2.setText(Messages.getString("TellerViewDefinePanel.Document_11")); //$NON-NLS-1$
		
		CTabFolder tabFolder = new CTabFolder(sashForm, SWT.NONE);
		// Default selection on the tab folder toggles the form pane. If its weight is 0 the saved
		// weights come back; otherwise the current weights are saved into weights and the pane
		// collapses to {0, 400}. weights is assigned at the end of the constructor, before any
		// event can arrive.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				int[] ws = sashForm.getWeights();
				if (ws[0] == 0) {
					sashForm.setWeights(weights);				
					layout(true);
				}				
				else {
					sashForm.setWeights(new int[]{0, 400});
					layout(true);
					weights[0] = ws[0];
					weights[1] = ws[1];
				}
			}
		});
		
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(Messages.getString("visualDesign")); //$NON-NLS-1$		
		visualViewPanel = new VisualTellerFramePanel(tabFolder, SWT.NONE);
		visualViewPanel.setShowRule(true);
		tabItem.setControl(visualViewPanel);
		
		tabFolder.setSelection(0);		
		
		// Limits the visual designer to the OperationPanel component and maps the label and text
		// kinds to Label and TextField.
		visualViewPanel.setAcceptableComponentNames("OperationPanel");
		visualViewPanel.setLabelMap("label", "Label");
		visualViewPanel.setLabelMap("text", "TextField");
		
		// A 1:4 ratio gives the form one fifth of the width and the designer four fifths.
		weights = new int[2];
		weights[0] = 1;
		weights[1] = 4;		
		sashForm.setWeights(weights);
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Composite#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#checkSubclass()
	 */
	protected void checkSubclass() {}

	/**
	 * Rebuilds the table from the node's children and skips "#text" children. Each row keeps its
	 * XMLNode as item data, so later actions edit the tree directly. A missing message or document
	 * leaves that cell blank.
	 */
	public void setXMLContent(XMLNode node) {		
		contentNode = node;						
		table.removeAll();
		
		Vector childs = node.getChilds();
		if (childs == null) {
			return;
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode passbookNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(passbookNode.getNodeName())) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(passbookNode.getAttrValue("id"));
			item.setData(passbookNode);
			
			if (passbookNode.getAttrValue("message") != null)
				item.setText(1, passbookNode.getAttrValue("message"));
			if (passbookNode.getDocument() != null)
				item.setText(2, passbookNode.getDocument());
		}
		// Selects the first row and loads it so the designer and fields show a passbook straight
		// after loading.
		if (childs.size() > 0) {
			table.setSelection(0);
			setActivateView();			
		}
	}

	/**
	 * Adds a passbook from the field values. The id must be non-empty and must not already be
	 * found by findChildNode on the content node. The new node gets a cover child, a line child
	 * and default layout attributes.
	 */
	final void createNewPassbook() {
		String passbookId = passbookIdText.getText();
		if (!checkPassbookName(passbookId))
			return;
		
		if ((contentNode.getChilds() != null) && (contentNode.findChildNode(passbookId) != null)) {
			MessageDialog.openWarning(this.getShell(),
					"warrning",
					Messages.getString("TellerPassbookDefinePanel.duplicatedIdInfo"));
			return;
		}
		
		XMLNode passbookNode = new XMLNode();
		passbookNode.setNodeName("Passbook");
		passbookNode.setAttrValue("id", passbookId);
		passbookNode.setAttrValue("message", passbookNameText.getText());
		passbookNode.setDocument(descText.getText());
		
		// 封面节点
        XMLNode coverNode = new XMLNode("PassbookCover");
		passbookNode.add(coverNode);
		
		// 行节点
		XMLNode lineNode = new XMLNode("PassbookLine");
		passbookNode.add(lineNode);
		
		// 一整本凭证的布局信息
		passbookNode.setAttrValue("x", "40");
		passbookNode.setAttrValue("y", "40");
		passbookNode.setAttrValue("width", "525");
		passbookNode.setAttrValue("height", "785");
		
		// Page size and margins are stored as decimal strings, unlike the integer pixel positions
		// above.
		passbookNode.setAttrValue("pageHeight", "5.98");
		passbookNode.setAttrValue("pageWidth", "12.04");
		
		// 上边距，下边距，左边距，右边距
		passbookNode.setAttrValue("topMargin", "0.5");
		passbookNode.setAttrValue("bottomMargin", "0.5");
		passbookNode.setAttrValue("leftMargin", "1.0");
		passbookNode.setAttrValue("rightMargin", "1.0");	
		passbookNode.setAttrValue("midMargin", "1.0");
		
		// 封面的位置和大小
		coverNode.setAttrValue("x", "35");
		coverNode.setAttrValue("y", "35");
		coverNode.setAttrValue("width", "455");
		coverNode.setAttrValue("height", "226");
		
		// 行的位置和大小
		lineNode.setAttrValue("x", "72");
		lineNode.setAttrValue("y", "314");
		lineNode.setAttrValue("width", "381");
		lineNode.setAttrValue("height", "19");
		
		// The new row is appended but not selected, so the designer keeps showing whichever
		// passbook was loaded before.
		contentNode.add(passbookNode);

		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(passbookId);
		item.setText(1, passbookNameText.getText());
		item.setText(2, descText.getText());
		item.setData(passbookNode);		
	}
	
	/**
	 * Loads the single selected row into the designer and fields. With zero or several rows
	 * selected it does nothing.
	 */
	final void setActivateView() {
		TableItem[] selects = table.getSelection();
		if (1 != selects.length) {
			return;
		}
		
		XMLNode node = (XMLNode)selects[0].getData();
		// Identity check: clicking the row that is already loaded does not reload the designer or
		// overwrite the fields.
		if (curPassbookNode == node) {
			return;
		}
		
		try {
			visualViewPanel.setXMLContent(node);	
			// This is recorded only after a successful load. A failed load clears the panel and
			// the current node, so selecting the same row again retries it.
			this.curPassbookNode = node;
		} catch (Exception e) {
			// On a failed load the designer is cleared and curPassbookNode is reset. The clear is
			// wrapped separately so a second failure cannot skip the warning dialog.
			e.printStackTrace();
			this.curPassbookNode = null;
			try {
				visualViewPanel.setXMLContent(null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_18"),
					String.valueOf(e));
		}

		// The fields are filled even after a failed load, so they show the row's values while the
		// designer is empty. A null message or document becomes an empty field.
		this.passbookIdText.setText(node.getAttrValue("id"));
		if (node.getAttrValue("message") != null)
			this.passbookNameText.setText(node.getAttrValue("message"));
		else
			this.passbookNameText.setText("");

		if (node.getDocument() != null)
			this.descText.setText(node.getDocument());
		else
			this.descText.setText("");
	}
	
	/**
	 * Writes the field values into the selected node and its row in place; the designer is not
	 * reloaded.
	 */
	final void updateCurrentPassbook() {
		TableItem[] selects = table.getSelection();
		if (1 != selects.length) {
			return;
		}
		XMLNode node = (XMLNode)selects[0].getData();

		String passbookId = passbookIdText.getText();
		if (!checkPassbookName(passbookId))
			return;
		
		XMLNode aNode = contentNode.findChildNode(passbookId);
		// The duplicate check lets a node keep its own id. Example: with rows A and B and B
		// selected, typing A finds A's node, which is not B, so a warning appears and nothing
		// changes.
		if (aNode != null && aNode != node) {
			MessageDialog.openWarning(this.getShell(),
					"warrning",
					Messages.getString("TellerPassbookDefinePanel.duplicatedIdInfo"));
			return;
		}
		
		node.setAttrValue("id", passbookId);
		node.setAttrValue("message", passbookNameText.getText());

		node.setDocument(descText.getText());
		
		selects[0].setText(passbookId);
		selects[0].setText(1, passbookNameText.getText());
		selects[0].setText(2, descText.getText());
		
	}
	
	/**
	 * After confirmation, deletes the selected row's node from the content node and disposes the
	 * row.
	 */
	final void deleteCurrentPassbook() {		
		TableItem[] items = table.getSelection();
		if (1 != items.length) {
			return;
		}
		
		if (MessageDialog.openConfirm(this.getShell(), 
				Messages.getString("TellerPassbookDefinePanel.sureToInfo"),
				Messages.getString("TellerPassbookDefinePanel.deleteInfo"))) {
			XMLNode viewNode = (XMLNode)items[0].getData();
			contentNode.remove(viewNode);

			items[0].dispose();
			// Row 0 is selected and loaded. setActivateView reloads because curPassbookNode still
			// points at a node that differs from row 0's, unless row 0 is already the loaded one.
			if (table.getItemCount() > 0) {
				table.setSelection(0);
				setActivateView();
			}
			else {
				// With no rows left, the designer is cleared and the current node reset so
				// getSelectedPassbookId returns null.
				this.curPassbookNode = null;
				try {
					visualViewPanel.setXMLContent(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}					
		}	
	}
	
	/**
	 * @param reporter the reporter to set
	 */
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}
	
	/**
	 * @param severity
	 * @param message
	 * @param project
	 * @param fileName
	 * @param exception
	 */
	public void reportProblem(int severity, String message, String project, String fileName, Exception exception) {
		// Without a reporter, problems are printed to standard output as
		// "[severity]message:project"; the file name and exception are dropped.
		if (reporter != null) {
			reporter.reportProblem(severity, message, project, fileName, exception);
		} else {
			System.out.println("[" + severity + "]" + message + ":" + project);
		}
	}

	public void setPatternNode(XMLNode pattern) {
		this.patternNode = pattern;
		this.visualViewPanel.setPatternNode(pattern);
	}

	public void setFunctionNode(XMLNode function) {
		this.functionNode = function;
		this.visualViewPanel.setFunctionNode(this.functionNode);
	}

	public void setFunctionProfile(EditorProfile profile) {
		this.visualViewPanel.setFunctionProfile(profile);
	}

	public void setPatternProfile(EditorProfile profile) {
		this.visualViewPanel.setPatternProfile(profile);
	}

	public void setTaskNode(XMLNode taskNode) {
		this.taskNode = taskNode;
		this.visualViewPanel.setTaskNode(taskNode);
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
		this.visualViewPanel.setRootPath(rootPath);
	}
	
	/**
	 * Rejects only an empty id, with a warning dialog. An id of spaces has non-zero length and
	 * passes.
	 */
	private boolean checkPassbookName(String newName)
	{
		if (newName.length() == 0) {
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_18"), 
					Messages.getString("TellerPassbookDefinePanel.passbookIdInfo"));

			return false;
		}
		return true;
	}

	/**
	 * Returns the id of the passbook loaded in the designer, which may differ from the table
	 * selection after a failed load or a create. Returns null when nothing is loaded.
	 */
	public String getSelectedPassbookId() {
		if (curPassbookNode != null)
			return curPassbookNode.getAttrValue("id");
		else
			return null;
	}
}
