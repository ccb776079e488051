/*
 * Builds a four-column form for one data element (ID, name, kind, data type, default value and
 * description), fills it from an existing XML node and writes it back. The owner calls
 * setEditorProfile, setDataDictionary, setDataTypeDefNode and then setEditNode, in that order. The
 * order matters because setEditorProfile clears the kind combo, and setEditNode matches its
 * dataType against the items that setDataTypeDefNode added. isOK checks the input against the
 * dictionary, and getEditNode then copies the fields into the edited node, or into a fresh one
 * when none was given.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataElementEditPanel extends Composite {

	private Text dftValueText;
	private Combo dataTypeCombo;

	private Text dataPatternText;
	private Text dataTypeDocument;
	private Text dataFmtText;
	private Text lengthText;
	private Text dataTypeNameText;
	private Text dataTypeIDText;
	private Text documentText;
	private Text dataNameText;
	private Text dataIDText;
	private Combo dataClassicCombo;

	private Button secureFieldButton;

	private EditorProfile profile;
	private XMLNode dataDictionary;
	private XMLNode dataTypesNode;
	private XMLNode editNode;
	/**
	 * Its element children supply the choices in the data type combo.
	 */
	private XMLNode dataTypeDefNode;

	/**
	 * @param dataTypeDefNode
	 */
	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		this.dataTypeDefNode = dataTypeDefNode;
		
		// Clearing first means a second call replaces the list instead of appending to it.
		dataTypeCombo.removeAll();
		Vector childs = dataTypeDefNode.getChilds();
		if(childs==null || childs.size()==0)
			return;
		for(int i = 0;i<childs.size();i++){
			XMLNode childNode = (XMLNode)childs.elementAt(i);
			// Text children are not offered as types.
			if("#text".equals(childNode.getNodeName()))
				continue;
			// Each item is the id, a space and the optional name. For example, id int with name
			// Integer gives "int Integer", and with no name it gives "int ". That space is what
			// setDataTypeComboSelect and getDataTypeSelect use to locate the id.
			String itemText = childNode.getAttrValue("id")+" ";
			String name = childNode.getAttrValue("name");
			if(name!=null)
				itemText += name;
			dataTypeCombo.add(itemText);
		}
	}
	
	/**
	 * @param profile
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;		
		// "dataElement" is the only kind offered; a node given to setEditNode keeps its own. The
		// combo is read-only, so new nodes always get this name.
		dataClassicCombo.removeAll();
		dataClassicCombo.add("dataElement");
		dataClassicCombo.setText("dataElement");
	}

	/**
	 * @param node
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public DataElementEditPanel(Composite parent, int style,String fieldId) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		// Widgets fill the grid from left to right. ID and name share the first row, kind and data
		// type the second, and the default value the third. The description label and its box each
		// span a full row.
		gridLayout.numColumns = 4;
		setLayout(gridLayout);

		// ----DataID---
		Label dataIdLabel = new Label(this, SWT.NULL);
		dataIdLabel.setText(Messages.getString("DataDictionaryPanel.DataID__3")); //$NON-NLS-1$
		dataIDText = new Text(this, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 110;
		dataIDText.setLayoutData(gridData);
		// A preset ID from the dialog; setEditNode later overwrites it when the node has an id.
		if(fieldId!=null)
			dataIDText.setText(fieldId);
		// ----DataName----
		Label dataNameLabel = new Label(this, SWT.NULL);
		dataNameLabel
				.setText(Messages.getString("DataDictionaryPanel.Chinese_Name__4")); //$NON-NLS-1$
		dataNameText = new Text(this, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		dataNameText.setLayoutData(gridData);

		// ----DataClassic----
		Label dataClassicLabel = new Label(this, SWT.NULL);
		dataClassicLabel
				.setText(Messages.getString("DataDictionaryPanel.DataClassic__5")); //$NON-NLS-1$
		dataClassicCombo = new Combo(this, SWT.READ_ONLY);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		dataClassicCombo.setLayoutData(gridData);

		Label dataTypeLabel = new Label(this, SWT.NULL);
		dataTypeLabel
				.setText(Messages.getString("DataDictionaryPanel.DataType__6")); //$NON-NLS-1$

		// The combo is not read-only, so the user may also type a value. getDataTypeSelect then
		// yields an id only if the typed text contains a space.
		dataTypeCombo = new Combo(this, SWT.NULL);
		gridData = new GridData();
		dataTypeCombo.setLayoutData(gridData);

		// ----默认值----
		
		Label dftValueLabel = new Label(this,SWT.NULL);
		dftValueLabel.setText(Messages.getString("DataElementEditPanel.DefaultValue__1")); //$NON-NLS-1$
		dftValueText = new Text(this,SWT.BORDER);

				
		// ----文档----
		Label documentLabel = new Label(this, SWT.NULL);
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		documentLabel.setLayoutData(gridData);
		documentLabel
				.setText(Messages.getString("DataDictionaryPanel.Document_11")); //$NON-NLS-1$
		documentText = new Text(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		gridData.horizontalSpan = 4;
		documentText.setLayoutData(gridData);
	}

	/**
	 * @param dataType
	 */
	private void setDataTypeComboSelect(String dataType) {
		// A null or empty dataType clears the selection.
		if(dataType==null || dataType.length()==0){
			dataTypeCombo.setText("");
			return;
		}			
		// Matching on the id plus a space stops id int from selecting an item that starts with
		// integer. An id with no matching item also clears the combo.
		String itemText = dataType+" ";
		String[] items = dataTypeCombo.getItems();
		for(int i = 0;i<items.length;i++){
			String item = items[i];
			if(item.startsWith(itemText)){
				dataTypeCombo.setText(item);
				return;
			}
		}
		dataTypeCombo.setText("");
	}
	/**
	 * @return the id part of the selected data type, or null
	 */
	private String getDataTypeSelect() {
		String itemText = dataTypeCombo.getText();
		if(itemText==null || itemText.length()==0)
			return null;
		// Takes the text before the first space, so "int Integer" gives int. Typed text without a
		// space gives null.
		int idx = itemText.indexOf(' ');
		if(idx==-1)
			return null;
		return itemText.substring(0,idx);
	}

	/**
	 * @return boolean
	 */
	public boolean isOK() {
		String dataId = dataIDText.getText();
		String dataClassic = dataClassicCombo.getText();
		// Checks run in order and stop at the first failure, showing a warning each time: a
		// missing ID, then a missing kind, then a dictionary entry that already uses the ID.
		if (dataId.length() == 0) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("DataDictionaryPanel.Warning_50"), Messages.getString("DataDictionaryPanel.Please_input_the_DataID_filed_!_51")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} else if (dataClassic.length() == 0) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("DataDictionaryPanel.Warning_52"), Messages.getString("DataDictionaryPanel.Please_select_a_data_field_type_!_53")); // 请选择数字字典字段的类型！//$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// When editing, finding the edited node itself under its ID is allowed. For example,
		// renaming element A to B fails only if another node already has id B. For a new element,
		// any match counts as a duplicate.
		XMLNode aNode = dataDictionary.findChildNode(dataId);
		if (editNode != null && aNode != null && editNode != aNode) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("DataDictionaryPanel.Warning_55"), Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56")); // 数据字段标强重复//$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} else if (editNode == null && aNode != null) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("DataDictionaryPanel.Warning_55"), Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56")); // 数据字段标强重复//$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	/**
	 * @param editNode The editNode to set.
	 */
	public void setEditNode(XMLNode editNode) {
		// Any exception stops filling the remaining fields without notice. A missing "id" leaves
		// the ID field empty. The kind combo stays disabled once setText runs.
		try {
			this.editNode = editNode;
			// Adds the node's own kind when it is not already offered, so a node other than
			// dataElement still shows its name.
			if (dataClassicCombo.indexOf(editNode.getNodeName()) < 0)
				dataClassicCombo.add(editNode.getNodeName());
			dataClassicCombo.setText(editNode.getNodeName());
			dataClassicCombo.setEnabled(false);
			if (editNode.getAttrValue("id") != null)
				dataIDText.setText(editNode.getAttrValue("id")); //$NON-NLS-1$
			if (editNode.getAttrValue("label") != null)
				dataNameText.setText(editNode.getAttrValue("label")); //$NON-NLS-1$
			if (editNode.getAttrValue("desc") != null)
				documentText.setText(editNode.getAttrValue("desc")); //$NON-NLS-1$
			if (editNode.getAttrValue("defaultValue") != null) { //$NON-NLS-1$
				dftValueText.setText(editNode.getAttrValue("defaultValue")); //$NON-NLS-1$
			}
			
			setDataTypeComboSelect(editNode.getAttrValue("dataType"));

		} catch (Exception exc) {
		}

	}

	/**
	 * @return Returns the editNode.
	 */
	public XMLNode getEditNode() {
		// Edits the given node in place, so the caller's node changes as soon as this runs. With
		// no node set, a new one is built from the form.
		XMLNode editNode = this.editNode;
		if (editNode == null)
			editNode = new XMLNode();
		String dataId = dataIDText.getText();
		String dataClassic = dataClassicCombo.getText();

		editNode.setNodeName(dataClassic);
		editNode.setAttrValue("id", dataId); //$NON-NLS-1$
		editNode.setAttrValue("label", dataNameText.getText()); //$NON-NLS-1$
		editNode.setAttrValue("defaultValue", dftValueText.getText());
		editNode.setAttrValue("desc", documentText.getText()); //$NON-NLS-1$
		// dataType is the id part of the combo text, or null when nothing usable is selected.
		editNode.setAttrValue("dataType",getDataTypeSelect());
		return editNode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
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
}
