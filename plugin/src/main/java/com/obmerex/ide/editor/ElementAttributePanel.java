/*
 * Shows and edits a tag's list of element attribute definitions in an SWT panel.
 * setAttributesXMLNode turns the non-text children of an attributes XML node into ElementAttribute
 * objects and passes them to setAttributes. setAttributes fills a seven-column table, selects the
 * first row and copies that row into the detail fields through setActivateAttribute. The detail
 * fields are created read-only or disabled, so changes go through ElementAttributePropertyDlg.
 * That dialog opens from the Create and Update buttons, which exist only on an editable panel, or
 * from a default selection on the table. On create and delete, the attributes Vector, the table
 * rows' data and, when present, the attributes XML node are kept in step.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.AttrFormulaEditDialog;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.Messages;
import com.obmerex.ide.editorprofile.ValueListEditorDialog;

import java.util.Vector;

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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The tag's element attribute define panel.
 */
public class ElementAttributePanel extends Composite {

    private Text            descText;
    /**
     * Rows follow the order of the attributes Vector, and each row's data is the ElementAttribute
     * it shows. Columns are ID, name, must-set, editable, type, editor class and description,
     * which are the indices 0 to 6 written by the create and update code.
     */
    private Table           attrListTable;
    /**
     * Item 0 is an empty entry that stands for an attribute with no type; setActivateAttribute and
     * clearAttribute select it by index.
     */
    private Combo           attrTypeCombo;
    Text                    editorClassText;
    Text                    valueListText;

    private Text            dftValueText;
    private Combo           editableCombo;
    private Combo           mustInputCombo;
    private Text            attrNameText;
    private Text            attrIDText;
    /**
     * Holds ElementAttribute objects, and the same objects are stored as the table rows' data.
     * Update and delete find an entry with indexOf and removeElement, using the object taken from
     * the selected row. Becomes null if setAttributes is given null.
     */
    private Vector          attributes;
    Text                    enableFormulaText;
    Text                    mustInputFormulaText;
    /**
     * The attributes child node XMLNode.
     */
    private XMLNode attrNode = null;
    /**
     * Read each time a class-selection or property dialog opens, so it stays null for those
     * dialogs until setDefinedClassType is called.
     */
    XMLNode definedClassTypeNode;
    public void setDefinedClassType(XMLNode definedClassTypeNode) {
        this.definedClassTypeNode = definedClassTypeNode;
    }

    /**
     * Sets the XMLNode. 
     * 
     * @param node
     *            The XML node.
     */
    public void setAttributesXMLNode(XMLNode node) {
        // Kept as the parent that createNewAttribute appends new attribute nodes to and that
        // deleteCurAttribute removes them from.
        attrNode = node;

        // setAttributes only appends rows, so the old rows must be removed here first or they
        // would stay above the new ones.
        attrListTable.removeAll();

        Vector childs = null;
        // A null node, or one without children, gives an empty list, and setAttributes then just
        // clears the detail fields.
        if (node != null) childs = node.getChilds();
        attributes = new Vector();
        if (childs == null) {
            setAttributes(attributes);
            return;
        }

        for (int i = 0; i < childs.size(); i++) {
            XMLNode aNode = (XMLNode) childs.elementAt(i);

            // Text nodes (DOM name "#text"), such as whitespace between child elements, are
            // skipped so that only element children become attributes.
            if ("#text".equals(aNode.getNodeName()))
                continue;

            // deleteCurAttribute later removes the node that getXMLNode on this object returns
            // from the parent's child list.
            ElementAttribute attr = new ElementAttribute(aNode);

            attributes.addElement(attr);
        }
        setAttributes(attributes);
    }

