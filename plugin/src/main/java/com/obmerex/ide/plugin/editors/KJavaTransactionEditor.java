/*
 * Builds the KJava transaction editor's panel and gives it the project settings it needs before it
 * shows the edited file. The constructor sets fallback values for targetPath and settingPath.
 * createPartControl replaces both with values derived from the inherited prjSettings. It then
 * hands the panel the data dictionary, the form and flow profiles, and the function, JavaScript
 * function and pattern settings. Last, it parses the editor's file into trxNode, gives that node
 * to the panel and registers this editor for content changes on it.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.jsp.KJavaTrxMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class KJavaTransactionEditor extends TransactionEditor {
	private KJavaTrxMainPanel trxPanel;

	public KJavaTransactionEditor() {
		super();
		editorType = KJAVA_TRX;
		// These are fallback values; createPartControl overwrites both once the project settings
		// have been read.
		targetPath ="/WebContent";
		settingPath = "/WebContent/WEB-INF/server/kjavaTrans";
	}

	public void createPartControl(Composite parent) {
		trxPanel = new KJavaTrxMainPanel(parent, SWT.NONE);
		listener = new IDEEditorListener(this, project);
		trxPanel.setProject(project);
		try {
			trxPanel.setRootPath(project.getLocation().toString());
			trxPanel.setWebContentPath(prjSettings.getWebContentPath());
			trxPanel.setJspRootPath(prjSettings.getJspRootPath());
			trxPanel.setJspPath(prjSettings.getKJavaJspPath());

			// Derived from the project settings: with web content path "WebContent", settings root
			// "WEB-INF/server" and logic path "kjavaTrans", this gives
			// "WebContent/WEB-INF/server/kjavaTrans", and targetPath on the next line becomes
			// "/WebContent".
			settingPath = prjSettings.getWebContentPath() + "/" + prjSettings.getSettingsRootPath() + "/" + prjSettings.getKjavaLogicPath();
			targetPath = "/" + prjSettings.getWebContentPath() ;

			EditorProfile dataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			trxPanel.setDataDictionaryEditorProfile(dataProfile);

			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE); 
			trxPanel.setDataDictionary(node);

			EditorProfile kjavaFormProfile = IDEProfile.getEditorProfile(project, IDEConstance.KJAVA_FORM_PRF);
			trxPanel.setJSPFileEditorProfile(kjavaFormProfile);

			EditorProfile kjavaFlowProfile = IDEProfile.getEditorProfile(project, IDEConstance.KJAVA_FLOW_PRF);
			trxPanel.setHtmlFlowEditorProfile(kjavaFlowProfile);

			XMLNode functionNode = IDEContent.getSettingNode(project, IDEConstance.CLT_FUNCTION_FILE);
			trxPanel.setFunctionXMLNode(functionNode);

			XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);			
			trxPanel.setJSFunctionNode(jsFunctionNode);
			// set pattern settings
			trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));			
			XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			trxPanel.setPatternNode(patternnode);
			trxPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));

			// The object maker must be added before loadXMLContent is called, and the loaded root
			// is then cast to XMLNode for the inherited trxNode field.
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			FileEditorInput input = (FileEditorInput) getEditorInput();
			InputStream content = input.getFile().getContents();
			trxNode = (XMLNode) xmlLoader.loadXMLContent(content);

			trxPanel.setXMLContent(trxNode);
			trxPanel.setHtmlTrxFileName(relativeFilePath);
			// This editor is passed as the listener, so later changes to trxNode are reported to
			// it.
			trxNode.addContentChangedListener(this, project, 0);
		} catch (Exception e) {
			// Any failure in the setup, including an unreadable editor file, ends up here as an
			// ERROR problem, and the panel stays created but only partly configured.
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
		}
	}
}
