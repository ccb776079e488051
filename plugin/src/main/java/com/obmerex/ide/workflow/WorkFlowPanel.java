/*
 * An SWT editor panel for workflow definitions, built as a form with three areas. The main section
 * holds an element toolbar, a vertical edit toolbar and a scrollable design area (workingArea).
 * Beside it, the property section holds a bean tree above a property panel, and a status bar runs
 * along the bottom. setXMLContent turns an XML tree into VisualElementWrapper objects, one per
 * node whose name the editor profile defines, and registers each in the bean tree and in
 * visualElements, which also drives hit testing. New nodes come through addNewElement or copyInto,
 * which place the node relative to its parent, give it a fresh name from the
 * objNames/objNameSequences counters, optionally run the element's wizard, and then attach both
 * the node and its wrapper. Inserts return null until xmlContent has been set.
 */
package com.obmerex.ide.workflow;

import com.obmerex.emp.ide.mvc.UIFNodeFramePanel;
import com.obmerex.emp.ide.mvc.UIFNodePanel;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.EditorBeanTreePanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.TransitionWrapper;
import com.obmerex.ide.editor.visualmvc.Messages;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.visualeditor.VisualEditorInterface;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Acts both as the editor and as the wrapper owner: every wrapper created here gets editor = this
 * and setWrapperOwner(this), so wrappers call back into this panel.
 */
