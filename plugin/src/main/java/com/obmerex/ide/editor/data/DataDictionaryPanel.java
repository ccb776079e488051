/*
 * Edits a data dictionary held as an XMLNode tree, on two tabs: data elements in a TableTree with
 * a bean property panel beside it, and data type definitions in a Table. setEditorProfile fills
 * the element-kind combo and supplies the profile that wrappers and nested row images use, so it
 * is expected to run before content is loaded, as main and the two-argument loadXMLFile do.
 * setDataDictionary stores the root, makes sure a "DataTypes" child exists, fills the type table
 * and combo from it, then builds the element tree from the remaining children. Button handlers
 * write each edit both to the XMLNode and to the matching widget row. Tree rows carry a
 * DataElementWrapper and type rows carry their XMLNode, which is how a selected row leads back to
 * its node.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.Editor;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;
import com.zmc.base.algorithm.QSortAlgorithm;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * ES的字典结构包含数据类型定义及数据定义
 */

public class DataDictionaryPanel extends Composite implements Editor {
	/**
	 * Entries are built by updateDataTypeCombo as "id name", and both getDataTypeSelect and
	 * setDataTypeComboSelect depend on the single space after the id.
	 */
	private Combo dataTypeCombo;
	private Text dataPatternText;
	private Text dataTypeDocument;
	private Text dataFmtText;
	private Text lengthText;
	private Text dataTypeNameText;
	private Text dataTypeIDText;
	private Combo accessCombo;
	private Text documentText;
	private Text dataNameText;
	private Table dataTypeTable;
	private Text dataIDText;
	private Combo dataClassicCombo;
	private TableTree tableTree;
	private Button createToButton;
	private Button refDataButton;
	private Button fixedLenCheckButton;
	private Button updateButton;
	private EditorProfile profile;
	/**
	 * Collects top-level wrappers, appended by addDataElementToContent, createNewData and
	 * sortData, and replaced with a fresh Vector by loadContentFile.
	 */
	private Vector wrappers = new Vector();
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	/**
	 * Root of the dictionary, null until setDataDictionary runs; createNewData, sortData,
	 * updateDataElement and refData lookups all dereference it.
	 */
	private XMLNode dataDictionary;
	/**
	 * The "DataTypes" child of the root, created empty by setDataDictionary when absent; the type
	 * table and the type combo mirror its children.
	 */
	private XMLNode dataTypesNode;
	/**
	 * Flipped before every sort, so starting from false the first header click sorts with true and
	 * the next with false.
	 */
	private boolean sortAscending = false;
/**
 * Builds widgets only; no data is shown until setDataDictionary or a load call, and the Create To,
 * reference and update buttons stay disabled until enableButtons runs for a single selected row.
 */
public DataDictionaryPanel(Composite parent, int style) {
	super(parent, style);
	
	TabFolder tabFolder = new TabFolder(this, SWT.NONE);
	
	TabItem dataElementsTab = new TabItem(tabFolder, SWT.NONE);
	dataElementsTab.setText(Messages.getString("DataDictionaryPanel.Data_Elements_1")); //$NON-NLS-1$
	
	TabItem dataTypeSettingsTab = new TabItem(tabFolder, SWT.NONE);
	dataTypeSettingsTab.setText(Messages.getString("DataDictionaryPanel.DataTypeSettings_2")); //$NON-NLS-1$
	
	Composite dataComposite = new Composite(tabFolder, SWT.NONE);
	dataElementsTab.setControl(dataComposite);
	GridLayout gridLayout = new GridLayout();
	// Four columns hold two label/field pairs per row; spans of 3 or 4 below make a control take
	// the rest of a row or a full row.
	gridLayout.numColumns = 4;
	dataComposite.setLayout(gridLayout);
	
	Label dataIdLabel = new Label(dataComposite, SWT.NONE);
	dataIdLabel.setText(Messages.getString("DataDictionaryPanel.DataID__3")); //$NON-NLS-1$
	
	dataIDText = new Text(dataComposite, SWT.BORDER);
	GridData dataIdGridData = new GridData();
	dataIdGridData.horizontalSpan = 3;
	dataIdGridData.widthHint = 120;
	dataIDText.setLayoutData(dataIdGridData);
		
	Label dataNameLabel = new Label(dataComposite, SWT.NONE);
	dataNameLabel.setText(Messages.getString("DataDictionaryPanel.Chinese_Name__4")); //$NON-NLS-1$
	
	dataNameText = new Text(dataComposite, SWT.BORDER);
	GridData dataNameGridData = new GridData(GridData.FILL_HORIZONTAL);
	dataNameText.setLayoutData(dataNameGridData);
	
	Label dataClassicLabel = new Label(dataComposite, SWT.NONE);
	dataClassicLabel.setText(Messages.getString("DataDictionaryPanel.DataClassic__5")); //$NON-NLS-1$
	
	// Read-only, so only element names added by setEditorProfile can be chosen; each choice goes
	// through elementTypeChanged to recompute which buttons are enabled.
	dataClassicCombo = new Combo(dataComposite, SWT.READ_ONLY);
	dataClassicCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			elementTypeChanged();
		}
	});
	
	GridData dataClassicGridData = new GridData(GridData.FILL_HORIZONTAL);
	dataClassicCombo.setLayoutData(dataClassicGridData);
	
	Label dataTypeLabel = new Label(dataComposite, SWT.NONE);
	dataTypeLabel.setText(Messages.getString("DataDictionaryPanel.DataType__6")); //$NON-NLS-1$
	
	// Editable, so the user may type text; only text containing a space yields a type id through
	// getDataTypeSelect.
	dataTypeCombo = new Combo(dataComposite, SWT.NONE);
	GridData dataTypeGridData = new GridData();
	dataTypeGridData.widthHint = 157;
	dataTypeCombo.setLayoutData(dataTypeGridData);
	
	Label accessLabel = new Label(dataComposite, SWT.NONE);
	accessLabel.setText(Messages.getString("DataDictionaryPanel.Access__7")); //$NON-NLS-1$
	
	accessCombo = new Combo(dataComposite, SWT.NONE);
	// The combo is editable, so any typed text is also stored verbatim as the "access" attribute.
	accessCombo.setItems(new String[] {"common", "session", "private"}); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	
	Label documentLabel = new Label(dataComposite, SWT.NONE);
	GridData documentLabelGridData = new GridData();
	documentLabelGridData.horizontalSpan = 4;
	documentLabel.setLayoutData(documentLabelGridData);
	documentLabel.setText(Messages.getString("DataDictionaryPanel.Document_11")); //$NON-NLS-1$
	
	documentText = new Text(dataComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	GridData documentGridData = new GridData(GridData.FILL_HORIZONTAL);
	documentGridData.heightHint = 40;
	documentGridData.horizontalSpan = 4;
	documentText.setLayoutData(documentGridData);
	
	Composite buttonBar = new Composite(dataComposite, SWT.NONE);
	GridData buttonBarGridData = new GridData(GridData.FILL_HORIZONTAL);
	buttonBarGridData.horizontalSpan = 4;
	buttonBar.setLayoutData(buttonBarGridData);
	GridLayout buttonBarLayout = new GridLayout();
	// Five columns, one per button added below, so all buttons sit on one row.
	buttonBarLayout.numColumns = 5;
	buttonBar.setLayout(buttonBarLayout);
	
	Button createButton = new Button(buttonBar, SWT.NONE);
	GridData createButtonGridData = new GridData();
	createButtonGridData.widthHint = 80;
	createButton.setLayoutData(createButtonGridData);
	createButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			createNewData();
		}
	});
	createButton.setText(Messages.getString("DataDictionaryPanel.Create_12")); //$NON-NLS-1$
	
	Button deleteButton = new Button(buttonBar, SWT.NONE);
	GridData deleteButtonGridData = new GridData();
	deleteButtonGridData.widthHint = 80;
	deleteButton.setLayoutData(deleteButtonGridData);
	deleteButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			deleteSelectedData();
		}
	});
	deleteButton.setText(Messages.getString("DataDictionaryPanel.Delete_13")); //$NON-NLS-1$
	
	createToButton = new Button(buttonBar, SWT.NONE);
	// Enabled by enableButtons only when the single selected row is a dataCollection and the kind
	// combo also says dataCollection.
	createToButton.setEnabled(false);
	createToButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			createNewDataToSelectedDataElement();
		}
	});
	GridData createToButtonGridData = new GridData();
	createToButtonGridData.widthHint = 80;
	createToButton.setLayoutData(createToButtonGridData);
	createToButton.setText(Messages.getString("DataDictionaryPanel.Create_To_14")); //$NON-NLS-1$
	
	refDataButton = new Button(buttonBar, SWT.NONE);
	// Enabled by enableButtons only while the single selected row is a dataCollection.
	refDataButton.setEnabled(false);
	refDataButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			addReferenceData();
		}
	});
	GridData refDataButtonGridData = new GridData();
	refDataButtonGridData.widthHint = 80;
	refDataButton.setLayoutData(refDataButtonGridData);
	refDataButton.setText(Messages.getString("DataDictionaryPanel.ref_to_Datas_15")); //$NON-NLS-1$
	
	updateButton = new Button(buttonBar, SWT.NONE);
	// Enabled by enableButtons for dataCollection and dataElement rows.
	updateButton.setEnabled(false);
	updateButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			updateDataElement();
		}
	});
	GridData updateButtonGridData = new GridData();
	updateButtonGridData.widthHint = 80;
	updateButton.setLayoutData(updateButtonGridData);
	updateButton.setText(Messages.getString("DataDictionaryPanel.update_1")); //$NON-NLS-1$
	
	Label dataDefinesLabel = new Label(dataComposite, SWT.NONE);
	GridData dataDefinesLabelGridData = new GridData();
	dataDefinesLabelGridData.horizontalSpan = 3;
	dataDefinesLabel.setLayoutData(dataDefinesLabelGridData);
	dataDefinesLabel.setText(Messages.getString("DataDictionaryPanel.Data_Defines__16")); //$NON-NLS-1$
	
	// Splits the element tree from the property panel; weights 300:200 give the tree about 60% of
	// the width.
	SashForm sashForm = new SashForm(dataComposite, SWT.NONE);
	GridData sashGridData = new GridData(GridData.FILL_BOTH);
	sashGridData.heightHint = 128;
	sashGridData.horizontalSpan = 4;
	sashForm.setLayoutData(sashGridData);
	
	// MULTI selection lets deleteSelectedData remove several rows at once, while the other actions
	// require exactly one selected row.
	tableTree = new TableTree(sashForm, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
	
	ScrolledComposite scrolledComposite = new ScrolledComposite(sashForm, SWT.V_SCROLL | SWT.BORDER);
	editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite, SWT.NONE);
	// A ScrolledComposite does not size its content itself, so the panel gets an explicit 223x345
	// size and scrolls vertically inside that area.
	editorBeanPropertyPanel.setSize(223, 345);
	scrolledComposite.setContent(editorBeanPropertyPanel);
	
	sashForm.setWeights(new int[] {300, 200});
	
	final Table treeTable = tableTree.getTable();
	// Each selection change copies the first selected row into the form fields and refreshes the
	// button states.
	treeTable.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setActivateDataItem();
		}
	});
	
	treeTable.setLinesVisible(true);
	treeTable.setHeaderVisible(true);
	
	TableColumn DataIdColumn = new TableColumn(treeTable, SWT.NONE);
	// Only the id column sorts; clicking the other headers does nothing.
	DataIdColumn.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			sortData();
		}
	});
	DataIdColumn.setWidth(100);
	DataIdColumn.setText(Messages.getString("DataDictionaryPanel.DataID_17")); //$NON-NLS-1$
	
	TableColumn DataLabelColumn = new TableColumn(treeTable, SWT.NONE);
	DataLabelColumn.setWidth(100);
	DataLabelColumn.setText(Messages.getString("DataDictionaryPanel.DataName_18")); //$NON-NLS-1$
	
	// Column indexes used by every setText call on tree rows: 0 id, 1 label, 2 node name (element
	// kind), 3 access, 4 dataType, 5 desc.
	TableColumn fieldCollectionColumn = new TableColumn(treeTable, SWT.NONE);
	fieldCollectionColumn.setWidth(100);
	fieldCollectionColumn.setText(Messages.getString("DataDictionaryPanel.DataField/Collection_2")); //$NON-NLS-1$
	
	TableColumn accessModeColumn = new TableColumn(treeTable, SWT.NONE);
	accessModeColumn.setWidth(100);
	accessModeColumn.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3")); //$NON-NLS-1$
	
	TableColumn DataTypeColumn = new TableColumn(treeTable, SWT.NONE);
	DataTypeColumn.setWidth(100);
	DataTypeColumn.setText(Messages.getString("DataDictionaryPanel.DataType_19")); //$NON-NLS-1$
	
	GridData treeTableGridData = new GridData(GridData.FILL_BOTH);
	treeTableGridData.heightHint = 114;
	treeTableGridData.horizontalSpan = 4;
	treeTable.setLayoutData(treeTableGridData);
	treeTable.setLinesVisible(true);
	treeTable.setHeaderVisible(true);
	
	// Added after the layout calls but still the sixth column, index 5, which holds the "desc"
	// attribute.
	TableColumn documentColumn = new TableColumn(treeTable, SWT.NONE);
	documentColumn.setWidth(100);
	documentColumn.setText(Messages.getString("DataDictionaryPanel.Document_20")); //$NON-NLS-1$
	
	// Second tab: form, buttons and table for the children of dataTypesNode.
	Composite dataTypeComposite = new Composite(tabFolder, SWT.NONE);
	dataTypeSettingsTab.setControl(dataTypeComposite);
	GridLayout dataTypeLayout = new GridLayout();
	dataTypeLayout.numColumns = 4;
	dataTypeComposite.setLayout(dataTypeLayout);
	
	Label dataTypeIdLabel = new Label(dataTypeComposite, SWT.NONE);
	dataTypeIdLabel.setText(Messages.getString("DataDictionaryPanel.DataTypeID__21")); //$NON-NLS-1$
	
	dataTypeIDText = new Text(dataTypeComposite, SWT.BORDER);
	GridData dataTypeIdGridData = new GridData();
	dataTypeIdGridData.widthHint = 128;
	dataTypeIDText.setLayoutData(dataTypeIdGridData);
	
	Label nameLabel = new Label(dataTypeComposite, SWT.NONE);
	nameLabel.setText(Messages.getString("DataDictionaryPanel.Name__22")); //$NON-NLS-1$
	
	dataTypeNameText = new Text(dataTypeComposite, SWT.BORDER);
	dataTypeNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	Label lengthLabel = new Label(dataTypeComposite, SWT.NONE);
	lengthLabel.setText(Messages.getString("DataDictionaryPanel.Lehgth_23")); //$NON-NLS-1$
	
	lengthText = new Text(dataTypeComposite, SWT.BORDER);
	GridData lengthGridData = new GridData();
	lengthGridData.widthHint = 130;
	lengthText.setLayoutData(lengthGridData);
	
	Label dataFmtLabel = new Label(dataTypeComposite, SWT.NONE);
	dataFmtLabel.setText(Messages.getString("DataDictionaryPanel.DataFormat__24")); //$NON-NLS-1$
	
	dataFmtText = new Text(dataTypeComposite, SWT.BORDER);
	GridData dataFmtGridData = new GridData();
	dataFmtGridData.widthHint = 149;
	dataFmtText.setLayoutData(dataFmtGridData);
	
	fixedLenCheckButton = new Button(dataTypeComposite, SWT.CHECK);
	GridData fixedLenGridData = new GridData();
	fixedLenGridData.horizontalSpan = 2;
	fixedLenCheckButton.setLayoutData(fixedLenGridData);
	fixedLenCheckButton.setText(Messages.getString("DataDictionaryPanel.Fixed_Length_25")); //$NON-NLS-1$
	
	Label patternLabel = new Label(dataTypeComposite, SWT.NONE);
	patternLabel.setText(Messages.getString("DataDictionaryPanel.Pattern__26")); //$NON-NLS-1$
	
	dataPatternText = new Text(dataTypeComposite, SWT.BORDER);
	GridData patternGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	dataPatternText.setLayoutData(patternGridData);
	
	Label dataTypeDocumentLabel = new Label(dataTypeComposite, SWT.NONE);
	dataTypeDocumentLabel.setText(Messages.getString("DataDictionaryPanel.Document_27")); //$NON-NLS-1$
	
	dataTypeDocument = new Text(dataTypeComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	GridData dataTypeDocumentGridData = new GridData(GridData.FILL_HORIZONTAL);
	dataTypeDocumentGridData.heightHint = 40;
	dataTypeDocumentGridData.horizontalSpan = 4;
	dataTypeDocument.setLayoutData(dataTypeDocumentGridData);
	
	Composite dataTypeButtonBar = new Composite(dataTypeComposite, SWT.NONE);
	GridData dataTypeButtonBarGridData = new GridData();
	dataTypeButtonBarGridData.horizontalSpan = 4;
	dataTypeButtonBar.setLayoutData(dataTypeButtonBarGridData);
	GridLayout dataTypeButtonBarLayout = new GridLayout();
	dataTypeButtonBarLayout.numColumns = 3;
	dataTypeButtonBar.setLayout(dataTypeButtonBarLayout);
	
	// Add, Remove and Update on this tab act on dataTypesNode and the type table, then rebuild the
	// type combo.
	Button addButton = new Button(dataTypeButtonBar, SWT.NONE);
	addButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			createNewDataType();
		}
	});
	GridData addButtonGridData = new GridData();
	addButtonGridData.widthHint = 80;
	addButton.setLayoutData(addButtonGridData);
	addButton.setText(Messages.getString("DataDictionaryPanel.Add_28")); //$NON-NLS-1$
	
	Button removeButton = new Button(dataTypeButtonBar, SWT.NONE);
	removeButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			deleteCurDataType();
		}
	});
	GridData removeButtonGridData = new GridData();
	removeButtonGridData.widthHint = 80;
	removeButton.setLayoutData(removeButtonGridData);
	removeButton.setText(Messages.getString("DataDictionaryPanel.Remove_29")); //$NON-NLS-1$
	
	Button updateDataTypeButton = new Button(dataTypeButtonBar, SWT.NONE);
	updateDataTypeButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			updateCurDataType();
		}
	});
	GridData updateDataTypeButtonGridData = new GridData();
	updateDataTypeButtonGridData.widthHint = 80;
	updateDataTypeButton.setLayoutData(updateDataTypeButtonGridData);
	updateDataTypeButton.setText(Messages.getString("DataDictionaryPanel.Update_30")); //$NON-NLS-1$
	
	Label dataTypeDefinesLabel = new Label(dataTypeComposite, SWT.NONE);
	GridData dataTypeDefinesLabelGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	dataTypeDefinesLabelGridData.horizontalSpan = 4;
	dataTypeDefinesLabel.setLayoutData(dataTypeDefinesLabelGridData);
	dataTypeDefinesLabel.setText(Messages.getString("DataDictionaryPanel.Data_type_defines_31")); //$NON-NLS-1$
	
	// Single selection; each row's data is its DataType XMLNode, which update, delete and
	// setActivateDataType read back.
	dataTypeTable = new Table(dataTypeComposite, SWT.BORDER | SWT.FULL_SELECTION);
	dataTypeTable.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setActivateDataType();
		}
	});
	dataTypeTable.setHeaderVisible(true);
	GridData dataTypeTableGridData = new GridData(GridData.FILL_BOTH);
	dataTypeTableGridData.horizontalSpan = 4;
	dataTypeTable.setLayoutData(dataTypeTableGridData);
	
	// Column indexes used by setDataTypeNode, createNewDataType and updateCurDataType: 0 id, 1
	// name, 2 length, 3 dataFmt, 4 pattern, 5 desc.
	TableColumn dataTypeIdColumn = new TableColumn(dataTypeTable, SWT.NONE);
	dataTypeIdColumn.setWidth(100);
	dataTypeIdColumn.setText(Messages.getString("DataDictionaryPanel.DataTypeID_32")); //$NON-NLS-1$
	
	TableColumn dataTypeNameColumn = new TableColumn(dataTypeTable, SWT.NONE);
	dataTypeNameColumn.setWidth(100);
	dataTypeNameColumn.setText(Messages.getString("DataDictionaryPanel.Name_33")); //$NON-NLS-1$
	
	TableColumn lengthColumn = new TableColumn(dataTypeTable, SWT.NONE);
	lengthColumn.setWidth(100);
	lengthColumn.setText(Messages.getString("DataDictionaryPanel.Length_34")); //$NON-NLS-1$
	
	TableColumn dataFmtColumn = new TableColumn(dataTypeTable, SWT.NONE);
	dataFmtColumn.setWidth(100);
	dataFmtColumn.setText(Messages.getString("DataDictionaryPanel.DataFormat_35")); //$NON-NLS-1$
	
	TableColumn patternColumn = new TableColumn(dataTypeTable, SWT.NONE);
	patternColumn.setWidth(100);
	patternColumn.setText(Messages.getString("DataDictionaryPanel.Pattern_36")); //$NON-NLS-1$
	
	TableColumn dataTypeDocumentColumn = new TableColumn(dataTypeTable, SWT.NONE);
	dataTypeDocumentColumn.setWidth(100);
	dataTypeDocumentColumn.setText(Messages.getString("DataDictionaryPanel.Document_37")); //$NON-NLS-1$
	this.setSize(680, 500);
}
/**
 * Only delegates; child widgets are released by the Composite disposal.
 */
