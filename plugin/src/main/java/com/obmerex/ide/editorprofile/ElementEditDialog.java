/*
 * Shows a modal, resizable window that edits one profile element through an ElementPropertyPanel,
 * and blocks until that window closes. Callers set the profile, element, function profile,
 * function node and defined class type before calling open, because open copies them into the
 * panel only once, when it builds it. open returns the edited element when OK passes the panel's
 * validation, and null otherwise.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.XMLNode;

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

public class ElementEditDialog extends Dialog {
	/**
	 * Holds what open returns; it stays null unless OK succeeds, so closing the window any other
	 * way yields null.
	 */
	Object result;
	private EditorProfile profile;
	Element element;
	private Shell shell;
	private int mode;
	ElementPropertyPanel elementPanel;
	private EditorProfile functionProfile;
	private XMLNode functionNode;
	XMLNode definedClassType;

	public ElementEditDialog(Shell parent, int style) {
		super(parent, style);
	}
	public ElementEditDialog(Shell parent) {
		this(parent, 0);
	}

	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}

	/**
	 * The profile must be set before open, because the panel's setElement reads the profile's root
	 * element name; this is why setEditorProfile is called ahead of setElement.
	 */
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.BORDER | SWT.RESIZE |
			SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout());
		shell.setText("Element Properties");

		elementPanel = new ElementPropertyPanel(shell, SWT.NONE,true);
		elementPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		elementPanel.setEditorProfile(profile);
		elementPanel.setElement(element);
		elementPanel.setFunctionProfile(functionProfile);
		elementPanel.setFunctionXMLNode(functionNode);
		elementPanel.setDefinedClassType(definedClassType);

		Composite composite = new Composite(shell,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout composLayout = new GridLayout();
		composLayout.makeColumnsEqualWidth = true;
		composLayout.numColumns = 2;
		composite.setLayout(composLayout);

		Button ok = new Button(composite, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = 80;
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// updateElement writes the fields into the element, or shows a warning and returns
				// false on an empty or duplicated ID, which leaves the dialog open for correction.
				if (elementPanel.updateElement()) {
					result = element;
					dispose();
				}
			}
		});
		ok.setText(Messages.getString("DataDictionarySelectDialog._____OK______2"));

		Button cancel = new Button(composite, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = 80;
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancel.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3"));
		// Cancel is built but hidden, so only OK or the window's close control end the dialog.
		cancel.setVisible(false);

		// Centers the 800 by 500 window horizontally and places it a third of the way down; on a
		// 1920 by 1080 display, x = (1920 - 800) / 2 = 560 and y = (1080 - 500) / 3 = 193.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 800) / 2;
		rect.y = (rect.height - 500) / 3;
		rect.width = 800;
		rect.height = 500;
		shell.setBounds(rect);
		shell.open();

		Display display = parent.getDisplay();
		// Runs the event loop here, so open returns only after a button or the window trim
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	public void dispose() {
		shell.dispose();
	}
	public void setElement(Element element) {
		this.element = element;
	}
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public void setFunctionProfile(EditorProfile _profile) {
		functionProfile = _profile;
	}
	public void setFunctionNode(XMLNode _node) {
		functionNode = _node;
	}
	public void setDefinedClassType(XMLNode _definedClassType) {
		definedClassType = _definedClassType;
	}
}
