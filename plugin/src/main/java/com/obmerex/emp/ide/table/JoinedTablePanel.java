/*
 * Builds an Eclipse Forms editor panel for a joined table model held in one XMLNode. The left
 * column shows basic info fields and a tree of operations loaded from the referenced business
 * component's operations file. The right column shows a tree with the principal refTable as its
 * root and the other refTable children nested under it. setTableNode supplies the node, fills the
 * fields and sets both viewers' inputs, while the field listeners and the add, delete and
 * related-column actions write straight back into that same node. Table and operation definitions
 * are read from folders under the project's web content path with XMLLoader and
 * XMLElementObjectMaker.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.PrjNodeSelectDialog;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class JoinedTablePanel extends SingleTablePanel {

	/**
	 * Right-hand joined-table tree; its input is tableNode, and TableContentProvider turns that
	 * into a principal root with secondary children.
	 */
	TreeViewer modelTreeViewer;
	Tree modelTree;
	/**
	 * Operations tree; its input is the node returned by getBizNode after clone(), or null when no
	 * operations file loads.
	 */
	TreeViewer opTreeViewer;

	private Tree opTree;

	Text classNameField;
	Text bizIdField;
	private Text CNNameField;
	private Text logicTableNameField;
	/**
	 * Checkbox mirrored into the WFFlag attribute of tableNode.
	 */
	Button WFFlagBtn;
	
	/**
	 * Label provider for the joined-table tree that maps each column index to the attribute named
	 * at that index in the panel's columnsProperty, so column 0 shows refId, column 1
	 * relatedColumn and column 2 isPrincipal.
	 */
	static class TableLabelProvider extends LabelProvider implements
		ITableLabelProvider {
		final JoinedTablePanel panel;

		TableLabelProvider(JoinedTablePanel columnTablePanel) {
			panel=columnTablePanel;
		}
		public String getColumnText(Object element, int columnIndex) {
			XMLNode node=(XMLNode)element;
			try{
				// An exception from the lookup, including an index past the three properties,
				// falls back to the node's toString.
				return node.getAttrValue(panel.columnsProperty[columnIndex]);
			}catch(Exception e){
				return element.toString();
			}
		}

	    /**
	     * Anchor class for loading the column icon, resolved by name on first use and then shared
	     * by every instance because it is static.
	     */
	    static Class cachedClass;
	    public Image getColumnImage(Object element, int columnIndex) {
	        // Only the first column carries an icon; the other columns return null.
	        if (columnIndex == 0) {
	            Class c = cachedClass;
	            if (c == null) {
	                try {
	                    String name = "com.obmerex.emp.ide.table.SingleTablePanel";
	                    c = Class.forName(name);
	                } catch (ClassNotFoundException ex) {
	                    // Rethrows the checked lookup failure as an Error.
	                    throw new NoClassDefFoundError(ex.getMessage());
	                }
	                cachedClass = c;
	            }
	            Image image = ResourceManager.getImage(c, "/images/table_column.gif");
	            
	            return image;
	        }
	        return null;
	    }
		
	}

	/**
	 * Builds a two-level tree from one table node: the table yields its principal refTable, and
	 * that refTable yields its sibling refTables.
	 */
	class TableContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * The viewer's root elements are the children of its input, which is tableNode.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof XMLNode) {
				XMLNode aNode = (XMLNode) parentElement;
				Vector childNodes = new Vector();
				// For the table node the root list holds one entry, the first refTable child whose
				// isPrincipal attribute is "true".
				if ("table".equals(aNode.getNodeName())) {
					XMLNode pTable = aNode.findChildNodeWithAttrValue("refTable",
							"isPrincipal", "true");
					childNodes.add(pTable);
				} else if ("refTable".equals(aNode.getNodeName())) {
					for (int i = 0; i < aNode.getParent().getChilds().size(); i++) {
						XMLNode sTable = (XMLNode) aNode.getParent().getChilds()
								.elementAt(i);
						if ("refTable".equals(sTable.getNodeName())
								&& !"true"
										.equalsIgnoreCase(sTable
												.getAttrValue("isPrincipal"))) {
							childNodes.add(sTable);
						}
					}
				}
				return childNodes.toArray();
			}
			// Anything that is not an XMLNode has no children list and yields null.
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Only the principal refTable reports children, so every secondary table is shown as a
		 * leaf; it reports true even when there are no secondaries.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof XMLNode) {
				XMLNode aNode = (XMLNode) element;
				if ("refTable".equals(aNode.getNodeName())
						&& "true".equalsIgnoreCase(aNode
								.getAttrValue("isPrincipal"))) {
					return true;
				}
			}
			return false;
		}

	}
	
	/**
	 * Built from Display.getCurrent(), so the panel has to be created on the UI thread; it is
	 * released by the dispose listener in the constructor.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	XMLNode tableNode;
	private IDEEditorListener listener;
	private IProject project;
	/**
	 * Order matches the three TreeColumns and the index used by TableLabelProvider.getColumnText.
	 */
	private String[] columnsProperty={"refId","relatedColumn","isPrincipal"};
	/**
	 * Create the composite
	 */
	public JoinedTablePanel(Composite parent, int style,IProject project,IDEEditorListener listener) {
		super(parent, style);
		this.project=project;
		this.listener = listener;
		// Disposing the toolkit with the panel also frees the colors it created, such as the label
		// color below.
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		
		setLayout(new FillLayout());
		
		ScrolledForm tableForm = toolkit.createScrolledForm(this);
		
		Action jspAction = new Action() {
            public void run() {
                System.out.println("run");
            }
        };
        jspAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(ECCIDEPlugin.getDefault(), "icons/jsp.gif"));
        jspAction.setText("生成jsp页面");
        tableForm.getToolBarManager().add(jspAction);
        // Forces the toolbar to redraw so the newly added action shows.
        tableForm.getToolBarManager().update(true);
		
		
		Composite body = tableForm.getBody();
		// Four-column grid: the left composite takes one column and the right composite the other
		// three, both spanning ten rows.
		body.setLayout(new GridLayout(4, false));
		toolkit.paintBordersFor(body);

		Composite leftComp = toolkit.createComposite(body, SWT.NONE);
		leftComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true,1,10));
		leftComp.setLayout(new GridLayout(1,true));
		
		Section infoSection = toolkit.createSection(leftComp, Section.TITLE_BAR
				| Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED | Section.COMPACT);
		infoSection.setDescription("定义本表模型中的操作功能");
		infoSection.setText("基本信息");	
		infoSection.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false,1,1));
		
		
		Composite infoComp= toolkit.createComposite(infoSection, SWT.NONE);
		GridLayout infoCompLayout = new GridLayout(3,false);
		infoCompLayout.verticalSpacing=10;
		infoComp.setLayout(infoCompLayout);
		infoSection.setClient(infoComp);
		toolkit.paintBordersFor(infoComp);
		
		// Registered in the toolkit's color registry under this key and shared by every label in
		// the info section.
		final Color labelColor=toolkit.getColors().createColor("JoinedTablePanel.labelColor",new RGB(60,120,210));
		Label tempLabel=toolkit.createLabel(infoComp, "逻辑表ID：",SWT.NONE);
		tempLabel.setForeground(labelColor);
		// The logical ID and name fields are read-only and filled only by setTableNode.
		this.logicTableNameField=toolkit.createText(infoComp, null,SWT.NONE);
		logicTableNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		logicTableNameField.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
		logicTableNameField.setEditable(false);
		tempLabel = toolkit.createLabel(infoComp, "",SWT.NONE);
		this.CNNameField = toolkit.createText(infoComp, null,SWT.NONE);
		CNNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		CNNameField.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
		CNNameField.setEditable(false);
		
		tempLabel = toolkit.createLabel(infoComp, "业务构件：",SWT.NONE);
		tempLabel.setForeground(labelColor);
		this.bizIdField = toolkit.createText(infoComp, null,SWT.NONE);
		// bizId holds the refBiz value last read by getBizNode, while the modify listener has
		// already written the new text into refBiz. So this check compares the old value with the
		// typed one. On confirm, all op children are removed and the operations tree reloads for
		// the new refBiz. On cancel, the old text is restored, which fires the modify listener and
		// puts the old refBiz back.
		bizIdField.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				if(bizId ==null)return;
				if(bizId.equals(bizIdField.getText()))return;
				
				boolean result=MessageDialog.openConfirm(null, "确认", "确认要修改本表模型关联的业务构件么？如确认，已定义操作将被删除？");
				if(result){
					for(int i=0;i<tableNode.getChilds().size();i++){
						XMLNode aChild=(XMLNode)tableNode.getChilds().elementAt(i);
						if("op".equals(aChild.getNodeName())){
							tableNode.remove(aChild);
							// Steps back so the node that shifted into the removed slot is checked
							// too; with children [op, op, column], both ops are removed at index
							// 0.
							i--;
						}
					}
					XMLNode bizNode=getBizNode();
					// getBizNode returns null when the operations file cannot be read, leaving the
					// tree empty; it also updates bizId to the new value.
					opTreeViewer.setInput(bizNode==null?null:bizNode.clone());
					opTreeViewer.expandToLevel(2);
				}else{
					bizIdField.setText(bizId);
				}
			}
		});
		bizIdField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Copies the text into refBiz only when it differs, and ignores any exception from the
		// node.
		bizIdField.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				if(tableNode!=null){
					try{
						String refBiz=tableNode.getAttrValue("refBiz");
						if(!bizIdField.getText().equals(refBiz)){
							tableNode.setAttrValue("refBiz",bizIdField.getText());
						}
					}catch(Exception ee){
					}
				}
			} 
		});
		bizIdField.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,1,1));
		Button bizSelectBtn = toolkit.createButton(infoComp, ">>", SWT.NONE);
		bizSelectBtn.setEnabled(false);
		
		bizSelectBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
			}
		});

		tempLabel = toolkit.createLabel(infoComp, "扩展处理类：",SWT.NONE);
		tempLabel.setForeground(labelColor);
		this.classNameField = toolkit.createText(infoComp, null,SWT.NONE);
		// Same write-back pattern as refBiz, for the extendedClass attribute.
		classNameField.addModifyListener(new ModifyListener() {            
            public void modifyText(ModifyEvent e) {
            	if(tableNode!=null){
					try{
						String extendClass=tableNode.getAttrValue("extendedClass");
						if(!classNameField.getText().equals(extendClass)){
							tableNode.setAttrValue("extendedClass",classNameField.getText());
						}
					}catch(Exception ee){
					}
				}
            }
        });
		
		classNameField.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,1,1));
		Button classSelectBtn = toolkit.createButton(infoComp, ">>", SWT.NONE);
		classSelectBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// A null or empty result, as on cancel, leaves the field unchanged; setting the
				// text fires the modify listener, which stores extendedClass.
				String className=SearchClass.selectClass(getShell());
				if(className!=null && className.length()>0){
					classNameField.setText(className);
				}
			}
		});
		
		WFFlagBtn = toolkit.createButton(infoComp, "是否应用于工作流程应用",SWT.CHECK);
		WFFlagBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(tableNode!=null){
					try{
						String WFFlag=tableNode.getAttrValue("WFFlag");
						// Writes unless the box is checked and the attribute is already "true" in
						// any case. Unchecked always writes "false"; checked with WFFlag "TRUE"
						// writes nothing; checked with WFFlag unset writes "true".
						if(!WFFlagBtn.getSelection() || !"true".equalsIgnoreCase(WFFlag)){
							tableNode.setAttrValue("WFFlag",new Boolean(WFFlagBtn.getSelection()).toString());
						}
						
					}catch(Exception ee){
					}
				}				
			}
		});
		WFFlagBtn.setForeground(labelColor);
		WFFlagBtn.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,3,1));
		
		
		
		Section opSection = toolkit.createSection(leftComp, Section.TITLE_BAR
				| Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED | Section.COMPACT);
		opSection.setDescription("定义本表模型中的操作功能");
		opSection.setText("操作定义");	
		opSection.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		Composite opComp = toolkit.createComposite(opSection, SWT.NONE);
		opComp.setLayout(new FillLayout());
		opSection.setClient(opComp);
		toolkit.paintBordersFor(opComp);
		
		opTreeViewer = new TreeViewer(opComp, SWT.NONE);
		// The operations tree reuses the providers of SingleTablePanel.
		opTreeViewer.setLabelProvider(new SingleTablePanel.TreeLabelProvider(this));
		opTreeViewer.setContentProvider(new SingleTablePanel.TreeContentProvider());
		
		opTree = opTreeViewer.getTree();
		
		toolkit.adapt(opTree, true, true);
		toolkit.adapt(leftComp, true, true);

		
		Composite rightComp = toolkit.createComposite(body, SWT.NONE);
		rightComp
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3,10));
		
		FillLayout rightCompLayout = new FillLayout();
		rightCompLayout.marginHeight=5;
		rightCompLayout.marginWidth=5;
		rightComp.setLayout(rightCompLayout);

		Section columnSection = toolkit.createSection(rightComp, Section.TITLE_BAR
				| Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED | Section.COMPACT);
		columnSection.setDescription("定义单表模型的字段信息");
		columnSection.setText("字段定义");

		Composite columnComp = toolkit.createComposite(columnSection, SWT.NONE);
		columnComp.setLayout(new GridLayout(2,false));

		toolkit.paintBordersFor(columnComp);
		columnSection.setClient(columnComp);

		
		// FULL_SELECTION lets a click anywhere on a row select it, so the double-click and button
		// handlers see the row's node.
		modelTreeViewer = new TreeViewer(columnComp, SWT.FULL_SELECTION | SWT.BORDER);
		modelTreeViewer.setLabelProvider(new TableLabelProvider(this));
		modelTreeViewer.setContentProvider(new TableContentProvider());
		modelTree = modelTreeViewer.getTree();
		modelTree.setHeaderVisible(true);
		modelTree.setLinesVisible(true);
		toolkit.adapt(modelTree, true, true);
		modelTree.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		
		TreeColumn newColumnTreeColumn = new TreeColumn(modelTree, SWT.NONE);
		newColumnTreeColumn.setWidth(150);
		newColumnTreeColumn.setText("逻辑ID");
		
		TreeColumn newColumnTreeColumn_1 = new TreeColumn(modelTree, SWT.NONE);
		newColumnTreeColumn_1.setWidth(100);
		newColumnTreeColumn_1.setText("关联字段");
		modelTreeViewer.setColumnProperties(this.columnsProperty);
		
		TreeColumn newColumnTreeColumn_2 = new TreeColumn(modelTree, SWT.NONE);
		newColumnTreeColumn_2.setWidth(100);
		newColumnTreeColumn_2.setText("是否主表");
		
		// Opens a related-column picker for the selected refTable on its single-table definition,
		// preselecting the current relatedColumn. open() on a Shell returns at once, so the chosen
		// column is written back and the tree refreshed from the shell's dispose listener.
		modelTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (modelTree.getSelection().length < 1)
					return;
				TreeItem sItem = modelTree.getSelection()[0];
				final XMLNode aNode = (XMLNode) sItem.getData();
				
				// Looks up WEB-INF/tables/<refId>.xml; null means the file is missing or could not
				// be parsed.
				XMLNode singleTableDoc=getSingleTableNode(aNode.getAttrValue("refId"));
				if(singleTableDoc==null){
					MessageDialog.openError(getShell(), "ERROR","未找到从表定义："+aNode.getAttrValue("refId"));
					return;
				}
				// The loaded document wraps the table definition in a "table" child.
				XMLNode singleTable=singleTableDoc.getChild("table");
				final RelatedColumnShell shell=new RelatedColumnShell(getDisplay(),SWT.APPLICATION_MODAL,singleTable,aNode.getAttrValue("relatedColumn"));
				shell.setBounds(300,200,400,500);
				shell.open();
				shell.addDisposeListener(new DisposeListener(){
					public void widgetDisposed(DisposeEvent e) {
						aNode.setAttrValue("relatedColumn",shell.getRelatedColumn());
						modelTreeViewer.refresh();
						JoinedTablePanel.this.removeDisposeListener(this);
					}
				});
			}
		});
		
		Composite buttonComp = toolkit.createComposite(columnComp, SWT.NONE);
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 3;
		buttonComp.setLayout(gridLayout_3);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));

		toolkit.paintBordersFor(buttonComp);
		

		Button addColumnBtn = toolkit.createButton(buttonComp, "新增从表", SWT.NONE);
		addColumnBtn.setLayoutData(new GridData(80, 25));
		// Adds a secondary table picked from designFiles/tables. Joined-mode tables and a refId
		// already present are rejected; otherwise a refTable is appended with no isPrincipal, so
		// it shows up under the principal root.
		addColumnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IFolder tablesFolder = JoinedTablePanel.this.project
						.getFolder("designFiles/tables");
				PrjNodeSelectDialog dialog = new PrjNodeSelectDialog(
						buttonComp.getShell(), tablesFolder);
				dialog.setSelectTypes(new String[] { "table" });
				if (dialog.open() == Dialog.OK) {
					try {
						PrjViewXMLNode sNode = dialog.getResult();
						IFile file = (IFile) sNode.obj;
						XMLLoader xmlLoader = new XMLLoader();
						xmlLoader.addObjectMaker(new XMLElementObjectMaker());
						XMLNode aTable = (XMLNode) xmlLoader
								.loadXMLContent(file.getContents());
						// The file's root wraps the table definition in a "table" child, and its
						// id becomes the refId.
						aTable=aTable.getChild("table");
						if("joined".equals(aTable.getAttrValue("tableMode"))){
							MessageDialog.openError(buttonComp.getShell(), "ERROR","添加从表必须为单表模型！");
							return;
						}
						XMLNode tempNode=tableNode.findChildNodeWithAttrValue("refTable","refId",aTable.getAttrValue("id"));
						if(tempNode ==null){
							XMLNode newRefColumn=new XMLNode("refTable");
							newRefColumn.setAttrValue("refId",aTable.getAttrValue("id"));
							//默认把第一个PK字段作为关联字段
							XMLNode pkColumn=aTable.findChildNodeWithAttrValue("column","isPK","true");
							if(pkColumn!=null){
								newRefColumn.setAttrValue("relatedColumn",pkColumn.getAttrValue("id"));
							}
							tableNode.add(newRefColumn);
						}else{
							MessageDialog.openError(buttonComp.getShell(), "ERROR","所选从表已存在！");
							return;
						}
						modelTreeViewer.refresh();
						modelTreeViewer.expandToLevel(2);
					} catch (Exception ee) {
						MessageDialog.openError(buttonComp.getShell(), "ERROR",
								"添加从表时出错：" + ee);
					}
				}
			}
		});
		

		Button deleteColumnBtn = toolkit.createButton(buttonComp, "删除从表", SWT.NONE);
		deleteColumnBtn.setLayoutData(new GridData(80, 25));
		deleteColumnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected row is acted on.
				TreeItem[] selects=modelTree.getSelection();
				if(selects.length <1)return;
				XMLNode node=(XMLNode)selects[0].getData();
				// The principal refTable is refused because the content provider builds the whole
				// tree from it.
				if("true".equals(node.getAttrValue("isPrincipal"))){
					MessageDialog.openError(buttonComp.getShell(), "ERROR","主表定义不可删除！");
					return;
				}
				boolean result=MessageDialog.openConfirm(null, "确认", "确认删除从表"+node.getAttrValue("refId") +"?");
				if(result){
					// Removes the refTable from its parent, which is tableNode.
					node.getParent().remove(node);
					modelTreeViewer.refresh();
					modelTreeViewer.expandToLevel(2);
				}
			}
		});	
		
		Button modifyColumnBtn = toolkit.createButton(buttonComp, "修改关联字段",SWT.NONE);
		modifyColumnBtn.setLayoutData(new GridData(80, 25));
		// Same flow as the double-click handler on the joined-table tree.
		modifyColumnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (modelTree.getSelection().length < 1)
					return;
				TreeItem sItem = modelTree.getSelection()[0];
				final XMLNode aNode = (XMLNode) sItem.getData();
				
				XMLNode singleTableDoc=getSingleTableNode(aNode.getAttrValue("refId"));
				if(singleTableDoc==null){
					MessageDialog.openError(getShell(), "ERROR","未找到从表定义："+aNode.getAttrValue("refId"));
					return;
				}
				XMLNode singleTable=singleTableDoc.getChild("table");
				final RelatedColumnShell shell=new RelatedColumnShell(getDisplay(),SWT.APPLICATION_MODAL,singleTable,aNode.getAttrValue("relatedColumn"));
				shell.setBounds(300,200,400,500);
				shell.open();
				shell.addDisposeListener(new DisposeListener(){
					public void widgetDisposed(DisposeEvent e) {
						aNode.setAttrValue("relatedColumn",shell.getRelatedColumn());
						modelTreeViewer.refresh();
						JoinedTablePanel.this.removeDisposeListener(this);
					}
				});
			}
		});	
		
		tableForm.setText("联合表模型");
		
	}

	public void dispose() {
		// The toolkit is released by the dispose listener registered in the constructor, not here.
		super.dispose();
	}

	/**
	 * Empty override that turns off SWT's check against subclassing widgets.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Stores the node and fills the form from its attributes, turning null into an empty string.
	 * When extendedClass or refBiz is unset, setting the empty text fires the modify listeners,
	 * which then write an empty attribute because "" differs from null. Exceptions are printed and
	 * stop the remaining steps.
	 */
	public void setTableNode(XMLNode tableNode) {
		this.tableNode = tableNode;
		try{
			
			String logicId=tableNode.getAttrValue("id");
			if(logicId==null)
				logicId="";
			this.logicTableNameField.setText(logicId);
			
			String descName = tableNode.getAttrValue("name");
			if(descName==null)
				descName="";
			this.CNNameField.setText(descName);
			
			
			String WFFlag = tableNode.getAttrValue("WFFlag");
			// The checkbox is only switched on here, when WFFlag equals "true" in any case.
			if("true".equalsIgnoreCase(WFFlag)){
				this.WFFlagBtn.setSelection(true);
			}
			
			String className = tableNode.getAttrValue("extendedClass");
			if(className ==null)
				className="";
			this.classNameField.setText(className);
			
			String refBiz = tableNode.getAttrValue("refBiz");
			if(refBiz ==null)
				refBiz="";
			this.bizIdField.setText(refBiz);
			
			modelTreeViewer.setInput(tableNode);
			modelTreeViewer.expandToLevel(2);
			
			
			// Also sets bizId, the baseline the refBiz focus listener compares against. A null
			// result makes clone() throw, which the catch below prints, and the operations tree
			// keeps its previous input.
			XMLNode bizNode=getBizNode();
			opTreeViewer.setInput(bizNode.clone());
			opTreeViewer.expandToLevel(2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * refBiz value recorded by the last getBizNode call; null until then.
	 */
	String bizId;
	/**
	 * Loads the operations file for the current refBiz and returns its root node, or null on any
	 * failure.
	 */
	public XMLNode getBizNode(){
		
		try{
			String refBiz=tableNode.getAttrValue("refBiz");
			bizId =refBiz;
			XMLNode prjSettingsNode = IDEContent.getSettingNode(this.project,
					IDEConstance.PRJ_SETTINGS_FILE);
			IDEProjectSettings prjSettings = new IDEProjectSettings(
					prjSettingsNode);
			
			
			// Example: with web content path "WebContent" and refBiz "order", the file read is
			// WebContent/WEB-INF/bizs/<first subfolder>/operations/order.xml. If bizs has no
			// subfolder, the search stays at bizs itself.
			IFolder folder=this.project.getFolder(new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/WEB-INF/bizs").toString());
			// Moves into the first member that is a folder; the member list is fetched again on
			// each pass.
			for(int i=0;i<folder.members().length;i++){
				if(folder.members()[i] instanceof IFolder){
					folder=(IFolder)folder.members()[i];
					break;
				}
			}
			folder=folder.getFolder("operations");
			
			// With refBiz unset, String.valueOf yields "null", so the file looked up is null.xml.
			IFile file=	folder.getFile(String.valueOf(refBiz)+".xml");
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader
					.addObjectMaker(new XMLElementObjectMaker());
			XMLNode bizNode=(XMLNode)xmlLoader.loadXMLContent(file.getContents());
			return bizNode;
			
		}catch(Exception e){
			return null;
		}
		
	}
	
	/**
	 * Loads WEB-INF/tables/<tableName>.xml under the web content path and returns its root, or
	 * null when the settings, folder or file cannot be read or parsed.
	 */
	public XMLNode getSingleTableNode(String tableName){
		try{
			XMLNode prjSettingsNode = IDEContent.getSettingNode(this.project,
					IDEConstance.PRJ_SETTINGS_FILE);
			IDEProjectSettings prjSettings = new IDEProjectSettings(
					prjSettingsNode);
			// Secondary tables are resolved here under WEB-INF/tables, while the add dialog
			// browses designFiles/tables.
			IFolder folder=this.project.getFolder(new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/WEB-INF/tables").toString());
			IFile file=folder.getFile(String.valueOf(tableName)+".xml");
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2
					.addObjectMaker(new XMLElementObjectMaker());
			XMLNode singleTable = (XMLNode) xmlLoader2
					.loadXMLContent(file.getContents());
			return singleTable;
		}catch(Exception e){
			return null;
		}
		
	}
}