public void dispose() {
	
	super.dispose();
}
protected void checkSubclass() {
	// Disable the check that prevents subclassing of SWT components
}


/**
 * Shows the given wrapper in the side property panel; called whenever the selected tree row
 * changes.
 */
public void setActivateWrapper(Wrapper wrapper)
{
	editorBeanPropertyPanel.showWrapperProperties(wrapper);
}
public void deleteWrapper(Wrapper wrapper)
{
	
}

   public void doInsert (com.obmerex.ide.editorprofile.Element docEle)
   {
   	
   }

/**
 * Parses the stream and appends its children as top-level rows, but unlike setDataDictionary it
 * neither stores the root nor fills the type tab, and it does not clear rows already shown; the
 * error is printed and then rethrown to the caller.
 */
public void loadXMLContent(InputStream in) throws Exception{
	try {
		
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		XMLNode node = (XMLNode)xmlLoader.loadXMLContent(in);
		addDataElementToContent(null,node);
		
	} catch ( Exception e ) {
		e.printStackTrace();
		throw e;
	}
}


/**
 * Widgets are not cleared here; loadContentFile clears them before calling, so a direct call on a
 * filled panel appends to the existing rows.
 */
public void setDataDictionary(XMLNode node) {
	this.dataDictionary = node;
	// An empty "DataTypes" node is attached to the root when missing, so the type tab always has a
	// node to add types to.
	dataTypesNode = node.getChild("DataTypes");
	if (dataTypesNode == null) {
		dataTypesNode = new XMLNode();
		dataTypesNode.setNodeName("DataTypes");
		node.add(dataTypesNode);
	}
	
	// Types are loaded before elements so the type combo is already filled when element rows are
	// later selected.
	setDataTypeNode(dataTypesNode);
	
	addDataElementToContent(null, node);
}
/**
 * Errors are printed and swallowed; since loadContentFile clears the widgets before parsing, a
 * failed load leaves both tables empty.
 */
