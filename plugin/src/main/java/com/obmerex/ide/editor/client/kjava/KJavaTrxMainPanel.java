/*
 * An SWT composite that edits one transaction XML node across three tabs: a detail tab with code,
 * name, document text and two reference lists, a JSP definition panel, and a visual flow panel.
 * setXMLContent keeps the node, makes sure it has a "jsps" child, and fills both lists from that
 * child. The text-field listeners and the add/delete buttons then write straight back into the
 * same node. The profile, dictionary, root path and project setters pass their values on to the
 * two child panels built in the constructor. Selecting the third tab hands the "jsps" child to the
 * flow panel.
 */
package com.obmerex.ide.editor.client.kjava;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel;
import com.obmerex.ide.editor.visualhtml.XMLToKJavaFormConvertor;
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

public class KJavaTrxMainPanel extends Composite {

	/**
	 * Each item is a JSP path relative to WebContent, and the item's data, keyed by that same
	 * string, is its "refJsp" node, so deletion can find the node from the selected text.
	 */
	private List refJSPList;

	/**
	 * Each item is a name of the form trxCode + "SrvOp", and its data, keyed by the name, is the
	 * matching "refSrvOp" node under "jsps".
	 */
	private List refSrvOpList;

	private Text documentText;

	private Text trxNameText;

	private Text trxCodeText;

	private KJavaJSPDefinePanel jspDefinePanel;

	private HtmlFlowFramePanel visualFlowPanel;

	/**
	 * Project root used as the start folder of both file dialogs and as the prefix stripped from
	 * chosen files; when null the dialogs fall back to "./" folders.
	 */
	private String rootPath;

	private XMLNode dataDictionary;

	/**
	 * Transaction node being edited; it stays null until setXMLContent, and the modify listeners
	 * check for that before writing.
	 */
	private XMLNode xmlContent;

	private EditorProfile dataProfile;
	
	private XMLNode jsFunctionNode;

	/**
	 * When null, reportProblem prints to standard output instead.
	 */
	private BuildProblemReporter reporter;

	public void setRootPath(String path) {
		rootPath = path;

		// The JSP panel keeps its own copy, so the root path must be set through this method to
		// reach both.
		jspDefinePanel.setRootPath(path);
	}

	
	public void setJSFunctionNode(XMLNode jsFunctionNode){
		this.jsFunctionNode = jsFunctionNode;
		
		this.jspDefinePanel.setJSFunctionNode(jsFunctionNode);
	}
	
	public XMLNode getJSFunctionNode(){
		return this.jsFunctionNode;
	}
	
