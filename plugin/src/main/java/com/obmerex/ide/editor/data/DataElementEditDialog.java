/*
 * Shows a modal window holding a DataElementEditPanel for defining or editing one data element,
 * and returns the resulting node. Callers set the dictionary, profile, type definitions, node and
 * default ID through the setters before calling open(). open() hands these to the panel and then
 * blocks in its own event loop until a button disposes the shell. The add button returns the
 * panel's node only after the panel's validation passes, while the close button returns null.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DataElementEditDialog extends Dialog {
	/**
	 * Written only by the two button handlers and read by open() once the shell has been disposed.
	 */
	Object result;
	private XMLNode dataDictionary;
	private EditorProfile profile;
	private Shell shell;
	XMLNode editNode;
	DataElementEditPanel dataEditPanel;
	DataDictionaryEditPanel editor;
	private String fieldId;
	public void setEditor(DataDictionaryEditPanel editor) {
		this.editor = editor;
	}
	private XMLNode dataTypeDefNode;
	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		this.dataTypeDefNode = dataTypeDefNode;
	}
	
	public DataElementEditDialog(Shell parent, int style) {
		super(parent, style);
	}

	public DataElementEditDialog(Shell parent) {
		this(parent, 0); // your default style bits go here (not the Shell's
						// style bits)
	}

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}
	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}
	public void setXMLNode(XMLNode node) {
		this.editNode = node;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	/**
	 * Opens the dialog and returns the input
	 * 
	 * @return Object
	 */
	public Object open() {
		// Create the dialog window
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);

		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("DataElementEditDialog.Data_element_define_1")); //$NON-NLS-1$
		// fieldId pre-fills the panel's ID box when the panel is constructed, so setFieldId must
		// be called before open().
		dataEditPanel = new DataElementEditPanel(shell, SWT.NULL,fieldId);		
		GridData data = new GridData(GridData.FILL_BOTH);
		dataEditPanel.setLayoutData(data);
		// The panel receives its data only when a profile was set. The profile goes first because
		// it resets the kind combo. The type list goes before the node so that the node's dataType
		// can be matched against a filled combo.
		if(profile!=null){
			dataEditPanel.setEditorProfile(profile);
			dataEditPanel.setDataDictionary(dataDictionary);
			dataEditPanel.setDataTypeDefNode(dataTypeDefNode);
			dataEditPanel.setEditNode(editNode);
		}
		Composite buttonPanel = new Composite(shell, SWT.NULL);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonPanel.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		buttonPanel.setLayout(layout);
		
		
		Button addButton = new Button(buttonPanel, SWT.NULL);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = 80;
		addButton.setLayoutData(data);
		addButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// A failed validation leaves the shell open so the user can correct the input; the
				// panel shows the warning itself.
				if(!isOK()) return;
				// getEditNode writes the form values into the edited node, or into a new node when
				// none was given.
				result = dataEditPanel.getEditNode();
				dispose();
			}
			
		});
		addButton.setText(" 添 加 ");
		Button closeButton = new Button(buttonPanel, SWT.NULL);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = 80;
		closeButton.setLayoutData(data);
		closeButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				result=null;
				dispose();
			}
		});
		closeButton.setText(" 关 闭 ");
		
		// Centres a fixed 600x250 window horizontally and places it a third of the way down. On a
		// 1920x1080 display, x=(1920-600)/2=660 and y=(1080-250)/3=276.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 250) / 3;
		rect.width = 600;
		rect.height = 250;
		shell.setBounds(rect);
		shell.open();

		Display display = parent.getDisplay();
		// This nested event loop keeps open() blocked until one of the buttons disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	boolean isOK() {
		return dataEditPanel.isOK();
	}
	public void dispose() {
		shell.dispose();
	}
}
