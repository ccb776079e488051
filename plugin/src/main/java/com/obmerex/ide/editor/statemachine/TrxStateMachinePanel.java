/*
 * An SWT panel that edits the state machine of one transaction node. It either refers to a common
 * state machine by id, shown in a viewer, or holds the transaction's own state machine in a visual
 * panel. Two radio buttons switch a StackLayout between these views and write the choice into the
 * node's "refToStateMachine" attribute. Callers must set the state machine profile before
 * setCommonStates, and the common state machine before setTrxNode when the node has a reference.
 * Changes to the common states only raise a flag; editorFocusGained then rebuilds the editor
 * profile and reloads the node.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Registers itself as a content listener on the common states node in setCommonStates and
 * unregisters in dispose.
 */
public class TrxStateMachinePanel extends Composite implements ContentChangedListener{
    private Text flowClassNameText;
    private Text mainFlowIDText;
    Button refMainFlowButton;
    private Button specialFlowButton;
    /**
     * Set by contentChanged and cleared by editorFocusGained once the profile has been rebuilt
     * from the common states.
     */
    private boolean isCommonChanged = false;

    private EditorProfile stateMachineProfile;
    private EditorProfile stateProfile;
    private XMLNode commonStates;
    private XMLNode commonStateMachineNode;

    /**
     * Read-only display of the referenced common state machine, shown when the reference radio
     * button is selected.
     */
    private StateMachineViewer visualEditorContentViewer;
    /**
     * Visual editor for the transaction's own StateMachine child, shown when the specified-flow
     * radio button is selected.
     */
    private StateMachineVisualPanel visualFramePanel;
    private Composite refFlowComposite;
    private Composite specialFlowComposite;
    private StackLayout stackLayout;
    /**
     * Attributes of the profile's "virtualState" element, used as the template attribute list for
     * every element built from a common state.
     */
    private Vector stateAttrs;

    private XMLNode trxNode;
    private XMLNode commonSvcNode;
    private XMLNode selfDefNode;
    private XMLNode dataDictionary;
    private EditorProfile dataEditorProfile;

    //=======================================
    // Public methods
    //=======================================
    public void setTrxNode(XMLNode node){
        // Needs trxNode to be non-null. Also needs commonStateMachineNode to be set whenever the
        // node has a "refStateMachine" child, because the reference is resolved through it.
        this.trxNode = node;

        // The visual panel always edits a StateMachine node attached to the transaction, so one is
        // created and added when it is missing.
        XMLNode stateMachineNode = node.getChild("StateMachine");
        if (stateMachineNode == null){
            stateMachineNode = new XMLNode();
            stateMachineNode.setNodeName("StateMachine");
            node.add(stateMachineNode);
        }

        Element element = new Element();
        element.setElementName("StateMachine");
        // A failure while loading is swallowed, and the panel keeps whatever content it showed
        // before.
        try{
            visualFramePanel.setXMLContent(stateMachineNode);
        }
        catch(Exception e){}

        XMLNode refFlowNode = trxNode.getChild("refStateMachine");
        if (refFlowNode != null){
            // The "refId" attribute is looked up among the common state machines; if no match is
            // found, the id field and viewer keep their previous content.
            XMLNode refFlow = this.commonStateMachineNode.findChildNode(refFlowNode.getAttrValue("refId"));
            if (refFlow != null){
                setMainStateMachine(refFlow);
            }
        }
        // Only the exact string "true" selects the reference view; a missing or other value
        // selects the specified flow. setActivateComposite then writes the value back, so a
        // missing attribute becomes "false".
        boolean refToMainFlow = "true".equals(node.getAttrValue("refToStateMachine"));
        refMainFlowButton.setSelection(refToMainFlow);
        specialFlowButton.setSelection(!refToMainFlow);
        setActivateComposite(refToMainFlow);
    }
    //=======================================
    // Constructor
    //=======================================