	public void setXMLContent(XMLNode node) {

		XMLNode cNode;
		// xmlContent is assigned before the fields are filled, so each setText below fires its
		// modify listener, which writes the same value back into the node.
		xmlContent = node;

		cNode = node.getChild("jsps"); //$NON-NLS-1$
		
		String trxName = node.getAttrValue("trxName");
		String trxCode = node.getAttrValue("trxCode");
		String doc = node.getDocument();
		
		if ( trxName != null )
			trxNameText.setText(trxName);
		
		if ( trxCode != null )
			trxCodeText.setText(trxCode);
		
		if ( doc != null )
			documentText.setText(doc);
		
		// A node with no "jsps" child gets an empty one with a default 900 by 600 frame at 0,0, so
		// later add, delete and tab-switch code can always call getChild("jsps").
		if (cNode == null) {
			cNode = new XMLNode();
			cNode.setNodeName("jsps"); //$NON-NLS-1$
			node.add(cNode);

			cNode.setAttrValue("x", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			cNode.setAttrValue("y", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			cNode.setAttrValue("width", "900"); //$NON-NLS-1$ //$NON-NLS-2$
			cNode.setAttrValue("height", "600"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The JSP panel gets the whole "jsps" child, including "jsp" children that this loop
		// skips.
		jspDefinePanel.setXMLContent(cNode);

		String nodeName;
		// Items are appended to the two lists without clearing them first.
		Vector childs = cNode.getChilds();
		if (childs == null)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			nodeName = aNode.getNodeName();

			if ("refSrvOp".equals(nodeName)) { //$NON-NLS-1$
				String opName = aNode.getAttrValue("name"); //$NON-NLS-1$
				refSrvOpList.add(opName);
				// If two children share a name, the later setData replaces the earlier node under
				// that key.
				refSrvOpList.setData(opName, aNode);

			} else if ("refJsp".equals(nodeName)) { //$NON-NLS-1$
				String jspName = aNode.getAttrValue("name"); //$NON-NLS-1$

				refJSPList.add(jspName);
				refJSPList.setData(jspName, aNode);
			}
		}
	}

	public void setDataDictionaryEditorProfile(EditorProfile profile) {

		dataProfile = profile;

		jspDefinePanel.setDataDictionaryEditorProfile(profile);
		visualFlowPanel.setDataEditorProfile(profile);
	}

	public void setFunctionProfile(EditorProfile profile) {
		visualFlowPanel.setFunctionProfile(profile);

	}

	public void setFunctionXMLNode(XMLNode node) {
		visualFlowPanel.setFunctionNode(node);
	}

	public void setPatternNode(XMLNode node) {
		jspDefinePanel.setPatternNode(node);
	}

	public void setPatternProfile(EditorProfile profile) {
		jspDefinePanel.setPatternProfile(profile);
	}

	public void setJSPFileEditorProfile(EditorProfile profile) {
		jspDefinePanel.setJSPFileEditorProfile(profile);
	}

	public void setHtmlFlowEditorProfile(EditorProfile profile) {
		visualFlowPanel.setEditorProfile(profile);
	}

	public void setDataDictionary(XMLNode node) {

		dataDictionary = node;

		jspDefinePanel.setDataDictionary(node);
		visualFlowPanel.setDataDictionary(node);
	}

	/**
	 * Create the composite
	 */
	public KJavaTrxMainPanel(Composite parent, int style) {
		super(parent, style);

		// The first three tabs are created in order detail, JSP define, flow map, and
		// tabItemChanged relies on the flow map being index 2.
		setLayout(new FillLayout());

		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				tabItemChanged(tabFolder.getSelectionIndex());
			}
		});
		tabFolder.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		TabItem trxDetailTab = new TabItem(tabFolder, SWT.NONE);
		trxDetailTab.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$

		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout layout3 = new GridLayout();
		// Four columns: the code and name label/field pairs share the first row, then each list
		// and its button row spans two columns, so the server list sits on the left and the JSP
		// list on the right.
		layout3.numColumns = 4;
		composite.setLayout(layout3);
		trxDetailTab.setControl(composite);

		Label label1 = new Label(composite, SWT.NONE);
		label1.setText(Messages.getString("HtmlTrxMainPanel.TrxCode__19")); //$NON-NLS-1$

		trxCodeText = new Text(composite, SWT.BORDER);
		GridData data11 = new GridData();
		data11.widthHint = 110;
		trxCodeText.setLayoutData(data11);
		trxCodeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Before setXMLContent there is no node to write to. An empty field stores null
				// rather than an empty string. trxName below follows the same rule.
				if (xmlContent == null)
					return;
				// Example: clearing the field sets trxCode to null, while typing "T1" stores "T1".
				if (trxCodeText.getText().length() > 0)
					xmlContent.setAttrValue("trxCode", trxCodeText.getText());
				else
					xmlContent.setAttrValue("trxCode", null);
			}
		});
		Label label2 = new Label(composite, SWT.NONE);
		label2.setText(Messages.getString("HtmlTrxMainPanel.TrxName__22")); //$NON-NLS-1$

		trxNameText = new Text(composite, SWT.BORDER);
		GridData data1 = new GridData();
		data1.widthHint = 154;
		trxNameText.setLayoutData(data1);
		trxNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				if (xmlContent == null)
					return;
				if (trxNameText.getText().length() > 0 )
					xmlContent.setAttrValue("trxName", trxNameText.getText());
				else
					xmlContent.setAttrValue("trxName", null);
			}
		});

		Label label = new Label(composite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		label.setText(Messages.getString("HtmlTrxMainPanel.Server_Transaction_reference_23")); //$NON-NLS-1$

		Label label4 = new Label(composite, SWT.NONE);
		GridData gridData4 = new GridData();
		gridData4.horizontalSpan = 2;
		label4.setLayoutData(gridData4);
		label4.setText(Messages.getString("HtmlTrxMainPanel.JSPFile_reference_24")); //$NON-NLS-1$

		refSrvOpList = new List(composite, SWT.BORDER);
		GridData data2 = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data2.heightHint = 160;
		data2.horizontalSpan = 2;
		refSrvOpList.setLayoutData(data2);

		refJSPList = new List(composite, SWT.BORDER);
		GridData data3 = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data3.heightHint = 160;
		data3.horizontalSpan = 2;
		refJSPList.setLayoutData(data3);

		// Button row under the server list; its four-column layout leaves room beside the Add and
		// Delete buttons.
		Composite refSrvOps = new Composite(composite, SWT.NONE);
		GridData data5 = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data5.horizontalSpan = 2;
		refSrvOps.setLayoutData(data5);
		GridLayout layout5 = new GridLayout();
		layout5.numColumns = 4;
		refSrvOps.setLayout(layout5);
		Button button3 = new Button(refSrvOps, SWT.NONE);
		button3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRefSrvOperation();
			}
		});
		GridData data6 = new GridData();
		data6.widthHint = 80;
		button3.setLayoutData(data6);
		button3.setText(Messages.getString("HtmlTrxMainPanel.Add_25")); //$NON-NLS-1$

		Button button5 = new Button(refSrvOps, SWT.NONE);
		button5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRefSrvOperation();
			}
		});
		GridData data8 = new GridData();
		data8.widthHint = 80;
		button5.setLayoutData(data8);
		button5.setText(Messages.getString("HtmlTrxMainPanel.Delete_26")); //$NON-NLS-1$

		Composite composite6 = new Composite(composite, SWT.NONE);
		GridData data9 = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		data9.horizontalSpan = 2;
		composite6.setLayoutData(data9);
		GridLayout layout9 = new GridLayout();
		layout9.numColumns = 4;
		composite6.setLayout(layout9);
		Button button8 = new Button(composite6, SWT.NONE);
		button8.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRefJSPFile();
			}
		});
		GridData data10 = new GridData();
		data10.widthHint = 80;
		button8.setLayoutData(data10);
		button8.setText(Messages.getString("HtmlTrxMainPanel.Add_27")); //$NON-NLS-1$

		Button button10 = new Button(composite6, SWT.NONE);
		button10.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRefJSPFile();
			}
		});
		GridData data12 = new GridData();
		data12.widthHint = 80;
		button10.setLayoutData(data12);
		button10.setText(Messages.getString("HtmlTrxMainPanel.Delete_28")); //$NON-NLS-1$

		Label label5 = new Label(composite, SWT.NONE);
		GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 4;
		label5.setLayoutData(gridData5);
		label5.setText(Messages.getString("HtmlTrxMainPanel.Document__29")); //$NON-NLS-1$

		// Spans all four columns and, with FILL_BOTH, takes the space left under the lists.
		documentText = new Text(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);
		GridData data7 = new GridData(org.eclipse.swt.layout.GridData.FILL_BOTH);
		data7.horizontalSpan = 4;
		documentText.setLayoutData(data7);
		
		documentText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if (xmlContent == null)
					return;
				// Unlike the code and name fields, an empty document is stored as the empty text
				// rather than null.
				xmlContent.setDocument(documentText.getText());
			}
		});

		TabItem pattenDefine = new TabItem(tabFolder, SWT.NONE);
		pattenDefine.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30")); //$NON-NLS-1$

		jspDefinePanel = new KJavaJSPDefinePanel(tabFolder, SWT.NONE);
		pattenDefine.setControl(jspDefinePanel);

		TabItem flowMap = new TabItem(tabFolder, SWT.NONE);
		flowMap.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31")); //$NON-NLS-1$

		visualFlowPanel = new HtmlFlowFramePanel(tabFolder, SWT.NONE);
		flowMap.setControl(visualFlowPanel);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Standalone harness. It loads three editor profiles, a data dictionary and a sample
	 * transaction from fixed paths, then runs the event loop. After the shell closes it writes the
	 * edited node, one HTML file per "jsp" child, and a "transitions" file of the "refSrvOp"
	 * children.
	 */
	public static void main(String[] argv) {
		Display d = new Display();
		Shell shell = new Shell(d);
		shell.setLayout(new FillLayout());

		shell.setText(Messages.getString("HtmlTrxMainPanel.HTML_Trx_define_Frame_32")); //$NON-NLS-1$

		KJavaTrxMainPanel test = new KJavaTrxMainPanel(shell, SWT.BORDER);

		XMLNode transNode = null;

		// A failure at any load step is printed, and the shell still opens with whatever was set
		// before it.
		try {
			String fileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$

			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) loader
					.loadXMLFile(fileName);
			test.setDataDictionaryEditorProfile(profile);

			profile = (EditorProfile) loader
					.loadXMLFile("/profiles/htmlEditorProfile.xml"); //$NON-NLS-1$
			test.setJSPFileEditorProfile(profile);

			profile = (EditorProfile) loader
					.loadXMLFile("/profiles/htmlFlowProfile.xml"); //$NON-NLS-1$
			test.setHtmlFlowEditorProfile(profile);

			XMLLoader xloader = new XMLLoader();

			xloader.addObjectMaker(new XMLElementObjectMaker());

			XMLNode node = (XMLNode) xloader.loadXMLFile("/dataDictionary.xml"); //$NON-NLS-1$
			test.setDataDictionary(node);

			transNode = (XMLNode) xloader.loadXMLFile("/htmlTrx.htx"); //$NON-NLS-1$
			test.setXMLContent(transNode);

		} catch (Exception e) {
			e.printStackTrace();
		}

		shell.open();
		while (!shell.isDisposed()) {
			if (!d.readAndDispatch())
				d.sleep();

		}
		d.dispose();

		try {
			StringBuffer strBuffer = new StringBuffer();
			// Runs after d.dispose(), so only the XML node is used here, not widgets.
			transNode.toXMLContent(0, strBuffer);

			FileWriter fWriter = new FileWriter("newHtmlTrx.htx"); //$NON-NLS-1$
			fWriter.write(strBuffer.toString());
			fWriter.close();

			XMLNode node = new XMLNode();
			node.setNodeName("transitions");
			String trxCode = transNode.getAttrValue("trxCode");
			transNode = transNode.getChild("jsps"); //$NON-NLS-1$
			// Each "jsp" child is converted with the transaction's trxCode as client op id and
			// written to a file named by its "name" attribute; "refJsp" children are not written.
			for (int i = 0; i < transNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) transNode.getChilds().elementAt(i);

				if (aNode.getNodeName().equals("refSrvOp")) {
					node.add(aNode);
				} else if (aNode.getNodeName().equals("jsp")) {
					XMLToKJavaFormConvertor convertor = new XMLToKJavaFormConvertor();
					convertor.setClientOpId(trxCode);
					String htmlContent = convertor.convertXMLNodeToHtml(aNode);

					String jspFileName = aNode.getAttrValue("name");
					FileWriter writer2 = new FileWriter(jspFileName);
					writer2.write(htmlContent);
					writer2.close();
				}

			}

			strBuffer = new StringBuffer();
			node.toXMLContent(0, strBuffer);

			// String concatenation turns a missing trxCode into the file name "null.xml".
			fWriter = new FileWriter(trxCode + ".xml");
			fWriter.write(strBuffer.toString());
			fWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Called on every tab selection; the flow panel reloads the current "jsps" child each time it
	 * is shown, so references added on the detail tab show up there.
	 */
	final void tabItemChanged(int selectIdx){
		try{
			if ( selectIdx == 2 ){
				// Before setXMLContent, xmlContent is null and this throws; the catch below prints
				// the exception and the tab still switches.
				XMLNode refsNode = xmlContent.getChild("jsps");
				visualFlowPanel.setXMLContent(refsNode);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a *.mtx file, loads it as XML and names the reference after its trxCode attribute;
	 * for example trxCode "T100" gives "T100SrvOp". A name already in the list is ignored
	 * silently. The new node stores the file path relative to rootPath and is added both to "jsps"
	 * and to the list.
	 */
	final void addRefSrvOperation() {

		String opName = null;

		String[] filters = new String[] { "*.mtx" };

		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		System.out.println("RootPath:" + rootPath); //$NON-NLS-1$
		if (rootPath != null)
			fd.setFilterPath(rootPath + "/designFiles/MCITrxs"); //$NON-NLS-1$
		else
			fd.setFilterPath("./designFiles/MCITrxs"); //$NON-NLS-1$
		fd.setFilterExtensions(filters);
		String fileName = fd.open();
		if (fileName == null)
			return;

		try {
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(maker);

			XMLNode node = (XMLNode) loader.loadXMLFile(fileName);
			if (node == null) {
				MessageDialog.openError(getShell(), "Error", //$NON-NLS-1$
						"Invalide MCI Transaction define file!");
				return;
			}

			String code = node.getAttrValue("trxCode");
			if (code == null) {
				MessageDialog
						.openError(getShell(), "Error", //$NON-NLS-1$
								"Invalide MCI Transaction define file [trxCode] not defined!");
				return;
			}

			// A trxCode of "" gives "SrvOp", so the empty check below does not reject it.
			opName = (code + "SrvOp");

		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Error", //$NON-NLS-1$
					"Invalide MCI Transaction define file!");
			return;
		}

		// When loading threw, an error has already been shown and nothing is added.
		if (opName == null || opName.length() == 0)
			return;

		// Duplicates are detected by list text only, not by file path.
		for (int i = 0; i < refSrvOpList.getItemCount(); i++) {
			if (opName.equals(refSrvOpList.getItem(i)))
				return;
		}

		XMLNode refOpNode = new XMLNode();
		refOpNode.setNodeName("refSrvOp"); //$NON-NLS-1$
		refOpNode.setAttrValue("name", opName); //$NON-NLS-1$

		// Backslashes become '/', so a Windows dialog result can be compared with a root written
		// with '/'.
		fileName = fileName.replace('\\', '/');
		String relPath = rootPath;
		// A null root gives no prefix to strip, so it is rejected like a file outside the project.
		if ( relPath == null || !checkPath(relPath, fileName) ){
			MessageDialog.openError(getShell(), "Error",
					"Please select the MCI Trx file from project's workspace path!");
			return;
		}
		// Example: root "C:/ws/prj" and file "C:/ws/prj/designFiles/MCITrxs/a.mtx" store
		// "/designFiles/MCITrxs/a.mtx", keeping the leading '/'.
		refOpNode.setAttrValue("fileName", fileName.substring(rootPath.length()));

		XMLNode cNode = xmlContent.getChild("jsps");
		cNode.add(refOpNode);

		refSrvOpList.add(opName);
		refSrvOpList.setData(opName, refOpNode);
	}

	/**
	 * The list is single-select, so only the first selected entry is handled; its node is found
	 * through the data stored under its text.
	 */
	final void deleteRefSrvOperation() {
		String[] opname = refSrvOpList.getSelection();

		if (opname.length == 0)
			return;
		XMLNode refOpNode = (XMLNode) refSrvOpList.getData(opname[0]);
		XMLNode cNode = xmlContent.getChild("jsps");
		cNode.remove(refOpNode);

		// remove(String) drops the first item with that text, which is the selected one while
		// names stay unique.
		refSrvOpList.remove(opname[0]);
	}

	/**
	 * Asks for a *.jsp file under WebContent and stores its path relative to that folder as both
	 * list text and "name" attribute. A path already listed is ignored silently.
	 */
	final void addRefJSPFile() {

		String[] filters = new String[] { "*.jsp" };

		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		System.out.println("RootPath:" + rootPath);
		if (rootPath != null)
			fd.setFilterPath(rootPath + "/WebContent"); //$NON-NLS-1$
		else
			fd.setFilterPath("./WebContent");
		fd.setFilterExtensions(filters);
		String fileName = fd.open();
		if (fileName == null)
			return;

		fileName = fileName.replace('\\', '/');
		// With a null root the prefix becomes "null/WebContent/", so checkPath fails and the error
		// is shown.
		String relPath = rootPath + "/WebContent/";
		if ( !checkPath(relPath, fileName) ){
			MessageDialog.openError(getShell(), "Error",
					"Please select the JSP file from project's workspace path!");
			return;
		}
		// Example: root "/ws/prj" and file "/ws/prj/WebContent/pages/a.jsp" give "pages/a.jsp".
		String jspName = fileName.substring(relPath.length());

		// Empty only when the chosen path equals the WebContent prefix itself.
		if (jspName.length() == 0)
			return;

		for (int i = 0; i < refJSPList.getItemCount(); i++) {
			if (jspName.equals(refJSPList.getItem(i)))
				return;
		}

		XMLNode refJspNode = new XMLNode();
		refJspNode.setNodeName("refJsp"); //$NON-NLS-1$
		refJspNode.setAttrValue("name", jspName); //$NON-NLS-1$

		XMLNode cNode = xmlContent.getChild("jsps");
		cNode.add(refJspNode);

		refJSPList.add(jspName);
		refJSPList.setData(jspName, refJspNode);
	}

	/**
	 * Mirrors deleteRefSrvOperation: the node is found through the data stored under the selected
	 * text, removed from "jsps", then the list item goes.
	 */
	final void deleteRefJSPFile() {

		String[] opname = refJSPList.getSelection();

		if (opname.length == 0)
			return;
		XMLNode refJspNode = (XMLNode) refJSPList.getData(opname[0]);
		XMLNode cNode;
		cNode = xmlContent.getChild("jsps");
		cNode.remove(refJspNode);

		refJSPList.remove(opname[0]);
	}
	
	public void setProblemReporter(BuildProblemReporter reporter){
		this.reporter = reporter;
	}

	/**
	 * Without a reporter only type, message and xpath are printed; file and exception are dropped.
	 */
	public void reportProblem(int type, String msg, String xpath, String file,
			Exception ex) {
		if (reporter != null) {
			reporter.reportProblem(type, msg, xpath, file, ex);
		} else {
			System.out.println("[" + type + "]" + msg + ":" + xpath);
		}
	}
	
	public void setProject(IProject prj){
		jspDefinePanel.setProject(prj);
	}

	/**
	 * Checks whether fileName starts with rootPath, the match ending at a
	 * '/'. When rootPath contains a colon, the first characters (drive
	 * letters) are compared case-insensitively and the rest of fileName must
	 * start with the rest of rootPath.
	 */
	private boolean checkPath(String rootPath, String fileName) {

		int idx = 0;
		char rootDrive, fileDrive;

		// Any colon switches to the drive-letter branch, which compares the first character of
		// each path in lower case.
		int colonIndex = rootPath.indexOf(":");

		// path with a drive letter
		if (colonIndex != -1) {

			rootDrive = rootPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);

			fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);

			if (rootDrive != fileDrive)
				return false;

			// Example: root "C:/ws/prj" and file "c:/ws/prj/a.mtx" leave ":/ws/prj" and
			// ":/ws/prj/a.mtx", so the prefix matches despite the drive case.
			String rootSub = rootPath.substring(1);
			String fileSub = fileName.substring(1);
			idx = fileSub.startsWith(rootSub) ? 0 : -1;

		} else {
			idx = fileName.startsWith(rootPath) ? 0 : -1;
		}

		if (idx == -1) {
			return false;
		}

		// The boundary test stops root "/ws/prj" from matching "/ws/prj2/x", where the character
		// after the prefix is '2'. A root ending in '/', such as the WebContent prefix, already
		// carries the boundary, and an exact-length match means the file is the root itself.
		return rootPath.endsWith("/") || fileName.length() == rootPath.length()
				|| fileName.charAt(rootPath.length()) == '/';
	}
}
