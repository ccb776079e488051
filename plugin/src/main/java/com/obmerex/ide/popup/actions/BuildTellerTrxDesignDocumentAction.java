/*
 * Generates one Word design document per selected teller transaction file into
 * designFiles/documents/Teller. run loads the client, view and receipt editor profiles, plus the
 * data dictionary and header setting nodes, into one TellerTrxDesignDocumentBuilder. It starts
 * Word once, and for each file it creates a fresh document from a project template, lets the
 * builder fill it and closes it. Word is closed in a finally block, and the output folder is
 * refreshed after the loop.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.TellerTrxDesignDocumentBuilder;
import com.obmerex.ide.document.word.MSWord;
import com.obmerex.ide.document.word.WordDocument;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class BuildTellerTrxDesignDocumentAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter
{
	public void initPath() {
		
		// A fixed path, not taken from the project settings.
		relativePath = "/designFiles/documents/Teller";
	//设计文档输出目录
		targetPath = new StringBuffer().append(project.getLocation()).append(relativePath).toString();
	}
	public void setActivePart( IAction action, IWorkbenchPart targetPart)	
	{}
	
	public void run( IProgressMonitor monitor)
	{

		// A missing project is reported at level 2 and ends the run; an empty targetPath ends it
		// silently.
		if(project == null)
		{
			reportProblem(2, Messages.getString("BuildTellerTrxDesignDocumentAction.Build_ECC_Teller_Transaction_error_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if(targetPath == null ||targetPath.length()==0 )
		{
			return;
		}
		
		TellerTrxDesignDocumentBuilder tb = new TellerTrxDesignDocumentBuilder();
	
		tb.setOutputPath(targetPath);
		tb.setProblemReporter(this);
		tb.setProgressMonitor(monitor);
		
		// If a load throws, the remaining setters are skipped and the error reported, but the
		// per-file loop still runs.
		try
		{		
			tb.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF));
			tb.setFlowEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_FLOW_PRF));
			tb.setServiceEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_SVC_PRF));
			tb.setViewEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.VIEW_PRF));
			tb.setReceiptEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.RECEIPT_PRF));
			tb.setDataDictionary(IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE));
			tb.setServerFmtHeader(IDEContent.getSettingNode(project,IDEConstance.CLT_HEAD_FILE));
		
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR, new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), "", "", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The task is started once before Word loads and again for each file, each time with 10
		// units of work.
		monitor.beginTask(Messages.getString("BuildTellerTrxDesignDocumentAction.Build_Teller_Transaction__6"), 10); //$NON-NLS-1$
		
		monitor.subTask(Messages.getString("BuildTellerTrxDesignDocumentAction.Loading_MS_Word..._5")); //$NON-NLS-1$
		MSWord word = new MSWord();
		
		try
		{
		// fileName and relativeFilePath are read at the same index; relativeFilePath is used only
		// in the progress and finished messages.
		for(int i = 0; i<fileName.length; i++)
		{
			//交易设计文档
			monitor.beginTask(new StringBuffer().append(Messages.getString("BuildTellerTrxDesignDocumentAction.Build_Teller_Transaction__6")).append(relativeFilePath[i]).toString(), 10); //$NON-NLS-1$
					
			// Each file gets its own document from the template, whose path is the project
			// location followed by a relative path from the message bundle.
			WordDocument doc = word.createWordDocumentFromTemplet(new StringBuffer().append(project.getLocation()).append(Messages.getString("BuildTellerTrxDesignDocumentAction./designFiles/documents/templet/Teller_u4EA4_u6613_u8BBE_u8BA1_u6587_u6863_u6A21_u7248.dot_3")).toString()); //$NON-NLS-1$
			tb.buildTellerTrxDesignDocument(fileName[i],doc);
			
			doc.close();
						
			reportProblem(0, Messages.getString("BuildTellerTrxDesignDocumentAction.Build_ECC_Teller_Trx_Design_Document_finished_!_4"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		}
		finally
		{
		// Word is closed even when a document build throws; the exception then leaves run and the
		// refresh below is skipped.
		word.close();
		}
		try{
			// Depth-one refresh of the output folder; a failure is just printed.
			project.getFolder("/designFiles/documents/Teller").refreshLocal(IResource.DEPTH_ONE, null);
		}catch (Exception e) {
			System.out.println(e);
		}
	}

}
