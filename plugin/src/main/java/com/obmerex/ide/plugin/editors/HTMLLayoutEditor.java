package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.html.JSPEditPanel;
import com.obmerex.ide.editor.visualhtml.LayoutXMLToHtmlConvertor;
import com.obmerex.ide.editor.visualhtml.XMLToHtmlConvertor;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 *  The html page layout editor
 */
public class HTMLLayoutEditor extends TransactionEditor {
	
	/**
	 * Name of the edited file. After save-as it becomes the project-relative path, and it is also
	 * the base for the generated JSP name.
	 */
	private String fileName ;	
	/**
	 * A panel which hold layout editor components
	 */
	private JSPEditPanel trxPanel;	
	/**
	 *  Constructor is responsible for setting up the editor's default state. 
	 */
	public HTMLLayoutEditor() {
		super();
		// Editor type and the target and setting folders used by TransactionEditor.
		editorType = JSP_TEMPLET;
		targetPath = "/WebContent";
		settingPath = "/WebContent/WEB-INF/server/htmlTrans";
	}
	/**
	 * Construct the UI.
	 * @param parent
	 */
	public void createPartControl(Composite parent) {		
		trxPanel = new JSPEditPanel(parent, SWT.NONE);
		try{
			trxPanel.setRootPath(project.getLocation().toString());
			
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project , IDEConstance.DATA_DICTIONARY_PRF);
			trxPanel.setDataDictionaryEditorProfile(aDataProfile);
			
			//This XMLNode represenet the document of Data_dicitonary.xml file
			XMLNode node = IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE);
			trxPanel.setDataDictionary(node);
									
			EditorProfile jspProfile = IDEProfile.getEditorProfile(project , IDEConstance.JSP_PRF);
			trxPanel.setJSPFileEditorProfile(jspProfile);
			
			EditorProfile htmlFlowProfile = IDEProfile.getEditorProfile(project , IDEConstance.JSP_FLOW_PRF);
			
			XMLNode functionNode = IDEContent.getSettingNode(project,IDEConstance.CLT_FUNCTION_FILE);
			
