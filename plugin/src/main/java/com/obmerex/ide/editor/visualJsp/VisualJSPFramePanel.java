/*
 * Hosts a visual JSP page editor inside an SWT composite: a collapsible palette on the left, a
 * scrollable drawing area in the middle, a collapsible bean tree above a property sheet on the
 * right, and a status row along the bottom. Loading parses the JSP into an XMLNode tree, makes
 * sure HTML, HEAD and BODY exist, reads page settings from HEAD comments, and wraps BODY and then
 * each descendant in a visual wrapper. Each wrapper is registered in the flat visualElements list,
 * in the bean tree and in the object-name registry, and insert, move and remove keep these three
 * in step. Insertions build a new node, optionally through a configured wizard, and splice it into
 * both the wrapper children and the XML children. Saving serialises xmlContent back to HTML text.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.EditorBeanTreePanel;
import com.obmerex.ide.editor.EditorToolPanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.visualeditor.VisualEditorInterface;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.PalletePanel;
import com.swtdesigner.ResourceManager;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Acts as the editor and the wrapper owner for every wrapper it creates: each new wrapper gets
 * editor set to this panel and setWrapperOwner(this), so wrappers can call back into the
 * activation, naming and insertion methods below.
 */
public class VisualJSPFramePanel extends Composite implements
		VisualEditorInterface, WrapperOwner {
	/**
	 * Context menu for table editing; setActivateWrapper attaches it to the working area only
	 * while a TableWrapper or TableCellWrapper is active and detaches it otherwise.
	 */
	private Menu tablePopMenu;
	protected EditorToolPanel editorToolPanel;

	/**
	 * True until the first non-null document is loaded; setXMLContent then clears it and calls
	 * workingArea.saveCurrentAction once.
	 */
	protected boolean isFirst = true;

	/**
	 * Sash weights of the outer sash saved by the hide button of the right column and restored by
	 * its show button.
	 */
	int[] weights;
	/**
	 * Same as weights, but for the inner sash between palette and drawing area.
	 */
	int[] toolWeights;

	private XMLNode patternNode;

	private EditorProfile patternProfile;
	private String flowFileName;
	private String jspFileName;
	private String jspRootPath;
	private XMLNode channelSettings;

	private XMLNode functionNode;
	private EditorProfile functionProfile;
	protected String mvcFileName;
	protected String trxFileName;

	private XMLNode externResourceNode;

	private XMLNode taskNode;

	protected EditorProfile profile;

	protected EditorBeanTreePanel beanTreePanel;

	protected VisualJSPContentPanel workingArea;

	private EditorBeanPropertyPanel beanPropertyPanel;

	protected VisualElementWrapper rootWrapper;
	private VisualElementWrapper activateWrapper;
	protected ToolBar toolBar;

	private Label mousePositionlabel;

	private Label componentPositionLabel;

	private Label stateLabel;

	protected ToolItem unitToolItem;

	protected String encoding;

	/**
	 * Pixels per centimetre, starting from 96 dpi (96 / 2.54 ≈ 37.8) and replaced in the
	 * constructor by the display's real DPI; showPosition divides by these in centimetre mode.
	 */
	protected double xResolution = 96 / 2.54;
	protected double yResolution = 96 / 2.54;

	/**
	 * Selects the centimetre branch of showPosition; while false the status row shows plain pixel
	 * values.
	 */
	private boolean showUnitAsCM = false;

	private ToolItem undoItem;

	private ToolItem redoItem;

	/**
	 * @param rootPath
	 *            The rootPath to set.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * @return Returns the rootPath.
	 */
	public String getRootPath() {
		return rootPath;
	}

	/**
	 * Base directory for related files: setXMLContent prefixes it to mvcFileName, wizards receive
	 * it, and openJSPFile sets it to the folder of the chosen file.
	 */
	private String rootPath;

	/**
	 * Flat list of every live wrapper, parents before their children in load order; hit testing
	 * and lookup by name scan it from the end.
	 */
	protected Vector visualElements = new Vector();

	private XMLNode commonServiceNode;

	private XMLNode selfDefineNode;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	/**
	 * Root of the loaded document; both insertion methods do nothing and return null while it is
	 * null.
	 */
	protected XMLNode xmlContent;

	/**
	 * Page settings read from HEAD comments in setXMLContent and copied onto newly inserted form,
	 * action, table and URL nodes.
	 */
	protected boolean toBeLayoutContent = false;

	protected String contentDivId = IDEConstance.contentDivID;

	protected String htmlTrxCode = "";

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	/**
	 * @param commonServiceNode
	 *            The commonServiceNode to set.
	 */
	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
	}

	/**
	 * @param selfDefineInfoNode
	 *            The selfDefineNode to set.
	 */
	public void setSelfDefineNode(XMLNode selfDefineInfoNode) {
		this.selfDefineNode = selfDefineInfoNode;
	}

	/**
	 * @return the selfDefineNode
	 */
	public XMLNode getSelfDefineNode() {
		return selfDefineNode;
	}

	protected Vector getVisualElements() {
		return visualElements;
	}

	/**
	 * Builds the whole widget tree in order, so toolBar and the undo/redo items exist before
	 * anything else is laid out.
	 */
	public VisualJSPFramePanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		gridLayout_1.verticalSpacing = 1;
		gridLayout_1.horizontalSpacing = 1;
		setLayout(gridLayout_1);
		// Converts the display DPI to pixels per centimetre, e.g. 120 dpi gives 120 / 2.54 ≈
		// 47.24.
		Point dpi = this.getDisplay().getDPI();
		xResolution = dpi.x / 2.54;
		yResolution = dpi.y / 2.54;

		// Outer sash: the left child holds toolbar, palette and drawing area, and the right child
		// holds tree and properties; its weights are set to 3:1 at the end of the constructor,
		// once both children exist.
		final SashForm sashForm = new SashForm(this, SWT.NONE);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Composite composite = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.horizontalSpacing = 0;
		composite.setLayout(gridLayout_2);

		toolBar = new ToolBar(composite, SWT.FLAT);
		toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createToolItems();

		final SashForm sashForm_1 = new SashForm(composite, SWT.NONE);
		sashForm_1.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite1 = new Composite(sashForm_1, SWT.NONE);
		// The stack shows either the full palette with a hide button or a narrow strip with a show
		// button; only the top control is visible.
		final StackLayout toolStackLayout = new StackLayout();
		composite1.setLayout(toolStackLayout);

		final Composite toolPanelComposite = new Composite(composite1,
				SWT.NONE);
		final Composite toolPanelToolComposite = new Composite(composite1,
				SWT.NONE);
		toolPanelToolComposite.setLayout(new GridLayout());
		toolStackLayout.topControl = toolPanelComposite;

		GridLayout gridLayout_6 = new GridLayout();
		gridLayout_6.numColumns = 2;
		toolPanelComposite.setLayout(gridLayout_6);

		PalletePanel panel1 = new PalletePanel(toolPanelComposite, SWT.NONE);
		panel1.setTitle(com.obmerex.ide.visualeditor.Messages
				.getString("Elements"));
		panel1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button toolButton = new Button(toolPanelComposite, SWT.ARROW
				| SWT.LEFT | SWT.FLAT);
		toolButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		toolButton.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("hide"));
		Button toolButton1 = new Button(toolPanelToolComposite, SWT.ARROW
				| SWT.RIGHT | SWT.FLAT);
		toolButton1.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("show"));
		PalletePanel panel2 = new PalletePanel(toolPanelToolComposite, SWT.NONE);
		panel2.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		panel2.setTitle(com.obmerex.ide.visualeditor.Messages
				.getString("Elements"));
		panel2.setDirection(1);
		editorToolPanel = new EditorToolPanel(toolPanelComposite, SWT.NONE);
		GridData gridData_7 = new GridData(GridData.FILL_BOTH);
		gridData_7.horizontalSpan = 2;
		editorToolPanel.setLayoutData(gridData_7);
		editorToolPanel.setEditor(this);

		// Hides the palette: the current weights are saved, then the weights are set to 25 against
		// the rest of the pixel width, so the strip gets about 25 pixels. For example, an 800 px
		// wide sash gets {25, 775}.
		toolButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				toolWeights = sashForm_1.getWeights();
				Point size = sashForm_1.getSize();
				int[] ws = new int[] { 25, size.x - 25 };
				toolStackLayout.topControl = toolPanelToolComposite;
				sashForm_1.setWeights(ws);
				sashForm_1.layout(true);
				VisualJSPFramePanel.this.layout();
			}
		});
		// Restores the weights saved by the hide button; this button sits on the narrow strip, so
		// it can only be pressed after the hide button has stored toolWeights.
		toolButton1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				toolStackLayout.topControl = toolPanelComposite;
				sashForm_1.setWeights(toolWeights);
				sashForm_1.layout(true);
				VisualJSPFramePanel.this.layout();
			}
		});

		ScrolledComposite scrolledComposite = new ScrolledComposite(sashForm_1,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setBackground(ResourceManager.getColor(128, 128, 128));
		// The drawing area is the scrolled content; its initial 200 x 300 size is only a starting
		// size before a document is drawn.
		workingArea = new VisualJSPContentPanel(scrolledComposite, SWT.NONE);
		workingArea.setSize(200, 300);
		scrolledComposite.setContent(workingArea);

		// Back-reference the working area uses to reach this editor.
		workingArea.editor = this;

		tablePopMenu = new Menu(workingArea);
		MenuItem selectTableItem = new MenuItem(tablePopMenu, SWT.NONE);
		selectTableItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		selectTableItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.selectTableInfo"));
		new MenuItem(tablePopMenu, SWT.SEPARATOR);
		MenuItem mergeCollItem = new MenuItem(tablePopMenu, SWT.NONE);
		// The merge, split and insert items below act on the active table cell through the table
		// methods near the end of this class.
		mergeCollItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mergeTableColl();
			}
		});
		mergeCollItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.mergeColumn"));
		MenuItem mergeRowItem = new MenuItem(tablePopMenu, SWT.NONE);
		mergeRowItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mergeTableRow();
			}
		});
		mergeRowItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.mergeRow"));
		MenuItem splitCollItem = new MenuItem(tablePopMenu, SWT.NONE);
		splitCollItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				splitTableColumn();
			}
		});
		splitCollItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.splitColumn"));
		MenuItem splitRowItem = new MenuItem(tablePopMenu, SWT.NONE);
		splitRowItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				splitTableRow();
			}
		});
		splitRowItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.splitRow"));
		new MenuItem(tablePopMenu, SWT.SEPARATOR);
		MenuItem insertTableRowItem = new MenuItem(tablePopMenu, SWT.NONE);
		insertTableRowItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				insertTableRow();
			}
		});
		insertTableRowItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.insertRow"));
		MenuItem insertTableCollItem = new MenuItem(tablePopMenu, SWT.NONE);
		insertTableCollItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				insertTableColl();
			}
		});
		insertTableCollItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.insertColumn"));
		new MenuItem(tablePopMenu, SWT.SEPARATOR);
		MenuItem deleteTableRowItem = new MenuItem(tablePopMenu, SWT.NONE);
		deleteTableRowItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		deleteTableRowItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.deleteRow"));
		MenuItem deleteTableCollItem = new MenuItem(tablePopMenu, SWT.NONE);
		deleteTableCollItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		deleteTableCollItem.setText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualJSPFramePanel.deleteColumn"));
		// Palette versus drawing area, 1:3.
		sashForm_1.setWeights(new int[] { 1, 3 });

		final Composite stackComposite = new Composite(sashForm, SWT.NONE);
		final StackLayout stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);

		final Composite beanTreeComposite = new Composite(stackComposite,
				SWT.NONE);
		final Composite beanTreeToolComposite = new Composite(stackComposite,
				SWT.NONE);
		beanTreeToolComposite.setLayout(new GridLayout());
		stackLayout.topControl = beanTreeComposite;

		GridLayout gridLayout_5 = new GridLayout();
		gridLayout_5.numColumns = 2;
		beanTreeComposite.setLayout(gridLayout_5);
		Button button = new Button(beanTreeComposite, SWT.ARROW | SWT.RIGHT
				| SWT.FLAT);
		button.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("hide"));
		PalletePanel panel3 = new PalletePanel(beanTreeComposite, SWT.NONE);
		panel3.setTitle(com.obmerex.ide.visualeditor.Messages
				.getString("Properties"));
		panel3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button_1 = new Button(beanTreeToolComposite, SWT.ARROW
				| SWT.LEFT | SWT.FLAT);
		button_1.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("show"));
		PalletePanel panel4 = new PalletePanel(beanTreeToolComposite, SWT.NONE);
		panel4.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		panel4.setTitle(com.obmerex.ide.visualeditor.Messages
				.getString("Properties"));
		panel4.setDirection(1);
		// Hides the right column the same way as the palette, but the 25-weight strip is on the
		// right: width 800 gives {775, 25}.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				weights = sashForm.getWeights();
				Point size = sashForm.getSize();
				int[] ws = new int[] { size.x - 25, 25 };
				stackLayout.topControl = beanTreeToolComposite;
				sashForm.setWeights(ws);
				sashForm.layout(true);
				VisualJSPFramePanel.this.layout();
			}
		});
		// Restores the outer sash weights stored when the right column was hidden.
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = beanTreeComposite;
				sashForm.setWeights(weights);
				sashForm.layout(true);
				VisualJSPFramePanel.this.layout();
			}
		});

		// Vertical sash with the bean tree above the scrolled property sheet, split 1:1.
		final SashForm sashForm_2 = new SashForm(beanTreeComposite, SWT.VERTICAL
				| SWT.NONE);
		GridData gridData_2 = new GridData(GridData.FILL_BOTH);
		gridData_2.horizontalSpan = 2;
		sashForm_2.setLayoutData(gridData_2);

		beanTreePanel = new EditorBeanTreePanel(sashForm_2, SWT.NONE);
		beanTreePanel.editor = this;
		final ScrolledComposite scroll = new ScrolledComposite(sashForm_2,
				SWT.BORDER | SWT.V_SCROLL);

		beanPropertyPanel = new EditorBeanPropertyPanel(scroll, SWT.NONE);
		scroll.setContent(beanPropertyPanel);
		beanPropertyPanel.setSize(300, 400);
		sashForm_2.setWeights(new int[] { 1, 1 });

		// Status row with the state message, the corner position and the size of the shown
		// component, filled by showStateMessage and showPosition.
		final Composite composite_1 = new Composite(this, SWT.BORDER);
		composite_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 6;
		composite_1.setLayout(gridLayout);

		stateLabel = new Label(composite_1, SWT.NONE);
		stateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label_1 = new Label(composite_1, SWT.NONE);
		label_1.setImage(ResourceManager.getImage(
				com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
				"/images/corner_position.gif"));
		label_1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		mousePositionlabel = new Label(composite_1, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		mousePositionlabel.setLayoutData(gridData);
		mousePositionlabel.setText("90,100");
		Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setImage(ResourceManager
				.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
						"/images/size.gif"));
		componentPositionLabel = new Label(composite_1, SWT.NONE);
		GridData gridData_1 = new GridData();
		gridData_1.widthHint = 120;
		componentPositionLabel.setLayoutData(gridData_1);
		componentPositionLabel.setText("120 x 25");
		sashForm.setWeights(new int[] { 3, 1 });
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * SWT rejects subclasses of its widgets in checkSubclass; the empty override allows this panel
	 * to extend Composite.
	 */
	protected void checkSubclass() {
	}

	/**
	 * The profile has to be set before loading or inserting, because element lookups in
	 * setXMLContent, addViewElementToContent and the insert methods all go through it; the palette
	 * receives the same profile.
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
		this.editorToolPanel.setEditorProfile(profile);
	}

	public EditorProfile getEditorProfile() {
		return profile;
	}

	/**
	 * Part of VisualEditorInterface; treats the stream as JSP text, not plain XML.
	 */
	public void loadXMLContent(InputStream in) throws Exception {
		this.loadJSPContent(in);
	}

	/**
	 * Serialised JSP text, or null when serialisation fails.
	 */
	public String getStringContent() {
		return getJSPStringContent();
	}

	/**
	 * Wraps an existing node without adding it to the XML tree: nodes whose names are unknown to
	 * the profile are skipped, and the wrapper class comes from the element's wrapper class name,
	 * created through its no-argument constructor, with VisualContainerWrapper when none is
	 * configured.
	 */
	public void addNewElement(VisualElementWrapper wrapper, XMLNode node) {
		Element element = profile.getElement(node.getNodeName());
		if (element == null) {
			return;
		}
		// Registers the node's name so getObjectName will not hand out the same name again.
		addObjectName(element.getElementName(), node.getAttrValue("name"));
		VisualElementWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualContainerWrapper();
			aWrapper.setElement(element);
			wrapper.addChild(aWrapper);
			aWrapper.setParent(wrapper);
			aWrapper.setXMLNode(node);
		} else {
			try {
				aWrapper = (VisualElementWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				wrapper.addChild(aWrapper);
				aWrapper.setParent(wrapper);
				aWrapper.setXMLNode(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);
		// Profile defaults overwrite any attribute of the same id already on the node.
		setDefaultAttributes(element, node);
		
		beanTreePanel.addWrapper(wrapper, aWrapper);
		visualElements.addElement(aWrapper);
	}

	/**
	 * Detaches a wrapper and all its descendants from the flat list, the name registry and the
	 * bean tree; the root wrapper and null are refused. The removed subtree keeps its own
	 * children, so moveElementTo can re-add it as a whole.
	 */
	public void removeElement(VisualElementWrapper wrapper) {
		if (wrapper == null) {
			return;
		}
		if (wrapper == rootWrapper) {
			return;
		}
		visualElements.removeElement(wrapper);
		objNames.removeElement(wrapper.getAttrValue("name"));
		wrapper.getParentWrapper().removeChild(wrapper);
		// Clears the active wrapper when it is the one removed, so later actions do not target a
		// detached element.
		if (activateWrapper == wrapper) {
			activateWrapper = null;
		}
		beanTreePanel.removeWrapper(wrapper);
		removeChildWrapper(wrapper);
	}

	/**
	 * Depth-first pass over the descendants that only unregisters them; the parent links inside
	 * the subtree stay in place.
	 */
	private void removeChildWrapper(VisualElementWrapper wrapper) {
		for (int i = 0; i < wrapper.childs.size(); i++) {
			VisualElementWrapper aWrapper = (VisualElementWrapper) wrapper.childs
					.elementAt(i);
			visualElements.removeElement(aWrapper);
			objNames.removeElement(aWrapper.getAttrValue("name"));
			removeChildWrapper(aWrapper);
		}
	}

	/**
	 * Starts a palette insertion only when an element is active and accepts the chosen element;
	 * otherwise the palette selection is reset.
	 */
	public void doInsert(Element element) {
		if (element == null) {
			return;
		}
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (wrapper == null) {
			editorToolPanel.reset();
			return;
		}
		if (wrapper.isAcceptable(element)) {
			workingArea.beginInsert(element);
		} else {
			editorToolPanel.reset();
		}
	}

	/**
	 * Leaves insert mode, clears the palette selection and ends any pending link drag.
	 */
	public void cancelCurrentAction() {
		workingArea.beginInsert(null);
		editorToolPanel.reset();
		workingArea.cancelLink();
	}

	/**
	 * @param wrapper
	 * @param refWrapper
	 *            the wrapper which the new element will be inserted after it.
	 * @param element
	 * @param x
	 * @param y
	 * @return
	 */
	public VisualElementWrapper insertNewElement(VisualElementWrapper wrapper,
			VisualElementWrapper refWrapper, Element element, int x, int y) {
		// Nothing is inserted without a loaded document.
		if (xmlContent == null) {
			return null;
		}

		// Palette names button, checkBox and radioBox map onto an INPUT node with a type
		// attribute, e.g. radioBox becomes INPUT type="radio", and element switches to the
		// profile's INPUT definition so its defaults and wrapper class apply. elementName keeps
		// the palette name for the checks below.
		XMLNode node = new XMLNode();
		node.setNodeName(element.getElementName());
		String elementName = element.getElementName();
		if ("button".equalsIgnoreCase(elementName)) {
			element = profile.getElement("INPUT");
			node.setNodeName("INPUT");
			node.setAttrValue("type", "button");
		} else if ("checkBox".equalsIgnoreCase(elementName)) {
			element = profile.getElement("INPUT");
			node.setNodeName("INPUT");
			node.setAttrValue("type", "checkbox");
		} else if ("radioBox".equalsIgnoreCase(elementName)) {
			element = profile.getElement("INPUT");
			node.setNodeName("INPUT");
			node.setAttrValue("type", "radio");
		}
		// Form, action and table nodes receive the page's htmlTrxCode as htmlCltOp and
		// isLayoutContent as "true" or "false"; a URL node receives the page's contentDivId.
		if ("ctp:form".equalsIgnoreCase(elementName)
				|| "ctp:jspAction".equalsIgnoreCase(elementName)
				|| "ctp:srvOpAction".equalsIgnoreCase(elementName)
				|| "ctp:table".equalsIgnoreCase(elementName)) {
			node.setAttrValue("htmlCltOp", htmlTrxCode);
			node.setAttrValue("isLayoutContent", String
					.valueOf(toBeLayoutContent));
		} else if ("ctp:URL".equalsIgnoreCase(elementName)) {
			node.setAttrValue("contentDivId", contentDivId);
		}
		// May open the element's wizard; null means the wizard was cancelled or creating the
		// wrapper failed, and the insert is dropped.
		VisualElementWrapper aWrapper = createNewWrapper(node, element);
		if (aWrapper == null)
			return null;
		aWrapper.setParent(wrapper);

		// Placement in the wrapper list: when refWrapper is among the children, the new wrapper
		// goes right after it, e.g. [A, B, C] with ref B gives [A, B, new, C]. A null ref puts it
		// first, and any other ref appends it. The XML child list follows the same rule, but after
		// a found ref it is updated only when the ref's node is also found there.
		int idx = wrapper.childs.indexOf(refWrapper);
		if (idx >= 0) {
			wrapper.childs.add(idx + 1, aWrapper);
			Vector childNodes = wrapper.getXMLNode().getChilds();
			int idx1 = childNodes.indexOf(refWrapper.getXMLNode());
			if (idx1 != -1) {
				childNodes.add(idx1 + 1, aWrapper.getXMLNode());
			}
			aWrapper.setParent(wrapper);
		} else {
			if (refWrapper == null) {
				wrapper.childs.add(0, aWrapper);
				Vector childNodes = wrapper.getXMLNode().getChilds();
				childNodes.add(0, aWrapper.getXMLNode());
			} else {
				wrapper.childs.addElement(aWrapper);
				wrapper.getXMLNode().add(aWrapper.getXMLNode());
			}
			aWrapper.setParent(wrapper);
		}

		aWrapper.editor = this;
		aWrapper.setWrapperOwner(this);

		// Computed after the insert, so order is the new wrapper's own index in childs, matching
		// whichever placement was made above.
		int order = wrapper.childs.indexOf(aWrapper);
		beanTreePanel.addWrapper(wrapper, aWrapper, order);
		visualElements.addElement(aWrapper);

		// The new wrapper becomes the active one directly, without going through
		// setActivateWrapper, so the previous one is deactivated and the property sheet shows the
		// new one.
		if (activateWrapper != null) {
			activateWrapper.setActivated(false);
		}
		beanPropertyPanel.showWrapperProperties(aWrapper);
		activateWrapper = aWrapper;
		activateWrapper.setActivated(true);
		// Shared static flag on VisualContainerWrapper, cleared after each insertion and on each
		// load.
		VisualContainerWrapper.isLayout = false;

		// Defaults are applied after the wizard has run, so a profile default replaces a
		// wizard-set attribute of the same id. Any children the returned node already carries are
		// then wrapped recursively.
		setDefaultAttributes(element, aWrapper.getXMLNode());
		addViewElementToContent(aWrapper, aWrapper.getXMLNode());
		editorToolPanel.reset();
		return aWrapper;
	}

	/**
	 * Runs the element's wizard, if one is configured, with the full editing context and the
	 * current document root, then wraps the resulting node. Cancelling re-activates the current
	 * wrapper; an exception re-activates the root. Both return null.
	 */
	private VisualElementWrapper createNewWrapper(XMLNode node, Element element) {
		try {
			String wizardClass = element.getWizardClassType();
			if (wizardClass != null) {
				ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(wizardClass)
						.newInstance();
				wizard.setEditorProfile(this.profile);
				wizard.setDataEditorProfile(dataEditorProfile);
				wizard.setDataDictionary(dataDictionary);
				wizard.setCommonServiceNode(commonServiceNode);
				wizard.setSelfDefineNode(selfDefineNode);
				wizard.setXMLNode(node);
				wizard.setRootPath(rootPath);
				wizard.setEditingXMLContent(getRootElement().getXMLNode());
				wizard.setEditor(this);
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				int retValue = dialog.open();
				if (retValue != Window.OK) {
					editorToolPanel.reset();
					setActivateWrapper(activateWrapper);
					return null;
				}
				// The wizard may return a different node from the one it was given; that node is
				// the one wrapped.
				node = wizard.getXMLNode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			editorToolPanel.reset();
			setActivateWrapper(getRootElement());
			return null;
		}
		VisualContainerWrapper aWrapper = null;
		// The configured wrapper class must be a VisualContainerWrapper; any reflective failure,
		// including a failed cast, is printed and gives null.
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualContainerWrapper();
			aWrapper.setElement(element);
			aWrapper.setXMLNode(node);
		} else {
			try {
				aWrapper = (VisualContainerWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setXMLNode(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return aWrapper;
	}

	/**
	 * Like insertNewElement, but a multi-result wizard can yield several nodes, and each one gets
	 * a wrapper chosen from its own node name. The container's insertChild decides where each one
	 * goes, and the active wrapper is not changed. Every path returns null, so callers cannot use
	 * the result.
	 */
	public VisualElementWrapper addNewElement(VisualElementWrapper wrapper,
			Element element, int x, int y) {
		if (xmlContent == null) {
			return null;
		}

		XMLNode node = new XMLNode();
		node.setNodeName(element.getElementName());
		String elementName = element.getElementName();
		if ("button".equalsIgnoreCase(elementName)) {
			element = profile.getElement("INPUT");
			node.setNodeName("INPUT");
			node.setAttrValue("type", "button");
		} else if ("checkBox".equalsIgnoreCase(elementName)) {
			element = profile.getElement("INPUT");
			node.setNodeName("INPUT");
			node.setAttrValue("type", "checkbox");
		} else if ("radioBox".equalsIgnoreCase(elementName)) {
			element = profile.getElement("INPUT");
			node.setNodeName("INPUT");
			node.setAttrValue("type", "radio");
		}
		if ("ctp:form".equalsIgnoreCase(elementName)
				|| "ctp:jspAction".equalsIgnoreCase(elementName)
				|| "ctp:srvOpAction".equalsIgnoreCase(elementName)
				|| "ctp:table".equalsIgnoreCase(elementName)) {
			node.setAttrValue("htmlCltOp", htmlTrxCode);
			node.setAttrValue("isLayoutContent", String
					.valueOf(toBeLayoutContent));
		} else if ("ctp:URL".equalsIgnoreCase(elementName)) {
			node.setAttrValue("contentDivId", contentDivId);
		}
		// Null only when the wizard was cancelled or failed.
		Vector nodes = createNewXMLNodes(node, element);
		if (nodes == null)
			return null;
		for (int i = 0; i < nodes.size(); i++) {
			XMLNode aNode = (XMLNode) nodes.elementAt(i);
			VisualElementWrapper aWrapper = createWrapper(aNode);
			if (aWrapper == null) {
				continue;
			}
			aWrapper.setParent(wrapper);
			// The target has to be a VisualContainerWrapper; the index it returns keeps the bean
			// tree order in line with the container's children.
			int idx = ((VisualContainerWrapper) wrapper)
					.insertChild(aWrapper);

			aWrapper.editor = this;
			aWrapper.setWrapperOwner(this);

			beanTreePanel.addWrapper(wrapper, aWrapper, idx);
			visualElements.addElement(aWrapper);
			addViewElementToContent(aWrapper, aNode);
			// Passing null makes setDefaultAttributes look the element up from the node name, e.g.
			// INPUT for a converted checkBox.
			setDefaultAttributes(null, aNode);
		}
		VisualContainerWrapper.isLayout = false;
		editorToolPanel.reset();
		return null;
	}

	/**
	 * Returns the wizard's node list for multi-result wizards; otherwise it returns a one-element
	 * vector holding the node that was passed in, not wizard.getXMLNode(), so single-result
	 * changes are kept only if made on that object. Cancel and failure return null after the same
	 * reset as createNewWrapper.
	 */
	private Vector createNewXMLNodes(XMLNode node, Element element) {
		try {
			String wizardClass = element.getWizardClassType();
			if (wizardClass != null) {
				ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(wizardClass)
						.newInstance();
				wizard.setEditorProfile(this.profile);
				wizard.setDataEditorProfile(dataEditorProfile);
				wizard.setDataDictionary(dataDictionary);
				wizard.setCommonServiceNode(commonServiceNode);
				wizard.setSelfDefineNode(selfDefineNode);
				wizard.setXMLNode(node);
				wizard.setRootPath(rootPath);
				wizard.setEditingXMLContent(getRootElement().getXMLNode());
				wizard.setEditor(this);
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				int retValue = dialog.open();
				if (retValue != Window.OK) {
					editorToolPanel.reset();
					setActivateWrapper(activateWrapper);
					return null;
				}

				if (wizard.isMultiResult())
					return wizard.getXMLNodes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			editorToolPanel.reset();
			setActivateWrapper(getRootElement());
			return null;
		}

		Vector nodes = new Vector(1);
		nodes.addElement(node);
		return nodes;
	}

	/**
	 * Unlike addNewElement(wrapper, node), a node name unknown to the profile is not skipped here;
	 * it gets the default empty element and a plain VisualContainerWrapper.
	 */
	private VisualElementWrapper createWrapper(XMLNode node) {
		Element element = profile.getElement(node.getNodeName());
		if (element == null) {
			element = getDefaultElement();
		}
		VisualContainerWrapper aWrapper = null;
		if (element.getWrapperClassType() == null) {
			aWrapper = new VisualContainerWrapper();
			aWrapper.setElement(element);
			aWrapper.setXMLNode(node);
		} else {
			try {
				aWrapper = (VisualContainerWrapper) Class.forName(
						element.getWrapperClassType()).newInstance();
				aWrapper.setElement(element);
				aWrapper.setXMLNode(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return aWrapper;
	}

	/**
	 * Moves by removing and re-registering: removeElement unregisters the subtree, the target
	 * container places the wrapper, and addChildWrapper re-registers every descendant under its
	 * unchanged parent.
	 */
	public void moveElementTo(VisualElementWrapper toWrapper,
			VisualElementWrapper aWrapper) {
		removeElement(aWrapper);

		int idx = ((VisualContainerWrapper) toWrapper).insertChild(aWrapper);

		beanTreePanel.addWrapper(toWrapper, aWrapper, idx);
		visualElements.addElement(aWrapper);
		objNames.addElement(aWrapper.getAttrValue("name"));
		addChildWrapper(aWrapper);
	}

	/**
	 * Depth-first re-registration in the bean tree, the flat list and the name registry, mirroring
	 * removeChildWrapper.
	 */
	private void addChildWrapper(VisualElementWrapper wrapper) {
		for (int i = 0; i < wrapper.childs.size(); i++) {
			VisualElementWrapper aWrapper = (VisualElementWrapper) wrapper.childs
					.elementAt(i);
			beanTreePanel.addWrapper(wrapper, aWrapper);
			visualElements.addElement(aWrapper);
			objNames.addElement(aWrapper.getAttrValue("name"));
			addChildWrapper(aWrapper);
		}
	}

	protected void addWrapper(VisualElementWrapper parent,
			VisualElementWrapper wrapper) {
		beanTreePanel.addWrapper(parent, wrapper);
		visualElements.addElement(wrapper);
	}

	/**
	 * Hidden wrappers cannot be activated. The table menu is switched on every call, but the
	 * property sheet, bean tree selection and redraw are updated only when the wrapper actually
	 * changes.
	 */
	public void setActivateWrapper(Wrapper wrapper) {
		if (!((VisualElementWrapper) wrapper).getIsShow()) {
			return;
		}
		if ((wrapper instanceof TableWrapper)
				|| (wrapper instanceof TableCellWrapper)) {
			workingArea.setMenu(tablePopMenu);
		} else {
			workingArea.setMenu(null);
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
	 * Scans from the newest entry backwards and skips hidden wrappers. Because loading adds each
	 * child after its parent, a point inside a child returns the child rather than its container.
	 */
	public VisualElementWrapper getVisualElement(int x, int y) {
		int size = visualElements.size();
		if (size == 0) {
			return null;
		}
		for (int i = size - 1; i >= 0; i--) {
			VisualElementWrapper wrapper = (VisualElementWrapper) visualElements
					.elementAt(i);
			if (wrapper.getIsShow()) {
				if (wrapper.isPointIn(x, y)) {
					return wrapper;
				}
			}
		}
		return null;
	}

	/**
	 * The name has to be non-null; with duplicate names, the most recently added wrapper is
	 * returned.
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

	public void deleteActivateComponent() {
		workingArea.deleteSelectedElement();
	}

	protected void setShowGrid(boolean value) {
		workingArea.setShowGrid(value);
	}

	public void adjustTabOrder(VisualElementWrapper wrapper, int order) {
		// The active wrapper is passed along as the first argument, together with the wrapper to
		// reorder and its new position.
		beanTreePanel.adjustTabOrder(activateWrapper, wrapper, order);
	}

	/**
	 * Positions are shown relative to the root wrapper's top-left corner. In centimetre mode at 96
	 * dpi, x = 378 px gives 378 / 37.8 ≈ "10.00"; in pixel mode a 120 by 25 element at offset 12,
	 * 40 shows "12, 40" and "120 x 25".
	 */
	public void showPosition(Rectangle rect) {
		int xOff = rootWrapper.x;
		int yOff = rootWrapper.y;
		int x = rect.x - xOff;
		int y = rect.y - yOff;
		if (showUnitAsCM) {
			double xLen = ((float) x) / xResolution;
			double yLen = ((float) y) / yResolution;
			double width = ((float) rect.width) / xResolution;
			double height = ((float) rect.height) / yResolution;
			DecimalFormat fmt = new DecimalFormat("####0.00");
			String cornerPisitionStr = fmt.format(xLen) + ", "
					+ fmt.format(yLen) + " [cm]";
			mousePositionlabel.setText(cornerPisitionStr);
			String sizeStr = fmt.format(width).toString() + " x "
					+ fmt.format(height) + " [cm]";
			componentPositionLabel.setText(sizeStr);
		} else {
			String cornerPisitionStr = String.valueOf(x) + ", "
					+ String.valueOf(y);
			mousePositionlabel.setText(cornerPisitionStr);
			String sizeStr = String.valueOf(rect.width) + " x "
					+ String.valueOf(rect.height);
			componentPositionLabel.setText(sizeStr);
		}
	}

	/**
	 * Per element name, the highest numeric suffix either issued by getObjectName or seen in a
	 * registered name.
	 */
	private Hashtable objNameSequences = new Hashtable();

	/**
	 * Every name currently in use; duplicates are possible, and removal takes out one occurrence.
	 */
	private Vector objNames = new Vector();

	/**
	 * Called at the start of each load so names from the previous document do not block new ones.
	 */
	protected void resetObjName() {
		objNameSequences = new Hashtable();
		objNames = new Vector();
	}

	/**
	 * Proposes elementName plus a number. When no sequence is stored yet, e.g. "INPUT", it returns
	 * "INPUT0" and stores 0. Otherwise it starts at the stored value + 1 and skips names already
	 * in objNames: with "INPUT0" and "INPUT3" registered the stored value is 3, so it returns
	 * "INPUT4". The returned name is not added to objNames.
	 */
	public String getObjectName(String elementName) {
		Integer sequence = (Integer) objNameSequences.get(elementName);
		int sec = 0;
		String objName = new StringBuffer(String.valueOf(elementName)).append(
				"0").toString();
		if (sequence != null) {
			sec = sequence.intValue() + 1;
			objName = new StringBuffer(String.valueOf(elementName)).append(
					String.valueOf(sec)).toString();
			while (!isValidName(objName)) {
				sec = sec + 1;
				objName = new StringBuffer(String.valueOf(elementName)).append(
						String.valueOf(sec)).toString();
			}
			sequence = new Integer(sec);
			objNameSequences.put(elementName, sequence);
			return objName;
		} else {
			sequence = new Integer(sec);
			objNameSequences.put(elementName, sequence);
			return objName;
		}
	}

	/**
	 * Records the name and, when it is elementName followed by an integer, raises the stored
	 * sequence to that number. For example "TEXT12" under "TEXT" sets 12 unless a higher value is
	 * already stored; "TEXTarea" fails to parse, the error is printed, and only the name is
	 * recorded.
	 */
	protected void addObjectName(String elementName, String objName) {
		if (elementName == null || objName == null) {
			return;
		}
		objNames.addElement(objName);
		if (objName.startsWith(elementName)) {
			if (objName.length() > elementName.length()) {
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
		}
	}

	/**
	 * Exact, case-sensitive comparison against every registered name.
	 */
	public boolean isValidName(String name) {
		for (int i = 0; i < objNames.size(); i++) {
			String aName = (String) objNames.elementAt(i);
			if (name.equals(aName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records the current state with the working area, then repaints.
	 */
	public void updateContent() {
		workingArea.saveCurrentAction();
		workingArea.redraw();
	}

	/**
	 * A null message leaves the previous text in place.
	 */
	public void showStateMessage(String msg) {
		if (msg != null) {
			stateLabel.setText(msg);
		}
	}

	/**
	 * Does nothing when the save dialog is cancelled.
	 */
	protected void saveToImageFile() {
		FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);
		String aFileName = fileDlg.open();
		if (aFileName == null) {
			return;
		}
		saveToImageFile(aFileName, 0);
	}

	/**
	 * Paints the root wrapper into an off-screen image of the root's size, with the root
	 * temporarily moved to 0,0; the finally block restores its bounds and frees the GC and image
	 * even if painting or saving fails. The clip runs from 1,1 to width-3, height-3, and the file
	 * is written in BMP format.
	 */
	public void saveToImageFile(String fileName, int imageType) {
		Image image = null;
		GC gc = null;
		Rectangle rect = null;
		try {
			image = new Image(Display.getDefault(), rootWrapper.width,
					rootWrapper.height);
			gc = new GC(image);
			gc.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_WHITE));
			rect = getRootElement().getRectangle();
			getRootElement().setBounds(0, 0, rect.width, rect.height);
			gc.fillRectangle(0, 0, rect.width, rect.height);
			gc.setClipping(1, 1, rect.width - 4, rect.height - 4);
			getRootElement().paintControl(gc, 0, 0);
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[1];
			imageLoader.data[0] = image.getImageData();
			imageLoader.save(fileName, SWT.IMAGE_BMP);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
		return patternNode;
	}

	public void setPatternProfile(EditorProfile profile) {
		this.patternProfile = profile;
	}

	public EditorProfile getPatternProfile() {
		return patternProfile;
	}

	public void setFunctionNode(XMLNode node) {
		this.functionNode = node;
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
		this.taskNode = node;
	}

	public XMLNode getTaskNode() {
		return taskNode;
	}

	public XMLNode getDataDictionary() {
		return dataDictionary;
	}

	public EditorProfile getDataEditorProfile() {
		return dataEditorProfile;
	}

	public XMLNode getCommonServiceNode() {
		return this.commonServiceNode;
	}

	public void unDo() {
		workingArea.undo();
	}

	public void reDo() {
		workingArea.redo();
	}

	/**
	 * 0 enables or disables undo and 1 redo; other ids are ignored, and the null checks cover
	 * items that have not been created.
	 */
	public void setItemEnable(int item, boolean value) {
		final int UNDO = 0;
		final int REDO = 1;
		if (item == REDO && redoItem != null) {
			redoItem.setEnabled(value);
		} else if (item == UNDO && undoItem != null) {
			undoItem.setEnabled(value);
		}
	}

	public XMLNode getExternResource() {
		return externResourceNode;
	}

	public void setExternResource(XMLNode node) {
		externResourceNode = node;
	}

	/**
	 * Main method for quick testing and as an example.
	 */
	public static void main(String[] argv) {
		// Stand-alone run: the profile and Transfer.jsp are read from the working directory, and
		// after the window closes the edited tree is serialised to testVisualJSP.jsp; serialising
		// uses only the XML tree, so it works after the display is gone.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText("Visual JSP");
		VisualJSPFramePanel test = new VisualJSPFramePanel(shell, SWT.BORDER);
		try {
			String fileName = "profiles/jspEditorProfile.xml";
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader
					.loadXMLFile(fileName);
			if (profile != null) {
				test.setEditorProfile(profile);
				test.loadJSPFile("Transfer.jsp");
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

		try {
			FileWriter fw = new FileWriter("testVisualJSP.jsp");
			fw.write(test.getJSPStringContent());
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param node
	 *            the new value of xmlContent
	 */
	public void setXMLContent(XMLNode node) throws Exception {
		// Every reload starts by clearing names, the flat list and the drawing area; a null node
		// leaves an empty, repainted view.
		xmlContent = node;
		resetObjName();
		visualElements.clear();
		workingArea.reset();
		if (node == null) {
			workingArea.redraw();
			return;
		}
		VisualContainerWrapper.isLayout = false;

		//先检查根节点下html节点
		XMLNode htmlNode = xmlContent.getChild("HTML");
		if (null == htmlNode) {
			//创建html节点
			htmlNode = new XMLNode("HTML");
			xmlContent.add(htmlNode);
		}
		// A HEAD with the GBK meta tag is added only together with a missing BODY; a page that has
		// BODY but no HEAD is left without one.
		node = htmlNode.getChild("BODY");
		if (node == null) {
			//在HTML节点下添加一个HEAD节点
			XMLNode headNode = new XMLNode("HEAD");
			htmlNode.add(headNode);
			//在HEAD节点下添加一个META节点,表明其为一个编码声明,同时添加其属性
			XMLNode metaNode = new XMLNode("meta");
			headNode.add(metaNode);
			//添加meta节点的属性,并赋值
			metaNode.setAttrValue("http-equiv", "Content-Type");
			//html字符编码固定为GBK
			metaNode.setAttrValue("content", "text/html; charset=GBK");
			//在HTML节点下添加一个BODY节点
			node = new XMLNode("BODY");
			htmlNode.add(node);
		}
		// Listeners are kept by the panel and attached to each new content tree, so those added
		// before loading are still notified; only once the HTML, HEAD and BODY a page lacks are
		// added, so a loaded page is not taken for an edited one.
		for (int i = 0; i < listeners.size(); i++) {
			xmlContent.addContentChangedListener(
					(ContentChangedListener) listeners.elementAt(i), null, 0);
		}
		//检查jsp的编码类型，并设置为属性
		int i = 0;
		// Only BODY's leading text nodes are searched for a charset. For a text containing
		// charset=UTF-8" the value between '=' and the next double quote, "UTF-8", becomes
		// encoding. If no text node matches, encoding keeps its previous value.
		for (; i < node.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) node.getChilds().elementAt(i);
			//遇到非文本节点时停止查找
			if (!"#text".equals(aNode.getNodeName())) {
				break;
			}
			String value = aNode.getTextValue();
			int idx = value.indexOf("charset");
			if (idx == -1) {
				continue;
			}
			idx = value.indexOf('=', idx);
			int idx1 = value.indexOf('\"', idx);
			if (idx1 == -1) {
				continue;
			}
			//取charset的值,如utf-8或gbk等等...
			encoding = value.substring(idx + 1, idx1);
			System.out.println("jspEncoding:" + encoding);
			//找到jsp的编码（ucs、gb2312、utf-8等）
			break;
		}

		//解析HEAD中的注释,找到相应的参数配置
		XMLNode headNode = htmlNode.getChild("HEAD");
		if (headNode != null) {
			for (int j = 0; j < headNode.getChilds().size(); j++) {
				XMLNode aNode = (XMLNode) headNode.getChilds().elementAt(j);
				if ("#comment".equals(aNode.getNodeName())) {
					String content = aNode.getAttrValue("value");
					Map attrMap = parseCommentContent(content);
					String value = (String) attrMap.get("htmlTrxCode");
					if (value != null) {
						htmlTrxCode = value;
					}
					value = (String) attrMap.get("htmlTrxFileName");
					if (value != null) {
						trxFileName = value;
					}
					value = (String) attrMap.get("toBeLayoutContent");
					if ("true".equals(value)) {
						toBeLayoutContent = true;
					}
					value = (String) attrMap.get("contentDivId");
					if (value != null) {
						contentDivId = value;
					}
					value = (String) attrMap.get("mvcFile");
					if (value != null) {
						mvcFileName = value;
					}
				}
			}
		}
		//获得mvcFile,根据jsp文件名,得到mvc配置文件里的flow配置的flowFile名
		if (mvcFileName != null) {
			flowFileName = getFlowFileNameFromMVCFile(rootPath + "/"
					+ mvcFileName, jspFileName);
		}

		// 获得jsp文件中控件的类型定义
		Element element = profile.getElement(node.getNodeName());
		if (element != null) {
			addObjectName(element.getElementName(), node.getAttrValue("name"));
		} else {
			addObjectName(node.getNodeName(), node.getAttrValue("name"));
		}
		VisualContainerWrapper wrapper;
		if (element == null || element.getWrapperClassType() == null) {
			wrapper = new VisualContainerWrapper(null, node, profile);
			if (element != null) {
				wrapper.setElement(element);
			} else {
				//对于没有配置的元素,使用缺省的emptyElement
				wrapper.setElement(getDefaultElement());
			}
		} else {
			wrapper = (VisualContainerWrapper) Class.forName(
					element.getWrapperClassType()).newInstance();
			wrapper.setElement(element);
			wrapper.setXMLNode(node);
		}
		wrapper.editor = this;
		wrapper.setWrapperOwner(this);
		// The root is registered with the working area, the flat list and the bean tree before its
		// children are wrapped, because addViewElementToContent adds each child under an already
		// known parent.
		workingArea.addVisualElement(wrapper);
		visualElements.addElement(wrapper);
		beanTreePanel.setRootWrapper(wrapper);
		rootWrapper = wrapper;
		addViewElementToContent(wrapper, node);
		setActivateWrapper(wrapper);
		workingArea.redraw();
		// The page body cannot be dragged.
		rootWrapper.setMoveable(false);
		if (isFirst) {
			isFirst = false;
			workingArea.saveCurrentAction();
		}
	}

	/**
	 * 用于分析jsp文件的描述注释，并将其保存在map中，便于代码中取配置值
	 * 
	 * @param src
	 * @return
	 */
	private Map parseCommentContent(String src) {
		// Splits on single spaces and keeps tokens of the form name="value": htmlTrxCode="T01"
		// maps htmlTrxCode to T01. A value containing a space, such as mvcFile="a b.xml", is split
		// so that its token has no closing quote and is skipped; tokens without '=' or quotes are
		// ignored, and null gives an empty map.
		HashMap map = new HashMap();
		if (src == null) {
			return map;
		}
		StringTokenizer token = new StringTokenizer(src, " ");
		while (token.hasMoreTokens()) {
			String attrValue = token.nextToken();
			int idx = attrValue.indexOf('=');
			if (idx == -1) {
				continue;
			}
			String attrName = attrValue.substring(0, idx);
			int idx1 = attrValue.indexOf('\"', idx);
			if (idx1 == -1) {
				continue;
			}
			int idx2 = attrValue.indexOf('\"', idx1 + 1);
			if (idx2 == -1) {
				continue;
			}
			String value = attrValue.substring(idx1 + 1, idx2);
			map.put(attrName, value);
		}
		return map;
	}

	/**
	 * Recursively wraps every child of node under wrapper, skipping HEAD, comments and
	 * whitespace-only text. Names unknown to the profile get the default empty element, and a
	 * configured element's visibility flag decides whether its wrapper is shown and can be hit or
	 * activated.
	 */
	public void addViewElementToContent(VisualElementWrapper wrapper,
			XMLNode node) {
		Vector childs = node.getChilds();
		int beginIdx = 0;
		// Names are registered under the element name when the profile knows the node, and under
		// the raw node name otherwise.
		for (int i = beginIdx; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			//排除HEAD节点
			if ("HEAD".equalsIgnoreCase(aNode.getNodeName())) {
				continue;
			}
			//排除没有有效文本内容的文本行
			if ("#text".equalsIgnoreCase(aNode.getNodeName())) {
				String value = aNode.getTextValue().trim();
				if (value.length() == 0) {
					continue;
				}
			}
			//排除注释
			if ("#comment".equalsIgnoreCase(aNode.getNodeName())) {
				continue;
			}
			Element element = profile.getElement(aNode.getNodeName());
			if (element != null) {
				addObjectName(element.getElementName(), aNode
						.getAttrValue("name"));
			} else {
				addObjectName(aNode.getNodeName(), aNode.getAttrValue("name"));
			}
			VisualElementWrapper aWrapper = null;
			if (element == null || element.getWrapperClassType() == null) {
				aWrapper = new VisualContainerWrapper(wrapper, aNode, profile);
				if (element == null) {
					aWrapper.setElement(getDefaultElement());
				} else {
					aWrapper.setElement(element);
				}
			} else {
				try {
					aWrapper = (VisualElementWrapper) Class.forName(
							element.getWrapperClassType()).newInstance();
					aWrapper.setElement(element);
					aWrapper.setXMLNode(aNode);
					wrapper.addChild(aWrapper);
					aWrapper.setParent(wrapper);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (element != null) {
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
	 * Parse errors are printed and then rethrown, so callers of loadXMLContent see the failure.
	 */
	public void loadJSPContent(InputStream in) throws Exception {
		try {
			JSPLoader jspLoader = new JSPLoader();
			jspLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) jspLoader.loadJSPContent(in);
			this.setXMLContent(node);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * @param xmlFileName
	 */
	public void loadJSPFile(String xmlFileName) {
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(xmlFileName);
			loadJSPContent(fi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return Element
	 */
	protected Element getDefaultElement() {
		// A new, empty element is created on each call; having no wrapper class, it always gets a
		// plain VisualContainerWrapper.
		Element element = new Element();
		element.setElementName("emptyElement");
		return element;

	}

	/**
	 * @return String
	 */
	public String getJSPStringContent() {
		// Returns null when serialisation throws, which includes the case where no document is
		// loaded.
		try {
			StringBuffer strBuf = new StringBuffer();
			xmlContent.toHTMLContent(0, strBuf, false);
			return strBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs from the constructor before the other panels exist; undoItem and redoItem are created
	 * here, and setItemEnable relies on them.
	 */
	public void createToolItems() {
		ToolItem newToolItem = new ToolItem(toolBar, SWT.PUSH);
		newToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newJSPFile();
			}
		});
		newToolItem.setToolTipText("Create new JSP File");
		newToolItem.setImage(ResourceManager
				.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
						"/images/new.gif"));
		ToolItem openToolItem = new ToolItem(toolBar, SWT.PUSH);
		openToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openJSPFile();
			}
		});
		openToolItem.setToolTipText("Open JSP File");
		openToolItem.setImage(ResourceManager
				.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
						"/images/open.gif"));
		ToolItem saveToolItem = new ToolItem(toolBar, SWT.PUSH);
		saveToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveJSPFile();
			}
		});
		saveToolItem.setToolTipText("Open JSP File");
		saveToolItem.setImage(ResourceManager
				.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
						"/images/save.gif"));
		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.PUSH);
		toolItem_6.setImage(ResourceManager
				.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
						"/images/delete_edit.gif"));
		toolItem_6.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualEditorFramePanel.Delete_10"));
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteActivateComponent();
			}
		});
		ToolItem toolItem_9 = new ToolItem(toolBar, SWT.SEPARATOR);
		toolItem_9.setEnabled(false);
		toolItem_9.setWidth(5);
		undoItem = new ToolItem(toolBar, SWT.PUSH);
		undoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unDo();
			}
		});
		undoItem.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualEditorFramePanel.unDo_1"));
		undoItem.setImage(ResourceManager.getImage(
				com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
				"/images/unDo.gif"));
		redoItem = new ToolItem(toolBar, SWT.PUSH);
		redoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reDo();
			}
		});
		redoItem.setImage(ResourceManager.getImage(
				com.obmerex.ide.visualeditor.VisualEditorFramePanel.class,
				"/images/reDo.gif"));
		redoItem.setToolTipText(com.obmerex.ide.visualeditor.Messages
				.getString("VisualEditorFramePanel.reDo_4"));
		new ToolItem(toolBar, SWT.SEPARATOR);
	}

	final void newJSPFile() {
	}

	/**
	 * Backslashes become slashes so the folder can be cut at the last '/': a chosen path
	 * d:\pages\a.jsp becomes d:/pages/a.jsp with root path d:/pages.
	 */
	final void openJSPFile() {
		FileDialog fileDlg = new FileDialog(getShell(), SWT.OPEN);
		fileDlg.setFilterExtensions(new String[] { "*.jsp", "*.*" });
		String aFileName = fileDlg.open();
		if (aFileName == null) {
			return;
		}
		aFileName = aFileName.replace('\\', '/');
		int idx = aFileName.lastIndexOf('/');
		setRootPath(aFileName.substring(0, idx));
		loadJSPFile(aFileName);
	}

	/**
	 * The content is serialised before the file is opened, so a failed serialisation leaves any
	 * existing file untouched; the writer is closed even when writing fails.
	 */
	final void saveJSPFile() {
		FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);
		fileDlg.setFilterExtensions(new String[] { "*.jsp", "*.*" });
		String aFileName = fileDlg.open();
		if (aFileName == null) {
			return;
		}
		try {
			String content = getJSPStringContent();
			if (content == null) {
				return;
			}
			FileWriter fw = new FileWriter(aFileName);
			try {
				fw.write(content);
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All six table commands need a cell to be active and take the table two levels up (cell, row,
	 * table); after the table has changed, the working area records the new state.
	 */
	final void insertTableColl() {
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (!(wrapper instanceof TableCellWrapper)) {
			return;
		}
		TableWrapper tableWrapper = (TableWrapper) wrapper.getParentWrapper()
				.getParentWrapper();
		tableWrapper.insertColumn((TableCellWrapper) wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Same cell-to-table lookup as insertTableColl; the row is inserted relative to the active
	 * cell.
	 */
	final void insertTableRow() {
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (!(wrapper instanceof TableCellWrapper)) {
			return;
		}
		TableWrapper tableWrapper = (TableWrapper) wrapper.getParentWrapper()
				.getParentWrapper();
		tableWrapper.insertRow((TableCellWrapper) wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Splits the active cell into columns through its table.
	 */
	final void splitTableColumn() {
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (!(wrapper instanceof TableCellWrapper)) {
			return;
		}
		TableWrapper tableWrapper = (TableWrapper) wrapper.getParentWrapper()
				.getParentWrapper();
		tableWrapper.splitTableCollumn((TableCellWrapper) wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Splits the active cell into rows through its table.
	 */
	final void splitTableRow() {
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (!(wrapper instanceof TableCellWrapper)) {
			return;
		}
		TableWrapper tableWrapper = (TableWrapper) wrapper.getParentWrapper()
				.getParentWrapper();
		tableWrapper.splitTableRow((TableCellWrapper) wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Public so the popup menu and other callers can merge the active cell with its neighbour
	 * column.
	 */
	public void mergeTableColl() {
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (!(wrapper instanceof TableCellWrapper)) {
			return;
		}
		TableWrapper tableWrapper = (TableWrapper) wrapper.getParentWrapper()
				.getParentWrapper();
		tableWrapper.mergeTableColl((TableCellWrapper) wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Row counterpart of mergeTableColl.
	 */
	public void mergeTableRow() {
		VisualElementWrapper wrapper = getActivateVisualElement();
		if (!(wrapper instanceof TableCellWrapper)) {
			return;
		}
		TableWrapper tableWrapper = (TableWrapper) wrapper.getParentWrapper()
				.getParentWrapper();
		tableWrapper.mergeTableRow((TableCellWrapper) wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Adds a wrapper and its whole subtree to the bean tree only; the flat list and the name
	 * registry are not touched.
	 */
	public void addWrapperToBeanTree(VisualElementWrapper pWrapper,
			VisualElementWrapper wrapper) {
		beanTreePanel.addWrapper(pWrapper, wrapper);
		for (int i = 0; i < wrapper.childs.size(); i++) {
			addWrapperToBeanTree(wrapper, (VisualElementWrapper) wrapper.childs
					.elementAt(i));
		}
	}

	/**
	 * Kept by the panel so that setXMLContent can attach each listener to every newly loaded
	 * document.
	 */
	protected Vector listeners = new Vector();

	/**
 * @param listener
 */
	public void addContentChangedListener(ContentChangedListener listener) {
		// Attached at once when a document is loaded; adding the same listener twice registers it
		// twice.
		listeners.addElement(listener);
		if (xmlContent != null) {
			xmlContent.addContentChangedListener(listener, null, 0);
		}
	}

	/**
 * @param element
 * @param node
 */
	public void setDefaultAttributes(Element element, XMLNode node) {
		// Without an element, the profile entry for the node name is used. Every profile attribute
		// with both an id and a default is written to the node, replacing any existing value;
		// unknown nodes and elements without attributes are left unchanged.
		if (node == null) {
			return;
		}
		Element el = element;
		if (el == null) {
			el = profile.getElement(node.getNodeName());
		}
		if (el == null) {
			return;
		}
		Vector attrs = el.getAttributes();
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.size(); i++) {
			ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
			String dftValue = attr.getDefaultValue();
			String attrId = attr.getAttrID();
			if (attrId != null && dftValue != null) {
				node.setAttrValue(attrId, dftValue);
			}
		}
	}

	private Vector refSrvOpNames;

	private Vector refJSPNames;

	/**
 * @param fileName
 * @param jspFileName
 * @return
 */
	private String getFlowFileNameFromMVCFile(String fileName, String jspFileName) {
		// Finds the view whose jspFile attribute matches jspFileName. First, a reference child
		// whose dest names a flow node returns that flow's fileName. Otherwise the first top-level
		// flow with a transition whose dest equals the view's name wins. Any exception, e.g. an
		// unreadable file, gives null without a message.
		try {
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			//将文件转换成一个xml树
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(maker);
			XMLNode aNode = (XMLNode) loader.loadXMLFile(fileName);
			//寻找mvc的属性view\jspFile标签
			XMLNode jspViewNode = aNode.findChildNodeWithAttrValue("view",
					"jspFile", jspFileName);
			if (jspViewNode == null) {
				return null;
			}
			//先根据"reference"标签里的"dest"属性值找到对应节点,若其为"flow"节点则返回其"fileName"属性值
			for (int i = 0; i < jspViewNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) jspViewNode.getChilds().get(i);
				if ("reference".equals(node.getNodeName())) {
					String dst = node.getAttrValue("dest");
					XMLNode dstNode = aNode.findChildNodeNamed(dst);
					if (dstNode != null && "flow".equals(dstNode.getNodeName())) {
						return dstNode.getAttrValue("fileName");
					}
				}
			}
			//获得jspView节点的name属性
			String viewId = jspViewNode.getAttrValue("name");
			for (int i = 0; i < aNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) aNode.getChilds().get(i);
				if ("flow".equals(node.getNodeName())) {
					for (int k = 0; k < node.getChilds().size(); k++) {
						XMLNode trNode = (XMLNode) node.getChilds().get(k);
						if ("transition".equals(trNode.getNodeName())) {
							String dst = trNode.getAttrValue("dest");
							//dest属性值与jspView节点的name属性值相等
							if (viewId.equals(dst)) {
								return node.getAttrValue("fileName");
							}
						}
					}
				}
			}
			return null;
		} catch (Exception e) {

		}
		return null;
	}

	private boolean isInitialized = false;

	XMLNode dataTypeNode;

	XMLNode dataTypeDefNode;

	public String getHtmlTrxFileName() {
		return trxFileName;
	}

	public String getMVCFileName() {
		return mvcFileName;
	}

	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding
	 *            The encoding to set.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Gives the text position of the active element in the serialised page as (offset, length). It
	 * collects identity strings from the active node up to the root, then searches from the
	 * outermost inwards, each search starting where the previous one matched. For example, root at
	 * 0, body found at 120 and the element found at 300 give (300, length of its identity string).
	 * It returns null when a search fails, when nothing is active or when there are more than 100
	 * levels.
	 */
	public Point getCurrentLocation() {
		String[] elementPath = new String[100];
		try {

			String content = this.getJSPStringContent();
			XMLNode curNode = (XMLNode) this.getActivateVisualElement()
					.getWrappedObject();
			elementPath[0] = curNode.getIdentityString();
			int len = elementPath[0].length();
			int idx = 1;
			while (true) {
				XMLNode pNode = curNode.getParent();
				if (pNode == null) {
					break;
				}
				elementPath[idx++] = pNode.getIdentityString();
				curNode = pNode;
			}
			int startIdx = 0;
			for (int i = idx - 1; i >= 0; i--) {
				startIdx = content.indexOf(elementPath[i], startIdx);
				if (startIdx == -1) {
					break;
				}
			}
			if (startIdx != -1) {
				Point point = new Point(startIdx, len);
				return point;
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}

	public XMLNode getDataType() {
		return dataTypeNode;
	}

	public XMLNode getDataTypeDef() {
		return dataTypeDefNode;
	}

	/**
	 * @param value
	 */
	public void setDataType(XMLNode value) {
		dataTypeNode = value;

	}

	/**
	 * @param value
	 */
	public void setDataTypeDef(XMLNode value) {
		dataTypeDefNode = value;
	}

	/**
	 * @return Returns the channelSettings.
	 */
	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	/**
	 * @param channelSettings
	 *            The channelSettings to set.
	 */
	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}

	/**
	 * @return Returns the jspFileName.
	 */
	public String getJspFileName() {
		return jspFileName;
	}

	/**
	 * @param jspFileName
	 *            The jspFileName to set.
	 */
	public void setJspFileName(String jspFileName) {
		this.jspFileName = jspFileName;
	}

	/**
	 * @return Returns the jspRootPath.
	 */
	public String getJspRootPath() {
		return jspRootPath;
	}

	/**
	 * @param jspRootPath
	 *            The jspRootPath to set.
	 */
	public void setJspRootPath(String jspRootPath) {
		this.jspRootPath = jspRootPath;
	}

	/**
	 * @return Returns the flowFileName.
	 */
	public String getFlowFileName() {
		return flowFileName;
	}

	/**
	 * @param flowFileName
	 *            The flowFileName to set.
	 */
	public void setFlowFileName(String flowFileName) {
		this.flowFileName = flowFileName;
	}

}
