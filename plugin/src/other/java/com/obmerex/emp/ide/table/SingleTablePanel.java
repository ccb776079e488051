/*
 * Builds an SWT forms editor panel for one table model held in an XMLNode. The left side shows the
 * node's basic attributes and a tree of operations read from a referenced business-logic XML file.
 * The right side shows editable tables of the node's column children and relatedCondition
 * children. The four-argument constructor creates the widgets, viewers, cell editors and buttons;
 * setTableNode must then be called to bind the node. setTableNode fills the text fields, calls
 * populateViewers to feed both table viewers, and calls getBizNode to feed the operation tree.
 * Handlers write edits straight back into the shared tableNode, and several also hand command
 * objects to the IDEEditorListener.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.dialogs.TableTextCellEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Extends Composite directly, which is why checkSubclass is overridden further down.
 */
public class SingleTablePanel extends Composite {
	
	/**
	 * The SWT table inside columnTableViewer; the Up and Dw handlers swap its TableItems directly
	 * instead of refreshing the viewer.
	 */
	protected Table columnTable;
	/**
	 * Tree widget of opTreeViewer; the double-click handler reads the data of its first selected
	 * item.
	 */
	private Tree opTree;
	Text classNameField;
	Text bizIdField;
	private Text tableNameField;
	private Text CNNameField;
	private Text logicTableNameField;
	/**
	 * Check box mirroring the node's WFFlag attribute; its handler writes the attribute back as
	 * "true" or "false".
	 */
	Button WFFlagBtn;
	
	/**
	 * Labels operation-tree nodes by their id attribute and picks an icon from the node name.
	 */
	static class TreeLabelProvider extends LabelProvider {
		final SingleTablePanel owner;
		TreeLabelProvider(SingleTablePanel p) {
			owner = p;
		}
		public String getText(Object element) {
			if(element instanceof XMLNode){
				XMLNode node = (XMLNode)element;
				return node.getAttrValue("id");
			}
			return super.getText(element);
		}
		/**
		 * EMPBusinessLogic nodes get the biz icon and operation nodes get the editor icon; every
		 * other element, including non-XMLNode ones, gets no image.
		 */
		public Image getImage(Object element){
			if(element instanceof XMLNode){
				XMLNode node = (XMLNode)element;
				if("EMPBusinessLogic".equals(node.getNodeName())){
					return ResourceManager.getImage(SingleTablePanel.class, "/icons/biz.gif");
				}else if("operation".equals(node.getNodeName())){
					return ResourceManager.getImage(SingleTablePanel.class, "/images/chaeditor.gif");
				}
			}
			return null;
		}
	}	
	
