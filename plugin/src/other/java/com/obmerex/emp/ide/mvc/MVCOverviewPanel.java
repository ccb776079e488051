/*
 * Builds the form for editing one MVC definition node. The top part shows a read-only MVC id and
 * business component id with a button to choose the business component, plus a scrolling property
 * panel for the node's attributes. The bottom part shows the page list (MVCViewPanel) beside a
 * model-update panel, and an exception panel under them. init binds the project, file and node and
 * must run before the other methods, which all read those fields. Selecting a page loads the
 * business XML named by the node's bizId and passes it, with the selected view node, to
 * ModelUpdaterPanel.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.editor.XMLElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MVCOverviewPanel extends Composite {

	private IProject project;  //当前工程
	private XMLNode mvcNode;    //表现构件XML树
	private IFile mvcFile;  //表现构件文件    
	private Text bizIdField;
	private Text mvcIdField;
	private MVCViewPanel mvcViewPanel;   
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	private ExceptionHandlerPanel exceptionHandlerPanel;
	private ModelUpdaterPanel modelUpdaterPanel;

	/**
	 * Disposed by the listener registered first in the constructor, so it lives exactly as long as
	 * this composite.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Label modelUpdaterLabel = null;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public MVCOverviewPanel(Composite parent, int style) {
		super(parent, style);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		setLayout(new FillLayout());
		final Form form = toolkit.createForm(this);         //总体
		final Composite body = form.getBody();
		body.setLayout(new FillLayout());

		toolkit.paintBordersFor(body);                     //两大块:基本信息与页面定义
		final SashForm sashFormPanel = new SashForm(body, SWT.VERTICAL);
		toolkit.adapt(sashFormPanel, true, true);

		/**
		 * 上方:基本信息  和高级信息
		 */
		final SashForm sashFormLeft = new SashForm(sashFormPanel, SWT.NONE);
		sashFormLeft.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.adapt(sashFormLeft, true, true);

		/**
		 * 基本信息
		 */
		final Section basicSection = toolkit.createSection(sashFormLeft, Section.TITLE_BAR);  //基本信息
		basicSection.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		basicSection.setText("\u57fa\u672c\u4fe1\u606f");

		final Composite basicComposite = toolkit.createComposite(basicSection, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		basicComposite.setLayout(gridLayout);
		toolkit.paintBordersFor(basicComposite);
		basicSection.setClient(basicComposite);

		toolkit.createLabel(basicComposite, "\u8868\u73b0\u6784\u4ef6ID", SWT.NONE);    //基本信息的表现构件ID

		mvcIdField = toolkit.createText(basicComposite, null, SWT.NONE);
		// Both id fields are disabled; their text changes only through init and checkBizField.
		mvcIdField.setEnabled(false);
		mvcIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));      //不编辑

		toolkit.createLabel(basicComposite, "\u4e1a\u52a1\u6784\u4ef6ID", SWT.NONE);   
		//basicComposite   列为2的表格布局

		bizIdField = toolkit.createText(basicComposite, null, SWT.NONE);   //业务构件ID
		bizIdField.setEnabled(false);
		bizIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));   //不编辑
		// Empty filler for the first column of the two-column grid, so the button lines up under
		// the business id field.
		new Label(basicComposite, SWT.NONE);
		final Button bizButton = toolkit.createButton(basicComposite, "\u9009\u62e9\u4e1a\u52a1\u6784\u4ef6", SWT.NONE);
		//选择业务构件wiget的监听事件。
		bizButton.addSelectionListener(new SelectionAdapter() {   
			public void widgetSelected(final SelectionEvent e) {
				selectBiz();
			}
		});

		final Section advancedSection = toolkit.createSection(sashFormLeft, Section.TITLE_BAR);
		final GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		// Asks for a height of 300 pixels for the advanced section, while the sash weights below
		// still divide the space.
		gridData.heightHint = 300;
		advancedSection.setLayoutData(gridData);
		advancedSection.setText("\u9ad8\u7ea7\u4fe1\u606f");

		final ScrolledComposite advancedScroll = new ScrolledComposite(advancedSection, SWT.V_SCROLL);
		advancedScroll.setLayout(new FillLayout());
		toolkit.adapt(advancedScroll);
		advancedSection.setClient(advancedScroll);
		editorBeanPropertyPanel = new EditorBeanPropertyPanel(advancedScroll, SWT.BORDER);
		// The property panel is the scrolled content; the section's only client is the
		// ScrolledComposite.
		advancedScroll.setContent(editorBeanPropertyPanel);
		toolkit.adapt(editorBeanPropertyPanel);                    //这里是在高级信息下面再构建一个composite(editorBeanPropertyPanel)。

		/**
		 * 页面定义
		 */
		final SashForm sashFormRight = new SashForm(sashFormPanel, SWT.NONE);
		sashFormRight.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		sashFormRight.setOrientation(SWT.VERTICAL);

		/**
		 * 页面引用
		 */
		final Section viewSection = toolkit.createSection(sashFormRight, Section.TITLE_BAR);  
		viewSection.setText("\u9875\u9762\u5f15\u7528");

		final SashForm viewSash = new SashForm(viewSection, SWT.NONE);
		toolkit.adapt(viewSash, true, true);
		viewSection.setClient(viewSash);

		mvcViewPanel = new MVCViewPanel(viewSash, SWT.NONE);
		toolkit.adapt(mvcViewPanel);

		/**
		 * ModelUpdater定义
		 */
		final Composite modelUpdaterComposite = toolkit.createComposite(viewSash, SWT.NONE);
		final GridLayout gridLayout_2 = new GridLayout();
		modelUpdaterComposite.setLayout(gridLayout_2);
		toolkit.paintBordersFor(modelUpdaterComposite);

		modelUpdaterLabel = toolkit.createLabel(modelUpdaterComposite, "\u9875\u9762\u5411Context\u6a21\u578b\u66f4\u65b0\u5b9a\u4e49", SWT.NONE);
		modelUpdaterLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		modelUpdaterPanel = new ModelUpdaterPanel(modelUpdaterComposite, SWT.NONE);   //向Context更新定义
		modelUpdaterPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.adapt(modelUpdaterPanel);
		// Page list and model-update panel share the width equally.
		viewSash.setWeights(new int[] {1, 1});

		/**
		 * 异常管理
		 */
		toolkit.adapt(sashFormRight, true, true);
		final Section exceptionSection = toolkit.createSection(sashFormRight, Section.TITLE_BAR);
		exceptionSection.setText("\u5f02\u5e38\u7ba1\u7406");
		exceptionHandlerPanel = new ExceptionHandlerPanel(exceptionSection, SWT.NONE, null);
		toolkit.adapt(exceptionHandlerPanel);
		exceptionSection.setClient(exceptionHandlerPanel);
		// Top area gets one quarter of the height and the bottom three quarters; in the bottom
		// part the page area gets 5 of 7 parts and the exception section 2.
		sashFormPanel.setWeights(new int[] {1, 3});
		sashFormLeft.setWeights(new int[] {1, 1});
		sashFormRight.setWeights(new int[] {5, 2});
		form.setText("EMP MVC\u5b9a\u4e49");

		//选择页面引用列表中的页面时刷新模型更新定义
		mvcViewPanel.tree_1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				editModelUpdater();
			}
		});
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * 选择BIZ
	 */
	public void selectBiz(){
		// Confirmation is asked only when a business id is already shown; declining leaves
		// everything as it is.
		if(bizIdField.getText().length()!=0){
			boolean result = MessageDialog.openConfirm(null, "\u786e\u8ba4", "\u786e\u8ba4\u4fee\u6539\u4e1a\u52a1\u6784\u4ef6?\u73b0\u6709\u5b9a\u4e49\u5c06\u4e0d\u518d\u9002\u7528");
			if(!result){
				return;
			}
		}
		final SelectBizWizard wizard = new SelectBizWizard();
		wizard.setXMLNode(mvcNode);
		wizard.getXMLNode();
		// The field is refreshed from the node's bizId attribute, so it changes only if the node
		// now holds a different, non-empty bizId.
		checkBizField();
	}

	public void editModelUpdater(){
		try{
			// Throws when nothing is selected, and the empty catch then leaves the label and panel
			// unchanged.
			XMLNode view = (XMLNode)mvcViewPanel.tree_1.getSelection()[0].getData();   //选择列表里某一个页面
			modelUpdaterLabel.setText(new StringBuffer("\u9875\u9762[").append(view.getAttrValue("id")).append("]\u5411Context\u6a21\u578b\u66f4\u65b0\u5b9a\u4e49").toString());
			// getBizDatas gives null when the business file cannot be found or loaded, and that
			// null is passed on to the panel.
			modelUpdaterPanel.init(project, getBizDatas(), view);
		}catch(Exception e){

		}
	}

	public void init(IProject project, IFile file, XMLNode mvcNode){
		this.project = project;
		this.mvcFile = file;
		this.mvcNode = mvcNode;
		// The file name without its extension and dot: "demo.mvc" gives "demo".
		String mvcId = file.getFullPath().removeFileExtension().lastSegment();
		mvcIdField.setText(mvcId);

		try{
			// SWT's Text.setText rejects null, so when bizId is missing the exception is swallowed
			// and the field stays empty.
			bizIdField.setText(mvcNode.getAttrValue("bizId"));
		}catch(Exception e){

		}

		try{ //高级信息里面就是mvc节点下的属性等
			// The editor profile element matching the node's name describes which attributes the
			// property panel shows; any failure leaves the panel empty.
			final Element element = IDEProfile.getEditorProfile(project, 33).getElement(mvcNode.getNodeName());
			final XMLElementWrapper wrapper = new XMLElementWrapper(mvcNode, element);
			editorBeanPropertyPanel.showWrapperProperties(wrapper);
		}catch(Exception e){

		}

		// Passing true makes the add, delete and edit buttons visible; the view panel also records
		// the existing page ids here.
		mvcViewPanel.setInput(project, mvcNode.getChild("views"), true);
		// The exceptionHandler child, or whatever getChild returns when it is absent, is handed on
		// as is.
		exceptionHandlerPanel.setExceptionHandlerNode(mvcNode.getChild("exceptionHandler"));  //配置异常管理

	}

	private XMLNode getBizDatas(){
		try{
			// The business group id is derived from the MVC file's location, and the file is
			// looked up by that group, the bizId attribute and "biz"; any failure returns null.
			final IFile bizFile = IDEContent.getFile(project, IDEContent.getBizGroupIdFromMVCFile(project, mvcFile.getLocation().toOSString()), mvcNode.getAttrValue("bizId"), "biz");
			final XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			final XMLNode bizNode = (XMLNode)xmlLoader.loadXMLFile(bizFile.getLocation().toOSString());
			return bizNode;
		}catch(Exception e){
			return null;
		}
	}

	public void checkBizField(){
		try{
			// A missing or empty bizId leaves the field and the model-update panel untouched.
			if(mvcNode.getAttrValue("bizId")==null||mvcNode.getAttrValue("bizId").length()==0){
				return;
			}
			String attrValue = mvcNode.getAttrValue("bizId");
			// An unchanged id causes no reload; a new one updates the field and reloads the
			// model-update panel for the current page selection.
			if(attrValue.equals(bizIdField.getText())){
				return;
			}else{
				bizIdField.setText(attrValue);
				editModelUpdater();
			}
		}catch(Exception e){
		}
	}

}
