/*
 * Places buttons at absolute bounds with no layout manager. Two radio buttons and a push button
 * sit directly on this composite, and a child composite holds two more radio buttons.
 */
package com.obmerex.ide.editor.data;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TestComposite extends Composite {
	public TestComposite(Composite parent, int style) {
		super(parent, style);

		final Button button = new Button(this, SWT.RADIO);
		button.setSelection(true);
		button.setBounds(50, 55, 100, 25);
		button.setText("radio button");

		final Button button_1 = new Button(this, SWT.RADIO);
		button_1.setBounds(50, 80, 100, 25);
		button_1.setText("radio button");

		final Button button_3 = new Button(this, SWT.NONE);
		button_3.setBounds(35, 140, 100, 25);
		button_3.setText("button");

		// SWT groups radio buttons by parent, so this pair keeps its selection apart from the pair
		// above. Each pair starts with its first button selected.
		final Composite composite = new Composite(this, SWT.NONE);
		composite.setBounds(115, 185, 325, 295);

		final Button button_2 = new Button(composite, SWT.RADIO);
		button_2.setSelection(true);
		button_2.setBounds(30, 35, 100, 25);
		button_2.setText("radio button");

		final Button button_4 = new Button(composite, SWT.RADIO);
		button_4.setBounds(40, 60, 100, 25);
		button_4.setText("radio button");
	}

	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT Components
	}

}