public class WorkFlowPanel extends Composite implements VisualEditorInterface,
		WrapperOwner {
	/**
	 * Cleared by the first setXMLContent that gets past the profile check. Only that call records
	 * the loaded state with workingArea.saveCurrentAction; later reloads do not record it again.
	 */
	protected boolean isFirst = true;

	int[] weights;

	int[] toolWeights;

	/**
	 * Project-level settings filled by setProject or by callers, and handed back through the
	 * matching getters.
	 */
	private XMLNode patternNode;

	private EditorProfile patternProfile;

	private XMLNode functionNode;

	private EditorProfile functionProfile;

	private XMLNode channelSettings;

	private XMLNode externResourceNode;

	private XMLNode taskNode;

	/**
	 * Source of every Element lookup by node name. The constructor assigns it before
	 * createElementToolItems runs, because the element toolbar reads its icons from it.
	 */
	protected EditorProfile profile;

	protected EditorBeanTreePanel beanTreePanel;

	protected UIFNodePanel workingArea;

	private EditorBeanPropertyPanel beanPropertyPanel;

	/**
	 * Wrapper of the loaded XML root, set by setXMLContent. removeElement refuses to delete it,
	 * and showPosition and saveToImageFile measure from it.
	 */
	protected VisualElementWrapper rootWrapper;

	/**
	 * The one selected wrapper. It is shown in the property panel, and removeElement clears it
	 * when that wrapper is deleted.
	 */
	private VisualElementWrapper activateWrapper;

	protected ToolBar editToolBar;

	protected ToolBar elementToolBar;

	private Label mousePositionlabel;

	private Label componentPositionLabel;

	private Label stateLabel;

	protected ToolItem unitToolItem;

	/**
	 * Pixels per centimetre. The constructor overwrites this default with the display DPI divided
	 * by 2.54.
	 */
	protected double xResolution = 37.79527559055118; // pixel/cm;

	protected double yResolution = 37.79527559055118; // pixel/cm;

	/**
	 * When true, showPosition reports offsets and sizes in centimetres instead of pixels.
	 */
	private boolean showUnitAsCM = false;

	protected ToolItem undoItem;

	protected ToolItem redoItem;

	// 所在的工程路径
	private String rootPath;

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getRootPath() {
		return this.rootPath;
	}

	/**
	 * 所有可视化元素
	 */
	protected Vector visualElements = new Vector();

	private XMLNode commonServiceNode;

	private XMLNode selfDefineNode;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	/**
	 * The XML root being edited. loadXMLContent reuses this object when it is already set, and
	 * copyInto and the inserting addNewElement return null while it is null.
	 */
	protected XMLNode xmlContent;

	public WorkFlowPanel(Composite parent, int style, IProject project,
			EditorProfile profile) {
		super(parent, style);
		this.project = project;
		this.profile = profile;
		setLayout(new FillLayout());

		// 计算分辨率
		Display p = getDisplay();
		Point dpi = p.getDPI();
		xResolution = dpi.x / 2.54;
		yResolution = dpi.y / 2.54;

		// toolkit comes from its field initializer, which runs after super() and before this body,
		// so it is ready here.
		form = toolkit.createForm(this);
		// The form toolkit holds its own graphic resources, so they are released together with
		// this panel.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		form.setText("EMP 流程逻辑定义");
		// Thirty equal columns: the main section takes 20 and the property section 10, a 2:1 split
		// that the expansion listener below changes.
		form.getBody().setLayout(new GridLayout(30, true));

		final Section mainSection = toolkit.createSection(form.getBody(),
				Section.FOCUS_TITLE | Section.EXPANDED | Section.TITLE_BAR);
		mainSection.setText("流程要素");
		mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				20, 1));
		mainSection.setLayout(new FillLayout());

		final Composite composite = toolkit.createComposite(mainSection,
				SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		mainSection.setClient(composite);

		// Grid cell holding nothing, 20 pixels wide, that sits above the vertical edit toolbar so
		// the element toolbar lines up with the design area.
		final Label emptyLabel = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(20, SWT.DEFAULT);
		emptyLabel.setLayoutData(gridData);

		elementToolBar = new ToolBar(composite, SWT.FLAT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		elementToolBar.setLayoutData(gridData);
		createElementToolItems(elementToolBar);

		// The edit toolbar fills the first column and the design area the second; both span 10
		// rows so they stay side by side below the element toolbar.
		editToolBar = new ToolBar(composite, SWT.VERTICAL | SWT.FLAT);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 10);
		editToolBar.setLayoutData(gridData);
		createEditToolItems(editToolBar);

		// 右边的设计区
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setBackground(ResourceManager.getColor(128, 128, 128));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 10);
		scrolledComposite.setLayoutData(gridData);

		// Initial size only. The scrolled composite shows workingArea at whatever size it is later
		// given.
		workingArea = new UIFNodePanel(scrolledComposite, SWT.NONE);
		workingArea.setSize(200, 300);
		scrolledComposite.setContent(workingArea);

		// Back-reference that the design area uses to call into this editor.
		workingArea.editor = this;

		final Section propertySection = toolkit.createSection(form.getBody(),
				Section.TWISTIE | Section.FOCUS_TITLE | Section.DESCRIPTION
						| Section.EXPANDED | Section.TITLE_BAR);
		propertySection.setText("属性定义");
		propertySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		propertySection.setLayout(new FillLayout());

		// 属性区折叠时让设计区占满宽度
		propertySection.addExpansionListener(new IExpansionListener() {

			public void expansionStateChanged(ExpansionEvent e) {
			}

			// Fires before the state flips, so isExpanded() still reports the old state. True
			// means the section is about to collapse, and the design area takes 29 of 30 columns;
			// otherwise the 20/10 split is restored.
			public void expansionStateChanging(ExpansionEvent e) {
				if (propertySection.isExpanded()) {
					mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 29, 1));
					propertySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				} else {
					mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 20, 1));
					propertySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
					
				}

			}

		});

		final Composite propertyComp = toolkit.createComposite(propertySection, SWT.NONE);
		propertyComp.setLayout(new FillLayout());
		propertySection.setClient(propertyComp);

		// Vertical sash with the bean tree above and the scrolled property panel below, given
		// equal weights.
		SashForm sashForm = new SashForm(propertyComp, SWT.VERTICAL);
		beanTreePanel = new EditorBeanTreePanel(sashForm, SWT.NONE);
		beanTreePanel.editor = this;

		final ScrolledComposite scroll = new ScrolledComposite(sashForm,
				SWT.V_SCROLL | SWT.BORDER);
		beanPropertyPanel = new EditorBeanPropertyPanel(scroll, SWT.NONE);
		beanPropertyPanel.setSize(300, 400);
		scroll.setContent(beanPropertyPanel);

		sashForm.setWeights(new int[] { 1, 1 });

		// 状态栏
		Composite bottomComp = new Composite(form.getBody(), SWT.BORDER);
		// Status bar: state text, a corner icon with the position label, then a size icon with the
		// size label. The labels show their initial text until showPosition overwrites them.
		bottomComp.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 40, 1));
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 6;
		bottomComp.setLayout(gridLayout);

		stateLabel = new Label(bottomComp, SWT.NONE);
		stateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label cornerPositionImageLabel = new Label(bottomComp, SWT.NONE);
		cornerPositionImageLabel.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, "/images/corner_position.gif"));
		cornerPositionImageLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		mousePositionlabel = new Label(bottomComp, SWT.NONE);
		GridData mouseLabelGridData = new GridData(100, SWT.DEFAULT);
		mousePositionlabel.setLayoutData(mouseLabelGridData);
		mousePositionlabel.setText("90,100");

		Label sizeImageLabel = new Label(bottomComp, SWT.NONE);
		sizeImageLabel
				.setImage(ResourceManager
						.getImage(
								UIFNodeFramePanel.class,
								"/images/size.gif"));

		componentPositionLabel = new Label(bottomComp, SWT.NONE);
		GridData componentLabelGridData = new GridData(120, SWT.DEFAULT);
		componentPositionLabel.setLayoutData(componentLabelGridData);
		componentPositionLabel.setText("120 x 25");

		workingArea.setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty override, so SWT's subclassing check never rejects this subclass of Composite.
	 */
	protected void checkSubclass() {
		// this is blank to allow subclasses.
	}

	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public EditorProfile getEditorProfile() {
		return this.profile;
	}

	/**
	 * Stand-alone test harness. It loads a view editor profile into a UIFNodeFramePanel, not into
	 * this class, opens a sample file, runs the event loop until the shell closes, and then writes
	 * the panel's XML to testView.xml.
	 */
	public static void main(String[] argv) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("VisualEditorFramePanel.Test_Frame_39")); //$NON-NLS-1$
		UIFNodeFramePanel test = new UIFNodeFramePanel(shell, SWT.BORDER);
		try {
			String fileName = "/profiles/viewEditorProfile.xml"; //$NON-NLS-1$
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader
					.loadXMLFile(fileName);
			if (profile != null) {
				test.setEditorProfile(profile);
				test.loadXMLFile("/Deposit.xml"); //$NON-NLS-1$

				if (profile.getTitle() != null)
					shell.setText(profile.getTitle());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		shell.open();

		// Standard SWT event loop: dispatch pending events, sleep when none are queued.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();

		// Write Test
		try {
			FileWriter fw = new FileWriter("testView.xml"); //$NON-NLS-1$
			fw.write(test.getXMLStringContent());
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 直接设置需要编辑的内容
	 * 
	 * @param node
	 * @throws Exception
	 */
	public void setXMLContent(XMLNode node) throws Exception {
		// Rebuilds the whole editor from node. It resets names and the design area, wraps the
		// root, recurses over the children, selects the root and redraws.
		this.xmlContent = node;
		// Any exception here is swallowed, including a null node or a missing wfname attribute, so
		// the title keeps its previous text and the method continues.
		try {
			String str = node.getAttrValue("wfname");
			if (str != null) {
				form.setText("EMP 流程逻辑定义[" + str + "]");
			}
		} catch (Exception e) {
			// 如果没有说明为新建对象
		}

		// Name counters are rebuilt from scratch, because addObjectName in the recursion below
		// re-registers every name found in the loaded tree.
		resetObjName();
		// 1.
		visualElements.clear();
		workingArea.reset();
		// A null node leaves an empty, redrawn design area.
		if (node == null) {
			workingArea.redraw();
			return;
		}
		
		Element element = profile.getElement(node.getNodeName());
		// A root name missing from the profile shows an error dialog and stops after the reset, so
		// no wrappers are created.
		if (element == null) {
			String msg = Messages
					.getString("VisualEditorFramePanel.Element_named__1"); //$NON-NLS-1$
			msg += node.getNodeName();
			msg += Messages
					.getString("VisualEditorFramePanel._not_found_in_editor_profile_of__2")
					+ profile.getTitle();
			msg += Messages
					.getString("VisualEditorFramePanel._nPlease_make_sure_to_define_such_element_via_the_profile_editor_!_3"); //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages
					.getString("VisualEditorFramePanel.Error_4"), //$NON-NLS-1$
					msg);
			return;
		}

		addObjectName(element.getElementName(), node.getAttrValue("name"));

		// 2. Process Root
		VisualElementWrapper wrapper;
		// With no wrapper class configured the default wrapper is used. Otherwise the class is
		// created through its no-argument constructor, and any reflection failure propagates out
		// of this method.
		if (element.getWrapperClassType() == null) // Use default wrapper
			wrapper = new VisualElementWrapper(null, node, profile);
		else {
			wrapper = (VisualElementWrapper) Class.forName(
					element.getWrapperClassType()).newInstance();
			wrapper.setElement(element);
			wrapper.setXMLNode(node);
		}

		wrapper.editor = this;
		wrapper.setWrapperOwner(this);
		// Only the root is handed to workingArea directly; children are registered through the
		// bean tree and visualElements.
		workingArea.addVisualElement(wrapper);
		visualElements.addElement(wrapper);
		beanTreePanel.setRootWrapper(wrapper);
		rootWrapper = wrapper;
		// 3. recurse add
		addViewElementToContent(wrapper, node);

		// Selecting the root shows its properties and highlights it in the tree before the redraw.
		setActivateWrapper(wrapper);

		workingArea.redraw();

		// The root stays fixed on the canvas; its position is the origin that showPosition
		// measures from.
		rootWrapper.setMoveable(false);
		
		// Runs once per panel, so the first loaded state becomes the base for workingArea's saved
		// actions.
		if (isFirst) {
			isFirst = false;
			workingArea.saveCurrentAction();
		}
	}

	/**
	 * 通过分析一个XML流来得到要编辑的内容
	 * 
	 * @param in
	 *            需要编辑的XML流
	 * @throws Exception
	 */
	public void loadXMLContent(InputStream in) throws Exception {
		// Parses the stream with XMLElementObjectMaker into an XMLNode tree.
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLContent(in);

			// When content already exists, the same root object is kept and only its children are
			// replaced by the parsed ones. References to xmlContent held elsewhere therefore stay
			// valid, but the parsed root's own attributes are dropped.
			if (this.xmlContent != null) {
				xmlContent.getChilds().removeAllElements();
				for (int i = 0; i < node.getChilds().size(); i++) {
					XMLNode aNode = (XMLNode) node.getChilds().elementAt(i);
					this.xmlContent.add(aNode);
				}

				node = this.xmlContent;
			}
			setXMLContent(node);
		} catch (Exception e) {
			// The error is printed and rethrown, so callers still see the failure.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 直接装载XML文件
	 * 
	 * @param xmlFileName
	 */
	public void loadXMLFile(String xmlFileName) {
		// The stream is closed in finally even when parsing fails; errors are printed, not thrown.
		try {
			FileInputStream fi = new FileInputStream(xmlFileName);
			try {
				loadXMLContent(fi);
			} finally {
				fi.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recurse
	 * 
	 * @param node
	 */
	public void addViewElementToContent(VisualElementWrapper wrapper,
			XMLNode node) {
		// Depth-first, pre-order walk: each wrapper enters visualElements after its parent and
		// before its own children. Three kinds of child are skipped together with their whole
		// subtree: a child with visable="false", one whose name the profile lacks, and one whose
		// custom wrapper class fails to load.
		Vector childs = node.getChilds();
		XMLNode aNode;
		for (int i = 0; i < childs.size(); i++) {
			aNode = (XMLNode) childs.elementAt(i);
			if("false".equals(aNode.getAttrValue("visable"))){
				continue;
			}
			Element element = profile.getElement(aNode.getNodeName());
			if (element == null) {
				continue;
			}
			
			addObjectName(element.getElementName(), aNode.getAttrValue("name"));
			VisualElementWrapper aWrapper = null;
			if (element.getWrapperClassType() == null) // Use default wrapper
				aWrapper = new VisualElementWrapper(wrapper, aNode, profile);
			else {
				try {
					aWrapper = (VisualElementWrapper) Class.forName(
							element.getWrapperClassType()).newInstance();
					aWrapper.setElement(element);
					aWrapper.setXMLNode(aNode);
					aWrapper.setParent(wrapper);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			// An element the profile marks invisible still gets a wrapper, but it is hidden, so
			// getVisualElement and setActivateWrapper ignore it.
			if (!element.getVisable()) {
				aWrapper.setIsShow(element.getVisable());
			}
			aWrapper.editor = this;
			aWrapper.setWrapperOwner(this);

			beanTreePanel.addWrapper(wrapper, aWrapper);
			visualElements.addElement(aWrapper);

			addViewElementToContent(aWrapper, aNode);
		}
	}

	/**
	 * 为已有节点增加Wrapper
	 * 
	 * @param node
	 */
	public void addNewElement(VisualElementWrapper wrapper, XMLNode node) {
		// Wraps one existing node under wrapper without changing the XML and without visiting its
		// children. A node name missing from the profile is ignored.
		Element element = profile.getElement(node.getNodeName());
		if (element == null) { // maybe a child
			return;
		}

		addObjectName(element.getElementName(), node.getAttrValue("name"));
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) // Use default wrapper
			aWrapper = new VisualElementWrapper(wrapper, node, profile);
		else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setParent(wrapper);
				aWrapper.setXMLNode(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);

		beanTreePanel.addWrapper(wrapper, aWrapper);
		visualElements.addElement(aWrapper);
	}

	/**
	 * Same as the overload above, but the caller supplies the Element instead of having it looked
	 * up by node name.
	 */
	public void addNewElement(VisualElementWrapper wrapper, XMLNode node,
			Element element) {
		if (element == null) { // maybe a child
			return;
		}

		addObjectName(element.getElementName(), node.getAttrValue("name"));
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) // Use default wrapper
			aWrapper = new VisualElementWrapper(wrapper, node, profile);
		else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setParent(wrapper);
				aWrapper.setXMLNode(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);

		beanTreePanel.addWrapper(wrapper, aWrapper);
		visualElements.addElement(aWrapper);
	}

	public void removeElement(VisualElementWrapper wrapper) {
		// The root cannot be removed. For any other wrapper the method unlinks it from the list,
		// from the name registry, from its parent's children and from the tree, and clears the
		// selection if it was selected.
		if (wrapper == null)
			return;
		if (wrapper == rootWrapper)
			// not allow to delete this node
			return;
		visualElements.removeElement(wrapper);
		objNames.removeElement(wrapper.getAttrValue("name"));
		wrapper.getParentWrapper().removeChild(wrapper);
		if (activateWrapper == wrapper)
			activateWrapper = null;
		beanTreePanel.removeWrapper(wrapper);
		// 增加子组件的删除
		removeChildWrapper(wrapper);
	}
	
	/**
	 * Removes every descendant from visualElements and frees its name in objNames, recursing
	 * depth-first.
	 */
	private void removeChildWrapper(VisualElementWrapper wrapper) {
		for(int i=0;i<wrapper.childs.size();i++) {
			VisualElementWrapper aWrapper = (VisualElementWrapper)wrapper.childs.elementAt(i);
			visualElements.removeElement(aWrapper);
			objNames.removeElement(aWrapper.getAttrValue("name"));
			removeChildWrapper(aWrapper);
		}
	}

	public void doInsert(Element element) {
		workingArea.beginInsert(element);
	}

	/**
	 * 复制进来，进行[内容重设]操作
	 * 
	 * @param parent
	 * @param node
	 * @param element
	 * @param x
	 * @param y
	 * @return
	 */
	public VisualElementWrapper copyInto(VisualElementWrapper parent,
			XMLNode node, Element element, int x, int y) {
		// Pastes a copied node under parent. Like the inserting addNewElement, it needs loaded
		// content first.
		if (this.xmlContent == null)
			return null;

		Rectangle rect = parent.getRectangle();
		// Stored coordinates are relative to the parent: a drop at (150, 90) into a parent whose
		// rectangle starts at (20, 10) stores x=130, y=80.
		node.setAttrValue("x", String.valueOf(x - rect.x));
		node.setAttrValue("y", String.valueOf(y - rect.y));

		// The copy always gets a fresh name, so it cannot clash with the name it was copied from.
		node.setAttrValue("name", this.getObjectName(element.getElementName()));
		// Call Wizard
		try {
			String wizardClass = element.getWizardClassType();
			// Here the wizard is only asked for its node and no dialog is opened. A null node
			// cancels the paste and nothing is attached.
			if (wizardClass != null) {
				ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(wizardClass)
						.newInstance();
				wizard.setEditorProfile(profile);
				wizard.setDataEditorProfile(this.dataEditorProfile);
				wizard.setDataDictionary(this.dataDictionary);
				wizard.setCommonServiceNode(this.commonServiceNode);
				wizard.setSelfDefineNode(this.selfDefineNode);
				wizard.setXMLNode(node);
				wizard.setRootPath(this.rootPath);
				wizard.setEditingXMLContent(getRootElement().getXMLNode());
				wizard.setEditor(this);

				node = wizard.getXMLNode();
				if (node == null) {
					setActivateWrapper(this.activateWrapper);
					return null;
				}
			}// end if
		} catch (Exception e) {
			e.printStackTrace();
			// Any wizard failure selects the root and cancels the paste.
			setActivateWrapper(getRootElement());
			return null;
		}

		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) // Use default wrapper
			aWrapper = new VisualElementWrapper(parent, node, profile);
		else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setXMLNode(node);
				aWrapper.setParent(parent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The XML node is attached only after the wizard step, so a cancelled paste leaves the
		// document unchanged.
		parent.getXMLNode().add(node);
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);
		beanTreePanel.addWrapper(parent, aWrapper);

		visualElements.addElement(aWrapper);
		// Selection is switched inline rather than through setActivateWrapper, so the tree
		// selection and redraw are not updated here.
		if (this.activateWrapper != null) {
			activateWrapper.setActivated(false);
		}
		beanPropertyPanel.showWrapperProperties(aWrapper);
		activateWrapper = aWrapper;
		activateWrapper.setActivated(true);

		// Wraps any child nodes the copied node or its wizard brought along.
		addViewElementToContent(aWrapper, node);
		// Profile defaults are written after the wizard has run, only for attributes still unset.
		setDefaultAttributes(element, node);
		return aWrapper;
	}

	public VisualElementWrapper addNewElement(VisualElementWrapper parent,
			Element element, int x, int y) {
		// Creates a new element at a drop point. With no loaded content it returns null.
		if (this.xmlContent == null)
			return null;

		XMLNode node = new XMLNode();
		node.setNodeName(element.getElementName());
		Rectangle rect = parent.getRectangle();
		node.setAttrValue("x", String.valueOf(x - rect.x));
		node.setAttrValue("y", String.valueOf(y - rect.y));

		// New nodes start at 100 x 40 with a fresh name; the wizard and the profile defaults may
		// change or add to these.
		node.setAttrValue("width", "100");
		node.setAttrValue("height", "40");
		node.setAttrValue("name", this.getObjectName(element.getElementName()));
		// Call Wizard
		try {
			String wizardClass = element.getWizardClassType();
			if (wizardClass != null) {
				ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(wizardClass)
						.newInstance();
				wizard.setEditorProfile(profile);
				wizard.setDataEditorProfile(this.dataEditorProfile);
				wizard.setDataDictionary(this.dataDictionary);
				wizard.setCommonServiceNode(this.commonServiceNode);
				wizard.setSelfDefineNode(this.selfDefineNode);

				// The project is passed on a best-effort basis; a failure here is ignored and the
				// wizard still runs.
				try {
					wizard.setProject(element.getEditorProfile().getProject());
				} catch (Exception e) {
				}
				wizard.setXMLNode(node);
				wizard.setRootPath(this.rootPath);
				wizard.setEditingXMLContent(getRootElement().getXMLNode());
				wizard.setEditor(this);

				// A self-run wizard just returns its node, where null means cancel. Any other
				// wizard is shown in a JFace WizardDialog, where a non-zero result from open(),
				// such as Window.CANCEL, means cancel.
				if (wizard.isSelfWizard()) {
					node = wizard.getXMLNode();
					if (node == null) {
						setActivateWrapper(this.activateWrapper);
						return null;
					}
				} else {
	        
					WizardDialog dialog = new WizardDialog(getShell(), wizard);
					int retValue = dialog.open();
		        
					if (retValue != 0) {
						setActivateWrapper(this.activateWrapper);
						return null;
					}
					node = wizard.getXMLNode();
				}// end if
			}// end if
		} catch (Exception e) {
			e.printStackTrace();
			// Wizard failures are printed, the root is selected, and nothing is inserted.
			setActivateWrapper(getRootElement());
			return null;
		}

		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) // Use default wrapper
			aWrapper = new VisualElementWrapper(parent, node, profile);
		else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setXMLNode(node);
				aWrapper.setParent(parent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Node and wrapper are attached only after the wizard has accepted. The new wrapper is
		// then selected and its properties shown.
		parent.getXMLNode().add(node);
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);
		beanTreePanel.addWrapper(parent, aWrapper);

		visualElements.addElement(aWrapper);
		if (this.activateWrapper != null) {
			activateWrapper.setActivated(false);
		}
		beanPropertyPanel.showWrapperProperties(aWrapper);
		activateWrapper = aWrapper;
		activateWrapper.setActivated(true);

		addViewElementToContent(aWrapper, node);
		setDefaultAttributes(element, node);
		return aWrapper;
	}

	public void setDefaultAttributes(Element element, XMLNode node) {
		// A null element or node, or an element without attributes, leaves the node untouched.
		// Attributes missing an ID or a default, or already set, are skipped.
		if (element == null || node == null)
			return;
		ElementAttribute attr;
		Vector attrs = element.getAttributes();
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.size(); i++) {
			attr = (ElementAttribute) attrs.elementAt(i);
			String dftValue = attr.getDefaultValue();
			String attrId = attr.getAttrID();
			// An attribute set by the wizard or by the caller is kept: a node with width="100" and
			// a profile default of "80" stays at 100.
			if (attrId != null && dftValue != null && node.getAttrValue(attrId) == null) {
				node.setAttrValue(attrId, dftValue);
			}
		}
	}

	/**
	 * Registers an already built wrapper in the tree and in the hit-test list, without touching
	 * the XML or the name registry; doLink uses it for transitions.
	 */
	protected void addWrapper(VisualElementWrapper parent,
			VisualElementWrapper wrapper) {
		beanTreePanel.addWrapper(parent, wrapper);
		visualElements.addElement(wrapper);
	}

	/**
	 * 处于编辑的Wrapper
	 * 
	 * @param wrapper
	 */
	public void setActivateWrapper(Wrapper wrapper) {
		// Every argument is cast to VisualElementWrapper. Hidden wrappers cannot be selected, and
		// re-selecting the current wrapper returns before any redraw.
		if (!((VisualElementWrapper) wrapper).getIsShow()) {
			return;
		}
		if (wrapper == activateWrapper)
			return; // Same Wrapper
		// Order: clear the old highlight, show properties, set and highlight the new wrapper, sync
		// the tree, then redraw.
		if (activateWrapper != null) {
			activateWrapper.setActivated(false);
		}

		beanPropertyPanel.showWrapperProperties(wrapper);
		activateWrapper = (VisualElementWrapper) wrapper;
		activateWrapper.setActivated(true);
		beanTreePanel.setActiveWrapper(wrapper);
		workingArea.redraw();
	}

	public VisualElementWrapper getVisualElement(int x, int y) {
		int size = visualElements.size();
		if (size == 0)
			return null;
		// Scanning from the end returns the most recently added visible wrapper under the point,
		// so a child wins over the parent it sits inside.
		for (int i = (size - 1); i >= 0; i--) {
			VisualElementWrapper wrapper = (VisualElementWrapper) (visualElements
					.elementAt(i));
			if (!wrapper.getIsShow()) {
				continue;
			}
			wrapper.getRectangle();
			if (wrapper.isPointIn(x, y))
				return wrapper;
		}
		return null;
	}

	public VisualElementWrapper getVisualElementNamed(String name) {
		int size = visualElements.size();
		if (size == 0)
			return null;

		// name must not be null. The latest wrapper carrying that name is returned.
		for (int i = (size - 1); i >= 0; i--) {
			VisualElementWrapper wrapper = (VisualElementWrapper) (visualElements
					.elementAt(i));
			if (!name.equals(wrapper.getAttrValue("name")))
				continue;
			return wrapper;
		}

		return null;
	}

	public VisualElementWrapper getActivateVisualElement() {
		return activateWrapper;
	}

	public VisualElementWrapper getRootElement() {
		return rootWrapper;
	}

	public void deleteWrapper(Wrapper wrapper) {

	}

	/**
	 * Deletion goes through workingArea, which works on its own selection rather than on
	 * activateWrapper.
	 */
	public void deleteActivateComponent() {
		workingArea.deleteSelectedElement();
	}

	/**
	 * The alignment, sizing, spacing, grid and tab-order commands below all delegate unchanged to
	 * workingArea.
	 */
	protected void alignLeft() {
		workingArea.alignLeft();
	}

	protected void alignRight() {
		workingArea.alignRight();
	}

	protected void alignTop() {
		workingArea.alignTop();
	}

	protected void alignBotton() {
		workingArea.alignBotton();
	}

	protected void makeSameSizeH() {
		workingArea.makeSameSizeH();
	}

	protected void makeSameSizeV() {
		workingArea.makeSameSizeV();
	}

	protected void makeSameSizeHV() {
		workingArea.makeSameSizeHV();
	}

	protected void makeSameSpaceH() {
		workingArea.makeSameSpaceH();
	}

	protected void makeSameSpaceV() {
		workingArea.makeSameSpaceV();
	}

	protected void setShowGrid(boolean value) {
		workingArea.setShowGrid(value);
	}

	protected void beginSetTabOrder() {
		workingArea.beginSetTabOrder();
	}

	/**
	 * Adjust TabOrder
	 */
	public void adjustTabOrder(VisualElementWrapper wrapper, int order) {
		// The currently selected wrapper is passed along as the first argument to the tree's
		// tab-order adjustment.
		beanTreePanel.adjustTabOrder(activateWrapper, wrapper, order);
	}

	public String getXMLStringContent() {
		// Serialises from the root wrapper's node. Any failure, including no content loaded yet,
		// is printed and yields null.
		try {
			StringBuffer strBuf = new StringBuffer();
			rootWrapper.getXMLNode().toXMLContent(0, strBuf);
			return strBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示位置信息
	 * 
	 * @param rect
	 */
	public void showPosition(Rectangle rect) {
		// Positions are shown relative to the root wrapper: a rect at (130, 60) with the root at
		// (10, 10) reads "120, 50".
		int xOff = rootWrapper.x;
		int yOff = rootWrapper.y;
		int x = rect.x - xOff;
		int y = rect.y - yOff;
		// In centimetre mode the values are divided by the resolution and formatted with two
		// decimals; at 37.8 px/cm, 100 pixels shows as "2.65".
		if (showUnitAsCM) {
			double xLen = (float) (x) / xResolution;
			double yLen = (float) (y) / yResolution;
			double width = (float) (rect.width) / xResolution;
			double height = (float) (rect.height) / yResolution;

			DecimalFormat fmt = new DecimalFormat("####0.00"); //$NON-NLS-1$
			String cornerPisitionStr = (new StringBuffer(String
					.valueOf(fmt.format(xLen)))).append(", ").append(
					fmt.format(yLen)).append(" [cm]").toString(); //$NON-NLS-1$ //$NON-NLS-2$

			mousePositionlabel.setText(cornerPisitionStr);

			String sizeStr = (new StringBuffer(String
					.valueOf(fmt.format(width).toString()))).append(" x ")
					.append(fmt.format(height)).append(" [cm]").toString(); //$NON-NLS-1$ //$NON-NLS-2$

			componentPositionLabel.setText(sizeStr);
		} else {
			String cornerPisitionStr = (new StringBuffer(String
					.valueOf(String.valueOf(x)))).append(", ").append(
					String.valueOf(y)).toString();
			mousePositionlabel.setText(cornerPisitionStr);

			String sizeStr = (new StringBuffer(String.valueOf(String
					.valueOf(rect.width)))).append(" x ").append(
					String.valueOf(rect.height)).toString();
			componentPositionLabel.setText(sizeStr);
		}
	}

	private void setShowAsCM(boolean value) {
		showUnitAsCM = value;
		workingArea.setIsShowCMUnit(value);
	}

	/**
	 * @param value
	 */
	public void setShowRule(boolean value) {
		showUnitAsCM = value;
		unitToolItem.setSelection(value);
		workingArea.setIsShowCMUnit(value);
	}

	/**
	 * 对象名序列
	 */
	private Hashtable objNameSequences = new Hashtable();

	/**
	 * Every registered object name, duplicates included; isValidName checks new candidates against
	 * it.
	 */
	private Vector objNames = new Vector();

	/**
	 * 重置对象名及其序列
	 */
	protected void resetObjName() {
		// Fresh collections rather than cleared ones, so nothing stays from the previous document.
		objNameSequences = new Hashtable();
		objNames = new Vector();
	}

	/**
	 * 取得一个未被使用的流水对象名
	 * 
	 * @param elementName
	 *            Wrapper名字前缀
	 * @return 流水对象名
	 */
	protected String getObjectName(String elementName) {
		// The first request for a prefix returns prefix + "0" and stores 0, without checking
		// objNames. Later requests count up from the stored suffix and skip names already
		// registered. For example, with "endnode" at 0 and "endnode1" taken, the result is
		// "endnode2" and 2 is stored. The returned name is not added to objNames here.
		Integer sequence = (Integer) objNameSequences.get(elementName);
		int sec = 0;
		String objName = new StringBuffer(String.valueOf(elementName)).append(
				"0").toString();
		if (sequence != null) {
			sec = sequence.intValue();
			sec++;
			objName = new StringBuffer(String.valueOf(elementName)).append(
					String.valueOf(sec)).toString();
			while (!isValidName(objName)) {
				sec++;
				objName = new StringBuffer(String.valueOf(elementName)).append(
						String.valueOf(sec)).toString();
			}
			sequence = new Integer(sec);
			objNameSequences.put(elementName, sequence);
			return objName;
		}

		sequence = new Integer(sec);
		objNameSequences.put(elementName, sequence);
		return objName;
	}

	/**
	 * 增加对象名
	 * 
	 * @param elementName
	 *            Wrapper名字前缀
	 * @param objName
	 *            对象名
	 */
	protected void addObjectName(String elementName, String objName) {
		// Every non-null name is recorded. A name made of the prefix plus an integer also raises
		// that prefix's counter when the number is higher, so after loading "autonode7" the next
		// generated name is "autonode8".
		if (elementName == null || objName == null)
			return;
		// As objName should always be valid...
		objNames.addElement(objName);

		// A name that is just the prefix, or that starts with something else, is recorded but
		// leaves the counter untouched.
		if (!objName.startsWith(elementName)
				|| objName.length() <= elementName.length())
			return;

		String intStr = objName.substring(elementName.length());
		try {
			int intValue = Integer.parseInt(intStr);
			Integer seq = (Integer) objNameSequences.get(elementName);
			if (seq == null) {
				seq = new Integer(intValue);
				objNameSequences.put(elementName, seq);
			} else if (seq.intValue() < intValue) {
				seq = new Integer(intValue);
				objNameSequences.put(elementName, seq);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有效的对象名
	 * 
	 * @param name
	 *            名字
	 * @return false 无效的 true有效的
	 */
	public boolean isValidName(String name) {
		// Linear scan; name must not be null. Returns false as soon as any registered name
		// matches.
		for (int i = 0; i < objNames.size(); i++) {
			String aName = (String) objNames.elementAt(i);
			if (name.equals(aName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 需要更新界面，重绘
	 */
	public void updateContent() {
		// Records the current state with workingArea before redrawing.
		workingArea.saveCurrentAction();
		workingArea.redraw();
	}

	public void showStateMessage(String msg) {
		// A null message is ignored, so the previous status text stays.
		if (msg != null) {
			stateLabel.setText(msg);
		}
	}

	/**
	 * 保存为图像文件
	 */
	protected void saveToImageFile() {
		FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);
		String aFileName = fileDlg.open();
		// A cancelled dialog returns null and nothing is saved; otherwise the image is always
		// written as BMP.
		if (aFileName == null)
			return;

		saveToImageFile(aFileName, SWT.IMAGE_BMP);
	}

	public void saveToImageFile(String fileName, int imageType) {
		Image image = null;
		GC gc = null;
		Rectangle rect = null;
		try {
			// The image takes the root's width and height. The root is moved to the origin so it
			// paints at (0, 0), and its bounds are restored in finally. The clip is inset by one
			// pixel at the top-left and shrunk by four overall: a 400 x 300 root paints inside (1,
			// 1, 396, 296).
			image = new Image(Display.getDefault(),
					rootWrapper.width, rootWrapper.height);
			gc = new GC(image);
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			rect = getRootElement().getRectangle();
			getRootElement().setBounds(0, 0, rect.width, rect.height);
			gc.fillRectangle(0, 0, rect.width, rect.height);
			gc.setClipping(1, 1, rect.width - 4, rect.height - 4);
			getRootElement().paintControl(gc, 0, 0);

			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[1];
			imageLoader.data[0] = image.getImageData();
			imageLoader.save(fileName, imageType);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rect != null) {
				getRootElement().setBounds(rect);
			}
			// The GC is disposed before the image it draws on, after the bounds are restored.
			if (gc != null) {
				gc.dispose();
			}
			if (image != null) {
				image.dispose();
			}
		}
	}

	public void setPatternNode(XMLNode node) {
		patternNode = node;
	}

	public XMLNode getPatternNode() {
		return patternNode;
	}

	public void setPatternProfile(EditorProfile profile) {
		patternProfile = profile;
	}

	public EditorProfile getPatternProfile() {
		return patternProfile;
	}

	public void setFunctionNode(XMLNode node) {
		functionNode = node;
	}

	public XMLNode getFunctionNode() {
		return functionNode;
	}

	public void setFunctionProfile(EditorProfile profile) {
		functionProfile = profile;
	}

	public EditorProfile getFunctionProfile() {
		return functionProfile;
	}

	public double getXResolution() {
		return xResolution;
	}

	public double getYResolution() {
		return yResolution;
	}

	public void setTaskNode(XMLNode node) {
		taskNode = node;
	}

	public XMLNode getTaskNode() {
		return taskNode;
	}

	public void createEditToolItems(ToolBar editToolBar) {
		// 删除
		final ToolItem deleteItem = new ToolItem(editToolBar, SWT.PUSH);
		deleteItem
				.setImage(ResourceManager.getImage(
						UIFNodeFramePanel.class,
						"/images/delete_edit.gif"));
		deleteItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.Delete_10"));
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				deleteActivateComponent();
			}
		});
		// 分隔
		new ToolItem(editToolBar, SWT.SEPARATOR);
		// 撤消
		undoItem = new ToolItem(editToolBar, SWT.PUSH);
		undoItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.unDo_1"));
		undoItem
				.setImage(ResourceManager
						.getImage(
								UIFNodeFramePanel.class,
								"/images/unDo.gif"));
		undoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				unDo();
			}
		});

		redoItem = new ToolItem(editToolBar, SWT.PUSH);
		redoItem
				.setImage(ResourceManager
						.getImage(
								UIFNodeFramePanel.class,
								"/images/reDo.gif"));
		redoItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.reDo_4"));
		redoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				reDo();
			}
		});

		// 分隔
		new ToolItem(editToolBar, SWT.SEPARATOR);
		// Show Grid
		final ToolItem gridToolItem = new ToolItem(editToolBar, SWT.CHECK);
		gridToolItem
				.setImage(ResourceManager
						.getImage(
								UIFNodeFramePanel.class,
								"/images/table.gif"));
		gridToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.align_all_component_to_grid_29"));
		// A check item: its current selection state is passed straight to setShowGrid.
		gridToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setShowGrid(gridToolItem.getSelection());
			}
		});

		final ToolItem tabOrderToolItem = new ToolItem(editToolBar, SWT.PUSH);
		tabOrderToolItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class, "/images/chaeditor.gif"));
		tabOrderToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.set_tab_order_32"));
		tabOrderToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				beginSetTabOrder();
			}
		});

		// 分隔
		new ToolItem(editToolBar, SWT.SEPARATOR);
		ToolItem saveToImgToolItem = new ToolItem(editToolBar, SWT.PUSH);
		saveToImgToolItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, "/images/openFolder.gif"));
		saveToImgToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.Save_to_image_file_2"));
		saveToImgToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				saveToImageFile();
			}
		});
	}

	public String getStringContent() {
		StringBuffer strBuf = new StringBuffer();
		// Serialises xmlContent, so it requires content to have been set.
		xmlContent.toXMLContent(0, strBuf);
		return strBuf.toString();
	}

	public XMLNode getDataDictionary() {
		return this.dataDictionary;
	}

	public EditorProfile getDataEditorProfile() {
		return this.dataEditorProfile;
	}

	public XMLNode getCommonServiceNode() {
		return commonServiceNode;
	}

	public void unDo() {
		workingArea.undo();
	}

	public void reDo() {
		workingArea.redo();
	}

	// item: 1 为重做, 0 为撤消
	public void setItemEnable(int item, boolean value) {
		// Any other item value is ignored, as are calls made before the items exist.
		if (item == 1 && redoItem != null) {
			redoItem.setEnabled(value);
		} else if (item == 0 && undoItem != null) {
			undoItem.setEnabled(value);
		}
	}

	public XMLNode getDataType() {
		return null;
	}

	public XMLNode getDataTypeDef() {
		return null;
	}

	public XMLNode getExternResource() {
		return this.externResourceNode;
	}

	public void setExternResource(XMLNode externResource) {
		this.externResourceNode = externResource;
	}

	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}

	public void updateWrapperProperties(Wrapper wrapper) {
		beanPropertyPanel.showWrapperProperties(wrapper);
	}

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
	}

	public void setSelfDefineNode(XMLNode selfDefineNode) {
		this.selfDefineNode = selfDefineNode;
	}

	public XMLNode getSelfDefineNode() {
		return this.selfDefineNode;
	}

	protected Vector getVisualElements() {
		return visualElements;
	}

	/**
	 * 当前编辑的文件路径
	 */
	public String wfFileName = "";

	public boolean editUpdaterFlag = false;

	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	private Form form;

	public void setProject(IProject prj) {

		// The project settings are loaded in a fixed order: editor profile, data dictionary,
		// function profile, pattern node, pattern profile, extern resource. They share one try
		// block, so a failure at any step skips the remaining ones while keeping those already
		// set.
		this.project = prj;

		try {
			EditorProfile mvcProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.UIFLOW_PRF);
			
			// Replaces the editor profile used for later lookups; toolbar icons built in the
			// constructor stay as they were.
			setEditorProfile(mvcProfile);
			// 模型文件
			XMLNode node = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
			setDataDictionary(node);

			// Function 配置文件
			EditorProfile functionProfile = IDEProfile.getEditorProfile(
					project, IDEConstance.FUNCTIONPROFILES);
			setFunctionProfile(functionProfile);

			// Pattern 配置文件
			XMLNode patternnode = IDEContent.getSettingNode(project,
					IDEConstance.CLT_PATTERN_FILE);
			setPatternNode(patternnode);
			EditorProfile patternProfile = IDEProfile.getEditorProfile(
					project, IDEConstance.PATTERNPROFILES);
			setPatternProfile(patternProfile);
			XMLNode externResource = IDEContent.getSettingNode(project,
					IDEConstance.EXTERN_RESOURCE_FILE);
			setExternResource(externResource);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Kept so cancelCurrentAction can clear its selection.
	 */
	private ToolItem linkItem;

	public XMLNode commonStates;

	private IProject project;

	final void beginLink() {
		workingArea.beginLink();
	}

	public void doLink(VisualElementWrapper src, VisualElementWrapper dst) {
		// Only a WFElementWrapper source gets a transition. Its new "transition" node takes a
		// generated name, points to the destination through dest, and is appended to the source's
		// XML. The current state is saved in every case.
		if (src instanceof WFElementWrapper) {
			XMLNode node = new XMLNode();
			node.setNodeName("transition");
			node.setAttrValue("name", getObjectName("transition"));
			node.setAttrValue("dest", dst.getAttrValue("name"));
			TransitionWrapper wrapper = new TransitionWrapper(src, dst, node,
					profile);
			wrapper.editor = this;

			src.getXMLNode().add(node);
			addWrapper(src, wrapper);
			setActivateWrapper(wrapper);
		}

		workingArea.saveCurrentAction();
	}

	public void cancelCurrentAction() {
		// A null element ends any pending insert; the link mode is cancelled too and the link item
		// deselected.
		workingArea.beginInsert(null);
		workingArea.cancelLink();
		this.linkItem.setSelection(false);
	}

	public void createElementToolItems(ToolBar elementToolBar) {
		// ActiveNode
		final ToolItem activeItem = new ToolItem(elementToolBar, SWT.PUSH);
		activeItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile.getElement("activenode")
						.getIconName()));
		activeItem.setToolTipText("活动节点");
		activeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("activenode");
			}
		});

		// AutoNode
		final ToolItem autoItem = new ToolItem(elementToolBar, SWT.PUSH);
		autoItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile.getElement("autonode")
						.getIconName()));
		autoItem.setToolTipText("自动节点");
		autoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("autonode");
			}
		});

		// 异常任务节点
		final ToolItem exceptionItem = new ToolItem(elementToolBar, SWT.PUSH);
		exceptionItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile.getElement(
						"exceptionnode").getIconName()));
		exceptionItem.setToolTipText("异常活动");
		exceptionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("exceptionnode");
			}
		});

		// 补偿节点
		final ToolItem repairItem = new ToolItem(elementToolBar, SWT.PUSH);
		repairItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile.getElement("repairnode")
						.getIconName()));
		repairItem.setToolTipText("补偿活动");
		repairItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("repairnode");
			}
		});

		// 全局自动节点
		final ToolItem wholeAutoItem = new ToolItem(elementToolBar, SWT.PUSH);
		wholeAutoItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile.getElement(
						"wholeautonode").getIconName()));
		wholeAutoItem.setToolTipText("全局自动节点");
		wholeAutoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("wholeautonode");
			}
		});

		// EndNode
		final ToolItem endItem = new ToolItem(elementToolBar, SWT.PUSH);
		endItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile.getElement("endnode")
						.getIconName()));
		endItem.setToolTipText("结束节点");
		endItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("endnode");
			}
		});

		// 连线
		linkItem = new ToolItem(elementToolBar, SWT.PUSH);
		linkItem.setImage(ResourceManager.getImage(
				UIFNodeFramePanel.class, profile
						.getElement("transition").getIconName()));
		linkItem.setToolTipText("连线");
		linkItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				beginLink();
			}
		});
	}

	final void addElement(String elementName) {
		// A name the profile does not define passes null, the same value cancelCurrentAction uses
		// to end an insert.
		workingArea.beginInsert(profile.getElement(elementName));
	}

	public String getRelaPath() {
		// Cuts wfFileName just before the first slash found from one character past
		// "designFiles/mvcs/" plus one. For "/ws/prj/designFiles/mvcs/app/flow.wf" the result is
		// "/ws/prj/designFiles/mvcs/app". The path must contain the marker and a later slash;
		// otherwise indexOf gives -1 and substring throws.
		String temp = this.wfFileName;
		String s = "designFiles/mvcs/";
		temp = temp.substring(0, temp.indexOf("/", temp.indexOf(s)
				+ s.length() + 1));
		return temp;

	}
}
