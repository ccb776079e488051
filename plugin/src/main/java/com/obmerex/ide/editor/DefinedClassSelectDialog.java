/*
 * Shows a modal dialog for choosing a class name and returns it from open(String). The name can be
 * typed, picked with the ">>" search button, or taken from a table row. Table rows are the
 * children of the catalog node under the node given to setDefinedClassType; if that was not
 * called, or the catalog is not found, the table stays empty. open builds the widgets, fills the
 * table through showClassSettings and places the shell. It then runs the event loop until OK or
 * Cancel calls dispose, and returns the result field those buttons set.
 */
package com.obmerex.ide.editor;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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

public class DefinedClassSelectDialog extends Dialog{
	/**
	 * Its child named by the catalog string holds one child node per defined class type; null
	 * leaves the table empty.
	 */
	private XMLNode definedClassTypeNode;
	private String catalog;
	Table table;
	TableColumn tableColumn;
	boolean first=true;
	/**
	 * Set by the OK and Cancel listeners and returned once the shell is disposed; null means
	 * Cancel or an empty text field.
	 */
	String result;
	/**
	 * Text of the single selected row, reset to null when the selection is not exactly one row.
	 */
	String selectedClass;
	Shell shell;
	public DefinedClassSelectDialog(Shell parent, int style) 
	{
		super(parent, style);
	}
	public DefinedClassSelectDialog(Shell parent) 
	{
		this(parent, 0);
	}
	public void setDefinedClassType(XMLNode node)
	{
		definedClassTypeNode=node;
	}
	
	/**
	 * Blocks until the shell is disposed. Closing from the title bar sets nothing, so result keeps
	 * its previous value, which is null on a fresh dialog.
	 */
	public String open(String catalog) 
	{
		Shell parent = getParent();
		// RESIZE lets the user resize the shell; the table resize listener below keeps the column
		// in step.
		shell = new Shell(parent, SWT.DIALOG_TRIM| SWT.APPLICATION_MODAL| SWT.RESIZE);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("ClassSelectDialog.Class_Search_3")); //$NON-NLS-1$
		Composite compClassSelectPanel = new Composite(shell, SWT.NONE);
		GridLayout gridLayout_1numcol2 = new GridLayout();
		gridLayout_1numcol2.numColumns = 2;
		compClassSelectPanel.setLayout(gridLayout_1numcol2);

