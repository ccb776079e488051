/*
 * Edits a transaction definition held as an XMLNode tree inside an SWT composite with three tabs:
 * details (code, name, document text, referenced server operations and JSP files), a JSP define
 * panel and a visual flow panel. The setters mostly store a node or profile and pass it on to one
 * or both child panels. setXMLContent binds the tree, creates a "jsps" child when absent and fills
 * the two reference lists from it. Text listeners then write edits straight back into that tree,
 * and the add and delete handlers change both the "jsps" children and the List widgets. Those
 * handlers read xmlContent without a null check, so setXMLContent has to run before them.
 */
package com.obmerex.ide.editor.client.kjava;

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

public class NewKJavaTrxMainPanel extends Composite{

	/**
	 * Each item is a JSP path relative to WebContent, and setData stores the matching refJsp node
	 * under the item text so that deleteRefJSPFile can find it again.
	 */
	private List refJSPList;
	/**
	 * Each item is an operation name, keyed through setData to its refSrvOp node in the "jsps"
	 * child.
	 */
	private List refSrvOpList;
	private Text documentText;
	private Text trxNameText;
	private Text trxCodeText;

	/**
	 * Second tab; it receives the "jsps" node and most profiles, so it shares the same tree that
	 * the details tab edits.
	 */
	private KJavaTrxJspDefinePanel jspDefinePanel;
	/**
	 * Third tab (index 2), given the "jsps" node each time that tab is selected.
	 */
	private HtmlFlowFramePanel    visualFlowPanel;

	//project root path
	private String rootPath;

	private XMLNode dataDictionary;
	private XMLNode xmlContent;
	private EditorProfile dataProfile;
	private XMLNode jsFunctionNode;
	private BuildProblemReporter reporter;
	//extern resource files node
	private XMLNode externResourceNode;

	/**
	 * @param rootPath The rootPath to set.
	 */
	public void setRootPath(String rootPath) {
		// rootPath is also the base for the file dialogs and for checkPath in the two add
		// handlers.
		this.rootPath = rootPath;
		jspDefinePanel.setRootPath( rootPath );
	}

	/**
	 * Stored here for getJSFunctionNode and passed on to the JSP define panel.
	 */
	public void setJSFunctionNode(XMLNode  aNode){
		jsFunctionNode = aNode;
		jspDefinePanel.setJSFunctionNode( aNode );
	}
	public XMLNode getJSFunctionNode(){
		return  jsFunctionNode;
	}



	public void setXMLContent(XMLNode aNode){
		 // xmlContent is assigned before the setText calls below, so the modify listeners they
		 // fire write into this node and not into an earlier one.
		 xmlContent=aNode;
		 XMLNode jspsNode = aNode.getChild("jsps");

		 String _trxName=aNode.getAttrValue("trxName");
		 String _trxCode=aNode.getAttrValue("trxCode");
		 String _doc=aNode.getDocument();

		 // Missing attributes leave the fields unchanged, so text from an earlier call can remain.
		 if(_trxName!=null)
		     this.trxNameText.setText(_trxName);
		 if(_trxCode!=null)
			 this.trxCodeText.setText(_trxCode);
		 if(_doc!=null)
			 this.documentText.setText(_doc);
		 // A new tree gets an empty "jsps" child with a default 900 by 600 area at the origin, so
		 // every later getChild("jsps") call finds a node.
		 if( jspsNode==null) {
		 	 jspsNode = new XMLNode();
		 	 jspsNode.setNodeName("jsps");
		 	 aNode.add(jspsNode);

		 	 jspsNode.setAttrValue("x","0");
		 	 jspsNode.setAttrValue("y","0");
		 	 jspsNode.setAttrValue("width","900");
		 	 jspsNode.setAttrValue("height","600");
		 }
		 jspDefinePanel.setXMLContent( jspsNode );

		 // Items are appended to the lists as they are, and only refSrvOp and refJsp children are
		 // listed; other children, such as jsp nodes, are skipped.
		 Vector nl=jspsNode.getChilds();
		 if( nl==null ) return;
		 for(int i=0;i<nl.size();i++) {
		 	  XMLNode node=(XMLNode)nl.elementAt(i);
		 	  String tagName=node.getNodeName();
		 	  if( "refSrvOp".equals(tagName) ) {
		 	  	 // List.add rejects null, so each listed child needs a name attribute.
		 	  	 String opId=node.getAttrValue("name");
		 	  	 this.refSrvOpList.add( opId );
		 	  	 this.refSrvOpList.setData( opId,node);
              } else if ("refJsp".equals(tagName)) {
                 String jspName =node.getAttrValue("name");
                 this.refJSPList.add(jspName);
                 this.refJSPList.setData(jspName,node);
              }
		 }
	}