public void loadXMLFile(String xmlFileName)
{
	try{
		loadContentFile(xmlFileName);
	}
	catch ( Exception e ) {
		e.printStackTrace();
	}	
}

private void loadContentFile(String xmlFileName) throws Exception
{
	// Resets wrappers and both tables so repeated loads do not pile rows onto the previous
	// dictionary.
	wrappers = new Vector();
	tableTree.removeAll();
	dataTypeTable.removeAll();
	XMLLoader xmlLoader = new XMLLoader();
	xmlLoader.addObjectMaker(new XMLElementObjectMaker());
	XMLNode node = (XMLNode)xmlLoader.loadXMLFile(xmlFileName);
	setDataDictionary(node);
}

/**
 * Returns the XMLNodes of selected top-level rows in selection order; nested rows are skipped, and
 * an empty Vector comes back when nothing is selected.
 */
public Vector getSelectedDatas() {
	Vector datas = new Vector();
	TableTreeItem[] selectItems = tableTree.getSelection();
	if (selectItems.length <= 0) {
		return datas;
	}
	
	for (int i=0; i < selectItems.length; i++) {
		//只考虑选中第一级项目
		TableTreeItem selectedItem = selectItems[i];
		if (selectedItem.getParentItem() != null) {
			continue;
		}
		DataElementWrapper aWrapper = (DataElementWrapper)selectedItem.getData();
		datas.addElement(aWrapper.xmlNode);
	}
	
	return datas;
}
/**
 * Recursive: with a null wrapper the node's children become top-level rows, otherwise they become
 * child rows under wrapper.item. The try wraps the whole loop, so an exception in one child stops
 * the remaining siblings at that level only, because each recursive call catches its own
 * exceptions.
 */