    public TrxStateMachinePanel(Composite parent, int style) {
        // Builds two radio buttons in a two-column grid above a stacked area holding the
        // specified-flow editor and the reference viewer. The initial stack state is replaced when
        // setTrxNode calls setActivateComposite.
        super(parent,style);

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginWidth = 2;
        mainLayout.marginHeight = 5;
        mainLayout.numColumns = 2;
        this.setLayout(mainLayout);

        refMainFlowButton = new Button(this, SWT.RADIO);
        // SWT sends a selection event to a radio button when it is selected and also when it is
        // deselected. A listener on this button alone therefore sees both switches, reading false
        // when the other button is chosen.
        refMainFlowButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                setActivateComposite(refMainFlowButton.getSelection());
            }
        });

        refMainFlowButton.setSelection(true);
        refMainFlowButton.setText(Messages.getString("TrxFlowPanel.Refer_to_common_defined_transaction_flow_8"));
        specialFlowButton = new Button(this, SWT.RADIO);
        specialFlowButton.setText(Messages.getString("TrxFlowPanel.Specified_transaction_flow_9"));

        // This area spans both grid columns, and its StackLayout shows one child composite at a
        // time.
        Composite composite = new Composite(this, SWT.NULL) ;

        stackLayout = new StackLayout();
        composite.setLayout(stackLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        specialFlowComposite = new Composite(composite, SWT.NONE);
        // Five columns hold the label, the class name field, the class chooser, the
        // copy-from-common button and the maximize arrow; the visual panel spans all five below
        // them.
        GridLayout specialFlowLayout = new GridLayout();
        specialFlowLayout.marginWidth = 0;
        specialFlowLayout.marginHeight = 0;
        specialFlowLayout.horizontalSpacing = 2;
        specialFlowLayout.numColumns = 5;
        specialFlowComposite.setLayout(specialFlowLayout);

        Label lab1 = new Label(specialFlowComposite, SWT.NONE);
        lab1.setText(Messages.getString("TrxFlowPanel.Flow_Implement_class__1"));
        flowClassNameText = new Text(specialFlowComposite, SWT.BORDER);
        // The listener does nothing, so typing a class name does not update the node; only
        // selectFlowClass stores the name.
        flowClassNameText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent event) {
            }
        });
        flowClassNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button b1= new Button(specialFlowComposite, SWT.NONE);
        b1.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                selectFlowClass();
            }
        });
        GridData gData = new GridData();
		gData.widthHint = 53;
		b1.setLayoutData(gData);
        b1.setText(">>");

        Button b2= new Button(specialFlowComposite, SWT.NONE);
        b2.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                selectReferenceFlow();
            }
        });
        gData = new GridData();
        b2.setLayoutData(gData);
        b2.setText(Messages.getString("TrxFlowPanel.Common_flow_reference_2"));

        Button b3= new Button(specialFlowComposite, SWT.ARROW | SWT.UP | SWT.FLAT);
        b3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        b3.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                maximizedEdit();
            }
        });
        b3.setToolTipText("maximize");

        // This panel is also rebuilt into a full-screen copy by maximizedEdit, which reloads this
        // one from the node after the copy closes.
        visualFramePanel = new StateMachineVisualPanel(specialFlowComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 5;
        visualFramePanel.setLayoutData(gridData);


        specialFlowComposite.setVisible(false);
        //------------------------------------------------------------------
        refFlowComposite = new Composite(composite, SWT.NONE);
        // The reference row holds the label, the id field and the select button, with the viewer
        // spanning four columns below.
        GridLayout refFlowLayout = new GridLayout();
        refFlowLayout.marginWidth = 0;
        refFlowLayout.marginHeight = 0;
        refFlowLayout.horizontalSpacing = 2;
        refFlowLayout.numColumns = 4;
        refFlowComposite.setLayout(refFlowLayout);

        Label mainFlowIDLabel = new Label(refFlowComposite, SWT.NONE);
        mainFlowIDLabel.setText(Messages.getString("TrxFlowPanel.MainFlowID__12"));
        mainFlowIDText = new Text(refFlowComposite, SWT.BORDER);
        mainFlowIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button b1_2= new Button(refFlowComposite, SWT.NONE);
        b1_2.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                referToCommonStateMachine();
            }
        });
        b1_2.setText(Messages.getString("TrxFlowPanel.select_13"));

        visualEditorContentViewer = new StateMachineViewer(refFlowComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        visualEditorContentViewer.setLayoutData(gridData);
        refFlowComposite.setVisible(true);
        stackLayout.topControl = specialFlowComposite;

    }

    //=======================================
    // widget methods
    //=======================================
    /**
     * notes to release all listeners added outside
     */
    public void dispose(){
        // Removes the listener from the common states node so that later changes there are not
        // sent to a disposed panel.
        super.dispose();

        if (commonStates != null){
           commonStates.removeContentChangedListener(this);
        }
    }

    /**
     * Empty override that disables SWT's subclass check for this composite.
     */
    protected void checkSubclass(){
    }

    public void setMainStateMachine(XMLNode stateMachine){
        // Stores the machine's "id" as "refId" in the transaction's "refStateMachine" child,
        // creating that child if needed. When no transaction is set yet, only the id field and
        // viewer are updated.
        String machineId = stateMachine.getAttrValue("id");
        if (trxNode != null){
            XMLNode node = trxNode.getChild("refStateMachine");
            if (node == null){
                node = new XMLNode();
                node.setNodeName("refStateMachine");
                trxNode.add(node);
            }
            node.setAttrValue("refId",machineId);
        }

        this.mainFlowIDText.setText(machineId);

        // Loading errors in the viewer are ignored, and the id field has already been updated.
        try{
            visualEditorContentViewer.setXMLContent(stateMachine);
        }
        catch(Exception e){}
    }

    //=======================================
    // Events processing
    //=======================================
    final void setActivateComposite(boolean mainFlowSelect){
        // Setting visibility directly, as well as topControl, makes the switch show without a
        // relayout of the stacked area. The choice is then written to the transaction node, so
        // trxNode must already be set.
        if (mainFlowSelect){
            refFlowComposite.setVisible(true);
            specialFlowComposite.setVisible(false);
            stackLayout.topControl = refFlowComposite;
        }
        else{
            refFlowComposite.setVisible(false);
            specialFlowComposite.setVisible(true);
            stackLayout.topControl = specialFlowComposite;
        }
        this.trxNode.setAttrValue("refToStateMachine",String.valueOf(mainFlowSelect));
    }

    private XMLNode selectStateMachine(){
        // Opens a modal dialog configured with the same profiles and common data as this panel. It
        // returns the chosen node, or null on cancel or when an exception is caught and printed.
        try{
            StateMachineSelectDialog dlg = new StateMachineSelectDialog(this.getShell());
            dlg.setStateMachineEditorProfile(this.stateMachineProfile);
            dlg.setStateEditorProfile(this.stateProfile);
            dlg.setCommonStates(this.commonStates);
            dlg.setCommonStateMachine(this.commonStateMachineNode);
            XMLNode StateMachine = (XMLNode)dlg.open();
            return StateMachine;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    final void referToCommonStateMachine(){
        // Refers to the chosen machine by id only, so later edits to the common definition show
        // through this reference.
        XMLNode StateMachine = selectStateMachine();
        if (StateMachine != null){
            setMainStateMachine(StateMachine);
        }
    }

    final void selectReferenceFlow(){
        // Copies the chosen machine into the transaction as its own StateMachine child.
        XMLNode StateMachine = selectStateMachine();
        if (StateMachine != null){
            // copy the selected state machine into this transaction
            XMLNode node = (XMLNode)StateMachine.clone();
            XMLNode flowNode = trxNode.getChild("StateMachine");
            if (flowNode == null){
                trxNode.add(node);
            }
            else{
                // The old child is removed and the copy is appended, so the StateMachine child
                // moves to the end of the transaction's children.
                trxNode.remove(flowNode);
                trxNode.add(node);
            }
            try{
                visualFramePanel.setXMLContent(node);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setCommonServiceNode(XMLNode node){
        // The setters below keep their values in fields so maximizedEdit can configure its
        // full-screen panel the same way, and forward them to the embedded visual panel.
        this.commonSvcNode = node;
        this.visualFramePanel.setCommonServiceNode(node);
    }

    public void setSelfDefineNode(XMLNode node){
        this.selfDefNode = node;
        this.visualFramePanel.setSelfDefineNode(node);

    }

    public void setDataDictionary(XMLNode node){
        this.dataDictionary = node;
        this.visualFramePanel.setDataDictionary(node);
    }

    public void setExternResource(XMLNode value){
        visualFramePanel.setExternResource(value);

    }

    public void setDataEditorProfile(EditorProfile profile){
        this.dataEditorProfile = profile;
        visualFramePanel.setDataEditorProfile(profile);
    }

    private void setFlowImplementClass(){
        // The class name is written only when the transaction already has a "flow" child;
        // otherwise the text field changes but nothing is stored.
        XMLNode flowNode = trxNode.getChild("flow");
        if (flowNode != null){
            flowNode.setAttrValue("implClass",flowClassNameText.getText());
        }
    }

    final void selectFlowClass(){
        String result = SearchClass.selectClass(getShell());
        if (result != null){
            flowClassNameText.setText(result);
            setFlowImplementClass();
        }
    }

    public void setStateEditorProfile(EditorProfile profile){
        this.stateProfile = profile;
    }

    public void setCommonStates(XMLNode states){
        // The listener is registered before the profile checks, so later changes are still flagged
        // even when this call returns early.
        this.commonStates = states;
        this.commonStates.addContentChangedListener(this, null, 0);
        this.visualFramePanel.setCommonStates(states);
        this.visualEditorContentViewer.setCommonStates(states);

        // The derived profile is built from a clone of the state machine profile, so the state
        // machine profile must be set first; the stored profile itself is never modified.
        if (stateMachineProfile == null){
            System.out.println("Please set the profile first!");
            return;
        }

        EditorProfile profile = (EditorProfile)stateMachineProfile.clone();
        Element processorElement = profile.getElement("StateMachine");
        if (processorElement == null){
            System.out.println("Valid Profile file for common flow define!, Element StateMachine not defined!");
            return;
        }

        ElementCatalog catalog = null;
        // Finds the first catalog named "commonStates"; without one no derived profile is
        // installed and both panels keep their current profiles.
        for (int i=0; i<profile.getCagalogs().size();i++){
            ElementCatalog aCatalog = (ElementCatalog)profile.getCagalogs().elementAt(i);
            if ("commonStates".equals(aCatalog.getCatalogName())){
                catalog = aCatalog;
                break;
            }
        }
        if (catalog == null){
            System.out.println("Valid Profile file for common flow define!");
            return ;
        }
        // The "virtualState" placeholder is removed from the copied catalog, and its attributes
        // become the template for the real common states added below.
        Element stateElement = catalog.getElement("virtualState");
        catalog.deleteElement(stateElement);
        this.stateAttrs = stateElement.getAttributes();

        Vector childs = states.getChilds();
        for (int i=0;i<childs.size();i++){
            XMLNode node = (XMLNode)childs.elementAt(i);
            // "#text" children are whitespace or text nodes between elements and are skipped.
            if (!"#text".equals(node.getNodeName())){
                Element element = new Element();
                // Each common state becomes an element named by its "id" and labeled by its
                // "name". For example, children A with states="s1,s2" and B without states give
                // element A with the template attributes plus a "states" attribute, and element B
                // with only the template attributes.
                element.setElementName(node.getAttrValue("id"));
                element.setLabel(node.getAttrValue("name"));
                element.setIconName("/images/db_obj.gif");
                element.setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper");

                String statesStr = node.getAttrValue("states");
                if (statesStr != null){

                    ElementAttribute attr = new ElementAttribute();
                    attr.setAttrID("states");
                    attr.setValueListStr(statesStr);

                    if (stateAttrs != null){
                        // The template vector is cloned so that adding "states" for one element
                        // does not add it to the template or to other elements. Vector.clone is
                        // shallow, so the attribute objects themselves are shared.
                        Vector attrs = (Vector)stateAttrs.clone();
                        attrs.addElement(attr);
                        element.setAttributes(attrs);
                    }
                    else{

                        Vector attrs = new Vector(10);
                        attrs.addElement(attr);
                        element.setAttributes(attrs);
                    }

                }
                else if (stateAttrs != null){
                    element.setAttributes((Vector)stateAttrs.clone());
                }

                // Add an element to Catalog
                catalog.addElement(element);

                // Each common state may appear once in a state machine (allow count "1"), while
                // the generic "State" added after the loop may appear any number of times ("*").
                ElementChild child = new ElementChild();
                child.setChildElementId(element.getElementName());
                child.setAllowCount("1");
                processorElement.addChild(child);
            }
        }

        ElementChild child = new ElementChild();
        child.setChildElementId("State");
        child.setAllowCount("*");
        processorElement.addChild(child);

        // When a state profile is set, its catalogs are copied into the derived profile and shown
        // in the tool panel. The "Flow" catalog loses its "transition" and "flow" elements, is
        // relabeled, and its "State" element uses the same wrapper class as the common states.
        if (stateProfile != null){
            EditorProfile stateProfileCopy = (EditorProfile)stateProfile.clone();

            for (int i=0; i<stateProfileCopy.getCagalogs().size();i++){
                ElementCatalog aCatalog = (ElementCatalog)stateProfileCopy.getCagalogs().elementAt(i);
                if ("Flow".equals(aCatalog.getCatalogName())){
                    aCatalog.deleteElement(aCatalog.getElement("transition"));
                    aCatalog.deleteElement(aCatalog.getElement("flow"));
                    aCatalog.getElement("State").setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper");
                    aCatalog.setLabel("Self Defined State");
                }
                aCatalog.setShowInToolPanel(true);
                profile.addElementCatalog(aCatalog);
            }
        }

        // Both panels get the same derived profile, so the palette and the viewer agree on the
        // common states.
        visualFramePanel.setEditorProfile(profile);
        visualEditorContentViewer.setEditorProfile(profile);
    }

    public void setCommonStateMachine(XMLNode node){
        this.commonStateMachineNode = node;
    }

    public void setStateMachineEditorProfile(EditorProfile profile){
        this.stateMachineProfile = profile;
    }

    public void updateCommonStates(){
        // Rebuilds the derived profile from the stored common states in the same way as
        // setCommonStates, so any change to that construction has to be made in both methods. It
        // does nothing when no state machine profile is set.
        if (stateMachineProfile == null){
            return;
        }

        EditorProfile newStateMachineProfile = (EditorProfile)stateMachineProfile.clone();
        Element processorElement = newStateMachineProfile.getElement("StateMachine");
        if (processorElement == null){
            System.out.println("Valid Profile file for common flow define!, Element StateMachine not defined!");
            return;
        }

        ElementCatalog catalog = null;
        for (int i=0; i<newStateMachineProfile.getCagalogs().size();i++){
            ElementCatalog aCatalog = (ElementCatalog)newStateMachineProfile.getCagalogs().elementAt(i);
            if ("commonStates".equals(aCatalog.getCatalogName())){
                catalog = aCatalog;
                break;
            }
        }
        if (catalog == null){
            System.out.println("Valid Profile file for common flow define!");
            return ;
        }
        Element stateElement = catalog.getElement("virtualState");
        catalog.deleteElement(stateElement);
        this.stateAttrs = stateElement.getAttributes();

        // Reads the stored node rather than a parameter, so setCommonStates must have run before
        // this method.
        Vector childs = this.commonStates.getChilds();
        for (int i=0;i<childs.size();i++){
            XMLNode node = (XMLNode)childs.elementAt(i);
            if (!"#text".equals(node.getNodeName())){
                Element element = new Element();
                element.setElementName(node.getAttrValue("id"));
                element.setLabel(node.getAttrValue("name"));
                element.setIconName("/images/db_obj.gif");
                element.setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper");

                String statesStr = node.getAttrValue("states");
                if (statesStr != null){

                    ElementAttribute attr = new ElementAttribute();
                    attr.setAttrID("states");
                    attr.setValueListStr(statesStr);

                    if (stateAttrs != null){
                        Vector attrs = (Vector)stateAttrs.clone();
                        attrs.addElement(attr);
                        element.setAttributes(attrs);
                    }
                    else{

                        Vector attrs = new Vector(10);
                        attrs.addElement(attr);
                        element.setAttributes(attrs);
                    }

                }
                else if (stateAttrs != null){
                    element.setAttributes((Vector)stateAttrs.clone());
                }

                // Add an element to Catalog
                catalog.addElement(element);

                ElementChild child = new ElementChild();
                child.setChildElementId(element.getElementName());
                child.setAllowCount("1");
                processorElement.addChild(child);
            }
        }

        ElementChild child = new ElementChild();
        child.setChildElementId("State");
        child.setAllowCount("*");
        processorElement.addChild(child);

        if (stateProfile != null){
            EditorProfile profile = (EditorProfile)stateProfile.clone();

            for (int i=0; i<profile.getCagalogs().size();i++){
                ElementCatalog aCatalog = (ElementCatalog)profile.getCagalogs().elementAt(i);
                if ("Flow".equals(aCatalog.getCatalogName())){
                    aCatalog.deleteElement(aCatalog.getElement("transition"));
                    aCatalog.deleteElement(aCatalog.getElement("flow"));
                    aCatalog.getElement("State").setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper");
                    aCatalog.setLabel("Self Defined State");
                }
                aCatalog.setShowInToolPanel(true);
                newStateMachineProfile.addElementCatalog(aCatalog);
            }
        }

        visualFramePanel.setEditorProfile(newStateMachineProfile);
        visualEditorContentViewer.setEditorProfile(newStateMachineProfile);
        // Reloads the transaction into both panels so existing content is shown with the rebuilt
        // profile; trxNode must be set.
        this.setTrxNode(trxNode);
    }

	final void maximizedEdit(){
        // Opens a modal, resizable shell sized to the whole display bounds, holding a new visual
        // panel set up with this panel's profile, data profile, dictionary, self-defined and
        // common service nodes.
        Shell parent = getShell();
		Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);

		shell.setLayout(new FillLayout());
		shell.setText("Visual Editor");
        StateMachineVisualPanel visualFramePanel = new StateMachineVisualPanel(shell, SWT.NONE);
		visualFramePanel.setEditorProfile(this.visualFramePanel.getEditorProfile());
        visualFramePanel.setDataEditorProfile(this.dataEditorProfile);
        visualFramePanel.setDataDictionary(this.dataDictionary);
        visualFramePanel.setSelfDefineNode(this.selfDefNode);
        visualFramePanel.setCommonServiceNode(this.commonSvcNode);

        // Edits the StateMachine child, creating it if missing.
        XMLNode flowNode = trxNode.getChild("StateMachine");
        if (flowNode == null){
            flowNode = new XMLNode();
            flowNode.setNodeName("StateMachine");
            trxNode.add(flowNode);
        }
        try{
            visualFramePanel.setXMLContent(flowNode);
        }
        catch(Exception e){}

		Rectangle rect = shell.getDisplay().getBounds();
		shell.setBounds(rect);

		shell.open();
		// This local event loop blocks the call until the shell is disposed, keeping the UI
		// responsive in the meantime.
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
		}
        try{
            // Reloading the embedded panel from the shared node makes the edits made in the
            // full-screen editor visible here.
            this.visualFramePanel.setXMLContent(flowNode);
        }
        catch(Exception e){}

	}

    ////////////////////////////////////////////////////////////////////////////////////////
    //ContentChangedListener
    ////////////////////////////////////////////////////////////////////////////////////////
    public void contentChanged(ContentChangedEvent event){
        // Only raises the flag, so a burst of change events leads to one rebuild the next time the
        // editor gains focus.
        this.isCommonChanged = true;
    }

    public void editorFocusGained(){
        // The flag is cleared after the rebuild, so repeated focus events without new changes do
        // nothing.
        if (this.isCommonChanged){
            this.updateCommonStates();
            this.isCommonChanged = false;
        }
    }
}
