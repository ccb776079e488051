/*
 * Builds an SWT editor panel for a business session definition. A tree on the left shows a shared
 * "root" item with one child item per channel found under "channelSettings". The right side shows
 * the selected channel's id and description, plus a data-field picker and a referenced-service
 * panel. setNodeDefine must run first: it stores the session node, fills the tree and activates
 * the root item, and the add, delete and update buttons then edit channelSettingsNode in place and
 * keep the tree labels in step. setActivateChannel is the shared step that routes the selected
 * node's data child and "refServices" child into the two sub-panels.
 */
package com.obmerex.ide.editor.project;

import com.obmerex.emp.ide.biz.service.AddChannelWizard;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
import com.obmerex.ide.editor.data.Messages;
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
 * <p>
 * Description: 业务会话定义面板,将共享报文和业务会话定义合二为一
 * </p>
 */

public class BizSessionNodePanel extends Composite {
	/**
	 * Each tree item carries its XMLNode as item data; the single top-level item holds the root
	 * node and every channel item is its child.
	 */
	private Tree ctxNodeTree;

	private Text documentText;
	private Text channelIDText;

	private DataDicSelectPanel sessionDataPanel;
	private RefServicePanel servicePanel;
	private EditorProfile dataProfile;
	private XMLNode dataDictionary;// 支持单独设置数据字典
	private EditorProfile serviceProfile;
	private XMLNode serviceNode;// 服务节点管理
	private XMLNode xmlContent;// 完整的会话节点定义
	/**
	 * Assigned by setNodeDefine; create, delete and update all dereference it, so they rely on
	 * setNodeDefine having run with a session node that has a "channelSettings" child.
	 */
	private XMLNode channelSettingsNode;// 渠道设置节点

