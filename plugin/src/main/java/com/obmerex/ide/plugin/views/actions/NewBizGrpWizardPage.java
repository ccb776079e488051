/*
 * Single wizard page with one labelled text field for the business group id. bizText is public
 * because NewBizGrpWizard.performFinish reads it directly.
 */
package com.obmerex.ide.plugin.views.actions;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewBizGrpWizardPage extends WizardPage {

public Text bizText;
public NewBizGrpWizardPage() {    
	super("wizardPage");
	setTitle("EMP Application");
	setDescription("新建业务逻辑分组");
}

/**
 * @see IDialogPage#createControl(Composite)
 */
public void createControl(Composite parent) {
	// The container gets no layout, so the label and text field keep the pixel bounds set below.
	Composite container = new Composite(parent, SWT.NULL);
		
	// The page's control has to be registered, or the wizard dialog has nothing to show for this
	// page.
	setControl(container);
	Label bizLabel = new Label(container,SWT.NULL);
	bizLabel.setText("BIZ分组ID：");
	bizLabel.setBounds(24,26,68,13);
	
	bizText = new Text(container,SWT.BORDER);
	bizText.setBounds(155,20,118,25);
}

}
