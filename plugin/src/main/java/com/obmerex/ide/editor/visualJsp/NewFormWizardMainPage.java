/*
 * Wizard page that collects a form's name, its HTTP method and whether its fields go into a table.
 * Typing in the name field re-evaluates the wizard buttons, which read canFlipToNextPage and
 * therefore isOK. The owning wizard reads the values back through setValueToXMLNode and
 * getUseTableLayout, both of which need createControl to have run first.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewFormWizardMainPage extends WizardPage
{
	private Text formNameText;
	private Combo actionTypeCombo;
	private Button useTableLayoutButton;
	private XMLNode xmlContent;

	public NewFormWizardMainPage(String pageName)
	{
		super(pageName);
	}

	public NewFormWizardMainPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// Two columns pair each caption with its input; the checkbox spans both columns.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		setControl(container);
		Label formNameLabel = new Label(container, SWT.NONE);
		formNameLabel.setText("FormName:");

		formNameText = new Text(container, SWT.BORDER);
		formNameText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Makes the container re-check canFlipToNextPage on each edit, so Next becomes
				// available as soon as the name is non-empty.
				getContainer().updateButtons();
			}
		});

		Label methodLabel = new Label(container, SWT.NONE);
		methodLabel.setText("Method:");

		// SWT.NONE leaves the combo editable, so a typed method is accepted besides the listed
		// choices; POST is shown at the start.
		actionTypeCombo = new Combo(container, SWT.NONE);
		actionTypeCombo.setText("POST"); //$NON-NLS-1$
		actionTypeCombo.add("POST"); //$NON-NLS-1$
		actionTypeCombo.add("GET"); //$NON-NLS-1$

		useTableLayoutButton = new Button(container, SWT.CHECK);
		useTableLayoutButton.setText("Use table layout");
		GridData useTableLayoutData = new GridData();
		useTableLayoutData.horizontalSpan = 2;
		useTableLayoutButton.setLayoutData(useTableLayoutData);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

	public void setXMLContent(XMLNode node)
	{
		xmlContent = node;
	}

	public void setValueToXMLNode(XMLNode node)
	{
		// Both values are copied exactly as entered, without trimming.
		node.setAttrValue("name",formNameText.getText()); //$NON-NLS-1$
		node.setAttrValue("method", actionTypeCombo.getText()); //$NON-NLS-1$
	}

	public boolean isOK()
	{
		// Any non-empty name passes, including one made only of spaces.
		if(formNameText.getText().length() > 0)
		{
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage()
	{
		return isOK();
	}

	public boolean getUseTableLayout()
	{
		return useTableLayoutButton.getSelection();
	}
}
