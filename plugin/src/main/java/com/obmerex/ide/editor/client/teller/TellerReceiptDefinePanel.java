/*
 * An SWT composite that edits a list of receipt definitions kept as child elements of one XML
 * node. The left side of a sash holds id, template and description fields, Create, Delete and
 * Update buttons, and a table with one row per receipt. The right side is a tab holding a visual
 * editor for the selected receipt's layout. setXMLContent fills the table, and each row carries
 * its XMLNode as data; selecting a row goes through setActivateReceipt into the visual panel,
 * while create, update and delete change the XML tree and the table together. Most setters pass
 * configuration on to the visual panel, which the constructor creates.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualTellerFramePanel;
import com.obmerex.util.xmlloader.XMLLoader;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TellerReceiptDefinePanel extends Composite {

	private Text templeteText;
	private Table table;
	private Text descText;
	private Text conditionText;

	private Text receiptIdText;
	private String rootPath;
	/**
	 * Sash weights for the left and right panels, set to {1,4} at the end of the constructor; the
	 * tab double-click listener stores the weights from before a collapse here and restores them
	 * from here.
	 */
	int peportion[] = null;
	private VisualTellerFramePanel visualReceiptPanel;

	private EditorProfile editorProfile;

	/**
	 * Parent whose element children are the receipts; set by setXMLContent, and create, update and
	 * delete dereference it, so it must be set before those buttons are used.
	 */
	private XMLNode contentNode;
	/**
	 * Receipt whose layout the visual panel is showing, so that selecting it again does not reload
	 * it; null when nothing loaded or loading failed.
	 */
	private XMLNode curReceiptNode;

	private XMLNode dataDictionary;
	/**
	 * Optional; reportProblem falls back to standard output while this is null.
	 */
	private BuildProblemReporter reporter;

	/**
	 * These setters pass values through to visualReceiptPanel, which exists once the constructor
	 * has run; setDataDictionary and setReceiptEditorProfile also keep their own copy.
	 */
	public void setDataProvider(DataProvider provider) {
		this.visualReceiptPanel.setDataProvider(provider);
	}

	public void setDataDictionary(XMLNode dict) {
		dataDictionary = dict;
		this.visualReceiptPanel.setDataDictionary(dict);
	}

	public void setDataEditorProfile(EditorProfile profile) {
		this.visualReceiptPanel.setDataEditorProfile(profile);
	}

	public void setReceiptEditorProfile(EditorProfile profile) {
		this.editorProfile = profile;
		this.visualReceiptPanel.setEditorProfile(profile);
	}

	/**
	 * Create the composite
	 */
	public TellerReceiptDefinePanel(Composite parent, int style) {
		super(parent, style);

		FillLayout fillLayout = new FillLayout();
		setLayout(fillLayout);
		// The sash's children are, in creation order, the form composite and then the tab folder,
		// so index 0 of every weights array is the left form and index 1 is the visual editor.
		final SashForm sashForm = new SashForm(this, SWT.NONE);

		final Composite composite_1 = new Composite(sashForm, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		// Four columns: the id label plus a field spanning three, then the template label, a field
		// spanning two and the ">>" button.
		gridLayout.numColumns = 4;
		composite_1.setLayout(gridLayout);

		final Label receiptIDLabel = new Label(composite_1, SWT.NONE);
		receiptIDLabel
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.ReceiptID__1"));

		receiptIdText = new Text(composite_1, SWT.BORDER);
		final GridData gd_ReceiptIdText = new GridData(GridData.FILL_HORIZONTAL);
		gd_ReceiptIdText.horizontalSpan = 3;
		receiptIdText.setLayoutData(gd_ReceiptIdText);

		final Label templeteLabel = new Label(composite_1, SWT.NONE);
		templeteLabel
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Templete__1"));

		templeteText = new Text(composite_1, SWT.BORDER);
		final GridData gd_templeteText = new GridData(GridData.FILL_HORIZONTAL);
		gd_templeteText.horizontalSpan = 2;
		templeteText.setLayoutData(gd_templeteText);

		// The button only fills templeteText through selectTemplete; the template path is read
		// when Create is pressed.
		Button templeteSelect = new Button(composite_1, SWT.NONE);
		templeteSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectTemplete();
			}
		});
		templeteSelect.setText(">>");

		Label documentLabel = new Label(composite_1, SWT.NONE);
		GridData gd_documentLabel = new GridData();
		gd_documentLabel.horizontalSpan = 4;
		documentLabel.setLayoutData(gd_documentLabel);
		documentLabel
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Document__4"));

		descText = new Text(composite_1, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER
				| SWT.H_SCROLL);
		final GridData gd_descText = new GridData(GridData.FILL_HORIZONTAL);
		gd_descText.heightHint = 50;
		gd_descText.horizontalSpan = 4;
		descText.setLayoutData(gd_descText);

		// Nested row holding the Create, Delete and Update buttons at a fixed width of 80.
		Composite composite = new Composite(composite_1, SWT.NONE);
		GridData gd_composite = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd_composite.horizontalSpan = 4;
		composite.setLayoutData(gd_composite);
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 4;
		composite.setLayout(gridLayout_2);

		final Button button = new Button(composite, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				createNewReceipt();
			}
		});
		GridData gd_button = new GridData();
		gd_button.widthHint = 80;
		button.setLayoutData(gd_button);
		button
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Create_5"));

		final Button button_1 = new Button(composite, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				deleteCurrentReceipt();
			}
		});
		GridData gd_button_1 = new GridData();
		gd_button_1.widthHint = 80;
		button_1.setLayoutData(gd_button_1);
		button_1
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Delete_6"));

		final Button button_2 = new Button(composite, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				updateCurrentReceipt();
			}
		});
		GridData gd_button_2 = new GridData();
		gd_button_2.widthHint = 80;
		button_2.setLayoutData(gd_button_2);
		button_2
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Update_1"));

		// Column 0 shows the receipt id and column 1 its document text; changing the selection
		// loads that receipt.
		table = new Table(composite_1, SWT.FULL_SELECTION | SWT.BORDER);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				setActivateReceipt();
			}
		});
		GridData gd_table = new GridData(GridData.FILL_BOTH);
		gd_table.horizontalSpan = 4;
		table.setLayoutData(gd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final TableColumn tableIDColumn_2 = new TableColumn(table, SWT.NONE);
		tableIDColumn_2.setWidth(101);
		tableIDColumn_2
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Receipt_ID_7"));

		final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(314);
		tableColumn
				.setText(com.obmerex.ide.editor.flow.Messages
						.getString("TellerReceiptDefinePanel.Document_9"));

		final CTabFolder tabFolder = new CTabFolder(sashForm, SWT.NONE);
		// double-clicking the tab toggles the left panel between hidden and its previous size
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetDefaultSelected(SelectionEvent e) { 
				int []oldpart = sashForm.getWeights();
				
				// A left weight of 0 means the form is collapsed, so the saved weights are put
				// back.
				if(oldpart[0] == 0){
					sashForm.setWeights(peportion);
					TellerReceiptDefinePanel.this.layout(true);
				}
				else{
					sashForm.setWeights(new int[]{0,400});
					TellerReceiptDefinePanel.this.layout(true);
					
					// The weights read before collapsing are copied into the shared array, e.g.
					// {200,800} becomes peportion and comes back on the next double click.
					peportion[0] = oldpart[0];
					peportion[1] = oldpart[1];
				} 
			}

		});
		final CTabItem cTabItem = new CTabItem(tabFolder, SWT.NONE);
		cTabItem.setText(com.obmerex.ide.editor.flow.Messages.getString("visualDesign"));//$NON-NLS-1$

		visualReceiptPanel = new VisualTellerFramePanel(tabFolder, SWT.NONE);
		visualReceiptPanel.setShowRule(true);
		cTabItem.setControl(visualReceiptPanel);

		tabFolder.setSelection(0);

		// Limits what the visual panel accepts to "Receipt" components and passes it the label and
		// text mappings.
		visualReceiptPanel.setAcceptableComponentNames("Receipt");

		visualReceiptPanel.setLabelMap("label", "ReceiptLabel");
		visualReceiptPanel.setLabelMap("text", "ReceiptText");
		// The array is created after the listener that uses it, which works because the listener
		// only runs on a later double click and reuses this same array for storage.
		peportion = new int[2];
		peportion[0] = 1;
		peportion[1] = 4;
		sashForm.setWeights(peportion);
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		// Only delegates; SWT disposes child widgets along with this composite.
		super.dispose();
	}

	/**
	 * Check that the super class is correct
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Rebuilds the table from scratch from xmlParent's children, then shows the first receipt, or
	 * clears the editor when there are no rows.
	 */
	public void setXMLContent(XMLNode xmlParent) {
		contentNode = xmlParent;
		this.table.removeAll();

		Vector vt = xmlParent.getChilds();
		if (vt == null)
			return;
		for (int i = 0; i < vt.size(); i++) {
			XMLNode node = (XMLNode) vt.elementAt(i);
			// Text nodes such as whitespace between elements are skipped so only element children
			// become rows.
			if ("#text".equals(node.getNodeName()))
				continue;

			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(node.getAttrValue("id"));
			item.setData(node);
			// Column 1 stays empty when the receipt has no document.
			if (node.getDocument() != null)
				item.setText(1, node.getDocument());
		}

		if (table.getItemCount() > 0) { // select the first receipt
			table.setSelection(0);
			setActivateReceipt();
		} else {
			curReceiptNode = null;
			try {
				// Errors from clearing the editor are ignored here.
				visualReceiptPanel.setXMLContent(null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a receipt element with empty "datas" and "receiptDef" children, puts a "Receipt"
	 * layout under receiptDef, appends it to contentNode and adds a row; the new row is not
	 * selected, so the editor keeps showing the previous receipt.
	 */
	final void createNewReceipt() {
		String viewID = this.receiptIdText.getText();

		if (!checkReceiptName(viewID))
			return;

		// A duplicate id shows a warning and nothing is created.
		if (contentNode.getChilds() != null
				&& contentNode.findChildNode(viewID) != null) {
			MessageDialog
					.openWarning(
							getShell(),
							com.obmerex.ide.editor.flow.Messages
									.getString("TellerReceiptDefinePanel.Warning_18"),
							com.obmerex.ide.editor.flow.Messages
									.getString("TellerReceiptDefinePanel.Duplicated_Receipt_ID_19"));
			return;
		}

		XMLNode node;

		node = new XMLNode();
		node.setNodeName("receipt");
		node.setAttrValue("id", viewID);
		node.setDocument(descText.getText());

		XMLNode eachModel = new XMLNode();
		eachModel.setNodeName("datas");
		node.add(eachModel);

		// eachModel now refers to receiptDef, where the layout node is attached further down.
		eachModel = new XMLNode();
		eachModel.setNodeName("receiptDef");
		node.add(eachModel);

		XMLNode viewNode = null;

		// An empty template path gives a blank layout node; otherwise the file is loaded with
		// XMLElementObjectMaker so the loader yields XMLNode objects.
		if (templeteText.getText().length() == 0)
			viewNode = new XMLNode();
		else {
			try {

				XMLLoader oLoader = new XMLLoader();
				XMLElementObjectMaker oMaker = new XMLElementObjectMaker();
				oLoader.addObjectMaker(oMaker);
				viewNode = (XMLNode) oLoader.loadXMLFile(templeteText.getText());
			} catch (Exception e) {
				MessageDialog
						.openWarning(
								getShell(),
								com.obmerex.ide.editor.flow.Messages
										.getString("TellerReceiptDefinePanel.warning_3"),
								com.obmerex.ide.editor.flow.Messages
										.getString("TellerReceiptDefinePanel.Invalid_templete_file_!_n_4")
										+ e);
				return;
			}
			// A template that fails to load, or whose root is not named "Receipt", aborts before
			// anything is added to the tree or table.
			if (viewNode == null
					|| !"Receipt".equals(viewNode.getNodeName())) {
				MessageDialog
						.openWarning(
								getShell(),
								com.obmerex.ide.editor.flow.Messages
										.getString("TellerReceiptDefinePanel.warning_5"),
								com.obmerex.ide.editor.flow.Messages
										.getString("TellerReceiptDefinePanel.Invalid_templete_file_!_6"));
				return;
			}
		}

		// Name, position 35,35 and size 200x100 are forced on the layout, overwriting any values
		// from the template.
		viewNode.setNodeName("Receipt");
		viewNode.setAttrValue("name", "Receipt");
		viewNode.setAttrValue("x", "35");
		viewNode.setAttrValue("y", "35");
		viewNode.setAttrValue("width", "200");
		viewNode.setAttrValue("height", "100");  
		eachModel.add(viewNode);
		// The XML is changed first and the table row second, so the row's data always points at a
		// node already in contentNode.
		contentNode.add(node);

		TableItem newItem = new TableItem(table, SWT.NONE);
		newItem.setText(viewID);
		newItem.setText(1, descText.getText());
		newItem.setData(node);

	}

	/**
	 * Changes only the id and document of the single selected receipt; the layout is left
	 * untouched.
	 */
	final void updateCurrentReceipt() {
		TableItem[] items = table.getSelection();

		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();

		String viewID = this.receiptIdText.getText();
		if (!checkReceiptName(viewID))
			return;

		XMLNode aNode = contentNode.findChildNode(viewID);
		// Keeping the receipt's own id is allowed: renaming "a.xml" to "a.xml" finds the same node
		// and passes, while "b.xml" held by another receipt is rejected.
		if (aNode != null && aNode != node) {
			MessageDialog
					.openWarning(
							getShell(),
							com.obmerex.ide.editor.flow.Messages
									.getString("TellerReceiptDefinePanel.Warning_18"),
							com.obmerex.ide.editor.flow.Messages
									.getString("TellerReceiptDefinePanel.Duplicated_Receipt_ID_19"));
			return;
		}

		node.setAttrValue("id", viewID);
		node.setDocument(descText.getText());

		items[0].setText(viewID);
		items[0].setText(1, descText.getText());
	}

	/**
	 * Shows the layout of the single selected receipt and copies its id and document into the
	 * fields.
	 */
	final void setActivateReceipt() {
		TableItem[] items = table.getSelection();

		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		// Reselecting the receipt already shown returns before the fields are refilled, so text
		// typed into them is kept.
		if (curReceiptNode == node)
			return;

		// A failure loading the layout clears the editor and is shown as a warning; the id and
		// description fields are still filled.
		try {
			// Any exception from looking up receiptDef/Receipt or loading it lands in the catch
			// below.
			visualReceiptPanel.setXMLContent(node.getChild(
					"receiptDef").getChild("Receipt"));
			curReceiptNode = node;
		} catch (Exception e) {
			curReceiptNode = null;
			try {
				visualReceiptPanel.setXMLContent(null);
			} catch (Exception ex) {
			}
			MessageDialog.openWarning(getShell(),
					com.obmerex.ide.editor.flow.Messages
							.getString("TellerReceiptDefinePanel.Warning_18"),
					"" + e);
		}

		receiptIdText.setText(node.getAttrValue("id"));

		// A missing document clears the description field so text from the previous receipt does
		// not remain.
		if (node.getDocument() != null)
			this.descText.setText(node.getDocument());
		else
			descText.setText("");

	}

	/**
	 * After confirmation, removes the selected receipt from the XML and from the table, then shows
	 * the first remaining one or clears the editor.
	 */
	final void deleteCurrentReceipt() {

		TableItem[] items = table.getSelection();
		if (items.length != 1)
			return;

		if (MessageDialog
				.openConfirm(
						getShell(),
						com.obmerex.ide.editor.flow.Messages
								.getString("TellerReceiptDefinePanel.Are_your_sure..._42"),
						com.obmerex.ide.editor.flow.Messages
								.getString("TellerReceiptDefinePanel.Are_you_sure_to_delete_the_receipt_define__43"))) {
			XMLNode node = (XMLNode) items[0].getData();
			contentNode.remove(node);
			// Disposing the row after removing its node keeps the table and contentNode in step.
			items[0].dispose();

			// The first remaining row is a different node from the deleted one, so
			// setActivateReceipt reloads the editor.
			if (table.getItemCount() > 0) {
				table.setSelection(0);
				setActivateReceipt();
			} else {
				try {
					visualReceiptPanel.setXMLContent(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * With no reporter set, prints only level, code and description, dropping entry and detail;
	 * level 2, code "E1" and description "bad" print "[2]E1:bad".
	 */
	public void reportProblem(int errorLevel, String errorCode,
			String description, String entry, Exception detail) {
		if (reporter != null) {
			reporter.reportProblem(errorLevel, errorCode, description, entry,
					detail);
		} else {
			System.out.println("[" + errorLevel + "]" + errorCode + ":"
					+ description);
		}
	}

	/**
	 * Pattern and function nodes and profiles are not kept here and go straight to the visual
	 * panel.
	 */
	public void setPatternNode(XMLNode xmlPattern) {
		 
		visualReceiptPanel.setPatternNode(xmlPattern);
	}

	public void setFunctionNode(XMLNode functionNode) {
		 
		visualReceiptPanel.setFunctionNode(functionNode);
	}

	public void setFunctionProfile(EditorProfile functioneditorProfile) {
	 
		 this.visualReceiptPanel.setFunctionProfile(functioneditorProfile);
	}

	public void setPatternProfile(EditorProfile editorProfile) {
		 
		 this.visualReceiptPanel.setPatternProfile(editorProfile);
	}

	/**
	 * Opens an XML file chooser that starts in rootPath/designFiles, or in ./designFiles relative
	 * to the working directory when no root path is set.
	 */
	final void selectTemplete() {
		String[] extName = new String[] { "*.xml" };
		FileDialog fDlg = new FileDialog(getShell(), SWT.OPEN);

		if (rootPath != null)
			fDlg.setFilterPath(rootPath + "/designFiles");
		else
			fDlg.setFilterPath("./designFiles");
		fDlg.setFilterExtensions(extName);
		String str = fDlg.open();
		// Cancelling returns null and leaves the template field unchanged.
		if (str == null)
			return;
		else
			str = str.replace('\\', '/');

		String path = rootPath + "/designFiles/";

		templeteText.setText(str);

	}

	/**
	 * Kept for the template dialog's start folder and also passed to the visual panel.
	 */
	public void setRootPath(String path) {
		this.rootPath = path;
		this.visualReceiptPanel.setRootPath(path);
	}

	/**
	 * Accepts an id only if it is non-empty and ends with ".xml" in any case; "Main.XML"
	 * lowercases to "main.xml" and passes, "main" fails. Each rejection shows a warning, and
	 * callers stop when this returns false.
	 */
	private boolean checkReceiptName(String name) {
		if (name.length() == 0) { 
			MessageDialog.openWarning(getShell(),
					com.obmerex.ide.editor.flow.Messages
							.getString("TellerViewDefinePanel.Warning_18"),
					com.obmerex.ide.editor.flow.Messages
							.getString("TellerViewDefinePanel.Please_input_proper_View_ID_!_19"));

			return false;
		}
		 
		String tmp = name.toLowerCase();
		if (!(tmp.endsWith(".xml"))) {
			MessageDialog
					.openWarning(
							getShell(),
							com.obmerex.ide.editor.flow.Messages
									.getString("TellerViewDefinePanel.Warning_18"),
							com.obmerex.ide.editor.flow.Messages
									.getString("TellerReceiptDefinePanel.The_view_id_should_end_with___.xml___!_2"));

			return false;
		}
		return true;
	}

}
