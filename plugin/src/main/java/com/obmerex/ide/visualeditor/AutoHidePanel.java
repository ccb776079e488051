/*
 * Builds a composite with a two-column grid. The first row holds a flat left-arrow button and a
 * horizontal separator that stretches across the spare width. The EditorToolPanel, the third
 * child, wraps onto the second row.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.EditorToolPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AutoHidePanel extends Composite {
	
	public AutoHidePanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		Button button = new Button(this,SWT.ARROW| SWT.LEFT  | SWT.FLAT);
		button.setText("button");
		
		Label label = new Label(this,SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new EditorToolPanel(this,SWT.NONE);   
		
		
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * SWT's Composite rejects subclasses through checkSubclass, so this empty override is what
	 * allows the class to extend it.
	 */
	protected void checkSubclass() {
		// Allow subclassing.
	}
}
