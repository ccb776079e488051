/*
 * Builds the wizard page with three labelled text fields at fixed positions: MVC group id, BIZ
 * group id and URL pattern. The BIZ field is disabled and is filled only by the select button,
 * which opens a node chooser limited to bizgrp nodes under the project's designFiles/bizs folder.
 * The wizard reads the public Text fields on Finish, so they exist only after createControl has
 * run.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjNodeSelectDialog;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering the MVC group ID, the related BIZ group ID and the
 * URL pattern.
 */

public class NewMvcGrpWizardPage extends WizardPage
{

	/**
	 * Set by the wizard before the page is shown; the chooser button needs it.
	 */
	public IProject project = null;
	/**
	 * Constructor for NewMvcGrpWizardPage.
	 */
	public NewMvcGrpWizardPage()
	{
		super("wizardPage");
		setTitle("EMP Application");
		setDescription("新建表现逻辑分组");

	}
	public Text bizText;
	public Text mvcText;

	public Text urlPatternText;
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		Label label;

		label = new Label(container, SWT.NONE);
		label.setText("MVC分组ID：");
		label.setBounds(24, 26, 68, 13);
		mvcText = new Text(container, SWT.BORDER);
		mvcText.setBounds(155, 20, 118, 25);

		
		label = new Label(container, SWT.NONE);
		label.setText("关联的BIZ分组ID：");
		label.setBounds(24, 79, 99, 13);
		bizText = new Text(container, SWT.BORDER);
		// Disabled so the user cannot type a BIZ group id; the value has to come from the chooser.
		bizText.setEnabled(false);
		bizText.setBounds(155, 76, 118, 25);

		Button but = new Button(container, SWT.NONE);
		but.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{ // 选择BIZ分组
				IContainer root = project;
				try
				{
					// If getting the folder handle throws, root stays the project itself.
					root = project.getFolder("designFiles/bizs");
				}
				catch (Exception e2)
				{

				}
				PrjNodeSelectDialog dialog = new PrjNodeSelectDialog(getShell(), root);
				dialog.setSelectTypes(new String[] { "bizgrp" });

				int retValue = dialog.open();
				if (retValue == WizardDialog.CANCEL)
				{
					return;
				}
				PrjViewXMLNode node = dialog.getResult();
				// The chosen node's object is cast to IFolder, and only its name, not its path,
				// goes into the field.
				IFolder bizGrp = (IFolder) (node.obj);
				bizText.setText(bizGrp.getName());
			}
		});
		but.setText("选择");
		but.setBounds(296, 79, 44, 23);
		
		label = new Label(container, SWT.NONE);
		label.setText("Url-Pattern：");
		label.setBounds(24, 140, 68, 13);
		urlPatternText = new Text(container, SWT.BORDER);
		urlPatternText.setBounds(155, 134, 118, 25);
		// Defaults to *.do, so the wizard's non-empty check passes unless the user clears the
		// field.
		urlPatternText.setText("*.do");

		
		
		
		Button buthide = new Button(container, SWT.NONE);
		buthide.setVisible(false);
		buthide.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		buthide.setText("创建");
		buthide.setBounds(346, 79, 44, 23);
	}

}
