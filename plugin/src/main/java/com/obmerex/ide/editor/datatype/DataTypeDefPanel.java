/*
 * Edits the list of data type definitions kept as child elements of one XML node, in an SWT panel
 * split by a sash: the left side holds the id, name, type and description fields, four buttons and
 * a four-column table, and the right side shows a property panel. setDataType should be called
 * before setDataTypeDefNode, because it stores the type catalogue that getDataTypeElement reads
 * when rows get their icons and attributes. Each table row keeps a DataTypeItemWrapper that joins
 * the XML child, its Element and the row itself. Selecting a row records it in curItem and
 * curDataTypeDefWrapper, and update, delete and edit then act on that pair, changing
 * dataTypeDefNode and the table together.
 */
package com.obmerex.ide.editor.datatype;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.Messages;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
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

public class DataTypeDefPanel extends Composite implements WrapperOwner {

  private Table DataTypeTable;         //显示数据类型定义列表

  private Text descText;           //描述内容

  private Text dataTypeDefIdText;        //数据类型定义ID

  /**
   * Entries are built by setDataType as "name[id]". Create and update keep only the text between
   * the brackets as the node name, and typed text without a bracket is used as it stands.
   */
  private Combo DataTypeCombo;  //数据类型选择

  private Text dataTypeNameText;

  private EditorBeanPropertyPanel editorBeanPropertyPanel;  //显示属性配置

  private XMLNode dataTypeDefNode;                           //相关节点

  /**
   * Catalogue of available types, set by setDataType. getDataTypeElement looks up each
   * definition's node name here to find its attribute list and icon.
   */
  private XMLNode dataTypeNode;

  /**
   * Only stored and returned through the WrapperOwner getters; nothing in this panel reads it.
   */
  private XMLNode channelSettings;

  /**
   * Wrapper of the row last picked in the table or rebuilt by the editor. It is null until the
   * first selection and again after a delete, and update, delete and edit return early while it is
   * null.
   */
  private DataTypeItemWrapper curDataTypeDefWrapper;

  /**
   * Row belonging to curDataTypeDefWrapper. It is set and cleared together with that wrapper so
   * the two always refer to the same definition.
   */
  private TableItem curItem;                    //当前表项

  /**
   * These nodes and the profile are handed to the creation wizard and exposed through the getters
   * below; none of them is read anywhere else in the panel.
   */
  private XMLNode dataDictionary;
  private EditorProfile dataEditorProfile;
  private XMLNode commonServiceNode;
  private XMLNode externResourceNode;


  /**
   * 初始化界面内容
   * @param node XMLNode   相关联节点
   */
  public void setDataTypeDefNode(XMLNode node) {
    // Rows are appended to whatever the table already holds. Column 0 gets the id, column 1 the
    // name, column 2 the element name (the type) and column 3 the document text.
    dataTypeDefNode = node;
    Vector childs = node.getChilds();
    if (childs == null)  return;

    for (int i=0; i < childs.size(); i++) {
      XMLNode aDataTypeDef = (XMLNode) childs.elementAt(i);
      // Skips the "#text" children (text between elements), so only real definitions become rows.
      if ("#text".equals(aDataTypeDef.getNodeName())) continue;

      TableItem item = new TableItem(DataTypeTable, SWT.NONE);

      item.setText(2, aDataTypeDef.getNodeName());

      String id = aDataTypeDef.getAttrValue("id");
      if (id != null) {
        // The one-argument setText writes column 0, the id column.
        item.setText(id);
      }
      String dataTypeName = aDataTypeDef.getAttrValue("name");
      if (dataTypeName != null) {
        item.setText(1,dataTypeName);
      }

      String doc = aDataTypeDef.getDocument();
      if (doc != null)
        item.setText(3,doc);
      // Uses the catalogue stored by setDataType. If that has not been set, an empty Element comes
      // back, and the row gets no icon.
      Element element = getDataTypeElement(aDataTypeDef.getNodeName());
      if (element != null && element.getImage() != null) {
        item.setImage(element.getImage());
      }

      DataTypeItemWrapper wrapper = new DataTypeItemWrapper(aDataTypeDef,element,item);
      item.setData(wrapper);
    }
  }

