/*
 * Connects a button in a property panel to a custom property editor: clicking opens a
 * CustomPropertyDialog for the named attribute, and keys move editing between properties through
 * propertyPanel.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class CustomProperty 
               implements SelectionListener,
                          KeyListener
{
	private Wrapper        wrapper;
	private PropertyEditor editor;
	private Button         button;
	private String         attrName;
	protected EditorBeanPropertyPanel       propertyPanel;
	
	public CustomProperty( Wrapper wrapper, PropertyEditor editor, Button button, String attrName )
	{
		this.wrapper  = wrapper;
	    this.editor   = editor;
	    this.button   = button;
	    this.attrName = attrName;
		// The constructor registers this object on the button, so building it is all that is
		// needed to make the button respond.
		button.addSelectionListener( this );
		button.addKeyListener( this );
	}
	
	public void widgetSelected( SelectionEvent e )
	{
		CustomPropertyDialog dialog = new CustomPropertyDialog( button.getShell(), SWT.NONE );
		dialog.setText( new StringBuffer(String.valueOf(Messages.getString("CustomProperty.Setting_attribute_of_--__1"))).append(attrName).toString() ); //$NON-NLS-1$
		
		dialog.setPropertyEditor( editor );
		
		Object obj = dialog.open();
		// A null result means Cancel or no value, and leaves the editor, the wrapper attribute and
		// the panel untouched.
		if( obj != null )
		{
			editor.setValue( obj );
			wrapper.setAttrValue( attrName, obj );
			propertyPanel.redraw();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e){}

	public void keyPressed(KeyEvent e)
	{
		// Enter and Down both call editNextProperty and Up calls editLastProperty; other keys do
		// nothing.
		if( e.keyCode == SWT.CR )
			propertyPanel.editNextProperty();
		else if( e.keyCode==SWT.ARROW_UP )
			propertyPanel.editLastProperty();
		else if( e.keyCode==SWT.ARROW_DOWN )
			propertyPanel.editNextProperty();
	}

	public void keyReleased(KeyEvent e){
	}

}
