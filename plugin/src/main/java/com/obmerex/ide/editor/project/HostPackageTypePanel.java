/*
 * Edits a list of package type definitions that are held as the child nodes of one XML settings
 * node. A table lists each child's id, fmtGenClass and document text, and each row keeps its
 * XMLNode as data. Selecting a row copies those values into the text fields and hands four child
 * lists of the node to the four ElementAttributePanel tabs. Create, Update and Delete check the
 * text fields, change the settings node directly, and then make the same change in the table.
 * setPkgSettingsXMLNode has to run before any of the three actions, because they all read
 * pkgSettingsXMLNode.
 */
package com.obmerex.ide.editor.project;

import com.obmerex.ide.editor.ElementAttributePanel;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class HostPackageTypePanel extends Composite {

	/**
	 * Has one row per non-"#text" package node, and each row's data is that node.
	 * setActivatePkgType, updatePkgType and deletePackageType read the node back from the selected
	 * row.
	 */
	private Table table;

	private Text documentText;

	/**
	 * Filled by hand or by the browse button, which writes the class name returned from
	 * SearchClass.selectClass.
	 */
	Text fmtGenText;

	private Text pkgIdText;

	/**
	 * Each of the four panels edits one child list of the selected package: attributes,
	 * dataAttributes, iCollAttributes and groupAttributes, in that order of the fields.
	 */
	private final ElementAttributePanel fmtAttributePanel;

	private final ElementAttributePanel fmtDataAttributePanel;

	private final ElementAttributePanel fmtiCollAttributePanel;

	private final ElementAttributePanel fmtGrpAttributePanel;

	/**
	 * Parent whose children are the package definitions. Create and update look up duplicate ids
	 * in it, create adds to it and delete removes from it.
	 */
	private XMLNode pkgSettingsXMLNode;

	/**
	 * 设置打包类型配置节点并填充表格
	 * @param node 打包类型配置节点
	 */
	public void setPkgSettingsXMLNode(XMLNode node) {
		pkgSettingsXMLNode = node;
		// With no child list, no rows are added and nothing is selected. pkgSettingsXMLNode is
		// still stored, so later actions can use it.
		if (node.getChilds() == null) {
			return;
		}

		for (int i = 0; i < node.getChilds().size(); i++) {
			XMLNode child = (XMLNode) node.getChilds().elementAt(i);
			// "#text" children are text nodes that sit between elements, and they get no row.
			if ("#text".equals(child.getNodeName())) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(child.getAttrValue("id"));
			// Column 0 always gets the id. The generator and document cells are set only when
			// those values exist, so missing values leave the cells empty.
			if (child.getAttrValue("fmtGenClass") != null) {
				item.setText(1, child.getAttrValue("fmtGenClass"));
			}

			if (child.getDocument() != null) {
				item.setText(2, child.getDocument());
			}
			item.setData(child);
		}

		// A programmatic setSelection does not fire the table's selection listener. So
		// setActivatePkgType is called here directly to fill the form and the tabs for the first
		// row.
		if (node.getChilds().size() > 0) {
			table.setSelection(0);
			setActivatePkgType();
		}
	}

	/**
	 * 创建一个新的打包类型
	 */
	final void createNewPackageType() {
		String packageTypeId = pkgIdText.getText();
		// Three checks run in order: empty id, id already used by a child, and empty generator
		// class. Each one warns and returns before any node is built, so a failed create leaves
		// the model and the table untouched.
		if (packageTypeId.length() == 0) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("HostPackageTypePanel.Warning_6"),
					Messages.getString("HostPackageTypePanel.Please_input_a_package_Type_ID_7"));
			return;
		}

		// A non-null result for the typed id counts as a duplicate, whichever package it belongs
		// to.
		XMLNode aNode = pkgSettingsXMLNode.findChildNode(packageTypeId);
		if (aNode != null) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("HostPackageTypePanel.Warning_9"),
					Messages.getString("HostPackageTypePanel.Duplicated_package_Type_ID_10"));
			return;
		}

		String desc = documentText.getText();
		String fmtGenClass = fmtGenText.getText();
		if (fmtGenClass.length() == 0) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("HostPackageTypePanel.Warning_9"), Messages
					.getString("HostPackageTypePanel.Please_input_proper_fmt_generator_Class_name_!_1"));
			return;
		}

		// Builds a package node with the id, the document, fmtGenClass, and empty attributes and
		// dataAttributes children. The groupAttributes and iCollAttributes children are added
		// later by setActivatePkgType, when the row is first selected.
		XMLNode node = new XMLNode();
		node.setNodeName("package");
		node.setAttrValue("id", packageTypeId);
		node.setDocument(desc);
		if (fmtGenClass.length() > 0) {
			node.setAttrValue("fmtGenClass", fmtGenClass);
		}
		XMLNode attrNode = new XMLNode();
		attrNode.setNodeName("attributes");
		node.add(attrNode);

		XMLNode dataAttrNode = new XMLNode();
		dataAttrNode.setNodeName("dataAttributes");
		node.add(dataAttrNode);

		// The row's data is the same object that was added to the model, so later edits made
		// through the row change the model.
		pkgSettingsXMLNode.add(node);

		// The new row is not selected. The tabs keep showing whichever package was active before.
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(packageTypeId);
		item.setText(1, fmtGenClass);
		item.setText(2, desc);
		item.setData(node);
	}

	/**
	 * 激活打包类型
	 */
	final void setActivatePkgType() {
		// Acts only when exactly one row is selected. Otherwise the form and the tabs keep their
		// current content.
		TableItem[] selects = table.getSelection();
		if (selects.length != 1) {
			return;
		}

		XMLNode pkg = (XMLNode) selects[0].getData();
		// The attributes and dataAttributes children are passed to the panels as found, with no
		// fallback.
		XMLNode reqAttrNode = pkg.getChild("attributes");
		XMLNode reqDataAttrNode = pkg.getChild("dataAttributes");
		XMLNode grpAttrNode = pkg.getChild("groupAttributes");
		// A missing groupAttributes or iCollAttributes child is created and added to the package
		// node. Merely selecting a definition that lacks them therefore adds two empty children to
		// the model.
		if (grpAttrNode == null) {
			grpAttrNode = new XMLNode("groupAttributes");
			pkg.add(grpAttrNode);
		}
		XMLNode iCollAttrNode = pkg.getChild("iCollAttributes");
		if (iCollAttrNode == null) {
			iCollAttrNode = new XMLNode("iCollAttributes");
			pkg.add(iCollAttrNode);
		}

		fmtAttributePanel.setAttributesXMLNode(reqAttrNode);
		fmtDataAttributePanel.setAttributesXMLNode(reqDataAttrNode);
		fmtiCollAttributePanel.setAttributesXMLNode(iCollAttrNode);
		fmtGrpAttributePanel.setAttributesXMLNode(grpAttrNode);
		// Overwrites the form with the selected package's values. A missing generator or document
		// shows as empty text.
		pkgIdText.setText(pkg.getAttrValue("id"));
		if (pkg.getAttrValue("fmtGenClass") != null) {
			fmtGenText.setText(pkg.getAttrValue("fmtGenClass"));
		} else {
			fmtGenText.setText("");
		}

		if (pkg.getDocument() != null) {
			documentText.setText(pkg.getDocument());
		} else {
			documentText.setText("");
		}
	}

	/**
	 *  更新打包类型
	 */
	final void updatePkgType() {
		TableItem[] selects = table.getSelection();
		if (selects.length != 1) {
			return;
		}

		// The node behind the selected row is edited in place, so the model changes without any
		// further lookup.
		XMLNode pkg = (XMLNode) selects[0].getData();

		String packageTypeId = pkgIdText.getText();
		if (packageTypeId.length() == 0) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("HostPackageTypePanel.Warning_26"),
					Messages.getString("HostPackageTypePanel.Please_input_a_package_Type_ID_27"));
			return;
		}

		// The duplicate check ignores the package itself, so keeping the same id passes. For
		// example, renaming "A" to "B" while another child has id "B" warns and stops.
		XMLNode aNode = pkgSettingsXMLNode.findChildNode(packageTypeId);
		if (aNode != null && aNode != pkg) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("HostPackageTypePanel.Warning_29"),
					Messages.getString("HostPackageTypePanel.Duplicated_package_Type_ID_30"));
			return;
		}

		// Changing the id needs confirmation, and cancelling leaves both the node and the row
		// unchanged. When the id is unchanged, no dialog is shown.
		if (!pkg.getAttrValue("id").equals(packageTypeId)
				&& !MessageDialog
						.openConfirm(
								this.getShell(),
								Messages.getString("HostPackageTypePanel.Warning_2"),
								Messages.getString("HostPackageTypePanel.You_have_change_the_packageTypeID_property,_please_make_sure_you_have_manually_change_all_host_access_that_refer_to_this_package_Type_!_3"))) {
			return;
		}

		String fmtGenStr = fmtGenText.getText();
		String doc = documentText.getText();
		// Unlike create, this writes fmtGenClass even when it is empty, so clearing the field
		// stores an empty attribute.
		pkg.setAttrValue("id", packageTypeId);
		pkg.setDocument(doc);
		pkg.setAttrValue("fmtGenClass", fmtGenStr);
		// The id, generator and document columns of the row are rewritten here.
		selects[0].setText(0, packageTypeId);
		selects[0].setText(1, fmtGenStr);
		selects[0].setText(2, doc);
	}

	/**
	 *  删除打包类型
	 */
	final void deletePackageType() {
		TableItem[] selects = table.getSelection();
		if (selects.length != 1) {
			return;
		}

		// Asks for confirmation before anything is changed, so cancelling keeps the model and the
		// row.
		if (!MessageDialog.openConfirm(this.getShell(), Messages
				.getString("HostPackageTypePanel.Are_you_sure..._4"),
				Messages.getString("HostPackageTypePanel.Are_you_sure_to_delete_the_selected_package_type_define__5"))) {
			return;
		}

		XMLNode pkg = (XMLNode) selects[0].getData();

		// The node is removed from the model first, and then the row is removed at its current
		// index.
		pkgSettingsXMLNode.remove(pkg);
		table.remove(table.indexOf(selects[0]));

		// Passing null clears all four tabs. The text fields still hold the deleted package's
		// values.
		fmtAttributePanel.setAttributesXMLNode(null);
		fmtDataAttributePanel.setAttributesXMLNode(null);
		fmtiCollAttributePanel.setAttributesXMLNode(null);
		fmtGrpAttributePanel.setAttributesXMLNode(null);
	}

	/**
	 * 主机打包类型面板 构造方法
	 * @param parent Composite实例化对象
	 * @param style int 定义的样式
	 */
	public HostPackageTypePanel(Composite parent, int style) {
		super(parent, style);
		// A SashForm splits the panel into a form column and a tab folder. The weights 100:300 set
		// at the end give the form about a quarter of the width.
		FillLayout gridLayout = new FillLayout();
		this.setLayout(gridLayout);

		SashForm sashForm = new SashForm(this, SWT.NONE);

		Composite formComposite = new Composite(sashForm, SWT.NONE);
		GridLayout grid1 = new GridLayout();
		// The three columns hold a label, a field and the browse button. The id field spans two
		// columns, and the document field, the buttons and the table span all three.
		grid1.numColumns = 3;
		formComposite.setLayout(grid1);

		Label pkgIdLabel = new Label(formComposite, SWT.NONE);
		pkgIdLabel.setText(Messages.getString("HostPackageTypePanel.PackageID__34"));
		pkgIdText = new Text(formComposite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 108;
		gridData.horizontalSpan = 2;
		pkgIdText.setLayoutData(gridData);

		Label fmtGenLabel = new Label(formComposite, SWT.NONE);
		fmtGenLabel.setText(Messages.getString("HostPackageTypePanel.FormatGenerator__35"));

		fmtGenText = new Text(formComposite, SWT.BORDER);
		fmtGenText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button browseButton = new Button(formComposite, SWT.NONE);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String result = SearchClass.selectClass(getShell());
				// A null result leaves the generator field unchanged.
				if (result != null) {
					fmtGenText.setText(result);
				}
			}
		});
		browseButton.setText(Messages.getString("HostPackageTypePanel.>>_36"));

		Label documentLabel = new Label(formComposite, SWT.NONE);
		documentLabel.setText(Messages.getString("HostPackageTypePanel.Document__37"));

		documentText = new Text(formComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.heightHint = 50;
		gridData3.horizontalSpan = 3;
		documentText.setLayoutData(gridData3);

		Composite buttonComposite = new Composite(formComposite, SWT.NONE);
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 3;
		buttonComposite.setLayoutData(gridData2);
		GridLayout grid = new GridLayout();
		grid.numColumns = 4;
		buttonComposite.setLayout(grid);

		Button createButton = new Button(buttonComposite, SWT.NONE);
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewPackageType();
			}
		});
		GridData gridButton = new GridData();
		gridButton.widthHint = 80;
		createButton.setLayoutData(gridButton);
		createButton.setText(Messages.getString("HostPackageTypePanel.Create_38"));

		Button deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deletePackageType();
			}
		});
		GridData gridData4 = new GridData();
		gridData4.widthHint = 80;
		deleteButton.setLayoutData(gridData4);
		deleteButton.setText(Messages.getString("HostPackageTypePanel.Delete_39"));

		Button updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updatePkgType();
			}
		});
		GridData gridData5 = new GridData();
		gridData5.widthHint = 80;
		updateButton.setLayoutData(gridData5);
		updateButton.setText(Messages.getString("HostPackageTypePanel.Update_40"));

		table = new Table(formComposite, SWT.BORDER | SWT.FULL_SELECTION);
		// A user's row selection refreshes the form and the four tabs through setActivatePkgType.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivatePkgType();
			}
		});
		GridData tableData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		tableData.horizontalSpan = 3;
		table.setLayoutData(tableData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn pkgIdColumn = new TableColumn(table, SWT.NONE);
		pkgIdColumn.setWidth(82);
		pkgIdColumn.setText(Messages.getString("HostPackageTypePanel.PackageID_41"));

		TableColumn fmtGenColumn = new TableColumn(table, SWT.NONE);
		fmtGenColumn.setWidth(100);
		fmtGenColumn.setText(Messages.getString("HostPackageTypePanel.Format_generator_42"));

		TableColumn documentColumn = new TableColumn(table, SWT.NONE);
		documentColumn.setWidth(100);
		documentColumn.setText(Messages.getString("HostPackageTypePanel.Document_43"));

		// The four tabs are built last, so each final panel field is assigned exactly once, here
		// in the constructor.
		TabFolder tabFolder = new TabFolder(sashForm, SWT.NONE);

		TabItem attributesTab = new TabItem(tabFolder, SWT.NONE);
		attributesTab.setText(Messages.getString("HostPackageTypePanel.PackageAttributes_44"));
		fmtAttributePanel = new ElementAttributePanel(tabFolder, SWT.NONE);
		attributesTab.setControl(fmtAttributePanel);

		TabItem dataAttributesTab = new TabItem(tabFolder, SWT.NONE);
		dataAttributesTab.setText(Messages.getString("HostPackageTypePanel.Data_Element_Attributes_45"));
		fmtDataAttributePanel = new ElementAttributePanel(tabFolder, SWT.NONE);
		dataAttributesTab.setControl(fmtDataAttributePanel);

		TabItem iCollAttributesTab = new TabItem(tabFolder, SWT.NONE);
		iCollAttributesTab.setText(Messages.getString("HostPackageTypePanel.dataiCollAttrLabel"));
		fmtiCollAttributePanel = new ElementAttributePanel(tabFolder, SWT.NONE);
		iCollAttributesTab.setControl(fmtiCollAttributePanel);

		TabItem groupAttributesTab = new TabItem(tabFolder, SWT.NONE);
		groupAttributesTab.setText(Messages.getString("HostPackageTypePanel.dataGroupAttrLabel"));
		fmtGrpAttributePanel = new ElementAttributePanel(tabFolder, SWT.NONE);
		groupAttributesTab.setControl(fmtGrpAttributePanel);

		sashForm.setWeights(new int[] { 100, 300 });
	}

	/**
	 * setDefinedClassType
	 *
	 * @param definedClassTypeNode 已定义的类型节点
	 */
	public void setDefinedClassType(XMLNode definedClassTypeNode) {
		// All four panels get the same defined class type node.
		fmtAttributePanel.setDefinedClassType(definedClassTypeNode);
		fmtDataAttributePanel.setDefinedClassType(definedClassTypeNode);
		fmtiCollAttributePanel.setDefinedClassType(definedClassTypeNode);
		fmtGrpAttributePanel.setDefinedClassType(definedClassTypeNode);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}
}
