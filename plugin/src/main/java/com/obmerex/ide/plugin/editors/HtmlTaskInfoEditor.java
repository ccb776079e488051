/*
 * Opens a task file as an XML tree in an XMLEditorFramePanel and lets it be saved under a new name
 * inside the project. createPartControl builds the panel, gives it the project's data dictionary,
 * editor profile and extern resources, parses the editor input into trxNode and then subscribes
 * this editor to changes in that tree. doSaveAs gets a path from getSaveAsFileName, which uses
 * checkPath to keep the choice under the project root and cuts it down to a project-relative name.
 * It then writes trxNode's XML there and points the editor at the new file.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class HtmlTaskInfoEditor extends TransactionEditor {
	
	private XMLEditorFramePanel trxPanel;
	
	public HtmlTaskInfoEditor() {
		editorType = HTML_TASK;
		targetPath = "/WebContent";
		settingPath = "/WebContent/WEB-INF/server/htmlTrans";
	}
	
	public void createPartControl(Composite parent) {
		// The panel is created before the try block, so it exists even when loading the settings
		// or the file throws.
		trxPanel = new XMLEditorFramePanel(parent, SWT.NONE);
		listener = new IDEEditorListener(this, project);
		try {
			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			trxPanel.setDataDictionary(node);

			EditorProfile profile = IDEProfile.getEditorProfile(project, IDEConstance.HTML_TASK_PRF);

			trxPanel.setEditorProfile(profile);
			
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();

			trxNode = (XMLNode)xmlLoader.loadXMLContent(content);
			trxPanel.setXMLContent(trxNode);
			trxPanel.setRootPath(project.getLocation().toString());
			
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			trxPanel.setExternResource(externResource);
			
			// This runs last, so no change listener is added if any earlier step throws; such an
			// exception is only passed to reportProblem.
			trxNode.addContentChangedListener(this, project, 0);
		}
		catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
		}
	}
	
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/**
	 * Cancelling the dialog, choosing a path outside the project or a failed write returns early
	 * and leaves the dirty flag alone.
	 */
	public void doSaveAs() {
		if (trxNode != null) {
			String fileName = getSaveAsFileName();
			if (fileName == null) return;
			IFile file = project.getFile(fileName);
			FileEditorInput input = new FileEditorInput(file);
			StringBuffer strBuf = new StringBuffer();
			// The whole tree is serialized starting at level 0, and getBytes below encodes it with
			// the platform default charset.
			trxNode.toXMLContent(0, strBuf);
			
			try {
				// Both branches pass IFile.FORCE; an existing file is overwritten and a missing
				// one is created.
				if (file.exists())
					input.getFile().setContents(new ByteArrayInputStream(strBuf.toString().getBytes()), IFile.FORCE, null);
				else 		
					file.create(new ByteArrayInputStream(strBuf.toString().getBytes()), IFile.FORCE, null);
				
				// After the input is switched, later saves go to the new file rather than to the
				// one the editor was opened from.
				setInput(input);
				setPartName(fileName);
				setTitleToolTip(project.getLocation().toString() + "/" + fileName);
			}
			catch (Exception e) {
				reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
				return;
			}
		}

		// This is reached after a successful write. It is also reached when trxNode is null, in
		// which case nothing is written but the flag is still cleared.
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	private String getSaveAsFileName() {
		Shell shell = Display.getCurrent().getActiveShell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[]{"*.tsk;"});   
		
		String rootPath = project.getLocation().toOSString();
		
		if (rootPath != null) 
			dialog.setFilterPath(rootPath);
		
		// The dialog result gets the same normalization below, so checkPath compares '/'-separated
		// paths on both sides.
		rootPath = rootPath.replace('\\', '/');
		
		String fileName = null;
		
		String result = dialog.open();
		
		if (result != null) {
			fileName = result;
			fileName = fileName.replace('\\', '/');
			if (!checkPath(rootPath, fileName)) {
				fileName = null; 
				MessageDialog.openError(shell,"Error", "Please select file from project's workspace path!"); 
			} else {
				// Cutting off the root leaves a project-relative name. For example, root "/ws/prj"
				// and choice "/ws/prj/a/x.tsk" give "/a/x.tsk", which project.getFile resolves
				// inside the project.
				fileName = fileName.substring(rootPath.length());	
			}
		} 
		
		return fileName;
	}
	
	/**
	 * If the root has a colon, the first characters are compared ignoring case and the rest of the
	 * chosen path must start with the rest of the root. So "c:/ws/prj" accepts "C:/ws/prj/x.tsk".
	 * Otherwise the chosen path must start with the whole root. Either way the match must end at
	 * a '/'.
	 */
	private boolean checkPath(String rootPath, String fileName) {
		int idx = 0;
		int colonIdx = rootPath.indexOf(":");
		
		if (colonIdx != -1) {
			// drive letters are compared case-insensitively
			char rootDrive = rootPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);
			char fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			if (rootDrive != fileDrive) return false;
			String rootRest = rootPath.substring(1);
			String fileRest = fileName.substring(1);
			idx = fileRest.startsWith(rootRest) ? 0 : -1;
		} else {
			idx = fileName.startsWith(rootPath) ? 0 : -1;
		}
		
		if (idx == -1) {
			return false;	
		} else {
			// With root "/ws/prj", "/ws/prj2/x.tsk" fails because the character at the root's
			// length is '2', while "/ws/prj/x.tsk" passes on '/'.
			return rootPath.endsWith("/") || fileName.length() == rootPath.length()
				|| fileName.charAt(rootPath.length()) == '/';
		}
	}

}
