/*
 * Opens a JSP template file as an XML tree in a JSPEditPanel and supports saving it as a new file
 * under the project. createPartControl loads the project's dictionary, JSP, JavaScript-function,
 * pattern and extern-resource settings into the panel, then parses the editor input into trxNode
 * and subscribes this editor to it. doSaveAs asks getSaveAsFileName for a project-relative path,
 * which checkPath confirms lies under the project root, writes trxNode's serialized XML to that
 * file and points the editor at it.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.html.JSPEditPanel;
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

public class JSPTempletEditor extends TransactionEditor {
	
	private JSPEditPanel trxPanel;
	
	public JSPTempletEditor() {
		editorType = JSP_TEMPLET;
		targetPath = "/WebContent";
		settingPath = "/WebContent/WEB-INF/server/htmlTrans";
	}
	
	public void createPartControl(Composite parent) {
		// The panel is built outside the try block, so it exists even if a later settings lookup
		// throws.
		trxPanel = new JSPEditPanel(parent, SWT.NONE);
		listener = new IDEEditorListener(this, project);
		try {
			// The root path goes to the panel before any of the profiles or setting nodes below.
			trxPanel.setRootPath(project.getLocation().toString());
			
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			// The dictionary is handed over as two parts: its editor profile here and its content
			// node just below.
			trxPanel.setDataDictionaryEditorProfile(aDataProfile);
			
			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			trxPanel.setDataDictionary(node);

			EditorProfile jspProfile = IDEProfile.getEditorProfile(project, IDEConstance.JSP_PRF);
			trxPanel.setJSPFileEditorProfile(jspProfile);
			
			IDEProfile.getEditorProfile(project, IDEConstance.JSP_FLOW_PRF);
			
			IDEContent.getSettingNode(project, IDEConstance.CLT_FUNCTION_FILE);
			
			XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			// The JavaScript function node, the pattern node and the pattern profile go to the
			// panel, each through its own setter.
			trxPanel.setJSFunctionNode(jsFunctionNode);
			XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			trxPanel.setPatternNode(patternnode);
			trxPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));
			
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			
			trxPanel.setExternResource(externResource);
			
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();

			trxNode = (XMLNode)xmlLoader.loadXMLContent(content);
			
			trxPanel.setXMLContent(trxNode);
			
			// This runs last, so the editor is not subscribed to trxNode when any earlier step
			// throws; reportProblem receives the exception instead.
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
	 * Cancelling the dialog or choosing a path outside the project returns early and leaves the
	 * dirty flag alone. Once a name is accepted, the flag is cleared only if the write below
	 * succeeds.
	 */
	public void doSaveAs() {
		if (trxNode != null) {
			String fileName = getSaveAsFileName();
			if (fileName == null) return;
			IFile file = project.getFile(fileName);
			FileEditorInput input = new FileEditorInput(file);
			StringBuffer strBuf = new StringBuffer();
			// The tree is serialized from level 0 into one buffer, which both write branches
			// convert with the platform default charset.
			trxNode.toXMLContent(0, strBuf);
			
			try {
				// With IFile.FORCE an existing file is overwritten; otherwise the file is created.
				if (file.exists())
					input.getFile().setContents(new ByteArrayInputStream(strBuf.toString().getBytes()), IFile.FORCE, null);
				else 		
					file.create(new ByteArrayInputStream(strBuf.toString().getBytes()), IFile.FORCE, null);
				
				// Rebinding the input makes the new file the target of later saves, and the part
				// name and tooltip show its path.
				setInput(input);
				setPartName(fileName);
				setTitleToolTip(project.getLocation().toString() + "/" + fileName);
			}
			catch (Exception e) {
				reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
				return;
			}
		}

		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	private String getSaveAsFileName() {
		Shell shell = Display.getCurrent().getActiveShell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[]{"*.tmp;"});   
		
		String rootPath = project.getLocation().toOSString();
		
		if (rootPath != null) 
			dialog.setFilterPath(rootPath);
		
		// The dialog result is converted the same way below, so both paths use '/' when checkPath
		// compares them.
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
				// For example, root "/ws/prj" and choice "/ws/prj/t/a.tmp" give "/t/a.tmp", which
				// project.getFile treats as project-relative.
				fileName = fileName.substring(rootPath.length());	
			}
		} 
		
		return fileName;
	}
	
	/**
	 * If the root has a colon, the first characters are compared ignoring case and the rest of the
	 * chosen path must start with the rest of the root. So "c:/ws/prj" accepts "C:/ws/prj/t.tmp".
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
			// With root "/ws/prj", a choice of "/ws/prjX/a.tmp" is rejected because the character
			// at the root's length is 'X'. Choosing the root itself passes on the length test.
			return rootPath.endsWith("/") || fileName.length() == rootPath.length()
				|| fileName.charAt(rootPath.length()) == '/';
		}
	}
	
}
