/*
 * Shows the Field children of a TableModel node in a tree and edits the selected field's
 * attributes in place on its XMLNode. The constructor reads a tag profile from the project's
 * designFiles/commons/modelTagProfile.xml. It then builds the tree, the basic attribute widgets
 * and a StackLayout of extended-property panels keyed by JSPTag id. On each tree selection the
 * attribute listeners are detached, the widgets are refilled from the node and the listeners are
 * reattached. Every listener then writes straight into the shared selectNode.
 * setDefaultPkGenerators fills the primary-key generator combo from a separate service node.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class FieldEditorPage extends Composite 
{
	/**
	 * Basic-attribute widgets. They are filled from selectNode on selection, and their listeners
	 * write edits back to the same node.
	 */
	private CCombo jspTagCombo;
	private Text lengthText;
	private CCombo pkCombo;
	private Text columnTypeText;
	private Text dbColumnText;
	private Text cnNameText;
	
	private Text idText;
	/**
	 * The viewer's input is the root node passed to the constructor. Its content provider shows
	 * that root's TableModel child and, under it, the Field nodes.
	 */
	TreeViewer fieldsTreeViewer;
	Tree fieldsTree;
	Button pkCheckBox;
	Button nullCheckBox;
	Button encryptCheckBox;
	
	/**
	 * Not read or written anywhere in this class.
	 */
	private Composite extendComp;

	/**
	 * Labels a TableModel node by its id and a Field node as "cnname ( id )". For example, cnname
	 * "Amount" and id "amt" give "Amount ( amt )". Other elements fall back to LabelProvider.
	 */
	static class TreeLabelProvider extends LabelProvider
	{
		final FieldEditorPage page;
			
		TreeLabelProvider(FieldEditorPage page){
		
			this.page = page;
		}
		
		public String getText(Object element)
		{
			if(element instanceof XMLNode)
			{
				XMLNode xmlNode = (XMLNode) element;
				if("TableModel".equals(xmlNode.getNodeName()))
				{
					return xmlNode.getAttrValue("id");
				}
				else if("Field".equals(xmlNode.getNodeName())){
					return new StringBuffer().append(xmlNode.getAttrValue("cnname"))
											.append(" ( ")
											.append(xmlNode.getAttrValue("id"))
											.append(" )").toString();
				}
		
			}
			return super.getText(element);
		}
		
		/**
		 * Field icons are chosen in priority order. isPK "true" wins over canBeNull "false", which
		 * wins over the plain field icon. This is why the checkbox listeners refresh the viewer
		 * after changing those attributes.
		 */
		public Image getImage(Object element){

			if(element instanceof XMLNode){
				XMLNode xmlNode = (XMLNode) element;

				if("TableModel".equals(xmlNode.getNodeName())){

					return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
							"icons/tablemodel/table.gif");
				}

				else if("Field".equals(xmlNode.getNodeName())){

					if("true".equals(xmlNode.getAttrValue("isPK"))){
						return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
						"icons/tablemodel/pk.png");
					}else if("false".equals(xmlNode.getAttrValue("canBeNull"))){
						return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
						"icons/tablemodel/notnull.png");	
					}else{
						return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
								"icons/tablemodel/field.png");
					}
				}
			}

			return super.getImage(element);
		}


	}
	/**
	 * Gives the tree its two levels: root, then TableModel, then the Field children. getParent
	 * always returns null, so the viewer cannot walk upward from an element.
	 */
	class TreeContentProvider implements IStructuredContentProvider,ITreeContentProvider{

		/**
		 * A TableModel node yields only its children named "Field", in document order, and skips
		 * any other child. Any other XMLNode, such as the root input, yields a one-element array
		 * holding its TableModel child. Non-XMLNode input yields null.
		 */
		public Object[] getChildren(Object parentElement) {

			if(parentElement instanceof XMLNode){
				XMLNode xmlNode = (XMLNode) parentElement;

				String rootNodeName = xmlNode.getNodeName();
				if("TableModel".equals(xmlNode.getNodeName())){
					List list = new ArrayList();
					for(int i = 0;i < xmlNode.getChilds().size();i++)
					{
						XMLNode fieldNode = (XMLNode) xmlNode.getChilds().elementAt(i);

						if("Field".equals(fieldNode.getNodeName()))
							list.add(fieldNode);
					}
					return list.toArray();
				}
				else if(rootNodeName.equals(xmlNode.getNodeName())){
					return new Object[]{xmlNode.getChild("TableModel")};
				}
			}
			return null;
		}

		/**
		 * The viewer input is the root node, so the top-level element is that root's TableModel
		 * child.
		 */
		public Object[] getElements(Object inputElement)
		{
			return getChildren(inputElement);
		}

		public Object getParent(Object element)
		{
			return null;
		}

		/**
		 * Every XMLNode except a Field reports children, so only TableModel and root nodes show an
		 * expand arrow.
		 */
		public boolean hasChildren(Object element)
		{
			if(element instanceof XMLNode)
			{
				if(!"Field".equals(((XMLNode)element).getNodeName()))
					return true;
				else
					return false;
			}
			return false;
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * 表单工具包
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	/**
	 * The root node whose TableModel child holds the fields. The delete button and the tree input
	 * both use it.
	 */
	private XMLNode modelNode = null;
	
	/**
	 * The field currently selected in the tree. Every attribute listener writes into it. It is
	 * null or the TableModel node only while the widgets are disabled and their listeners are
	 * detached.
	 */
	XMLNode selectNode = null;
	/**
	 * Generator ids gathered by setDefaultPkGenerators. The list is never cleared, so it grows
	 * with each call.
	 */
	private List pkGenerators = new ArrayList();

	private EditorProfile modelTagProfile = null;
	private ElementCatalog tagCataLog = null;
	/**
	 * Maps each JSPTag id from the profile to its ExtendPropComp. The key "top" holds the empty
	 * panel, which is built with a null element.
	 */
	private Map compMap;
	private Composite stackComp;
	private StackLayout stackLayout;
	IProject project = null;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public FieldEditorPage(XMLNode modelNode,IProject prj,Composite parent, int style) {
		// The instance-field listeners declared further down are initialized before this body
		// runs. They therefore already exist when addTreeListener and the selection callbacks use
		// them.
		super(parent, style);
		this.modelNode = modelNode;
		
		project = prj;
		//load modelTagProfile.xml
		XMLLoader loader = new XMLLoader();
		loader.addObjectMaker(new ProfileObjectMaker());
		try {
			String profilePath = new StringBuffer().append(prj.getLocation())
							.append("/designFiles/commons/modelTagProfile.xml").toString();
			// A missing or unreadable profile is ignored here. modelTagProfile then stays null,
			// the JSPTag combo gets no items, and only the "top" panel exists.
			modelTagProfile = (EditorProfile)loader.loadXMLFile(profilePath);
		} catch (Exception ex) {

		}

		
		setLayout(new FillLayout());

		final Color foregroundColor = new Color(null, new RGB(60, 120, 210));
		
		final ScrolledForm fieldsForm = toolkit.createScrolledForm(this);

		final Composite body = fieldsForm.getBody();
		// The body has three equal columns. The field tree takes one of them and the attribute
		// area spans the other two.
		final GridLayout gridLayout = new GridLayout(3, true);
		body.setLayout(gridLayout);
		toolkit.paintBordersFor(body);

		final Section fieldsSection = toolkit.createSection(body, Section.DESCRIPTION | Section.TITLE_BAR | Section.COMPACT);
		fieldsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		fieldsSection.setText("字段定义列表");

		final Composite fieldsComp = toolkit.createComposite(fieldsSection, SWT.NONE);
		fieldsComp.setLayout(new GridLayout(1, true));
		toolkit.paintBordersFor(fieldsComp);
		fieldsSection.setClient(fieldsComp);

		fieldsTreeViewer = new TreeViewer(fieldsComp, SWT.NONE);
		fieldsTreeViewer.setLabelProvider(new TreeLabelProvider(this));
		fieldsTreeViewer.setContentProvider(new TreeContentProvider());
		fieldsTreeViewer.setInput(this.modelNode);
		// Level 2 opens the TableModel node, so the Field rows are visible without a click.
		fieldsTreeViewer.expandToLevel(2);
		fieldsTree = fieldsTreeViewer.getTree();
		fieldsTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.adapt(fieldsTree, true, true);
		toolkit.adapt(fieldsComp, true, true);

		final Composite buttonComp = toolkit.createComposite(fieldsComp, SWT.NONE);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		final GridLayout buttonGridLayout = new GridLayout(4, true);
		buttonComp.setLayout(buttonGridLayout);
		toolkit.paintBordersFor(buttonComp);
		
		//字段同步按钮
		final Button addButton = toolkit.createButton(buttonComp, "同步", SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				
				// The viewer is refreshed after open returns, so any change the dialog made to
				// modelNode shows in the tree.
				TableSynchDialog synchDialog = new TableSynchDialog(addButton.getShell(),project,modelNode);
				
				synchDialog.open();
				fieldsTreeViewer.refresh();
				
				super.widgetSelected(e);
			}
		});
		
		//删除字段按钮
		final Button deleteButton = toolkit.createButton(buttonComp, "删除", SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selections = (IStructuredSelection) fieldsTreeViewer.getSelection();
				XMLNode sFields = (XMLNode) selections.getFirstElement();
				if (sFields == null)
					return;

				boolean ret = MessageDialog.openConfirm(fieldsTree.getShell(), "确认删除", new StringBuffer()
						.append("确定要删除模型字段[").append(sFields.getAttrValue("id")).append("]吗？")
								.toString());
				if (!ret)
					return;

				// The node is removed from the TableModel child of modelNode. The confirmation
				// text above shows the field's id attribute.
				modelNode.getChild("TableModel").remove(sFields);
				fieldsTreeViewer.refresh();

				super.widgetSelected(e);
			}
			
		});
		
		//上移字段按钮
		final Button upButton = toolkit.createButton(buttonComp, "上移", SWT.NONE);
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fieldsTreeViewer.getSelection();
				XMLNode sNode = (XMLNode) selection.getFirstElement();
				// moveChildNode ignores a null selection and does nothing when no same-named
				// sibling lies in that direction. Pressing up on the first field therefore leaves
				// the order as it is.
				moveChildNode(sNode, -1);
				fieldsTreeViewer.refresh();
				super.widgetSelected(e);
			}
		});
		
		//下移字段按钮
		final Button downButton = toolkit.createButton(buttonComp, "下移", SWT.NONE);
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				IStructuredSelection selection = (IStructuredSelection) fieldsTreeViewer.getSelection();
				XMLNode sNode = (XMLNode) selection.getFirstElement();
				moveChildNode(sNode, 1);
				fieldsTreeViewer.refresh();
				super.widgetSelected(e);
			}
		});

		//创建包含字段属性Comp的Composite
		final Composite attributesComp = toolkit.createComposite(body, SWT.NONE);
		attributesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		final GridLayout gridLayoutAttr = new GridLayout(1, true);
		gridLayoutAttr.marginHeight = 0;
		attributesComp.setLayout(gridLayoutAttr);
		toolkit.paintBordersFor(attributesComp);

		final Section attributesSection = toolkit.createSection(attributesComp, Section.DESCRIPTION | Section.TITLE_BAR | Section.COMPACT);
		attributesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		attributesSection.setText("字段基本属性");

		final Composite attrComp = toolkit.createComposite(attributesSection, SWT.NONE);
		attrComp.setLayout(new GridLayout(3, false));
		toolkit.paintBordersFor(attrComp);
		attributesSection.setClient(attrComp);
		
		//模型字段id
		final Label idLabel = toolkit.createLabel(attrComp, "模型字段ID：", SWT.NONE);
		idLabel.setLayoutData(createLabelGridData());
		idLabel.setForeground(foregroundColor);

		idText = toolkit.createText(attrComp, null, SWT.NONE);
		idText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2, 1));
		
		//模型字段中文名称
		final Label cnNameLabel = toolkit.createLabel(attrComp, "中文名称：", SWT.NONE);
		cnNameLabel.setLayoutData(createLabelGridData());
		cnNameLabel.setForeground(foregroundColor);

		cnNameText = toolkit.createText(attrComp, null, SWT.NONE);
		cnNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2, 1));
		
		//模型字段对应的物理字段名称,不可编辑
		final Label dbColumnLabel = toolkit.createLabel(attrComp, "物理字段名：", SWT.NONE);
		dbColumnLabel.setLayoutData(createLabelGridData());
		dbColumnLabel.setForeground(foregroundColor);

		dbColumnText = toolkit.createText(attrComp, null, SWT.NONE);
		dbColumnText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2, 1));
		// The physical column name is shown only. setEnable never makes it editable, and no
		// listener writes it back.
		dbColumnText.setEditable(false);
		dbColumnText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));

		//模型字段的JDBCType
		final Label columnTypeLabel = toolkit.createLabel(attrComp, "字段类型：", SWT.NONE);
		columnTypeLabel.setLayoutData(createLabelGridData());
		columnTypeLabel.setForeground(foregroundColor);
		
		columnTypeText = toolkit.createText(attrComp, null, SWT.NONE);
		columnTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2, 1));
		
		//模型字段长度
		final Label lengthLabel = toolkit.createLabel(attrComp, "字段长度：", SWT.NONE);
		lengthLabel.setLayoutData(createLabelGridData());
		lengthLabel.setForeground(foregroundColor);
		
		lengthText = toolkit.createText(attrComp, null, SWT.NONE);
		lengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2, 1));
		
		//是否加密
		encryptCheckBox = toolkit.createButton(attrComp, "该字段加密", SWT.CHECK);
		encryptCheckBox.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
			"icons/tablemodel/pk.png"));
		GridData gd_encryptCheckBox = new GridData(SWT.LEFT, SWT.CENTER, false, false,3, 1);
		gd_encryptCheckBox.heightHint = 20;
		encryptCheckBox.setLayoutData(gd_encryptCheckBox);
		
		//是否允许空值
		nullCheckBox = toolkit.createButton(attrComp, "该字段不允许空值", SWT.CHECK);
		nullCheckBox.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
				"icons/tablemodel/notnull.png"));
		GridData gd_nullCheckBox = new GridData(SWT.LEFT, SWT.CENTER, false, false,3, 1); 
		gd_nullCheckBox.heightHint = 20;
		nullCheckBox.setLayoutData(gd_nullCheckBox);
		
		//是否是主键
		pkCheckBox = toolkit.createButton(attrComp, "该字段应用主键约束", SWT.CHECK);
		pkCheckBox.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
			"icons/tablemodel/pk.png"));
		GridData gd_pkCheckBox = new GridData(SWT.LEFT, SWT.CENTER, false, false,3, 1);
		gd_pkCheckBox.heightHint = 20;
		pkCheckBox.setLayoutData(gd_pkCheckBox);
		
		
		//创建主键生成器组合框
		final Label pkLabel = toolkit.createLabel(attrComp, "主键生成器：", SWT.NONE);
		pkLabel.setLayoutData(createLabelGridData());
		pkLabel.setForeground(foregroundColor);
		
		// Enabled only while pkCheckBox is checked; see resetPkText.
		pkCombo = new CCombo(attrComp, SWT.NONE);
		pkCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,1, 1));
		toolkit.adapt(pkCombo, true, true);
		
		//定义Section，用于容纳字段扩展属性
		final Section extendedSection = toolkit.createSection(attributesComp, Section.DESCRIPTION | Section.TITLE_BAR | Section.COMPACT);
		extendedSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		extendedSection.setText("字段扩展属性");
		//定义组合框用于容纳具体的字段属性编辑组件
		final Composite extComp = toolkit.createComposite(extendedSection, SWT.NONE);
		final GridLayout gridLayoutExt = new GridLayout(2, false);
		extComp.setLayout(gridLayoutExt);
		extendedSection.setClient(extComp);
		toolkit.paintBordersFor(extComp);

		final Label jspTagLabel = toolkit.createLabel(extComp, "JSPTag：", SWT.NONE);
		jspTagLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		jspTagLabel.setForeground(foregroundColor);

		jspTagCombo = new CCombo(extComp, SWT.NONE);

		jspTagCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Read-only, so the text can only become one of the tag ids added from the profile, or
		// whatever the selection handler sets.
		jspTagCombo.setEditable(false);

		/****以下定义可以显示具体属性编辑组件的组合框*******/
		Composite comp = new Composite(extComp,SWT.NONE);
		comp.setLayout(new FillLayout());

		GridData tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		comp.setLayoutData(tableGrid);
		// StackLayout 布局，根据选择的不同JspTag，显示具体的扩展属性编辑组件
		stackComp = new Composite(comp, SWT.NONE);
		stackLayout = new StackLayout();
		stackComp.setLayout(stackLayout);
		Vector elements = new Vector();
		if (modelTagProfile != null) {
			tagCataLog = modelTagProfile.getElementCatalog("JspTagConfigure");
			elements = tagCataLog.getElements();
		}
		compMap = new HashMap();
		// The "top" panel, built with no element, is shown when no field or no known tag is
		// selected. Tag ids that are null or blank get neither a combo entry nor a panel.
		ExtendPropComp topComp = new ExtendPropComp(stackComp,SWT.NONE,null,prj);
		// Registered before the loop so that setEnable(false) and unknown tags can always find a
		// panel under "top".
		compMap.put("top",topComp);
		for (int i = 0; i < elements.size(); i++) {
			Element element = (Element) elements.get(i);
			String id = element.getElementName();
			if (id == null || id.trim().length() == 0)
				continue;
			jspTagCombo.add(id);
			ExtendPropComp propComp = new ExtendPropComp(stackComp,SWT.NONE,element,prj);
			compMap.put(id,propComp);
		}
		
		toolkit.adapt(jspTagCombo, true, true);
	
        /********属性扩展显示的Composite定义结束*************/
		
		fieldsForm.setText("字段定义");

		// Starts with every widget blank, disabled and grey, and the "top" panel in front, until a
		// field is selected.
		setEnable(false);
		addTreeListener();
		
	}
	//根据pkCheckBox的选中状态，设置主键生成器组合框
	final void resetPkText(){
		boolean isSelected = pkCheckBox.getSelection();
		
		if(isSelected)
		{
			pkCombo.setEnabled(true);
			pkCombo.setBackground(pkCombo.getParent().getBackground());
		}
		else{
			pkCombo.setText("");
			pkCombo.setEnabled(false);
			pkCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		}
	}

	private GridData createLabelGridData() {
		// Labels take one grid column. The matching text fields span the other two of attrComp's
		// three columns.
		final GridData labelGridData = new GridData(SWT.FILL, SWT.CENTER, false, false,1, 1);
		labelGridData.heightHint = 15;
		labelGridData.verticalIndent = 4;
		return labelGridData;
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Blanks every widget and then either enables them with the parent background, or disables
	 * them in grey and brings the "top" panel to the front. With flag true, the three checkboxes
	 * are also checked until the selection handler overwrites them. dbColumnText is blanked but
	 * its editability is never changed here.
	 */
	private void setEnable(boolean flag) {

		idText.setText("");
		idText.setEditable(flag);
		
		cnNameText.setText("");
		cnNameText.setEditable(flag);

		dbColumnText.setText("");
		
		columnTypeText.setText("");
		columnTypeText.setEditable(flag);
	
		
		lengthText.setText("");
		lengthText.setEditable(flag);
		
		pkCheckBox.setSelection(flag);
		pkCheckBox.setEnabled(flag);
		
		pkCombo.setText("");
		pkCombo.setEnabled(flag);
		
		encryptCheckBox.setSelection(flag);
		encryptCheckBox.setEnabled(flag);
		
		nullCheckBox.setSelection(flag);
		nullCheckBox.setEnabled(flag);
		
		jspTagCombo.setText("");
		jspTagCombo.setEnabled(flag);
		
	
		if(flag){
			Color bgColor = idText.getParent().getBackground();
			idText.setBackground(bgColor);
			cnNameText.setBackground(bgColor);
			columnTypeText.setBackground(bgColor);
			lengthText.setBackground(bgColor);
			jspTagCombo.setBackground(bgColor);
			pkCombo.setBackground(bgColor);
		}
		else{
			idText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			cnNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			columnTypeText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			lengthText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			jspTagCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			
			stackLayout.topControl = (Composite)compMap.get("top");
			stackComp.layout();
			
			pkCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		}
		
	
	}
	
	//添加对基本属性的监听
	private void addListener4Attribute(){
		
		//对id字段修改的监听
		idText.addModifyListener(idTextListener);
	
		//对中文名称字段修改的监听
		cnNameText.addModifyListener(cnNameTextListener);
		
		columnTypeText.addModifyListener(columnTypeListener);
		
		lengthText.addModifyListener(lengthTextListener);
		
		pkCheckBox.addSelectionListener(pkCheckBoxListener);
	
		nullCheckBox.addSelectionListener(nullCheckBoxListener);
	
		
		pkCombo.addModifyListener(pkTextListener);
		
		encryptCheckBox.addSelectionListener(encryptCheckBoxListener);
	}
	
	/**
	 * Must run before the widgets are refilled from a new node. Otherwise the setText calls would
	 * fire the modify listeners and write the old node's values into the new one.
	 */
	private void removeListener4Attribute(){
		//对id字段修改的监听
		idText.removeModifyListener(idTextListener);
		//对中文名称字段修改的监听
		cnNameText.removeModifyListener(cnNameTextListener);
		columnTypeText.removeModifyListener(columnTypeListener);
		lengthText.removeModifyListener(lengthTextListener);
		pkCheckBox.removeSelectionListener(pkCheckBoxListener);
		nullCheckBox.removeSelectionListener(nullCheckBoxListener);
		
		pkCombo.removeModifyListener(pkTextListener);
		
		encryptCheckBox.removeSelectionListener(encryptCheckBoxListener);
	}

	private void addTreeListener() {
		
		fieldsTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				
				// Detaching first also makes setEnable's clearing of the widgets below harmless,
				// since no attribute listener is attached to copy the blanks into a node.
				removeListener4Attribute();
				
				IStructuredSelection selection = (IStructuredSelection) fieldsTreeViewer.getSelection();

				selectNode = (XMLNode) selection.getFirstElement();
				// Selecting the TableModel row, or clearing the selection, leaves the editor
				// disabled with no listeners attached.
				if (selectNode == null || "TableModel".equals(selectNode.getNodeName())) {
					setEnable(false);
					return;
				}
				setEnable(true);
				
				// Attached before the JSPTag text is set below. Setting that text then goes
				// through jspTagComboListener, which binds and shows the panel for the tag.
				jspTagCombo.addModifyListener(jspTagComboListener);
				
				final String fieldId = selectNode.getAttrValue("id");
				final String cnname = selectNode.getAttrValue("cnname");
				final String dbColumnName = selectNode.getAttrValue("columnName");
				final String fieldType = selectNode.getAttrValue("JDBCType");
				final String length = selectNode.getAttrValue("length");
				final String isPK = selectNode.getAttrValue("isPK");
				final String isCanBeNull = selectNode.getAttrValue("canBeNull");
				final String jspTag = selectNode.getAttrValue("JSPTag");
				final String pkGenerator = selectNode.getAttrValue("pkGenerator");
				final String isEncrypted = selectNode.getAttrValue("isEncrypted");
			
				if (fieldId == null)
					idText.setText("");
				else
					idText.setText(fieldId);

				if (cnname == null)
					cnNameText.setText("");
				else
					cnNameText.setText(cnname);
				
				if(dbColumnName == null)
					dbColumnText.setText("");
				else
					dbColumnText.setText(dbColumnName);
				
				if(fieldType == null)
					columnTypeText.setText("");
				else
					columnTypeText.setText(fieldType);
				
				if(length == null)
					lengthText.setText("");
				else
					lengthText.setText(length);
				
				if("true".equals(isPK))
					pkCheckBox.setSelection(true);
				else
					pkCheckBox.setSelection(false);
				
				// Run before the generator is filled, so a non-key field has its combo disabled
				// and greyed even when the node carries a pkGenerator value.
				resetPkText();
				
				if(pkGenerator == null)
					pkCombo.setText("");
				else
					pkCombo.setText(pkGenerator);
				
				if("true".equals(isEncrypted))
					encryptCheckBox.setSelection(true);
				else
					encryptCheckBox.setSelection(false);
				
				// The checkbox means "not null" and is the inverse of canBeNull. Only the exact
				// value "true" leaves it unchecked. A missing canBeNull attribute therefore shows
				// as checked.
				if("true".equals(isCanBeNull))
					nullCheckBox.setSelection(false);
				else
					nullCheckBox.setSelection(true);
				
				if(jspTag == null)
					jspTagCombo.setText("");
				else
				{
					// An empty or missing JSPTag leaves the stack as setEnable left it, with "top"
					// in front.
					jspTagCombo.setText(jspTag);
					// Fills the tag's panel from the node. A JSPTag that names no tag of the
					// profile gets the empty "top" panel.
					ExtendPropComp comp = (ExtendPropComp)compMap.get(compMap.containsKey(jspTag) ? jspTag : "top");
					// compMap.get always finds a panel here because unknown tags fall back to
					// "top".
					comp.setValue4Attr(selectNode);
				}
					
				// Reattached only after every widget holds the node's values, so that later edits
				// by the user are what reach selectNode.
				addListener4Attribute();
			
			}
		});
	}

	private ModifyListener columnTypeListener = new ModifyListener(){
		public void modifyText(ModifyEvent e){
			
			// Stores the text as typed. Neither the type nor the length below is validated.
			selectNode.setAttrValue("JDBCType",columnTypeText.getText());
			
		}
	};
	
	private ModifyListener lengthTextListener = new ModifyListener(){
		public void modifyText(ModifyEvent e){
			
			selectNode.setAttrValue("length",lengthText.getText());
			
		}
	};
	
	private ModifyListener idTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) 
		{
			// The tree label shows id and cnname, so the viewer is refreshed on each keystroke to
			// keep the row text current.
			selectNode.setAttrValue("id",idText.getText());
			fieldsTreeViewer.refresh();
		}
		
	};
	private ModifyListener cnNameTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) 
		{
			selectNode.setAttrValue("cnname",cnNameText.getText());
			fieldsTreeViewer.refresh();
		}
		
	};
	private SelectionAdapter encryptCheckBoxListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e)
		{
			boolean isSelected = encryptCheckBox.getSelection();
			// Writes "true" or "false" explicitly, so an absent isEncrypted attribute becomes
			// present after the first click.
			if(isSelected)
				selectNode.setAttrValue("isEncrypted", "true");
			else
				selectNode.setAttrValue("isEncrypted", "false");
			
			fieldsTreeViewer.refresh();
			
			super.widgetSelected(e);
		}
	};
	
	
	private SelectionAdapter nullCheckBoxListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e)
		{
			boolean isSelected = nullCheckBox.getSelection();
			// Inverted mapping: checked stores canBeNull "false", unchecked stores "true". The
			// refresh then updates the not-null icon.
			if(isSelected)
				selectNode.setAttrValue("canBeNull", "false");
			else
				selectNode.setAttrValue("canBeNull", "true");
			
			fieldsTreeViewer.refresh();
			
			super.widgetSelected(e);
		}
	};
	
	
	private SelectionAdapter pkCheckBoxListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e)
		{
			boolean isSelected = pkCheckBox.getSelection();
			// The refresh afterwards changes the row icon, since isPK "true" takes priority in
			// TreeLabelProvider.getImage.
			if(isSelected)
				selectNode.setAttrValue("isPK", "true");
			else
				selectNode.setAttrValue("isPK", "false");
			
			resetPkText();
			
			fieldsTreeViewer.refresh();
			
			super.widgetSelected(e);
		}
	};
	/**
	 * Blank text returns early, so setEnable's clearing of the combo neither changes JSPTag nor
	 * switches panels.
	 */
	private ModifyListener jspTagComboListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
		
			// 先把上一个jsptag的属性去掉
			String tagText = jspTagCombo.getText();
			
			if(tagText == null || tagText.trim().length() <= 0) //如果该Tag不存在，退出
				return;
			
			if(selectNode == null)
				return;
			
			String oldTagText = selectNode.getAttrValue("JSPTag");
			// Switching tags empties the previous tag's panel widgets and blanks each of its
			// attribute keys on the node before storing the new JSPTag. For example, going from
			// tag A with keys {x, y} to B leaves x="" and y="" on the node. A null or unknown old
			// tag finds no panel, so nothing is blanked.
			if(!tagText.equals(oldTagText))
			{
			
				ExtendPropComp oldComp = (ExtendPropComp)compMap.get(oldTagText);
				if(oldComp != null)
				{
					Map attrMap = oldComp.getAttrMap();
					Iterator iter = attrMap.keySet().iterator();
					while(iter.hasNext()){
						String key = (String)iter.next();
						Widget widget = (Widget)attrMap.get(key);
						if(widget instanceof Text)
							((Text)widget).setText("");
						else if(widget instanceof Combo)
							((Combo)widget).setText("");
						selectNode.setAttrValue(key,"");
					}
				}
				selectNode.setAttrValue("JSPTag",tagText);
			}
			
			// The chosen tag's panel is bound to the current node and shown. A text that is none
			// of the ids added to the combo in the constructor shows the empty "top" panel.
			ExtendPropComp topComp = (ExtendPropComp)compMap.get(compMap.containsKey(tagText) ? tagText : "top");
			topComp.setFieldNode(selectNode);
			stackLayout.topControl = topComp;
			stackComp.layout();


		}
	};
	//添加主键生成器选择文本框的监听
	private ModifyListener pkTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			
			// Also receives the empty string from resetPkText when the key checkbox is unchecked.
			selectNode.setAttrValue("pkGenerator",pkCombo.getText());
			
		}};
	
	/*
	 * offset > 0 后移  offset < 0 前移
	 */
	final void moveChildNode(XMLNode child, int offset) {
		// The offset counts only siblings with the same node name as the child. Other kinds of
		// child are stepped over and keep their positions.
		if (child == null || child.getParent() == null || offset == 0)
			return;

		XMLNode parent = child.getParent();

		int pos = -1;
		// Found by equals, so the result depends on how XMLNode defines equality.
		for (int i = 0; i < parent.getChilds().size(); i++) {
			XMLNode cNode = (XMLNode) parent.getChilds().elementAt(i);
			if (cNode.equals(child)) {
				pos = i;
				break;
			}
		}
		
		//如果在自己的parent中没有找到节点，退出
		if (pos == -1)
			return;
		int target = -1;
		// Forward example: children [Field a, Index x, Field b], child a, offset 1. Then pos is 0,
		// x is skipped, b at index 2 takes the offset to zero, and target is 2.
		if (offset > 0) {
			for (int i = pos + 1; i < parent.getChilds().size(); i++) {
				XMLNode cNode = (XMLNode) parent.getChilds().elementAt(i);
				if (!cNode.getNodeName().equals(child.getNodeName()))
					continue;
				offset--;
				if (offset == 0) {
					target = i;
					break;
				}
			}
			
		} else {
			// Backward example: children [Field a, Index x, Field b], child b, offset -1. Then pos
			// is 2, x is skipped, a at index 0 brings the offset to zero, and target is 0.
			for (int i = pos - 1; i >= 0; i--) {
				XMLNode cNode = (XMLNode) parent.getChilds().elementAt(i);
				if (!cNode.getNodeName().equals(child.getNodeName()))
					continue;
				offset++;
				if (offset == 0) {
					target = i;
					break;
				}
			}
			
		}
		// When fewer same-named siblings exist than the offset asks for, nothing is moved.
		if (target == -1)
			return;
		
		
		// The child is removed first and then re-inserted at target, which was counted in the list
		// before the removal.
		parent.remove(child);
		parent.add(child, target);

	}
	
	/**
	 * 根据传进来的ServiceNode节点设置默认的主键生成器
	 */
	public void setDefaultPkGenerators(XMLNode serviceNode)
	{
		if(serviceNode == null)
			return;
		
		// Only direct PkGenerator children of the PkGeneratorSet node contribute ids, and
		// non-generator children are skipped. A missing service node or PkGeneratorSet leaves the
		// combo unchanged.
		XMLNode pkNode = serviceNode.findChild("PkGeneratorSet");

	
		if(pkNode == null)
			return;
		
		for(int i = 0;i < pkNode.getChilds().size();i++)
		{
			XMLNode aNode = (XMLNode)pkNode.getChilds().elementAt(i);
			if("PkGenerator".equals(aNode.getNodeName()))
			{
				pkGenerators.add(aNode.getAttrValue("id"));
			}
		}
		
		try{
			// Replaces the combo items with the whole accumulated list. Any text already shown in
			// the combo is not re-read into selectNode here.
			pkCombo.setItems((String[])pkGenerators.toArray(new String[0]));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	
}
