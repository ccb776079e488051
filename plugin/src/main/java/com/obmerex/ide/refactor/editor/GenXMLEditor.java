/*
 * Multi-page editor for an XML file: the first page is a general XML editing panel and the second
 * is a ClassMapDefinePanel bound to the root's "classMap" child. Both pages edit one XMLNode tree
 * loaded from the file. Changes reach the editor through its ContentChangedListener registration
 * and mark it dirty, and saving serialises the whole tree back into the file.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class GenXMLEditor extends MultiPageEditorPart implements ContentChangedListener{

	private XMLEditorFramePanel trxPanel;
	
	/**
	 * Root of the loaded document, shared by both pages; doSave does nothing while it is null.
	 */
	private XMLNode xmlNode;
	
	/**
	 * Set by the first content change and cleared by a successful save.
	 */
	private boolean isChanged = false;
	private IDEProjectSettings prjSettings;
	public IProject project ;
	/**
	 * Adds the frame panel first so it becomes page 0, then parses the file, sets up the panel and
	 * adds the class-map page. Any failure is printed and rethrown unchecked, so the editor does
	 * not open half-built.
	 */
	protected void createPages() {
		trxPanel = new XMLEditorFramePanel(getContainer(),SWT.NONE);
		int index = addPage(trxPanel);
		setPageText(index,"内容编辑");
		try {
			IFileEditorInput editor = (IFileEditorInput)getEditorInput();
			InputStream is = editor.getFile().getContents();
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			xmlNode = (XMLNode)xmlLoader.loadXMLContent(is);
			project = ((FileEditorInput)editor).getFile().getProject();
			EditorProfile eProfile 
				= IDEProfile.getEditorProfile(
						project,IDEConstance.CHANNEL_PRF);
			trxPanel.setEditorProfile(eProfile);
			prjSettings =IDEContent.getPRJSettings(project);
			ClassMapDefinePanel classMapDefinePanel = new ClassMapDefinePanel(getContainer(), SWT.NONE,xmlNode.getChild("classMap"),editor.getFile().getProject());
			index = addPage(classMapDefinePanel);
			setPageText(index,"类映射定义");
			trxPanel.setXMLContent(xmlNode);
			trxPanel.setRootPath(project.getLocation().toString());
			XMLNode externResource = IDEContent.getSettingNode(
					project,IDEConstance.EXTERN_RESOURCE_FILE
			);
			trxPanel.setExternResource(externResource);
			// From here on, any change in the tree calls contentChanged.
			xmlNode.addContentChangedListener(this, project, 0);	
			setTitle(editor.getFile().getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	public void doSave(IProgressMonitor monitor){
		if(xmlNode ==  null)
			return;
		StringBuffer strBuf = new StringBuffer();
		String encoding = IDEConstance.encoding;
		// With manual encoding on, the node's declared encoding is set as well, so the XML header
		// names the same charset used to encode the bytes.
		if(prjSettings.getSetXMLEncodeManually()){
			xmlNode.setEncoding(prjSettings.getXMLEncoding());
			encoding =prjSettings.getXMLEncoding();
		}
		xmlNode.toXMLContent(0,strBuf);
		IFileEditorInput editor = (IFileEditorInput)getEditorInput();
		IFile eFile = editor.getFile();
		try{
			// FORCE writes even when the workspace copy is out of sync with the file system.
			eFile.setContents(
				new ByteArrayInputStream(strBuf.toString().getBytes(encoding)),
				IFile.FORCE,	
				null		
			);
		}catch(Exception e){			
			e.printStackTrace();
			// On failure the monitor is cancelled and the dirty flag is kept, so the editor still
			// shows unsaved changes.
			if(monitor != null)
				monitor.setCanceled(true);
			return;
		}
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	public void doSaveAs(){
		;
	}
	public boolean isSaveAsAllowed(){
		return false;
	}


	/**
	 * Fires the property events only on the first change after opening or saving; later changes
	 * find isChanged already true.
	 */
	public void contentChanged(ContentChangedEvent event) {
		if(isChanged == false){
			isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}
	}
	public boolean isDirty(){
		if(isChanged ==true)
			return true;
		try{
			// Page 0 is a control rather than an editor, and MultiPageEditorPart.getEditor returns
			// null for control pages, so in that case the result comes from isChanged alone.
			IEditorPart editor = getEditor(0);
			if(editor == null)
				return false;
			return editor.isDirty();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
