package com.obmerex.ide.editor.client.jsp;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Settings tab for one transaction: code, name, document text, and the lists of referenced server
 * operations and JSP files. Every edit is written straight back into the XMLNode given to
 * setXMLContent, so that method must be called before the user can type or press a button.
 */
public class TrxMainSettingsPanel extends Composite
{

	/**
	 * properties
	 */
	private List refJSPList;

	private List refSrvOpList;

	private Text documentText;

	private Text trxNameText;

	private Text trxCodeText;

	/**
	 * Web applicatin physical root path.
	 */
	private String rootPath;

	/**
	 * Default web content folder for web application.
	 */
	private String webContentPath;

	/**
	 * the root page path for current project
	 */
	private String jspRootPath;

	/**
	 * the default page path for current project
	 */
	private String jspPath;

	private XMLNode xmlContent;

	/**
	 * Set Root Physical path of current Web Application Project.
	 * 
	 * @param rootPath
	 *            the rootPath to set
	 */
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	/**
	 * Set Default Web Content folder for the WebApplication.
	 * 
	 * @param value
	 *            the webContentPath to set
	 */
	public void setWebContentPath(String value)
	{
		this.webContentPath = value;
	}

	/**
	 * Set JSP page root path.
	 * 
	 * @param value
	 *            the jspRootPath to set
	 */
	public void setJspRootPath(String value)
	{
		this.jspRootPath = value;
	}

	/**
	 * Set JSP page default path.
	 * 
	 * @param value
	 *            the jspPath to set
	 */
	public void setJspPath(String value)
	{
		this.jspPath = value;
	}

	/**
	 * set the XML node to the component
	 * 
	 * @param node
	 */
	public void setXMLContent(XMLNode node)
	{
		String nodeName;
		XMLNode aNode;
		// Must be stored before the setText calls below: setText fires the modify listeners, and
		// those write into xmlContent.
		this.xmlContent = node;
		XMLNode jspsNode = node.getChild("jsps");
		String trxName = node.getAttrValue("trxName");
		String trxCode = node.getAttrValue("trxCode");
		String document = node.getDocument();
		if (trxName != null)
		{
			trxNameText.setText(trxName);
		}
		if (trxCode != null)
		{
			trxCodeText.setText(trxCode);
		}
		if (document != null)
		{
			documentText.setText(document);
		}

		/**
		 * If the jspsNode is null then 
		 * 1: create one node 
		 * 2. set geometries for the node
		 * 3. attach it to the parent node
		 */
		if(jspsNode == null){
			jspsNode = new XMLNode();
			jspsNode.setNodeName("jsps");
			node.add(jspsNode);
			jspsNode.setAttrValue("x", "0");
			jspsNode.setAttrValue("y", "0");
			jspsNode.setAttrValue("width", "900");
			jspsNode.setAttrValue("height", "600");
		}
		// With no children the method ends here and both reference lists stay empty.
		Vector childs = jspsNode.getChilds();
		if (childs == null)
		{
			return;
		}
		for (int i = 0; i < childs.size(); i++)
		{
			aNode = (XMLNode) childs.elementAt(i);
			nodeName = aNode.getNodeName();
			if ("refSrvOp".equals(nodeName))
			{
				String opName = aNode.getAttrValue("name");
				refSrvOpList.add(opName);
				// Each list item's text is the key to its XMLNode; the delete methods look the
				// node up by the selected text, so names in one list must stay unique.
				refSrvOpList.setData(opName, aNode);
			}
			else if ("refJsp".equals(nodeName))
			{
				String jspName = aNode.getAttrValue("name");
				refJSPList.add(jspName);
				refJSPList.setData(jspName, aNode);
			}
		}
	}

	/**
	 * Constructor for the settings panel.
	 * @param parent
	 * @param style
	 */
	public TrxMainSettingsPanel(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());

		/**
		 * The composite under the parent.
		 */
		Composite composite = new Composite(this, SWT.NONE);

