/*
 * Generates a Word design document for each selected HTML transaction file by filling a template
 * with data from the JSP flow and JSP editor profiles. initPath fixes the output folder at
 * designFiles/documents/wml and derives its absolute targetPath; run needs this and the inherited
 * project, fileName and relativeFilePath set first. run starts one MSWord instance and, for each
 * file, creates a document from the template and lets HTMLTrxDesignDocumentBuilder fill it. Each
 * document is closed, and Word itself too, even when a build throws. The output folder is
 * refreshed at the end.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.HTMLTrxDesignDocumentBuilder;
import com.obmerex.ide.document.word.MSWord;
import com.obmerex.ide.document.word.WordDocument;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 *        Build HTML transaction design document
 */
public class BuildWMLTrxDesignDocumentAction extends IDEPluginAction
		implements IObjectActionDelegate, BuildProblemReporter {

	/**
	 * Constructor for BuildWMLTrxDesignDocumentAction.
	 */
	public BuildWMLTrxDesignDocumentAction() {
		super();
	}

	/*
	 * @see IDEPluginAction#initPath()
	 */
	public void initPath() {
		relativePath = "/designFiles/documents/wml"; //$NON-NLS-1$

		targetPath = new StringBuffer().append(project.getLocation()).append(
				relativePath).toString();
	}

	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IProgressMonitor monitor) {

		// Without a project, an error with severity 2 is reported and Word is never started.
		if (project == null) {

			reportProblem(
					2,
					Messages
							.getString("BuildHtmlTrxDesignDocumentAction.Build_ECC_Html_Transaction_Design_Document_error_1"), //$NON-NLS-1$
					"", "", null); //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}

		HTMLTrxDesignDocumentBuilder builder = new HTMLTrxDesignDocumentBuilder();

		// A profile that fails to load is reported but does not stop the run; the builder then
		// works without that profile.
		try {

			builder.setJspFlowEditorProfile(IDEProfile.getEditorProfile(
					project, IDEConstance.JSP_FLOW_PRF));

			builder.setHtmlEditorProfile(IDEProfile.getEditorProfile(project,
					IDEConstance.JSP_PRF));
		} catch (Exception e) {

			reportProblem(BuildProblemObject.ERROR, new StringBuffer(
					"Exception: ").append(e.getMessage()).toString(), "", "",
					e);
		}

		builder.setOutputPath(targetPath);

		builder.setProblemReporter(this);

		builder.setProgressMonitor(monitor);

		// The outer task is sized by file count, but each iteration below starts a new task of 10
		// units for its file.
		monitor
				.beginTask(
						Messages
								.getString("BuildHtmlTrxDesignDocumentAction.Build_HTML_Transaction_design_document__!_3"), //$NON-NLS-1$
						fileName.length);

		monitor
				.subTask(Messages
						.getString("BuildHtmlTrxDesignDocumentAction.Loading_MS_Word..._4")); //$NON-NLS-1$

		// One Word instance serves every file and is closed in the finally block around the loop.
		MSWord word = new MSWord();

		try {
		for (int i = 0; i < fileName.length; i++) {

			monitor
					.beginTask(
							new StringBuffer(String.valueOf(
									Messages
											.getString("BuildHtmlTrxDesignDocumentAction.Build_HTML_Transaction__5"))) //$NON-NLS-1$
									.append(relativeFilePath[i]).toString(), 10);

			// A fresh document is created for each file from a template path made of the project
			// location and a path read from the message bundle.
			WordDocument document = word
					.createWordDocumentFromTemplet(new StringBuffer().append(
							project.getLocation()).append(
							Messages
									.getString("BuildHtmlTrxDesignDocumentAction./designFiles/documents/templet/Html_u4EA4_u6613_u8BBE_u8BA1_u6587_u6863_u6A21_u7248.dot_3")) //$NON-NLS-1$
							.toString());

			// The document is closed even if the build throws; the exception then leaves the loop,
			// skips the remaining files and still reaches word.close.
			try {
				builder.buildHtmlTransaction(fileName[i], document);
			} finally {
				document.close();
			}

			// The finish message is reported only for files whose build did not throw.
			reportProblem(
					0,
					Messages
							.getString("BuildHtmlTrxDesignDocumentAction.Build_ECC_Html_Trx_Design_Document_finished_!_4"), //$NON-NLS-1$					
					relativeFilePath[i], "", null); //$NON-NLS-2$
		}

		} finally {
			word.close();
		}

		try {
			// This literal is the same folder as relativePath, so the refresh covers the generated
			// documents.
			project
					.getFolder("/designFiles/documents/wml") //$NON-NLS-1$
					.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
