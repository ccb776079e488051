/*
 * Builds the first page of the joined-table wizard: a two-column grid of label and field rows for
 * the joined table ID and name, a checkbox for joining the table-group definition, and the
 * related-condition text. setPrincipalTableNode must be called before createControl, because the
 * default ID is built from the principal table's id attribute. The getters read the live widgets,
 * so they only work after createControl; the wizard reads them when navigation leaves this page.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 联合表向导第一个页面
 */
public class JoinedTable1stPage extends WizardPage {
	private XMLNode principalTable = null;

	private Text joinedTableId = null;
	private Text joinedTableName = null;

	Text relatedCondition = null;
	Button isGroup = null;

	public JoinedTable1stPage(String pageName) {
		super(pageName);
	}

	public JoinedTable1stPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 50;
		layout.marginHeight = 30;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 20;
		comp.setLayout(layout);
		// 联合表ID
		Label labelId = new Label(comp, SWT.NONE);
		labelId.setLayoutData(new GridData());
		labelId.setText("联合表ID");

		joinedTableId = new Text(comp, SWT.BORDER);
		joinedTableId.setLayoutData(new GridData(150, 20));
		// The default ID is "joinedtable_" plus the principal table's id. For example, id "order"
		// gives "joinedtable_order", which later becomes the saved file's base name.
		joinedTableId.setText(new StringBuffer("joinedtable_")
				.append(this.principalTable.getAttrValue("id")).toString());
		// 联合表名称
		Label labelName = new Label(comp, SWT.NONE);
		labelName.setLayoutData(new GridData());
		labelName.setText("联合表名称");

		joinedTableName = new Text(comp, SWT.BORDER);
		joinedTableName.setLayoutData(new GridData(150, 20));
		joinedTableName.setText("Joined Table Model");

		isGroup = new Button(comp, SWT.CHECK);
		// The checkbox spans both grid columns, so it sits alone on its own row.
		isGroup.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		isGroup.setText("加入联合表组定义");

		// 联合表相关条件
		Label labelCondition = new Label(comp, SWT.NONE);
		labelCondition.setLayoutData(new GridData());
		labelCondition.setText("联合表关联条件");

		relatedCondition = new Text(comp, SWT.BORDER);
		relatedCondition.setLayoutData(new GridData(150, 20));
		// The field starts disabled to match the unchecked box. The listener below keeps its
		// enabled state equal to the checkbox selection.
		relatedCondition.setEnabled(false);

		isGroup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (isGroup.getSelection()) {
					relatedCondition.setEnabled(true);
				} else {
					relatedCondition.setEnabled(false);
				}
			}
		});
		setControl(comp);
	}

	/**
	 * 设置主表节点
	 */
	public void setPrincipalTableNode(XMLNode tableNode) {
		this.principalTable = tableNode;
	}

	/**
	 * 获得指定联合表Id
	 */
	public String getJoinedTableId() {
		return this.joinedTableId.getText();
	}

	/**
	 * 获得联合表名称
	 */
	public String getJoinedTableName() {
		return this.joinedTableName.getText();
	}

	/**
	 * 是否有联合表组定义
	 */
	public boolean getIsGroup() {
		return this.isGroup.getSelection();
	}

	/**
	 * 获得主表关联条件
	 */
	public String getRelatedCondition() {
		return this.relatedCondition.getText();
	}

}
