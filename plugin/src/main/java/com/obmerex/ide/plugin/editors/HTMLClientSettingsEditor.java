/*
 * Edits a project's client-side HTML settings in a three-page Eclipse editor: a project main
 * panel, a JavaScript function panel and a string resource panel, each fed with setting nodes and
 * editor profiles from IDEContent and IDEProfile. init must run first, because every page and
 * every problem report uses the project taken from the input file. Change events from the panels
 * and from the registered setting nodes reach contentChanged, which marks the editor dirty and
 * records each distinct changed profile or setting type. doSave writes exactly the recorded types
 * and then clears the record. Listeners added after page creation are removed again in dispose.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.externResource.ExternResourceEditPanel;
import com.obmerex.ide.editor.javascript.JavaScriptFunctionEditPanel;
import com.obmerex.ide.editor.project.ProjectMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public class HTMLClientSettingsEditor extends MultiPageEditorPart implements ContentChangedListener,BuildProblemReporter {

	private IProject project;
	ProjectMainPanel projectMainPanel ;
	JavaScriptFunctionEditPanel javaScriptPanel ;
	ExternResourceEditPanel resourceEditPanel ;
	private boolean isChanged = false ;							//indicates whether the content is changed.
	private EditorProfile htmlEditProfile;
	
	private int changeLen = 30 ;
	/**
	 * Each array holds up to changeLen distinct type codes; curProLen and curSetLen count the
	 * filled prefix, contentChanged only appends past it, and doSave resets the counts to zero.
	 */
	private int changedProfileFiles[] = new int[changeLen];
	private int changedSettingsFiles[] = new int[changeLen];
	int curProLen=0,curSetLen=0;

	void createPrjMainSettingsPage() {
		try{
			
			projectMainPanel = new ProjectMainPanel(getContainer() , SWT.NONE);
			int index = addPage(projectMainPanel);
			setPageText(index,com.obmerex.ide.popup.actions.Messages.getString("ECCMCIPrjSettingsEditor.project_Expands_1")); //$NON-NLS-1$
			XMLNode definedClassTypeNode = IDEContent.getSettingNode(project,IDEConstance.DEFINED_CLASS_FILE);
			projectMainPanel.setDefinedClassType(definedClassTypeNode);
			projectMainPanel.setProject(project);
			// Kept in a field because contentChanged compares event sources to it by identity to
			// recognise changes to the JSP profile.
			htmlEditProfile = IDEProfile.getEditorProfile(project , IDEConstance.JSP_PRF);
		    projectMainPanel.addEditorProfile("JSP elements" , htmlEditProfile);
		    projectMainPanel.setFunctionProfile(IDEProfile.getEditorProfile(project , IDEConstance.FUNCTIONPROFILES));
			projectMainPanel.setFunctionXMLNode(IDEContent. getSettingNode(project,IDEConstance.CLT_FUNCTION_FILE));
			// From here on, edits made in the main panel are delivered to contentChanged.
			projectMainPanel.addContentChangedListener(this,project);
		}catch(Exception e){
			// A failure is reported to the plugin's problem list instead of being thrown, so
			// createPages still goes on to add the other pages.
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e.getMessage(),"","",e);
		}
	}
	/**
	 * This method creates the stringResource edit page
	 */	
	void createExternResourcePage() {
		try{
			resourceEditPanel = new ExternResourceEditPanel(getContainer() , SWT.NONE);
			
			XMLNode resourceNode = IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
			resourceEditPanel.setXMLContent(resourceNode);
			int index = addPage(resourceEditPanel);
			setPageText(index,"StringResource");
		}catch(Exception e){
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e.getMessage(),"","",e);
		}
	}
	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		// Pages are added in this order, so index 0 is the project page when its creation
		// succeeds; gotoMarker relies on index 0.
		createPrjMainSettingsPage();
		createJavaScriptPage();
		createExternResourcePage();
		//add listener for the content editor profile xml node.
		initializeContentChangedListener();
	}
	/**
	 * Goto the marker that is passed as an argument.
	 */
	public void gotoMarker(IMarker marker) {
		// Every marker opens the first page; the marker's own location is not read.
		setActivePage(0);
	}
	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor) {
	
		// Recorded profiles are saved first, then setting files, each type once because
		// contentChanged drops duplicates.
		for(int i=0 ;  i< curProLen ;i++)
		IDEProfile.saveEditorProfile(project,changedProfileFiles[i]);
		for(int i=0 ;  i< curSetLen ;i++)
		IDEContent.saveSettingNode(project,changedSettingsFiles[i]);
		// Resetting the counts means the next save writes only the types changed since this one.
		curProLen=0;
		curSetLen=0;
		// The autoBuild preference is read again at each save.
		if (ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("autoBuild"))
			buildMCISettings();
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * Checks that the input is an instance of <code>IFileEditorInput</code>.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException {
		// Other inputs are rejected because the project is taken from the input file's resource.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
		// Every page and reportProblem read this field, so createPages must not run before init.
		project = ((IFileEditorInput)editorInput).getFile().getProject();
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart
	 */
	public boolean isSaveAsAllowed() {
		
		return false;
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart.
	 */
	public void doSaveAs() {
		
	}

	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
	}
	
	public boolean isDirty(){
		return isChanged;
	}
	
	/**
	 * Content changed,mark the isChanged attribute to true
	 */
	public void contentChanged(ContentChangedEvent event) {
		// Only the first change after a clean state fires the dirty and input notifications; later
		// events just record their type.
		if (!isChanged){
			isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}
		// A null event still leaves the editor dirty, but no type is recorded, so doSave writes
		// nothing for it.
		if(event == null)
			return ; 
		if ( event.getSource() != null && event.getSource() instanceof EditorProfile ) {
			int settingsType = -1;
			// Only the JSP profile held in htmlEditProfile maps to a type; any other EditorProfile
			// source leaves settingsType at -1 and returns.
			if ( event.getSource() ==  htmlEditProfile ) settingsType = IDEConstance.JSP_PRF;
			if ( settingsType == -1 ) return ;
			int i = 0;
			// Linear duplicate search: if the loop reaches curProLen without a match, the type is
			// appended at that index.
			for(; i< curProLen ;i++ ) if ( changedProfileFiles[i] == settingsType)break;
			if ( i == curProLen )
				changedProfileFiles[curProLen++] = settingsType;
			return ;
		}
		// Other sources carry their setting type in the event. Example: events of types A, A, B
		// leave changedSettingsFiles starting A, B with curSetLen 2, because the second A breaks
		// at index 0 and fails the append check.
		int settingsType = event.getSourceType();
		int i=0;
			for(; i< curSetLen ;i++ ) if (  changedSettingsFiles[i] == settingsType)break;
			if ( i == curSetLen )changedSettingsFiles[curSetLen++] = settingsType;
		
	}
	
	/**************************************************************************/
	/********************************** TOOLS *********************************/
	/**************************************************************************/

	private void saveXMLNodeToFile(String fileName,XMLNode node){
		try{
			StringBuffer strBuf = new StringBuffer();
			// The node is serialised from indent level 0 into the buffer, then the whole text is
			// written at once, replacing any existing file content.
			node.toXMLContent(0,strBuf);
			FileWriter fw = new FileWriter(fileName);
			fw.write(strBuf.toString());
			fw.close();
		}catch(Exception e){
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e.getMessage(),"","",e);
		}
	}
	
	/**
	 * Report error messages during building process.
	 * @param type Error type, WARNING,ERROR,MESSAGE ... etc
	 * @param msg The error message
	 * @param location The stage in which this error occurs
	 * @param fileName The file name in which this error occurs
	 * @param e Exception that cause this error
	 */
	public void reportProblem(int type ,String msg ,String location ,String fileName ,Exception e){
		//to show the exception info
		String detailMsg = msg;
		// With an exception, the detail becomes its full stack trace text while msg stays the
		// short summary.
		if(e !=null){
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		// project.getName() needs project to have been set by init.
		BuildProblemObject obj = new BuildProblemObject(type,msg,detailMsg,project.getName(),location,fileName);
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}
	
	/**
	 * Report error messages during building process.
	 * @param type Error type, WARNING,ERROR,MESSAGE ... etc
	 * @param msg The error message
	 * @param detail The detailed info of this error
	 */	
	public void reportProblem(int type ,String msg ,String detail){
		String detailMsg = msg;
		// A null detail falls back to msg, so the reported detail is not null.
		if(detail !=null){
			detailMsg = detail;
		}
		BuildProblemObject obj = new BuildProblemObject(type,msg,detailMsg,project.getName(),"","");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}
	/**************************************************************************/
	/****************************** CONSTRUCTS ********************************/
	/**************************************************************************/
	/**
	 * Initialize the listener,once the content changed,the isChanged will be mark to true.
	 */
	public void initializeContentChangedListener() {
		try{
			// Each registration passes the file's type constant; removeContentChangedListener
			// looks up the same two nodes to undo it.
			XMLNode node = IDEContent.getSettingNode(project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			// A missing setting node is skipped so the other registration still happens.
			if ( node != null)
			node.addContentChangedListener(this,project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			
			node = IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
			if ( node != null)
				node.addContentChangedListener(this,project,IDEConstance.EXTERN_RESOURCE_FILE);
				
		}catch(Exception e){
					reportProblem(BuildProblemObject.ERROR,"Exception: "+e,"","",e);
		}
	}
	/**
	 * Remove the listeners added in initializeContentChangedListener.
	 */
	public void removeContentChangedListener() {
		try{
			XMLNode node = null;
			node = IDEContent.getSettingNode(project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			if ( node != null)
				node.removeContentChangedListener(this);
			//remove the stringResourceSetting listener
 			node = IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
			if ( node != null)
			node.removeContentChangedListener(this);
	
		}catch(Exception e){
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e,"","",e);
		}
	}

	private void buildMCISettings(){

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		super.dispose();
		// Listeners are removed after the workbench part is disposed, through the same setting
		// lookups used to add them.
		removeContentChangedListener();
	}
	
	private void setServiceSettings(XMLNode settingsNode ,EditorProfile serviceProfile ){
		// Requires a settings kColl holding a tags kColl that holds a services kColl; these
		// lookups sit outside the try.
		XMLNode node = settingsNode.findChildNode("kColl","settings");
		XMLNode tagsNode  = node.findChildNode("kColl","tags");
		XMLNode svcNode = tagsNode.findChildNode("kColl","services");
		Vector catalogs = serviceProfile.getCagalogs();
		// With no catalogs the tree is left as it was, since this return comes before the services
		// node is detached.
		if(catalogs == null) return;
		tagsNode.remove(svcNode);
		try{
			for ( int i =0 ; i<catalogs.size() ; i++){
				ElementCatalog catalog = (ElementCatalog)catalogs.elementAt(i);						
				for(int k=0 ; k < catalog.getElements().size() ; k ++){
					Element element = (Element)catalog.getElements().elementAt(k);
					// Only elements with an implementation class get a field: an existing child
					// named after the element is reused, otherwise a new field with id set to the
					// name is added, and its value becomes the class.
					if ( element.getImplClass() != null){
						String elementName = element.getElementName();
						XMLNode elementSettingNode = svcNode.findChildNode(elementName);
						if ( elementSettingNode == null ){
							elementSettingNode = new XMLNode();
							elementSettingNode.setNodeName("field");
							elementSettingNode.setAttrValue("id",elementName);
							svcNode.add(elementSettingNode);
						}
						elementSettingNode.setAttrValue("value",element.getImplClass());
					}
				}		
			}			
		}catch(Exception e){
						// A failure ends the loop and is reported as a message, but svcNode is
						// still added back below with the entries updated so far.
						reportProblem(BuildProblemObject.MESSAGE,"Failed to set serviceSettings: "+e,null,"",e);
		}
		tagsNode.add(svcNode);
	}

	/**
	 * This method creates the JavaScriptFunction edit page
	 */	
	void createJavaScriptPage() {
		try{
			// Besides its own JavaScript function file, this panel receives the function profile
			// and the extern resource setting node that the StringResource page also reads.
			JavaScriptFunctionEditPanel javaScriptPanel = new JavaScriptFunctionEditPanel(getContainer() , SWT.NONE);
			javaScriptPanel.setEditorProfile(IDEProfile.getEditorProfile(project , IDEConstance.FUNCTIONPROFILES));
			XMLNode resourceNode = IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
			javaScriptPanel.setExternResource(resourceNode);
			XMLNode content = IDEContent.getSettingNode(project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			javaScriptPanel.setXMLContent(content);
			int index = addPage(javaScriptPanel);
			setPageText(index,"JavaScript");
		}catch(Exception e){
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e.getMessage(),"","",e);
		}
	}

}