	/**
	 * The data profile goes to both child panels; this panel only keeps a copy.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		this.dataProfile = profile;
		this.jspDefinePanel.setDataDictionaryEditorProfile( profile );
		visualFlowPanel.setDataEditorProfile( profile );
	}


  public void setFunctionProfile(EditorProfile functionProfile){
    this.visualFlowPanel.setFunctionProfile( functionProfile );
  }

  public void setFunctionXMLNode(XMLNode functionNode){
  	this.visualFlowPanel.setFunctionNode( functionNode );
  }

  public void setPatternNode(XMLNode patternNode) {
	      this.jspDefinePanel.setPatternNode(patternNode);
  }

  public void setPatternProfile(EditorProfile patternProfile) {
	      this.jspDefinePanel.setPatternProfile(patternProfile);
  }

	public void setJSPFileEditorProfile(EditorProfile profile){
		this.jspDefinePanel.setJSPFileEditorProfile( profile );
	}


	public void setHtmlFlowEditorProfile(EditorProfile profile){
		this.visualFlowPanel.setEditorProfile( profile );
	}

	public void setDataDictionary(XMLNode aNode){
		this.dataDictionary=aNode;
		jspDefinePanel.setDataDictionary(aNode);
		visualFlowPanel.setDataDictionary(aNode);
	}

	public NewKJavaTrxMainPanel(Composite parent, int style) {
		super(parent, style);
		// FillLayout lets the single TabFolder child take the whole composite.
		setLayout(new FillLayout());

		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		// Tab order sets the indexes that tabItemChanged checks: 0 details, 1 JSP define, 2 flow
		// map.
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				tabItemChanged(tabFolder.getSelectionIndex());
			}

		});
	    tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$

		Composite trxDetailComposite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Four columns: the first row holds code label, code field, name label and name field;
		// later widgets span 2 or 4 columns to form the left and right halves.
		gridLayout.numColumns = 4;
		trxDetailComposite.setLayout(gridLayout);
		tabItem.setControl(trxDetailComposite);
		Label tempLabel = new Label(trxDetailComposite, SWT.NONE);
		tempLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxCode__19")); //$NON-NLS-1$

		trxCodeText=new Text(trxDetailComposite,SWT.BORDER);
		{
			GridData gridData=new GridData();
			gridData.widthHint=110;
			trxCodeText.setLayoutData(gridData);
		}
		trxCodeText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				// Typing before setXMLContent has bound a tree is ignored here rather than
				// failing.
				if(xmlContent==null) return;
				// An empty field sets the attribute to null instead of an empty string.
				if(trxCodeText.getText().length()>0)
				   xmlContent.setAttrValue("trxCode",trxCodeText.getText());
				else
				   xmlContent.setAttrValue("trxCode",null);

			}

		});
		Label tempLabel1 = new Label(trxDetailComposite, SWT.NONE);
		tempLabel1.setText(Messages.getString("HtmlTrxMainPanel.TrxName__22")); //$NON-NLS-1$

		trxNameText=new Text(trxDetailComposite,SWT.BORDER);
		{
			GridData gridData=new GridData();
			gridData.widthHint=154;
			trxNameText.setLayoutData(gridData);
		}
		trxNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if(xmlContent==null) return;
				if(trxNameText.getText().length()>0)
				   xmlContent.setAttrValue("trxName",trxNameText.getText());
				else
					   xmlContent.setAttrValue("trxName", null);
			}
		});
		Label tempLabel2 = new Label(trxDetailComposite, SWT.NONE);
		{
			GridData gridData=new GridData();
			gridData.horizontalSpan=2;
			tempLabel2.setLayoutData(gridData);
		}
		tempLabel2.setText(Messages.getString("HtmlTrxMainPanel.Server_Transaction_reference_23")); //$NON-NLS-1$
		Label tempLabel3 = new Label(trxDetailComposite, SWT.NONE);
		{
			GridData gridData=new GridData();
			gridData.horizontalSpan=2;
			tempLabel3.setLayoutData(gridData);
		}
		tempLabel3.setText(Messages.getString("HtmlTrxMainPanel.JSPFile_reference_24")); //$NON-NLS-1$

		// Left half lists server operations and right half lists JSP files; both are single-select
		// because only SWT.BORDER is given.
		refSrvOpList = new List(trxDetailComposite, SWT.BORDER);
		{
			GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint=160;
			gridData.horizontalSpan=2;
			refSrvOpList.setLayoutData(gridData);
		}
		refJSPList = new List(trxDetailComposite, SWT.BORDER);
		{
			GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint=160;
			gridData.horizontalSpan=2;
			refJSPList.setLayoutData(gridData);
		}

		Composite tempComposite = new Composite(trxDetailComposite, SWT.NONE);
		{
			GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan=2;
			tempComposite.setLayoutData(gridData);
		}
		GridLayout gridLayout2 = new GridLayout();
		// The button row has four columns but only two buttons, which keeps each button at its
		// 80-pixel width hint on the left.
		gridLayout2.numColumns = 4;
		tempComposite.setLayout(gridLayout2);
		Button addButton = new Button(tempComposite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRefSrvOperation();
			}
		});
		{
			GridData gridData=new GridData();
			gridData.widthHint=80;
			addButton.setLayoutData(gridData);
		}
		addButton.setText(Messages.getString("HtmlTrxMainPanel.Add_25")); //$NON-NLS-1$
		Button delButton = new Button(tempComposite, SWT.NONE);
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRefSrvOperation();
			}
		});
		{
			GridData gridData=new GridData();
			gridData.widthHint=80;
			delButton.setLayoutData(gridData);
		}
		delButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_26")); //$NON-NLS-1$

		Composite tempComposite4 = new Composite(trxDetailComposite, SWT.NONE);
		{
			GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan=2;
			tempComposite4.setLayoutData(gridData);
		}
		GridLayout gridLayout5 = new GridLayout();
		gridLayout5.numColumns = 4;
		tempComposite4.setLayout(gridLayout5);

		Button addButton2 = new Button(tempComposite4, SWT.NONE);
		addButton2.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 addRefJSPFile();
			}
		});
		{
			GridData gridData=new GridData();
			gridData.widthHint=80;
			addButton2.setLayoutData(gridData);
		}
		addButton2.setText(Messages.getString("HtmlTrxMainPanel.Add_27")); //$NON-NLS-1$
		Button delButton2 = new Button(tempComposite4, SWT.NONE);
		delButton2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRefJSPFile();
			}
		});
		{
			GridData gridData=new GridData();
			gridData.widthHint=80;
			delButton2.setLayoutData(gridData);
		}
		delButton2.setText(Messages.getString("HtmlTrxMainPanel.Delete_28")); //$NON-NLS-1$

		Label tempLabel4 = new Label(trxDetailComposite, SWT.NONE);
		{
			GridData gridData=new GridData();
			gridData.horizontalSpan=4;
			tempLabel4.setLayoutData(gridData);
		}
		tempLabel4.setText(Messages.getString("HtmlTrxMainPanel.Document__29")); //$NON-NLS-1$
		// The document text fills the remaining space because of FILL_BOTH and a span of all four
		// columns.
		documentText = new Text(trxDetailComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		{
			GridData gridData=new GridData(GridData.FILL_BOTH);
			gridData.horizontalSpan=4;
			documentText.setLayoutData(gridData);
		}
		// Every keystroke replaces the node's whole document text.
		documentText.addModifyListener(new ModifyListener(){
			 public void modifyText(ModifyEvent e){
				 if(xmlContent==null) return;
				 xmlContent.setDocument(documentText.getText());
			}
		});


		TabItem jspTab=new TabItem(tabFolder, SWT.NONE);
		jspTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30"));
		jspDefinePanel=new KJavaTrxJspDefinePanel(tabFolder, SWT.NONE);
		jspTab.setControl( jspDefinePanel );

		// The flow panel gets no content here; tabItemChanged supplies it when this tab is
		// selected.
		TabItem jspFlowTab=new TabItem(tabFolder, SWT.NONE);
		jspFlowTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31"));
		visualFlowPanel = new HtmlFlowFramePanel(tabFolder, SWT.NONE);
		jspFlowTab.setControl( visualFlowPanel );
	}

	public void dispose(){
		super.dispose();
	}

	 /**
	  * An empty body turns off SWT's subclass check for this composite.
	  */
	 protected void checkSubclass(){}