	/**
	 * Exposes a two-level tree. A root named SelfDefinedOp.xml yields its EMPBusinessLogic child,
	 * and an EMPBusinessLogic node yields only its operation children.
	 */
	class TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
		}

		public void dispose() {			
		}

		/**
		 * The viewer input is handled like any parent, so the input node itself is not shown, only
		 * what getChildren returns for it.
		 */
		public Object[] getElements(Object inputElement) {
			
			return getChildren(inputElement);
		}

		/**
		 * Any other node name, or a non-XMLNode element, gets null rather than an empty array.
		 */
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof XMLNode){
				XMLNode bizNode = (XMLNode)parentElement;
				if("EMPBusinessLogic".equals(bizNode.getNodeName())){
					Vector result = new Vector();
					// Children are filtered by node name. Example: children [operation a, param x,
					// operation b] give [a, b].
					for(int i=0;i<bizNode.getChilds().size();i++){
						XMLNode child = (XMLNode)bizNode.getChilds().elementAt(i);
						if("operation".equals(child.getNodeName())){
							result.add(child);
						}
					}
					return result.toArray();
				}else if("SelfDefinedOp.xml".equals(bizNode.getNodeName())){
					// Returns a one-element array holding whatever getChild yields for that name.
					return new Object[]{bizNode.getChild("EMPBusinessLogic")};
				}
			}
			return null;
		}

		/**
		 * No parent links are kept, so null is returned for every element.
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Only EMPBusinessLogic nodes report children, so operation nodes show no expand arrow.
		 */
		public boolean hasChildren(Object element) {
			if(element instanceof XMLNode){
				XMLNode node = (XMLNode)element;
					if("EMPBusinessLogic".equals(node.getNodeName())){
						return true;
					}					
			}
			return false;			
		}
		
	}
	
	/**
	 * Edits cells of the column table. getValue turns a node attribute into the type each cell
	 * editor expects, and modify writes the editor's result back into the node and into the
	 * TableItem.
	 */
	class CellModifier implements ICellModifier {
		public CellModifier() {
		}

		/**
		 * Every property except id is editable; cellEditors[0] is also null, so the id column
		 * never opens an editor.
		 */
		public boolean canModify(Object element, String property) {
			if("id".equals(property)){
				return false;
			}
			return true;
		}

		public Object getValue(Object element, String property) {
			try{
				if(!(element instanceof XMLNode)){
					return "";
				}
				XMLNode node = (XMLNode)element;
				// A missing attribute becomes an empty string before it is converted.
				String result = node.getAttrValue(property);
				if(result == null){
					result = "";
				}
				// Properties 2, 5, 6 and 7 (isPK, canBeNull, isClassify, autoAssigned) use
				// CheckboxCellEditor, which needs a Boolean. Boolean.valueOf gives TRUE only for
				// "true" in any case, so "" or "yes" become FALSE.
				if(columnsProperty[2].equals(property) || columnsProperty[5].equals(property)
					|| columnsProperty[6].equals(property) || columnsProperty[7].equals(property))
				{
					try{
						return Boolean.valueOf(result);
					}catch(Exception e){
						return Boolean.FALSE;
					}
				}else if(columnsProperty[11].equals(property)){
					Object idx = JSPTagMap.get(result);
					if(idx == null){
						return new Integer(0);
					}else{
						return idx;
					}
				}else{
					return result;
				}
			}catch(Exception e){
				return "";
			}
		}

		/**
		 * Writes an edited value into the XMLNode bound to the TableItem. It then refreshes only
		 * that item's text or image, not the whole viewer.
		 */
		public void modify(Object element, String property, Object value) {
			// Only the combo editor returns an Integer, and it is turned back into the tag name. A
			// negative index leaves the node untouched. Example: 3 becomes "calendar".
			if(value instanceof Integer){
				int tagIndex = ((Integer)value).intValue();
				if(tagIndex < 0)
					return;
				value = JSPTagTypes[tagIndex];
			}
			// Elements other than a TableItem are ignored.
			if(element instanceof TableItem){
				TableItem item = (TableItem)element;
				XMLNode node = (XMLNode)item.getData();
				// An unchanged value returns early, so the attribute is not rewritten. Checkbox
				// values are Booleans, which never equal a String attribute, so they are always
				// written.
				if(value.equals(node.getAttrValue(property)))
					return;
				else
					node.setAttrValue(property, value.toString());
				// The four checkbox columns show an icon instead of text. The icon is chosen from
				// the value's string form, and the method returns before any text is set.
				int[] idx = new int[]{2,5,6,7};
				for(int i=0;i<idx.length;i++){
					if(columnsProperty[idx[i]].equals(property)){
						if("true".equals(value.toString())){
							item.setImage(idx[i], ResourceManager.getImage(
									SingleTablePanel.class, "/icons/publish_enabled.gif"));
						}else{
							item.setImage(idx[i], ResourceManager.getImage(
									SingleTablePanel.class, "/icons/publish_disabled.gif"));
						}
						return;
					}
				}
				// Other properties update the text of the column whose property name matches.
				for(int i=0;i<columnsProperty.length;i++){
					if(property.equals(columnsProperty[i])){
						item.setText(i, value.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Renders column nodes by reading, for each column index, the attribute named
	 * columnsProperty[columnIndex] from the owner panel.
	 */
	static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		final SingleTablePanel owner;
		
		TableLabelProvider(SingleTablePanel owner){
			this.owner = owner;
		}
		
		public String getColumnText(Object element, int columnIndex) {
			// Checkbox columns 2, 5, 6 and 7 show no text; getColumnImage gives them an icon
			// instead.
			if(columnIndex == 2 || columnIndex == 5 || columnIndex == 6 || columnIndex == 7)
				return null;
			XMLNode node = (XMLNode)element;
			try{
				// An index past the end of columnsProperty, or a failing read, falls back to the
				// element's toString.
				return node.getAttrValue(owner.columnsProperty[columnIndex]);
			}catch(Exception e){
				return element.toString();
			}
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// Column 0 carries the column icon beside its id text.
			if(columnIndex == 0){
				return ResourceManager.getImage(SingleTablePanel.class, "/images/table_column.gif");
			}
			if(columnIndex != 2 && columnIndex != 5 && columnIndex != 6 && columnIndex != 7)
				return null;
			XMLNode node = (XMLNode)element;
			// An exact, case-sensitive "true" shows the enabled icon. Anything else, including a
			// missing attribute, shows the disabled one.
			if("true".equals(node.getAttrValue(owner.columnsProperty[columnIndex]))){
				return ResourceManager.getImage(
						SingleTablePanel.class, "/icons/publish_enabled.gif");
			}else{
				return ResourceManager.getImage(
						SingleTablePanel.class, "/icons/publish_disabled.gif");
			}
		}		
	}
	
	/**
	 * Feeds the column table. The input must be a Vector, as populateViewers supplies, or the cast
	 * fails.
	 */
	class ContentProvider implements IStructuredContentProvider {

		public ContentProvider() {
		}

		public Object[] getElements(Object inputElement) {
			Vector columns = (Vector)inputElement;
			return columns.toArray();
		}

		public void dispose() {			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			int w = 0;
			w++;
		}
		
	}
	
	/**
	 * Shows relatedCondition nodes: column i shows attribute rltProperty[i], refId then condition,
	 * and column 0 also carries the column icon.
	 */
	static class RltTableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		final SingleTablePanel owner;

		RltTableLabelProvider(SingleTablePanel p) {
			owner = p;
		}

		public String getColumnText(Object element, int columnIndex) {
			XMLNode node = (XMLNode) element;
			try {
				return node.getAttrValue(owner.rltProperty[columnIndex]);
			} catch (Exception e) {
				return element.toString();
			}
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return ResourceManager.getImage(SingleTablePanel.class,
						"/images/table_column.gif");
			}
			return null;
		}
	}

	/**
	 * Same Vector-to-array feed as ContentProvider, used for the relatedCondition table.
	 */
	class RltContentProvider implements IStructuredContentProvider {

		public RltContentProvider() {
		}

		public Object[] getElements(Object inputElement) {
			Vector columns = (Vector) inputElement;
			return columns.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			int w = 0;
			w++;
		}

	}
	
	/**
	 * Allows only the condition cell to be edited. The refId property is refused here and its
	 * editor slot is null, and values are plain strings both ways.
	 */
	class RltCellModifier implements ICellModifier {

		public RltCellModifier() {
		}

		public boolean canModify(Object element, String property) {
			if (rltProperty[0].equals(property)) {
				return false;
			}
			return true;
		}

		public Object getValue(Object element, String property) {
			try {
				if (!(element instanceof XMLNode)) {
					return "";
				}
				XMLNode node = (XMLNode) element;
				String result = node.getAttrValue(property);
				if (result == null) {
					result = "";
				}
				return result;
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * Follows the same early-return and write-back rule as CellModifier.modify. Every property
		 * here is text, so only the matching column's text is updated.
		 */
		public void modify(Object element, String property, Object value) {
			if (element instanceof TableItem) {
				TableItem item = (TableItem) element;
				XMLNode node = (XMLNode) item.getData();
				if (value.equals(node.getAttrValue(property)))
					return;
				else
					node.setAttrValue(property, value.toString());
				for (int i = 0; i < rltProperty.length; i++) {
					if (property.equals(rltProperty[i])) {
						item.setText(i, value.toString());
					}
				}
			}
		}
	}	

	/**
	 * Creates every forms widget in this panel; the dispose listener that the four-argument
	 * constructor installs disposes it.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	/**
	 * Blue colour for field labels, made in the four-argument constructor and disposed with the
	 * panel.
	 */
	private Color labelColor;
	/**
	 * The table model being edited. It is null until setTableNode is called, which is why most
	 * handlers return early on null. Edits go into this node's attributes and children.
	 */
	XMLNode tableNode;
	/**
	 * Receives the command objects built for changes and supplies the editor's input object.
	 */
	private IDEEditorListener listener;
	
	/**
	 * The project this table belong to
	 */
	protected IProject project;
	private TableViewer columnTableViewer;
	TreeViewer opTreeViewer;
	
	/**
	 * The properties slot of columns
	 */
	private String[] columnsProperty = new String[] {"id", "name", "isPK", "type", "length", "canBeNull", "isClassify", "autoAssigned", "renderColumn", "renderIColl", "dataType", "JSPTag"};
	/**
	 * Tag names offered by the JSPTag combo; their positions are the Integer values the combo
	 * editor works with.
	 */
	private String[] JSPTagTypes = new String[]{"text","link","combo","calendar"};
	/**
	 * Reverse of JSPTagTypes, mapping a tag name to its Integer index; both constructors fill it.
	 */
	private HashMap JSPTagMap = new HashMap();
	/**
	 * Set to the refBiz value each time getBizNode runs.
	 */
	String bizId;
	private TableViewer rltTableViewer;
	private Table rltTable;
	/**
	 * Column property names of the relatedCondition table, set in both constructors.
	 */
	private String[] rltProperty;
	
	/**
	 * Sets up only the tag lookup and rltProperty. It creates no widgets, viewers or dispose
	 * listener, and it leaves project and listener null.
	 */
	public SingleTablePanel(Composite parent, int style) {
		super(parent, style);
		// Maps each tag to its index, from text at 0 to calendar at 3, for CellModifier.getValue.
		for(int i=0;i<JSPTagTypes.length;i++){
			JSPTagMap.put(JSPTagTypes[i], new Integer(i));
		}
		this.rltProperty = new String[]{"refId", "condition"};
	}	
	
	/**
	 * Builds the whole panel: a scrolled form with a JSP toolbar action, a left side one grid
	 * column wide with the info and operation sections, and a right side three columns wide with
	 * the column and condition tables.
	 */
	public SingleTablePanel(Composite parent, int style, IProject project, IDEEditorListener listener) {
		super(parent, style);
		for(int i=0;i<JSPTagTypes.length;i++){
			JSPTagMap.put(JSPTagTypes[i], new Integer(i));
		}
		this.rltProperty = new String[]{"refId", "condition"};
		this.project = project;
		this.listener = listener;
		// Frees the colour and the toolkit when the panel goes away; SWT disposes the child
		// widgets with their parent.
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if(labelColor != null)
					labelColor.dispose();
				toolkit.dispose();
			}
		});
		this.setLayout(new FillLayout());
		final ScrolledForm tableForm = toolkit.createScrolledForm(this);
		
		//为formToolBar增加生成JSP页面的按钮
		final Action jspAction = new Action("jspAction") {			
			// Reads the JSP templates and default pages from the project settings and asks the
			// user through JSPCreateDialog. On OK it passes the choices and the current table id
			// to JSPCreator.createJsp.
			public void run(){
				// Nothing is generated before a table node is bound.
				if(tableNode == null)
					return;
				if(!isEnabled()){
					return;
				}
				//用当前逻辑表的id定位物理表			
				String tableId = ""; 
				// If reading the id fails, tableId stays empty and is still passed on.
				try{
					tableId = tableNode.getAttrValue("id");
				}catch(Exception e){
				}				
				//从配置文件中获取JSP模版列表
				XMLNode prjSettingsNode = IDEContent.getSettingNode(SingleTablePanel.this.project, 35);						
				IDEProjectSettings prjSettings = new IDEProjectSettings(prjSettingsNode);
				//列表的缺省模版
				String defaultPage = prjSettings.getDefaultPage();	
				// The active templates are copied into a typed array, so each element must be a
				// JSPTemplate or copyInto throws. Only their names reach the dialog.
				Vector vTemplate = prjSettings.ActiveJSP();
				JSPTemplate[] jspTemplatesObj = new JSPTemplate[vTemplate.size()];
				vTemplate.copyInto(jspTemplatesObj);
				String[] jspTemplates = new String[jspTemplatesObj.length];
				for(int i = 0; i < jspTemplatesObj.length; i ++){
					jspTemplates[i] = jspTemplatesObj[i].getJspName();
				}		
				
				//表明细JSP页面模版和表列表JSP页面模版上的缺省的JSP页面模版
				String defaultAddPage = 
					prjSettings.getDefaultAddPage();
				String defaultDetailPage =
					prjSettings.getDefaultDetailPage();		
				
				//创建jsp页面	
				JSPCreateDialog dialog = new JSPCreateDialog(getShell(), defaultPage, jspTemplates, defaultAddPage, defaultDetailPage, tableId);
				// createJsp takes an IFolder, so the package chosen in the dialog is cast to one.
				if(SWT.OK == dialog.open()){
					JSPCreator.createJsp(dialog.getTemplateName(), SingleTablePanel.this.project, (IFolder)dialog.getWebPagePackage(), tableId,
							dialog.getDetailTemplateName(), dialog.getAddTemplateName());
				}
			}
		};
		jspAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(ECCIDEPlugin.getDefault(), "icons/jsp.gif"));
		jspAction.setText("生成jsp页面");
		// Adding the action and calling update(true) puts its button on the form's title toolbar.
		tableForm.getToolBarManager().add(jspAction);
		tableForm.getToolBarManager().update(true);
		
		Composite body = tableForm.getBody();
		// Four equal columns: the left side spans one and the right side spans three.
		body.setLayout(new GridLayout(4,true));
		
		toolkit.paintBordersFor(body);
		
		//模型的左侧
		Composite leftComp = toolkit.createComposite(body, SWT.NONE);
		// Spans one column and ten rows and fills vertically.
		leftComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 10));
		leftComp.setLayout(new GridLayout(1,true));
		//表的基本信息
		Section infoSection = toolkit.createSection(leftComp, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		infoSection.setDescription("定义本表模型中的操作功能");
		infoSection.setText("基本信息");
		infoSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));		
		Composite infoComp = toolkit.createComposite(infoSection, SWT.NONE);
		GridLayout infoCompLayout = new GridLayout(3,false);
		infoCompLayout.verticalSpacing = 10;
		infoComp.setLayout(infoCompLayout);
		infoSection.setClient(infoComp);
		toolkit.paintBordersFor(infoComp);
		Label tempLabel = toolkit.createLabel(infoComp,"逻辑表ID：", SWT.NONE);
		labelColor = new Color(null, new RGB(60, 120, 210));
		tempLabel.setForeground(labelColor);
		// The logical id, name and physical table name fields are grey and read-only, and only
		// setTableNode fills them.
		this.logicTableNameField = toolkit.createText(infoComp,null, SWT.NONE);
		logicTableNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));		
		logicTableNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		logicTableNameField.setEditable(false);
		// An empty label fills the first grid cell so that the name field lines up under the id
		// field.
		toolkit.createLabel(infoComp,"", SWT.NONE);
		this.CNNameField = toolkit.createText(infoComp,null, SWT.NONE);
		CNNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		CNNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		CNNameField.setEditable(false);
		tempLabel = toolkit.createLabel(infoComp,"物理表名：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		this.tableNameField = toolkit.createText(infoComp,null, SWT.NONE);
		tableNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));		
		tableNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		tableNameField.setEditable(false);
		tempLabel = toolkit.createLabel(infoComp,"业务构件：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		bizIdField = toolkit.createText(infoComp,null, SWT.NONE);
		// Leaving the business component field reloads the operation tree from the refBiz file,
		// which the modify listener below keeps equal to the text. Load failures are ignored, and
		// unlike setTableNode, no clone() is taken here.
		bizIdField.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				
			}

			public void focusLost(FocusEvent e) {
				if(tableNode != null){
					try{
						opTreeViewer.setInput(getBizNode());
					}catch(Exception ex){
						
					}
				}
			}			
		});
		bizIdField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));	
		// Each edit copies the text into the refBiz attribute when the two differ; no command is
		// sent to the listener for this.
		bizIdField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if(tableNode != null){
					try{
						String refBiz = tableNode.getAttrValue("refBiz");
						if(!bizIdField.getText().equals(refBiz)){
							tableNode.setAttrValue("refBiz", bizIdField.getText());
						}
					}catch(Exception ex){
						
					}
				}
			}			
		});
		bizIdField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		final Button bizSelectBtn = toolkit.createButton(infoComp, ">>", SWT.NONE);
		// The selection button is created disabled, so its handler runs only once something
		// enables it.
		bizSelectBtn.setEnabled(false);
		bizSelectBtn.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				if(tableNode == null){
					return;
				}
				// Takes the project from the listener's input object, not from the panel's project
				// field.
				IProject project = (IProject)listener.getInputObject();
				try {
					FolderSelectionDialog dialog = 
						new FolderSelectionDialog(bizSelectBtn.getShell(),
								ResourceManager.getPluginImageDescriptor(ECCIDEPlugin.getDefault(), "icons/biz_add.gif"));
					// The dialog root is the first subfolder of WEBROOT not named CVS; if there is
					// none, the input is null.
					IFolder root = project.getFolder("WEBROOT");
					IFolder rootFolder = null;
					IResource[] resources = root.members(false);
					for(int i = 0; i < resources.length; i ++){
						if((resources[i] instanceof IFolder)&&(!"CVS".equals(((IFolder)resources[i]).getName()))){
							rootFolder = (IFolder)resources[i];
							break;
						}
					}
					dialog.setInput(rootFolder);
					IFolder select = null;
					Object[] selections = null;
					// Continues only on OK and only when the first result's string form contains
					// "biz("; otherwise nothing changes.
					if((dialog.open() == dialog.OK)&&(dialog.getFirstResult().toString().indexOf("biz(")>=0)){
						selections = dialog.getResult();
						if(null != selections ){
							// Walks the results. A folder that does not start with "biz(", ends
							// with ")" or is CVS is replaced by its parent and the loop goes on.
							// The first folder that starts with "biz(" and does not end with ")"
							// stops the loop and is kept.
							for(int i = 0; i < selections.length; i ++){
								select = (IFolder)selections[i];
								if((!select.getName().startsWith("biz(")
										||(select.getName().endsWith(")")))
										||("CVS".equals(select.getName()))){
									select = (IFolder)select.getParent();
								}else{
									break;
								}
							}
						}
					}else{
						return;
					}
					IResource[] selectedResources = select.members(false);
					
					IFile file = null;
					// If a file named refBiz + ".xml" is present, file is set to null and the loop
					// stops, so the handle is rebuilt by name below. When the folder holds no
					// IFile at all, file also stays null.
					for(int i = 0; i < selectedResources.length; i ++){
						if(selectedResources[i] instanceof IFile){
							file = (IFile)selectedResources[i];
							if(file.getName().equals(tableNode.getAttrValue("refBiz") + ".xml")){
								file = null;
								break;
							}
						}
					}
					// Starts with the current refBiz file name and later gains the newly chosen
					// one, without repeating a name.
					Vector vRefBizs = new Vector();
					vRefBizs.add(tableNode.getAttrValue("refBiz") + ".xml");
					
					if(file == null){
						file = select.getFile(tableNode.getAttrValue("refBiz") + ".xml");
					}
					XMLLoader xmlLoader = new XMLLoader();
					xmlLoader.addObjectMaker(new XMLElementObjectMaker());
					// The loaded content is cast to XMLNode and handed to the business selection
					// dialog as its input.
					XMLNode bizNode = (XMLNode)xmlLoader.loadXMLContent(file.getContents());
					BizSelectionDialog bizDialog = new BizSelectionDialog(
							bizSelectBtn.getShell(), "选择业务构件");
					bizDialog.setInput(bizNode);
					if(bizDialog.open() == bizDialog.OK){
						// Takes the id of the first node the dialog returns.
						bizIdField.setText(((XMLNode)bizDialog.getResult()[0]).getAttrValue("id"));
						if(vRefBizs.indexOf(bizIdField.getText() + ".xml") == -1)
							vRefBizs.add(bizIdField.getText() + ".xml");
						if(tableNode != null){
							try{
								String refBiz = tableNode.getAttrValue("refBiz");
								if(!bizIdField.getText().equals(refBiz)){
									tableNode.setAttrValue("refBiz", bizIdField.getText());
									SaveWFCommand cmd = new SaveWFCommand(tableNode, "*", "modify");
									listener.executeCommand(cmd);
								}
							}catch(Exception ex){
								
							}
						}
						
						// Reloads the editor's input file from disk and finds its first child
						// named biz, in any case, or creates one.
						IFile tableContentFile = (IFile)listener.getInputObject();
						XMLNode rootNode = (XMLNode)xmlLoader.loadXMLContent(tableContentFile.getContents());
						Vector childs = rootNode.getChilds();
						XMLNode bizsNode = null;
						for(int i = 0; i < childs.size(); i ++){
							if("biz".equalsIgnoreCase(((XMLNode)childs.elementAt(i)).getNodeName())){
								bizsNode = (XMLNode)childs.elementAt(i);
								break;
							}
						}
						if(bizsNode == null){
							bizsNode = new XMLNode("biz");
							rootNode.add(bizsNode);
						}
						childs = bizsNode.getChilds();//包含所有的<biz id="bizX"/>节点，其中X为业务构建名称
						boolean flag = false;
						// For each name in vRefBizs, looks for a child whose node name equals it
						// ignoring case, and adds one when none matches. The file names become
						// node names, not id attributes. Example: names [a.xml, b.xml] and
						// children [a.xml] add only b.xml.
						for(int i = 0; i < vRefBizs.size(); i ++){
							flag = false;
							for(int j = 0; j < childs.size(); j ++){
								if(((XMLNode)childs.elementAt(j)).getNodeName().equalsIgnoreCase((String)vRefBizs.elementAt(i))){
									flag = true;
								}
							}
							if(!flag){
								XMLNode child = new XMLNode((String)vRefBizs.elementAt(i));
								bizsNode.add(child);
							}
						}
						// The updated biz node and the input file go to the listener together as a
						// SaveCommand.
						SaveCommand cmdSave = new SaveCommand(bizsNode, tableContentFile);
						listener.executeCommand(cmdSave);
					}else{
						return;
					}
				} catch (Exception ex) {
					
				}	
			}			
		});
		
		tempLabel = toolkit.createLabel(infoComp,"扩展处理类：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		this.classNameField = toolkit.createText(infoComp,null, SWT.NONE);
		// Keeps the extendedClass attribute equal to the field text, without sending a command.
		classNameField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if(tableNode != null){
					try{
						String extendClass = tableNode.getAttrValue("extendedClass");
						if(!classNameField.getText().equals(extendClass)){
							tableNode.setAttrValue("extendedClass", classNameField.getText());
						}
					}catch(Exception ex){
						
					}
				}
			}			
		});
		classNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));	
		final Button classSelectBtn = toolkit.createButton(infoComp, ">>", SWT.NONE);
		classSelectBtn.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			// The handler does not check tableNode first; with no node bound, the id read below
			// throws and the catch absorbs it.
			public void widgetSelected(SelectionEvent e) {
				try{					
					FolderSelectionDialog dialog =
						new FolderSelectionDialog(classSelectBtn.getShell(), ResourceManager.getPluginImageDescriptor(ECCIDEPlugin.getDefault(), "icons/biz_add.gif"));
					// The browse root is WEBROOT/WEB-INF/classes/com/obmerex/billing. The choice
					// counts only when the first result's name contains "BIZ", in any case.
					IFolder folder = SingleTablePanel.this.project.getFolder("WEBROOT" + File.separator + "WEB-INF" + File.separator + "classes");					
					// Below the classes folder, the root is descended one folder at a time through
					// com, ecc and billing.
					folder = folder.getFolder("com").getFolder("ecc");
					folder = folder.getFolder("billing");
					
					dialog.setInput(folder);
					if((dialog.open() == dialog.OK)&&(dialog.getFirstResult().toString().toUpperCase().indexOf("BIZ") >= 0)){
						// A biz subfolder of that root must exist, or nothing happens.
						folder = folder.getFolder("biz");
						if(!folder.exists())
							return;
						IFolder select = null;
						Object[] selections = dialog.getResult();
						if(null != selections ){
							// Uses the same walk as the business selection. Results not named BIZ
							// in any case, or named CVS, are replaced by their parent, and the
							// first BIZ folder stops the loop.
							for(int i = 0; i < selections.length; i ++){
								select = (IFolder)selections[i];
								if((!select.getName().equalsIgnoreCase("BIZ"))
										||("CVS".equals(select.getName()))){
									select = (IFolder)select.getParent();
								}else{
									break;
								}
							}
						}else{
							return;
						}
						IFolder modelFolder = null;
						// The model folder is either the selected BIZ folder or its biz child,
						// which must exist.
						if("BIZ".equalsIgnoreCase(select.getName())){
							modelFolder = select;
						}else{
							modelFolder = select.getFolder("biz");
							if(!modelFolder.exists())
								return;
						}
						
						// The class name is the table id with its first letter upper-cased, plus
						// "Impl". Example: id "order" gives "OrderImpl". An empty id makes
						// substring(0,1) throw, and the catch absorbs it.
						String extendClass = 
							(tableNode.getAttrValue("id").substring(0,1).toUpperCase() 
									+ tableNode.getAttrValue("id").substring(1)
									+ "Impl");
						// Setting the text fires the field's modify listener, which stores the
						// name in extendedClass.
						classNameField.setText(extendClass);
					}else{
						return;
					}
										
				}catch(Exception ex){
					
				}
			}		
		});	
		WFFlagBtn = toolkit.createButton(infoComp, "是否应用于工作流程应用",SWT.CHECK);
		WFFlagBtn.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			public void widgetSelected(SelectionEvent e) {
				Button currentButton = (Button)e.getSource();
				// Writes "true" or "false" into WFFlag. With no node bound, tableNode is null and
				// this call throws.
				tableNode.setAttrValue("WFFlag", String.valueOf(currentButton.getSelection()));
			}			
		});
		WFFlagBtn.setForeground(labelColor);
		WFFlagBtn.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
		
		Section opSection = toolkit.createSection(leftComp, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		opSection.setDescription("定义本表模型中的操作功能");
		opSection.setText("操作定义");
		// Grabs spare vertical space, so the operation tree fills the rest of the left side below
		// the info section.
		opSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite opComp = toolkit.createComposite(opSection, SWT.NONE);
		opComp.setLayout(new FillLayout());
		opSection.setClient(opComp);
		toolkit.paintBordersFor(opComp);
		opTreeViewer = new TreeViewer(opComp, SWT.NONE);
		opTreeViewer.addDoubleClickListener(new IDoubleClickListener(){
			// Double-clicking an operation finds the op child of the table node with the same id,
			// creating and appending one if none exists. It then opens that node in a modal
			// OPDefineShell at a fixed position and size.
			public void doubleClick(DoubleClickEvent event) {
				// Reads the first selected tree item; the business-logic node itself is skipped.
				XMLNode opNode = (XMLNode)opTree.getSelection()[0].getData();
				if("EMPBusinessLogic".equals(opNode.getNodeName()))
					return;
				String opName = opNode.getAttrValue("id");
				XMLNode tableOpNode = null;
				Vector childs = tableNode.getChilds();
				// No break ends the loop, so if several op children share the id, the last one is
				// used.
				for(int i = 0; i < childs.size(); i ++){
					XMLNode node = (XMLNode)childs.elementAt(i);
					if("op".equalsIgnoreCase(node.getNodeName())){
						if(node.getAttrValue("id").equals(opName)){						
							tableOpNode = node;
						}
					}
				}
				if(tableOpNode == null){
					tableOpNode = new XMLNode("op");
					tableOpNode.setAttrValue("id", opName);
					tableNode.add(tableOpNode);
				}
				OPDefineShell shell = new OPDefineShell(getDisplay(),SWT.APPLICATION_MODAL, tableOpNode);	
				shell.setBounds(300, 200, 400, 500);
				shell.open();
		
				
			}
		});
		opTreeViewer.setLabelProvider(new TreeLabelProvider(this));
		opTreeViewer.setContentProvider(new TreeContentProvider());
		opTree = opTreeViewer.getTree();
		toolkit.adapt(opTree, true, true);

		toolkit.adapt(leftComp, true, true);
		
		//模型的右侧
		Composite rightComp = toolkit.createComposite(body, SWT.NONE);
		// Spans the remaining three grid columns and ten rows.
		rightComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 10));
		rightComp.setLayout(new GridLayout(1,true));
		//字段定义
		Section columnSection = toolkit.createSection(rightComp, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT);
		columnSection.setDescription("定义单表模型的字段信息");
		columnSection.setText("字段定义");
		columnSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 10));
		Composite columnComp = toolkit.createComposite(columnSection, SWT.NONE);
		columnComp.setLayout(new GridLayout(2,false));
		toolkit.paintBordersFor(columnComp);
		columnSection.setClient(columnComp);		
		columnTableViewer = new TableViewer(columnComp, SWT.FULL_SELECTION | SWT.BORDER);
		columnTableViewer.setLabelProvider(new TableLabelProvider(this));
		columnTableViewer.setContentProvider(new ContentProvider());
		columnTable = columnTableViewer.getTable();
		columnTable.setHeaderVisible(true);
		columnTable.setLinesVisible(true);
		toolkit.adapt(columnTable, true, true);
		columnTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Columns are created in columnsProperty order, because properties, cell editors and
		// column indexes are matched by position; a reordering must move all three together.
		TableColumn newColumnTableColumn = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("ID");
		TableColumn newColumnTableColumn_1 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("列名");
		// These names become the property argument that the viewer passes to CellModifier.
		columnTableViewer.setColumnProperties(this.columnsProperty);
		// One editor per property index: null for id, checkboxes for 2, 5, 6 and 7, a combo over
		// JSPTagTypes for 11, and text editors elsewhere.
		CellEditor[] cellEditors = new CellEditor[columnsProperty.length];
		cellEditors[0] = null;
		cellEditors[1] = new TableTextCellEditor(columnTableViewer, 1);
		cellEditors[2] = new CheckboxCellEditor(columnTable);
		cellEditors[3] = new TableTextCellEditor(columnTableViewer, 3);
		cellEditors[4] = new TableTextCellEditor(columnTableViewer, 4);
		cellEditors[5] = new CheckboxCellEditor(columnTable);
		cellEditors[6] = new CheckboxCellEditor(columnTable);		
		cellEditors[7] = new CheckboxCellEditor(columnTable);
		cellEditors[8] = new TableTextCellEditor(columnTableViewer, 8);
		cellEditors[9] = new TableTextCellEditor(columnTableViewer, 9);
		cellEditors[10] = new TableTextCellEditor(columnTableViewer,10);
		cellEditors[11] = new ComboBoxCellEditor(columnTable, JSPTagTypes);
		TableColumn newColumnTableColumn_2 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_2.setWidth(40);
		newColumnTableColumn_2.setText("主键");
		TableColumn newColumnTableColumn_3 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_3.setWidth(70);
		newColumnTableColumn_3.setText("类型");
		TableColumn newColumnTableColumn_4 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_4.setWidth(50);
		newColumnTableColumn_4.setText("长度");
		TableColumn newColumnTableColumn_5 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_5.setWidth(40);
		newColumnTableColumn_5.setText("可空");
		TableColumn newColumnTableColumn_6 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_6.setWidth(40);
		newColumnTableColumn_6.setText("分类");
		TableColumn newColumnTableColumn_7 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_7.setWidth(40);
		newColumnTableColumn_7.setText("赋值");	
		TableColumn newColumnTableColumn_8 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_8.setWidth(70);
		newColumnTableColumn_8.setText("描述字段");
		TableColumn newColumnTableColumn_9 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_9.setWidth(70);
		newColumnTableColumn_9.setText("字典数据");
		TableColumn newColumnTableColumn_10 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_10.setWidth(70);
		newColumnTableColumn_10.setText("数据类型");
		TableColumn newColumnTableColumn_11 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_11.setWidth(70);
		newColumnTableColumn_11.setText("JSPTag");		
		columnTableViewer.setCellEditors(cellEditors);
		columnTableViewer.setCellModifier(new CellModifier());		
				
		
		Composite composite_3 = toolkit.createComposite(columnComp, SWT.NONE);
		composite_3.setLayout(new GridLayout());
		toolkit.paintBordersFor(composite_3);
		// Moves the single selected column up one place in both the node's children and the table.
		// It swaps the two TableItems' data, texts and images instead of refreshing the viewer.
		final Button button = toolkit.createButton(composite_3, "Up", SWT.NONE);
		button.setLayoutData(new GridData(SWT.DEFAULT, 30));
		button.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			public void widgetSelected(SelectionEvent e) {
				if(tableNode == null){
					return;
				}
				if(columnTableViewer.getTable().getSelection().length != 1){
					
					return;
				}else{
					TableItem item = (TableItem)columnTableViewer.getTable().getSelection()[0];
					XMLNode selectedNode = (XMLNode)item.getData();
					//若已经是最前面
					if(columnTableViewer.getTable().indexOf(item) == 0){
						return;
					}
					// The move works on the node's full children list, which may also hold op and
					// relatedCondition nodes, so the column swaps with whatever child sits just
					// before it there. Example: children [c1, c2] with c2 selected become [c2,
					// c1].
					int index = tableNode.getChilds().indexOf(selectedNode);
					Object o = tableNode.getChilds().remove(index);
					tableNode.getChilds().add(index - 1, o);

					// The index is read again because item still refers to the lower row.
					index = columnTableViewer.getTable().indexOf(item);
					TableItem before = columnTableViewer.getTable().getItem(index - 1);
					Object beforeData = before.getData();
					// Swapping data along with text keeps each TableItem's data matching what it
					// shows, which CellModifier.modify relies on.
					before.setData(item.getData());
					item.setData(beforeData);
					// exchange the columns
					for(int i=0;i<columnTableViewer.getTable().getColumnCount();i++){
						String beforeItem = before.getText(i);
						Image beforeImage = before.getImage(i);
						before.setText(i, item.getText(i));
						before.setImage(i, item.getImage(i));
						item.setText(i, beforeItem);
						item.setImage(i, beforeImage);
					}
					// Selects the moved node, which is now on the upper row.
					columnTableViewer.setSelection(new StructuredSelection(before.getData()));
					columnTableViewer.getTable().update();
				}			
			}			
		});
		// Mirror of Up: moves the single selected column down one place in the node's children and
		// in the table.
		final Button button_2 = toolkit.createButton(composite_3, "Dw", SWT.NONE);
		button_2.setLayoutData(new GridData(SWT.DEFAULT, 30));
		button_2.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			public void widgetSelected(SelectionEvent e) {
				if(tableNode == null){
					return;
				}
				if(columnTableViewer.getTable().getSelection().length != 1){
					
					return;
				}else{
					TableItem item = (TableItem)columnTableViewer.getTable().getSelection()[0];
					int itemIndex = columnTableViewer.getTable().indexOf(item);
					//若已经是最后面
					if(itemIndex == columnTableViewer.getTable().getItemCount() - 1){
						return;
					}
					
					XMLNode selectedNode = (XMLNode)item.getData();
					int index = tableNode.getChilds().indexOf(selectedNode);
					// Removing and adding at index + 1 puts the node after its former next
					// sibling. Example: children [c1, c2] with c1 selected become [c2, c1].
					Object o = tableNode.getChilds().remove(index);
					tableNode.getChilds().add(index + 1, o);

					// Despite its name, before is the row below here.
					TableItem before = columnTableViewer.getTable().getItem(itemIndex + 1);
					Object beforeData = before.getData();
					before.setData(item.getData());
					item.setData(beforeData);
					// exchange the columns					
					for(int i=0;i<columnTableViewer.getTable().getColumnCount();i++){
						String beforeItem = before.getText(i);
						Image beforeImage = before.getImage(i);
						before.setText(i, item.getText(i));
						before.setImage(i, item.getImage(i));
						item.setText(i, beforeItem);
						item.setImage(i, beforeImage);
					}
					columnTableViewer.setSelection(new StructuredSelection(before.getData()));
					columnTableViewer.getTable().update();
				}			
			}			
		});
		
		Composite buttonComp = toolkit.createComposite(columnComp, SWT.NONE);
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 3;
		buttonComp.setLayout(gridLayout_3);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.paintBordersFor(buttonComp);
		final Button addColumnBtn = toolkit.createButton(buttonComp, "新增字段", SWT.NONE);
		addColumnBtn.setLayoutData(new GridData(80, 25));
		addColumnBtn.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {	
				
			}

			// Opens CreateColumnDialog and inserts the returned node just before the first child
			// that is not a column. If every child is a column, or there are none, the node is
			// appended instead.
			public void widgetSelected(SelectionEvent e) {
				if(tableNode == null){
					return;
				}
				CreateColumnDialog dialog = 
					new CreateColumnDialog(addColumnBtn.getShell(), "");
				if((dialog.open() == dialog.OK)&&(dialog.getResult() != null)){
					XMLNode columnNode = (XMLNode)dialog.getResult()[0];
					//在最后面的<op>之前插入
					XMLNode node = null;
					// Example: children [column a, column b, op x] put the new node at index 2,
					// before op x.
					for(int i=0; i<tableNode.getChilds().size();i++){
						node = (XMLNode)tableNode.getChilds().get(i);						
						if("column".equals(node.getNodeName())){
							continue;
						}else{
							tableNode.add(columnNode, i);//add columns after the last column, and before first op	
							break;
						}						
					}
					if(tableNode.getChilds().indexOf(columnNode) < 0)
						tableNode.add(columnNode);
					// Reports the new node to the listener as an add, then rebuilds both viewers
					// so the new row appears in child order.
					SaveWFCommand swc = new SaveWFCommand(columnNode, "*", "add");
					listener.executeCommand(swc);
					populateViewers();
				}
			}			
		});
		
		final Button deleteColumnBtn = toolkit.createButton(buttonComp, "删除字段", SWT.NONE);
		deleteColumnBtn.setLayoutData(new GridData(80, 25));
		deleteColumnBtn.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {	
				
			}

			// After confirmation, removes every selected column node from the table node and from
			// the viewer. It then sends one SaveWFCommand holding the whole array with "delete".
			public void widgetSelected(SelectionEvent e) {
				if(tableNode == null){
					return;
				}
				if(columnTableViewer.getTable().getSelection().length > 0){
					boolean flag = MessageDialog.openConfirm(deleteColumnBtn.getShell(), 
							"删除字段","定义列操作是否正确？");
				if(flag){							
						TableItem[] selectedItems = columnTableViewer.getTable().getSelection();
						XMLNode[] nodes = new XMLNode[selectedItems.length];
						for(int i=0;i<nodes.length;i++){
							nodes[i] = ((XMLNode)selectedItems[i].getData());
							tableNode.remove(nodes[i]);
						}
						columnTableViewer.remove(nodes);
					SaveWFCommand swc = new SaveWFCommand(nodes, "*", "delete");
					listener.executeCommand(swc);
					}
				}
			}			
		});		
		final Button modifyColumnBtn = toolkit.createButton(buttonComp, "修改", SWT.NONE);
		// Hidden button; nothing attaches a handler to it.
		modifyColumnBtn.setVisible(false);
		
		// Created without EXPANDED, so the condition section starts collapsed.
		Section rltConditionSection = toolkit.createSection(rightComp, Section.DESCRIPTION | ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR | ExpandableComposite.COMPACT);
		rltConditionSection.setDescription("联合表组关联条件定义");
		rltConditionSection.setText("关联条件定义");
		rltConditionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));		
		rltConditionSection.addExpansionListener(new IExpansionListener(){
			public void expansionStateChanged(ExpansionEvent e) {
				
			}

			// e.data holds the new state. Collapsing gives the section no vertical grab, and
			// expanding lets it take spare height.
			public void expansionStateChanging(ExpansionEvent e) {
				if(Boolean.FALSE.equals(e.data)){
					rltConditionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				}else{
					rltConditionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				}
				rightComp.update();		
			}			
		});
		
		Composite rltConditionComp = toolkit.createComposite(rltConditionSection, SWT.NONE);
		rltConditionComp.setLayout(new FillLayout());
		toolkit.paintBordersFor(rltConditionComp);
		rltConditionSection.setClient(rltConditionComp);	
		rltTableViewer = new TableViewer(rltConditionComp, SWT.FULL_SELECTION | SWT.BORDER);
		rltTableViewer.setLabelProvider(new RltTableLabelProvider(this));
		rltTableViewer.setContentProvider(new RltContentProvider());
		rltTable = rltTableViewer.getTable();
		rltTable.setHeaderVisible(true);
		rltTable.setLinesVisible(true);
		toolkit.adapt(rltTable, true, true);		
		rltTableViewer.setColumnProperties(this.rltProperty);
		TableColumn rltTableColumn = new TableColumn(rltTable, SWT.NONE);
		rltTableColumn.setWidth(200);
		rltTableColumn.setText("联合表ID");
		TableColumn rltTableColumn_1 = new TableColumn(rltTable, SWT.NONE);
		rltTableColumn_1.setWidth(300);
		rltTableColumn_1.setText("关联条件");
		// Only the condition column has an editor; the refId slot is null, matching
		// RltCellModifier.
		CellEditor[] rltCellEditors = new CellEditor[rltProperty.length];
		rltCellEditors[0] = null;
		rltCellEditors[1] = new TableTextCellEditor(rltTableViewer, 1);
		rltTableViewer.setCellEditors(rltCellEditors);
		rltTableViewer.setCellModifier(new RltCellModifier());
		
		tableForm.setText("单表模型");
	}
	
