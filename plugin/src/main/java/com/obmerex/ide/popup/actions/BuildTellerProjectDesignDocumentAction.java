/*
 * Generates the project-level teller design document as a Word file. initPath fixes the output
 * under designFiles/documents. run loads the client profiles and setting nodes into a
 * TellerProjectDocumentBuilder, opens Word, creates a document from a project template and lets
 * the builder fill it. Word and the document are closed in nested finally blocks, and the output
 * folder is refreshed at the end so the workspace shows the new file.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.TellerProjectDocumentBuilder;
import com.obmerex.ide.document.word.MSWord;
import com.obmerex.ide.document.word.WordDocument;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

public class BuildTellerProjectDesignDocumentAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter
{
	public void initPath() {
		
		// A fixed path, not read from the project settings; targetPath becomes the project
		// location followed by "/designFiles/documents".
		relativePath = "/designFiles/documents";
		//设计文档输出目录
		targetPath = new StringBuffer().append(project.getLocation()).append(relativePath).toString();
	}
	
	public void run( IProgressMonitor monitor)
	{
		reportProblem(0, Messages.getString("BuildTellerProjectDesignDocumentAction.build_Teller_design_Documents......_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		TellerProjectDocumentBuilder tpb = new TellerProjectDocumentBuilder();

		tpb.setOutputPath(targetPath);
		tpb.setProblemReporter(this);
		tpb.setProgressMonitor(monitor);
		
		// If one of these loads throws, the rest of the block is skipped and the error reported,
		// but document generation still continues.
		try
		{	
			tpb.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF));
			tpb.setFlowEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_FLOW_PRF));
			tpb.setServiceEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_SVC_PRF));
			tpb.setDataDictionary(IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE));
			tpb.setFlow(IDEContent.getSettingNode(project,IDEConstance.CLT_FLOW_FILE));
			tpb.setMsgHeader(IDEContent.getSettingNode(project,IDEConstance.CLT_HEAD_FILE));
			tpb.setPackageType(IDEContent.getSettingNode(project,IDEConstance.PKG_TYPE_FILE));
			tpb.setService(IDEContent.getSettingNode(project,IDEConstance.CLT_SVC_FILE));
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR, new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), "", "", e); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		// The builder also gets the absolute project location as its root path, in addition to the
		// output path set above.
		tpb.setRootPath(project.getLocation().toString());
		
		monitor.beginTask( Messages.getString("BuildTellerProjectDesignDocumentAction.Building_Teller_Project_design_document_4"), 10); //$NON-NLS-1$
		
		monitor.subTask(Messages.getString("BuildTellerProjectDesignDocumentAction.Loading_MS_Word..._3")); //$NON-NLS-1$
		MSWord word = new MSWord();
		// The inner finally closes the document even if building it throws, and the outer one
		// closes Word even if creating the document from the template fails. An exception still
		// leaves run after both closes, so the finished message and the refresh are skipped.
		try
		{
		
		monitor.setTaskName(Messages.getString("BuildTellerProjectDesignDocumentAction.Building_Teller_Project_design_document_4")); //$NON-NLS-1$
		// The template path is the project location followed by a relative path taken from the
		// message bundle.
		WordDocument doc = word.createWordDocumentFromTemplet(new StringBuffer().append(project.getLocation()).append(Messages.getString("BuildTellerProjectDesignDocumentAction./designFiles/documents/templet/Teller_u9879_u76EE_u8BBE_u8BA1_u6587_u6863_u6A21_u7248.dot_4")).toString()); //$NON-NLS-1$
		try
		{
		tpb.buildTellerProjectDesignDocument(doc);
		}
		finally
		{
		doc.close();
		}
		}
		finally
		{
		word.close();
		}
		
		reportProblem(0, Messages.getString("BuildTellerProjectDesignDocumentAction.build_Teller_Project_design_document_finished._5"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$

		try{
			// Only the direct children of the output folder are refreshed; a failure is just
			// printed.
			project.getFolder("/designFiles/documents").refreshLocal(IResource.DEPTH_ONE, null);
		}catch (Exception e) {
			System.out.println(e);
		}
	}
}
