/*
 * Shows a wizard page with two text fields, labelled id and name, whose text the wizard reads back
 * through getTrxCode and getTrxName. createControl builds a two-column grid of label and field,
 * then calls initialize, which looks at the workbench selection passed to the constructor before
 * the page control is set. The getters read the live field text, so they work only after
 * createControl has run.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class MVCAPPWizardPage  extends WizardPage {

	private Text trxNameText;
	private Text trxCodeText;
	private ISelection selection;

	/**
	 * Constructor for MVCAPPWizardPage.
	 * 
	 * @param selection
	 */
	public MVCAPPWizardPage(ISelection selection) {
		
		// The page name comes from the resource bundle through Messages, while the title is a
		// fixed string.
		super(Messages.getString("NewMCITransactionWizardPage.wizardPage_1"));
		setTitle("MVC Application");
		setDescription(""); //$NON-NLS-1$
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		Label idLabel = new Label(container, SWT.NULL);
		idLabel.setText("id");

		trxCodeText = new Text(container, SWT.BORDER);
		
		// The GridData(width, height) constructor sets a width hint of 199 pixels and leaves the
		// height at the default.
		GridData codeGridData=new GridData(199,SWT.DEFAULT);
		trxCodeText.setLayoutData(codeGridData);
		
		
		Label nameLabel = new Label(container, SWT.NULL);
		nameLabel.setText("name");

		trxNameText = new Text(container, SWT.BORDER);
		// The name field fills and grabs the spare horizontal space, so it widens as the dialog
		// grows.
		GridData nameGridData=new GridData(SWT.FILL, SWT.CENTER, true, false);
		trxNameText.setLayoutData(nameGridData);
		

		initialize();
		setControl(container);
	}

	/**
	 * Inspects the current workbench selection.
	 */

	private void initialize() {
		
		// A null or empty selection, a selection that is not structured, or one with more than one
		// element ends the method without further work.
		if (selection!=null && !(selection.isEmpty())){
			if (selection instanceof IStructuredSelection){
				IStructuredSelection ssel=(IStructuredSelection)selection;
				if (ssel.size()>1)return;
				Object obj=ssel.getFirstElement();
				// A selected PrjViewXMLNode is swapped for its getProject() result, and that
				// result then goes through the same type checks.
				if (obj instanceof PrjViewXMLNode)
					obj=((PrjViewXMLNode)obj).getProject();
				if (obj instanceof IProject){
					IProject prj=(IProject)obj;
				}else if (obj instanceof IJavaProject){
					IJavaProject prj=(IJavaProject)obj;
				}else if (obj instanceof IPackageFragment){
					IPackageFragment ip=(IPackageFragment)obj;
					String fileName=ip.getJavaProject().getPath().toString()+"/designFiles/MCITrxs/";
				}else if (obj instanceof IResource){
					IResource rc=(IResource)obj;
					String fileName=rc.getProject().getFullPath().toString()+"/designFiles/MCITrxs/";
				}
			}
		}
	}

	/**
	 * Opens the standard container selection dialog.
	 */

	private void handleBrowse() {
		ContainerSelectionDialog dialog =
			new ContainerSelectionDialog(
				getShell(),
				ResourcesPlugin.getWorkspace().getRoot(),
				false,
				Messages.getString("NewMCITransactionWizardPage.Select_new_file_container_15")); //$NON-NLS-1$
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			int length = result.length;
		}
	}



	/**
	 * A null message clears the error and marks the page complete; any other message is shown and
	 * blocks completion.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Returns the current text of the id field, which createControl must already have created.
	 */
	public String getTrxCode(){
		return this.trxCodeText.getText();
	}
	
	public String getTrxName(){
		return this.trxNameText.getText();
	}
	
}
