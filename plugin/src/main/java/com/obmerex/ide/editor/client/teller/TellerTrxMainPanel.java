/*
 * Builds a tabbed SWT editor for one teller client transaction held as an XMLNode tree, and keeps
 * that tree in step with the widgets. The constructor lays out nine tabs of child panels. Setter
 * methods then push shared context down to the panels that need it: the data dictionary, editor
 * profiles, and pattern, function and root-path settings. setXMLContent binds the transaction
 * node, creates any missing child sections and hands each one to its panel. Text and checkbox
 * listeners write edits straight back into the bound node, so they rely on setXMLContent having
 * run first.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
import com.obmerex.ide.editor.flow.TrxFlowPanel;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Serves as the container and as the DataProvider handed to the view, receipt, server-data, link
 * and format panels, which read the dictionary, data profile and transaction node back from here;
 * as WrapperOwner it is set as owner of the task property wrapper.
 */
public class TellerTrxMainPanel extends Composite implements DataProvider,WrapperOwner{
	/**
	 * Multi-line document field; its edits replace the node's document through setDocument rather
	 * than an attribute.
	 */
	private Text text;
	private Text serverTrxCodeText;
	private Text trxNameText;
	private Text trxCodeText;
	/**
	 * Checkboxes mirroring the refToHead attribute of the srvRequest and srvReply children.
	 */
	Button refReqHeadButton=null;
	Button refRepHeadButton=null;
	/**
	 * Base directory for the MCI transaction file dialog, also forwarded to the link, view and
	 * receipt panels; when null the dialog falls back to a relative path.
	 */
	private String rootPath;
	private XMLNode dataDictionary;
	private XMLNode patternNode;
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	private XMLNode taskNode;
	private XMLNode channelSettings;
	private EditorProfile dataProfile;
	private EditorProfile viewEditorProfile;
	private EditorProfile receiptProfile;
	/**
	 * The bound transaction node; it stays null until setXMLContent runs, and every modify
	 * listener and getDatas dereference it.
	 */
	XMLNode xmlContent;
	private TrxFlowPanel trxFlowPanel;
	private DataDicSelectPanel dataDicSelectPanel;
	private TellerViewDefinePanel tellerViewDefinePanel;
	private TellerReceiptDefinePanel tellerReceiptDefinePanel;
	private ServerDataPanel reqServerDataPanel;
	private ServerDataPanel repServerDataPanel;
	private TransactionLinkPanel trxLinkPanel;
	private TellerTrxDeviceAccessPanel devicePanel;
	private FormatsEditPanel fmtPanel;
	private EditorBeanPropertyPanel taskPropertyPanel;
	/**
	 * Must be set through setTaskPropertyProfile before setXMLContent, which looks up its
	 * TaskProperty element to build the property wrapper.
	 */
	private EditorProfile taskPropertyProfile;
	/**
	 * Optional sink for build problems; when it is null, reportProblem prints to standard output
	 * instead.
	 */
	private BuildProblemReporter reporter;
	/**
	 * @param node
	 */
	public void setPackageTypeNode(XMLNode node) {
		// Same forwarding as setPkgTypeXMLNode; both reach only the format panel.
		fmtPanel.setPkgTypeXMLNode(node);
	}
	/**
	 * Keeps the profile for getDataEditorProfile and passes it to the four panels that edit data
	 * entries; the server-data and link panels are not passed it directly.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		this.dataProfile=profile;
		dataDicSelectPanel.setDataDictionaryEditorProfile(profile);
		tellerViewDefinePanel.setDataEditorProfile(profile);
		tellerReceiptDefinePanel.setDataEditorProfile(profile);
		fmtPanel.setDataDictionaryEditorProfile(profile);
	}
	public void setViewEditorProfile(EditorProfile profile){
		this.viewEditorProfile=profile;
		tellerViewDefinePanel.setViewEditorProfile(profile);
	}
	public void setReceiptEditorProfile(EditorProfile profile){
		this.receiptProfile=profile;
		tellerReceiptDefinePanel.setReceiptEditorProfile(profile);
	}
	/**
	 * Fans the dictionary out to seven child panels and keeps it for getDataDictionary, so
	 * children calling back through DataProvider see the same node.
	 */
	public void setDataDictionary(XMLNode node){
		this.dataDictionary=node;
		dataDicSelectPanel.setDataDictionary(node);
		tellerViewDefinePanel.setDataDictionary(node);
		tellerReceiptDefinePanel.setDataDictionary(node);
		repServerDataPanel.setDataDictionary(node);
		reqServerDataPanel.setDataDictionary(node);
		trxLinkPanel.setDataDictionary(node);
		fmtPanel.setDataDictionary(node);		
	}
	public void setCommonFlowNode(XMLNode flowNode){
		trxFlowPanel.setCommonFlowNode(flowNode);
	}
	/**
	 * Creates the tabs in display order: transaction definition, data selection, view, receipt,
	 * flow, server access with nested request and reply tabs, transaction link, formats and device
	 * access. Only widgets are built here and no XML node is bound, so the listeners added below
	 * must not fire before setXMLContent.
	 */
	public TellerTrxMainPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new org.eclipse.swt.layout.FillLayout());
		TabFolder tabFolder=new TabFolder(this,SWT.NONE); 
		//------------------------------------------------
		//Transaction Defines
		//------------------------------------------------
		TabItem item_Trx_Defines=new TabItem(tabFolder,SWT.NONE);
		item_Trx_Defines.setText(Messages.getString("TellerTrxMainPanel.Transaction_Defines_1")); //$NON-NLS-1$
		Composite trx_define_Panel=new Composite(tabFolder,SWT.NONE);
		// Five columns fit the first row: code label, code text, server code label, server code
		// text and the >> button. Later rows span all five columns.
		GridLayout layout=new GridLayout();
		layout.numColumns=5;
		trx_define_Panel.setLayout(layout);
		item_Trx_Defines.setControl(trx_define_Panel);
		//----------------------------------------------
		//Transaction code input
		//----------------------------------------------
		Label label_Trx_Code=new Label(trx_define_Panel,SWT.NONE);
		label_Trx_Code.setText(Messages.getString("TellerTrxMainPanel.TransactionCode__2")); //$NON-NLS-1$
		
		trxCodeText=new Text(trx_define_Panel,SWT.BORDER);
		GridData trxCodeGridData=new GridData();
		trxCodeText.setLayoutData(trxCodeGridData);
		
		trxCodeText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// An empty field stores null rather than an empty string, so clearing the text
				// does not leave an empty trxCode value.
				if (trxCodeText.getText().length()>0)
					xmlContent.setAttrValue("trxCode",trxCodeText.getText()); //$NON-NLS-1$
				else
					xmlContent.setAttrValue("trxCode",null); //$NON-NLS-1$
			}
			
		});
		//--------------------------------------------
		//Server Trx Code input
		//--------------------------------------------
		Label serverTrxCodeLabel=new Label(trx_define_Panel,SWT.NONE);
		serverTrxCodeLabel.setText(Messages.getString("TellerTrxMainPanel.ServerTrxCode__5")); //$NON-NLS-1$
		serverTrxCodeText=new Text(trx_define_Panel,SWT.BORDER);
		serverTrxCodeText.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					// Also fires when selectServerTrxCode or setXMLContent sets the text, so both
					// routes update srvTrxCode through this listener.
					if (serverTrxCodeText.getText().length()>0)
					xmlContent.setAttrValue("srvTrxCode",serverTrxCodeText.getText()); //$NON-NLS-1$
					else
						xmlContent.setAttrValue("srvTrxCode",null); //$NON-NLS-1$
				}
				
		});
		
		Button selectButton=new Button(trx_define_Panel,SWT.NONE);
		selectButton.setText(">>"); //$NON-NLS-1$
		// Picks an MCI transaction file and may copy its data definitions; default selection does
		// nothing.
		selectButton.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				selectServerTrxCode();
				
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		//--------------------------------------------
		//Transaction name input
		//--------------------------------------------
		Label trxNameLabel=new Label(trx_define_Panel,SWT.NONE);
		trxNameLabel.setText(Messages.getString("TellerTrxMainPanel.TransactionName__8")); //$NON-NLS-1$
		trxNameText=new Text(trx_define_Panel,SWT.BORDER);
		GridData trxNameGridData=new GridData(GridData.FILL_HORIZONTAL);
		// Spans the four columns after its label so the name field takes the rest of the row; the
		// width hint gives it a starting width.
		trxNameGridData.widthHint=281;
		trxNameGridData.horizontalSpan=4;
		trxNameText.setLayoutData(trxNameGridData);
		trxNameText.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					if (trxNameText.getText().length()>0)
						xmlContent.setAttrValue("trxName",trxNameText.getText()); //$NON-NLS-1$
					else
						xmlContent.setAttrValue("trxName",null); //$NON-NLS-1$
				}
				
		});
		
		//-----------------------------------------------
		//Document input
		//-----------------------------------------------
		Label documentLabel=new Label(trx_define_Panel,SWT.NONE);
		GridData documentLabelGridData=new GridData();
		documentLabelGridData.horizontalSpan=5;
		documentLabel.setLayoutData(documentLabelGridData);
		documentLabel.setText(Messages.getString("TellerTrxMainPanel.Document__12")); //$NON-NLS-1$
		text=new Text(trx_define_Panel,SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		GridData documentGridData=new GridData(GridData.FILL_HORIZONTAL);
		documentGridData.heightHint=100;
		documentGridData.horizontalSpan=5;
		text.setLayoutData(documentGridData);
		text.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Each edit replaces the whole document text, an empty field included, unlike the
				// attribute fields, which store null when empty.
				xmlContent.setDocument(text.getText());
			}			
		});
		//-----------------------------------------------
		//Task property input
		//-----------------------------------------------
		Label taskPropertyLabel=new Label(trx_define_Panel,SWT.NONE);
		GridData taskPropertyLabelGridData=new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.GRAB_HORIZONTAL);
		taskPropertyLabelGridData.horizontalSpan=5;
		taskPropertyLabel.setText(Messages.getString("TellerTrxMainPanel.Task_property__11")); //$NON-NLS-1$
		taskPropertyLabel.setLayoutData(taskPropertyLabelGridData);
		// The task property editor sits in a vertically scrolling area that spans all five columns
		// and fills the rest of the tab; setXMLContent later fills the property panel inside it.
		final ScrolledComposite scrolledComposite=new ScrolledComposite(trx_define_Panel,SWT.V_SCROLL|SWT.BORDER);
		GridData taskPropertyScrollGridData=new GridData(GridData.FILL_BOTH);
		taskPropertyScrollGridData.horizontalSpan=5;		
		scrolledComposite.setLayoutData(taskPropertyScrollGridData);
		taskPropertyPanel=new EditorBeanPropertyPanel(scrolledComposite,SWT.BORDER);	
		scrolledComposite.setContent(taskPropertyPanel);
		//----------------------------------------------------
		//Transaction datas defines
		//----------------------------------------------------
		TabItem item_Defines_Datas=new TabItem(tabFolder,SWT.NONE);
		item_Defines_Datas.setText(Messages.getString("TellerTrxMainPanel.TransactionDatas_15")); //$NON-NLS-1$
		dataDicSelectPanel=new DataDicSelectPanel(tabFolder,true,true,SWT.NONE);
		item_Defines_Datas.setControl(dataDicSelectPanel);
		// Limits the access modes offered for data entries to these three values.
		dataDicSelectPanel.setAccessMode(new String[]{"common","session","private"});   //$NON-NLS-1$~ //$NON-NLS-2$~ //$NON-NLS-3$
		
		//----------------------------------------------------
		//View define
		//----------------------------------------------------
		TabItem viewTabItem=new TabItem(tabFolder,SWT.NONE);
		viewTabItem.setText(Messages.getString("TellerTrxMainPanel.View_Defines_16")); //$NON-NLS-1$
		tellerViewDefinePanel=new TellerViewDefinePanel(tabFolder,SWT.NONE);
		viewTabItem.setControl(tellerViewDefinePanel);
		// The view, receipt, server-data, link and format panels all get this panel as their
		// DataProvider.
		tellerViewDefinePanel.setDataProvider(this);
		//----------------------------------------------------
		//Receipt define
		//----------------------------------------------------
		TabItem receiptTabItem=new TabItem(tabFolder,SWT.NONE);
		receiptTabItem.setText(Messages.getString("TellerTrxMainPanel.Receipts_17")); //$NON-NLS-1$
		tellerReceiptDefinePanel=new TellerReceiptDefinePanel(tabFolder,SWT.NONE);
		receiptTabItem.setControl(tellerReceiptDefinePanel);
		tellerReceiptDefinePanel.setDataProvider(this);
		//----------------------------------------------------
		//Trx Flow defines
		//----------------------------------------------------
		TabItem flowTabItem=new TabItem(tabFolder,SWT.NONE);
		flowTabItem.setText(Messages.getString("TellerTrxMainPanel.Trx_Flow_define_18")); //$NON-NLS-1$
		trxFlowPanel=new TrxFlowPanel(tabFolder,SWT.NONE);
		flowTabItem.setControl(trxFlowPanel);
		//----------------------------------------------------
		//Server access defines 
		//----------------------------------------------------
		TabItem serverDataTabItem=new TabItem(tabFolder,SWT.NONE);
		serverDataTabItem.setText(Messages.getString("TellerTrxMainPanel.ServerAccess_19")); //$NON-NLS-1$
		Composite serverDataPanel=new Composite(tabFolder,SWT.NONE);
		serverDataPanel.setLayout(new FillLayout());
		serverDataTabItem.setControl(serverDataPanel);
		
		// Request and reply definitions get their own inner tab folder, and each page holds a
		// refToHead checkbox above a ServerDataPanel.
		TabFolder serverTabFolder=new TabFolder(serverDataPanel,SWT.NONE);
		
		TabItem requestTabItem=new TabItem(serverTabFolder,SWT.NONE);
		requestTabItem.setText(Messages.getString("TellerTrxMainPanel.Request_20")); //$NON-NLS-1$
		Composite sComp=new Composite(serverTabFolder,SWT.NONE);
		GridLayout reqGridLayout=new GridLayout();
		reqGridLayout.marginWidth=0;
		sComp.setLayout(reqGridLayout);
		requestTabItem.setControl(sComp);
		
		refReqHeadButton=new Button(sComp,SWT.CHECK);
		refReqHeadButton.setText(Messages.getString("TellerTrxMainPanel.Refer_to_request_Head_21")); //$NON-NLS-1$
		refReqHeadButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try{
					// Writes true or false as text. setXMLContent guarantees srvRequest exists
					// once a node is bound; any exception here is dropped, and the checkbox state
					// then goes unrecorded.
					xmlContent.getChild("srvRequest").setAttrValue("refToHead",String.valueOf(refReqHeadButton.getSelection())); //$NON-NLS-1$ //$NON-NLS-2$
				}catch(Exception ex){
					
				}
			}			
		});
		reqServerDataPanel=new ServerDataPanel(sComp,SWT.NONE);
		GridData reqServerDataGridData=new GridData(GridData.FILL_BOTH);
		reqServerDataPanel.setLayoutData(reqServerDataGridData);
		reqServerDataPanel.setDataProvider(this);
		
		TabItem replyTabItem=new TabItem(serverTabFolder,SWT.NONE);
		replyTabItem.setText(Messages.getString("TellerTrxMainPanel.Reply_26")); //$NON-NLS-1$
		Composite cComp=new Composite(serverTabFolder,SWT.NONE);
		GridLayout repGridLayout=new GridLayout();
		repGridLayout.marginWidth=0;
		cComp.setLayout(repGridLayout);
		replyTabItem.setControl(cComp);
		
		refRepHeadButton=new Button(cComp,SWT.CHECK);
		refRepHeadButton.setText(Messages.getString("TellerTrxMainPanel.Refer_to_reply_head_27")); //$NON-NLS-1$
		refRepHeadButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try{
					// Same as the request checkbox, but against the srvReply child.
					xmlContent.getChild("srvReply").setAttrValue("refToHead",String.valueOf(refRepHeadButton.getSelection()));								 //$NON-NLS-1$ //$NON-NLS-2$
				}catch(Exception ex){
					
				}
				
			}
			
		});
		repServerDataPanel=new ServerDataPanel(cComp,SWT.NONE);
		GridData repServerDataGridData=new GridData(GridData.FILL_BOTH);
		repServerDataPanel.setLayoutData(repServerDataGridData);
		repServerDataPanel.setDataProvider(this);
		//----------------------------------------------------
		//Transaction link defines 
		//----------------------------------------------------		
		TabItem transactionLinkItem=new TabItem(tabFolder,SWT.NONE);
		transactionLinkItem.setText(Messages.getString("TellerTrxMainPanel.TransactionLink_1")); //$NON-NLS-1$
		
		this.trxLinkPanel=new TransactionLinkPanel(tabFolder,SWT.NONE);
		transactionLinkItem.setControl(trxLinkPanel);
		trxLinkPanel.setDataProvider(this);
		//----------------------------------------------------
		//formats defines 
		//----------------------------------------------------
		TabItem fmtTabItem=new TabItem(tabFolder,SWT.NONE);
		fmtTabItem.setText(Messages.getString("TellerTrxMainPanel.Formats_1")); //$NON-NLS-1$
		fmtPanel=new FormatsEditPanel(tabFolder,SWT.NONE);
		fmtPanel.setDataProvider(this);		
		fmtTabItem.setControl(fmtPanel);
		//----------------------------------------------------
		//device defines 
		//----------------------------------------------------
		TabItem deviceTabItem=new TabItem(tabFolder,SWT.NONE);
		deviceTabItem.setText(Messages.getString("TellerTrxMainPanel.deviceAccess")); //$NON-NLS-1$
		// The device panel gets no DataProvider; it receives the transaction, receipt, function
		// and device definition nodes through setters instead.
		devicePanel=new TellerTrxDeviceAccessPanel(tabFolder,SWT.NONE);
		deviceTabItem.setControl(devicePanel);
		
		
	}
	/**
	 * The flow-related setters pass straight through to trxFlowPanel without keeping a copy here.
	 */
	public void setFlowEditorProfile(EditorProfile profile){
		trxFlowPanel.setFlowEditorProfile(profile);
	}
	public void setStateEditorProfile(EditorProfile profile){
		trxFlowPanel.setStateEditorProfile(profile);
	}
	public void setCommonStates(XMLNode states){
		trxFlowPanel.setCommonStates(states);
	}
	public void setCommonStateMachine(XMLNode node){
		trxFlowPanel.setCommonStateMachine(node);
	}
	public void setStateMachineEditorProfile(EditorProfile profile){
		trxFlowPanel.setStateMachineEditorProfile(profile);
	}
	/**
	 * Child widgets are disposed by the superclass; nothing extra is released here.
	 */
	public void dispose(){
		super.dispose();
		
	}
	/**
	 * Empty override lifts SWT's default check, which otherwise rejects subclasses of Composite
	 * defined outside SWT.
	 */
	protected void checkSubclass() {
		
	}
	/**
	 * Standalone harness: loads editor profiles and sample dictionary and flow files from fixed
	 * absolute paths, binds a fresh TellerClientTrx node and runs the SWT event loop. After the
	 * shell closes, it writes the edited node as XML to /view.xml. A failure while loading is
	 * printed and the window still opens.
	 */
	static public void main(String argv[]){
		Display display=new Display();
		Shell shell=new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("TellerTrxMainPanel.Data_Dictionary_Test_Frame_32")); //$NON-NLS-1$
		
		TellerTrxMainPanel test=new TellerTrxMainPanel(shell,SWT.BORDER);
		XMLNode node=new XMLNode();
		node.setNodeName("TellerClientTrx"); //$NON-NLS-1$
		
		
		try {
			String fileName="/profiles/dataDictionaryEditorProfile.xml";//$NON-NLS-1$
			XMLLoader xmlLoader=new XMLLoader();
			// Profile files need ProfileObjectMaker so they load as EditorProfile objects; the
			// dictionary and flow files below use a separate loader with XMLElementObjectMaker to
			// get XMLNode trees.
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile aDataProfile=(EditorProfile)xmlLoader.loadXMLFile(fileName);
			test.setDataDictionaryEditorProfile(aDataProfile);
			
			EditorProfile viewProfile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/viewEditorProfile.xml");  //$NON-NLS-1$
			test.setViewEditorProfile(viewProfile);
			EditorProfile receiptProfile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/receiptEditorProfile.xml");   //$NON-NLS-1$
			test.setReceiptEditorProfile(receiptProfile);
			EditorProfile flowProfile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/cltActionProfile.xml");    //$NON-NLS-1$
			test.setFlowEditorProfile(flowProfile);
			XMLLoader dictLoader=new XMLLoader();
			dictLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode dataDictNode=(XMLNode)dictLoader.loadXMLFile("/dataDictionary.xml");    //$NON-NLS-1$
			test.setDataDictionary(dataDictNode);
			XMLNode flowNode=(XMLNode)dictLoader.loadXMLFile("/clientFlow.xml");      //$NON-NLS-1$
			test.setCommonFlowNode(flowNode);
			// Binding comes last, so the context setters have already run before the node sections
			// are handed to the child panels.
			test.setXMLContent(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
		shell.open();
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
		display.dispose ();
		// The node outlives the disposed widgets, so serialising it after the loop still captures
		// every edit made in the window.
		try{
			FileWriter fw=new FileWriter("/view.xml");    //$NON-NLS-1$
			StringBuffer strBuf=new StringBuffer();
			// Starts at indent level 0 and appends the whole tree into the buffer.
			node.toXMLContent(0,strBuf);
			fw.write(strBuf.toString());
			fw.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public Vector getDatas() {
		// Relies on setXMLContent having created the datas section; elsewhere the code skips
		// children named #text, so callers may meet such nodes in the returned list too.
		XMLNode datasNode=xmlContent.getChild("datas");  //$NON-NLS-1$
		return datasNode.getChilds();
	}
	/**
	 * @param node
	 */
	public void setXMLContent(XMLNode node) {
		// Assigned first because the setText calls below fire the modify listeners, which write
		// back into xmlContent; they write the values just read, so the node keeps its content.
		this.xmlContent=node;
		// A field is filled only when its attribute exists; a missing attribute leaves the
		// widget's current text in place.
		if (node.getAttrValue("trxCode")!=null) //$NON-NLS-1$
			trxCodeText.setText(node.getAttrValue("trxCode")); //$NON-NLS-1$
		if (node.getAttrValue("trxName")!=null) //$NON-NLS-1$
			trxNameText.setText(node.getAttrValue("trxName")); //$NON-NLS-1$
		if (node.getDocument()!=null)
			text.setText(node.getDocument());
		if (node.getAttrValue("srvTrxCode")!=null) //$NON-NLS-1$
			serverTrxCodeText.setText(node.getAttrValue("srvTrxCode")); //$NON-NLS-1$
		
		//Create a task property node and TaskPropertyWrapper
		XMLNode property=node.getChild("TaskProperty"); //$NON-NLS-1$
		// Each section (TaskProperty, datas, srvRequest, srvReply, trxLinks, views, receipts,
		// formats) is fetched or, if absent, created and appended. After this method every panel
		// therefore has a node to edit, and the listeners and getDatas can rely on them. Example:
		// the bare TellerClientTrx node from main gains all eight children here.
		if (property==null){
			property=new XMLNode();
			property.setNodeName("TaskProperty"); //$NON-NLS-1$
			node.add(property);
		}
		// The wrapper pairs the stored property node with the TaskProperty element of
		// taskPropertyProfile, which therefore must be set beforehand.
		TaskPropertyWrapper wrapper=new TaskPropertyWrapper(property,
				taskPropertyProfile.getElement("TaskProperty")); //$NON-NLS-1$
		wrapper.setWrapperOwner(this);
		taskPropertyPanel.showWrapperProperties(wrapper);
		
		
		XMLNode datas=node.getChild("datas");  //$NON-NLS-1$
		if (datas==null){
			datas=new XMLNode();
			datas.setNodeName("datas");    //$NON-NLS-1$
			node.add(datas);
		}
		this.dataDicSelectPanel.setDataXMLNode(datas);
		// The flow and device panels get the whole transaction node rather than one section.
		this.trxFlowPanel.setTrxNode(node);
		this.devicePanel.setTellerTrxNode(node);
		XMLNode srvReq=node.getChild("srvRequest");   //$NON-NLS-1$
		if (srvReq==null){
			srvReq=new XMLNode();
			srvReq.setNodeName("srvRequest"); //$NON-NLS-1$
			node.add(srvReq);
		}
		this.reqServerDataPanel.setDataNode(srvReq);
		// Only an exact "true" ticks the box; a missing attribute or any other value leaves the
		// checkbox as it was.
		if ("true".equals(srvReq.getAttrValue("refToHead"))) //$NON-NLS-1$ //$NON-NLS-2$
			refReqHeadButton.setSelection(true);
		XMLNode srvRep=node.getChild("srvReply");   //$NON-NLS-1$
		if (srvRep==null){
			srvRep=new XMLNode();
			srvRep.setNodeName("srvReply");   //$NON-NLS-1$
			node.add(srvRep);
		}
		if ("true".equals(srvRep.getAttrValue("refToHead"))) //$NON-NLS-1$ //$NON-NLS-2$
			refRepHeadButton.setSelection(true);
		//Transaction link page
		XMLNode trxLinksNode=node.getChild("trxLinks"); //$NON-NLS-1$
		if (trxLinksNode==null){
			trxLinksNode=new XMLNode();
			trxLinksNode.setNodeName("trxLinks");//$NON-NLS-1$
			node.add(trxLinksNode);
		}
		this.trxLinkPanel.setXMLContent(trxLinksNode);
		
		
		this.repServerDataPanel.setDataNode(srvRep);
		
		XMLNode views=node.getChild("views");		    //$NON-NLS-1$
		if (views==null){
			views=new XMLNode();
			views.setNodeName("views");    //$NON-NLS-1$
			node.add(views);
		}
		this.tellerViewDefinePanel.setXMLContent(views);
		
		
		XMLNode receipts=node.getChild("receipts");   //$NON-NLS-1$
		if (receipts==null){
			receipts=new XMLNode();
			receipts.setNodeName("receipts");      //$NON-NLS-1$
			node.add(receipts);
		}
		this.tellerReceiptDefinePanel.setXMLContent(receipts);
		// The receipt editor and the device panel share the same receipts node.
		this.devicePanel.setReceiptDefNode(receipts);
		// Reads through xmlContent, which is the same node as the parameter because it was
		// assigned at the start.
		XMLNode fmtsNode=xmlContent.getChild("formats");  //$NON-NLS-1$
		if (fmtsNode==null){
			fmtsNode=new XMLNode();
			fmtsNode.setNodeName("formats");   //$NON-NLS-1$
			xmlContent.add(fmtsNode);
		}
		this.fmtPanel.setFormatSettings(fmtsNode);
	}
	/**
	 * Kept for reportProblem and passed on only to the view and receipt panels.
	 */
	public void setProblemReporter(BuildProblemReporter reporter){
		this.reporter=reporter;
		this.tellerViewDefinePanel.setProblemReporter(reporter);
		this.tellerReceiptDefinePanel.setProblemReporter(reporter);
	}
	/**
	 * Forwards to the reporter when one is set; otherwise it prints a line such as
	 * [2]msg:location, leaving out the file name and exception.
	 */
	public void reportProblem(int type,String msg,String location,String fileName,Exception e){
		if (this.reporter!=null)
			this.reporter.reportProblem(type,msg,location,fileName,e);
		else{
			System.out.println("["+type+"]"+msg+":"+location);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	/**
	 * @param node The patternNode to set.
	 */
	public void setPatternNode(XMLNode node) {
		this.patternNode = node;
		this.tellerViewDefinePanel.setPatternNode(node);
		this.tellerReceiptDefinePanel.setPatternNode(node);
		
	}
	public void setFunctionNode(XMLNode node){
		// Kept for getFunctionNode and pushed to the view, receipt and device panels.
		this.functionNode=node;
		this.tellerViewDefinePanel.setFunctionNode(node);
		this.tellerReceiptDefinePanel.setFunctionNode(node);
		this.devicePanel.setFunctionNode(node);
	}
	public XMLNode getFunctionNode(){
		return functionNode;
	}
	public void setFunctionProfile(EditorProfile profile){
		this.functionProfile=profile;
		this.tellerReceiptDefinePanel.setFunctionProfile(profile);
		this.tellerViewDefinePanel.setFunctionProfile(profile);
		this.devicePanel.setFunctionProfile(profile);
	}
	public void setMSRDefNode(XMLNode node){
		this.devicePanel.setMsrDefNode(node);
	}
	public void setPassbookDefNode(XMLNode node){
		this.devicePanel.setPassbookDefNode(node);
	}
	public EditorProfile getFunctionProfile(){
		return functionProfile;
	}
	/**
	 * @param profile
	 */
	public void setPatternProfile(EditorProfile profile) {		
		// The profile is only forwarded; unlike the function profile, it is not kept in a field.
		this.tellerReceiptDefinePanel.setPatternProfile(profile);
		this.tellerViewDefinePanel.setPatternProfile(profile);
	}
	public void setTaskPropertyProfile(EditorProfile profile){
		// Only stored; it takes effect at the next setXMLContent, which builds the property
		// wrapper from it.
		this.taskPropertyProfile=profile;		
	}
	public void setTaskNode(XMLNode node){
		// Kept in a field, but only the view panel receives it.
		this.taskNode=node;
		this.tellerViewDefinePanel.setTaskNode(node);
	}
	/**
	 * @param path
	 */
	public void setRootPath(String path) {
		this.rootPath=path;
		this.trxLinkPanel.setRootPath(path);
		this.tellerViewDefinePanel.setRootPath(path);
		this.tellerReceiptDefinePanel.setRootPath(path);
		
	}
	/**
	 * Opens a file dialog on *.mtx files under rootPath/designFiles/MCITrxs, or
	 * ./designFiles/MCITrxs when rootPath is null, then asks whether to copy the server data
	 * definitions. Cancelling the dialog returns at once.
	 */
	private void selectServerTrxCode(){
		
		String opName=null;
		final String[] extensions={"*.mtx"};    //$NON-NLS-1$
		FileDialog fileDialog=new FileDialog(getShell(),SWT.OPEN);
		System.out.println("RootPath:"+this.rootPath);   //$NON-NLS-1$
		if (this.rootPath!=null){
			fileDialog.setFilterPath(rootPath+"/designFiles/MCITrxs");    //$NON-NLS-1$
		}else{
			fileDialog.setFilterPath("./designFiles/MCITrxs");   //$NON-NLS-1$
		}
		fileDialog.setFilterExtensions(extensions);
		String fileName=fileDialog.open();
		if (fileName==null) return;
		// The question comes before the file is parsed, so a yes answer still ends early if the
		// file turns out invalid.
		boolean copySrvData=MessageDialog.openConfirm(this.getShell(),"Be sure",Messages.getString("TellerTrxMainPanel.Do_you_want_to_copy_the_server_TrxData_define_to_this_trx__5")); //$NON-NLS-1$
		try{
			XMLElementObjectMaker maker=new XMLElementObjectMaker();
			XMLLoader loader=new XMLLoader();
			loader.addObjectMaker(maker);
			// Any load or parse exception falls to the catch below and is shown in an error
			// dialog.
			XMLNode aNode=(XMLNode)loader.loadXMLFile(fileName);
			if (aNode==null){
				MessageDialog.openError(this.getShell(),"Error","Invalide MCI Transaction define file!");    //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			String trxCode=aNode.getAttrValue("trxCode");    //$NON-NLS-1$
			if (trxCode==null){
				MessageDialog.openError(this.getShell(),"Error","Invalide MCI Transaction define file [trxCode] not defined!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// Setting the text fires its modify listener, which stores the code as srvTrxCode in
			// the bound node.
			this.serverTrxCodeText.setText(trxCode);
			if ( copySrvData==false) return;
			//如果需要拷贝服务数据定义
			XMLNode datas=xmlContent.getChild("datas");      //$NON-NLS-1$
			// The target datas section is created if missing, so a copy also works on a node that
			// has no data list yet.
			if (datas==null){
				datas=new XMLNode();
				datas.setNodeName("datas");  //$NON-NLS-1$
				xmlContent.add(datas);
			
			}
			XMLNode srvDatas=aNode.getChild("datas");       //$NON-NLS-1$
			if (srvDatas==null){
				MessageDialog.openError(this.getShell(),"Error","Invalide MCI Transaction define file [datas] not defined!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// Each non-text child of the source datas is appended as a clone unless a child with
			// the same refId already exists. Example: source refIds A, B, B with existing A give
			// one new B, because the inner loop rereads the growing list and the second B matches
			// the first. A source child with no refId is always added.
			for (int i=0;i<srvDatas.getChilds().size();i++){
				XMLNode refNode=(XMLNode)srvDatas.getChilds().elementAt(i);
				if ("#text".equals(refNode.getNodeName())) continue;    //$NON-NLS-1$
				String refId=refNode.getAttrValue("refId");       //$NON-NLS-1$
				//遍历当前列表，看原来是否包含相同的值
				boolean isDuplicate=false;
				for (int k=0;k<datas.getChilds().size();k++){
					XMLNode node=(XMLNode)datas.getChilds().elementAt(k);
					if ("#text".equals(node.getNodeName())) continue;         //$NON-NLS-1$
					String refId1=node.getAttrValue("refId");      //$NON-NLS-1$
					if (refId!=null && refId.equals(refId1)){
						isDuplicate=true;
						break;
					}
				}//--for the exist refs
				if (!isDuplicate){
					// The clone, not the source child, is added to this transaction's list.
					XMLNode rNode=(XMLNode)refNode.clone();
					datas.add(rNode);
				}
				
			}
			// Hands the updated node to the selection panel again so it receives the appended
			// entries.
			this.dataDicSelectPanel.setDataXMLNode(datas);
		}catch(Exception ex){
			MessageDialog.openError(this.getShell(),"Error",ex.toString()); //$NON-NLS-1$
			return;
		}
		
	}
	/**
	 * The source editor is focused!
	 */
	public void editorFocusGained() {
		// Only the flow panel is notified.
		this.trxFlowPanel.editorFocusGained();
	}
	/**
	 * @param node
	 */
	public void setPkgTypeXMLNode(XMLNode node) {
		this.fmtPanel.setPkgTypeXMLNode(node);
		
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getDataDictionary()
	 */
	public XMLNode getDataDictionary() {
		return this.dataDictionary;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getDataEditorProfile()
	 */
	public EditorProfile getDataEditorProfile() {
		return dataProfile;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getCommonServiceNode()
	 */
	public XMLNode getCommonServiceNode() {
		// This editor supplies no common service node, extern resource or data type definitions;
		// those getters return null.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getSelfDefineNode()
	 */
	public XMLNode getSelfDefineNode() {
		// The self-defined node is the whole bound transaction node.
		return xmlContent;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getExternResource()
	 */
	public XMLNode getExternResource() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getDataType()
	 */
	public XMLNode getDataType() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getDataTypeDef()
	 */
	public XMLNode getDataTypeDef() {
		return null;
	}
	public XMLNode getChannelSettings() {
		return channelSettings;
	}
	public void setChannelSettings(XMLNode channelSettings) {
		// Stored for getChannelSettings only; no child panel receives it here.
		this.channelSettings = channelSettings;
	}
}
