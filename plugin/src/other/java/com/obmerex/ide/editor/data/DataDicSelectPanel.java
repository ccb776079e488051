/*
 * A composite that edits the data references of one XML node: a TrxDataPanel table tree plus rows
 * for initial value and access mode, data-group id and name, and add/remove buttons. Most actions
 * read the text fields, check that a group id is present, and pass the work to dataPanel. This
 * panel registers itself as dataPanel's activity listener, so itemActivated refills the fields and
 * enables buttons whenever a tree item is activated. Data arrive either from
 * DataDictionarySelectDialog or from text dropped after creatDictDropTarget; both are resolved
 * against dataDictionary. setDataDictionary, setDataXMLNode and setDataDictionaryEditorProfile
 * store their values here and forward them to dataPanel, so they must be called before data are
 * added.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.Messages;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Panel for selecting data from the data dictionary and editing the
 * resulting data definitions and data groups.
 */
public class DataDicSelectPanel extends Composite implements TrxDataPanelActivityListener {
	private DropTarget dropTarget;

	private Combo accessModeCombo;

	private Text initialValueText;

	private Text groupNameText;

	private Text groupIdText;

	/**
	 * Enabled only in itemActivated, for dataGroup nodes when the panel is editable; the
	 * constructor and each activation disable it first.
	 */
	final Button updateGrpButton;

	private Button setButton;

	private XMLNode dataDictionary;

	private XMLNode datasNode;

	Vector datas = new Vector();

	private XMLNode curNode;

	private TableTreeItem curItem;

	private TrxDataPanel dataPanel;

	/**
	 * Read by the constructor to disable the editing buttons and by itemActivated to decide
	 * whether Set and Update may be re-enabled.
	 */
	private boolean editable = false;

	/**
	 * When true, the access controls are shown and the combo's first item is passed as the default
	 * access mode for added or grouped data.
	 */
	private boolean access = true;

	private EditorProfile dataEditorProfile;

