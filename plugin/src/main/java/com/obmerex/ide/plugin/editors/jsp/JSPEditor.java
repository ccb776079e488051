package com.obmerex.ide.plugin.editors.jsp;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
import com.obmerex.ide.editor.visualJsp.VisualKJavaFormFramePanel;
import com.obmerex.ide.editor.visualWML.VisualWMLFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditorExtension;

/**
 * Multi-page editor. Page 0 is the source text and page 1 is a visual designer: WML, KJava or JSP,
 * chosen by a marker comment in the file. The two pages are kept in sync when the page changes and
 * on save.
 */
public class JSPEditor
	extends MultiPageEditorPart
	implements IResourceChangeListener, ContentChangedListener, ITextEditorExtension
{

	/** The text editor used in page 0. */
	private JSPTextEditor editor;
	
	/** The visual editor . */
	private VisualJSPFramePanel visualPanel;
	
	/** The wml editor */
	private VisualWMLFramePanel wmlPanel;
	
	/** The kjava visual editor */
	private VisualKJavaFormFramePanel kjavaPanel;
	
	/** The current editing type. */
	private int editingType = JSP ;
	
	/**
	 * JSP is the default editingType when neither marker comment is found.
	 */
	private static final int JSP = 0 ;
	
	private static final int WML = 1 ;
	
	private static final int KJAVA = 2 ;
	
	/** the project which the editing file belongs*/
	protected IProject project ;
	
	/** The root path of the project.*/
	private String rootPath = "" ;
	
	/** The edit file name.*/
	private String jspFileName ;
	
	/** The JSP file root path. */
	private String jspRootPath ;
	
	/** The current page. */
	private int currentPage = 0 ;
	
	/**
	 * Set when the source page was dirty at save time. The save clears the dirty flag, and this
	 * flag still tells pageChange that the visual page must reload.
	 */
	boolean isDirtSaved = false ;
	
	/**
	 * Creates the editor and registers it as a resource change listener.
	 */
	public JSPEditor()
	{
		super();
		// Removed again in dispose. Every editor instance stays registered with the workspace
		// until then.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Creates page 0 of the multi-page editor,
	 * which contains a text editor.
	 */
	void createPage0()
	{
		try
		{
			 editor = new JSPTextEditor();
			
			// The source editor must be page 0. doSave, doSaveAs, gotoMarker and isDirty all use
			// getEditor(0).
			int index = addPage(editor, getEditorInput());
			setPageText(index, editor.getTitle());
		}
		catch (PartInitException e)
		{
			ErrorDialog.openError(
				getSite().getShell(),
				"Error creating nested text editor",
				null,
				e.getStatus());
		}
	}
	
	/**
*
* Create the Visual designer page of kjava file
* 
*/
	void createKJavaVisualPage()
	{
		try
		{
			Composite composite = new Composite(getContainer(), SWT.NONE);
			FillLayout layout = new FillLayout();
			composite.setLayout(layout);
			kjavaPanel = new VisualKJavaFormFramePanel(composite,SWT.NONE);
			EditorProfile editorProfile = IDEProfile.getEditorProfile(this.project,IDEConstance.KJAVA_FORM_PRF);
			kjavaPanel.setEditorProfile(editorProfile);
			
			//set the data dictionary editor profile
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(this.project,IDEConstance.DATA_DICTIONARY_PRF);
			kjavaPanel.setDataEditorProfile(aDataProfile);
			
			//set the data dictionary xml node
			XMLNode node  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE) ;
			kjavaPanel.setDataDictionary(node);
			
			kjavaPanel.setRootPath(this.project.getLocation().toString()) ;
			kjavaPanel.setJspRootPath(jspRootPath);
			kjavaPanel.setJspFileName(jspFileName);
			
			//set pattern xml node 
			XMLNode patternnode  = IDEContent.getSettingNode(this.project, IDEConstance.CLT_PATTERN_FILE) ;
			kjavaPanel.setPatternNode(patternnode);
			EditorProfile patternprofile  =  IDEProfile.getEditorProfile(this.project, IDEConstance.PATTERNPROFILES) ;
			kjavaPanel.setPatternProfile(patternprofile);
			
			//set the channel file xmlnode
			XMLNode channelSettingsNode  = IDEContent.getSettingNode(this.project, IDEConstance.CHANNEL_DEFINE) ;
			kjavaPanel.setChannelSettings(channelSettingsNode);
			
			kjavaPanel.addContentChangedListener(this);
			
			//set the external resource node
			XMLNode externResource = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE) ;
			kjavaPanel.setExternResource(externResource);
			
			
			//set the datatype file xmlnode
			XMLNode dataTypeNode  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_FILE) ;
			kjavaPanel.setDataType(dataTypeNode);
			
			//set the datatypedef file xmlnode
			XMLNode dataTypeDefNode  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_DEF_FILE) ;
			kjavaPanel.setDataTypeDef(dataTypeDefNode);
			
			
			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();
			try
			{
				kjavaPanel.loadWMLContent(content);
			}
			finally
			{
				content.close();
			}
			
			// The page is added only after the content loads. If loading throws, the editor has
			// only the source page.
			int index = addPage(composite);
			setPageText(index, "VisualEdit");
			
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR,
		    new StringBuffer("Exception while construct the WML visual editor, Exception: ").append(e.getMessage()).toString(),"");
		}
	}
	
	/**
	 * 
	 * Create the Visual designer page of wml file
	 * 
	 */
	void createWMLVisualPage()
	{
		try
		{
			Composite composite = new Composite(getContainer(), SWT.NONE);
			FillLayout layout = new FillLayout();
			composite.setLayout(layout);
			wmlPanel = new VisualWMLFramePanel(composite,SWT.NONE);
			EditorProfile editorProfile = IDEProfile.getEditorProfile(this.project,IDEConstance.VISUAL_WML_PRF);
			wmlPanel.setEditorProfile(editorProfile);
			
			//set the data dictionary editor profile
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(this.project,IDEConstance.DATA_DICTIONARY_PRF);
			wmlPanel.setDataEditorProfile(aDataProfile);
			
			//set the data dictionary xml node
			XMLNode node  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE) ;
			wmlPanel.setDataDictionary(node);
			
			wmlPanel.setRootPath(this.project.getLocation().toString()) ;
			wmlPanel.setJspRootPath(jspRootPath);
			wmlPanel.setJspFileName(jspFileName);
			
			//set pattern xml node 
			XMLNode patternnode  = IDEContent.getSettingNode(this.project, IDEConstance.CLT_PATTERN_FILE) ;
			wmlPanel.setPatternNode(patternnode);
			EditorProfile patternprofile  =  IDEProfile.getEditorProfile(this.project, IDEConstance.PATTERNPROFILES) ;
			wmlPanel.setPatternProfile(patternprofile);
			
			//set the channel file xmlnode
			XMLNode channelSettingsNode  = IDEContent.getSettingNode(this.project, IDEConstance.CHANNEL_DEFINE) ;
			wmlPanel.setChannelSettings(channelSettingsNode);
			
			wmlPanel.addContentChangedListener(this);
			
			//set the external resource node
			XMLNode externResource = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE) ;
			wmlPanel.setExternResource(externResource);
			
			//set the datatype file xmlnode
			XMLNode dataTypeNode  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_FILE) ;
			wmlPanel.setDataType(dataTypeNode);
			
			//set the datatypedef file xmlnode
			XMLNode dataTypeDefNode  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_DEF_FILE) ;
			wmlPanel.setDataTypeDef(dataTypeDefNode);
			
			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();
			try
			{
				wmlPanel.loadWMLContent(content);
			}
			finally
			{
				content.close();
			}
			
			int index = addPage(composite);
			setPageText(index, "VisualEdit");
			
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR,
		    new StringBuffer("Exception while construct the WML visual editor, Exception: ").append(e.getMessage()).toString(),"");
		}
	}
	
	/**
	 * 
	 * Create the Visual designer page of jsp file
	 * 
	 */
	void createJSPVisualPage()
	{
		try
		{
			Composite composite = new Composite(getContainer(), SWT.NONE);
			FillLayout layout = new FillLayout();
			composite.setLayout(layout);
			visualPanel = new VisualJSPFramePanel(composite,SWT.NONE);
			EditorProfile editorProfile = IDEProfile.getEditorProfile(this.project,IDEConstance.VISUAL_JSP_PRF);
			visualPanel.setEditorProfile(editorProfile);
			
			//set the data dictionary editor profile
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(this.project,IDEConstance.DATA_DICTIONARY_PRF);
			visualPanel.setDataEditorProfile(aDataProfile);
			
			//set the data dictionary xml node
			XMLNode node  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE) ;
			visualPanel.setDataDictionary(node);
			
			visualPanel.setRootPath(this.project.getLocation().toString()) ;
			visualPanel.setJspRootPath(jspRootPath);
			visualPanel.setJspFileName(jspFileName);
			
			//set pattern xml node 
			XMLNode patternnode  = IDEContent.getSettingNode(this.project, IDEConstance.CLT_PATTERN_FILE) ;
			visualPanel.setPatternNode(patternnode);
			EditorProfile patternprofile  =  IDEProfile.getEditorProfile(this.project, IDEConstance.PATTERNPROFILES) ;
			visualPanel.setPatternProfile(patternprofile);
			
			//set the channel file xmlnode
			XMLNode channelSettingsNode  = IDEContent.getSettingNode(this.project, IDEConstance.CHANNEL_DEFINE) ;
			visualPanel.setChannelSettings(channelSettingsNode);
			
			visualPanel.addContentChangedListener(this);
			
			//set the external resource node
			XMLNode externResource = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE) ;
			visualPanel.setExternResource(externResource);
			
			//set the datatype file xmlnode
			XMLNode dataTypeNode  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_FILE) ;
			visualPanel.setDataType(dataTypeNode);
			
			//set the datatypedef file xmlnode
			XMLNode dataTypeDefNode  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_DEF_FILE) ;
			visualPanel.setDataTypeDef(dataTypeDefNode);
			
			
			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();
			try
			{
				visualPanel.loadJSPContent(content);
			}
			finally
			{
				content.close();
			}
			
			int index = addPage(composite);
			setPageText(index, "VisualEdit");
			
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR,
		    new StringBuffer("Exception while construct the JSP visual editor, Exception: ").append(e.getMessage()).toString(),"");
		}
	}
	/**
	 * Creates the source page and the visual page matching the file's marker comment.
	 */
	protected void createPages()
	{
		
		createPage0();
		
		// The marker comments are searched for anywhere in the whole text. If both are present,
		// WML wins over KJava.
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput()); 
		String editorText = document.get();
		
		if(editorText.indexOf("<!-- CTP WML JSP File -->") != -1)
		{
			createWMLVisualPage();
			editingType = WML ;
		}
		else if(editorText.indexOf("<!-- CTP KJava JSP File -->") != -1)
		{
			createKJavaVisualPage();
			editingType = KJAVA ;
		}
		else
		{
			// editingType keeps its JSP default here.
			createJSPVisualPage();
		}
		
	}
	/**
	 * The <code>MultiPageEditorPart</code> implementation of this 
	 * <code>IWorkbenchPart</code> method disposes all nested editors.
	 * Subclasses may extend.
	 */
	public void dispose()
	{
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}
	
	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor)
	{
		if(isChanged)
		{
			// Pending visual edits are copied into the source document first, so the nested save
			// writes them.
			loadVisualEditingContent() ;
		}
		//if the source editor is changed than set the isDirtSaved
		if(editor.isDirty())
		{
			// The nested save below clears the source editor's dirty flag. Remember the text
			// changed so the next switch to the visual page reloads it.
			isDirtSaved = true ;
		}
		getEditor(0).doSave(monitor);
	}
	/**
	 * Saves the multi-page editor's document as another file.
	 * Also updates the text for page 0's tab, and updates this multi-page editor's input
	 * to correspond to the nested editor's.
	 */
	public void doSaveAs()
	{
		if(isChanged)
		{
			loadVisualEditingContent() ;
		}
		//if the source editor is changed than set the isDirtSaved
		if(this.editor.isDirty())
		{
			isDirtSaved = true ;
		}
		
		// This local shadows the source-editor field. Both refer to page 0.
		IEditorPart editor = getEditor(0);
		editor.doSaveAs();
		// After save-as, the tab title and this editor's input follow the nested editor's new
		// file.
		setPageText(0, editor.getTitle());
		setInput(editor.getEditorInput());
	}
	/**
	 * Shows the marker in the source page.
	 */
	public void gotoMarker(IMarker marker)
	{
		setActivePage(0);
		IDE.gotoMarker(getEditor(0), marker);
	}
	/**
	 * This implementation checks that the input is an instance of
	 * <code>IFileEditorInput</code>.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException
	{
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		
		super.init(site, editorInput);
		
		// project, rootPath, jspRootPath and jspFileName are set here, before createPages uses
		// them.
		project = ((FileEditorInput)editorInput).getFile().getProject();
		
		//get the edit file name
		String relativeFilePath = ((FileEditorInput)editorInput).getFile().getProjectRelativePath().toString();
			
		IEditorInput  input = getEditorInput() ;
		
		FileEditorInput finput = (FileEditorInput)input;
		String editingFileName = finput.getFile().getName() ;
		this.setPartName(editingFileName) ;
		this.setTitleToolTip(new StringBuffer(project.getLocation().toString()).append("/").append(finput.getFile().getName()).toString());
		editingFileName = new StringBuffer(project.getLocation().toString()).append("/").append(relativeFilePath).toString();
		
		this.rootPath = project.getLocation().toString();
		IDEProjectSettings settings = IDEContent.getPRJSettings(project);
		
		// Relative to the project. For example, "WebContent" and "jsp" give "WebContent/jsp",
		// which is 14 characters.
		this.jspRootPath = new StringBuffer(String.valueOf(settings.getWebContentPath())).append("/").append(settings.getJspRootPath()).toString();
		int idx = relativeFilePath.indexOf(jspRootPath);
		// Takes the part after jspRootPath and its slash. "WebContent/jsp/a/b.jsp" gives idx 0 and
		// substring(0+14+1), which is "a/b.jsp". A file outside jspRootPath keeps its project-relative path.
		this.jspFileName = idx == -1 ? relativeFilePath : relativeFilePath.substring(idx +jspRootPath.length() + 1);
		
	}
	/**
	 * Returns whether the "save as" operation is supported by this editor.
	 * Subclasses must override this method for the operation to be enabled.
	 *
	 * @see ISaveablePart2#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return true;
	}
	
	/**
	 * Synchronizes the source page and the visual page when the active page changes.
	 */
	protected void pageChange(int newPageIndex)
	{
		super.pageChange(newPageIndex);
		
		try 
		{
			// currentPage is the page being left, because super.pageChange has already switched
			// pages.
			if(this.currentPage == 0 )   // in source editing 
			{
				// The visual page reloads only if the source changed since the last sync, meaning
				// it is dirty or was saved while dirty.
				if(newPageIndex ==1 && (editor.isDirty() || isDirtSaved))  //and the dirt is saved
				{
					isDirtSaved = false ;
					IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
					String editorText = document.get();
					// Encoded with the file's own charset, as the file's bytes are when the page is made.
					InputStream content = new ByteArrayInputStream(editorText.getBytes(((IFileEditorInput) getEditorInput()).getFile().getCharset()));
					if(editingType == JSP)
					{
						visualPanel.loadJSPContent(content);
					}
					else if(editingType == WML)
					{
						wmlPanel.loadWMLContent(content);
					}
					else if(editingType == KJAVA)
					{
						kjavaPanel.loadWMLContent(content);
					}
					content.close();
					
				}
			}
			else if(this.currentPage ==1)   // in visual editing
			{
				// Leaving the visual page: pending visual edits are written into the source text
				// first.
				if(isChanged)
				{
					loadVisualEditingContent() ;
				}
		
				Point location = null ;
				if(editingType == JSP)
				{
					 location = visualPanel.getCurrentLocation();
				}
				else if(editingType == WML)
				{
					 location = wmlPanel.getCurrentLocation();
				}
				else if(editingType == KJAVA)
				{
					 location = kjavaPanel.getCurrentLocation();
				}
				if(location != null)
				{
					// Moves the source selection to the element chosen in the visual page, using x
					// as the offset and y as the length.
					editor.setHighlightRange(location.x,location.y,true);
				}
			}	
			// Not reached when an exception is thrown, so currentPage then keeps the page that was
			// left.
			this.currentPage = newPageIndex ;
			
		} 
		catch (Exception e) 
		{
		      reportProblem(BuildProblemObject.ERROR,
		      new StringBuffer("Exception while construct the JSP visual editor, Exception: ").append(e.getMessage()).toString(),"");
		}
	}
	
	/**
	 * Closes all project files on project close.
	 */
	public void resourceChanged(final IResourceChangeEvent event)
	{
		// Only PRE_CLOSE matters. Closing is posted to the UI thread with asyncExec because the
		// change event is not handled there.
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					IWorkbenchPage[] pages =
						getSite().getWorkbenchWindow().getPages();
					for (int i = 0; i < pages.length; i++)
					{
						// Compares this editor's project with the project being closed. On a
						// match, every workbench page showing this input closes it, prompting to
						// save.
						if(((FileEditorInput)editor.getEditorInput()).getFile().getProject().equals(event.getResource()))
						{
							IEditorPart editorPart =
								pages[i].findEditor(editor.getEditorInput());
							pages[i].closeEditor(editorPart, true);
						}
					}
				}
			});
		}
	}
	
	public void reportProblem(int type, String msg, String location)
	{
		// Has no detail text. The overload below adds the stack trace.
		BuildProblemObject obj = new BuildProblemObject(type,msg,null,project.getName(),location,"");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}
	
	public void reportProblem(int type, String msg, String location,Exception e)
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(bo));
		// The stack trace text is decoded with the platform default charset, the same one
		// PrintStream used to encode it.
		String detailMsg = new String(bo.toByteArray());
		
		BuildProblemObject obj = new BuildProblemObject(type,msg,detailMsg,project.getName(),location,"");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}
	
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(com.obmerex.ide.editor.ContentChangedEvent)
	 */
	private boolean isChanged = false ;
	public void contentChanged(ContentChangedEvent event)
	{
		// Visual edits mark the editor dirty until loadVisualEditingContent copies them into the
		// source.
		isChanged = true ;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#isDirty()
	 */
	public boolean isDirty()
	{
		//if changed from visual panel
		if(isChanged)
		{
			return true ;
		}
		//if changed from source panel
		else 
		{
			try
			{
				// Before page 0 exists, getEditor may throw, and the editor then counts as not
				// dirty.
				IEditorPart editor = getEditor(0);
				return editor.isDirty();
			}
			catch(Exception e)
			{
				return false ;
			}
		}
	}
	/**
	 * read the information from the visual editing and put into
	 * source text editor
	 */
	private void loadVisualEditingContent()
	{
		try
		{
			// Cleared before copying; a failed copy sets it again.
			isChanged = false ;
			if(editingType == JSP)
			{
				String content = visualPanel.getJSPStringContent();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());	
				// Replaces the whole source text. This makes the source editor dirty, so the
				// following nested save writes the file.
				document.set(content);
				
			}
			else if(editingType == WML)
			{
				String content = wmlPanel.getJSPStringContent();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());	
				document.set(content);
				
			}
			else if(editingType == KJAVA)
			{
				String content = kjavaPanel.getJSPStringContent();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());	
				document.set(content);
				
			}
		}
		catch(Exception aex)
		{
			isChanged = true ;
			aex.printStackTrace();
			reportProblem(BuildProblemObject.ERROR,
		    new StringBuffer("Exception while copying the visual editor content, Exception: ").append(aex.getMessage()).toString(),"",aex);
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#setStatusField(org.eclipse.ui.texteditor.IStatusField, java.lang.String)
	 */
	public void setStatusField(IStatusField field, String category)
	{
		// The ITextEditorExtension calls are all delegated to the page 0 source editor.
		this.editor.setStatusField(field,category);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#isEditorInputReadOnly()
	 */
	public boolean isEditorInputReadOnly()
	{
		 return editor.isEditorInputReadOnly();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#addRulerContextMenuListener(org.eclipse.jface.action.IMenuListener)
	 */
	public void addRulerContextMenuListener(IMenuListener listener)
	{
		this.editor.addRulerContextMenuListener(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#removeRulerContextMenuListener(org.eclipse.jface.action.IMenuListener)
	 */
	public void removeRulerContextMenuListener(IMenuListener listener)
	{
		this.editor.removeRulerContextMenuListener(listener);
	}
}
