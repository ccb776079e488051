/*
 * Edits the list of channel definitions stored as child nodes of an XML root. A table on the left
 * shows each channel's id and description, and each row carries its XMLNode as data. Two tabs on
 * the right edit the selected channel's "sessionDatas" and "refServices" children through a
 * data-dictionary selection panel and a referenced-service panel. Selecting a row copies the node
 * into the text fields and binds both tabs to its children. The create, update and delete buttons
 * write the field values back into the XML tree and keep the table rows in step, so setXMLContent
 * must supply the root before any of them is used.
 */
package com.obmerex.ide.editor.project;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editor.service.RefServicePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 应用渠道定义编辑面板
 */
public class ChannelDefinePanel extends Composite {
	/**
	 * Column 0 holds the channel id and column 1 the description; the handlers cast each row's
	 * data back to its channel XMLNode.
	 */
	private Table channelListTable;

	private Text documentText;// 描述

	private Text channelIDText;// 渠道ID

	private DataDicSelectPanel sessionDataPanel;// 业务交易会话数据定义

	private RefServicePanel servicePanel;// 应用引用服务定义

	private EditorProfile dataProfile;// 数据字典编辑区Profile

	private XMLNode dataDictionary; // 当前的数据字典

	private EditorProfile serviceProfile;// 服务编辑区Profile

	private XMLNode serviceNode;// 当前的服务定义

	/**
	 * Set by setXMLContent; new channel nodes are appended under it, and its children are searched
	 * when checking for duplicate ids.
	 */
	private XMLNode xmlContent;// 渠道定义的根节点

	/**
	 * Builds a two-pane sash: the left pane holds the id and description fields, the action
	 * buttons and the channel table, and the right pane holds the tab folder.
	 */
	public ChannelDefinePanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		SashForm myForm = new SashForm(this, SWT.NONE);

		Composite leftPanel = new Composite(myForm, SWT.NONE);

		GridLayout leftLayout = new GridLayout();
		leftLayout.numColumns = 2;
		leftPanel.setLayout(leftLayout);

		Label label = new Label(leftPanel, SWT.NONE);
		label.setText("应用ID");

		channelIDText = new Text(leftPanel, SWT.BORDER);
		channelIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(leftPanel, SWT.NONE);
		GridData name_gd = new GridData();
		name_gd.horizontalSpan = 2;
		label.setLayoutData(name_gd);
		label.setText(Messages
				.getString("MCIChannelDefinePanel.Document__2")); //$NON-NLS-1$

		// SWT style constants are distinct bit flags, so adding them gives the same value as
		// OR-ing them.
		documentText = new Text(leftPanel, SWT.BORDER + SWT.MULTI
				+ SWT.H_SCROLL + SWT.V_SCROLL);
		GridData documentText_gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		documentText_gd.heightHint = 50;
		documentText_gd.horizontalSpan = 2;
		documentText.setLayoutData(documentText_gd);

		Composite buttonPanel = new Composite(leftPanel, SWT.NONE);
		GridData button_gd = new GridData(GridData.FILL_HORIZONTAL);
		button_gd.horizontalSpan = 2;
		buttonPanel.setLayoutData(button_gd);
		GridLayout button_layout = new GridLayout();
		button_layout.numColumns = 4;
		buttonPanel.setLayout(button_layout);

