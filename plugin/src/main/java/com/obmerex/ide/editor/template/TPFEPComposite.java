/*
 * Lays out a second editor panel. A tree on the left takes one third of the width, and the right
 * side is split vertically into two black-backed content areas. The lower area is topped by a
 * label. The widgets are public fields for other code to fill. The sel method does nothing.
 */
package com.obmerex.ide.editor.template;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class TPFEPComposite extends Composite {
	public Tree tree;

	public SashForm sashForm;

	public CLabel label;

	public SashForm sashForm_1;

	public Composite cps3;

	public Composite cps1;

	public TPFSView txts;

	public TPFSView txte;

	public TPFEPComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new FillLayout());

		sashForm = new SashForm(composite, SWT.NONE);

		tree = new Tree(sashForm, SWT.BORDER);

		Composite composite_1 = new Composite(sashForm, SWT.NONE);
		composite_1.setLayout(new FillLayout());
		sashForm_1 = new SashForm(composite_1, SWT.VERTICAL);

		cps1 = new Composite(sashForm_1, SWT.NONE);
		cps1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		cps1.setLayout(new FillLayout());

		Composite cps2 = new Composite(sashForm_1, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		cps2.setLayout(gridLayout);

		label = new CLabel(cps2, SWT.NONE);
		label.setText("\u6A21\u7248\u5B9A\u4E49");

		cps3 = new Composite(cps2, SWT.NONE);
		cps3.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// The lower area grabs both directions, so it fills the space left under the label.
		GridData cps3LData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cps3.setLayoutData(cps3LData);
		cps3.setLayout(new FillLayout());
		sashForm_1.setWeights(new int[] { 1, 1 });
		// Weights are set after all children exist; equal weights halve the right side, and {1, 2}
		// give the tree a third.
		sashForm.setWeights(new int[] { 1, 2 });
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override turns off SWT's subclassing check for this class.
	 */
	protected void checkSubclass() {
	}

	public void sel() {

	}
}