  /**
   * 获得指定类型的节点信息
   * @param typeName String
   * @return Element
   */
  private Element getDataTypeElement(String typeName) {
    // Never returns null. An empty Element comes back when there is no catalogue, no child of that
    // type, or no "attributes" child. Otherwise each "attr" child is added as one
    // ElementAttribute, and other children are skipped.
    Element element = new Element();
    if (dataTypeNode == null) return element;
    XMLNode node =  dataTypeNode.getChildNode(typeName);
    if (node == null) return element;
    XMLNode attrsNode = node.getChild("attributes");
    if (attrsNode != null) {
      for (int i=0; i < attrsNode.getChilds().size(); i++) {
        XMLNode attrNode = (XMLNode) attrsNode.getChilds().get(i);
        if ("attr".equals(attrNode.getNodeName())) {
          ElementAttribute attr = new ElementAttribute(attrNode);
          element.addAttribute(attr);
        }
      }
    }else
      return element;
    return element;
  }

  /**
   * Refills the type combo from the catalogue's "dataType" children. For example, name "String"
   * and id "str" give the entry "String[str]", and a missing attribute appears as the text "null".
   */
  public void setDataType(XMLNode node) {
    dataTypeNode = node;
    DataTypeCombo.removeAll();
    for (int i=0; i < node.getChilds().size(); i++) {
      XMLNode aNode = (XMLNode) node.getChilds().get(i);
      if ("dataType".equals(aNode.getNodeName())) {
        DataTypeCombo.add(new StringBuffer()
            .append(aNode.getAttrValue("name"))
            .append("[")
            .append(aNode.getAttrValue("id"))
            .append("]")
            .toString());
      }
    }
  }

