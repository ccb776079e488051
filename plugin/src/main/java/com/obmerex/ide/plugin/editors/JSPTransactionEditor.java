/*
 * Opens an HTML transaction file in an HTMLTrxMainPanel. Before parsing, it configures the panel
 * with the project, paths from the project settings, and the dictionary, JSP, flow, function,
 * pattern and extern-resource settings. It then loads the editor input into trxNode, tells the
 * panel which file it holds and subscribes this editor to the tree.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.jsp.HTMLTrxMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class JSPTransactionEditor extends TransactionEditor {
	
	private HTMLTrxMainPanel trxPanel;
	
	public JSPTransactionEditor() {
		editorType = HTML_TRX;
		targetPath = "/WebContent";
		settingPath = "/WebContent/WEB-INF/server/htmlTrans";
	}
	
	public void createPartControl(Composite parent) {
		trxPanel = new HTMLTrxMainPanel(parent, SWT.NONE);
		listener = new IDEEditorListener(this, project);
		// The project is set outside the try, so the panel has it even if a later call throws.
		trxPanel.setProject(project);
		try {
			trxPanel.setRootPath(project.getLocation().toString());
			trxPanel.setWebContentPath(prjSettings.getWebContentPath());
			trxPanel.setJspRootPath(prjSettings.getJspRootPath());
			trxPanel.setJspPath(prjSettings.getHtmlJspPath());
			
			// These replace the constructor defaults with paths built from project settings. For
			// example, "WebContent", "WEB-INF/server" and "htmlTrans" give
			// "WebContent/WEB-INF/server/htmlTrans" with no leading slash, while targetPath
			// becomes "/WebContent".
			settingPath = prjSettings.getWebContentPath() + "/" + prjSettings.getSettingsRootPath() + "/" + prjSettings.getHtmlLogicPath();
			targetPath = "/" + prjSettings.getWebContentPath();
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			trxPanel.setDataDictionaryEditorProfile(aDataProfile);
			
			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			trxPanel.setDataDictionary(node);

			EditorProfile jspProfile = IDEProfile.getEditorProfile(project, IDEConstance.JSP_PRF);
			trxPanel.setJSPFileEditorProfile(jspProfile);
			
			EditorProfile htmlFlowProfile = IDEProfile.getEditorProfile(project, IDEConstance.JSP_FLOW_PRF);
			trxPanel.setHtmlFlowEditorProfile(htmlFlowProfile);
			
			XMLNode functionNode = IDEContent.getSettingNode(project, IDEConstance.CLT_FUNCTION_FILE);
			trxPanel.setFunctionXMLNode(functionNode);
			
			XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			trxPanel.setJSFunctionNode(jsFunctionNode);
			trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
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
			
			// The editor's relativeFilePath goes to the panel only after the XML content is set.
			trxPanel.setHtmlTrxFileName(relativeFilePath);
			
			// This is the last step, so the subscription is skipped whenever an earlier call
			// throws.
			trxNode.addContentChangedListener(this, project, 0);
		}
		catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
		}
	}
}
