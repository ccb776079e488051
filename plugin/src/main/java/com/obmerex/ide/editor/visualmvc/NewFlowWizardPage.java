/*
 * Shows four text fields in a two-column label/field grid: flow id, flow name, saving file name
 * and sub directory. Typing a flow id keeps the file name in step with it. setValueToXMLNode
 * checks the two required fields and copies all four values into the node it is given. The page
 * never enables Next, so it is the last page.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewFlowWizardPage extends WizardPage {
	private Text subDirText;

	private Text flowFileText;

	private Text flowNameText;

	private Text flowIdText;

	private XMLNode xmlContent;

	public NewFlowWizardPage(String pageName) {
		super(pageName);
	}

	public NewFlowWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		setControl(container);

		final Label jspFilenameLabel = new Label(container, SWT.NONE);
		jspFilenameLabel.setText("Flow Identity Code:");

		flowIdText = new Text(container, SWT.BORDER);
		// Every change to the id overwrites the file name, so "pay01" gives "pay01.mtx", and any
		// earlier manual edit to the file name is lost.
		flowIdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// flowFileText is created further down in this method, but the listener only runs
				// on a later user edit, when the field already exists.
				flowFileText.setText(new StringBuffer(String.valueOf(flowIdText.getText())).append(".mtx").toString());
			}
		});
		// Each field starts at the left of its cell and can grow with the column; widthHint only
		// sets its preferred width.
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData.widthHint = 179;
		flowIdText.setLayoutData(gridData);

		final Label subDirectoryLabel = new Label(container, SWT.NONE);
		subDirectoryLabel.setText("Flow Name:");
		flowNameText = new Text(container, SWT.BORDER);
		GridData gridData23 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData23.widthHint = 177;
		flowNameText.setLayoutData(gridData23);

		final Label pageEncodingLabel = new Label(container, SWT.NONE);
		pageEncodingLabel.setText("Saving file Name:");

		flowFileText = new Text(container, SWT.BORDER);
		GridData gridData22 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData22.widthHint = 176;
		flowFileText.setLayoutData(gridData22);

		final Label contentDivIdLabel = new Label(container, SWT.NONE);
		contentDivIdLabel.setLayoutData(new GridData());
		contentDivIdLabel.setText("sub directory:");

		subDirText = new Text(container, SWT.BORDER);
		GridData gridData21 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData21.widthHint = 111;
		subDirText.setLayoutData(gridData21);
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Returning false keeps Next disabled whatever is typed.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}


	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
	}

	/**
	 * createControl must have run first, because all four fields are created there. Only id and
	 * file name are required; the flow name and sub directory may be empty and are written as they
	 * are.
	 */
	public boolean setValueToXMLNode(XMLNode node) {
		if(flowIdText.getText().length() == 0) {
			MessageDialog.openError(getShell(), "error", "Please input proper flowIdText!");
			return false;
		}
		if(flowFileText.getText().length() == 0) {
			MessageDialog.openError(getShell(), "error", "Please input proper saving File name!");
			return false;
		}

		node.setAttrValue("flowId", flowIdText.getText());
		node.setAttrValue("flowName", flowNameText.getText());
		node.setAttrValue("subDir", subDirText.getText());
		node.setAttrValue("fileName", flowFileText.getText());
		return true;
	}
}
