/*
 * Runs the joined-table workflow from a table file selected in the project view. The file is
 * loaded as the principal table and handed, together with its folder, to NewJoinedTableWizard.
 * Once the dialog is confirmed, the wizard's content is written as a new .table file. The
 * principal file is rewritten if the wizard returns it, and then the folder and tree are
 * refreshed.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.views.actions.BaseAction;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新增联合表模型
 */
public class NewJoinedTableAction extends BaseAction {

	public NewJoinedTableAction(PrjViewPanel prjViewPanel) {
		this.setText("新增联合表模型");
		this.prjViewPanel = prjViewPanel;
	}

	public void run() {
		NewJoinedTableWizard wizard = new NewJoinedTableWizard();

		IStructuredSelection selection = (IStructuredSelection) prjViewPanel
				.getTreeViewer().getSelection();
		node = (PrjViewXMLNode) selection.getFirstElement();
		IFolder parentFolder = null;
		// Only a file can act as the principal; folders and other nodes end the action without a
		// message.
		if (!(node.obj instanceof IFile))
			return;
		try {
			IFile pTableFile = (IFile) node.obj;
			parentFolder = (IFolder) pTableFile.getParent();
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode tableNode = (XMLNode) loader.loadXMLFile(pTableFile
					.getLocation().toString());
			String tableMode = tableNode.getChild("table").getAttrValue(
					"tableMode");
			if ("joined".equals(tableMode)) {
				MessageDialog.openError(prjViewPanel.getShell(), "ERROR",
						"请选择所需单表模型作为主表！");
				return;
			}
			wizard.setPrincipalTableNode(tableNode);
			wizard.setParentFolder(parentFolder);
		} catch (Exception ee) {
			return;
		}

		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		// The wizard's performFinish fills its joined table before the dialog closes with OK.
		// Cancelling returns here with nothing written.
		int result = dialog.open();
		if (result == WizardDialog.CANCEL)
			return;

		IProject project = node.getProject();
		// 存储联合表文件
		String fileName = new StringBuffer(parentFolder.getLocation()
				.toString()).append("/").append(wizard.getJoinedTableId())
				.append(".table").toString();
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			StringBuffer strBuf = new StringBuffer();
			XMLNode jTableNode = wizard.getContent();
			String xmlEncoding = IDEContent.getPRJSettings(project).getXMLEncoding();
			jTableNode.setEncoding(xmlEncoding);
			jTableNode.toXMLContent(0, strBuf);
			FileOutputStream fo = new FileOutputStream(fileName);
			try {
				fo.write(strBuf.toString().getBytes(xmlEncoding));
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			MessageDialog.openError(prjViewPanel.getShell(), "ERROR", e.toString());
			// If the joined file cannot be written, the principal file is left untouched.
			return;
		}
		// 重新保存主表文件
		XMLNode pTableNode = wizard.fetchPrincipalTable();
		if (pTableNode != null) {
			try {
				fileName = ((IFile) node.obj).getLocation().toString();
				File file = new File(fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				StringBuffer strBuf = new StringBuffer();
				String xmlEncoding = IDEContent.getPRJSettings(project).getXMLEncoding();
				pTableNode.setEncoding(xmlEncoding);
				pTableNode.toXMLContent(0, strBuf);
				FileOutputStream fo = new FileOutputStream(fileName);
				try {
					fo.write(strBuf.toString().getBytes(xmlEncoding));
				} finally {
					fo.close();
				}
			} catch (Exception e) {
				MessageDialog.openError(prjViewPanel.getShell(), "ERROR", e.toString());
			}
		}
		// 刷新view panel
		try {
			// Refreshes the folder one level deep so the new file is visible, then reloads the
			// parent tree node. Failures here are ignored.
			parentFolder.refreshLocal(IResource.DEPTH_ONE, null);
			PrjViewPanel.getPrjViewPanel().reload((PrjViewXMLNode)node.getParent());
		} catch (Exception nouse) {
		}
	}
}
