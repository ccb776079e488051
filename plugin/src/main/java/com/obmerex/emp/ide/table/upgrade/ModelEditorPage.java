/*
 * Builds an Eclipse Forms editor page that shows one data-model XML node and writes each user edit
 * straight back into that same node. The constructor lays out a two-column scrolled form, fills
 * the widgets from the node's attributes and child text nodes through initTextValue, and only then
 * attaches the modify and selection listeners. Two table viewers list the node's One2OneRef and
 * One2MultiRef children through a content provider that filters by node name and a shared label
 * provider. Their buttons add, edit, delete and reorder those children, with moveChildNode doing
 * the reordering. The node passed in is mutated in place and shared by every listener.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ModelEditorPage extends Composite
{
	private Table slaveTable;

	Table detailTable;

	/**
	 * Editable only while pageButton is checked; its modify listener accepts digits only and
	 * writes the pageSize attribute of the model node.
	 */
	Text pageSizeText;

	Text columnsText;

	/**
	 * Holds the ConditionFields text as a semicolon-terminated list, either typed directly or
	 * produced by the picker behind conditionButton.
	 */
	Text conditionText;

	Text orderText;

	private Text descInfoText;

	private Text dbTableNameText;

	private Text cnNameText;

	private Text idText;

	/**
	 * These three check boxes mirror the query, delete and update attributes of the RecordRestrict
	 * child; initTextValue checks one only when its attribute is the literal string true.
	 */
	Button queryCheckBox;

	Button deleteCheckBox;

	Button updateCheckBox;

	Button pageButton;

	private Button conditionButton;

	private Button columnsButton;

	private Button orderButton;

	/**
	 * Renders a reference child node as a table row. Column 0 carries only an icon, and columns 1
	 * to 3 show the refModelId, fromField and toField attributes, matching the four columns built
	 * in the constructor. Any element that is not an XMLNode gets no image and empty text in every
	 * column.
	 */
	class TableLabelProvider implements ITableLabelProvider
	{

		public Image getColumnImage(Object element, int columnIndex)
		{
			if (element instanceof XMLNode)
			{
				if (columnIndex == 0)
				{
					return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
							"icons/tablemodel/table.gif");
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			if (element instanceof XMLNode)
			{
				XMLNode node = (XMLNode)element;
				if (columnIndex == 1)
				{
					return node.getAttrValue("refModelId");
				}
				if (columnIndex == 2)
				{
					return node.getAttrValue("fromField");
				}
				if (columnIndex == 3)
				{
					return node.getAttrValue("toField");
				}
			}
			return "";
		}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void dispose()
		{
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}

	}

	/**
	 * Supplies as rows the direct children of the input node whose node name equals the filter.
	 * With a null filter the result is always an empty array, and an input that is not an XMLNode
	 * yields null. One instance filters One2OneRef children and another filters One2MultiRef
	 * children, so both viewers read the same model node.
	 */
	class TableContentProvider implements IStructuredContentProvider
	{
		private String filter = null;

		public TableContentProvider(String filter)
		{
			this.filter = filter;
		}

		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof XMLNode)
			{
				XMLNode modelNode = (XMLNode)inputElement;
				List fields = new ArrayList();
				for (int i = 0; i < modelNode.getChilds().size(); i++)
				{
					XMLNode fieldNode = (XMLNode)modelNode.getChilds().elementAt(i);
					// Only direct children are checked; deeper descendants with a matching name
					// never become rows.
					if (filter != null && filter.equals(fieldNode.getNodeName()))
					{
						fields.add(fieldNode);
					}
				}
				return fields.toArray();
			}
			return null;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	/**
	 * Created during field initialisation with Display.getCurrent(), which returns a display only
	 * on an SWT UI thread, so the page must be constructed on that thread.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	TableViewer detailTableViewer;

	TableViewer slaveTableViewer;

	/**
	 * The node every listener below edits in place; both table viewers also take it directly as
	 * their input, so a refresh re-reads its current children.
	 */
	XMLNode modelNode = null;

	private IProject project = null;

	public ModelEditorPage(XMLNode modelNode, IProject project, Composite parent, int style)
	{
		super(parent, style);
		this.modelNode = modelNode;
		this.project = project;
		setLayout(new FillLayout());
		// Shared blue used for every label and group title on the page.
		Color foregroundColor = new Color(null, new RGB(60, 120, 210));

		final ScrolledForm modelForm = toolkit.createScrolledForm(this);

		Composite body = modelForm.getBody();
		// Two equal-width columns: the left holds the basic and extended information sections, the
		// right holds the two reference tables.
		body.setLayout(new GridLayout(2, true));
		toolkit.paintBordersFor(body);

		final Composite leftComp = toolkit.createComposite(body, SWT.NONE);
		leftComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		leftComp.setLayout(new GridLayout(1, true));
		toolkit.paintBordersFor(leftComp);

		// Each section is created expanded, and the twistie style lets the user collapse it.
		final Section baseInfoSection = toolkit.createSection(leftComp, Section.DESCRIPTION
				| Section.TITLE_BAR | Section.TWISTIE | Section.COMPACT | Section.EXPANDED);
		baseInfoSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		baseInfoSection.setText("基本信息");

		final Composite baseInfoComp = toolkit.createComposite(baseInfoSection, SWT.NONE);
		baseInfoComp.setLayout(new GridLayout(3, false));
		toolkit.paintBordersFor(baseInfoComp);
		baseInfoSection.setClient(baseInfoComp);

		final Label idLabel = toolkit.createLabel(baseInfoComp, "模型ID：", SWT.NONE);
		idLabel.setLayoutData(createLabelGridData());
		idLabel.setForeground(foregroundColor);

		// The model id and the physical table name are shown read-only with a grey background; no
		// listener writes them back, so this page cannot change them.
		idText = toolkit.createText(baseInfoComp, null, SWT.NONE);
		idText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		idText.setEditable(false);
		idText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Label cnNameLabel = toolkit.createLabel(baseInfoComp, "中文名称：", SWT.NONE);
		cnNameLabel.setLayoutData(createLabelGridData());
		cnNameLabel.setForeground(foregroundColor);
		cnNameText = toolkit.createText(baseInfoComp, null, SWT.NONE);
		cnNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Label dbTableNameLabel = toolkit.createLabel(baseInfoComp, "物理表名：", SWT.NONE);
		dbTableNameLabel.setLayoutData(createLabelGridData());
		dbTableNameLabel.setForeground(foregroundColor);
		dbTableNameText = toolkit.createText(baseInfoComp, null, SWT.NONE);
		dbTableNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		dbTableNameText.setEditable(false);
		dbTableNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Label descInfoLabel = toolkit.createLabel(baseInfoComp, "描述信息：", SWT.NONE);
		descInfoLabel.setForeground(foregroundColor);
		final GridData gd_descInfoLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_descInfoLabel.heightHint = 15;
		gd_descInfoLabel.verticalIndent = 4;
		descInfoLabel.setLayoutData(gd_descInfoLabel);

		// The description text wraps and scrolls inside a fixed 50-pixel-high box spanning all
		// three grid columns.
		descInfoText = toolkit.createText(baseInfoComp, null, SWT.WRAP | SWT.V_SCROLL);
		final GridData gd_descInfoText = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_descInfoText.heightHint = 50;
		descInfoText.setLayoutData(gd_descInfoText);

		final Section extendedInfoSection = toolkit.createSection(leftComp, Section.DESCRIPTION
				| Section.TITLE_BAR | Section.TWISTIE | Section.COMPACT | Section.EXPANDED);
		extendedInfoSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		extendedInfoSection.setText("扩展信息");

		final Composite extendedInfoComp = toolkit.createComposite(extendedInfoSection, SWT.NONE);
		extendedInfoComp.setLayout(new GridLayout(3, false));
		toolkit.paintBordersFor(extendedInfoComp);
		extendedInfoSection.setClient(extendedInfoComp);

		final Group queryListGroup = new Group(extendedInfoComp, SWT.NONE);
		queryListGroup.setText("查询列表操作");
		queryListGroup.setForeground(foregroundColor);
		queryListGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 3));
		// Three grid columns per row: a label, a text field that grows, and a "<<" button that
		// opens a field picker for that row.
		queryListGroup.setLayout(new GridLayout(3, false));
		toolkit.adapt(queryListGroup);

		final Label orderLabel = toolkit.createLabel(queryListGroup, "排序字段：", SWT.NONE);
		orderLabel.setLayoutData(createLabelGridData());
		orderLabel.setForeground(foregroundColor);
		orderText = toolkit.createText(queryListGroup, null, SWT.BORDER);
		orderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		orderButton = toolkit.createButton(queryListGroup, "<<", SWT.NONE);

		final Label conditionLabel = toolkit.createLabel(queryListGroup, "条件字段：", SWT.NONE);
		conditionLabel.setLayoutData(createLabelGridData());
		conditionLabel.setForeground(foregroundColor);
		conditionText = toolkit.createText(queryListGroup, null, SWT.BORDER);
		conditionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		conditionButton = toolkit.createButton(queryListGroup, "<<", SWT.NONE);

		final Label columnsLabel = toolkit.createLabel(queryListGroup, "结果字段：", SWT.NONE);
		columnsLabel.setLayoutData(createLabelGridData());
		columnsLabel.setForeground(foregroundColor);
		columnsText = toolkit.createText(queryListGroup, null, SWT.BORDER);
		columnsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		columnsButton = toolkit.createButton(queryListGroup, "<<", SWT.NONE);
		// The paging check box spans the whole row; pageSize below it uses one label cell and a
		// text field spanning the remaining two cells.
		pageButton = toolkit.createButton(queryListGroup, "查询列表时进行分页", SWT.CHECK);
		pageButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

		final Label pageSizeLabel = toolkit.createLabel(queryListGroup, "pageSize：", SWT.NONE);
		pageSizeLabel.setLayoutData(createLabelGridData());
		pageSizeLabel.setForeground(foregroundColor);
		pageSizeText = toolkit.createText(queryListGroup, null, SWT.BORDER);
		pageSizeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Group restrictGroup = new Group(extendedInfoComp, SWT.NONE);
		restrictGroup.setText("应用记录级权限");
		restrictGroup.setForeground(foregroundColor);
		restrictGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 3));
		restrictGroup.setLayout(new GridLayout());
		toolkit.adapt(restrictGroup);

		queryCheckBox = toolkit.createButton(restrictGroup, "queryList", SWT.CHECK);

		deleteCheckBox = toolkit.createButton(restrictGroup, "delete", SWT.CHECK);

		updateCheckBox = toolkit.createButton(restrictGroup, "update", SWT.CHECK);

		final Composite rightComp = toolkit.createComposite(body, SWT.NONE);
		rightComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rightComp.setLayout(new GridLayout(1, true));
		toolkit.paintBordersFor(rightComp);

		final Section detailModelSection = toolkit.createSection(rightComp, Section.DESCRIPTION
				| Section.TITLE_BAR | Section.TWISTIE | Section.COMPACT | Section.EXPANDED);
		detailModelSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		detailModelSection.setText("从表引用关系");

		final Composite detailModelComp = toolkit.createComposite(detailModelSection, SWT.NONE);
		// Two columns: a narrow button stack on the left and the reference table on the right.
		detailModelComp.setLayout(new GridLayout(2, false));
		toolkit.paintBordersFor(detailModelComp);
		detailModelSection.setClient(detailModelComp);

		final Composite buttonComp = toolkit.createComposite(detailModelComp, SWT.NONE);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		buttonComp.setLayout(new GridLayout());
		toolkit.paintBordersFor(buttonComp);

		final Button addButton = toolkit.createButton(buttonComp, "添加", SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The wizard is given the project, the model node and the reference kind; whether
				// a row is added depends only on getRefNode returning a non-null node after the
				// dialog closes, not on the value open returns.
				RefModelWizard wizard = new RefModelWizard(project, modelNode, "One2OneRef");
				WizardDialog dialog = new WizardDialog(detailTable.getShell(), wizard);
				dialog.open();
				XMLNode refNode = wizard.getRefNode();
				if (refNode != null)
				{
					// The new reference becomes a child of the model node, so the refresh picks it
					// up through the One2OneRef filter.
					modelNode.add(refNode);
					detailTableViewer.refresh();
				}
				super.widgetSelected(e);
			}

		});

		final Button deleteButton = toolkit.createButton(buttonComp, "删除", SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Reads detailTableViewer when clicked, by which time the constructor has assigned
				// it further down.
				IStructuredSelection selections = (IStructuredSelection)detailTableViewer
						.getSelection();
				// Only the first selected row is removed; with no selection nothing happens.
				XMLNode ref = (XMLNode)selections.getFirstElement();
				if (ref == null)
					return;
				modelNode.remove(ref);
				detailTableViewer.refresh();
				super.widgetSelected(e);
			}
		});

		final Button editButton = toolkit.createButton(buttonComp, "修改", SWT.NONE);
		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)detailTableViewer
						.getSelection();
				XMLNode refNode = (XMLNode)selection.getFirstElement();
				if (refNode == null)
					return;
				// The dialog is told which referenced model to list fields for and which reference
				// node it concerns; the table is redrawn only when it closes with OK.
				RefFieldSelectDialog dialog = new RefFieldSelectDialog(modelNode, project, editButton
						.getShell());
				dialog.setServantModel(refNode.getAttrValue("refModelId"));
				dialog.setRefNode(refNode);
				if (dialog.open() == Window.OK)
				{
					detailTableViewer.refresh();
				}
				super.widgetSelected(e);
			}
		});
		final Button upButton = toolkit.createButton(buttonComp, "上移", SWT.NONE);
		upButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)detailTableViewer
						.getSelection();
				// With no selection sNode is null, and moveChildNode then returns without changing
				// anything, so the refresh is harmless.
				XMLNode sNode = (XMLNode)selection.getFirstElement();
				moveChildNode(sNode, -1);
				detailTableViewer.refresh();
				super.widgetSelected(e);
			}
		});
		final Button downButton = toolkit.createButton(buttonComp, "下移", SWT.NONE);
		downButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)detailTableViewer
						.getSelection();
				XMLNode sNode = (XMLNode)selection.getFirstElement();
				moveChildNode(sNode, 1);
				detailTableViewer.refresh();
				super.widgetSelected(e);
			}
		});

		// The viewer is created after the button listeners above; those listeners reach it through
		// the field only when clicked, so the order is safe.
		detailTableViewer = new TableViewer(detailModelComp, SWT.FULL_SELECTION | SWT.BORDER);
		detailTable = detailTableViewer.getTable();
		detailTable.setLinesVisible(true);
		detailTable.setHeaderVisible(true);
		detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Clears any items before the columns are defined; rows come only from the content
		// provider once the input is set.
		detailTable.removeAll();

		// The first, 20-pixel column holds only the icon supplied by the label provider; the other
		// three widths fit the attribute text.
		final TableColumn detailTableColumn = new TableColumn(detailTable, SWT.NONE);
		detailTableColumn.setWidth(20);

		final TableColumn detailTableColumn_1 = new TableColumn(detailTable, SWT.NONE);
		detailTableColumn_1.setWidth(100);
		detailTableColumn_1.setText("从表模型ID");

		final TableColumn detailTableColumn_2 = new TableColumn(detailTable, SWT.NONE);
		detailTableColumn_2.setWidth(100);
		detailTableColumn_2.setText("主表映射字段");

		final TableColumn detailTableColumn_3 = new TableColumn(detailTable, SWT.NONE);
		detailTableColumn_3.setWidth(100);
		detailTableColumn_3.setText("从表映射字段");

		final Section slaveModelSection = toolkit.createSection(rightComp, Section.DESCRIPTION
				| Section.TITLE_BAR | Section.TWISTIE | Section.COMPACT | Section.EXPANDED);
		slaveModelSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		slaveModelSection.setText("子表引用关系");

		final Composite slaveModelComp = toolkit.createComposite(slaveModelSection, SWT.NONE);
		slaveModelComp.setLayout(new GridLayout(2, false));
		toolkit.paintBordersFor(slaveModelComp);
		slaveModelSection.setClient(slaveModelComp);

		final Composite buttonComp_1 = toolkit.createComposite(slaveModelComp, SWT.NONE);
		buttonComp_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		buttonComp_1.setLayout(new GridLayout());
		toolkit.paintBordersFor(buttonComp_1);

		final Button addButton_1 = toolkit.createButton(buttonComp_1, "添加", SWT.NONE);
		addButton_1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same flow as the One2OneRef add button, but the wizard builds an One2MultiRef
				// child, which only the lower table's filter shows.
				RefModelWizard wizard = new RefModelWizard(project, modelNode, "One2MultiRef");
				WizardDialog dialog = new WizardDialog(detailTable.getShell(), wizard);
				dialog.open();
				XMLNode refNode = wizard.getRefNode();
				if (refNode != null)
				{
					modelNode.add(refNode);
					slaveTableViewer.refresh();
				}
				super.widgetSelected(e);
			}
		});

		final Button deleteButton_1 = toolkit.createButton(buttonComp_1, "删除", SWT.NONE);
		deleteButton_1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selections = (IStructuredSelection)slaveTableViewer
						.getSelection();
				// As above, only the first selected row is removed, and an empty selection does
				// nothing.
				XMLNode ref = (XMLNode)selections.getFirstElement();
				if (ref == null)
					return;
				modelNode.remove(ref);
				slaveTableViewer.refresh();
				super.widgetSelected(e);
			}
		});

		final Button editButton_1 = toolkit.createButton(buttonComp_1, "修改", SWT.NONE);
		editButton_1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)slaveTableViewer
						.getSelection();
				XMLNode refNode = (XMLNode)selection.getFirstElement();
				if (refNode == null)
					return;
				// Uses this table's own edit button for the parent shell and refreshes only this
				// viewer on OK.
				RefFieldSelectDialog dialog = new RefFieldSelectDialog(modelNode, project, editButton_1
						.getShell());
				dialog.setServantModel(refNode.getAttrValue("refModelId"));
				dialog.setRefNode(refNode);
				if (dialog.open() == Window.OK)
				{
					slaveTableViewer.refresh();
				}
				super.widgetSelected(e);
			}
		});
		final Button upButton_1 = toolkit.createButton(buttonComp_1, "上移", SWT.NONE);
		upButton_1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)slaveTableViewer
						.getSelection();
				XMLNode sNode = (XMLNode)selection.getFirstElement();
				// Moves among One2MultiRef siblings only, since moveChildNode counts just children
				// with the same node name.
				moveChildNode(sNode, -1);
				slaveTableViewer.refresh();
				super.widgetSelected(e);
			}
		});
		final Button downButton_1 = toolkit.createButton(buttonComp_1, "下移", SWT.NONE);
		downButton_1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)slaveTableViewer
						.getSelection();
				XMLNode sNode = (XMLNode)selection.getFirstElement();
				moveChildNode(sNode, 1);
				slaveTableViewer.refresh();
				super.widgetSelected(e);
			}
		});

		slaveTableViewer = new TableViewer(slaveModelComp, SWT.FULL_SELECTION | SWT.BORDER);
		slaveTable = slaveTableViewer.getTable();
		slaveTable.setLinesVisible(true);
		slaveTable.setHeaderVisible(true);
		slaveTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		slaveTable.removeAll();

		final TableColumn slaveTableColumn = new TableColumn(slaveTable, SWT.NONE);
		slaveTableColumn.setWidth(20);

		final TableColumn slaveTableColumn_1 = new TableColumn(slaveTable, SWT.NONE);
		slaveTableColumn_1.setWidth(100);
		slaveTableColumn_1.setText("子表模型ID");

		final TableColumn slaveTableColumn_2 = new TableColumn(slaveTable, SWT.NONE);
		slaveTableColumn_2.setWidth(100);
		slaveTableColumn_2.setText("主表映射字段");

		final TableColumn slaveTableColumn_3 = new TableColumn(slaveTable, SWT.NONE);
		slaveTableColumn_3.setWidth(100);
		slaveTableColumn_3.setText("子表映射字段");
		modelForm.setText("数据模型定义");

		// Values are filled before any listener is attached, so the setText calls in initTextValue
		// do not trigger the modify listeners that rewrite model nodes.
		initTextValue();
		basicInfoListener();
		expandInfoListener();
		// JFace needs the content and label providers in place before setInput, which triggers the
		// first read of rows.
		detailTableViewer.setContentProvider(new TableContentProvider("One2OneRef"));
		detailTableViewer.setLabelProvider(new TableLabelProvider());
		detailTableViewer.setInput(modelNode);

		slaveTableViewer.setContentProvider(new TableContentProvider("One2MultiRef"));
		slaveTableViewer.setLabelProvider(new TableLabelProvider());
		slaveTableViewer.setInput(modelNode);
	}

	/**
	 * Returns a new GridData on each call because SWT layout data must not be shared between
	 * controls; every form label gets the same 15-pixel height hint and 4-pixel top indent.
	 */
	private GridData createLabelGridData()
	{
		final GridData labelGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		labelGridData.heightHint = 15;
		labelGridData.verticalIndent = 4;
		return labelGridData;
	}

	/**
	 * Allows this composite to be subclassed.
	 */
	protected void checkSubclass()
	{
	}

	/**
	 * Copies the model node's attributes and child text into the widgets; a null model node leaves
	 * every widget at its default state.
	 */
	private void initTextValue()
	{
		if (modelNode == null)
			return;

		String modelId = modelNode.getAttrValue("id");
		String cnname = modelNode.getAttrValue("cnname");
		String dbTableName = modelNode.getAttrValue("dbTableName");
		modelNode.getAttrValue("workFlow");
		String tableInfo = null;
		try
		{
			// If TableInfo or its #text child is missing, the chained call throws and the empty
			// catch leaves tableInfo null, which later shows as an empty field.
			tableInfo = modelNode.findChild("TableInfo").getChild("#text").getTextValue();
		}
		catch (Exception e)
		{
		}
		String condition = null;
		try
		{
			condition = modelNode.findChild("ConditionFields").getChild("#text").getTextValue();
		}
		catch (Exception e)
		{
		}
		String columns = null;
		try
		{
			columns = modelNode.findChild("FilterFields").getChild("#text").getTextValue();
		}
		catch (Exception e)
		{
		}
		String pageSize = modelNode.getAttrValue("pageSize");
		// Each null value is replaced by an empty string, because SWT Text.setText rejects null.
		if (modelId == null)
			idText.setText("");
		else
			idText.setText(modelId);
		if (cnname == null)
			cnNameText.setText("");
		else
			cnNameText.setText(cnname);
		if (dbTableName == null)
			dbTableNameText.setText("");
		else
			dbTableNameText.setText(dbTableName);
		if (tableInfo == null)
			descInfoText.setText("");
		else
			descInfoText.setText(tableInfo);
		if (condition == null)
			conditionText.setText("");
		else
			conditionText.setText(condition);
		if (columns == null)
			columnsText.setText("");
		else
			columnsText.setText(columns);
		if (pageSize == null)
			pageSizeText.setText("");
		else
			pageSizeText.setText(pageSize);

		String query = null;
		String delete = null;
		String update = null;
		// With no RecordRestrict child all three values stay null and every check box stays
		// unchecked.
		if (modelNode.findChild("RecordRestrict") != null)
		{
			query = modelNode.findChild("RecordRestrict").getAttrValue("query");
			delete = modelNode.findChild("RecordRestrict").getAttrValue("delete");
			update = modelNode.findChild("RecordRestrict").getAttrValue("update");
		}

		// Only the exact string true checks a box; false, any other value or a missing attribute
		// leaves the box at its unchecked default and never clears it.
		if ("true".equals(query))
			queryCheckBox.setSelection(true);
		if ("true".equals(delete))
			deleteCheckBox.setSelection(true);
		if ("true".equals(update))
			updateCheckBox.setSelection(true);

		// When paging is off, the pageSize field is locked and greyed, matching what the
		// pageButton listener does when the box is unchecked.
		String isPaged = modelNode.getAttrValue("isPaged");
		if ("true".equals(isPaged))
		{
			pageButton.setSelection(true);
			pageSizeText.setEditable(true);
		}
		else
		{
			pageButton.setSelection(false);
			pageSizeText.setEditable(false);
			pageSizeText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		}

		// The order text is read with explicit null checks instead of try/catch; a missing node or
		// a missing #text child gives an empty field.
		String odText = "";
		XMLNode orderNode = modelNode.findChild("OrderFields");
		if (orderNode != null && orderNode.getChild("#text") != null)
		{
			odText = orderNode.getChild("#text").getTextValue();
		}
		orderText.setText(odText);
	}

	/**
	 * Wires the editable basic fields: the Chinese name is written as the cnname attribute on
	 * every keystroke, and the description rebuilds the TableInfo child.
	 */
	private void basicInfoListener()
	{
		cnNameText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				modelNode.setAttrValue("cnname", cnNameText.getText());
			}
		});
		descInfoText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// On every keystroke any existing TableInfo child is removed and a fresh one with
				// a single #text child is added, so at most one TableInfo child comes from this
				// listener.
				XMLNode infoNode = modelNode.findChild("TableInfo");
				if (infoNode != null)
					modelNode.remove(infoNode);
				infoNode = new XMLNode("TableInfo");
				modelNode.add(infoNode);
				XMLNode textNode = new XMLNode("#text");
				textNode.setTextValue(descInfoText.getText());
				infoNode.add(textNode);
			}
		});
	}

	/**
	 * Wires the extended fields; the three text listeners share the same remove-and-rebuild
	 * pattern as the description, each on its own child element.
	 */
	private void expandInfoListener()
	{
		conditionText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// An empty text still leaves a ConditionFields child whose #text holds the empty
				// string.
				XMLNode conditionNode = modelNode.findChild("ConditionFields");
				if (conditionNode != null)
					modelNode.remove(conditionNode);
				conditionNode = new XMLNode("ConditionFields");
				modelNode.add(conditionNode);
				XMLNode textNode = new XMLNode("#text");
				textNode.setTextValue(conditionText.getText());
				conditionNode.add(textNode);
			}
		});
		columnsText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				XMLNode columnsNode = modelNode.findChild("FilterFields");
				if (columnsNode != null)
					modelNode.remove(columnsNode);
				columnsNode = new XMLNode("FilterFields");
				modelNode.add(columnsNode);
				XMLNode textNode = new XMLNode("#text");
				textNode.setTextValue(columnsText.getText());
				columnsNode.add(textNode);
			}
		});

		orderText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				XMLNode orderNode = modelNode.findChild("OrderFields");
				if (orderNode != null)
					modelNode.remove(orderNode);
				orderNode = new XMLNode("OrderFields");
				modelNode.add(orderNode);
				XMLNode textNode = new XMLNode("#text");
				textNode.setTextValue(orderText.getText());
				orderNode.add(textNode);
			}
		});

		// Creates the RecordRestrict child on first use, so toggling any of the three boxes
		// guarantees it exists; the attribute is always written as true or false, never removed.
		queryCheckBox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean selected = queryCheckBox.getSelection();
				XMLNode rNode = modelNode.findChild("RecordRestrict");
				// findChild is called again here; rNode already holds its result, so a new node is
				// created only when none was found.
				if (modelNode.findChild("RecordRestrict") == null)
				{
					rNode = new XMLNode("RecordRestrict");
					modelNode.add(rNode);
				}

				if (selected)
				{
					rNode.setAttrValue("query", "true");
				}
				else
				{
					rNode.setAttrValue("query", "false");
				}
				super.widgetSelected(e);
			}
		});
		deleteCheckBox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean selected = deleteCheckBox.getSelection();
				XMLNode rNode = modelNode.findChild("RecordRestrict");
				if (modelNode.findChild("RecordRestrict") == null)
				{
					rNode = new XMLNode("RecordRestrict");
					modelNode.add(rNode);
				}

				if (selected)
				{
					rNode.setAttrValue("delete", "true");
				}
				else
				{
					rNode.setAttrValue("delete", "false");
				}
				super.widgetSelected(e);
			}
		});
		updateCheckBox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean selected = updateCheckBox.getSelection();
				XMLNode rNode = modelNode.findChild("RecordRestrict");
				if (modelNode.findChild("RecordRestrict") == null)
				{
					rNode = new XMLNode("RecordRestrict");
					modelNode.add(rNode);
				}

				if (selected)
				{
					rNode.setAttrValue("update", "true");
				}
				else
				{
					rNode.setAttrValue("update", "false");
				}
				super.widgetSelected(e);
			}
		});

		pageButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Checking enables and recolours the field; unchecking clears it, which fires the
				// pageSize modify listener and stores an empty pageSize before isPaged is set to
				// false.
				boolean selected = pageButton.getSelection();
				if (selected)
				{
					pageSizeText.setEditable(true);
					pageSizeText.setBackground(pageSizeText.getParent().getBackground());
					modelNode.setAttrValue("isPaged", "true");
				}
				else
				{
					pageSizeText.setText("");
					pageSizeText.setEditable(false);
					pageSizeText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					modelNode.setAttrValue("isPaged", "false");
				}
				super.widgetSelected(e);
			}
		});

		// Validates on every change. For input 20 the attribute becomes 20; for 12a the match
		// finds a, a warning is shown and the field is cleared, which re-enters this listener with
		// an empty string, and that stores pageSize as empty.
		pageSizeText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				String pageSize = pageSizeText.getText();

				// The class matches any single non-digit character, so one find is enough to
				// reject the text, and an empty string passes.
				String search = "[\\D]";
				Pattern pattern = Pattern.compile(search);
				Matcher match = pattern.matcher(pageSize);
				if (match.find())
				{
					MessageDialog.openInformation(null, "警告", "pageSize只能输入数字！");
					pageSizeText.setText("");
					return;
				}
				modelNode.setAttrValue("pageSize", pageSize);
			}
		});

		// Opens a condition-field picker seeded with the current ConditionFields text and, on OK,
		// rebuilds that child from the picked list.
		conditionButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				XMLNode conditionNode = modelNode.findChild("ConditionFields");
				String conFields = "";
				if (conditionNode != null && conditionNode.getChild("#text") != null)
				{
					conFields = conditionNode.getChild("#text").getTextValue();
				}

				ConFieldSelectDialog dialog = new ConFieldSelectDialog(conditionText.getShell(),
						modelNode, conFields);
				int n = dialog.open();
				if (n != Dialog.OK)
					return;
				// Each entry loses everything from its first opening parenthesis, and the entries
				// are joined with a trailing semicolon each, so id(ID) and name become id;name;.
				List list = dialog.getFieldsList();
				String conString = "";
				for (int i = 0; i < list.size(); i++)
				{
					String field = (String)list.get(i);
					int x = field.indexOf("(");
					if (x != -1)
					{
						field = field.substring(0, x);
					}
					conString = conString + field + ";";
				}
				// The old child is removed even when nothing was picked; a new one is added only
				// for a non-empty result.
				if (conditionNode != null)
					modelNode.remove(conditionNode);
				if (conString.length() > 0)
				{
					XMLNode conNode = new XMLNode("ConditionFields");
					XMLNode textNode = new XMLNode("#text");
					textNode.setTextValue(conString);
					conNode.add(textNode);
					modelNode.add(conNode);
				}

				// Setting the text fires the conditionText modify listener when the text changes,
				// which replaces ConditionFields again with the same value.
				conditionText.setText(conString);
				super.widgetSelected(e);
			}
		});
		// Same flow as the condition picker, but for FilterFields, and the result is shown in
		// columnsText.
		columnsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				XMLNode filterNode = modelNode.findChild("FilterFields");
				String filterFields = "";
				if (filterNode != null && filterNode.getChild("#text") != null)
				{
					filterFields = filterNode.getChild("#text").getTextValue();
				}

				FilterSelectDialog dialog = new FilterSelectDialog(conditionText.getShell(),
						modelNode, filterFields);
				int n = dialog.open();
				if (n != Dialog.OK)
					return;
				List list = dialog.getFieldsList();
				String filterString = "";
				for (int i = 0; i < list.size(); i++)
				{
					String field = (String)list.get(i);
					int x = field.indexOf("(");
					if (x != -1)
					{
						field = field.substring(0, x);
					}
					filterString = filterString + field + ";";
				}
				if (filterNode != null)
					modelNode.remove(filterNode);
				if (filterString.length() > 0)
				{
					XMLNode conNode = new XMLNode("FilterFields");
					XMLNode textNode = new XMLNode("#text");
					textNode.setTextValue(filterString);
					conNode.add(textNode);
					modelNode.add(conNode);
				}

				columnsText.setText(filterString);
				super.widgetSelected(e);
			}
		});
		// Opens a sort-field picker seeded with the current OrderFields text; on OK its result
		// string replaces the order field.
		orderButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// 选择排序字段
				XMLNode orderNode = modelNode.findChild("OrderFields");
				String orderFields = "";
				if (orderNode != null && orderNode.getChild("#text") != null)
					orderFields = orderNode.getChild("#text").getTextValue();
				SortFieldSelectDialog dialog = new SortFieldSelectDialog(conditionText.getShell(),
						modelNode, orderFields);

				int n = dialog.open();
				if (n != Dialog.OK)
					return;

				// Unlike the other two pickers, the model is not edited here; the orderText modify
				// listener fired by setText rebuilds OrderFields.
				orderText.setText(dialog.getOrderFields());
			}
		});
	}

	/**
	 * Moves child among the siblings that share its node name, by offset such steps (negative
	 * moves up), skipping children with other names. Nothing changes for a null or parentless
	 * child, an offset of zero, a child not found by equals, or a move past the first or last
	 * same-name sibling.
	 */
	final void moveChildNode(XMLNode child, int offset)
	{
		if (child == null || child.getParent() == null || offset == 0)
			return;
		XMLNode parent = child.getParent();
		int pos = -1;
		for (int i = 0; i < parent.getChilds().size(); i++)
		{
			XMLNode cNode = (XMLNode)parent.getChilds().elementAt(i);
			if (cNode.equals(child))
			{
				pos = i;
				break;
			}
		}
		// A child not found in its parent's list cannot be moved.
		if (pos == -1)
			return;
		int target = -1;
		// Each same-name sibling passed consumes one step. With children A(One2OneRef), F(other),
		// B(One2OneRef) and B moved by -1, the scan starts at index 1, skips F, matches A at 0,
		// and the target is 0.
		if (offset > 0)
		{
			for (int i = pos + 1; i < parent.getChilds().size(); i++)
			{
				XMLNode cNode = (XMLNode)parent.getChilds().elementAt(i);
				if (cNode.getNodeName().equals(child.getNodeName()))
				{
					offset--;
					if (offset == 0)
					{
						target = i;
						break;
					}
				}
			}
		}
		else
		{
			for (int i = pos - 1; i >= 0; i--)
			{
				XMLNode cNode = (XMLNode)parent.getChilds().elementAt(i);
				if (cNode.getNodeName().equals(child.getNodeName()))
				{
					offset++;
					if (offset == 0)
					{
						target = i;
						break;
					}
				}
			}
		}
		// No same-name sibling lay far enough in the requested direction, so the order is left as
		// it is.
		if (target == -1)
			return;
		// The target index was computed against the list before removal; the child is then
		// re-added through add with that index.
		parent.remove(child);
		parent.add(child, target);
	}
}
