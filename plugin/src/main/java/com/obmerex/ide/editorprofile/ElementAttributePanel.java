/*
 * Shows the attribute definitions of one editor-profile element in an SWT panel, with a read-only
 * detail area on top and a seven-column attribute table below. setElement fills the table with one
 * row per ElementAttribute, and each row keeps its attribute object as item data. Selecting a row
 * copies that object's values into the detail fields through setActivateAttribute. In editable
 * mode, buttons, a popup menu and double-click open ElementAttributeEditDialog to create or change
 * an attribute, or confirm and delete one; each change updates the table row and the element and
 * notifies registered ContentChangedListeners. setElement must be called before any of these
 * actions, because they all read the element field.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.wizards.NewMCIActionComponentWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ElementAttributePanel extends Composite {

	/**
	 * The constructor makes all detail fields non-editable. Only setActivateAttribute and
	 * clearAttribute write them, so they mirror the selected row and never take input.
	 */
	private Text descText, valueListText, dftValueText, editorClassText, mustInputFormulaText, enableFormulaText;

    private Text attrNameText, attrIDText;

    private Combo attrTypeCombo;

    /**
     * Each combo holds "true" at index 0 and "false" at index 1. setActivateAttribute and
     * clearAttribute select by those indexes, so the add order in the constructor must stay as it
     * is.
     */
    private Combo editableCombo, mustInputCombo;

    private Table attrListTable;
    /**
     * The constructor reads this flag once to decide whether to build the buttons and popup menu.
     * editCurrentAttribute and deleteCurrentAttribute read it again as a guard, so a later
     * setEditable call changes only the guards and not which controls exist.
     */
    private boolean editable = false;
    /**
     * Holds HashMaps added by setAttrList, one per row passed in; nothing in this class clears it.
     */
    private ArrayList attrList = new ArrayList();

    /**
     * The element whose attributes are shown. Every create, edit, delete and event call
     * dereferences it, so it has to be set through setElement first.
     */
    private Element element;

    private EditorProfile profile;

    /**
     * Created lazily, with capacity 10, on the first addContentChangedListener call. A null value
     * means no listener, and fireContentChangedEvent treats that as nothing to do.
     */
    Vector contentChangedListeners;

    /**
     * Passed unchanged to each ElementAttributeEditDialog opened by create and edit.
     */
    XMLNode definedClassType;
    
    /**
     * Replaces the table contents. removeAll is needed because setAttributes only appends rows;
     * without it, the previous element's rows would stay in the table.
     */
    public void setElement(Element _element)
    {
        element = _element;
        attrListTable.removeAll();
        setAttributes(element.getAttributes());
    }

    /**
     * Appends one row per attribute in vector order, then selects the first row so the detail
     * fields show it. A null or empty vector only clears the detail fields and leaves existing
     * rows alone. Every element of the vector must be an ElementAttribute, or the cast throws
     * ClassCastException.
     */
    public void setAttributes(Vector _attributes)
    {
        Table attrTable = attrListTable; 
        if(_attributes == null || _attributes.size() == 0)
        {
            clearAttribute();
            return;
        }
            
        for(int i = 0; i < _attributes.size(); i++)
        {
            ElementAttribute eleAttr = (ElementAttribute)_attributes.elementAt(i);
            
            TableItem _item = new TableItem(attrTable,SWT.NULL);

            // The column order is ID, name, must-set, editable, type, editor class, document. This
            // matches the table columns and setItemAttribute, and the booleans become "true" or
            // "false" text.
            String[] str = {eleAttr.getAttrID(),
                eleAttr.getAttrName(), 
                String.valueOf(eleAttr.getMustSet()),
                String.valueOf(eleAttr.getEditable()),
                eleAttr.getAttrType(),
                eleAttr.getAttrEditorClass(),
                eleAttr.getDocument()};
            _item.setText(str);
            // The row keeps the attribute object itself, so selection, edit and delete can get
            // back to it.
            _item.setData(eleAttr);
        }  
        // A selection made by code raises no selection event, so setActivateAttribute is called
        // directly to fill the detail fields.
        attrTable.setSelection(0);
        setActivateAttribute();
    }
    
    /**
     * Builds the form in a four-column grid, so each label and its field take two cells and two
     * pairs share a row: ID with name, must-input with editable, and type with default value. The
     * next four fields sit in their own four-column composite that spans the full width. The table
     * is created after the optional button panel, so it appears below the buttons.
     */
    public ElementAttributePanel(Composite parent, int style, boolean _editable) 
    {
        super(parent, style);
        
        editable = _editable;
        
        GridLayout gridLayout1 = new GridLayout();
        gridLayout1.numColumns = 4;
        setLayout(gridLayout1);

        Label attrLabel = new Label(this, SWT.NONE);
        GridData gridData31 = new GridData();
        gridData31.horizontalSpan = 4;
        attrLabel.setLayoutData(gridData31);
        attrLabel.setText(Messages.getString("ElementAttributePanel.Attributes_settings_1")); //$NON-NLS-1$

        Label label7 = new Label(this, SWT.NONE);
        label7.setText(Messages.getString("ElementAttributePanel.Attribute_ID__2")); //$NON-NLS-1$

        attrIDText = new Text(this, SWT.BORDER);
        GridData gridData12 = new GridData();
        gridData12.widthHint = 200;
        attrIDText.setLayoutData(gridData12);
        
        attrIDText.setEditable(false);

        Label label6 = new Label(this, SWT.NONE);
        label6.setText(Messages.getString("ElementAttributePanel.Attribute_Name__3")); //$NON-NLS-1$

        attrNameText = new Text(this, SWT.BORDER);
        GridData gridData13 = new GridData();
        gridData13.widthHint = 250;
        attrNameText.setLayoutData(gridData13);
        attrNameText.setEditable(false);
        
        Label label4 = new Label(this, SWT.NONE);
        label4.setText(Messages.getString("ElementAttributePanel.Must_Input__4")); //$NON-NLS-1$
        mustInputCombo = new Combo(this, SWT.NONE);
        mustInputCombo.add("true"); //$NON-NLS-1$
        mustInputCombo.add("false"); //$NON-NLS-1$

        mustInputCombo.setEnabled(false);


        Label label10 = new Label(this, SWT.NONE);
        label10.setText(Messages.getString("ElementAttributePanel.Editable__7")); //$NON-NLS-1$

        editableCombo = new Combo(this, SWT.NONE);
        editableCombo.add("true"); //$NON-NLS-1$
        editableCombo.add("false"); //$NON-NLS-1$

        editableCombo.setEnabled(false);

        Label label = new Label(this, SWT.NONE);
        label.setText(Messages.getString("ElementAttributePanel.Attribute_Type__10")); //$NON-NLS-1$
        
        
        attrTypeCombo = new Combo(this, SWT.NONE);

        GridData gridData33 = new GridData();
        gridData33.widthHint = 115;
        attrTypeCombo.setLayoutData(gridData33);
        attrTypeCombo.setEnabled(false);

        // The empty entry at index 0 is what clearAttribute selects to show that no type is set.
        attrTypeCombo.add(""); //$NON-NLS-1$
        attrTypeCombo.add("boolean"); //$NON-NLS-1$
        attrTypeCombo.add("string"); //$NON-NLS-1$

        Label label14 = new Label(this, SWT.NONE);
        label14.setText(Messages.getString("EditorProfileEditPanel.defaultValue")); //$NON-NLS-1$

        dftValueText = new Text(this, SWT.NONE | SWT.BORDER);
        GridData gridData18 = new GridData(GridData.FILL_HORIZONTAL);
        dftValueText.setLayoutData(gridData18);
        dftValueText.setEditable(false);
        
        Composite tmpComposite = new Composite(this, SWT.NONE);
        GridData compositeGridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeGridData.horizontalSpan = 4;
        tmpComposite.setLayoutData(compositeGridData);
        GridLayout tmpGridLayout = new GridLayout();
        tmpGridLayout.numColumns = 4;
        tmpComposite.setLayout(tmpGridLayout );
        
        
        
        Label label3 = new Label(tmpComposite, SWT.NONE);
        label3.setText(Messages.getString("ElementAttributePanel.Value_List__15")); //$NON-NLS-1$

        valueListText = new Text(tmpComposite,SWT.NONE | SWT.BORDER);
        GridData gridData5 = new GridData(GridData.FILL_HORIZONTAL);
        gridData5.horizontalSpan = 1;
        valueListText.setLayoutData(gridData5);
        valueListText.setEditable(false);
        
        Label label2 = new Label(tmpComposite, SWT.NONE);
        label2.setText(Messages.getString("ElementAttributePanel.Edit_Class__17")); //$NON-NLS-1$

        editorClassText = new Text(tmpComposite, SWT.BORDER);
        GridData gridData32 = new GridData(GridData.FILL_HORIZONTAL);
        gridData32.horizontalSpan = 1;
        editorClassText.setLayoutData(gridData32);
        editorClassText.setEditable(false);
        
        Label formulaLabel = new Label(tmpComposite, SWT.NONE);
        formulaLabel.setText(Messages.getString("ElementAttrPanel.Enable_Formula")); //$NON-NLS-1$
        
        
        enableFormulaText = new Text(tmpComposite, SWT.BORDER);
        GridData gridData36 = new GridData(GridData.FILL_HORIZONTAL);
        gridData36.horizontalSpan = 1;
        enableFormulaText.setLayoutData(gridData36);
        enableFormulaText.setEditable(false);
        
        
        Label formulaLabel1 = new Label(tmpComposite, SWT.NONE);
        formulaLabel1.setText(Messages.getString("ElementAttrPanel.MustInput_Formula")); //$NON-NLS-1$
        
        
        mustInputFormulaText = new Text(tmpComposite, SWT.BORDER);
        GridData gridData37 = new GridData(GridData.FILL_HORIZONTAL);
        gridData37.horizontalSpan = 1;
        mustInputFormulaText.setLayoutData(gridData37);
        mustInputFormulaText.setEditable(false);
        
        // Add Attribute Description
        Label label8 = new Label(this, SWT.NONE);
        GridData gridData211 = new GridData();
        gridData211.horizontalSpan = 4;
        label8.setLayoutData(gridData211);
        label8.setText(Messages.getString("ElementAttributePanel.Description__19")); //$NON-NLS-1$

        descText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gridData17 = new GridData(GridData.FILL_HORIZONTAL);
        gridData17.heightHint = 25;
        gridData17.horizontalSpan = 4;
        descText.setLayoutData(gridData17);
        descText.setEditable(false);

        // Create Button Panel, only in editable mode
        if (editable)
        {
            Composite buttonPanel = new Composite(this, SWT.NONE);
            GridData gridData26 = new GridData(GridData.FILL_HORIZONTAL);
            gridData26.horizontalSpan = 4;
            buttonPanel.setLayoutData(gridData26);
            GridLayout gridLayout3 = new GridLayout();
            gridLayout3.numColumns = 4;
            buttonPanel.setLayout(gridLayout3);

            Button createNewBt = new Button(buttonPanel, SWT.NONE);
            createNewBt.addSelectionListener(
                new org.eclipse.swt.events.SelectionAdapter() {
                    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                        (ElementAttributePanel.this).createNewAttribute();
                    }
                });
            GridData gridData27 = new GridData();
            gridData27.widthHint = 63;
            createNewBt.setLayoutData(gridData27);
            createNewBt.setText(Messages.getString("EditorProfileEditPanel.createNew")); //$NON-NLS-1$
        
            Button deleteBT = new Button(buttonPanel, SWT.NONE);
            deleteBT.addSelectionListener(
                new org.eclipse.swt.events.SelectionAdapter() {
                    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                        (ElementAttributePanel.this).deleteCurrentAttribute();
                    }
                });
            GridData gridData28 = new GridData();
            gridData28.widthHint = 63;
            deleteBT.setLayoutData(gridData28);
            deleteBT.setText(Messages.getString("EditorProfileEditPanel.delete")); //$NON-NLS-1$

            Button propertyBt = new Button(buttonPanel, SWT.NONE);
            propertyBt.addSelectionListener(
                new org.eclipse.swt.events.SelectionAdapter() {
                    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                        (ElementAttributePanel.this).editCurrentAttribute();
                    }
                });
            GridData gridData29 = new GridData();
            gridData29.widthHint = 63;
            propertyBt.setLayoutData(gridData29);
            propertyBt.setText(Messages.getString("EditorProfileEditPanel.properties")); //$NON-NLS-1$
        }

        // A single click shows the row in the detail fields. A double-click or Enter (default
        // selection) opens the edit dialog, which returns at once unless the panel is editable.
        attrListTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
        attrListTable.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                (ElementAttributePanel.this).setActivateAttribute();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                (ElementAttributePanel.this).editCurrentAttribute();
            }
        });
        GridData gridData8 = new GridData(GridData.FILL_BOTH);
        gridData8.horizontalSpan = 4;
        attrListTable.setLayoutData(gridData8);
        attrListTable.setLinesVisible(true);
        attrListTable.setHeaderVisible(true);
        TableColumn title = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(82);
        title.setText(Messages.getString("ElementAttributePanel.Attr_ID_23")); //$NON-NLS-1$
        title = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(100);
        title.setText(Messages.getString("ElementAttributePanel.Attr_Name_24")); //$NON-NLS-1$
        title = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(77);
        title.setText(Messages.getString("ElementAttributePanel.Must_Input_25")); //$NON-NLS-1$
        title = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(72);
        title.setText(Messages.getString("ElementAttributePanel.Editable_26")); //$NON-NLS-1$
        title = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(83);
        title.setText(Messages.getString("ElementAttributePanel.Attr_Type_27")); //$NON-NLS-1$
        title = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(100);
        title.setText(Messages.getString("ElementAttributePanel.editor_class_28")); //$NON-NLS-1$
        title 	 = new TableColumn(attrListTable, SWT.NONE);
        title.setWidth(100);
        title.setText(Messages.getString("ElementAttributePanel.Description_29")); //$NON-NLS-1$

        // the popup menu is only added in editable mode
        if(!editable)
            return;

        // Add PopupMenu
        final Menu popupmenu = new Menu(attrListTable);
        MenuItem createMenuItem = new MenuItem(popupmenu, SWT.NONE);
        createMenuItem.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                (ElementAttributePanel.this).createNewAttribute();
            }
        });
        createMenuItem.setText(Messages.getString("EditorProfileEditPanel.createNew")); //$NON-NLS-1$
        
        MenuItem deleteMenuItem = new MenuItem(popupmenu, SWT.NONE);
        deleteMenuItem.addSelectionListener(
            new org.eclipse.swt.events.SelectionAdapter() {
                public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                    (ElementAttributePanel.this).deleteCurrentAttribute();
                }
            });

        deleteMenuItem.setText(Messages.getString("EditorProfileEditPanel.delete")); //$NON-NLS-1$

        // The separator sets the create and delete items apart from the properties item.
        MenuItem separateMenuItem = new MenuItem(popupmenu, SWT.SEPARATOR);

        MenuItem propertiesItem = new MenuItem(popupmenu, SWT.NONE);
        propertiesItem.addSelectionListener(
            new org.eclipse.swt.events.SelectionAdapter() {
                public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                    (ElementAttributePanel.this).editCurrentAttribute();

                }
            });
        propertiesItem.setText(Messages.getString("EditorProfileEditPanel.properties")); //$NON-NLS-1$

        attrListTable.setMenu(popupmenu);

    }
    
    /**
     * Rewrites all seven cells of an existing row, in the same column order as setAttributes. It
     * leaves the item data as it is, so callers set or keep that themselves.
     */
    private void setItemAttribute(TableItem _item, ElementAttribute eleAttr)
    {
        String[] str = {eleAttr.getAttrID(),
            eleAttr.getAttrName(),
            String.valueOf(eleAttr.getMustSet()),
            String.valueOf(eleAttr.getEditable()),
            eleAttr.getAttrType(),
            eleAttr.getAttrEditorClass(),
            eleAttr.getDocument()};
        _item.setText(str);
        
    }
    
    /**
     * Creates a new ElementAttribute.
     */
    
    final void createNewAttribute() {
        
        // A fresh attribute is handed to the dialog to be filled in. It reaches the element and
        // the table only if open returns non-null.
        ElementAttribute eleAttr = new ElementAttribute();
        ElementAttributeEditDialog eaDlg = new ElementAttributeEditDialog(getShell(), SWT.NONE);
        eaDlg.setEditorProfile(profile);
        eaDlg.setElement(element);
        eaDlg.setElementAttribute(eleAttr);
        eaDlg.setDefinedClassType(definedClassType);
        Object reVal = eaDlg.open();
        if(reVal != null)
        {
            // The event goes out before the attribute is added to the element and before the row
            // is created, so listeners run while the element still lacks the new attribute.
            fireContentChangedEvent();
//          Add new ElementAttribute to Element
            element.addAttribute(eleAttr);
        
            TableItem _item = new TableItem(attrListTable,SWT.NULL);
            _item.setData(eleAttr);
            setItemAttribute(_item, eleAttr);
            // also record the new row in NewMCIActionComponentWizard
            NewMCIActionComponentWizard.setAttrList(_item);
            
        }
    }
    
    /**
     * Edit the selected Attribute.
     */
    
    final void editCurrentAttribute() {
        // Requires editable mode and exactly one selected row; with none or several selected it
        // does nothing.
        if(!editable)
            return;
        
        
        TableItem[] tis = attrListTable.getSelection();
        
        if(tis.length != 1)
        {
            return;
        }
        
        ElementAttribute eleAttr = (ElementAttribute)tis[0].getData();
        
        
        ElementAttributeEditDialog eaDlg = new ElementAttributeEditDialog(getShell(), SWT.NONE);
        eaDlg.setEditorProfile(profile);
        eaDlg.setElement(element);
        eaDlg.setElementAttribute(eleAttr);
        eaDlg.setDefinedClassType(definedClassType);
        // The dialog edits the same attribute object held in the row data. On a non-null result,
        // the row text is rebuilt from that object and the detail fields are refreshed; on null,
        // nothing here is updated.
        Object reVal = eaDlg.open();
        
        if(reVal != null)
        {
            // modify the selected Attribute.
            element.addAttribute(eleAttr);
            TableItem _item = tis[0];
            setItemAttribute(_item, eleAttr);
            setActivateAttribute();
            
            fireContentChangedEvent();
        }
    }
    
    /**
     * Delete the selected Attribute.
     */
    
    final void deleteCurrentAttribute() {
        if(!editable)
            return;
            
        TableItem[] tis = attrListTable.getSelection();
        
        if(tis.length != 1)
            return;
        
        // Deletion goes ahead only when the user confirms; cancelling leaves the table and the
        // element unchanged.
        boolean isDeleted = MessageDialog.openConfirm(
            getShell(), 
            "Be sure to delete...",
            Messages.getString("EditorProfileEditPanel.sureToDeleteAttribute")
            );
        
        if(!isDeleted)
            return;
            
        //Delete the Attribute
        ElementAttribute eleAttr = (ElementAttribute)tis[0].getData();
        
        // Both the table and the element change. Removing by index drops the row, and
        // Vector.removeElement drops the first entry equal to the attribute.
        attrListTable.remove(attrListTable.indexOf(tis[0]));
        element.getAttributes().removeElement(eleAttr);
        fireContentChangedEvent();
        // select the first one
        if(attrListTable.getItemCount() != 0)
        {
            // After a deletion, the first remaining row is selected and shown. With an empty
            // table, the detail fields are cleared instead.
            attrListTable.select(0);
            setActivateAttribute();
        }
        else
        {
            clearAttribute();
        }
        
    }
    
    /**
     * Copies the attribute of the one selected row into the detail fields, and does nothing when
     * zero or several rows are selected. Null strings become empty text. Must-set and editable map
     * true to combo index 0 and false to index 1; for example, getMustSet() true with
     * getEditable() false selects "true" in the must-input combo and "false" in the editable
     * combo.
     */
    final void setActivateAttribute() {
        TableItem[] selects = attrListTable.getSelection();
        
        if(selects.length != 1)
            return;
        
        ElementAttribute eleAttr = (ElementAttribute)selects[0].getData();
        
        attrIDText.setText(eleAttr.getAttrID());
        if(eleAttr.getAttrName() != null)
            attrNameText.setText(eleAttr.getAttrName());
        else
            attrNameText.setText(""); //$NON-NLS-1$
        if(eleAttr.getMustSet())
            mustInputCombo.select(0);
        else
            mustInputCombo.select(1);
        if(eleAttr.getEditable())
            editableCombo.select(0);
        else
            editableCombo.select(1);
        // attrTypeCombo is not read-only, so setText can show a type that is none of its three
        // entries.
        if(eleAttr.getAttrType() != null)
            attrTypeCombo.setText(eleAttr.getAttrType());
        else 
            attrTypeCombo.setText(""); //$NON-NLS-1$
        if(eleAttr.getDefaultValue() != null)
            dftValueText.setText(eleAttr.getDefaultValue());
        else 
            dftValueText.setText(""); //$NON-NLS-1$
        if(eleAttr.getValueListStr() != null)
            valueListText.setText(eleAttr.getValueListStr());
        else 
            valueListText.setText(""); //$NON-NLS-1$
        if(eleAttr.getMustInputFormula() != null)
            mustInputFormulaText.setText(eleAttr.getMustInputFormula());
        else 
        	mustInputFormulaText.setText(""); //$NON-NLS-1$
        if(eleAttr.getEnableFormula() != null)
            enableFormulaText.setText(eleAttr.getEnableFormula());
        else 
        	enableFormulaText.setText(""); //$NON-NLS-1$
        if(eleAttr.getAttrEditorClass() != null)
        	editorClassText.setText(eleAttr.getAttrEditorClass());
        else 
            editorClassText.setText(""); //$NON-NLS-1$
        if(eleAttr.getDocument() != null)
            descText.setText(eleAttr.getDocument());
        else 
            descText.setText(""); //$NON-NLS-1$
    }
    /**
     * Resets the detail fields to a no-selection state: empty text, both boolean combos on "false"
     * (index 1), and the type combo on its empty entry (index 0).
     */
    private void clearAttribute()  {
        attrIDText.setText(""); //$NON-NLS-1$
        attrNameText.setText(""); //$NON-NLS-1$
        mustInputCombo.select(1);
        editableCombo.select(1);
        attrTypeCombo.select(0);
        dftValueText.setText(""); //$NON-NLS-1$
        valueListText.setText(""); //$NON-NLS-1$
        editorClassText.setText(""); //$NON-NLS-1$
        descText.setText(""); //$NON-NLS-1$
        mustInputFormulaText.setText(""); //$NON-NLS-1$
        enableFormulaText.setText(""); //$NON-NLS-1$
    }
	

	
	public void dispose()
	{
		super.dispose();
	}
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
    /**
     * Listeners are kept in the order added, and duplicates are not filtered, so a listener added
     * twice hears each event twice.
     */
    public void addContentChangedListener(ContentChangedListener listener)
    {
        if(contentChangedListeners == null)
            contentChangedListeners = new Vector(10);
        
        contentChangedListeners.addElement(listener);
    }

    
    /**
     * Builds one ContentChangedEvent from the element's editor profile, with null and 0 as its
     * other arguments. The same event goes to every listener in order, so element must be set once
     * any listener exists.
     */
    public void fireContentChangedEvent() 
    {
        if(contentChangedListeners == null) return ;
        
        ContentChangedEvent event = new ContentChangedEvent(element.getEditorProfile() , null , 0);
        for(int i = 0 ;  i < contentChangedListeners.size() ; i++) {
            ContentChangedListener listener = (ContentChangedListener)contentChangedListeners.elementAt(i);
            listener.contentChanged(event);
        }
    }
	

    /**
     * Opens AttrFormulaEditDialog seeded with the element's attribute vector, the given formula,
     * and the function profile and node stored by the setters below. It returns the dialog's open
     * result cast to String.
     */
    private String editFormula(String formula)
    {
        AttrFormulaEditDialog adlg = new AttrFormulaEditDialog(getShell());
        adlg.setAttributeDefine(element.getAttributes());
        adlg.setFormulaStr(formula);
        adlg.setFunctionProfile(functionProfile);
        adlg.setFunctionXMLNode(functionNode);
        return (String)adlg.open();
    }
    
	public void setDefinedClassType(XMLNode definedClassType) {
		this.definedClassType = definedClassType;
	}
	IProject project = null;
	/**
	 * @param project The project to set.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
	/**
	 * The function node and function profile only feed the dialog opened in editFormula.
	 */
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	/**
	 * @param functionProfile The functionProfile to set.
	 */
	public void setFunctionProfile(EditorProfile functionProfile) {
		this.functionProfile = functionProfile;
	}
	/**
	 * @param functionNode The functionNode to set.
	 */
	public void setFunctionXMLNode(XMLNode functionNode) {
		this.functionNode = functionNode;
	}
	
    /**
	 * @param editable The editable to set.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Collects the attribute values of a table row into the attribute list.
	 * 
	 * @param item
	 */
	public void setAttrList(TableItem item){
		// Maps each of the seven cells to a fixed key by column index, so it depends on the column
		// order used in setAttributes and setItemAttribute. For example, a row with ID "a1" and
		// name "Alpha" adds a map with "id"="a1" and "name"="Alpha", plus the five other keys.
		// Each call adds a new map, even for a row passed in before.
		HashMap attrMap = new HashMap();
		attrMap.put("id",item.getText(0));
		attrMap.put("name",item.getText(1));
		attrMap.put("mustSet",item.getText(2));
		attrMap.put("editable",item.getText(3));
		attrMap.put("attrType",item.getText(4));
		attrMap.put("editorClass",item.getText(5));
		attrMap.put("desc",item.getText(6));
		attrList.add(attrMap);
	}
	
	/**
	 * Returns the list field itself, so callers see later additions and can change its contents.
	 */
	public ArrayList getAttrList(){
		return attrList;
	}
}
