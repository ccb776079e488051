/*
 * Builds an SWT editor frame that shows an XML document as a tree of visual element wrappers, with
 * a tool palette and canvas on the left and a bean tree plus property sheet on the right. An
 * editor profile must be set first. setXMLContent or loadXMLContent then looks up each node's
 * profile element, creates a wrapper for it (the default VisualElementWrapper or a class named by
 * the profile, built by reflection) and registers it in the bean tree and the flat visualElements
 * list, recursing through the children. Inserting from the palette goes through addNewElement,
 * which sets relative coordinates, a unique name and profile defaults, optionally runs a wizard,
 * and then attaches the new node to its parent's XML node. The visualElements list, the active
 * wrapper and the two object-name tables are shared by loading, insertion, removal, hit testing
 * and naming, while toolbar buttons mostly forward to the working area.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.EditorBeanTreePanel;
import com.obmerex.ide.editor.NewEditorToolPanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.business.EMPBusinessMainPanel;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.refactor.ClassRefactor;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.PalletePanel;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Serves both as the editor that the canvas, the bean tree and the wrappers call back into (they
 * receive this through their editor fields) and as the owner passed to each wrapper through
 * setWrapperOwner.
 */
public class VisualEditorFramePanel extends Composite
        implements VisualEditorInterface, WrapperOwner {
    /**
     * Palette of insertable elements. It receives the profile in setEditorProfile and is reset
     * after an insertion finishes or its wizard is abandoned.
     */
    protected NewEditorToolPanel editorToolPanel;
    /**
     * True until the first document whose root element is known is shown. setXMLContent then calls
     * workingArea.saveCurrentAction once and clears the flag, so later loads do not repeat that
     * call.
     */
    protected boolean isFirst = true;
    /**
     * Sash weights remembered when the property side (weights) or the palette side (toolWeights)
     * is collapsed, and restored when that side is shown again.
     */
    int[] weights, toolWeights;

    /**
     * Stored only so it can be handed to each wizard that addNewElement or copyInto creates.
     */
    public void setRootPath(String path) {
        this.rootPath = path;
    }

    /**
     * @return the rootPath
     */
    public String getRootPath() {
        return rootPath;
    }

    private XMLNode patternNode;
    private EditorProfile patternProfile;
    private XMLNode functionNode;
    private EditorProfile functionProfile;
    private XMLNode channelSettings;
    private XMLNode externResourceNode;
    private XMLNode taskNode; //Task节点
    /**
     * Replaced in the constructor by the display DPI divided by 2.54. showPosition divides pixel
     * values by it.
     */
    protected double xResolution = 96 / 2.54; //缺省水平分辨率（像素/厘米）
    protected double yResolution = 96 / 2.54; //缺省垂直分辨率（像素/厘米）
    protected EditorProfile profile;
    protected EditorBeanTreePanel beanTreePanel;
    /**
     * Canvas that paints and edits the wrappers. setXMLContent adds only the root wrapper to it
     * directly.
     */
    public VisualEditorContentPanel workingArea;
    private EditorBeanPropertyPanel beanPropertyPanel;
    /**
     * Wrapper of the document root. removeElement refuses to delete it, and showPosition and the
     * image export measure from its position.
     */
    protected VisualElementWrapper rootWrapper;
    /**
     * Currently selected wrapper, or null. Whenever this class changes it, the previous wrapper is
     * deactivated first.
     */
    private VisualElementWrapper activateWrapper;
    protected ToolBar toolBar;
    private Label mousePositionlabel;
    private Label componentPositionLabel;
    private Label stateLabel;
    protected ToolItem unitToolItem;
    /**
     * When true, showPosition reports centimetres instead of pixels.
     */
    private boolean showUnitAsCM = false;
    protected ToolItem undoItem, redoItem;
    private String rootPath;

    /**
     * Returns the live list itself, so changes made by callers affect hit testing and name lookups
     * here.
     */
    protected Vector getVisualElements() {
        return visualElements;
    }

    protected void checkSubclass() {
        /* Disable the check that prevents subclassing 
         * of SWT components
         */
    }

    /**
     * Lays out, from left to right, a toolbar above a palette/canvas sash and then a collapsible
     * bean tree with its property sheet, with a status bar across the bottom. Each collapsible
     * side is a StackLayout that holds an expanded composite and a narrow strip with a show arrow
     * and a vertical palette title.
     */
    public VisualEditorFramePanel(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.marginWidth = 0;
        gridLayout_1.marginHeight = 0;
        gridLayout_1.verticalSpacing = 1;
        gridLayout_1.horizontalSpacing = 1;
        setLayout(gridLayout_1);

        // Converts dots per inch to pixels per centimetre; at 96 DPI this gives 96 / 2.54, about
        // 37.8 pixels per centimetre.
        Point dpi = getDisplay().getDPI();
        this.xResolution = dpi.x / 2.54;
        this.yResolution = dpi.y / 2.54;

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
        // Fills the toolbar now; setItemEnable, setShowRule and setShowAsCM rely on the items it
        // creates.
        createToolItems();

        final SashForm sashForm_1 = new SashForm(composite, SWT.NONE);
        sashForm_1.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite composite_1 = new Composite(sashForm_1, SWT.NONE);
        // Two children share this stack, the expanded palette panel and a collapsed strip, and the
        // arrow buttons swap topControl between them.
        StackLayout toolStackLayout = new StackLayout();
        composite_1.setLayout(toolStackLayout);

        final Composite toolPanelComposite = new Composite(composite_1, SWT.NONE);
        final Composite toolPanelToolComposite = new Composite(composite_1, SWT.NONE);
        toolPanelToolComposite.setLayout(new GridLayout());
        toolStackLayout.topControl = toolPanelComposite;
        GridLayout gridLayout_6 = new GridLayout();
        gridLayout_6.numColumns = 2;
        toolPanelComposite.setLayout(gridLayout_6);

        PalletePanel palettePanel_1 = new PalletePanel(toolPanelComposite, SWT.NONE);
        palettePanel_1.setTitle(Messages.getString("Elements"));
        palettePanel_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Button button_3 = new Button(toolPanelComposite, SWT.ARROW | SWT.LEFT | SWT.FLAT);
        button_3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        button_3.setToolTipText(Messages.getString("hide"));

        final Button button = new Button(toolPanelToolComposite, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
        button.setToolTipText(Messages.getString("show"));

        PalletePanel palettePanel_2 = new PalletePanel(toolPanelToolComposite, SWT.NONE);
        palettePanel_2.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        palettePanel_2.setTitle(Messages.getString("Elements"));
        palettePanel_2.setDirection(1);

        editorToolPanel = new NewEditorToolPanel(toolPanelComposite, SWT.NONE);
        GridData gridData_7 = new GridData(GridData.FILL_BOTH);
        gridData_7.horizontalSpan = 2;
        editorToolPanel.setLayoutData(gridData_7);
        editorToolPanel.setEditor(this);

        // Saves the current weights before collapsing. The show button below restores them, and it
        // can only be pressed after this has run, because it sits on the strip revealed here. With
        // a sash 800 pixels wide the weights become {25, 775}, leaving the strip about 25 pixels.
        button_3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toolWeights = sashForm_1.getWeights();
                Point size = sashForm_1.getSize();
                int[] ws = { 25, size.x - 25 };
                toolStackLayout.topControl = toolPanelToolComposite;
                sashForm_1.setWeights(ws);
                sashForm_1.layout(true);
                VisualEditorFramePanel.this.layout();
            }
        });

        // Restores the weights saved by the hide button.
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toolStackLayout.topControl = toolPanelComposite;
                sashForm_1.setWeights(toolWeights);
                sashForm_1.layout(true);
                VisualEditorFramePanel.this.layout();
            }
        });

        ScrolledComposite scrolledComposite = new ScrolledComposite(
                sashForm_1, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scrolledComposite.setBackground(ResourceManager.getColor(128, 128, 128));

        // The scrolled composite shows the canvas at the canvas's own size, starting at 200 x 300,
        // rather than stretching it.
        workingArea = new VisualEditorContentPanel(
                scrolledComposite, SWT.NONE);
        workingArea.setSize(200, 300);
        scrolledComposite.setContent(workingArea);
        // Back-reference the canvas uses to call into this editor.
        workingArea.editor = this;
        // Palette to canvas in a 1:3 ratio.
        sashForm_1.setWeights(new int[] { 1, 3 });

        final Composite composite_2 = new Composite(sashForm, SWT.NONE);
        StackLayout stackLayout = new StackLayout();
        composite_2.setLayout(stackLayout);

        final Composite composite_3 = new Composite(composite_2, SWT.NONE);
        final Composite composite_4 = new Composite(composite_2, SWT.NONE);
        composite_4.setLayout(new GridLayout());
        stackLayout.topControl = composite_3;
        GridLayout gridLayout_5 = new GridLayout();
        gridLayout_5.numColumns = 2;
        composite_3.setLayout(gridLayout_5);

        final Button button_1 = new Button(composite_3, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
        button_1.setToolTipText(Messages.getString("hide"));

        PalletePanel palettePanel_3 = new PalletePanel(composite_3, SWT.NONE);
        palettePanel_3.setTitle(Messages.getString("Properties"));
        palettePanel_3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Button button_2 = new Button(composite_4, SWT.ARROW | SWT.LEFT | SWT.FLAT);
        button_2.setToolTipText(Messages.getString("show"));


        PalletePanel palettePanel_4 = new PalletePanel(composite_4, SWT.NONE);
        palettePanel_4.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        palettePanel_4.setTitle(Messages.getString("Properties"));
        palettePanel_4.setDirection(1);

        // Mirrors the palette toggle for the right side. It saves the weights and leaves the
        // property side about 25 pixels, for example {775, 25} on an 800-pixel sash.
        button_1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                weights = sashForm.getWeights();
                Point size = sashForm.getSize();
                int[] ws = { size.x - 25, 25 };
                stackLayout.topControl = composite_4;
                sashForm.setWeights(ws);
                sashForm.layout(true);
                VisualEditorFramePanel.this.layout();
            }
        });

        // Restores the weights saved by the hide button. It can only be reached after that button,
        // for the same reason as on the palette side.
        button_2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                stackLayout.topControl = composite_3;
                sashForm.setWeights(weights);
                sashForm.layout(true);
                VisualEditorFramePanel.this.layout();
            }
        });

        // Bean tree above the property sheet, split equally.
        SashForm sashForm_2 = new SashForm(composite_3, SWT.VERTICAL);
        GridData gridData_2 = new GridData(GridData.FILL_BOTH);
        gridData_2.horizontalSpan = 2;
        sashForm_2.setLayoutData(gridData_2);

        beanTreePanel = new EditorBeanTreePanel(sashForm_2, SWT.NONE);
        beanTreePanel.editor = this;

        ScrolledComposite scrolledComposite_1 = new ScrolledComposite(
                sashForm_2, SWT.V_SCROLL | SWT.BORDER);
        beanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite_1,
                SWT.NONE);
        scrolledComposite_1.setContent(beanPropertyPanel);
        beanPropertyPanel.setSize(300, 400);
        sashForm_2.setWeights(new int[] { 1, 1 });

        // Status bar holding a stretching message label, followed by icon-and-value pairs for the
        // corner position and the size, whose texts showPosition overwrites.
        Composite composite_5 = new Composite(this, SWT.BORDER);
        composite_5.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.numColumns = 6;
        composite_5.setLayout(gridLayout);

        stateLabel = new Label(composite_5, SWT.NONE);
        stateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Label label_1 = new Label(composite_5, SWT.NONE);
        label_1.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/corner_position.gif"));
        label_1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        mousePositionlabel = new Label(composite_5, SWT.NONE);
        GridData gridData = new GridData();
        gridData.widthHint = 100;
        mousePositionlabel.setLayoutData(gridData);
        mousePositionlabel.setText("90,100");

        final Label label_2 = new Label(composite_5, SWT.NONE);
        label_2.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size.gif"));

        componentPositionLabel = new Label(composite_5, SWT.NONE);
        GridData gridData_1 = new GridData();
        gridData_1.widthHint = 120;
        componentPositionLabel.setLayoutData(gridData_1);
        componentPositionLabel.setText("120 x 25");

        // Main area to property side in a 3:1 ratio.
        sashForm.setWeights(new int[] { 3, 1 });
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Must be called before any document is loaded, because setXMLContent and both insert paths
     * look up every node's element in this profile.
     */
    public void setEditorProfile(EditorProfile profile) {
        this.profile = profile;
        editorToolPanel.setEditorProfile(profile);
    }

    public EditorProfile getEditorProfile() {
        return profile;
    }

    /**
     * Standalone test harness. It loads a profile and a document from fixed paths, runs the SWT
     * event loop, and after the shell closes writes the serialized document to testView.xml in the
     * working directory. Load failures are printed and the empty frame still opens.
     */
    public static void main(String[] argv) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setText(Messages.getString("VisualEditorFramePanel.Test_Frame_39"));

        VisualEditorFramePanel test = new VisualEditorFramePanel(shell, SWT.BORDER);
        try {
            String fileName = "/profiles/viewEditorProfile.xml";
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile(fileName);
            // The document is loaded only when the profile loaded, since every element lookup
            // needs it.
            if (profile != null) {
                test.setEditorProfile(profile);
                test.loadXMLFile("/Deposit.xml");
                if (profile.getTitle() != null) shell.setText(profile.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }

        display.dispose();

        try {
            FileWriter fw = new FileWriter("testView.xml");
            fw.write(test.getXMLStringContent());
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Document root node. loadXMLContent keeps this same object across reloads and only swaps its
     * children.
     */
    protected XMLNode xmlContent;

    /**
     * Rebuilds all editor state from node. Names, the visualElements list and the canvas are
     * cleared first, so a null node leaves an empty canvas. If the root's node name is not in the
     * profile, an error dialog is shown and nothing is built, although xmlContent already points
     * at the node. Otherwise the root wrapper is the only one added to the canvas directly, its
     * descendants are registered by addViewElementToContent, and the root is then selected and
     * fixed in place.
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
        if (element == null) {
            String msg = Messages.getString("VisualEditorFramePanel.Element_named__1") + node.getNodeName() + Messages.getString("VisualEditorFramePanel._not_found_in_editor_profile_of__2") + profile.getTitle();
            msg += Messages.getString("VisualEditorFramePanel._nPlease_make_sure_to_define_such_element_via_the_profile_editor_!_3");
            MessageDialog.openError(getShell(), Messages.getString("VisualEditorFramePanel.Error_4"), msg);
            return;
        }
        // Records the root's name so that later generated names step past it.
        addObjectName(element.getElementName(), node.getAttrValue("name"));
        VisualElementWrapper wrapper;
        // Without a wrapper class in the profile, the default wrapper gets the node and profile
        // through its constructor. Otherwise the named class is created with its no-argument
        // constructor and given the element and node through setters.
        if (element.getWrapperClassType() == null) wrapper = new VisualElementWrapper(
                null, node, profile);
        else {
            wrapper = (VisualElementWrapper) Class.forName(
                    element.getWrapperClassType()).newInstance();
            wrapper.setElement(element);
            wrapper.setXMLNode(node);
        }
        // Every creation path in this class sets these two back-references on the new wrapper.
        wrapper.editor = this;
        wrapper.setWrapperOwner(this);

        workingArea.addVisualElement(wrapper);
        visualElements.addElement(wrapper);
        beanTreePanel.setRootWrapper(wrapper);
        rootWrapper = wrapper;
        addViewElementToContent(wrapper, node);
        setActivateWrapper(wrapper);
        workingArea.redraw();
        // The root is fixed in place; showPosition and the image export measure from its position.
        rootWrapper.setMoveable(false);
        if (isFirst) {
            isFirst = false;
            workingArea.saveCurrentAction();
        }
    }

    /**
     * Parses the stream into XMLNode objects. When a document is already open, its root object is
     * kept: its children are replaced by the parsed root's children and the parsed root's own
     * attributes are not copied, so holders of xmlContent see the new content. Parse and build
     * errors are printed and rethrown.
     */
    public void loadXMLContent(InputStream in) throws Exception {
        try {
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            XMLNode node = (XMLNode) xmlLoader.loadXMLContent(in);
            if (xmlContent != null) {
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
     * The stream is closed in finally even when loading fails. Every exception, including a
     * missing file, is printed and not passed on.
     */
    public void loadXMLFile(String xmlFileName) {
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
     * Depth-first walk that registers a wrapper for each child of node under wrapper and then
     * recurses, so visualElements holds parents before their descendants. Children marked
     * visible="false" are skipped together with their whole subtree. Nodes named #text, document
     * or attributes that have no profile element are ignored; any other unknown name is shown with
     * the BlankAction element and is skipped only if the profile lacks that too. A wrapper class
     * that fails to instantiate skips that node and its subtree.
     */
    public void addViewElementToContent(VisualElementWrapper wrapper, XMLNode node) {
        Vector childs = node.getChilds();
        for (int i = 0; i < childs.size(); i++) {
            XMLNode aNode = (XMLNode) childs.elementAt(i);
            if ("false".equals(aNode.getAttrValue("visible"))) continue;
            Element element = profile.getElement(aNode.getNodeName());
            // SelfAction nodes get an element derived from their implClass within the enclosing
            // project; if that fails, the profile element is kept.
            if ("SelfAction".equals(aNode.getNodeName())) {
                try {
                    element = ClassRefactor.getElement(element, aNode.getAttrValue("implClass"), getProject());
                } catch (Exception e) {
                }
            }
            if (element == null) {
                if ("#text".equals(aNode.getNodeName()) || "document".equals(aNode.getNodeName()) || "attributes".equals(aNode.getNodeName())) continue;
                else { //cannot be recognized
                    element = profile.getElement("BlankAction");
                }
            }
            if (element != null) {
                addObjectName(element.getElementName(), aNode.getAttrValue("name"));
                VisualElementWrapper aWrapper = null;
                if (element.getWrapperClassType() == null) aWrapper = new VisualElementWrapper(
                        wrapper, aNode, profile);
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
                // Elements the profile marks invisible stay registered but are flagged hidden, so
                // hit testing and setActivateWrapper pass them over.
                if (!element.getVisable()) aWrapper.setIsShow(element.getVisable());
                aWrapper.editor = this;
                aWrapper.setWrapperOwner(this);
                beanTreePanel.addWrapper(wrapper, aWrapper);
                visualElements.addElement(aWrapper);
                addViewElementToContent(aWrapper, aNode);
            }
        }
    }

    /**
     * Registers a wrapper for an existing node. Unlike the positional overload, it neither
     * attaches newNode to the parent's XML node, walks its children nor changes the selection. An
     * unknown element name returns silently, and a failing wrapper class returns after printing
     * its trace.
     */
    public void addNewElement(VisualElementWrapper wrapper, XMLNode newNode) {
        Element element = profile.getElement(newNode.getNodeName());
        if (element == null) return;
        addObjectName(element.getElementName(), newNode.getAttrValue("name"));
        VisualElementWrapper aWrapper = null;
        if (element.getWrapperClassType() == null) {
            aWrapper = new VisualElementWrapper(wrapper, newNode, profile);
        } else {
            try {
                aWrapper = (VisualElementWrapper) Class.forName(
                        element.getWrapperClassType()).newInstance();
                aWrapper.setElement(element);
                aWrapper.setParent(wrapper);
                aWrapper.setXMLNode(newNode);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        aWrapper.editor = this;
        aWrapper.setWrapperOwner(this);
        beanTreePanel.addWrapper(wrapper, aWrapper);
        visualElements.addElement(aWrapper);
    }

    /**
     * Detaches aWrapper from its parent wrapper and the bean tree, and removes it and all its
     * descendants from visualElements and from the used-name list, so their names become free
     * again. Null and the root are ignored. If the removed wrapper was selected, the selection
     * becomes null.
     */
    public void removeElement(VisualElementWrapper aWrapper) {
        if (aWrapper == null) return;
        if (aWrapper == rootWrapper) return;

        visualElements.removeElement(aWrapper);
        objNames.removeElement(aWrapper.getAttrValue("name"));
        aWrapper.getParentWrapper().removeChild(aWrapper);
        if (activateWrapper == aWrapper) activateWrapper = null;
        beanTreePanel.removeWrapper(aWrapper);
        removeChildWrapper(aWrapper);
    }

    /**
     * Recurses through wrapper.childs; only visualElements and objNames are updated here.
     */
    private void removeChildWrapper(VisualElementWrapper wrapper) {
        for (int i = 0; i < wrapper.childs.size(); i++) {
            VisualElementWrapper aWrapper = (VisualElementWrapper) wrapper.childs.elementAt(
                    i);
            visualElements.removeElement(aWrapper);
            objNames.removeElement(aWrapper.getAttrValue("name"));
            removeChildWrapper(aWrapper);
        }
    }

    /**
     * Puts both the canvas and the bean tree into insert mode for element.
     */
    public void doInsert(com.obmerex.ide.editorprofile.Element element) {
        workingArea.beginInsert(element);
        beanTreePanel.beginInsert(element);
    }

    /**
     * Passing null to beginInsert ends insert mode, and any pending link on the canvas is
     * cancelled as well.
     */
    public void cancelCurrentAction() {
        workingArea.beginInsert(null);
        editorToolPanel.reset();
        workingArea.cancelLink();
    }

    /**
     * Builds a new node for element dropped at canvas point (xPos, yPos) inside aWrapper and
     * returns its wrapper. It returns null when no document is open, when the wizard is cancelled
     * or fails, or when no wrapper can be created.
     */
    public VisualElementWrapper addNewElement(VisualElementWrapper aWrapper,
            Element element, int xPos, int yPos) {
        if (xmlContent == null) return null;
        XMLNode node = new XMLNode();
        node.setNodeName(element.getElementName());
        Rectangle rect = aWrapper.getRectangle();
        // Coordinates are stored relative to the parent, so a drop at (250, 180) into a parent
        // whose rectangle starts at (200, 100) gives x=50, y=80.
        node.setAttrValue("x", String.valueOf(xPos - rect.x));
        node.setAttrValue("y", String.valueOf(yPos - rect.y));
        node.setAttrValue("width", "100");
        node.setAttrValue("height", "40");
        // The name comes from the per-element counter and skips names already in use; for example,
        // Button3 follows Button2.
        node.setAttrValue("name", getObjectName(element.getElementName()));
        try {

            // Only non-blank defaults are copied before the wizard runs, so the wizard sees them;
            // blank ones are filled in at the end.
            Vector attrs = element.getAttributes();
            for (int i = 0; i < attrs.size(); i++) {
                ElementAttribute attr = (ElementAttribute) attrs.get(i);
                String defaultValue = attr.getDefaultValue();
                if (defaultValue != null && defaultValue.trim().length() > 0) {
                    node.setAttrValue(attr.getAttrID(), defaultValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String wizardClass = element.getWizardClassType();
            // The wizard receives the editor's context and works on node. A self wizard returns
            // its node without a dialog, and a null result abandons the insert. Otherwise a dialog
            // runs, and any result other than OK abandons it.
            if (wizardClass != null) {
                ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(
                        wizardClass).newInstance();
                wizard.setEditorProfile(profile);
                wizard.setDataEditorProfile(dataEditorProfile);
                wizard.setDataDictionary(dataDictionary);
                wizard.setCommonServiceNode(commonServiceNode);
                wizard.setSelfDefineNode(selfDefineNode);
                wizard.setXMLNode(node);
                wizard.setRootPath(rootPath);
                wizard.setEditingXMLContent(getRootElement().getXMLNode());
                // Failures while looking up the project are ignored, and the wizard then runs
                // without one.
                try {
                    element.setProfile(profile);
                    wizard.setProject(element.getEditorProfile().getProject());
                } catch (Exception e) {
                }
                wizard.setEditor(this);
                if (wizard.isSelfWizard()) {
                    node = wizard.getXMLNode();
                    if (node == null) {
                        editorToolPanel.reset();
                        setActivateWrapper(activateWrapper);
                        return null;
                    }
                } else {
                    WizardDialog dialog = new WizardDialog(getShell(), wizard);
                    int retValue = dialog.open();
                    if (retValue != WizardDialog.OK) {
                        editorToolPanel.reset();
                        setActivateWrapper(activateWrapper);
                        return null;
                    }
                    node = wizard.getXMLNode();
                }
            }
        } catch (Exception e) {
            // Any failure while creating or running the wizard abandons the insert and selects the
            // root.
            e.printStackTrace();
            editorToolPanel.reset();
            setActivateWrapper(getRootElement());
            return null;
        }
        VisualElementWrapper wrapper = null;
        // The wizard may have replaced node, so its name is checked here. SelfAction wrappers use
        // the profile element's wrapper class but are given the element derived from implClass
        // when that derivation succeeds.
        if ("SelfAction".equals(node.getNodeName())) {
            Element aElement = element;
            try {
                aElement = ClassRefactor.getElement(element, node.getAttrValue("implClass"), getProject());
            } catch (Exception e) {
            }
            try {
                wrapper = (VisualElementWrapper) Class.forName(
                        element.getWrapperClassType()).newInstance();
                wrapper.setElement(aElement);
                wrapper.setXMLNode(node);
                wrapper.setParent(aWrapper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (element.getWrapperClassType() == null) {
            wrapper = new VisualElementWrapper(aWrapper, node, profile);
        } else {
            try {
                wrapper = (VisualElementWrapper) Class.forName(
                        element.getWrapperClassType()).newInstance();
                wrapper.setElement(element);
                wrapper.setXMLNode(node);
                wrapper.setParent(aWrapper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the reflective creation above failed, the insert is abandoned before the XML is
        // touched.
        if (wrapper == null) {
            editorToolPanel.reset();
            return null;
        }
        // Attaches the node to the parent's XML node unless it is already among its children, so
        // it is not added twice.
        if (!aWrapper.getXMLNode().getChilds().contains(node)) {
            aWrapper.getXMLNode().add(node);
        }
        wrapper.editor = this;
        wrapper.setWrapperOwner(this);
        beanTreePanel.addWrapper(aWrapper, wrapper);
        visualElements.addElement(wrapper);
        // The selection is changed inline rather than through setActivateWrapper, so the hidden
        // check, the tree selection and the canvas redraw done there are not performed here.
        if (activateWrapper != null) activateWrapper.setActivated(false);
        beanPropertyPanel.showWrapperProperties(wrapper);
        activateWrapper = wrapper;
        activateWrapper.setActivated(true);
        // Any children the node already carries are registered as well.
        addViewElementToContent(wrapper, node);
        editorToolPanel.reset();
        // Runs after the wizard. Every attribute that is still unset and has a non-null default,
        // blank ones included, is set to the profile value; values already present are kept.
        setDefaultAttributes(element, node);
        return wrapper;
    }

    /**
     * Pastes node into aWrapper at canvas point (xPos, yPos). As in addNewElement, the node's x
     * and y become relative to the parent and it gets a fresh name, while width, height and the
     * other attributes are kept. A configured wizard is given the node, but this method opens no
     * dialog; the wizard's getXMLNode result replaces node, and null abandons the paste. Unlike
     * addNewElement, the node is appended to the parent's XML node without checking whether it is
     * already there. Returns null when no document is open.
     */
    public VisualElementWrapper copyInto(VisualElementWrapper aWrapper,
            XMLNode node, Element element, int xPos, int yPos) {
        if (xmlContent == null) return null;
        Rectangle rect = aWrapper.getRectangle();
        node.setAttrValue("x", String.valueOf(xPos - rect.x));
        node.setAttrValue("y", String.valueOf(yPos - rect.y));
        node.setAttrValue("name", getObjectName(element.getElementName()));
        try {
            String wizardClass = element.getWizardClassType();
            if (wizardClass != null) {
                ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(
                        wizardClass).newInstance();
                wizard.setEditorProfile(profile);
                wizard.setDataEditorProfile(dataEditorProfile);
                wizard.setDataDictionary(dataDictionary);
                wizard.setCommonServiceNode(commonServiceNode);
                wizard.setSelfDefineNode(selfDefineNode);
                wizard.setXMLNode(node);
                wizard.setRootPath(rootPath);
                wizard.setEditingXMLContent(getRootElement().getXMLNode());
                wizard.setEditor(this);
                node = wizard.getXMLNode();
                if (node == null) {
                    editorToolPanel.reset();
                    setActivateWrapper(activateWrapper);
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            editorToolPanel.reset();
            setActivateWrapper(getRootElement());
            return null;
        }
        VisualElementWrapper wrapper = null;
        if (element.getWrapperClassType() == null) wrapper = new VisualElementWrapper(
                aWrapper, node, profile);
        else {
            try {
                wrapper = (VisualElementWrapper) Class.forName(
                        element.getWrapperClassType()).newInstance();
                wrapper.setElement(element);
                wrapper.setXMLNode(node);
                wrapper.setParent(aWrapper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        aWrapper.getXMLNode().add(node);
        wrapper.editor = this;
        wrapper.setWrapperOwner(this);
        beanTreePanel.addWrapper(aWrapper, wrapper);
        visualElements.addElement(wrapper);
        if (activateWrapper != null) activateWrapper.setActivated(false);
        beanPropertyPanel.showWrapperProperties(wrapper);
        activateWrapper = wrapper;
        activateWrapper.setActivated(true);
        addViewElementToContent(wrapper, node);
        editorToolPanel.reset();
        setDefaultAttributes(element, node);
        return wrapper;
    }

    /**
     * A null element, node or attribute list makes this a no-op, and attributes without an id are
     * skipped. For example, defaults width=100 and color="" on a node with width=80 leave width at
     * 80 and add color="".
     */
    public void setDefaultAttributes(Element element, XMLNode node) {
        if (element == null || node == null) return;
        Vector attrs = element.getAttributes();
        if (attrs == null) return;
        for (int i = 0; i < attrs.size(); i++) {
            ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
            String dftValue = attr.getDefaultValue();
            String attrId = attr.getAttrID();
            if (attrId != null && dftValue != null && node.getAttrValue(attrId) == null) node.setAttrValue(attrId,
                    dftValue);
        }
    }

    /**
     * Registers an already-built wrapper in the tree and the hit-test list only; no XML node, name
     * or child wrapper is touched.
     */
    protected void addWrapper(VisualElementWrapper parent,
            VisualElementWrapper aWrapper) {
        beanTreePanel.addWrapper(parent, aWrapper);
        visualElements.addElement(aWrapper);
    }

    /**
     * wrapper must be a VisualElementWrapper, because it is cast before any check. Hidden wrappers
     * are ignored and reselecting the current one does nothing. Otherwise the old wrapper is
     * deactivated, the property sheet and the tree follow the new one, and the canvas repaints.
     */
    public void setActivateWrapper(Wrapper wrapper) {
        if (!((VisualElementWrapper) wrapper).getIsShow()) return;
        if (wrapper != activateWrapper) {
            if (activateWrapper != null) activateWrapper.setActivated(false);
            beanPropertyPanel.showWrapperProperties(wrapper);
            activateWrapper = (VisualElementWrapper) wrapper;
            activateWrapper.setActivated(true);
            beanTreePanel.setActiveWrapper(wrapper);
            workingArea.redraw();
        }
    }

    /**
     * Registered wrappers in insertion order, with the root first after a load. Later entries win
     * in getVisualElement and getVisualElementNamed.
     */
    protected Vector visualElements = new Vector();

    /**
     * Scans backwards from the last registered wrapper, so a child wins over a parent that
     * contains it: a point inside both the root and a child added after it returns the child.
     * Hidden wrappers are skipped, and null means nothing is under the point.
     */
    public VisualElementWrapper getVisualElement(int x, int y) {
        int size = visualElements.size();
        if (size == 0) return null;
        for (int i = size - 1; i >= 0; i--) {
            VisualElementWrapper wrapper = (VisualElementWrapper) visualElements.elementAt(
                    i);
            if (wrapper.getIsShow()) {
                wrapper.getRectangle();
                if (wrapper.isPointIn(x, y)) return wrapper;
            }
        }
        return null;
    }

    /**
     * Matches the name attribute from the newest entry backwards, so with duplicate names the last
     * registered wrapper wins; elementName must not be null.
     */
    public VisualElementWrapper getVisualElementNamed(String elementName) {
        int size = visualElements.size();
        if (size == 0) return null;
        for (int i = size - 1; i >= 0; i--) {
            VisualElementWrapper wrapper = (VisualElementWrapper) visualElements.elementAt(
                    i);
            if (elementName.equals(wrapper.getAttrValue("name"))) return wrapper;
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

    public void alignLeft() {
        workingArea.alignLeft();
    }

    public void alignRight() {
        workingArea.alignRight();
    }

    public void alignTop() {
        workingArea.alignTop();
    }

    public void alignBotton() {
        workingArea.alignBotton();
    }

    public void makeSameSizeH() {
        workingArea.makeSameSizeH();
    }

    public void makeSameSizeV() {
        workingArea.makeSameSizeV();
    }

    public void makeSameSizeHV() {
        workingArea.makeSameSizeHV();
    }

    public void makeSameSpaceH() {
        workingArea.makeSameSpaceH();
    }

    public void makeSameSpaceV() {
        workingArea.makeSameSpaceV();
    }

    public void setShowGrid(boolean showGrid) {
        workingArea.setShowGrid(showGrid);
    }

    public void beginSetTabOrder() {
        workingArea.beginSetTabOrder();
    }

    public void adjustTabOrder(VisualElementWrapper aWrapper, int direction) {
        beanTreePanel.adjustTabOrder(activateWrapper, aWrapper, direction);
    }

    /**
     * Serializes from the root wrapper's node at indent level 0. Any exception, including the one
     * raised when no document is loaded, is printed and yields null.
     */
    public String getXMLStringContent() {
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
     * Shows rect in the status bar relative to the root wrapper's origin. In centimetre mode at 96
     * DPI, a corner 189 pixels right of and 76 below the root reads 5.00, 2.01 [cm], and a 151 x
     * 38 size reads 4.00 x 1.01 [cm]. In pixel mode the raw numbers are shown.
     */
    public void showPosition(Rectangle rect) {
        int xOff = rootWrapper.x;
        int yOff = rootWrapper.y;
        int x = rect.x - xOff;
        int y = rect.y - yOff;
        if (showUnitAsCM) {
            double xLen = (float) x / xResolution;
            double yLen = (float) y / yResolution;
            double width = (float) rect.width / xResolution;
            double height = (float) rect.height / yResolution;
            DecimalFormat fmt = new DecimalFormat("####0.00");
            String cornerPisitionStr = String.valueOf(fmt.format(xLen)) + ", " +
                    fmt.format(yLen) + " [cm]";
            mousePositionlabel.setText(cornerPisitionStr);
            String sizeStr = String.valueOf(fmt.format(width).toString()) +
                    " x " + fmt.format(height) + " [cm]";
            componentPositionLabel.setText(sizeStr);
        } else {
            String cornerPisitionStr = String.valueOf(x) + ", " +
                    String.valueOf(y);
            mousePositionlabel.setText(cornerPisitionStr);
            String sizeStr = String.valueOf(rect.width) + " x " +
                    String.valueOf(rect.height);
            componentPositionLabel.setText(sizeStr);
        }
    }

    /**
     * Handler for the unit toolbar check item, which has already toggled itself, so only the flag
     * and the canvas are updated.
     */
    final void setShowAsCM(boolean showCM) {
        showUnitAsCM = showCM;
        workingArea.setIsShowCMUnit(showCM);
    }

    /**
     * Programmatic counterpart of setShowAsCM that also sets the toolbar check item, keeping it in
     * step with the unit mode.
     */
    public void setShowRule(boolean showRuler) {
        showUnitAsCM = showRuler;
        unitToolItem.setSelection(showRuler);
        workingArea.setIsShowCMUnit(showRuler);
    }

    /**
     * Maps an element name to the highest number seen in a name made of that element name plus an
     * integer; for example, Button maps to 7 after Button7 is recorded.
     */
    private Hashtable objNameSequences = new Hashtable();
    /**
     * Names in use as recorded by addObjectName. Duplicates are possible, and removeElement drops
     * the first occurrence per removed wrapper.
     */
    private Vector objNames = new Vector();

    /**
     * Called at the start of setXMLContent so that names from a previous document neither block
     * nor advance the numbering.
     */
    protected void resetObjName() {
        objNameSequences = new Hashtable();
        objNames = new Vector();
    }

    /**
     * The first request for an element returns its name plus 0 (Button0) without checking
     * objNames, and stores 0. Later requests start one above the stored number and step past names
     * in use: with Button mapped to 2 and Button3 taken, the result is Button4 and 4 is stored.
     * The name is not added to objNames here.
     */
    protected String getObjectName(String elementName) {
        Integer sequence = (Integer) objNameSequences.get(elementName);
        int sec = 0;
        String objName = elementName + "0";
        if (sequence != null) {
            sec = sequence.intValue() + 1;
            objName = elementName + String.valueOf(sec);
            while (!isValidName(objName)) {
                sec++;
                objName = elementName + String.valueOf(sec);
            }
            sequence = new Integer(sec);
            objNameSequences.put(elementName, sequence);
            return objName;
        } else {
            sequence = new Integer(sec);
            objNameSequences.put(elementName, sequence);
        }
        return objName;
    }

    /**
     * Records objName as used. When objName is elementName followed by an integer, the element's
     * counter is raised to that integer; for example, Button12 after a counter of 3 makes it 12,
     * while a lower number leaves it unchanged. A non-numeric suffix such as ButtonOK is still
     * recorded and its parse failure is only printed. Null arguments are ignored.
     */
    protected void addObjectName(String elementName, String objName) {
        if (elementName == null || objName == null) return;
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
                    }else if (seq.intValue() < intValue) {
                        seq = new Integer(intValue);
                        objNameSequences.put(elementName, seq);                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // @return true If the name is valid
    public boolean isValidName(String objName) {
        // Case-sensitive exact match against each recorded name; returns false as soon as one
        // equals objName.
        for (int i = 0; i < objNames.size(); i++) {
            String aName = (String) objNames.elementAt(i);
            if (objName.equals(aName)) return false;
        }
        return true;
    }

    public void updateContent() {
        workingArea.saveCurrentAction();
        workingArea.redraw();
    }

    /**
     * A null message leaves the previous text showing.
     */
    public void showStateMessage(String msg) {
        if (msg != null) stateLabel.setText(msg);
    }

    /**
     * Asks for a target path; cancelling the dialog does nothing. The image is written as BMP.
     */
    public void saveToImageFile() {
        FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);
        String aFileName = fileDlg.open();
        if (aFileName == null) return;
        saveToImageFile(aFileName, SWT.IMAGE_BMP);
    }

    /**
     * Paints the root wrapper offscreen and writes the result as a BMP file. The root is moved to
     * (0, 0) for painting, and its old bounds are restored in finally even after an error, where
     * the GC and the image are also disposed. Errors are printed, not thrown.
     */
    public void saveToImageFile(String aFileName, int imageType) {
        Image image = null;
        GC gc = null;
        Rectangle rect = null;
        try {
            image = new Image(Display.getDefault(),
                              rootWrapper.width, rootWrapper.height);
            gc = new GC(image);
            gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            rect = getRootElement().getRectangle();
            getRootElement().setBounds(0, 0, rect.width, rect.height);
            gc.fillRectangle(0, 0, rect.width, rect.height);
            // Clipping leaves a 1-pixel margin on the left and top and 3 pixels on the right and
            // bottom; for a 300 x 200 root it covers x 1 to 296 and y 1 to 196.
            gc.setClipping(1, 1, rect.width - 4, rect.height - 4);
            getRootElement().paintControl(gc, 0, 0);
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.data = new ImageData[1];
            imageLoader.data[0] = image.getImageData();
            imageLoader.save(aFileName, SWT.IMAGE_BMP);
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

    public void doLink(VisualElementWrapper srcWrapper,
                       VisualElementWrapper destWrapper) {
    }

    /**
     * Plain holders for context supplied from outside; nothing else in this class reads the
     * pattern or function values.
     */
    public void setPatternNode(XMLNode node)
    {
        this.patternNode = node;
    }

    public XMLNode getPatternNode()
    {
        return this.patternNode;
    }

    public void setPatternProfile(EditorProfile profile)
    {
        this.patternProfile = profile;
    }

    public EditorProfile getPatternProfile()
    {
        return this.patternProfile;
    }

    public void setFunctionNode(XMLNode node)
    {
        this.functionNode = node;
    }

    public XMLNode getFunctionNode()
    {
        return this.functionNode;
    }

    public void setFunctionProfile(EditorProfile profile)
    {
        this.functionProfile = profile;
    }

    public EditorProfile getFunctionProfile()
    {
        return this.functionProfile;
    }

  /**
   * Pixels per centimetre derived from the display DPI, as used by showPosition.
   */
  public double getXResolution() {
    return xResolution;
  }

  public double getYResolution() {
    return yResolution;
  }

  // Task节点
    public void setTaskNode(XMLNode node)
    {
        this.taskNode = node;
    }
    
    public XMLNode getTaskNode()
    {
        return this.taskNode;
    }


  /**
   * Builds the toolbar in this order: image export, delete, undo and redo, the grid toggle and tab
   * order, four alignments, equal spacing, equal sizing and the centimetre toggle, with separators
   * between groups. Each button calls the matching method of this class, so overriding those
   * methods changes what the button does.
   */
  public void createToolItems() {
    final ToolItem saveToImgToolItem = new ToolItem(toolBar, SWT.PUSH);
    saveToImgToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        saveToImageFile();
      }
    });
    saveToImgToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/image.gif"));
    saveToImgToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.Save_to_image_file_2"));

    // Separator
    new ToolItem(toolBar, SWT.SEPARATOR);

    final ToolItem toolItem_6 = new ToolItem(toolBar, SWT.PUSH);
    toolItem_6.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/delete_edit.gif"));
    toolItem_6.setToolTipText(Messages.getString("VisualEditorFramePanel.Delete_10"));
    toolItem_6.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        deleteActivateComponent();
      }
    });

    // Separator
    final ToolItem toolItem_9 = new ToolItem(toolBar, SWT.SEPARATOR);
    toolItem_9.setEnabled(false);
    toolItem_9.setWidth(5);

    // Kept in fields so that setItemEnable can enable or disable them.
    undoItem = new ToolItem(toolBar, SWT.PUSH);
    undoItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        unDo();
      }
    });
    undoItem.setToolTipText(Messages.getString("VisualEditorFramePanel.unDo_1"));
    undoItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/unDo.gif"));

    redoItem = new ToolItem(toolBar, SWT.PUSH);
    redoItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        reDo();
      }
    });
    redoItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/reDo.gif"));
    redoItem.setToolTipText(Messages.getString("VisualEditorFramePanel.reDo_4"));

    // Separator
    new ToolItem(toolBar, SWT.SEPARATOR);

    // Check item whose selection state is passed straight to setShowGrid.
    final ToolItem gridToolItem = new ToolItem(toolBar, SWT.CHECK);
    gridToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setShowGrid(gridToolItem.getSelection());
      }
    });
    gridToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.align_all_component_to_grid_29"));
    gridToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/table.gif"));

    final ToolItem tabOrderToolItem = new ToolItem(toolBar, SWT.PUSH);
    tabOrderToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        beginSetTabOrder();
      }
    });
    tabOrderToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/chaeditor.gif"));
    tabOrderToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.set_tab_order_32"));

    // Separator
    new ToolItem(toolBar, SWT.SEPARATOR);

    final ToolItem alLeftToolItem = new ToolItem(toolBar, SWT.PUSH);
    alLeftToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        alignLeft();
      }
    });
    alLeftToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.Align_Left_11"));
    alLeftToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_h_left.gif"));

    final ToolItem alRightToolItem = new ToolItem(toolBar, SWT.PUSH);
    alRightToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        alignRight();
      }
    });
    alRightToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.Align_Right_13"));
    alRightToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_h_right.gif"));

    final ToolItem alBottonToolItem = new ToolItem(toolBar, SWT.PUSH);
    alBottonToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        alignBotton();
      }
    });
    alBottonToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.align_Botton_15"));
    alBottonToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_v_button.gif"));

    final ToolItem alTopToolItem = new ToolItem(toolBar, SWT.PUSH);
    alTopToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        alignTop();
      }
    });
    alTopToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.align_Top_17"));
    alTopToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_v_top.gif"));

    // Separator
    final ToolItem toolItem_1 = new ToolItem(toolBar, SWT.SEPARATOR);
    toolItem_1.setEnabled(false);

    final ToolItem spaceHToolItem = new ToolItem(toolBar, SWT.PUSH);
    spaceHToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        makeSameSpaceH();
      }
    });
    spaceHToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.make_same_space_horizontal_19"));
    spaceHToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/space_h.gif"));

    final ToolItem spaceVToolItem = new ToolItem(toolBar, SWT.PUSH);
    spaceVToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        makeSameSpaceV();
      }
    });
    spaceVToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/space_v.gif"));
    spaceVToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.make_same_space_vertical_22"));

    // Separator
    final ToolItem toolItem_2 = new ToolItem(toolBar, SWT.SEPARATOR);
    toolItem_2.setEnabled(false);

    final ToolItem sizeHToolItem = new ToolItem(toolBar, SWT.PUSH);
    sizeHToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        makeSameSizeH();
      }
    });
    sizeHToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.make_same_size_horizontal_23"));
    sizeHToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size_h.gif"));

    final ToolItem sizeVToolItem = new ToolItem(toolBar, SWT.PUSH);
    sizeVToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        makeSameSizeV();
      }
    });
    sizeVToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.make_same_size_vertical_25"));
    sizeVToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size_v.gif"));

    final ToolItem sizeHVToolItem = new ToolItem(toolBar, SWT.PUSH);
    sizeHVToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        makeSameSizeHV();
      }
    });
    sizeHVToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.make_same_size_27"));
    sizeHVToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size_v_h.gif"));

    // Separator
    new ToolItem(toolBar, SWT.SEPARATOR);

    // Its state is read by setShowAsCM and written by setShowRule.
    unitToolItem = new ToolItem(toolBar, SWT.CHECK);
    unitToolItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setShowAsCM(unitToolItem.getSelection());
      }
    });
    unitToolItem.setToolTipText(Messages.getString("VisualEditorFramePanel.show_ruller_33"));
    unitToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/unit.gif"));
  }


    /**
     * Serializes xmlContent itself rather than the root wrapper's node. Unlike getXMLStringContent
     * it catches nothing, so exceptions reach the caller.
     */
    public String getStringContent() {
        StringBuffer strBuf = new StringBuffer();
        xmlContent.toXMLContent(0, strBuf);
        return strBuf.toString();
  }

  /**
   * Context handed, together with commonServiceNode and selfDefineNode, to each wizard that
   * addNewElement or copyInto creates.
   */
  private XMLNode dataDictionary;
  private EditorProfile dataEditorProfile;
  public void setDataDictionary(XMLNode node) {
    this.dataDictionary = node;
  }

  public void setDataEditorProfile(EditorProfile profile) {
    this.dataEditorProfile = profile;
  }

  public XMLNode getDataDictionary() {
    return dataDictionary;
  }

  public EditorProfile getDataEditorProfile() {
    return dataEditorProfile;
  }

  private XMLNode commonServiceNode,selfDefineNode;
  public void setCommonServiceNode(XMLNode node) {
    commonServiceNode = node;
  }
  public void setSelfDefineNode(XMLNode node) {
      selfDefineNode = node;
    }

    public XMLNode getSelfDefineNode() {
        return selfDefineNode;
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

    /**
     * Enables or disables the undo or redo toolbar button. Other type values are ignored, as are
     * calls made while the matching item field is still null.
     */
    public void setItemEnable(int type,boolean enable) {
        if (type == REDO_ITEM && redoItem != null)
            redoItem.setEnabled(enable);
        else if (type == UNDO_ITEM && undoItem != null)
            undoItem.setEnabled(enable);
    }

    public XMLNode getDataType() {
      return null;
    }

    public XMLNode getDataTypeDef() {
      return null;
    }

    public XMLNode getExternResource() {

      return externResourceNode;

    }

    public void setExternResource(XMLNode externResourceNode) {
      this.externResourceNode = externResourceNode;
    }

    public XMLNode getChannelSettings() {
        return channelSettings;
    }

    public void setChannelSettings(XMLNode channelSettings) {
        this.channelSettings = channelSettings;
    }

    /**
     * Refreshes the property sheet for wrapper without changing the selection.
     */
    public void updateWrapperProperties(Wrapper wrapper) {
        beanPropertyPanel.showWrapperProperties(wrapper);
    }

    /**
     * Walks up the parent chain, starting at this panel's parent, until it finds an
     * EMPBusinessMainPanel and returns its project. Reaching the top without finding one returns
     * null.
     */
    public IProject getProject(){
    	Composite temp = this;
    	do{
    		if(temp.getParent() == null)
    			return null;
    		temp = temp.getParent();
    	}while (!(temp instanceof EMPBusinessMainPanel));
    	return ((EMPBusinessMainPanel)temp).project;
    }
}
