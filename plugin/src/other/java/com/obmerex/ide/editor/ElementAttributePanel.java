/*
 * Edits the attribute list of one element through a form of text fields and combos above a
 * seven-column table. setAttributesXMLNode wraps each child of an XMLNode in an ElementAttribute
 * and hands the list to setAttributes, which fills the table and loads the first row into the
 * form. Each table row carries its ElementAttribute as item data, and the same object sits in the
 * attributes vector, so changes made through either are seen by both. The Create, Update and
 * Delete buttons copy the form into a new or the selected attribute, or remove it, keeping the
 * vector, the table and the XML children of attrNode in step. Picking a row copies that attribute
 * back into the form.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ValueListEditorDialog;

import java.util.Vector;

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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ElementAttributePanel extends Composite {

    private Text descText;

    private Table attrListTable;

    private Combo attrTypeCombo;

    /**
     * Package-private, unlike the other fields, and read and written by the value-list and
     * editor-class button listeners.
     */
    Text editorClassText;

    Text valueListText;

    private Text dftValueText;

    private Combo editableCombo;

    private Combo mustInputCombo;

    private Text attrNameText;

    private Text attrIDText;

    /**
     * The ElementAttribute objects behind the table rows; it may be null after
     * setAttributes(null), and createNewAttribute then does nothing.
     */
    private Vector attributes;
    
    /**
     * When non-null, new attributes are added to it as child nodes and deleted ones are removed
     * from its children; when null, attributes exist only in the vector.
     */
    private XMLNode attrNode = null;
    
    /**
     * Set the attribute's XMLNode.
     * All changes will be related to the XMLNode and its 
     * child nodes.
     * @param node
     */
    public void setAttributesXMLNode(XMLNode node){
    	attrNode = node;
    	// Clears the old rows first, because setAttributes only appends rows and never removes
    	// them.
    	attrListTable.removeAll();
        Vector childs = null;
        // A null node is treated like a node without children, so the form is cleared and the list
        // left empty.
        if(node != null){
        	childs = node.getChilds();
        }
        attributes = new Vector();
        // An empty vector still goes through setAttributes so that clearAttribute resets the form
        // fields.
        if(childs == null){
        	setAttributes(attributes);
        	return;
        }
        for(int i = 0; i < childs.size(); i ++){
        	// Every child is cast to XMLNode, so the node must hold only XMLNode children.
        	XMLNode aNode = (XMLNode)childs.elementAt(i);
        	ElementAttribute attr = new ElementAttribute(aNode);
        	attributes.addElement(attr);
        }
        setAttributes(attributes);
    }
    
     /**
     * Set the attributes list of the current element into the attribute list table.
     * @param attrs list of ElementAttribute.
     */
    public void setAttributes(Vector attrs) {
        // On a null or empty list the form is reset; the given value is still stored, so
        // getAttributes returns exactly what was passed in, null included.
        if(attrs == null || attrs.size() == 0){
            clearAttribute();
            attributes = attrs;
            return;
        }
        attributes = attrs;
        for(int i=0; i<attrs.size(); i++) {
            ElementAttribute attr = (ElementAttribute)attrs.elementAt(i);
            TableItem item = new TableItem(attrListTable, SWT.NONE);
            // The seven strings follow the column order built in the constructor: ID, name, must
            // input, editable, type, editor class and description. The default value and value
            // list are never shown in the table.
            item.setText(new String[] {
                    attr.getAttrID(), attr.getAttrName(),
                    String.valueOf(attr.getMustSet()),
                    String.valueOf(attr.getEditable()),
                    attr.getAttrType(), attr.getAttrEditorClass(),
                    attr.getDocument() });
            // Storing the attribute on the row is how the update, delete and selection handlers
            // find the object behind a row.
            item.setData(attr);
        }
        if(attrs.size() > 0) {
            // A programmatic setSelection sends no selection event in SWT, so setActivateAttribute
            // is called directly to fill the form from the first row.
            attrListTable.setSelection(0);
            setActivateAttribute();
        }
    }

    /**
     * Get the attribute list of the current element.
     * @return attributes list of the current element.
     */
    public Vector getAttributes() {
        return attributes;
    }

    /**
     * Constructor of <code>ElementAttributePanel</code>.
     * @param parent The parent composite.
     * @param style Java swt style.
     */
    public ElementAttributePanel(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout;
        gridLayout = new GridLayout();
        // Four grid columns; labels and fields that need more width use horizontalSpan to fill the
        // row.
        gridLayout.numColumns = 4;
        this.setLayout(gridLayout);
        Label titleLabel = new Label(this, SWT.NONE);
        GridData gridData;
        gridData = new GridData();
        gridData.horizontalSpan = 4;
        titleLabel.setLayoutData(gridData);
        titleLabel.setText(Messages.getString("ElementAttributePanel.Attributes_settings_1")); //$NON-NLS-1$
        Label attrIdLabel;
        attrIdLabel = new Label(this, SWT.NONE);
        attrIdLabel.setText(Messages.getString("ElementAttributePanel.Attribute_ID__2")); //$NON-NLS-1$
        attrIDText = new Text(this, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 189;
        gridData.horizontalSpan = 3;
        attrIDText.setLayoutData(gridData);
        Label attrNameLabel;
        attrNameLabel = new Label(this, SWT.NONE);
        attrNameLabel.setText(Messages.getString("ElementAttributePanel.Attribute_Name__3")); //$NON-NLS-1$
        attrNameText = new Text(this, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 131;
        attrNameText.setLayoutData(gridData);
        Label mustInputLabel = new Label(this, SWT.NONE);
        mustInputLabel.setText(Messages.getString("ElementAttributePanel.Must_Input__4")); //$NON-NLS-1$
        mustInputCombo = new Combo(this, SWT.NONE);
        // "true" must stay at index 0 and "false" at index 1, since setActivateAttribute and
        // clearAttribute select these entries by index.
        mustInputCombo.add("true"); //$NON-NLS-1$
        mustInputCombo.add("false"); //$NON-NLS-1$
        Label editableLabel = new Label(this, SWT.NONE);
        editableLabel.setText(Messages.getString("ElementAttributePanel.Editable__7")); //$NON-NLS-1$
        editableCombo = new Combo(this, SWT.NONE);
        editableCombo.add("true"); //$NON-NLS-1$
        editableCombo.add("false"); //$NON-NLS-1$
        Label attrTypeLabel = new Label(this, SWT.NONE);
        attrTypeLabel.setText(Messages.getString("ElementAttributePanel.Attribute_Type__10")); //$NON-NLS-1$
        // The combo is editable, so the user may type a type name that is not in the list.
        attrTypeCombo = new Combo(this, SWT.NONE);
        gridData = new GridData();
        gridData.widthHint = 115;
        attrTypeCombo.setLayoutData(gridData);
        // The empty entry at index 0 stands for "no type"; setActivateAttribute and clearAttribute
        // select it when the attribute has no type.
        attrTypeCombo.add(""); //$NON-NLS-1$
        attrTypeCombo.add(Messages.getString("ElementAttributePanel.boolean_12")); //$NON-NLS-1$
        attrTypeCombo.add(Messages.getString("ElementAttributePanel.string_13")); //$NON-NLS-1$
        Label dftValueLabel = new Label(this, SWT.NONE);
        dftValueLabel.setText(Messages.getString("ElementAttributePanel.Default_Value__14")); //$NON-NLS-1$
        dftValueText = new Text(this, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        dftValueText.setLayoutData(gridData);
        Label valueListLabel = new Label(this, SWT.NONE);
        valueListLabel.setText(Messages.getString("ElementAttributePanel.Value_List__15")); //$NON-NLS-1$
        valueListText = new Text(this, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        valueListText.setLayoutData(gridData);
        Button editValueListButton = new Button(this, SWT.NONE);
        editValueListButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    ValueListEditorDialog dia = new ValueListEditorDialog(getShell(), SWT.NULL);
                    String valueListStr = valueListText.getText();
                    // The dialog starts from the current text; a null return leaves the field
                    // unchanged, and so does any exception thrown while the dialog runs.
                    valueListStr = dia.open(valueListStr);
                    if (valueListStr != null) {
                        valueListText.setText(valueListStr);
                    }
                } catch (Exception e1) {

                }
            }
        });
        gridData = new GridData();
        gridData.widthHint = 64;
        editValueListButton.setLayoutData(gridData);
        editValueListButton.setText(Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
        Label editClassLabel = new Label(this, SWT.NONE);
        editClassLabel.setText(Messages.getString("ElementAttributePanel.Edit_Class__17")); //$NON-NLS-1$
        editorClassText = new Text(this, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        editorClassText.setLayoutData(gridData);
        Button editClassButton = new Button(this, SWT.NONE);
        editClassButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            }
        });
        GridData editClassButtonGridData = new GridData();
		editClassButtonGridData.widthHint = 63;
		editClassButton.setLayoutData(editClassButtonGridData);
        editClassButton.setText(Messages.getString("ElementAttributePanel.>>_18")); //$NON-NLS-1$
        
        // A null result from SearchClass.selectClass leaves the editor class field unchanged.
        editClassButton.addSelectionListener(new SelectionAdapter(){
        	public void widgetSelected(SelectionEvent e){
        	    String result = SearchClass.selectClass(getShell());
        	    if(result != null) {
        	        editorClassText.setText(result);
        	    }
        	}
        });

        Label descLabel = new Label(this, SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 4;
        descLabel.setLayoutData(gridData);
        descLabel.setText(Messages.getString("ElementAttributePanel.Description__19")); //$NON-NLS-1$
        descText = new Text(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 40;
        gridData.horizontalSpan = 4;
        descText.setLayoutData(gridData);
        Composite composite;
        // A nested three-column composite, aligned to the right end, holds the Create, Update and
        // Delete buttons on one row.
        composite = new Composite(this, SWT.NONE);

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.horizontalSpan = 4;        
        composite.setLayoutData(gridData);
        GridLayout gridLayout_1; 
		gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 3;
        composite.setLayout(gridLayout_1);
        Button createButton = new Button(composite, SWT.NONE);
        createButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                createNewAttribute();
            }
        });
        gridData = new GridData();
        gridData.widthHint = 80;
        createButton.setLayoutData(gridData);
        createButton.setText(Messages.getString("ElementAttributePanel.Create_20")); //$NON-NLS-1$
        Button updateButton;
        updateButton = new Button(composite, SWT.NONE);
        updateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateCurAttribute();
            }
        });
        gridData = new GridData();
        gridData.widthHint = 80;
        updateButton.setLayoutData(gridData);
        updateButton.setText(Messages.getString("ElementAttributePanel.Update_21")); //$NON-NLS-1$
        Button deleteButton = new Button(composite, SWT.NONE);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteCurAttribute();
            }
        });
        gridData = new GridData();
        gridData.widthHint = 80;
        deleteButton.setLayoutData(gridData);
        deleteButton.setText(Messages.getString("ElementAttributePanel.Delete_22")); //$NON-NLS-1$
        // FULL_SELECTION lets a click anywhere in a row select it; each selection loads that row
        // into the form.
        attrListTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        attrListTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setActivateAttribute();
            }
        });
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        attrListTable.setLayoutData(gridData);
        attrListTable.setLinesVisible(true);
        attrListTable.setHeaderVisible(true);
        // The column indices 0 to 6 are used by setAttributes and by the setText(index, ...) calls
        // in createNewAttribute and updateCurAttribute, so adding or moving a column means
        // changing those calls too.
        TableColumn attrIdColumn;
        attrIdColumn = new TableColumn(attrListTable, SWT.NONE);
        attrIdColumn.setWidth(82);
        attrIdColumn.setText(Messages.getString("ElementAttributePanel.Attr_ID_23")); //$NON-NLS-1$
        TableColumn attrNameColumn;
        attrNameColumn = new TableColumn(attrListTable, SWT.NONE);
        attrNameColumn.setWidth(100);
        attrNameColumn.setText(Messages.getString("ElementAttributePanel.Attr_Name_24")); //$NON-NLS-1$
        TableColumn mustInputColumn;
        mustInputColumn = new TableColumn(attrListTable, SWT.NONE);
        mustInputColumn.setWidth(77);
        mustInputColumn.setText(Messages.getString("ElementAttributePanel.Must_Input_25")); //$NON-NLS-1$
        TableColumn editableColumn;
        editableColumn = new TableColumn(attrListTable, SWT.NONE);
        editableColumn.setWidth(72);
        editableColumn.setText(Messages.getString("ElementAttributePanel.Editable_26")); //$NON-NLS-1$
        TableColumn attrTypeColumn;
        attrTypeColumn = new TableColumn(attrListTable, SWT.NONE);
        attrTypeColumn.setWidth(83);
        attrTypeColumn.setText(Messages.getString("ElementAttributePanel.Attr_Type_27")); //$NON-NLS-1$
        TableColumn editorClassColumn;
        editorClassColumn = new TableColumn(attrListTable, SWT.NONE);
        editorClassColumn.setWidth(100);
        editorClassColumn.setText(Messages.getString("ElementAttributePanel.editor_class_28")); //$NON-NLS-1$
        TableColumn descriptionColumn;
        descriptionColumn = new TableColumn(attrListTable, SWT.NONE);
        descriptionColumn.setWidth(100);
        descriptionColumn.setText(Messages.getString("ElementAttributePanel.Description_29")); //$NON-NLS-1$
    }

    final void createNewAttribute() {     
        String attrId = attrIDText.getText();
        // Nothing happens, and no message is shown, if the ID is empty, if there is no list, or if
        // another attribute already uses this ID.
        if(attrId.length() == 0) {
            return;
        }
        if(attributes == null) {
            return;
        }
        for(int i=0; i<attributes.size(); i++) {
            ElementAttribute attr = (ElementAttribute)attributes.elementAt(i);
            if(attrId.equals(attr.getAttrID())) {
                return;
            }
        }
        ElementAttribute attr = null;
        // With an XML node, a new child named "attr" is added to it so the XML tree gains the
        // attribute at once; the ElementAttribute then works on that child.
        if(attrNode != null){
        	XMLNode node  = new XMLNode();
        	node.setNodeName("attr");
        	attrNode.add(node);
        	attr = new ElementAttribute(node);
        } else{
        	attr = new ElementAttribute();
        }
        attributes.addElement(attr);
        TableItem item = new TableItem(attrListTable, SWT.NONE);
        item.setData(attr);
        // setText(String) fills column 0, the ID column.
        item.setText(attrId);
        attr.setAttrID(attrId);

        // Only non-empty fields are copied; empty ones leave the attribute with whatever its
        // constructor set. The table cell still shows the raw form text, even when it is empty.
        String attrName = attrNameText.getText();
        item.setText(1, attrName);
        if(attrName.length()>0) {
            attr.setAttrName(attrName);
        }

        String mustInput = mustInputCombo.getText();
        item.setText(2, mustInput);
        // Must input is set only for the exact text "true" and editable is cleared only for
        // "false". After clearAttribute both combos show "false", so an attribute created right
        // after a clear comes out not editable, while must input is left as the constructor set
        // it.
        if("true".equals(mustInput)){
            attr.setMustSet(true);
        }

        String editable = editableCombo.getText();
        item.setText(3, editable);
        if("false".equals(editable)) {
            attr.setEditable(false);
        }

        String attrType = attrTypeCombo.getText();
        item.setText(4, attrType);
        if(attrType.length()> 0) {
            attr.setAttrType(attrType);
        }

        // The default value and value list are stored on the attribute but get no table cell.
        String defaultValue = dftValueText.getText();
        if(defaultValue.length() > 0){
            attr.setDefaultValue(defaultValue);
        }

        String valueList = valueListText.getText();
        if(valueList.length() > 0) {
            attr.setValueListStr(valueList);
        }

        String editorClass = editorClassText.getText();
        item.setText(5, editorClass);
        if(editorClass.length() > 0) {
            attr.setAttrEditorClass(editorClass);
        }

        String desc = descText.getText();
        item.setText(6, desc);
        if(desc.length() > 0) {
            attr.setDocument(desc);
        }
    }

    final void updateCurAttribute() {
        String attrId = attrIDText.getText();
        // Needs a non-empty ID and exactly one selected row; otherwise nothing happens.
        if(attrId.length() == 0) {
            return;
        }
        TableItem[] selects = attrListTable.getSelection();
        if(selects.length != 1) {
            return;
        }
        ElementAttribute attr = (ElementAttribute)selects[0].getData();
        // Stops if a different attribute already has the new ID, so renaming "a" to an ID that "b"
        // uses does nothing. Keeping the row's own ID is allowed because the match is the same
        // object.
        for(int i=0; i<attributes.size(); i++) {
            ElementAttribute attr1 = (ElementAttribute)attributes.elementAt(i);
            if(attrId.equals(attr1.getAttrID())) {
                if(attr1 != attr) {
                    return;
                }
            }
        }

        // Unlike createNewAttribute, every field is written: empty text resets the value to null.
        TableItem item = selects[0];
        item.setText(attrId);
        attr.setAttrID(attrId);
        String attrName = attrNameText.getText();
        item.setText(1, attrName);
        if(attrName.length()>0) {
            attr.setAttrName(attrName);
        } else {
            attr.setAttrName(null);
        }
        String mustInput = mustInputCombo.getText();
        item.setText(2, mustInput);
        // Must input is true only for "true" and editable is false only for "false". A typed value
        // such as "yes" gives must input false and editable true.
        if("true".equals(mustInput)) {
            attr.setMustSet(true);
        } else {
            attr.setMustSet(false);
        }

        String editable = editableCombo.getText();
        item.setText(3, editable);
        if("false".equals(editable)) {
            attr.setEditable(false);
        } else {
            attr.setEditable(true);
        }

        String attrType = attrTypeCombo.getText();
        item.setText(4, attrType);
        if(attrType.length()>0) {
            attr.setAttrType(attrType);
        } else {
            attr.setAttrType(null);
        }

        String defaultValue = dftValueText.getText();
        if(defaultValue.length() > 0) {
            attr.setDefaultValue(defaultValue);
        } else {
            attr.setDefaultValue(null);
        }

        String valueList = valueListText.getText();
        if(valueList.length() > 0) {
            attr.setValueListStr(valueList);
        } else {
            attr.setValueListStr(null);
        }

        String editorClass = editorClassText.getText();
        item.setText(5, editorClass);
        if(editorClass.length() > 0){
            attr.setAttrEditorClass(editorClass);
        } else {
            attr.setAttrEditorClass(null);
        }

        String desc = descText.getText();
        item.setText(6, desc);
        if(desc.length() > 0) {
            attr.setDocument(desc);
        } else {
            attr.setDocument(null);
        }
    }

    final void deleteCurAttribute() {
        // Deletes only when exactly one row is selected.
        TableItem[] selects = attrListTable.getSelection();
        if(selects.length != 1) {
            return;
        }
        ElementAttribute attr = (ElementAttribute)selects[0].getData();
        // The attribute is taken out of the vector, the table and, when there is an XML node, its
        // children, so no list keeps a stale entry.
        attributes.removeElement(attr);
        attrListTable.remove(attrListTable.indexOf(selects[0]));
        if(attrNode != null){
        	attrNode.getChilds().removeElement(attr.getXMLNode());
        }
    }

    final void setActivateAttribute() {
        // Copies the selected attribute into the form. Null strings become empty text so no old
        // values remain from the previously shown attribute.
        TableItem[] selects = attrListTable.getSelection();
        if(selects.length != 1) {
            return;
        }
        ElementAttribute attr = (ElementAttribute)selects[0].getData();
        // getAttrID is passed straight to setText with no null check, so every attribute shown
        // here needs a non-null ID.
        attrIDText.setText(attr.getAttrID());
        if(attr.getAttrName() != null) {
            attrNameText.setText(attr.getAttrName());
        } else {
            attrNameText.setText(""); //$NON-NLS-1$
        }
        if(attr.getMustSet()) {
            // Index 0 is "true" and index 1 is "false", as added in the constructor.
            mustInputCombo.select(0);
        } else {
            mustInputCombo.select(1);
        }
        if(attr.getEditable()) {
            editableCombo.select(0);
        } else {
            editableCombo.select(1);
        }
        if(attr.getAttrType() != null) {
            // The combo is editable, so a type not among the combo entries is shown as its text.
            attrTypeCombo.setText(attr.getAttrType());
        } else {
            // Index 0 is the empty type entry.
            attrTypeCombo.select(0);
        }
        if(attr.getDefaultValue() != null){
            dftValueText.setText(attr.getDefaultValue());
        } else {
            dftValueText.setText(""); //$NON-NLS-1$
        }
        if(attr.getValueListStr() != null) {
            valueListText.setText(attr.getValueListStr());
        } else {
            valueListText.setText(""); //$NON-NLS-1$
        }
        if(attr.getAttrEditorClass() != null) {
            editorClassText.setText(attr.getAttrEditorClass());
        } else {
            editorClassText.setText(""); //$NON-NLS-1$
        }
        if(attr.getDocument() != null) {
            descText.setText(attr.getDocument());
        } else {
            descText.setText(""); //$NON-NLS-1$
        }
    }

    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Empties all text fields, sets both boolean combos to "false" (index 1) and the type combo to
     * its empty entry.
     */
    private void clearAttribute(){
        attrIDText.setText(""); //$NON-NLS-1$
        attrNameText.setText(""); //$NON-NLS-1$
        mustInputCombo.select(1);
        editableCombo.select(1);
        attrTypeCombo.select(0);
        dftValueText.setText(""); //$NON-NLS-1$
        valueListText.setText(""); //$NON-NLS-1$
        editorClassText.setText(""); //$NON-NLS-1$
        descText.setText(""); //$NON-NLS-1$
    }
}
