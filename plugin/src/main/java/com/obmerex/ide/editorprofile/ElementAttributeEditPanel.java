/*
 * Provides an SWT form for viewing and editing one ElementAttribute that belongs to an Element.
 * The constructor builds a four-column grid of labels, text fields and combos. A nested composite
 * holds the value list, editor class and two formula fields, each with a button that opens a
 * dialog and writes back any non-null result. setElementAttribute copies the attribute's
 * properties into the widgets. updateAttribute checks the ID and writes the widget contents back
 * into the same object, turning empty text into null. setElement must come before updateAttribute
 * or a formula edit, because both read the element's attribute list.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.DefinedClassSelectDialog;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Overriding checkSubclass below is what lets this class extend Composite, which SWT otherwise
 * rejects.
 */
public class ElementAttributeEditPanel extends Composite{

	// GUI component
	private Text descText;
	private Table attrListTable;
	private Combo attrTypeCombo;
	Text editorClassText;
	Text valueListText;
	private Text dftValueText;
	private Combo editableCombo;
	private Combo mustInputCombo;
	private Text attrNameText;
	private Text attrIDText;
	Text enableFormulaText;
	Text mustInputFormulaText;
	
	/**
	 * The object being edited in place; updateAttribute mutates it directly rather than building a
	 * copy, so the caller sees changes without a return value.
	 */
	private ElementAttribute attribute;
	/**
	 * Owner of the edited attribute; its attribute list is both the duplicate-ID check set and the
	 * attribute definitions handed to the formula dialog.
	 */
	private Element element;
	
	Vector contentChangedListeners;


