/*
 * Opens an HTML transaction XML file in a NewHtmlTrxMainPanel, after giving the panel the
 * project's data dictionary, JSP, flow, function, pattern and extern resource settings and
 * profiles. The constructor fixes the editor type and WebContent paths, and createPartControl
 * loads the edited file into trxNode and registers this editor for its change events.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.html.NewHtmlTrxMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class HTMLTransactionEditor extends TransactionEditor {
	/**
	 * A panel which hold layout editor components
	 */
	private NewHtmlTrxMainPanel trxPanel;	
	/**
	 *  Constructor is responsible for setting up the editor's default state. 
	 */
	public HTMLTransactionEditor() {
		super();
		// editorType, targetPath and settingPath are inherited from TransactionEditor and set here
		// for the HTML transaction variant.
		editorType = HTML_TRX;
		targetPath = "/WebContent";
		settingPath = "/WebContent/WEB-INF/server/htmlTrans";
	}
	/**
	 * Construct the UI.
	 * @param parent
	 */
	public void createPartControl(Composite parent) {		
		// The panel and listener are created before the try, so they exist even when a later
		// setting lookup or the file load fails.
		trxPanel = new NewHtmlTrxMainPanel(parent, SWT.NONE);
		listener = new IDEEditorListener(this, project);
		trxPanel.setProject(project);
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
			trxPanel.setHtmlFlowEditorProfile(htmlFlowProfile);
			
			XMLNode functionNode = IDEContent.getSettingNode(project,IDEConstance.CLT_FUNCTION_FILE);
			trxPanel.setFunctionXMLNode(functionNode);
			
			XMLNode jsFunctionNode = IDEContent.getSettingNode(project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			trxPanel.setJSFunctionNode(jsFunctionNode);
			trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project , IDEConstance.FUNCTIONPROFILES));
			
			XMLNode patternnode = IDEContent.getSettingNode(project,IDEConstance.CLT_PATTERN_FILE);
			trxPanel.setPatternNode(patternnode);
			trxPanel.setPatternProfile( IDEProfile.getEditorProfile(project,IDEConstance.PATTERNPROFILES));
			
			XMLNode externResource = IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
			trxPanel.setExternResource(externResource);
			
			//This XMLNode represenet the document of the transaction xml file that is to be edited by this editor 
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			// The cast requires a FileEditorInput; any other input throws here and is reported by
			// the catch below.
			FileEditorInput input = (FileEditorInput) getEditorInput();
			InputStream content = input.getFile().getContents();
			// trxNode must be loaded before the listener registration below, which is called on it
			// with type 0.
			trxNode = (XMLNode)xmlLoader2.loadXMLContent(content);
			trxPanel.setXMLContent(trxNode);
			
			// relativeFilePath is an inherited field, passed to the panel unchanged.
			trxPanel.setHtmlTrxFileName(relativeFilePath);
			//add listener
			trxNode.addContentChangedListener(this,project,0);
			
			
		}catch(Exception e){	
			// Failures go to the problem list instead of propagating, which can leave the panel
			// only partly configured.
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e.getMessage(),"","",e);
		}		
	}	
}