/**
 * Disposes of the operating system resources associated with
 * this widget and its children.  This widget and its children
 * are not usable after this method has been sent.
 *
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */

public void dispose () {
	super.dispose ();
}

/**
 * Checks that this class can be subclassed.
 * <p>
 * The SWT class library is intended to be subclassed 
 * only at specific, controlled points (most notably,
 * <code>Composite</code> and <code>Canvas</code> when
 * implementing new widgets). This method enforces this
 * rule unless it is overridden.
 * </p><p>
 * <em>IMPORTANT:</em> By providing an implementation of this
 * method that allows a subclass of a class which does not 
 * normally allow subclassing to be created, the implementer
 * agrees to be fully responsible for the fact that any such 
 * subclass will likely fail between SWT releases and will be
 * strongly dependent on the specific platform.
 * </p>
 * 
 * @exception SWTException <ul>
 *    <li>ERROR_INVALID_SUBCLASS - if this class is not an allowed subclass</li>
 * </ul>
 * 
 * @see Widget
 * @see Canvas
 * @see Composite
 */
protected void checkSubclass () {
	//  to allow subclassing (ie. table view editor)
}

/**
 * Binds a table model and fills every view from it. The text fields come from its attributes, the
 * two tables from populateViewers, and the operation tree from a clone of the referenced business
 * node, expanded two levels. Any exception is printed and the remaining steps are skipped. For
 * example, getBizNode returns null when the refBiz file cannot be read, so clone() throws and the
 * tree is not filled.
 */
