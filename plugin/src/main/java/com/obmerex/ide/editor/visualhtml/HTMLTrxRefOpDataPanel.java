/*
 * Panel for choosing data, with two tabs that share one data ID text field and one data
 * dictionary. The first tab lists reference operations beside a TrxDataPanel. Each table row
 * carries its operation node, and selecting a row loads that node into the TrxDataPanel. The
 * second tab holds a CommonDataPanel. getSelections joins the chosen items of both panels, with
 * the transaction data first.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.CommonDataPanel;
import com.obmerex.ide.editor.data.TrxDataPanel;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class HTMLTrxRefOpDataPanel extends Composite {
	private Text dataIDText;
	private Table operationListTable;
	private XMLNode dataDictionary;


	private CommonDataPanel commonDataPanel;

	private XMLNode channelSettings;

	/**
	 * These initial vectors are replaced by the constructor arguments.
	 */
	private Vector opRefNodes = new Vector(10);

	private Vector opNames = new Vector(10);
	private Object result;


  private TrxDataPanel trxDataPanel;

	/**
	 * opNames and opRefNodes are parallel: the name at index i labels the node at index i, so
	 * opRefNodes must be at least as long as opNames or initialize throws.
	 */
	public HTMLTrxRefOpDataPanel(Composite parent, int style,Vector opNames,Vector opRefNodes,XMLNode dataDic) {
		super(parent,style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite_1.setLayout(gridLayout_1);
		GridData gridData_4 = new GridData(GridData.FILL_BOTH);
		gridData_4.horizontalSpan = 2;
		composite_1.setLayoutData(gridData_4);
		Label label = new Label(composite_1, SWT.NONE);
		label.setText(com.obmerex.ide.editor.data.Messages.getString("HTMLTrxRefOpDataPanel.Selected_Data_ID__1")); //$NON-NLS-1$
		dataIDText = new Text(composite_1, SWT.BORDER);
		GridData gridData_2 = new GridData();
		gridData_2.widthHint = 209;
		dataIDText.setLayoutData(gridData_2);
		TabFolder tabFolder = new TabFolder(composite_1,SWT.NONE);
		GridData gridData_3 = new GridData(GridData.FILL_BOTH);
		gridData_3.horizontalSpan = 2;
		tabFolder.setLayoutData(gridData_3);
		TabItem tabItem = new TabItem(tabFolder,SWT.NONE);
		tabItem.setText(com.obmerex.ide.editor.data.Messages.getString("Trx_Data"));
		SashForm sashForm = new SashForm(tabFolder,SWT.NONE);
		tabItem.setControl(sashForm);
		operationListTable = new Table(sashForm, SWT.FULL_SELECTION | SWT.BORDER);
		operationListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateOperation();
			}
		});
		operationListTable.setLinesVisible(true);
		operationListTable.setHeaderVisible(true);
    TableColumn tableColumn_4 = new TableColumn(operationListTable, SWT.NONE);
    tableColumn_4.setWidth(212);
    tableColumn_4.setText(com.obmerex.ide.editor.data.Messages.getString("OperationDataSelectDialog.Reference_Operations_1")); //$NON-NLS-1$
		trxDataPanel = new TrxDataPanel(sashForm,SWT.NONE,true);
		// The operation list takes one quarter of the sash width and the data panel three
		// quarters.
		sashForm.setWeights(new int[]{1,3});
		// The caller's vectors are kept by reference, not copied.
		this.opNames = opNames;
		this.opRefNodes = opRefNodes;
		
		this.dataDictionary = dataDic;
		TabItem tabItem_1 = new TabItem(tabFolder,SWT.NONE);
		tabItem_1.setText(com.obmerex.ide.editor.data.Messages.getString("Common_Data"));
		commonDataPanel = new CommonDataPanel(tabFolder,SWT.NONE);
		tabItem_1.setControl(commonDataPanel);
		commonDataPanel.setDataIDText(dataIDText);
		commonDataPanel.setDataDictionary(dataDic);
		
		trxDataPanel.setDataDictionary(dataDic);
		trxDataPanel.setDataIdText(dataIDText);
		// initialize runs last because it needs the table, both vectors and the TrxDataPanel with
		// its dictionary set.
		initialize();
	
	}
	private void setActivateDatas(XMLNode node) {
		trxDataPanel.setDataXMLNode(node);
	}

	final void setActivateOperation() {
		TableItem[] items = operationListTable.getSelection();
		// The table is single-select, so this mostly skips an empty selection.
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();	
		setActivateDatas(node);
	}

	private void initialize() {
		for (int i = 0; i < opNames.size(); i++) {
			String opName = (String) opNames.elementAt(i);
			TableItem item = new TableItem(operationListTable, SWT.NONE);
			item.setText(opName);
			item.setData(opRefNodes.elementAt(i));
		}
    // The first node whose name is not "#text" is preloaded into the TrxDataPanel without
    // selecting its row; if every node is "#text", nothing is shown.
    if (opRefNodes.size() > 0) {
      XMLNode node;
      for (int i = 0; i < opRefNodes.size(); i++) {
        node = (XMLNode) opRefNodes.elementAt(i);
        if ("#text".equals(node.getNodeName()))	continue;
        setActivateDatas(node);
        break;
      }
    }
			
	}
   public void dispose() {
		super.dispose();
    }
  
	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;		
		trxDataPanel.setDataDictionary(node);
	}
	/**
	 * SWT's checkSubclass rejects subclasses of its widgets; the empty override permits this
	 * Composite subclass.
	 */
	protected void checkSubclass() {
	}

	public String getSelectedDataID() {
		return dataIDText.getText();
	}

	public void setSelectedDataID(String id) {
		// A null id leaves the current text unchanged.
		if (id != null)
			dataIDText.setText(id);
	}
	
	public XMLNode getSelectedNode() {
	  return trxDataPanel.getSelectedDataNode();
	}

	public Vector getSelections() {
		// The common panel's selections are appended to the vector returned by the TrxDataPanel,
		// so transaction data comes before common data.
		Vector retValues = trxDataPanel.getSelectedDatas();	
		Vector commonDatas = commonDataPanel.getSelectedDatas();
		for (int i=0;i<commonDatas.size();i++) {
			retValues.addElement(commonDatas.elementAt(i));
		}
		return retValues;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
		// The settings are kept here and passed only to the CommonDataPanel.
		commonDataPanel.setChannelSettings(channelSettings);
	}
}
