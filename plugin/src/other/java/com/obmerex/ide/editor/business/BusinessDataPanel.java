/*
 * Builds the data-definition panel of a business logic component editor: a TrxDataPanel table with
 * a legend of node icons beneath it, and a scrollable column of action buttons beside it. The
 * owner supplies the dictionary, datas, channel settings, type definition and editor profile nodes
 * through the setters, and most of them are also forwarded to the table. Button actions open
 * selection or group dialogs and hand the chosen dictionary nodes to the table with an access tag
 * such as private or session. The table reports each activated node back through itemActivated,
 * which enables only the actions that fit that node, and an optional text drop target feeds
 * dictionary ids into the same table.
 */
package com.obmerex.ide.editor.business;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.CommonDataSelectDialog;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.data.NewDataGroupDialog;
import com.obmerex.ide.editor.data.TrxDataPanel;
import com.obmerex.ide.editor.data.TrxDataPanelActivityListener;
import com.obmerex.ide.editor.project.ChannelsDataSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.editors.EMPPrjEditor;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 用于业务逻辑构件定义数据项子面板
 */
public class BusinessDataPanel extends Composite implements
		TrxDataPanelActivityListener {

	/**
	 * Set to true by DictListener when the dictionary changes while the dictionary dialog is open;
	 * addDataFromDict saves the settings and clears it again, so it only carries state across a
	 * single dialog session.
	 */
	private boolean dictModeifyFlag = false;

	// data table the drop target object
	private DropTarget dropTarget;

	// the initial value setting text field
	private Text initialValueText;

	// the add data from dictionary button
	private Button addDictButton;

	// the add context data reference button
	private Button addCtxButton;

	// the add templet data reference button
	private Button addTempButton;

	// the remove data element button
	private Button removeDataButton;

	// the set initial value button
	private Button setValueButton;

	// the add data group button
	private Button newGrpButton;

	// the update data group button
	private Button updateGrpButton;

	// the group selected data button
	private Button groupSelectDataButton;

	// the insert data into group button
	private Button insertDataToGrpButton;

	// the channels settings node
	private XMLNode channelSettings;

	// the data dictionary node
	private XMLNode dataDictionary;

	// the data dictionary editor profile
	private EditorProfile dataEditorProfile;

	// the datas node
	private XMLNode datasNode;

	/**
	 * Returned as is by getDatas; nothing in this class adds to it.
	 */
	Vector datas = new Vector();

	/**
	 * The table that owns the actual data rows; every add, remove, group and initial-value action
	 * is delegated to it.
	 */
	private TrxDataPanel dataPanel;

	/**
	 * Fixed at construction; each later setEnabled(editable) call in itemActivated keeps every
	 * action disabled on a read-only panel.
	 */
	private boolean editable = false;

	// dataTypeDefs node
	private XMLNode dataTypeDefNode;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent of this Composite.
	 * @param editable
	 *            whether the editing buttons are enabled.
	 * @param style
	 *            style bits and attributes.
	 */
	public BusinessDataPanel(Composite parent, boolean editable, int style) {
		// The two-column grid puts the table area in the left column and the button scroller in
		// the right, with the title spanning both.
		super(parent, style);
		this.setLayout(new GridLayout(2, false));
		this.editable = editable;
		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false, 2, 1));
		titleLabel.setFont(new Font(null, "Tahoma", 10, SWT.BOLD));
		titleLabel.setForeground(new Color(null, 0, 0, 0));
		titleLabel.setText("业务逻辑构件数据定义：");

		// the trx data panel
		Composite mainComp = new Composite(this, SWT.NONE);
		// Spans 8 rows so the table and legend sit level with the button scroller, which also
		// spans 8 rows.
		mainComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				8));
		mainComp.setLayout(new GridLayout(1, false));

		// Registering this panel as the activity listener is what drives itemActivated whenever a
		// row of the table is activated.
		dataPanel = new TrxDataPanel(mainComp, SWT.NONE, true);
		dataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				6));
		dataPanel.setItemActivityListener(this);

		// the note group
		Group noteComp = new Group(mainComp, SWT.NONE);
		noteComp.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false, 1,
				2));
		noteComp.setFont(new Font(null, "Tahoma", 10, SWT.BOLD));
		noteComp.setText("Note:");
		// Fills the group with two columns of icon legends separated by a vertical line.
		creatNoteComp(noteComp);

		// scrollable area holding the operation buttons
		ScrolledComposite sc = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(GridData.END, SWT.FILL, false, true, 1, 8));
		// With vertical expansion on, the button column is stretched to the scroller's height but
		// never shrunk below the minimum size set at the end of the constructor, so the bar
		// scrolls once the panel is shorter than that.
		sc.setExpandVertical(true);
		sc.setAlwaysShowScrollBars(true);

		// Composite for all operation buttons
		Composite buttonGrp = new Composite(sc, SWT.NONE);

		GridLayout grpLayout = new GridLayout(1, true);
		grpLayout.marginHeight = 10;
		grpLayout.marginWidth = 10;
		grpLayout.verticalSpacing = 10;
		buttonGrp.setLayout(grpLayout);

		// dictionary option button area
		addDictButton = new Button(buttonGrp, SWT.NONE);
		// This one GridData object is set as the layout data of every 120 by 30 action button
		// below.
		GridData buttonGridData = new GridData(120, 30);
		addDictButton.setLayoutData(buttonGridData);
		addDictButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataFromDict();
			}
		});
		addDictButton.setText("从数据字典添加");
		addDictButton.setImage(ResourceManager.getImage(
				TrxDataPanel.class, "/images/data/private.gif"));
		// On an editable panel the buttons start enabled; itemActivated later narrows them down
		// per selected node.
		if (!editable) {
			addDictButton.setEnabled(editable);
		}

		// context option button area
		addCtxButton = new Button(buttonGrp, SWT.NONE);
		addCtxButton.setLayoutData(buttonGridData);
		addCtxButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataFromCtxNode();
			}
		});
		addCtxButton.setText("从节点定义引用");
		addCtxButton.setImage(ResourceManager.getImage(
				TrxDataPanel.class, "/images/data/session.gif"));
		if (!editable) {
			addCtxButton.setEnabled(editable);
		}

		// templet option button area
		addTempButton = new Button(buttonGrp, SWT.NONE);
		addTempButton.setLayoutData(buttonGridData);
		addTempButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataFromTemplet();
			}
		});
		addTempButton.setText("从数据模版引用");
		addTempButton.setImage(ResourceManager.getImage(
				TrxDataPanel.class, "/images/data/templet.gif"));
		if (!editable) {
			addTempButton.setEnabled(editable);
		}

		// the separator
		Label separator = new Label(buttonGrp, SWT.NONE | SWT.SEPARATOR
				| SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(120, 1));

		// remove data definition
		removeDataButton = new Button(buttonGrp, SWT.NONE);
		removeDataButton.setLayoutData(buttonGridData);
		removeDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeDataElement();
			}
		});
		removeDataButton.setText("删除数据定义");
		if (!editable) {
			removeDataButton.setEnabled(editable);
		}

		// the separator
		Label separator1 = new Label(buttonGrp, SWT.NONE | SWT.SEPARATOR
				| SWT.HORIZONTAL);
		separator1.setLayoutData(new GridData(120, 1));

		// initial value setting
		initialValueText = new Text(buttonGrp, 2048);
		initialValueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 1, 1));

		setValueButton = new Button(buttonGrp, SWT.NONE);
		setValueButton.setLayoutData(buttonGridData);
		setValueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setInitialValue();
			}
		});
		setValueButton.setText("设定初始值");
		if (!editable) {
			setValueButton.setEnabled(editable);
		}

		// the separator
		Label separator2 = new Label(buttonGrp, SWT.NONE | SWT.SEPARATOR
				| SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(120, 1));

		// new data group
		newGrpButton = new Button(buttonGrp, SWT.NONE);
		newGrpButton.setLayoutData(buttonGridData);
		newGrpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewDataGroup();
			}
		});
		newGrpButton.setText("添加数据分组");
		if (!editable) {
			newGrpButton.setEnabled(editable);
		}

		// update data group
		updateGrpButton = new Button(buttonGrp, SWT.NONE);
		updateGrpButton.setLayoutData(buttonGridData);
		updateGrpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDataGroup();
			}
		});
		updateGrpButton.setText("修改分组信息");
		if (!editable) {
			updateGrpButton.setEnabled(editable);
		}

		// group selected data
		groupSelectDataButton = new Button(buttonGrp, SWT.NONE);
		groupSelectDataButton.setLayoutData(buttonGridData);
		groupSelectDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				groupSelectedData();
			}
		});
		groupSelectDataButton.setText("分组选定的数据");
		if (!editable) {
			groupSelectDataButton.setEnabled(editable);
		}

		// insert data into group
		insertDataToGrpButton = new Button(buttonGrp, SWT.NONE);
		insertDataToGrpButton.setLayoutData(buttonGridData);
		// Runs the same dictionary selection as addDictButton, so the chosen items go wherever the
		// table's addDataRefElement places them, with private access.
		insertDataToGrpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataFromDict();
			}
		});
		insertDataToGrpButton.setText("添加数据到分组");
		if (!editable) {
			insertDataToGrpButton.setEnabled(editable);
		}

		// 插入撑开量
		buttonGrp.setBounds(-1, -1, 140, -1);
		sc.setContent(buttonGrp);
		// The minimum size comes from the whole panel's preferred size rather than from the button
		// column alone.
		sc.setMinSize(this.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * Lays out a three-column grid: the left column lists the node kinds, the middle holds a
	 * separator, and the right column lists the access kinds; the icons match those on the add
	 * buttons.
	 */
	private void creatNoteComp(Composite noteComp) {
		noteComp.setLayout(new GridLayout(3, false));
		// the left grid
		Composite left = new Composite(noteComp, SWT.NONE);
		left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		GridLayout leftLayout = new GridLayout(1, true);

		left.setLayout(leftLayout);

		// the data element
		CLabel dataElementLabel = new CLabel(left, SWT.NONE);
		dataElementLabel
				.setImage(ResourceManager.getImage(
						TrxDataPanel.class,
						"/images/data/dataElement.gif"));
		dataElementLabel.setText("--dataElement(field)：独立数据项");

		// the data collection
		CLabel dataCollectionLabel = new CLabel(left, SWT.NONE);
		dataCollectionLabel
				.setImage(ResourceManager.getImage(
						TrxDataPanel.class,
						"/images/data/dataCollection.gif"));
		dataCollectionLabel.setText("--dataCollection(icoll)：数据集合");

		// the data group
		CLabel dataGroupLabel = new CLabel(left, SWT.NONE);
		dataGroupLabel
				.setImage(ResourceManager.getImage(
						TrxDataPanel.class,
						"/images/data/dataGroup.gif"));
		dataGroupLabel.setText("--dataGroup(kcoll)：数据分组");

		// the separator
		Label line = new Label(noteComp, SWT.SEPARATOR);
		line.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false, true, 1, 2));

		// the right grid
		Composite right = new Composite(noteComp, SWT.NONE);
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		GridLayout rightLayout = new GridLayout(1, true);
		right.setLayout(rightLayout);

		// the private data
		CLabel privateLabel = new CLabel(right, SWT.NONE);
		privateLabel.setImage(ResourceManager
				.getImage(
						TrxDataPanel.class, "/images/data/private.gif"));
		privateLabel.setText("--private：当前构件的私有数据");

		// the session data
		CLabel sessionLabel = new CLabel(right, SWT.NONE);
		sessionLabel
				.setImage(ResourceManager
						.getImage(
								TrxDataPanel.class,
								"/images/data/session.gif"));
		sessionLabel.setText("--session：引用自应用节点的数据");

		// the templet data
		CLabel templetLabel = new CLabel(right, SWT.NONE);
		templetLabel.setImage(ResourceManager.getImage(
				TrxDataPanel.class, "/images/data/templet.gif"));
		templetLabel.setText("--templet：引用自数据模版的数据");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		// Only the default disposal runs; the fonts and colors created in the constructor are not
		// released here.
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	// *******************************************************************************************
	/**
	 * 从数据字典添加数据元素对象
	 */
	final void addDataFromDict() {
		// Without a datas node the table has no place to add to, so the action silently does
		// nothing.
		if (datasNode == null)
			return;
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), 0);
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataTypeDefNode(dataTypeDefNode);
		dialog.setProfile(dataEditorProfile);
		// Any exception from the dialog, the listener calls or the save ends the method with an
		// error message, and the table is left unchanged.
		try {
			IProject project = IDEContent.getCurrentProject();
			// 启动事件监听
			DictListener listener = null;
			// A listener is attached only when the dictionary has none; if some other listener is
			// already present, listener stays null and neither the change check nor the save below
			// runs.
			if (dataDictionary.getContentListeners() == null
					|| dataDictionary.getContentListeners().size() <= 0) {
				listener = new DictListener();
				dataDictionary
						.addContentChangedListener(listener, project, 0);
			}
			// The dialog blocks until closed, so any dictionary edit made inside it is seen by the
			// listener before the flag is read.
			Vector selectDatas = (Vector) dialog.open();
			if (listener != null) {
				// 关闭事件监听
				dataDictionary.removeContentChangedListener(listener);
			}
			// Each open project editor for the same project gets its own warning, so two such
			// editors give two warnings before the single save.
			if (dictModeifyFlag && listener != null) {
				// 检查dictionary被哪些构件使用
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				IEditorPart[] editors = page.getEditors();
				for (int i = 0; i < editors.length; i++) {
					if (editors[i] instanceof EMPPrjEditor) {
						if (project.equals(((EMPPrjEditor) editors[i]).project)) {
							MessageDialog.openWarning(this.getShell(), "警告",
									"数据字典已经被公共编辑器打开，本处对数据字典的修改可能引起定义冲突");
						}
					}
				}
				IDEContent.saveSettingNode(project, 0);
				dictModeifyFlag = false;
			}
			// Items chosen from the dictionary become component-private references; a null result
			// adds nothing.
			if (selectDatas != null)
				dataPanel.addDataRefElement(selectDatas, "private");

		} catch (Exception e) {
			MessageDialog.openError(this.getShell(), "error", e.toString());
		}
	}

	/**
	 * 从数据模版添加数据对象
	 */
	final void addDataFromTemplet() {
		if (datasNode == null)
			return;
		// Common data is looked up as the CommonData child of the channel settings, so
		// setChannelSettings must have been called before this action.
		CommonDataSelectDialog dialog = new CommonDataSelectDialog(getShell());
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataProfile(dataEditorProfile);
		dialog.setCommonDataNode(channelSettings
				.findChild("CommonData"));
		// A return of 0 is the JFace OK code; cancelling leaves the table untouched.
		if (dialog.open() == 0) {
			Vector selectDatas = dialog.getSelectDatas();
			if (selectDatas != null)
				dataPanel.addCommonDataRef(selectDatas);
		}
	}

	/**
	 * 从节点定义添加数据应用元素
	 */
	final void addDataFromCtxNode() {
		if (datasNode == null)
			return;
		// Items chosen here are referenced from the node-level channel definitions and are
		// therefore tagged as session data.
		ChannelsDataSelectDialog dialog = new ChannelsDataSelectDialog(
				getShell());
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataProfile(dataEditorProfile);
		dialog.setChannelsSettingsNode(channelSettings);
		if (dialog.open() == 0) {
			Vector selectDatas = dialog.getSelectDatas();
			if (selectDatas != null)
				dataPanel.addDataRefElement(selectDatas, "session");
		}
	}

	/**
	 * 向数据表格添加数据引用元素
	 * 
	 * @param dragDatas
	 *            - 拖入的数据定义节点
	 * @param access
	 *            - 数据定义的共享性
	 */
	final void addDataElement(Vector dragDatas, String access) {
		// Both the null result of getDragDatas and a list where no id matched end here without
		// touching the table.
		if (dragDatas == null || dragDatas.size() == 0)
			return;
		// The access may be null when the dropped text carried no prefix before a colon.
		dataPanel.addDataRefElement(dragDatas, access);
	}

	/**
	 * 从内容序列中删除对象
	 */
	final void removeDataElement() {
		dataPanel.removeDataElement();
	}

	/**
	 * 设定数据初始值
	 */
	final void setInitialValue() {
		// The text is passed unchecked; an empty field still calls the table with an empty value.
		String value = initialValueText.getText();
		dataPanel.setInitialValue(value, "");
	}

	/**
	 * 基类激活数据项时调用的方法
	 * 
	 * @param node
	 *            - 激活的对象项
	 */
	public void itemActivated1(XMLNode node) {
		// Resets the value and group-update controls first, so they stay disabled unless a branch
		// below re-enables them.
		setValueButton.setEnabled(false);
		updateGrpButton.setEnabled(false);
		initialValueText.setText("");
		String nodeName = node.getNodeName();
		// Common data references take no initial value and no group update, so the reset state is
		// kept.
		if ("refCommData".equals(nodeName)) { // the common data reference element
			return;
		} else if ("dataGroup".equals(nodeName)) { // the data group
			String groupId = node.getAttrValue("id");
			String groupName = node.getAttrValue("name");
			groupId = (groupId == null) ? "" : groupId;
			groupName = (groupName == null) ? "" : groupName;
			if (editable)
				updateGrpButton.setEnabled(true);
		} else {
			// the parent node
			XMLNode pNode = node.getParent();
			if (pNode == null)
				return;
			// Only rows directly under a dataGroup, datas or sessionDatas node are looked up in
			// the dictionary through their refId attribute.
			String pNodeName = pNode.getNodeName();
			if (pNode != null
					&& ("dataGroup".equals(pNodeName)
							|| "datas".equals(pNodeName) || "sessionDatas"
							.equals(pNodeName))) {
				// find the reference node in the dictionary
				XMLNode dataDefNode = dataDictionary.findChildNode(node
						.getAttrValue("refId"));
				// A dictionary node named collection keeps the value controls disabled.
				if (dataDefNode.getNodeName().equals("collection"))
					return;
				if ((node.getAttrValue("defaultValue")) != null)
					initialValueText.setText(node
							.getAttrValue("defaultValue"));
				if (editable)
					setValueButton.setEnabled(true);
			}
		}
	}

	/**
	 * 基类激活数据项时调用的方法
	 * 
	 * @param node
	 *            - 激活的对象项
	 */
	public void itemActivated(XMLNode node) {
		// Every action is disabled first, then, on an editable panel, re-enabled by where the node
		// sits: the datas root itself, a direct child of datas, or a child of a private dataGroup.
		XMLNode pNode = node.getParent();
		// Every action is switched off before node-specific rules run, so a row selected after
		// another never inherits its buttons.
		addDictButton.setEnabled(false);
		addCtxButton.setEnabled(false);
		addTempButton.setEnabled(false);
		removeDataButton.setEnabled(false);
		initialValueText.setText("");
		setValueButton.setEnabled(false);
		newGrpButton.setEnabled(false);
		updateGrpButton.setEnabled(false);
		groupSelectDataButton.setEnabled(false);
		insertDataToGrpButton.setEnabled(false);
		// On the datas root itself only the add and new-group actions apply; the parent is not
		// read in this branch.
		if ("datas".equals(node.getNodeName())) { // the data node
			addDictButton.setEnabled(editable);
			addCtxButton.setEnabled(editable);
			addTempButton.setEnabled(editable);
			newGrpButton.setEnabled(editable);
		} else if ("datas".equals(pNode.getNodeName())) {
			// A dataGroup directly under datas is not a place to add further items, so the add and
			// new-group actions stay off for it.
			if (!"dataGroup".equals(node.getNodeName())) {
				addDictButton.setEnabled(editable);
				addCtxButton.setEnabled(editable);
				addTempButton.setEnabled(editable);
				newGrpButton.setEnabled(editable);
			}
			removeDataButton.setEnabled(editable);
			// Only private rows can be edited further; session and other references can be removed
			// but get no value or group actions.
			if ("private".equals(node
					.getAttrValue("access"))) {
				if ("dataGroup".equals(node.getNodeName())) {
					updateGrpButton.setEnabled(editable);
					insertDataToGrpButton.setEnabled(editable);

				} else {
					// find the reference node in the dictionary
					XMLNode dataDefNode = dataDictionary.findChildNode(node
							.getAttrValue("refId"));
					// The dictionary definition decides the options: a dataElement row, e.g. with
					// defaultValue 0, shows 0 in the text field and enables both set-value and
					// grouping, while a dataCollection row can only be grouped.
					if ("dataElement".equals(dataDefNode
							.getNodeName())) {
						if ((node.getAttrValue("defaultValue")) != null)
							initialValueText.setText(node
									.getAttrValue("defaultValue"));
						setValueButton.setEnabled(editable);
						groupSelectDataButton.setEnabled(editable);
					} else if ("dataCollection".equals(dataDefNode
							.getNodeName())) {
						groupSelectDataButton.setEnabled(editable);
					}
				}
			}
		} else if ("private".equals(pNode
				.getAttrValue("access"))
				&& "dataGroup".equals(pNode.getNodeName())) {
			// find the reference node in the dictionary
			XMLNode dataDefNode = dataDictionary.findChildNode(node
					.getAttrValue("refId"));
			if ("dataElement".equals(dataDefNode.getNodeName())) {
				if ((node.getAttrValue("defaultValue")) != null)
					initialValueText.setText(node
							.getAttrValue("defaultValue"));
				setValueButton.setEnabled(editable);
				removeDataButton.setEnabled(editable);
			} else if ("dataCollection".equals(dataDefNode
					.getNodeName())) {
				removeDataButton.setEnabled(editable);
			}
		}
	}

	/**
	 * 创建一个新的数据组元素
	 */
	final void createNewDataGroup() {
		// 显示创建数据分组对话框
		NewDataGroupDialog dialog = new NewDataGroupDialog(getShell());
		// The dialog is given the datas node so it has the existing definitions alongside the new
		// group's id and name.
		dialog.setDatasNode(datasNode);
		if (dialog.open() == 0) {
			String groupId = dialog.getGroupId();
			String groupName = dialog.getGroupName();
			// 创建数据分组元素
			dataPanel.createNewDataGroup(groupId, groupName, "private");
		}
	}

	/**
	 * 更新数据组元素
	 */
	final void updateDataGroup() {
		// 显示创建数据分组对话框
		NewDataGroupDialog dialog = new NewDataGroupDialog(getShell());
		dialog.setDatasNode(datasNode);
		// Passing the selected node presumably lets the dialog show the current group id and name
		// for editing; this action is only enabled when a private dataGroup is selected.
		dialog.setSelectedGrp(dataPanel.getSelectedDataNode());
		if (dialog.open() == 0) {
			String groupId = dialog.getGroupId();
			String groupName = dialog.getGroupName();
			// 更新指定的数据分组元素
			dataPanel.updateDataGroup(groupId, groupName);
		}
	}

	/**
	 * 返回所有的数据项目
	 */
	public Vector getDatas() {
		// Gives back the same Vector instance on each call.
		return datas;
	}

	/**
	 * 将选定的数据放入数据分组中
	 */
	final void groupSelectedData() {
		// 显示创建数据分组对话框
		NewDataGroupDialog dialog = new NewDataGroupDialog(getShell());
		dialog.setDatasNode(datasNode);
		if (dialog.open() == 0) {
			String groupId = dialog.getGroupId();
			String groupName = dialog.getGroupName();
			// 将已选定的数据放入指定数据分组元素
			dataPanel.groupSelectedData(groupId, groupName, "private");
		}
	}

	public Vector getSelectedDatas() {
		// Taken directly from the table, so the result reflects the table's current selection.
		return dataPanel.getSelectedDatas();
	}

	/**
	 * 创建拖放服务组件，拖放接受方式为进入数据表格的拖放系列
	 */
	public void creatDictDropTarget() {
		// Meant to be called once after the table exists; drops are accepted only on the table
		// tree and only as plain text.
		dropTarget = new DropTarget(dataPanel.getTrxDataTableTree(),
				DND.DROP_MOVE | DND.DROP_COPY);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
			}

			public void dragOver(DropTargetEvent event) {
				// Each drag over the table is shown as a copy, whatever operation the source
				// offered.
				event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				// a plain text transfer agent
				TextTransfer transfer = TextTransfer.getInstance();
				if (transfer.isSupportedType(event.currentDataType)) {
					String source = (String) event.data;
					// Dropped text has the form access:id;id; for example private:A;B gives access
					// private and the ids A and B, while text with no colon keeps the whole string
					// as ids and a null access.
					int idx = source.indexOf(":");
					String access = null;
					if (idx >= 0) {
						access = source.substring(0, idx);
						source = source.substring(idx + 1);
					}
					Vector dragDatas = getDragDatas(source);
					addDataElement(dragDatas, access);
				}
			}
		});
	}

	/**
	 * 从分号分隔的数据ID串中取得数据字典中的数据定义节点
	 * 
	 * @param source
	 *            - 分号分隔的数据ID串
	 * @return 找到的数据定义节点，source为空时返回null
	 */
	final Vector getDragDatas(String source) {
		// the nodes vector
		Vector dragDatas = new Vector();
		// A null or empty string yields null rather than an empty Vector.
		if (source == null || source.length() == 0)
			return null;
		// Appending a final separator makes every id, the last one included, end with a semicolon,
		// so the loop needs no special case for the end.
		if (!source.endsWith(";"))
			source += ";";
		// position of the next separator
		int idx = 0;
		while (source.length() != 0) {
			// Each id, including the last, now ends with ';'.
			idx = source.indexOf(";");
			// generate the id of the dragged data ITEM
			String dataId = source.substring(0, idx);
			// Tracing A;B;: the first pass takes A and leaves B;, the second takes B and leaves
			// the empty string, which ends the loop.
			source = source.substring(idx + 1);
			// find the matching data element in dictionary
			XMLNode dragData = dataDictionary.findChildNode(dataId);
			// Ids with no matching dictionary node, such as the empty id between two adjacent
			// semicolons, are silently left out.
			if (dragData != null)
				dragDatas.add(dragData);
		}
		return dragDatas;
	}

	/**
	 * 设定数据项的编辑器外形
	 * 
	 * @param profile
	 *            - 编辑器外形
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		this.dataEditorProfile = profile;
		// Stored here for the selection dialogs and also forwarded to the table.
		dataPanel.setDataDictionaryEditorProfile(profile);
	}

	/**
	 * 设定数据字典节点
	 * 
	 * @param node
	 *            - the dictionary node
	 */
	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
		// Kept here for the dialogs, for itemActivated lookups and for getDragDatas, which all
		// call findChildNode on it.
		dataPanel.setDataDictionary(node);
	}

	/**
	 * 设定数据对象列表节点
	 * 
	 * @param datasNode
	 *            - the data node
	 */
	public void setDataXMLNode(XMLNode datasNode) {
		this.datasNode = datasNode;
		// Setting this node turns on the add actions, which return early while it is null.
		dataPanel.setDataXMLNode(datasNode);
	}

	/**
	 * 设定应用节点对象
	 * 
	 * @param node
	 *            - 应用节点对象
	 */
	public void setChannelSettings(XMLNode node) {
		this.channelSettings = node;
		// The CommonData child of this node feeds the template dialog, and the node itself feeds
		// the node-data dialog.
		dataPanel.setChannelSettings(node);
	}

	/**
	 * 设定数据类型节点
	 * 
	 * @param node
	 *            - the data type definition node
	 */
	public void setDataTypeDefNode(XMLNode node) {
		// Unlike the other setters this is not forwarded to the table; only the dictionary dialog
		// receives it.
		this.dataTypeDefNode = node;
	}

	/**
	 * An inner class, so each instance writes the flag of the panel that created it.
	 */
	class DictListener implements ContentChangedListener {

		/*
		 * @see ContentChangedListener#contentChanged(ContentChangedEvent)
		 */
		public void contentChanged(ContentChangedEvent event) {
			dictModeifyFlag = true;
		}

	}

}