		Button button = new Button(buttonPanel, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				createNewChannel();
			}

		});
		GridData button_gd1 = new GridData();
		button_gd1.widthHint = 60;
		button.setLayoutData(button_gd1);
		button.setText(Messages.getString("MCIChannelDefinePanel.Create_3")); //$NON-NLS-1$

		button = new Button(buttonPanel, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedChannel();
			}

		});
		button_gd1 = new GridData();
		button_gd1.widthHint = 60;
		button.setLayoutData(button_gd1);
		button.setText(Messages.getString("MCIChannelDefinePanel.Delete_4")); //$NON-NLS-1$

		button = new Button(buttonPanel, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSelectedChannel();
			}
		});
		button_gd1 = new GridData();
		button_gd1.widthHint = 60;
		button.setLayoutData(button_gd1);
		button.setText(Messages.getString("MCIChannelDefinePanel.Update_5")); //$NON-NLS-1$

		// The table is single-select because SWT.MULTI is not set, so a row click always gives
		// setActivateChannel one item to load.
		channelListTable = new Table(leftPanel, SWT.BORDER + SWT.FULL_SELECTION);
		channelListTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setActivateChannel();
			}
		});
		GridData table_gd1 = new GridData(GridData.FILL_BOTH);
		table_gd1.horizontalSpan = 2;
		channelListTable.setLayoutData(table_gd1);
		channelListTable.setLinesVisible(true);
		channelListTable.setHeaderVisible(true);

		TableColumn col = new TableColumn(channelListTable, SWT.NONE);
		col.setWidth(100);
		col.setText("应用ID");

		col = new TableColumn(channelListTable, SWT.NONE);
		col.setWidth(161);
		col.setText(Messages
				.getString("MCIChannelDefinePanel.Document_7")); //$NON-NLS-1$

		TabFolder dataFolder = new TabFolder(myForm, SWT.NONE);
		TabItem titem = null;

		titem = new TabItem(dataFolder, SWT.NONE);
		titem.setText("数据引用");
		sessionDataPanel = new DataDicSelectPanel(dataFolder, true, true,SWT.NONE);
		sessionDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		titem.setControl(sessionDataPanel);
		sessionDataPanel.setAccessMode(new String[] {
				"session", "common" });
		sessionDataPanel.creatDictDropTarget();

		titem = new TabItem(dataFolder, SWT.NONE);
		titem.setText("服务引用");
		servicePanel = new RefServicePanel(dataFolder, true, SWT.NONE);
		servicePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		titem.setControl(servicePanel);

		// A 1:3 weight gives the tab folder three quarters of the sash width.
		myForm.setWeights(new int[] { 1, 3 });

	}

	/**
	 * Loads the one selected channel into the id and description fields and both tabs; with no
	 * selection it changes nothing.
	 */
	final void setActivateChannel() {
		TableItem[] items = channelListTable.getSelection();
		if (items.length != 1)
			return;

		XMLNode channelNode = (XMLNode) items[0].getData();
		channelIDText.setText(channelNode.getAttrValue("id"));
		if (channelNode.getDocument() != null) {
			documentText.setText(channelNode.getDocument());
		} else {
			documentText.setText("");
		}

		// A missing sessionDatas child is not created here, so the data panel receives whatever
		// getChild returns.
		sessionDataPanel.setDataXMLNode(channelNode.getChild("sessionDatas"));

		// A channel without refServices gets an empty one added to the tree, so just selecting it
		// changes the loaded XML, and the service panel always has a node to edit.
		XMLNode refSvcNode = channelNode.getChild("refServices");
		if (refSvcNode == null) {
			refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refServices");
			channelNode.add(refSvcNode);
		}
		servicePanel.setRefServiceNode(refSvcNode);
	}

	/**
	 * Validates the typed id, appends a channel node with empty sessionDatas and refServices
	 * children, then adds and selects its row. Programmatic setSelection fires no selection event,
	 * so the tabs are bound to the new children directly instead of through setActivateChannel.
	 */
	final void createNewChannel() {
		String id = channelIDText.getText();
		String document = documentText.getText();
		if (id.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("MCIChannelDefinePanel.Warning_14"), //$NON-NLS-1$
					Messages
							.getString("MCIChannelDefinePanel.Please_input_proper_Channel_ID_!_15")); //$NON-NLS-1$
			return;
		}

		// Any child that findChildNode returns for the typed id counts as a duplicate and blocks
		// creation.
		if (xmlContent.findChildNode(id) != null) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("MCIChannelDefinePanel.Warning_16"), //$NON-NLS-1$
					Messages
							.getString("MCIChannelDefinePanel.Duplicated_Channel_ID_!_17")); //$NON-NLS-1$
			return;
		}

		XMLNode channelNode = new XMLNode();
		channelNode.setNodeName("channel");
		channelNode.setAttrValue("id", id);
		channelNode.setDocument(document);
		xmlContent.add(channelNode);

		XMLNode sessionDataNode = new XMLNode();
		sessionDataNode.setNodeName("sessionDatas");
		channelNode.add(sessionDataNode);

		XMLNode refServiceNode = new XMLNode();
		refServiceNode.setNodeName("refServices");
		channelNode.add(refServiceNode);

		TableItem item = new TableItem(channelListTable, SWT.NONE);
		item.setData(channelNode);
		item.setText(id);
		item.setText(1, document);

		TableItem[] items = new TableItem[] { item };

		channelListTable.setSelection(items);
		sessionDataPanel.setDataXMLNode(sessionDataNode);
		servicePanel.setRefServiceNode(refServiceNode);

	}

	/**
	 * Needs exactly one selected row and a confirmation. The node is removed from the tree, and
	 * the fields and both tabs are cleared before the row is disposed.
	 */
	final void deleteSelectedChannel() {
		TableItem[] items = channelListTable.getSelection();
		if (items.length != 1)
			return;

		if (!MessageDialog.openConfirm(getShell(), Messages
				.getString("MCIChannelDefinePanel.Are_you_sure..._22"), //$NON-NLS-1$
				Messages
						.getString("MCIChannelDefinePanel.Be_sure_to_delete_the_selected_channel_define__23"))) { //$NON-NLS-1$
			return;
		}

		XMLNode channelNode = (XMLNode) items[0].getData();
		xmlContent.remove(channelNode);

		channelIDText.setText("");
		documentText.setText("");

		sessionDataPanel.setDataXMLNode(null);
		servicePanel.setRefServiceNode(null);

		items[0].dispose();

		// Falls back to the first remaining row; deleting the only channel leaves the fields empty
		// and both tabs bound to null.
		if (channelListTable.getItemCount() > 0) {
			channelListTable.setSelection(0);
			setActivateChannel();
		}
	}

	/**
	 * Rewrites the selected channel's id and description in both the node and its row, after the
	 * same empty-id check as createNewChannel.
	 */
	final void updateSelectedChannel() {
		TableItem[] items = channelListTable.getSelection();
		if (items.length != 1)
			return;

		String id = channelIDText.getText();
		String document = documentText.getText();
		if (id.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("MCIChannelDefinePanel.Warning_26"), //$NON-NLS-1$
					Messages
							.getString("MCIChannelDefinePanel.Please_input_proper_Channel_ID_!_27")); //$NON-NLS-1$
			return;
		}

		XMLNode channelNode = (XMLNode) items[0].getData();
		XMLNode otherNode = xmlContent.findChildNode(id);
		// A hit on the channel's own node is allowed, so saving "A" as "A" with a new description
		// passes, while taking another channel's id is rejected.
		if ((otherNode != null) && (otherNode != channelNode)) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("MCIChannelDefinePanel.Warning_28"), //$NON-NLS-1$
					Messages
							.getString("MCIChannelDefinePanel.Duplicated_Channel_ID_!_29")); //$NON-NLS-1$
			return;
		}

		channelNode.setAttrValue("id", id);
		channelNode.setDocument(document);
		items[0].setText(id);
		items[0].setText(1, document);

	}

	/**
	 * Keeps the root even when it is null or has no children, then adds one row per child node.
	 */
	public void setXMLContent(XMLNode node) {
		xmlContent = node;
		if ((node == null) || (node.getChilds() == null)) {
			return;
		}

		XMLNode channelNode;
		TableItem item;
		for (int i = 0; i < node.getChilds().size(); i++) {
			channelNode = (XMLNode) node.getChilds().elementAt(i);
			// Text nodes among the children are not channels and get no row.
			if ("#text".equals(channelNode.getNodeName()))
				continue;

			item = new TableItem(channelListTable, SWT.NONE);
			// id: 应用唯一ID
			item.setText(channelNode.getAttrValue("id"));

			if (channelNode.getDocument() != null) {
				item.setText(1, channelNode.getDocument());
			}
			item.setData(channelNode);

		}

		// The size counts text nodes too; if every child was text, the table is empty, nothing
		// gets selected, and setActivateChannel returns without change.
		if (node.getChilds().size() > 0) {
			channelListTable.setSelection(0);
			setActivateChannel();
		}
	}

	public void dispose() {

		super.dispose();
	}

	protected void checkSubclass() {
		// Allow subclasses

	}

	/**
	 * These setters keep the value and forward it to the tab panel that uses it; both panels exist
	 * once the constructor has run, so the setters can be called at any time after construction.
	 */
	public void setDataEditorProfile(EditorProfile profile) {
		this.dataProfile = profile;
		sessionDataPanel.setDataDictionaryEditorProfile(profile);
	}

	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		sessionDataPanel.setDataDictionary(node);
	}

	public void setServiceProfile(EditorProfile serviceProfile) {
		this.serviceProfile = serviceProfile;
		servicePanel.setServiceProfile(serviceProfile);
	}

	public void setServiceNode(XMLNode rootPkgNode) {
		this.serviceNode = rootPkgNode;
		servicePanel.setServiceNode(rootPkgNode);

	}

	/**
	 * The root path goes only to the service panel.
	 */
	public void setRootPath(String rootPath) {
		servicePanel.setRootPath(rootPath);
	}
}
