/*
 * Edits a session context definition held in XML nodes: a tree on the left shows a "root" item
 * with one child item for each channel node under "channelSettings". The right side shows an ID
 * field, a description field, a data dictionary selection panel and a referenced services panel
 * for the selected item. setNodeDefine fills the tree, and every selection goes through
 * setActivateChannel, which binds the two child panels to children of the selected node. The add,
 * delete and update buttons change channelSettingsNode in place and keep each tree label in the
 * form "id[document]".
 */
package com.obmerex.ide.editor.project;

import com.obmerex.emp.ide.biz.service.AddChannelWizard;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel3;
import com.obmerex.ide.editor.service.RefServicePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 会话上下文节点面板
 */
public class BizSessionNodePanel extends Composite {
	/**
	 * Holds a single top-level item for the "root" node, with channel items as its children; each
	 * item's data is the XMLNode it shows, and every handler casts it back.
	 */
	private Tree ctxNodeTree;

	private Text documentText;

	private Text channelIDText;

	private DataDicSelectPanel3 sessionDataPanel;

	private RefServicePanel servicePanel;

	private EditorProfile dataProfile;

	private XMLNode dataDictionary;

	private EditorProfile serviceProfile;

	private XMLNode serviceNode;

	/**
	 * The node last passed to setNodeDefine, also handed to the data panel through setGNode.
	 */
	private XMLNode xmlContent;

	/**
	 * Set only by setNodeDefine; the add, delete and update handlers dereference it, so
	 * setNodeDefine with a populated node must run before those buttons are used.
	 */
	private XMLNode channelSettingsNode;