    /**
     * Shows the given list in the table and makes the first entry active. Rows are appended to
     * whatever the table already holds. A null or empty list only clears the detail fields and is
     * stored as given.
     */
    public void setAttributes(Vector attrs) {
                
        if (attrs == null || attrs.size() == 0) {
            clearAttribute();
            attributes = attrs;
            return;
        }
                    
        this.attributes = attrs;
        ElementAttribute attr;
        TableItem item;
        for (int i = 0; i < attrs.size(); i++) {
            attr = (ElementAttribute) attrs.elementAt(i);

            item = new TableItem(this.attrListTable, SWT.NONE);
            // The array order must match the columns built in createControl. Must-set and editable
            // are booleans, so they show as "true" or "false" through String.valueOf.
            item.setText(new String[] {
                attr.getAttrID(), attr.getAttrName(), String.valueOf(attr.getMustSet()),
                String.valueOf(attr.getEditable()), attr.getAttrType(),
                attr.getAttrEditorClass(), attr.getDocument() });

            // The row keeps its ElementAttribute so that selection, update and delete can go from
            // a row back to its list entry.
            item.setData(attr);
        } // -- for
                    
        if (attrs.size() > 0) {
            // Selecting a row from code sends no selection event in SWT, so the detail fields are
            // filled by calling setActivateAttribute directly.
            attrListTable.setSelection(0);
            setActivateAttribute();
        }
    }

    /**
     * Returns the panel's own Vector rather than a copy, so creates, updates and deletes made
     * later in the panel show up in it.
     */
    public Vector getAttributes() {
        return this.attributes;
    }

    /**
     * editable decides whether the Create, Update and Delete buttons are built; the detail fields
     * are read-only in both cases.
     */
    public ElementAttributePanel(Composite parent, boolean editable, int style) {
        super(parent, style);

        createControl(parent, editable, style);
    }

    /**
     * Same as the three-argument constructor with editable set to true.
     */
    public ElementAttributePanel(Composite parent, int style) {
        super(parent, style);

        createControl(parent, true, style);
    }

    /**
     * Widgets are added in grid order. The outer four-column layout fits two label-and-field pairs
     * per row: ID and name, must input and editable, type and default value. A nested four-column
     * composite follows, where each row is a label, a field spanning two cells and a button.
     */
    private void createControl(Composite parent, boolean editable, int style) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 4;

        this.setLayout(layout);

        Label settingsLabel = new Label(this, SWT.NONE);
        GridData settingsLabelData = new GridData();
        settingsLabelData.horizontalSpan = 4;
        settingsLabel.setLayoutData(settingsLabelData);
        settingsLabel.setText(Messages.getString("ElementAttributePanel.Attributes_settings_1")); //$NON-NLS-1$

        Label attrIdLabel = new Label(this, SWT.NONE);
        attrIdLabel.setText(Messages.getString("ElementAttributePanel.Attribute_ID__2")); //$NON-NLS-1$
        attrIDText = new Text(this, SWT.BORDER);
        GridData attrIdData = new GridData();
        attrIDText.setLayoutData(attrIdData);
        attrIDText.setEditable(false);

        Label attrNameLabel = new Label(this, SWT.NONE);
        attrNameLabel.setText(Messages.getString("ElementAttributePanel.Attribute_Name__3")); //$NON-NLS-1$
        attrNameText = new Text(this, SWT.BORDER);
        GridData attrNameData = new GridData();
        attrNameText.setLayoutData(attrNameData);
        attrNameText.setEditable(false);

        Label mustInputComboLabel = new Label(this, SWT.NONE);
        mustInputComboLabel.setText(Messages.getString("ElementAttributePanel.Must_Input__4")); //$NON-NLS-1$
        // Both boolean combos list "true" before "false"; the index-based select calls in
        // setActivateAttribute and clearAttribute depend on this order.
        mustInputCombo = new Combo(this, SWT.NONE);
        mustInputCombo.add("true");
        mustInputCombo.add("false");
        mustInputCombo.setEnabled(false);

        Label editableLabel = new Label(this, SWT.NONE);
        editableLabel.setText(Messages.getString("ElementAttributePanel.Editable__7")); //$NON-NLS-1$
        editableCombo = new Combo(this, SWT.NONE);
        editableCombo.add("true");
        editableCombo.add("false");
        editableCombo.setEnabled(false);