public void addDataElementToContent(DataElementWrapper wrapper,XMLNode node){
//	添加结点到树中
	XMLNode aNode;
	try {
		if ( wrapper == null ) {
			Vector childs = node.getChilds();
			for (int i=0;i<childs.size();i++)
			{
				aNode = (XMLNode)childs.elementAt( i );
				// Type definitions are edited on the second tab and are kept out of the element
				// tree.
				if ( aNode.getNodeName().equals("DataTypes") ) {
					continue;
				}
				// Text nodes, named "#text" as in DOM, carry no element data and get no row.
				if ("#text".equals(aNode.getNodeName())) {
					continue;
				}
				DataElementWrapper aWrapper = new DataElementWrapper(aNode,profile);
				TableTreeItem aItem = new TableTreeItem(tableTree,SWT.NONE);
				aItem.setText( aNode.getAttrValue( "id" ) );
				if ( aNode.getAttrValue( "label" ) != null )
					aItem.setText( 1, aNode.getAttrValue( "label" ) );
				
				aWrapper.item = aItem;
				aItem.setText(2, aNode.getNodeName());
				String accessMode = aNode.getAttrValue("access");
				if (accessMode != null) {
					aItem.setText(3, accessMode);
				}
				String dataType = aNode.getAttrValue("dataType");
				if (dataType != null) {
					aItem.setText(4, dataType);
				}
				if ( aNode.getAttrValue( "desc" ) != null ) {
					aItem.setText( 5, aNode.getAttrValue( "desc" ) );
				}
				
				aItem.setData( aWrapper );
				// Recursing before adding the wrapper builds the whole subtree under this row
				// first.
				addDataElementToContent(aWrapper, aNode);
				wrappers.addElement( aWrapper );
			} 
		}
		else {
			// Nested mode depends on the parent wrapper's item being set already, which the caller
			// does before recursing.
			TableTreeItem item = wrapper.item;
			Vector childs = node.getChilds();
			for (int i=0;i<childs.size();i++)
			{
				aNode = (XMLNode)childs.elementAt( i );
				if ("#text".equals(aNode.getNodeName())) {
					continue;
				}
				DataElementWrapper aWrapper = new DataElementWrapper(aNode,profile);
				TableTreeItem aItem = new TableTreeItem(item,SWT.NONE);
				aItem.setText(0, aNode.getAttrValue("id"));
				if ( aNode.getAttrValue( "label" ) != null )
					aItem.setText( 1, aNode.getAttrValue( "label" ) );
				if ( aNode.getAttrValue( "desc" ) != null ) {
					aItem.setText( 5, aNode.getAttrValue( "desc" ) );
				}
				
				// A refData node stores only the id of another entry; its label, kind, access,
				// type and desc columns are taken from the entry found in dataDictionary. When no
				// entry is found, the row keeps the refData node's own id, label and desc, and
				// column 2 stays blank.
				if (aNode.getNodeName().equals("refData")) {
					XMLNode dataNode = dataDictionary.findChildNode(aNode.getAttrValue("id"));
					if (dataNode != null) {
						if ( dataNode.getAttrValue( "label" ) != null )
							aItem.setText( 1, dataNode.getAttrValue( "label" ) );
						
						aWrapper.item = aItem;
						aItem.setText(2, dataNode.getNodeName());
						String accessMode = dataNode.getAttrValue("access");
						if (accessMode != null) {
							aItem.setText(3, accessMode);
						}
						String dataType = dataNode.getAttrValue("dataType");
						if (dataType != null) {
							aItem.setText(4, dataType);
						}
						if ( dataNode.getAttrValue( "desc" ) != null ) {
							aItem.setText( 5, dataNode.getAttrValue( "desc" ) );
						}
					}
				}
				
				// Nested rows get an icon from the profile element named like the node; a null
				// profile or an unknown element name throws here, and the catch below ends this
				// level's loop.
				aItem.setImage(0,profile.getElement(aNode.getNodeName()).getImage());
				aWrapper.item = aItem;
				aItem.setData( aWrapper );
				addDataElementToContent(aWrapper, aNode);
			} 
		}
	} catch ( Exception e ) {
		e.printStackTrace();
	}
	
	// A FillLayout makes the tab folder fill the panel; it is set again on every call, including
	// each recursive one.
	this.setLayout(new FillLayout());	
	
}
/**
 * Adds the name of each element from catalogs flagged for the tool panel to the kind combo;
 * entries are appended, so a second call duplicates them.
 */