	public BizSessionNodePanel(Composite parent, boolean editable, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		SashForm sashForm = new SashForm(this, SWT.NONE);
		// 节点定义部分
		Composite leftComp = new Composite(sashForm, SWT.NONE);
		leftComp.setLayout(new GridLayout(3, false));
		Label nodeDefineLabel = new Label(leftComp, SWT.NONE);
		nodeDefineLabel.setText("节点定义");
		ctxNodeTree = new Tree(leftComp, SWT.BORDER);
		// Spans all three grid columns, so the label sits above it and the two buttons share the
		// row below it.
		ctxNodeTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 50));
		ctxNodeTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateChannel();
			}
		});
		Button addAppButton = new Button(leftComp, SWT.NONE);
		addAppButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewChannel();
			}
		});
		addAppButton.setText("添加应用");
		Button deleteAppButton = new Button(leftComp, SWT.NONE);
		deleteAppButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedChannel();
			}
		});
		deleteAppButton.setText("删除应用");
		// ============ 节点属性 ===============
		// 节点属性部分
		SashForm editSashForm = new SashForm(sashForm, SWT.VERTICAL);
		Composite editComp = new Composite(editSashForm, SWT.BORDER);
		editComp.setLayout(new GridLayout(2, false));
		Label channelIdLabel = new Label(editComp, SWT.NONE);
		channelIdLabel.setText("应用ID");
		channelIdLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		channelIDText = new Text(editComp, SWT.NONE | SWT.BORDER);
		channelIDText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		Label documentLabel = new Label(editComp, SWT.NONE);
		documentLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		documentLabel.setText(com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Document__2")); //$NON-NLS-1$
		documentText = new Text(editComp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.CANCEL);
		documentText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 3));
		Button updateIdButton = new Button(editComp, SWT.NONE);
		updateIdButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				updateSelectedChannel();
			}
		});
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		updateIdButton.setLayoutData(gridData);
		updateIdButton.setText("更新ID和描述");

		final SashForm dataSashForm = new SashForm(editSashForm, SWT.NONE);
		sessionDataPanel = new DataDicSelectPanel3(dataSashForm, editable, true,
				SWT.BORDER);
		servicePanel = new RefServicePanel(dataSashForm, true, SWT.BORDER);
		servicePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		sessionDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		sessionDataPanel.setAccessMode( new String[] { "session", "common" });
		sessionDataPanel.creatDictDropTarget();
		// Splits space 3:2 between data and services, 1:3 between the fields and that lower area,
		// and 1:4 between the tree and the whole right side.
		dataSashForm.setWeights(new int[] { 3, 2 });
		editSashForm.setWeights(new int[] { 1, 3 });
		sashForm.setWeights(new int[] { 1, 4 });
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Does nothing unless exactly one item is selected, so an empty selection or a multi-selection
	 * leaves the panels as they were.
	 */
	final void setActivateChannel() {
		TreeItem items[] = ctxNodeTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		XMLNode datasNode = null;
		XMLNode refSvcNode = null;
		// The root node uses its "datas" child and has no editable ID or description; channel
		// nodes use their "sessionDatas" child instead.
		if ("root".equals(node.getNodeName())) { // 是root//$NON-NLS-1$
			datasNode = node.getChild("datas");//$NON-NLS-1$
			servicePanel.setAccess(false);
			channelIDText.setEnabled(false);
			channelIDText.setText(""); //$NON-NLS-1$
			documentText.setEnabled(false);
			documentText.setText(""); //$NON-NLS-1$
		} else {
			sessionDataPanel.setAccess(true);
			servicePanel.setAccess(true);
			datasNode = node.getChild("sessionDatas"); //$NON-NLS-1$
			channelIDText.setEnabled(true);
			documentText.setEnabled(true);
			channelIDText.setText( node.getAttrValue("id")); //$NON-NLS-1$
			documentText.setText(node.getDocument() + ""); //$NON-NLS-1$
		}
		// Merely selecting a node adds an empty "refServices" child to the model if it has none,
		// so the service panel never receives null from here.
		refSvcNode = node.getChild("refServices");
		if ( refSvcNode==null ){
			refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refServices");
			node.add(refSvcNode);
		}
		sessionDataPanel.setDataXMLNode(datasNode);
		// Any exception from the service panel is discarded so that the selection still finishes.
		try {
			servicePanel.setRefServiceNode(refSvcNode);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the channel node from the wizard, appends it to channelSettingsNode with empty
	 * "sessionDatas" and "refServices" children, and shows it under the root item. For example, id
	 * "A01" with document "mobile" gives the label "A01[mobile]", and a null or empty document
	 * gives "A01".
	 */
	final void createNewChannel() {
		AddChannelWizard wizard = new AddChannelWizard();
		final XMLNode node = wizard.getXMLNode(IDEContent.getCurrentProject(),
				channelSettingsNode);
		// 添加应用包节点
		channelSettingsNode.add(node);
		XMLNode dataNode = new XMLNode();
		dataNode.setNodeName("sessionDatas");
		node.add(dataNode);
		XMLNode refServiceNode = new XMLNode();
		refServiceNode.setNodeName("refServices");
		node.add(refServiceNode);
		// Item 0 is the root item created by setNodeDefine, so new channels always become its
		// children.
		TreeItem item = new TreeItem(ctxNodeTree.getItems()[0], SWT.NONE);
		item.setData(node);
		String itemLabel = node.getAttrValue("id");
		String doc = node.getDocument();
		if (doc != null && doc.length() != 0)
			itemLabel += "[" + doc + "]";
		item.setText(itemLabel);
		// Programmatic setSelection sends no selection event, so the new entry is activated and its
		// fields are set directly below.
		ctxNodeTree.setSelection(new TreeItem[] { item });
		setActivateChannel();
		sessionDataPanel.setAccess(true);
		sessionDataPanel.setDataXMLNode(dataNode);
		channelIDText.setText(node.getAttrValue("id"));
		documentText.setText(doc != null ? doc : ""); //$NON-NLS-1$
	}

	/**
	 * The root item can never be deleted, and a channel is removed only after the user confirms.
	 * The fields and both child panels are cleared before the tree item is disposed.
	 */
	final void deleteSelectedChannel() {
		TreeItem[] items = ctxNodeTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if ("root".equals(node.getNodeName())) { // 是root//$NON-NLS-1$
			return;
		} else {
			if (MessageDialog
					.openConfirm(
							getShell(),
							com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Are_you_sure..._22"),//$NON-NLS-1$ //$NON-NLS-1$
							com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Be_sure_to_delete_the_selected_channel_define__23"))//$NON-NLS-1$
					== false)
				return;
			channelSettingsNode.remove(node);
			channelIDText.setText(""); //$NON-NLS-1$
			documentText.setText(""); //$NON-NLS-1$
			sessionDataPanel.setDataXMLNode(null);
			servicePanel.setRefServiceNode(null);
			items[0].dispose();
			// getItemCount counts only top-level items, and the root item stays, so this reselects
			// the root item and rebinds the panels to it.
			if (ctxNodeTree.getItemCount() > 0) {
				ctxNodeTree
						.setSelection(new TreeItem[] { ctxNodeTree.getItems()[0] });
				setActivateChannel();
			}
		}

	}

	/**
	 * Writes the typed ID and description back to the selected channel node and its label, but
	 * only after both checks pass; on a warning, the node and its label are unchanged.
	 */
	final void updateSelectedChannel() {
		TreeItem[] items = ctxNodeTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if ("root".equals(node.getNodeName())) { // 是root//$NON-NLS-1$
			return;
		} else {
			String channelId = channelIDText.getText();
			String doc = documentText.getText();
			// check if channelId is valid
			if (channelId.length() == 0) {
				MessageDialog
						.openWarning(
								getShell(),
								com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Warning_26"),//$NON-NLS-1$
								com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Please_input_proper_Channel_ID_!_27"));//$NON-NLS-1$
				return;
			}
			// check if channelId is duplicated
			XMLNode childNode = channelSettingsNode
					.findChildNode(channelId);
			// A match on the node being edited is allowed, so saving a channel with its ID
			// unchanged passes; for example, renaming "A02" to an existing "A01" is refused.
			if (childNode != null && childNode != node ) {
				MessageDialog
						.openWarning(
								getShell(),
								com.obmerex.ide.editor.data.Messages
										.getString("MCIChannelDefinePanel.Warning_28"),//$NON-NLS-1$
								com.obmerex.ide.editor.data.Messages
										.getString("MCIChannelDefinePanel.Duplicated_Channel_ID_!_29"));//$NON-NLS-1$
				return;
			}
			node.setAttrValue("id", channelId);
			node.setDocument(doc);
			String itemLabel = channelId;
			if (doc != null && doc.length() != 0)
				itemLabel += "[" + doc + "]";
			items[0].setText(itemLabel);
		}
	}

	/**
	 * 设置节点定义的XML内容
	 */
	public void setNodeDefine(XMLNode sessionNode) {
		xmlContent = sessionNode;
		sessionDataPanel.setGNode(xmlContent);
		// A null node, or one without children, leaves the tree and panels as they were. Otherwise
		// the node must have both "root" and "channelSettings" children.
		if (sessionNode != null && sessionNode.getChilds() != null) {
			XMLNode rootNode = sessionNode.findChild("root");
			channelSettingsNode = sessionNode.findChild("channelSettings");
			ctxNodeTree.removeAll();
			TreeItem pItem = new TreeItem(ctxNodeTree, SWT.NONE);
			pItem.setText(rootNode.getNodeName());
			pItem.setData(rootNode);
			for (int i = 0; i < channelSettingsNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) channelSettingsNode.getChilds().elementAt(
						i);
				// DOM text nodes named "#text" are skipped, so only element children get tree
				// items.
				if ("#text".equals(aNode.getNodeName())) {//$NON-NLS-1$
					continue;
				}
				TreeItem item = new TreeItem(pItem, SWT.NONE);
				String itemLabel = aNode.getAttrValue("id");//$NON-NLS-1$
				// Unlike the add and update handlers, this adds brackets whenever the document is
				// non-null, so an empty document shows as "A01[]".
				if (aNode.getDocument() != null)
					itemLabel += "[" + aNode.getDocument() + "]";//$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				item.setText(itemLabel);
				item.setData(aNode);
			}
			pItem.setExpanded(true);
			// Setting the selection in code fires no event, so the root is activated directly and
			// the panels show its "datas".
			ctxNodeTree.setSelection(new TreeItem[] { pItem });
			setActivateChannel();
		}
	}

	/**
	 * Stores the profile and forwards it to the data dictionary selection panel.
	 */
	public void setDataEditorProfile(EditorProfile profile) {
		dataProfile = profile;
		sessionDataPanel.setDataDictionaryEditorProfile(profile);
	}

	public void setDataDictionary(XMLNode dictNode) {
		dataDictionary = dictNode;
		sessionDataPanel.setDataDictionary(dictNode);
	}

	public void setServiceProfile(EditorProfile profile) {
		serviceProfile = profile;
		servicePanel.setServiceProfile(profile);
	}

	/**
	 * Stores the service node and forwards it to the referenced services panel.
	 */
	public void setServiceNode(XMLNode svcNode) {
		serviceNode = svcNode;
		servicePanel.setServiceNode(svcNode);
	}

	public void setRootPath(String path) {
		servicePanel.setRootPath(path);
	}

	/**
	 * Returns whatever the data panel reports as selected; ChannelsDataSelectDialog reads this
	 * when OK is pressed.
	 */
	public Vector getSelectDatas() {
		return sessionDataPanel.getSelectedDatas();
	}

}
