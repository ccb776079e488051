/*
 * Form for one data element's id, label, class, data type, default value and description, read
 * from and written back to an XMLNode. setDataTypeDefNode fills the type combo with "id name"
 * entries and setEditorProfile fills the class combo. Both must run before setEditNode so that the
 * node's values can be selected. isOK checks the required fields and id uniqueness against the
 * dictionary, and getEditNode then writes the fields into the edited node, or into a new one when
 * none was set.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;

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

	private org.eclipse.swt.widgets.Text dataFmtText;

	private org.eclipse.swt.widgets.Text lengthText;

	private Text dataTypeNameText;

	private org.eclipse.swt.widgets.Text dataTypeIDText;

	private org.eclipse.swt.widgets.Text documentText;

	private org.eclipse.swt.widgets.Text dataNameText;

	private org.eclipse.swt.widgets.Text dataIDText;

	private Combo dataClassicCombo;

	private Button secureFieldButton;

	/** 此编辑版支持的类库类型 */
	private EditorProfile profile;

	/** 此编辑版支持的本文件所基于的 data Dictionary */
	private XMLNode dataDictionary;

	/** 与本编辑版相关的数据类型节点 */
	private XMLNode dataTypesNode;

	/** 编辑的节点 */
	private XMLNode editNode;

	/**
	 * Node whose non-text children are the selectable data types.
	 */
	private XMLNode dataTypeDefNode;

	public void setDataTypeDefNode(XMLNode node) {
		dataTypeDefNode = node;

		// Old entries are cleared so repeated calls do not accumulate duplicates.
		dataTypeCombo.removeAll();

		Vector childs = dataTypeDefNode.getChilds();
		if (childs == null || childs.size() == 0)
			return;

		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;

			// Each entry is the type id, a space and the name, e.g. id "str" with name "String"
			// gives "str String"; a type without a name gives "str ". The space is what
			// getDataTypeSelect and setDataTypeComboSelect rely on.
			String s = aNode.getAttrValue("id") + " ";
			String name = aNode.getAttrValue("name");
			if (name != null)
				s += name;

			dataTypeCombo.add(s);
		}
	}

	public void setEditorProfile(EditorProfile p) {
		profile = p;

		Vector catalogs = profile.getCagalogs();

		// Only catalogs flagged for the tool panel contribute element names, in catalog order and
		// with any duplicates kept.
		for (int i = 0; i < catalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) catalogs.elementAt(i);
			if (catalog.getShowInToolPanel()) {
				Vector elements = catalog.getElements();
				for (int k = 0; k < elements.size(); k++) {
					Element e = (Element) elements.elementAt(k);
					dataClassicCombo.add(e.getElementName());
				}
			}
		}

		// dataElement is the preset class for new elements; setEditNode replaces it with the
		// edited node's tag name.
		dataClassicCombo.setText("dataElement");
	}

	public void setDataDictionary(XMLNode d) {
		dataDictionary = d;
	}

	/**
	 * Label/field pairs are laid out in a four-column grid, two pairs per row, and the description
	 * label and text span the full width. A non-null fieldId prefills the id.
	 */
	public DataElementEditPanel(Composite parent, int style,String fieldId) {
		super(parent, style);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 4;
		this.setLayout(gridLayout2);
		Label dataIDLabel = new Label(this, SWT.NONE);
		dataIDLabel.setText(Messages.getString("DataDictionaryPanel.DataID__3"));

		dataIDText = new Text(this, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 110;
		dataIDText.setLayoutData(gridData);
		if(fieldId!=null)
			dataIDText.setText(fieldId);

		Label dataNameLabel = new Label(this, SWT.NONE);
		dataNameLabel.setText(Messages.getString("DataDictionaryPanel.Chinese_Name__4"));

		dataNameText = new Text(this, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		dataNameText.setLayoutData(gridData);

		Label dataClassicLabel = new Label(this, SWT.NONE);
		dataClassicLabel.setText(Messages.getString("DataDictionaryPanel.DataClassic__5"));

		dataClassicCombo = new Combo(this, SWT.READ_ONLY);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		dataClassicCombo.setLayoutData(gridData);

		Label dataTypeLabel = new Label(this, SWT.NONE);
		dataTypeLabel.setText(Messages.getString("DataDictionaryPanel.DataType__6"));

		// The type combo is editable, so typed text without a space gives no data type in
		// getDataTypeSelect.
		dataTypeCombo = new Combo(this, SWT.NONE);
		gridData = new GridData();
		dataTypeCombo.setLayoutData(gridData);

		Label dftValueLabel = new Label(this, SWT.NONE);
		dftValueLabel.setText(Messages.getString("DataElementEditPanel.DefaultValue__1"));

		dftValueText = new Text(this, SWT.BORDER);

		Label documentLabel = new Label(this, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		documentLabel.setLayoutData(gridData);
		documentLabel.setText(Messages.getString("DataDictionaryPanel.Document_11"));

		documentText = new Text(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		gridData.horizontalSpan = 4;
		documentText.setLayoutData(gridData);

	}

	/**
	 * Matches on the prefix "id " so that id "str" does not select an entry such as "string Text".
	 * A null, empty or unmatched id clears the text.
	 */
	private void setDataTypeComboSelect(String id) {
		if (id == null || id.length() == 0) {
			dataTypeCombo.setText("");
		} else {
			id += " ";

			String items[] = dataTypeCombo.getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].startsWith(id)) {
					dataTypeCombo.setText(items[i]);
					return;
				}
			}

			dataTypeCombo.setText("");
		}
	}

	/**
	 * Returns the text before the first space, e.g. "str String" gives "str". Empty text or text
	 * without a space gives null, which getEditNode stores as dataType.
	 */
	private String getDataTypeSelect() {
		String s = dataTypeCombo.getText();
		if (s == null)
			return null;
		if (s.length() == 0)
			return null;

		int p = s.indexOf(' ');
		if (p == -1)
			return null;

		return s.substring(0, p);
	}

	/**
	 * Warns and returns false at the first failing check: empty id, empty class, or an id already
	 * in the dictionary. When editing, finding the edited node itself is allowed, so keeping the
	 * same id passes; for a new element any match fails. The dictionary must be set, since
	 * findChildNode is called on it unconditionally.
	 */
	public boolean isOK() {
		String id = dataIDText.getText();
		String dClassic = dataClassicCombo.getText();

		if (id.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("DataDictionaryPanel.Warning_50"), Messages.getString("DataDictionaryPanel.Please_input_the_DataID_filed_!_51"));
			return false;
		}
		if (dClassic.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("DataDictionaryPanel.Warning_52"), Messages.getString("DataDictionaryPanel.Please_select_a_data_field_type_!_53"));
			return false;
		}
		XMLNode aNode = dataDictionary.findChildNode(id);

		if (editNode != null && aNode != null && editNode != aNode) {
			MessageDialog.openWarning(getShell(), Messages.getString("DataDictionaryPanel.Warning_55"), Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56"));
			return false;
		}

		if (editNode == null && aNode != null) {
			MessageDialog.openWarning(getShell(), Messages.getString("DataDictionaryPanel.Warning_55"), Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56"));
			return false;
		}

		return true;
	}

	/**
	 * 设置被编辑的节点
	 * 
	 * @param node --
	 *            要编辑的节点
	 */
	public void setEditNode(XMLNode node) {
		// editNode is assigned first, so it is kept even if filling fails; any exception, such as
		// from a null node, is swallowed and leaves the fields filled so far.
		try {
			editNode = node;

			dataClassicCombo.setText(node.getNodeName());
			// The class is locked while editing; getEditNode still writes the same tag name back.
			dataClassicCombo.setEnabled(false);

			// Null attributes leave a field as it is, because SWT Text.setText rejects null.
			if (node.getAttrValue("id") != null)
				dataIDText.setText(node.getAttrValue("id"));
			if (node.getAttrValue("label") != null)
				dataNameText.setText(node.getAttrValue("label"));

			if (node.getAttrValue("desc") != null)
				documentText.setText(node.getAttrValue("desc"));

			if (node.getAttrValue("defaultValue") != null)
				dftValueText.setText(node.getAttrValue("defaultValue"));
			
			setDataTypeComboSelect(node.getAttrValue("dataType"));
		} catch (Exception e) {};
	}

	public XMLNode getEditNode() {
		XMLNode node;

		// When editing, the existing node is changed in place and returned; only a new element
		// gets a fresh XMLNode.
		if (editNode == null)
			node = new XMLNode();
		else
			node = editNode;

		String id = dataIDText.getText();
		String dClassic = dataClassicCombo.getText();

		node.setNodeName(dClassic);

		// Every attribute is written, so a field left empty is stored as an empty string, not
		// removed.
		node.setAttrValue("id", id);
		node.setAttrValue("label", dataNameText.getText());
		node.setAttrValue("defaultValue", dftValueText.getText());
		node.setAttrValue("desc", documentText.getText());

		node.setAttrValue("dataType", getDataTypeSelect());

		return node;
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
