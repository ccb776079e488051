package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing the fromField/toField pair of an existing reference node. Call setRefNode,
 * and setServantModel if needed, before open(). createDialogArea reads refNode and servantNode as
 * it builds the contents.
 */
public class RefFieldSelectDialog extends TitleAreaDialog {
	private RefFieldSelectComp comp = null;
	private XMLNode masterNode = null;
	private XMLNode servantNode = null;
	private XMLNode refNode = null;
	private IProject project = null;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public RefFieldSelectDialog(XMLNode mModel, IProject project, Shell parentShell) {
		super(parentShell);
		this.masterNode = mModel;
		this.project = project;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("关联字段修改");
		comp = new RefFieldSelectComp(masterNode, parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		comp.setServantModel(servantNode);
		// The reference node's current fromField and toField seed the selection. So refNode must
		// be set before the dialog area is created.
		comp.setFromToField(refNode.getAttrValue("fromField"), refNode.getAttrValue("toField"));
		return comp;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(600, 400);
	}

	/**
	 * Loads "<servantId>.xml" from WEB-INF\tables under the project's web content path and keeps
	 * its TableModel child. On any exception the error is shown and servantNode is cleared to
	 * null, so no earlier model is shown.
	 */
	public void setServantModel(String servantId) {
		try{
			IDEProjectSettings settings = IDEContent
					.getPRJSettings(project);
			String webContentPath = settings.getWebContentPath();
			IFolder tablesForder = project.getFolder(webContentPath + "/WEB-INF/tables");
			IFile sFile = tablesForder.getFile(servantId + ".xml");
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode sModel = (XMLNode)loader.loadXMLFile(sFile.getLocation().toOSString());
			servantNode = sModel.getChild("TableModel");
		}catch(Exception e){
			servantNode = null;
			MessageDialog.openError(getParentShell(), "ERROR", "关联表加载失败：" + e);
		}
	}
	
	public void setRefNode(XMLNode refNode){
		this.refNode = refNode;
	}

	@Override
	protected void okPressed() {
		// Writes the chosen fields back into the caller's refNode in place, and only on OK. Cancel
		// leaves the node untouched.
		refNode.setAttrValue("fromField", comp.getFromField());
		refNode.setAttrValue("toField", comp.getToField());
		super.okPressed();
	}
	
	
}