	/**
	 * @param dataEditorProfile
	 */
	public void setDataDictionaryEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
		dataPanel.setDataDictionaryEditorProfile(dataEditorProfile);
	}

	/**
	 * @param dataDictionary
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		dataPanel.setDataDictionary(dataDictionary);
	}

	/**
	 * @param node
	 */
	public void setDataXMLNode(XMLNode node) {
		datasNode = node;
		dataPanel.setDataXMLNode(datasNode);
	}

	/**
	 * Constructs a new instance of this class given its parent
	 * and a style value describing its behavior and appearance.
	 * 
	 * @param parent
	 *            the parent composite of the new instance
	 * @param editable
	 *            whether the data definitions may be changed
	 * @param access
	 *            whether access modes are shown and applied
	 * @param style
	 *            the style of the panel to construct
	 */
	public DataDicSelectPanel(Composite parent, boolean editable, boolean access, int style) {
		// The layout stacks four rows: a label, the data tree filling the remaining space, a
		// 6-column initial-value/access row, a 7-column group row and a 3-column add/remove row.
		// Registering as the item activity listener is what lets itemActivated run.
		super(parent, style);
		this.editable = editable;
		this.access = access;
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		Label dataDefLabel = new Label(this, SWT.NULL);
		GridData gridData = new GridData();
		dataDefLabel.setLayoutData(gridData);
		dataDefLabel.setText("数据定义");

		dataPanel = new TrxDataPanel(this, 0, access);
		GridData gridDataVar = new GridData(GridData.FILL_BOTH);
		dataPanel.setLayoutData(gridDataVar);
		dataPanel.setItemActivityListener(this);
		Composite composite2 = new Composite(this, 0);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);

		composite2.setLayoutData(gridData1);

		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 6;
		composite2.setLayout(gridLayout2);
		Label initialLabel = new Label(composite2, SWT.NULL);
		initialLabel.setText(Messages.getString("DataDicSelectPanel.Initial_Value__4")); //$NON-NLS-1$
		initialValueText = new Text(composite2, SWT.BORDER);
		GridData gridData5 = new GridData();
		gridData5.widthHint = 60;
		initialValueText.setLayoutData(gridData5);
		Label accessLabel = new Label(composite2, SWT.NULL);
		accessLabel.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		// Hiding does not free the cells, because GridLayout still lays out invisible controls, so
		// the row keeps its columns when access is false.
		accessLabel.setVisible(access);
		accessModeCombo = new Combo(composite2, 0);
		accessModeCombo.setVisible(access);

		setButton = new Button(composite2, SWT.NULL);
		setButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setInitialValue();
			}
		});
		setButton.setText(Messages.getString("DataDicSelectPanel.Set_5")); //$NON-NLS-1$

		GridData gridData7 = new GridData();
		// Label, text, label, combo and this button spanning two cells make up the six columns of
		// the row.
		gridData7.horizontalSpan = 2;
		setButton.setLayoutData(gridData7);

		Composite composite3 = new Composite(this, 0);
		composite3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 7;
		composite3.setLayout(gridLayout3);
		Label label = new Label(composite3, 0);
		label.setText(Messages.getString("DataDicSelectPanel.GroupIDLabel"));
		groupIdText = new Text(composite3, SWT.BORDER);
		GridData gridDataGrpTxt = new GridData();
		gridDataGrpTxt.widthHint = 60;
		groupIdText.setLayoutData(gridDataGrpTxt);
		Label groupNameLabel = new Label(composite3, SWT.NULL);
		groupNameLabel.setText(Messages.getString("DataDicSelectPanel.GroupNameLabel") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		groupNameText = new Text(composite3, SWT.BORDER);
		GridData gridData6 = new GridData();
		gridData6.widthHint = 60;
		groupNameText.setLayoutData(gridData6);
		Button addGroupButton = new Button(composite3, 0);
		addGroupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewDataGroup();
			}
		});
		addGroupButton.setText(Messages.getString("DataDicSelectPanel.AddGroupLabel"));
		// Each editing control is disabled once here when the panel is not editable. Add Group,
		// Group Selected, Add and Remove are never enabled again, while Set and Update are
		// re-enabled only by itemActivated and only when editable.
		if (!editable) {
			addGroupButton.setEnabled(editable);
		}

		updateGrpButton = new Button(composite3, 0);
		updateGrpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDataGroup();
			}
		});
		updateGrpButton.setText(Messages.getString("DataDicSelectPanel.updateGroupLabel"));
		if (!editable) {
			setButton.setEnabled(false);
			updateGrpButton.setEnabled(false);
		}
		Button groupSelectData = new Button(composite3, 0);
		groupSelectData.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				groupSelectedData();
			}
		});
		groupSelectData.setText("分组选定数据");
		if (!editable) {
			groupSelectData.setEnabled(editable);
		}

		Composite btnComposite = new Composite(this, 0);
		btnComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout btnLayout = new GridLayout();
		btnLayout.numColumns = 3;
		btnComposite.setLayout(btnLayout);

		Button addDataBtn = new Button(btnComposite, 0);
		GridData gridData4 = new GridData();
		gridData4.widthHint = 90;
		addDataBtn.setLayoutData(gridData4);
		addDataBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataElement();
			}
		});
		addDataBtn.setText("从数据字典添加");
		if (!editable) {
			addDataBtn.setEnabled(editable);
		}

		Button removeDataBtn = new Button(btnComposite, 0);
		GridData gridData2 = new GridData();
		gridData2.widthHint = 90;
		removeDataBtn.setLayoutData(gridData2);
		removeDataBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeDataElement();
			}
		});
		removeDataBtn.setText(Messages.getString("DataDicSelectPanel.Remove_14"));
		if (!editable) {
			removeDataBtn.setEnabled(editable);
		}
	}

	public void dispose() {
		super.dispose();
	}

	/*
	 * @see SWT#checkSubclass
	 */
	protected void checkSubclass() {
		/*
		 * do nothing as we support sub classing.
		 */
	}

	/**
	 * Opens the selection dialog, which blocks until it closes, and does nothing if no data node
	 * was set or the dialog returns null. Common-data references are added only when the edited
	 * node is not named "CommonData" and the dialog reported a non-null vector.
	 */
	final void addDataElement() {
		if (datasNode == null)
			return;
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(getShell(), SWT.NULL);
		dialog.setDataDictionary(dataDictionary);
		dialog.setProfile(dataEditorProfile);

		Vector selectDatas = (Vector) dialog.open();

		if (selectDatas != null) {
			// Uses the combo's first item, so setAccessMode must have supplied at least one mode;
			// with an empty combo getItems()[0] throws ArrayIndexOutOfBoundsException.
			if (access)
				dataPanel.addDataRefElement(selectDatas, accessModeCombo.getItems()[0]);
			else
				dataPanel.addDataRefElement(selectDatas, null);
			if (!datasNode.getNodeName().equals("CommonData")) {
				Vector commonDatas = dialog.getSelectedCommonDatas();
				if (commonDatas == null)
					return;
				dataPanel.addCommonDataRef(commonDatas);
			}
		} else {
			return;
		}
	}

	/**
	 * The drop-path variant ignores null or empty vectors (getDragDatas returns null for empty
	 * text) and adds no common-data references.
	 */
	final void addDataElement(Vector dragDatas) {
		if (dragDatas == null || dragDatas.size() == 0)
			return;
		if (access)
			dataPanel.addDataRefElement(dragDatas, accessModeCombo.getItems()[0]);
		else
			dataPanel.addDataRefElement(dragDatas, null);
	}

	final void removeDataElement() {
		dataPanel.removeDataElement();
	}

	final void setInitialValue() {
		String text = initialValueText.getText();
		String accessMode = "";
		// Visibility was fixed from access in the constructor, so without access controls an empty
		// access mode is passed; setAccess changes only the enabled state and does not affect this
		// check.
		if (accessModeCombo.isVisible())
			accessMode = accessModeCombo.getText();
		dataPanel.setInitialValue(text, accessMode);
	}

	/**
	 * Every activation first clears all fields and disables Set and Update so nothing stale from
	 * the previous item remains. "refCommData" items stay cleared. A "dataGroup" fills id and
	 * name, with a missing attribute becoming "", and access, and enables both buttons when
	 * editable. Any other item is filled only when its parent is "datas" or "sessionDatas" and its
	 * dictionary definition is not a "collection"; then only Set is enabled.
	 */
	public void itemActivated(XMLNode node) {
		setButton.setEnabled(false);
		updateGrpButton.setEnabled(false);
		initialValueText.setText("");
		accessModeCombo.setText("");
		groupIdText.setText("");
		groupNameText.setText("");
		String nodeName = node.getNodeName();
		if ("refCommData".equals(nodeName)) {
			return;
		} else if ("dataGroup".equals(nodeName)) {
			String groupId = node.getAttrValue("id");
			String groupName = node.getAttrValue("name");
			if (groupId == null)
				groupId = "";
			if (groupName == null)
				groupName = "";
			groupIdText.setText(groupId);
			groupNameText.setText(groupName);
			if (node.getAttrValue("access") != null)
				if (access)
					accessModeCombo.setText(node.getAttrValue("access"));
			if (editable) {
				updateGrpButton.setEnabled(true);
				setButton.setEnabled(true);
			}
		} else {
			// An item without a parent keeps the cleared fields and disabled buttons.
			XMLNode pNode = node.getParent();
			if (pNode == null)
				return;
			String pNodeName = pNode.getNodeName();
			if (pNode != null) {

				if (("datas".equals(pNodeName) || "sessionDatas".equals(pNodeName))) {
					// With no dictionary set, the lookup result is null and the item is treated as
					// a non-collection.
					XMLNode dataDefNode = dataDictionary == null ? null : dataDictionary.findChildNode(node.getAttrValue("refId"));
					if (dataDefNode != null && dataDefNode.getNodeName().equals("collection"))
						return;
					if (node.getAttrValue("defaultValue") != null) {
						initialValueText.setText(node.getAttrValue("defaultValue"));
					}
					if (node.getAttrValue("access") != null)
						if (access)
							accessModeCombo.setText(node.getAttrValue("access"));
					if (editable)
						setButton.setEnabled(true);
				}
			}
		}

	}

	private void setActivateItem() {

	}

	/**
	 * @param accessModes
	 */
	public void setAccessMode(String[] accessModes) {
		// Replaces all modes; item 0 becomes the default access for data added from the dialog,
		// dropped or grouped.
		accessModeCombo.removeAll();
		for (int i = 0; i < accessModes.length; i++) {
			accessModeCombo.add(accessModes[i]);
		}

	}

	/**
	 * Enables or disables the combo and clears its text without changing its visibility or the
	 * label's, and later additions use the new value.
	 */
	public void setAccess(boolean access) {
		this.access = access;
		accessModeCombo.setEnabled(access);
		accessModeCombo.setText("");
	}

	/**
	 * A group needs a non-empty id, otherwise a warning is shown and nothing is created; an empty
	 * name is passed on as is.
	 */
	final void createNewDataGroup() {
		String createId = groupIdText.getText();
		String name = groupNameText.getText();
		if (createId.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		dataPanel.createNewDataGroup(createId, name);
	}

	/**
	 * Same id check as creation; the id and name fields are the values that itemActivated loaded
	 * from the active group.
	 */
	final void updateDataGroup() {
		String id = groupIdText.getText();
		String name = groupNameText.getText();
		if (id.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		dataPanel.updateDataGroup(id, name);
	}

	public Vector getDatas() {
		return datas;
	}

	/**
	 * Applies the same id check, then passes the first access mode when access is on, which has
	 * the same non-empty-combo requirement as adding data.
	 */
	final void groupSelectedData() {
		String createId = groupIdText.getText();
		String name = groupNameText.getText();
		if (createId.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		if (access)
			dataPanel.groupSelectedData(createId, name, accessModeCombo.getItems()[0]);
		else
			dataPanel.groupSelectedData(createId, name);
	}

	public Vector getSelectedDatas() {
		return dataPanel.getSelectedDatas();
	}

	/**
	 * Must be called explicitly for the tree to accept drops. Only plain text is accepted, and
	 * dragOver forces DROP_COPY so the drop is handled as a copy rather than a move.
	 */
	public void creatDictDropTarget() {

		dropTarget = new DropTarget(dataPanel.getTrxDataTableTree(), DND.DROP_COPY | DND.DROP_MOVE);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {

			public void dragEnter(DropTargetEvent event) {
			}

			public void dragOver(DropTargetEvent event) {
				event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				TextTransfer textTransfer = TextTransfer.getInstance();
				if (textTransfer.isSupportedType(event.currentDataType)) {
					String source = (String) event.data;
					// skip an optional "prefix:" before the id list
					int preLength = source.indexOf(":");
					if (preLength >= 0) {
						source = source.substring(preLength + 1);
					}
					// For example "dict:A;B" becomes "A;B" before lookup; only the text up to the
					// first colon is removed, so "x:y:A" leaves "y:A".
					Vector dragDatas = getDragDatas(source);
					addDataElement(dragDatas);
				}
			}
		});
	}

	/**
	 * Resolves a ";"-separated list of data ids against the data dictionary.
	 */
	final Vector getDragDatas(String ids) {
		// Returns null for null or empty input, otherwise a vector that may be empty, because ids
		// not found in dataDictionary are skipped. dataDictionary must be set, since it is
		// dereferenced for each id. Tracing "A;B": the first pass takes "A" and leaves "B"; the
		// second finds no ";", appends one and takes "B", leaving "" so the loop ends.
		Vector selectedNodes = new Vector();
		if (ids == null || ids.length() == 0)
			return null;
		int id = 0;
		while (ids.length() != 0) {
			id = ids.indexOf(";");
			if (id < 0) {
				// last id without a trailing separator
				id = ids.length();
				// Appending the separator lets substring(id + 1) yield an empty string, which ends
				// the loop; a trailing ";" in the input ends it the same way, while ";;" looks up
				// an empty id.
				ids = ids + ";";
			}
			String idStr = ids.substring(0, id);
			ids = ids.substring(id + 1);
			XMLNode dragData = dataDictionary.findChildNode(idStr);
			if (dragData != null)
				selectedNodes.add(dragData);
		}
		return selectedNodes;

	}
}