public void setEditorProfile( EditorProfile profile )
{
	this.profile = profile;
	
	Vector elementCatalogs = profile.getCagalogs();
	ElementCatalog catalog;
	for ( int i = 0; i < elementCatalogs.size(); i++ )
	{
		catalog = (ElementCatalog)elementCatalogs.elementAt( i );
		if ( catalog.getShowInToolPanel() )
		{
			Vector elements = catalog.getElements();
			for ( int k = 0; k < elements.size(); k++ )
			{
				Element element = (Element)elements.elementAt( k );
				this.dataClassicCombo.add( element.getElementName() );
			}			
		}			
	}
}


/**
 * Loads the profile first and the content only when a profile was produced; unlike the
 * one-argument overload, exceptions reach the caller.
 */
public void loadXMLFile(String profileFileName,String contentFileName) throws Exception
{
	XMLLoader xmlLoader = new XMLLoader();
	xmlLoader.addObjectMaker(new ProfileObjectMaker());	
	EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(profileFileName);
	if ( profile != null )
	{
		setEditorProfile( profile );
		loadContentFile(contentFileName);
	}	
}

//创建数据
final void createNewData() {
	// Creates a top-level data entry from the form after three checks, each showing a warning: the
	// id is non-empty, a kind is chosen, and findChildNode on the root returns nothing for this
	// id. The node's element name is the chosen kind, so choosing dataCollection makes a
	// dataCollection element.
	String dataId = dataIDText.getText();
	String dataClassic = dataClassicCombo.getText();
	if (dataId.length() == 0) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warning_50"),Messages.getString("DataDictionaryPanel.Please_input_the_DataID_filed_!_51")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
	if (dataClassic.length() == 0) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warning_52"),Messages.getString("DataDictionaryPanel.Please_select_a_data_field_type_!_53")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
	XMLNode aNode = dataDictionary.findChildNode(dataId);
	if (aNode != null) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warning_55"),Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
	XMLNode node = new XMLNode();
	node.setNodeName(dataClassic);
	node.setAttrValue("id",dataId);
	node.setAttrValue("label",dataNameText.getText());
	node.setAttrValue("access",accessCombo.getText());
	node.setAttrValue("desc",documentText.getText());
	
	TableTreeItem aItem = new TableTreeItem(tableTree,SWT.NONE);
	
	// Only the id part of the combo text is stored, e.g. "T01 Amount" gives "T01"; with no usable
	// selection the attribute is not written and column 4 stays blank.
	String dataType = getDataTypeSelect();
	if (dataType != null) {
		node.setAttrValue("dataType", dataType);
		aItem.setText(4, dataType);
	}
	
	DataElementWrapper aWrapper = new DataElementWrapper(node,profile);
	wrappers.addElement( aWrapper );
	aItem.setText(0, dataId);
	aItem.setText(1, dataNameText.getText());
	aItem.setText(2, dataClassic);
	aItem.setText(3, accessCombo.getText());
	aItem.setText(5, documentText.getText());
	
	aWrapper.item = aItem;		
	aItem.setData( aWrapper );
	
	// The node is appended at the end of the root's children, so after a reload it appears after
	// the existing entries.
	dataDictionary.add(node);
	TableTreeItem[] items = new TableTreeItem[1];
	items[0] = aItem;
	// Setting the selection in code does not fire SWT selection listeners, so the form and button
	// states are not refreshed for the new row here.
	tableTree.setSelection(items);
}

/**
 * Copies the first selected row into the form; missing attributes clear their field so values from
 * a previous row do not linger.
 */
final void setActivateDataItem() {
	TableTreeItem[] selectItems = tableTree.getSelection();
	if (selectItems.length <= 0) {
		return;
	}
	TableTreeItem selectedItem = selectItems[0];
	DataElementWrapper aWrapper = (DataElementWrapper)selectedItem.getData();
	setActivateWrapper(aWrapper);
	
	String dataId = aWrapper.xmlNode.getAttrValue("id");
	String dataClasic = aWrapper.xmlNode.getNodeName();
	// A node name missing from the combo gives index -1, which SWT's select ignores, so the
	// previous kind stays shown.
	int idx = this.dataClassicCombo.indexOf(dataClasic);
	dataClassicCombo.select(idx);
	
	dataIDText.setText(dataId);
	String dataName = aWrapper.xmlNode.getAttrValue("label");
	if (dataName != null) {
		dataNameText.setText(dataName);
	}
	else {
		dataNameText.setText("");
	}
	
	String accessStr = aWrapper.xmlNode.getAttrValue("access");
	if (accessStr != null) {
		accessCombo.setText(accessStr);
	}
	else {
		accessCombo.setText("");
	}
	
	String docStr = aWrapper.getAttrValue("desc");
	if (docStr != null) {
		documentText.setText(docStr);
	}
	else {
		documentText.setText("");
	}
	
	String dataType = aWrapper.xmlNode.getAttrValue("dataType");
	// Matches by the "id " prefix of combo entries, and clears the combo when the id is missing or
	// unknown.
	setDataTypeComboSelect(dataType);
	
	//根据节点类型设置对应按钮是否允许被点击
	enableButtons();
}

