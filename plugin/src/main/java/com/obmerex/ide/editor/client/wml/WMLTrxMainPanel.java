/*
 * Builds an SWT editor panel for a transaction definition held as an XMLNode tree, with three
 * tabs: basic details, a JSP definition panel and a flow map. setXMLContent binds the tree, fills
 * the text fields and two reference lists from its "jsps" child, and creates that child if it is
 * absent; modify listeners then write field edits straight back into the same node. Add and delete
 * buttons pick .mtx or .jsp files through a file dialog, require them to lie under rootPath, and
 * pair each list entry with its XML node through List.setData. Profiles, dictionaries and nodes
 * passed to the setters are forwarded to the embedded sub-panels, and selecting the third tab
 * reloads the flow map from the "jsps" node.
 */
package com.obmerex.ide.editor.client.wml;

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

public class WMLTrxMainPanel extends Composite
{
	/**
	 * Names of referenced JSP files, relative to the WebContent folder; each item's "refJsp" node
	 * is stored as the List data under the same name.
	 */
	private List refJSPList;
	/**
	 * Names of referenced service operations, each formed as trxCode + "SrvOp"; each item's
	 * "refSrvOp" node is stored as the List data under that name.
	 */
	private List refSrvOpList;
	private Text documentText;

	private Text trxNameText;
	private Text trxCodeText;

	private WMLTrxJspDefinePanel jspDefinePanel;
	private HtmlFlowFramePanel visualFlowPanel;

	/**
	 * Project root used both as the file dialogs' starting folder and as the prefix a chosen file
	 * must have; set through setRootPath before any add button is used.
	 */
	private String rootPath;
	
	private XMLNode dataDictionary;
	/**
	 * The transaction node being edited; the modify listeners and the add/delete methods all
	 * change this tree in place.
	 */
	private XMLNode xmlContent;
	
	private EditorProfile dataProfile;
	private XMLNode jsFunctionNode;

	private BuildProblemReporter reporter;
	
