/*
 * Lets the user edit a one-line formula and insert tokens into it at the caret. One button inserts
 * "$" followed by the text of the selected item in a tree of view components; the other inserts
 * "@" followed by the string returned by a FunctionSelectDialog. setViewXMLContent fills the tree
 * from the top-level children of an XML node, and buildViewBeanTree handles the deeper levels. The
 * view editor profile, if set, supplies item icons, so it must be set before the tree is built.
 * The function profile and function node are only read when the function button is pressed.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.function.FunctionSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 公式编辑器面板
 *
 */
public class ViewFormulaEditorPanel extends
		org.eclipse.swt.widgets.Composite {
	/**
	 * Each item's text and data are the "name" attribute of the XML child it shows;
	 * insertViewComponent inserts that text.
	 */
	private org.eclipse.swt.widgets.Tree compTree = null;

	/**
	 * Handed to FunctionSelectDialog as-is, so it stays null until setFunctionXMLNode is called.
	 */
	private XMLNode functionNode;

	private EditorProfile functionProfile;

	private org.eclipse.swt.widgets.Text formulaText;

	private EditorProfile viewEditorProfile;

 
	public ViewFormulaEditorPanel(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		org.eclipse.swt.widgets.Label formulaLabel = new org.eclipse.swt.widgets.Label(this,org.eclipse.swt.SWT.NULL);
		formulaLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formulaLabel.setText( Messages.getString("FormulaEditorPanel.formula_define__1"));
		formulaText = new org.eclipse.swt.widgets.Text(this,org.eclipse.swt.SWT.BORDER);
		formulaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two-column row, so the two insert buttons sit side by side above the tree.
		org.eclipse.swt.widgets.Composite composite = new org.eclipse.swt.widgets.Composite(this, org.eclipse.swt.SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		org.eclipse.swt.widgets.Button componentButton = new org.eclipse.swt.widgets.Button(composite, org.eclipse.swt.SWT.NONE);
		componentButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				insertViewComponent();
			}
		});
		componentButton.setToolTipText( Messages.getString("ViewFormulaEditorPanel.Insert_the_view_component_as_parameter_1"));
		componentButton.setText( Messages.getString("ViewFormulaEditorPanel.InsertCompoent_2"));
		org.eclipse.swt.widgets.Button functionButton = new org.eclipse.swt.widgets.Button(composite,org.eclipse.swt.SWT.NONE);
		functionButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				insertFunction();
			}
		});
		functionButton.setToolTipText( Messages.getString("ViewFormulaEditorPanel.Insert_a_function_define_3"));
		functionButton.setText( Messages.getString("ViewFormulaEditorPanel.InsertFunction_4"));
		org.eclipse.swt.widgets.Label viewComponentsLabel = new org.eclipse.swt.widgets.Label(this,org.eclipse.swt.SWT.NULL);
		viewComponentsLabel.setText( Messages.getString("ViewFormulaEditorPanel.View_Components_5"));
		compTree = new org.eclipse.swt.widgets.Tree(this,org.eclipse.swt.SWT.BORDER);
		compTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		setSize(new org.eclipse.swt.graphics.Point(400, 400));
	}

	/**
	 * Override method
	 */
	public void dispose() {
		super.dispose();
	}

	/*
	 * check subclassing Override method
	 */
	protected void checkSubclass() {
	}

	public void setValue(Object value) {
		// A null value leaves the current text unchanged; otherwise the value's toString() becomes
		// the formula.
		if (value != null && formulaText != null) {
			formulaText.setText(value.toString());
		}

	}

	/**
	 * Items are only ever added, never cleared, so calling this twice shows every top-level
	 * component twice.
	 */
	public void setViewXMLContent(XMLNode node) {
		for (int i = 0; i < node.getChilds().size(); i++) {
			// This checks the node passed in, not the child, so a node named "LinkBean" produces
			// no items at all.
			if (!node.getNodeName().equals("LinkBean")) {
				XMLNode childNode = (XMLNode) (node.getChilds()).elementAt(i);
				if ("#text".equals(childNode.getNodeName())) {
					continue;
				}
				String name = childNode.getAttrValue("name");
				// An item is created even without a "name" attribute; it then has empty text and
				// null data.
				TreeItem aItem = new TreeItem(compTree, SWT.NONE);
				if (name != null) {
					aItem.setText(name);
				}
				aItem.setData(name);
				if (this.viewEditorProfile != null) {
					Element element = this.viewEditorProfile
							.getElement(childNode.getNodeName());
					if (element != null) {
						aItem.setImage(element.getImage());
					}
				}

				if (childNode.getChilds().size() > 0) {
					buildViewBeanTree(childNode, aItem);
				}
			}
		}
	}

	public void setFunctionXMLNode(XMLNode node) {
		this.functionNode = node;
	}

	/**
	 * Returns "" when reading the text field throws, for example once the widget has been
	 * disposed.
	 */
	public Object getValue() {
		try {
			return formulaText.getText();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Unlike the top level, the "LinkBean" test applies to each child here. A LinkBean child still
	 * gets its own item, with icon and name, but none of its descendants are shown under it.
	 */
	private void buildViewBeanTree(XMLNode aNode, TreeItem treeItem) {

		for (int i = 0; i < aNode.getChilds().size(); i++) {
			XMLNode childNode = (XMLNode) (aNode.getChilds()).elementAt(i);
			if ("#text".equals(childNode.getNodeName())) {
				continue;
			}
			String name = childNode.getAttrValue("name");
			TreeItem aItem = new TreeItem(treeItem, SWT.NONE);

			if (this.viewEditorProfile != null) {
				Element element = this.viewEditorProfile.getElement(childNode
						.getNodeName());
				if (element != null) {
					aItem.setImage(element.getImage());
				}
			}
			if (name != null) {
				aItem.setText(name);
			}
			aItem.setData(name);
			if (!childNode.getNodeName().equals("LinkBean")
					&& childNode.getChilds().size() > 0) {
				buildViewBeanTree(childNode, aItem);
			}
		}
	}

	final void insertFunction() {
		FunctionSelectDialog dialog = new FunctionSelectDialog(getShell());
		dialog.setProfile(functionProfile);
		dialog.setFunctionNode(functionNode);
		String result = (String) dialog.open();
		if (result != null) {
			formulaText.insert(new StringBuffer("@").append(result).toString());
		}
	}

	public void setViewEditorProfile(EditorProfile profile) {
		viewEditorProfile = profile;
	}

	public void setFunctionProfile(EditorProfile profile) {
		functionProfile = profile;
	}

	/**
	 * With nothing selected, getSelection() returns an empty array and the index throws; the catch
	 * swallows that, so the button does nothing. An item created without a name inserts a bare
	 * "$".
	 */
	final void insertViewComponent() {
		try {
			TreeItem item = compTree.getSelection()[0];

			String funcName = item.getText();

			formulaText.insert(new StringBuffer("$").append(funcName)
					.toString());
		} catch (Exception e) {
		}

	}

	/**
	 * Unlike getValue, this is not guarded and reads the text field directly.
	 */
	public String getFormulaStr() {
		return formulaText.getText();
	}

	public void setFormulaStr(String formula) {
		// Unlike setValue, a null formula is not skipped; it goes straight to Text.setText.
		formulaText.setText(formula);
	}

	
}
