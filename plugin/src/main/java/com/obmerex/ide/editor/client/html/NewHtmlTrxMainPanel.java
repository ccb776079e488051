/*
 * Builds the editor for an HTML transaction definition as a three-tab SWT panel. The first tab
 * edits the transaction code, name and document text, plus the lists of referenced server
 * operations and JSP files; the second hosts a JSP definition panel and the third a visual flow
 * panel. Every edit writes straight into the XMLNode given to setXMLContent, mostly into its
 * "jsps" child, which holds the references and is shared with both child panels. Callers build the
 * panel, then pass in the root path, profiles, dictionary and content through setters that mostly
 * forward to the child panels. The add and delete buttons keep each list and the jsps node in
 * step, and opening the flow tab pushes the current jsps node to the flow panel.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel;
import com.obmerex.ide.editor.visualhtml.XMLToHtmlConvertor;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Every field is filled in the constructor, so the forwarding setters work in any order after
 * construction; the add and delete handlers and the flow tab dereference xmlContent, so they need
 * setXMLContent to have run first.
 */
public class NewHtmlTrxMainPanel extends Composite {

	/**
	 * In both lists the item text is the reference name, and setData stores the matching XMLNode
	 * under that same text as key, which is how the delete handlers find the node to remove.
	 */
	private List refJSPList;          // 引用JSP文件列表
	private List refSrvOpList;        // 引用的后台业务配置文件
	private Text documentText;        // 文档
	private Text trxNameText;         // 交易名称
	private Text trxCodeText;         // 交易号
	private NewHTMLJSPDefinePanel  jspDefinePanel;   // JSP文件配置面板

	private HtmlFlowFramePanel visualFlowPanel;

	private String rootPath;         // 项目工作路径
	// 数据字典文件和数据字典编辑配置文件
	private XMLNode dataDictionary;
	/**
	 * Root node of the transaction being edited; it is null until setXMLContent runs, and the text
	 * listeners skip writing while it is null.
	 */
	private XMLNode xmlContent;
	private EditorProfile dataProfile;

	private XMLNode jsFunctionNode;  // 相关页面的JS函数定义

	private BuildProblemReporter reporter;

	// 外部引用资源清单(Web资源)
	private XMLNode externResourceNode;

	/**
	 * Kept for the file dialogs' start folders and for turning chosen paths into project-relative
	 * ones; also forwarded to the JSP panel.
	 */
	public void setRootPath(String path) {
		rootPath = path;
		jspDefinePanel.setRootPath(path);
	}

	public void setJSFunctionNode(XMLNode node) {
		jsFunctionNode = node;
		jspDefinePanel.setJSFunctionNode(node);
	}

	public XMLNode getJSFunctionNode(){
		return jsFunctionNode;
	}

	/**
	 * xmlContent is assigned before the text fields are filled, so the modify listeners fire and
	 * write the same values back into the node instead of being skipped.
	 */
	public void setXMLContent(XMLNode node) {
		xmlContent = node;
		XMLNode jspsNode = node.getChild("jsps");

		String trxName = node.getAttrValue("trxName");
		String trxCode = node.getAttrValue("trxCode");
		String document = node.getDocument();

		if ( trxName != null ) trxNameText.setText(trxName);
		if ( trxCode != null ) trxCodeText.setText(trxCode);
		if ( document != null ) documentText.setText(document);

		// A missing jsps child is created and attached, so later add, delete and tab-switch code
		// can rely on getChild("jsps") returning a node; a new one starts at 0,0 with size 900 by
		// 600.
		if ( jspsNode == null ) {
		    jspsNode = new XMLNode();
		    jspsNode.setNodeName("jsps");
		    node.add(jspsNode);

		    jspsNode.setAttrValue("x" , "0");
		    jspsNode.setAttrValue("y" , "0");
		    jspsNode.setAttrValue("width" , "900");
		    jspsNode.setAttrValue("height" , "600");
		}
		// The JSP panel gets the jsps node only once it exists, whether it was loaded or newly
		// made.
		jspDefinePanel.setXMLContent(jspsNode);

		// Only refSrvOp and refJsp children become list entries; other children are left to the
		// child panels. Each entry's text is its name attribute, and the node is stored under that
		// text.
		Vector childs = jspsNode.getChilds();
		if ( childs == null )
		    return;
		for ( int i = 0 ; i < childs.size() ; i++ ) {
		    XMLNode aNode = (XMLNode)childs.elementAt(i);
		    String nodeName = aNode.getNodeName();
		    if ( "refSrvOp".equals(nodeName) ) {
		        String opName = aNode.getAttrValue("name");
		        refSrvOpList.add(opName);
		        refSrvOpList.setData(opName,aNode);
		    } else if ( "refJsp".equals(nodeName) ) {
		        String jspName = aNode.getAttrValue("name");
		        refJSPList.add(jspName);
		        refJSPList.setData(jspName,aNode);
		    }

		}		 
	}