public void setTableNode(XMLNode node){
	// Stored first, so the field modify listeners fired by the setText calls below write into this
	// node. A missing extendedClass or refBiz attribute can be written back as an empty string
	// this way.
	this.tableNode = node;
	try{
		String logicId = node.getAttrValue("id");
		if(logicId == null){
			logicId = "";
		}
		this.logicTableNameField.setText(logicId);
		
		String descName = 
			node.getAttrValue("name");
		if(descName == null){
			descName = "";
		}
		CNNameField.setText(descName);
		
		String tableName = 
			node.getAttrValue("tableName");
		if(tableName == null){
			tableName = "";
		}
		tableNameField.setText(tableName);
		
		String WFFlag = 
			node.getAttrValue("WFFlag");
		// Only a case-insensitive "true" selects the box; other values leave its current state as
		// it is.
		if("true".equalsIgnoreCase(WFFlag)){
			WFFlagBtn.setSelection(true);
		}
		
		String className = node.getAttrValue("extendedClass");
		if(className == null){
			className = "";
		}
		classNameField.setText(className);
		
		String refBiz = node.getAttrValue("refBiz");
		if(refBiz == null){
			refBiz = "";
		}
		bizIdField.setText(refBiz);
		
		populateViewers();
		XMLNode bizNode = getBizNode();	
		// Level 1 holds the EMPBusinessLogic node, so expanding to level 2 shows its operations.
		opTreeViewer.setInput(bizNode.clone());
		opTreeViewer.expandToLevel(2);
	}catch(Exception e){
		e.printStackTrace();
	}
}