/**
 * Standalone test window: loads a profile and a dictionary file from fixed paths, uses the profile
 * title when present, and runs the SWT event loop until the shell is closed.
 */
public static void main(String[] argv) {
	Display display = new Display();
	Shell shell = new Shell(display);
	shell.setLayout(new FillLayout());
	shell.setText(Messages.getString("DataDictionaryPanel.Data_Dictionary_Test_Frame_69")); //$NON-NLS-1$
	DataDictionaryPanel test = new DataDictionaryPanel(shell,SWT.BORDER);
	
	try {
			String fileName = "/profiles/dataDictionaryEditorProfile.xml";
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());	
			EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
			if ( profile != null )
			{
				test.setEditorProfile( profile );
				test.loadXMLFile("/dataDictionary.xml");
				if (profile.getTitle() != null) {
					shell.setText(profile.getTitle());
				}
			}	
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	shell.open();
	while (!shell.isDisposed()) {
		if (!display.readAndDispatch()) display.sleep();
	}
	display.dispose();
}
/**
 * Removes each selected row's node from its parent node (the root for top-level rows, the parent
 * row's wrapper node otherwise) and disposes the row, after a confirmation dialog.
 */
final void deleteSelectedData() {
	TableTreeItem[] selects = tableTree.getSelection();
	if (selects.length == 0) {
		return;
	}
	if (!MessageDialog.openConfirm(getShell(),Messages.getString("DataDictionaryPanel.Are_you_sure..._5"),Messages.getString("DataDictionaryPanel.Are_you_sure_to_delete_current_sellected_dataElements__6"))) { //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
//	从树中删除结点
	for (int i=0; i < selects.length; i++) {
		TableTreeItem item = selects[i];
		// Disposing a row also disposes its children, so a child selected together with its parent
		// is already gone when the loop reaches it.
		if (item.isDisposed()) {
			continue;
		}
		XMLNode pNode = dataDictionary;
		if (item.getParentItem() != null) {
			pNode = ((DataElementWrapper)item.getParentItem().getData()).xmlNode;
		}

//	从DOM数中删除结点
		XMLNode node = ((DataElementWrapper)item.getData()).xmlNode;
		pNode.remove(node);
		
		item.dispose();
	}
}

final void createNewDataToSelectedDataElement() {
	// Adds a dataCollection child under the single selected row. An empty id or a selection count
	// other than one returns silently, while any kind other than dataCollection shows a warning;
	// only id and label are written on the new node.
	String dataId = dataIDText.getText();
	String dataClassic = dataClassicCombo.getText();
	if (dataId.length() == 0) {
		return;
	}
	
	TableTreeItem[] selectItems = tableTree.getSelection();
	if (selectItems.length != 1) {
		return;
	}
	
	if (!"dataCollection".equals(dataClassic)) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warning_8"),Messages.getString("DataDictionaryPanel.You_can_only_create_dataCollection_to_dataCollection_!_9")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
	TableTreeItem selectedItem = selectItems[0];
	DataElementWrapper curWrapper = (DataElementWrapper)selectedItem.getData();
		
	XMLNode node = new XMLNode();
	node.setNodeName(dataClassic);
	node.setAttrValue("id",dataId);
	node.setAttrValue("label",dataNameText.getText());
	DataElementWrapper aWrapper = new DataElementWrapper(node,profile);
	
	TableTreeItem aItem = new TableTreeItem(selectedItem,SWT.NONE);
	aItem.setText(0, dataId);
	aItem.setText(1, dataNameText.getText());
	aItem.setText(2, dataClassic);
		
	aWrapper.item = aItem;		
	aItem.setData( aWrapper );	
	
	// The node is attached after the row is built, as the last child of the selected entry's node.
	curWrapper.xmlNode.add(node);
}

final void addReferenceData() {
	// The dialog is opened before the selection is checked, so its result is dropped if exactly
	// one row is not selected when it closes.
	DataDictionarySelectDialog dlg = new DataDictionarySelectDialog(getShell(),SWT.NONE);
	dlg.setProfile(profile);
	dlg.setDataDictionary(dataDictionary);
	Object result = dlg.open();
	if (result == null) {
		return;
	}
	
	TableTreeItem[] selectItems = tableTree.getSelection();
	if (selectItems.length != 1) {
		return;
	}
	
	TableTreeItem pItem = selectItems[0];
	DataElementWrapper curWrapper = (DataElementWrapper)pItem.getData();
	
	XMLNode pNode = curWrapper.xmlNode;
	
	// The dialog result is used as a Vector of XMLNodes; each one becomes a refData child holding
	// only its id.
	Vector selectDatas = (Vector)result;
	for (int i=0; i < selectDatas.size(); i++) {
		XMLNode node = (XMLNode)selectDatas.elementAt(i);
		if ("#text".equals(node.getNodeName())) {
			continue;
		}
		String id = node.getAttrValue("id");
		// Skips ids for which findChildNode on the parent already returns a node, so picking the
		// same entry twice adds one reference.
		if (pNode.findChildNode(id) != null) {
			continue;
		}
		
		XMLNode aNode = new XMLNode();
		aNode.setNodeName("refData");
		aNode.setAttrValue("id",id);
		
		pNode.add(aNode);
		DataElementWrapper wrapper = new DataElementWrapper(aNode,profile);
		
		TableTreeItem aItem = new TableTreeItem(pItem,SWT.NONE);
		aItem.setText(id);
		if (node.getAttrValue("label") != null) {
			aItem.setText(1, node.getAttrValue("label"));
		}
		aItem.setData(wrapper);
	}
	
}

/**
 * Button states depend on both the selected row and the kind combo, so a combo change must
 * recompute them.
 */
final void elementTypeChanged() {
	enableButtons();
}

/**
 * 根据选中项节点类型设置按钮的状体
 */
private void enableButtons() {
	// With anything but exactly one selected row, the buttons keep their previous states. The
	// property panel is also refreshed for the selected wrapper here.
	TableTreeItem[] selectItems = tableTree.getSelection();
	if (selectItems.length != 1) {
		return;
	}
	
	TableTreeItem selectedItem = selectItems[0];
	DataElementWrapper aWrapper = (DataElementWrapper)selectItems[0].getData();
	setActivateWrapper(aWrapper);
	
	if (aWrapper.xmlNode.getNodeName().equals("dataCollection")) {
		refDataButton.setEnabled(true);
		
		String elementType = dataClassicCombo.getText();
		if ("dataCollection".equals(elementType)) {
			createToButton.setEnabled(true);
		}
		else {
			createToButton.setEnabled(false);
		}
		
	}
	else {
		createToButton.setEnabled(false);
		refDataButton.setEnabled(false);
	}
	
	String nodeType = aWrapper.xmlNode.getNodeName();
	// Only dataCollection and dataElement rows can be updated; refData rows and other kinds keep
	// the update button disabled.
	if (nodeType.equals("dataCollection") || nodeType.equals("dataElement")) {
		updateButton.setEnabled(true);
	}
	else {
		updateButton.setEnabled(false);
	}
	
}

/**
 * 初始化数据类型下拉框及表
 */
private void setDataTypeNode(XMLNode node) {
	// Rows are appended without clearing the table; the combo is rebuilt from the same children
	// first. Each row keeps its XMLNode as data.
	Vector childs = node.getChilds();
	if (childs == null) {
		return;
	}
	updateDataTypeCombo();
	
	XMLNode aNode;
	for (int i=0;i<childs.size();i++)
	{
		aNode = (XMLNode)childs.elementAt( i );
		if ("#text".equals(aNode.getNodeName())) {
			continue;
		}
		
		TableItem item = new TableItem(dataTypeTable,SWT.NONE);
		item.setText(aNode.getAttrValue("id"));
		if (aNode.getAttrValue("name") != null)
			item.setText(1, aNode.getAttrValue("name"));
		item.setText(2, aNode.getAttrValue("length"));
		item.setText(3, aNode.getAttrValue("dataFmt"));
		if (aNode.getAttrValue("pattern") != null) {
			item.setText(4, aNode.getAttrValue("pattern"));
		}
		if (aNode.getAttrValue("desc") != null) {
			item.setText(5, aNode.getAttrValue("desc"));
		}
		item.setData(aNode);
	} 
	
	
}

/**
 * Adds a DataType child and a table row; it returns silently when the id is empty, when
 * findChildNode already returns a node for the id, or when format or length is empty. Name,
 * pattern and desc may be empty strings.
 */
final void createNewDataType() {
	String dataTypeIDStr = dataTypeIDText.getText();
	if (dataTypeIDStr.length() == 0) {
		return;
	}
	
	if (dataTypesNode.findChildNode(dataTypeIDStr) != null) {
		return;
	}
	
	String dataTypeDocStr = dataTypeDocument.getText();
	String dataFmtStr = dataFmtText.getText();
	String lengthStr = lengthText.getText();
	String dataTypeNameStr;
	if (dataFmtStr.length() == 0 || lengthStr.length() == 0) {
		return;
	}
	dataTypeNameStr = dataTypeNameText.getText();
	String patternStr = dataPatternText.getText();
	
	XMLNode node = new XMLNode();
	node.setNodeName("DataType");
	node.setAttrValue("id",dataTypeIDStr);
	node.setAttrValue("name",dataTypeNameStr);
	node.setAttrValue("length",lengthStr);
	node.setAttrValue("dataFmt",dataFmtStr);
	node.setAttrValue("pattern",patternStr);
	node.setAttrValue("desc",dataTypeDocStr);
	
	dataTypesNode.add(node);
	
	TableItem item = new TableItem(dataTypeTable,SWT.NONE);
	item.setText(dataTypeIDStr);
	item.setText(1, dataTypeNameStr);
	item.setText(2, lengthStr);
	item.setText(3, dataFmtStr);
	item.setText(4, patternStr);
	item.setText(5, dataTypeDocStr);
	item.setData(node);
	
	// The combo is rebuilt so the new type can be chosen for data elements right away.
	updateDataTypeCombo();
}

final void updateCurDataType() {
	// Writes the form back to the selected type's node and row, after checking for a non-empty id.
	TableItem[] selects = dataTypeTable.getSelection();
	if (selects.length != 1) {
		return;
	}
	
	TableItem item = selects[0];
	XMLNode node = (XMLNode)item.getData();
	
	String dataTypeIDStr = dataTypeIDText.getText();
	if (dataTypeIDStr.length() == 0) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warnning_10"),Messages.getString("DataDictionaryPanel.Please_input_proper_DataType_ID_!_11")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	else {
		XMLNode aNode = dataTypesNode.findChildNode(dataTypeIDStr);
		// The duplicate check accepts the node itself, so saving a type without changing its id
		// passes.
		if (aNode != null && aNode != node) {
			MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warnning_12"),Messages.getString("DataDictionaryPanel.Duplicated_DataType_ID_!_13")); //$NON-NLS-2$ //$NON-NLS-1$
			return;
		}
	}
	
	String dataTypeDocStr = dataTypeDocument.getText();
	String dataFmtStr = dataFmtText.getText();
	String lengthStr = lengthText.getText();
	String dataTypeNameStr;
	if (dataFmtStr.length() == 0 || lengthStr.length() == 0) {
		return;
	}
	dataTypeNameStr = dataTypeNameText.getText();
	String patternStr = dataPatternText.getText();
	
	node.setAttrValue("id",dataTypeIDStr);
	node.setAttrValue("name",dataTypeNameStr);
	node.setAttrValue("length",lengthStr);
	node.setAttrValue("dataFmt",dataFmtStr);
	node.setAttrValue("pattern",patternStr);
	node.setAttrValue("desc",dataTypeDocStr);
	
	item.setText(dataTypeIDStr);
	item.setText(1, dataTypeNameStr);
	item.setText(2, lengthStr);
	item.setText(3, dataFmtStr);
	item.setText(4, patternStr);
	item.setText(5, dataTypeDocStr);
	
	updateDataTypeCombo();
}