	/**
	 * 设置数据字典编辑配置文件
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		dataProfile = profile;
		jspDefinePanel.setDataDictionaryEditorProfile(profile);
		visualFlowPanel.setDataEditorProfile(profile);
	}

	/*
	 * 设置JSP流程的配置
	 */
	public void setFunctionProfile(EditorProfile profile){
		visualFlowPanel.setFunctionProfile(profile);
	}

	public void setFunctionXMLNode(XMLNode node){
		visualFlowPanel.setFunctionNode(node);
	}

	/**
	 * 设置JSP模板
	 * @param node
	 */
	public void setPatternNode(XMLNode node){
		jspDefinePanel.setPatternNode(node);
	}

	public void setPatternProfile(EditorProfile profile) {
		jspDefinePanel.setPatternProfile(profile);
	}

	public void setJSPFileEditorProfile(EditorProfile profile) {
		this.jspDefinePanel.setJSPFileEditorProfile(profile);
	}

	public void setHtmlFlowEditorProfile(EditorProfile profile){
		visualFlowPanel.setEditorProfile(profile);      // 可视化HTML流程编辑面板
	}

	/**
	 * The same dictionary node is shared by the JSP panel and the flow panel.
	 */
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
		// 设置数据定义Node
		jspDefinePanel.setDataDictionary(node);
		visualFlowPanel.setDataDictionary(node);
	}



	/**
	 * Constructor for NewHtmlTrxMainPanel.
	 * @param parent
	 * @param style
	 */
	public NewHtmlTrxMainPanel(Composite parent, int style) {
		super(parent, style);

		// FillLayout makes the tab folder occupy the whole composite.
		this.setLayout(new FillLayout());

		// Tabs are added in the order detail (index 0), JSP definition (1) and flow map (2);
		// tabItemChanged relies on index 2 being the flow map.
		final TabFolder tabFolder = new TabFolder(this,SWT.NULL);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				tabItemChanged(tabFolder.getSelectionIndex());
			}
		});
		tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// 交易基本信息定义Tab Item
		TabItem trxDetailTab = new TabItem(tabFolder,SWT.NULL);
		trxDetailTab.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$

		Composite trxDetailComposite = new Composite(tabFolder,SWT.NULL);

		GridLayout trxDetailLayout = new GridLayout();
		// Four columns: the first row holds code label, code field, name label and name field;
		// later rows use two-column spans so the server-operation controls sit on the left and the
		// JSP controls on the right.
		trxDetailLayout.numColumns = 4;
		trxDetailComposite.setLayout(trxDetailLayout);

		trxDetailTab.setControl(trxDetailComposite);

		Label trxCodeLabel = new Label(trxDetailComposite,SWT.NULL);
		trxCodeLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxCode__19")); //$NON-NLS-1$

		trxCodeText = new Text(trxDetailComposite,SWT.BORDER);

		GridData trxCodeData = new GridData();
		trxCodeData.widthHint = 110;
		trxCodeText.setLayoutData(trxCodeData);
		// Cleared text sets the trxCode attribute to null instead of an empty string, so a blank
		// field leaves no empty code in the node.
		trxCodeText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if ( xmlContent == null ) return;
				if ( trxCodeText.getText().length() > 0 )
					xmlContent.setAttrValue("trxCode",trxCodeText.getText());
				else
					xmlContent.setAttrValue("trxCode",null);         
			}
		});

		Label trxNameLabel = new Label(trxDetailComposite,SWT.NULL);
		trxNameLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxName__22")); //$NON-NLS-1$

		trxNameText = new Text(trxDetailComposite,SWT.BORDER);

		GridData trxNameData = new GridData();
		trxNameData.widthHint = 154;
		trxNameText.setLayoutData(trxNameData);
		// Same rule as the code field, applied to trxName.
		trxNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if ( xmlContent == null ) return;
				if ( trxNameText.getText().length() > 0 )
					xmlContent.setAttrValue("trxName",trxNameText.getText());
				else
					xmlContent.setAttrValue("trxName",null);         
			}
		});

		Label srvOpLabel = new Label(trxDetailComposite,SWT.NULL);
		GridData srvOpLabelData = new GridData();
		srvOpLabelData.horizontalSpan = 2;
		srvOpLabel.setLayoutData(srvOpLabelData);
		srvOpLabel.setText(Messages.getString("HtmlTrxMainPanel.Server_Transaction_reference_23")); //$NON-NLS-1$

		Label jspLabel = new Label(trxDetailComposite,SWT.NULL);
		GridData jspLabelData = new GridData();
		jspLabelData.horizontalSpan = 2;
		jspLabel.setLayoutData(jspLabelData);
		jspLabel.setText(Messages.getString("HtmlTrxMainPanel.JSPFile_reference_24")); //$NON-NLS-1$

		// Created without SWT.MULTI, so at most one item is selected; the delete handlers read
		// only the first selection.
		refSrvOpList = new List(trxDetailComposite,SWT.BORDER);
		GridData refSrvOpListData = new GridData(GridData.FILL_HORIZONTAL);
		refSrvOpListData.heightHint = 160;
		refSrvOpListData.horizontalSpan = 2;
		refSrvOpList.setLayoutData(refSrvOpListData);

		refJSPList = new List(trxDetailComposite,SWT.BORDER);
		GridData refJSPListData = new GridData(GridData.FILL_HORIZONTAL);
		refJSPListData.heightHint = 160;
		refJSPListData.horizontalSpan = 2;
		refJSPList.setLayoutData(refJSPListData);

		Composite srvOpButtonComposite = new Composite(trxDetailComposite,SWT.NULL);
		GridData srvOpButtonCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		srvOpButtonCompositeData.horizontalSpan = 2;
		srvOpButtonComposite.setLayoutData(srvOpButtonCompositeData);

		GridLayout srvOpButtonLayout = new GridLayout();
		srvOpButtonLayout.numColumns = 4;
		srvOpButtonComposite.setLayout(srvOpButtonLayout);

		Button srvOpAddButton = new Button(srvOpButtonComposite,SWT.NULL);
		srvOpAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				addRefSrvOperation();
			}
		});

		GridData srvOpAddData = new GridData();
		srvOpAddData.widthHint = 80;
		srvOpAddButton.setLayoutData(srvOpAddData);

		srvOpAddButton.setText(Messages.getString("HtmlTrxMainPanel.Add_25")); //$NON-NLS-1$

		Button srvOpDeleteButton = new Button(srvOpButtonComposite,SWT.NULL);
		srvOpDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				deleteRefSrvOperation();
			}
		});

		GridData srvOpDeleteData = new GridData();
		srvOpDeleteData.widthHint = 80;
		srvOpDeleteButton.setLayoutData(srvOpDeleteData);

		srvOpDeleteButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_26")); //$NON-NLS-1$

		Composite jspButtonComposite = new Composite(trxDetailComposite,SWT.NULL);
		GridData jspButtonCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		jspButtonCompositeData.horizontalSpan = 2;
		jspButtonComposite.setLayoutData(jspButtonCompositeData);

		GridLayout jspButtonLayout = new GridLayout();
		jspButtonLayout.numColumns = 4;
		jspButtonComposite.setLayout(jspButtonLayout);

		Button jspAddButton = new Button(jspButtonComposite,SWT.NULL);
		jspAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				addRefJSPFile();
			}
		});

		GridData jspAddData = new GridData();
		jspAddData.widthHint = 80;
		jspAddButton.setLayoutData(jspAddData);

		jspAddButton.setText(Messages.getString("HtmlTrxMainPanel.Add_27")); //$NON-NLS-1$

		Button jspDeleteButton = new Button(jspButtonComposite,SWT.NULL);
		jspDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				deleteRefJSPFile();
			}
		});

		GridData jspDeleteData = new GridData();
		jspDeleteData.widthHint = 80;
		jspDeleteButton.setLayoutData(jspDeleteData);

		jspDeleteButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_28")); //$NON-NLS-1$

		Label documentLabel = new Label(trxDetailComposite,SWT.NULL);
		GridData documentLabelData = new GridData();
		documentLabelData.horizontalSpan = 4;
		documentLabel.setLayoutData(documentLabelData);
		documentLabel.setText(Messages.getString("HtmlTrxMainPanel.Document__29")); //$NON-NLS-1$

		documentText = new Text(trxDetailComposite,SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		GridData documentTextData = new GridData(GridData.FILL_BOTH);
		documentTextData.horizontalSpan = 4;

		documentText.setLayoutData(documentTextData);
		// Each change copies the whole text into the node's document; unlike the code and name
		// fields, empty text is stored as it is.
		documentText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if ( xmlContent == null ) return;
				xmlContent.setDocument(documentText.getText());
			}
		});

		// JSP文件定义Tab
		TabItem jspDefineTab = new TabItem(tabFolder,SWT.NULL);
		jspDefineTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30")); //$NON-NLS-1$

		// JSP文件配置页面
		jspDefinePanel = new NewHTMLJSPDefinePanel(tabFolder, SWT.NULL);
		jspDefineTab.setControl(jspDefinePanel);

		TabItem flowMapTab = new TabItem(tabFolder,SWT.NULL);
		flowMapTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31")); //$NON-NLS-1$

		visualFlowPanel = new HtmlFlowFramePanel(tabFolder,SWT.NULL);
		flowMapTab.setControl(visualFlowPanel);
	}

	public void dispose(){
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * 用于测试和调试的主程序功能
	 * @param argv
	 */
	public static void main(String[] argv) {
		// Standalone harness: loads profiles and content from fixed resource paths, shows the
		// panel, and after the window closes writes the edited node and generated files to the
		// working directory.
		Display display = new Display();
		Shell shell = new Shell(display);

		shell.setLayout(new FillLayout());

		shell.setText(Messages.getString("HtmlTrxMainPanel.HTML_Trx_define_Frame_32")); //$NON-NLS-1$

		NewHtmlTrxMainPanel test = new NewHtmlTrxMainPanel(shell,SWT.BORDER);

		// Declared outside the try so the output step after the event loop can reach it; if
		// loading fails it stays null, and the output step throws into its own catch, which prints
		// the trace.
		XMLNode xmlContent = null;
		// 设置编辑配置
		try {
			String fileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$
			XMLLoader xmlLoader = new XMLLoader();
			ProfileObjectMaker maker = new ProfileObjectMaker();
			// This loader, with the profile maker, reads all three editor profiles; a second
			// loader with the element maker reads plain XML nodes.
			xmlLoader.addObjectMaker(maker);

			EditorProfile aDataProfile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
			test.setDataDictionaryEditorProfile(aDataProfile);

			EditorProfile jspProfile = (EditorProfile)xmlLoader.loadXMLFile("/profiles/htmlEditorProfile.xml"); //$NON-NLS-1$
			test.setJSPFileEditorProfile(jspProfile);

			EditorProfile htmlFlowProfile = (EditorProfile)xmlLoader.loadXMLFile("/profiles/htmlFlowProfile.xml"); //$NON-NLS-1$
			test.setHtmlFlowEditorProfile(htmlFlowProfile);

			XMLLoader nodeLoader = new XMLLoader();
			XMLElementObjectMaker nodeMaker = new XMLElementObjectMaker();
			nodeLoader.addObjectMaker(nodeMaker);

			XMLNode node = (XMLNode)nodeLoader.loadXMLFile("/dataDictionary.xml"); //$NON-NLS-1$
			test.setDataDictionary(node);


			xmlContent = (XMLNode)nodeLoader.loadXMLFile("/htmlTrx.htx"); //$NON-NLS-1$
			test.setXMLContent(xmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		shell.open();
		// Standard SWT event loop; it returns only once the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();

		// 将编辑内容写入文件
		try {
			// Runs after the event loop, so the saved file captures every edit made in the window.
			StringBuffer buffer = new StringBuffer();
			xmlContent.toXMLContent(0,buffer);

			FileWriter fileWriter = new FileWriter("newHtmlTrx.htx"); //$NON-NLS-1$
			fileWriter.write(buffer.toString());
			fileWriter.close();

			// 生成HTML文件测试
			XMLNode transNode = new XMLNode();
			transNode.setNodeName("transitions"); //$NON-NLS-1$
			String trxCode = xmlContent.getAttrValue("trxCode"); //$NON-NLS-1$
			// 取一级子节点信息
			XMLNode node = xmlContent.getChild("jsps"); //$NON-NLS-1$
			for ( int i = 0 ; i < node.getChilds().size() ; i++ ) {
				XMLNode jspNode = (XMLNode)node.getChilds().elementAt(i);
				if ( jspNode.getNodeName().equals("refSrvOp") ) { //$NON-NLS-1$
					transNode.add(jspNode);
				} else if ( jspNode.getNodeName().equals("jsp") ) { //$NON-NLS-1$

					XMLToHtmlConvertor convertor = new XMLToHtmlConvertor();
					convertor.setClientOpId(trxCode);
					String htmlContent = convertor.convertXMLNodeToHtml(jspNode);

					// 写入给定的文件名称
					String fileName = jspNode.getAttrValue("name"); //$NON-NLS-1$
					FileWriter htmlWriter = new FileWriter(fileName);
					htmlWriter.write(htmlContent);
					htmlWriter.close();
				}
			}

			StringBuffer transBuffer = new StringBuffer();
			transNode.toXMLContent(0,transBuffer);

			// Example: trxCode "T001" gives the file T001.xml holding the transitions node.
			FileWriter transWriter = new FileWriter(trxCode+".xml"); //$NON-NLS-1$
			transWriter.write(transBuffer.toString());
			transWriter.close();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * The jsps node is pushed each time the flow tab is selected, so the flow panel sees
	 * references added on the first tab. Without content, getChild is called on null, and the
	 * catch prints the trace.
	 */
	final void tabItemChanged(int dstIdx) {
		try {
			if ( dstIdx == 2 ) { // 切换到JMajs流处理流程编辑面板
				XMLNode jspsNode = xmlContent.getChild("jsps"); //$NON-NLS-1$
				visualFlowPanel.setXMLContent(jspsNode);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * 引用业务操作文件定义
	 */
	final void addRefSrvOperation() {
		// Steps: pick a .mtx file, load it and read trxCode, derive the operation name, reject
		// duplicates, make the path project-relative, then add to jsps and the list. Each failure
		// returns before either is changed, so the two stay in step.
		String opName = null;

		// 选择业务操作文件
		String[] extensions = new String[] {"*.mtx"}; //$NON-NLS-1$
		FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN);

		System.out.println("RootPath:" + rootPath); //$NON-NLS-1$
		// With no root path the dialog starts from a folder relative to the process's working
		// directory.
		if ( rootPath != null )
			fileDialog.setFilterPath(rootPath+"/designFiles/MCITrxs"); //$NON-NLS-1$
		else
			fileDialog.setFilterPath("./designFiles/MCITrxs");    		 //$NON-NLS-1$

		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		if ( fileName == null )
			return;

		try {
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader loader = new XMLLoader();

			loader.addObjectMaker(maker);

			// A null result and a thrown exception both end in the same error dialog.
			XMLNode aNode = (XMLNode)loader.loadXMLFile(fileName);
			if ( aNode == null ) {
				MessageDialog.openError(getShell(),"Error","Invalide MCI Transaction define file!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			String trxCode = aNode.getAttrValue("trxCode"); //$NON-NLS-1$
			if ( trxCode == null ) {
				MessageDialog.openError(getShell(),"Error","Invalide MCI Transaction define file [trxCode] not defined!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			// Example: trxCode "T001" gives the operation name "T001SrvOp", which becomes both the
			// list text and the data key.
			opName = trxCode + "SrvOp"; //$NON-NLS-1$

		} catch (Exception e) {
			MessageDialog.openError(getShell(),"Error","Invalide MCI Transaction define file!"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// A null or empty opName drops the add without a message.
		if ( opName == null || opName.length() == 0 )
			return;

		// A name that matches an existing item returns silently, so each operation is referenced
		// once; this check runs before the path check.
		for ( int i = 0 ; i < refSrvOpList.getItemCount() ; i++ ) {
			if ( opName.equals(refSrvOpList.getItem(i)) )
				return;
		}

		XMLNode refOpNode = new XMLNode();
		refOpNode.setNodeName("refSrvOp"); //$NON-NLS-1$
		refOpNode.setAttrValue("name",opName); //$NON-NLS-1$

		// Backslashes become slashes so the path uses the separator that checkPath tests for.
		fileName = fileName.replace('\\','/');

		// 将绝对路径修改成相对于项目路径 如：/designFiles/MCITrxs/TrxTemplate.mtx 
		String relPath = rootPath;
		// A null root path also rejects the file, since no relative path could be formed.
		if ( relPath == null || !checkPath(relPath,fileName) ){
			MessageDialog.openError(getShell(),"Error","Please select the MCI Trx file from project's workspace path!");
			return;
		}

		// 取相对路径
		refOpNode.setAttrValue("fileName", fileName.substring(rootPath.length())); //$NON-NLS-1$

		XMLNode jspsNode = xmlContent.getChild("jsps"); //$NON-NLS-1$
		jspsNode.add(refOpNode);

		refSrvOpList.add(opName);
		refSrvOpList.setData(opName,refOpNode);
	}

	/**
	 * Removes the selected reference from both the jsps node and the list, finding the node
	 * through the item text used as data key.
	 */
	final void deleteRefSrvOperation() {
		String opNames[] = refSrvOpList.getSelection();
		if ( opNames.length == 0 )
			return;
		XMLNode refOpNode = (XMLNode)refSrvOpList.getData(opNames[0]);
		XMLNode jspsNode = xmlContent.getChild("jsps"); //$NON-NLS-1$
		jspsNode.remove(refOpNode);

		refSrvOpList.remove(opNames[0]);
	}

	final void addRefJSPFile() {

		String[] extensions = new String[] {"*.jsp"}; //$NON-NLS-1$
		FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN);

		System.out.println("RootPath:" + rootPath); //$NON-NLS-1$
		if ( rootPath != null )
			// JSP默认文件夹WebContent
			fileDialog.setFilterPath(rootPath+"/WebContent"); //$NON-NLS-1$
		else
			fileDialog.setFilterPath("./WebContent");    		 //$NON-NLS-1$

		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		if ( fileName == null )
			return;

		// 严格限制选择文件的路径
		fileName = fileName.replace('\\', '/');
		// relPath ends in a slash, so checkPath accepts any file below WebContent and the
		// substring below drops that slash as well.
		String relPath = rootPath + "/WebContent/"; //$NON-NLS-1$
		if ( !checkPath(relPath,fileName) ){
			MessageDialog.openError(getShell(),"Error","Please select the JSP file from project's workspace path!");
			return;
		}

		// Example: root "C:/ws/prj" and file "C:/ws/prj/WebContent/pages/a.jsp" give jspName
		// "pages/a.jsp"; a file name equal to relPath gives an empty name, which returns below
		// without a message.
		String jspName =fileName.substring(relPath.length());

		if ( jspName.length() == 0 )
			return;

		for ( int i = 0 ; i < refJSPList.getItemCount() ; i++ ) {
			if ( jspName.equals(refJSPList.getItem(i)) )
				return;
		}

		// Unlike server references, a JSP reference stores only its name relative to WebContent,
		// with no fileName attribute.
		XMLNode refJspNode = new XMLNode();
		refJspNode.setNodeName("refJsp"); //$NON-NLS-1$
		refJspNode.setAttrValue("name",jspName); //$NON-NLS-1$

		XMLNode jspsNode = xmlContent.getChild("jsps"); //$NON-NLS-1$
		jspsNode.add(refJspNode);

		refJSPList.add(jspName);
		refJSPList.setData(jspName,refJspNode);
	}

	/**
	 * Mirrors deleteRefSrvOperation: the node found under the selected item's text leaves jsps,
	 * then the item leaves the list.
	 */
	final void deleteRefJSPFile(){
		String jspNames[] = refJSPList.getSelection();
		if ( jspNames.length == 0 )
			return;
		XMLNode refJspNode = (XMLNode)refJSPList.getData(jspNames[0]);
		XMLNode jspsNode = xmlContent.getChild("jsps"); //$NON-NLS-1$
		jspsNode.remove(refJspNode);
		refJSPList.remove(jspNames[0]);
	}

	/**
	 * 设置错误的报告输出对象
	 */
	public void setProblemReporter(BuildProblemReporter repoter){
		this.reporter = repoter;
	}

	/**
	 * Without a reporter only type, message and location are printed, and fileName and the
	 * exception are dropped; for example type 2, msg "x" and location "y" print "[2]x:y".
	 */
	public void reportProblem(int type,String msg,
			String location,String fileName,Exception e) {

		if ( reporter != null )
			reporter.reportProblem(type,msg,location,fileName,e);
		else
			System.out.println("["+type+"]"+msg + ":" + location); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * 设置项目
	 */
	public void setProject(IProject prj) {
		jspDefinePanel.setProject(prj);
	}

	/**
	 * 判断文件路径和给定的路径比较.文件路径或者项目路径
	 * @param rootPath
	 * @param fileName
	 * @return
	 */
	private boolean checkPath(String rootPath, String fileName) {
		// Returns true when fileName starts with rootPath and the match ends at a path separator. If
		// rootPath contains a colon, its first character is treated as a drive letter and compared
		// case-insensitively with the first character of fileName, and the rest of both strings is
		// matched case-sensitively. Example: root "C:/ws/prj" and file "c:/ws/prj/a.mtx" give
		// drive 'c' on both sides and ":/ws/prj" found at index 0, so true. rootPath must not be
		// null.
		int idx=0;
		int colonIdx = rootPath.indexOf(":");
		if(colonIdx!=-1){
			char rootDrive=rootPath.charAt(0);
			rootDrive= Character.toLowerCase(rootDrive);
			char fileDrive= fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			if(rootDrive!=fileDrive){
				return false;
			}else{
				String rootSuffix=rootPath.substring(1);
				String fileSuffix=fileName.substring(1);
				idx=fileSuffix.startsWith(rootSuffix) ? 0 : -1;
			}
		}else{
			idx=fileName.startsWith(rootPath) ? 0 : -1;
		}
		if(idx==-1){
			return false;
		}
		// The boundary test stops a sibling folder from matching: root "/ws/prj" and file
		// "/ws/prj2/a.mtx" pass the prefix check, but index 7 holds '2', not '/', so the result is
		// false.
		return rootPath.endsWith("/") || fileName.length()==rootPath.length() || fileName.charAt(rootPath.length())=='/';
	}


	public XMLNode getExternResource() {
		return externResourceNode;
	}

	/**
	 * The same resource node is passed down to both child panels.
	 */
	public void setExternResource(XMLNode node) {
		externResourceNode = node;
		// 资源定义下传
		jspDefinePanel.setExternResource(node);
		visualFlowPanel.setExternResource(node);
	}

	/**
	 * 设置HTML交易配置的路径和JSP文件一致
	 * @param htxFileName
	 */
	public void setHtmlTrxFileName(String htxFileName) {
		// Only the JSP panel receives the name; this panel keeps no copy.
		jspDefinePanel.setHtmlTrxFileName(htxFileName);
	}

}
