/*
 * Saves a new single-table model after NewSingleTableWizard has filled the shared SingleTableData.
 * The target node must wrap a folder. The wizard's finish step fills tableData, its content is
 * written into that folder, and then the folder and its tree node are refreshed.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.views.actions.BaseAction;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新增单表模型向导
 */
public class NewSingleTableAction extends BaseAction {
	public SingleTableData tableData = null;

	public NewSingleTableAction(PrjViewPanel prjViewPanel,
			PrjViewXMLNode targetNode, SingleTableData tableData) {
		this.setText("新增单表模型");
		this.node = targetNode;
		this.prjViewPanel = prjViewPanel;
		this.tableData = tableData;
	}

	public void run() {
		IProject project = node.getProject();
		NewSingleTableWizard wizard = new NewSingleTableWizard(tableData,
				project);
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int result = dialog.open();
		// tableData is the same object the wizard fills, so its name and content are read only
		// after the dialog closes with OK.
		if (result == WizardDialog.CANCEL)
			return;
		
		// 存储单表模型文件
		String fileName = new StringBuffer(((IFolder) node.obj).getLocation()
				.toOSString()).append("/").append(tableData.logicTableName)
				.append(".table").toString();
		
		// The path is "<folder>/<logicTableName>.table". An existing
		// file is overwritten.
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			StringBuffer strBuf = new StringBuffer(tableData.getContent());
			FileOutputStream fo = new FileOutputStream(fileName);
			try {
				String xmlEncoding = IDEContent.getPRJSettings(project).getXMLEncoding();
				// The bytes use the project's XML encoding. Any failure while writing or
				// refreshing is reported with the exception message, shown as "null" when the
				// exception has none.
				fo.write(strBuf.toString().getBytes(xmlEncoding));
			} finally {
				fo.close();
			}
			// 刷新view panel
			((IFolder)node.obj).refreshLocal(IResource.DEPTH_ONE, null);
			PrjViewPanel.getPrjViewPanel().reload(node);
		} catch (Exception e) {
			MessageDialog.openError(prjViewPanel.getShell(), "新增单表模型",
					String.valueOf(e.getMessage()));
		}
	}
}
