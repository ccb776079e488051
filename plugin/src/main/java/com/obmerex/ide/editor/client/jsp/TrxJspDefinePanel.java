/*
 * Provides an SWT panel that edits the "jsp" child definitions of an XML content node and keeps
 * three things in step: the model nodes, the table rows (each row's data is its node) and the JSP
 * files on disk. The caller must supply the content node through setXMLContent, the path parts,
 * and the project before the buttons are used. Files live at
 * rootPath/webContentPath[/jspRootPath][/jspPath][/classify]/fileName, where classify is an
 * attribute of the content node's parent. Create, rename and delete each check the result by
 * testing whether the file exists afterwards. The rebuild action reloads each JSP file and copies
 * its ctp flow elements under the matching definition.
 */
package com.obmerex.ide.editor.client.jsp;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.JSPLoader;
import com.obmerex.ide.editor.xml.XMLContentPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public abstract class TrxJspDefinePanel extends Composite
{
	/**
	 * jspFileText, documentText and encodingText hold the fields of the selected definition and
	 * are read back by add and update.
	 */
	private Text documentText, jspFileText, encodingText;
	private Table jspListTable;
	private XMLNode jsFunctionNode;
	protected String htmlTrxFileName;
	/**
	 * Mirrors the layout checkbox; it is set by the checkbox listener and by setActivateJSP, and
	 * read only when a new definition is added.
	 */
	protected boolean toBeLayoutContent=false;
	Label divIdLabel;
	protected Text divIdText;
	protected Button toBeLayoutContentButton;
	private int[] weights = new int[] { 1, 3 };
	private XMLNode dataDictionary;
	private EditorProfile dataProfile, jspFileProfile;
	protected XMLNode xmlContent;

	/**
	 * Widgets fill the 4-column grid in creation order: file name and encoding, then the checkbox
	 * spanning two cells plus the DIV label and text, then the document label, the full-width
	 * document text, the button row, the list label and the table.
	 */
	public TrxJspDefinePanel(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());
		Composite top = new Composite(this, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		GridData gridData2;
		gridLayout.numColumns = 4;
		top.setLayout(gridLayout);
		final Label label = new Label(top, SWT.NONE);
		label.setText(Messages.getString("HTMLJSPDefinePanel.JSPFileName__2")); //$NON-NLS-1$
		jspFileText = new Text(top, SWT.BORDER);
		gridData2 = new GridData();
		gridData2.widthHint = 230;
		jspFileText.setLayoutData(gridData2);
		
		Label tmpLable = new Label(top, SWT.NONE);
		tmpLable.setText("JSP page encoding:");
		encodingText = new Text(top, SWT.BORDER);
		// Starts with the JVM default charset name; setActivateJSP later replaces it with the
		// node's encoding attribute, or with empty text when the node has none.
		encodingText.setText(System.getProperty("file.encoding"));

		toBeLayoutContentButton=new Button(top,SWT.CHECK);
		// divIdLabel is assigned a few lines later, but that happens before any click can reach
		// this listener.
		toBeLayoutContentButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e) {
						if(toBeLayoutContentButton.getSelection()){
							divIdLabel.setVisible(true);
							divIdText.setVisible(true);
							toBeLayoutContent=true;
						}else{
							divIdLabel.setVisible(false);
							divIdText.setVisible(false);
							toBeLayoutContent=false;
						}
					}
				});
		// A span of 2 leaves exactly two cells in the row for the DIV label and text.
		GridData gridData=new GridData();
		gridData.horizontalSpan=2;
		toBeLayoutContentButton.setLayoutData(gridData);
		toBeLayoutContentButton.setText("As a Layout content JSP");
		divIdLabel=new Label(top,SWT.NONE);
		divIdLabel.setText("Content DIV ID:");
		divIdLabel.setVisible(false);
		
		divIdText=new Text(top,SWT.BORDER);
		gridData2 = new GridData();
		gridData2.widthHint = 126;
		divIdText.setLayoutData(gridData2);
		// The global default DIV ID is used only when it is non-null, so the field may start
		// empty.
		if(IDEConstance.contentDivID!=null){
			divIdText.setText(IDEConstance.contentDivID);
		}
		divIdText.setVisible(false);
		final Label label_2 = new Label(top, SWT.NONE);
		label_2.setText(Messages.getString("HTMLJSPDefinePanel.Document__3")); //$NON-NLS-1$

		documentText = new Text(top, SWT.BORDER|SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL);
		gridData = new GridData(GridData.VERTICAL_ALIGN_END|GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		gridData.horizontalSpan = 4;
		documentText.setLayoutData(gridData);

		// Nested row with one grid column for each of the four buttons.
		Composite composite_1 = new Composite(top, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		composite_1.setLayoutData(gridData);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite_1.setLayout(gridLayout);
		final Button button = new Button(composite_1, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				addNewJSPFile();
			}
		});
		
		button.setText(Messages.getString("HTMLJSPDefinePanel.create_4")); //$NON-NLS-1$

		final Button button_1 = new Button(composite_1, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				deleteSelectedJSPFile();
			}
		});
		button_1.setText(Messages.getString("HTMLJSPDefinePanel.delete_5")); //$NON-NLS-1$

		final Button button_2 = new Button(composite_1, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				updateSelectedJSP();
			}
		});
		button_2.setText(Messages.getString("HTMLJSPDefinePanel.Update_1")); //$NON-NLS-1$
		
		final Button rebuildButton=new Button(composite_1,SWT.NONE);
		rebuildButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				rebuildJspFlowModel();
			}
		});
		rebuildButton.setText(com.obmerex.ide.builder.Messages.getString("HtmlTrxJspDefinePanel.rebuildJspFlow"));
		
		final Label label_3 = new Label(top, SWT.NONE);
		gridData2 = new GridData();
		gridData2.horizontalSpan = 4;
		label_3.setLayoutData(gridData2);
		label_3.setText(Messages.getString("JSP_List")); //$NON-NLS-1$

		jspListTable = new Table(top, SWT.BORDER|SWT.FULL_SELECTION);
		// A single click loads the row into the fields and sets currentJspNode. A double click
		// fires after that selection, so it opens the row just loaded.
		jspListTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				setActivateJSP();
			}
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				editJSP(currentJspNode);
			}
		});
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 4;
		jspListTable.setLayoutData(gridData);
		jspListTable.setLinesVisible(true);
		jspListTable.setHeaderVisible(true);

		final TableColumn column = new TableColumn(jspListTable, SWT.NONE);
		column.setWidth(163);
		column.setText(Messages.getString("HTMLJSPDefinePanel.JSP_FileName_7")); //$NON-NLS-1$

		final TableColumn column1 = new TableColumn(jspListTable, SWT.NONE);
		column1.setWidth(256);
		column1.setText(Messages.getString("HTMLJSPDefinePanel.document__8")); //$NON-NLS-1$
		
		// Open acts on currentJspNode, while Delete re-reads the table selection.
		final Menu menu = new Menu(jspListTable);
		MenuItem menuItem3=new MenuItem(menu,SWT.NONE);
		menuItem3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				editJSP(currentJspNode);
					
			}
		});
		menuItem3.setText(com.obmerex.ide.builder.Messages.getString("HtmlTrxJspDefinePanel.open"));
		
		new MenuItem(menu,SWT.SEPARATOR);
		
		final MenuItem menuItem2 = new MenuItem(menu, SWT.NONE);
		menuItem2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				deleteSelectedJSPFile();
				}
		});
		menuItem2.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$
		menuItem2.setText(Messages.getString("XMLContentPanel.Delete_8")); //$NON-NLS-1$
		jspListTable.setMenu(menu);
	}

	/**
	 * The definition currently shown in the fields. It is cleared after a delete, and editJSP
	 * ignores null.
	 */
	XMLNode currentJspNode=null;
	/**
	 * Adds one table row for each child named "jsp", with fileName and document text and the node
	 * as row data. Existing rows are not cleared first.
	 */
	public void setXMLContent(XMLNode xmlNode)
	{
		this.xmlContent=xmlNode;
		Vector childs=xmlNode.getChilds();
		if(childs==null)return;
		XMLNode node;
		for(int i=0;i<childs.size();i++)
		{
			node=(XMLNode)childs.elementAt(i);
			if(!"jsp".equals(node.getNodeName()))continue;
			TableItem item=new TableItem(jspListTable,SWT.NONE);
			item.setText(node.getAttrValue("fileName"));
			if(node.getDocument()!=null)
				item.setText(1,node.getDocument());
			item.setData(node);
		}
		// This counts all children, not just jsp rows. When there are no rows, SWT ignores the
		// out-of-range index, the selection stays empty and setActivateJSP returns at its length
		// check.
		if(childs.size()>0)
		{
			jspListTable.setSelection(0);
			this.setActivateJSP();
		}
	}
	
	final void setActivateJSP()
	{
		//设置当前活动的jsp对象
		TableItem[] items=jspListTable.getSelection();
		if(items.length!=1)return;
		XMLNode selectedNode=(XMLNode)items[0].getData();
		// Clicking the row that is already shown does not reload it, so text typed into the fields
		// is not overwritten.
		if(selectedNode==currentJspNode)return;
		currentJspNode=selectedNode;
		jspFileText.setText(selectedNode.getAttrValue("fileName"));
		if(selectedNode.getDocument()!=null)
			documentText.setText(selectedNode.getDocument());
		else
			documentText.setText("");
		
		// When the layout flag is set, the DIV widgets are shown with the node's contentDivId, or
		// with the global default if the node has none. Otherwise they are hidden and reset to the
		// default. The flag field is updated in both cases.
		if("true".equals(selectedNode.getAttrValue("toBeLayoutContent"))){
			toBeLayoutContentButton.setSelection(true);
			divIdLabel.setVisible(true);
			divIdText.setVisible(true);
			if(selectedNode.getAttrValue("contentDivId")!=null){
				divIdText.setText(selectedNode.getAttrValue("contentDivId"));
			}else{
				divIdText.setText(IDEConstance.contentDivID!=null?IDEConstance.contentDivID:"");
			}
			toBeLayoutContent=true;
		}else{
			toBeLayoutContentButton.setSelection(false);
			divIdLabel.setVisible(false);
			divIdText.setVisible(false);
			divIdText.setText(IDEConstance.contentDivID!=null?IDEConstance.contentDivID:"");
			toBeLayoutContent=false;
		}
		String encoding=selectedNode.getAttrValue("encoding");
		if(encoding!=null){
			encodingText.setText(encoding);
		}else{
			encodingText.setText("");
		}
	}
	
	final void addNewJSPFile()
	{
		String jspFileName=jspFileText.getText();
		// The name must end in ".jsp" in any case, and the first occurrence must be that ending.
		// "Login.JSP" gives idx 5 = 9-4 and passes. "a.jsp.jsp" gives idx 1 against 9-4=5 and is
		// rejected.
		int idx=jspFileName.toLowerCase().indexOf(".jsp");
		if(jspFileName.length()==0||idx==-1)
		{
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages .getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		if(idx!=jspFileName.length()-4)
		{
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages .getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		if(xmlContent==null)return;
		String catId=xmlContent.getParent().getAttrValue("classify");
		Vector childs=xmlContent.getChilds();
		XMLNode node;
		// Duplicate names in the model are compared without case and against every child's
		// fileName, not only jsp children.
		for(int i=0;childs!=null&&i<childs.size();i++)
		{
			node=(XMLNode)childs.elementAt(i);
			if(jspFileName.equalsIgnoreCase(node.getAttrValue("fileName")))
			{
				MessageDialog.openWarning(this.getShell(),
						Messages.getString("HTMLJSPDefinePanel.Warning_3"), 	Messages .getString("HTMLJSPDefinePanel.duplicated_jspFileName_4"));
				return;
			}
		}
		// A file already on disk at the target path blocks the add, so an existing file is not
		// overwritten.
		if(this.checkDuplicatedJSPFileName(jspFileName))
		{
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), 	Messages .getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2"));
			return;
		}

		//新增加一个jsp文件定义
		XMLNode selectedNode=new XMLNode("jsp");
		selectedNode.setAttrValue("fileName",jspFileText.getText());
		selectedNode.setAttrValue("name",jspFileText.getText());
		String trxCode=xmlContent.getParent().getAttrValue("trxCode");
			String contentDivId=divIdText.getText();
			// An empty DIV field falls back to the global default, which may itself be null.
			if(contentDivId.length()==0)contentDivId=IDEConstance.contentDivID;
			selectedNode.setAttrValue("toBeLayoutContent",String.valueOf(toBeLayoutContent));
			selectedNode.setAttrValue("contentDivId",contentDivId);
			selectedNode.setAttrValue("encoding",encodingText.getText());
			selectedNode.setDocument(documentText.getText());
		// The node and its row are added before the file is written so they can be rolled back
		// below if the file does not appear.
		xmlContent.add(selectedNode);
		
		TableItem item=new TableItem(jspListTable,SWT.NONE);
		item.setText(jspFileText.getText());
		item.setText(1,documentText.getText());
		item.setData(selectedNode);
		
		//新增加jsp文件, 在文件系统内生成一个jsp文件
		this.createJSPFile(jspFileName);
		// createJSPFile swallows its exceptions, so success is judged only by the file existing
		// afterwards.
		if(!this.checkDuplicatedJSPFileName(jspFileName))
		{
			xmlContent.remove(selectedNode);
			item.dispose();
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), "The JSP file could not be created.");
			return;
		}
		
		// The new file is opened right away. The new row is not selected, so currentJspNode still
		// refers to the previous definition.
		this.editJSP(selectedNode);
	}
	
	/**
	 * Renames and re-documents the selected definition in the model, the table and the file on
	 * disk; the layout flag and DIV ID are left unchanged.
	 */
	final void updateSelectedJSP()
	{
		TableItem[] items=jspListTable.getSelection();
		if(items.length!=1)return;
		XMLNode selectedNode=(XMLNode)items[0].getData();
		String jspFileName=jspFileText.getText();
		int idx=jspFileName.toLowerCase().indexOf(".jsp");
		if(jspFileName.length()==0||idx==-1)
		{
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages .getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		if(idx!=jspFileName.length()-4)
		{
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_1"), Messages .getString("HTMLJSPDefinePanel.Please_input_proper_JSPFileName_2"));
			return;
		}
		// Duplicate check that skips the selected node itself, so saving without renaming passes.
		Vector childs=xmlContent.getChilds();
		XMLNode node;
		for(int i=0;childs!=null&&i<childs.size();i++)
		{
			node=(XMLNode)childs.elementAt(i);
			if(jspFileName.equalsIgnoreCase(node.getAttrValue("fileName"))&&node!=selectedNode)
			{
				MessageDialog.openWarning(this.getShell(),
						Messages.getString("HTMLJSPDefinePanel.Warning_3"), Messages .getString("HTMLJSPDefinePanel.duplicated_jspFileName_4"));
				return;
			}
		}
		// Disk work happens only when the name text changed. For a change in case only, such as
		// a.jsp to A.jsp, the disk duplicate check is skipped because the existing file may be the
		// same file.
		String oldFileName=selectedNode.getAttrValue("fileName");
		if(!jspFileName.equals(oldFileName))
		{
			if(!jspFileName.equalsIgnoreCase(oldFileName)&&this.checkDuplicatedJSPFileName(jspFileName))
			{
				MessageDialog.openWarning(this.getShell(),
						Messages.getString("HTMLJSPDefinePanel.Warning_1"), 	Messages .getString("HTMLJSPDefinePanel.JSP_file_was_exisit_!_2"));
				return;
			}
			// renameJSPFile also returns true when the old file is missing, so the model is
			// renamed even when no file exists.
			if(!this.renameJSPFile(oldFileName, jspFileName))
			{
				MessageDialog.openWarning(this.getShell(),
						Messages.getString("HTMLJSPDefinePanel.Warning_1"), "The JSP file could not be renamed.");
				return;
			}
		}
		// The model and row change only after the rename succeeded. The layout attributes are left
		// alone.
		String doc=documentText.getText();
		selectedNode.setAttrValue("fileName",jspFileName);
		selectedNode.setAttrValue("name",jspFileName);
		selectedNode.setDocument(doc);
		selectedNode.setAttrValue("encoding",encodingText.getText());
		items[0].setText(jspFileName);
		items[0].setText(1,doc);
	}
	
	/**
	 * Deletes the selected file after confirmation, then removes the definition only if the file
	 * is gone. If it still exists, the model and table are kept unchanged. A definition whose file
	 * never existed is removed as well.
	 */
	final void deleteSelectedJSPFile()
	{
		TableItem[] items=jspListTable.getSelection();
		if(items.length!=1)return;
		XMLNode selectedNode=(XMLNode)items[0].getData();
		if(!MessageDialog.openConfirm(this.getShell(),
		 Messages.getString("HTMLJSPDefinePanel.Warning_5"), Messages.getString("HTMLJSPDefinePanel.Are_you_sure_to_delete_the_selected_jsp_define__6")))return;
		this.deleteJSPFile(selectedNode.getAttrValue("fileName"));
		if(this.checkDuplicatedJSPFileName(selectedNode.getAttrValue("fileName")))
		{
			MessageDialog.openWarning(this.getShell(),
					Messages.getString("HTMLJSPDefinePanel.Warning_5"), "The JSP file could not be deleted.");
			return;
		}
		
		xmlContent.remove(selectedNode);
		// Cleared so the Open menu and double click cannot act on the removed node.
		currentJspNode=null;
		items[0].dispose();
		jspFileText.setText("");
		documentText.setText("");
	}
	
	//##############################################begin for jsp setter##################################################
	private String rootPath,webContentPath,jspRootPath,jspPath;
	/**
	 * Used to refresh folders after file changes and to resolve the file that editJSP opens.
	 */
	protected IProject project;
	public void setWebContentPath(String value){webContentPath=value;}
	public void setJspRootPath(String value){jspRootPath=value;}
	public void setJspPath(String value){jspPath=value;}
	
	public void setJSPFileEditorProfile(EditorProfile profile)
	{
		this.jspFileProfile=profile;
	}
	public void setDataDictionaryEditorProfile(EditorProfile profile)
	{
		this.dataProfile=profile;
	}
	public void setDataDictionary(XMLNode dataNode)
	{
		dataDictionary=dataNode;
	}
	
	private XMLNode patternNode;
	private EditorProfile patternProfile;
	public void setPatternNode(XMLNode patternNode)
	{
		this.patternNode=patternNode;
	}
	public void setPatternProfile(EditorProfile profile)
	{
		this.patternProfile=profile;
	}		
	
	private BuildProblemReporter reporter;
	
	public void setRootPath(String rootPath)
	{
		this.rootPath=rootPath;
	}
	
	/**
	 * Subclasses write the new file at the absolute path dstFileName with the given encoding.
	 * Callers check only that the file exists afterwards.
	 */
	abstract protected void createTheJspFile(String dstFileName, String encoding);
	
	/**
	 * Example: rootPath "/ws/app", webContentPath "WebContent", jspRootPath "jsp", jspPath empty,
	 * classify "cat1" and file "a.jsp" give "/ws/app/WebContent/jsp/cat1/a.jsp". The refreshed
	 * folder is then "WebContent/jsp".
	 */
	private void createJSPFile(String fileName)
	{
		try
		{
			String catId=xmlContent.getParent().getAttrValue("classify");
			String projectPath=this.webContentPath;
			if(this.jspRootPath!=null&&this.jspRootPath.length()>0)
			{
				projectPath=projectPath+"/"+this.jspRootPath;
			}
			if(this.jspPath!=null&&this.jspPath.length()>0)
			{
				projectPath=projectPath+"/"+this.jspPath;
			}
			String tmp=this.rootPath+"/"+projectPath;

			if(catId!=null&&catId.length()>0)
			{
				tmp=tmp+"/"+catId;
			}						
			tmp=tmp+"/"+fileName;
			// Uses the encoding field as shown, which may be empty.
			String encoding=this.encodingText.getText();
			this.createTheJspFile(tmp, encoding);
			
			// Refreshes the workspace so it sees the new file; DEPTH_INFINITE reaches into the
			// classify subfolder.
			project.getFolder(projectPath).refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the same absolute path as createJSPFile and deletes the file; errors are printed, not
	 * thrown.
	 */
	private void deleteJSPFile(String fileName)
	{
		try
		{
			String catId=xmlContent.getParent().getAttrValue("classify");
			String projectPath=this.webContentPath;
			if(this.jspRootPath!=null&&this.jspRootPath.length()>0)
			{
				projectPath=projectPath+"/"+this.jspRootPath;
			}
			if(this.jspPath!=null&&this.jspPath.length()>0)
			{
				projectPath=projectPath+"/"+this.jspPath;
			}
			String tmp=this.rootPath+"/"+projectPath;
			if(catId!=null&&catId.length()>0)
			{
				tmp=tmp+"/"+catId;
			}						
			File file=new File(tmp+"/"+fileName);
			// The caller checks afterwards whether the file is gone.
			file.delete();									
			project.getFolder(projectPath).refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns true when there is no old file to move, false when File.renameTo fails, and true
	 * after a successful move. A failed refresh is only printed and still returns true.
	 */
	private boolean renameJSPFile(String oldFileName,String newFileName)
	{
		String catId=xmlContent.getParent().getAttrValue("classify");
		String projectPath=this.webContentPath;
		if(this.jspRootPath!=null&&this.jspRootPath.length()>0)
		{
			projectPath=projectPath+"/"+this.jspRootPath;
		}
		if(this.jspPath!=null&&this.jspPath.length()>0)
		{
			projectPath=projectPath+"/"+this.jspPath;
		}
		String tmp=this.rootPath+"/"+projectPath;
		if(catId!=null&&catId.length()>0)
		{
			tmp=tmp+"/"+catId;
		}
		File oldFile=new File(tmp+"/"+oldFileName);
		if(!oldFile.exists())return true;
		if(!oldFile.renameTo(new File(tmp+"/"+newFileName)))return false;
		try
		{
			project.getFolder(projectPath).refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns true exactly when a file exists at the computed path; any exception gives false. It
	 * serves as the duplicate check before create and rename, and as the success check after
	 * create and delete.
	 */
	private boolean checkDuplicatedJSPFileName(String fileName)
	{
		try
		{
			String catId=xmlContent.getParent().getAttrValue("classify");
			String projectPath=this.webContentPath;
			if(this.jspRootPath!=null&&this.jspRootPath.length()>0)
			{
				projectPath=projectPath+"/"+this.jspRootPath;
			}
			if(this.jspPath!=null&&this.jspPath.length()>0)
			{
				projectPath=projectPath+"/"+this.jspPath;
			}
			String tmp=this.rootPath+"/"+projectPath;
			if(catId!=null&&catId.length()>0)
			{
				tmp=tmp+"/"+catId;
			}			
			
			File jspFile=new File(tmp+"/"+fileName);
			if(!jspFile.exists())return false;
			return true;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	
	public void setJSFunctionNode(XMLNode jsFunctionNode)
	{
		this.jsFunctionNode=jsFunctionNode;
	}
	
	public void setProblemReporter(BuildProblemReporter reporter)
	{
		this.reporter=reporter;
	}		
	
	public void dispose() {
		super.dispose();
	} 
	
	//##############################################end for jsp setter##################################################
	protected void checkSubclass() {
	}

	/**
	 * Unlike the other path builders, classify is appended to the project-relative path here,
	 * because IProject.getFile takes a path relative to the project.
	 */
	final void editJSP(XMLNode selectNode)
	{
		if(selectNode == null)
			return;
		String fileName=selectNode.getAttrValue("fileName");
		String catId=xmlContent.getParent().getAttrValue("classify");
		String projectPath=this.webContentPath;
		if(this.jspRootPath!=null&&this.jspRootPath.length()>0)
		{
			projectPath=projectPath+"/"+this.jspRootPath;
		}
		if(this.jspPath!=null&&this.jspPath.length()>0)
		{
			projectPath=projectPath+"/"+this.jspPath;
		}
		String tmp=this.rootPath+"/"+projectPath;
		if(catId!=null&&catId.length()>0)
		{
			projectPath=projectPath+"/"+catId;
		}
		final String aFileName=projectPath+"/"+fileName;		
		// The open is queued on the display thread with asyncExec, so it runs after the current
		// event handler returns.
		getShell().getDisplay().asyncExec(new Runnable(){
			public void run()
			{
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		        try
		        {
		        	IFile file	= project.getFile(aFileName);
		        	// Opens the file in the editor with this id and activates it; a
		        	// PartInitException is only printed.
		        	IDE.openEditor(page,file,"com.obmerex.ide.plugin.editors.jsp.JSPEditor",true);	
		        }
		        catch (PartInitException e)
		        {
					e.printStackTrace();
		        }				
			}
		});
	}
	public void setProject(IProject aProject)
	{
		this.project=aProject;
	}
	
	/**
	 * If rootPath contains ':', the first characters of both paths must match ignoring case, and
	 * rootPath minus its first character must occur in fileName minus its first character.
	 * Otherwise rootPath must occur anywhere in fileName. Example: "C:/ws" and "c:/ws/app/a.jsp"
	 * match 'c' with 'c' and find ":/ws", so the result is true.
	 */
	private boolean checkPath(String rootPath,String fileName)
	{
		int idx1;
		String rootRest,fileRest;
		idx1=rootPath.indexOf(":");
		if(idx1!=-1)
		{
			char rootDrive=rootPath.charAt(0);
			rootDrive=Character.toLowerCase(rootDrive);
			char fileDrive=fileName.charAt(0);
			fileDrive=Character.toLowerCase(fileDrive);
			if(rootDrive!=fileDrive)return false;
			
			rootRest=rootPath.substring(1);
			fileRest=fileName.substring(1);
			idx1=fileRest.indexOf(rootRest);
		}
		else
		{
			idx1=fileName.indexOf(rootPath);
		}
		if(idx1==-1)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Held for callers through getExternResource and setExternResource; nothing else in this panel
	 * reads it.
	 */
	private XMLNode externResourceNode;
	
	
	public XMLNode getExternResource()
	{
		return externResourceNode;
	}
	
	public void setExternResource(XMLNode externResource)
	{
		this.externResourceNode=externResource;
	}
	
	/**
	 * For each jsp definition whose file loads, all of its children are replaced with flow
	 * elements taken from the file. A definition whose file fails to load keeps its old children.
	 */
	final void rebuildJspFlowModel()
	{
		if(xmlContent==null)return;
		Vector childList=xmlContent.getChilds();
		if(childList==null)return;
		for(int i=0;i<childList.size();i++)
		{
			XMLNode jspDefNode=(XMLNode)childList.elementAt(i);
			if(!"jsp".equals(jspDefNode.getNodeName()))continue;
			String fileName=jspDefNode.getAttrValue("fileName");
			XMLNode jspNode=loadJSPFileContent(fileName);
			if(jspNode==null)continue;

			// The document is saved before removeAllChilds and set again afterwards, so the
			// definition keeps its description across the reset.
			String document=jspDefNode.getDocument();
			//重新生成
			jspDefNode.removeAllChilds();
			jspDefNode.setDocument(document);
			
			//递归判断子节点
			this.addFlowElement(jspDefNode, jspNode);
		}
		// Pruning runs once, after every definition has been rebuilt.
		this.removeEmptyFlowNode();
	}
	
	/**
	 * Depth-first walk that ignores text nodes. Tables, jspActions and srvOpActions are added as
	 * the same node objects, while forms are added as copies. A matched element is not searched
	 * further, so elements nested inside it are not listed separately. Any other element is
	 * searched recursively. Names are compared without case.
	 */
	private void addFlowElement(XMLNode jspDefNode,XMLNode jspNode)
	{
		String nodeName;
		XMLNode aNode,node;
		for(int i=0;i<jspNode.getChilds().size();i++)
		{
			aNode=(XMLNode)jspNode.getChilds().elementAt(i);
			nodeName=aNode.getNodeName();
			if("#text".equals(nodeName))continue;
			//是否是ctp:table
			if("ctp:table".equalsIgnoreCase(nodeName))
			{
				jspDefNode.add(aNode);
			}
			else if("ctp:form".equalsIgnoreCase(nodeName))
			{
				node=new XMLNode("ctp:form");
				node.copyFromNode(aNode);
				jspDefNode.add(node);
			}
			else if("ctp:jspAction".equalsIgnoreCase(nodeName))
			{
				jspDefNode.add(aNode);
			}
			else if("ctp:srvOpAction".equalsIgnoreCase(nodeName))
			{
				jspDefNode.add(aNode);
			}
			else
			{
				this.addFlowElement(jspDefNode, aNode);
			}
		}

	}
	
	/**
	 * Walks each definition's children backwards because processTableEmptyFlowNode may remove the
	 * table from the list being indexed.
	 */
	private void removeEmptyFlowNode()
	{
		Vector childList=xmlContent.getChilds();
		if(childList==null)return;
		for(int i=0;i<childList.size();i++)
		{
			XMLNode jspDefNode=(XMLNode)childList.elementAt(i);
			if(!"jsp".equals(jspDefNode.getNodeName()))continue;
			XMLNode aNode;
			for(int k=jspDefNode.getChilds().size()-1;k>=0;k--)
			{
				aNode=(XMLNode)jspDefNode.getChilds().elementAt(k);
				if("ctp:table".equalsIgnoreCase(aNode.getNodeName()))
					this.processTableEmptyFlowNode(jspDefNode, aNode);
			}
		}
	}
	/**
	 * Removes every ctp:tableColumn whose selfAction is not "true". Only kept columns make a table
	 * non-empty. Example: columns A (selfAction true) and B (none) give B removed and the table
	 * kept. An empty table is removed from the definition unless toBeForm is "true".
	 */
	private void processTableEmptyFlowNode(XMLNode jspNode,XMLNode tableNode)
	{
		boolean isEmptyTable=true;
		XMLNode columnNode;
		// The backward loop keeps the indices valid while columns are removed.
		for(int i=tableNode.getChilds().size()-1;i>=0;i--)
		{
			columnNode=(XMLNode)tableNode.getChilds().elementAt(i);
			if("ctp:tableColumn".equalsIgnoreCase(columnNode.getNodeName()))
			{
				if("true".equals(columnNode.getAttrValue("selfAction")))
				{
					isEmptyTable=false;
					continue;
				}
				tableNode.remove(columnNode);
			}
		}
		if(isEmptyTable&&(!"true".equals(tableNode.getAttrValue("toBeForm"))))
		{
			jspNode.remove(tableNode);
		}
	}

	/**
	 * Loads the file at the same absolute path as createJSPFile. XMLElementObjectMaker makes the
	 * loader build XMLNode objects, and any exception returns null, which the rebuild treats as a
	 * file to skip.
	 */
	private XMLNode loadJSPFileContent(String fileName)
	{
		String catId=xmlContent.getParent().getAttrValue("classify");
		String projectPath=this.webContentPath;
		if(this.jspRootPath!=null&&this.jspRootPath.length()>0)
		{
			projectPath=projectPath+"/"+this.jspRootPath;
		}
		if(this.jspPath!=null&&this.jspPath.length()>0)
		{
			projectPath=projectPath+"/"+this.jspPath;
		}
		String tmp=this.rootPath+"/"+projectPath;
		if(catId!=null&&catId.length()>0)
		{
			tmp=tmp+"/"+catId;
		}			
		tmp=tmp+"/"+fileName;
		try
		{
			JSPLoader jspLoader = new JSPLoader();
			jspLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode jspNode = (XMLNode)jspLoader.loadJSPFile(tmp);
			return jspNode;
		}catch(Exception ex)
		{
			return null;
		}

	}

	public String getHtmlTrxFileName() {
		return htmlTrxFileName;
	}

	public void setHtmlTrxFileName(String htmlTrxFileName) {
		this.htmlTrxFileName = htmlTrxFileName;
	}
	
}
