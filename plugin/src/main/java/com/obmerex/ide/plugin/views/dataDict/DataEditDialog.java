/*
 * Modal SWT dialog that wraps a DataEditPanel with OK and Cancel buttons to create or edit one
 * data dictionary element. The setters must be called before open(). The panel receives the
 * profile, dictionary, type definitions and node only when the profile is non-null. open() runs
 * its own event loop until the shell is disposed and then returns the node accepted by OK, or
 * null. When the element is new, OK leaves the dialog open and passes each accepted node to the
 * editor.
 */
package com.obmerex.ide.plugin.views.dataDict;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;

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

/**
 * Dialog for editing a data dictionary element.
 *
 */
public class DataEditDialog extends Dialog {

	/**
	 * Null until OK is accepted, and reset to null by Cancel. Closing through the window trim
	 * returns whatever value was last set.
	 */
	Object result;

	private XMLNode dataDictionary;
	
	private EditorProfile profile;
	
	private Shell shell;

	XMLNode editNode;

	DataEditPanel dataEditPanel;

	/**
	 * Optional target that receives each node accepted with OK, through doInsertDataElement.
	 */
	DataDictViewPanel editor;
	
	private XMLNode dataTypeDefNode;

	public void setEditor(DataDictViewPanel editor) {
		this.editor = editor;
	}
	public void setDataTypeDefNode(XMLNode node){
		dataTypeDefNode = node;
	}


	public DataEditDialog(Shell parent, int style) {
		super(parent, style);
	}

	public DataEditDialog(Shell parent) {
		this(parent, 0); // your default style bits go here (not the Shell's
						 // style bits)
	}
	
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
	}
	
	public void setProfile(EditorProfile profile) {
		this.profile= profile;
	}

	public void setXMLNode(XMLNode node) {
		editNode = node;
	}

	public Object open() {
		Shell parent = super.getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);	
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("DataElementEditDialog.Data_element_define_1"));
		dataEditPanel = new DataEditPanel(shell,SWT.NULL);
		dataEditPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		if(profile != null){
			dataEditPanel.setEditorProfile(profile);
			dataEditPanel.setDataDictionary(dataDictionary);
			dataEditPanel.setDataTypeDefNode(dataTypeDefNode);
			dataEditPanel.setEditNode(editNode);
		}
		
		Composite composite  = new Composite(shell,SWT.NULL);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		composite.setLayout(layout);
		Button okButton = new Button(composite,SWT.NULL);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(	new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(!isOK())
					return;
				result  = dataEditPanel.getEditNode();
				// The shell is disposed only when an existing node was edited. For a new element
				// the dialog stays open after the insert.
				if(editNode != null){
					dispose();
				}
				if (editor != null) {
					editor.doInsertDataElement((XMLNode)result);
				}
			}		
		}
		);
		okButton.setText(Messages.getString("DataDictionarySelectDialog._____OK______2"));
		Button cancelButton = new Button(composite,SWT.NULL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(	new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				result=null;
				dispose();				
			}		
		}
		);
		cancelButton.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3"));
		// Centers a 600x250 window horizontally and places it a third of the way down. On a
		// 1920x1080 display, x = (1920-600)/2 = 660 and y = (1080-250)/3 = 276.
		Rectangle bounds = shell.getDisplay().getBounds();
		bounds.x = (bounds.width - 600) / 2;
		bounds.y = (bounds.height - 250) / 3;
		bounds.width = 600;
		bounds.height = 250;
		shell.setBounds(bounds);
		shell.open();
		Display display = parent.getDisplay();
		// Blocks the caller while dispatching events until OK or Cancel disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Return the entered value, or null
		return result;
	}

	boolean isOK() {
		return dataEditPanel.isOK();
	}

	public void dispose() {
		shell.dispose();
	}
}
