/*
 * Opens a modal dialog with a multi-line text box that edits the nodeValue attribute of a wrapped
 * XML node and blocks until the dialog closes. The modify listener writes each change straight
 * into the node, so the node already holds the typed text when the dialog closes. OK returns the
 * wrapper and Cancel returns null without restoring the old value. Both typing and node
 * content-change events set the changed flag that isChanged reports.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NotationEditor implements ObjectEditor,ContentChangedListener {
	/**
	 * Read inside the modify listener, so it must be assigned before the listener can fire.
	 */
	private Text notationText;
	Object result=null;
	Wrapper editWrapper;
	/**
	 * Set by typing and by contentChanged; cleared only right after the initial text is loaded.
	 */
	private boolean changed=false;
	public NotationEditor()
	{
	}
	public Object editObject(Wrapper wrapper,Shell shell,String title)
	{
		editWrapper=wrapper;
		final XMLNode node=(XMLNode)wrapper.getWrappedObject();
		// Stays attached until the event loop ends, so content changes from any source during the
		// dialog set changed.
		node.addContentChangedListener(this,null,0);
		final Shell dialog=new Shell(shell,SWT.CLOSE|SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.RESIZE);
		GridLayout gridLayout=new GridLayout();
	    dialog.setLayout(gridLayout);
	    if(title!=null)
	    	dialog.setText(title);
		Label label=new Label(dialog,SWT.NONE);
		label.setText(Messages.getString("NotationEditor.Notation_define__1")); //$NON-NLS-1$
		notationText=new Text(dialog,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		notationText.addModifyListener(new ModifyListener(){
			// Writes the whole box text on each modification, so an emptied box passes an empty
			// string rather than removing the attribute.
			public void modifyText(ModifyEvent e) {
				changed=true;
				node.setAttrValue("nodeValue",notationText.getText()); //$NON-NLS-1$
			}
			
		});
	    notationText.setLayoutData(new GridData(GridData.FILL_BOTH));
	    // The modify listener is already attached, so loading an existing value fires it. That
	    // writes the same value back, so changed is cleared after loading. A null attribute leaves the box
	    // empty and changed false.
	    if(node.getAttrValue("nodeValue")!=null) { //$NON-NLS-1$
	    	notationText.setText(node.getAttrValue("nodeValue")); //$NON-NLS-1$
	    	changed=false;
	    }
		Composite composite = new Composite(dialog ,SWT.NONE);
	    composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout2= new GridLayout();
		gridLayout2.makeColumnsEqualWidth = true;
		gridLayout2.numColumns = 2;
		composite.setLayout(gridLayout2);
		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				dialog.dispose();
				// OK needs no write-back because the attribute was updated as the text changed.
				result = editWrapper;
			}
		});
		GridData okData = new GridData();
		okData.horizontalAlignment = SWT.END ;
		okData.widthHint = 120;
		okButton.setText(Messages.getString("XMLObjectEditor.OK_1")); //$NON-NLS-1$
		okButton.setLayoutData(okData);
		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				dialog.dispose();
				// The typed text is already in the node; null only tells the caller that the edit
				// was cancelled.
				result = null;
			}
		});
		cancelButton.setText(Messages.getString("XMLObjectEditor.Cancel_2")); //$NON-NLS-1$
		GridData cancelData = new GridData();
		cancelData.horizontalAlignment = SWT.END ;
		cancelData.widthHint = 120;
		cancelButton.setLayoutData(cancelData);
		Rectangle rect = shell.getDisplay().getBounds();
		// A 1920x1080 display gives x = (1920-680)/2 = 620 and y = (1080-511)/3 = 189.
		rect.x = (rect.width -680) /2;
		rect.y = (rect.height -511) /3;//垂直位置趋于第三分割线，不在中间
		rect.width = 680;
		rect.height = 511;  
		dialog.setBounds(rect);
		dialog.open();
		Display display=shell.getDisplay();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		node.removeContentChangedListener(this);
		return result;
	}

	public boolean isChanged() {
		
		return changed;
	}

	public void contentChanged(ContentChangedEvent event) {
		changed=true;
	}

}
