/*
 * Builds an Eclipse Forms editor that shows an XML document as a tree of visual element wrappers,
 * with a drawing area, a bean tree, a property panel and a status bar. Loading runs loadXMLFile,
 * then loadXMLContent, then setXMLContent, which clears all state and rebuilds the wrappers with
 * addViewElementToContent. For each XML node, the editor profile's Element decides whether a plain
 * VisualElementWrapper is used or a class is created by reflection. The visualElements list,
 * objNames and objNameSequences are shared state that the add, remove and naming methods keep in
 * step. New elements are named by getObjectName, may pass through a wizard, and are then attached
 * to the parent's XML node, the tree and the list. setEditorProfile must be called before any
 * non-null content is loaded, because every element lookup goes through the profile.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.EditorBeanTreePanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.business.EMPBusinessMainPanel;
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
import org.eclipse.jface.window.Window;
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
 * Every wrapper built here gets this panel both as its editor field and as its WrapperOwner, so
 * wrappers call back into this class for selection and property updates.
 */
public class UIFNodeFramePanel extends Composite  implements VisualEditorInterface, WrapperOwner {
	/**
	 * Stays true until the first non-null content is shown. setXMLContent then records one
	 * baseline action in the working area, so undo has a starting state.
	 */
	protected boolean isFirst = true;
	int[] weights;
	int[] toolWeights;
	/**
	 * These context nodes and profiles are only stored and returned here. copyInto and
	 * addNewElement pass dataDictionary, dataEditorProfile, commonServiceNode and selfDefineNode
	 * on to wizards.
	 */
	private XMLNode patternNode;
	private EditorProfile patternProfile;
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	private XMLNode channelSettings;
	private XMLNode externResourceNode;
	private XMLNode taskNode;
	/**
	 * Looked up by node name on every load and every insert. A null profile fails as soon as a
	 * non-null node is processed.
	 */
	protected EditorProfile profile;
	protected EditorBeanTreePanel beanTreePanel;
	protected UIFNodePanel workingArea;
	private EditorBeanPropertyPanel beanPropertyPanel;
	/**
	 * Wrapper of the top XML node. removeElement refuses to delete it, setXMLContent makes it
	 * unmovable, showPosition measures from its x and y, and getXMLStringContent serialises its
	 * node.
	 */
	protected VisualElementWrapper rootWrapper;
	/**
	 * Currently selected wrapper. The methods that change it first call setActivated(false) on the
	 * old one, so only the newest stays marked active.
	 */
	private VisualElementWrapper activateWrapper;
	protected ToolBar editToolBar;
	protected ToolBar elementToolBar;
	private Label mousePositionlabel;
	private Label componentPositionLabel;
	private Label stateLabel;
	protected ToolItem unitToolItem;
	/**
	 * Pixels per centimetre. The constructor replaces this value with the display DPI divided by
	 * 2.54, and showPosition divides pixel lengths by it in centimetre mode.
	 */
	protected double xResolution = 37.795275590551178; // Window resolution in
														// horizon
	protected double yResolution = 37.795275590551178; // Window resolution in
														// vertical direction
	private boolean showUnitAsCM = false;
	protected ToolItem undoItem;
	protected ToolItem redoItem;
	/**
	 * Project root path, handed to every wizard created in copyInto and addNewElement.
	 */
	private String rootPath;

	/**
	 * 设置项目路径
	 * 
	 * @param rootPath
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getRootPath() {
		return this.rootPath;
	}

	/**
	 * Flat list of all registered wrappers. addViewElementToContent adds a parent before its
	 * children, and getVisualElement and getVisualElementNamed search from the end, so later
	 * entries win.
	 */
	protected Vector visualElements = new Vector();

	private XMLNode commonServiceNode;

	private XMLNode selfDefineNode;



	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;


