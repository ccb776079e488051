/*
 * Edits the host access entries of a transaction XML node: a table lists each non-text child of
 * the node's hostAccess child by host id, id and document, and side tabs edit that entry's request
 * and reply children. setTrxNode fills the table and setHostSettings fills the host combo. The
 * other setters pass shared settings on to the two HostDataPanel instances, which the constructor
 * creates, so they work only after construction. Selecting a row, adding an entry or deleting one
 * changes which request and reply nodes the check boxes and data panels act on. Add and update
 * refuse a host id and id pair that another entry already uses.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class HostAccessPanel extends Composite {
	private Text documentText;

	private Text reqIDText;

	private Table reqListTable;

	private Combo hostListCombo;

	private XMLNode dataDictionary;

	/**
	 * Shows and sets the reply node's refToHead attribute, as reqRefCheckButton does for the
	 * request node.
	 */
	Button repRefCheckButton;

	Button reqRefCheckButton;

	private XMLNode hostSettings;

	private XMLNode packageTypeNode;

	private XMLNode trxNode;

	private XMLNode curHostNode;

	private HostDataPanel hostReqDataPanel;

	private HostDataPanel hostRepDataPanel;

	private String curHostId = null;
	
	/**
	 * Only forwards the provider to both data panels; this panel keeps no reference of its own.
	 */
	public void setDataProvider(DataProvider dataProvider) {
		hostReqDataPanel.setDataProvider(dataProvider);
		hostRepDataPanel.setDataProvider(dataProvider);
	}

	XMLNode channelSettings;

	/**
	 * Request child of the entry last selected or added; null before that and after a delete,
	 * which makes the request check box handler return without writing.
	 */
	XMLNode hostReqNode;

	/**
	 * Reply child paired with hostReqNode, with the same null rules for the reply check box.
	 */
	XMLNode hostRepNode;

	/**
	 * Keeps the settings and forwards them to both data panels.
	 */
	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
		hostRepDataPanel.setChannelSettings(channelSettings);
		hostReqDataPanel.setChannelSettings(channelSettings);
	}

	public void setDataDictionary(XMLNode dd) {
		this.dataDictionary = dd;
		hostReqDataPanel.setDataDictionary(dd);
		hostRepDataPanel.setDataDictionary(dd);
	}

	/**
	 * Builds a two-pane sash. The left pane is a four-column grid holding the host combo, id
	 * field, document field, a button row and the entry table. The right pane is a tab folder with
	 * request and reply tabs, each a check box above a HostDataPanel.
	 */
	public HostAccessPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		SashForm sashForm = new SashForm(this, SWT.NONE);
		Composite mainPanel = new Composite(sashForm, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		mainPanel.setLayout(layout);
		Label hostIDLabel = new Label(mainPanel, SWT.NONE);
		hostIDLabel.setText(Messages
				.getString("HostAccessPanel.Host_ID__4")); //$NON-NLS-1$
		// Read-only, so a host id can only be picked from the items added by setHostSettings.
		hostListCombo = new Combo(mainPanel, SWT.READ_ONLY);
		hostListCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		GridData hostIDData = new GridData();
		// Label plus a control spanning three columns fills exactly one row of the four-column
		// grid.
		hostIDData.horizontalSpan = 3;
		hostIDData.widthHint = 80;
		hostListCombo.setLayoutData(hostIDData);
		Label IDLabel = new Label(mainPanel, SWT.NONE);
		IDLabel
				.setText(Messages
						.getString("HostAccessPanel.ID__5")); //$NON-NLS-1$
		reqIDText = new Text(mainPanel, SWT.BORDER);
		GridData idData = new GridData();
		idData.horizontalSpan = 3;
		idData.widthHint = 90;
		reqIDText.setLayoutData(idData);
		// The id starts as "default", so an entry can be added as soon as a host is chosen.
		reqIDText.setText("default"); //$NON-NLS-1$
		Label documentLabel = new Label(mainPanel, SWT.NONE);
		GridData labelLayLayoutData = new GridData();
		labelLayLayoutData.horizontalSpan = 4;
		documentLabel.setLayoutData(labelLayLayoutData);

		documentLabel.setText(Messages
				.getString("HostAccessPanel.Document__7")); //$NON-NLS-1$
		documentText = new Text(mainPanel, SWT.BORDER | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL);
		GridData docData = new GridData(GridData.FILL_HORIZONTAL);
		docData.heightHint = 40;
		docData.horizontalSpan = 4;
		documentText.setLayoutData(docData);
		Composite buttonComposite = new Composite(mainPanel, SWT.NONE);
		GridData compositeData = new GridData(GridData.FILL_HORIZONTAL);
		compositeData.horizontalSpan = 4;
		buttonComposite.setLayoutData(compositeData);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 4;
		buttonComposite.setLayout(buttonLayout);
		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewReqRep();
			}
		});
		GridData addData = new GridData();
		addData.widthHint = 60;
		addButton.setLayoutData(addData);
		addButton
				.setText(Messages.getString("HostAccessPanel.Add_8")); //$NON-NLS-1$
		
		Button delButton = new Button(buttonComposite, SWT.NONE);
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteCurrentReqRep();
			}
		});
		delButton.setText(Messages
				.getString("HostAccessPanel.Delete_9")); //$NON-NLS-1$
		
		Button updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateCurrentReqRep();
			}
		});
		updateButton.setText(Messages
				.getString("HostAccessPanel.update_1")); //$NON-NLS-1$

		// Each row keeps its host XMLNode as item data, which selection, update and delete read
		// back.
		reqListTable = new Table(mainPanel, SWT.BORDER
				| SWT.FULL_SELECTION);
		reqListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateReqRep();
			}
		});
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
		gridData.horizontalSpan = 4;
		reqListTable.setLayoutData(gridData);
		reqListTable.setLinesVisible(true);
		reqListTable.setHeaderVisible(true);
		TableColumn hostIDCol = new TableColumn(reqListTable, SWT.NONE);
		hostIDCol.setWidth(106);
		hostIDCol.setText(Messages.getString("HostAccessPanel.Host_ID_1")); //$NON-NLS-1$
		TableColumn IDcol = new TableColumn(reqListTable, SWT.NONE);
		IDcol.setWidth(100);
		IDcol.setText(Messages.getString("HostAccessPanel.ID_2")); //$NON-NLS-1$
		TableColumn documentCol = new TableColumn(reqListTable, SWT.NONE);
		documentCol.setWidth(128);
		documentCol.setText(Messages
				.getString("HostAccessPanel.Document_3")); //$NON-NLS-1$

		// let's do the tabfolder for the data defination
		TabFolder tabFolder = new TabFolder(sashForm, SWT.NONE);
		GridData gdData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
		gdData.horizontalSpan = 4;
		tabFolder.setLayoutData(gdData);
		// request
		TabItem requestTabItem = new TabItem(tabFolder, SWT.NONE);
		requestTabItem.setText(Messages
				.getString("HostAccessPanel.Request_10")); //$NON-NLS-1$
		Composite requestComp = new Composite(tabFolder, SWT.NONE);
		GridLayout reqGrid = new GridLayout();
		requestComp.setLayout(reqGrid);
		requestTabItem.setControl(requestComp);
		reqRefCheckButton = new Button(requestComp, SWT.CHECK);
		// Stores the box state as "true" or "false" through string concatenation;
		// setActivateReqRep checks the box only for the exact value "true".
		reqRefCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (hostReqNode == null)
					return;
				hostReqNode.setAttrValue("refToHead", ""
						+ reqRefCheckButton.getSelection());
			}
		});
		reqRefCheckButton
				.setText(Messages
						.getString("HostAccessPanel.Request_refer_to_Header_12")); //$NON-NLS-1$
		hostReqDataPanel = new HostDataPanel(requestComp, SWT.NONE);
		hostReqDataPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));

		// response
		TabItem replyTabItem = new TabItem(tabFolder, SWT.NONE);
		replyTabItem.setText(Messages
				.getString("HostAccessPanel.Reply_13")); //$NON-NLS-1$
		Composite replyComp = new Composite(tabFolder, SWT.NONE);
		GridLayout repGrid = new GridLayout();
		replyComp.setLayout(repGrid);
		repRefCheckButton = new Button(replyComp, SWT.CHECK);
		repRefCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (hostRepNode == null)
					return;
				hostRepNode.setAttrValue("refToHead", ""
						+ repRefCheckButton.getSelection());
			}
		});
		repRefCheckButton
				.setText(Messages
						.getString("HostAccessPanel.Reply_refer_to_header_15")); //$NON-NLS-1$
		hostRepDataPanel = new HostDataPanel(replyComp, SWT.NONE);
		hostRepDataPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));
		replyTabItem.setControl(replyComp);

		// Weights 1 and 3 give the entry list a quarter of the width and the tab folder the rest.
		sashForm.setWeights(new int[] { 1, 3 });

	}

	public void setPackageTypeSettings(XMLNode packageTypeNode) {
		this.packageTypeNode = packageTypeNode;
		hostRepDataPanel.setPkgTypeXMLNode(packageTypeNode);
		hostReqDataPanel.setPkgTypeXMLNode(packageTypeNode);
	}

	/**
	 * Appends one combo item per non-text child, using its id attribute; with no children the
	 * combo is left as it was.
	 */
	public void setHostSettings(XMLNode hostSettings) {
		this.hostSettings = hostSettings;
		XMLNode temp;
		Vector childs = hostSettings.getChilds();
		if (childs == null)
			return;
		for (int i = 0; i < childs.size(); i++) {
			temp = (XMLNode) childs.elementAt(i);
			// Children named #text are text nodes rather than definitions, so this loop and every
			// other child loop here skip them.
			if (!"#text".equals(temp.getNodeName())) {
				String id = temp.getAttrValue("id");
				hostListCombo.add(id);
			}

		}
	}
	
	/**
	 * Builds an Element with the given name and one ElementAttribute per non-text child of node; a
	 * node with no children yields an element with no attributes.
	 */
	private Element createElement(String name, XMLNode node) {
		Element element = new Element();
		element.setElementName(name);
		if (node.getChilds() == null)
			return element;
		Vector cs = node.getChilds();
		for (int i = 0; i < cs.size(); i++) {
			XMLNode cc = (XMLNode) cs.elementAt(i);
			if (!"#text".equals(cc.getNodeName())) {
				ElementAttribute att = new ElementAttribute(cc);
				element.addAttribute(att);
			}
			
		}
		return element;
	}

	/**
	 * Adds one table row per non-text child of the hostAccess node and stores the node on the row;
	 * nothing is added when that child is missing or empty.
	 */
	public void setTrxNode(XMLNode trxNode) {
		this.trxNode = trxNode;
		XMLNode hostAccessNode = this.trxNode.getChild("hostAccess");
		if (hostAccessNode == null || hostAccessNode.getChilds()==null)
			return;
		Vector childs = hostAccessNode.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode hostReqNode = (XMLNode) childs.elementAt(i);
			if (!"#text".equals(hostReqNode.getNodeName())) {
				String id = hostReqNode.getAttrValue("id");
				String hostId = hostReqNode.getAttrValue("hostId");
				String document = hostReqNode.getDocument();
				TableItem item = new TableItem(reqListTable, SWT.NONE);
				item.setData(hostReqNode);
				// The single-argument setText fills the first column, the host id.
				item.setText(hostId);
				item.setText(1, id);
				// A missing document leaves the third column empty.
				if (document != null)
					item.setText(2, document);
			}
		}
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Runs only when exactly one row is selected. It copies the row's id, host id and document
	 * into the fields, then binds the entry's request and reply children to the check boxes and
	 * data panels.
	 */
	final void setActivateReqRep() {
		TableItem[] selects = reqListTable.getSelection();
		if (selects.length != 1)
			return;
		XMLNode hostReqRepNode = (XMLNode) selects[0].getData();
		String id = hostReqRepNode.getAttrValue("id");
		String hostId = hostReqRepNode.getAttrValue("hostId");
		String document = hostReqRepNode.getDocument();
		reqIDText.setText(id);
	
		hostListCombo.setText(hostId);
		if (document!=null)
			documentText.setText(document);
		else
			documentText.setText("");
		// These two fields are what the check box handlers write to, so they must be reassigned
		// whenever the shown entry changes.
		hostReqNode = hostReqRepNode.getChild("request");
		hostRepNode = hostReqRepNode.getChild("reply");
		if ("true".equals(hostReqNode.getAttrValue("refToHead"))) {
			reqRefCheckButton.setSelection(true);
		} else
			reqRefCheckButton.setSelection(false);
		if ("true".equals(hostRepNode.getAttrValue("refToHead"))) {
			repRefCheckButton.setSelection(true);
		} else
			repRefCheckButton.setSelection(false);
		hostReqDataPanel.setEnabled(true);
		hostRepDataPanel.setEnabled(true);
		hostReqDataPanel.setHostAccessDataNode(hostReqNode);
		hostRepDataPanel.setHostAccessDataNode(hostRepNode);
	}

	
	/**
	 * Validates the form, then appends a new host entry with empty request and reply children,
	 * both to the XML and to the table, and makes it the edited entry.
	 */
	final void createNewReqRep() {
		String hostId = hostListCombo.getText();
		// With no transaction node there is nowhere to store the entry, so nothing happens and no
		// warning is shown.
		if (this.trxNode == null)
			return;
		String id = reqIDText.getText();
		if (hostId.length() == 0) {
			MessageDialog.openWarning(
					this.getShell(),
					Messages
							.getString("HostAccessPanel.warning_31"), //$NON-NLS-1$
					Messages
							.getString("HostAccessPanel.Please_select_the_host_!_32")); //$NON-NLS-1$
			return;
		}
		if (id.length() == 0) {
			MessageDialog.openWarning(
					this.getShell(),
					Messages
							.getString("HostAccessPanel.warning_33"), //$NON-NLS-1$
					Messages
							.getString("HostAccessPanel.Please_input_id_value_!_34")); //$NON-NLS-1$
			return;
		}
		String document = documentText.getText();

		XMLNode hostAccessNode = this.trxNode.getChild("hostAccess");
		XMLNode hostNode = null;
		XMLNode hostReqNode = null;
		XMLNode hostRepNode = null;
		// The first entry creates the hostAccess container and attaches it to the transaction
		// node.
		if (hostAccessNode == null) {
			hostAccessNode = new XMLNode();
			hostAccessNode.setNodeName("hostAccess");
			this.trxNode.add(hostAccessNode);
		}
		else
		{
			Vector childs = hostAccessNode.getChilds();
			for (int i = 0; childs!=null && i < childs.size(); i++) {
				XMLNode aNode = (XMLNode) childs.elementAt(i);
				if (!"#text".equals(aNode.getNodeName())) {
					String hId=aNode.getAttrValue("hostId");
					String aId=aNode.getAttrValue("id");
					// Uniqueness is on the pair: if H1/default exists, adding H1/default warns and
					// stops, while H1/other or H2/default are accepted.
					if (hostId.equals(hId) && id.equals(aId))
					{
						MessageDialog.openWarning(
								this.getShell(),
								Messages
										.getString("HostAccessPanel.warning_39"), //$NON-NLS-1$
								Messages
										.getString("HostAccessPanel.Duplicated_HostID_and_Id_!_40")); //$NON-NLS-1$
						return;
					}
				}
			}
		}
		// Each entry is a host element carrying id and hostId attributes and the document, with a
		// request child and then a reply child.
		hostNode = new XMLNode();
		hostNode.setNodeName("host");
		hostNode.setAttrValue("id",id);
		hostNode.setAttrValue("hostId",hostId);
		hostNode.setDocument(document);
		TableItem item = new TableItem(reqListTable, SWT.NONE);
		item.setData(hostNode);
		item.setText(hostId);
		item.setText(1, id);
		item.setText(2, document);
		this.curHostNode = hostNode;

		hostAccessNode.add(hostNode);
		hostReqNode = new XMLNode();
		hostReqNode.setNodeName("request");
		hostNode.add(hostReqNode);
		hostRepNode = new XMLNode();
		hostRepNode.setNodeName("reply");
		hostNode.add(hostRepNode);
		
		// The new request and reply nodes have no refToHead attribute, so both boxes are cleared
		// to match.
		repRefCheckButton.setSelection(false);
		reqRefCheckButton.setSelection(false);
		
		hostReqDataPanel.setEnabled(true);
		hostRepDataPanel.setEnabled(true);
		hostReqDataPanel.setHostAccessDataNode(hostReqNode);
		hostRepDataPanel.setHostAccessDataNode(hostRepNode);
		// the check buttons act on the newly added entry
		this.hostReqNode = hostReqNode;
		this.hostRepNode = hostRepNode;
	}
	
	/**
	 * Rewrites the selected entry's id, host id and document from the form, after the same empty
	 * checks as add.
	 */
	final void updateCurrentReqRep() {
		TableItem[] selects = reqListTable.getSelection();
		if (selects.length != 1)
			return;
		XMLNode hostReqRepNode = (XMLNode) selects[0].getData();
 
		String hostId = hostListCombo.getText();
		String id = reqIDText.getText();
		if (hostId.length() == 0) {
			MessageDialog.openWarning(
					this.getShell(),
					Messages
							.getString("HostAccessPanel.warning_31"), //$NON-NLS-1$
					Messages
							.getString("HostAccessPanel.Please_select_the_host_!_32")); //$NON-NLS-1$
			return;
		}
		if (id.length() == 0) {
			MessageDialog.openWarning(
					this.getShell(),
					Messages
							.getString("HostAccessPanel.warning_33"), //$NON-NLS-1$
					Messages
							.getString("HostAccessPanel.Please_input_id_value_!_34")); //$NON-NLS-1$
			return;
		}
		String document = documentText.getText();

		XMLNode hostAccessNode = this.trxNode.getChild("hostAccess");
		Vector childs = hostAccessNode.getChilds();
		for (int i = 0; childs!=null && i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if (!"#text".equals(aNode.getNodeName())) {
				String hId=aNode.getAttrValue("hostId");
				String aId=aNode.getAttrValue("id");
				if (hostId.equals(hId) && id.equals(aId))
				{
					// The clash test compares node identity, so saving an entry with unchanged
					// keys passes: H1/default matching itself is accepted, but renaming it to an
					// H1/other already held by another node warns.
					if (aNode!=hostReqRepNode)
					{
						MessageDialog.openWarning(
								this.getShell(),
								Messages
										.getString("HostAccessPanel.warning_39"), //$NON-NLS-1$
								Messages
										.getString("HostAccessPanel.Duplicated_HostID_and_Id_!_40")); //$NON-NLS-1$
						return;
					}
				}
			}
		}

		// The request and reply children are left as they are; only the keys, the document and the
		// row text change.
		hostReqRepNode.setAttrValue("id", id);
		hostReqRepNode.setAttrValue("hostId", hostId);
		hostReqRepNode.setDocument(documentText.getText());
		selects[0].setText(hostId);
		selects[0].setText(1, id);
		selects[0].setText(2, documentText.getText());
	}
	
	/**
	 * Asks for confirmation, then removes the selected entry from the hostAccess node and its row
	 * from the table.
	 */
	final void deleteCurrentReqRep() {
		TableItem[] selects = reqListTable.getSelection();
		if (selects.length != 1)
			return;
		if (!MessageDialog
				.openConfirm(
						this.getShell(),
						Messages
								.getString("HostAccessPanel.Are_you_sure..._5"), //$NON-NLS-1$
						Messages
								.getString("HostAccessPanel.Please_make_sure_to_delete_the_selected_host_access_define._6"))) //$NON-NLS-1$
			return;
		XMLNode hostReqRepNode = (XMLNode) selects[0].getData();
		this.trxNode.getChild("hostAccess").remove(hostReqRepNode);
		reqListTable.remove(reqListTable.indexOf(selects[0]));
		// Clearing the bound nodes makes both check box handlers return early, and the data panels
		// are disabled until a row is selected or an entry added.
		hostReqNode = null;
		hostRepNode = null;
		hostReqDataPanel.setEnabled(false);
		hostRepDataPanel.setEnabled(false);
	}

	/**
	 * Left empty so SWT's subclass check never raises an error for this class.
	 */
	protected void checkSubclass() {

	}
}
