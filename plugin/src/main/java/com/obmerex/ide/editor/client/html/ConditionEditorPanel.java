/*
 * Builds a three-column form for writing a condition formula in a text field, with buttons that
 * insert pieces at the caret. An operator is taken from a combo, a function comes from
 * FunctionSelectDialog, and a data item from DataDictionarySelectDialog is inserted as a
 * dollar-prefixed id. The profiles and nodes the dialogs need come from the setter methods and are
 * read only when a button is pressed, so they should be set before the panel is used. The formula
 * goes in and out through setValue/getValue or setFormulaStr/getFormulaStr.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.function.FunctionSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConditionEditorPanel extends Composite {

	Combo combo;

	Text formulaText;

	private XMLNode functionNode;

	private EditorProfile functionProfile;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	public ConditionEditorPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		// The first row holds the formula label and a text field spanning two cells. The second
		// holds the operator label, combo and insert button. The third holds the function and
		// parameter buttons.
		gridLayout.numColumns = 3;
		this.setLayout(gridLayout);

		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText(Messages.getString("FormulaEditorPanel.formula_define__1")); //$NON-NLS-1$

		formulaText = new Text(this, SWT.BORDER);
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		textData.horizontalSpan = 2;
		formulaText.setLayoutData(textData);

		Label lableOperator = new Label(this, SWT.NONE);
		lableOperator.setText(Messages.getString("ConditionEditorPanel.Operator__1")); //$NON-NLS-1$

		combo = new Combo(this, SWT.NONE);
		// The combo is editable, so the insert button inserts whatever text it holds, including
		// typed text or an empty string.
		combo.setItems(new String[] { "+", "-", "*", "/", "=", "<>", ">=", "<=", ">", "<", "!", "!=", "and", "or" }); //$NON-NLS-14$
		GridData comboData = new GridData();
		comboData.widthHint = 68;
		combo.setLayoutData(comboData);

		Button insertOperatorButton = new Button(this, SWT.NONE);
		insertOperatorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String op = combo.getText();
				formulaText.insert(op);
			}
		});
		insertOperatorButton.setText(Messages.getString("ConditionEditorPanel.Insert_16")); //$NON-NLS-1$

		Button insertFunctionButton = new Button(this, SWT.NONE);
		insertFunctionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				insertFunction();
			}
		});
		insertFunctionButton.setToolTipText(Messages.getString("ViewFormulaEditorPanel.Insert_a_function_define_3")); //$NON-NLS-1$
		insertFunctionButton.setText(Messages.getString(Messages.getString("ConditionEditorPanel.ViewFormulaEditorPanel.InsertFunction_4_18"))); //$NON-NLS-1$

		Button insertParamaterButton = new Button(this, SWT.NONE);
		insertParamaterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				insertDataParamater();
			}
		});
		insertParamaterButton.setText("InsertDataParam"); //$NON-NLS-1$

		// Gives the panel an initial size of 400 by 200 pixels; a parent layout may still change
		// it.
		setSize(400, 200);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * A null value, or a missing text field, leaves the formula unchanged; any other object is
	 * shown through toString.
	 */
	public void setValue(Object obj) {
		if (obj != null && formulaText != null) {
			formulaText.setText(obj.toString());
		}
	}

	public void setFunctionXMLNode(XMLNode node) {
		functionNode = node;
	}

	/**
	 * Falls back to an empty string if reading the text fails, for example after the widget has
	 * been disposed.
	 */
	public Object getValue() {
		try {
			return formulaText.getText();
		} catch (Exception ex) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 *插入函数。
	 */
	final void insertFunction() {
		// The dialog result is cast to String and inserted as is; a null result inserts nothing.
		FunctionSelectDialog functionSelectDialog = new FunctionSelectDialog(getShell());
		functionSelectDialog.setProfile(functionProfile);
		functionSelectDialog.setFunctionNode(functionNode);
		Object selected = functionSelectDialog.open();
		if (selected != null) {
			String functionDefine = (String) selected;
			formulaText.insert(functionDefine);
		}
	}

	final void insertDataParamater() {
		DataDictionarySelectDialog selectDialog = new DataDictionarySelectDialog(getShell());
		selectDialog.setProfile(dataEditorProfile);
		selectDialog.setDataDictionary(dataDictionary);
		Object object = selectDialog.open();
		if (object != null) {
			// Only the first selected entry is used: its id attribute is inserted with a dollar
			// prefix, so an id of amount becomes $amount.
			Vector selectData = (Vector) object;
			XMLNode dataNode = (XMLNode) selectData.elementAt(0);
			String dataName = dataNode.getAttrValue("id"); //$NON-NLS-1$
			formulaText.insert("$" + dataName); //$NON-NLS-1$
		}
	}

	public void setDataDictionary(XMLNode dictionary) {
		dataDictionary = dictionary;
	}

	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
	}

	public void setFunctionProfile(EditorProfile profile) {
		functionProfile = profile;
	}

	public String getFormulaStr() {
		return formulaText.getText();
	}

	public void setFormulaStr(String formulaString) {
		formulaText.setText(formulaString);
	}
}