	/**
	 * Root XML node last given to setXMLContent, which keeps it even when element lookup then
	 * fails. While it is null, copyInto and addNewElement return null. loadXMLContent reuses this
	 * node object on reloads.
	 */
	protected XMLNode xmlContent;
	/**
	 * Built on Display.getCurrent(), so the panel must be created on the UI thread. The dispose
	 * listener in the constructor frees it.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	public UIFNodeFramePanel(Composite parent, int style) {
		super(parent, style);
		// Frees the form toolkit's resources together with the panel, since dispose() itself only
		// calls super.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		setLayout(new FillLayout());
		Point dpi = getDisplay().getDPI();

		// For example, a DPI of 127 gives 127 / 2.54 = 50 pixels per centimetre.
		xResolution = dpi.x / 2.54;
		yResolution = dpi.y / 2.54;

		
		final Form form = toolkit.createForm(this);
		form.setText("EMP MVC定义");
		// The body grid has 30 equal columns. The main section takes 20 and the property section
		// 10, and expanding or collapsing the property section changes these spans.
		form.getBody().setLayout(new GridLayout(30, true));
		
		final Section mainSection = toolkit.createSection(form.getBody(),
				 Section.FOCUS_TITLE | Section.EXPANDED | Section.TITLE_BAR);
		mainSection.setText("MVC定义");
		mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 20, 1));
		mainSection.setLayout(new FillLayout());
		final Composite composite = toolkit.createComposite(mainSection, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		mainSection.setClient(composite);

		// Fills the first column of the first row, so the element toolbar sits above the drawing
		// area rather than above the vertical edit toolbar.
		final Label emptyLabel = new Label(composite, SWT.NONE);
		emptyLabel.setLayoutData(new GridData(20, -1));
		
		elementToolBar = new ToolBar(composite, SWT.FLAT);
		elementToolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createElementToolItems(elementToolBar);
		
		editToolBar = new ToolBar(composite, SWT.VERTICAL | SWT.FLAT);
		// Spans 10 rows in column 0 beside the scrolled drawing area, which also spans 10 rows in
		// column 1.
		editToolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 10));
		createEditToolItems(editToolBar);
		
		final ScrolledComposite scrolledComposite_1 = new ScrolledComposite(
				composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite_1.setBackground(ResourceManager.getColor(128, 128, 128));
		scrolledComposite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 10));
		// The working area starts at 200 x 300 inside the scroller and gets a back-reference to
		// this editor for its callbacks.
		workingArea = new UIFNodePanel(scrolledComposite_1, SWT.NONE);
		workingArea.setSize(200, 300);
		scrolledComposite_1.setContent(workingArea);
		workingArea.editor = this;
		
		final Section propertySection = toolkit.createSection(form.getBody(),
				Section.DESCRIPTION | Section.TWISTIE | Section.TITLE_BAR
						| Section.EXPANDED | Section.FOCUS_TITLE);
		propertySection.setText("属性定义");	
		propertySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 10, 1));
		propertySection.setLayout(new FillLayout());
		propertySection.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanged(ExpansionEvent e) {
			}

			// This fires before the state flips. If isExpanded() is still true, the section is
			// about to collapse, so the main section widens to 29 columns and properties shrink to
			// 1; on expand the spans go back to 20 and 10.
			public void expansionStateChanging(ExpansionEvent e) {
				if (propertySection.isExpanded()) {					
					mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true, 29, 1));
					propertySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true, 1, 1));
				} else {
					mainSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true, 20, 1));
					propertySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true, 10, 1));
				}
			}
		});
		
		final Composite propertyComp = toolkit.createComposite(propertySection, SWT.NONE);	
		propertyComp.setLayout(new FillLayout());
		propertySection.setClient(propertyComp);
		
		// A vertical sash splits the panel evenly, with the bean tree on top and the scrollable
		// property editor below.
		final SashForm sashForm = new SashForm(propertyComp, SWT.VERTICAL);
		beanTreePanel = new EditorBeanTreePanel(sashForm, SWT.NONE);
		beanTreePanel.editor = this;
		ScrolledComposite scroll2 = new ScrolledComposite(sashForm, SWT.V_SCROLL | SWT.BORDER);		
		beanPropertyPanel = new EditorBeanPropertyPanel(scroll2, SWT.NONE);
		beanPropertyPanel.setSize(300, 400);
		scroll2.setContent(beanPropertyPanel);							
		sashForm.setWeights(new int[] {1, 1});	
		

		// Status row: a state message, then the mouse-corner position and the element size. The
		// starting texts stay until showPosition or showStateMessage replaces them.
		final Composite bottomComp = new Composite(form.getBody(), SWT.BORDER);	
		bottomComp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false, 40, 1));
		GridLayout bottomLayout = new GridLayout();
		bottomLayout.marginWidth = 0;
		bottomLayout.marginHeight = 0;
		bottomLayout.numColumns = 6;
		bottomComp.setLayout(bottomLayout);		
		stateLabel = new Label(bottomComp, SWT.NONE);
		stateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Label label_1 = new Label(bottomComp, SWT.NONE);
		label_1.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
				"/images/corner_position.gif"));
		label_1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		mousePositionlabel = new Label(bottomComp, SWT.NONE);
		mousePositionlabel.setLayoutData(new GridData(100, -1));
		mousePositionlabel.setText("90,100");		
		final Label sizeLabel = new Label(bottomComp, SWT.NONE);
		sizeLabel.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
						"/images/size.gif"));
		componentPositionLabel = new Label(bottomComp, SWT.NONE);
		componentPositionLabel.setLayoutData(new GridData(120, -1));
		componentPositionLabel.setText("120 x 25");
	}

	/**
	 * Only delegates; the toolkit is released by the dispose listener added in the constructor.
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * SWT throws from checkSubclass for subclasses of its widgets unless it is overridden; the
	 * empty body allows extending Composite.
	 */
	protected void checkSubclass() {
		// Allow subclasses of component
	}

	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public EditorProfile getEditorProfile() {
		return profile;
	}

