/*
 * Opens a modal SWT window for editing which dictionary data elements a node references: the left
 * tree lists the root node's "refData" children, resolved against the dictionary, and the right
 * NewDataDictionaryPanel offers elements to add. setVal must run before open, because
 * createContents reads both root and dict to fill the label, the panel and the tree. Each tree
 * item stores the XMLNode it shows. This lets del remove from root exactly the nodes whose rows it
 * disposes, while link adds a node and a row together so root and tree stay in step.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class CommonDataEditWindow {

	private Tree tree;
	protected Shell shell;
	public XMLNode dict;
	public XMLNode root;
	public NewDataDictionaryPanel dataDictionaryPanel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			CommonDataEditWindow window = new CommonDataEditWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// The loop runs until the shell is disposed, so open returns only after the window is
		// closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	public void setVal(XMLNode root, XMLNode dict) {
		this.root = root;
		this.dict = dict;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this window is
		// open.
		shell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());
		shell.setSize(800, 500);
		shell.setText("编辑");

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FillLayout());

		SashForm sashForm = new SashForm(composite, SWT.NONE);

		Composite composite_2 = new Composite(sashForm, SWT.NONE);
		composite_2.setLayout(new GridLayout());

		CLabel label = new CLabel(composite_2, SWT.NONE);
		label.setText("label");

		// MULTI selection lets del remove several rows in one click.
		tree = new Tree(composite_2, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		GridData gd_tree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tree.setLayoutData(gd_tree);

		TreeColumn treeColumn_2 = new TreeColumn(tree, SWT.NONE);
		treeColumn_2.setWidth(100);
		treeColumn_2.setText("数据ID");

		TreeColumn treeColumn_3 = new TreeColumn(tree, SWT.NONE);
		treeColumn_3.setWidth(100);
		treeColumn_3.setText("数据名称");

		Composite composite_3 = new Composite(composite_2, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite_3 = new GridLayout();
		gl_composite_3.numColumns = 2;
		composite_3.setLayout(gl_composite_3);

		Button btnNewButton = new Button(composite_3, SWT.NONE);
		btnNewButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				link();
			}
		});
		btnNewButton.setText("添加字段");

		Button btnNewButton_1 = new Button(composite_3, SWT.NONE);
		btnNewButton_1.setLayoutData(new GridData());
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				del();
			}
		});
		btnNewButton_1.setText("删除");


		Composite composite_4 = new Composite(sashForm, SWT.NONE);
		composite_4.setLayout(new FillLayout());

		dataDictionaryPanel = new NewDataDictionaryPanel(composite_4, false, SWT.NONE);
		GridData gd_dictionaryPanel = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		dataDictionaryPanel.setLayoutData(gd_dictionaryPanel);
		dataDictionaryPanel.setDataTypeDefNode(new XMLNode());
		dataDictionaryPanel.setDataDictionary(dict);

		
		// Splits the width 1:2, so of the 800-pixel shell roughly a third goes to the tree and two
		// thirds to the dictionary panel.
		sashForm.setWeights(new int[] { 1, 2 });
		label.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataGroup.gif"));
		// Produces a heading such as "G01[Accounts]" from the root's id and name attributes.
		label.setText(root.getAttrValue("id")+"["+root.getAttrValue("name")+"]");
		show();
	}
	
	public void show(){
		// Lists only refData children whose refId is found in dict; unresolved references get no
		// row but stay in root untouched.
		Vector v=root.getChilds();
		for(int i=0;i<v.size();i++){
			XMLNode n=(XMLNode)v.get(i);
			if ("refData".equals(n.getNodeName())){
				String id=n.getAttrValue("refId");
				XMLNode r=dict.findChildNode(id);
				if (r!=null){
					String nm=r.getAttrValue("label");
					TreeItem ti=new TreeItem(tree, SWT.NONE);
					ti.setText(new String[]{id,nm});
					ti.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataElement.gif"));
					// The row keeps the refData node itself, which del later removes from root.
					ti.setData(n);
				}
			}
		}
	}
	
	/**
	 * Removes each selected row's node from root and then disposes the row; an empty selection
	 * does nothing.
	 */
	public void del(){
		TreeItem[] ti=tree.getSelection();
		for(int i=0;i<ti.length;i++){
			XMLNode n=(XMLNode)ti[i].getData();
			root.remove(n);
			ti[i].dispose();
		}
	}
	
	public void link(){
		// Links only dataElement nodes from the panel's selection, skipping other kinds; there is
		// no duplicate check, so linking an element twice adds a second refData.
		Vector v = dataDictionaryPanel.getSelectedDatas();
		for (int i = 0; i < v.size(); i++) {
			XMLNode n=(XMLNode)v.get(i);
			if ("dataElement".equals(n.getNodeName())){
				XMLNode anode = new XMLNode("refData");
				String id=n.getAttrValue("id");
				String nm=n.getAttrValue("label");
				anode.setAttrValue("refId",id);
				// The label is copied onto the new node, whereas show reads the label from the
				// dictionary entry instead.
				anode.setAttrValue("label", nm);
				root.add(anode);
				TreeItem ti=new TreeItem(tree, SWT.NONE);
				ti.setText(new String[]{id,nm});
				ti.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataElement.gif"));
				ti.setData(anode);
			}
		}
	}
}
