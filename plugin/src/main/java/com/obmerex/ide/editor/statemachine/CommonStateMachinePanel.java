/*
 * Edits a list of state machines held as child nodes of one XML node, showing them in a table
 * beside a visual editor for the selected one. setXMLNode fills the table, and each row carries
 * its XMLNode as data. Selecting a row makes setActiveFlow load that node into
 * StateMachineVisualPanel and into the ID, name and document fields, while the add, remove and
 * update buttons change both the node tree and the table rows. setCommonStates builds the visual
 * panel's editor profile by turning each common state into a palette element, and needs
 * setStateMachineEditorProfile (and setStateProfile, if wanted) called first. A change to the
 * common states node only sets a flag; updateStateMachineProfile later rebuilds the profile and
 * reloads the current state machine.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.flow.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Listens to the common states node so that edits to it mark the built profile as stale (see
 * contentChanged).
 */
public class CommonStateMachinePanel extends Composite
		implements
			ContentChangedListener {

	private Table table;

	private Text descText;

	private Text flowNameText;

	private Text flowIDText;
	/**
	 * Set by contentChanged and cleared by updateStateMachineProfile once the profile has been
	 * rebuilt.
	 */
	private boolean isCommonStatesChanged = false;

	/**
	 * Created in the constructor; every forwarding setter and every row activation targets this
	 * one panel.
	 */
	private StateMachineVisualPanel visualFlowPanel;
	/**
	 * State machine node shown in the visual panel; setActiveFlow compares the selected row's data
	 * with it to skip reloading the same node, so setting it to null forces a reload.
	 */
	private XMLNode curState;
	private EditorProfile stateMachineProfile;
	private EditorProfile stateProfile;
	/**
	 * Source of the common states turned into palette elements; its change events set
	 * isCommonStatesChanged.
	 */
	private XMLNode commonStates;
	/**
	 * Sash weights restored when a tab double-click shows the first pane again; they start at 100
	 * and 400, giving the first pane a fifth of the sash.
	 */
	int[] weights = new int[2];
	/**
	 * Parent whose element children are the listed state machines; while it is null, addNewFlow
	 * does nothing.
	 */
	private XMLNode flowNode;
	/**
	 * Attributes of the virtualState template element; each common-state element gets its own
	 * clone of this vector, so appending to one element's list leaves the template list unchanged.
	 */
	private Vector stateAttrs;
	/**
	 * This and the next three fields are only stored by their setters and passed to the visual
	 * panel; nothing else in this class reads them.
	 */
	private XMLNode commonServiceNode;
	private XMLNode selfDefineNode;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;

	/**
	 * Create the composite
	 */
	public CommonStateMachinePanel(Composite parent, int style) {
		// Builds a two-pane sash: the first pane holds the ID, name and document fields, the three
		// buttons and the state-machine table in a grid; the second holds a tab folder whose
		// single tab is the visual panel.
		super(parent, style);
		setLayout(new FillLayout());

		final SashForm sashForm = new SashForm(this, SWT.NONE);

		final Composite upComposite = new Composite(sashForm, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		// Three columns: the ID label and its two-column text share the first row, while every
		// later row spans all three.
		gridLayout.numColumns = 3;
		upComposite.setLayout(gridLayout);

		final Label flowIDLabel = new Label(upComposite, SWT.NONE);
		flowIDLabel.setText(Messages
				.getString("CommonStateMachinePanel.StateMachineID__1")); //$NON-NLS-1$

		flowIDText = new Text(upComposite, SWT.BORDER);
		final GridData gd_flowIDText = new GridData(GridData.FILL_HORIZONTAL);
		gd_flowIDText.horizontalSpan = 2;
		flowIDText.setLayoutData(gd_flowIDText);

		final Label flowNameLabel = new Label(upComposite, SWT.NONE);
		final GridData gd_flowNameLabel = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd_flowNameLabel.horizontalSpan = 3;
		flowNameLabel.setLayoutData(gd_flowNameLabel);
		flowNameLabel.setText(Messages
				.getString("CommonStateMachinePanel.StateMachineName__2")); //$NON-NLS-1$

		flowNameText = new Text(upComposite, SWT.BORDER);
		final GridData gd_flowNameText = new GridData(GridData.FILL_HORIZONTAL);
		gd_flowNameText.horizontalSpan = 3;
		flowNameText.setLayoutData(gd_flowNameText);

		final Label descLabel = new Label(upComposite, SWT.NONE);
		final GridData gd_descLabel = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd_descLabel.horizontalSpan = 3;
		descLabel.setLayoutData(gd_descLabel);
		descLabel.setText(Messages.getString("FlowFramePanel.Document__3")); //$NON-NLS-1$

		descText = new Text(upComposite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		final GridData gd_descText = new GridData(GridData.FILL_HORIZONTAL);
		gd_descText.heightHint = 68;
		gd_descText.horizontalSpan = 3;
		descText.setLayoutData(gd_descText);

		final Composite composite_2 = new Composite(upComposite, SWT.NONE);
		final GridData gd_composite_2 = new GridData();
		gd_composite_2.horizontalSpan = 3;
		composite_2.setLayoutData(gd_composite_2);
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 3;
		composite_2.setLayout(gridLayout_2);

		final Button addFlowButton = new Button(composite_2, SWT.NONE);
		final GridData gd_addFlowButton = new GridData();
		gd_addFlowButton.widthHint = 80;
		addFlowButton.setLayoutData(gd_addFlowButton);
		addFlowButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				addNewFlow();
			}
		});
		addFlowButton.setText(Messages.getString("FlowFramePanel.Add_4")); //$NON-NLS-1$

		final Button deleteFlowButton = new Button(composite_2, SWT.NONE);
		final GridData gd_deleteFlowButton = new GridData();
		gd_deleteFlowButton.widthHint = 80;
		deleteFlowButton.setLayoutData(gd_deleteFlowButton);
		deleteFlowButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				deleteFlow();
			}
		});
		deleteFlowButton.setText(Messages.getString("FlowFramePanel.Remove_5")); //$NON-NLS-1$

		final Button updateFlowButton = new Button(composite_2, SWT.NONE);
		final GridData gd_updateFlowButton = new GridData();
		gd_updateFlowButton.widthHint = 80;
		updateFlowButton.setLayoutData(gd_updateFlowButton);
		updateFlowButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				updateFlow();
			}
		});
		updateFlowButton
				.setText(Messages.getString("FlowFramePanel.Update_6")); //$NON-NLS-1$

		// FULL_SELECTION lets a click anywhere in a row select it; each selection change calls
		// setActiveFlow.
		table = new Table(upComposite, SWT.BORDER | SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				setActiveFlow();
			}
		});
		final GridData gd_table = new GridData(GridData.FILL_BOTH);
		gd_table.horizontalSpan = 3;
		table.setLayoutData(gd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Columns are written by index throughout the class: 0 is the ID, 1 the name, 2 the
		// document.
		final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(64);
		tableColumn
				.setText(Messages
						.getString("CommonStateMachinePanel.StateMachineID_3")); //$NON-NLS-1$

		final TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
		tableColumn_1.setWidth(77);
		tableColumn_1
				.setText(Messages
						.getString("CommonStateMachinePanel.StateMachineName_4")); //$NON-NLS-1$

		final TableColumn tableColumn_2 = new TableColumn(table, SWT.NONE);
		tableColumn_2.setWidth(81);
		tableColumn_2
				.setText(Messages
						.getString("CommonStateMachinePanel.Document_5")); //$NON-NLS-1$

		final Composite visualPanelParent = new Composite(sashForm, SWT.NONE);
		visualPanelParent.setLayout(new FillLayout());

		final CTabFolder tabFolder= new CTabFolder(visualPanelParent, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter() {

			// A double-click on a tab toggles the first pane: if its weight is 0 the saved weights
			// come back; otherwise the current weights are saved and the first pane gets 0. For
			// example [100,400] becomes [0,400] with weights holding [100,400], and the next
			// double-click restores [100,400].
			public void widgetDefaultSelected(final SelectionEvent e) {

				int[] ws = sashForm.getWeights();
				
				if (ws[0] == 0) {
					sashForm.setWeights(weights);
					layout(true);	
				}else{
					sashForm.setWeights(new int[]{0,400});
					layout(true);
					weights[0] = ws[0];
					weights[1] = ws[1];
				}
			}
		});
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(Messages.getString("visualDesign")); //$NON-NLS-1$
		
		visualFlowPanel = new StateMachineVisualPanel(tabFolder, SWT.NONE);		
		
		tabItem.setControl(visualFlowPanel);
		tabFolder.setSelection(0);
		gridLayout.numColumns = 3;		
		weights[0]=100;
		weights[1]=400;
		sashForm.setWeights(weights);
	}

	/**
	 * Unregisters from commonStates, undoing the listener added in setCommonStates; commonStates
	 * is dereferenced here, so setCommonStates must have run before disposal.
	 */
	public void dispose() {
		super.dispose();
		commonStates.removeContentChangedListener(this);
	}	

	/**
	 * Empty, so SWT's subclass check raises no error for this class.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Returns curState, which is null until a row has been activated, and stays null if
	 * updateStateMachineProfile runs while no single row is selected.
	 */
	public Object getSelectedStateMachine() {
		return curState;
	}
	
	/**
	 * Creates a StateMachine node from the three fields and appends it to flowNode. Each of these
	 * is rejected with a warning: an empty ID, an ID that findChildNode already finds under
	 * flowNode, and an empty name; the document may be empty. The new row is selected and
	 * activated, so the visual panel switches to the new, empty machine.
	 */
	final void addNewFlow() {
		if (flowNode == null)
			return;
		String flowId = flowIDText.getText();
		if (flowId.length() == 0) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("FlowFramePanel.Warning_1"), Messages.getString("CommonStateMachinePanel.Please_input_proper_StateMachine_ID_!_6")); //$NON-NLS-1$
			return;
		}
		if (flowNode.findChildNode(flowId) != null) {
			MessageDialog.openWarning(getShell(),
					Messages.getString("FlowFramePanel.Warning_3"), Messages.getString("CommonStateMachinePanel.Duplicated_StateMachine_ID_!_7")); //$NON-NLS-1$
			return;
		}

		String flowName = flowNameText.getText();
		if (flowName.length() == 0) {
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("FlowFramePanel.Warning_5"), Messages.getString("CommonStateMachinePanel.Please_input_proper_StateMachine_Name_!_8")); //$NON-NLS-1$
			return;
		}
		String desc = descText.getText();

		// add the flow to the flows node
		XMLNode node = new XMLNode();
		node.setNodeName("StateMachine"); //$NON-NLS-1$
		node.setAttrValue("id", flowId);//$NON-NLS-1$
		node.setAttrValue("name", flowName);//$NON-NLS-1$
		node.setDocument(desc);

		flowNode.add(node);

		// add a new table item
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(flowId);
		item.setData(node);

		item.setText(1, flowName);
		item.setText(2, desc);
		// A programmatic setSelection sends no selection event in SWT, so setActiveFlow is called
		// directly.
		table.setSelection(new TableItem[]{item});
		setActiveFlow();
	}

	/**
	 * Removes the selected row's node from flowNode after confirmation, then disposes the row;
	 * does nothing without a single selected row. If rows remain, the first is selected and
	 * activated; otherwise the visual panel gets null content so it no longer shows the removed
	 * machine.
	 */
	final void deleteFlow() {
		TableItem[] selects = table.getSelection();

		if (selects == null || selects.length != 1)
			return;

		if((MessageDialog.openConfirm(
				getShell(),
				Messages.getString("FlowFramePanel.Warning_1"), Messages.getString("FlowFramePanel.Are_you_sure_to_delete_the_selected_flow_define__2")))){
			XMLNode node = (XMLNode) selects[0].getData();			
			flowNode.remove(node);

				selects[0].dispose();
				if (table.getItemCount() > 0) {
					table.setSelection(0);
					setActiveFlow();
				}else{
					try{
						visualFlowPanel.setXMLContent(null);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * Writes the three fields into the selected node and its row. curState is set to the selected
	 * node before any check. The duplicate test accepts the ID the node already has, since
	 * findChildNode then returns curState itself. Changing the ID asks for confirmation because
	 * this method does not touch other nodes that refer to the old ID. Any exception ends the
	 * method silently, keeping whatever was already written.
	 */
	final void updateFlow() {
		TableItem[] selects = table.getSelection();

		if (selects == null || selects.length != 1)
			return;

		curState = (XMLNode) selects[0].getData();

		try {
			String flowId = flowIDText.getText();
			String flowName = flowNameText.getText();
			String docStr = descText.getText();
			if (flowId.length() == 0) {
				MessageDialog.openWarning(
						getShell(),
						Messages.getString("FlowFramePanel.Warning_1"),//$NON-NLS-1$
						Messages.getString("FlowFramePanel.Please__input_proper_Flow_ID_!_2")); //$NON-NLS-1$
				return;
			}
			XMLNode aNode = flowNode.findChildNode(flowId);
			if (aNode != null && aNode != curState) {
				MessageDialog.openWarning(getShell(),
						Messages.getString("FlowFramePanel.Warning_3"),//$NON-NLS-1$
						Messages.getString("CommonStateMachinePanel.Duplicated_StateMachine_ID_!_9")); //$NON-NLS-1$
				return;
			}
			

			if (flowName.length() == 0) {
				MessageDialog.openWarning(
						getShell(),
						Messages.getString("FlowFramePanel.Warning_5"),//$NON-NLS-1$
						Messages.getString("CommonStateMachinePanel.Please_input_proper_StateMachine_Name_!_10")); //$NON-NLS-1$
				return;
			}
			

			if (!flowId.equals(curState.getAttrValue("id"))) { //$NON-NLS-1$
				if (!MessageDialog
						.openConfirm(
								getShell(),
								Messages
										.getString("FlowFramePanel.Are_you_sure..._1"), Messages.getString("CommonStateMachinePanel.You_have_change_the_stateMachine_ID,_so_you_have_to_change_all_the_Operation_refer_to_this_stateMachine_manually_!_11"))) //$NON-NLS-1$
					return;
			}


			curState.setAttrValue("id", flowId);//$NON-NLS-1$
			curState.setAttrValue("name", flowName);//$NON-NLS-1$
			curState.setDocument(docStr);

			selects[0].setText(flowId);
			selects[0].setText(1, flowName);
			selects[0].setText(2, docStr);



		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Loads the selected row's node into the visual panel and the text fields. It returns early
	 * when that node is already curState, so reselecting the same row keeps any unsaved text in
	 * the fields; callers that need a reload clear curState first. A missing name or document
	 * shows as empty text, and an exception stops the remaining field updates.
	 */
	final void setActiveFlow() {
		TableItem[] selects = table.getSelection();

		if (selects == null || selects.length != 1)
			return;

		if ((XMLNode) selects[0].getData() == curState) {
			return;
		}

		curState = (XMLNode) selects[0].getData();

		try {
			visualFlowPanel.setXMLContent(curState);
			flowIDText.setText(curState.getAttrValue("id")); //$NON-NLS-1$
			flowNameText.setText(curState.getAttrValue("name") == null ? "" : curState.getAttrValue("name")); //$NON-NLS-1$
			descText.setText(curState.getDocument() == null ? "" : curState.getDocument());
		} catch (Exception e) {
			return;
		}

	}


	/**
	 * Makes node the list source and rebuilds every row from its children, skipping children named
	 * "#text". Each row keeps its node as data, which is how the other methods map a row back to
	 * the tree; the first row is then selected and activated.
	 */
	public void setXMLNode(XMLNode node) {
		flowNode = node;
		Vector childs = node.getChilds();

		table.removeAll();

		for (int i = 0; i < childs.size(); i++) {
			XMLNode stateNode = (XMLNode) childs.elementAt(i);			
			if("#text".equals(stateNode.getNodeName())){
				continue;
			}

			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(stateNode.getAttrValue("id")); //$NON-NLS-1$

			if (stateNode.getAttrValue("name") != null) { //$NON-NLS-1$
				item.setText(1, stateNode.getAttrValue("name")); //$NON-NLS-1$
			}

			if (stateNode.getDocument() != null) {
				item.setText(2, stateNode.getDocument());
			}
			item.setData(stateNode);
		}

		if (childs.size() > 0) {
			table.setSelection(0);
			setActiveFlow();
		}

	}

	/**
	 * Standalone test: loads the two profiles, then the common states and the state machine list,
	 * calling the setters in the order setCommonStates needs. It runs the SWT loop until the shell
	 * closes, then writes the list node as XML to tellerFlows.xml in the working directory, so
	 * edits made in the window are kept; nothing is written if loading failed before node was set.
	 */
	public static void main(String[] argv) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText("Teller client common flow test"); //$NON-NLS-1$
		CommonStateMachinePanel test = new CommonStateMachinePanel(shell,
				SWT.BORDER);
		XMLNode node = null;
		try {
			XMLLoader xmlLoader = new XMLLoader();
			// The first loader is given ProfileObjectMaker and its results are cast to
			// EditorProfile; the second uses XMLElementObjectMaker and its results are cast to
			// XMLNode.
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader
					.loadXMLFile("/profiles/stateMachineProfile.xml"); //$NON-NLS-1$
			test.setStateMachineEditorProfile(profile);
			EditorProfile stateProfile = (EditorProfile) xmlLoader
					.loadXMLFile("/profiles/tellerStatesProfile.xml"); //$NON-NLS-1$
			test.setStateProfile(stateProfile);

			XMLLoader statesLoader = new XMLLoader();
			statesLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode commStates = (XMLNode) statesLoader
					.loadXMLFile("/tellerStates.xml"); //$NON-NLS-1$
			test.setCommonStates(commStates);

			node = (XMLNode) statesLoader.loadXMLFile("/tellerFlows.xml"); //$NON-NLS-1$

			test.setXMLNode(node);
		} catch (Exception e) {
			e.printStackTrace();
		}

		test.layout();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
		if (node == null) {
			return;
		}
		StringBuffer strBuf = new StringBuffer();
		node.toXMLContent(0, strBuf);

		try {
			FileWriter fw = new FileWriter(
					"tellerFlows.xml"); //$NON-NLS-1$
			fw.write(strBuf.toString());
			fw.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * This and the next three setters store their argument and forward it to the visual panel,
	 * which exists from construction on.
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		if (visualFlowPanel != null)
			visualFlowPanel.setDataDictionary(node);
	}

	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
		if (visualFlowPanel != null)
			visualFlowPanel.setDataEditorProfile(profile);
	}

	public void setCommonServiceNode(XMLNode node) {
		commonServiceNode = node;
		if (visualFlowPanel != null)
			visualFlowPanel.setCommonServiceNode(node);
	}

	public void setSelfDefineNode(XMLNode node) {
		selfDefineNode = node;
		if (visualFlowPanel != null)
			visualFlowPanel.setSelfDefineNode(node);
	}

	/**
	 * Must be called before setCommonStates, which returns early without building a profile while
	 * this is null.
	 */
	public void setStateMachineEditorProfile(EditorProfile profile) {
		stateMachineProfile = profile;
	}

	/**
	 * Optional; when set before a profile build, each of its catalogs is copied into the built
	 * profile.
	 */
	public void setStateProfile(EditorProfile profile) {
		stateProfile = profile;
	}

	/**
	 * Keeps the states, passes them to the visual panel and builds the editor profile the visual
	 * panel uses, in which each common state is an element allowed once inside a StateMachine.
	 */
	public void setCommonStates(XMLNode states) {
		commonStates = states;
		// Registered before the profile checks, so change events still arrive if the build below
		// returns early.
		commonStates.addContentChangedListener(this, null, 0);
		visualFlowPanel.setCommonStates(states);
		if (stateMachineProfile == null) {
			System.out.println("Please set the profile first!"); //$NON-NLS-1$
			return;
		}
		// Edits the object returned by clone(), and every build starts again from
		// stateMachineProfile rather than from the profile built last time.
		EditorProfile newStateMachineProfile = (EditorProfile) stateMachineProfile
				.clone();

		Element processorElement = newStateMachineProfile
				.getElement("StateMachine"); //$NON-NLS-1$
		if (processorElement == null) {
			System.out
					.println(Messages.getString("CommonStateMachinePanel.Valid_Profile_file_for_common_flow_define_!,_Element_StateMachine_not_defined_!_16")); //$NON-NLS-1$
			return;
		}

		ElementCatalog catalog = null;

		for (int i = 0; i < newStateMachineProfile.getCagalogs().size(); i++) {
			ElementCatalog aCatalog = (ElementCatalog) newStateMachineProfile
					.getCagalogs().elementAt(i);
			if ("commonStates".equals(aCatalog.getCatalogName())) { //$NON-NLS-1$
				catalog = aCatalog;
				break;
			}
		}
		if (catalog == null) {
			System.out.println("Valid Profile file for common flow define!"); //$NON-NLS-1$
			return;
		}

		// virtualState serves as a template: it is removed from the catalog and its attributes are
		// reused for every common state.
		Element stateElement = catalog.getElement("virtualState"); //$NON-NLS-1$
		catalog.deleteElement(stateElement);

		stateAttrs = stateElement.getAttributes();

		Vector childs = states.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			// Each element child becomes a palette element named by its id and labelled by its
			// name, and the StateMachine element gets a child rule with allow count "1" for it.
			XMLNode node = (XMLNode) childs.elementAt(i);
			if("#text".equals(node.getNodeName())){
				continue;
			}
			Element element = new Element();
			element.setElementName(node.getAttrValue("id")); //$NON-NLS-1$
			element.setLabel(node.getAttrValue("name")); //$NON-NLS-1$
			element.setIconName("/images/db_obj.gif"); //$NON-NLS-1$
			element.setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper"); //$NON-NLS-1$

			String statesStr = node.getAttrValue("states"); //$NON-NLS-1$
			// A "states" attribute on the common state becomes an extra attribute whose value list
			// is that string, appended to a copy of the template attributes; without it the
			// element gets a plain copy, or no attributes if the template had none.
			if (statesStr != null) {
				ElementAttribute attr = new ElementAttribute();
				attr.setAttrID("states"); //$NON-NLS-1$
				attr.setValueListStr(statesStr);

				if (stateAttrs != null) {
					Vector attrs = (Vector) stateAttrs.clone();
					attrs.addElement(attr);
					element.setAttributes(attrs);
				} else {
					Vector attrs = new Vector(10);
					attrs.addElement(attr);
					element.setAttributes(attrs);
				}
			}else{
				if(stateAttrs!=null){
					element.setAttributes((Vector)stateAttrs.clone());
				}
			}

			catalog.addElement(element);

			ElementChild child = new ElementChild();
			child.setChildElementId(element.getElementName());
			child.setAllowCount("1"); //$NON-NLS-1$
			processorElement.addChild(child);
		}

		// After the common states, State is allowed any number of times ("*").
		ElementChild child = new ElementChild();
		child.setChildElementId("State"); //$NON-NLS-1$
		child.setAllowCount("*"); //$NON-NLS-1$
		processorElement.addChild(child);

		// Every catalog of the state profile is added and shown in the tool panel. In the catalog
		// named Flow, the transition and flow elements are removed, State gets the same wrapper as
		// the common states, and the label becomes "Self Defined State".
		if (stateProfile != null) {
			EditorProfile profile = (EditorProfile) stateProfile.clone();
			for (int i = 0; i < profile.getCagalogs().size(); i++) {
				ElementCatalog aCatalog = (ElementCatalog) profile
						.getCagalogs().elementAt(i);
				if ("Flow".equals(aCatalog.getCatalogName())) { //$NON-NLS-1$
					aCatalog
							.deleteElement(aCatalog.getElement("transition")); //$NON-NLS-1$
					aCatalog.deleteElement(aCatalog.getElement("flow")); //$NON-NLS-1$
					aCatalog.getElement("State").setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper"); //$NON-NLS-1$
					aCatalog.setLabel("Self Defined State"); //$NON-NLS-1$
				}
				aCatalog.setShowInToolPanel(true);
				newStateMachineProfile.addElementCatalog(aCatalog);
			}
		}

		// The visual panel receives only the finished profile.
		visualFlowPanel.setEditorProfile(newStateMachineProfile);
	}

	/**
	 * Repeats the profile build of setCommonStates from the stored commonStates, without
	 * registering the listener or passing the states to the visual panel again. It returns
	 * silently while stateMachineProfile is null, and a change to one build has to be made in the
	 * other as well.
	 */
	public void updateCommonStates() {
		if (stateMachineProfile == null) {
			return;
		}
		EditorProfile newStateMachineProfile = (EditorProfile) stateMachineProfile
				.clone();

		Element processorElement = newStateMachineProfile
				.getElement("StateMachine"); //$NON-NLS-1$
		if (processorElement == null) {
			System.out
					.println("Valid Profile file for common flow define!, Element StateMachine not defined!"); //$NON-NLS-1$
			return;
		}

		ElementCatalog catalog = null;

		for (int i = 0; i < newStateMachineProfile.getCagalogs().size(); i++) {
			ElementCatalog aCatalog = (ElementCatalog) newStateMachineProfile
					.getCagalogs().elementAt(i);
			if ("commonStates".equals(aCatalog.getCatalogName())) { //$NON-NLS-1$
				catalog = aCatalog;
				break;
			}
		}
		if (catalog == null) {
			System.out.println("Valid Profile file for common flow define!"); //$NON-NLS-1$
			return;
		}

		Element stateElement = catalog.getElement("virtualState"); //$NON-NLS-1$
		catalog.deleteElement(stateElement);

		stateAttrs = stateElement.getAttributes();

		Vector childs = commonStates.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if("#text".equals(node.getNodeName())){
				continue;
			}
			Element element = new Element();
			element.setElementName(node.getAttrValue("id")); //$NON-NLS-1$
			element.setLabel(node.getAttrValue("name")); //$NON-NLS-1$
			element.setIconName("/images/db_obj.gif"); //$NON-NLS-1$
			element.setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper"); //$NON-NLS-1$

			String statesStr = node.getAttrValue("states"); //$NON-NLS-1$
			if (statesStr != null) {
				ElementAttribute attr = new ElementAttribute();
				attr.setAttrID("states"); //$NON-NLS-1$
				attr.setValueListStr(statesStr);

				if (stateAttrs != null) {
					Vector attrs = (Vector) stateAttrs.clone();
					attrs.addElement(attr);
					element.setAttributes(attrs);
				} else {
					Vector attrs = new Vector(10);
					attrs.addElement(attr);
					element.setAttributes(attrs);
				}
			}else{
				if(stateAttrs!=null){
					element.setAttributes((Vector)stateAttrs.clone());
				}
			}

			catalog.addElement(element);

			ElementChild child = new ElementChild();
			child.setChildElementId(element.getElementName());
			child.setAllowCount("1"); //$NON-NLS-1$
			processorElement.addChild(child);
		}

		ElementChild child = new ElementChild();
		child.setChildElementId("State"); //$NON-NLS-1$
		child.setAllowCount("*"); //$NON-NLS-1$
		processorElement.addChild(child);

		if (stateProfile != null) {
			EditorProfile profile = (EditorProfile) stateProfile.clone();
			for (int i = 0; i < profile.getCagalogs().size(); i++) {
				ElementCatalog aCatalog = (ElementCatalog) profile
						.getCagalogs().elementAt(i);
				if ("Flow".equals(aCatalog.getCatalogName())) { //$NON-NLS-1$
					aCatalog
							.deleteElement(aCatalog.getElement("transition")); //$NON-NLS-1$
					aCatalog.deleteElement(aCatalog.getElement("flow")); //$NON-NLS-1$
					aCatalog.getElement("State").setWrapperClassType("com.obmerex.ide.editor.statemachine.StateElementWrapper"); //$NON-NLS-1$
					aCatalog.setLabel("Self Defined State"); //$NON-NLS-1$
				}
				aCatalog.setShowInToolPanel(true);
				newStateMachineProfile.addElementCatalog(aCatalog);
			}
		}

		visualFlowPanel.setEditorProfile(newStateMachineProfile);
	}

	/**
	 * Rebuilds only when contentChanged has flagged an edit since the last rebuild. Setting
	 * curState to null before setActiveFlow gets past its same-node check, so the selected machine
	 * is reloaded into the visual panel under the new profile.
	 */
	public void updateStateMachineProfile() {
		if(isCommonStatesChanged){
			updateCommonStates();
			isCommonStatesChanged = false;
			curState = null;
			setActiveFlow();
		}
	}

	/**
	 * Records the change and nothing more; the rebuild waits until updateStateMachineProfile is
	 * called.
	 */
	public void contentChanged(ContentChangedEvent event) {
		isCommonStatesChanged = true;
		
	}
}
