/*
 * Form editor for one MVC definition node. The upper sash shows the read-only MVC and
 * business-component IDs, a button to choose the component, and a property sheet. The lower sash
 * shows the referenced views beside their model-updater mappings, above the exception handlers.
 * init stores project, file and node and fills every sub-panel, so the other methods depend on it
 * having run first. Selecting a view in the view tree calls editModelUpdater. That method loads
 * the business file named by the node's bizId and passes it, with the selected view node, to
 * ModelUpdaterPanel.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEConstance;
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.FileEditorInput;

public class MVCOverviewPanel extends Composite {

	private IProject project;
	private XMLNode mvcNode;
	private IFile mvcFile;

	private Text bizIdField;
	private Text mvcIdField;
	private MVCViewPanel mvcViewPanel;
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	private ExceptionHandlerPanel exceptionHandlerPanel;
	private ModelUpdaterPanel modelUpdaterPanel;
	/**
	 * Created on the current display when the panel is built, and released by the dispose listener
	 * registered in the constructor.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	/**
	 * Retitled by editModelUpdater to name the view whose mappings are being shown.
	 */
	private Label modelUpdaterLabel = null;

	/**
	 * Create the composite
	 * 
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
		final Form form = toolkit.createForm(this);
		final Composite body = form.getBody();
		body.setLayout(new FillLayout());
		toolkit.paintBordersFor(body);
		final SashForm mainSashForm = new SashForm(body, SWT.VERTICAL);
		toolkit.adapt(mainSashForm, true, true);
		final SashForm basicSashForm = new SashForm(mainSashForm, SWT.NONE);
		basicSashForm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		toolkit.adapt(basicSashForm, true, true);
		final Section section = toolkit.createSection(basicSashForm,
				Section.TITLE_BAR);
		section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		section.setText("基本信息");
		final Composite basicComposite = toolkit.createComposite(section,
				SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		basicComposite.setLayout(gridLayout);
		toolkit.paintBordersFor(basicComposite);
		section.setClient(basicComposite);

		toolkit.createLabel(basicComposite, "表现构件ID", SWT.NONE);
		mvcIdField = toolkit.createText(basicComposite, null, SWT.NONE);
		// Both ID fields are read-only: the MVC ID comes from the file name and the business ID
		// from the node's bizId attribute.
		mvcIdField.setEnabled(false);
		mvcIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		toolkit.createLabel(basicComposite, "业务构件ID", SWT.NONE);
		bizIdField = toolkit.createText(basicComposite, null, SWT.NONE);
		bizIdField.setEnabled(false);
		bizIdField
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Empty first-column cell so the select button lines up under the ID fields.
		new Label(basicComposite, SWT.NONE);

		final Button button = toolkit.createButton(basicComposite, "选择业务构件",
				SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				selectBiz();
			}
		});

		final Section DetailSection_1 = toolkit.createSection(basicSashForm,
				Section.TITLE_BAR);

		final GridData gridData_1_1 = new GridData(SWT.FILL, SWT.FILL, true,
				false);
		gridData_1_1.heightHint = 300;
		DetailSection_1.setLayoutData(gridData_1_1);
		DetailSection_1.setText("高级信息");
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				DetailSection_1, SWT.V_SCROLL);
		scrolledComposite.setLayout(new FillLayout());
		toolkit.adapt(scrolledComposite);
		DetailSection_1.setClient(scrolledComposite);

		editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite,
				SWT.BORDER);
		// The property panel is the scrolled content, so a long property list scrolls vertically
		// inside the section.
		scrolledComposite.setContent(editorBeanPropertyPanel);
		toolkit.adapt(editorBeanPropertyPanel);

		final SashForm rightSashForm = new SashForm(mainSashForm, SWT.NONE);
		rightSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));
		rightSashForm.setOrientation(SWT.VERTICAL);
		final Section leftSection = toolkit.createSection(rightSashForm,
				Section.TITLE_BAR);
		leftSection.setText("页面引用");
		final SashForm viewSashForm = new SashForm(leftSection, SWT.NONE);
		toolkit.adapt(viewSashForm, true, true);
		leftSection.setClient(viewSashForm);
		mvcViewPanel = new MVCViewPanel(viewSashForm, SWT.NONE);
		toolkit.adapt(mvcViewPanel);

		final Composite modelUpdaterComposite = toolkit.createComposite(
				viewSashForm, SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout();
		modelUpdaterComposite.setLayout(gridLayout_1);
		toolkit.paintBordersFor(modelUpdaterComposite);
		modelUpdaterLabel = toolkit.createLabel(modelUpdaterComposite,
				"页面向Context模型更新定义", SWT.NONE);
		modelUpdaterLabel
				.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		modelUpdaterPanel = new ModelUpdaterPanel(modelUpdaterComposite,
				SWT.NONE);
		modelUpdaterPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		toolkit.adapt(modelUpdaterPanel);
		// Back-reference that ModelUpdaterPanel uses to fetch channel settings when adding
		// mappings.
		modelUpdaterPanel.parent_1 = this;

		viewSashForm.setWeights(new int[] { 1, 1 });
		toolkit.adapt(rightSashForm, true, true);

		final Section ExceptionSection = toolkit.createSection(rightSashForm,
				Section.TITLE_BAR);
		ExceptionSection.setText("异常管理");
		exceptionHandlerPanel = new ExceptionHandlerPanel(ExceptionSection,
				SWT.NONE, null);
		toolkit.adapt(exceptionHandlerPanel);
		ExceptionSection.setClient(exceptionHandlerPanel);
		// Basic info takes a quarter of the height and the lower area three quarters. Below that,
		// views take five sevenths and exception handlers two sevenths.
		mainSashForm.setWeights(new int[] { 1, 3 });
		basicSashForm.setWeights(new int[] { 1, 1 });
		rightSashForm.setWeights(new int[] { 5, 2 });
		form.setText("EMP MVC定义");
		// Any selection in the view tree reloads the model-updater panel for the newly selected
		// view.
		mvcViewPanel.tree_1.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				editModelUpdater();
			}

		});

	}

	/**
	 * Only delegates; the toolkit is freed by the dispose listener, not here.
	 */
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * When a business ID is already shown, the user must confirm first, and cancelling leaves
	 * everything unchanged. After the wizard is handed mvcNode, checkBizField copies the node's
	 * current bizId into the field and refreshes the mappings if it changed.
	 */
	public void selectBiz() {
		if (this.bizIdField.getText().length() != 0) {
			boolean result = MessageDialog.openConfirm(null, "确认",
					"确认修改业务构件?现有定义将不再适用");
			if (!result) {
				return;
			}
		}
		SelectBizWizard wizard = new SelectBizWizard();
		wizard.setXMLNode(mvcNode);
		wizard.getXMLNode();
		checkBizField();
	}

	/**
	 * Channel definition for the project and the group ID from getFactory; any failure is printed
	 * and yields null.
	 */
	public XMLNode getChannel() {
		try {
			return IDEContent.getSettingNode(project, getFactory(), IDEConstance.CHANNEL_DEFINE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Derives the group ID from the file in the active editor, not from mvcFile. If the business
	 * group lookup throws, it falls back to the group ID of the project-relative path. If there is
	 * no active file editor, file stays null, the fallback also throws, and the outer catch
	 * returns null.
	 */
	public String getFactory() {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			IFile file = null;
			try {
				file = ((FileEditorInput) page.getActiveEditor()
						.getEditorInput()).getFile();
			} catch (Exception e) {
			}
			String factory = "";
			try {
				factory = IDEContent.getBizGroupIdFromMVCFile(file.getProject(),
						file.getProjectRelativePath().toString());
			} catch (Exception e) {
				factory = IDEContent.getGroupId(file.getProjectRelativePath()
						.toString());
			}
			return factory;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the data of the first selected tree item as the view node. With nothing selected, the
	 * index fails and the exception is swallowed, leaving label and panel unchanged. getBizDatas
	 * may pass null business data on.
	 */
	public void editModelUpdater() {
		try {
			XMLNode viewNode = (XMLNode) this.mvcViewPanel.tree_1
					.getSelection()[0].getData();
			modelUpdaterLabel.setText(new StringBuffer("页面[").append(
					viewNode.getAttrValue("id")).append(
					"]向Context模型更新定义").toString());
			this.modelUpdaterPanel.init(project, this.getBizDatas(), viewNode);
		} catch (Exception e) {

		}
	}

	/**
	 * The shown ID is the file name without its extension, for example "login.mvc" becomes
	 * "login".
	 */
	public void init(IProject project, IFile mvcFile, XMLNode mvcNode) {
		this.project = project;
		this.mvcFile = mvcFile;
		this.mvcNode = mvcNode;
		String mvcId = mvcFile.getFullPath().removeFileExtension().lastSegment();
		mvcIdField.setText(mvcId);
		// Any failure here is printed and the rest of init still runs.
		try {
			bizIdField.setText(mvcNode.getAttrValue("bizId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 先将原来的逻辑节点取出来进入Wrapper
			Element el = IDEProfile.getEditorProfile(project, IDEConstance.UIFLOW_PRF)
					.getElement(mvcNode.getNodeName());
			XMLElementWrapper wrapper = new XMLElementWrapper(mvcNode, el);
			editorBeanPropertyPanel.showWrapperProperties(wrapper);
		} catch (Exception e) {
		}

		// Hands the "views" and "exceptionHandler" children to their panels; these panels edit the
		// same nodes held by mvcNode.
		this.mvcViewPanel.setInput(project, mvcNode.getChild("views"), true);
		this.exceptionHandlerPanel.setExceptionHandlerNode(mvcNode
				.getChild("exceptionHandler"));

	}

	/**
	 * Resolves the business file from the group ID of mvcFile's OS location, the node's bizId and
	 * the "biz" type. It then loads the file with an object maker so the result is an XMLNode
	 * tree. Any failure, including a missing bizId or a missing file, returns null.
	 */
	private XMLNode getBizDatas() {
		try {
			IFile bizFile = IDEContent.getFile(project, IDEContent
					.getBizGroupIdFromMVCFile(project, this.mvcFile
							.getLocation().toOSString()),
					this.mvcNode.getAttrValue("bizId"), "biz");

			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode bizNode = (XMLNode) xmlLoader.loadXMLFile(bizFile
					.getLocation().toOSString());
			return bizNode;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * No-op when bizId is missing or empty, or already equals the field. Otherwise it updates the
	 * field and reloads the mappings. For example, field "A" and node bizId "B" set the field to
	 * "B" and call editModelUpdater.
	 */
	public void checkBizField() {
		try {
			if (this.mvcNode.getAttrValue("bizId") == null
					|| this.mvcNode.getAttrValue("bizId").length() == 0) {
				return;
			}
			String bizId = this.mvcNode.getAttrValue("bizId");
			if (bizId.equals(this.bizIdField.getText())) {
				return;
			}
			this.bizIdField.setText(bizId);
			editModelUpdater();
		} catch (Exception e) {
		}
	}
}
