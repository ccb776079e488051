/*
 * Eclipse editor part that parses the edited file into an XML tree and builds one of two UIs from
 * it. Files whose root version attribute is "2.1" get a tabbed view with a base-definition panel
 * and a flow panel fed the root's flow child. Any other version gets the visual MVC panel with
 * project profiles, dictionaries and a drop target. In both cases the parsed tree is registered
 * with an editor listener and with the editor itself as a content-change listener, and any
 * exception during setup is reported as an error problem rather than thrown.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.MVCVisualDropListener;
import com.obmerex.ide.editor.visualmvc.MVCVisualPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.editors.TransactionEditor;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.jface.util.LocalSelectionTransfer;

/**
 * EditorPart实现类
 *
 */
public class MVCModelEditor extends TransactionEditor {

	private UIFlowPanel trxPanel;				//处理流程视图
	private MVCVisualPanel mvcPanel = null;
	private DropTarget target;
	private MVCOverviewPanel overviewPanel;

	/**
	 * MVCModelEditor 构造子
	 */
	public MVCModelEditor() {
		super();
		editorType = MVC;
	}

	/**
	 * 创建编辑区
	 */
	public void createPartControl(Composite parent) {
		try{
	       XMLLoader  xmlLoader = new XMLLoader();	
		   xmlLoader.addObjectMaker(new XMLElementObjectMaker());	
		   
		   // The editor input must be a file editor input; any other input type throws here and
		   // ends in the error report.
		   FileEditorInput input = (FileEditorInput) getEditorInput();
		   InputStream content = input.getFile().getContents();
		   
		    trxNode =(XMLNode) xmlLoader.loadXMLContent(content);
		    String version = trxNode.getAttrValue("version");
		    if("2.1".equals(version)){
		    	TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
				tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				//基础视图
				TabItem overviewTab = new TabItem(tabFolder, SWT.NULL);
				overviewTab.setText("基础定义");
				overviewPanel = new MVCOverviewPanel(tabFolder,SWT.NONE);
				overviewTab.setControl(overviewPanel);
				
				//逻辑视图
				TabItem flowTab = new TabItem(tabFolder, SWT.NULL);
				flowTab.setText("逻辑定义");
				trxPanel = new UIFlowPanel(tabFolder, SWT.NONE);
				trxPanel.setProject(project);
				flowTab.setControl(trxPanel);
				
				listener= new IDEEditorListener(this, project);
				trxPanel.setRootPath(project.getLocation().toString());
				// Only the flow child goes to the flow panel; the overview panel receives the
				// whole tree below.
				trxPanel.setXMLContent(trxNode.getChild("flow"));
				FileEditorInput fi=(FileEditorInput)getEditorInput();
				listener.addWorkingFile(fi.getFile(),trxNode);	
				trxPanel.mvcFileName=relativeFilePath;
				// Initialised before being handed to the flow panel; a failure in that hand-off is
				// swallowed and the editor still opens.
				overviewPanel.init(project,input.getFile(),trxNode);
				try{
					trxPanel.setMVCOverviewPanel(overviewPanel);
				}catch(Exception ex){
					
				}
				trxNode.addContentChangedListener(this, project, 0);
		    }else{
		    	createMVCPartControl(parent);
		    }
			
		} catch(Exception e) {
			int type = BuildProblemObject.ERROR;
			reportProblem(type, "Exception: " + e.getMessage(), "", "", e);
		}
	}
	
	public void createMVCPartControl(Composite parent){
		mvcPanel= new MVCVisualPanel(parent,SWT.NONE);
		mvcPanel.setProject(project);
		try{
			listener= new IDEEditorListener(this, project);		
			mvcPanel.setRootPath(project.getLocation().toString());
			// Example: web content path "WebContent", settings root "settings" and html logic path
			// "logic" give settingPath "WebContent/settings/logic" and targetPath "/WebContent".
			settingPath = prjSettings.getWebContentPath()+"/"+prjSettings.getSettingsRootPath()+"/"+
					prjSettings.getHtmlLogicPath();
			targetPath = "/"+prjSettings.getWebContentPath();
			EditorProfile mvcProfile = IDEProfile.getEditorProfile(project, IDEConstance.MVC_PRF);
			mvcPanel.setEditorProfile(mvcProfile);
			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			mvcPanel.setDataDictionary(node);
			mvcPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
			XMLNode patternNode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			mvcPanel.setPatternNode(patternNode);
			mvcPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			mvcPanel.setExternResource(externResource);
			mvcPanel.setXMLContent(trxNode);
			mvcPanel.setMvcFileName(relativeFilePath);

			FileEditorInput fi=(FileEditorInput)getEditorInput();
			listener.addWorkingFile(fi.getFile(),trxNode);	
			
			trxNode.addContentChangedListener(this, project, 0);
			// The drop target needs mvcPanel, so it is registered only in this branch, after the
			// panel exists.
			setDropListener();
		}catch(Exception e){
			int type = BuildProblemObject.ERROR;
			reportProblem(type, "Exception: " + e.getMessage(), "", "", e);
		}
	}
	/**
	 * Lets local-selection drags be copied or moved onto the visual panel, handing each drop to an
	 * MVCVisualDropListener.
	 */
	private void setDropListener() {
		// 注册拖放监听，接受本地选择的拖入
		Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer() };
		target = new DropTarget(mvcPanel, DND.DROP_COPY | DND.DROP_MOVE);
		target.setTransfer(types);
		MVCVisualDropListener alistener = new MVCVisualDropListener(mvcPanel);
		target.addDropListener(alistener);
	}
}