  public DataTypeDefPanel(Composite parent,int style) {
    super(parent,style);
    // Inside the left composite, the four-column grid makes the id and name fields span three
    // cells each, so every label and field pair fills one row. The type label and combo take two
    // cells, so the description label that spans four columns starts on a new row.
    setLayout(new FillLayout());
    SashForm sashForm = new SashForm(this, SWT.NONE);
    final Composite composite = new Composite(sashForm, SWT.NONE);
    final GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    composite.setLayout(gridLayout);

    final Label labelPatternId = new Label(composite, SWT.NONE);
    labelPatternId.setText(Messages.getString("PatternMainPanel.PATTERN_ID_8")); //$NON-NLS-1$

    dataTypeDefIdText = new Text(composite, SWT.BORDER);
    final GridData data = new GridData();
    data.horizontalSpan = 3;
    data.widthHint = 156;
    dataTypeDefIdText.setLayoutData(data);

    final Label labelTypeName = new Label(composite, SWT.NONE);
    labelTypeName.setText(Messages.getString("PatternMainPanel.dataTypeName")); //$NON-NLS-1$

    dataTypeNameText = new Text(composite,SWT.BORDER);
    final GridData data2 = new GridData();
    data2.horizontalSpan = 3;
    data2.widthHint = 156;
    dataTypeNameText.setLayoutData(data2);

    final Label label = new Label(composite, SWT.NONE);
    label.setText(Messages.getString("PatternMainPanel.PATTERN_TYPE__9")); //$NON-NLS-1$
    DataTypeCombo = new Combo(composite,SWT.NONE);
    DataTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    final Label labelDescription = new Label(composite, SWT.NONE);
    final GridData data14 = new GridData();
    data14.horizontalSpan = 4;
    labelDescription.setLayoutData(data14);
    labelDescription.setText(Messages.getString("PatternMainPanel.DESCRIPTION_10")); //$NON-NLS-1$

    descText = new Text(composite, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
    final GridData data15 = new GridData(GridData.FILL_HORIZONTAL);
    data15.heightHint = 48;
    data15.horizontalSpan = 4;
    descText.setLayoutData(data15);

    Composite buttonComposite = new Composite(composite, SWT.NONE);
    final GridData data5 = new GridData(GridData.FILL_HORIZONTAL);
    data5.horizontalSpan = 4;
    buttonComposite.setLayoutData(data5);
    final GridLayout gridLayout_1 = new GridLayout();
    gridLayout_1.numColumns = 4;
    buttonComposite.setLayout(gridLayout_1);

    Button createButton = new Button(buttonComposite, SWT.NONE);
    createButton.setToolTipText(Messages.getString("PatternMainPanel.Create_new_Service__11")); //$NON-NLS-1$
    createButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        createNewDataTypeDef();
      }
    });
    final GridData data6 = new GridData();
    data6.widthHint = 80;
    createButton.setLayoutData(data6);
    createButton.setText(Messages.getString("PatternMainPanel.Create_12")); //$NON-NLS-1$

    Button deleteButton = new Button(buttonComposite, SWT.NONE);
    deleteButton.setToolTipText(Messages.getString("PatternMainPanel.delete_the_selected_pattern_13")); //$NON-NLS-1$
    deleteButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        deleteSelectedDataTypeDef();
      }
    });
    final GridData data7 = new GridData();
    data7.widthHint = 80;
    deleteButton.setLayoutData(data7);
    deleteButton.setText(Messages.getString("PatternMainPanel.Delete_14")); //$NON-NLS-1$

    Button updateButton = new Button(buttonComposite, SWT.NONE);
    updateButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updateCurDataTypeDef();
      }
    });
    updateButton.setToolTipText(Messages.getString("PatternMainPanel.update_the_service_15")); //$NON-NLS-1$
    final GridData data8 = new GridData();
    data8.widthHint = 80;
    updateButton.setLayoutData(data8);
    updateButton.setText(Messages.getString("PatternMainPanel.Update_16")); //$NON-NLS-1$

    Button editButton = new Button(buttonComposite, SWT.NONE);
    editButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        editCurrentPatternItem();
      }
    });
    final GridData data9 = new GridData();
    data9.widthHint = 80;
    editButton.setLayoutData(data9);
    editButton.setText(Messages.getString("PatternMainPanel.Edit_1")); //$NON-NLS-1$

    // The four columns below are created in the same order as the setText indices used for rows: 0
    // id, 1 name, 2 type, 3 description.
    DataTypeTable = new Table(composite, SWT.FULL_SELECTION|SWT.BORDER);
    final GridData data4 = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL);
    data4.horizontalSpan = 4;
    data4.verticalSpan = 1;
    DataTypeTable.setLayoutData(data4);
    DataTypeTable.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Any change of selection reloads the form fields and the property panel from the chosen
        // row.
        setActivateDataTypeDef();
      }
    });
    DataTypeTable.setHeaderVisible(true);
    DataTypeTable.setLinesVisible(true);
    final TableColumn tableColumnPatternId = new TableColumn(DataTypeTable, SWT.NONE);
    tableColumnPatternId.setWidth(165);
    tableColumnPatternId.setText(Messages.getString("PatternMainPanel.Pattern_Id_18")); //$NON-NLS-1$

    TableColumn tableNameColumn = new TableColumn(DataTypeTable,SWT.NONE);
    tableNameColumn.setWidth(100);
    tableNameColumn.setText(Messages.getString("PatternMainPanel.dataTypeName")); //$NON-NLS-1$

    final TableColumn tableColumnPatternType = new TableColumn(DataTypeTable, SWT.NONE);
    tableColumnPatternType.setWidth(146);
    tableColumnPatternType.setText(Messages.getString("PatternMainPanel.Pattern_Type_17")); //$NON-NLS-1$

    final TableColumn tableColumnDescription = new TableColumn(DataTypeTable, SWT.NONE);
    tableColumnDescription.setWidth(202);
    tableColumnDescription.setText(Messages.getString("PatternMainPanel.Description_19")); //$NON-NLS-1$

    final ScrolledComposite scrolledComposite = new ScrolledComposite(sashForm, SWT.BORDER|SWT.V_SCROLL);
    editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite, SWT.NONE);
    // The scrolled composite shows its content at the content's own size, so the property panel
    // gets a fixed size here.
    editorBeanPropertyPanel.setSize(145, 375);
    scrolledComposite.setContent(editorBeanPropertyPanel);
    // Gives the table side about 414/584 of the width and the property panel the rest.
    sashForm.setWeights(new int[] {414, 170});
  }
  public void dispose(){
    super.dispose();
    // Also disposes the property panel after the panel itself has been disposed.
    editorBeanPropertyPanel.dispose();
  }

  /**
   * 覆盖缺省处理
   */
  protected void checkSubclass() {

  }

  /**
   * 增加指定类型的节点
   */
  final void createNewDataTypeDef() {
    // Checks run in this order: type chosen, id entered, id not already used. Each failure shows a
    // warning and adds nothing.
    String dataTypeId = DataTypeCombo.getText();
    String dataTypeDefName = dataTypeNameText.getText();
    if (dataTypeId.length() == 0 ){
      MessageDialog.openWarning(getShell(),Messages.getString("PatternMainPanel.Warning_3"), //$NON-NLS-1$
          Messages.getString("PatternMainPanel.please_select_a_pattern_type_to_create_!_4")); //$NON-NLS-1$
      return;
    }
    // For example, "String[str]" gives idx1 = 6 and idx2 = 10, and substring(7, 10) yields "str",
    // which becomes the new element's name.
    if (dataTypeId.indexOf("[") != -1) {
      int idx1 = dataTypeId.indexOf('[');
      int idx2 = dataTypeId.indexOf(']',idx1);
      dataTypeId = dataTypeId.substring(idx1+1,idx2);
    }
    String dataTypeDefId = dataTypeDefIdText.getText();
    if (dataTypeDefId.length() == 0 ) {
      MessageDialog.openWarning(getShell(),Messages.getString("PatternMainPanel.Warning_1"), //$NON-NLS-1$
          Messages.getString("PatternMainPanel.please_input_proper_patternId_!_2")); //$NON-NLS-1$
      return;
    }

    // Looks only for an existing child with this id; the type is not part of the duplicate check.
    XMLNode node = dataTypeDefNode.findChildNode(dataTypeDefId);
    if (node != null) {
      MessageDialog.openWarning(getShell(),Messages.getString("PatternMainPanel.Warning_5"), //$NON-NLS-1$
          Messages.getString("PatternMainPanel.Duplicated_pattern_ID_!_6")); //$NON-NLS-1$
      return;
    }

    Element element = getDataTypeElement(dataTypeId);
    if (element == null) return;
    // The Element of the chosen type can name a wizard class. If it does, the wizard is created by
    // reflection and may return a different node to store.
    String wizardClass = element.getWizardClassType();
    XMLNode aNode = new XMLNode();
    aNode.setNodeName(dataTypeId);
    aNode.setAttrValue("id", dataTypeDefId);
    aNode.setAttrValue("name",dataTypeDefName);
    aNode.setDocument(descText.getText());

    if (wizardClass != null) {
      try {
        ECCIDEWizard wizard = (ECCIDEWizard)Class.forName(wizardClass).newInstance();
        wizard.setDataEditorProfile(dataEditorProfile);
        wizard.setDataDictionary(dataDictionary);
        wizard.setCommonServiceNode(commonServiceNode);

        wizard.setXMLNode(aNode);

        WizardDialog dialog = new WizardDialog(getShell(), wizard);

        // Only on OK is the wizard's node taken. Otherwise the node holding just id, name and
        // description is still added below.
        if (dialog.open() == Window.OK) {
          aNode = wizard.getXMLNode();
        }

      }catch(Exception e) {
        // If the wizard class cannot be loaded, built or cast, an error dialog is shown and the
        // code continues. The node with only id, name and description is then still added.
        MessageDialog.openError(getShell(),Messages.getString("ServiceMainPanel.Error_30"),
            new StringBuffer(String.valueOf(Messages.getString("ServiceMainPanel.Internal_Error__n_31"))).append(e).toString());
        e.printStackTrace();
      }
    }

    // The node is added to the XML tree first, and then the row is built from the same node, so
    // the tree and the table stay in step.
    dataTypeDefNode.add(aNode);
    TableItem item = new TableItem(DataTypeTable, SWT.NONE);
    String typeDefId = aNode.getAttrValue("id");
    if (typeDefId != null) item.setText(0,typeDefId);
    // Column 1 takes the name from the form field, not from the node that the wizard may have
    // returned.
    item.setText(1,dataTypeDefName);

    item.setText(2,aNode.getNodeName());
    item.setText(3,aNode.getDocument());

    Element elmt = getDataTypeElement(aNode.getNodeName());
    if (elmt != null && elmt.getImage() != null) {
      item.setImage(elmt.getImage());
    }
    DataTypeItemWrapper wrapper = new DataTypeItemWrapper(aNode,element,item);
    wrapper.setWrapperOwner(this);
    item.setData(wrapper);

  }

  /**
   * 删除当前选中的数据类型定义
   */
  final void deleteSelectedDataTypeDef(){
    // Needs a row chosen through setActivateDataTypeDef, and does nothing if the user cancels the
    // confirmation.
    if (dataTypeDefNode == null || curDataTypeDefWrapper == null)
      return;
    if (!MessageDialog.openConfirm(getShell(),Messages.getString("PatternMainPanel.Are_sure..._7"), //$NON-NLS-1$
        Messages.getString("PatternMainPanel.Are_you_sure_to_delete_selected_pattern_define__8"))) //$NON-NLS-1$
      return;
    dataTypeDefNode.remove(curDataTypeDefWrapper.xmlNode);
    // Disposing the row also drops its wrapper. Clearing both references makes update and edit
    // return early until another row is selected.
    curItem.dispose();
    curDataTypeDefWrapper = null;
    curItem = null;

  }

  /**
   * 设置选中的数据类型定义
   */
  final void setActivateDataTypeDef() {
    TableItem[] selects = DataTypeTable.getSelection();
    // An empty selection gives length 0 and changes nothing.
    if (selects.length != 1) return;

    DataTypeItemWrapper wrapper = (DataTypeItemWrapper)selects[0].getData();
    editorBeanPropertyPanel.showWrapperProperties(wrapper);
    TableItem item = selects[0];
    curItem = item;
    DataTypeItemWrapper typeDefWrapper = (DataTypeItemWrapper)item.getData();
    curDataTypeDefWrapper = typeDefWrapper;
    XMLNode curTypeDefNode = typeDefWrapper.xmlNode;

    String typeDefId = curTypeDefNode.getAttrValue("id");
    String dataType = curTypeDefNode.getNodeName();
    String dataTypeName = curTypeDefNode.getAttrValue("name");
    String docStr = curTypeDefNode.getDocument();

    if (typeDefId != null)
      dataTypeDefIdText.setText(typeDefId);
    else
      dataTypeDefIdText.setText("");

    if (dataTypeName != null)
      dataTypeNameText.setText(dataTypeName);
    else
      dataTypeNameText.setText("");
    // The combo gets the bare node name, for example "str", not "String[str]". Update then finds
    // no bracket and keeps "str" as it is.
    DataTypeCombo.setText(dataType);
    if (docStr != null)
      descText.setText(docStr);
    else
      descText.setText("");
  }

  /**
   * 更新修改当前已配置项
   */
  final void updateCurDataTypeDef() {

    // Writes the form back into the selected node and row. Nothing happens when no row is
    // selected.
    if (curDataTypeDefWrapper == null ) return;
    XMLNode curTypeDefNode = curDataTypeDefWrapper.xmlNode;
    String typeDefId = dataTypeDefIdText.getText();
    String dataTypeName = dataTypeNameText.getText();
    String dataType = DataTypeCombo.getText();
    if (dataType.indexOf("[") != -1) {
      int idx1 = dataType.indexOf('[');
      int idx2 = dataType.indexOf(']',idx1);
      dataType = dataType.substring(idx1+1,idx2);
    }

    if (typeDefId.length() == 0) {
      MessageDialog.openWarning(getShell(),Messages.getString("PatternMainPanel.Warning_9"), //$NON-NLS-1$
          Messages.getString("PatternMainPanel.Please_input_proper_pattern_ID_!_10")); //$NON-NLS-1$
      return;
    }

    // Finding the node being edited is not a duplicate. Only another node with the same id counts,
    // and then a warning is shown and nothing is changed.
    XMLNode aNode = dataTypeDefNode.findChildNode(curTypeDefNode.getNodeName(),typeDefId);
    if (aNode != null && (aNode != curTypeDefNode)) {
      MessageDialog.openWarning(getShell(),Messages.getString("PatternMainPanel.Warning_11"), //$NON-NLS-1$
          Messages.getString("PatternMainPanel.Duplicated_pattern_ID_!_12")); //$NON-NLS-1$
      return;
    }
    String docStr = descText.getText();

    // Renaming the node changes its type. The row's column 2, image and element (whose attributes
    // the property panel edits) are updated to match.
    curTypeDefNode.setNodeName(dataType);
    curTypeDefNode.setAttrValue("id",typeDefId);
    curTypeDefNode.setDocument(docStr);
    curTypeDefNode.setAttrValue("name",dataTypeName);

    curItem.setText(1,dataTypeName);
    curItem.setText(2, dataType);
    curItem.setText(typeDefId);
    curItem.setText(3,docStr);
    Element elmt = getDataTypeElement(dataType);
    // For a type missing from the catalogue the empty Element has no image, so the row's icon is
    // cleared.
    curItem.setImage(elmt.getImage());
    curDataTypeDefWrapper.element = elmt;
    // Re-showing the wrapper makes the property panel list the attributes of the new type.
    editorBeanPropertyPanel.showWrapperProperties(curDataTypeDefWrapper);

  }
  /**
   * 删除当前选中的节点
   */
  private void deleteCurrentDataTypeDef() {
    // Same steps as deleteSelectedDataTypeDef, but with its own confirmation message keys.
    if (dataTypeDefNode == null || curDataTypeDefWrapper == null) return;

    if(! MessageDialog.openConfirm(getShell(),Messages.getString("PatternMainPanel.Are_sure..._13"), //$NON-NLS-1$
        Messages.getString("PatternMainPanel.Are_you_sure_to_delete_selected_pattern_define__14"))) //$NON-NLS-1$
      return;
    dataTypeDefNode.remove(curDataTypeDefWrapper.xmlNode);
    curItem.dispose();
    curDataTypeDefWrapper = null;
    curItem = null;
  }

  /**
   * Opens the type's ObjectEditor on a copy of the selected node. If the edit class is missing or
   * fails to load, nothing happens.
   */
  final void editCurrentPatternItem() {
    if (curDataTypeDefWrapper == null) return;
    Element  element = curDataTypeDefWrapper.getElement();
    ObjectEditor objEditor = null;
    if (element.getEditClass() != null) {
      try {

        objEditor = (ObjectEditor)Class.forName(element.getEditClass()).newInstance();
      }catch(Exception e) {
      }
    }
    if (objEditor == null)  return;
    XMLNode curNode = curDataTypeDefWrapper.xmlNode;
    // Editing a clone leaves the stored node unchanged when the editor is cancelled or reports no
    // change.
    XMLNode clonedNode = (XMLNode)curNode.clone();
    DataTypeItemWrapper wrapper = new DataTypeItemWrapper(clonedNode,curDataTypeDefWrapper.element,curDataTypeDefWrapper.item);
    wrapper.setWrapperOwner(this);
    Object result = objEditor.editObject(wrapper,getShell(),Messages.getString("PatternMainPanel.Pattern_Editing__2"));//$NON-NLS-1$
    if (result != null) {
      if (!objEditor.isChanged()) return;
      // The old node and row are replaced rather than updated in place. The clone is added at the
      // end of the children and its row at the end of the table, so the edited definition moves to
      // the last position.
      dataTypeDefNode.remove(curDataTypeDefWrapper.xmlNode);
      curItem.dispose();
      dataTypeDefNode.add(clonedNode);
      XMLNode aTypeDefNode = clonedNode;
      TableItem item = new TableItem(DataTypeTable, SWT.NONE);
      item.setText(2, aTypeDefNode.getNodeName());
      String svcId = aTypeDefNode.getAttrValue("id");
      if (svcId != null) item.setText(0,svcId);
      String typeDefName = aTypeDefNode.getAttrValue("name");
      if (typeDefName != null) item.setText(1,typeDefName);
      String doc = aTypeDefNode.getDocument();
      if (doc != null) item.setText(3,doc);
      // Looks up the Element again, since the editor may have changed the node name and with it
      // the type.
      Element elmt = getDataTypeElement(aTypeDefNode.getNodeName());
      if (elmt != null && elmt.getImage() != null) {
        item.setImage(elmt.getImage());
      }
      DataTypeItemWrapper aWrapper = new DataTypeItemWrapper(aTypeDefNode,elmt,item);
      aWrapper.setWrapperOwner(this);
      item.setData(aWrapper);
      // the old item is disposed, so the new one becomes the current selection
      curItem = item;
      curDataTypeDefWrapper = aWrapper;
      TableItem[] items = new TableItem[] {item};
      // Selecting the row programmatically does not run the table's selection listener, so the
      // current pair and the property panel are updated directly here.
      DataTypeTable.setSelection(items);
      editorBeanPropertyPanel.showWrapperProperties(aWrapper);
    }
  }

  /**
   * Stored for the creation wizard and returned by getDataDictionary.
   */
  public void setDataDictionary(XMLNode node) {
    dataDictionary = node;
  }
  public void setDataEditorProfile(EditorProfile profile) {
    dataEditorProfile = profile;

  }

  public void setCommonServiceNode(XMLNode node) {
    commonServiceNode = node;
  }
  public XMLNode getDataDictionary() {
    return dataDictionary;
  }
  public EditorProfile  getDataEditorProfile() {
    return dataEditorProfile;
  }
  public XMLNode getCommonServiceNode() {
    return commonServiceNode;
  }
  /**
   * 该函数无效
   */
  public XMLNode getSelfDefineNode() {
    return null;
  }
  /**
   * Returns the id field's text and not any node, so the value is the id typed or loaded into the
   * form.
   */
  public String getValue() {
    return dataTypeDefIdText.getText();
  }
  public void setValue(String value){
    // A null value leaves the field as it is.
    if (value != null) dataTypeDefIdText.setText(value);
  }
  public XMLNode getExternResource() {
    return externResourceNode;
  }
  public void setExternResource(XMLNode node) {
    externResourceNode = node;
  }
  /**
   * Returns the catalogue passed to setDataType, or null before that call.
   */
  public XMLNode getDataType() {
    return dataTypeNode;
  }

  /**
   * Returns the node whose children this panel lists and changes.
   */
  public XMLNode getDataTypeDef() {
    return dataTypeDefNode;
  }

  public XMLNode getChannelSettings() {
    return channelSettings;
  }
  public void setChannelSettings(XMLNode channelSettings) {
    this.channelSettings = channelSettings;
  }
}
