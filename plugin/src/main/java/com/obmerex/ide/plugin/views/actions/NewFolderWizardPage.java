/*
 * Builds a form with one label and text field per entry in labelId, placed at fixed pixel
 * positions with no layout manager. The texts are public so that the owning wizard reads them
 * directly in performFinish.
 */
package com.obmerex.ide.plugin.views.actions;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page showing one labelled text field per given label.
 */
 
public class NewFolderWizardPage extends WizardPage {
	public Text[] inputTexts;
	private String title;
	private String[] labelId;

	public NewFolderWizardPage(String title,String[] labelId) {
		super("wizardPage");
		setTitle("EMP Application");
		setDescription(title);
		this.title = title;
		this.labelId = labelId;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent,SWT.NONE);
        setControl(container);
		// Sized to the label count, so the inputTexts indices match the labelId indices.
		this.inputTexts = new Text[this.labelId.length];
        for(int i=0; i<this.labelId.length; i++)
        {
			Label label = new Label(container,SWT.NONE);
			label.setText(new StringBuffer().append(labelId[i]).append(":").toString());
			// Rows are 45 px apart. For i=1 the label is at y=71 and the text at y=65.
			label.setBounds(24,26+45*i,68,13);
	
			inputTexts[i]= new Text(container,SWT.BORDER);
			inputTexts[i].setBounds(155, 20+45*i, 118, 25);
        }
	}
}
