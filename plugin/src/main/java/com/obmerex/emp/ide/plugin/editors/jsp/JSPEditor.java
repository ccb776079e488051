/*
 * Provides a two-page editor in which page 0 is a JSPTextEditor on the file and page 1 is one of
 * three visual panels, chosen by a marker comment in the file's text. Panels are loaded from the
 * file when the pages are built and report edits through contentChanged, which sets isChanged.
 * loadVisualEditingContent copies those edits back into the text document before saving and when
 * the visual page is left. Switching from the text page to the visual page reloads the panel from
 * the text if the text is dirty or was saved while dirty. The editor also closes its editors when
 * their project is about to close, and it sends failures to the plugin's problem list.
 */
package com.obmerex.emp.ide.plugin.editors.jsp;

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
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditorExtension;

public class JSPEditor
	extends MultiPageEditorPart
	implements IResourceChangeListener, ContentChangedListener, ITextEditorExtension
{

	/** The text editor used in page 0. */
	private JSPTextEditor editor;
	/** The visual panels used in page 1. */
	private VisualJSPFramePanel visualPanel;
	/**
	 * Only the panel matching editingType is created; the other two stay null and are reached only
	 * through editingType checks.
	 */
	private VisualWMLFramePanel wmlPanel;
	private VisualKJavaFormFramePanel kjavaPanel;
	private int editingType = JSP; // wml: 1, kjava: 2	
	
	/**
	 * These codes pick the visual panel; pageChange also compares page indexes against JSP and
	 * WML, as 0 for the text page and 1 for the visual page.
	 */
	private static final int JSP = 0;
	private static final int WML = 1;
	private static final int KJAVA = 2;
	
	protected IProject project;
	private String rootPath = "";
	private String jspFileName;
	/**
	 * Set in init to the web content path and the JSP root path joined by a slash; this value and
	 * jspFileName are handed to whichever panel is created.
	 */
	private String jspRootPath;


	/**
	 * Creates a multi-page editor.
	 */
	public JSPEditor() {
		super();
		// Registered for the editor's whole lifetime and removed in dispose, so a disposed editor
		// is no longer notified.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	void createPage0() {
		try {
			editor = new JSPTextEditor();
			// If addPage throws PartInitException, only an error dialog is shown and no text page
			// is added.
			int index = addPage(editor, getEditorInput());
			setPageText(index, editor.getTitle());
		} catch (PartInitException e) {
			ErrorDialog.openError(
				getSite().getShell(),
				"Error creating nested text editor",
				null,
				e.getStatus());
		}
	}
	void createKJavaVisualPage() {
		try
		{
			// A FillLayout makes the panel fill the whole page; the setup below matches the WML
			// and JSP pages apart from the panel class and its profile.
			Composite composite = new Composite(getContainer(), SWT.NONE);
			FillLayout layout = new FillLayout();
			composite.setLayout(layout);
			kjavaPanel = new VisualKJavaFormFramePanel(composite, SWT.NONE);
			EditorProfile editorProfile = IDEProfile.getEditorProfile(project, IDEConstance.KJAVA_FORM_PRF);
			kjavaPanel.setEditorProfile(editorProfile);
			
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			kjavaPanel.setDataEditorProfile(aDataProfile);

			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			kjavaPanel.setDataDictionary(node);

			// The panel gets the project's absolute location as its root, plus the JSP root path
			// and the file's path below it as computed in init.
			kjavaPanel.setRootPath(project.getLocation().toString());
			kjavaPanel.setJspRootPath(jspRootPath);
			kjavaPanel.setJspFileName(jspFileName);
							
			XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			
			kjavaPanel.setPatternNode(patternnode );
			kjavaPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));

			XMLNode channelSettingsNode = IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE);
			kjavaPanel.setChannelSettings(channelSettingsNode);
			kjavaPanel.addContentChangedListener(this);
			
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			kjavaPanel.setExternResource(externResource);

			XMLNode dataTypeNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);
			kjavaPanel.setDataType(dataTypeNode);

			XMLNode dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_DEF_FILE);
			kjavaPanel.setDataTypeDef(dataTypeDefNode);
			
			
			IFileEditorInput input = (IFileEditorInput) getEditorInput();
			// The panel is fed the file's contents from the workspace, not the text page's
			// document; the stream is closed even when loading fails.
			InputStream content = input.getFile().getContents();
			try {
				kjavaPanel.loadWMLContent(content);
			} finally {
				content.close();
			}
			// The page is added only after loading succeeds; an exception before this point leaves
			// the editor with just the text page and is reported to the problem list.
			int index = addPage(composite);
			setPageText(index, "VisualEdit");
		} catch (Exception e) {
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception while construct the WML visual editor, Exception: " + e.getMessage(),
				"");	
		}
		
	}

	void createWMLVisualPage() {
		try
		{
			// Builds the WML panel the same way as the KJava one, using the VISUAL_WML_PRF
			// profile.
			Composite composite = new Composite(getContainer(), SWT.NONE);
			FillLayout layout = new FillLayout();
			composite.setLayout(layout);
			wmlPanel = new VisualWMLFramePanel(composite, SWT.NONE);
			EditorProfile editorProfile = IDEProfile.getEditorProfile(project, IDEConstance.VISUAL_WML_PRF);
			wmlPanel.setEditorProfile(editorProfile);
			
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			wmlPanel.setDataEditorProfile(aDataProfile);

			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			wmlPanel.setDataDictionary(node);

			wmlPanel.setRootPath(project.getLocation().toString());
			wmlPanel.setJspRootPath(jspRootPath);
			wmlPanel.setJspFileName(jspFileName);
							
			XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			
			wmlPanel.setPatternNode(patternnode );
			wmlPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));

			XMLNode channelSettingsNode = IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE);
			wmlPanel.setChannelSettings(channelSettingsNode);
			wmlPanel.addContentChangedListener(this);
			
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			wmlPanel.setExternResource(externResource);

			XMLNode dataTypeNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);
			wmlPanel.setDataType(dataTypeNode);

			XMLNode dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_DEF_FILE);
			wmlPanel.setDataTypeDef(dataTypeDefNode);
			
			
			IFileEditorInput input = (IFileEditorInput) getEditorInput();
			InputStream content = input.getFile().getContents();
			try {
				wmlPanel.loadWMLContent(content);
			} finally {
				content.close();
			}
			int index = addPage(composite);
			setPageText(index, "VisualEdit");
		} catch (Exception e) {
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception while construct the WML visual editor, Exception: " + e.getMessage(),
				"");	
		}
	}

	void createJSPVisualPage() {
		try
		{
			// Built like the other panels, but with the VISUAL_JSP_PRF profile, and loaded through
			// loadJSPContent instead of loadWMLContent.
			Composite composite = new Composite(getContainer(), SWT.NONE);
			FillLayout layout = new FillLayout();
			composite.setLayout(layout);
			visualPanel = new VisualJSPFramePanel(composite, SWT.NONE);
			EditorProfile editorProfile = IDEProfile.getEditorProfile(project, IDEConstance.VISUAL_JSP_PRF);
			visualPanel.setEditorProfile(editorProfile);
			
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			visualPanel.setDataEditorProfile(aDataProfile);

			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			visualPanel.setDataDictionary(node);
			
			visualPanel.setRootPath(project.getLocation().toString());
			visualPanel.setJspRootPath(jspRootPath);
			visualPanel.setJspFileName(jspFileName);

			XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			
			visualPanel.setPatternNode(patternnode );
			visualPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));

			XMLNode channelSettingsNode = IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE);
			visualPanel.setChannelSettings(channelSettingsNode);
			visualPanel.addContentChangedListener(this);
			
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			visualPanel.setExternResource(externResource);

			XMLNode dataTypeNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);
			visualPanel.setDataType(dataTypeNode);

			XMLNode dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_DEF_FILE);
			visualPanel.setDataTypeDef(dataTypeDefNode);
			
			
			IFileEditorInput input = (IFileEditorInput) getEditorInput();
			InputStream content = input.getFile().getContents();
			try {
				visualPanel.loadJSPContent(content);
			} finally {
				content.close();
			}
			int index = addPage(composite);
			setPageText(index, "VisualEdit");
		} catch (Exception e) {
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception while construct the JSP visual editor, Exception: " + e.getMessage(),
				"");	
		}
	}


	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		// The text page comes first because the marker search below reads its document. The WML
		// marker selects the WML panel, otherwise the KJava marker selects the KJava panel, and
		// any other file keeps editingType JSP; the WML marker wins when both appear.
		createPage0();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		String editorText = document.get();
		if (editorText.indexOf("<!-- CTP WML JSP File -->") != -1) {
			createWMLVisualPage();
			this.editingType = WML;
		} else if (editorText.indexOf("<!-- CTP KJava JSP File -->") != -1) {
			createKJavaVisualPage();
			this.editingType = KJAVA;
		} else {
			createJSPVisualPage();
		}	
	}
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}
	// set when the text page is saved while dirty, so the visual page reloads it
	boolean isDirtSaved = false;
	public void doSave(IProgressMonitor monitor) {
		// Pending visual edits are copied into the text first, so the save below writes them;
		// saving then clears the text page's dirty state, which is why isDirtSaved must be
		// recorded beforehand.
		if (isChanged) {
			loadVisualEditingContent();
		}
		if( editor.isDirty()) {
			isDirtSaved = true;
		}
		getEditor(0).doSave(monitor);
	}
	/**
	 * Saves the multi-page editor's document as another file.
	 * Also updates the text for page 0's tab, and updates this multi-page editor's input
	 * to correspond to the nested editor's.
	 */
	public void doSaveAs() {
		if (isChanged) {
			loadVisualEditingContent();
		}
		if( this.editor.isDirty()) {
			isDirtSaved = true;
		}
		// This local is page 0's part and hides the field of the same name; after Save As, its
		// title and input belong to the new file, and the multi-page editor takes both over.
		IEditorPart editor = getEditor(0);
		editor.doSaveAs();
		setPageText(0, editor.getTitle());
		setInput(editor.getEditorInput());
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart
	 */
	public void gotoMarker(IMarker marker) {
		// Markers point into the text, so the text page is shown before the marker is revealed in
		// it.
		setActivePage(0);
		IDE.gotoMarker(getEditor(0), marker);
	}
	/**
	 * Checks that the input is an instance of <code>IFileEditorInput</code>.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException {
		// Checked before anything else because the rest of init casts the input to
		// IFileEditorInput.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
		
		// From here on, the code reads the file behind the input, which the check above guarantees
		// is an IFileEditorInput.
		project = ((IFileEditorInput) editorInput).getFile().getProject();
		
		String relativeFilePath = ((IFileEditorInput) editorInput).getFile().getProjectRelativePath().toString();
		
		IEditorInput input = getEditorInput();
		IFileEditorInput finput = (IFileEditorInput) input;
		String editingFileName = finput.getFile().getName();
		
		// The tab shows the bare file name, and the tooltip shows the project location plus the
		// file name.
		this.setPartName( editingFileName );
				
		this.setTitleToolTip( project.getLocation().toString() + "/" + finput.getFile().getName() );
		
		editingFileName = project.getLocation().toString() + "/" + relativeFilePath;
		this.rootPath = project.getLocation().toString();
		
		IDEProjectSettings settings = IDEContent.getPRJSettings(project);
		// Both parts come from the project's settings; indexOf finds the joined path anywhere in
		// the project-relative path, not only at its start.
		this.jspRootPath = settings.getWebContentPath() + "/" + settings.getJspRootPath();
		int idx = relativeFilePath.indexOf(this.jspRootPath);
		// Keeps the path below the JSP root, dropping the separator. With web content "WebContent"
		// and JSP root "jsp", "WebContent/jsp/a/b.jsp" gives idx 0, 0 + 14 + 1 = 15, and the
		// result "a/b.jsp". A file outside the JSP root keeps its project-relative path.
		this.jspFileName = idx == -1 ? relativeFilePath : relativeFilePath.substring(idx + this.jspRootPath.length() + 1);
	}
	
	public boolean isSaveAsAllowed()
	{
		return true;
	}
	
	/**
	 * Synchronizes the text and visual pages when switching between them.
	 */
	private int currentPage = JSP;
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		try {
			// Going from the text page to the visual page, the panel is reloaded from the document
			// text only when the text is dirty or was saved while dirty; the reload uses up
			// isDirtSaved, so it is cleared.
			if(this.currentPage == JSP) {
				if(newPageIndex == WML && (this.editor.isDirty() || isDirtSaved)) {
					isDirtSaved = false;
					IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
					String editorText = document.get();
					// The text is encoded with the file's own charset, as the file's bytes are when
					// the page is made, before the panel reads it.
					InputStream content = new ByteArrayInputStream(editorText.getBytes(((IFileEditorInput) getEditorInput()).getFile().getCharset()));
					if(this.editingType == JSP) {
						this.visualPanel.loadJSPContent(content);
					} else if(this.editingType == WML) {
						this.wmlPanel.loadWMLContent(content);
					} else if( this.editingType == KJAVA) {
						this.kjavaPanel.loadWMLContent(content);
					}
					content.close();
				}
			} else if(this.currentPage == WML) {
				// Leaving the visual page copies pending visual edits into the text, then
				// highlights the panel's current location in the text editor, with x as the offset
				// and y as the length, and moves the cursor there; a null location leaves the
				// highlight unchanged.
				if(isChanged) {
					loadVisualEditingContent();
				}
				
				Point location = null;
				if(this.editingType == JSP) {
					location = this.visualPanel.getCurrentLocation();
				} else if(this.editingType == WML) {
					location = this.wmlPanel.getCurrentLocation();
				}
				else if(this.editingType == KJAVA) {
					location = this.kjavaPanel.getCurrentLocation();
				}
				
				if( location != null) {
					this.editor.setHighlightRange(location.x, location.y, true);
				}
			} 		
			// An exception skips this update, so the next call still treats the earlier page as
			// the one being left.
			this.currentPage = newPageIndex;
			
		} catch (Exception e) {
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception while construct the JSP visual editor, Exception: " + e.getMessage(),
				"");	
		}
	}
	
	/**
	 * Closes all project files on project close.
	 */
	public void resourceChanged(final IResourceChangeEvent event) {
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			// Resource change events can arrive outside the UI thread, so the closing is posted to
			// the display thread. The test does not depend on the loop index: when this editor's
			// project is the one closing, every workbench page's editor for the same input is
			// closed, with true requesting a save of unsaved changes.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
					for (int i = 0; i < pages.length; i++) {
						if (((IFileEditorInput) editor.getEditorInput())
							.getFile()
							.getProject()
							.equals(event.getResource())) {
							IEditorPart editorPart = pages[i].findEditor(editor.getEditorInput());
							pages[i].closeEditor(editorPart, true);
						}
					}
				}
			});
		}
	}
	
	public void reportProblem(int type, String msg, String location) {
		
		// The detail is null here, while the other overload fills it with a stack trace; the
		// project name is read from project, so init must have run first.
		BuildProblemObject obj = new BuildProblemObject(
				type, 
				msg, 
				null,
				this.project.getName(), 
				location,"");
				
		ECCIDEPlugin.getDefault().addProblemElement( obj);
	}
	
	public void reportProblem(int type, String msg, String location, Exception e) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The full stack trace is captured as text through a PrintStream over a byte buffer and
		// decoded with the platform default charset.
		e.printStackTrace(new PrintStream(bo));
		
		String detailMsg = new String(bo.toByteArray());
	
		BuildProblemObject obj = new BuildProblemObject(
				type, 
				msg,
				detailMsg,
				this.project.getName(), 
				location,"");
				
		ECCIDEPlugin.getDefault().addProblemElement( obj);
	}
	
	/**
	 * Set by contentChanged when a visual panel reports an edit and cleared by
	 * loadVisualEditingContent; while it is set, isDirty returns true whatever the text page says.
	 */
	private boolean isChanged = false;
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(com.obmerex.ide.editor.ContentChangedEvent)
	 */
	public void contentChanged(ContentChangedEvent event) {
		isChanged = true;
		// Firing PROP_DIRTY makes the workbench ask isDirty again, and it now returns true.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	public boolean isDirty() {
		if( isChanged ) {
			return true;
		}
		try {
			// Otherwise the text page decides, and any exception while reaching it counts as not
			// dirty.
			IEditorPart editor = this.getEditor( 0 );
			return editor.isDirty();
		} catch (Exception e) {
			return false;
		}
	}
 
	/**
	 * Copies the visual editor's content into the text document.
	 */
	private void loadVisualEditingContent() {
		try {
			// Cleared first, so once this succeeds the visual page no longer counts as changed; a
			// failure sets it again.
			isChanged = false;
			// The panel matching editingType serializes its content, which replaces the whole text
			// document in one set call.
			if(this.editingType == JSP) {
				String content = this.visualPanel.getJSPStringContent();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				document.set(content);
			} else if(this.editingType == WML) {
				String content = this.wmlPanel.getJSPStringContent();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				document.set(content);
			} else if(this.editingType == KJAVA) {
				
				String content = this.kjavaPanel.getJSPStringContent();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				document.set(content);
			}			
		} catch (Exception e) {
			// The edits stay pending, so the next save or page switch tries the copy again; the
			// failure goes to the console and, with its stack trace, to the problem list.
			isChanged = true;
			e.printStackTrace();
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception while copying the visual editor content, Exception: " + e.getMessage(),
				"",
				e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#setStatusField(org.eclipse.ui.texteditor.IStatusField, java.lang.String)
	 */
	public void setStatusField(IStatusField field, String category) {
		
		// These ITextEditorExtension methods all forward to the page 0 text editor, so they need
		// createPage0 to have run.
		this.editor.setStatusField( field, category );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#isEditorInputReadOnly()
	 */
	public boolean isEditorInputReadOnly() {
		
		return this.editor.isEditorInputReadOnly();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#addRulerContextMenuListener(org.eclipse.jface.action.IMenuListener)
	 */
	public void addRulerContextMenuListener(IMenuListener listener) {
		
		this.editor.addRulerContextMenuListener( listener );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#removeRulerContextMenuListener(org.eclipse.jface.action.IMenuListener)
	 */
	public void removeRulerContextMenuListener(IMenuListener listener) {
		
		this.editor.removeRulerContextMenuListener( listener );
	}

}
