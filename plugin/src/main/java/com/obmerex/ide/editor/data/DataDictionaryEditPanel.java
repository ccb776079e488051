/*
 * Edits an XML data dictionary in an SWT panel. A tree on the left lists the dictionary root and
 * its nested dataGroup classifies, and a table (sView.smodel) lists the data nodes of the selected
 * classify; row i of that table stands for element i of sView.rootGrp. Selecting a tree item sets
 * currentClassifyNode, which create, insert, drop and sort act on, while selecting the root shows
 * the data of every classify gathered in dataClassifies. Dialogs create and edit dataElement and
 * dataCollection nodes and write straight into the XMLNode tree, and an editable panel also shows
 * the attributes declared by an element's data type. setEditorProfile should come before
 * setDataDictionary for folder icons to appear, and setDataTypeDefNode must be called before a
 * dataElement row is selected in editable mode, because the type lookup reads that node.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.xml.Messages;
import com.obmerex.ide.editor.xml.XMLContentPanel;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DataDictionaryEditPanel extends Composite
{
	/**
	 * Search text; locateDataDefine matches it case-insensitively against row ids and/or labels,
	 * and pressing Enter in it starts that search.
	 */
	private Text dataIDText;
	private Text dataNameText;
	private Tree dataTree;
	/**
	 * Classify name: filled from the selected group by setActivateDataClassify and read as the new
	 * or changed name by addNewDataClassify and updateDataClassify.
	 */
	private Text dataClassifyText;
	/**
	 * Classify description, filled and read by the same methods as the name field and stored as
	 * the group's desc attribute.
	 */
	private Text documentText;
	private TableTree tableTree;
	/**
	 * Owns the data table smodel and the list rootGrp; every table selection index in this class
	 * is used directly as an index into rootGrp to find the row's XMLNode.
	 */
	public DataDictionaryEditPanelExtend3 sView;	

	private Button newFolderButton;
	private Button deleteFolderButton;
	private Button updateFolderButton;
	private Button locateByIDButton;
	private Button locateByNameButton;	
	private Button forwardButton;
	private Button backwordButton;			
    private Button newButton;
    private Button deleteButton;
    private Button createToButton;
    private Button refDataButton;
    private Button updateButton;  
    private Menu popupmenu;        

	private EditorProfile profile;

	/**
	 * Sash weights of the table area against the property area, set to 3:1 at construction and
	 * applied again when the property panel is shown after being hidden.
	 */
	int[] weights;
	/**
	 * Created only when the panel is built editable; the methods that use it return early when
	 * editable is false.
	 */
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	
	// data structure related info
	public XMLNode dataDictionary;
	/**
	 * Holds the data type definitions given by setDataTypeDefNode; setActivateDataItem looks a
	 * dataElement's dataType up among its children, and the edit dialogs receive it.
	 */
	private XMLNode dataTypeDefNode;
	/**
	 * The dictionary's DataTypes child, which setDataDictionary creates and appends when the
	 * dictionary has none.
	 */
	private XMLNode dataTypesNode;
	/**
	 * Flipped at the start of each sort call, so the first sort is ascending and repeated calls
	 * alternate direction.
	 */
	private boolean sortAscending = false;

	private Image folderImage=null;
	
	/**
	 * The classify whose data the table shows and to which new or dropped data nodes are added; it
	 * is the dictionary root right after setDataDictionary.
	 */
	XMLNode currentClassifyNode;
	private boolean editable=true;

	/**
	 * Rows chosen at drag start, filled only in the first count slots; shared by the table drag
	 * source and the tree drop target and reset when the drag finishes.
	 */
	TableItem[] dndSelection = null;
	int count = 0;
	MenuItem newMenuItem;
	MenuItem propertyItem;
	
	/**
	 * Enables or disables the classify buttons, the data buttons and the whole table popup menu
	 * together with the flag; it reads the button and menu fields, so it can only run after
	 * createControls has built them.
	 */
	public void setEditable(boolean value){
		editable=value;
		newFolderButton.setEnabled(value);
		deleteFolderButton.setEnabled(value);
		updateFolderButton.setEnabled(value);

		newButton.setEnabled(value);
		deleteButton.setEnabled(value);
	    popupmenu.setEnabled(value);
	}
	
	/**
	 * When set, addDataElementToContentOld lists a top-level node only if its node name occurs as
	 * a substring of this string, e.g. "dataElement" keeps dataElement nodes and drops
	 * dataCollection ones.
	 */
	private String filterStr;
	public void setFilterStr( String value ){ this.filterStr = value; }
		
	/**
	 * Builds the panel with a multi-select, full-row table style.
	 */
	public DataDictionaryEditPanel(Composite parent, boolean editable, int style) {
		super(parent, style);
		this.createControls( parent, style, editable, SWT.MULTI | SWT.FULL_SELECTION);
	}
	
	public DataDictionaryEditPanel(Composite parent, int style, boolean editable, int tableStyle) {
		super(parent, style);
		this.createControls( parent, style, editable, tableStyle);
	}
	
	/**
	 * Builds a horizontal sash: the left part holds the classify tree, the name and description
	 * fields and the classify buttons; the right part holds the search group, the data table and
	 * its buttons, plus, in editable mode, a collapsible property panel in a second sash.
	 * setEditable runs last because it touches buttons and the menu created here.
	 */
	private void createControls( Composite parent, int style, boolean editable, int tableStyle ) {
		this.editable=editable;
		this.setLayout(new FillLayout());
		SashForm sashForm1 = new SashForm(this, SWT.NONE);

		Composite composite_3 = new Composite(sashForm1, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite_3.setLayout(gridLayout_1);

		Label label_2 = new Label(composite_3, SWT.NONE);
		GridData gd_label_2 = new GridData();
		gd_label_2.horizontalSpan=3;
		label_2.setLayoutData(gd_label_2);
		label_2.setText(Messages.getString("DataDictionaryPanel.Data_Defines__16")); //$NON-NLS-1$

		// Selecting a classify in the tree switches the table's content through
		// setActivateDataClassify.
		dataTree = new Tree(composite_3, SWT.BORDER);
		dataTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateDataClassify();    //激活 DataClassify
			}
		});
		GridData gd_dataTree = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_dataTree.horizontalSpan=2;
		dataTree.setLayoutData(gd_dataTree);

		Label label = new Label(composite_3, SWT.NONE);
		label.setText(Messages.getString("DataDictionaryEditPanel.DataClassify__1")); //$NON-NLS-1$

		dataClassifyText = new Text(composite_3, SWT.BORDER);
		GridData gd_dataClassifyText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataClassifyText.setLayoutData(gd_dataClassifyText);

		Label label_1 = new Label(composite_3, SWT.NONE);
		GridData gd_label_1 = new GridData();
		gd_label_1.horizontalSpan=2;
		label_1.setLayoutData(gd_label_1);
		label_1.setText(Messages.getString("DataDictionaryEditPanel.Document__2")); //$NON-NLS-1$

		documentText = new Text(composite_3, SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		GridData gd_documentText = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		gd_documentText.heightHint = 60;
		gd_documentText.horizontalSpan=2;
		documentText.setLayoutData(gd_documentText);

		//按钮面板
		Composite composite_2 = new Composite(composite_3, SWT.NONE);
		GridData gd_composite_2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_composite_2.horizontalSpan=2;
		gd_composite_2.widthHint=2;
		composite_2.setLayoutData(gd_composite_2);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 4;
		composite_2.setLayout(gridLayout_2);

		newFolderButton = new Button(composite_2, SWT.NONE);
		newFolderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewDataClassify();
			}
		});
		GridData gd_newFolderButton = new GridData();
		gd_newFolderButton.widthHint = 60;
		newFolderButton.setLayoutData(gd_newFolderButton);
		newFolderButton.setText(Messages.getString("DataDictionaryEditPanel.Add_3")); //$NON-NLS-1$

		deleteFolderButton = new Button(composite_2, SWT.NONE);
		deleteFolderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteDataClassify();
			}
		});
		GridData gd_deleteFolderButton = new GridData();
		gd_deleteFolderButton.widthHint = 60;
		deleteFolderButton.setLayoutData(gd_deleteFolderButton);
		deleteFolderButton.setText(Messages.getString("DataDictionaryEditPanel.Delete_4")); //$NON-NLS-1$

		updateFolderButton = new Button(composite_2, SWT.NONE);
		updateFolderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDataClassify();
			}
		});
		GridData gd_updateFolderButton = new GridData();
		gd_updateFolderButton.widthHint = 60;
		updateFolderButton.setLayoutData(gd_updateFolderButton);
		updateFolderButton.setText(Messages.getString("DataDictionaryEditPanel.Update_5")); //$NON-NLS-1$

		Composite tab2;
		// Editable panels get a second sash whose right side is a StackLayout switching between
		// the full property panel (composite4) and a narrow bar (composite3) holding only the show
		// arrow.
		if (editable) {
			SashForm sashForm2 = new SashForm(sashForm1, SWT.NONE);
			
			tab2 = new Composite(sashForm2,SWT.NONE);
			
			Composite composite7 = new Composite(sashForm2, SWT.NONE );
			StackLayout stackLayout = new StackLayout();
			composite7.setLayout(stackLayout);
			Composite composite4=new Composite(composite7,SWT.NONE);
			Composite composite3=new Composite(composite7,SWT.NONE);
			composite3.setLayout(new GridLayout());
			
			GridLayout gl2 = new GridLayout();
			gl2.numColumns = 2;
			composite4.setLayout(gl2);
			Button b2=new Button(composite4,SWT.ARROW|SWT.FLAT|SWT.RIGHT);
			b2.setToolTipText(Messages.getString("hide"));
			PalletePanel pp=new PalletePanel(composite4, SWT.NONE);
			pp.setTitle(Messages.getString("Properties"));
			pp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		    Button b1=new Button(composite3,SWT.ARROW|SWT.FLAT|SWT.LEFT);
		    b1.setToolTipText(Messages.getString("show"));			
			PalletePanel pp1=new PalletePanel(composite3, SWT.NONE);
			 pp1.setLayoutData(new GridData(GridData.FILL_VERTICAL));
			pp1.setTitle(Messages.getString("Properties"));
			pp1.setDirection(1);
			b2.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// collapse the property area to the narrow bar holding the show button
					stackLayout.topControl=composite3;
					// The bar keeps its preferred width and the table takes the rest; a client
					// width of 800 and a bar width of 30 give weights {770, 30}. If the sash is no
					// wider than the bar, the weights stay as they were.
					int width = sashForm2.getClientArea().width;
					int toolWidth = composite3.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
					if (width > toolWidth)
						sashForm2.setWeights(new int[]{width - toolWidth, toolWidth});
					composite7.layout();
				}
			
			});
			b1.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					
					stackLayout.topControl=composite4;
					// Restores the weights field, which holds the 3:1 split set below.
					sashForm2.setWeights(weights);
					composite7.layout();
				}			
			});
			
			ScrolledComposite scrolledComposite_1 = new ScrolledComposite(composite4, SWT.V_SCROLL| SWT.BORDER);
			GridData sgridData=new GridData(GridData.FILL_BOTH);
			sgridData.horizontalSpan=2;
			scrolledComposite_1.setLayoutData(sgridData);
		// The property panel is the scrolled composite's content, with a fixed size of 251 by 375.
		editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite_1, SWT.NONE);
		editorBeanPropertyPanel.setSize(251, 375);
			scrolledComposite_1.setContent(editorBeanPropertyPanel);
			
			// The full property panel is the one shown first.
			stackLayout.topControl=composite4;
			
			weights=new int[2];
			weights[0]=3;
			weights[1]=1;
			sashForm2.setWeights(weights);
		} else {
			// Without editing, the search and table area sits directly in the outer sash and no
			// property panel is created.
			tab2 = new Composite(sashForm1, SWT.NONE);
		}
		GridLayout gl1 = new GridLayout();
		tab2.setLayout( gl1);

		// search
		Group fdGroup = new Group( tab2, SWT.NONE );
		fdGroup.setLayout( new GridLayout( 5, false ) );
		fdGroup.setText("查找数据");
		
		Label fdLabel = new Label( fdGroup, SWT.NONE);
		fdLabel.setText(Messages.getString("DataDictionaryEditPanel.finding")); //$NON-NLS-1$
		fdLabel.setLayoutData(new GridData());

		dataIDText = new Text(fdGroup, SWT.BORDER);
		dataIDText.addKeyListener( new KeyListener(){
			public void keyPressed(KeyEvent e){}
			public void keyReleased(KeyEvent e){
				filterDatas( dataIDText.getText() );
			}			
		});
		dataIDText.setLayoutData(new GridData(75, SWT.DEFAULT));
		// Pressing Enter in the search field runs the same search as the search button.
		dataIDText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				locateDataDefine();
			}
		});

		// The id and name check boxes choose which attributes the search tests; both may be on,
		// and with both off no row matches and the not-found message appears.
		locateByIDButton = new Button(fdGroup, SWT.CHECK);
		locateByIDButton.setText(Messages.getString("DataDictionaryEditPanel.DataId")); //$NON-NLS-1$
		locateByIDButton.setSelection(true);

		locateByNameButton = new Button(fdGroup, SWT.CHECK);
		locateByNameButton.setText(Messages.getString("DataDictionaryEditPanel.DataName")); //$NON-NLS-1$

		Button searchtBtn = new Button(fdGroup, SWT.PUSH);
		searchtBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locateDataDefine();
			}
		});
		searchtBtn.setText(Messages.getString("DataDictionaryEditPanel.Search_the_Data_Define_3")); //$NON-NLS-1$
		searchtBtn.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 2, 1));

		// These radio buttons set the search direction used by locateDataDefine; forward is the
		// default.
		forwardButton = new Button(fdGroup, SWT.RADIO);
		forwardButton.setText(Messages.getString("DataDictionaryEditPanel.forward")); //$NON-NLS-1$
		forwardButton.setSelection(true);

		backwordButton = new Button(fdGroup, SWT.RADIO );
		backwordButton.setText(Messages.getString("DataDictionaryEditPanel.backward")); //$NON-NLS-1$
		
		//显示槽		
		GridData g = new GridData( GridData.FILL_BOTH );
		g.heightHint = 114;
		g.horizontalSpan = 4;
		// The table comes from sView, which gets this panel as parent before creating its controls
		// inside tab2.
		sView = new DataDictionaryEditPanelExtend3();
		sView.parent = this;
		sView.creatContents(tab2);
		sView.smodel.setLayoutData(g);

		// A single click updates the menu state and property panel for the row; a double click
		// opens the edit dialog for it.
		sView.smodel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setActivateDataItem();
			}
			
			public void widgetDefaultSelected(SelectionEvent e){
				updateDataElement();
			}
		});
		
		Composite composite_1 = new Composite( tab2, SWT.NONE );
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		composite_1.setLayoutData(gd);
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 5;
		composite_1.setLayout(gridLayout_3);

		newButton = new Button( composite_1, SWT.NONE );
		GridData gd_addButton = new GridData();
		gd_addButton.widthHint = 80;
		newButton.setLayoutData(gd_addButton);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewData(null);
			}
		});
		newButton.setText(Messages.getString("DataDictionaryPanel.Create_12")); //$NON-NLS-1$

		deleteButton = new Button( composite_1, SWT.NONE );
		GridData gd_deleteButton = new GridData();
		gd_deleteButton.widthHint = 80;
		deleteButton.setLayoutData(gd_deleteButton);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedData();
			}
		});
		deleteButton.setText(Messages.getString("DataDictionaryPanel.Delete_13")); //$NON-NLS-1$
		// The tree side gets one quarter of the width and the data side three quarters.
		sashForm1.setWeights(new int[] { 1, 3 });
		
		 // Popup menu of the data table; disabling it through setEditable blocks all its items at
		 // once.
		 popupmenu = new Menu(sView.smodel);
		
		MenuItem menuItem_1 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewData(null);
			}
		});
		menuItem_1.setText(Messages.getString("DataDictionaryEditPanel.Create_New_element_1")); //$NON-NLS-1$

		new MenuItem(popupmenu, SWT.SEPARATOR);

		// Cascade submenu for adding a data reference or a data collection under the selected row.
		newMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
		newMenuItem.setText(Messages.getString("DataDictionaryEditPanel.Add..._2")); //$NON-NLS-1$

		Menu newMenu = new Menu(popupmenu);
		newMenuItem.setMenu(newMenu);

		MenuItem menuItem_2 = new MenuItem(newMenu, SWT.NONE);
		menuItem_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addReferenceData();
			}
		});
		menuItem_2.setText(Messages.getString("DataDictionaryEditPanel.Data_reference_3")); //$NON-NLS-1$

		MenuItem menuItem_3 = new MenuItem(newMenu, SWT.NONE);
		menuItem_3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewDataToSelectedDataElement();
			}
		});
		menuItem_3.setText(Messages.getString("DataDictionaryEditPanel.Data_Collection_4")); //$NON-NLS-1$

		new MenuItem(popupmenu, SWT.SEPARATOR);

		MenuItem menuItem_4 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_4.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteSelectedData();
            }
        });
        menuItem_4.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$
        menuItem_4.setText(Messages.getString("XMLContentPanel.Delete_8")); //$NON-NLS-1$				

		new MenuItem(popupmenu, SWT.SEPARATOR);

		// Kept as a field so enableButtons can enable it only for dataElement and dataCollection
		// rows.
		propertyItem = new MenuItem(popupmenu, SWT.NONE);
		propertyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDataElement();
			}
		});
		propertyItem.setText(Messages.getString("DataDictionaryEditPanel.Property_5")); //$NON-NLS-1$
		
		sView.smodel.setMenu(popupmenu);
		// Rows dragged from the table can be dropped on a classify in the tree, which moves their
		// nodes into it.
		createTableDragSource(sView.smodel);		
		this.createTreeDropTarget( dataTree );
		this.setEditable(editable);
	}
	
	/**
	 * Only top-level data rows can be dragged: dragStart keeps rows whose node has level 0 and is
	 * not a dataGroup, and cancels the drag when none qualify. The drag carries the ids as text,
	 * each followed by a semicolon, so rows with ids a and b give "a;b;", while the drop target
	 * reads the nodes from dndSelection rather than from that text.
	 */
	private DragSource createTableDragSource(final Table table) {
		DragSource ds = new DragSource(sView.smodel, DND.DROP_MOVE | DND.DROP_COPY);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		ds.setTransfer(types);
		ds.addDragListener(new DragSourceListener() {
			String sourceNames = null;

			public void dragStart(DragSourceEvent event) {
				int[] items = table.getSelectionIndices();
			    // Sized to the whole selection, but rows failing the check are skipped, so only
			    // the first count entries are filled.
			    dndSelection = new TableItem[items.length];
                count = 0;
                for(int i=0; i<items.length; i++){
                	XMLNode node = (XMLNode)sView.rootGrp.get( items[i] );
                	
                    if(node.getIntAttrValue( "level" ) == 0 && !"dataGroup".equals( node.getNodeName() ) ){
                    	TableItem ti = sView.smodel.getItem(items[i]);
                    	// The node is attached to the row so dragSetData and the drop handler can
                    	// read it back from the item.
                    	ti.setData(node);
                    	dndSelection[count++] = ti;
                    }
                }
				sourceNames = null;
				event.doit = count > 0;
			}

			public void dragFinished(DragSourceEvent event) {
				dragSourceHandleDragFinished(event, sourceNames);
				// Clearing the shared state ends the drag; a drop without a new dragStart finds
				// count at zero and moves nothing.
				dndSelection = null;
				count = 0;
				sourceNames = null;
			}

			public void dragSetData(DragSourceEvent event) {
				if (dndSelection == null || dndSelection.length == 0)
					return;

				// Only text transfer is offered, so any other data type leaves event.data unset.
				if (!TextTransfer.getInstance().isSupportedType(event.dataType))
					return;

				sourceNames = "";
				for(int i=0; i< count; i++){
					XMLNode node = (XMLNode) dndSelection[i].getData();
					sourceNames += node.getAttrValue("id") + ";";
				}				
				event.data = sourceNames;
			}
		});
		return ds;
	}
	
	/**
	 * Accepts drops only on a tree item other than the current classify; on drop each dragged node
	 * is detached from its XML parent and appended to the target classify.
	 */
	private DropTarget createTreeDropTarget( final Tree tree ){
		final DropTarget target = new DropTarget(tree, DND.DROP_MOVE | DND.DROP_COPY);
		final Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		target.setTransfer(types);
		target.addDropListener( new DropTargetAdapter(){
			public void dragEnter(DropTargetEvent event) {
			}

			public void dragLeave(DropTargetEvent event) {
			}

			public void dragOver(DropTargetEvent event) {
				// Starts refused, so a position over no tree item stays refused.
				event.detail = DND.DROP_NONE;
				TreeItem item = tree.getItem(tree.toControl(new Point(event.x, event.y)));
				if (item == null)
					return;
				
				//选择的classify节点
				XMLNode node = (XMLNode)item.getData();
				if( node != currentClassifyNode ){
					// Since detail was reset just above, this test always chooses DROP_MOVE for a
					// valid target.
					if ((event.detail != DND.DROP_COPY) && (event.detail != DND.DROP_MOVE))
						event.detail = DND.DROP_MOVE;
					event.feedback |= DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
				}
			}

			public void drop(DropTargetEvent event) {
				boolean isRoot = false;
				// The first top-level tree item is the dictionary root created by
				// setDataDictionary.
				XMLNode rootNode = (XMLNode) tree.getItems()[0].getData(); 
				if( currentClassifyNode == rootNode ) isRoot = true;
				
				TreeItem item = tree.getItem(tree.toControl(new Point(event.x, event.y)));
				//选择的classify节点
				XMLNode classifyNode = (XMLNode)item.getData();			
				
				// count and dndSelection come from this panel's own dragStart, so only drags
				// started in its table move anything.
				for(int i=0; i< count; i++){
					TableItem anItem = dndSelection[i];
					XMLNode dataNode = (XMLNode)anItem.getData();
	            	dataNode.getParent().remove( dataNode );  //从当前路径移除
	            	classifyNode.add( dataNode );  //加入新的路径中
		            
		            //不是根节点,移除对应的item
		            if( !isRoot ){
		            	// With the root as current classify the table lists every classify's data,
		            	// so a moved node stays listed and its row is kept; otherwise the node has
		            	// left the shown classify, so its rootGrp entry and row are removed.
		            	sView.rootGrp.remove( dataNode );
        				anItem.dispose();
		            }
				}
			}
		});
		return target;
	}

	private void dragSourceHandleDragFinished(DragSourceEvent event, String sourceNames) {
		if (sourceNames == null)
			return;

		if (event.detail != DND.DROP_MOVE)
			return;

	}

	public Object getSelectPosition() {
		return null;
	}

	/**
	 * Returns the nodes behind the selected table rows in selection order, skipping dataGroup
	 * rows; an empty selection gives an empty vector.
	 */
	public Vector getSelectedDatas(){
		Vector datas=new Vector();

		int[]item = this.sView.smodel.getSelectionIndices();
		if( item.length<=0 ) return datas;			
		for (int i = 0; i < item.length; i++) {
			XMLNode node=(XMLNode)this.sView.rootGrp.get(item[i]);
			String name = node.getNodeName();
			if("dataGroup".equals(name)) continue;
			datas.add(node);
		}
		
		return datas;
	}

	/**
	 * Fills the table tree from node: with no parent item it adds one row per top-level child that
	 * is not DataTypes, dataGroup, text or CommonData and that passes filterStr; with a parent
	 * item it adds a child row for each non-text child. An exception is printed and ends the
	 * filling.
	 */
	public void addDataElementToContentOld(TableTreeItem pItem, XMLNode node) {
		try {
			if (pItem == null) {
				Vector childs = node.getChilds();
				for (int i = 0; i < childs.size(); i++) {
					XMLNode aNode = (XMLNode) childs.elementAt(i);
					if (aNode.getNodeName().equals("DataTypes")) //$NON-NLS-1$
						continue;
					if (aNode.getNodeName().equals("dataGroup")) //$NON-NLS-1$
						continue;
					if (aNode.getNodeName().equals("#text")) //$NON-NLS-1$
						continue;
					if( aNode.getNodeName().equals("CommonData")) continue;
					if( filterStr != null ){
						if( filterStr.indexOf( aNode.getNodeName() ) == -1 )
							continue;
					}
					TableTreeItem aItem = new TableTreeItem(tableTree, SWT.NONE);
					aItem.setText(aNode.getAttrValue("id")); //$NON-NLS-1$
					if (aNode.getAttrValue("label") != null) //$NON-NLS-1$
						aItem.setText( 1, aNode.getAttrValue("label") ); //$NON-NLS-1$
					// A true isSecureField attribute adds a [SEC] suffix to the type column, as in
					// dataElement[SEC].
					if("true".equals(aNode.getAttrValue("isSecureField"))){
						aItem.setText( 2, aNode.getNodeName()+"[SEC]"); //$NON-NLS-1$						
					}else{
						aItem.setText( 2, aNode.getNodeName()); //$NON-NLS-1$
					}
					String dataType = aNode.getAttrValue("dataType"); //$NON-NLS-1$
					if( dataType != null )
						aItem.setText(3, dataType);			
					if (aNode.getAttrValue("desc") != null) //$NON-NLS-1$
						aItem.setText(4, aNode.getAttrValue("desc")); //$NON-NLS-1$
					
					aItem.setData(aNode);
				}
			} else {
				TableTreeItem item = pItem;
				Vector childs = node.getChilds();
				for (int i = 0; i < childs.size(); i++) {
					XMLNode aNode = (XMLNode) childs.elementAt(i);
					if( aNode.getNodeName().equals("#text") )
						continue;
					TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
					String id = aNode.getAttrValue("id"); //$NON-NLS-1$
					if( id != null )
						aItem.setText(0, aNode.getAttrValue("id")); //$NON-NLS-1$
					if (aNode.getAttrValue("label") != null) //$NON-NLS-1$
						aItem.setText(1, aNode.getAttrValue("label")); //$NON-NLS-1$
					if (aNode.getAttrValue("desc") != null) //$NON-NLS-1$
						aItem.setText(5, aNode.getAttrValue("desc")); //$NON-NLS-1$
					// A refData child that still carries an id has it moved into refId, which
					// changes the XML node itself; its row then shows the referenced node's label,
					// node name, data type and description when the dictionary finds that id.
					if (aNode.getNodeName().equals("refData")) { //$NON-NLS-1$
						if( id != null ){
							aNode.setAttrValue( "refId", id );
							aNode.setAttrValue( "id", null );
						}
						String refId = aNode.getAttrValue("refId"); //$NON-NLS-1$
						XMLNode dataNode = dataDictionary.findChildNode(refId);

						aItem.setText( refId );
						if( dataNode != null ){
							if (dataNode.getAttrValue("label") != null) //$NON-NLS-1$
								aItem.setText(1, dataNode.getAttrValue("label")); //$NON-NLS-1$
							aItem.setText(2, dataNode.getNodeName());							
							String dataType = dataNode.getAttrValue("dataType"); //$NON-NLS-1$
							if( dataType != null )
								aItem.setText(3, dataType);
							if (dataNode.getAttrValue("desc") != null) //$NON-NLS-1$
								aItem.setText(4, dataNode.getAttrValue("desc")); //$NON-NLS-1$
						}
					}
					aItem.setData(aNode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows one classify's data in the table through sView.
	 */
	public void addDataElementToContent(XMLNode node) {
		this.sView.showOne(node);
	}

	/**
	 * The folder icon for tree items comes from the profile's dataDictionary.xml element; without
	 * a profile the items get no image.
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
		if(profile!=null){
			folderImage=profile.getElement("dataDictionary.xml").getImage();
		}
	}

	/**
	 * Builds the tree from node and shows all data. The root is registered in dataClassifies
	 * before loadDataDefineTree adds every nested group, so showAllDataElement sees the full list,
	 * and currentClassifyNode becomes the root.
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		dataTypesNode = node.getChild("DataTypes"); //$NON-NLS-1$
				
		// A dictionary without a DataTypes child gets an empty one appended, so it always has one
		// after this call.
		if( dataTypesNode == null ){
			dataTypesNode = new XMLNode();
			dataTypesNode.setNodeName("DataTypes");
			node.add( dataTypesNode );
		}			
		
		TreeItem item = new TreeItem(dataTree, SWT.NONE);
		item.setData(node);
		item.setText(Messages.getString("DataDictionaryEditPanel.Data_Defines_7")); //$NON-NLS-1$
		item.setImage(folderImage);
		dataClassifies.addElement( node );		
		
		loadDataDefineTree(item, node);
		
		showAllDataElement( 0 );
		currentClassifyNode = node;
	}

	/**
	 * Recursively adds a tree item for each dataGroup child at any depth and registers it in
	 * dataClassifies in depth-first order; other children are skipped, and a group without a name
	 * attribute is labelled unDefined!!.
	 */
	private void loadDataDefineTree(TreeItem pItem, XMLNode pNode) {
		Vector childs = pNode.getChilds();
		if( childs == null ) return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node.getNodeName().equals("dataGroup")) { //$NON-NLS-1$
				String groupId = node.getAttrValue("name"); //$NON-NLS-1$
				if (groupId == null) {
					groupId = "unDefined!!"; //$NON-NLS-1$
				}
				TreeItem item = new TreeItem(pItem, SWT.NONE);
				item.setText(groupId);
				item.setData(node);
				item.setImage(folderImage);
				dataClassifies.addElement( node );		
				loadDataDefineTree(item, node);
			}
		}
	}

	/**
	 * Appends a ready node to the current classify, shows that classify again and selects the last
	 * table row; a null node is ignored.
	 */
	public void doInsertDataElement(XMLNode node) {
		if (node == null) return;
		
		currentClassifyNode.add(node);
		this.sView.showOne(currentClassifyNode);
		this.sView.smodel.setSelection(sView.smodel.getItemCount() - 1);
	}

	/**
	 * Opens the element dialog, prefilled with fieldId (null from the button and menu); the node
	 * it returns is appended to the current classify and the last row is selected, while a
	 * cancelled dialog returns null and changes nothing.
	 */
	final void createNewData(String fieldId) {
		DataElementEditDialog dialog = new DataElementEditDialog(getShell(), SWT.NONE);
		dialog.setProfile(profile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setEditor(this);
		dialog.setFieldId(fieldId);
		dialog.setDataTypeDefNode(dataTypeDefNode);
		XMLNode node = (XMLNode) dialog.open();
		if (node == null) return;
		
		currentClassifyNode.add(node);
		this.sView.showOne(currentClassifyNode);
		this.sView.smodel.setSelection(sView.smodel.getItemCount() - 1);
	}
	
	/**
	 * After confirmation each selected row's node is removed from its own XML parent, which may be
	 * a nested group when the root shows all data, and then sView.refresh(0) runs; an exception is
	 * printed and skips that refresh.
	 */
	final void deleteSelectedData( ) {
		int[] items = this.sView.smodel.getSelectionIndices();
		if (items.length == 0)
			return;

		if (!MessageDialog.openConfirm(getShell(), Messages.getString("DataDictionaryEditPanel.Are_you_sure..._10"), //$NON-NLS-1$
				Messages.getString("DataDictionaryEditPanel.Be_sure_to_delete_the_selected_data_items__11"))) { //$NON-NLS-1$
			return;
		}
		try {
			for (int i = 0; i < items.length; i++) {
				XMLNode node = (XMLNode) this.sView.rootGrp.get(items[i]);
				node.getParent().remove( node );
			}
			this.sView.refresh(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void createNewDataToSelectedDataElement() {
		XMLNode pNode = getModeSelectItem();
		// Works only with exactly one row selected in the table. The dialog starts from an empty
		// dataCollection node.
		if (pNode == null) return;

		DataElementEditDialog dialog = new DataElementEditDialog(getShell(), SWT.NONE);
		dialog.setProfile(profile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataTypeDefNode(dataTypeDefNode);
		XMLNode aNode = new XMLNode();
		aNode.setNodeName("dataCollection"); //$NON-NLS-1$
		dialog.setXMLNode(aNode);
		XMLNode node = (XMLNode) dialog.open();
		if (node == null) return;

		// The table lists a classify's own data only, so the new collection under the selected
		// row gets no row of its own.
		pNode.add(node);
	}

	final void addReferenceData() {
	}

	private void addReferenceData0() {
		DataDictionarySelectDialog dlg = new DataDictionarySelectDialog(getShell(), SWT.NONE);
		dlg.setProfile(profile);
		dlg.setDataDictionary(dataDictionary);
		dlg.setEditable(false);
		dlg.setFilterStr("dataElement");
		Object result = dlg.open();
		if (result == null) return;

		TableTreeItem[] selectItems = tableTree.getSelection();
		if (selectItems.length != 1) return;

		TableTreeItem pItem = selectItems[0];
		XMLNode pNode = (XMLNode) pItem.getData();
		Vector selectDatas = (Vector) result;
		for (int i = 0; i < selectDatas.size(); i++) {
			XMLNode node = (XMLNode) selectDatas.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;
			String id = node.getAttrValue("id"); //$NON-NLS-1$
			if (pNode.getChildNode(id) != null)
				continue;
			XMLNode aNode = new XMLNode();
			aNode.setNodeName("refData"); //$NON-NLS-1$
			aNode.setAttrValue("refId", id); //$NON-NLS-1$
			pNode.add(aNode);
			TableTreeItem aItem = new TableTreeItem(pItem, SWT.NONE);
			aItem.setText(id);
			if (node.getAttrValue("label") != null) //$NON-NLS-1$
				aItem.setText(1, node.getAttrValue("label")); //$NON-NLS-1$
			aItem.setData(aNode);
		}
	}
	
	/**
	 * Returns the node behind the only selected row, or null when no row or several rows are
	 * selected, so callers act on one row at a time.
	 */
	public XMLNode getModeSelectItem(){
		int [] s = sView.smodel.getSelectionIndices();
		//select one item
		if( s.length !=1 ) return null;
		return (XMLNode) sView.rootGrp.get(s[0]);
	}

	/**
	 * Edits the single selected dataElement or dataCollection row in the dialog and, on OK, copies
	 * attributes from the returned node onto the original one, so the original object stays in
	 * rootGrp and under its XML parent.
	 */
	final void updateDataElement() {
	    if(!editable ) return ;
		if (currentClassifyNode == null) return;

		XMLNode mnode = getModeSelectItem();
		if( mnode == null ) return;
		
		String nodeType = mnode.getNodeName();
		if (!nodeType.equals("dataCollection") && !nodeType.equals("dataElement")) //$NON-NLS-1$ //$NON-NLS-2$
			return;
		DataElementEditDialog dialog = new DataElementEditDialog(getShell(), SWT.NONE);
		dialog.setProfile(profile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setXMLNode(mnode);
		dialog.setDataTypeDefNode(dataTypeDefNode);
		XMLNode node = (XMLNode) dialog.open();
		if (node == null) return;

		// Only these four attributes are copied back; any other attribute on the returned node is
		// not.
		String[] keys = new String[] {"id","label","dataType","desc"};
		for( int i=0; i<keys.length; i++)
			mnode.setAttrValue( keys[i], node.getAttrValue( keys[i] ) );
		// getModeSelectItem already ensured exactly one selected row, so index 0 is the edited
		// row.
		sView.smodel.clear( sView.smodel.getSelectionIndices()[0] );
	}
	
	/**
	 * Runs on each table selection: updates the property menu item, then in editable mode shows
	 * the properties of a dataElement whose dataType is found among dataTypeDefNode's children,
	 * built from the attr children of that type's attributes node. A row of another kind or an
	 * unknown type clears the panel with null, while no or several selected rows leave it as it
	 * was.
	 */
	final void setActivateDataItem() {
		enableButtons();
		if(!editable) return;
		
		XMLNode node = getModeSelectItem();
		if( node == null ) return;
		if(node.getNodeName().equals("dataElement")){				
			String dataTypeId=node.getAttrValue("dataType");	
			XMLNode dataTypeNode = dataTypeDefNode.findChildNode(dataTypeId);
			if(dataTypeNode!=null){
				Element element = new Element();
				ElementAttribute attr = null;
				XMLNode attrsNode = dataTypeNode.getChild("attributes"); 
				for (int i = 0; i < attrsNode.getChilds().size(); i++) {
					XMLNode attrNode = (XMLNode) attrsNode.getChilds().elementAt(i);
					if ("attr".equals(attrNode.getNodeName())) {
						attr = new ElementAttribute(attrNode);
						element.addAttribute( attr );
					}
				}
				
				
					DataElementWrapper aWrapper=new DataElementWrapper( node ,element);
					editorBeanPropertyPanel.showWrapperProperties( aWrapper );		
			}else{
				editorBeanPropertyPanel.showWrapperProperties(null);
			}
		}else{
			editorBeanPropertyPanel.showWrapperProperties(null);
		}		
	}

	/**
	 * Maps a column index to the value sortDataOld sorts by: 0 id, 1 label, 2 node name, and any
	 * other index the dataType attribute.
	 */
	public String getSortKey( int idx, XMLNode node ){
		switch( idx ){
			case 0: return node.getAttrValue( "id" );
			case 1: return node.getAttrValue( "label" );
			case 2: return node.getNodeName();
			default: return node.getAttrValue( "dataType" );				
		}
	}

	/**
	 * Sorts the current classify's data by the column key and rebuilds rootGrp in that order. For
	 * the root it gathers top-level dataElements plus the dataElement, dataCollection and refData
	 * children one level inside top-level dataGroup or dataCollection nodes; for other classifies
	 * only their direct dataElement and dataCollection children.
	 */
	public void sortDataOld( int itemIdx ){
		if (currentClassifyNode == null) return;
		sortAscending = !sortAscending;
		Vector childs = new Vector();
		Vector keys = new Vector();
		if( currentClassifyNode == dataDictionary ){
			Vector t = currentClassifyNode.getChilds();
			for( int i=0; i<t.size(); i++ ){
				XMLNode aNode = (XMLNode)t.get(i);
				String name = aNode.getNodeName();
				if( "dataElement".equals(name) ){
					keys.add( getSortKey( itemIdx, aNode ) );
					childs.add( aNode );
				}else if( "dataGroup".equals(name) ||
						"dataCollection".equals(name) ){
					Vector t1 = aNode.getChilds();
					for( int j=0; j<t1.size(); j++ ){
						XMLNode tNode = (XMLNode)t1.get( j );
						String tname = tNode.getNodeName();
						if( "dataElement".equals(tname) ||
							"dataCollection".equals(tname) ||
							"refData".equals( tname	) ){
							keys.add( getSortKey( itemIdx, tNode ) );
							childs.add( tNode );
						}
					}
				}
			}
		}else{
			Vector t = currentClassifyNode.getChilds();
			for( int i=0; i<t.size(); i++ ){
				XMLNode aNode = (XMLNode)t.get(i);
				String name = aNode.getNodeName();
				if( "dataElement".equals(name) ||
					"dataCollection".equals(name) ){
					keys.add( getSortKey( itemIdx, aNode ) );
					childs.add( aNode );
				}
			}
		}
		
		if( childs == null || childs.size() < 2 ) return;
		
		String[] dataIds = new String[ childs.size() ];
		keys.toArray( dataIds );
		
		QSortAlgorithm sorter = new QSortAlgorithm();
		try {
			sorter.sort(dataIds, sortAscending, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Entry i of position is read as the index in childs of the node that goes into sorted
		// slot i.
		int[] position = sorter.getFinalPosition();
		sView.rootGrp.clear();
		for (int i = 0; i < position.length; i++){
			sView.rootGrp.add( childs.elementAt( position[i] ) );
		}
		
		// The table is emptied and given one row per sorted node.
		this.sView.smodel.removeAll();
        this.sView.smodel.setItemCount( position.length );
	}
	
    /**
     * Reorders the rows already in rootGrp by id (column 0), label (1) or dataType (3); any other
     * column returns without reordering. Keys come from
     * DataDictionaryEditPanelExtend3.getXMLNodeValue, and the sorted nodes go into a new vector
     * that replaces rootGrp; a sort exception is printed and leaves rootGrp as it was.
     */
    public void sortData( int itemIdx ){
    	if (currentClassifyNode == null) return;
		sortAscending = !sortAscending;

        String key = "id";
        switch(itemIdx)
        {
            case 0:
                break; 
            case 1:
                key = "label";
                break;
            case 3: 
                key = "dataType";
                break;
            default:
                return;         
        }

        String[] keys = new String[ sView.rootGrp.size() ];
        for( int i=0; i<keys.length; i++ ){
        	XMLNode nt = (XMLNode) sView.rootGrp.get(i);
            keys[i] = DataDictionaryEditPanelExtend3.getXMLNodeValue(nt, key); 
        }

        QSortAlgorithm sorter = new QSortAlgorithm();
        try {
            sorter.sort(keys, sortAscending, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // For keys {b, a, c} sorted ascending, position is read as {1, 0, 2}: slot 0 takes old
        // entry 1 (a), slot 1 entry 0 (b), slot 2 entry 2 (c).
        int[] position = sorter.getFinalPosition();
        Vector ng = new Vector(keys.length);
        
        for(int i=0; i<position.length; i++)
        	ng.add( sView.rootGrp.get( position[i] ) );
        sView.rootGrp.clear();
        
        //set result
        sView.rootGrp = ng;        
		this.sView.smodel.removeAll();
        this.sView.smodel.setItemCount( position.length );
	}
		
	//把选中的item置为当前数据分类项
	final void setActivateDataClassify() {
		
		// Only a single selected tree item counts, and selecting the current classify again does
		// nothing.
		TreeItem[] items = dataTree.getSelection();
		if (items.length != 1) return;
		
		XMLNode node = (XMLNode) items[0].getData();
		if (currentClassifyNode == node) return;
		currentClassifyNode = node;
		// The root item has no parent: it shows the data of all classifies (showAll with type 1)
		// and leaves the name and description fields as they are; a group fills those fields from
		// its name and desc attributes and shows only its own data.
		if (items[0].getParentItem() == null) {
			showAllDataElement( 1 );
		} else {
			try {
				String classifyStr = node.getAttrValue("name"); //$NON-NLS-1$
				if (classifyStr == null)
					classifyStr = ""; //$NON-NLS-1$
				dataClassifyText.setText(classifyStr);
				if (node.getAttrValue("desc") != null) //$NON-NLS-1$
					documentText.setText(node.getAttrValue("desc")); //$NON-NLS-1$
				else
					documentText.setText(""); //$NON-NLS-1$
				
				addDataElementToContent(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//添加新的分类项
	final void addNewDataClassify() {
		// A new dataGroup takes its name and description from the text fields and goes under the
		// one selected tree item, root or group; an empty name is refused with a warning.
		TreeItem[] items = dataTree.getSelection();
		if (items.length != 1)
			return;
		String classifyStr = dataClassifyText.getText();
		if (classifyStr.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("DataDictionaryEditPanel.Warning_19"), Messages //$NON-NLS-1$
					.getString("DataDictionaryEditPanel.Please_input_proper_classify_String_!_20"));
			return;
		}
		XMLNode pNode = (XMLNode) items[0].getData();
		XMLNode node = new XMLNode();
		node.setNodeName("dataGroup");
		node.setAttrValue("name", classifyStr); //$NON-NLS-1$
		node.setAttrValue("desc", documentText.getText()); //$NON-NLS-1$
		pNode.add( node );
		// Registered so the root's all-data view includes the new group.
		dataClassifies.addElement( node );		
		
		TreeItem item = new TreeItem(items[0], SWT.NONE);
		item.setData(node);
		item.setText(classifyStr);
		item.setImage(folderImage);
		TreeItem[] sItems = new TreeItem[1];
		sItems[0] = item;
		// Selecting from code does not fire the tree's selection listener in SWT, so
		// currentClassifyNode stays unchanged.
		dataTree.setSelection(sItems);
	}

	public void setSelectPosition(Object obj) {
	}

	/**
	 * Renames the one selected group and replaces its desc from the text fields; the root and an
	 * empty name are refused with a message.
	 */
	final void updateDataClassify() {
		TreeItem[] items = dataTree.getSelection();
		if (items.length != 1)
			return;
		if (items[0].getParentItem() == null) {
			MessageDialog.openError(getShell(), Messages.getString("DataDictionaryEditPanel.Error_24"), Messages //$NON-NLS-1$
					.getString("DataDictionaryEditPanel.You_can__t_change_the_root_classify_!_25")); //$NON-NLS-1$
			return;
		}
		String classifyStr = dataClassifyText.getText();
		if (classifyStr.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("DataDictionaryEditPanel.Warning_26"), Messages //$NON-NLS-1$
					.getString("DataDictionaryEditPanel.Please_input_proper_classify_String_!_27"));
			return;
		}
		items[0].setText(classifyStr);
		XMLNode node = (XMLNode) items[0].getData();
		node.setAttrValue("name", classifyStr); //$NON-NLS-1$
		node.setAttrValue("desc", documentText.getText()); //$NON-NLS-1$
	}

	/**
	 * Removes the selected group after confirmation, together with everything under it in the XML;
	 * the root cannot be deleted.
	 */
	final void deleteDataClassify() {
		TreeItem[] items = dataTree.getSelection();
		if (items.length != 1) return;

		if (items[0].getParentItem() == null) {
			MessageDialog.openError(getShell(), Messages.getString("DataDictionaryEditPanel.Error_30"), //$NON-NLS-1$
					Messages.getString("DataDictionaryEditPanel.You_can__t_delete_the_root_classify_!_31")); //$NON-NLS-1$
			return;
		}
		if (!MessageDialog
				.openConfirm(getShell(), Messages.getString("DataDictionaryEditPanel.Are_you_sure_32"), //$NON-NLS-1$
						Messages.getString("DataDictionaryEditPanel.Be_sure_to_delete_the_selecetd_Data_classify_define,_it_will_delete_all_data_element_defined_under_it_!_33"))) { //$NON-NLS-1$
			return;
		}
		XMLNode pNode = (XMLNode) items[0].getParentItem().getData();
		XMLNode node = (XMLNode) items[0].getData();
		// This node and its nested groups are removed from dataClassifies, and the table is emptied.
		removeDataClassifies( node );
		pNode.remove(node);
		items[0].dispose();
		sView.smodel.removeAll();
		// If the current classify was the deleted group or lay inside it, the deleted group's
		// parent becomes current; the root is always registered, so it is never reset.
		if (!dataClassifies.contains(currentClassifyNode)) currentClassifyNode = pNode;
	}

	/**
	 * Unregisters node and, recursively, every dataGroup below it, mirroring loadDataDefineTree;
	 * the XML tree itself is not touched here.
	 */
	private void removeDataClassifies(XMLNode node) {
		dataClassifies.removeElement( node );
		Vector childs = node.getChilds();
		if( childs == null ) return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode child = (XMLNode) childs.elementAt(i);
			if ("dataGroup".equals(child.getNodeName()))
				removeDataClassifies(child);
		}
	}

	/**
	 * Sets the Property menu item only in editable mode with exactly one row selected; otherwise
	 * the item keeps its last state.
	 */
	private void enableButtons(){
		if(!editable) return;
		
		int [] selectItems = this.sView.smodel.getSelectionIndices();
		if( selectItems.length != 1 ) return;

		XMLNode node = (XMLNode)this.sView.rootGrp.get( selectItems[0] );
		String nodeType = node.getNodeName();
		if (nodeType.equals("dataCollection") || nodeType.equals("dataElement")) {
			propertyItem.setEnabled( true );
		} else {
			propertyItem.setEnabled( false );
		}		
	}
	
	/**
	 * Every classify node shown in the tree, root first, kept in step with the tree by
	 * setDataDictionary, addNewDataClassify and deleteDataClassify; the root's all-data view is
	 * built from it.
	 */
	private Vector dataClassifies = new Vector();

	/**
	 * type is passed through to sView.showAll: 0 from setDataDictionary and 1 when the root is
	 * selected in the tree.
	 */
	private void showAllDataElement( int type ){
		this.sView.showAll( dataClassifies, type );
	}
	
	private void filterDatas( String idStr ){
	
	}
	
	private void locateDataDefineOld() {
		locateByIDButton.getSelection();
		String idStr = dataIDText.getText();
		String locateStr = idStr.toLowerCase();
		if (locateStr.length() == 0) return;

		int idx = 0;
		boolean findId = locateByIDButton.getSelection();
		boolean findName = locateByNameButton.getSelection();
		TableTreeItem[] items = tableTree.getItems();
		int itemIdx = -1;
		int startIdx = 0;
		TableTreeItem[] sItems = tableTree.getSelection();
		if (forwardButton.getSelection()) {
			if (sItems != null && sItems.length > 0) {
				startIdx = tableTree.indexOf(sItems[0]) + 1;
			}

			for (int i = startIdx; i < items.length; i++) {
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
			if (sItems != null && sItems.length > 0) {
				startIdx = tableTree.indexOf(sItems[0]) - 1;
			}
			for (int i = startIdx; i >= 0; i--) {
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
		if (itemIdx == -1) {
			try {
				for( int i=0; i<sItems.length; i++){
					if( ((XMLNode)sItems[i].getData()).getAttrValue( "id" ).toLowerCase()
						.equals( idStr.toLowerCase() ))
						return;
				}
				
				if (MessageDialog.openConfirm(getShell(), "警告", "该数据不存在是否添加?")) {
					createNewData(idStr);
				}
			} catch (Exception e) {
			}
			return;
		}
		TableTreeItem[] selItems = new TableTreeItem[1];
		selItems[0] = items[itemIdx];
		tableTree.setSelection(selItems);
	}
	
	/**
	 * Searches rootGrp circularly, starting one step from the first selected row in the chosen
	 * direction, or at row 0 with nothing selected, so the search wraps past either end. Within
	 * each row the label is tested before the id, both as case-insensitive substrings, and an
	 * empty search text does nothing.
	 */
	final void locateDataDefine(){
		String idStr = dataIDText.getText();
		String locateStr = idStr.toLowerCase();
		if (locateStr.length() == 0) return;
		
		int len = sView.rootGrp.size();
		int det = 1;
		if( !forwardButton.getSelection() ) det = -1;
		

		int beg = 0;
		int[] ss = sView.smodel.getSelectionIndices();
		if( ss != null && ss.length > 0 ) beg = ss[0] + det;
		else beg = 0;
		
		int itemIdx = -1;		
		int idx = 0;
		boolean findId = locateByIDButton.getSelection();
		boolean findName = locateByNameButton.getSelection();
		
		for(int i=0; i<len; i++){
			// For 5 rows with row 2 selected, forward visits 3, 4, 0, 1, 2 and backward visits 1,
			// 0, 4, 3, 2; adding len keeps the value non-negative when backward starts at -1 from
			// row 0.
			idx = (len + beg + det * i) % len;	//begin + len + (-i) to reverse
			if (findName) {
				String aItemStr = ((XMLNode)sView.rootGrp.get(idx)).getAttrValue("label");
				if (aItemStr != null && aItemStr.toLowerCase().indexOf(locateStr) != -1) {
					itemIdx = idx;
					break;
				}
			}
			
			if (findId) {
				String aItemStr = ((XMLNode)sView.rootGrp.get(idx)).getAttrValue("id");
				if( aItemStr != null && aItemStr.toLowerCase().indexOf(locateStr) != -1) {
					itemIdx = idx;
					break;
				}
			}			
		}
		
		// A hit selects that row; a miss, including an empty table, shows a not-found message.
		if (itemIdx != -1) {
			sView.smodel.setSelection( itemIdx );
			
		} else {
			MessageDialog.openConfirm(getShell(), "提示", "该数据未找到");
		}
	}	
	
	/**
	 * Must be set before a dataElement row is selected in editable mode, because
	 * setActivateDataItem looks types up in this node.
	 */
	public void setDataTypeDefNode( XMLNode node ){
		this.dataTypeDefNode = node;
	}
	
	public void dispose(){
		super.dispose();
	}

	protected void checkSubclass() {
		super.checkSubclass();
	}
}