final void deleteCurDataType() {
	// Removes the selected type from dataTypesNode and the table after confirmation, then rebuilds
	// the combo.
	TableItem[] selects = dataTypeTable.getSelection();
	if (selects.length != 1) {
		return;
	}
	
	if (!MessageDialog.openConfirm(getShell(),Messages.getString("DataDictionaryPanel.Are_you_sure..._14"),Messages.getString("DataDictionaryPanel.Please_make_sure_to_delete_current_data_type_define_!_15"))) { //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
	TableItem item = selects[0];
	XMLNode node = (XMLNode)item.getData();
	dataTypesNode.remove(node);
	dataTypeTable.remove(dataTypeTable.indexOf(item));
	
	updateDataTypeCombo();
}

final void setActivateDataType() {
	// Copies the selected type into the form; name, pattern and desc fall back to an empty field
	// when absent.
	TableItem[] selects = dataTypeTable.getSelection();
	if (selects.length != 1) {
		return;
	}
	
	TableItem item = selects[0];
	XMLNode node = (XMLNode)item.getData();
	
	dataTypeIDText.setText(node.getAttrValue("id"));
	if (node.getAttrValue("name") != null) {
		dataTypeNameText.setText(node.getAttrValue("name"));
	}
	else {
		dataTypeNameText.setText("");
	}
	
	lengthText.setText(node.getAttrValue("length"));
	dataFmtText.setText(node.getAttrValue("dataFmt"));
	
	if (node.getAttrValue("pattern") != null) {
		dataPatternText.setText(node.getAttrValue("pattern"));
	}
	else {
		dataPatternText.setText("");
	}
	if (node.getAttrValue("desc") != null) {
		dataTypeDocument.setText(node.getAttrValue("desc"));
	}
	else {
		dataTypeDocument.setText("");
	}
}

/**
 * Rebuilds every entry as id + " " + name. A type without a name still ends with the space, e.g.
 * "T01 ", so getDataTypeSelect can split it; an empty child list leaves the combo empty.
 */
private void updateDataTypeCombo() {
	this.dataTypeCombo.removeAll();
	
	Vector childs = dataTypesNode.getChilds();
	if (childs == null || childs.size() == 0) {
		return;
	}
	
	XMLNode node;
	String str, name;
	for (int i=0; i < childs.size(); i++) {
		node = (XMLNode)childs.elementAt(i);
		if ("#text".equals(node.getNodeName())) {
			continue;
		}
		str = node.getAttrValue("id") + " ";
		
		name = node.getAttrValue("name");
		if (name != null) {
			str += name;
		}
		dataTypeCombo.add(str);
	}
}

private void setDataTypeComboSelect(String typeId) {
	if (typeId == null || typeId.length() == 0) {
		dataTypeCombo.setText("");
		return;
	}
	
	// The trailing space keeps id "T1" from matching an entry for "T10 Amount".
	String str = typeId + " ";
	String[] items = this.dataTypeCombo.getItems();
	for (int i=0; i < items.length; i++) {
		if (items[i].startsWith(str)) {
			this.dataTypeCombo.select(i);
			return;
		}
	}
	
	dataTypeCombo.setText("");
}

/**
 * 返回dataTypeCombo中当前选中项的id
 */
private String getDataTypeSelect() {
	// Returns null for empty text or text without a space, so a typed value like "T01" alone
	// counts as no type; "T01 Amount" yields "T01".
	String text = dataTypeCombo.getText();
	if (text == null || text.length() == 0) {
		return null;
	}
	int idx = text.indexOf(' ');
	if (idx == -1) {
		return null;
	}
	return text.substring(0, idx);
}
   public void cancelCurrentAction() {
   	
   }
   public void deleteActivateComponent() {
   	
   }
/**
 * Fills the id field with the given value; a null value leaves the field unchanged.
 */
public void setDataName(String dataName) {
	if (dataName != null) {
		dataIDText.setText(dataName);
	}
}
   public String getRootPath()
   {
   	return null;
   }
   
/**
 * Re-displays the top-level rows ordered by id; the XML children keep their order. The direction
 * flips even when fewer than two children make the sort return early.
 */
final void sortData() {
	sortAscending = !sortAscending;
	
	Vector childs = dataDictionary.getChilds();
	
	if (childs == null || childs.size() < 2) {
		return;
	}
	
	// One slot per child index, so positions returned by the sorter can be used directly as
	// indexes into childs.
	String[] dataIds = new String[childs.size()];
	XMLNode node;
	for (int i=0; i < childs.size(); i++) {
		node = (XMLNode)childs.elementAt(i);
		if ("#text".equals(node.getNodeName())) {
			continue;
		}
		dataIds[i] = node.getAttrValue("id");
	}
	
	QSortAlgorithm sorter = new QSortAlgorithm();
	try {
		sorter.sort(dataIds, sortAscending);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	// Each entry of getFinalPosition is used as an index into childs; a sort exception is printed
	// and these positions are still read.
	int[] position = sorter.getFinalPosition();
	
	
	// Top-level rows are rebuilt in sorted order, with their subtrees recreated through
	// addDataElementToContent.
	tableTree.removeAll();
	XMLNode aNode;
	for (int i=0;i<position.length;i++)
	{
		aNode = (XMLNode)childs.elementAt( position[i] );
		if ( aNode.getNodeName().equals("DataTypes") ) {
			continue;
		}
		if ("#text".equals(aNode.getNodeName())) {
			continue;
		}
		DataElementWrapper aWrapper = new DataElementWrapper(aNode,profile);
		TableTreeItem aItem = new TableTreeItem(tableTree,SWT.NONE);
		aItem.setText(0, aNode.getAttrValue("id"));
		if ( aNode.getAttrValue( "label" ) != null )
			aItem.setText( 1, aNode.getAttrValue( "label" ) );
		
		aWrapper.item = aItem;
		aItem.setText(2, aNode.getNodeName());
		if (aNode.getAttrValue("access") != null )
			aItem.setText(3, aNode.getAttrValue( "access" ));
		aItem.setData( aWrapper );
		addDataElementToContent(aWrapper, aNode);
		wrappers.addElement( aWrapper );
		String dataType = aNode.getAttrValue("dataType");
		if (dataType != null) {
			aItem.setText(4, dataType);
		}
		if ( aNode.getAttrValue( "desc" ) != null ) {
			aItem.setText( 5, aNode.getAttrValue( "desc" ));
		}
	}			
}

final void updateDataElement() {
	// Writes the form back to the single selected row's node after the same id checks as
	// createNewData, except that the row's own node may keep its id.
	TableTreeItem[] selectItems = tableTree.getSelection();
	if (selectItems.length != 1) {
		return;
	}
	
	TableTreeItem selectedItem = selectItems[0];
	DataElementWrapper aWrapper = (DataElementWrapper)selectedItem.getData();
	
	XMLNode node = aWrapper.xmlNode;
	String dataId = dataIDText.getText();
	if (dataId.length() == 0) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warning_50"),Messages.getString("DataDictionaryPanel.Please_input_the_DataID_filed_!_51")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	XMLNode aNode = dataDictionary.findChildNode(dataId);
	if (aNode != null && aNode != node) {
		MessageDialog.openWarning(getShell(),Messages.getString("DataDictionaryPanel.Warning_55"),Messages.getString("DataDictionaryPanel.Duplicated_dataID_!_56")); //$NON-NLS-2$ //$NON-NLS-1$
		return;
	}
	
	node.setAttrValue("id",dataId);
	node.setAttrValue("label",dataNameText.getText());
	// Only the id part of the combo text is written, as createNewData does.
	String dataType = getDataTypeSelect();
	if (dataType == null) {
		dataType = "";
	}
	// The attribute is always written, as an empty string when no type is chosen, whereas
	// createNewData omits it in that case.
	node.setAttrValue("dataType",dataType);
	node.setAttrValue("access",accessCombo.getText());
	node.setAttrValue("desc",documentText.getText());
	
	// Column 2 is left alone because the element kind is the node name and is not changed here.
	selectedItem.setText(dataId);
	selectedItem.setText( 1, dataNameText.getText() );
	selectedItem.setText( 3, accessCombo.getText() );
	selectedItem.setText(4, dataType );
	selectedItem.setText(5, documentText.getText() );
}
}