	/**
	 * Standalone test harness. It loads an editor profile, loads a sample document, runs the SWT
	 * event loop until the shell closes, and then writes the serialised XML to testView.xml.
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
			// ProfileObjectMaker makes the loader build EditorProfile objects. loadXMLContent uses
			// XMLElementObjectMaker instead to build XMLNode trees.
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile(fileName);
			if (profile != null) {
				test.setEditorProfile(profile);

				// Testing codes
				test.loadXMLFile("/Deposit.xml"); //$NON-NLS-1$
				if (profile.getTitle() != null) {
					shell.setText(profile.getTitle());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		// Testing codes
		try {
			FileWriter fw = new FileWriter("testView.xml"); //$NON-NLS-1$
			fw.write(test.getXMLStringContent());
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears names, the wrapper list and the working area before anything else, so a null node
	 * leaves an empty, redrawn canvas. For a known root element it builds the root wrapper, which
	 * is the only one added directly to the working area, then builds descendants into the tree
	 * and list and selects the root.
	 */
	public void setXMLContent(XMLNode node) throws Exception {
		xmlContent = node;
		resetObjName();
		visualElements.clear();
		workingArea.reset();
		if (node == null) {
			workingArea.redraw();
			return;
		}

		Element element = profile.getElement(node.getNodeName());
		// If the root's name has no profile entry, an error dialog is shown and the canvas stays
		// empty, while xmlContent already points at the new node.
		if (element == null) {
			String msg = Messages.getString("VisualEditorFramePanel.Element_named__1") + node.getNodeName() + Messages.getString("VisualEditorFramePanel._not_found_in_editor_profile_of__2") + profile.getTitle(); //$NON-NLS-1$ //$NON-NLS-2$
			msg += Messages.getString("VisualEditorFramePanel._nPlease_make_sure_to_define_such_element_via_the_profile_editor_!_3"); //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages.getString("VisualEditorFramePanel.Error_4"), msg); //$NON-NLS-1$
			return;
		}
		addObjectName(element.getElementName(), node.getAttrValue("name")); //$NON-NLS-1$

		VisualElementWrapper wrapper;
		// A null wrapper class type gives the generic wrapper. Otherwise the named class is
		// created through its no-argument constructor, and any failure here propagates to the
		// caller.
		if (element.getWrapperClassType() == null) {
			wrapper = new VisualElementWrapper(null, node, profile);
		} else {
			wrapper = (VisualElementWrapper) Class.forName(
					element.getWrapperClassType()).newInstance();
			wrapper.setElement(element);
			wrapper.setXMLNode(node);
		}
		wrapper.editor = this;
		wrapper.setWrapperOwner(this);
		workingArea.addVisualElement(wrapper);
		visualElements.addElement(wrapper);

		// The tree must have its root before addViewElementToContent, because each child is
		// attached under an existing parent entry.
		beanTreePanel.setRootWrapper(wrapper);
		rootWrapper = wrapper;
		addViewElementToContent(wrapper, node);
		setActivateWrapper(wrapper);
		workingArea.redraw();
		// The root stays fixed, since the position labels measure every other element relative to
		// it.
		rootWrapper.setMoveable(false);
		// Records the baseline action only on the first successful load.
		if (isFirst) {
			isFirst = false;
			workingArea.saveCurrentAction();
		}
	}