        Label attrTypeLabel = new Label(this, SWT.NONE);
        attrTypeLabel.setText(Messages.getString("ElementAttributePanel.Attribute_Type__10")); //$NON-NLS-1$
        attrTypeCombo = new Combo(this, SWT.NONE);
        GridData attrTypeData = new GridData();
        attrTypeData.widthHint = 115;
        attrTypeCombo.setLayoutData(attrTypeData);
        attrTypeCombo.setEnabled(false);
        // The empty first entry is what a missing type maps to, so it must stay at index 0.
        attrTypeCombo.add(""); //$NON-NLS-1$
        attrTypeCombo.add("boolean"); //$NON-NLS-1$
        attrTypeCombo.add("string"); //$NON-NLS-1$

        //default value
        Label dftValueLabel = new Label(this, SWT.NONE);
        dftValueLabel.setText("Default Value:"); //$NON-NLS-1$

        dftValueText = new Text(this, SWT.BORDER);
        // FILL_HORIZONTAL lets the default value field take the rest of its row, next to the type
        // combo.
        GridData dftValueData = new GridData(GridData.FILL_HORIZONTAL);
        dftValueText.setLayoutData(dftValueData);
        dftValueText.setEditable(false);

        // Spans all four outer columns and has its own four-column grid, so the value list, editor
        // class and two formula rows line up with their Edit buttons.
        Composite detailComposite = new Composite(this, SWT.NONE);
        GridData detailGridData = new GridData(GridData.FILL_HORIZONTAL);
        detailGridData.horizontalSpan = 4;
        detailComposite.setLayoutData(detailGridData);
        GridLayout compositeLayout = new GridLayout();
        compositeLayout.numColumns = 4;
        detailComposite.setLayout(compositeLayout);

        Label valueListLabel = new Label(detailComposite, SWT.NONE);
        valueListLabel.setText(Messages.getString("ElementAttributePanel.Value_List__15")); //$NON-NLS-1$

        valueListText = new Text(detailComposite, SWT.BORDER);
        GridData valueListData = new GridData(GridData.FILL_HORIZONTAL);
        valueListData.horizontalSpan = 2;
        valueListText.setLayoutData(valueListData);
        valueListText.setEditable(false);