		/**
		 * The layout for the parent. 
		 * The number of the column is 4
		 */
		GridLayout gridLayout = new GridLayout();
		// Four columns: two label/field pairs share the first row, each reference list spans two
		// columns so the lists sit side by side, and the document area spans all four.
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);
		/**
		 * Create TrxCode input area
		 */
		Label trxCodeLabel = new Label(composite, SWT.NONE);
		trxCodeLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxCode__19")); //$NON-NLS-1$
		trxCodeText = new Text(composite, SWT.BORDER);
		GridData trxCodeData = new GridData();
		trxCodeData.widthHint = 110;
		trxCodeText.setLayoutData(trxCodeData);
		trxCodeText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// An empty field sets the attribute to null rather than storing an empty string.
				if (xmlContent == null)
					return;
				if (trxCodeText.getText().length() > 0)
				{
					xmlContent.setAttrValue("trxCode", trxCodeText.getText()); //$NON-NLS-1$
				}
				else
				{
					xmlContent.setAttrValue("trxCode", null); //$NON-NLS-1$
				}
			}
		});
		/**
		 * Create TrxName input area
		 */
		Label trxNameLabel = new Label(composite, SWT.NONE);
		trxNameLabel.setText(Messages.getString("HtmlTrxMainPanel.TrxName__22")); //$NON-NLS-1$
		trxNameText = new Text(composite, SWT.BORDER);
		GridData trxNameData = new GridData();
		trxNameData.widthHint = 154;
		trxNameText.setLayoutData(trxNameData);
		trxNameText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (xmlContent == null)
					return;
				if (trxNameText.getText().length() > 0)
				{
					xmlContent.setAttrValue("trxName", trxNameText.getText()); //$NON-NLS-1$
				}
				else
				{
					xmlContent.setAttrValue("trxName", null); //$NON-NLS-1$
				}
			}
		});
		/**
		 * Create Server Transaction reference area.
		 */
		Label srvOpLabel = new Label(composite, SWT.NONE);
		GridData srvOpLabelData = new GridData();
		srvOpLabelData.horizontalSpan = 2;
		srvOpLabel.setLayoutData(srvOpLabelData);
		srvOpLabel.setText(Messages.getString("HtmlTrxMainPanel.Server_Transaction_reference_23")); //$NON-NLS-1$
		/**
		 * Create JSP File reference area
		 */
		Label jspLabel = new Label(composite, SWT.NONE);
		GridData jspLabelData = new GridData();
		jspLabelData.horizontalSpan = 2;
		jspLabel.setLayoutData(jspLabelData);
		jspLabel.setText(Messages.getString("HtmlTrxMainPanel.JSPFile_reference_24")); //$NON-NLS-1$
		refSrvOpList = new List(composite, SWT.BORDER);
		GridData srvOpListData = new GridData(GridData.FILL_HORIZONTAL);
		srvOpListData.heightHint = 160;
		srvOpListData.horizontalSpan = 2;
		refSrvOpList.setLayoutData(srvOpListData);
		refJSPList = new List(composite, SWT.BORDER);
		GridData jspListData = new GridData(GridData.FILL_HORIZONTAL);
		jspListData.heightHint = 160;
		jspListData.horizontalSpan = 2;
		refJSPList.setLayoutData(jspListData);
		Composite srvOpButtons = new Composite(composite, SWT.NONE);
		GridData srvOpButtonsData = new GridData(GridData.FILL_HORIZONTAL);
		srvOpButtonsData.horizontalSpan = 2;
		srvOpButtons.setLayoutData(srvOpButtonsData);
		GridLayout srvOpButtonsLayout = new GridLayout();
		srvOpButtonsLayout.numColumns = 4;
		srvOpButtons.setLayout(srvOpButtonsLayout);
		Button addSrvOpButton = new Button(srvOpButtons, SWT.NONE);
		addSrvOpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				addRefSrvOperation();
			}
		});
		GridData addSrvOpData = new GridData();
		addSrvOpData.widthHint = 80;
		addSrvOpButton.setLayoutData(addSrvOpData);
		addSrvOpButton.setText(Messages.getString("HtmlTrxMainPanel.Add_25")); //$NON-NLS-1$
		Button deleteSrvOpButton = new Button(srvOpButtons, SWT.NONE);
		deleteSrvOpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				deleteRefSrvOperation();
			}
		});
		GridData deleteSrvOpData = new GridData();
		deleteSrvOpData.widthHint = 80;
		deleteSrvOpButton.setLayoutData(deleteSrvOpData);
		deleteSrvOpButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_26")); //$NON-NLS-1$
		Composite jspButtons = new Composite(composite, SWT.NONE);
		GridData jspButtonsData = new GridData(GridData.FILL_HORIZONTAL);
		jspButtonsData.horizontalSpan = 2;
		jspButtons.setLayoutData(jspButtonsData);
		GridLayout jspButtonsLayout = new GridLayout();
		jspButtonsLayout.numColumns = 4;
		jspButtons.setLayout(jspButtonsLayout);
		Button addJspButton = new Button(jspButtons, SWT.NONE);
		addJspButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				addRefJSPFile();
			}
		});
		GridData addJspData = new GridData();
		addJspData.widthHint = 80;
		addJspButton.setLayoutData(addJspData);
		addJspButton.setText(Messages.getString("HtmlTrxMainPanel.Add_27")); //$NON-NLS-1$
		Button deleteJspButton = new Button(jspButtons, SWT.NONE);
		deleteJspButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				deleteRefJSPFile();
			}
		});
		GridData deleteJspData = new GridData();
		deleteJspData.widthHint = 80;
		deleteJspButton.setLayoutData(deleteJspData);
		deleteJspButton.setText(Messages.getString("HtmlTrxMainPanel.Delete_28")); //$NON-NLS-1$
		Label documentLabel = new Label(composite, SWT.NONE);
		GridData documentLabelData = new GridData();
		documentLabelData.horizontalSpan = 4;
		documentLabel.setLayoutData(documentLabelData);
		documentLabel.setText(Messages.getString("HtmlTrxMainPanel.Document__29")); //$NON-NLS-1$
		documentText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		GridData documentData = new GridData(GridData.FILL_BOTH);
		documentData.horizontalSpan = 4;
		documentText.setLayoutData(documentData);
		documentText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Unlike the code and name fields, the document is stored even when empty.
				if (xmlContent == null)
					return;
				xmlContent.setDocument(documentText.getText());
			}
		});
	}

	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Add a server transaction operation information to it
	 * 
	 * 
	 */
	final void addRefSrvOperation()
	{
		// Adds a reference to an .mtx file chosen by the user. The reference's name is the file's
		// trxCode plus "SrvOp", e.g. trxCode "T01" gives "T01SrvOp".
		String opName = null;
		String[] extensions =
		{ "*.mtx" };
		
		FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN);
		System.out.println("RootPath:" + this.rootPath);
		// With no root path set, the dialog opens on a folder relative to the working directory.
		if (this.rootPath != null)
			fileDialog.setFilterPath(this.rootPath
					+ "/designFiles/MCITrxs");
		else
			fileDialog.setFilterPath("./designFiles/MCITrxs");
		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		if (fileName == null)
		{
			return;
		}
		/**
		 * Load the MCI transaction file to get its trxCode.
		 */
		try
		{
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(maker);
			// If loading throws, an error message is shown and the add ends.
			XMLNode aNode = (XMLNode) loader.loadXMLFile(fileName);
			if(aNode == null){
				MessageDialog.openError(this.getShell(), "Error", "Invalide MCI Transaction define file!");
				return;
			}
			String trxCode = aNode.getAttrValue("trxCode");
			if(trxCode == null){
				MessageDialog.openError(this.getShell(), "Error", "Invalide MCI Transaction define file [trxCode] not defined!");
				return;
			}
			opName = trxCode + "SrvOp";
			
		}
		catch (Exception e)
		{
			MessageDialog.openError(this.getShell(), "Error", "Invalide MCI Transaction define file!");
			return;
		}
		
		/**
		 * operation name is missing or empty
		 */
		if (opName == null || opName.length() == 0)
		{
			return;
		}
		/**
		 * Check for duplicate
		 */
		for (int i = 0; i < this.refSrvOpList.getItemCount(); i++)
		{
			if (opName.equals(this.refSrvOpList.getItem(i)))
			{
				return;
			}
		}
		XMLNode refOpNode = new XMLNode();
		refOpNode.setNodeName("refSrvOp");
		refOpNode.setAttrValue("name", opName);
		
		// Backslashes become forward slashes so the path can be matched against a root path
		// written with "/".
		fileName = fileName.replace('\\', '/');
		String relPath = this.rootPath;
		if(relPath == null || !checkPath(relPath, fileName)){
			MessageDialog.openError(this.getShell(), "Error", "Please select the MCI Trx file from project's workspace path!");
			return;
		}
		// Stored relative to the root, e.g. root "C:/ws/prj" and file
		// "C:/ws/prj/designFiles/MCITrxs/A.mtx" give "/designFiles/MCITrxs/A.mtx".
		refOpNode.setAttrValue("fileName", fileName.substring(this.rootPath.length()));
		
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.add(refOpNode);
		this.refSrvOpList.add(opName);
		this.refSrvOpList.setData(opName, refOpNode);
	}

	/**
	 * Delete the operation name from the reference operation list.
	 * 
	 *  
	 */
	final void deleteRefSrvOperation()
	{
		// The List is created without SWT.MULTI, so at most one item can be selected; only the
		// first selected item is removed.
		String[] opNames = this.refSrvOpList.getSelection();
		if (opNames.length == 0)
			return;
		XMLNode refOpNode = (XMLNode) this.refSrvOpList.getData(opNames[0]);
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.remove(refOpNode);
		this.refSrvOpList.remove(opNames[0]);
	}

	/**
	 * addRefJSPFile
	 * <p>
	 * add a reference JSP file to the it
	 * </p>
	 */
	final void addRefJSPFile()
	{
		// Opens the dialog in web content plus the optional JSP root and JSP folders. The chosen
		// file must lie under that folder, but its stored name is relative to web content alone.
		String[] extensions =
		{ "*.jsp" };
		FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN);

		System.out.println("RootPath:" + this.rootPath);
		/**
		 * the project root path
		 */
		String path = this.rootPath + "/" + this.webContentPath;
		if (this.jspRootPath != null && this.jspRootPath.length() > 0)
		{
			path += ("/" + this.jspRootPath);
		}
		if (this.jspPath != null && this.jspPath.length() > 0)
		{
			path += ("/" + this.jspPath);
		}
		fileDialog.setFilterPath(path);
		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		if (fileName == null)
		{
			return;
		}

		fileName = fileName.replace('\\', '/');
		/**
		 * Check path -- whether the jsp file path is in the project's work
		 * space.
		 */
		if (!checkPath(path, fileName))
		{
			/**
			 * Check the file path is in the project workspace
			 */
			MessageDialog.openError(this.getShell(), "Error",
					"Please select the JSP file from project's workspace path!");
			return;
		}
		/**
		 * The relation path.
		 */
		String relPath = this.rootPath + "/" + this.webContentPath;
		// Example: root "/ws/prj", web content "WebContent", file "/ws/prj/WebContent/pages/a.jsp"
		// gives "/pages/a.jsp".
		String jspName = fileName.substring(relPath.length());
		
		/**
		 * JSP name is empty
		 */
		if (jspName.length() == 0)
		{
			return;
		}
		/**
		 * Check for duplicate
		 */
		for (int i = 0; i < this.refJSPList.getItemCount(); i++)
		{
			if (jspName.equals(this.refJSPList.getItem(i)))
			{
				return;
			}
		}
		XMLNode refJspNode = new XMLNode();
		refJspNode.setNodeName("refJsp");
		refJspNode.setAttrValue("name", jspName);
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.add(refJspNode);
		this.refJSPList.add(jspName);
		this.refJSPList.setData(jspName, refJspNode);
	}

	/**
	 * 
	 * deleteRefJSPFile
	 * <p>
	 * Delete the JSP file from the list
	 * </p>
	 */
	final void deleteRefJSPFile()
	{
		String[] jspNames = this.refJSPList.getSelection();
		if (jspNames.length == 0)
			return;
		XMLNode refJspNode = (XMLNode) this.refJSPList.getData(jspNames[0]);
		XMLNode jspsNode = this.xmlContent.getChild("jsps");
		jspsNode.remove(refJspNode);
		this.refJSPList.remove(jspNames[0]);
	}

	/**
	 * Check file path. The path is in the workspace's project or not: fileName must start with
	 * rootPath, and the match must end at a '/'.
	 * 
	 * @param rootPath
	 * @param fileName
	 * @return
	 */
	private boolean checkPath(String rootPath, String fileName)
	{
		String rootRest;
		String fileRest;
		int matchIdx = 0;
		/**
		 * Check whether this environment is for unix or windows
		 */
		int colonIdx = rootPath.indexOf(":");
		if (colonIdx != -1)
		{
			/**
			 * For windows system
			 */
			char rootChar = rootPath.charAt(0);
			rootChar = Character.toLowerCase(rootChar);
			char fileChar = fileName.charAt(0);
			fileChar = Character.toLowerCase(fileChar);
			/**
			 * The drive letter is not identical
			 */
			if (rootChar != fileChar)
				return false;
			rootRest = rootPath.substring(1);
			fileRest = fileName.substring(1);
			matchIdx = fileRest.startsWith(rootRest) ? 0 : -1;
		}
		else
		{
			/**
			 * For unix system
			 */
			matchIdx = fileName.startsWith(rootPath) ? 0 : -1;
		}
		if (matchIdx == -1)
			return false;
		return rootPath.endsWith("/") || fileName.length() == rootPath.length()
				|| fileName.charAt(rootPath.length()) == '/';
	}

}
