/*
 * Collects the input for a template instance file and writes that file. addPages takes a group id
 * from the parent folder's filesystem path and passes it to the page. performFinish validates the
 * page and fills infos. doFinish, called by the action after the dialog closes, turns infos and
 * trxCode into GB2312 XML on disk. The required order is setParentFolder, then addPages, then a
 * successful performFinish, then doFinish.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.template.TPFProvider;

import java.io.FileOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a new template instance file (*.tpl) in the parent
 * folder's project, based on a selected reference template flow.
 */

public class NewMCITemplateWizard extends Wizard implements INewWizard {
	/**
	 * Public because performFinish and getTmplateBizId read the page's fields and table directly.
	 */
	public NewMCITemplateWizardPage page;

	private String trxCode=null;
	public String grpId=null;
	private IFolder parentFolder=null;

	public NewMCITemplateWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/**
	 * After performFinish: [0] project-relative file path, [1] reference id, [2] reference name,
	 * [3] the reference flow node's text.
	 */
	public String[] infos=null;
	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		grpId= IDEContent.getGroupId(parentFolder.getLocation().toOSString());
		page = new NewMCITemplateWizardPage(parentFolder.getProject(),grpId);
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. It
	 * validates the input and collects the infos for the new file.
	 */
	public boolean performFinish() {
		trxCode = page.getTrxCode();
		// Returning false with no message keeps the dialog open until an id is typed.
		if (trxCode == null || trxCode.length() == 0) {
			return false;
		}
		// page.getFileName() is the id plus ".tpl", so id T1 looks for T1.tpl directly inside
		// parentFolder.
		if (parentFolder == null
				|| parentFolder.findMember(page.getFileName()) != null) {
			MessageDialog.openError(getShell(),"Error", "模版实例["+trxCode+"] 已经存在 ! ");
			return false;
		}
		TableItem[] ti=page.table.getSelection();
		// The table allows a single selection only, so this rejects the case where no row is
		// chosen.
		if(ti.length!=1){
			MessageDialog.openError(getShell(),"Error", "请选择参考构件");
			return false;
		}
		// With grpId g1 and trxCode T1, the path is designFiles/tpls/g1/T1.tpl; the other three
		// values come from the row's ID and name columns and the data set by initTable.
		infos=new String[]{"designFiles/tpls/"+grpId+"/"+trxCode+".tpl",
				ti[0].getText(0),ti[0].getText(1),ti[0].getData().toString()};
		return true;
	}

	/**
	 * The worker method. It writes the template instance file and returns it.
	 */

	public IFile doFinish(String containerName, String fileName,
			IProgressMonitor monitor) throws Exception {
		// The path is resolved against the project root, not parentFolder.
		IFile f = parentFolder.getProject().getFile(infos[0]);
		StringBuffer sbuf=new StringBuffer("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
		sbuf.append("<tpl  trxCode=\""+escapeAttr(trxCode)+"\" trxName=\""+escapeAttr(trxCode)+"\" >\n");
		sbuf.append("    <ref id=\""
				+ escapeAttr(infos[1])+"\" name=\""
				+ escapeAttr(infos[2])+"\">\n");
		// The flow text is inserted unescaped, as the reference element's body.
		sbuf.append(infos[3]);
		sbuf.append("\n    </ref>\n");
		sbuf.append("    <imp>\n");
		StringBuffer imps=new StringBuffer("");
		// Both label and refTemplateId take the reference name. The whole imp fragment is built
		// separately and passed through TPFProvider.getBASE64 before being embedded.
		imps.append("\n    <templateInstance id=\""+escapeAttr(trxCode)+"\" label=\""+escapeAttr(infos[2])+"\" contextName=\"oneSrvCtx\" refTemplateId=\""
				+ escapeAttr(infos[2])+"\">");
		imps.append("\n    </templateInstance>");
		imps.append("\n    ");
		imps.append("\n    <context id=\"oneSrvCtx\" >");
		imps.append("\n    </context>");
		sbuf.append(TPFProvider.getBASE64(imps.toString()));
		sbuf.append("\n    </imp>");
		sbuf.append("\n</tpl>");
		// The file is written through java.io at its raw location, bypassing the workspace, in the
		// encoding its XML header declares.
		FileOutputStream fos=new FileOutputStream(f.getRawLocation().toFile());
		fos.write(sbuf.toString().getBytes("GB2312"));
		fos.close();
		return f;
	}

	/**
	 * String.valueOf turns null into "null". The ampersand is replaced first so the entities added
	 * afterwards are not escaped again, e.g. a<"b becomes a&lt;&quot;b.
	 */
	private static String escapeAttr(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void throwCoreException(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, "com.obmerex.ide", IStatus.OK,
				message, null);
		throw new CoreException(status);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	public void setSelection(IStructuredSelection selection) {
	}

	public String getBizId() {
		// "x.biz" becomes "x"; the stripped value is also stored back into trxCode.
		if (trxCode.endsWith(".biz")) {
			trxCode = trxCode.substring(0, trxCode.lastIndexOf(".biz"));
		}
		return trxCode;
	}
	public String getTmplateBizId() {
		return page.getTemplateBizId();
	}

	public void setParentFolder(Object obj) {
		// Any other object leaves parentFolder unchanged.
		if(obj instanceof IFolder)
			this.parentFolder = (IFolder)obj;
	}
}