/**
 * Splits the node's children by name, ignoring case, into column nodes and relatedCondition nodes
 * and hands each Vector to its viewer. Op and other children appear in neither table. Rows follow
 * child order, so Up and Dw moves survive a rebuild. tableNode must be set first.
 */
final void populateViewers(){
	Vector childs = tableNode.getChilds();
	Vector columns = new Vector();
	Vector conditions = new Vector();
	XMLNode node = null;
	for(int i = 0; i < childs.size(); i ++){
		node = (XMLNode)childs.elementAt(i);
		if("column".equalsIgnoreCase(node.getNodeName())){
			columns.add(node);
		}
		if("relatedCondition".equalsIgnoreCase(node.getNodeName())){
			conditions.add(node);
		}
	}
	columnTableViewer.setInput(columns);
	rltTableViewer.setInput(conditions);
}

/**
 * Loads the business file named by refBiz. Under the web content path from the project settings,
 * it takes the first subfolder of WEB-INF/bizs, then its operations folder, and parses refBiz +
 * ".xml" there. Any failure returns null. bizId is set from refBiz before the load starts.
 */
public XMLNode getBizNode(){
	try{
		String refBiz = tableNode.getAttrValue("refBiz");
		bizId = refBiz;
		XMLNode prjSettingsNode = IDEContent.getSettingNode(project, 35);
		IDEProjectSettings prjSettings = new IDEProjectSettings(prjSettingsNode);
		IFolder folder = project.getFolder(prjSettings.getWebContentPath() + "/WEB-INF/bizs");
		// The loop stops at the first subfolder found. If WEB-INF/bizs has no subfolder,
		// operations is looked for directly under bizs.
		for(int i = 0; i < folder.members().length; i ++){
			if(folder.members()[i] instanceof IFolder){
				folder = (IFolder)folder.members()[i];
				break;
			}
		}
		
		folder = folder.getFolder("operations");

		// A null refBiz gives the file name "null.xml".
		IFile file = folder.getFile(refBiz + ".xml");
		
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		XMLNode bizNode = (XMLNode)xmlLoader.loadXMLContent(file.getContents());			
		return bizNode;
	}catch(Exception e1){
		return null;
	}
}

}
