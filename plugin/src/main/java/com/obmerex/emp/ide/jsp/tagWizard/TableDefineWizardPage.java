/*
 * Gathers the attributes of an emp:table tag and writes them onto a caller's node, together with a
 * collection name passed in by the caller. The attributes are a name, two true/false flags and
 * five class names. createControl must run first, because it creates every widget that setXMLNode
 * reads. The page is a two-column grid: a name row, then a format group and a class group side by
 * side.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TableDefineWizardPage extends WizardPage {

	private Combo isLayoutContentCombo;
	private Combo needTitleCombo;
	private Text line2ClassText;
	private Text line1ClassText;
	private Text titleClassText;
	private Text cssClassText;
	private Text contentDivIdText;
	private Text nameText;

	protected TableDefineWizardPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// FillLayout makes the single attribute group take up the whole page.
		container.setLayout(new FillLayout());
		setControl(container);

		Group group = new Group(container, SWT.NONE);
		group.setText("\u5c5e\u6027\u8bbe\u5b9a");
		// Two columns: the name label and field share the first row, and the format and class
		// groups sit next to each other below.
		group.setLayout(new GridLayout(2, false));// 两列

		Label nameLabel = new Label(group, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		nameLabel.setText("Tag name:");

		nameText = new Text(group, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The tag name starts as newTable, so the field is never empty unless the user clears it.
		nameText.setText("newTable");
		
		Group formatGroup = new Group(group, SWT.NONE);
		formatGroup.setText("\u683c\u5f0f\u8bbe\u5b9a");
		// Spans four rows and fills vertically, but only takes the width its contents need, so the
		// class group beside it gets the extra width.
		formatGroup.setLayoutData(new GridData(
				SWT.CENTER, SWT.FILL, false, true, 1, 4));
		formatGroup.setLayout(new GridLayout(1, false));

		Label needtabletitleLabel = new Label(formatGroup, SWT.NONE);
		needtabletitleLabel.setText("needTitle:");

		needTitleCombo = new Combo(formatGroup, SWT.READ_ONLY);
		needTitleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// false is listed first and preselected, so needTitle defaults to false; the read-only
		// combo allows only the two listed strings.
		needTitleCombo.add("false");
		needTitleCombo.add("true");
		needTitleCombo.select(0);

		Label islayoutcontentLabel = new Label(formatGroup, SWT.NONE);
		islayoutcontentLabel.setText("isLayoutContent:");

		isLayoutContentCombo = new Combo(formatGroup, SWT.READ_ONLY);
		isLayoutContentCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		isLayoutContentCombo.add("false");
		isLayoutContentCombo.add("true");
		// isLayoutContent also defaults to false.
		isLayoutContentCombo.select(0);

		Group classGroup = new Group(group, SWT.NONE);
		classGroup.setText("Class\u8bbe\u5b9a");
		// Fills both ways and spans four rows, matching the format group beside it.
		classGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
		// Two columns pair each class label with its text field.
		classGroup.setLayout(new GridLayout(2, false));

		Label contentdividLabel = new Label(classGroup, SWT.NONE);
		contentdividLabel.setText("contentDivId:");

		contentDivIdText = new Text(classGroup, SWT.BORDER);
		contentDivIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label cssclassLabel = new Label(classGroup, SWT.NONE);
		cssclassLabel.setText("cssClass:");

		cssClassText = new Text(classGroup, SWT.BORDER);
		cssClassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label titleclassLabel = new Label(classGroup, SWT.NONE);
		titleclassLabel.setText("titleClass:");

		titleClassText = new Text(classGroup, SWT.BORDER);
		titleClassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label line1classLabel = new Label(classGroup, SWT.NONE);
		line1classLabel.setText("line1Class:");

		line1ClassText = new Text(classGroup, SWT.BORDER);
		line1ClassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label line2classLabel = new Label(classGroup, SWT.NONE);
		line2classLabel.setText("line2Class:");

		line2ClassText = new Text(classGroup, SWT.BORDER);
		line2ClassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
	}

	/**
	 * Renames the node to emp:table and overwrites these attributes; icollName is the only value
	 * that does not come from a widget on this page.
	 */
	public void setXMLNode(XMLNode node, String icollName) {
		node.setNodeName("emp:table");
		node.setAttrValue("name", nameText.getText());
		// The needTitle combo is written out under the attribute name needTableTitle.
		node.setAttrValue("needTableTitle", this.needTitleCombo.getText());
		node.setAttrValue("iCollName", icollName);
		node.setAttrValue("isLayoutContent", this.isLayoutContentCombo
				.getText());

		// The five class fields are written even when they are empty, so every call sets all of
		// them.
		node.setAttrValue("contentDivId", this.contentDivIdText.getText());
		node.setAttrValue("CSSClass", this.cssClassText.getText());
		node.setAttrValue("titleClass", this.titleClassText.getText());
		node.setAttrValue("line1Class", this.line1ClassText.getText());
		node.setAttrValue("line2Class", this.line2ClassText.getText());
	}
}
