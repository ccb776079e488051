/*
 * Edits a data dictionary held as an XMLNode tree inside an SWT composite. A tree on the left
 * lists the root and its nested dataGroup classifies, and a TableTree on the right lists the data
 * nodes of the chosen classify, with their children as nested rows. setDataDictionary builds the
 * tree, records every classify node in dataClassifies and fills the table, and picking a classify
 * sets currentClassifyNode and reloads the rows. Dialogs opened from buttons, keys and the popup
 * menu write their results into both the XMLNode model and the rows, and dragging rows onto a tree
 * item moves their nodes into that classify.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.swtdesigner.PalletePanel;
import com.swtdesigner.ResourceManager;
import com.zmc.base.algorithm.QSortAlgorithm;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Two-pane editor composite that keeps a classify tree, a data table and an optional property
 * panel in step with one XMLNode dictionary. Every tree item and table row carries its XMLNode as
 * widget data, and each edit changes that node and its widget together.
 */
public class DataDictionaryEditPanel extends Composite {

    /**
     * Search text. A key release passes its text to filterDatas, and Enter runs locateDataDefine
     * just like the search button.
     */
    private Text dataIDText;

    private Text dataNameText;

    /**
     * Classify tree. The single top-level item carries the dictionary root node, and each
     * descendant item carries one dataGroup node.
     */
    private Tree dataTree;

    /**
     * Holds the name of the classify shown; addNewDataClassify and updateDataClassify read it as
     * the name to store.
     */
    private Text dataClassifyText;

    /**
     * Holds the classify description; it is written to the "desc" attribute when a classify is
     * added or updated.
     */
    private Text documentText;

    /**
     * Data rows in five columns: 0 id, 1 label, 2 node name, 3 dataType, 4 desc. Top-level rows
     * carry data nodes of a classify; nested rows carry their child nodes, such as collection
     * members and refData links.
     */
    private TableTree tableTree;

    private Button newFolderButton;

    private Button deleteFolderButton;

    private Button updateFolderButton;

    /**
     * Check box: when selected, the search matches against column 0 (id).
     */
    private Button locateByIDButton;

    /**
     * Check box: when selected, the search matches against column 1 (label); with both boxes on, a
     * row matches if either column does.
     */
    private Button locateByNameButton;

    /**
     * Radio pair with backwordButton: picks whether the search runs down or up from the current
     * selection.
     */
    private Button forwardButton;

    private Button backwordButton;

    private Button newButton;

    private Button deleteButton;

    /**
     * Enabled by enableButtons only while a single dataCollection row is selected.
     */
    private Button createToButton;

    /**
     * Enabled under the same condition as createToButton; adds refData children to the selected
     * collection.
     */
    private Button refDataButton;

    /**
     * Enabled by enableButtons only for a single dataElement or dataCollection row.
     */
    private Button updateButton;

    private Menu popupmenu;

    /**
     * Profile handed to every dialog this panel opens; it also supplies the folder image.
     */
    private EditorProfile profile;

    /**
     * Turns every editing control on or off together. Turning it on enables all of them, including
     * the ones createControls starts disabled, until the next row selection lets enableButtons
     * narrow them again. The stored flag also makes updateDataElement, setActivateDataItem and
     * enableButtons return early when false.
     */
    public void setEditable(boolean value) {
        this.editable = value;
        newFolderButton.setEnabled(value);
        deleteFolderButton.setEnabled(value);
        updateFolderButton.setEnabled(value);
        newButton.setEnabled(value);
        deleteButton.setEnabled(value);
        createToButton.setEnabled(value);
        refDataButton.setEnabled(value);
        updateButton.setEnabled(value);
        popupmenu.setEnabled(value);
    }

    /**
     * Sets the name filter for top-level rows: a node is listed only if its node name occurs in
     * filterStr as a substring. For example, "dataElement" keeps dataElement rows and drops
     * dataCollection rows, and null lists every kind. It takes effect on the next fill, so call it
     * before setDataDictionary.
     */
    public void setFilterStr(String value) {
        filterStr = value;
    }

    /**
     * Uses a multi-select, full-row table style. The parameter order here is (parent, editable,
     * style), which differs from the other constructor.
     */
    public DataDictionaryEditPanel(Composite parent, boolean editable, int style) {
        super(parent, style);
        createControls(parent, style, editable, SWT.MULTI | SWT.FULL_SELECTION);

    }

    /**
     * Lets the caller pick the table style, for example SWT.SINGLE to allow only one selected row.
     */
    public DataDictionaryEditPanel(Composite parent, int style, boolean editable,
            int tableStyle) {
        super(parent, style);
        createControls(parent, style, editable, tableStyle);
    }

    /**
     * Weights of the data/property sash saved before the property panel is collapsed, so the show
     * arrow can put them back.
     */
    int[] weights;

    /**
     * Property panel for the selected data element; it is created only when the panel is built
     * editable and stays null otherwise.
     */
    private EditorBeanPropertyPanel beanPropertyTree;

    /**
     * Root of the dictionary; refData rows resolve their refId through it, and it is passed to
     * every dialog.
     */
    private XMLNode dataDictionary;

    /**
     * Type definitions. setActivateDataItem looks a dataElement's dataType up here and reads the
     * "attr" children of the match's "attributes" child.
     */
    private XMLNode dataTypeDefNode;

    /**
     * The "DataTypes" child of the dictionary, which setDataDictionary creates when it is absent.
     */
    private XMLNode dataTypesNode;

    /**
     * Flipped before every sort, so the first click on a column sorts ascending and the next click
     * on any column sorts descending.
     */
    private boolean sortAscending = false;

    /**
     * Image for classify tree items; it stays null until setEditorProfile receives a profile.
     */
    private Image folderImage = null;

    /**
     * Node whose rows the table shows. The dictionary root means "all classifies", and null forces
     * the next setActivateDataClassify call to reload.
     */
    XMLNode currentClassifyNode;

    private boolean editable = true;

