/*
 * Opens a WML transaction file in a WMLTrxMainPanel and wires it to the project. The constructor
 * sets the editor type and default paths. createPartControl then overwrites both paths from the
 * project settings and gives the panel its profiles and setting nodes. It next parses the editor
 * input into trxNode and registers this editor for content changes on it. All setup runs in one
 * try block, so the first failure skips every later step and goes to reportProblem.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.jsp.WMLTrxMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class WMLTransactionEditor extends TransactionEditor
{

	private WMLTrxMainPanel trxPanel;
	
	public WMLTransactionEditor()
	{
		// These defaults hold only until createPartControl rebuilds both paths from the project
		// settings.
		this.editorType = WML_TRX;
		this.targetPath = "/WebContent";
		this.settingPath = "/WebContent/WEB-INF/server/wmlTrans";
	}
	
    /**
 * Callback that allows the editor to create a control within the specifed parent container.
 *
 * @param parent The Composite which acts as the parent container for the editor's control. 
 */
	public void createPartControl(Composite parent)
	{
	
		trxPanel = new WMLTrxMainPanel(parent,SWT.NONE);
		listener = new IDEEditorListener(this, project);
		trxPanel.setProject(project);
		
		try
		{
		
			trxPanel.setRootPath(project.getLocation().toString());
			trxPanel.setWebContentPath(prjSettings.getWebContentPath());
			trxPanel.setJspRootPath(prjSettings.getJspRootPath());
			trxPanel.setJspPath(prjSettings.getWmlJspPath());
			// Joins three project settings with slashes: "WebContent", "WEB-INF/server" and
			// "wmlTrans" give "WebContent/WEB-INF/server/wmlTrans". The next line prefixes a
			// slash, so targetPath becomes "/WebContent".
			this.settingPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/").append(prjSettings.getSettingsRootPath()).append("/").append(prjSettings.getWmlLogicPath()).toString();
			this.targetPath = new StringBuffer("/").append(prjSettings.getWebContentPath()).toString();
			
			EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			trxPanel.setDataDictionaryEditorProfile(aDataProfile);
			
			XMLNode node  = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE) ;
			trxPanel.setDataDictionary(node);
			
			EditorProfile jspProfile = IDEProfile.getEditorProfile(project, IDEConstance.JSP_PRF);
			trxPanel.setJSPFileEditorProfile(jspProfile);
			
			EditorProfile htmlFlowProfile = IDEProfile.getEditorProfile(project, IDEConstance.JSP_FLOW_PRF);
			trxPanel.setHtmlFlowEditorProfile(htmlFlowProfile);
			
			XMLNode functionNode  = IDEContent.getSettingNode(this.project, IDEConstance.CLT_FUNCTION_FILE) ;
			trxPanel.setFunctionXMLNode(functionNode);
			
			XMLNode jsFunctionNode  = IDEContent.getSettingNode(this.project, IDEConstance.JAVA_SCRIPT_FUNC_FILE) ;
			trxPanel.setJSFunctionNode(jsFunctionNode);
			
			EditorProfile functionProfile  =  IDEProfile.getEditorProfile(this.project, IDEConstance.FUNCTIONPROFILES) ;
			trxPanel.setFunctionProfile(functionProfile);
			
			XMLNode patternnode  = IDEContent.getSettingNode(this.project, IDEConstance.CLT_PATTERN_FILE) ;
			trxPanel.setPatternNode(patternnode);
			EditorProfile patternprofile  =  IDEProfile.getEditorProfile(this.project, IDEConstance.PATTERNPROFILES) ;
			trxPanel.setPatternProfile(patternprofile);

			XMLNode externResource  = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE) ;
			trxPanel.setExternResource(externResource);
			
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			// The cast needs a file-backed input; any other input type throws ClassCastException,
			// which the catch below reports.
			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();
			// The loader, given XMLElementObjectMaker, parses the whole file stream into the
			// XMLNode tree that the panel edits.
			trxNode = (XMLNode)xmlLoader2.loadXMLContent(content);
			trxPanel.setXMLContent(trxNode);
			
			trxPanel.setHtmlTrxFileName(this.relativeFilePath);
			
			// Registered last, after the panel holds the tree; if any earlier step throws, no
			// change listener is added.
			trxNode.addContentChangedListener(this,project,0);
			
		}
		catch(Exception e)
		{
		        // A null message yields the text "Exception: null"; the exception itself is passed
		        // along as well.
		        reportProblem(BuildProblemObject.ERROR,new StringBuffer("Exception: ").append(e.getMessage()).toString(),"","",e);
		}

		

	}
	
}
