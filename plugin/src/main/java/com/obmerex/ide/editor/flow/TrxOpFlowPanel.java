/*
 * Edits a transaction node's flow in one of two modes chosen by radio buttons: a private flow
 * drawn directly in an embedded visual editor, or a reference to a common main flow whose
 * extension steps are merged with per-transaction overrides and shown beside a property panel. A
 * StackLayout swaps the two composites, and setActivateComposite records the choice as the
 * refToMainFlow attribute of trxNode. setTrxNode reads the node and fills both views, while the
 * context setters forward shared nodes and profiles to both panels and keep some for the
 * full-screen editors opened by the arrow buttons. setCommonFlowNode must come before setTrxNode
 * when the transaction refers to a main flow, and setTrxNode must come before any radio or button
 * use, since those read trxNode.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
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

public class TrxOpFlowPanel extends Composite{
	private Text flowClassNameText;
	private Text mainFlowIDText;
	Button refMainFlowButton;
	private Button specialFlowButton;
	private EditorProfile flowProfile;
	private EditorProfile extendFlowProfile;
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	private VisualFlowFramePanel extendedVisualFlowFramePanel;
	private VisualFlowFramePanel visualFlowFramePanel;
	private Composite refFlowComposite;
	private Composite specialFlowComposite;
	private StackLayout stackLayout;
	private XMLNode commonFlowNode;
	private XMLNode trxNode;
	/**
	 * Property-panel wrapper that pairs the referenced main flow with the transaction's refFlow
	 * child; each setMainFlow call builds a new one.
	 */
	private RefFlowWrapper refFlowWrapper;
	/**
	 * Stays null until a main flow is loaded into the extended panel, and maximizedEditExtendFlow
	 * does nothing while it is null.
	 */
	private XMLNode extendFlowNode; //合并后的Node
	private XMLNode commonSvcNode;
	private XMLNode selfDefNode;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;

	/**
	 * Loads node into both views. The private flow is the flow child with id privateFlow. Failing
	 * that, the first flow child is adopted and its id rewritten to privateFlow, and if there is
	 * no flow child an empty one is added, so the node always ends up with one. An extendFlow flow
	 * child is likewise made to exist as the store of per-transaction overrides used by the merge.
	 */
	public void setTrxNode(XMLNode node){
		trxNode = node;
		XMLNode flowNode = null;
		flowNode = node.findChildNode("flow", "privateFlow");
		if(flowNode == null)
			flowNode = node.getChild("flow");
		if(flowNode == null){
			flowNode = new XMLNode();
			flowNode.setNodeName("flow");
			flowNode.setAttrValue("id", "privateFlow");
			node.add(flowNode);
		}else{
			flowNode.setAttrValue("id", "privateFlow");
		}
		Element element = new Element();
		element.setElementName("flow");
		try {
			visualFlowFramePanel.setXMLContent(flowNode);
		}catch (Exception e) {
		}
		XMLNode extendFlowNode = this.trxNode.findChildNode("flow", "extendFlow");
		if(extendFlowNode == null){
			extendFlowNode = new XMLNode();
			extendFlowNode.setNodeName("flow");
			extendFlowNode.setAttrValue("id", "extendFlow");
			node.add(extendFlowNode);
		}
		// Only the exact string "true" selects reference mode; a missing attribute or any other
		// value shows the private flow.
		boolean refToMainFlow = "true".equals(node.getAttrValue("refToMainFlow"));
		XMLNode refFlowNode = trxNode.getChild("refFlow");
		if(refToMainFlow && refFlowNode != null){
			String mainFlowId = refFlowNode.getAttrValue("refId");
			mainFlowIDText.setText(mainFlowId);
			// commonFlowNode must already be set by setCommonFlowNode; an id with no match leaves
			// the extended panel as it was.
			XMLNode refFlow = commonFlowNode.findChildNode(mainFlowId);
			if (refFlow == null)
				System.out.println("Trx refer to undefined main flow: " + mainFlowId);
			else{
				// The merge replaces trxNode's extendFlow child with the merged copy, so the
				// overrides read from the store live on in that copy.
				XMLNode extendedFlowNode = getExtendedFlow(refFlow,extendFlowNode);
				setMainFlow(extendedFlowNode);
			}
		}
		refMainFlowButton.setSelection(refToMainFlow);
		specialFlowButton.setSelection(!refToMainFlow);
		// Also writes refToMainFlow back to the node, normalising it to true or false.
		setActivateComposite(refToMainFlow);
		// The class field is filled only when the private flow has implClass; otherwise its
		// earlier text stays.
		String implClassName = flowNode.getAttrValue("implClass");
		if (implClassName != null)
			flowClassNameText.setText(implClassName);
	}
	/**
	 * Builds two radio buttons on the first row of a two-column grid and, below them, a stack
	 * holding two composites. The private-flow composite has five columns: label, class field, >>
	 * class chooser, common-flow copy button and maximize arrow, with the editor spanning all
	 * five. The reference composite has four columns: label, main flow id, select and maximize,
	 * with a sash spanning all four.
	 */
	public TrxOpFlowPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 2;
		mainLayout.marginHeight = 5;
		mainLayout.numColumns = 2;
		setLayout(mainLayout);

		refMainFlowButton = new Button(this, SWT.RADIO);
		// Only this radio has a listener: SWT also sends a selection event to the radio that loses
		// selection, so clicking the other button reaches here too, and getSelection tells which
		// mode is now chosen.
		refMainFlowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateComposite(refMainFlowButton.getSelection());
			}
		});
		refMainFlowButton.setSelection(true);
		refMainFlowButton.setText(Messages.getString("TrxFlowPanel.Refer_to_common_defined_transaction_flow_8"));

		specialFlowButton = new Button(this, SWT.RADIO);
		specialFlowButton.setText(Messages.getString("TrxFlowPanel.Specified_transaction_flow_9"));

		Composite stackComposite = new Composite(this,SWT.NONE);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		GridData stackGridData = new GridData(GridData.FILL_BOTH);
		stackGridData.horizontalSpan = 2;
		stackComposite.setLayoutData(stackGridData);

		specialFlowComposite = new Composite(stackComposite,SWT.NONE);
		GridLayout specialLayout = new GridLayout();
		specialLayout.marginWidth = 0;
		specialLayout.marginHeight = 0;
		specialLayout.horizontalSpacing = 2;
		specialLayout.numColumns = 5;
		specialFlowComposite.setLayout(specialLayout);

		Label flowClassLabel = new Label(specialFlowComposite,SWT.NONE);
		flowClassLabel.setText(Messages.getString("TrxFlowPanel.Flow_Implement_class__1"));
		flowClassNameText = new Text(specialFlowComposite,SWT.BORDER);
		flowClassNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
			}
		});
		flowClassNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button flowClassButton = new Button(specialFlowComposite,SWT.NONE);
		flowClassButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					selectFlowClass();
			}
		});
		GridData flowClassButtonData = new GridData();
		flowClassButtonData.widthHint = 53;
		flowClassButton.setLayoutData(flowClassButtonData);
		flowClassButton.setText(">>");

		Button commonFlowButton = new Button(specialFlowComposite,SWT.NONE);
		commonFlowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					selectReferenceFlow();
			}
		});
		GridData commonFlowButtonData = new GridData();
		commonFlowButton.setLayoutData(commonFlowButtonData);
		commonFlowButton.setText(Messages.getString("TrxFlowPanel.Common_flow_reference_2"));


		Button maxSpecialButton = new Button(specialFlowComposite, SWT.FLAT|SWT.ARROW|SWT.UP);
		maxSpecialButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		maxSpecialButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				maximizedEditPrivateFlow();
			}
		});
		maxSpecialButton.setToolTipText("maximize");

		visualFlowFramePanel = new VisualFlowFramePanel(specialFlowComposite,SWT.NONE);
		GridData visualGridData = new GridData(GridData.FILL_BOTH);
		visualGridData.horizontalSpan = 5;
		visualFlowFramePanel.setLayoutData(visualGridData);

		specialFlowComposite.setVisible(false);


		refFlowComposite = new Composite(stackComposite,SWT.NONE);
		GridLayout refLayout = new GridLayout();
		refLayout.marginWidth = 0;
		refLayout.marginHeight = 0;
		refLayout.horizontalSpacing = 2;
		refLayout.numColumns = 4;
		refFlowComposite.setLayout(refLayout);

		Label mainFlowLabel = new Label(refFlowComposite,SWT.NONE);
		mainFlowLabel.setText(Messages.getString("TrxFlowPanel.MainFlowID__12"));
		mainFlowIDText = new Text(refFlowComposite,SWT.BORDER);
		mainFlowIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button selectMainFlowButton = new Button(refFlowComposite,SWT.NONE);
		selectMainFlowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				referToCommonFlow();
			}
		});
		selectMainFlowButton.setText(Messages.getString("TrxFlowPanel.select_13"));

		Button maxRefButton = new Button(refFlowComposite, SWT.FLAT|SWT.ARROW|SWT.UP);
		maxRefButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		maxRefButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				maximizedEditExtendFlow();
			}
		});
		maxRefButton.setToolTipText("maximize");

		SashForm sashForm = new SashForm(refFlowComposite,SWT.NONE);
		GridData sashGridData = new GridData(GridData.FILL_BOTH);
		sashGridData.horizontalSpan = 4;
		sashForm.setLayoutData(sashGridData);

		Composite designComposite = new Composite(sashForm,SWT.NONE);
		GridLayout designLayout = new GridLayout();
		designLayout.marginWidth = 0;
		designLayout.marginHeight = 0;
		designLayout.verticalSpacing = 0;
		designLayout.horizontalSpacing = 0;
		designLayout.numColumns = 4;
		designComposite.setLayout(designLayout);
		extendedVisualFlowFramePanel = new VisualFlowFramePanel(designComposite,SWT.NONE);
		// Configured with setMainFlow(false), as is the full-screen copy opened by
		// maximizedEditExtendFlow.
		extendedVisualFlowFramePanel.setMainFlow(false);
		GridData designGridData = new GridData(GridData.FILL_BOTH);
		designGridData.horizontalSpan = 4;
		extendedVisualFlowFramePanel.setLayoutData(designGridData);

		Composite propertyComposite = new Composite(sashForm,SWT.NONE);
		GridLayout propertyLayout = new GridLayout();
		propertyLayout.numColumns = 1;
		propertyComposite.setLayout(propertyLayout);
		Label propertyLabel = new Label(propertyComposite,SWT.NONE);
		propertyLabel.setText("Flow properties");
		ScrolledComposite scrolledComposite = new ScrolledComposite(propertyComposite,SWT.V_SCROLL | SWT.BORDER);
		GridData scrolledGridData = new GridData(GridData.FILL_BOTH);
		scrolledComposite.setLayoutData(scrolledGridData);
		editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite,SWT.NONE);
		// The scrolled composite is not set to expand its content, so the panel keeps this fixed
		// 500 by 147 size and the vertical bar scrolls over it.
		editorBeanPropertyPanel.setSize(500,147);
		scrolledComposite.setContent(editorBeanPropertyPanel);

		// Weights 5 and 1 give the flow design five sixths of the sash width and the properties
		// one sixth.
		sashForm.setWeights(new int[]{5,1});

		refFlowComposite.setVisible(true);

		// setTrxNode later calls setActivateComposite, which resets both visibility and the top
		// control from the node's refToMainFlow value.
		stackLayout.topControl = specialFlowComposite;
	}
	/**
	 * The private-flow panel, the flow selection dialogs and getEditorProfile use profile itself;
	 * the extended panel and its full-screen editor get the clone kept in extendFlowProfile.
	 */
	public void setEditorProfile(EditorProfile profile){
		// elementAt(0) requires the profile to hold at least one catalog.
		ElementCatalog catalog = (ElementCatalog)profile.getCagalogs().elementAt(0);
		visualFlowFramePanel.setEditorProfile(profile);
		EditorProfile newProfile = (EditorProfile)profile.clone();
		newProfile.getElement("flow");
		newProfile.getElement("extendFlow");
		extendedVisualFlowFramePanel.setEditorProfile(newProfile);
		this.flowProfile = profile;
		this.extendFlowProfile = newProfile;
	}
	public EditorProfile getEditorProfile(){
		return this.flowProfile;
	}
	public void dispose(){
		super.dispose();
	}
	/**
	 * Empty override that turns off SWT's subclassing check for this widget.
	 */
	protected void checkSubclass() {
	}
	public void setCommonFlowNode(XMLNode flowNode){
		commonFlowNode = flowNode;
	}
	/**
	 * Shows an already merged flow in the extended panel. The property wrapper gets the existing
	 * refFlow child, which may be null, since this overload creates none. extendFlowNode is
	 * updated only when loading succeeds, so a failed load keeps the previous merged node for the
	 * maximize button.
	 */
	public void setMainFlow(XMLNode flowNode){
		if(flowNode == null)
			return;
		if(trxNode != null){
			XMLNode node = trxNode.getChild("refFlow");
			OpFlowWrapper flowWrapper = new OpFlowWrapper(flowNode,null);
			refFlowWrapper = new RefFlowWrapper(flowWrapper,node);
			editorBeanPropertyPanel.showWrapperProperties(refFlowWrapper);
		}
		try{
			extendedVisualFlowFramePanel.setXMLContent(flowNode);
			extendFlowNode = flowNode;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Takes a flow picked in the dialog: it records the flow's id as refId on the refFlow child,
	 * creating that child if needed, and then rebuilds the extended flow. Without a trxNode the
	 * wrapper has no refFlow node to write to.
	 */
	public void setMainFlow(OpFlowWrapper flow){
		if(trxNode != null){
			XMLNode node = trxNode.getChild("refFlow");
			if(node == null){
				node = new XMLNode();
				node.setNodeName("refFlow");
				node.setAttrValue("refId",flow.getAttrValue("id"));
				trxNode.add(node);
			}else{
				node.setAttrValue("refId",flow.getAttrValue("id"));
			}
			refFlowWrapper = new RefFlowWrapper(flow,node);
		}else{
			refFlowWrapper = new RefFlowWrapper(flow);
		}
		editorBeanPropertyPanel.showWrapperProperties(refFlowWrapper);
		String flowId = flow.getAttrValue("id");
		mainFlowIDText.setText(flowId);

		try{
			// The previous extendFlow store is dropped and an empty one put in its place, so
			// overrides made for an earlier main flow are not carried into the new one;
			// getExtendedFlow then swaps this empty store for the merged copy.
			XMLNode extendFlowNode = this.trxNode.findChildNode("flow", "extendFlow");
			if(extendFlowNode != null)
				this.trxNode.remove(extendFlowNode);
			extendFlowNode = new XMLNode("flow");
			extendFlowNode.setAttrValue("id", "extendFlow");
			this.trxNode.add(extendFlowNode);
			XMLNode extendedFlowNode = getExtendedFlow(flow.xmlNode,extendFlowNode);
			extendedVisualFlowFramePanel.setXMLContent(extendedFlowNode);
			this.extendFlowNode = extendedFlowNode;
		}catch (Exception e) {
		}
	}
	/**
	 * Mode switch shared by the radio listener and setTrxNode. It requires trxNode, because the
	 * choice is persisted on it as refToMainFlow.
	 */
	final void setActivateComposite(boolean showRefComposite){
		if(showRefComposite){
			refFlowComposite.setVisible(true);
			specialFlowComposite.setVisible(false);
			stackLayout.topControl = refFlowComposite;
		}else{
			refFlowComposite.setVisible(false);
			specialFlowComposite.setVisible(true);
			stackLayout.topControl = specialFlowComposite;
		}
		trxNode.setAttrValue("refToMainFlow",String.valueOf(showRefComposite));
	}
	/**
	 * Select button in reference mode: a chosen common flow becomes the main flow, and a null
	 * dialog result changes nothing.
	 */
	final void referToCommonFlow(){
		OpFlowSelectDialog dlg = new OpFlowSelectDialog(getShell());
		dlg.setProfile(flowProfile);
		dlg.setFlowNode(commonFlowNode);
		OpFlowWrapper flow = (OpFlowWrapper)dlg.open();
		if(flow != null)
			setMainFlow(flow);
	}
	/**
	 * Common-flow button in private mode: copies the chosen common flow into the transaction
	 * instead of referring to it. The clone is renamed privateFlow so that later lookups by that
	 * id find it.
	 */
	final void selectReferenceFlow(){
		OpFlowSelectDialog dlg = new OpFlowSelectDialog(getShell());
		dlg.setProfile(flowProfile);
		dlg.setFlowNode(commonFlowNode);
		OpFlowWrapper flow = (OpFlowWrapper)dlg.open();
		if(flow != null){
			XMLNode node = (XMLNode)flow.xmlNode.clone();
			node.setAttrValue("id","privateFlow");
			// Replaces the "privateFlow" flow child of trxNode, or adds the copy if there is none.
			XMLNode flowNode = trxNode.findChildNode("flow", "privateFlow");
			if(flowNode == null)
				trxNode.add(node);
			else{
				trxNode.remove(flowNode);
				trxNode.add(node);
			}			
	try{
				visualFlowFramePanel.setXMLContent(node);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public void setCommonServiceNode(XMLNode node){
		// Kept as well as forwarded, because the full-screen editors are built later from the
		// stored value.
		commonSvcNode = node;
		visualFlowFramePanel.setCommonServiceNode(node);
		extendedVisualFlowFramePanel.setCommonServiceNode(node);
	}
	public void setSelfDefineNode(XMLNode node){
		selfDefNode = node;
		visualFlowFramePanel.setSelfDefineNode(node);
		extendedVisualFlowFramePanel.setSelfDefineNode(node);
	}
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
		visualFlowFramePanel.setDataDictionary(node);
		extendedVisualFlowFramePanel.setDataDictionary(node);
	}
	/**
	 * Passed to the two embedded panels only; nothing is stored, so the full-screen editors do not
	 * receive it.
	 */
	public void setExternResource(XMLNode value){
		visualFlowFramePanel.setExternResource(value);
		extendedVisualFlowFramePanel.setExternResource(value);
	}
	public void setFunctionProfile(EditorProfile profile){
		visualFlowFramePanel.setFunctionProfile(profile);
		extendedVisualFlowFramePanel.setFunctionProfile(profile);
	}
	public void setFunctionNode(XMLNode node){
		visualFlowFramePanel.setFunctionNode(node);
		extendedVisualFlowFramePanel.setFunctionNode(node);
	}
	public void setDataEditorProfile(EditorProfile profile){
		this.dataEditorProfile = profile;
		visualFlowFramePanel.setDataEditorProfile(profile);
		extendedVisualFlowFramePanel.setDataEditorProfile(profile);
	}
	/**
	 * Writes implClass on the "privateFlow" flow child. This is reached only from selectFlowClass, so
	 * text typed into the field is not stored.
	 */
	private void setFlowImplementClass(){
		XMLNode flowNode = trxNode.findChildNode("flow", "privateFlow");
		if(flowNode != null)
			flowNode.setAttrValue("implClass",flowClassNameText.getText());
	}
	/**
	 * Opens an application-modal shell covering the whole display, with a fresh editor on the same
	 * private flow node, and blocks in a nested event loop until that shell is closed.
	 */
	final void maximizedEditPrivateFlow(){
		Shell parent = getShell();
		Shell shell = new Shell(parent,SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		shell.setText("Visual Editor");

		// This local shadows the field, so the embedded panel is reached as
		// this.visualFlowFramePanel below.
		VisualFlowFramePanel visualFlowFramePanel = new VisualFlowFramePanel(shell,SWT.NONE);
		visualFlowFramePanel.setEditorProfile(this.flowProfile);
		visualFlowFramePanel.setDataEditorProfile(this.dataEditorProfile);
		visualFlowFramePanel.setDataDictionary(this.dataDictionary);
		visualFlowFramePanel.setSelfDefineNode(this.selfDefNode);
		visualFlowFramePanel.setCommonServiceNode(this.commonSvcNode);
		XMLNode flowNode = this.trxNode.findChildNode("flow", "privateFlow");
		if(flowNode == null){
			flowNode = this.trxNode.getChild("flow");
			if(flowNode!=null && !"privateFlow".equals(flowNode.getAttrValue("id")))
				flowNode = null;
		}
		// Creates the private flow if it is absent, as setTrxNode does, so the editor always has a
		// node to work on.
		if(flowNode == null){
			flowNode = new XMLNode();
			flowNode.setNodeName("flow");
			flowNode.setAttrValue("id", "privateFlow");
			this.trxNode.add(flowNode);
		}
		try {
			visualFlowFramePanel.setXMLContent(flowNode);
		}catch (Exception e) {
		}

		Rectangle rect = shell.getDisplay().getBounds();
		shell.setBounds(rect);
		shell.open();

		Display display = parent.getDisplay();
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		// Reloads the embedded panel from the node the full-screen editor worked on, so it
		// reflects what was done there.
		this.visualFlowFramePanel.setSelfDefineNode(selfDefNode);
		try{
			this.visualFlowFramePanel.setXMLContent(flowNode);
		}catch(Exception ex){}
	}
	/**
	 * Same full-screen pattern for the merged flow, using the cloned profile; a main flow must
	 * have been loaded first.
	 */
	final void maximizedEditExtendFlow(){
		if(extendFlowNode == null)
			return;

		Shell parent = getShell();
		Shell shell = new Shell(parent,SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		shell.setText("Visual Editor");

		VisualFlowFramePanel visualFlowFramePanel = new VisualFlowFramePanel(shell,SWT.NONE);
		visualFlowFramePanel.setMainFlow(false);
		visualFlowFramePanel.setEditorProfile(this.extendFlowProfile);
		visualFlowFramePanel.setDataEditorProfile(this.dataEditorProfile);
		visualFlowFramePanel.setDataDictionary(this.dataDictionary);
		visualFlowFramePanel.setSelfDefineNode(this.selfDefNode);
		visualFlowFramePanel.setCommonServiceNode(this.commonSvcNode);
		try {
			visualFlowFramePanel.setXMLContent(this.extendFlowNode);
		}catch (Exception e) {
		}

		Rectangle rect = shell.getDisplay().getBounds();
		shell.setBounds(rect);
		shell.open();

		Display display = parent.getDisplay();
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		// Both embedded panels get selfDefNode again, and the extended one is reloaded from the
		// merged node.
		this.visualFlowFramePanel.setSelfDefineNode(selfDefNode);
		this.extendedVisualFlowFramePanel.setSelfDefineNode(selfDefNode);
		try{
			this.extendedVisualFlowFramePanel.setXMLContent(extendFlowNode);
		}catch(Exception ex){}
	}
	/**
	 * The only path that writes implClass: a null result from the class chooser leaves both the
	 * field and the node unchanged.
	 */
	final void selectFlowClass(){
		String result = SearchClass.selectClass(getShell());
		if(result != null){
			flowClassNameText.setText(result);
			setFlowImplementClass();
		}
	}
	/**
	 * Builds the merged flow as a clone of the main flow with id extendFlow. Each child of the
	 * clone named extendFlow, an extension step, is replaced by the transaction's saved version of
	 * that step when one matches. The match key is the step's id, or its name when id is absent,
	 * and the store is searched first by id, then by name. A saved step keeps its own content but
	 * takes its transitions from the main flow, while unmatched steps keep the main flow's version
	 * and are also added to the store.
	 */
	private XMLNode getExtendedFlow(XMLNode mainFlowNode,XMLNode extendFlowNode){
		XMLNode extendedFlowNode = (XMLNode)mainFlowNode.clone();
		Vector childs = extendedFlowNode.getChilds();
		extendedFlowNode.setAttrValue("id","extendFlow");
		for(int i=0;i<childs.size();i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			// Example: the main flow has step s1 with transitions a and b, and the store has s1
			// with custom content and transition c. c is removed, a and b are added to the stored
			// s1, and that stored s1 takes the clone's place; a step s2 missing from the store
			// stays as it is in the main flow.
			if("extendFlow".equals(aNode.getNodeName())){
				String stepId = aNode.getAttrValue("id");
				if(stepId == null)
					stepId = aNode.getAttrValue("name");
				XMLNode extendNode = extendFlowNode.findChildNode("extendFlow",stepId);
				if(extendNode == null)
					extendNode = extendFlowNode.findChildNodeNamed("extendFlow",stepId);
				if(extendNode != null){
					XMLNode tNode = null;
					while((tNode = extendNode.getChild("transition"))!=null)
						extendNode.remove(tNode);
					for(int j = 0;j<aNode.getChilds().size();j++){
						XMLNode tNode1 = (XMLNode)aNode.getChilds().elementAt(j);
						if("transition".equals(tNode1.getNodeName()))
							extendNode.add(tNode1);
					}
					extendedFlowNode.replaceNode(aNode,extendNode);
					continue;
				}
				extendFlowNode.add(aNode);
			}
		}
		// Removes the extendFlow child trxNode holds, which for both callers is the store passed
		// in, and puts the merged copy there instead.
		XMLNode oldNode = trxNode.findChildNode("flow","extendFlow");
		if(oldNode != null)
			trxNode.remove(oldNode);
		trxNode.add(extendedFlowNode);
		return extendedFlowNode;
	}
}
