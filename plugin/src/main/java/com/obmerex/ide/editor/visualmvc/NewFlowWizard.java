/*
 * Builds an XML node that references a business flow file kept under designFiles/bizs/<group> of
 * the project, for the MVC visual editor. Both getXMLNode and performFinish write into the
 * inherited xmlContentNode, and both work out the business group from the editor's MVC file name.
 * getXMLNode opens its own selection dialog and takes the id from the chosen file's trxCode
 * attribute. performFinish instead uses the file picked on the single RefFileWizardPage and takes
 * its base name as the id. getNextPage returns null, so the wizard never moves past its one page.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjNodeSelectDialog;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;

public class NewFlowWizard extends ECCIDEWizard {
	private RefFileWizardPage definePage;

	public void addPages() {
		String mvcFileName = ((MVCVisualPanel)editor).mvcFileName;
		// The project id is the last segment of rootPath, so "/ws/demo" gives "demo".
		String projectId = rootPath.substring(rootPath.lastIndexOf("/") + 1, rootPath.length());
		IProject project = IDEContent.getProject(projectId);
		String bizGroupId = IDEContent.getBizGroupIdFromMVCFile(project, mvcFileName);
		IFolder folder = project.getFolder(new StringBuffer("designFiles/bizs/").append(bizGroupId).toString());
		definePage = new RefFileWizardPage("Reference an new EMP Flow ", "Reference a new EMP Flow ", null, folder, "biz");
		addPage(definePage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}

	public XMLNode getXMLNode() {
		project = ((MVCVisualPanel)editor).getProject();
		String bizGroupId = IDEContent.getBizGroupIdFromMVCFile(project, ((MVCVisualPanel)editor).mvcFileName);
		IFolder folder = project.getFolder(new StringBuffer("designFiles/bizs/").append(bizGroupId).toString());

		PrjNodeSelectDialog dialog = new PrjNodeSelectDialog(getShell(), folder);
		dialog.setSelectTypes(new String[]{"biz"});
		int result = dialog.open();
		// Cancelling returns null and leaves xmlContentNode as it was.
		if(result == Dialog.CANCEL) {
			return null;
		}
		PrjViewXMLNode node = dialog.getResult();
	
		IFile file = (IFile) node.obj;
		XMLNode mtxNode = loadXMLFile(file);
		if(mtxNode == null) {
			return null;
		}
		String trxCode = mtxNode.getAttrValue("trxCode");
		String fileName = file.getLocation().toOSString();
		// The prefix uses backslashes to match the OS path from toOSString on Windows, so
		// "C:\ws\p\designFiles\bizs\g1\sub\a.biz" leaves "sub\a.biz".
		String temp = new StringBuffer("designFiles\\bizs\\").append(bizGroupId).append("\\").toString();
		fileName = fileName.substring(fileName.indexOf(temp) + temp.length(), fileName.length());
		String opName = node.selectBizOp;
		// When no operation was selected in the dialog, the file's trxCode also serves as refId.
		if(opName == null || opName.trim().length() == 0) {
			opName = trxCode;
		}
		xmlContentNode.setAttrValue("id", trxCode);
		xmlContentNode.setAttrValue("refId", opName);
		xmlContentNode.setAttrValue("fileName", fileName);
		return xmlContentNode;
	}

	public boolean performFinish() {
		PrjViewXMLNode node = definePage.getResult();
		// Only a node named ".biz" is accepted; returning false keeps the wizard open.
		if(node == null || !".biz".equals(node.getNodeName())) {
			return false;
		}
		if(node != null) {
			IFile file = (IFile) node.obj;
			String opName = file.getName();
			// The extension is dropped, so "order.biz" gives "order", and that is used for id,
			// flowId, flowName and refId.
			opName = opName.substring(0, opName.lastIndexOf("."));
			String fileName = file.getLocation().toOSString();
			// The stored path starts at designFiles and keeps the OS separators.
			fileName = fileName.substring(fileName.indexOf("designFiles"), fileName.length());
			xmlContentNode.setAttrValue("id", opName);
			xmlContentNode.setAttrValue("flowId", opName);
			xmlContentNode.setAttrValue("flowName", opName);
			xmlContentNode.setAttrValue("refId", opName);
			xmlContentNode.setAttrValue("fileName", fileName);
			return true;
		}
		return false;
	}

	public boolean isSelfWizard() {
		return true;
	}

	/**
	 * Any parse or IO failure gives null, which getXMLNode handles the same way as a cancel.
	 */
	private XMLNode loadXMLFile(IFile file) {
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file.getLocation().toOSString());
			return node;
		} catch (Exception e) {
			return null;
		}
	}
}