        Button valueListEditButton = new Button(detailComposite, SWT.NONE);
        valueListEditButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opens the value list editor with the current text; a null result leaves the
                // field unchanged.
                ValueListEditorDialog dialog = new ValueListEditorDialog(getShell(), SWT.NULL);
                String valueListStr = dialog.open(ElementAttributePanel.this.valueListText.getText());
                if (valueListStr != null) {
                    ElementAttributePanel.this.valueListText.setText(valueListStr);
                }
            }
        });
        GridData valueListEditButtonData = new GridData();
        valueListEditButtonData.widthHint = 64;
        valueListEditButton.setLayoutData(valueListEditButtonData);
        valueListEditButton.setText(Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
        valueListEditButton.setEnabled(false);

        Label editorClassLabel = new Label(detailComposite, SWT.NONE);
        editorClassLabel.setText(Messages.getString("ElementAttributePanel.Edit_Class__17")); //$NON-NLS-1$

        editorClassText = new Text(detailComposite, SWT.BORDER);
        GridData editorClassData = new GridData(GridData.FILL_HORIZONTAL);
        editorClassData.horizontalSpan = 2;
        editorClassText.setLayoutData(editorClassData);
        editorClassText.setEnabled(false);

        Button editorClassButton = new Button(detailComposite, SWT.NONE);
        GridData editorClassButtonData = new GridData();
        editorClassButtonData.widthHint = 63;
        editorClassButton.setLayoutData(editorClassButtonData);
        editorClassButton.setText(Messages.getString("ElementAttributePanel.>>_18")); //$NON-NLS-1$
        editorClassButton.setEnabled(false);
        
        editorClassButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // The class type node is passed on as stored, even while it is still null. A
                // non-null result replaces the editor class text.
                DefinedClassSelectDialog dlg = new DefinedClassSelectDialog(
                    getShell());
                dlg.setDefinedClassType(definedClassTypeNode);           
                String result = dlg.open("propertyEditor");

                if (result != null) editorClassText.setText(result);
            }
        });

        //formula
        Label enableLabel = new Label(detailComposite, SWT.NONE);
        enableLabel.setText("Enable Formula:"); //$NON-NLS-1$

        enableFormulaText = new Text(detailComposite, SWT.BORDER);
        GridData enableFormulaData = new GridData(GridData.FILL_HORIZONTAL);
        enableFormulaData.horizontalSpan = 2;
        enableFormulaText.setLayoutData(enableFormulaData);
        enableFormulaText.setEnabled(false);
        Button enableFormulaButton = new Button(detailComposite, SWT.NONE);
        enableFormulaButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // editFormula gives the dialog the whole attribute list together with the current
                // formula text; a null return keeps the old formula.
                String formulaStr = ElementAttributePanel.this.enableFormulaText
                    .getText();
                formulaStr = editFormula(formulaStr);
                if (formulaStr != null)
                    ElementAttributePanel.this.enableFormulaText
                        .setText(formulaStr);
            }
        });
        GridData enableButtonGridData = new GridData();
        enableButtonGridData.widthHint = 63;
        enableFormulaButton.setLayoutData(enableButtonGridData);
        enableFormulaButton.setText(Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
        enableFormulaButton.setEnabled(false);

        Label mustInputFormulaLabel = new Label(detailComposite, SWT.NONE);
        mustInputFormulaLabel.setText("MustInput Formula:"); //$NON-NLS-1$

        mustInputFormulaText = new Text(detailComposite, SWT.BORDER);
        GridData mustInputFormulaData = new GridData(GridData.FILL_HORIZONTAL);
        mustInputFormulaData.horizontalSpan = 2;
        mustInputFormulaText.setLayoutData(mustInputFormulaData);
        mustInputFormulaText.setEnabled(false);

        Button mustInputFormulaButton = new Button(detailComposite, SWT.NONE);
        mustInputFormulaButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same flow as the enable formula button, applied to the must-input formula field.
                String formulaStr = ElementAttributePanel.this.mustInputFormulaText
                    .getText();
                formulaStr = editFormula(formulaStr);
                if (formulaStr != null)
                    ElementAttributePanel.this.mustInputFormulaText
                        .setText(formulaStr);
            }
        });
        GridData mustInputFormulaButtonData = new GridData();
        mustInputFormulaButtonData.widthHint = 63;
        mustInputFormulaButton.setLayoutData(mustInputFormulaButtonData);
        mustInputFormulaButton.setText(Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
        mustInputFormulaButton.setEnabled(false);


        Label descLabel = new Label(this, SWT.NONE);
        GridData descLabelData = new GridData();
        descLabelData.horizontalSpan = 4;
        descLabel.setLayoutData(descLabelData);
        descLabel.setText(Messages.getString("ElementAttributePanel.Description__19")); //$NON-NLS-1$

        // Multi-line with both scroll bars; heightHint 25 keeps the box short so the table below
        // gets most of the height.
        descText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData descData = new GridData(GridData.FILL_HORIZONTAL);
        descData.heightHint = 25;
        descData.horizontalSpan = 4;
        descText.setLayoutData(descData);
        descText.setEnabled(false);

        // Only an editable panel gets the Create, Update and Delete row. A default selection on
        // the table still opens the update dialog on a non-editable panel.
        if (editable) {
            Composite buttonComposite = new Composite(this, SWT.NONE);
            GridData buttonCompositeData = new GridData(
                GridData.HORIZONTAL_ALIGN_END);
            buttonCompositeData.horizontalSpan = 4;
            buttonComposite.setLayoutData(buttonCompositeData);
            GridLayout buttonLayout = new GridLayout();
            buttonLayout.numColumns = 3;
            buttonComposite.setLayout(buttonLayout);

            Button createButton = new Button(buttonComposite, SWT.NONE);
            createButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    createNewAttribute();
                }
            });
            GridData createButtonData = new GridData();
            createButtonData.widthHint = 80;
            createButton.setLayoutData(createButtonData);
            createButton.setText(Messages.getString("ElementAttributePanel.Create_20")); //$NON-NLS-1$

            Button updateButton = new Button(buttonComposite, SWT.NONE);
            updateButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    updateCurAttribute();
                }
            });
            GridData updateButtonData = new GridData();
            updateButtonData.widthHint = 80;
            updateButton.setLayoutData(updateButtonData);
            updateButton.setText(Messages.getString("ElementAttributePanel.Update_21")); //$NON-NLS-1$

            Button deleteButton = new Button(buttonComposite, SWT.NONE);
            deleteButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    deleteCurAttribute();
                }
            });
            GridData deleteButtonData = new GridData();
            deleteButtonData.widthHint = 80;
            deleteButton.setLayoutData(deleteButtonData);
            deleteButton.setText(Messages.getString("ElementAttributePanel.Delete_22")); //$NON-NLS-1$
        }

        // ------------------ attribute list -----------------//

        attrListTable = new Table(this, SWT.FULL_SELECTION
            | SWT.BORDER);
        attrListTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A plain selection only copies the selected row into the detail fields.
                setActivateAttribute();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // A default selection, such as a double-click or Enter on a row, opens the update
                // dialog for that row.
                updateCurAttribute();
            }
        });

        // FILL_BOTH makes the table take the space left after the fixed-height widgets above it.
        GridData attrListData = new GridData(GridData.FILL_BOTH);
        attrListData.horizontalSpan = 4;
        attrListTable.setLayoutData(attrListData);
        attrListTable.setLinesVisible(true);
        attrListTable.setHeaderVisible(true);

        // Column widths are fixed pixel values; the column order here defines the cell indices
        // used by setText elsewhere.
        TableColumn idColumn = new TableColumn(attrListTable, SWT.NONE);
        idColumn.setWidth(82);
        idColumn.setText(Messages.getString("ElementAttributePanel.Attr_ID_23")); //$NON-NLS-1$

        TableColumn nameColumn = new TableColumn(attrListTable, SWT.NONE);
        nameColumn.setWidth(100);
        nameColumn.setText(Messages.getString("ElementAttributePanel.Attr_Name_24")); //$NON-NLS-1$

        TableColumn mustInputColumn = new TableColumn(attrListTable, SWT.NONE);
        mustInputColumn.setWidth(77);
        mustInputColumn.setText(Messages.getString("ElementAttributePanel.Must_Input_25")); //$NON-NLS-1$

        TableColumn editableColumn = new TableColumn(attrListTable, SWT.NONE);
        editableColumn.setWidth(72);
        editableColumn.setText(Messages.getString("ElementAttributePanel.Editable_26")); //$NON-NLS-1$

        TableColumn typeColumn = new TableColumn(attrListTable, SWT.NONE);
        typeColumn.setWidth(83);
        typeColumn.setText(Messages.getString("ElementAttributePanel.Attr_Type_27")); //$NON-NLS-1$

        TableColumn editorClassColumn = new TableColumn(attrListTable, SWT.NONE);
        editorClassColumn.setWidth(100);
        editorClassColumn.setText(Messages.getString("ElementAttributePanel.editor_class_28")); //$NON-NLS-1$

        TableColumn descColumn = new TableColumn(attrListTable, SWT.NONE);
        descColumn.setWidth(100);
        descColumn.setText(Messages.getString("ElementAttributePanel.Description_29")); //$NON-NLS-1$

    }

    /**
     * Creates a new attribute item
     */
    final void createNewAttribute() {
        // The dialog gets the parent node, the current list and the class type node. open returns
        // the new attribute's XML node, or null, in which case nothing changes.
        ElementAttributePropertyDlg dlg = new ElementAttributePropertyDlg(getShell());
        dlg.setAttrDefNode(this.attrNode);
        dlg.setAttributes(this.attributes);
        dlg.setDefinedClassType(definedClassTypeNode);
        // This local attrNode hides the field of the same name, so the parent node is reached as
        // this.attrNode below.
        XMLNode attrNode =(XMLNode)dlg.open();
        
        if (attrNode != null) {
            // The fields are cleared first, so values the new node lacks show as empty or "false"
            // instead of the values from the previously selected row.
            clearAttribute();
            ElementAttribute attr = null;
                
            attr = new ElementAttribute(attrNode);
            // The new entry is appended to both the list and the table, so the new row's index
            // matches its list index.
            attributes.addElement(attr);
            TableItem item = new TableItem(attrListTable, SWT.NONE);            
            item.setData(attr);
            
            // The new node is also appended under the attributes node so the XML matches the list
            // and table. Without an attributes node only the list and the table change.
            if (this.attrNode != null) this.attrNode.add(attrNode);
                
                
            // Column 0 gets the id. The other cells are written only for attributes the node has,
            // and each value found is also copied into the matching detail field.
            item.setText(attrNode.getAttrValue("id"));
            
            String attrName = attrNode.getAttrValue("name");
            if(attrNode.getAttrValue("id") != null) 
                this.attrIDText.setText(attrNode.getAttrValue("id"));
            if(attrNode.getAttrValue("name") != null) {
                item.setText(1, attrName);
                this.attrNameText.setText(attrNode.getAttrValue("name"));
            }
            if(attrNode.getAttrValue("mustSet") != null) {
                item.setText(2, attrNode.getAttrValue("mustSet"));
                this.mustInputCombo.setText(attrNode.getAttrValue("mustSet"));
            }
            if(attrNode.getDocument() != null) {
                item.setText(6, attrNode.getDocument());
                this.descText.setText(attrNode.getDocument());
            }
            if(attrNode.getAttrValue("attrType") != null) {
                item.setText(4, attrNode.getAttrValue("attrType"));
                this.attrTypeCombo.setText(attrNode.getAttrValue("attrType"));
            }
            if(attrNode.getAttrValue("editorClass") != null) {
                item.setText(5, attrNode.getAttrValue("editorClass"));
                this.editorClassText.setText(attrNode.getAttrValue("editorClass"));
            }
            if(attrNode.getAttrValue("valueList") != null) {
                this.valueListText.setText(
                    attrNode.getAttrValue("valueList"));
            }
            if(attrNode.getAttrValue("defaultValue") != null) {
                this.dftValueText.setText(
                    attrNode.getAttrValue("defaultValue"));
            }
            if(attrNode.getAttrValue("editable") != null) {
                item.setText(3, attrNode.getAttrValue("editable"));
                this.editableCombo.setText(attrNode.getAttrValue("editable"));
            }
            if(attrNode.getAttrValue("enableFormula") != null) {
                this. enableFormulaText.setText(
                    attrNode.getAttrValue("enableFormula"));
            }
            if(attrNode.getAttrValue("mustInputFormula") != null) {
                this.mustInputFormulaText.setText(
                    attrNode.getAttrValue("mustInputFormula"));
            }
                
            TableItem[] items = new TableItem[1];
            items[0] = item;
                
            // setSelection sends no selection event, so the detail fields keep the values written
            // above instead of being refilled by setActivateAttribute.
            this.attrListTable.setSelection(items);
        }
    }

    /**
     * Updates the current attribute item
     */
    final void updateCurAttribute() {
        TableItem[] selects = attrListTable.getSelection();
        // Nothing happens unless exactly one row is selected.
        if (selects.length != 1) return;

        ElementAttribute attr = (ElementAttribute) selects[0].getData();
        
        ElementAttributePropertyDlg dlg=new ElementAttributePropertyDlg(getShell());
        dlg.setAttrDefNode(this.attrNode);
        dlg.setAttributes(attributes);
        // Unlike createNewAttribute, the dialog also receives the attribute's existing XML node as
        // the one to edit.
        dlg.setAttrNode(attr.getXMLNode());
        dlg.setDefinedClassType(definedClassTypeNode);
        XMLNode attrNode = (XMLNode)dlg.open();
        if (attrNode != null) {
            clearAttribute();
                
            // The index is looked up before attr is replaced. The new ElementAttribute takes the
            // old one's place at that index, or is appended if the old object is not in the list.
            int attrIndex = attributes.indexOf(attr);
            attr = new ElementAttribute(attrNode);
            if (attrIndex >= 0) attributes.setElementAt(attr, attrIndex);
            else attributes.addElement(attr);
                
            // The selected row is reused, so the attribute keeps its position in the table.
            TableItem item = selects[0];          
            item.setData(attr);
            item.setText(attrNode.getAttrValue("id"));
                
            String attrName = attrNode.getAttrValue("name");
            if(attrNode.getAttrValue("id") != null) 
                this.attrIDText.setText(attrNode.getAttrValue("id"));
            // Unlike createNewAttribute, a missing value resets the row's cell. Name, type and
            // editor class become empty, while must-set and editable fall back to the new
            // ElementAttribute's getMustSet and getEditable, shown as "true" or "false".
            if(attrNode.getAttrValue("name") != null) {
                item.setText(1, attrName);
                this.attrNameText.setText(attrNode.getAttrValue("name"));
            }
            else item.setText(1, "");
            if(attrNode.getAttrValue("mustSet") != null) {
                item.setText(2, attrNode.getAttrValue("mustSet"));
                this.mustInputCombo.setText(attrNode.getAttrValue("mustSet"));
            }
            else item.setText(2, String.valueOf(attr.getMustSet()));
            if(attrNode.getDocument() != null) {
                item.setText(6, attrNode.getDocument());
                this.descText.setText(attrNode.getDocument());
            }
            if(attrNode.getAttrValue("attrType") != null) {
                item.setText(4, attrNode.getAttrValue("attrType"));
                this.attrTypeCombo.setText(attrNode.getAttrValue("attrType"));
            }
            else item.setText(4, "");
            if(attrNode.getAttrValue("editorClass") != null) {
                item.setText(5, attrNode.getAttrValue("editorClass"));
                this.editorClassText.setText(attrNode.getAttrValue("editorClass"));
            }
            else item.setText(5, "");
            if(attrNode.getAttrValue("valueList") != null) {
                this.valueListText.setText(
                    attrNode.getAttrValue("valueList"));
            }
            if(attrNode.getAttrValue("defaultValue") != null) {
                this.dftValueText.setText(
                    attrNode.getAttrValue("defaultValue"));
            }
            if(attrNode.getAttrValue("editable") != null) {
                item.setText(3, attrNode.getAttrValue("editable"));
                this.editableCombo.setText(attrNode.getAttrValue("editable"));
            }
            else item.setText(3, String.valueOf(attr.getEditable()));
            if(attrNode.getAttrValue("enableFormula") != null) {
                this. enableFormulaText.setText(
                    attrNode.getAttrValue("enableFormula"));
            }
            if(attrNode.getAttrValue("mustInputFormula") != null) {
                this.mustInputFormulaText.setText(
                    attrNode.getAttrValue("mustInputFormula"));
            }                    
        }
    }

    /**
     * Deletes the current attribute item
     */
    final void deleteCurAttribute() {
        TableItem[] selects = attrListTable.getSelection();
        // Returns unless exactly one row is selected, and again below if the user declines the
        // confirmation.
        if (selects.length != 1) return;

        if (!MessageDialog.openConfirm(getShell(), "are you sure...",
            "Are you sure to delete the selected attribute define item?"))
            return;

        // The entry is read from the row before the row is removed, because it is needed for the
        // list and XML removals.
        ElementAttribute attr = (ElementAttribute) selects[0].getData();

        // The same object is removed from the list, from the table at the row's own index and,
        // when there is a parent node, as an XML node from its child list.
        attributes.removeElement(attr);
        attrListTable.remove(attrListTable.indexOf(selects[0]));
        if (attrNode != null) attrNode.getChilds().removeElement(attr.getXMLNode());
    }

    /**
     * Copies the selected row's entry into every detail field. Missing values become empty text,
     * "false" or the empty type, so nothing from the previously shown row stays behind.
     */
    final void setActivateAttribute() {
        TableItem[] selects = attrListTable.getSelection();
        if (selects.length != 1) return;

        ElementAttribute attr = (ElementAttribute) selects[0].getData();
        //set their values
        this.attrIDText.setText(attr.getAttrID());

        if (attr.getAttrName() != null) {
            this.attrNameText.setText(attr.getAttrName());
        }
        else {
            this.attrNameText.setText("");
        }
        // Index 0 is "true" and index 1 is "false", following the order in which the combo items
        // were added.
        if (attr.getMustSet() == true)
            this.mustInputCombo.select(0);
        else
            this.mustInputCombo.select(1);

        if (attr.getEditable() == true)
            this.editableCombo.select(0);
        else
            this.editableCombo.select(1);

        if (attr.getAttrType() != null) {
            // A type found among the combo items is selected. Any other type string, for example
            // "int", is shown as free text, which works because the combo was created without
            // SWT.READ_ONLY.
            int selectIndex = attrTypeCombo.indexOf(attr.getAttrType());
            if (selectIndex >= 0) this.attrTypeCombo.select(selectIndex);
            else this.attrTypeCombo.setText(attr.getAttrType());
        }
        else {
            // No type selects the empty entry at index 0.
            this.attrTypeCombo.select(0);
        }

        if (attr.getMustInputFormula() != null) {
            this.mustInputFormulaText.setText(attr.getMustInputFormula());
        }
        else {
            this.mustInputFormulaText.setText("");
        }

        if (attr.getEnableFormula() != null) {
            this.enableFormulaText.setText(attr.getEnableFormula());
        }
        else {
            this.enableFormulaText.setText("");
        }

        if (attr.getDefaultValue() != null) {
            this.dftValueText.setText(attr.getDefaultValue());
        }
        else {
            this.dftValueText.setText("");
        }

        if (attr.getValueListStr() != null) {
            this.valueListText.setText(attr.getValueListStr());
        }
        else {
            this.valueListText.setText("");
        }

        if (attr.getAttrEditorClass() != null) {
            this.editorClassText.setText(attr.getAttrEditorClass());
        }
        else {
            this.editorClassText.setText("");
        }

        if (attr.getDocument() != null) {
            this.descText.setText(attr.getDocument());
        }
        else {
            this.descText.setText("");
        }
    } // -- setActivateAttribute()

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose() {
        // Only delegates to Composite; child widgets are disposed with the panel by SWT itself.
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {

    }

    /**
     * Resets the detail fields without touching the table or the list. Texts become empty, both
     * boolean combos show "false" (index 1) and the type combo shows its empty entry.
     */
    private void clearAttribute() {
        this.attrIDText.setText("");
        this.attrNameText.setText("");
        this.mustInputCombo.select(1);
        this.editableCombo.select(1);
        this.attrTypeCombo.select(0);
        this.dftValueText.setText("");
        this.valueListText.setText("");
        this.editorClassText.setText("");
        this.descText.setText("");
        this.mustInputFormulaText.setText("");
        this.enableFormulaText.setText("");
    }

    /**
     * The current attribute list and formula are handed to the formula dialog. Its return value is
     * passed straight back to the caller.
     */
    final String editFormula(String formulaStr) {
        AttrFormulaEditDialog dialog = new AttrFormulaEditDialog(getShell());

        // The dialog receives the live attributes Vector, not a copy, and it may be null if
        // setAttributes was given null.
        dialog.setAttributeDefine(this.attributes);
        dialog.setFormulaStr(formulaStr);

        // The dialog result is cast to String; every caller treats null as keeping the current
        // formula.
        return (String) dialog.open();
    }
}
