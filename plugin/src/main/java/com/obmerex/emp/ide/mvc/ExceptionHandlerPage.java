/*
 * Wizard page for adding an exception handler whose whole body is an ExceptionHandlerPanel bound
 * to the node given at construction.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ExceptionHandlerPage extends WizardPage {

	private XMLNode curNode;
	public ExceptionHandlerPage(XMLNode curNode) {
		super("wizardPage");
		setTitle("新增EMP Exception处理器");
		setDescription("");
		this.curNode = curNode;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());
		setControl(container);
		// The panel is not kept in a field; the page exposes only the container through
		// setControl.
		new ExceptionHandlerPanel(container, SWT.NULL,curNode);
	}
}