		Label label = new Label(compClassSelectPanel, SWT.NONE);
		GridData gridData_1widthhint30 = new GridData(GridData.FILL_HORIZONTAL);
		gridData_1widthhint30.horizontalSpan = 2;
		label.setLayoutData(gridData_1widthhint30);
		label.setText("Selected Class:");
		
		
		Composite searchComposite = new Composite(compClassSelectPanel, SWT.NONE);
		GridData searchCompSiteLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		searchCompSiteLayoutData.horizontalSpan = 2;
		searchComposite.setLayoutData(searchCompSiteLayoutData);
		GridLayout searchGridLayout = new GridLayout();
		searchGridLayout.numColumns = 2;
		searchComposite.setLayout(searchGridLayout);
		final Text classText=new Text(searchComposite,SWT.BORDER);
		classText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button searchButton=new Button(searchComposite,SWT.NONE);
		searchButton.setText(">>");
		searchButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				// The search dialog is parented to this shell; a null answer leaves the typed text
				// unchanged.
				String className=SearchClass.selectClass(shell);
				if(className!=null)
					classText.setText(className);		
			}
		});
		
		Label plByLabel = new Label(compClassSelectPanel, SWT.NONE);
		GridData gridData_1widthhint2 = new GridData();
		gridData_1widthhint2.horizontalSpan = 2;
		plByLabel.setLayoutData(gridData_1widthhint2);
		plByLabel.setText(Messages.getString("ClassSelectDialog.Input_class_name__5")); //$NON-NLS-1$

		table = new Table(compClassSelectPanel, SWT.BORDER | SWT.FULL_SELECTION);
		GridData table1gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		table1gridData.horizontalSpan = 2;
		table.setLayoutData(table1gridData);
		//first ,add table columns
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(200);
		tableColumn.setText(Messages.getString("ClassSelectDialog.ClassType_6")); //$NON-NLS-1$
		
		Label documentLabel=new Label(compClassSelectPanel,SWT.NONE);
		GridData documentLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		documentLabelGridData.horizontalSpan = 2;
		documentLabel.setLayoutData(documentLabelGridData);
		documentLabel.setText("Document");
		
		final Text documentText=new Text(compClassSelectPanel,SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.READ_ONLY|SWT.MULTI);
		GridData documentTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		documentTextGridData.heightHint=40;
		documentTextGridData.horizontalSpan = 2;
		documentText.setLayoutData(documentTextGridData);
		
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				TableItem[] items=table.getSelection();
				// With no SWT.MULTI style the selection holds zero or one row; the row's data is
				// the XMLNode attached in showClassSettings, and its document text fills the
				// read-only box.
				if(items.length==1)
				{
					selectedClass=items[0].getText();
					classText.setText(selectedClass);
					XMLNode node=(XMLNode)items[0].getData();
					if(node.getDocument()!=null)
					    documentText.setText(node.getDocument());		
					else documentText.setText("");
				}	
				else 
				{
					selectedClass=null;
					classText.setText("");
				}
			}
		});
		
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Keeps the only column 24 px narrower than the table, e.g. a 410 px wide table
				// gives a 386 px column.
				tableColumn.setWidth(table.getSize().x-24);
			}
		});
		
		Composite buttonComposite = new Composite(compClassSelectPanel, SWT.NONE);
		GridData buttonPanelGridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
		buttonPanelGridData.horizontalSpan = 2;
		buttonComposite.setLayoutData(buttonPanelGridData);
		GridLayout gridLayout_1numcol3 = new GridLayout();
		gridLayout_1numcol3.numColumns = 3;
		buttonComposite.setLayout(gridLayout_1numcol3);

		Button okButton = new Button(buttonComposite, SWT.NONE);
		GridData gridData_1widthhint90 = new GridData();
		gridData_1widthhint90.widthHint = 90;
		okButton.setLayoutData(gridData_1widthhint90);
		okButton.setText(Messages.getString("ClassSelectDialog.OK_7")); //$NON-NLS-1$
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) 
			{
				// The text field holds the typed, searched or selected class. An empty field
				// returns null.
				String text=classText.getText();
				result=text.length()>0?text:null;
				dispose();
			}
		});
		Button cancelButton = new Button(buttonComposite, SWT.NONE);
		GridData gridData_1widthhint90_1 = new GridData();
		gridData_1widthhint90_1.widthHint = 90;
		cancelButton.setLayoutData(gridData_1widthhint90_1);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) 
			{	
				result = null;
				dispose();
			}
		});
		cancelButton.setText(Messages.getString("ClassSelectDialog.Cancel_8")); //$NON-NLS-1$

		// Rows can be added only now, after the table and its column exist.
		showClassSettings(catalog);

		//  Size the output window
		Rectangle rect = shell.getDisplay().getBounds();
		// Centers horizontally and sits one third down, e.g. a 1920x1080 display gives
		// x=(1920-450)/2=735 and y=(1080-380)/3=233.
		rect.x = (rect.width - 450) / 2;
		rect.y = (rect.height - 380) / 3;
		rect.width = 450;
		rect.height = 380;
		shell.setBounds(rect);
		
		//  Open the dialog and wait for the user to close it
		shell.open();
		Display display = parent.getDisplay();
		// Standard SWT modal loop: dispatch events, sleep when none are queued, stop once OK or
		// Cancel disposes the shell.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
				display.sleep();
		}
		return result ;
	}
	private void showClassSettings(String catalog) 
	{
		this.catalog=catalog;
		//未写任何类名
		if(definedClassTypeNode==null) return;	
		// The catalog string is used as the child name to look up.
		XMLNode catalogNode=definedClassTypeNode.findChildNode(catalog);
		if(catalogNode==null)return;
		
		//one table row per defined class type of the catalog
		for(int i=0;i<catalogNode.getChilds().size();i++)
		{
			XMLNode node=(XMLNode)catalogNode.getChilds().elementAt(i);
			TableItem classTypeItem=new TableItem(table,SWT.NONE);
			// The row shows the typeName attribute and keeps the whole node as data, so the
			// selection listener can read its document.
			classTypeItem.setText(node.getAttrValue("typeName")); //$NON-NLS-1$
			classTypeItem.setData(node);
			classTypeItem.setImage(ResourceManager.getImage(ClassSelectDialog.class,"/images/class_obj.gif")); //$NON-NLS-1$
		}
	}
	/**
	 * Disposing the shell is what ends the event loop in open.
	 */
	public void dispose()
	{
		shell.dispose();
	}
}
