/*
 * Holds a property's value as a string in one bordered, wrapping, scrollable multi-line Text that
 * fills the panel.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 文本域字符串属性编辑面板(SWT版本)
 */
public class TextAreaEditorPanel extends Composite {

	private Text text;

	public TextAreaEditorPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		text = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		setSize(480, 200);
	}

	public void dispose() {
		super.dispose();
		text.dispose();
	}
	
	protected void checkSubclass() {
		
	}

	public void setValue(Object value) {
		// A null value leaves the current text unchanged.
		if (value != null)
			text.setText(value.toString());
	}

	/**
	 * Returns the text as a String, empty when nothing was entered.
	 */
	public Object getValue() {
		return text.getText();
	}

}
