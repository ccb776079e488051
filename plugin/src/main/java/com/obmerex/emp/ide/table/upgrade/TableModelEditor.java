/*
 * Opens a table model XML file as a two-page form editor and writes the edited tree back on save.
 * init loads the project settings, the table model file and a services.xml from the web content
 * folder before createPages builds the pages, and both pages edit the same in-memory tree. Edits
 * reach the editor through contentChanged, which marks it dirty; doSave serialises the tree into
 * the file and clears the flag.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class TableModelEditor extends MultiPageEditorPart  implements ContentChangedListener{

	private ModelEditorPage modelPage = null;
	private FieldEditorPage fieldPage = null;
	private IFile tmFile = null;
	private boolean isChanged = false ;
	/**
	 * Root of the loaded table model file; the model page gets only its TableModel child, while
	 * the field page gets the whole tree.
	 */
	private XMLNode tableModelNode = null;
	private IDEProjectSettings prjSettings = null;
	private IProject project = null;
	private XMLLoader loader = null;
	/**
	 * Stays null when services.xml cannot be loaded, and is still handed to the field page.
	 */
	private XMLNode serviceNode=null;
	
	/**
	 * The file was loaded by init, which does not open the editor when the file cannot be loaded.
	 */
	protected void createPages() {
		tableModelNode.addContentChangedListener(this, tmFile.getProject(), 0);
		XMLNode modelNode = tableModelNode.getChild("TableModel");
		
		modelPage = new ModelEditorPage(modelNode, project, getContainer(), SWT.NONE);
		int idx = addPage(modelPage);
		setPageText(idx, "数据模型定义");
		
		fieldPage = new FieldEditorPage(tableModelNode, project, getContainer(), SWT.NONE);
		fieldPage.setDefaultPkGenerators(serviceNode);
		idx = addPage(fieldPage);
		setPageText(idx, "字段定义");
	}
	
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {
		super.init(site, input);
		// Only workspace files are accepted, because the file is later read and written through
		// IFile.
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		}
		super.init(site, input);
		IFileEditorInput fileInput = (IFileEditorInput)input;
		tmFile = fileInput.getFile();
		project = tmFile.getProject();
		setTitle(tmFile.getName());
		// 读取工程配置文件
		try {
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
			prjSettings = new IDEProjectSettings(prjSettingsNode);
		} catch (Exception e) {
			throw new PartInitException("PrjSettings加载失败！", e);
		}
		try {
			tableModelNode = this.loadXMLNode(tmFile);
		} catch (Exception e) {
			throw new PartInitException("表模型文件加载失败！", e);
		}
        //加载services文件
        try{
           // The group id comes from the location of the project's services design file and
           // selects the folder under WEB-INF/bizs whose services.xml is loaded.
           IFile svcDesignFile = IDEContent.getFile(project, "services", "xml");
           String bizGrpId = IDEContent.getGroupId(svcDesignFile.getLocation().toOSString());
           String webContentPath = prjSettings.getWebContentPath();
           IFile svcContentFile = project.getFile(webContentPath + "/WEB-INF/bizs/" + bizGrpId + "/services.xml");
           serviceNode=loadXMLNode(svcContentFile);
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	public void doSave(IProgressMonitor monitor) {
		if(tableModelNode == null) return;
		StringBuffer strBuf = new StringBuffer();
		String encoding = IDEConstance.encoding;
		// The encoding defaults to IDEConstance.encoding; when the project sets it manually, the
		// same value goes into the node and is used to encode the bytes.
		if(prjSettings.getSetXMLEncodeManually()){
			tableModelNode.setEncoding(prjSettings.getXMLEncoding());
			encoding = prjSettings.getXMLEncoding();
		}
		tableModelNode.toXMLContent(0,strBuf);
		try{
			FileEditorInput input = (FileEditorInput)this.getEditorInput();
			input.getFile().setContents(
				new ByteArrayInputStream(strBuf.toString().getBytes(encoding)),
				IFile.FORCE,null);
		}catch(Exception e){
			e.printStackTrace();
			if (monitor != null) monitor.setCanceled(true);
			return;
		}
		
		isChanged = false;
		firePropertyChange(PROP_DIRTY);
	}
	
	public void doSaveAs() {
	}
	
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public boolean isDirty(){
		return isChanged;
	}

	public void contentChanged(ContentChangedEvent event) {
		// Only the first change after a clean state fires the property events; later changes are
		// absorbed until doSave resets the flag.
		if(!isChanged){
			isChanged = true;
			this.firePropertyChange(PROP_DIRTY);
			this.firePropertyChange(PROP_INPUT);
		}
	}
	
	private XMLNode loadXMLNode(IFile file) throws CoreException, Exception{
		// One loader is created lazily and reused for every file this editor reads.
		if(this.loader == null){
			loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());
		}
		return (XMLNode)loader.loadXMLContent(file.getContents());
	}
}