    /**
     * 创建本组件上的所有控件
     * 
     * @param parent
     *            组件的父组件
     * @param style
     *            组件的风格
     */
    private void createControls(Composite parent, int style, boolean editable,
            int tableStyle) {
        // The flag is stored first because setEditable at the end reapplies it to every control.
        this.editable = editable;
        setLayout(new FillLayout());
        // The outer sash holds the classify panel on the left and the data side on the right,
        // weighted 1:3 near the end of this method.
        final SashForm sashForm = new SashForm(this, SWT.NONE);
        Composite treePanel = new Composite(sashForm, SWT.NONE);
        GridLayout treeLayout = new GridLayout();
        treeLayout.numColumns = 2;
        treePanel.setLayout(treeLayout);
        // LEFT PANEL START
        Label treeLabel = new Label(treePanel, SWT.NONE);
        GridData treeLabelData = new GridData();
        treeLabelData.horizontalSpan = 3;
        treeLabel.setLayoutData(treeLabelData);
        treeLabel
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.Data_Defines__16")); //$NON-NLS-1$
        // The classify tree fills both columns of the left panel and takes the free height.
        this.dataTree = new Tree(treePanel, SWT.BORDER);
        // A selection switches the shown classify and reloads the rows.
        dataTree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setActivateDataClassify();
            }
        });

        GridData treeData = new GridData(GridData.FILL_BOTH);
        treeData.horizontalSpan = 2;

        dataTree.setLayoutData(treeData);
        Label classifyLabel = new Label(treePanel, SWT.NONE);
        classifyLabel
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.DataClassify__1")); //$NON-NLS-1$
        dataClassifyText = new Text(treePanel, SWT.BORDER);
        dataClassifyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label documentLabel = new Label(treePanel, SWT.NONE);
        GridData documentLabelData = new GridData();
        documentLabelData.horizontalSpan = 2;
        documentLabel.setLayoutData(documentLabelData);
        documentLabel
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Document__2")); //$NON-NLS-1$
        documentText = new Text(treePanel, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData documentData = new GridData(GridData.FILL_HORIZONTAL);
        documentData.heightHint = 60;
        documentData.horizontalSpan = 2;

        documentText.setLayoutData(documentData);
        // Holds the add, delete and update buttons for classifies, which act on the tree selection
        // and the two text fields.
        Composite buttonPanel = new Composite(treePanel, SWT.NONE);
        GridData buttonPanelData = new GridData(GridData.FILL_HORIZONTAL);
        buttonPanelData.horizontalSpan = 2;
        buttonPanelData.widthHint = 2;
        buttonPanel.setLayoutData(buttonPanelData);
        GridLayout buttonPanelLayout = new GridLayout();
        buttonPanelLayout.numColumns = 4;
        buttonPanel.setLayout(buttonPanelLayout);
        newFolderButton = new Button(buttonPanel, SWT.NONE);
        newFolderButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addNewDataClassify();
            }
        });
        GridData addButtonData = new GridData();
        addButtonData.widthHint = 60;
        newFolderButton.setLayoutData(addButtonData);
        newFolderButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Add_3")); //$NON-NLS-1$
        deleteFolderButton = new Button(buttonPanel, SWT.NONE);
        deleteFolderButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteDataClassify();
            }
        });
        GridData deleteFolderButtonData = new GridData();
        deleteFolderButtonData.widthHint = 60;
        deleteFolderButton.setLayoutData(deleteFolderButtonData);
        deleteFolderButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Delete_4")); //$NON-NLS-1$
        updateFolderButton = new Button(buttonPanel, SWT.NONE);
        updateFolderButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateDataClassify();
            }
        });
        GridData updateFolderButtonData = new GridData();
        updateFolderButtonData.widthHint = 60;
        updateFolderButton.setLayoutData(updateFolderButtonData);
        updateFolderButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Update_5")); //$NON-NLS-1$
        // LEFT PANEL END

        Composite dataComposite;
        // In editable mode the right side is split again: the data area, plus a stack whose top
        // control is either the full property panel or a narrow strip with a show arrow.
        if (editable) {
            final SashForm beanSashForm = new SashForm(sashForm, SWT.NONE);
            dataComposite = new Composite(beanSashForm, SWT.NONE);
            final Composite stackComposite = new Composite(beanSashForm,
                    SWT.NONE);
            final StackLayout stackLayout = new StackLayout();
            stackComposite.setLayout(stackLayout);

            final Composite beanTreeComposite = new Composite(stackComposite,
                    SWT.NONE);
            final Composite beanTreeToolComposite = new Composite(
                    stackComposite, SWT.NONE);
            beanTreeToolComposite.setLayout(new GridLayout());
            GridLayout beanTreeLayout = new GridLayout();
            beanTreeLayout.numColumns = 2;
            beanTreeComposite.setLayout(beanTreeLayout);

            final Button hideButton = new Button(beanTreeComposite, SWT.ARROW
                    | SWT.RIGHT | SWT.FLAT);
            hideButton.setToolTipText(com.obmerex.ide.editor.xml.Messages
                    .getString("hide")); //$NON-NLS-1$
            PalletePanel hidePanel = new PalletePanel(beanTreeComposite, SWT.NONE);
            hidePanel.setTitle(com.obmerex.ide.editor.xml.Messages
                    .getString("Properties")); //$NON-NLS-1$
            hidePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Button showButton = new Button(beanTreeToolComposite, SWT.ARROW
                    | SWT.LEFT | SWT.FLAT);
            showButton.setToolTipText(com.obmerex.ide.editor.xml.Messages
                    .getString("show")); //$NON-NLS-1$

            PalletePanel showPanel = new PalletePanel(beanTreeToolComposite,
                    SWT.NONE);
            showPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
            showPanel
                    .setTitle(com.obmerex.ide.editor.xml.Messages
                            .getString("Properties")); //$NON-NLS-1$
            showPanel.setDirection(1);

            // Collapses the property panel into the narrow strip, saving the current weights first
            // so the show arrow can restore them.
            hideButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {

                    weights = beanSashForm.getWeights();
                    Point size = beanSashForm.getSize();
                    stackLayout.topControl = beanTreeToolComposite;
                    // Sash weights are relative, so weighting with the pixel width leaves the
                    // strip about 25 pixels wide: an 800-pixel sash gives {775, 25}.
                    beanSashForm.setWeights(new int[] { size.x - 25, 25 });
                    beanSashForm.layout(true);
                    DataDictionaryEditPanel.this.layout();
                }
            });

            // Expands the property panel again with the weights saved by the hide arrow.
            showButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    stackLayout.topControl = beanTreeComposite;
                    beanSashForm.setWeights(weights);
                    beanSashForm.layout(true);
                    DataDictionaryEditPanel.this.layout();
                }
            });

            ScrolledComposite scrolledComposite = new ScrolledComposite(
                    beanTreeComposite, SWT.BORDER | SWT.V_SCROLL);
            GridData sgridData = new GridData(GridData.FILL_BOTH);
            sgridData.horizontalSpan = 2;

            scrolledComposite.setLayoutData(sgridData);
            beanPropertyTree = new EditorBeanPropertyPanel(scrolledComposite,
                    SWT.NONE);
            // The scrolled composite shows its content at this fixed size and scrolls vertically
            // when the view is shorter.
            beanPropertyTree.setSize(251, 375);
            scrolledComposite.setContent(beanPropertyTree);
            stackLayout.topControl = beanTreeComposite;

            // At first, three parts go to the data area and one part to the property panel.
            weights = new int[] { 3, 1 };
            beanSashForm.setWeights(weights);
        } else {
            // A read-only panel has no property panel, so the data area sits directly in the outer
            // sash.
            dataComposite = new Composite(sashForm, SWT.NONE);
        }

        GridLayout gridLayout = new GridLayout();
        dataComposite.setLayout(gridLayout);
        // Search row in five columns: label, text, two check boxes and the search button, then the
        // two direction radios.
        final Group searchGroup = new Group(dataComposite, SWT.NONE);
        searchGroup.setLayout(new GridLayout(5, false));
        searchGroup.setText("\u67e5\u627e\u6570\u636e");

        final Label fdLabel = new Label(searchGroup, SWT.NONE);
        fdLabel
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.finding")); //$NON-NLS-1$
        fdLabel.setLayoutData(new GridData());

        dataIDText = new Text(searchGroup, SWT.BORDER);
        // Each key release passes the whole current text to filterDatas.
        dataIDText.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {

            }

            public void keyReleased(KeyEvent e) {
                filterDatas(dataIDText.getText());
            }
        });
        dataIDText.setLayoutData(new GridData(75, -1));
        // Enter in the search field searches just as the button does.
        dataIDText.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                locateDataDefine();
            }
        });
        locateByIDButton = new Button(searchGroup, SWT.CHECK);
        locateByIDButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.DataId")); //$NON-NLS-1$
        locateByIDButton.setSelection(true);
        locateByNameButton = new Button(searchGroup, SWT.CHECK);
        locateByNameButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.DataName")); //$NON-NLS-1$

        Button searchButton = new Button(searchGroup, SWT.PUSH);
        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                locateDataDefine();
            }
        });
        searchButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Search_the_Data_Define_3")); //$NON-NLS-1$
        // End-aligned button spanning two columns, which fills out the first row of the
        // five-column grid.
        GridData searchButtonData = new GridData(GridData.END, GridData.CENTER, false,
                false, 2, 1);
        searchButton.setLayoutData(searchButtonData);

        forwardButton = new Button(searchGroup, SWT.RADIO);
        forwardButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.forward")); //$NON-NLS-1$
        forwardButton.setSelection(true);
        backwordButton = new Button(searchGroup, SWT.RADIO);
        backwordButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.backward")); //$NON-NLS-1$

        // The style passed to the constructor controls single or multiple row selection.
        tableTree = new TableTree(dataComposite, SWT.BORDER | tableStyle);
        tableTree.setLayoutData(new GridData(GridData.FILL_BOTH));
        Table table = tableTree.getTable();
        // Insert creates a new data element and Delete removes the selected rows, the same actions
        // as the New and Delete buttons.
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.INSERT) {
                    createNewData(null);
                } else if (e.keyCode == SWT.DEL) {
                    deleteSelectedData();
                }
            }
        });
        // A single click refreshes the buttons and the property panel; a double click or Enter
        // opens the edit dialog.
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setActivateDataItem();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                updateDataElement();
            }
        });
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // Clicking the id, label, node name or type header sorts by column 0, 1, 2 or 3; the
        // document column has no sort.
        TableColumn DataIdColumn = new TableColumn(table, SWT.NONE);
        DataIdColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    sortData(0);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
        DataIdColumn.setWidth(100);
        DataIdColumn
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.DataID_17")); //$NON-NLS-1$
        TableColumn DataLabelColumn = new TableColumn(table, SWT.NONE);
        DataLabelColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    sortData(1);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
        DataLabelColumn.setWidth(100);
        DataLabelColumn
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.DataName_18")); //$NON-NLS-1$
        TableColumn dataFieldColumn = new TableColumn(table, SWT.NONE);
        dataFieldColumn.setWidth(100);
        dataFieldColumn
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.DataField/Collection_2")); //$NON-NLS-1$
        dataFieldColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    sortData(2);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
        TableColumn DataTypeColumn = new TableColumn(table, SWT.NONE);
        DataTypeColumn.setWidth(100);
        DataTypeColumn
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.DataType_19")); //$NON-NLS-1$
        DataTypeColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    sortData(3);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
        GridData tableData = new GridData(GridData.FILL_BOTH);
        tableData.heightHint = 114;
        tableData.horizontalSpan = 4;
        table.setLayoutData(tableData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn documentColumn = new TableColumn(table, SWT.NONE);
        documentColumn.setWidth(100);
        documentColumn
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.Document_20")); //$NON-NLS-1$
        // Action buttons for rows in five columns: create, delete, create into, reference and
        // update.
        Composite actionPanel = new Composite(dataComposite, SWT.NONE);
        GridData actionPanelData = new GridData(GridData.FILL_HORIZONTAL);
        actionPanel.setLayoutData(actionPanelData);
        GridLayout actionPanelLayout = new GridLayout();
        actionPanelLayout.numColumns = 5;
        actionPanel.setLayout(actionPanelLayout);
        newButton = new Button(actionPanel, SWT.NONE);
        GridData newButtonData = new GridData();
        newButtonData.widthHint = 80;
        newButton.setLayoutData(newButtonData);
        newButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                createNewData(null);
            }
        });
        newButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.Create_12")); //$NON-NLS-1$
        deleteButton = new Button(actionPanel, SWT.NONE);
        GridData deleteButtonData = new GridData();
        deleteButtonData.widthHint = 80;
        deleteButton.setLayoutData(deleteButtonData);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteSelectedData();
            }
        });
        deleteButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.Delete_13")); //$NON-NLS-1$
        // Starts disabled because it only makes sense for a selected dataCollection row.
        createToButton = new Button(actionPanel, SWT.NONE);
        createToButton
                .setEnabled(false);
        createToButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                createNewDataToSelectedDataElement();
            }
        });
        GridData createToButtonData = new GridData();
        createToButtonData.widthHint = 80;
        createToButton.setLayoutData(createToButtonData);
        createToButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.Create_To_14")); //$NON-NLS-1$
        refDataButton = new Button(actionPanel, SWT.NONE);
        refDataButton.setEnabled(false);
        refDataButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addReferenceData();
            }
        });
        GridData refDataButtonData = new GridData();
        refDataButtonData.widthHint = 80;
        refDataButton.setLayoutData(refDataButtonData);
        refDataButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.ref_to_Datas_15")); //$NON-NLS-1$
        updateButton = new Button(actionPanel, SWT.NONE);
        updateButton
                .setEnabled(false);
        updateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateDataElement();
            }
        });
        GridData updateButtonData = new GridData();
        updateButtonData.widthHint = 80;
        updateButton.setLayoutData(updateButtonData);
        updateButton
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryPanel.update_1")); //$NON-NLS-1$
        // Gives one part to the classify side and three parts to the data side.
        sashForm.setWeights(new int[] { 1, 3 });

        // Popup menu of the table. The "Add..." submenu and the property item are enabled row by
        // row in enableButtons.
        popupmenu = new Menu(table);
        MenuItem createMenuItem = new MenuItem(popupmenu, SWT.NONE);
        createMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                createNewData(null);
            }
        });
        createMenuItem
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Create_New_element_1")); //$NON-NLS-1$
        new MenuItem(popupmenu, SWT.SEPARATOR);
        // Cascade entry that enableButtons enables only for dataCollection rows, which keeps both
        // of its sub-actions to collections.
        newMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
        newMenuItem
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Add..._2")); //$NON-NLS-1$

        Menu newMenu = new Menu(popupmenu);
        newMenuItem.setMenu(newMenu);
        MenuItem referenceMenuItem = new MenuItem(newMenu, SWT.NONE);
        referenceMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addReferenceData();
            }
        });
        referenceMenuItem
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Data_reference_3")); //$NON-NLS-1$
        MenuItem collectionMenuItem = new MenuItem(newMenu, SWT.NONE);
        collectionMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                createNewDataToSelectedDataElement();
            }
        });
        collectionMenuItem
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Data_Collection_4")); //$NON-NLS-1$

        new MenuItem(popupmenu, SWT.SEPARATOR);

        MenuItem deleteMenuItem = new MenuItem(popupmenu, SWT.NONE);
        deleteMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteSelectedData();
            }
        });
        deleteMenuItem.setImage(ResourceManager.getImage(
                com.obmerex.ide.editor.xml.XMLContentPanel.class,
                "/images/delete_edit.gif")); //$NON-NLS-1$
        deleteMenuItem
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("XMLContentPanel.Delete_8")); //$NON-NLS-1$

        new MenuItem(popupmenu, SWT.SEPARATOR);
        // Opens the edit dialog just as a double click does; enabled only for element and
        // collection rows.
        propertyItem = new MenuItem(popupmenu, SWT.NONE);
        propertyItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateDataElement();
            }
        });
        propertyItem
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Property_5")); //$NON-NLS-1$
        table.setMenu(popupmenu);

        // drag & drop
        createTableDragSource(tableTree);
        // Rows dragged from the table can be dropped on a classify in the tree.
        createTreeDropTarget(dataTree);
        // Applied last because it touches buttons and the menu that only exist once the code above
        // has run.
        this.setEditable(editable);
    }

    /**
     * Creates the drag source of the data table; only top-level rows are
     * dragged.
     * 
     * @param table
     *            the data table
     * @return the created drag source
     */
    private DragSource createTableDragSource(final TableTree table) {

        // Both move and copy are offered, and the payload travels as text.
        DragSource dragSource = new DragSource(table.getTable(), DND.DROP_MOVE
                | DND.DROP_COPY);
        Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
        dragSource.setTransfer(transfers);

        dragSource.addDragListener(new DragSourceListener() {
            // Stays null until dragSetData builds it; the finish handler gets it and clears it.
            String sourceNames = null;

            // Keeps only top-level rows from the selection. For example, two top-level rows and
            // one nested row give count 2, with the last array slot left null; only the first
            // count slots are read.
            public void dragStart(DragSourceEvent event) {

                TableTreeItem items[] = table.getSelection();
                dndSelection = new TableTreeItem[items.length];
                count = 0;
                for (int i = 0; i < items.length; i++)
                    if (items[i].getParentItem() == null)
                        dndSelection[count++] = items[i];
                sourceNames = null;
                // With no top-level row in the selection, the drag does not start.
                event.doit = (count > 0);
            }

            // Clears the shared selection so a later drop cannot reuse rows from an earlier drag.
            public void dragFinished(DragSourceEvent event) {
                dragSourceHandleDragFinished(event, sourceNames);
                dndSelection = null;
                count = 0;
                sourceNames = null;
            }

            // Builds the text payload as each dragged node's id followed by a semicolon, for
            // example "A;B;". The drop handler reads dndSelection directly, not this text.
            public void dragSetData(DragSourceEvent event) {
                if (dndSelection == null || dndSelection.length == 0)
                    return;
                if (!TextTransfer.getInstance().isSupportedType(event.dataType))
                    return;
                sourceNames = "";
                for (int i = 0; i < count; i++) {
                    XMLNode node = (XMLNode) dndSelection[i].getData();
                    sourceNames += node.getAttrValue("id") + ";";
                }
                event.data = sourceNames;
            }
        });
        return dragSource;
    }

    /**
     * Top-level rows being dragged, shared by the table drag source and the tree drop target; only
     * the first count entries are valid.
     */
    TableTreeItem dndSelection[] = null;

    /**
     * Number of valid entries at the start of dndSelection.
     */
    int count = 0;

    /**
     * Creates the drop target of the classify tree; dropped data rows are
     * moved into the classify under the cursor.
     * 
     * @param tree
     *            the classify tree
     * @return the created drop target
     */
    private DropTarget createTreeDropTarget(final Tree tree) {

        // Accepts the same text transfer the table drag source offers.
        final DropTarget dropTarget = new DropTarget(tree, DND.DROP_MOVE
                | DND.DROP_COPY);
        Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
        dropTarget.setTransfer(transfers);
        dropTarget.addDropListener(new DropTargetAdapter() {
            public void dragEnter(DropTargetEvent event) {
            }

            public void dragLeave(DropTargetEvent event) {
            }

            // Over empty space or the classify already shown, the operation is none. Over any
            // other classify it becomes a move, because detail was just reset to none and so fails
            // both checks below.
            public void dragOver(DropTargetEvent event) {
                event.detail = DND.DROP_NONE;
                TreeItem item = tree.getItem(tree.toControl(new Point(event.x,
                        event.y)));
                if (item == null)
                    return;

                XMLNode node = (XMLNode) item.getData();

                if (node != currentClassifyNode) {
                    if (event.detail != DND.DROP_COPY
                            && event.detail != DND.DROP_MOVE) {
                        event.detail = DND.DROP_MOVE;
                    }
                    event.feedback |= DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                }
            }

            // Moves each dragged node from its current parent into the classify under the cursor.
            // The row is removed from the table unless all classifies are shown, since in that
            // view the node is still listed.
            public void drop(DropTargetEvent event) {

                boolean isRoot = false;
                // The data of the first top-level tree item, the dictionary root.
                XMLNode rootNode = (XMLNode) tree.getItems()[0].getData();
                if (currentClassifyNode == rootNode)
                    isRoot = true;
                TreeItem item = tree.getItem(tree.toControl(new Point(event.x,
                        event.y)));
                XMLNode classifyNode = (XMLNode) item.getData();
                for (int i = 0; i < count; i++) {
                    TableTreeItem anItem = dndSelection[i];
                    XMLNode dataNode = (XMLNode) anItem.getData();
                    // Detaching first keeps a node from belonging to two parents once it is added
                    // to the target classify.
                    dataNode.getParent().remove(dataNode);
                    classifyNode.add(dataNode);
                    if (!isRoot)
                        anItem.dispose();
                }
            }
        });
        return dropTarget;
    }

    private void dragSourceHandleDragFinished(DragSourceEvent event,
            String sourceNames) {

        if (sourceNames == null)
            return;

        if (event.detail != DND.DROP_MOVE)
            return;

    }

    public Object getSelectPosition() {
        return null;
    }

    /**
     * Returns the data nodes of the selected top-level rows.
     */
    public Vector getSelectedDatas() {
        // Result is a raw Vector of the XMLNode objects carried by the rows; it is empty when
        // nothing is selected.
        Vector datas = new Vector();
        TableTreeItem[] selectItems = tableTree.getSelection();
        if (selectItems.length <= 0)
            return datas;

        for (int i = 0; i < selectItems.length; ++i) {
            TableTreeItem selectedItem = selectItems[i];
            // Nested rows are skipped, so a selection holding only collection members or
            // references gives an empty vector.
            if (selectedItem.getParentItem() == null)
                datas.addElement(selectedItem.getData());
        }

        return datas;
    }

    /**
     * Fills rows in two modes. With pItem null, node is a classify, and each qualifying child
     * becomes a top-level row that then recurses. With pItem given, every non-text child of node
     * becomes a nested row under pItem, without exclusions or filter. Sub-classifies are not
     * entered here; showAllDataElement covers them by walking dataClassifies. Exceptions are
     * printed, and rows already added stay.
     */
    public void addDataElementToContent(TableTreeItem pItem, XMLNode node) {

        try {
            if (pItem == null) {
                Vector childs = node.getChilds();
                for (int i = 0; i < childs.size(); ++i) {
                    XMLNode aNode = (XMLNode) childs.elementAt(i);
                    // Structural nodes (type definitions, sub-classifies, text nodes and
                    // "CommonData") are never listed as data rows.
                    if (!aNode.getNodeName().equals("DataTypes")
                            && !aNode.getNodeName().equals("dataGroup")
                            && !aNode.getNodeName().equals("#text")
                            && !aNode.getNodeName().equals("CommonData")) {
                        // Name filter, applied to top-level rows only; nested rows are always
                        // shown.
                        if (filterStr != null
                                && filterStr.indexOf(aNode.getNodeName()) == -1)
                            continue;

                        TableTreeItem aItem = new TableTreeItem(tableTree,
                                SWT.NONE);
                        if (aNode.getAttrValue("id") != null) {
                            aItem.setText(aNode.getAttrValue("id"));
                        }
                        if (aNode.getAttrValue("label") != null) {
                            aItem.setText(1, aNode.getAttrValue("label"));
                        }
                        // Secure fields get a "[SEC]" suffix on the node name, for example
                        // "dataElement[SEC]".
                        if ("true".equals(aNode.getAttrValue("isSecureField"))) {
                            aItem.setText(2, aNode.getNodeName() + "[SEC]");
                        } else {
                            aItem.setText(2, aNode.getNodeName());
                        }

                        String dataType = aNode.getAttrValue("dataType");
                        if (dataType != null) {
                            aItem.setText(3, dataType);
                        }
                        if (aNode.getAttrValue("desc") != null) {
                            aItem.setText(4, aNode.getAttrValue("desc"));
                        }
                        aItem.setData(aNode);
                        // Recursion lists the node's children as nested rows, for example the
                        // members of a collection.
                        addDataElementToContent(aItem, aNode);
                    }
                }
            } else {
                TableTreeItem item = pItem;
                Vector childs = node.getChilds();
                for (int i = 0; i < childs.size(); ++i) {
                    XMLNode aNode = (XMLNode) childs.elementAt(i);
                    // Whitespace text nodes from the XML are skipped at every depth.
                    if (aNode.getNodeName().equals("#text"))
                        continue;

                    TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
                    String id = aNode.getAttrValue("id");
                    if (id != null) {
                        aItem.setText(0, aNode.getAttrValue("id"));
                    }
                    if (aNode.getAttrValue("label") != null) {
                        aItem.setText(1, aNode.getAttrValue("label"));
                    }
                    if (aNode.getAttrValue("desc") != null) {
                        aItem.setText(4, aNode.getAttrValue("desc"));
                    }
                    if (aNode.getNodeName().equals("refData")) {
                        // older files keep the referenced id in "id"
                        if (id != null) {
                            // Listing the rows rewrites such nodes in the model, so just
                            // displaying a dictionary can change it.
                            aNode.setAttrValue("refId", id);
                            aNode.setAttrValue("id", null);
                        }
                        String refId = aNode.getAttrValue("refId");
                        // A refData row shows the referenced definition's label, node name, type
                        // and description. If the id is not found, only the id column is filled.
                        XMLNode dataNode = dataDictionary
                                .findChildNode(refId);
                        // Column 0 always shows the referenced id, even when no definition
                        // matches.
                        aItem.setText(refId);
                        if (dataNode != null) {
                            if (dataNode.getAttrValue("label") != null) {
                                aItem.setText(1, dataNode.getAttrValue("label"));
                            }
                            aItem.setText(2, dataNode.getNodeName());
                            String dataType = dataNode.getAttrValue("dataType");
                            if (dataType != null) {
                                aItem.setText(3, dataType);
                            }
                            if (dataNode.getAttrValue("desc") != null) {
                                aItem.setText(4, dataNode.getAttrValue("desc"));
                            }
                        }
                    }
                    aItem.setData(aNode);
                    addDataElementToContent(aItem, aNode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The profile's element for the dictionary file supplies the classify folder image. Only tree
     * items created later get it, and a null profile leaves the old image in place.
     */
    public void setEditorProfile(EditorProfile profile) {
        this.profile = profile;
        if (profile != null) {
            folderImage = profile.getElement("dataDictionary.xml").getImage();
        }
    }

    /**
     * Replaces the whole view: it makes sure a DataTypes child exists, rebuilds the classify tree,
     * resets dataClassifies, fills the table with all data and marks the root as shown. The folder
     * image and filterStr must be set before this call to take effect.
     */
    public void setDataDictionary(XMLNode node) {
        dataDictionary = node;

        dataTypesNode = node.getChild("DataTypes");
        if (dataTypesNode == null) {
            dataTypesNode = new XMLNode();
            dataTypesNode.setNodeName("DataTypes");
            node.add(dataTypesNode);
        }
        dataTree.removeAll();
        // Cleared so classifies of a previous dictionary cannot leak into showAllDataElement or
        // the root-level sort.
        dataClassifies.removeAllElements();
        TreeItem item = new TreeItem(dataTree, SWT.NONE);
        item.setData(node);
        item
                .setText(com.obmerex.ide.editor.xml.Messages
                        .getString("DataDictionaryEditPanel.Data_Defines_7")); //$NON-NLS-1$
        item.setImage(folderImage);
        // The root comes first in dataClassifies, so its own data rows are listed before those of
        // any group.
        dataClassifies.addElement(node);
        loadDataDefineTree(item, node);

        // Old rows are cleared before the full listing so nothing is duplicated.
        tableTree.removeAll();
        showAllDataElement();
        // Set last; because setActivateDataClassify skips a node that is already current, a click
        // on the root then does not reload.
        currentClassifyNode = node;
    }

    /**
     * Loads the dataGroup nodes into the classify tree recursively.
     * 
     * @param pItem
     * @param pNode
     */
    private void loadDataDefineTree(TreeItem pItem, XMLNode pNode) {
        // Walks only dataGroup children, so the tree holds classifies and never data nodes. Each
        // group is added to dataClassifies before its subgroups, giving depth-first pre-order.
        Vector childs = pNode.getChilds();
        if (childs == null) {
            return;
        }
        for (int i = 0; i < childs.size(); ++i) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if (node.getNodeName().equals("dataGroup")) {
                String groupId = node.getAttrValue("name");
                // A group without a name still gets an item, with a placeholder label, so its data
                // stays reachable.
                if (groupId == null) {
                    groupId = "unDefined!!";
                }
                TreeItem item = new TreeItem(pItem, SWT.NONE);
                item.setText(groupId);
                item.setData(node);
                item.setImage(folderImage);
                dataClassifies.addElement(node);
                loadDataDefineTree(item, node);
            }
        }
    }

    /**
     * Public entry for adding a data node from outside: the node joins the current classify,
     * appears as a top-level row and becomes selected. The node must have an id, since the id is
     * trimmed without a null check; the row shows the trimmed id while the node keeps its own
     * value.
     */
    public void doInsertDataElement(XMLNode node) {
        if (node == null)
            return;
        // When the root is shown, the node goes directly under the dictionary root and not into a
        // group.
        currentClassifyNode.add(node);
        TableTreeItem aItem = new TableTreeItem(tableTree, SWT.NONE);
        aItem.setText(node.getAttrValue("id").trim());
        if (node.getAttrValue("label") != null) {
            aItem.setText(1, node.getAttrValue("label"));
        }
        aItem.setText(2, node.getNodeName());
        String dataType = node.getAttrValue("dataType");
        if (dataType != null) {
            aItem.setText(3, dataType);
        }
        if ((String) node.getAttrValue("desc") != null) {
            aItem.setText(4, (String) node.getAttrValue("desc"));
        }
        aItem.setData(node);
        tableTree.setSelection(new TableTreeItem[] { aItem });
    }

    /**
     * Creates a new data element in the current classify.
     */
    final void createNewData(String fieldId) {
        // The dialog builds the new node. fieldId, which may be null, is handed to it, and this is
        // the only dialog that also gets the editor itself.
        DataElementEditDialog dialog = new DataElementEditDialog(this
                .getShell(), SWT.NONE);
        dialog.setProfile(this.profile);
        dialog.setDataDictionary(dataDictionary);
        dialog.setEditor(this);
        dialog.setFieldId(fieldId);
        dialog.setDataTypeDefNode(dataTypeDefNode);
        // A null result means the dialog was cancelled and nothing changes.
        XMLNode node = (XMLNode) dialog.open();
        if (node == null)
            return;
        // The node is added to the model first, then mirrored as a top-level row, which is then
        // selected.
        currentClassifyNode.add(node);
        TableTreeItem aItem = new TableTreeItem(tableTree, SWT.NONE);
        aItem.setText(node.getAttrValue("id"));
        if (node.getAttrValue("label") != null) {
            aItem.setText(1, (String) node.getAttrValue("label"));
        }
        aItem.setText(2, node.getNodeName());
        String dataType = node.getAttrValue("dataType");
        if (dataType != null) {
            aItem.setText(3, dataType);
        }
        if ((String) node.getAttrValue("desc") != null) {
            aItem.setText(4, (String) node.getAttrValue("desc"));
        }
        aItem.setData(node);
        tableTree.setSelection(new TableTreeItem[] { aItem });
    }

    /**
     * Deletes the selected data rows after confirmation.
     * 
     */
    final void deleteSelectedData() {
        // Works on every selected row, nested ones included, so a member of a collection is
        // removed from that collection.
        TableTreeItem[] items = tableTree.getSelection();
        if (items.length == 0)
            return;
        if (!MessageDialog
                .openConfirm(
                        getShell(),
                        com.obmerex.ide.editor.xml.Messages
                                .getString("DataDictionaryEditPanel.Are_you_sure..._10"), //$NON-NLS-1$
                        com.obmerex.ide.editor.xml.Messages
                                .getString("DataDictionaryEditPanel.Be_sure_to_delete_the_selected_data_items__11"))) //$NON-NLS-1$
            return;

        // An exception is printed and ends the loop, so later selected rows are kept.
        try {
            for (int i = 0; i < items.length; ++i) {
                XMLNode node = (XMLNode) items[i].getData();
                // The row is disposed before the node is detached; each node is removed from
                // whatever parent it has, classify or collection.
                items[i].dispose();
                node.getParent().remove(node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new data collection under the selected row.
     */
    final void createNewDataToSelectedDataElement() {
        // Needs exactly one selected row; its node becomes the parent of the new collection.
        TableTreeItem[] items = tableTree.getSelection();
        if (items.length != 1)
            return;
        DataElementEditDialog dialog = new DataElementEditDialog(this
                .getShell(), SWT.NONE);
        dialog.setProfile(this.profile);
        dialog.setDataDictionary(dataDictionary);
        dialog.setDataTypeDefNode(dataTypeDefNode);
        // A fresh node named dataCollection seeds the dialog, so the result is a collection and
        // not a plain element.
        XMLNode aNode = new XMLNode();
        aNode.setNodeName("dataCollection");
        dialog.setXMLNode(aNode);
        XMLNode node = (XMLNode) dialog.open();
        if (node == null)
            return;
        ((XMLNode) items[0].getData()).add(node);
        // The new node is shown as a nested row under the selected row, matching its place in the
        // model.
        TableTreeItem aItem = new TableTreeItem(items[0], SWT.NONE);
        aItem.setText(node.getAttrValue("id"));
        if (node.getAttrValue("label") != null) {
            aItem.setText(1, (String) node.getAttrValue("label"));
        }
        aItem.setText(2, node.getNodeName());
        String dataType = node.getAttrValue("dataType");
        if (dataType != null) {
            aItem.setText(3, dataType);
        }
        if ((String) node.getAttrValue("desc") != null) {
            aItem.setText(4, (String) node.getAttrValue("desc"));
        }
        aItem.setData(node);
    }

    /**
     * Adds references to chosen data elements under the selected row.
     * 
     */
    final void addReferenceData() {
        // Opens a read-only picker that lists only dataElement definitions, then adds one refData
        // child per picked node under the single selected row.
        DataDictionarySelectDialog dlg = new DataDictionarySelectDialog(this
                .getShell(), SWT.NONE);
        dlg.setProfile(this.profile);
        dlg.setDataDictionary(dataDictionary);
        dlg.setEditable(false);
        dlg.setFilterStr("dataElement");
        Object result = dlg.open();
        if (result != null) {
            // The selection is checked after the picker closes; with zero or several selected rows
            // the picked nodes are dropped.
            TableTreeItem[] selectItems = tableTree.getSelection();
            if (selectItems.length != 1)
                return;
            TableTreeItem pItem = selectItems[0];
            XMLNode pNode = (XMLNode) pItem.getData();
            Vector selectDatas = (Vector) result;
            for (int i = 0; i < selectDatas.size(); ++i) {
                XMLNode node = (XMLNode) selectDatas.elementAt(i);
                if ("#text".equals(node.getNodeName())) {
                    continue;
                }
                String id = node.getAttrValue("id");
                // A reference is added only when pNode.getChildNode(id) returns null, so picking
                // the same id twice adds nothing.
                if (pNode.getChildNode(id) == null) {
                    XMLNode aNode = new XMLNode();
                    aNode.setNodeName("refData");
                    // References store the target id in "refId" and leave "id" unset, the same
                    // layout the loading code converts older nodes to.
                    aNode.setAttrValue("refId", id);
                    pNode.add(aNode);
                    TableTreeItem aItem = new TableTreeItem(pItem, SWT.NONE);
                    aItem.setText(id);
                    if (node.getAttrValue("label") != null) {
                        aItem.setText(1, (String) node.getAttrValue("label"));
                    }
                    aItem.setData(aNode);
                }
            }
        }
    }

    /**
     * Edits the selected data element or data collection.
     * 
     */
    final void updateDataElement() {
        // Runs only in editable mode, with a shown classify and exactly one selected element or
        // collection row; refData rows and other nodes are ignored.
        if (!this.editable)
            return;
        if (currentClassifyNode == null)
            return;

        TableTreeItem[] selectItems = tableTree.getSelection();
        if (selectItems.length != 1)
            return;

        TableTreeItem selectedItem = selectItems[0];
        String nodeType = ((XMLNode) selectedItem.getData()).getNodeName();
        if (!nodeType.equals("dataCollection")
                && !nodeType.equals("dataElement"))
            return;

        DataElementEditDialog dialog = new DataElementEditDialog(this
                .getShell(), SWT.NONE);
        dialog.setProfile(this.profile);
        dialog.setDataDictionary(dataDictionary);
        // The dialog gets the existing node, and the row is refreshed from the node it returns.
        dialog.setXMLNode((XMLNode) selectedItem.getData());
        dialog.setDataTypeDefNode(dataTypeDefNode);
        XMLNode node = (XMLNode) dialog.open();
        if (node == null)
            return;
        TableTreeItem aItem = selectItems[0];
        aItem.setText(node.getAttrValue("id"));

        if (node.getAttrValue("label") != null) {
            aItem.setText(1, (String) node.getAttrValue("label"));
        }
        aItem.setText(2, node.getNodeName());
        String dataType = node.getAttrValue("dataType");
        if (dataType != null) {
            aItem.setText(3, dataType);
        } else {
            // Cleared so that removing a node's type also clears the type column.
            aItem.setText(3, "");
        }
        if ((String) node.getAttrValue("desc") != null) {
            aItem.setText(4, (String) node.getAttrValue("desc"));
        }
    }

    /**
     * Updates the buttons and shows the properties of the selected data row.
     * 
     */
    final void setActivateDataItem() {
        // Needs exactly one selected row. The buttons are refreshed first, and the property panel
        // is touched only in editable mode, the only mode in which it exists.
        TableTreeItem[] items = tableTree.getSelection();
        if (items.length != 1)
            return;

        enableButtons();

        if (!this.editable)
            return;

        TableTreeItem selectedItem = items[0];
        XMLNode node = (XMLNode) items[0].getData();
        if (node.getNodeName().equals("dataElement")) {
            String dataTypeId = (String) node.getAttrValue("dataType");
            // Looks up the element's type definition by its dataType id. If none is found, or the
            // row is not a dataElement, the property panel is emptied.
            XMLNode dataTypeNode = dataTypeDefNode
                    .findChildNode(dataTypeId);
            if (dataTypeNode != null) {
                Element element = new Element();
                ElementAttribute attr = null;
                // The matching type definition must have an "attributes" child, whose "attr"
                // children become the editable properties.
                XMLNode attrsNode = (XMLNode) dataTypeNode
                        .getChild("attributes");
                for (int i = 0; i < attrsNode.getChilds().size(); ++i) {
                    XMLNode attrNode = (XMLNode) attrsNode.getChilds()
                            .elementAt(i);
                    if ("attr".equals(attrNode.getNodeName())) {
                        attr = new ElementAttribute(attrNode);
                        element.addAttribute(attr);
                    }
                }
                // The wrapper pairs the data node with the attribute list, so the property panel
                // edits the node using the type's attributes.
                DataElementWrapper aWrapper = new DataElementWrapper(node,
                        element);
                beanPropertyTree.showWrapperProperties(aWrapper);
            } else {
                beanPropertyTree.showWrapperProperties(null);
            }
        } else {
            beanPropertyTree.showWrapperProperties(null);
        }
    }

    /**
     * Sorts the rows by the given column, toggling the order on each call.
     * 
     * @param itemIdx
     */
    final void sortData(int itemIdx) {
        // Sorts the top-level rows by one column and rebuilds them. At the root it pools the
        // children of every classify; otherwise it uses the shown classify's children. Nodes that
        // never become rows still take a slot and are skipped on rebuild.
        if (currentClassifyNode == null)
            return;
        // The flip comes before the size check, so a click on a list with fewer than two nodes
        // still reverses the next sort.
        this.sortAscending = !this.sortAscending;
        Vector childs;
        // At the root the table shows every classify, so the sort has to gather nodes from all of
        // them.
        if (currentClassifyNode == dataDictionary) {
            childs = new Vector();
            for (int i = 0; i < dataClassifies.size(); ++i) {
                XMLNode aNode = (XMLNode) dataClassifies.elementAt(i);
                for (int k = 0; k < aNode.getChilds().size(); ++k) {
                    childs.addElement(aNode.getChilds().elementAt(k));
                }
            }
        } else {
            childs = currentClassifyNode.getChilds();
        }
        // A list of zero or one node is already in order.
        if (childs == null || childs.size() < 2)
            return;
        // One key per node, at the node's index; column 0 uses id, 1 label, 2 node name and any
        // other index uses dataType.
        String[] dataIds = new String[childs.size()];
        for (int i = 0; i < childs.size(); ++i) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if ("#text".equals(node.getNodeName()))
                continue;

            if (itemIdx == 0) {
                dataIds[i] = (String) node.getAttrValue("id");
            } else if (itemIdx == 1) {
                dataIds[i] = (String) node.getAttrValue("label");
            } else if (itemIdx == 2) {
                dataIds[i] = node.getNodeName();
            } else {
                dataIds[i] = (String) node.getAttrValue("dataType");
            }
        }
        QSortAlgorithm sorter = new QSortAlgorithm();
        try {
            sorter.sort(dataIds, sortAscending, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As used here, position[i] is the index in childs of the node for sorted row i. For ids
        // ["B", "A", "C"] sorted ascending, it is [1, 0, 2].
        int[] position = sorter.getFinalPosition();
        // The rows are rebuilt from scratch in sorted order, so expanded nested rows collapse.
        tableTree.removeAll();
        for (int i = 0; i < position.length; ++i) {
            // The same exclusions and name filter as addDataElementToContent keep the sorted list
            // equal to the unsorted one.
            XMLNode aNode = (XMLNode) childs.elementAt(position[i]);
            if (aNode.getNodeName().equals("DataTypes")
                    || aNode.getNodeName().equals("dataGroup")
                    || "#text".equals(aNode.getNodeName())
                    || aNode.getNodeName().equals("CommonData"))
                continue;
            if (filterStr != null
                    && filterStr.indexOf(aNode.getNodeName()) == -1)
                continue;
            TableTreeItem aItem = new TableTreeItem(tableTree, SWT.NONE);
            if (aNode.getAttrValue("id") != null) {
                aItem.setText(0, (String) aNode.getAttrValue("id"));
            } else {
                // A data node without an id is reported on standard output and still listed with
                // an empty first column.
                System.out.println("Error data Define:" + aNode);
            }

            if (aNode.getAttrValue("label") != null) {
                aItem.setText(1, (String) aNode.getAttrValue("label"));
            }
            aItem.setText(2, aNode.getNodeName());
            // Adds the node's children as nested rows under the new top-level row.
            addDataElementToContent(aItem, aNode);
            aItem.setData(aNode);
            String dataType = (String) aNode.getAttrValue("dataType");
            if (dataType != null) {
                aItem.setText(3, dataType);
            }
            if ((String) aNode.getAttrValue("desc") != null) {
                aItem.setText(4, (String) aNode.getAttrValue("desc"));
            }
        }
    }

    /**
     * Shows the data of the classify selected in the tree.
     * 
     */
    final void setActivateDataClassify() {
        // Needs exactly one selected tree item. Reselecting the classify already shown does
        // nothing, which keeps selection and expansion of its rows.
        TreeItem[] items = dataTree.getSelection();
        if (items.length != 1)
            return;

        XMLNode node = (XMLNode) items[0].getData();
        if (currentClassifyNode == node)
            return;

        // The table is cleared before currentClassifyNode changes, so rows of the old classify
        // never stay behind.
        tableTree.removeAll();
        currentClassifyNode = node;
        // The root item shows the data of all classifies and leaves the name and description
        // fields untouched.
        if (items[0].getParentItem() == null) {
            showAllDataElement();
            return;
        }

        try {
            // A missing name shows as an empty field, so the update button then refuses to save
            // it.
            String classifyStr = (String) node.getAttrValue("name");
            if (classifyStr == null)
                classifyStr = "";
            dataClassifyText.setText(classifyStr);
            if (node.getAttrValue("desc") != null) {
                documentText.setText((String) node.getAttrValue("desc"));
            } else {
                documentText.setText("");
            }
            // Lists only this classify's direct data; data in its subgroups shows only under those
            // groups or at the root.
            addDataElementToContent(null, node);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new classify under the selected one.
     * 
     */
    final void addNewDataClassify() {
        // Adds the new classify under the selected tree item, which may be the root, with its name
        // and description taken from the two text fields.
        TreeItem[] items = dataTree.getSelection();
        if (items.length != 1)
            return;
        // An empty name is rejected with a warning before anything is created.
        String classifyStr = dataClassifyText.getText();
        if (classifyStr.length() == 0) {
            MessageDialog
                    .openWarning(
                            getShell(),
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.Warning_19"), //$NON-NLS-1$
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.Please_input_proper_classify_String_!_20")); //$NON-NLS-1$
            return;
        }

        XMLNode pNode = (XMLNode) items[0].getData();
        XMLNode node = new XMLNode();
        node.setNodeName("dataGroup");
        node.setAttrValue("name", classifyStr);
        node.setAttrValue("desc", (String) documentText.getText());
        // The new group is added to the model, to dataClassifies and to the tree, so all three
        // stay in step.
        pNode.add(node);
        dataClassifies.addElement(node);
        TreeItem item = new TreeItem(items[0], SWT.NONE);
        item.setData(node);
        item.setText(classifyStr);
        item.setImage(folderImage);
        TreeItem[] sItems = new TreeItem[1];
        sItems[0] = item;
        // Setting the selection from code sends no selection event, so currentClassifyNode and the
        // table keep showing the previous classify until the user picks one.
        dataTree.setSelection(sItems);
    }

    public void setSelectPosition(Object obj) {
    }

    /**
     * Renames the selected classify and updates its description.
     * 
     */
    final void updateDataClassify() {
        // Writes the two text fields into the selected group's name and desc and renames its tree
        // item; the root and an empty name are refused.
        TreeItem[] items = dataTree.getSelection();
        if (items.length != 1)
            return;
        if (items[0].getParentItem() == null) {
            MessageDialog
                    .openError(
                            getShell(),
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.Error_24"), //$NON-NLS-1$
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.You_can__t_change_the_root_classify_!_25")); //$NON-NLS-1$
            return;
        }
        // The description is saved as is, and an empty description clears it.
        String classifyStr = dataClassifyText.getText();
        if (classifyStr.length() == 0) {
            MessageDialog
                    .openWarning(
                            getShell(),
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.Warning_26"), //$NON-NLS-1$
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.Please_input_proper_classify_String_!_27")); //$NON-NLS-1$
            return;
        }
        items[0].setText(classifyStr);
        XMLNode node = (XMLNode) items[0].getData();
        node.setAttrValue("name", classifyStr);
        node.setAttrValue("desc", documentText.getText());
    }

    /**
     * Deletes the selected classify with all data defined under it.
     * 
     */
    final void deleteDataClassify() {
        // The root cannot be deleted. After confirmation, the selected group and everything below
        // it leave the model, dataClassifies and the tree, and then the parent is shown.
        TreeItem[] items = dataTree.getSelection();
        if (items.length != 1)
            return;
        if (items[0].getParentItem() == null) {
            MessageDialog
                    .openError(
                            getShell(),
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.Error_30"), //$NON-NLS-1$
                            com.obmerex.ide.editor.xml.Messages
                                    .getString("DataDictionaryEditPanel.You_can__t_delete_the_root_classify_!_31")); //$NON-NLS-1$
            return;
        }
        if (!MessageDialog
                .openConfirm(
                        getShell(),
                        com.obmerex.ide.editor.xml.Messages
                                .getString("DataDictionaryEditPanel.Are_you_sure_32"), //$NON-NLS-1$
                        com.obmerex.ide.editor.xml.Messages
                                .getString("DataDictionaryEditPanel.Be_sure_to_delete_the_selecetd_Data_classify_define,_it_will_delete_all_data_element_defined_under_it_!_33"))) //$NON-NLS-1$
            return;
        TreeItem pItem = items[0].getParentItem();
        XMLNode pNode = (XMLNode) pItem.getData();
        XMLNode node = (XMLNode) items[0].getData();
        // Run while the tree items still exist, because it finds nested groups by walking them.
        removeDataClassifies(items[0]);
        // Removing the group node also drops its data nodes and subgroups from the model.
        pNode.remove(node);
        items[0].dispose();
        tableTree.removeAll();
        // The parent classify becomes the shown one.
        currentClassifyNode = null;
        // Setting the selection from code sends no event, so the explicit call below reloads; the
        // null above keeps it from skipping the parent.
        dataTree.setSelection(new TreeItem[] { pItem });
        setActivateDataClassify();
    }

    /**
     * Removes the item's node and the nodes of all its descendant items from dataClassifies,
     * depth-first.
     */
    private void removeDataClassifies(TreeItem item) {
        dataClassifies.removeElement(item.getData());
        TreeItem[] subItems = item.getItems();
        for (int i = 0; i < subItems.length; ++i) {
            removeDataClassifies(subItems[i]);
        }
    }

    /**
     * Matches the row actions to the single selected row: collections allow nested creation and
     * references, while elements and collections allow editing. Other rows, such as refData, leave
     * only create and delete usable. It does nothing when the panel is read-only or the selection
     * is not exactly one row.
     */
    private void enableButtons() {
        if (!this.editable)
            return;

        TableTreeItem[] selectItems = tableTree.getSelection();
        if (selectItems.length != 1)
            return;

        TableTreeItem selectedItem = selectItems[0];
        XMLNode node = (XMLNode) selectItems[0].getData();
        // Only collections can take nested data or references, so these three controls follow the
        // row kind.
        if (node.getNodeName().equals("dataCollection")) {
            createToButton.setEnabled(true);
            refDataButton.setEnabled(true);
            this.newMenuItem.setEnabled(true);
        } else {
            createToButton
                    .setEnabled(false);
            refDataButton
                    .setEnabled(false);
            this.newMenuItem
                    .setEnabled(false);
        }

        // Only element and collection nodes open the edit dialog; updateDataElement checks the
        // same two names.
        String nodeType = node.getNodeName();
        if (!nodeType.equals("dataCollection")
                && !nodeType.equals("dataElement")) {
            updateButton
                    .setEnabled(false);
            propertyItem.setEnabled(false);
        } else {
            updateButton.setEnabled(true);
            propertyItem.setEnabled(true);
        }
    }

    /**
     * All classify nodes, with the root first and groups in depth-first pre-order.
     * setDataDictionary and the add and delete classify methods keep it in step with the tree;
     * showAllDataElement and the root-level sort read it.
     */
    private Vector dataClassifies = new Vector();

    /**
     * Null means no filter.
     */
    private String filterStr;

    /**
     * "Add..." cascade item of the popup menu, switched by enableButtons.
     */
    MenuItem newMenuItem;

    /**
     * Property item of the popup menu, switched by enableButtons.
     */
    MenuItem propertyItem;

    /**
     * Shows the data of all classifies in the table.
     * 
     */
    private void showAllDataElement() {
        // Lists the rows of each classify in dataClassifies order, so the root's own data comes
        // first, then each group's data depth-first.
        for (int i = 0; i < dataClassifies.size(); ++i) {
            XMLNode node = (XMLNode) dataClassifies.elementAt(i);
            addDataElementToContent(null, node);
        }
    }

    private void filterDatas(String idStr) {
    }

    /**
     * Finds the next row matching the search text by id and/or name; offers
     * to create a new data element when nothing matches.
     */
    final void locateDataDefine() {
        // Searches the top-level rows with a case-insensitive substring match on id and/or label.
        // The search starts just after the selected row going forward, or just before it going
        // backward, without wrapping. With no match, the user may create a new data element with
        // the typed id, unless the selected row already has exactly that id.
        boolean selection = locateByIDButton.getSelection();
        String idStr = dataIDText.getText();
        // Lowercasing both sides makes the match case-insensitive; for example "ab" finds "XAB1".
        String locateStr = idStr.toLowerCase();
        if (locateStr.length() == 0)
            return;
        int idx = 0;
        boolean findId = locateByIDButton.getSelection();
        boolean findName = locateByNameButton.getSelection();
        // Only top-level rows are searched; nested rows are never matched.
        TableTreeItem[] items = tableTree.getItems();
        int itemIdx = -1;
        int startIdx = 0;
        TableTreeItem[] sItems = tableTree.getSelection();
        // Forward with no selection starts at row 0; otherwise it starts at the row after the
        // first selected one.
        if (forwardButton.getSelection()) {
            if (sItems != null && sItems.length > 0) {
                startIdx = tableTree.indexOf(sItems[0]) + 1;
            }
            // For ids [a1, b2, a3] with row 0 selected and "a" typed, the loop starts at 1, skips
            // b2 and selects a3 at index 2.
            for (int i = startIdx; i < items.length; ++i) {
                if (findId) {
                    String aItemStr = items[i].getText(0).toLowerCase();
                    if (aItemStr != null && aItemStr.indexOf(locateStr) != -1) {
                        itemIdx = i;
                        break;
                    }
                }

                if (findName) {
                    String aItemStr = items[i].getText(1).toLowerCase();
                    if (aItemStr != null && aItemStr.indexOf(locateStr) != -1) {
                        itemIdx = i;
                        break;
                    }
                }
            }
        } else {
            // Backward with no selection starts at the last row; with row 0 selected the start is
            // -1 and nothing is searched.
            startIdx = items.length - 1;
            if (sItems != null && sItems.length > 0) {
                startIdx = tableTree.indexOf(sItems[0]) - 1;
            }
            for (int i = startIdx; i >= 0; --i) {
                if (findId) {
                    String aItemStr = items[i].getText(0).toLowerCase();
                    if (aItemStr != null && aItemStr.indexOf(locateStr) != -1) {
                        itemIdx = i;
                        break;
                    }
                }

                if (findName) {
                    String aItemStr = items[i].getText(1).toLowerCase();
                    if (aItemStr != null && aItemStr.indexOf(locateStr) != -1) {
                        itemIdx = i;
                        break;
                    }
                }
            }
        }

        // When no row matches and the selected row's id equals the search text ignoring case, the
        // search ends silently, because that data already exists.
        if (itemIdx == -1) {

            try {
                for (int i = 0; i < sItems.length; ++i) {
                    if (idStr.equalsIgnoreCase(((XMLNode) sItems[i].getData())
                            .getAttrValue("id"))) {
                        return;
                    }
                }
                // Asks whether to create the data element and prefills the dialog with the search
                // text as its id.
                if (MessageDialog.openConfirm(this.getShell(), "\u8b66\u544a",
                        "\u8be5\u6570\u636e\u4e0d\u5b58\u5728\u662f\u5426\u6dfb\u52a0?")) {
                    createNewData(idStr);
                }
            } catch (Exception e) {
            }

            return;

        }
        // A match replaces the whole selection with that single row.
        TableTreeItem[] selItems = new TableTreeItem[1];
        selItems[0] = items[itemIdx];
        tableTree.setSelection(selItems);
    }

    /**
     * Type definitions used for property display and passed to the edit dialogs; set this before
     * rows are selected in an editable panel, since setActivateDataItem reads it.
     */
    public void setDataTypeDefNode(XMLNode node) {
        this.dataTypeDefNode = node;
    }

    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
        super.checkSubclass();
    }
}
