/*
 * Modal SWT dialog that shows an ElementAttributeEditPanel for one attribute, with OK and Cancel
 * buttons below it. Callers set the element, attribute and defined class type first, because open
 * hands them to the panel only while it builds the window. open then runs its own event loop until
 * the shell is disposed. It returns the attribute after a successful OK, or null on cancel.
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

public class ElementAttributeEditDialog extends Dialog {

	/**
	 * Stays null unless OK succeeds, so closing the window from its title bar also makes open
	 * return null.
	 */
	Object					result;
	private EditorProfile	profile;
	private Element			element;
	ElementAttribute		attribute;
	private Shell			shell;

	private int				mode;

	ElementAttributeEditPanel	attrPanel;
	
	XMLNode definedClassType;

	/**
	 * @param parent
	 *            org.eclipse.swt.widgets.Shell
	 * @param style
	 *            int
	 */
	public ElementAttributeEditDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * @param parent
	 *            org.eclipse.swt.widgets.Shell
	 */
	public ElementAttributeEditDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * 设置EditorProfile。
	 * 
	 * @param profile
	 *            com.obmerex.ide.editorprofile.EditorProfile
	 */
	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}

	/**
	 * Open方法，获得用户输入的数据对象。
	 * 
	 * @return java.lang.Object
	 */
	public Object open() {
		// Create the dialog window
		Shell parent = getParent();
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout());
		shell.setText("Element Attribute properties");

		// The panel receives the current field values once here; calling the setters after open
		// has no effect on it.
		attrPanel = new ElementAttributeEditPanel(shell, SWT.NONE);
		attrPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		attrPanel.setElement(element);
		attrPanel.setElementAttribute(attribute);
		attrPanel.setDefinedClassType(definedClassType);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button button = new Button(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// When the panel rejects the input the dialog stays open so the user can correct
				// it.
				if (!attrPanel.updateAttribute())
					return;

				// Returns the same object passed to setElementAttribute, not a copy.
				result = attribute;
				dispose();
			}

		});
		button.setText(Messages.getString("DataDictionarySelectDialog._____OK______2"));

		Button button_1 = new Button(composite, SWT.NONE);
		GridData gridData_1 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData_1.widthHint = 80;
		button_1.setLayoutData(gridData_1);

		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}

		});
		button_1.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3"));

		// Centres a 600x400 window across the display's bounds and puts it a third of the way
		// down; on a 1920x1080 display x is (1920-600)/2=660 and y is (1080-400)/3=226.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 600;
		rect.height = 400;

		shell.setBounds(rect);

		shell.open();
		Display display = parent.getDisplay();
		// Blocks the caller until a button calls dispose or the window is closed, then returns
		// whatever the buttons stored in result.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Disposing the shell is what ends the loop in open.
	 */
	public void dispose() {
		shell.dispose();
	}

	/**
	 * @param element
	 *            com.obmerex.ide.editorprofile.Element
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	/**
	 * @param profile
	 *            com.obmerex.ide.editorprofile.EditorProfile
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	/**
	 * Sets the attribute.
	 * 
	 * @param attribute
	 *            The attribute to set
	 */
	public void setElementAttribute(ElementAttribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * Sets the defined class type node passed to the attribute panel.
	 */
	public void setDefinedClassType(XMLNode node){
		definedClassType = node;
	}
}
