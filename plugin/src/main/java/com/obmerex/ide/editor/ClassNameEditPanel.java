package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 编辑类名的面板。
 */
public class ClassNameEditPanel extends Composite {
	
	/**
	 * Holds the class name itself; getClassName returns its text as typed, without any checking.
	 */
	private Text   text   = null;
	
	public ClassNameEditPanel( Composite parent, int style ){
		super( parent, style );
		
		// Two columns: the label spans both on the first row, and the text field and the ">>"
		// button share the second.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout( gridLayout );
		
		Label label = new Label( this, SWT.NONE );
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		label.setLayoutData( gridData );
		label.setText(Messages.getString("ClassNameEditPanel.Selected_Class_Name__1")); //$NON-NLS-1$
		
		text = new Text( this, SWT.BORDER );
		text.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		
		Button button = new Button( this, SWT.NONE );
		button.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				selectClassName();
			}
		});
		button.setText( ">>" ); //$NON-NLS-1$
		// CustomPropertyDialog sizes its window from this panel, so a dialog holding it opens at
		// 500 x 180.
		this.setSize( 500, 180 );
	}
	
	public String getClassName(){
		return text.getText();
	}
	
	/**
	 * A null name is ignored and the field keeps its current text.
	 */
	public void setClassName( String className ){
		if( className != null )
			text.setText( className );
	}
	
	/**
	 * A null result from the search means nothing was chosen, so the field is left as it was.
	 */
	final void selectClassName(){
		String className = SearchClass.selectClass( this.getShell() );
		if( className != null )
			text.setText( className );
	}
	
    /**
     * Released all of the operating system resources 
     * allocated to the receiver and all of its
     * children.
     * 
     * @see #isDisposed
     */
    public void dispose () {
    	super.dispose ();
    }
    
    /**
     * Check that this class can be subclassed.
     * <p>
     * The SWT class library is intended to be subclassed 
     * only at specific, controlled points. This method enforces this
     * rule unless it is overridden.
     * </p><p><b>IMPORTANT:</b> By providing this method, we
     * are communicating to SWT that someone is subclassing a
     * non-API class. This is not considered to be a supported
     * activity. If you need to subclass a non-API class, you
     * should be aware that you do this at your own risk.
     * </p>
     */
    protected void checkSubclass () {
    }
}