			XMLNode jsFunctionNode = IDEContent.getSettingNode(project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			trxPanel.setJSFunctionNode(jsFunctionNode);
			
			XMLNode patternnode = IDEContent.getSettingNode(project,IDEConstance.CLT_PATTERN_FILE);
			trxPanel.setPatternNode(patternnode);
			trxPanel.setPatternProfile( IDEProfile.getEditorProfile(project,IDEConstance.PATTERNPROFILES));
			
			XMLNode externResource = IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
			trxPanel.setExternResource(externResource);
			
			//This XMLNode represenet the document of the transaction xml file that is to be edited by this editor 
			XMLLoader xmlLoader2 = new XMLLoader();
			// The object maker lets the loaded root be cast to XMLNode.
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			FileEditorInput input = (FileEditorInput) getEditorInput();
			InputStream content = input.getFile().getContents();
			trxNode = (XMLNode)xmlLoader2.loadXMLContent(content);
			trxPanel.setXMLContent(trxNode);
			
			fileName = input.getFile().getName();
			//add listener
			trxNode.addContentChangedListener(this,project,0);
			
			
		}catch(Exception e){	
			reportProblem(BuildProblemObject.ERROR,"Exception while construct the HTML layout editor, Exception: "+e.getMessage(),"","",e);
		}		
	}	
			
	/**
	 *  Save as is allowed for this editor.
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart.
	 */
	public void doSaveAs() {

		if ( trxNode != null ){
			String fileName = getSaveAsFileName();
			// A null name means the dialog was cancelled or the path was rejected. Nothing is
			// saved, and the dirty state stays as it was.
			if( fileName == null )return;	
			this.fileName = fileName;
			IFile file = project.getFile(fileName);
			FileEditorInput input = new FileEditorInput(file);
			StringBuffer strBuf = new StringBuffer();
			trxNode.toXMLContent(0,strBuf);
			try{
				// An existing file is overwritten with FORCE. Otherwise the file is created.
				if (file.exists()) {
					input.getFile().setContents(new ByteArrayInputStream(strBuf.toString().getBytes()),IFile.FORCE,null);
				}else
					file.create(new ByteArrayInputStream(strBuf.toString().getBytes()), IFile.FORCE, null);

				// Switching the input makes later plain saves write to the new file.
				setInput(input);
				setPartName(fileName);
				setTitleToolTip(project.getLocation().toString()+"/"+fileName);
			}catch(Exception e){
				reportProblem(BuildProblemObject.ERROR,"Exception when save file:["+fileName+"] exception:"+e,"","",e);	
				e.printStackTrace();
				return;
			}
		}
		if ( ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("autoBuild") ){
			buildHTMLLayoutDef();
		}
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * Get the file name to save as
	 */
	private String getSaveAsFileName(){
		// Display.getCurrent only returns a display on the UI thread.
		Shell shell = Display.getCurrent().getActiveShell();
		FileDialog dialog = new FileDialog(shell,SWT.SAVE);
		dialog.setFilterExtensions(new String[]{"*.tmp;"});
		String rootPath = project.getLocation().toOSString();
		if(rootPath!=null){
			dialog.setFilterPath(rootPath);
		}			
		// Backslashes become '/' in both paths so they compare alike.
		rootPath =rootPath.replace('\\' ,'/' );
		String fileName = null;
		String result = dialog.open();
		if(result!=null){					
			fileName = result;
			fileName = fileName.replace('\\' ,'/' );
			if( !checkPath(rootPath, fileName)){
				fileName = null;
				MessageDialog.openError(shell,"Error","Please select file from project's workspace path!");	
			}
			else fileName = fileName.substring(rootPath.length());
		}
		return fileName;
	}
	/**
	 *  check if the filesPath is in the path.
	 */
	private boolean checkPath(String rootPath,String fileName){
		// With a drive colon in the root, the first letters are compared case-insensitively and
		// the rest of fileName must start with the rest of the root. For example, "C:/ws/prj" and
		// "c:/ws/prj/x.tmp" pass. Without a colon, fileName must start with rootPath. Either way
		// the match must end at a '/'.
		int idx = 0;
		int colonIdx = rootPath.indexOf(":");
		if( colonIdx != -1) {
			char rootDrive = rootPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);
			char fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			if( rootDrive != fileDrive ) return false;
			String rootRest = rootPath.substring(1);
			String fileRest = fileName.substring(1);
			 idx = fileRest.startsWith(rootRest) ? 0 : -1;
		}else
			 idx = fileName.startsWith(rootPath) ? 0 : -1;
		if( idx == -1){
			return false;
		}
		return rootPath.endsWith("/") || fileName.length() == rootPath.length()
			|| fileName.charAt(rootPath.length()) == '/';
	}

	/**
	 * override the doSave method ,make it save the document to file.
	 */
	public void doSave(IProgressMonitor monitor) {

		if ( trxNode != null ){
			StringBuffer strBuf = new StringBuffer();
			trxNode.toXMLContent(0,strBuf);
			try{
				FileEditorInput input = (FileEditorInput)getEditorInput();
				// The serialized tree replaces the input file's contents, using FORCE.
				input.getFile().setContents(new ByteArrayInputStream(strBuf.toString().getBytes()),
				IFile.FORCE,null);
			}catch(Exception e){
				reportProblem(BuildProblemObject.ERROR,"Exception when save file:["+fileName+"] exception:"+e,"","",e);
				return;
			}
			if ( ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("autoBuild") ){
				buildHTMLLayoutDef();
			}
		}
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
		
	}
	/**
	 * When the build after save property is set to true,it will do the 
	 * build process when the layout editor has been saved. 
	 */
	private void buildHTMLLayoutDef(){
		try{
			
			//format the XMLNode to a html content.
			LayoutXMLToHtmlConvertor convertor = new LayoutXMLToHtmlConvertor();
			
			// This is a static flag, so setting it affects every convertor. It is set to false
			// because this run produces output, not a preview.
			XMLToHtmlConvertor.isPreview = false;
			String rootPath = project.getLocation().toString();
			XMLNode functionNode = IDEContent.getSettingNode(project,IDEConstance.CLT_FUNCTION_FILE);
			convertor.setJSFunctionNode(functionNode);
			
			convertor.setRootPath(rootPath+"/WebContent");
			
			String htmlContent = convertor.convertXMLNodeToHtml(trxNode);
			
			//First generate the jsp file under the project folder.
			String aFileName = null;
			// The JSP name is derived from fileName. For example, "/pages/a.tmp" gives "/a.tmp",
			// then "/a.", then "/a.jsp". A name without a '.' yields just "jsp".
			int idx = fileName.lastIndexOf('/');
			if( idx != -1)
				aFileName = fileName.substring(idx);
			else
				aFileName = fileName;
			idx = aFileName.indexOf('.');

			aFileName = aFileName.substring(0,idx+1) ;
			aFileName = aFileName + "jsp";
			String filePath = rootPath + "/WebContent";
			File file = new File(filePath);
			// The WebContent folder is created if it does not exist.
			if(!file.exists()){
				file.mkdirs();
			}
			FileWriter fw1 = new FileWriter(filePath + "/" + aFileName);
			try{
				fw1.write(htmlContent);
			}finally{
				fw1.close();
			}

			
		}catch(Exception e){
			e.printStackTrace();
		}
		// The folder is refreshed so the workspace sees the file written through java.io. This
		// runs even if generation failed.
		try{
			//refresh the web content folder.				
			IDEProjectSettings settings = IDEContent.getPRJSettings(project);
			project.getFolder(settings.getWebContentPath()).refreshLocal(IResource.DEPTH_INFINITE,null);
		}catch ( Exception e ){
			System.out.println(e);
		}
	}

}