	public ElementAttributeEditPanel(Composite parent, int style ) {

		super(parent, style);

		GridLayout layout =  new GridLayout();
		// Four columns let each row hold two label/field pairs, e.g. ID and name side by side.
		layout.numColumns = 4;
		setLayout(layout);

		Label attributesLabel = new Label( this, SWT.NONE );
		GridData labelGridData = new GridData();
		labelGridData.horizontalSpan = 4;
		attributesLabel.setLayoutData(labelGridData);
		attributesLabel.setText(Messages.getString("ElementAttributePanel.Attributes_settings_1"));
		

		Label attrIdLabel = new Label(this, SWT.NONE);
		attrIdLabel.setText(Messages.getString("ElementAttributePanel.Attribute_ID__2"));
		attrIDText = new Text(this, SWT.BORDER);
		GridData attrIdGridData = new GridData();
		attrIDText.setLayoutData(attrIdGridData);

		Label attrNameLabel = new Label(this, SWT.NONE);
		attrNameLabel.setText(Messages.getString("ElementAttributePanel.Attribute_Name__3"));
		attrNameText = new Text(this, SWT.BORDER);
		GridData attrNameGridData = new GridData();
		attrNameText.setLayoutData(attrNameGridData);

		Label mustSetLabel = new Label(this, SWT.NONE);
		mustSetLabel.setText(Messages.getString("ElementAttributePanel.Must_Input__4"));

		// Entry order matters: index 0 is "true" and index 1 is "false", which setElementAttribute
		// relies on when selecting. The combo is not read-only, so typed text also reaches
		// updateAttribute.
		mustInputCombo = new Combo( this, SWT.NONE );
		mustInputCombo.add("true");
		mustInputCombo.add("false");

		Label editableLabel = new Label(this, SWT.NONE);
		editableLabel.setText(Messages.getString("ElementAttributePanel.Editable__7"));
		editableCombo = new Combo( this, SWT.NONE );
		editableCombo.add("true");
		editableCombo.add("false");

		Label attrTypeLabel = new Label(this, SWT.NONE);
		attrTypeLabel.setText(Messages.getString("ElementAttributePanel.Attribute_Type__10"));
		// Read-only, with an empty first entry meaning "no type"; updateAttribute stores null for
		// it.
		attrTypeCombo = new Combo( this, SWT.READ_ONLY );
		GridData attrTypeGridData = new GridData();
		attrTypeGridData.widthHint = 115;
		attrTypeCombo.setLayoutData(attrTypeGridData);
		attrTypeCombo.add("");
		attrTypeCombo.add("int");
		attrTypeCombo.add("boolean");
		attrTypeCombo.add("String");
		attrTypeCombo.add("float");
		attrTypeCombo.select(0);

		Label dftValueLabel = new Label(this, SWT.NONE);
		dftValueLabel.setText(Messages.getString("EditorProfileEditPanel.defaultValue"));
		dftValueText = new Text(this, SWT.BORDER);
		GridData dftValueGridData = new GridData(GridData.FILL_HORIZONTAL);
		dftValueText.setLayoutData(dftValueGridData);

		// Spans the whole outer row and has its own four-column grid: label, a text spanning two
		// columns, then a button.
		Composite composite = new Composite(this, SWT.NONE);
		GridData compositeGridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeGridData.horizontalSpan = 4;
		composite.setLayoutData(compositeGridData);
		GridLayout compositeLayout =  new GridLayout();
		compositeLayout.numColumns = 4;
		composite.setLayout(compositeLayout);
		{


			Label valueListLabel = new Label(composite, SWT.NONE);
			valueListLabel.setText(Messages.getString("ElementAttributePanel.Value_List__15"));
			valueListText = new Text(composite, SWT.BORDER);
			GridData valueListGridData = new GridData(GridData.FILL_HORIZONTAL);
			valueListGridData.horizontalSpan = 2;
			valueListText.setLayoutData(valueListGridData);

			Button valueListButton = new Button(composite, SWT.NONE);

			valueListButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					try{				
						// A null result from the dialog leaves the field's text unchanged;
						// otherwise the returned string replaces it.
						ValueListEditorDialog dia = new ValueListEditorDialog(getShell(), SWT.NONE);
						String valueListStr = valueListText.getText();
						valueListStr = dia.open(valueListStr);
						if (valueListStr != null)
						valueListText.setText(valueListStr);					
					}catch(Exception ex){}
				}
			});
			GridData valueListButtonGridData = new GridData();
			valueListButtonGridData.widthHint = 64;
			valueListButton.setLayoutData(valueListButtonGridData);
			valueListButton.setText(Messages.getString("ElementAttributePanel.Edit_16"));

			Label editorClassLabel = new Label(composite, SWT.NONE);
			editorClassLabel.setText(Messages.getString("ElementAttributePanel.Edit_Class__17"));
			editorClassText = new Text(composite, SWT.BORDER);
			GridData editorClassGridData = new GridData(GridData.FILL_HORIZONTAL);
			editorClassGridData.horizontalSpan = 2;
			editorClassText.setLayoutData(editorClassGridData);
			

			Button editorClassButton = new Button(composite, SWT.NONE);
			editorClassButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				}
			});
			GridData editorClassButtonGridData = new GridData();
			editorClassButtonGridData.widthHint = 63;
			editorClassButton.setLayoutData(editorClassButtonGridData);
			editorClassButton.setText(Messages.getString("ElementAttributePanel.>>_18"));
			editorClassButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Uses the definedClassType in effect at click time, so setDefinedClassType
					// may be called any time after construction. A null result keeps the current
					// class name.
					DefinedClassSelectDialog dlg = new DefinedClassSelectDialog(getShell());
					dlg.setDefinedClassType(definedClassType);
					String result = dlg.open("propertyEditor");
					if (result != null) {
						editorClassText.setText(result);
					}
				}
			});

			Label enableLabel = new Label(composite, SWT.NONE);
			enableLabel.setText(Messages.getString("ElementAttrPanel.Enable_Formula"));
			enableFormulaText = new Text(composite, SWT.BORDER);
			GridData enableFormulaGridData = new GridData(GridData.FILL_HORIZONTAL);
			enableFormulaGridData.horizontalSpan = 2;
			enableFormulaText.setLayoutData(enableFormulaGridData);

			Button enableFormulaButton = new Button(composite, SWT.NONE);

			enableFormulaButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					// The current text seeds the formula dialog; a null return leaves the field as
					// it was.
					String formulaStr = enableFormulaText.getText();
					formulaStr = editFormula(formulaStr);
					if (formulaStr != null) enableFormulaText.setText(formulaStr);				
				}
			});
			GridData enableButtonGridData = new GridData();
			enableButtonGridData.widthHint = 63;
			enableFormulaButton.setLayoutData(enableButtonGridData);
			enableFormulaButton.setText(Messages.getString("ElementAttributePanel.Edit_16"));

			Label mustInputLabel = new Label(composite, SWT.NONE);
			mustInputLabel.setText(Messages.getString("ElementAttrPanel.MustInput_Formula"));
			mustInputFormulaText = new Text(composite, SWT.BORDER);
			GridData mustInputFormulaGridData = new GridData(GridData.FILL_HORIZONTAL);
			mustInputFormulaGridData.horizontalSpan = 2;
			mustInputFormulaText.setLayoutData(mustInputFormulaGridData);

			Button mustInputFormulaButton = new Button(composite, SWT.NONE);

			mustInputFormulaButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					// Same flow as the enable formula button, but for the must-input formula
					// field.
					String formulaStr = mustInputFormulaText.getText();
					formulaStr = editFormula(formulaStr);
					if (formulaStr != null) mustInputFormulaText.setText(formulaStr);				
				}
			});
			GridData mustInputButtonGridData = new GridData();
			mustInputButtonGridData.widthHint = 63;
			mustInputFormulaButton.setLayoutData(mustInputButtonGridData);
			mustInputFormulaButton.setText(Messages.getString("ElementAttributePanel.Edit_16"));

		}


		Label descLabel = new Label( this, SWT.NONE );
		GridData descLabelGridData = new GridData();
		descLabelGridData.horizontalSpan = 4;
		descLabel.setLayoutData(descLabelGridData);
		descLabel.setText(Messages.getString("ElementAttributePanel.Description__19"));

		// FILL_BOTH on a full-width row gives the description all leftover space when the panel
		// grows.
		descText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData descGridData = new GridData(GridData.FILL_BOTH);
		descGridData.horizontalSpan = 4;
		descText.setLayoutData(descGridData);


	}


	/**
	 * Returns false after a warning, with the attribute untouched, when the ID is empty or already
	 * used by another attribute of the element; otherwise writes every field and returns true.
	 * Example: the element has attributes "a" and "b", "b" is being edited and "a" is typed. The
	 * loop meets candidate "a", which is a different object, so it warns and returns false.
	 * Keeping "b" passes, because that candidate is the edited object itself.
	 */
	public boolean updateAttribute() {
		String attrId = attrIDText.getText();
		if ( attrId.length() == 0 ) {
			MessageDialog.openWarning(getShell(), Messages.getString("ElementAttributePanel.Warning_5"), 
					Messages.getString("ElementAttributePanel.Please_input_proper_Attribute_ID_!_6"));
			return false;
		}
		
		ElementAttribute attr = attribute;
		// A null attribute list skips the duplicate check entirely. The element itself must be
		// set, or getAttributes cannot be reached.
		for ( int i = 0; element.getAttributes()!= null && i < element.getAttributes().size();i ++ ){
			ElementAttribute candidate = ( ElementAttribute ) element.getAttributes().elementAt(i);
			if ( attrId.equals(candidate.getAttrID()) && candidate != attr) {
				MessageDialog.openWarning(getShell(), Messages.getString("ElementAttributePanel.Warning_7"), 
						Messages.getString("ElementAttributePanel.Duplicated_Attribute_ID_!_8"));
				return false;
			}
		}
		
		// Every check is done before this point, so no partial write can be left behind by a later
		// rejection.
		attr.setAttrID(attrId);
		String attrName = attrNameText.getText();		
		if ( attrName.length() > 0 ) attr.setAttrName(attrName);
		else attr.setAttrName(null);
		
		String mustInput = mustInputCombo.getText();
		// Only the exact text "true" sets the flag; "True", an empty string or anything else typed
		// gives false.
		if ("true".equals(mustInput)) attr.setMustSet(true);
		else attr.setMustSet(false);
		
		String editable = editableCombo.getText();
		// The reverse default from must input: editable stays true unless the text is exactly
		// "false".
		if ("false".equals(editable)) attr.setEditable(false);
		else attr.setEditable(true);
		
		String attrType = attrTypeCombo.getText();
		// Empty text, the combo's first entry, is stored as null rather than as an empty type
		// name.
		if ( attrType.length() > 0 ) attr.setAttrType(attrType);
		else attr.setAttrType(null);
		
		String defaultValue = dftValueText.getText();
		if ( defaultValue.length() > 0 ) attr.setDefaultValue(defaultValue);
		else attr.setDefaultValue((String)null);
		
		String enableFormula = enableFormulaText.getText();
		if ( enableFormula.length() > 0 ) attr.setEnableFormula(enableFormula);
		else attr.setEnableFormula(null);
		
		String mustInputFormula = mustInputFormulaText.getText();
		if ( mustInputFormula.length() > 0 ) attr.setMustInputFormula(mustInputFormula);
		else attr.setMustInputFormula(null);
		
		String valueList = valueListText.getText();
		// The value list is stored as the raw string from the field or the value list dialog, or
		// null when empty.
		if ( valueList.length() > 0 ) attr.setValueListStr(valueList);
		else attr.setValueListStr(null);
		
		String editorClass = editorClassText.getText();
		if ( editorClass.length() > 0 ) attr.setAttrEditorClass(editorClass);
		else attr.setAttrEditorClass(null);
		
		String desc = descText.getText();
		if ( desc.length() > 0 ) attr.setDocument(desc);
		else attr.setDocument(null);


		return true;
	}


	/**
	 * With null, the field is cleared but the widgets keep whatever they showed before, and a
	 * later updateAttribute would then have no object to write into. Null properties are shown as
	 * empty text.
	 */
	public void setElementAttribute(ElementAttribute attribute) {
		this.attribute = attribute;

		ElementAttribute attr = attribute;
		if ( attribute == null ) {
			return;
		}
		
		if (attr.getAttrID() != null ) attrIDText.setText(attr.getAttrID());
		else attrIDText.setText("");
		if ( attr.getAttrName() != null ) attrNameText.setText(attr.getAttrName());
		else attrNameText.setText("");
		// Index 0 is "true" and index 1 is "false", matching the order in which the constructor
		// added them.
		if (attr.getMustSet() ) mustInputCombo.select(0);
		else mustInputCombo.select(1);
		
		// Selects "true" or "false" for the editable flag, by the same index order as the
		// must-input combo.
		if (attr.getEditable()) editableCombo.select(0);
		else editableCombo.select(1);
		
		// A type that is not one of the five entries is added to the combo first, so it can be
		// selected and is kept on update.
		if (attr.getAttrType() != null && attrTypeCombo.indexOf(attr.getAttrType()) < 0) attrTypeCombo.add(attr.getAttrType());
		if (attr.getAttrType() != null ) attrTypeCombo.select(attrTypeCombo.indexOf(attr.getAttrType()));
		else attrTypeCombo.select(0);
		
		// Empty text here round-trips to a null default value through updateAttribute.
		if (attr.getDefaultValue() != null ) dftValueText.setText(attr.getDefaultValue());
		else dftValueText.setText("");
		
		if (attr.getValueListStr() != null ) valueListText.setText(attr.getValueListStr());
		else valueListText.setText("");
		
		if (attr.getMustInputFormula() != null ) mustInputFormulaText.setText(attr.getMustInputFormula());
		else mustInputFormulaText.setText("");
		
		if (attr.getEnableFormula() != null ) enableFormulaText.setText(attr.getEnableFormula());
		else enableFormulaText.setText("");
		
		if (attr.getAttrEditorClass() != null ) editorClassText.setText(attr.getAttrEditorClass());
		else editorClassText.setText("");
		
		if (attr.getDocument() != null ) descText.setText(attr.getDocument());
		else descText.setText("");
	}


	private void clearAttribute() {
		attrIDText.setText("");
		attrNameText.setText("");
		mustInputCombo.select(1);
		editableCombo.select(1);
		attrTypeCombo.select(0);
		dftValueText.setText("");
		valueListText.setText("");
		editorClassText.setText("");
		descText.setText("");
		mustInputFormulaText.setText("");
		enableFormulaText.setText("");
	}


	public void dispose() {
		super.dispose();
		
	}


	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Opens the formula dialog with the element's attributes, the given formula and the function
	 * profile and node as currently set. It returns the dialog's result as a String. Callers treat
	 * null as "keep the old formula", so the return value decides whether the field changes.
	 */
	final String editFormula(String formulaStr) {
		
		AttrFormulaEditDialog dialog = new AttrFormulaEditDialog(getShell());
		dialog.setAttributeDefine(element.getAttributes());
		dialog.setFormulaStr(formulaStr);
	
		dialog.setFunctionProfile( functionProfile );
		
		dialog.setFunctionXMLNode( functionNode );
		
		String result = (String) dialog.open();
		return result;
	}


	/**
	 * Stored only for the editor class button's dialog, which reads it when clicked.
	 */
	public void setDefinedClassType(XMLNode node) {
		definedClassType =  node;
	}
	XMLNode definedClassType;


	IProject project = null;
	public void setProject(IProject project) {
		this.project = project;
	}
	/**
	 * Both this node and the profile below are passed to the formula dialog as they stand at click
	 * time; null if their setters were never called.
	 */
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	public void setFunctionProfile( EditorProfile profile ){
		functionProfile = profile;
	}
	public void setFunctionXMLNode( XMLNode node ){
		functionNode = node;
	}
	/**
	 * Must be called before updateAttribute or any formula edit, since both dereference the
	 * element.
	 */
	public void setElement(Element element) {
		this.element = element;
	}
	
}