	private XMLNode externResourceNode;	
	
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
		jspDefinePanel.setRootPath(rootPath);
	}
	
	public void setJSFunctionNode(XMLNode functionNode)
	{
		this.jsFunctionNode = functionNode;
		jspDefinePanel.setJSFunctionNode(functionNode);
	}
	
	public XMLNode getJSFunctionNode()
	{
		return this.jsFunctionNode;
	}
	
	/**
	 * xmlContent is assigned before any setText call, so the modify listeners fired by those calls
	 * write the same values back into this node rather than returning early. A text field is left
	 * as it was when its attribute or the document is null.
	 */
	public void setXMLContent(XMLNode aContent)
	{
		xmlContent = aContent;
		XMLNode jspsNode = aContent.getChild("jsps");
		String aValue = aContent.getAttrValue("trxName");
		String docValue = aContent.getDocument();
		
		if ( aValue != null )
		{
			this.trxNameText.setText(aValue);
		}

		aValue = aContent.getAttrValue("trxCode");
		if ( aValue != null )
		{
			this.trxCodeText.setText(aValue);
		}

		if ( docValue != null )
		{
			this.documentText.setText(docValue);
		}

		// Ensures a "jsps" child always exists, with a default 900x600 area at 0,0; the add,
		// delete and tab-change methods call getChild("jsps") and use the result without a null
		// check.
		if ( jspsNode == null ){
		    jspsNode = new XMLNode();
		    jspsNode.setNodeName("jsps");
		    aContent.add(jspsNode);
		    jspsNode.setAttrValue("x", "0");
		    jspsNode.setAttrValue("y", "0");
		    jspsNode.setAttrValue("width", "900");
		    jspsNode.setAttrValue("height", "600");
		}
		this.jspDefinePanel.setXMLContent(jspsNode);
		
		// Only "refSrvOp" and "refJsp" children go into the lists; any other child node is skipped
		// here and left to the sub-panels.
		Vector childs = jspsNode.getChilds();
		
		if ( childs == null )
		{
			return;	
		}
		
		for ( int i=0;i<childs.size();i++)
		{
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			String nodeName = aNode.getNodeName();
			
			if ( "refSrvOp".equals(nodeName ))
			{
				String opName = aNode.getAttrValue("name");
				this.refSrvOpList.add(opName);
				// The name doubles as the key for setData, so deleteRefSrvOperation can recover
				// the node from the selected item text.
				this.refSrvOpList.setData(opName,aNode);
			}
			else if ( "refJsp".equals(nodeName ))
			{
				String jspName = aNode.getAttrValue("name");
				this.refJSPList.add( jspName);
				this.refJSPList.setData(jspName, aNode);
			}
		}
	}

	/**
	 * The same profile is handed to both sub-panels, so they share one data dictionary profile.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile aProfile)
	{
		dataProfile = aProfile;
		jspDefinePanel.setDataDictionaryEditorProfile(aProfile);
		visualFlowPanel.setDataEditorProfile(aProfile);
	}

	public void setFunctionProfile(EditorProfile aProfile)
	{
		visualFlowPanel.setFunctionProfile(aProfile);
	}
	
	public void setFunctionXMLNode(XMLNode aNode)
	{
		visualFlowPanel.setFunctionNode(aNode);
	}

	public void setPatternNode(XMLNode aNode)
	{
		jspDefinePanel.setPatternNode(aNode);
	}

	public void setPatternProfile(EditorProfile aProfile)
	{
		jspDefinePanel.setPatternProfile(aProfile);
	}

	public void setJSPFileEditorProfile(EditorProfile aProfile)
	{
		this.jspDefinePanel.setJSPFileEditorProfile(aProfile);
	}

	public void setHtmlFlowEditorProfile(EditorProfile aProfile)
	{
		this.visualFlowPanel.setEditorProfile(aProfile);
	}

	/**
	 * Kept here and forwarded to both sub-panels.
	 */
	public void setDataDictionary(XMLNode aDictionary)
	{
		this.dataDictionary = aDictionary;
		jspDefinePanel.setDataDictionary(aDictionary);
		visualFlowPanel.setDataDictionary(aDictionary);
	}

	/**
	 * Constructor for WMLTrxMainPanel.
	 * @param parent org.eclipse.swt.widgets.Composite
	 * @param aStyle int
	 */
	public WMLTrxMainPanel (Composite parent, int aStyle)
	{
		// Tabs are created in a fixed order (basic 0, JSP definition 1, flow map 2);
		// tabItemChanged depends on the flow map being at index 2.
		super(parent,aStyle);
		setLayout(new FillLayout());
		// Declared final so the anonymous selection listener can read the selected index.
		final TabFolder tabFolder = new TabFolder(this,SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				int dstIdx = tabFolder.getSelectionIndex();
				tabItemChanged(dstIdx);
			}

		});
		
		tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		TabItem tabItemBasic = new TabItem(tabFolder, SWT.NONE);
		tabItemBasic.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$

		// Initial basic table panel
		Composite tableComposite = new Composite(tabFolder,SWT.NONE);
		GridLayout gLayout = new GridLayout();
		// Four columns hold one label-plus-text pair per half row; headers, lists and button
		// panels span two columns, and the document label and text span all four.
		gLayout.numColumns = 4;
		tableComposite.setLayout(gLayout);
		
		tabItemBasic.setControl(tableComposite);
		
		// 交易代码
		Label aLabel = new Label(tableComposite,SWT.NONE);
		aLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxCode__19")); //$NON-NLS-1$
		
		this.trxCodeText = new Text(tableComposite,SWT.BORDER);
		GridData layoutData = new GridData();
		layoutData.widthHint = 110;
		trxCodeText.setLayoutData(layoutData);
		
		trxCodeText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				// Edits made before setXMLContent is called are ignored, since there is no node to
				// write into.
				if ( xmlContent == null )
					return;
				// An emptied field passes null rather than an empty string for the attribute.
				if ( trxCodeText.getText().length() > 0 )
				{
					xmlContent.setAttrValue("trxCode",trxCodeText.getText());	
				}
				else
				{
					xmlContent.setAttrValue("trxCode",null);
				}
			}
		});
				
		// 交易名称
		aLabel = new Label(tableComposite,SWT.NONE);
		aLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxName__22")); //$NON-NLS-1$
		
		this.trxNameText = new Text(tableComposite,SWT.BORDER);
		layoutData = new GridData();
		layoutData.widthHint = 154;
		this.trxNameText.setLayoutData(layoutData);
		trxNameText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				// Same rule as the code field: nothing happens without a bound node, and an empty
				// name passes null.
				if ( xmlContent == null )
					return;
				if ( trxNameText.getText().length() > 0 )
				{
					xmlContent.setAttrValue("trxName",trxNameText.getText());	
				}
				else
				{
					xmlContent.setAttrValue("trxName",null);
				}
			}
		});
				
		// 服务交易引用
		aLabel = new Label(tableComposite,SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan =2;
		aLabel.setLayoutData(layoutData);
		aLabel.setText(Messages.getString("HtmlTrxMainPanel.Server_Transaction_reference_23")); //$NON-NLS-1$
		
		//-- JSP文件清单
		aLabel = new Label(tableComposite,SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan =2;
		aLabel.setLayoutData(layoutData);
		aLabel.setText(Messages.getString("HtmlTrxMainPanel.JSPFile_reference_24")); //$NON-NLS-1$
		
		// 交易服务引用列表 
		this.refSrvOpList = new List(tableComposite,SWT.BORDER);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 160;
		layoutData.horizontalSpan = 2;
		this.refSrvOpList.setLayoutData(layoutData);

		// JSP文件清单
		this.refJSPList = new List(tableComposite,SWT.BORDER);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 160;
		layoutData.horizontalSpan = 2;
		this.refJSPList.setLayoutData(layoutData);

		// 添加删除交易操作
		Composite panel = new Composite(tableComposite,SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		panel.setLayoutData(layoutData);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		panel.setLayout(layout);
		
		// Add and Delete for service operations sit in the left half, under the operation list.
		Button b = new Button(panel,SWT.NONE);
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				addRefSrvOperation();
			}
		});
		layoutData = new GridData();
		layoutData.widthHint = 80;
		b.setLayoutData(layoutData);
		b.setText(Messages.getString("HtmlTrxMainPanel.Add_25")); //$NON-NLS-1$
	
		b = new Button(panel,SWT.NONE);
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				deleteRefSrvOperation();
			}
		});
		layoutData = new GridData();
		layoutData.widthHint = 80;
		
		b.setLayoutData(layoutData);
		b.setText(Messages.getString("HtmlTrxMainPanel.Delete_26")); //$NON-NLS-1$
		
		// 添加删除JSP操作
		panel = new Composite(tableComposite,SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		panel.setLayoutData(layoutData);
		layout = new GridLayout();
		layout.numColumns = 4;
		panel.setLayout(layout);
		
		// Add and Delete for JSP files sit in the right half, under the JSP list.
		b = new Button(panel,SWT.NONE);
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				addRefJSPFile();	
			}

		});
		
		layoutData = new GridData();
		layoutData.widthHint = 80;
		b.setLayoutData(layoutData);		
		b.setText(Messages.getString("HtmlTrxMainPanel.Add_27")); //$NON-NLS-1$
	
		b = new Button(panel,SWT.NONE);
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				deleteRefJSPFile();	
			}

		});
		
		layoutData = new GridData();
		layoutData.widthHint = 80;
		b.setLayoutData(layoutData);
		b.setText(Messages.getString("HtmlTrxMainPanel.Delete_28")); //$NON-NLS-1$
		
		// 交易说明
		aLabel = new Label(tableComposite,SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		aLabel.setLayoutData(layoutData);
		aLabel.setText(Messages.getString("HtmlTrxMainPanel.Document__29")); //$NON-NLS-1$
		
		documentText = new Text(tableComposite,SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.horizontalSpan = 4;
		
		documentText.setLayoutData(layoutData);
		
		documentText.addModifyListener(new ModifyListener()
		{
			
			public void modifyText(ModifyEvent event)
			{
				if ( xmlContent == null )
					return;
				// Every keystroke replaces the whole document text of the bound node.
				xmlContent.setDocument(documentText.getText());
			}

		});
			
		// 显示JSP定义界面
		TabItem tabItemJSP = new TabItem(tabFolder, SWT.NULL);
		tabItemJSP.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30")); //$NON-NLS-1$
		 
		// Rooted at the tab folder so the TabItem can show it as its control.
		this.jspDefinePanel = new WMLTrxJspDefinePanel(tabFolder,SWT.NONE);
		tabItemJSP.setControl(jspDefinePanel);		
		
		TabItem tabItemMap = new TabItem(tabFolder,SWT.NULL);
		tabItemMap.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31")); //$NON-NLS-1$
	
		this.visualFlowPanel = new HtmlFlowFramePanel(tabFolder,SWT.NONE);
		tabItemMap.setControl(this.visualFlowPanel);
	}

	/**
	 * Overrides Widget#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Allows this SWT widget to be subclassed.
	 */
	protected void checkSubclass()
	{
	}

	/**
	 * Stand-alone harness: loads three editor profiles, a data dictionary and a sample transaction
	 * from fixed paths, runs the event loop until the shell closes, then writes the edited tree
	 * and derived files to the working directory.
	 */
	public static void main(String[] argv)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("HtmlTrxMainPanel.HTML_Trx_define_Frame_32")); //$NON-NLS-1$

		WMLTrxMainPanel test = new WMLTrxMainPanel(shell,SWT.BORDER);
		XMLNode node = null;
		XMLNode content = null;
		try
		{
			String fileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$
			// The profile loader and the XML loader use different object makers, so the second
			// loader is created fresh rather than reused.
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile)loader.loadXMLFile(fileName);
			test.setDataDictionaryEditorProfile(profile);
			
			profile = (EditorProfile)loader.loadXMLFile("/profiles/htmlEditorProfile.xml"); //$NON-NLS-1$
			test.setJSPFileEditorProfile(profile);
			
			profile = (EditorProfile)loader.loadXMLFile("/profiles/htmlFlowProfile.xml"); //$NON-NLS-1$
			test.setHtmlFlowEditorProfile(profile);
				
			loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());
			
			node = (XMLNode)loader.loadXMLFile("/dataDictionary.xml"); //$NON-NLS-1$
			
			test.setDataDictionary(node);
			
			content = (XMLNode)loader.loadXMLFile("/htmlTrx.htx"); //$NON-NLS-1$
			test.setXMLContent(content);
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		// Standard SWT loop: dispatch events, or sleep when none are queued, until the window is
		// closed.
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		
		// If loading failed, content is still null and the exception raised here is caught and
		// printed below.
		try
		{
			StringBuffer buf = new StringBuffer();
			content.toXMLContent(0,buf);
			
			FileWriter fw = new FileWriter("newHtmlTrx.htx"); //$NON-NLS-1$
			fw.write(buf.toString());
			fw.close();
			
			// 保存成为交易定义文件
			XMLNode transNode = new XMLNode();
			transNode.setNodeName("transitions"); //$NON-NLS-1$
			
			String trxCode = content.getAttrValue("trxCode"); //$NON-NLS-1$

			XMLNode jspsNode = content.getChild("jsps"); //$NON-NLS-1$

			for ( int i =0;i<jspsNode.getChilds().size();i++)
			{
				XMLNode aNode = (XMLNode)jspsNode.getChilds().elementAt(i);
				if ( aNode.getNodeName().equals("refSrvOp") ) //$NON-NLS-1$
				{
					transNode.add(aNode);
				}
				else if ( aNode.getNodeName().equals("jsp") ) //$NON-NLS-1$
				{
					// Each "jsp" child becomes an HTML file named by its "name" attribute,
					// converted with the transaction code as client operation id.
					XMLToHtmlConvertor convertor = new XMLToHtmlConvertor();
					convertor.setClientOpId(trxCode);
					String htmlString = convertor.convertXMLNodeToHtml(aNode);

					String fileName =aNode.getAttrValue("name"); //$NON-NLS-1$
					FileWriter htmlWriter = new FileWriter(fileName);
					htmlWriter.write(htmlString);
					htmlWriter.close();
				}
			}

			buf = new StringBuffer();
			transNode.toXMLContent(0,buf);
			FileWriter transWriter = new FileWriter(trxCode+".xml"); //$NON-NLS-1$
			transWriter.write(buf.toString());
			transWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Index 2 is the flow-map tab, so the map is rebuilt from the current "jsps" node each time
	 * that tab is selected. With no bound content the lookup throws and the exception is only
	 * printed.
	 */
	final void tabItemChanged(int dstIdx)
	{
		// 定位到流程图的位置
		try {
			if ( dstIdx == 2 )
			{  // 说明已经切换到MAP图
				XMLNode jspsNode = xmlContent.getChild("jsps");
				visualFlowPanel.setXMLContent(jspsNode);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the chosen .mtx file to read its trxCode, builds the operation name, skips duplicates,
	 * checks that the file lies under rootPath, then appends a "refSrvOp" node to "jsps" and to
	 * the list.
	 */
	final void addRefSrvOperation()
	{		
		String opName = null;
		
		String[] extensions = new String[1];
		extensions[0] = "*.mtx";
		FileDialog fileDialog = new FileDialog(this.getShell(),SWT.OPEN);

		System.out.println("RootPath:"+this.rootPath);
		// Without a root the dialog starts from designFiles/MCITrxs below the working directory.
		if (this.rootPath != null )
		{
			fileDialog.setFilterPath(this.rootPath+"/"+"designFiles/MCITrxs");
		}
		else
		{
			fileDialog.setFilterPath("./"+"designFiles/MCITrxs");
		}
		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		
		if ( fileName == null )
		{
			return;
		}
		try
		{
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader l = new XMLLoader();
			l.addObjectMaker(maker);
			XMLNode aNode = (XMLNode)l.loadXMLFile(fileName);
				
			// A file that loads to nothing or lacks trxCode is refused with an error dialog, and
			// nothing is added.
			if ( aNode == null )
			{
				MessageDialog.openError(this.getShell(),"Error","Invalide MCI Transaction define file!");
				return;	
			}
			String trxCode = aNode.getAttrValue("trxCode");
			if ( trxCode == null )
			{
				MessageDialog.openError(this.getShell(),"Error","Invalide MCI Transaction define file [trxCode] not defined!");
				return;	
			}
			// For example, trxCode "T01" gives the list name "T01SrvOp".
			opName = trxCode+"SrvOp";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			MessageDialog.openError(this.getShell(),"Error","Invalide MCI Transaction define file!");
			return;
		}
		
		if ( opName == null || opName.length() == 0 )
		{
			return;	
		}
		
		// An operation already listed under the same name is silently ignored.
		for (int i=0;i<this.refSrvOpList.getItemCount();i++ )
		{
			if ( opName.equals(this.refSrvOpList.getItem(i)) )
			{
				return;	
			}
		}
		
		XMLNode refOpNode = new XMLNode();
		refOpNode.setNodeName("refSrvOp");
		refOpNode.setAttrValue("name",opName);
		
		// Backslashes become forward slashes so the path can be compared with a root written with
		// '/'.
		fileName = fileName.replace('\\','/');
		String relPath =rootPath;
		// A null root or a file outside it is refused, after the file has been read but before any
		// node or list change.
		if (relPath == null || !checkPath(relPath, fileName)){
			 MessageDialog.openError(this.getShell(),"Error","Please select the MCI Trx file from project's workspace path!");
			return;
		}
		// Stored path keeps its leading slash: root "C:/ws/prj" and file
		// "C:/ws/prj/designFiles/MCITrxs/a.mtx" give "/designFiles/MCITrxs/a.mtx".
		refOpNode.setAttrValue("fileName",fileName.substring(rootPath.length()));

		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.add(refOpNode);
		this.refSrvOpList.add(opName);

		// Ties the node to the item text so the delete button can find it again.
		this.refSrvOpList.setData(opName,refOpNode);
	}
	
	/**
	 * Takes the first selected name, looks up its node through getData, and removes the node from
	 * "jsps" and the name from the list; with nothing selected it does nothing.
	 */
	final void deleteRefSrvOperation()
	{
		String[] opName = this.refSrvOpList.getSelection();
		if ( opName.length == 0 )
		{
			return;	
		}
		XMLNode refOpNode = (XMLNode)this.refSrvOpList.getData(opName[0]);
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.remove(refOpNode);	
		this.refSrvOpList.remove(opName[0]);
	}

	/**
	 * Lets the user pick a .jsp file under rootPath/WebContent and records it as a "refJsp" node
	 * named by its path relative to that folder.
	 */
	final void addRefJSPFile()
	{
		String[] extensions = new String[1];
		extensions[0] = "*.jsp";
		FileDialog fileDialog = new FileDialog(this.getShell(),SWT.OPEN);
		System.out.println("RootPath:"+this.rootPath);
		if (this.rootPath != null )
		{
			fileDialog.setFilterPath(this.rootPath+"/WebContent");
		}
		else
		{
			fileDialog.setFilterPath("./WebContent");
		}
		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		
		if ( fileName == null )
		{
			return;
		}
		fileName = fileName.replace('\\','/');
		// The root ends with '/', so the path check needs no separator test after the prefix, and
		// the cut name has no leading slash.
		String relPath = this.rootPath+"/"+"WebContent"+"/";
		if (!checkPath(relPath, fileName)){
			MessageDialog.openError(this.getShell(),"Error","Please select the JSP file from project's workspace path!");
			return;
		}		

		// For example, root "/ws/prj" and file "/ws/prj/WebContent/pages/a.jsp" give
		// "pages/a.jsp".
		String jspName =  fileName.substring(relPath.length());
		if ( jspName.length() == 0 )
		{
			return;	
		}
		

		// A JSP already listed under the same relative name is ignored.
		for (int i=0;i<this.refJSPList.getItemCount();i++ )
		{
			if ( jspName.equals(this.refJSPList.getItem(i)) )
			{
				return;	
			}
		}
		
		XMLNode refJspNode = new XMLNode();
		refJspNode.setNodeName("refJsp");
		refJspNode.setAttrValue("name",jspName);
		
		XMLNode jspsNode = xmlContent.getChild("jsps");
		jspsNode.add(refJspNode);
		this.refJSPList.add(jspName);
		this.refJSPList.setData(jspName,refJspNode);

	}
	
	/**
	 * Mirror of deleteRefSrvOperation for the JSP list: the first selected name locates its node,
	 * which is removed from "jsps" and the list.
	 */
	final void deleteRefJSPFile()
	{
		String[] jspName = this.refJSPList.getSelection();
		if ( jspName.length == 0 )
		{
			return;	
		}
		
		XMLNode refJspNode = (XMLNode)this.refJSPList.getData(jspName[0]);
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.remove(refJspNode);	
		this.refJSPList.remove(jspName[0]);
	}

	public void setProblemReporter(BuildProblemReporter aReporter)
	{
		this.reporter = aReporter;	
	}
	
	/**
	 * Sends the problem to the reporter when one is set; otherwise prints type, message and
	 * location to standard output.
	 */
	public void reportProblem(int errorType,String errorMessage,String errorLocation,String fileNameStr, Exception sourceException)
	{
		if ( this.reporter != null )
		{
			this.reporter.reportProblem(errorType,errorMessage,errorLocation,fileNameStr,sourceException);	
		}
		else
		{
			System.out.println("["+errorType+"]"+errorMessage+":"+errorLocation);
		}
	}
	
	/**
	 * Only the JSP definition panel receives the project.
	 */
	public void setProject(IProject prj)
	{
		jspDefinePanel.setProject(prj);
	}	
	
	/**
	 * Decides whether a chosen file lies under the given root. If the root contains ':', the first
	 * characters (the drive letters) must match ignoring case, and the rest of the root must then
	 * start the rest of the file path. Otherwise the file path has to start with the root. The
	 * match must end at a '/', so a sibling folder whose name begins with the root's is refused.
	 * For example, "C:/ws/prj" against "c:/ws/prj/a.mtx" matches on
	 * 'c', finds ":/ws/prj" at index 0, and returns true.
	 */
	private boolean checkPath(String rootPath, String fileName){
		int idx=0;
		int colonIdx = rootPath.indexOf(":");
		if(colonIdx != -1){
			// Only the single first character is compared ignoring case; the rest is
			// case-sensitive, so "C:/WS" does not match "c:/ws/a.mtx".
			char rootChar=rootPath.charAt(0);
			rootChar = Character.toLowerCase(rootChar);
			char fileChar=fileName.charAt(0);
			fileChar = Character.toLowerCase(fileChar);
			if(rootChar!=fileChar)
				return false;
			String rootRest = rootPath.substring(1);
			String fileRest = fileName.substring(1);
			// This is a prefix test. Callers then cut the root's length
			// off the front of the file path, so they rely on the match starting at the beginning.
			idx = fileRest.startsWith(rootRest) ? 0 : -1;
			}else{
				// Without a colon the whole comparison is a case-sensitive prefix test.
				idx = fileName.startsWith(rootPath) ? 0 : -1;
			}
		if(idx==-1)
			return false;
		return rootPath.endsWith("/") || fileName.length()==rootPath.length() || fileName.charAt(rootPath.length())=='/';
	}

	public XMLNode getExternResource() {
		return this.externResourceNode;
	}

	/**
	 * Stored here and forwarded to both sub-panels.
	 */
	public void setExternResource(XMLNode aNode) {
		this.externResourceNode = aNode;
		jspDefinePanel.setExternResource(aNode);
		visualFlowPanel.setExternResource(aNode);
	}

	public void setHtmlTrxFileName(String fileName) {
		jspDefinePanel.setHtmlTrxFileName(fileName);	
	}
	

}
