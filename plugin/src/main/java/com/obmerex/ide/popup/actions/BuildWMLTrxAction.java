/*
 * Builds HTML transaction output for each selected file into a settings folder under the project's
 * web content directory, reporting progress and results through the inherited problem reporter.
 * initPath derives relativePath, settingPath and targetPath from the project settings, so it must
 * run before run, which reads them along with the inherited project, fileName and
 * relativeFilePath. run configures one HTMLTransactionBuilder, passes it each file in order, and
 * then refreshes the output folder so the workspace sees the files written to disk.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.HTMLTransactionBuilder;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 *        Build HTML transactions
 */
public class BuildWMLTrxAction extends IDEPluginAction implements
		IObjectActionDelegate {

	/*
	 * @see IDEPluginAction#initPath()
	 */
	public void initPath() {
		// For example, with web content "WebContent", settings root "settings" and logic path
		// "wml", relativePath becomes "/WebContent" and settingPath "/WebContent/settings/wml".
		String webContentPath = prjSettings.getWebContentPath();
		String settingsRootPath = prjSettings.getSettingsRootPath();
		String wmlLogicPath = prjSettings.getWmlLogicPath();

		relativePath = new StringBuffer("/").append(webContentPath).toString();

		settingPath = new StringBuffer().append("/").append(webContentPath)
				.append("/").append(settingsRootPath).append("/").append(
						wmlLogicPath).toString();

		// targetPath is an absolute file-system path, while settingPath stays project-relative so
		// the refresh at the end can use it with getFolder.
		targetPath = new StringBuffer().append(project.getLocation()).append(
				settingPath).toString();
	}

	/**
	 * Constructor for BuildWMLTrxAction.
	 */
	public BuildWMLTrxAction() {
		super();
	}

	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IProgressMonitor monitor) {

		// Without a project, an error with severity 2 is reported and nothing is built.
		if (project == null) {

			reportProblem(2, Messages
					.getString("BuildHtmlTrxAction.Build_ECC_Html_Transaction_error_1"), //$NON-NLS-1$
					"", "", null); //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}

		HTMLTransactionBuilder builder = new HTMLTransactionBuilder();

		builder.setTargetPath(targetPath);

		// The encoding is passed only when the manual flag is set; otherwise the builder keeps its
		// own setting.
		if (prjSettings.getSetXMLEncodeManually()) {

			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		}

		builder.setJspPath(prjSettings.getWmlJspPath());

		// A failure to load the JavaScript function settings is reported but does not stop the
		// build; the builder then runs without that node.
		try {

			XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);

			builder.setJSFunctionNode(jsFunctionNode);
		} catch (Exception e) {

			reportProblem(BuildProblemObject.ERROR, new StringBuffer(
					"Exception: ").append(e.getMessage()).toString(), "", "",
					e);
		}

		builder.setProblemReporter(this);

		builder.setProgressMonitor(monitor);

		// fileName and relativeFilePath are parallel arrays indexed together, and each file starts
		// its own task of 10 units.
		for (int i = 0; i < fileName.length; i++) {

			monitor.beginTask(new StringBuffer(String.valueOf(Messages
					.getString("BuildHtmlTrxAction.Build_HTML_Transaction__3")))//$NON-NLS-1$
					.append(relativeFilePath[i]).toString(), 10);

			builder.buildHtmlTransaction(fileName[i]);

			// A completion message with severity 0 is reported for each file once its build call
			// returns.
			reportProblem(0, Messages
					.getString("BuildHtmlTrxAction.Build_ECC_Html_Trx_finished_!_3"), relativeFilePath[i], //$NON-NLS-1$
					"", null); //$NON-NLS-2$
		}

		// Files are written outside the workspace API, so the refresh makes them visible; a
		// refresh failure is only printed.
		try {
			project.getFolder(settingPath).
			refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			
			System.out.println(e);
		}
	}
}