	/**
	 * Parses the stream into an XMLNode tree. When content already exists, its children are
	 * replaced by the parsed root's children and the existing root object is kept, so anyone
	 * holding xmlContent sees the new content. Errors are printed and rethrown.
	 */
	public void loadXMLContent(InputStream in) throws Exception {
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			XMLNode node = (XMLNode) xmlLoader.loadXMLContent(in);
			if (xmlContent != null) {
				// Cleared first so that a reload replaces the children instead of appending a
				// duplicate set.
				xmlContent.getChilds().removeAllElements();
				for (int i = 0; i < node.getChilds().size(); i++) {
					XMLNode aNode = (XMLNode) node.getChilds().elementAt(i);
					xmlContent.add(aNode);
				}
				node = xmlContent;
			}
			setXMLContent(node);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Any open or parse failure is printed and swallowed, so callers cannot tell whether loading
	 * worked.
	 */
	public void loadXMLFile(String xmlFileName) {
		try {
			FileInputStream fi = new FileInputStream(xmlFileName);
			loadXMLContent(fi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first walk that creates a wrapper for each child XML node. A child whose visable
	 * attribute is "false", or whose name has no profile element, is skipped together with its
	 * whole subtree. Each wrapper is added to the tree, then to the list, then recursed into, so
	 * the list ends up in pre-order.
	 */
	public void addViewElementToContent(VisualElementWrapper wrapper,
			XMLNode node) {
		Vector childs = node.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("false".equals(aNode.getAttrValue("visable"))) {
				continue; //$NON-NLS-1$
			}
			Element element = profile.getElement(aNode.getNodeName());
			if (element == null) {
				continue;
			}
			addObjectName(element.getElementName(), aNode.getAttrValue("name"));
			VisualElementWrapper aWrapper = null;
			if (element.getWrapperClassType() == null) {
				aWrapper = new VisualElementWrapper(wrapper, aNode, profile);
			} else {
				try {
					aWrapper = (VisualElementWrapper) Class.forName(
							element.getWrapperClassType()).newInstance();
					aWrapper.setElement(element);
					aWrapper.setXMLNode(aNode);
					aWrapper.setParent(wrapper);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// setIsShow is only called when the profile marks the element invisible. Such wrappers
			// are still registered, but getVisualElement and setActivateWrapper skip them.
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
	 * Registers a wrapper for an XML node that is already in place. Unlike copyInto, it neither
	 * appends the node to the parent's XML nor builds wrappers for its children, and a name
	 * unknown to the profile is ignored.
	 */
	public void addNewElement(VisualElementWrapper wrapper, XMLNode node) {

		Element element = profile.getElement(node.getNodeName());
		if (element == null) {
			return;
		}
		addObjectName(element.getElementName(), node.getAttrValue("name"));
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualElementWrapper(wrapper, node, profile);
		} else {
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
	 * Same as the overload above, but with a caller-supplied Element instead of a profile lookup
	 * by node name.
	 */
	public void addNewElement(VisualElementWrapper wrapper, XMLNode node,
			Element element) {

		if (element == null) {
			return;
		}
		addObjectName(element.getElementName(), node.getAttrValue("name"));
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualElementWrapper(wrapper, node, profile);
		} else {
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
	 * Null and the root wrapper are ignored. Otherwise the wrapper leaves the list, the name
	 * registry, its parent's children, the selection and the tree, and then its descendants leave
	 * the list and the name registry.
	 */
	public void removeElement(VisualElementWrapper wrapper) {
		if (wrapper == null) {
			return;
		}
		if (wrapper == rootWrapper) {
			return;
		}
		visualElements.removeElement(wrapper);
		this.objNames.removeElement(wrapper.getAttrValue("name"));
		wrapper.getParentWrapper().removeChild(wrapper);
		if (activateWrapper == wrapper) {
			activateWrapper = null;
		}
		beanTreePanel.removeWrapper(wrapper);
		removeChildWrapper(wrapper);
	}

	/**
	 * Recurses through wrapper.childs. Only the top wrapper was removed from the bean tree, so
	 * descendants are cleaned from the list and objNames only.
	 */
	private void removeChildWrapper(VisualElementWrapper wrapper) {
		for (int i = 0; i < wrapper.childs.size(); i++) {
			VisualElementWrapper aWrapper = (VisualElementWrapper) wrapper
					.childs.elementAt(i);
			visualElements.removeElement(aWrapper);
			this.objNames.removeElement(aWrapper.getAttrValue("name"));
			removeChildWrapper(aWrapper);
		}
	}

	/**
	 * Puts the working area in insert mode for this element type; cancelCurrentAction ends it by
	 * passing null.
	 */
	public void doInsert(Element element) {
		workingArea.beginInsert(element);
	}

	public void cancelCurrentAction() {
		workingArea.beginInsert(null);
		workingArea.cancelLink();
	}

	/*
	 * 复制一对象
	 */
	public VisualElementWrapper copyInto(VisualElementWrapper wrapper,
			XMLNode node, Element element, int x, int y) {
		// Inserts an existing node, such as a copied one, under wrapper. x and y are absolute and
		// are stored relative to the parent's rectangle: x = 150 with rect.x = 100 stores "50". A
		// fresh generated name replaces the node's name, and a configured wizard may return a
		// replacement node or null to cancel.
		if (this.xmlContent == null) {
			return null;
		}

		Rectangle rect = wrapper.getRectangle();
		node.setAttrValue("x", String.valueOf(x - rect.x)); //$NON-NLS-1$ //$NON-NLS-2$ 
		node.setAttrValue("y", String.valueOf(y - rect.y)); //$NON-NLS-1$ 
		node.setAttrValue("name", getObjectName(element.getElementName()));
		try {
			String wizardClass = element.getWizardClassType();
			if (wizardClass != null) {
				ECCIDEWizard wizard = (ECCIDEWizard) Class
						.forName(wizardClass).newInstance();
				wizard.setEditorProfile(profile);
				wizard.setDataEditorProfile(dataEditorProfile);
				wizard.setDataDictionary(dataDictionary);
				wizard.setCommonServiceNode(commonServiceNode);
				wizard.setSelfDefineNode(selfDefineNode);
				wizard.setXMLNode(node);
				wizard.setRootPath(rootPath);
				// Gives the wizard the whole document being edited, so it can inspect or validate
				// against it.
				wizard.setEditingXMLContent(getRootElement().getXMLNode());
				wizard.setEditor(this);

				node = wizard.getXMLNode();
				if (node == null) {
					setActivateWrapper(this.activateWrapper);
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure during wizard setup, selection falls back to the root.
			setActivateWrapper(this.getRootElement());
			return null;
		}
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualElementWrapper(wrapper, node, profile);
		} else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setXMLNode(node);
				aWrapper.setParent(wrapper);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The node joins the parent's XML before its wrapper is registered, so getXMLStringContent
		// includes it right away.
		wrapper.getXMLNode().add(node);
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);
		beanTreePanel.addWrapper(wrapper, aWrapper);
		visualElements.addElement(aWrapper);
		// The selection is switched here directly, so, unlike setActivateWrapper, the bean tree's
		// active entry and a redraw are not updated.
		if (activateWrapper != null) {
			activateWrapper.setActivated(false);
		}
		beanPropertyPanel.showWrapperProperties(aWrapper);
		activateWrapper = aWrapper;
		activateWrapper.setActivated(true);

		// Builds wrappers for any child nodes the copied node brings along.
		addViewElementToContent(aWrapper, node);// 复制复杂节点内部信息
		// 设置默认属性值，注意这里在wizard执行之后
		setDefaultAttributes(element, node);
		return aWrapper;
	}

	public VisualElementWrapper addNewElement(VisualElementWrapper wrapper,
			Element element, int x, int y) {
		// Creates a 100 x 40 element at (x, y), relative to the parent as in copyInto, with a
		// generated name. A self wizard is asked only for its node. Otherwise a modal WizardDialog
		// runs, and anything but OK cancels the insertion and returns null.
		if (this.xmlContent == null) {
			return null;
		}
		XMLNode node = new XMLNode();
		node.setNodeName(element.getElementName());
		Rectangle rect = wrapper.getRectangle();
		node.setAttrValue("x", String.valueOf(x - rect.x)); //$NON-NLS-1$ //$NON-NLS-2$
		node.setAttrValue("y", String.valueOf(y - rect.y)); //$NON-NLS-1$
		node.setAttrValue("width", "100");
		node.setAttrValue("height", "40");
		node.setAttrValue("name", getObjectName(element.getElementName()));
		try {
			String wizardClass = element.getWizardClassType();
			if (wizardClass != null) {
				ECCIDEWizard wizard = (ECCIDEWizard) Class
						.forName(wizardClass).newInstance();
				wizard.setEditorProfile(profile);
				wizard.setDataEditorProfile(dataEditorProfile);
				wizard.setDataDictionary(dataDictionary);
				wizard.setCommonServiceNode(commonServiceNode);
				wizard.setSelfDefineNode(selfDefineNode);
				// Failures while handing over the project are ignored, so a profile without a
				// project does not stop the insertion.
				try{
				wizard
						.setProject(element.getEditorProfile().getProject());
				} catch (Exception e) {
					
				}
				wizard.setXMLNode(node);
				wizard.setRootPath(rootPath);
				wizard.setEditingXMLContent(getRootElement().getXMLNode());
				wizard.setEditor(this);

				if (wizard.isSelfWizard()) {
					node = wizard.getXMLNode();
					if (node == null) {
						setActivateWrapper(this.activateWrapper);
						return null;
					}
				} else {
					WizardDialog dialog = new WizardDialog(this.getShell(),
							wizard);
					// open() blocks until the dialog closes.
					int retValue = dialog.open();
					if (retValue != Window.OK) {
						setActivateWrapper(this.activateWrapper);
						return null;
					}
					node = wizard.getXMLNode();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			setActivateWrapper(this.getRootElement());
			return null;
		}
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualElementWrapper(wrapper, node, profile);
		} else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setXMLNode(node);
				aWrapper.setParent(wrapper);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		wrapper.getXMLNode().add(node);
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);
		beanTreePanel.addWrapper(wrapper, aWrapper);
		visualElements.addElement(aWrapper);
		if (activateWrapper != null) {
			activateWrapper.setActivated(false);
		}
		beanPropertyPanel.showWrapperProperties(aWrapper);
		activateWrapper = aWrapper;
		activateWrapper.setActivated(true);

		addViewElementToContent(aWrapper, node);// 复制复杂节点内部信息
		// 设置默认属性值，注意这里在wizard执行之后
		setDefaultAttributes(element, node);
		return aWrapper;
	}

	// 设置组件默认属性值
	public void setDefaultAttributes(Element element, XMLNode node) {
		// Copies each profile attribute's default value onto the node, overwriting what is already
		// there, including values a wizard set. Attributes without an ID or a default are skipped,
		// and null arguments or a null attribute list do nothing.
		if (element == null || node == null) {
			return;
		}
		Vector attrs = element.getAttributes();
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.size(); i++) {
			ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
			String dftValue = attr.getDefaultValue();
			String attrId = attr.getAttrID();
			if (attrId == null || dftValue == null) {
				continue;
			}
			node.setAttrValue(attrId, dftValue);
		}
	}

	/**
	 * Registers a wrapper in the tree and list without recording its name in objNames.
	 */
	protected void addWrapper(VisualElementWrapper parent,
			VisualElementWrapper wrapper) {
		beanTreePanel.addWrapper(parent, wrapper);
		visualElements.addElement(wrapper);
	}

	/**
	 * Hidden wrappers are never selected, and the argument must be a VisualElementWrapper because
	 * of the cast. Reselecting the current wrapper does nothing, not even a redraw. Otherwise the
	 * old wrapper is deactivated, properties are shown, the new one is marked, the tree is synced
	 * and the canvas is redrawn.
	 */
	public void setActivateWrapper(Wrapper wrapper) {
		if (((VisualElementWrapper) wrapper).getIsShow() == false) {
			return;
		}
		if (wrapper != activateWrapper) {
			if (activateWrapper != null) {
				activateWrapper.setActivated(false);
			}
			beanPropertyPanel.showWrapperProperties(wrapper);
			activateWrapper = (VisualElementWrapper) wrapper;
			activateWrapper.setActivated(true);
			beanTreePanel.setActiveWrapper(wrapper);
			workingArea.redraw();
		}
	}

	/**
	 * Hit test from the newest entry backwards. Children follow their parent in the list, so a
	 * point inside both returns the child. Hidden wrappers are skipped, and null means no element
	 * contains the point.
	 */
	public VisualElementWrapper getVisualElement(int x, int y) {
		int size = visualElements.size();
		if (size == 0) {
			return null;
		}
		for (int i = size - 1; i >= 0; i--) {
			VisualElementWrapper wrapper = (VisualElementWrapper) visualElements
					.elementAt(i);
			if (wrapper.getIsShow() == false) {
				continue;
			}

			wrapper.getRectangle();
			if (wrapper.isPointIn(x, y)) {
				return wrapper;
			}
		}
		return null;
	}

	/**
	 * name must not be null, since name.equals is called. With duplicate names, the wrapper added
	 * last is returned.
	 */
	public VisualElementWrapper getVisualElementNamed(String name) {
		int size = visualElements.size();
		if (size == 0) {
			return null;
		}
		for (int i = size - 1; i >= 0; i--) {
			VisualElementWrapper wrapper = (VisualElementWrapper) visualElements
					.elementAt(i);
			if (name.equals(wrapper.getAttrValue("name"))) {
				return wrapper;
			}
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
	 * Deletion goes through the working area, which owns the current selection state.
	 */
	public void deleteActivateComponent() {
		workingArea.deleteSelectedElement();
	}

	/**
	 * The alignment, sizing and spacing commands below all act on the working area's selection.
	 */
	protected void alignLeft() {
		this.workingArea.alignLeft();
	}

	protected void alignRight() {
		this.workingArea.alignRight();
	}

	protected void alignTop() {
		this.workingArea.alignTop();
	}

	protected void alignBotton() {
		this.workingArea.alignBotton();
	}

	protected void makeSameSizeH() {
		this.workingArea.makeSameSizeH();
	}

	protected void makeSameSizeV() {
		this.workingArea.makeSameSizeV();
	}

	protected void makeSameSizeHV() {
		this.workingArea.makeSameSizeHV();
	}

	protected void makeSameSpaceH() {
		this.workingArea.makeSameSpaceH();
	}

	protected void makeSameSpaceV() {
		this.workingArea.makeSameSpaceV();
	}

	protected void setShowGrid(boolean value) {
		workingArea.setShowGrid(value);
	}

	protected void beginSetTabOrder() {
		workingArea.beginSetTabOrder();
	}

	/**
	 * The active wrapper is passed along as the element whose tab order is being changed relative
	 * to wrapper.
	 */
	public void adjustTabOrder(VisualElementWrapper wrapper, int order) {
		beanTreePanel.adjustTabOrder(activateWrapper, wrapper, order);
	}

	/**
	 * Serialises the root wrapper's node from indent level 0. Any exception is printed and null is
	 * returned.
	 */
	public String getXMLStringContent() {
		StringBuffer strBuf;
		try {
			strBuf = new StringBuffer();
			this.rootWrapper.getXMLNode().toXMLContent(0, strBuf);
			return strBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows rect relative to the root's origin. In centimetre mode at 50 pixels per cm, rect.x =
	 * 237 with root.x = 10 gives 227 / 50 = "4.54", and a width of 100 gives "2.00", each followed
	 * by " [cm]". Pixel mode shows "227, y" and "100 x h".
	 */
	public void showPosition(Rectangle rect) {
		int xOff = rootWrapper.x;
		int yOff = rootWrapper.y;
		int x = rect.x - xOff;
		int y = rect.y - yOff;
		if (showUnitAsCM) {
			double xLen = (float) x / this.xResolution;
			double yLen = (float) y / this.yResolution;
			double width = (float) rect.width / this.xResolution;
			double height = (float) rect.height / this.yResolution;

			DecimalFormat fmt = new DecimalFormat("####0.00");
			String cornerPisitionStr = new StringBuffer(String.valueOf(fmt
					.format(xLen))).append(", ").append(fmt.format(yLen))
					.append(" [cm]").toString();
			mousePositionlabel.setText(cornerPisitionStr);
			String sizeStr = new StringBuffer(String.valueOf(fmt
					.format(width).toString())).append(" x ").append(
					fmt.format(height)).append(" [cm]").toString();
			componentPositionLabel.setText(sizeStr);
		} else {
			String cornerPisitionStr = new StringBuffer(String
					.valueOf(String.valueOf(x))).append(", ").append(
					String.valueOf(y)).toString();
			mousePositionlabel.setText(cornerPisitionStr);
			String sizeStr = new StringBuffer(String
					.valueOf(String.valueOf(rect.width))).append(" x ")
					.append(String.valueOf(rect.height)).toString();
			componentPositionLabel.setText(sizeStr);
		}
	}

	/**
	 * Switches units on the canvas and the labels without updating the unit toolbar item.
	 */
	private void setShowAsCM(boolean value) {
		this.showUnitAsCM = value;
		workingArea.setIsShowCMUnit(value);
	}

	/**
	 * unitToolItem must be non-null here, because its check state is kept in sync with the unit
	 * mode.
	 */
	public void setShowRule(boolean value) {
		this.showUnitAsCM = value;
		unitToolItem.setSelection(value);
		workingArea.setIsShowCMUnit(value);
	}

	/**
	 * objNameSequences maps each element name to the highest numeric suffix seen. objNames holds
	 * every registered object name for duplicate checks.
	 */
	private Hashtable objNameSequences = new Hashtable();
	private Vector objNames = new Vector();

	/**
	 * Called at the start of setXMLContent, so naming restarts for each loaded document.
	 */
	protected void resetObjName() {
		objNameSequences = new Hashtable();
		this.objNames = new Vector();
	}

	/**
	 * An element name with no sequence yet gets name + "0" without a duplicate check, and 0 is
	 * stored. Later calls start at sequence + 1 and step past names already in objNames: with
	 * sequence 2 and "Button3" taken, the result is "Button4" and 4 is stored. The returned name
	 * is not added to objNames here.
	 */
	protected String getObjectName(String elementName) {
		Integer sequence = (Integer) this.objNameSequences.get(elementName);
		int sec = 0;
		String objName = new StringBuffer(String.valueOf(elementName)).append(
				"0").toString();
		if (sequence == null) {
			sec = 0;
		} else {
			sec = sequence.intValue() + 1;
			objName = new StringBuffer(String.valueOf(elementName)).append(
					String.valueOf(sec)).toString();
			while (!isValidName(objName)) {
				sec++;
				objName = new StringBuffer(String.valueOf(elementName)).append(
						String.valueOf(sec)).toString();
			}
			sequence = new Integer(sec);
			this.objNameSequences.put(elementName, sequence);
			return objName;
		}
		sequence = new Integer(sec);
		this.objNameSequences.put(elementName, sequence);
		return objName;
	}

	/**
	 * Records objName and, if it is elementName followed by an integer, raises that element's
	 * sequence to the integer. For example, "Panel12" sets the sequence to at least 12, so the
	 * next generated name is "Panel13". A non-numeric suffix is printed and ignored, while the
	 * name is still recorded.
	 */
	protected void addObjectName(String elementName, String objName) {
		if (elementName == null || objName == null) {
			return;
		}
		this.objNames.addElement(objName);
		if (objName.startsWith(elementName)
				&& objName.length() > elementName.length()) {
			String intStr = objName.substring(elementName.length());
			try {
				int intValue = Integer.parseInt(intStr);
				Integer seq = (Integer) this.objNameSequences.get(elementName);
				if (seq == null) {
					seq = new Integer(intValue);
					this.objNameSequences.put(elementName, seq);
				} else {
					if (seq.intValue() < intValue) {
						seq = new Integer(intValue);
						this.objNameSequences.put(elementName, seq);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear scan over every registered name; name must not be null.
	 */
	public boolean isValidName(String name) {
		for (int i = 0; i < this.objNames.size(); i++) {
			String aName = (String) this.objNames.elementAt(i);
			if (name.equals(aName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records the current state as an undo step, then repaints.
	 */
	public void updateContent() {
		this.workingArea.saveCurrentAction();
		workingArea.redraw();
	}

	/**
	 * A null message leaves the previous status text in place.
	 */
	public void showStateMessage(String msg) {
		if (msg != null) {
			stateLabel.setText(msg);
		}
	}

	/**
	 * Cancelling the save dialog returns null, and nothing is written.
	 */
	protected void saveToImageFile() {
		FileDialog fileDlg = new FileDialog(this.getShell(), SWT.SAVE);
		String aFileName = fileDlg.open();
		if (aFileName == null) {
			return;
		}
		saveToImageFile(aFileName, SWT.IMAGE_BMP);
	}

	/**
	 * Paints the root onto a white image the size of the root wrapper and writes it through
	 * ImageLoader as BMP. The root is moved to (0, 0) while painting, with the clip inset by 1
	 * pixel at the top-left and 3 at the bottom-right.
	 */
	public void saveToImageFile(String fileName, int imageType) {
		Image image = null;
		GC gc = null;
		Rectangle rect = null;
		try {
			image = new Image(Display.getDefault(),
					this.rootWrapper.width, this.rootWrapper.height);
			gc = new GC(image);
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

			rect = this.getRootElement().getRectangle();
			getRootElement().setBounds(0, 0, rect.width, rect.height);
			gc.fillRectangle(0, 0, rect.width, rect.height);
			gc.setClipping(1, 1, rect.width - 4, rect.height - 4);
			getRootElement().paintControl(gc, 0, 0);
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[] { image.getImageData() };
			imageLoader.save(fileName, SWT.IMAGE_BMP);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The root's real bounds are restored whether or not painting worked, but only if they
			// were read. The GC and image are always disposed.
			if (rect != null) {
				getRootElement().setBounds(rect);
			}
			if (gc != null) {
				gc.dispose();
			}
			if (image != null) {
				image.dispose();
			}
		}
	}

	public void doLink(VisualElementWrapper src, VisualElementWrapper dst) {
		
	}

	public void setPatternNode(XMLNode node) {
		this.patternNode = node;
	}

	public XMLNode getPatternNode() {
		return this.patternNode;
	}

	public void setPatternProfile(EditorProfile profile) {
		this.patternProfile = profile;
	}

	public EditorProfile getPatternProfile() {
		return this.patternProfile;
	}

	public void setFunctionNode(XMLNode node) {
		functionNode = node;
	}

	public XMLNode getFunctionNode() {
		return functionNode;
	}

	public void setFunctionProfile(EditorProfile profile) {
		this.functionProfile = profile;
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
		this.taskNode = node;
	}

	public XMLNode getTaskNode() {
		return this.taskNode;
	}

	/**
	 * Hook that receives the element toolbar during construction; it adds nothing here.
	 */
	public void createElementToolItems(ToolBar elementToolBar) {
	}

	/**
	 * Runs inside the constructor before workingArea is assigned, so it may only create items. The
	 * listeners reach the working area later, when clicked. undoItem and redoItem are kept for
	 * setItemEnable.
	 */
	public void createEditToolItems(ToolBar editToolBar) {
		ToolItem toolItem = new ToolItem(editToolBar, SWT.PUSH);
		toolItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
				"/images/delete_edit.gif"));
		toolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.Delete_10")); //$NON-NLS-1$
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteActivateComponent();
			}
		});
		new ToolItem(editToolBar, SWT.SEPARATOR);

		undoItem = new ToolItem(editToolBar, SWT.PUSH);		
		this.undoItem.setToolTipText(Messages.getString("VisualEditorFramePanel.unDo_1")); //$NON-NLS-1$
		undoItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
						"/images/unDo.gif"));		
		this.undoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unDo();
			}
		});

		redoItem = new ToolItem(editToolBar, SWT.PUSH);
		redoItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
						"/images/reDo.gif"));
		this.redoItem.setToolTipText(Messages.getString("VisualEditorFramePanel.reDo_4")); //$NON-NLS-1$
		this.redoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reDo();
			}
		});
		new ToolItem(editToolBar, SWT.SEPARATOR);
		// A check item: its selection state after each click is passed straight to setShowGrid.
		final ToolItem gridToolItem = new ToolItem(editToolBar, SWT.CHECK);
		gridToolItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
						"/images/table.gif"));
		gridToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.align_all_component_to_grid_29")); //$NON-NLS-1$
		gridToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setShowGrid(gridToolItem.getSelection());
			}
		});
		final ToolItem tabOrderToolItem = new ToolItem(editToolBar, SWT.PUSH);
		tabOrderToolItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
						"/images/chaeditor.gif"));		
		tabOrderToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.set_tab_order_32")); //$NON-NLS-1$
		tabOrderToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beginSetTabOrder();
			}
		});
		
		new ToolItem(editToolBar, SWT.SEPARATOR);		
		final ToolItem saveToImgToolItem = new ToolItem(editToolBar, SWT.PUSH);
		saveToImgToolItem.setImage(ResourceManager.getImage(UIFNodeFramePanel.class,
				"/images/openFolder.gif"));
		saveToImgToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.Save_to_image_file_2")); //$NON-NLS-1$
		saveToImgToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveToImageFile();
			}
		});
	}

	/**
	 * Requires content to be loaded; it serialises xmlContent from indent 0.
	 */
	public String getStringContent() {
		StringBuffer strBuf;
		strBuf = new StringBuffer();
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
		return this.commonServiceNode;
	}

	public void unDo() {
		this.workingArea.undo();
	}

	public void reDo() {
		this.workingArea.redo();
	}

	// item 1 is redo, item 0 is undo
	public void setItemEnable(int item, boolean value) {
		// Any other item number, or a button not created yet, is ignored.
		if (item == 1 && this.redoItem != null) {
			this.redoItem.setEnabled(value);
		} else if (item == 0 && undoItem != null) {
			this.undoItem.setEnabled(value);
		}
	}

	/**
	 * Both data-type accessors always return null in this class.
	 */
	public XMLNode getDataType() {
		return null;
	}

	public XMLNode getDataTypeDef() {
		return null;
	}

	public XMLNode getExternResource() {
		return this.externResourceNode;
	}

	public void setExternResource(XMLNode node) {
		this.externResourceNode = node;
	}

	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}

	/**
	 * Refreshes the property panel for wrapper without changing the selection.
	 */
	public void updateWrapperProperties(Wrapper wrapper) {
		beanPropertyPanel.showWrapperProperties(wrapper);
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}

	public void setDataEditorProfile(EditorProfile profile) {
		this.dataEditorProfile = profile;
	}

	public void setCommonServiceNode(XMLNode node) {
		this.commonServiceNode = node;
	}

	public void setSelfDefineNode(XMLNode node) {
		this.selfDefineNode = node;
	}

	public XMLNode getSelfDefineNode() {
		return this.selfDefineNode;
	}
	
	/**
	 * Returns the live list itself, so callers' changes affect hit testing and name lookup.
	 */
	protected Vector getVisualElements() {
		return this.visualElements;
	}

	/**
	 * Walks up the parent chain to the first EMPBusinessMainPanel and returns its project. It
	 * returns null when the top is reached without finding one.
	 */
	public IProject getProject() {
		Composite temp = this;
		while (true) {
			if (temp.getParent() == null) {
				return null;
			}
			temp = temp.getParent();
			if (temp instanceof EMPBusinessMainPanel) {
				return ((EMPBusinessMainPanel) temp).project;
			}
		}
	}
}
