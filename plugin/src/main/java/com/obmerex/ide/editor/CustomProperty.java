/*
 * Links a property button to a modal editing dialog and to keyboard movement through a bean
 * property panel. Pressing the button opens CustomPropertyDialog seeded with the property editor.
 * A non-null result goes into the editor, is written to the wrapper under the attribute name, and
 * the panel is refreshed, with any exception shown in an error box titled with the attribute. Up,
 * Down and Enter keys on the button move editing to the previous or next property.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class CustomProperty implements SelectionListener ,KeyListener {
	private Wrapper wrapper;

	private PropertyEditor editor;

	private Button button;

	private String attrName;

	protected EditorBeanPropertyPanel propertyPanel;

	public CustomProperty(Wrapper fw, PropertyEditor pe, Button btn, String name) {
		wrapper = fw;
		editor = pe;
		button = btn;
		attrName = name;
		button.addSelectionListener(this);
		button.addKeyListener(this);
	}

	public void widgetSelected(SelectionEvent e) {
		Shell shell = button.getShell();
		CustomPropertyDialog dlg = new CustomPropertyDialog(shell, SWT.NONE);
		dlg.setText(Messages.getString("CustomProperty.Setting_attribute_of_--__1") + attrName);//$NON-NLS-1$
		dlg.setPropertyEditor(editor);
		// open blocks until the dialog closes, and a null result means nothing is applied.
		Object value = dlg.open();
		if (value != null) {
			try {
				// The editor is updated first, so if it rejects the value the wrapper keeps its
				// old attribute and only the error box appears.
				editor.setValue(value);
				wrapper.setAttrValue(attrName, value);
				propertyPanel.updatePropertyPanel();
			} catch (Exception ex) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText(Messages.getString("CustomProperty.Setting_attribute_of_--__1") + attrName);//$NON-NLS-1$
				mb.setMessage(ex.toString());
				mb.open();
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	public void keyPressed(KeyEvent e) {
		// Enter advances just as arrow down does.
		if(e.keyCode == SWT.CR){
			propertyPanel.editNextProperty();
		} else if(e.keyCode == SWT.ARROW_UP){
			propertyPanel.editLastProperty();
		} else if (e.keyCode == SWT.ARROW_DOWN) {
			propertyPanel.editNextProperty();
		}
		
	}

	public void keyReleased(KeyEvent e) {
	}
}
