/*
 * Opens a visual MVC editing panel on a workspace file. createPartControl creates the panel and
 * loads it with project settings and profiles read through IDEContent and IDEProfile. It then
 * parses the editor input into an XMLNode tree that the panel displays and edits. The parsed tree
 * is registered with an IDEEditorListener as a working file and sends content changes back to this
 * editor. setDropListener lets local selections be dropped onto the panel, and any setup failure
 * goes to reportProblem instead of being thrown.
 */
package com.obmerex.emp.ide.channel;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class ChannelModelEditor extends TransactionEditor
{
	private MVCVisualPanel trxPanel;
	private DropTarget target;

	/**
	 * These path values are only defaults; createPartControl replaces both of them with values
	 * computed from the project settings.
	 */
	public ChannelModelEditor(){
		super();
		editorType = MVC;
		targetPath = "/WebContent";
		settingPath = "/WebContent/WEB-INF/server/htmlTrans";
	}

	public void createPartControl(Composite parent) {
		trxPanel = new MVCVisualPanel(parent,SWT.NONE);
		this.trxPanel.setProject(this.project);
		try {
			this.listener = new IDEEditorListener(this, this.project);
			// The panel's root is the project's absolute file-system location, not a
			// workspace-relative path.
			this.trxPanel.setRootPath(this.project.getLocation().toString());
			// Joins three setting values with slashes, so the values WebContent, WEB-INF/server
			// and htmlTrans give WebContent/WEB-INF/server/htmlTrans, with no leading slash.
			this.settingPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/").append(prjSettings.getSettingsRootPath()).append("/").append(prjSettings.getHtmlLogicPath()).toString();
			// Unlike settingPath, targetPath gets a leading slash, so WebContent becomes
			// /WebContent.
			this.targetPath = new StringBuffer("/").append(prjSettings.getWebContentPath()).toString();
			EditorProfile mvcProfile = IDEProfile.getEditorProfile(this.project, IDEConstance.CHANNEL_PRF);
			this.trxPanel.setEditorProfile(mvcProfile);
			XMLNode node = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE);
			this.trxPanel.setDataDictionary(node);
			this.trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(this.project,IDEConstance.FUNCTIONPROFILES));
			XMLNode patternnode = IDEContent.getSettingNode(this.project, IDEConstance.CLT_PATTERN_FILE);
			this.trxPanel.setPatternNode(patternnode);
			this.trxPanel.setPatternProfile(IDEProfile.getEditorProfile(this.project,IDEConstance.PATTERNPROFILES));

			XMLNode externResource = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE);
			this.trxPanel.setExternResource(externResource);
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			// The cast assumes a file-backed input; any other input type throws
			// ClassCastException, which the catch below reports.
			FileEditorInput input = (FileEditorInput) getEditorInput();
			InputStream content =  input.getFile().getContents();
			this.trxNode = (XMLNode) xmlLoader2.loadXMLContent(content);
			this.trxPanel.setXMLContent(this.trxNode);
			this.trxPanel.setMvcFileName(this.relativeFilePath);
			FileEditorInput fi = (FileEditorInput) getEditorInput();
			// The tree is registered only after the panel holds it, so the listener and the panel
			// share the same node instance.
			listener.addWorkingFile(fi.getFile(), this.trxNode);
			trxNode.addContentChangedListener(this, this.project,0);
			// The drop target is attached last, so any exception above leaves the panel without
			// drag-and-drop support.
			this.setDropListener();
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "+ e.getMessage(), "", "", e);
		}
	}



	/**
	 * Accepts move and copy drops of local selections only, and hands their handling to an
	 * MVCVisualDropListener bound to the panel; trxPanel must already exist.
	 */
	private void setDropListener() {
		Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer()
		 };
		 this.target  = new DropTarget(trxPanel, DND.DROP_MOVE|DND.DROP_COPY);
		 this.target.setTransfer(types);
		 this.target.addDropListener(new MVCVisualDropListener(this.trxPanel));

	}

}
