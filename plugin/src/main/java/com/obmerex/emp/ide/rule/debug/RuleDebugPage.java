/*
 * Builds the single wizard page where a rule set is set up for a debug run. createControl lays out
 * the widgets and then calls init, which fills the read-only id and description fields, lists
 * every rule flow name and then every rule tree name in the combo, and feeds the rule set's
 * parameters to the tree viewer. Default-selecting a parameter row opens an input dialog, and the
 * answer goes into the shared DebugRuleInfo's paramValues, keyed by the Parameter object.
 * getDebugRuleInfo copies the widget texts into that same DebugRuleInfo when the wizard finishes.
 */
package com.obmerex.emp.ide.rule.debug;

import com.obmerex.ide.emp.propertyeditor.ImplClassSelectEditor;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class RuleDebugPage extends WizardPage {

	private Text testClassText;

	private Combo combo;

	private Tree tree;

	private Text descText;

	private Text ruleSetIdText;

	private RuleSetWrapper ruleSet = null;

	/**
	 * Shared with the wizard: this page reads the loaded values from it and writes edits and
	 * widget texts back into it, never replacing the instance.
	 */
	private DebugRuleInfo ruleInfo = null;

	private IProject project = null;

	/**
	 * Rule flow names followed by rule tree names, filled once by init; this order becomes the
	 * combo's item order, and duplicate names are kept.
	 */
	private Vector ops = new Vector();; // 方法列表

	private TreeViewer treeViewer;

	public RuleDebugPage(IProject project,RuleSetWrapper ruleSetWrapper,
			DebugRuleInfo dri) {
		super("wizardPage");
		this.project = project;
		this.ruleInfo = dri;
		this.ruleSet = ruleSetWrapper;
		setTitle("EMP Application");
		setDescription("业务规则仿真");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		setControl(container);

		// 类，标识框
		{
			Composite cmp=new Composite(container, SWT.NONE);
			cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			GridLayout cmpLayout=new GridLayout();
			cmpLayout.makeColumnsEqualWidth = true;
			// Four equal columns: the first row is the label, the class field spanning two columns
			// and the button; the second row holds the id label, id field, description label and
			// description field.
			cmpLayout.numColumns=4;
			cmp.setLayout(cmpLayout);
			
			Label label = new Label(cmp, SWT.NONE);
			label.setText("测试类");

			testClassText = new Text(cmp, SWT.BORDER);
			// Disabled, so the class name changes only through the select button or the value
			// loaded in init.
			testClassText.setEnabled(false);
			testClassText.setLayoutData(new GridData(
					SWT.FILL, SWT.CENTER,true,false,2,1));

			 Button button = new Button(cmp, SWT.NONE);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					selectClass();
				}
			});
			button.setText("选择");
			
			Label id_label = new Label(cmp, SWT.NONE);
			id_label.setLayoutData(new GridData());
			id_label.setText("Rule Set Id");

			ruleSetIdText = new Text(cmp, SWT.BORDER);
			ruleSetIdText.setEnabled(false);
			ruleSetIdText.setLayoutData(new GridData());
			
			Label desc_label=new Label(cmp,SWT.NONE);
			desc_label.setLayoutData(new GridData());
			desc_label.setText("业务规则描述");
			
			descText=new Text(cmp,SWT.BORDER);
			descText.setEnabled(false);
			descText.setLayoutData(new GridData());
		}
		
		Group group=new Group(container, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		{
			Composite composite=new Composite(group,SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			composite.setLayout(new FillLayout());
			
			// 选择业务规则/规则流
			Label desc = new Label(composite, SWT.NONE);
			desc.setText("选择调试的业务规则/规则流");

			combo = new Combo(composite, SWT.READ_ONLY);
		}
		
		Composite tt=new Composite(group,SWT.NONE);
		tt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tt.setLayout(new FillLayout());
		// id/value列表
		{
			treeViewer = new TreeViewer(tt, SWT.BORDER | SWT.FULL_SELECTION);
			tree = this.treeViewer.getTree();
			tree.setHeaderVisible(true);
			tree.setLinesVisible(true);
			tree.addSelectionListener(new SelectionAdapter() {
				// Fires on double-click or Enter on a row, not on a plain selection change.
				public void widgetDefaultSelected(SelectionEvent e) {
					editField();
				}
			});
			TreeColumn tc = new TreeColumn(tree, SWT.NONE);
			tc.setWidth(200);
			tc.setText("输入数据ID");
			tc = new TreeColumn(tree, SWT.NONE);
			tc.setWidth(100);
			tc.setText("测试值");

			// The label provider keeps a page reference so the value column can read
			// ruleInfo.paramValues.
			treeViewer.setLabelProvider(new NodeLabelProvider(this));
			treeViewer.setContentProvider(new NodeContentProvider());
		}

		// Runs last because it writes into widgets created above.
		init();
	}

	/**
	 * 选择实现类
	 * 
	 */
	final void selectClass() {
		// Whatever the selector returns overwrites the field, which getDebugRuleInfo later reads
		// as the class name.
		String className = ImplClassSelectEditor.selectClass(project, "",
				this.getShell());
		testClassText.setText(className);
	}

	/**
	 * 初始化
	 * 
	 */
	private void init() {
		// Both fields come from the rule set and are disabled, so getDebugRuleInfo reports the
		// rule set name as ruleSetId.
		this.ruleSetIdText.setText(this.ruleSet.getName());
		this.descText.setText(this.ruleSet.getDesc());
		// 规则流
		for (int i = 0; i < this.ruleSet.sizeRulesFlowList(); i++) {
			RulesFlowWrapper rfw = (RulesFlowWrapper) this.ruleSet
					.getRulesFlowListValue(i);
			ops.add(rfw.getName());
		}
		// 规则树
		for (int i = 0; i < this.ruleSet.sizeRulesTreeList(); i++) {
			RulesTreeWrapper rtw = (RulesTreeWrapper) ruleSet
					.getRulesTreeListValue(i);
			ops.add(rtw.getName());
		}

		String[] opsName = new String[ops.size()];
		for (int i = 0; i < ops.size(); i++) {
			String child = (String) ops.elementAt(i);
			opsName[i] = child;
		}

		combo.setItems(opsName);
		// With no flows or trees the combo stays empty and getDebugRuleInfo reports an empty
		// ruleId.
		if (ops.size() > 0) {
			combo.setText(opsName[0]);
		}

		try {
			// SWT Text rejects a null string with an exception, so when no class name was loaded
			// the catch leaves the field empty.
			this.testClassText.setText(ruleInfo.testClassName);
		} catch (Exception ex) {

		}

		// The ParametersWrapper becomes the viewer input; NodeContentProvider turns it into one
		// row per parameter.
		this.treeViewer.setInput(ruleSet.getParamWrapper());
	}

	final void editField() {
		StructuredSelection select = (StructuredSelection) treeViewer
				.getSelection();
		Object object = select.getFirstElement();
		if (object instanceof Parameter) {
			// Values are looked up by the Parameter object itself; a parameter that was never
			// loaded or edited has no entry and starts from an empty string.
			String value = (String) ruleInfo.paramValues.get(object);
			if (value == null) {
				value = "";
			}
			InputDialog dia = new InputDialog(getShell(), "设定测试值",
					((Parameter) object).getName(), value, null);
			// Only OK stores the value, while cancel leaves the map untouched; the refresh redraws
			// the value column from the map.
			if (dia.open() == Window.OK) {
				ruleInfo.paramValues.put((Parameter) object, dia.getValue());
				treeViewer.refresh();
			}
		}
	}

	/**
	 * 获得调试信息
	 */
	public DebugRuleInfo getDebugRuleInfo() {
		// Widget texts are copied into the same DebugRuleInfo given to the constructor, so edits
		// made in editField are already in it.
		ruleInfo.ruleSetId = ruleSetIdText.getText();
		ruleInfo.ruleId = combo.getText();
		ruleInfo.testClassName = testClassText.getText();

		return ruleInfo;
	}

	/**
	 * treeViewer provider 子节点
	 * 
	 */
	class NodeContentProvider implements ITreeContentProvider {
		/**
		 * Delegating to getElements means only the ParametersWrapper input has children; each
		 * Parameter row is a leaf, as hasChildren also reports.
		 */
		public Object[] getChildren(Object obj) {
			return getElements(obj);
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {

			if (element instanceof ParametersWrapper)
				return true;
			else
				return false;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ParametersWrapper)
				return ((ParametersWrapper) inputElement).arrayParamList();
			else
				return null;
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}

	/**
	 * treeViewer provider 节点的属性
	 * 
	 */
	static class NodeLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		/**
		 * Needed because the class is static yet has to read the page's ruleInfo.
		 */
		final RuleDebugPage outerPage;

		NodeLabelProvider(RuleDebugPage outerPage) {
			this.outerPage = outerPage;
		}

		public String getColumnText(Object element, int columnIndex) {
			try {
				// ID字段
				if (columnIndex == 0 && element instanceof Parameter) {
					try {
						return ((Parameter) element).getName();
					} catch (Exception e) {
					}
				} else if (columnIndex == 1 && element instanceof Parameter) {
					// A parameter without a value makes get return null; the resulting exception
					// is caught below and the cell shows an empty string.
					return outerPage.ruleInfo.paramValues
							.get(element).toString();
				}
				return "";
			} catch (Exception e) {
			}
			return "";
		}

		private Image gearImage = null;

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				// Created on first request and then shared by the ID column of every row; the
				// value column gets no image.
				if (gearImage == null) {
					gearImage = new Image(null, ECCIDEPlugin
							.getFile("/icons/page_white_gear.png"));
				}
				return gearImage;
			}
			return null;
		}

		public void dispose() {
			if (gearImage != null) {
				gearImage.dispose();
				// Clearing the field means a later dispose call does not dispose the image twice.
				gearImage = null;
			}
			super.dispose();
		}

	}
}
