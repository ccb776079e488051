/*
 * Form for one data dictionary element, laid out as label and field pairs in a four-column grid:
 * ID, label, element kind, data type, default value, secure flag and description. The element-kind
 * combo is filled from the editor profile, and the type combo from the data type definition node.
 * setEditNode copies a node's attributes into the fields, isOK validates the fields, and
 * getEditNode writes them back into the edited node or into a new one. Type items have the form
 * "id name", and the id is recovered as the text before the first space.
 */
package com.obmerex.ide.plugin.views.dataDict;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.Messages;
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

/**
 * Panel for setting up a data field of the data dictionary.
 *
 */
public class DataEditPanel extends Composite {
	private Text dftValueText; 
	
	private Combo dataTypeCombo;

	private Text documentText; // Document

	private Text dataNameText; // DataName
	private Text dataIDText; // DataID

	private Combo dataClassicCombo;
	
	private Button secureFieldButton;
	
	private EditorProfile profile;
	
	private XMLNode dataDictionary;
	
	private XMLNode dataTypesNode;
	
	private XMLNode editNode;
	
	private XMLNode dataTypeDefNode;
	
	/**
	 * Replaces the combo items with one entry per non-text child. For example, id="int" with
	 * name="Integer" gives "int Integer", and a child without a name gives "int ".
	 */
	public void setDataTypeDefNode(XMLNode node){
		dataTypeDefNode = node;
		dataTypeCombo.removeAll();
		Vector childs = dataTypeDefNode.getChilds();
		if(childs == null || childs.size() == 0){//if no define data type ,do nothing.
			return;
		}
		for(int i = 0;i < childs.size(); i++){
			XMLNode childNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(childNode.getNodeName()))//skip text nodes
				continue;
			String item = childNode.getAttrValue("id") + " ";
			String name = childNode.getAttrValue("name");
			if(name != null)
				item += name;
			dataTypeCombo.add(item);
		}
	}
	
	/**
	 * Adds the element names of every catalog shown in the tool panel to the element-kind combo.
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile= profile; 
		Vector elementCatalogs = profile.getCagalogs();
		for(int i = 0;i < elementCatalogs.size(); i++){
			ElementCatalog catalog = (ElementCatalog)elementCatalogs.elementAt(i);
			//only catalogs shown in the tool panel are offered
			if(catalog.getShowInToolPanel() == true){
				Vector elements = catalog.getElements();
				for(int k = 0;k < elements.size(); k++){
					Element element = (Element)elements.elementAt(k);
					dataClassicCombo.add(element.getElementName());
				}
				
			}
		}
		// A read-only combo only accepts setText when the text matches an item, so dataElement is
		// preselected only if some catalog offers it.
		dataClassicCombo.setText("dataElement");
	}
	
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
	}

	/**
	 * Row layout: ID and name, then element kind and data type, then default value with the secure
	 * check box spanning two columns, then the description label and text box each spanning all
	 * four columns.
	 */
	public DataEditPanel(Composite parent, int style) {
		super(parent, style);
		
		GridLayout labelLayout = new GridLayout();
		labelLayout.numColumns = 4;
		setLayout(labelLayout);
		
		Label dataIDLabel = new Label(this,SWT.NULL);
		dataIDLabel.setText(Messages.getString("DataDictionaryPanel.DataID__3"));
		dataIDText = new Text(this,SWT.BORDER);
		GridData data = new GridData();
		data.widthHint = 110;
		dataIDText.setLayoutData(data);
		
		Label dataNameLabel = new Label(this,SWT.NULL);
		dataNameLabel.setText(Messages.getString("DataDictionaryPanel.Chinese_Name__4"));
		dataNameText = new Text(this,SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		dataNameText.setLayoutData(data);

		Label dataClassicLabel = new Label(this,SWT.NULL);
		dataClassicLabel.setText(Messages.getString("DataDictionaryPanel.DataClassic__5"));
		dataClassicCombo = new Combo(this, SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		dataClassicCombo.setLayoutData(data);

		Label dataTypeLabel = new Label(this,SWT.NULL);
		dataTypeLabel.setText(Messages.getString("DataDictionaryPanel.DataType__6"));
		// Unlike the element-kind combo, this one is editable, so typed text without a space makes
		// getDataTypeSelect return null.
		dataTypeCombo = new Combo(this,SWT.NULL);
		data = new GridData();
		dataTypeCombo.setLayoutData(data);
		
		Label dftValueLabel = new Label(this,SWT.NULL);
		dftValueLabel.setText(Messages.getString("DataElementEditPanel.DefaultValue__1"));
		dftValueText = new Text(this,SWT.BORDER);
		
		secureFieldButton = new Button(this,SWT.CHECK);
		secureFieldButton.setText(Messages.getString("DataDictionaryPanel.secureButtonLabel"));  //$NON-NLS-1$
		data = new GridData(SWT.NONE);
		data.horizontalSpan = 2;
		secureFieldButton.setLayoutData(data);
		
		Label documentLabel = new Label(this,SWT.NULL);
		data = new GridData();
		data.horizontalSpan = 4;
		documentLabel.setLayoutData(data);
		documentLabel.setText(Messages.getString("DataDictionaryPanel.Document_11"));
		
		documentText = new Text(this,SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 40;
		data.horizontalSpan = 4;
		documentText.setLayoutData(data);
	}
	
	/**
	 * Matches items by the prefix "id " so that similar ids stay apart. For example, "int" does
	 * not select "integer Integer". A null, empty or unknown id clears the combo.
	 */
	private void setDataTypeComboSelect(String dataTypeId){
		if(dataTypeId == null || dataTypeId.length() == 0){
			dataTypeCombo.setText("");
			return;
		}
		String item = dataTypeId + " ";
		String[] itemsArray = dataTypeCombo.getItems();
		for(int i = 0;i < itemsArray.length; i++){
			if(itemsArray[i].startsWith(item)){
				dataTypeCombo.setText(itemsArray[i]);
				return;
			}
		}
		dataTypeCombo.setText("");
	}
	
	/**
	 * For "int Integer" this returns "int". For empty text, or text with no space, it returns
	 * null.
	 */
	private String getDataTypeSelect(){
		String item = dataTypeCombo.getText();
		if(item == null || item.length() == 0)
			return null;
		int index = item.indexOf(' ');
		if(index == -1)
			return null;
		return item.substring(0, index);
	}
	
	/**
	 * Checks in order: a non-empty ID, a chosen element kind, and an ID not already used. Each
	 * failure shows a warning and returns false.
	 */
	public boolean isOK(){
		boolean ok = true;
		String dataId = dataIDText.getText();
		String dataClassic = dataClassicCombo.getText();
		//		check the data ID
		if (dataId.length() == 0) {
			MessageDialog.openWarning(this.getShell(),Messages.getString("DataDictionaryPanel.Warning_50"), Messages.getString("DataDictionaryPanel.Please_input_the_DataID_filed_!_51"));
			return false;
		}
		//		check the data type
		else if (dataClassic.length() == 0) {
			MessageDialog.openWarning(this.getShell(), Messages.getString("DataDictionaryPanel.Warning_52"), Messages.getString("DataDictionaryPanel.Please_select_a_data_field_type_!_53"));
			return false;
		}
		//		check whether the data ID is already used
		XMLNode existingNode = dataDictionary.findChildNode(dataId);
		// A node found for the ID counts as a duplicate unless it is the very node being edited,
		// which is compared by reference. So keeping the same ID while editing passes, but reusing
		// an existing ID for a new element fails.
		if (editNode != null&& existingNode != null&& editNode != existingNode) {
			ok= false;
		}
		else if (editNode == null&& existingNode != null) {
			ok = false;
		}
		if (!ok) {
			MessageDialog.openWarning(this.getShell(), Messages.getString("DataDictionaryPanel.Warning_55"), Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56"));
			return false;
		}
		return true;
	}
	
	/**
	 * When node is null, getNodeName throws and the catch ends the call. editNode is then null,
	 * and the element-kind combo stays enabled for a new element.
	 */
	public void setEditNode(XMLNode node) {
		try{
			editNode = node;
			String nodeName = editNode.getNodeName();
			
			dataClassicCombo.setText(nodeName);
			// Disabled so that the element kind of an existing node cannot be changed.
			dataClassicCombo.setEnabled(false);
			String isSecureField = editNode.getAttrValue("isSecureField");
			if("true".equals(isSecureField)){
				secureFieldButton.setSelection(true);
			}
			else{
				secureFieldButton.setSelection(false);
			}
			// SWT rejects a null text. If "id" is missing, the ID field stays empty.
			if(editNode.getAttrValue("id") != null)
				dataIDText.setText(editNode.getAttrValue("id"));
			if(editNode.getAttrValue("label") != null)
				dataNameText.setText(editNode.getAttrValue("label"));
			if(editNode.getAttrValue("desc") != null)
				documentText.setText(editNode.getAttrValue("desc"));
			if(editNode.getAttrValue("defaultValue") != null){
				dftValueText.setText(editNode.getAttrValue("defaultValue"));
			}
			setDataTypeComboSelect(editNode.getAttrValue("dataType"));
		}catch(Exception ex){
		}
	}
	
	/**
	 * Writes the fields into the edited node in place. If no node is being edited, each call
	 * builds a new XMLNode. dataType may be set to null, and isSecureField is stored as "true" or
	 * "false".
	 */
	public XMLNode getEditNode() {
		XMLNode dataElmNode = editNode;
		if(dataElmNode == null)
			dataElmNode = new XMLNode();
		String dataId = dataIDText.getText();
		String dataClassic = dataClassicCombo.getText();
		dataElmNode.setNodeName(dataClassic);
		dataElmNode.setAttrValue("id", dataId);	
		dataElmNode.setAttrValue("label", dataNameText.getText());
		dataElmNode.setAttrValue("defaultValue",dftValueText.getText());
		dataElmNode.setAttrValue("desc", documentText.getText());
		dataElmNode.setAttrValue("dataType", getDataTypeSelect());
		dataElmNode.setAttrValue("isSecureField", String.valueOf(secureFieldButton.getSelection()));	
		return dataElmNode;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so that SWT's subclassing check does not reject this class.
	 */
	protected void checkSubclass() {
		
	}
}
