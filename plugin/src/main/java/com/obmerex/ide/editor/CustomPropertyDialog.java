/*
 * Shows a property editor's custom panel in a modal dialog with OK and Cancel and returns the
 * edited value. setPropertyEditor must be called before open(); open() asks the editor for its
 * panel, sizes the window from it, and runs an event loop until a button disposes the shell. OK
 * returns editor.getValue(), Cancel returns null.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CustomPropertyDialog extends Dialog { 

	Object   result;
    private  Shell                 shell;
    PropertyEditor editor        = null; 
    private  Composite             editorPanel = null;

public CustomPropertyDialog(Shell parent, int style) {
	super(parent, style);
}

public CustomPropertyDialog(Shell parent) {
	this(parent, 0);
}

public void setPropertyEditor( PropertyEditor editor )
{
	this.editor = editor;
}

public Object open() {
	Shell parent = getParent();
	shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
	shell.setLayout( new GridLayout() );
	shell.setText(getText());

	if( editor != null ){
		editorPanel = editor.getCustomEditor( shell );
		// An editor with no panel gets no window: the shell is dropped and the editor's current
		// value is returned at once.
		if( editorPanel==null ){
			shell.dispose();
			return editor.getValue();
		}
		editorPanel.setLayoutData( new GridData( GridData.FILL_BOTH ) );
	}
	
	Composite composite = new Composite(shell, SWT.NONE);
	composite.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END ) );
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = 2;
	composite.setLayout( gridLayout );
	
	Button button = new Button( composite, SWT.NONE );
	GridData gridData = new GridData();
	gridData.widthHint = 88;
	button.setLayoutData( gridData );
	button.addSelectionListener( new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e)
		{
			if( editor != null )
				result = editor.getValue();
			// Without an editor OK leaves result null, the same as Cancel.
			dispose();
		}
	});
	
	button.setText(Messages.getString("CustomPropertyDialog.OK_1")); //$NON-NLS-1$
	
	Button cancelButton = new Button( composite, SWT.NONE );
	GridData gridData1 = new GridData();
	gridData1.widthHint = 84;
	cancelButton.setLayoutData( gridData1 );
	cancelButton.addSelectionListener( new SelectionAdapter(){
		public void widgetSelected( SelectionEvent e )
		{
			result = null;
			dispose();
		}
	});
	cancelButton.setText(Messages.getString("CustomPropertyDialog.Cancel_2")); //$NON-NLS-1$
	// The panel's own size sets the window size, and a panel that was never sized reports width 0
	// and falls back to 600 by 500. ClassNameEditPanel sizes itself 500 by 180, which on a 1920 by
	// 1080 display places the window at x 710, y 300.
	Point size = new Point(600, 500);
	if( editorPanel != null ){
		size = editorPanel.getSize();
		if( size.x == 0 ){
			size.x = 600;
			size.y = 500;
		}
	}

	Rectangle rect = shell.getDisplay().getBounds();
	rect.x = (rect.width-size.x)/2;
	rect.y = (rect.height-size.y)/3;
	rect.width = size.x;
	rect.height= size.y;
	shell.setBounds(rect);
	shell.open();

	Display display = parent.getDisplay();
	while( !shell.isDisposed() )
		if( !display.readAndDispatch() )
			display.sleep();		
	return result;
}
public void dispose(){
	shell.dispose();
}
}