	/**
	 * Constructor for BizSessionNodePanel.
	 * 
	 * @param parent
	 *            Composite
	 * @param editable
	 *            boolean
	 * @param style
	 *            int
	 */
	public BizSessionNodePanel(Composite parent, boolean editable, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		SashForm splitter = new SashForm(this, SWT.NONE);

		// 左侧一栏多渠道联机定义列表管理
		Composite leftComp = new Composite(splitter, SWT.NONE);
		leftComp.setLayout(new GridLayout(3, false));
		Label treeLabel = new Label(leftComp, SWT.NONE);
		treeLabel.setText("节点定义");

		ctxNodeTree = new Tree(leftComp, SWT.BORDER);
		// Spans all three grid columns so the tree sits above the two buttons, and grabs the spare
		// space in both directions.
		ctxNodeTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 50));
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

		// 右侧分为两个区域
		SashForm rightSplitter = new SashForm(splitter, SWT.VERTICAL);
		// 应用梗概信息
		Composite editComp = new Composite(rightSplitter, SWT.BORDER);
		editComp.setLayout(new GridLayout(2, false));

		Label appIdLabel = new Label(editComp, SWT.NONE);
		appIdLabel.setText("应用ID");
		GridData gridData = new GridData(GridData.BEGINNING,
				GridData.CENTER, false, false, 1, 1);
		appIdLabel.setLayoutData(gridData);

		channelIDText = new Text(editComp, SWT.BORDER);
		channelIDText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label documentLabel = new Label(editComp, SWT.NONE);
		// Spans both columns so the multi-line description box below it starts on its own
		// full-width row.
		documentLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false,2,1));
		documentLabel
				.setText(Messages
						.getString("MCIChannelDefinePanel.Document__2")); //$NON-NLS-1$
		documentText = new Text(editComp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		documentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 3));

		Button updateButton = new Button(editComp, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedChannel();
			}
		});
		gridData = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 2, 1);
		updateButton.setLayoutData(gridData);
		updateButton.setText("更新ID和描述");

		// 数据域定义和服务定义
		SashForm dataServiceSplitter = new SashForm(rightSplitter, SWT.NONE);
		sessionDataPanel = new DataDicSelectPanel(dataServiceSplitter,
				editable, true, SWT.BORDER);
		servicePanel = new RefServicePanel(dataServiceSplitter, true,
				SWT.BORDER);
		servicePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		sessionDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// 定制，只列出访问模式为session和common的数据。
		sessionDataPanel.setAccessMode(new String[] { "session", "common" });
		// 拖放设置
		sessionDataPanel.creatDictDropTarget();

		// Splits the data panel and service panel 3:2, the id/description area and the lower
		// panels 1:3, and the tree and right side 1:4.
		dataServiceSplitter.setWeights(new int[] { 3, 2 });
		rightSplitter.setWeights(new int[] { 1, 3 });
		splitter.setWeights(new int[] { 1, 4 });
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so that this class can extend Composite without SWT's subclass check raising an
	 * error.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Acts only when exactly one item is selected. The root item feeds its "datas" child to the
	 * data panel, makes the service panel read-only, and clears and disables the id and
	 * description fields. A channel item feeds its "sessionDatas" child, makes both panels
	 * editable and fills the fields from the node.
	 */
	final void setActivateChannel() {
		TreeItem[] items = ctxNodeTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		XMLNode datasNode = null;
		XMLNode refSvcNode = null;
		if ("root".equals(node.getNodeName())) {
			datasNode = node.getChild("datas");
			servicePanel.setAccess(false);

			channelIDText.setEnabled(false);
			channelIDText.setText("");
			documentText.setEnabled(false);
			documentText.setText("");

		} else {
			sessionDataPanel.setAccess(true);
			servicePanel.setAccess(true);
			datasNode = node.getChild("sessionDatas");

			channelIDText.setEnabled(true);
			documentText.setEnabled(true);
			channelIDText.setText(node.getAttrValue("id"));
			documentText.setText(node.getDocument() + "");
		}

		// 取得应用对应的服务设置
		refSvcNode = node.getChild("refServices");
		// Selecting a node that lacks "refServices" appends an empty one to the model, so the
		// service panel is always given a node to edit; this happens for the root item too.
		if (refSvcNode == null) {
			// 为相应应用创建服务设置。
			refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refServices");
			node.add(refSvcNode);
		}
		// 给数据域设数据
		sessionDataPanel.setDataXMLNode(datasNode);
		// 给服务组装面板设数据
		try {
			servicePanel.setRefServiceNode(refSvcNode);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks AddChannelWizard for a new channel node, using the current project and existing
	 * settings, and appends it to channelSettings. It gives the node empty "sessionDatas" and
	 * "refServices" children, then adds a tree item under the root item. The label is the id, with
	 * a non-empty description in brackets; for example, id "atm" and description "ATM" give
	 * "atm[ATM]". It then selects and activates the new item.
	 */
	final void createNewChannel() {
		AddChannelWizard wizard = new AddChannelWizard();
		XMLNode node = wizard.getXMLNode(IDEContent.getCurrentProject(),
				channelSettingsNode);

		channelSettingsNode.add(node);

		// 创建相应的数据域定义节点
		XMLNode dataNode = new XMLNode();
		dataNode.setNodeName("sessionDatas");
		node.add(dataNode);

		// 创建相应的服务设置节点
		XMLNode refServiceNode = new XMLNode();
		refServiceNode.setNodeName("refServices");
		node.add(refServiceNode);

		// 为通用渠道数据域创建相应的树目录项目
		TreeItem item = new TreeItem(ctxNodeTree.getItems()[0], SWT.NULL);
		item.setData(node);
		String itemLabel = node.getAttrValue("id");
		String doc = node.getDocument();
		if (doc != null && doc.length() != 0)
			itemLabel += "[" + doc + "]";
		item.setText(itemLabel);
		ctxNodeTree.setSelection(new TreeItem[] { item });
		setActivateChannel();
		// Re-applies the same "sessionDatas" node and text values that setActivateChannel has just
		// loaded for this item.
		sessionDataPanel.setAccess(true);
		sessionDataPanel.setDataXMLNode(dataNode);
		channelIDText.setText(node.getAttrValue("id"));
		documentText.setText(doc == null ? "" : doc);

	}

	/**
	 * Ignores a multiple selection or the root item, and asks for confirmation before removing the
	 * channel node from channelSettings.
	 */
	final void deleteSelectedChannel() {
		TreeItem[] items = ctxNodeTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if ("root".equals(node.getNodeName()))
			return;
		if (!MessageDialog
				.openConfirm(
						getShell(),
						Messages.getString("MCIChannelDefinePanel.Are_you_sure..._22"), Messages.getString("MCIChannelDefinePanel.Be_sure_to_delete_the_selected_channel_define__23"))) //$NON-NLS-1$ //$NON-NLS-2$
			return;
		channelSettingsNode.remove(node);
		channelIDText.setText("");
		documentText.setText("");
		sessionDataPanel.setDataXMLNode(null);
		servicePanel.setRefServiceNode(null);
		// The tree item is disposed after the model removal and panel reset. Afterwards the root
		// item is reselected, which reloads the shared data.
		items[0].dispose();
		if (ctxNodeTree.getItemCount() > 0) {
			ctxNodeTree.setSelection(new TreeItem[] { ctxNodeTree.getItems()[0] });
			setActivateChannel();
		}
	}

	/**
	 * Writes the id and description fields back to the selected channel node. Root and multiple
	 * selections are ignored, and an empty id only shows a warning.
	 */
	final void updateSelectedChannel() {
		TreeItem[] items = ctxNodeTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if ("root".equals(node.getNodeName()))
			return;
		String channelId = channelIDText.getText();
		String doc = documentText.getText();
		if (channelId.length() == 0) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages.getString("MCIChannelDefinePanel.Warning_26"), Messages.getString("MCIChannelDefinePanel.Please_input_proper_Channel_ID_!_27")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		XMLNode childNode = channelSettingsNode.findChildNode(channelId);
		// A match on the node itself is allowed, so saving with an unchanged id succeeds; only
		// another child holding the same id is rejected.
		if (childNode != null && childNode != node) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages.getString("MCIChannelDefinePanel.Warning_28"), Messages.getString("MCIChannelDefinePanel.Duplicated_Channel_ID_!_29")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		node.setAttrValue("id", channelId);
		node.setDocument(doc);
		String itemLabel = channelId;
		if (doc != null && doc.length() != 0)
			itemLabel += "[" + doc + "]";
		items[0].setText(itemLabel);
	}

	/**
	 * The node is stored even when it is null. When it is null or has no child list, the method
	 * returns and leaves the tree as it was. Otherwise it looks up "root" and "channelSettings"
	 * and rebuilds the tree from scratch.
	 */
	public void setNodeDefine(XMLNode sessionnode) {
		xmlContent = sessionnode;
		if (sessionnode == null || sessionnode.getChilds() == null)
			return;

		XMLNode rootNode;
		rootNode = sessionnode.findChild("root"); // 所有应用共享的报文

		this.channelSettingsNode = sessionnode.findChild("channelSettings");

		// 设置系统渠道定义列表和渠道定义列表
		ctxNodeTree.removeAll();
		TreeItem pItem = new TreeItem(this.ctxNodeTree, SWT.NULL);
		pItem.setText(rootNode.getNodeName());
		pItem.setData(rootNode);
		TreeItem item;
		for (int i = 0; i < channelSettingsNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) channelSettingsNode.getChilds()
					.elementAt(i);

			// Skips "#text" child nodes so that only element children become channel items.
			if ("#text".equals(aNode.getNodeName()))
				continue;

			item = new TreeItem(pItem, SWT.NULL);
			String itemLabel = aNode.getAttrValue("id");
			// Unlike create and update, this appends the brackets whenever a description exists,
			// so an empty description yields a label such as "atm[]".
			if (aNode.getDocument() != null) {
				itemLabel += "[" + aNode.getDocument() + "]";
			}
			item.setText(itemLabel);
			item.setData(aNode);
		}
		pItem.setExpanded(true);
		// Ends with the root item selected, so the panels first show the shared "datas".
		ctxNodeTree.setSelection(new TreeItem[] { pItem });
		this.setActivateChannel();
	}

	/**
	 * Each setter below keeps the value in a field and passes it on to the matching sub-panel,
	 * which does the actual work.
	 */
	public void setDataEditorProfile(EditorProfile profile) {
		this.dataProfile = profile;
		sessionDataPanel.setDataDictionaryEditorProfile(profile);
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
		sessionDataPanel.setDataDictionary(node);
	}

	public void setServiceProfile(EditorProfile profile) {
		this.serviceProfile = profile;
		servicePanel.setServiceProfile(profile);
	}

	public void setServiceNode(XMLNode node) {
		this.serviceNode = node;
		servicePanel.setServiceNode(node);
	}

	public void setRootPath(String rootPath) {
		servicePanel.setRootPath(rootPath);
	}

	/**
	 * Returns whatever the data panel reports as selected; this panel keeps no selection state of
	 * its own.
	 */
	public Vector getSelectDatas() {
		return sessionDataPanel.getSelectedDatas();
	}
}
