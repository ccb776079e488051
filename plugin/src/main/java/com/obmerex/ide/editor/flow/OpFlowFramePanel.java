/*
 * Edits a set of flow definitions that are the child elements of one XML node. The left pane holds
 * id, name and description fields, add/remove/update buttons and a table with one row per flow;
 * the right pane has a design tab and a properties tab. Each row stores its OpFlowWrapper as data,
 * and selecting a row makes that flow curFlow and loads it into the fields, the visual panel and
 * the attribute panel. Add, remove and update change the XML tree and the row together. Call
 * setXMLNode first, because adding does nothing while the parent node is null.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.ElementAttributePanel;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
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

public class OpFlowFramePanel extends Composite {
	private Table table;

	private Text descText;

	private Text flowNameText;

	private Text flowIDText;

	private VisualFlowFramePanel visualFlowPanel;

	/**
	 * Sash weights used to restore the list pane after a tab double-click collapses it; starts as
	 * 100/400 and is overwritten with the widths in effect just before each collapse.
	 */
	int[] weights;

	/**
	 * The flow whose content is loaded in the editors; set by setActiveFlow and updateFlow,
	 * returned by getSelectedDatas/getSelectedFlow, and null until a row has been chosen.
	 */
	private OpFlowWrapper curFlow;

	private EditorProfile flowProfile;

	private ElementAttributePanel flowAttributePanel;

	/**
	 * Handed to the attribute panel at construction; it starts empty.
	 */
	private Vector flowAttributes = new Vector();

	/**
	 * Parent node whose children are the flow elements; new flows are appended here and removed
	 * flows are taken out of it.
	 */
	private XMLNode flowNode;

	private XMLNode commonServiceNode;

	private XMLNode selfDefineNode;
	
	private XMLNode dataDictionary;
	
	private EditorProfile dataEditorProfile;
	
	/**
	 * Constructor for OpFlowFramePanel
	 */
	public OpFlowFramePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		// Declared final because the tab folder's double-click listener below reads and sets its
		// weights.
		final SashForm sashForm = new SashForm(this, SWT.NONE);

		//flow info and flow list panel
		Composite composite_2 = new Composite(sashForm, SWT.NONE);
		GridLayout composite_2Layout = new GridLayout();
		composite_2Layout.numColumns = 3;
		composite_2.setLayout(composite_2Layout);

		Label flowIdLabel = new Label(composite_2, SWT.NONE);
		flowIdLabel.setText(Messages.getString("FlowFramePanel.FlowID__1")); //$NON-NLS-1$

		// The label uses one of the three grid columns and this field spans the other two, so id
		// and label share a row while the later widgets each take a full row.
		flowIDText = new Text(composite_2, SWT.BORDER);
		GridData flowIDTextLData = new GridData(GridData.FILL_HORIZONTAL);
		flowIDTextLData.horizontalSpan = 2;
		flowIDText.setLayoutData(flowIDTextLData);

		Label flowNameLabel = new Label(composite_2, SWT.NONE);
		GridData flowNameLabelLData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		flowNameLabelLData.horizontalSpan = 3;
		flowNameLabel.setLayoutData(flowNameLabelLData);
		flowNameLabel.setText(Messages.getString("FlowFramePanel.Flow_Name__2")); //$NON-NLS-1$

		flowNameText = new Text(composite_2, SWT.BORDER);
		GridData flowNameTextLData = new GridData(GridData.FILL_HORIZONTAL);
		flowNameTextLData.horizontalSpan = 3;
		flowNameText.setLayoutData(flowNameTextLData);

		Label descLabel = new Label(composite_2, SWT.NONE);
		GridData descLabelLData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		descLabelLData.horizontalSpan = 3;
		descLabel.setLayoutData(descLabelLData);
		descLabel.setText(Messages.getString("FlowFramePanel.Document__3")); //$NON-NLS-1$

		descText = new Text(composite_2, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		GridData descTextLData = new GridData(GridData.FILL_HORIZONTAL);
		descTextLData.heightHint = 68;
		descTextLData.horizontalSpan = 3;
		descText.setLayoutData(descTextLData);

		Composite composite_4 = new Composite(composite_2, SWT.NONE);
		GridData composite_4LData = new GridData();
		composite_4LData.horizontalSpan = 3;
		composite_4.setLayoutData(composite_4LData);
		GridLayout composite_4Layout = new GridLayout();
		composite_4Layout.numColumns = 3;
		composite_4.setLayout(composite_4Layout);

		Button addButton = new Button(composite_4, SWT.NONE);
		GridData addButtonLData = new GridData();
		addButtonLData.widthHint = 80;
		addButton.setLayoutData(addButtonLData);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewFlow();
			}
		});
		addButton.setText(Messages.getString("FlowFramePanel.Add_4")); //$NON-NLS-1$

		Button removeButton = new Button(composite_4, SWT.NONE);
		GridData removeButtonLData = new GridData();
		removeButtonLData.widthHint = 80;
		removeButton.setLayoutData(removeButtonLData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteFlow();
			}
		});
		removeButton.setText(Messages.getString("FlowFramePanel.Remove_5")); //$NON-NLS-1$

		Button updateButton = new Button(composite_4, SWT.NONE);
		GridData updateButtonLData = new GridData();
		updateButtonLData.widthHint = 80;
		updateButton.setLayoutData(updateButtonLData);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFlow();
			}
		});
		updateButton.setText(Messages.getString("FlowFramePanel.Update_6")); //$NON-NLS-1$

		// Created without SWT.MULTI, so at most one row can be selected; each selection change
		// calls setActiveFlow.
		table = new Table(composite_2, SWT.FULL_SELECTION | SWT.BORDER);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveFlow();
			}
		});
		GridData tableLData = new GridData(GridData.FILL_BOTH);
		tableLData.horizontalSpan = 3;
		table.setLayoutData(tableLData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Column indexes 0, 1 and 2 (id, name, document) match the setText indexes used when rows
		// are filled or updated.
		TableColumn flowIdColumn = new TableColumn(table, SWT.NONE);
		flowIdColumn.setWidth(64);
		flowIdColumn.setText(Messages.getString("OpFlowFramePanel.FlowID_1")); //$NON-NLS-1$

		TableColumn flowNameColumn = new TableColumn(table, SWT.NONE);
		flowNameColumn.setWidth(77);
		flowNameColumn.setText(Messages.getString("OpFlowFramePanel.FlowName_2")); //$NON-NLS-1$

		TableColumn documentColumn = new TableColumn(table, SWT.NONE);
		documentColumn.setWidth(81);
		documentColumn.setText(Messages.getString("OpFlowFramePanel.Document_3")); //$NON-NLS-1$

		//composite for editing panel
		Composite composite_3 = new Composite(sashForm, SWT.NONE);
		composite_3.setLayout(new FillLayout());

		final CTabFolder cTabFolder = new CTabFolder(composite_3, SWT.NONE);
		// double-clicking a tab collapses or restores the flow list pane
		cTabFolder.addSelectionListener(new SelectionAdapter() {
			// On a default selection (double-click), if the list pane is already collapsed the
			// saved weights come back; otherwise the pane shrinks to 0 and the earlier widths are
			// saved. Example: 100/400 → collapse saves 100/400 → the next double-click restores
			// 100/400.
			public void widgetDefaultSelected(SelectionEvent e) {
				int[] ws = sashForm.getWeights();
				if (ws[0] == 0) {
					sashForm.setWeights(weights);
					OpFlowFramePanel.this.layout(true);
				} else {
					sashForm.setWeights(new int[] { 0, 400 });
					OpFlowFramePanel.this.layout(true);
					weights[0] = ws[0];
					weights[1] = ws[1];
				}
			}
		});
		CTabItem designTabItem = new CTabItem(cTabFolder, SWT.NONE);
		designTabItem.setText(Messages.getString("FlowFramePanel.Design_10")); //$NON-NLS-1$

		visualFlowPanel = new VisualFlowFramePanel(cTabFolder, SWT.NONE);

		designTabItem.setControl(visualFlowPanel);

		CTabItem propertiesTabItem = new CTabItem(cTabFolder, SWT.NONE);
		propertiesTabItem.setText(Messages.getString("FlowFramePanel.Flow_Properties_11")); //$NON-NLS-1$

		flowAttributePanel = new ElementAttributePanel(cTabFolder, SWT.NONE);
		propertiesTabItem.setControl(flowAttributePanel);
		flowAttributePanel.setAttributes(flowAttributes);

		composite_2Layout.numColumns = 3;
		cTabFolder.setSelection(0);

		// sashForm
		weights = new int[2];
		weights[0] = 100;
		weights[1] = 400;
		sashForm.setWeights(weights);
	}

	/**
	 * The profile goes to the design panel, and a copy of the reference is kept here.
	 */
	public void setEditorProfile(EditorProfile profile) {
		visualFlowPanel.setEditorProfile(profile);
		this.flowProfile = profile;
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Returns the flow last made current, not a fresh read of the table selection;
	 * OpFlowSelectDialog uses it as the dialog result.
	 */
	public Object getSelectedDatas() {
		return curFlow;
	}

	final void addNewFlow() {
		// No parent node yet means there is nowhere to add the flow, so this returns without any
		// message.
		if (flowNode == null)
			return;
		String flowId = flowIDText.getText();
		if (flowId.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("FlowFramePanel.Warning_1"), Messages.getString("FlowFramePanel.Please__input_proper_Flow_ID_!_2")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			return;
		}
		// Ids must be unique among the parent's children; for example, typing an id that already
		// exists shows a warning and adds nothing.
		if (flowNode.findChildNode(flowId) != null) {
			MessageDialog.openWarning(getShell(), Messages.getString("FlowFramePanel.Warning_3"), Messages.getString("FlowFramePanel.Duplicated_Flow_ID_!_4")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		String flowName = flowNameText.getText();
		if (flowName.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("FlowFramePanel.Warning_5"), Messages.getString("FlowFramePanel.Please__input_proper_Flow_Name_!_6")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// The description may be empty; only id and name are required.
		String desc = descText.getText();
		XMLNode node = new XMLNode();
		node.setNodeName("flow"); //$NON-NLS-1$
		node.setAttrValue("id", flowId); //$NON-NLS-1$
		node.setAttrValue("name", flowName); //$NON-NLS-1$
		node.setDocument(desc);

		Element element = new Element();
		element.setElementName("flow"); //$NON-NLS-1$

		// Each new flow gets an empty <attributes> child, which the properties tab edits through
		// the wrapper.
		XMLNode attrNode = new XMLNode();
		attrNode.setNodeName("attributes"); //$NON-NLS-1$
		node.add(attrNode);
		flowNode.add(node);
		OpFlowWrapper wrapper = new OpFlowWrapper(node, element);
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(flowId);
		item.setData(wrapper);
		item.setText(1, flowName);
		item.setText(2, desc);
		// Selecting the new row does not fire the table's selection listener, so setActiveFlow is
		// called directly to load the flow.
		TableItem[] items = new TableItem[1];
		items[0] = item;
		table.setSelection(items);
		setActiveFlow();
	}

	final void deleteFlow() {

		TableItem[] selects = table.getSelection();
		// Acts only when exactly one row is selected and the user confirms.
		if (selects != null && selects.length == 1) {
			if (MessageDialog.openConfirm(getShell(), Messages.getString("FlowFramePanel.Warning_1"), Messages.getString("FlowFramePanel.Are_you_sure_to_delete_the_selected_flow_define__2"))) { //$NON-NLS-1$ //$NON-NLS-2$
				OpFlowWrapper wrapper = (OpFlowWrapper) selects[0].getData();
				// Both the XML child and the table row are removed, so the saved tree and the list
				// stay in step.
				flowNode.remove(wrapper.xmlNode);
				table.remove(table.indexOf(selects[0]));
				// If rows remain, the first one becomes selected and loaded; otherwise the design
				// panel is cleared with null.
				if (table.getItemCount() > 0) {
					table.setSelection(0);
					setActiveFlow();
				} else {
					try {
						visualFlowPanel.setXMLContent(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	final void updateFlow() {
		TableItem[] selects = table.getSelection();
		if (selects != null && selects.length == 1) {
			// curFlow moves to the selected row before validation, so it changes even if a check
			// below rejects the edit.
			curFlow = (OpFlowWrapper) selects[0].getData();
			try {
				String flowId = flowIDText.getText();
				String flowName = flowNameText.getText();
				String docStr = descText.getText();
				if (flowId.length() == 0) {
					MessageDialog.openWarning(getShell(), Messages.getString("FlowFramePanel.Warning_1"), Messages.getString("FlowFramePanel.Please__input_proper_Flow_ID_!_2")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				XMLNode aNode = flowNode.findChildNode(flowId);
				// The id may match the flow being edited; it is rejected only if a different child
				// already has it.
				if (aNode != null && aNode != curFlow.xmlNode) {
					MessageDialog.openWarning(getShell(), Messages.getString("FlowFramePanel.Warning_3"), Messages.getString("FlowFramePanel.Duplicated_Flow_ID_!_4")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				if (flowName.length() == 0) {
					MessageDialog.openWarning(getShell(), Messages.getString("FlowFramePanel.Warning_5"), Messages.getString("FlowFramePanel.Please__input_proper_Flow_Name_!_6")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				// Changing an id asks for confirmation, because other definitions that refer to
				// the old id are not updated here.
				if (!flowId.equals(curFlow.xmlNode.getAttrValue("id"))) { //$NON-NLS-1$
					if (!MessageDialog.openConfirm(getShell(), Messages.getString("FlowFramePanel.Are_you_sure..._1"), Messages.getString("FlowFramePanel.You_have_change_the_flow_ID,_please_make_sure_to_manually_change_all_MCI_Trx_define_that_refer_to_this_flow_define_!_2"))) //$NON-NLS-1$ //$NON-NLS-2$
						return;
				}
				curFlow.setAttrValue("id", flowId); //$NON-NLS-1$
				curFlow.setAttrValue("name", flowName); //$NON-NLS-1$
				curFlow.xmlNode.setDocument(docStr);
				
				// Refreshes all three columns of the row, but the design panel is not reloaded.
				selects[0].setText(flowId);
				selects[0].setText(1, flowName);
				selects[0].setText(2, docStr);
			} catch (Exception e) {
			}
		}
	}

	final void setActiveFlow() {
		TableItem[] selects = table.getSelection();
		if (selects != null && selects.length == 1) {
			// Re-selecting the flow that is already current returns early, so the design panel is
			// not reloaded and the text typed into the fields stays.
			if ((OpFlowWrapper) selects[0].getData() == curFlow)
				return;
			curFlow = (OpFlowWrapper) selects[0].getData();
			try {
				// The design panel is loaded first; if it throws, the field updates are skipped
				// silently, but the attribute panel below is still set.
				visualFlowPanel.setXMLContent(curFlow.xmlNode);
				flowIDText.setText(curFlow.getAttrValue("id")); //$NON-NLS-1$
				String flowName = curFlow.getAttrValue("name"); //$NON-NLS-1$
				// A missing name or document is shown as an empty string, because SWT's
				// Text.setText rejects null.
				flowNameText.setText(flowName != null ? flowName : ""); //$NON-NLS-1$
				String doc = curFlow.xmlNode.getDocument();
				descText.setText(doc != null ? doc : ""); //$NON-NLS-1$
			} catch (Exception e) {
			}
			// Outside the try, so the properties tab follows the selection even when loading
			// fails.
			flowAttributePanel.setAttributesXMLNode(curFlow.getAttributesNode());
		}
	}

	public void setXMLNode(XMLNode node) {
		this.flowNode = node;
		// Rebuilds the table from scratch; a new wrapper is made for every child, so the first row
		// is always loaded afresh.
		Vector childs = node.getChilds();
		table.removeAll();
		for (int i = 0; i < childs.size(); i++) {
			// This local variable shadows the field, which keeps the node assigned just above.
			XMLNode flowNode = (XMLNode) childs.elementAt(i);
			// Whitespace text nodes between elements are children too and are not flows.
			if ("#text".equals(flowNode.getNodeName())) //$NON-NLS-1$
				continue;
			OpFlowWrapper flowWrapper = createFlowWrapper(flowNode);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(flowWrapper.getAttrValue("id")); //$NON-NLS-1$
			if (flowWrapper.getAttrValue("name") != null) //$NON-NLS-1$
				item.setText(1, flowWrapper.getAttrValue("name")); //$NON-NLS-1$
			if (flowWrapper.xmlNode.getDocument() != null)
				item.setText(2, flowWrapper.xmlNode.getDocument());
			item.setData(flowWrapper);
		}
		// If the only children are text nodes, the table has no rows, the selection stays empty
		// and setActiveFlow does nothing.
		if (childs.size() > 0) {
			table.setSelection(0);
			setActiveFlow();
		}
	}

	private OpFlowWrapper createFlowWrapper(XMLNode flowNode) {
		// Pairs the existing flow node with a new Element named "flow", the same pairing
		// addNewFlow uses.
		Element element = new Element();
		element.setElementName("flow"); //$NON-NLS-1$
		OpFlowWrapper flowWrapper = new OpFlowWrapper(flowNode, element);
		return flowWrapper;
	}

	/**
	 * Main method to display this 
	 * org.eclipse.swt.widgets.Composite inside a new Shell.
	 */
	public static void main(String[] argv) {
		// Standalone test harness: it loads a profile and a flow file, shows the panel in its own
		// shell and, after the window closes, writes the edited tree to a file.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("FlowFramePanel.MCI_Flow_Define_Test_Frame_28")); //$NON-NLS-1$
		OpFlowFramePanel test = new OpFlowFramePanel(shell, SWT.BORDER);
		XMLNode node = null;
		try {
			XMLLoader xmlLoader = new XMLLoader();
			// The object maker decides what the loader builds; ProfileObjectMaker yields an
			// EditorProfile and XMLElementObjectMaker (below) yields an XMLNode tree.
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile("/profiles/srvActionProfile.xml"); //$NON-NLS-1$
			test.setEditorProfile(profile);

			XMLLoader xmlLoader1 = new XMLLoader();
			xmlLoader1.addObjectMaker(new XMLElementObjectMaker());
			node = (XMLNode) xmlLoader1.loadXMLFile("/serverFlow.xml"); //$NON-NLS-1$
			test.setXMLNode(node);
		} catch (Exception e) {
			e.printStackTrace();
		}

		test.layout();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		display.dispose();
		// node stays null when loading failed, so there is nothing to write out.
		if (node == null)
			return;
		StringBuffer strBuf = new StringBuffer();
		// The tree holds every add, remove and update made in the window, because those methods
		// change the same nodes.
		node.toXMLContent(0, strBuf);
		try {
			FileWriter fw = new FileWriter("/testFlow.xml"); //$NON-NLS-1$
			fw.write(strBuf.toString());
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OpFlowWrapper getSelectedFlow() {
		return curFlow;
	}

	public void setDataDictionary(XMLNode dataNode) {
		// Each context setter stores its value and also passes it to the design panel.
		this.dataDictionary = dataNode;
		if (this.visualFlowPanel != null) {
			visualFlowPanel.setDataDictionary(dataNode);
		}
	}

	public void setDataEditorProfile(EditorProfile profile) {
		this.dataEditorProfile = profile;
		if (this.visualFlowPanel != null) {
			visualFlowPanel.setDataEditorProfile(profile);
		}
	}
	
	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
		if (this.visualFlowPanel != null) {
			this.visualFlowPanel.setCommonServiceNode(commonServiceNode);
		}
	}

	public void setSelfDefineNode(XMLNode selfDefineNode) {
		this.selfDefineNode = selfDefineNode;
		if (this.visualFlowPanel != null) {
			this.visualFlowPanel.setSelfDefineNode(selfDefineNode);
		}
	}

}