	/**
	 * Standalone harness: loads profiles and sample files, runs the panel, and exports the edited
	 * tree after the window closes.
	 */
	public static void main(String[] argv) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("HtmlTrxMainPanel.HTML_Trx_define_Frame_32")); //$NON-NLS-1$

		NewKJavaTrxMainPanel test = new NewKJavaTrxMainPanel(shell,SWT.BORDER);
		// Declared outside the try so the export step can use it; if loading fails it stays null,
		// and the export's NullPointerException is caught and printed.
		XMLNode xmlContent=null;

		try{
			String fileName = "/profiles/dataDictionaryEditorProfile.xml";
		    XMLLoader xmlLoader=new XMLLoader();
		    // The first loader builds EditorProfile objects through ProfileObjectMaker; the
		    // second, below, builds plain XMLNode trees.
		    xmlLoader.addObjectMaker(new ProfileObjectMaker());

		    EditorProfile aDataProfile = (EditorProfile)xmlLoader.loadXMLFile(fileName);

		    test.setDataDictionaryEditorProfile(aDataProfile);

		    fileName="/profiles/htmlEditorProfile.xml";
		    EditorProfile jspProfile=(EditorProfile)xmlLoader.loadXMLFile(fileName);
		    test.setJSPFileEditorProfile(jspProfile);

		    fileName="/profiles/htmlFlowProfile.xml";
		    EditorProfile htmlFlowProfile=(EditorProfile)xmlLoader.loadXMLFile(fileName);
		    test.setHtmlFlowEditorProfile(htmlFlowProfile);

		    XMLNode node=null;
		    XMLLoader xmlLoader2=new XMLLoader();
		    xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
		    fileName="/dataDictionary.xml";
		    node=(XMLNode)xmlLoader2.loadXMLFile(fileName);
		    test.setDataDictionary(node);
		    fileName="/htmlTrx.htx";
		    xmlContent=(XMLNode)xmlLoader2.loadXMLFile(fileName);
		    test.setXMLContent(xmlContent);

		  }catch(Exception e){
		  	 e.printStackTrace();
		  }

		shell.open();
		// Standard SWT event loop; it returns only after the shell is closed, and then the display
		// is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();


		try {
			StringBuffer ssbf = new StringBuffer();
			// The whole edited tree is saved to newHtmlTrx.htx in the working directory.
			xmlContent.toXMLContent(0,ssbf);
			FileWriter fw = new FileWriter("newHtmlTrx.htx");
			fw.write(ssbf.toString());
			fw.close();

			// Collects the refSrvOp children under a new "transitions" root; for example a trxCode
			// of "T01" writes it to T01.xml.
			XMLNode desNode = new XMLNode();
			desNode.setNodeName( "transitions" );
			String trxCode = xmlContent.getAttrValue("trxCode");
			XMLNode jspNode = xmlContent.getChild("jsps");
			for(int i=0;i<jspNode.getChilds().size();i++){
				XMLNode refNode = (XMLNode)jspNode.getChilds().elementAt(i);
				if( refNode.getNodeName().equals("refSrvOp") ){
					desNode.add( refNode );
				}else if( refNode.getNodeName().equals("jsp") ){
					XMLToHtmlConvertor convertor = new XMLToHtmlConvertor();
					convertor.setClientOpId( trxCode );
					String htmlContent = convertor.convertXMLNodeToHtml( refNode );
					String desHtmlFileName = refNode.getAttrValue("name");
					FileWriter jspWriter = new FileWriter( desHtmlFileName );
					jspWriter.write( htmlContent );
					jspWriter.close();
				}
			}

			StringBuffer desBuffer = new StringBuffer();
			desNode.toXMLContent(0,desBuffer);
			FileWriter desWriter =new FileWriter( trxCode+".xml");
			desWriter.write( desBuffer.toString());
			desWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}//end of main

	/**
	 * Re-sends the "jsps" node every time the flow tab (index 2) is chosen, so the map shows
	 * changes made in the other tabs; a null xmlContent throws inside the try and is only printed.
	 */
	final void tabItemChanged(int dstIdx) {
		try {
			if( dstIdx==2) {
				XMLNode node=xmlContent.getChild("jsps");
				visualFlowPanel.setXMLContent(node);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks an .mtx file, reads its trxCode and adds a refSrvOp reference named from it; for
	 * example trxCode "T01" gives "T01SrvOp".
	 */
	final void addRefSrvOperation(){
		String opName=null;
		String []extensions={"*.mtx"} ;

		FileDialog fileDialog=new FileDialog(getShell(),SWT.OPEN );
		System.out.println("RootPath:"+rootPath);
		// Without a root path the dialog starts from a directory relative to the working
		// directory.
		if( rootPath !=null ) {
			fileDialog.setFilterPath(rootPath+"/designFiles/MCITrxs");
		} else {
			fileDialog.setFilterPath("./designFiles/MCITrxs");
		}
		fileDialog.setFilterExtensions(extensions);

		String fileName=fileDialog.open();
		if( fileName==null ) return;

		try{
		    XMLElementObjectMaker maker=new XMLElementObjectMaker();

	        XMLLoader xmlLoader=new XMLLoader();
	        xmlLoader.addObjectMaker(maker);
	        // The file is parsed before the duplicate and path checks, so a file outside the
	        // project is still loaded and then rejected.
	        XMLNode aNode=(XMLNode)xmlLoader.loadXMLFile( fileName );

	        if( aNode==null) {
	        	MessageDialog.openError(getShell(),"Error", "Invalide MCI Transaction define file!");
	        	return;
	        }
	        String trxCode=aNode.getAttrValue("trxCode");
	        if( trxCode == null ){
	        	MessageDialog.openError(getShell(),"Error", "Invalide MCI Transaction define file [trxCode] not defined!");
	        	return;
	        }
	        opName="" +  trxCode+"SrvOp";

		}catch(Exception e){
			MessageDialog.openError(getShell(),"Error", "Invalide MCI Transaction define file!");
			return;
		}
		// opName stays null when the file could not be loaded
		if( opName==null || opName.length() == 0 ) return;

		// A name already in the list ends the action silently, so each operation is referenced
		// once.
		for(int i=0;i<this.refSrvOpList.getItemCount();i++) {
			if( opName.equals( refSrvOpList.getItem(i) )) return;
		}

		XMLNode refOpNode = new XMLNode();
		refOpNode.setNodeName("refSrvOp");
		refOpNode.setAttrValue("name",opName);
		// Backslashes become '/' so the path can be compared with rootPath in checkPath.
		fileName = fileName.replace('\\', '/');
		String relPath = rootPath;
		// A null rootPath is rejected here, before rootPath.length() is used below.
		if( relPath == null || !checkPath(relPath,fileName)){
			MessageDialog.openError(getShell(),"Error", "Please select the MCI Trx file from project's workspace path!");
			return;
		}
		// Stores the path relative to the root and keeps its leading '/'; for example
		// "C:/ws/prj/designFiles/MCITrxs/A.mtx" under "C:/ws/prj" becomes
		// "/designFiles/MCITrxs/A.mtx".
		refOpNode.setAttrValue("fileName",fileName.substring( rootPath.length()));
	    XMLNode jspsNode = this.xmlContent.getChild("jsps");
	    jspsNode.add(refOpNode);

	    this.refSrvOpList.add(opName);
	    refSrvOpList.setData(opName,refOpNode);
	}

	 /**
	  * Removes the selected operation from both the "jsps" child and the list; with nothing
	  * selected it does nothing.
	  */
	 final void deleteRefSrvOperation(){
	 	 String [] opNames=refSrvOpList.getSelection();
	 	 if(opNames.length==0) return;

		 // The node comes from the setData entry keyed by the item text, which was stored by
		 // setXMLContent or addRefSrvOperation.
		 XMLNode  aNode=(XMLNode)refSrvOpList.getData(opNames[0]);

		 XMLNode  jspsNode=xmlContent.getChild("jsps");
		 jspsNode.remove( aNode );
		 // List.remove(String) removes the first item equal to the name.
		 refSrvOpList.remove( opNames[0] );
	 }

	 /**
	  * Picks a .jsp file under the project's WebContent folder and adds a refJsp reference named
	  * by its path relative to that folder.
	  */
	 final void addRefJSPFile(){
		String []extensions={"*.jsp"} ;

		FileDialog fileDialog=new FileDialog(getShell(),SWT.OPEN );
		System.out.println("RootPath:"+rootPath);
		if( rootPath !=null ) {
			fileDialog.setFilterPath(rootPath+"/WebContent");
		} else {
			fileDialog.setFilterPath("./WebContent");
		}
		fileDialog.setFilterExtensions(extensions);
		String fileName=fileDialog.open();
		if( fileName==null) return;

		fileName = fileName.replace('\\', '/');

		// The trailing '/' makes checkPath accept any file inside the folder and makes the
		// substring below start after it; for example "C:/ws/prj/WebContent/a/b.jsp" gives
		// "a/b.jsp".
		String relPath =rootPath+"/WebContent/";
		if( !checkPath(relPath,fileName) ){
			MessageDialog.openError(getShell(),"Error", "Please select the JSP file from project's workspace path!");
			return;
		}
		String jspName=fileName.substring(relPath.length());
		if( jspName.length()==0 ) return;

		// Duplicate names are ignored, so the setData key stays unique among items added here.
		for(int i=0;i<this.refJSPList.getItemCount();i++){
			if( jspName.equals( refJSPList.getItem(i))) return;
		}
		XMLNode refJspNode = new XMLNode();

		refJspNode.setNodeName("refJsp");
		refJspNode.setAttrValue("name",jspName);
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.add(refJspNode);

		refJSPList.add(jspName);
		refJSPList.setData(jspName,refJspNode);
	 }

	 /**
	  * Same as deleteRefSrvOperation, but for the JSP reference list.
	  */
	 final void deleteRefJSPFile() {
		 String [] names=refJSPList.getSelection();
		 if (names.length==0) return;

		 XMLNode  aNode=(XMLNode)refJSPList.getData( names[0]);
		 XMLNode jspsNode=xmlContent.getChild("jsps");
		 jspsNode.remove( aNode );
		 refJSPList.remove(names[0]);
	 }

	public void setProblemReporter(BuildProblemReporter reporter){
		this.reporter=reporter;
	}

	/**
	 * Without a reporter only the type, message and location are printed; for example type 2,
	 * "bad", "jsp1" prints "[2]bad:jsp1", and resourcePath and the exception are dropped.
	 */
	public void reportProblem(int errorType, String msg,String location, String resourcePath,Exception e){
		if( reporter!=null )
		     reporter.reportProblem(errorType,msg,location,resourcePath,e);
		else
			System.out.println("["+errorType+"]"+msg+":"+location);
	}

	public void setProject(IProject prj){
		jspDefinePanel.setProject(prj);
	}

	/**
	 * Tests whether fileName lies under relPath: fileName must start with relPath, and the match
	 * must end at a '/'. When relPath has a ':' (a drive letter), the first characters are
	 * compared case-insensitively and the rest is matched from the second character on. Example:
	 * relPath "C:/ws/prj" and fileName "c:/ws/prj/A.mtx" give 'c' == 'c', then ":/ws/prj" is
	 * found at index 0, so the result is true.
	 */
	private boolean checkPath(String relPath,String fileName){
		int idx = 0;
		// Any ':' in relPath is taken to mean a drive prefix in its first character.
		int colonIdx = relPath.indexOf(":");
		if( colonIdx != -1 ){
			//should care [c,C]
			char rootDrive = relPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);
			char fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			if( rootDrive != fileDrive )
				return false;

			String rootRest = relPath.substring(1);
			String fileRest = fileName.substring(1);
			// Comparing from index 1 skips the drive letter already matched case-insensitively;
			// the rest of the path is still case-sensitive.
			idx = fileRest.startsWith(rootRest) ? 0 : -1;
		}else
			idx = fileName.startsWith(relPath) ? 0 : -1;

		if( idx ==-1 ) return false;
		// The separator check stops a sibling folder from matching; for example relPath "/ws/prj"
		// and fileName "/ws/prj2/a.mtx" pass startsWith, but the character at index 7 is '2', so
		// the result is false.
		return relPath.endsWith("/") || fileName.length()==relPath.length() || fileName.charAt(relPath.length())=='/';
	}

	public XMLNode getExternResource() {
		return externResourceNode;
	}

	/**
	 * The extern resource node is kept for the getter and shared with both child panels.
	 */
	public void setExternResource(XMLNode externResourceNode) {
		this.externResourceNode = externResourceNode;
		jspDefinePanel.setExternResource( externResourceNode );
		visualFlowPanel.setExternResource( externResourceNode );
	}

	public void setHtmlTrxFileName(String name){
		jspDefinePanel.setHtmlTrxFileName(name);
	}
}
