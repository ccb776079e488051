/*
 * Gathers the attributes of an emp:form tag from SWT widgets and writes them onto a node supplied
 * by the caller. createControl must run before setXMLNode, because every widget field is created
 * there. The enctype combo shows display entries while the stored value is looked up by position
 * in the enctypeValues list filled by the constructor.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FormDefineWizardPage extends WizardPage {
	private Text cssClassText;
	private Combo enctypeCombo;
	/**
	 * Matched to the enctype combo entries by position: index 0 holds the empty value and indexes
	 * 1 and 2 hold the two encoding types, so both lists must keep the same order and length.
	 */
	private List enctypeValues = new ArrayList();
	private Combo layoutCombo;
	private Text actionText;
	private Text formNameText;
	private Combo actionTypeCombo;
	
	protected FormDefineWizardPage(String pageName) {
		super(pageName);
		enctypeValues.add("");		//默认值
		enctypeValues.add("application/x-www-form-urlencoded");
		enctypeValues.add("multipart/form-data");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();

		container.setLayout(gridLayout);
		setControl(container);

		Group group = new Group(container, SWT.NONE);
		// The caption string is used as written; the group only frames the fields.
		group.setText("form \u5c5e\u6027\u8bbe\u5b9a");
		// The group has a fixed size hint of 458 by 192 rather than growing with the page.
		group.setLayoutData(new GridData(458, 192));

		GridLayout groupLayout = new GridLayout();
		// Two columns put each label next to its control on one row.
		groupLayout.numColumns = 2;
		group.setLayout(groupLayout);

		Label nameLabel = new Label(group, SWT.NONE);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText("name:");

		formNameText = new Text(group, SWT.BORDER);
		formNameText.setLayoutData(new GridData(85, -1));
		// The form name starts as form, so the user does not have to fill in a name.
		formNameText.setText("form");

		Label methodLabel = new Label(group, SWT.NONE);
		methodLabel.setLayoutData(new GridData());
		methodLabel.setText("method:");

		// Read-only, so the method written out can only be POST or GET.
		actionTypeCombo = new Combo(group, SWT.READ_ONLY);
		actionTypeCombo.setLayoutData(new GridData(106, -1));
		actionTypeCombo.add("POST");
		actionTypeCombo.add("GET");
		// Index 0 preselects POST.
		actionTypeCombo.select(0);

		Label enctypeLabel = new Label(group, SWT.NONE);
		enctypeLabel.setLayoutData(new GridData());
		enctypeLabel.setText("enctype:");

		enctypeCombo = new Combo(group, SWT.READ_ONLY);

		GridData enctypeData = new GridData(107, -1);
		enctypeCombo.setLayoutData(enctypeData);
		// Three display entries that line up with enctypeValues; the visible text is never written
		// to the tag.
		enctypeCombo.add("");
		enctypeCombo.add("\u666e\u901a");
		enctypeCombo.add("\u6587\u4ef6\u4e0a\u4f20");
		// Preselecting index 0 makes the empty string from enctypeValues the default enctype.
		enctypeCombo.select(0);

		Label islayoutcontentLabel = new Label(group, SWT.NONE);
		islayoutcontentLabel.setLayoutData(new GridData());
		islayoutcontentLabel.setText("isLayoutContent:");

		layoutCombo = new Combo(group, SWT.READ_ONLY);

		GridData layoutData = new GridData(106, -1);
		layoutCombo.setLayoutData(layoutData);
		layoutCombo.add("true");
		layoutCombo.add("false");
		// true is the preselected default for isLayoutContent.
		layoutCombo.select(0);

		Label actionLabel = new Label(group, SWT.NONE);
		actionLabel.setText("Action:");

		actionText = new Text(group, SWT.BORDER);

		// The action field grows to fill its column, starting from a width hint of 251.
		GridData actionData = new GridData(GridData.FILL, SWT.CENTER, true,
				false);
		actionData.widthHint = 251;
		actionText.setLayoutData(actionData);

		Label cssClassLabel = new Label(group, SWT.NONE);
		cssClassLabel.setLayoutData(new GridData());
		cssClassLabel.setText("CSSClass:");

		cssClassText = new Text(group, SWT.BORDER);
		cssClassText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
	}

	public void setXMLNode(XMLNode node) {
		// Renames the supplied node, so any name it had before is replaced with emp:form.
		node.setNodeName("emp:form");
		node.setAttrValue("name", formNameText.getText());
		node.setAttrValue("method", actionTypeCombo.getText());
		node.setAttrValue("isLayoutContent", layoutCombo.getText());
		// When action is empty the attribute is left out, while CSSClass is written even when it
		// is blank.
		if (actionText.getText().length() != 0)
			node.setAttrValue("action", actionText.getText());
		// The selection index picks the stored value; because index 0 is preselected, an untouched
		// combo writes the empty enctype.
		node.setAttrValue("enctype",
				(String) enctypeValues.get(enctypeCombo.getSelectionIndex()));
		node.setAttrValue("CSSClass", cssClassText.getText());
	}

	/**
	 * Always returns true, so the wizard's finish step writes the form attributes every time.
	 */
	public boolean isOK() {
		return true;
	}
	
}
