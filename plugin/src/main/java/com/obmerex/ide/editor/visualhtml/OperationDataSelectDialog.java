/*
 * A modal SWT dialog that shows an HTMLTrxRefOpDataPanel built from the operation names, reference
 * nodes and data dictionary given before open. addOperationRefDataNode and setDataDictionary must
 * be called first, because the panel receives them when open builds it. open blocks and returns
 * the panel's selections after OK, or null after Cancel or closing the window.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OperationDataSelectDialog extends Dialog {
	private XMLNode dataDictionary;
	/**
	 * These two vectors run in parallel: opNames entry i names the node at index i of opRefNodes.
	 * addOperationRefDataNode keeps them in step.
	 */
	private Vector opRefNodes = new Vector(10);
	private Vector opNames = new Vector(10);
	/**
	 * The button listeners write this field, and open reads it once its event loop ends.
	 */
	Object result;
	private Shell shell;

	public OperationDataSelectDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * 
	 * @return the selections of the panel, or null if cancelled
	 */
	public Object open() {
		Shell parent = getParent();
		result = null;
		shell=new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
				| SWT.RESIZE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		shell.setLayout(gridLayout);

		// The panel gets the shared vectors and the dictionary when it is built, so entries added
		// after open has started are not part of the setup.
		final HTMLTrxRefOpDataPanel panel = new HTMLTrxRefOpDataPanel(shell, SWT.NULL, opNames, opRefNodes, dataDictionary);
		GridData panelData = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.FILL_BOTH);
		panel.setLayoutData(panelData);

		Composite composite = new Composite(shell, SWT.NULL);
		GridData compositeData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		composite.setLayoutData(compositeData);
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.numColumns = 2;
		composite.setLayout(buttonsLayout);
		
		Button okButton=new Button(composite, SWT.NONE);
		GridData okData = new GridData();
		okData.widthHint = 90;
		okButton.setLayoutData(okData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selections are read before dispose, because disposing the shell also
				// disposes the panel's widgets.
				result = panel.getSelections();
				dispose();
			}
		});
		okButton.setText(Messages.getString("DataSelectDialog.OK_6")); //$NON-NLS-1$
		
		Button cancelButton=new Button(composite, SWT.NONE);
		GridData cancelData = new GridData();
		cancelData.widthHint = 90;
		cancelButton.setLayoutData(cancelData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(Messages.getString("DataSelectDialog.Cancel_7")); //$NON-NLS-1$

		// Places the 600x400 dialog centered across and one third of the way down the display. A
		// 1920x1080 display gives x=660 and y=226.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 600;
		rect.height = 400;
		shell.setBounds(rect);
		shell.open();
		Display display = parent.getDisplay();
		// This blocks until OK, Cancel or the window close disposes the shell. Closing the window
		// leaves result null, as it is set at the start of every open.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	public void addOperationRefDataNode(String opName, XMLNode node){
		opNames.addElement(opName);
		opRefNodes.addElement(node);
	}
	
	/**
	 * Disposing the shell ends the event loop in open. This is valid only after open has created
	 * the shell.
	 */
	public void dispose(){
		shell.dispose();
	}
	
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
	}
	

}
