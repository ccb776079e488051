/*
 * Shows a modal dialog for picking a class by name and returns the fully qualified name chosen, or
 * null. Each edit of the search text clears the table and hands the text to
 * SearchClass.selectClasses with this dialog as the ITypeNameRequestor, so classes reported back
 * through acceptClass appear as rows while interfaces are dropped. Selecting a row sets
 * selectedClass, OK copies it into result, and open() runs its own event loop until the shell is
 * disposed, then returns result.
 */
package com.obmerex.ide.editor;

import com.swtdesigner.ResourceManager;

import org.eclipse.jdt.core.search.ITypeNameRequestor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 选择类的窗口。
 */
public class ClassSelectDialog extends Dialog
                            implements ITypeNameRequestor{

	Table          table;
	TableColumn    tableColumn;
	boolean        first = true;
	String         result;
	/**
	 * Holds a name only while exactly one row is selected; search() resets it to null so a choice
	 * cannot outlive the rows it came from.
	 */
	String         selectedClass;
    private Shell  shell;
    Text        inputClassText;
    
    /**
     * Adds one row whose text is the package and type name joined by a dot, e.g. java.util and
     * List give java.util.List; enclosingTypeNames and path are not used.
     */
    public void acceptClass(char[] packageName, char[] typeName,
			  char[][] enclosingTypeNames, String path){
		
		TableItem item = new TableItem( table, SWT.NONE );
		item.setText( new StringBuffer(String.valueOf(new String(packageName))).append(".").append(new String(typeName)).toString() ); //$NON-NLS-1$
		item.setImage( ResourceManager.getImage( ClassSelectDialog.class , "/images/class_obj.gif") ); //$NON-NLS-1$
	}
			  
	
	/**
	 * Left empty, so interfaces reported by a search never appear in the table.
	 */
	public void acceptInterface(char[] packageName, char[] typeName,
			  char[][] enclosingTypeNames, String path){
	}
	
	public ClassSelectDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	public ClassSelectDialog(Shell parent) {
		this(parent, 0);
	}
	
	/**
	 * Blocks the caller: the shell is application-modal and the loop at the end dispatches events
	 * until OK or Cancel disposes it.
	 */
	public String open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("ClassSelectDialog.Class_Search_3")); //$NON-NLS-1$
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout( new GridLayout() );		
		
		Label inputClassLabel = new Label( composite, SWT.NONE );
		inputClassLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		inputClassLabel.setText(Messages.getString("ClassSelectDialog.Select_a_type__to_select_from_(__Any_character_*_Any_String)_4")); //$NON-NLS-1$
		
		inputClassText = new Text( composite, SWT.BORDER );
		inputClassText.addModifyListener( new ModifyListener(){
			public void modifyText(ModifyEvent e){
				// A search runs only for non-empty text; clearing the field leaves the previous
				// rows in place.
				if( inputClassText.getText().length()>0 )
					search();
			}
		});
		inputClassText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		
		Label selectClassLabel = new Label( composite, SWT.NONE );
		selectClassLabel.setText(Messages.getString("ClassSelectDialog.Input_class_name__5")); //$NON-NLS-1$
		
		table = new Table( composite, SWT.FULL_SELECTION | SWT.BORDER);
		table.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ){
				 TableItem[] items = table.getSelection();
				 // Anything other than exactly one selected row clears the choice, so OK then
				 // returns null.
				 if( items.length==1 )
				     selectedClass = items[0].getText();
				 else
				     selectedClass = null;
			}
		});		
				
		table.addControlListener( new ControlAdapter(){
			public void controlResized( ControlEvent e )
			{
				// Keeps the single column 24 pixels narrower than the table, e.g. a 400-pixel
				// table gives a 376-pixel column.
				tableColumn.setWidth( table.getSize().x-24 );
			}
		} );
		table.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		tableColumn = new TableColumn( table, SWT.NONE );
		tableColumn.setWidth(200);
		tableColumn.setText(Messages.getString("ClassSelectDialog.ClassType_6")); //$NON-NLS-1$
		
		Composite buttonComposite = new Composite( composite, SWT.NONE );
		buttonComposite.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END ) );
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 3;
		buttonComposite.setLayout( buttonLayout );
		
		Button okBtn = new Button( buttonComposite, SWT.NONE );
		GridData okData = new GridData();
		okData.widthHint = 90;
		okBtn.setLayoutData( okData );
		okBtn.setText(Messages.getString("ClassSelectDialog.OK_7")); //$NON-NLS-1$
		okBtn.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ){
				// result stays null when no single row is selected, which the caller sees the same
				// as Cancel.
				result = selectedClass;
				dispose();
			}
		});
		Button cancelBtn = new Button( buttonComposite, SWT.NONE );
		GridData cancelData = new GridData();
		cancelData.widthHint = 90;
		cancelBtn.setLayoutData( cancelData );
		cancelBtn.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ){
				result = null;
				dispose();
			}
		});
		cancelBtn.setText(Messages.getString("ClassSelectDialog.Cancel_8")); //$NON-NLS-1$

		// Centres the fixed 450 by 380 window horizontally and puts it a third of the way down,
		// e.g. a 1920 by 1080 display gives x 735 and y 233.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width-450)/2;
		rect.y = (rect.height-380)/3;
		rect.width = 450;
		rect.height= 380;
		shell.setBounds(rect);
		shell.open();
		
		Display display = parent.getDisplay();
		while( !shell.isDisposed() )
			if( !display.readAndDispatch() )
				display.sleep();		
		return result;
	}
	
	private void search()
	{
		// Clearing first keeps rows from an earlier search from mixing with the new ones.
		table.removeAll();
		selectedClass = null;
		String prefix = inputClassText.getText();
		SearchClass.selectClasses( prefix, this );
	}
	
	/**
	 * Disposing the shell is what ends the loop in open(); the shell is created there, so this
	 * relies on open() having run.
	 */
	public void dispose(){
		shell.dispose();
	}
}
