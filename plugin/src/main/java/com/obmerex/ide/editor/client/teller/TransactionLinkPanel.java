/*
 * An SWT panel that edits a list of transaction links stored as the child nodes of one XMLNode.
 * The table shows one row per link node; selecting a row copies that node into the form fields and
 * points the link-in and link-out data panels at its child data nodes. The Create, Delete and
 * Update buttons then write the form back into both the XML tree and the table. The ">>" button
 * loads a .ttx file, takes its trxCode and caches its "datas" node. getDatas, which serves as the
 * data provider for the link-in panel, looks up that cached node's references in the data
 * dictionary. setXMLContent has to run before create, update, delete or getDatas, because all of
 * them use xmlContent.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TransactionLinkPanel extends Composite implements DataProvider {
	private Combo linkTypeSelector;
	private Text  documentText;
	private Text  conditionText;
	private Text  trxCodeText;
	private Table table;
	private ServerDataPanel linkOutDataPanel;
	private ServerDataPanel linkInDataPanel;
	private XMLNode dataDictionary;
	/**
	 * Base directory. It sets the starting folder of the file dialog and is used to cut a loaded
	 * file's path down to a relative trxFileName, and later to rebuild the full path from it in
	 * getDatas.
	 */
	private String rootPath;
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
	/**
	 * Maps a trxCode to the "datas" node read from its .ttx file. loadTrxFileInfo fills it and
	 * getDatas reads it; the code here only adds or replaces entries.
	 */
	private Hashtable refDataNodes = new Hashtable();
	/**
	 * Path of the most recently loaded or selected .ttx, relative to rootPath. loadTrxFileInfo and
	 * setActivateTask set it, and every node that is created or updated gets it as its trxFileName
	 * attribute.
	 */
	private String trxFileName;
	/**
	 * Parent node whose element children are the link nodes; it stays null until setXMLContent is
	 * called.
	 */
	private XMLNode xmlContent;
	
	/**
	 * Builds two halves in a vertical sash. The top half holds the link table beside the edit
	 * form; the bottom half holds the link-out and link-in data panels. Only the link-in panel
	 * gets this panel as its provider here; the link-out panel gets one later through
	 * setDataProvider.
	 */
	public TransactionLinkPanel(Composite parent, int style){
		super(parent,style);
		this.setLayout(new FillLayout());
		
		SashForm mainSash = new SashForm(this, SWT.VERTICAL);
				
		Composite c = new Composite(mainSash,SWT.NULL);
		c.setLayout(new FillLayout());
		
		SashForm leftSash = new SashForm(c, SWT.NULL);
		
		Composite cc = new Composite(leftSash,SWT.NULL);
		cc.setLayout(new GridLayout());
		
		Label label1 = new Label(cc,SWT.NULL);
		label1.setText(Messages.getString("TransactionLinkPanel.Link_Trancation_List__1")); //$NON-NLS-1$
	    		
		table = new Table(cc, SWT.BORDER|SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setActivateTask();
			}
		} );
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Column order is fixed: 0 code, 1 link type label, 2 condition, 3 document.
		// setXMLContent, createNewLinkTask and updateLinkTask all write cells by these indexes.
		TableColumn tc = new TableColumn(table, SWT.NULL);
		tc.setWidth(117);
		tc.setText(Messages.getString("TransactionLinkPanel.Transaction_Code_2")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NULL);
		tc.setWidth(100);
		tc.setText(Messages.getString("TransactionLinkPanel.Link_Type_3")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NULL);
		tc.setWidth(100);
		tc.setText(Messages.getString("TransactionLinkPanel.Condition_4")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NULL);
		tc.setWidth(100);
		tc.setText(Messages.getString("TransactionLinkPanel.Document_5")); //$NON-NLS-1$
		
		Composite c2 = new Composite(leftSash,SWT.NULL);
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		c2.setLayout(gl);
		
		Label lb = new Label(c2, SWT.NULL);
		lb.setText(Messages.getString("TransactionLinkPanel.Trasction_Code__6")); //$NON-NLS-1$
		
		// Read-only, so the code can only come from a loaded .ttx file (loadTrxFileInfo) or from
		// the selected row (setActivateTask).
		trxCodeText = new Text(c2,SWT.BORDER|SWT.READ_ONLY);
		trxCodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button button = new Button(c2,SWT.NULL);
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				selectLinkTaskCode();
			}
		} );
		button.setText(">>"); //$NON-NLS-1$
		
		Label l3 = new Label(c2, SWT.NULL);
		l3.setText(Messages.getString("TransactionLinkPanel.Link_Type__8")); //$NON-NLS-1$
		
		
		// Item order matters: create and update map selection index 0 to "CONDITION" and any other
		// index to "SELECT". Text typed into the combo that matches no item gives index -1, so it
		// is stored as "SELECT".
		linkTypeSelector = new Combo(c2, SWT.NULL);
		linkTypeSelector.setItems(new String[]{
			Messages.getString("TransactionLinkPanel.Condition_Link_9"), //$NON-NLS-1$
			Messages.getString("TransactionLinkPanel.Selection_link_10")  //$NON-NLS-1$
		});
		GridData gd = new GridData();
		gd.widthHint = 103;
		gd.horizontalSpan = 2;
		linkTypeSelector.setLayoutData(gd);
		
		Label l4 = new Label(c2,SWT.NULL);
		l4.setText(Messages.getString("TransactionLinkPanel.Condition__11")); //$NON-NLS-1$
		
		conditionText = new Text(c2, SWT.BORDER);
		conditionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button but = new Button(c2,SWT.NULL);
		but.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				editConditionStr();
			}
		} );
		but.setText(">>"); //$NON-NLS-1$
		
		Label l5 = new Label(c2, SWT.NULL);
		gd = new GridData();
		gd.horizontalSpan = 3;
		l5.setLayoutData(gd);
		l5.setText(Messages.getString("TransactionLinkPanel.Document__13")); //$NON-NLS-1$
		
		documentText= new Text(c2,SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		documentText.setLayoutData(gd);
		
		Composite c3 = new Composite(c2, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		c3.setLayoutData(gd);
		
		gl = new GridLayout();
		gl.numColumns = 4;
		c3.setLayout(gl);
		
		Button createButton = new Button(c3,SWT.NULL);
		createButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				createNewLinkTask();
			}
		} );
		createButton.setText(Messages.getString("TransactionLinkPanel.Create_14")); //$NON-NLS-1$
		
		Button delButton = new Button(c3,SWT.NULL);
		delButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				deleteLinkTask();
			}
		} );
		delButton.setText(Messages.getString("TransactionLinkPanel.Delete_15")); //$NON-NLS-1$
		
		Button saveButton = new Button(c3,SWT.NULL);
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateLinkTask();
			}
		} );
		saveButton.setText(Messages.getString("TransactionLinkPanel.Update_16")); //$NON-NLS-1$
		
		leftSash.setWeights(new int[]{1,1});
		
		Composite c4 = new Composite(mainSash,SWT.NULL);
		c4.setLayout(new FillLayout());
		
		SashForm dataSash = new SashForm(c4, SWT.NULL);
		
		Composite dataComposite1 = new Composite(dataSash, SWT.NULL);
		dataComposite1.setLayout(new GridLayout());
		
		Label tmpLabel = new Label(dataComposite1, SWT.NULL);
		tmpLabel.setText(Messages.getString("TransactionLinkPanel.Link_Out_Data__17")); //$NON-NLS-1$
		
		linkOutDataPanel = new ServerDataPanel(dataComposite1,SWT.NULL);
		linkOutDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite dataComposite2 = new Composite(dataSash, SWT.NULL);
		dataComposite2.setLayout(new GridLayout());
		
		Label label = new Label(dataComposite2, SWT.NULL);
		label.setText(Messages.getString("TransactionLinkPanel.Link_In_Data__18")); //$NON-NLS-1$
		
		linkInDataPanel = new ServerDataPanel(dataComposite2,SWT.NULL);
		linkInDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		linkInDataPanel.setDataProvider(this);
		
		dataSash.setWeights(new int[]{1,1});
		
		mainSash.setWeights(new int[]{1,1});
	}

	/**
	 * Clears and refills the table from the node's children and skips "#text" nodes. Each row
	 * keeps its XMLNode as item data, and the other methods read that data back. The node is
	 * stored before the empty check, so creating a link still works on content that has no
	 * children.
	 */
	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
		table.removeAll();
		
		Vector childs = node.getChilds();
		if ( (childs == null) || (childs.size() == 0)) {
			return;
		}

		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName())){
				continue;
			}
			TableItem item;
			item = new TableItem(table,SWT.NULL);
			item.setText(aNode.getAttrValue("id"));
			String linkType = aNode.getAttrValue("linkType"); 
			// Only the exact value "SELECT" shows the selection label; any other value, including
			// a missing attribute, shows the condition label.
			if ("SELECT".equals(linkType))
				item.setText(1,Messages.getString("TransactionLinkPanel.Selection_link_10")); //$NON-NLS-1$
			else
				item.setText(1,Messages.getString("TransactionLinkPanel.Condition_Link_9")); //$NON-NLS-1$
			if (aNode.getAttrValue("condition") != null){
				item.setText(2,aNode.getAttrValue("condition"));
			}
			if (aNode.getDocument() != null) {
				item.setText(3,aNode.getDocument());
			}
			item.setData(aNode);
		}
	}

	/**
	 * Checks run in this order: a code must be present, no link with that id may already exist,
	 * and a link type must be chosen. The first check that fails shows a warning and nothing
	 * changes.
	 */
	final void createNewLinkTask() {
		String id;
		id = trxCodeText.getText();
		if (id.length() == 0) {
			MessageDialog.openWarning(getShell(),Messages.getString("TransactionLinkPanel.Warning_25"),
					Messages.getString("TransactionLinkPanel.Please_select_a_proper_link_to_Trx_!_26")); //$NON-NLS-1$
			return;
		}
		
		XMLNode linkNode = xmlContent.findChildNode(id);
		if (linkNode != null){
			MessageDialog.openWarning(getShell(),Messages.getString("TransactionLinkPanel.Warning_27"),
					Messages.getString("TransactionLinkPanel.You_have_still_link_to_this_trx_code_!_28")); //$NON-NLS-1$
			return;
		}
		
		
		String condition = conditionText.getText();
		String linkType; 
		linkType = linkTypeSelector.getText();
		if (linkType.length() == 0) {
			MessageDialog.openWarning(getShell(),Messages.getString("TransactionLinkPanel.Warning_29"),
					Messages.getString("TransactionLinkPanel.Please_select_a_proper_link_type_!_30")); //$NON-NLS-1$
			return;
		}
		
		int idx = linkTypeSelector.getSelectionIndex();
		if (idx == 0) {
			linkType = "CONDITION";
		} else {
			linkType = "SELECT";
		}
		
		// The code is stored as both id and trxCode. The XML gets the constant link type, while
		// the table cell gets the combo's display text.
		XMLNode node = new XMLNode();
		node.setNodeName("trxLink");
		node.setAttrValue("id",id);
		node.setAttrValue("trxCode",id);
		
		node.setAttrValue("linkType",linkType);
		node.setAttrValue("condition",condition);
		node.setAttrValue("trxFileName",trxFileName);
		node.setDocument(documentText.getText());
		
		TableItem item = new TableItem(table, SWT.NULL);
		item.setText(id);
		item.setText(1,linkTypeSelector.getText());
		item.setText(2,condition);
		item.setText(3,documentText.getText());
		
		item.setData(node);
		xmlContent.add(node);
		
		//linkInData and linkOutData nodes
		XMLNode linkOutNode = new XMLNode();
		linkOutNode.setNodeName("linkOutData");
		node.add(linkOutNode);

		XMLNode linkInNode = new XMLNode();
		linkInNode.setNodeName("linkInData");
		node.add(linkInNode);
		
		linkInDataPanel.setDataNode(linkInNode);
		linkOutDataPanel.setDataNode(linkOutNode);
		
	}

	/**
	 * Works only on a single selected row and only after the user confirms. It removes both the
	 * row and its node, then unbinds the data panels and clears the text fields.
	 */
	final void deleteLinkTask() {
		TableItem[] items = table.getSelection();
		if (items.length != 1) {
			return;
		}
		if (!MessageDialog.openConfirm(getShell(), Messages.getString("TransactionLinkPanel.Warning_40"), //$NON-NLS-1$
				Messages.getString("TransactionLinkPanel.Are_you_sure_to_delete_the_selected_linkTask__41"))) { //$NON-NLS-1$
			return;
		}
				
		XMLNode node = (XMLNode)items[0].getData();
		items[0].dispose();
		xmlContent.remove(node);
		
		linkInDataPanel.setDataNode(null);
		linkOutDataPanel.setDataNode(null);
		
		trxCodeText.setText(""); //$NON-NLS-1$
		conditionText.setText(""); //$NON-NLS-1$
		documentText.setText(""); //$NON-NLS-1$
	}

	/**
	 * Writes the form back into the selected row's node and then into its cells, after the same
	 * checks that createNewLinkTask makes.
	 */
	final void updateLinkTask() {
		TableItem[] items = table.getSelection();
		if (items.length != 1) {
			return;
		}	
		
		XMLNode node = (XMLNode)items[0].getData();
		
		String condition = conditionText.getText();
		String id; 
		
		id = trxCodeText.getText();
		if (id.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages.getString("TransactionLinkPanel.Warning_45"), //$NON-NLS-1$
					Messages.getString("TransactionLinkPanel.Please_select_a_proper_trxCode_to_link_to_!_46")); //$NON-NLS-1$
			return;
		}
		XMLNode aNode = xmlContent.findChildNode(id);
		// A match on the node itself is allowed, so a row can keep its own code. If row "A" is
		// saved as "A", findChildNode returns the same node and the update goes through; if it is
		// saved as "B" while another link "B" exists, a warning is shown.
		if ((aNode != null) && (aNode != node)){
			MessageDialog.openWarning(getShell(), Messages.getString("TransactionLinkPanel.Warning_47"), //$NON-NLS-1$
					Messages.getString("TransactionLinkPanel.You_have_still_link_to_this_trxCode_!_48")); //$NON-NLS-1$
			return;
		}
		String linkType; 
		linkType = linkTypeSelector.getText();
		if (linkType.length() == 0) {
			MessageDialog.openWarning(getShell(),Messages.getString("TransactionLinkPanel.Warning_29"), //$NON-NLS-1$
					Messages.getString("TransactionLinkPanel.Please_select_a_proper_link_type_!_30")); //$NON-NLS-1$
			return;
		}
		
		int idx = linkTypeSelector.getSelectionIndex();
		if (idx == 0) {
			linkType = "CONDITION";
		} else {
			linkType = "SELECT";
		}
		
		node.setAttrValue("id",id);
		node.setAttrValue("trxCode",id);
		node.setAttrValue("condition",condition);
		node.setAttrValue("linkType",linkType);
		node.setDocument(documentText.getText());
		// Uses the field value, which holds the row's own file name from setActivateTask unless a
		// newer file was loaded through ">>".
		node.setAttrValue("trxFileName",trxFileName);
		
		items[0].setText(id);
		items[0].setText(1,linkTypeSelector.getText());
		items[0].setText(2,condition);
		items[0].setText(3,documentText.getText());
	}

	/**
	 * Copies the selected node into the form. Any link type other than "CONDITION", including a
	 * missing one, is shown as the selection type, and a missing document or condition becomes an
	 * empty field.
	 */
	final void setActivateTask() {
		TableItem[] items = table.getSelection();
		if (items.length != 1) {
			return;
		}
		
		XMLNode node = (XMLNode)items[0].getData();
		
		trxCodeText.setText(node.getAttrValue("id"));
		String linkType = node.getAttrValue("linkType");
		
		if ("CONDITION".equals(linkType)){
			linkTypeSelector.setText(Messages.getString("TransactionLinkPanel.Condition_Link_9")); //$NON-NLS-1$
		} else {
			linkTypeSelector.setText(Messages.getString("TransactionLinkPanel.Selection_link_10")); //$NON-NLS-1$
		}
		
		if (node.getDocument() != null) {
			documentText.setText(node.getDocument());
		} else {
			documentText.setText(""); //$NON-NLS-1$
		}
		if (node.getAttrValue("condition") != null){
			conditionText.setText(node.getAttrValue("condition"));
		} else {
			conditionText.setText(""); //$NON-NLS-1$
		}
		trxFileName = node.getAttrValue("trxFileName");
		// A node that has no linkOutData or linkInData child gets an empty one added here, so
		// selecting a row alone can change the XML tree.
		XMLNode linkOutNode = node.getChild("linkOutData");
		if (linkOutNode == null){
			linkOutNode = new XMLNode();
			linkOutNode.setNodeName("linkOutData");
			node.add(linkOutNode);
		}
		XMLNode linkInNode = node.getChild("linkInData");
		if (linkInNode == null){
			linkInNode = new XMLNode();
			linkInNode.setNodeName("linkInData");
			node.add(linkInNode);
		}
		
		linkInDataPanel.setDataNode(linkInNode);
		linkOutDataPanel.setDataNode(linkOutNode);
		
	}

	/**
	 * Starts in designFiles/TellerTrxs under rootPath, or in a relative designFiles/MCITrxs folder
	 * when rootPath is not set. If the dialog is cancelled, open returns null and nothing changes.
	 */
	final void selectLinkTaskCode() {
		String opName = null;

		String[] extensions = new String[] { "*.ttx", };

		FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN);
		System.out.println("RootPath:"+rootPath);
		if (rootPath != null) {
			fileDialog.setFilterPath(rootPath + "/designFiles/TellerTrxs");
		} else {
			fileDialog.setFilterPath("./designFiles/MCITrxs");  //$NON-NLS-1$
		}
		fileDialog.setFilterExtensions(extensions);

		String fileName = fileDialog.open();
		if (fileName == null)
			return;
		
		this.loadTrxFileInfo(fileName);
	}
	
	final void editConditionStr() {
	}

	/**
	 * Changes only the link-out panel's provider; the link-in panel keeps this panel as its
	 * provider.
	 */
	public void setDataProvider(DataProvider provider){
		this.linkOutDataPanel.setDataProvider(provider);
	}

	/**
	 * Parses the file with XMLLoader and the element maker. The root must have a trxCode attribute
	 * and a "datas" child. Any exception during loading is reported in an error dialog, and
	 * nothing is thrown to the caller.
	 */
	private void loadTrxFileInfo(String fileName) {
		try {
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(maker);
			
			XMLNode aNode = (XMLNode)loader.loadXMLFile(fileName);
			if (aNode == null) {
				MessageDialog.openError(this.getShell(),"Error","Invalide Teller Transaction define file!");
				return;
			}
			String trxCode = aNode.getAttrValue("trxCode");
			if (trxCode == null) {
				MessageDialog.openError(this.getShell(),"Error","Invalide Teller Transaction define file [trxCode] not defined!");
				return;
			}
			
			// This is set before the "datas" check, so a file without "datas" still changes the
			// code field but adds nothing to the cache.
			trxCodeText.setText(trxCode);
			
			XMLNode datasNode = aNode.getChild("datas");
			if (datasNode == null) {
				MessageDialog.openError(this.getShell(),"Error","Invalide Teller Transaction define file [trxCode] not defined!");
				return;
			}
			
			// The +1 skips the separator after rootPath. For rootPath "/w" and fileName
			// "/w/designFiles/TellerTrxs/a.ttx", idx is 0, so the cut starts at 3 and gives
			// "designFiles/TellerTrxs/a.ttx". When rootPath is null or does not occur in the
			// path, trxFileName is null.
			trxFileName = null;
			if (rootPath != null) {
				int idx = fileName.indexOf(rootPath);
				if (idx != -1) {
					trxFileName = fileName.substring(idx+1+rootPath.length());
				}
			}
			
			// Replaces any node cached earlier under the same code.
			this.refDataNodes.put(trxCode, datasNode);
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(),"Error","Invalide Teller Transaction define file!");
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override means no subclass check runs for this panel.
	 */
	protected void checkSubclass() {
	}

	/**
	 * The dictionary goes to both data panels and is also kept here, because getDatas resolves
	 * refIds against it.
	 */
	public void setDataDictionary(XMLNode dictionary){
		this.dataDictionary = dictionary;
		this.linkInDataPanel.setDataDictionary(dictionary);
		this.linkOutDataPanel.setDataDictionary(dictionary);
	}
	/**
	 * Gets the datas node for the code in the field. It checks the cache first; on a miss it finds
	 * the link node with that id, reloads its file, and reads the cache again. It returns null
	 * when there is no such link or the reload caches nothing, and an empty Vector when the datas
	 * node has no children.
	 */
	public Vector getDatas(){
		String trxCode = this.trxCodeText.getText();
		if (trxCode == null) {
			return null;
		}
	    XMLNode datasNode = (XMLNode)this.refDataNodes.get(trxCode);
	    if (datasNode == null){
	    	XMLNode node = this.xmlContent.findChildNode(trxCode);
	    	if (node == null) {
	    		return null;
	    	}
	    	
	    	// Reverses the cut made in loadTrxFileInfo. With rootPath "/w" and trxFileName
	    	// "designFiles/TellerTrxs/a.ttx", this rebuilds "/w/designFiles/TellerTrxs/a.ttx".
	    	String fileName = rootPath +"/" +node.getAttrValue("trxFileName");
	    	this.loadTrxFileInfo(fileName);
	    	datasNode = (XMLNode)this.refDataNodes.get(trxCode);
	    }
		if (datasNode != null){
			Vector datas = new Vector();
			
			if (datasNode.getChilds() == null) {
				return datas;
			}
			
			for (int i = 0; i < datasNode.getChilds().size(); i++) {
				
				XMLNode aNode = (XMLNode)datasNode.getChilds().elementAt(i);
				
				// Each element child's refId is looked up in the dictionary, and ids that are not
				// found are dropped. If the children have refIds "a" and "b" and only "a" is in
				// the dictionary, the result holds one node.
				if ( !"#text".equals(aNode.getNodeName())) {
					String dataId = aNode.getAttrValue("refId");
					XMLNode dataNode = this.dataDictionary.findChildNode(dataId);
					if (dataNode != null) {
						datas.addElement(dataNode);
					}
				}
			}
			return datas;
		} else {
			return null;
		}
	}
}
